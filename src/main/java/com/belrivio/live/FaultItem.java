/*
 * Holds one fault record: device id and type, fault code and subcode, voltage, current and
 * frequency as text, the inverter state, four long input and output state values, a date string
 * and a detail flag. It also carries the table, column, MIME type, matcher code and URI constants
 * that FaultItemProvider and its callers share.
 */
package com.belrivio.live;

import android.net.Uri;

public class FaultItem {
	public static final String TNAME="fault";
	public static final String DBNAME="idmsdb";	
	public static final int VERSION =5;
	
	/**
	 * The column names match the keys a caller would put into ContentValues for the provider.
	 */
	public static String ID="_id";
	public static final String DEVID="t_devid";
	public static final String DEVTYPE="t_devtype";
	public static final String CODE="t_code";
	public static final String SUBCODE="t_subcode";
	public static final String VOLT="t_volt";
	public static final String CURRENT="t_current";
	public static final String FREQ="t_freq";
	public static final String INVSTATE="t_invertstate";
	public static final String MBINPUT="t_mbinput";
	public static final String MBOUTPUT="t_mboutput";
	public static final String BBINPUT="t_boxbinput";
	public static final String BBOUTPUT="t_boxboutput";
	public static final String DATE="t_date";
	public static final String HAVEDETAIL="t_havedetail";
	


	public long mDevId;	
	public int mDevType;	
	public int mCode;	
	public int mSubCode;
	public String mVolt;
	public String mCurrent;
	public String mFreq;
	public int mInvertState;	
	public long mMBInputState;
	public long mMBOutputState;
	public long mBoxBInputState;
	public long mBoxBOutputState;
	public String mDate;
	public int mHaveDetail;


	
	
	/**
	 * This constructor leaves the string fields null, unlike the no-argument one, which sets them
	 * to "".
	 */
	public FaultItem(long DevId,int Code){
		this.mDevId=DevId;
		this.mCode=Code;
	}
	/**
	 * The text fields start as "" so their getters return non-null strings until they are set.
	 */
	public FaultItem(){
		mCode=0;
		mSubCode=0;
		mHaveDetail=0;
		mVolt="";
		mCurrent="";
		mFreq="";
		mDate="";
	}
	public void setHaveDetail(int HaveDetail){
		this.mHaveDetail=HaveDetail;	
	}
	public void setDevId(long DevId){
		this.mDevId=DevId;
	}
	public void setDate(String Date){
		this.mDate=Date;
	}
	public void setDevType(int DevType){
		this.mDevType=DevType;
	}
	
	/**
	 * MonDay packs the month and day as month*100+day, and Time packs hours and minutes as
	 * hour*100+minute. For example, (1207, 805) gives "12-7 08:05". The month and day are not
	 * zero-padded, but the hour and minute are.
	 */
	public void setDate(int MonDay, int Time){
		this.mDate=String.format("%d-%d %02d:%02d", MonDay/100, MonDay%100, Time/100, Time%100);
	}

	/**
	 * This uses the same packing with the year put in front: (2000, 305, 1430) gives "2000-3-5
	 * 14:30".
	 */
	public void setDate(int Year, int MonDay, int Time){
		
		int mon = MonDay/100;
		int day = MonDay%100;
		int hour = Time/100;
		int min = Time%100;
		this.mDate = String.format("%d-%d-%d %02d:%02d",Year, mon, day, hour, min);
		
	}

	
	public void setCode(int Code){
		this.mCode=Code;	
	}
	public void setSubcode(int Subcode){
		this.mSubCode=Subcode;	
	}
	public void setVolt(String Volt){
		this.mVolt=Volt;	
	}
	public void setCurrent(String Current){
		this.mCurrent=Current;	
	}
	public void setFreq(String Freq){
		this.mFreq=Freq;	
	}
	public void setInvertState(int InvertState){
		this.mInvertState=InvertState;	
	}
	
	/**
	 * The four state setters store the values as given, without any masking.
	 */
	public void setMBInputState(long MBInputState){
		this.mMBInputState=MBInputState;	
	}
	public void setMBOutputState(long MBOutputState){
		this.mMBOutputState=MBOutputState;	
	}

	public void setBoxBInputState(long BoxBInputState){
		this.mBoxBInputState=BoxBInputState;	
	}
	public void setBoxBOutputState(long BoxBOutputState){
		this.mBoxBOutputState=BoxBOutputState;	
	}
	
	

	public long getDevId(){
		return mDevId;
	}
	public int getDevType(){
		return mDevType;
	}
	public int getCode(){
		return mCode;
	}
	public int getSubcode(){
		return mSubCode;
	}
	public String getDate(){
		return mDate;
	}
	public String getVolt(){
		return mVolt;
	}
	public String getCurrent(){
		return mCurrent;
	}
	public String getFreq(){
		return mFreq;
	}
	public int getInvertState(){
		return mInvertState;
	}

	public long getMBInputState(){
		return mMBInputState;
	}
	public long getMBOutputState(){
		return mMBOutputState;
	}
	public long getBoxBInputState(){
		return mBoxBInputState;
	}
	public long getBoxBOutputState(){
		return mBoxBOutputState;
	}
	
	public int getHaveDetail(){
		return mHaveDetail;
	}
	
	public static final String CONTENT_TYPE="vnd.android.cursor.dir/com.selvatia.idmsmanager.FaultItemProvider";
	public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/com.selvatia.idmsmanager.FaultItemProvider";
	/**
	 * The codes FaultItemProvider registers in its matcher for the table and for one row.
	 */
	public static final int ITEM=1;
	public static final int ITEM_ID=2;
	public static final String AUTHORITY="com.selvatia.idmsmanager.FaultItemProvider";	
	public static final Uri CONTENT_URI=Uri.parse(new StringBuilder("content://")
			.append(AUTHORITY).append("/").append(FaultItem.TNAME).toString());

}
