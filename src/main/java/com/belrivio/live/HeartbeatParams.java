/*
 * Plain mutable holder for version numbers, a device type and date-time fields.
 */
package com.belrivio.live;

public class HeartbeatParams {

	public int mVerMajor;
	public int mVerMinor;
	public int mDevType;
	
	public int mYear;
	public int mMon;
	public int mWday;
	public int mDay;
	public int mHour;
	public int mMin;
}
