/*
 * Serves calendar data through content URIs under one authority, mapping each URI to a SQLite
 * table: the Information table goes to mainDb and every other table to db. Each of insert, update,
 * query and delete first calls getTableName inside a block locked on this, which resolves the
 * table and an optional numeric id from the URI, and then copies the table name out of the shared
 * field. When the id is nonzero, it is added to the where clause. Inserting or updating a reminder
 * reads the linked event's start time, title and rrule back through query on the events URI, then
 * broadcasts an "Alarm" intent carrying them.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.TimeZone;

public class CalendarDAO extends ContentProvider {
	/**
	 * Authority matched by every pattern below; it also builds TABLE_EVENTS.
	 */
	public static final String PROVIDER_NAME = "jp.co.velbemex.android.elenotehd.calendar";

	/**
	 * Events URI used by the alarm helper lookups; it matches NormalEvents, so those lookups read
	 * T_View through query.
	 */
	private static final Uri TABLE_EVENTS = Uri.parse("content://"
			+ PROVIDER_NAME + "/events");

	/**
	 * Match codes come in pairs per table: the odd code is the whole-table path and the even code
	 * is the same path followed by a numeric "/#" segment.
	 */
	private static final int NormalEvents = 1;
	private static final int SelectEvents = 2;
	private static final int NormalReminders = 3;
	private static final int SelectReminders = 4;
	private static final int NormalCalendars = 5;
	private static final int SelectCalendars = 6;
	private static final int NormalOriginalEvents = 7;
	private static final int SelectOriginalEvents = 8;
	private static final int CalendarViews = 9;
	private static final int SelectCalendarViews = 10;
	private static final int CalendarsWithView = 11;
	private static final int SelectCalendarsWithView = 12;
	private static final int Information = 13;
	private static final int SelectInformation = 14;
	private static final int viewAppSettings = 15;
	private static final int selectViewAppSettings = 16;
	private static final int dayColors = 17;
	private static final int selectDayColors = 18;
	private static final int holidays = 19;
	private static final int selectHolidays = 20;
	private static final UriMatcher uriMatcher;

	static {
		// URIs that match no pattern get NO_MATCH, which falls to getTableName's default case and
		// leaves the table name empty.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "events", NormalEvents);
		uriMatcher.addURI(PROVIDER_NAME, "events/#", SelectEvents);
		uriMatcher.addURI(PROVIDER_NAME, "reminders", NormalReminders);
		uriMatcher.addURI(PROVIDER_NAME, "reminders/#", SelectReminders);
		uriMatcher.addURI(PROVIDER_NAME, "calendars", NormalCalendars);
		uriMatcher.addURI(PROVIDER_NAME, "calendars/#", SelectCalendars);
		uriMatcher.addURI(PROVIDER_NAME, "originalevents", NormalOriginalEvents);
		uriMatcher.addURI(PROVIDER_NAME, "originalevents/#",
				SelectOriginalEvents);
		uriMatcher.addURI(PROVIDER_NAME, "calendarviews", CalendarViews);
		uriMatcher.addURI(PROVIDER_NAME, "calendarviews/#",
				SelectCalendarViews);
		uriMatcher
				.addURI(PROVIDER_NAME, "calendarswithviews", CalendarsWithView);
		uriMatcher.addURI(PROVIDER_NAME, "calendarswithviews/#",
				SelectCalendarsWithView);
		uriMatcher.addURI(PROVIDER_NAME, "information", Information);
		uriMatcher.addURI(PROVIDER_NAME, "information/#", SelectInformation);
		// Path matching is case-sensitive, so only "viewAppSettings" reaches the ViewappSettings
		// table.
		uriMatcher.addURI(PROVIDER_NAME, "viewAppSettings", viewAppSettings);
		uriMatcher.addURI(PROVIDER_NAME, "viewAppSettings/#",
				selectViewAppSettings);
		uriMatcher.addURI(PROVIDER_NAME, "dayColors", dayColors);
		uriMatcher.addURI(PROVIDER_NAME, "dayColors/#", selectDayColors);
		uriMatcher.addURI(PROVIDER_NAME, "holidays", holidays);
		uriMatcher.addURI(PROVIDER_NAME, "holidays/#", selectHolidays);
	}

	/**
	 * db comes from ContentDBHelper and holds every table except Information; mainDb comes from
	 * MainDBHelper and holds Information.
	 */
	private SQLiteDatabase db;
	private SQLiteDatabase mainDb;
	private ContentDBHelper dbHelper;
	private MainDBHelper mainDBHelper;
	/**
	 * Shared scratch value written by getTableName; callers read it inside the same lock on this,
	 * so another thread's call cannot replace it in between.
	 */
	private String tableName;
	private int eventID;

	@Override
	public boolean onCreate() {
		// Both helpers are opened for writing once, here. The result reports only whether db was
		// opened; mainDb is not checked.
		dbHelper = new ContentDBHelper(getContext());
		mainDBHelper = new MainDBHelper(getContext());
		mainDb = mainDBHelper.getWritableDatabase();
		db = dbHelper.getWritableDatabase();
		return (db == null) ? false : true;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		Uri retUri = null;
		String preTime = null;
		int reminders_id = -1;
		String tableName;
		long rowID = -1;
		int intId = uriMatcher.match(uri);
		// insert ignores the returned id, so a "reminders/5" URI still inserts a new row and does
		// not target row 5.
		synchronized (this) {
			getTableName(uri);
			tableName = this.tableName;
		}

		switch (intId) {
		case Information:
		case SelectInformation:
			rowID = mainDb.insert(tableName, null, values);
			break;
		default:
			rowID = db.insert(tableName, null, values);
			break;
		}

		// Appends the new row id to the request URI, e.g. ".../reminders" with row 12 gives
		// ".../reminders/12"; a failed insert returns -1 and gives ".../reminders/-1".
		retUri = Uri.parse(uri.toString() + "/" + rowID);

		if (tableName.equals("Reminders")) {
			// A reminder insert requires event_id and minutes in values, because get returns null
			// for an absent key and toString would then throw.
			preTime = getAlarmStartTime(values.get("event_id").toString(),
					values.get("minutes").toString());
			Intent intent = new Intent("Alarm");
			intent.putExtra("time", preTime);

			String title = getAlarmTitle(values.getAsString("event_id")
					.toString());
			intent.putExtra("title", title);

			// Path segment 1 is the row id just appended, since the plain "reminders" URI has one
			// segment of its own.
			reminders_id = Integer.parseInt(retUri.getPathSegments().get(1));
			intent.putExtra("reminders_id", reminders_id);
			intent.putExtra("event_id", values.get("event_id").toString());
			intent.putExtra("rrule", getAlarmRule(values.getAsString("event_id")
					.toString()));
			intent.putExtra("minutes", values.get("minutes").toString());
			getContext().sendBroadcast(intent);
		}
		return retUri;
	}

	/**
	 * Looks up the event by _id and returns its dtstart as a string, or "" when no row matches;
	 * minutes plays no part in the result.
	 */
	public String getAlarmStartTime(String event_id, String minutes) {
		String[] projection = { "_id", "dtstart", "allDay" };
		String retTitle = "";
		Cursor cursor = query(TABLE_EVENTS, projection, "_id"
				+ " = ?", new String[] { event_id }, "_id");
		int allday = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				retTitle = cursor.getString(cursor
						.getColumnIndex("dtstart"));
				allday = cursor.getInt(cursor.getColumnIndex("allDay"));
			}
		}
		cursor.close();

		// All-day events have the default zone's raw offset subtracted, e.g. dtstart 1000000000000
		// in UTC+9 (offset 32400000) gives 999967600000. A UTC midnight thus becomes the same
		// wall-clock midnight in that zone; daylight saving is not applied.
		if (allday == 1) {
			int timeZoneOffset = TimeZone.getDefault().getRawOffset();
			long preTime = Long.parseLong(retTitle) - timeZoneOffset;
			retTitle = Long.toString(preTime);
		}
		return retTitle;
	}

	/**
	 * Same lookup by event _id as getAlarmStartTime; returns the title, or "" when no event
	 * matches.
	 */
	public String getAlarmTitle(String event_id) {
		String[] projection = { "_id", "title" };
		String retTitle = "";
		Cursor cursor = query(TABLE_EVENTS, projection, "_id"
				+ " = ?", new String[] { event_id }, "_id");

		if (cursor != null) {
			if (cursor.moveToNext()) {
				retTitle = cursor.getString(cursor
						.getColumnIndex("title"));
			}
		}
		cursor.close();
		return retTitle;
	}

	/**
	 * Returns the event's rrule, "" when no event matches, and null when the column itself is
	 * null.
	 */
	public String getAlarmRule(String event_id) {
		String[] projection = { "_id", "rrule" };
		String retTitle = "";
		Cursor cursor = query(TABLE_EVENTS, projection, "_id"
				+ " = ?", new String[] { event_id }, "_id");

		if (cursor != null) {
			if (cursor.moveToNext()) {
				retTitle = cursor.getString(cursor
						.getColumnIndex("rrule"));
			}
		}
		cursor.close();
		return retTitle;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		String tableName;
		int intId = uriMatcher.match(uri);
		int selectID;
		synchronized (this) {
			selectID = getTableName(uri);
			tableName = this.tableName;
		}
		// The id from the URI is ANDed onto the caller's clause, which is kept in parentheses so
		// an OR inside it cannot widen the match, e.g. "a=1 OR b=2" with id 7 becomes "(a=1 OR
		// b=2) AND _id=7". An id of 0 is treated as no id.
		if (selectID != 0) {
			if (where != null && where.length() != 0)
				where = "(" + where + ") AND _id=" + selectID;
			else
				where = "_id=" + selectID;
		}
		int retRow;
		switch (intId) {
		case Information:
		case SelectInformation:
			retRow = mainDb.update(tableName, values, where, whereArgs);
			break;
		default:
			retRow = db.update(tableName, values, where, whereArgs);
			break;
		}
		// The alarm is broadcast only when at least one row changed and values carries both
		// event_id and minutes.
		if (tableName.equals("Reminders") && retRow != 0
				&& values.get("event_id") != null
				&& values.get("minutes") != null) {
			String preTime = getAlarmStartTime(values.get("event_id")
					.toString(), values.get("minutes").toString());
			Intent intent = new Intent("Alarm");
			intent.putExtra("time", preTime);

			String title = getAlarmTitle(values.getAsString("event_id")
					.toString());
			intent.putExtra("title", title);

			// This is the id from the URI, so it is 0 when the update went through the whole-table
			// reminders URI.
			int reminders_id = selectID;
			intent.putExtra("reminders_id", reminders_id);
			intent.putExtra("event_id", values.get("event_id").toString());
			intent.putExtra("rrule", getAlarmRule(values.getAsString("event_id")
					.toString()));
			intent.putExtra("minutes", values.get("minutes").toString());
			getContext().sendBroadcast(intent);
		}
		return retRow;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor retCursor = null;
		int intId = uriMatcher.match(uri);
		String tableName;
		int selectID;
		synchronized (this) {
			selectID = getTableName(uri);
			tableName = this.tableName;
		}

		if (selectID != 0) {
			if (selection != null && selection.length() != 0) {
				selection = "(" + selection + ") AND _id=" + selectID;
			} else {
				selection = "_id=" + selectID;
			}
		}

		// Event URIs read the T_View table, not the Events table named by getTableName.
		switch (intId) {
		case NormalEvents:
		case SelectEvents:
			tableName = "T_View";

			// replaceAll treats its pattern as a regex, so the dot in "Events._id" matches any
			// character.
			if (selection != null) {
				selection = selection.replaceAll("Events._id", "_id");
				selection = selection
						.replaceAll("originalEvent", "_sync_id");
				// Calendars is joined as a plain comma join, so only the caller's selection ties
				// its rows to T_View. The indexOf check adds it at most once across the selection,
				// args and sort order.
				if (selection.indexOf("Calendars.") != -1
						&& tableName.indexOf(",Calendars") == -1) {
					tableName += ",Calendars";

				}
			}
			// The caller's selectionArgs array is rewritten in place, so the caller sees the
			// replaced strings afterwards.
			if (selectionArgs != null) {
				for (int i = 0; i < selectionArgs.length; i++) {
					selectionArgs[i] = selectionArgs[i].replaceAll(
							"Events._id", "_id");
					selectionArgs[i] = selectionArgs[i].replaceAll(
							"originalEvent", "_sync_id");
					if (selectionArgs[i].indexOf("Calendars.") != -1
							&& tableName.indexOf(",Calendars") == -1) {
						tableName += ",Calendars";
					}
				}
			}
			if (sortOrder != null) {
				sortOrder = sortOrder.replaceAll("Events._id", "_id");
				sortOrder = sortOrder
						.replaceAll("originalEvent", "_sync_id");
				if (sortOrder.indexOf("Calendars.") != -1
						&& tableName.indexOf(",Calendars") == -1) {
					tableName += ",Calendars";
				}
			}

			retCursor = db.query(tableName, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case Information:
		case SelectInformation:
			retCursor = mainDb.query(tableName, projection, selection,
					selectionArgs, null, null, sortOrder);

			break;
		default:
			retCursor = db.query(tableName, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}

		return retCursor;
	}

	/**
	 * Follows update's pattern: a nonzero URI id is ANDed onto where, and the number of deleted
	 * rows is returned.
	 */
	@Override
	public final int delete(Uri uri, String where, String[] selectionArgs) {
		String tableName;
		int intId = uriMatcher.match(uri);
		int selectID;
		synchronized (this) {
			selectID = getTableName(uri);
			tableName = this.tableName;
		}
		int number = 0;

		if (selectID != 0) {
			if (where != null && where.length() != 0)
				where = "(" + where + ") AND _id=" + selectID;
			else
				where = "_id=" + selectID;
		}
		switch (intId) {
		case Information:
		case SelectInformation:
			number = mainDb.delete(tableName, where, selectionArgs);
			break;
		default:
			number = db.delete(tableName, where, selectionArgs);
			break;
		}

		return number;
	}

	/**
	 * Stores the table name for the URI in the tableName field and returns the numeric id from
	 * path segment 1, or 0 for whole-table URIs. A digit segment beyond int range makes parseInt
	 * throw NumberFormatException.
	 */
	public synchronized int getTableName(Uri uri) {
		int intId = uriMatcher.match(uri);
		String retTableName = "";
		int eventID = 0;

		switch (intId) {
		case NormalEvents:
			retTableName = "Events";
			break;
		case SelectEvents:
			retTableName = "Events";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case NormalReminders:
			retTableName = "Reminders";
			break;
		case SelectReminders:
			retTableName = "Reminders";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case NormalCalendars:
			retTableName = "Calendars";
			break;
		case SelectCalendars:
			retTableName = "Calendars";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case NormalOriginalEvents:
			retTableName = "OriginalEvents";
			break;
		case SelectOriginalEvents:
			retTableName = "OriginalEvents";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case CalendarViews:
			retTableName = "CalendarViews";
			break;
		case SelectCalendarViews:
			retTableName = "CalendarViews";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case CalendarsWithView:
			retTableName = "CalendarsWithView";
			break;
		case SelectCalendarsWithView:
			retTableName = "CalendarsWithView";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case Information:
			retTableName = "Information";
			break;
		case SelectInformation:
			retTableName = "Information";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case viewAppSettings:
			retTableName = "ViewappSettings";
			break;
		case selectViewAppSettings:
			retTableName = "ViewappSettings";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case dayColors:
			retTableName = "CalendarColors";
			break;
		case selectDayColors:
			retTableName = "CalendarColors";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;
		case holidays:
			retTableName = "HolidayTable";
			break;
		case selectHolidays:
			retTableName = "HolidayTable";
			eventID = Integer.parseInt(uri.getPathSegments().get(1));
			break;

		default:
			break;
		}

		// Written while this method holds the lock on this; callers read the field in the same
		// synchronized block.
		this.tableName = retTableName;
		return eventID;
	}

	/**
	 * Reports no MIME type for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

}
