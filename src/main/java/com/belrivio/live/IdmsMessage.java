/*
 * Holds one message: sender, recipient, time in seconds, a type code from the IDMS_MSGTYPE_ group,
 * content, direction, length, device id and row id. It also defines the table name, column names,
 * content URI and MIME types shared by IdmsDBLite and IdmsMsgProvider. Constructors stamp the
 * current time, and the other members just set and return fields.
 */
package com.belrivio.live;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.format.Time;

public class IdmsMessage {
	private String mFrom;       //消息源
	private String mTo; 
	private long mTime;    //发布时间
	private int mType;     //消息类型
	private String mContent;
	private boolean mIncome;       //是否为接收到的消息
	public static final String TNAME = "message";
    public static String ID="_id";
    public static final String FROM = "t_from";
    public static final String TO = "t_to";
    public static final String DATE = "t_date";
    public static final String DEVID = "t_devid";
    public static final String TYPE = "t_type";
    public static final String LENGTH = "t_length";
    public static final String INCOME = "t_income";
    public static final String CONTENT = "t_content";
    
    public static final String AUTHORITY ="com.selvatia.idmsmanager.MessageProvider";
    /**
     * The provider matches this table path for the whole table and the same path followed by "/"
     * and a number for one row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.selvatia.idmsmanager.MessageProvider";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.selvatia.idmsmanager.MessageProvider";
    
    /**
     * The codes the provider's UriMatcher returns for the whole-table URI and the single-row URI.
     */
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;
    
    /**
     * Neither constructor sets this field, so it stays 0 until setId is called.
     */
    private long mId;
    public void setId(long id) {
    	mId = id;
    }
    public long getId() {
    	return mId;
    }
    
	private int mLen;//解释的内容长度
	private long mDevId;
	public void setIncome(boolean income) {
		mIncome = income;
	}
	
	public boolean isIncome() {
		return mIncome;
	}
	
	public void setContent(String content) {
		mContent = content;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public void setFrom(String name) {
		mFrom = name;
	}

	public String getFrom() {
		return mFrom;
	}
	
	public void setTo(String name) {
		mTo = name;
	}

	public String getTo() {
		return mTo;
	}
	
	public void setTime(long time) {
		mTime = time;
	}
	
	public String getTimeString() {
		Time t = new Time();
		// mTime is in seconds and Time.set takes milliseconds. For example, 1,000,000 s becomes
		// 1,000,000,000 ms, which is then formatted as year-month-day hour:minute:second in the
		// device's default time zone.
		t.set(mTime * 1000);
		return t.format("%Y-%m-%d %H:%M:%S");
	}
	
	public long getTimeLong() {
		return mTime;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setDevId(long id) {
		mDevId = id;
	}
	
	public long getDevId() {
		return mDevId;
	}
	
	public void setLength(int len) {
		mLen = len;
	}
	
	public int getLength() {
		return mLen;
	}
		
	public IdmsMessage(int type, String from, String content) {
		mType = type;
		mFrom = from;
		mContent = content;
		// The time is kept in whole seconds to match the integer date column.
		mTime = System.currentTimeMillis() / 1000;
		mIncome = false;
		mLen = 0;
		mTo = "null";
	}
	
	public IdmsMessage(int type) {
		mType = type;
		mTime = System.currentTimeMillis() / 1000;
		mIncome = false;
		mFrom = "null";
		mTo = "null";
		// The text "null" fills the NOT NULL text columns when no real value is given; the device
		// id stays 0.
		mContent = "null";
		mLen = 0;
	}
}
