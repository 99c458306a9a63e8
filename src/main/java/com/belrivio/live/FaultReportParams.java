/*
 * Holds one fault report's raw fields as integers, and mIOState is created as a 12-byte array.
 */
package com.belrivio.live;

public class FaultReportParams{
	public int  mYear;
	public int  mMonDay;
	public int  mHourMin;
	public int 	mCode;
	public int 	mSubcode;
	public int  mLevel;
	public int 	mState;
	public long mFreq;
	public int 	mVolt;
	public int  mCurrent;
	public byte[] mIOState;
	
	public FaultReportParams(){
		this.mIOState = new byte[12];
	}
}
