/*
 * Creates and versions "main_database", which holds the single table Information; every column in
 * it is not null.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this triggers onUpgrade, which empties Information.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "main_database";

	public MainDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static final String CREATE_Information_TABLE_SQL =
			"create table Information"
			+" (_id integer primary key autoincrement, "
			+"_myName text not null"
			+",_myRowId integer not null"
			+",_targetUri text not null"
			+",_iconUri text not null"
			+",_orderNo integer not null"
			+")";

	private static final String DROP_Information_TABLE_SQL = "drop table if exists Information";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_Information_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops Information and recreates it empty; e.g. going from 4 to 5
		// loses every stored row, whatever oldVersion was.
		db.execSQL(DROP_Information_TABLE_SQL);
		onCreate(db);
	}

}
