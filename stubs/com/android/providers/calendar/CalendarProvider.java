// Stand-in for the device's calendar provider (content://com.android.calendar), which is another program on a device: calendars, events and reminders in SQLite, with each event's calendar colour and access level joined from its calendar. The host (AppLauncher and the tests) registers it under that authority.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.calendar";

	/** Matched codes: even for a whole table, odd for one row of it. */
	private static final String[] PATHS = { "calendars", "events", "reminders" };
	private static final String[] TABLES = { "Calendars", "Events", "Reminders" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < PATHS.length; i++) {
			MATCHER.addURI(AUTHORITY, PATHS[i], i * 2);
			MATCHER.addURI(AUTHORITY, PATHS[i] + "/#", i * 2 + 1);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "device_calendar.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table Calendars (_id integer primary key autoincrement, calendar_displayName text"
						+ ", calendar_color integer, calendar_access_level integer default 700)");
				db.execSQL("create table Events (_id integer primary key autoincrement, calendar_id integer not null"
						+ ", title text, eventLocation text, description text, dtstart integer, dtend integer"
						+ ", eventTimezone text, duration text, allDay integer default 0, hasAlarm integer default 0"
						+ ", rrule text, lastDate integer, eventStatus integer default 0, _sync_id text, original_sync_id text"
						+ ", originalInstanceTime integer, originalAllDay integer, deleted integer default 0)");
				db.execSQL("create table Reminders (_id integer primary key autoincrement, event_id integer not null"
						+ ", minutes integer default -1, method integer default 0)");
				db.execSQL("create view EventsView as select Events.*, Calendars.calendar_color as calendar_color"
						+ ", Calendars.calendar_access_level as calendar_access_level"
						+ " from Events join Calendars on Events.calendar_id = Calendars._id");
				// the device's own calendar, as a device with an account holds one
				ContentValues own = new ContentValues();
				own.put("calendar_displayName", "My calendar");
				own.put("calendar_color", 0xff4986e7);
				own.put("calendar_access_level", 700);
				db.insert("Calendars", null, own);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	/** The selection, narrowed to the row that the URI names. */
	private static String where(Uri uri, String selection) {
		if (match(uri) % 2 == 0) {
			return selection;
		}
		return selection == null ? "_id=?" : "(" + selection + ") and _id=?";
	}

	/** The selection's arguments, followed by the id of the row that the URI names. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (match(uri) % 2 == 0) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, count);
		}
		args[count] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		String table = code / 2 == 1 ? "EventsView" : TABLES[code / 2];
		Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		if (code % 2 == 1) {
			throw new IllegalArgumentException("Insert into a row " + uri);
		}
		// This stub inserts whatever values it gets, while the Android calendar provider refuses
		// an event without dtstart or eventTimezone.
		long id = helper.getWritableDatabase().insertOrThrow(TABLES[code / 2], null, values);
		Uri row = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + PATHS[code / 2]), id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection),
				args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Deleting events also deletes their reminders. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String where = where(uri, selection);
		String[] args = args(uri, selectionArgs);
		if (code / 2 == 1) {
			db.delete("Reminders", "event_id in (select _id from Events" + (where == null ? "" : " where " + where) + ")", args);
		}
		int count = db.delete(TABLES[code / 2], where, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike the Android calendar provider, which returns
		// MIME types for calendar, event and reminder URIs.
		return null;
	}
}
