/*
 * SQLite helper for the local database holding message rows and fault rows. onCreate creates both
 * tables, and onUpgrade drops both and runs onCreate again, so any version change erases all
 * stored rows. Each add overload opens the writable database and inserts one row. IdmsMsgProvider
 * opens the message table through this same helper.
 */
package com.belrivio.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IdmsDBLite extends SQLiteOpenHelper{
	
	public static final String DBNAME = "idmsdb";
	/**
	 * Raising this number makes existing installs run onUpgrade, which deletes every stored
	 * message and fault.
	 */
	public static final int VERSION = 8;

	public IdmsDBLite(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("IdmsDBLite", "================create message table================");
		// Message column names come from IdmsMessage constants, which add(IdmsMessage) and the
		// provider also use. Every column except _id is NOT NULL; IdmsMessage's constructors fill
		// the from, to and content fields with the text "null" rather than leaving them null.
		db.execSQL("create table message(" + IdmsMessage.ID + " integer primary key autoincrement," 
				 + IdmsMessage.FROM + " text not null,"
				 + IdmsMessage.TO + " text not null,"
				 + IdmsMessage.DATE + " integer not null,"
				 + IdmsMessage.DEVID + " integer not null,"
				 + IdmsMessage.TYPE + " integer not null,"
				 + IdmsMessage.INCOME + " integer not null,"
				 + IdmsMessage.LENGTH + " integer not null,"
				 + IdmsMessage.CONTENT + " text not null"
			+ ");");
		
		Log.e("IdmsDBLite", "================create fault table================");
		// Fault column names are literals here and again in add(FaultItem), so the two must be
		// kept in step by hand. Date, volt, current and frequency are stored as text.
		db.execSQL("create table fault(" + FaultItem.ID + " integer primary key autoincrement,"
				+ "t_devid integer not null,"
				+ "t_code integer not null,"
				+ "t_subcode integer not null,"
				+ "t_date text not null,"
				+ "t_volt text not null,"
				+ "t_current text not null,"
				+ "t_freq text not null,"
				+ "t_invertstate integer not null,"
				+ "t_mbinput integer not null,"
				+ "t_mboutput integer not null,"
				+ "t_boxbinput integer not null,"
				+ "t_boxboutput integer not null,"
				+ "t_devtype integer not null,"
				+ "t_havedetail integer not null"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped whatever the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS fault");
		onCreate(db);
	}
	
	public void add(IdmsMessage idmsMsg) {
		Log.e("IdmsDbLite", "===============add message record===================");
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The date is the message time in whole seconds, as IdmsMessage stores it.
		values.put(IdmsMessage.DATE, idmsMsg.getTimeLong());
		values.put(IdmsMessage.DEVID, idmsMsg.getDevId());
		values.put(IdmsMessage.TYPE, idmsMsg.getType());
		values.put(IdmsMessage.FROM, idmsMsg.getFrom());
		values.put(IdmsMessage.TO, idmsMsg.getTo());
		values.put(IdmsMessage.CONTENT, idmsMsg.getContent());
		// SQLite has no boolean type, so direction is stored as 1 for received and 0 otherwise.
		values.put(IdmsMessage.INCOME, idmsMsg.isIncome() ? 1 : 0);
		values.put(IdmsMessage.LENGTH, idmsMsg.getLength());
		// _id is not supplied, so SQLite assigns it.
		db.insert("message", "", values);
	}
	
	public void add(FaultItem fi) {
		Log.e("IdmsDbLite", "===============add fault record===================");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("t_date", fi.getDate());
		values.put("t_devid", Long.valueOf(fi.getDevId()));
		values.put("t_devtype", Integer.valueOf(fi.getDevType()));
		values.put("t_code", Integer.valueOf(fi.getCode()));
		values.put("t_subcode", Integer.valueOf(fi.getSubcode()));
		values.put("t_volt", fi.getVolt());
		values.put("t_current", fi.getCurrent());
		values.put("t_freq", fi.getFreq());
		values.put("t_invertstate", Integer.valueOf(fi.getInvertState()));
		values.put("t_mbinput", Long.valueOf(fi.getMBInputState()));
		values.put("t_mboutput", Long.valueOf(fi.getMBOutputState()));
		values.put("t_boxbinput", Long.valueOf(fi.getBoxBInputState()));
		values.put("t_boxboutput", Long.valueOf(fi.getBoxBOutputState()));
		values.put("t_havedetail", Integer.valueOf(fi.getHaveDetail()));
		db.insert("fault", "", values);
	}
}
