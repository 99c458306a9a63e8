/*
 * Exposes the message table through a ContentProvider. The UriMatcher maps the table URI to ITEM
 * and table/<number> to ITEM_ID, and each operation uses that code to choose whole-table or
 * single-row SQL, throwing IllegalArgumentException for any other URI. onCreate builds the helper,
 * and each call opens the database through it. Writes notify observers so that cursors returned by
 * query can refresh.
 */
package com.belrivio.live;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class IdmsMsgProvider extends ContentProvider {
    
	private static final UriMatcher sMatcher;
	
	static {
		sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI(IdmsMessage.AUTHORITY, IdmsMessage.TNAME, IdmsMessage.ITEM);
		// "#" matches only a numeric path segment, so a non-numeric id yields NO_MATCH and the
		// operation throws.
		sMatcher.addURI(IdmsMessage.AUTHORITY, IdmsMessage.TNAME + "/#", IdmsMessage.ITEM_ID);
	}
	
	IdmsDBLite dbLite;
	SQLiteDatabase db;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int count;
		db = dbLite.getWritableDatabase();
		
		switch (sMatcher.match(uri)) {
		case IdmsMessage.ITEM:
			count = db.delete(IdmsMessage.TNAME, selection, selectionArgs);
			break;
		case IdmsMessage.ITEM_ID:
			// Path segments are [message, id], so index 1 is the row id. For example,
			// .../message/5 with selection "t_type=0" becomes "_id=5 AND (t_type=0)".
			String id = uri.getPathSegments().get(1);
			count = db.delete(IdmsMessage.TNAME, IdmsMessage.ID + "=" + id + (!TextUtils.isEmpty(selection) ? 
					" AND (" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		
		String s;
		
		switch (sMatcher.match(uri)) {
		case IdmsMessage.ITEM:
			s = IdmsMessage.CONTENT_TYPE;
			break;
		case IdmsMessage.ITEM_ID:
			s = IdmsMessage.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		Uri notiUri;
		db = dbLite.getWritableDatabase();
		
		if (sMatcher.match(uri) != IdmsMessage.ITEM) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
			
		// insert returns -1 on failure, so only a positive row id counts as success. Row 12, for
		// example, yields CONTENT_URI/12. A failed insert also throws IllegalArgumentException.
		long rowId = db.insert(IdmsMessage.TNAME, IdmsMessage.ID, values);
		if (rowId > 0) {
			notiUri = ContentUris.withAppendedId(IdmsMessage.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(notiUri, null);
			return notiUri;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here; the first getWritableDatabase call creates it or
		// upgrades it.
		dbLite = new IdmsDBLite(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor c;
		db = dbLite.getWritableDatabase();
		
		switch (sMatcher.match(uri)) {
		case IdmsMessage.ITEM:
			c = db.query(IdmsMessage.TNAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case IdmsMessage.ITEM_ID:
			String id = uri.getPathSegments().get(1);
			c = db.query(IdmsMessage.TNAME, projection, IdmsMessage.ID + "=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// The cursor watches the URI it was queried with, so a delete or update that notifies the
		// same URI makes it refresh.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] args) {
		
		int result;
		
		switch (sMatcher.match(uri)) {
		case IdmsMessage.ITEM:
			result = dbLite.getWritableDatabase().update(IdmsMessage.TNAME, values, selection, args);
			break;
		case IdmsMessage.ITEM_ID:
			String id = uri.getPathSegments().get(1);
			// The caller's selection is placed first, so .../message/5 with "t_type=0" becomes
			// "(t_type=0) and _id=5".
			String where = IdmsMessage.ID + "=" + id;
			if (selection != null && selection.trim().length() > 0) {
				where = "(" + selection + ") and " + where;
			}
			result = dbLite.getWritableDatabase().update(IdmsMessage.TNAME, values, where, args);
			break;
		default:
			throw new IllegalArgumentException("unkonw uri" + uri.toString());
		}
		
		// Observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return result;
	}

}
