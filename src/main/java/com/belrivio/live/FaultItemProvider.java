/*
 * Exposes the fault table through a ContentProvider backed by IdmsDBLite. The static UriMatcher
 * maps ".../fault" to ITEM and ".../fault/<number>" to ITEM_ID. Each operation gets a writable
 * database, switches on the match, and throws IllegalArgumentException for any other URI. Writes
 * notify observers of the URI, and query registers its cursor on that URI, so open cursors hear
 * about later changes.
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

public class FaultItemProvider extends ContentProvider{
	
	IdmsDBLite dbLite;
	SQLiteDatabase db;
	/**
	 * UriMatcher.NO_MATCH is returned for any URI matching neither pattern, which sends every
	 * method to its default branch.
	 */
	private static final UriMatcher sMatcher=new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		sMatcher.addURI(FaultItem.AUTHORITY, FaultItem.TNAME, FaultItem.ITEM);
		sMatcher.addURI(FaultItem.AUTHORITY, new StringBuilder(FaultItem.TNAME).append("/#").toString(), FaultItem.ITEM_ID);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where;
		int count;
		db=dbLite.getWritableDatabase();
		switch(sMatcher.match(uri)){
	
			case FaultItem.ITEM:
				count=db.delete(FaultItem.TNAME, selection, selectionArgs);
				break;
			case FaultItem.ITEM_ID:
				// Segment 0 is "fault" and segment 1 is the row id. For ".../fault/7" with
				// selection "t_code=?", the clause becomes "_id=7 AND (t_code=?)".
				String id=uri.getPathSegments().get(1);
				where=new StringBuilder(FaultItem.ID).append("=").append(id).toString();
				count=db.delete(FaultItem.TNAME, 
						new StringBuilder(where)
						.append(!TextUtils.isEmpty(selection)?" AND ("+selection+")":"").toString(), 
						selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI"+uri);	
		}
		
		// The notification goes to the URI as the caller gave it, not to each deleted row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch(sMatcher.match(uri)){	
		case FaultItem.ITEM:
			type=FaultItem.CONTENT_TYPE;
			break;
		case FaultItem.ITEM_ID:
			type=FaultItem.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		db=dbLite.getWritableDatabase();
		long rowId;
		Uri notiUri;
		
		// Only the table URI may insert, so a row URI lands in default.
		switch(sMatcher.match(uri)){
		case FaultItem.ITEM:
			rowId=db.insert(FaultItem.TNAME, FaultItem.ID, values);
			// SQLiteDatabase.insert returns -1 on failure. Only a positive id produces
			// ".../fault/<id>" and a notification, and anything else throws.
			if(rowId>0){
				notiUri=ContentUris.withAppendedId(FaultItem.CONTENT_URI, rowId);				
				getContext().getContentResolver().notifyChange(notiUri, null);
				return notiUri;	
			}
			throw new IllegalArgumentException("Unknown URI "+uri);
			default:
				throw new IllegalArgumentException("Unknown URI "+uri);
			
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here. The database is opened in each operation through
		// getWritableDatabase.
		dbLite=new IdmsDBLite(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sort) {
		
		db=dbLite.getWritableDatabase();	
		Cursor c;
		
		switch(sMatcher.match(uri)){
		case FaultItem.ITEM:	
			c=db.query(FaultItem.TNAME, projection, 
					selection, args, null, null, sort);
			break;
		case FaultItem.ITEM_ID:
			String id=uri.getPathSegments().get(1);
			c=db.query(FaultItem.TNAME, projection, 
					new StringBuilder(FaultItem.ID).append("=").append(id).append(
							!TextUtils.isEmpty(selection)?" AND ("+selection+")":"").toString(), 
					args, null, null, sort);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI "+uri);
		}
		// Cursors are registered on the requested URI, so the notifyChange calls in delete and
		// update reach them when the URIs match.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		
		int result;
		switch(sMatcher.match(uri)){
		case FaultItem.ITEM:
			SQLiteDatabase db=dbLite.getWritableDatabase();
			result=db.update(FaultItem.TNAME, values, selection, args);
			break;
		case FaultItem.ITEM_ID:
			String id=uri.getPathSegments().get(1);
			String w=new StringBuilder(FaultItem.ID).append("=").append(id).toString();
			// Here the caller's selection comes first, in parentheses, joined with "and".
			if(selection!=null && selection.trim().length()>0){
				w=new StringBuilder("(").append(selection).append(") and ").append(w).toString();			
			}
			// For ".../fault/7" with selection "t_code=?", the clause is "(t_code=?) and _id=7".
			// The id is inlined, so args bind only the caller's placeholders.
			result=dbLite.getWritableDatabase().update(FaultItem.TNAME, values, w, args);
			break;
		default:
			throw new IllegalArgumentException("unkonw uri"+uri.toString());
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

}
