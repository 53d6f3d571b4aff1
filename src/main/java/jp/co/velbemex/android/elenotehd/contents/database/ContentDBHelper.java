package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The "contents" database: todos, todo groups and the text, voice and photo memos. It is a
 * different database from calendar.database.ContentDBHelper ("calendar").
 */
public class ContentDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "contents";

	/**
	 * A null CursorFactory gives the default cursors; the file is opened or created only on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public ContentDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * todo_datas, todo_groups and todo_sync_groups are read by column position, so their column
	 * order must stay as it is.
	 */
	private static final String CREATE_TODO_DATAS_TABLE_SQL =
			"create table todo_datas"
			+" (_id integer primary key autoincrement"
			+",titlename text"
			+",content text"
			+",priority real"
			+",status integer default 0"
			+",contract_date integer default 0"
			+",execution_date integer default 0"
			+",group_id integer default 0"
			+",latest_sync_point text"
			+",sync_id text"
			+",list_id text"
			+",sync_completed integer default 1"
			+",deleted integer default 0"
			+")";

	private static final String CREATE_TODO_GROUPS_TABLE_SQL =
			"create table todo_groups"
			+" (_id integer primary key autoincrement"
			+",groupname text"
			+")";

	private static final String CREATE_TODO_SYNC_GROUPS_TABLE_SQL =
			"create table todo_sync_groups"
			+" (_id integer primary key autoincrement"
			+",syncid text"
			+",latest_sync_point text"
			+",groupname text"
			+")";

	private static final String CREATE_TEXT_TITLES_TABLE_SQL =
			"create table text_titles (filename text, titlename text)";

	private static final String CREATE_VOICE_TITLES_TABLE_SQL =
			"create table voice_titles (filename text, titlename text, recordtime text)";

	private static final String CREATE_PHOTO_TITLES_TABLE_SQL =
			"create table photo_titles (filename text, titlename text)";

	/**
	 * Runs once, when the database file does not exist yet; all six tables are made in this single
	 * call, so a table added here reaches only new databases.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TODO_DATAS_TABLE_SQL);
		db.execSQL(CREATE_TODO_GROUPS_TABLE_SQL);
		db.execSQL(CREATE_TODO_SYNC_GROUPS_TABLE_SQL);
		db.execSQL(CREATE_TEXT_TITLES_TABLE_SQL);
		db.execSQL(CREATE_VOICE_TITLES_TABLE_SQL);
		db.execSQL(CREATE_PHOTO_TITLES_TABLE_SQL);
	}

	/**
	 * With an empty body, raising DATABASE_VERSION marks existing databases as upgraded and leaves
	 * their tables in the version-1 shape.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the first version.
	}

}
