/*
 * Passes table names and arguments straight to a SQLiteDatabase handed in by the caller, which
 * keeps ownership of opening and closing it.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InformationDAO {

	private final SQLiteDatabase db;

	public InformationDAO(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the new row id, or -1 on error.
	 */
	public final long insert(String tableName, ContentValues values){
		return db.insert(tableName, null, values);
	}

	/**
	 * Returns the number of rows changed; where is applied as given.
	 */
	public final int update(String tableName, ContentValues values, String where, String[] whereArgs) {
		return db.update(tableName,values,where,null);
	}

	/**
	 * The returned Cursor must be closed by the caller.
	 */
	public final Cursor query(String tableName,String[] projection,String selection,String[] selectionArgs,String groupBy,String having,String sortOrder){
		return db.query(tableName, projection, selection,selectionArgs,null,null,sortOrder);
	}

	/**
	 * Returns the number of rows deleted; a null where deletes every row.
	 */
	public final int delete(String tableName,String where,String[] selectionArgs){
		return db.delete(tableName,where,selectionArgs);
	}
}
