/*
 * Defines, creates and upgrades the app's local calendar SQLite database "calendar". onCreate
 * builds the schema for events, reminders, calendar groups, views, holidays, colors and widget
 * settings. It then seeds one default calendar group with a local view and a google view, and
 * links every calendar returned by the device's calendar provider to the google view. Its ALTER
 * statements run after the tables exist, so a fresh database gets the same columns as one brought
 * up through onUpgrade. onUpgrade either drops the tables and reruns onCreate for versions below
 * 33, or applies each later change in ascending version order.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ContentDBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
	 * each new step there is guarded by a check below the new value, like the oldVersion < 44
	 * block that matches the current 44.
	 */
	private static final int DATABASE_VERSION = 44;
	private static final String DATABASE_NAME = "calendar";

	/**
	 * Used only in onCreate, to read the default group name resource and to query device calendars
	 * through the content resolver.
	 */
	private final Context context;

	public ContentDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * calendar_id holds a Calendars._id and is the column T_View joins on; dtstart, dtend, allDay
	 * and hasAlarm are not null, so every insert must supply them.
	 */
	private static final String CREATE_Events_TABLE_SQL =
		"create table Events (_id integer primary key autoincrement, calendar_id integer not null"
		+ ",title text"
		+ ",eventLocation text"
		+ ",description text"
		+ ",dtstart integer not null"
		+ ",dtend integer not null"
		+ ",eventTimezone text"
		+ ",duration text"
		+ ",allDay integer not null"
		+ ",hasAlarm integer not null"
		+ ",rrule text"
		+ ",lastDate integer"
		+ ",eventStatus integer"
		+ ",_sync_id text"
		+ ",originalInstanceTime integer"
		+ ",originalAllDay integer"
		+ ")";

	private static final String CREATE_Reminders_TABLE_SQL =
		"create table Reminders (_id integer primary key autoincrement, event_id integer not null"
		+ ",minutes integer not null"
		+ ")";

	/**
	 * Calendar groups; selected defaults to 1, and the url column is not declared here but added
	 * by ALTER in onCreate and in the version 35 upgrade step.
	 */
	private static final String CREATE_Calendars_TABLE_SQL =
		"create table Calendars (_id integer primary key autoincrement, name text not null"
		+ ",displayName text not null"
		+ ",color integer not null"
		+ ",access_level integer not null"
		+ ",selected integer not null default 1"
		+ ",timezone text not null"
		+ ")";

	private static final String CREATE_OriginalEvents_TABLE_SQL =
		"create table OriginalEvents (_id integer primary key autoincrement, event_id integer not null"
		+ ",save_place text not null"
		+ ",app_name text not null"
		+ ",class_name text not null"
		+ ",creater_name text not null"
		+ " )";

	// コンテントビュー
	private static final String CREATE_T_View_VIEW_SQL = "create view T_View as select "
	+ "Events._id as _id"
	+ ",Events.calendar_id as calendar_id"
	+ ",Events.title as title"
	+ ",Events.eventLocation as eventLocation"
	+ ",Events.description as description"
	+ ",Events.dtstart as dtstart"
	+ ",Events.dtend as dtend"
	+ ",Events.eventTimezone as eventTimezone"
	+ ",Events.duration as duration"
	+ ",Events.allDay as allDay"
	+ ",Events.hasAlarm as hasAlarm"
	+ ",Events.rrule as rrule"
	+ ",Events.lastDate as lastDate"
	+ ",Events.eventStatus as eventStatus"
	+ ",Events._sync_id as _sync_id"
	+ ",Events.originalInstanceTime as originalInstanceTime"
	+ ",Events.originalAllDay as originalAllDay"
	+ ",Calendars.color as color"
	+ " from Events,Calendars"
	+ " where Events.calendar_id = Calendars._id";


	/**
	 * Already includes the three setting_uri columns and isVisibleTodo, which the version 38 and
	 * 43 steps add to older databases; extends_monthly is left out and added by ALTER in onCreate.
	 */
	private static final String CREATE_CALENDAR_VIEW_SQL =
		"create table CalendarViews (_id integer primary key autoincrement,calendar_name text not null"
		+ ",save_location text not null"
		+ ",monthly_view_package text not null"
		+ ",weekly_view_package text not null"
		+ ",daily_view_package text not null"
		+ ",monthly_setting_uri text "
		+ ",weekly_setting_uri text "
		+ ",daily_setting_uri text"
		+ ",isVisibleTodo integer default 1"
		+ ")";

	/**
	 * カレンダーグループ（CalendarGroup)とカレンダ＾ビュー(CalendarView)との関係テーブル
	 */
	private static final String CREATE_CALENDARS_WITH_VIEW_SQL =
		"create table CalendarsWithView (_id integer primary key autoincrement,view_id integer"
		+ ",save_location text not null"
		+ ",calendar_id integer"
		+ ")";

	/**
	 * The datetime column is filled from date during the version 41 upgrade.
	 */
	private static final String CREATE_CALENDAR_COLOR_TABLE_SQL =
		" create table CalendarColors (_id integer primary key autoincrement,"
		+ "date integer not null"
		+ ",color integer not null"
		+ ",datetime text"
		+ ")";


	/**
	 * date holds epoch milliseconds, read back with getLong in onUpgrade; onoff defaults to 1.
	 */
	private static final String CREATE_HOLIDAY_SQL =
			"create table HolidayTable (_id integer primary key autoincrement,"
			+ "date long not null"
			+ ",title text not null"
			+ ",onoff integer default 1"
			+ ",datetime text"
			+ ")";

	/**
	 * The table is named WeekColors; it is created by onCreate and by the version 37 upgrade
	 * together with ViewappSettings.
	 */
	private static final String CREATE_STARTWEEK_SQL =
		"create table WeekColors(_id integer primary key autoincrement,"
			+ "setting_id integer"
			+ ",week integer"
			+ ",color integer"
			+ ")";

	/**
	 * start_week defaults to 1 and the week-number and rokuyo flags default to 0; text_size has no
	 * declared type, so SQLite gives it no type affinity.
	 */
	private static final String CREATE_VIEWAPP_SETTING_SQL =
		"create table ViewappSettings(_id integer primary key autoincrement,"
			+ "view_id integer "
			+ ",view_type text "
			+ ",start_week integer default 1"
			+ ",isVisibleWeek integer default 0"
			+ ",isVisibleRokuyo integer default 0"
			+ ",text_size default 10"
			+ ")";

	/**
	 * Unlike the other tables, _id has no autoincrement, so SQLite may reuse ids of deleted rows.
	 */
	private static final String CREATE_WIDGET_VIEWGROUPS =
			"create table WidgetGroupSettings (_id integer primary key,"
				+ "widget_code integer"
				+ ",group_id integer"
				+ ", group_syncid text"
				+ ")";

	/**
	 * widget_code is the primary key, so there is at most one settings row per widget code and a
	 * second insert with the same code fails.
	 */
	private static final String CREATE_WIDGET_SETTINGS =
			"create table WidgetSettings (widget_code integer primary key,"
				+ "text_size integer "
				+ ",background_alpha integer"
				+ ",startWeek integer"
				+ ",isVisibleRokuyo integer"
				+ ",isVisibleWeekNum integer"
				+ ",isVisibleDescliption integer"
				+ ",isVisiblePriority integer"
				+ ",isVisibleExecDate integer"
				+ ",isVisibleDeadline integer"
				+ ")";

	/**
	 * "if exists" lets onUpgrade run each drop even when that table was never created in the old
	 * version.
	 */
	private static final String DROP_WIDGET_SETTINGS = "drop table if exists WidgetSettings";
	private static final String DROP_WIDGET_GROUPSETTINGS = "drop table if exists WidgetGroupSettings";

	private static final String DROP_Events_TABLE_SQL = "drop table if exists Events";
	private static final String DROP_T_View_VIEW_SQL = "drop view if exists T_View";
	private static final String DROP_Reminders_TABLE_SQL = "drop table if exists Reminders";
	private static final String DROP_Calendars_TABLE_SQL = "drop table if exists Calendars";
	private static final String DROP_OriginalEvents_TABLE_SQL = "drop table if exists OriginalEvents";
	private static final String DROP_CALENDAR_VIEW_SQL = " drop table if exists CalendarViews";
	private static final String DROP_CALENDARS_WITH_VIEW_SQL = " drop table if exists CalendarsWithView";
	private static final String DROP_CALENDAR_COLORS_SQL = "drop table if exists CalendarColors";
	private static final String DROP_HOLIDAY_SQL = "drop table if exists HolidayTable";
	private static final String DROP_STARTWEEK_SQL = "drop table if exists StartWeeks";
	private static final String DROP_VIEWAPP_SETTING_SQL = "drop table if exists ViewappSettings";

	/**
	 * Runs when the file has no schema yet, and from onUpgrade for versions below 33; the tables
	 * must exist before the seed inserts, and the ALTERs must follow the creation of CalendarViews
	 * and Calendars.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// テーブル(Event)作成
		db.execSQL(CREATE_Events_TABLE_SQL);

		// テーブル(Reminders)作成
		db.execSQL(CREATE_Reminders_TABLE_SQL);

		// テーブル(CalendarGroup)作成
		db.execSQL(CREATE_Calendars_TABLE_SQL);

		//テーブル（OriginalEvents)作成
		db.execSQL(CREATE_OriginalEvents_TABLE_SQL);

		// View(T_VIEW)作成
		db.execSQL(CREATE_T_View_VIEW_SQL);

		//テーブル（CalendarViews)作成
		db.execSQL(CREATE_CALENDAR_VIEW_SQL);

		//テーブル（CalendarsWithView)作成
		db.execSQL(CREATE_CALENDARS_WITH_VIEW_SQL);

		//テーブル（CalendarColors）作成
		db.execSQL(CREATE_CALENDAR_COLOR_TABLE_SQL);

		//テーブル（HolidayTable）作成
		db.execSQL(CREATE_HOLIDAY_SQL);

		// Seed row for the default calendar group; color and access_level are fixed values, and
		// timezone is fixed to Asia/Tokyo rather than read from the device.
		ContentValues values = new ContentValues();
		values.put("name", context.getString(R.string.default_calendar_group_name));
		values.put("displayName",  context.getString(R.string.default_calendar_group_name));
		values.put("color",  -14076772);
		values.put("access_level", 700);
		values.put("timezone", "Asia/Tokyo");

		ContentValues cgViewValues = new ContentValues();
		cgViewValues.put( "calendar_name",  context.getString(R.string.default_calendar_group_name));
		cgViewValues.put( "save_location", "local");
		cgViewValues.put( "monthly_view_package", "jp.co.velbemex.android.elenotehd");
		cgViewValues.put( "weekly_view_package", "jp.co.velbemex.android.elenotehd");
		cgViewValues.put( "daily_view_package", "jp.co.velbemex.android.elenotehd");
		// insert returns the new _id or -1 on error, narrowed to int; on an empty table
		// autoincrement starts at 1, so the local view and the default group both get _id 1.
		int viewID =(int) db.insert("CalendarViews",null,cgViewValues);
		int calendarGroupID = (int) db.insert("Calendars", null, values);
		ContentValues vValues = new ContentValues();
		vValues.put("view_id", viewID);
		vValues.put("save_location", "local");
		vValues.put("calendar_id", calendarGroupID);
		// The first link row is view 1, local, calendar 1, tying the local view to the default
		// group.
		db.insert("CalendarsWithView", null, vValues);

		ContentValues googleViewValue = new ContentValues();
		googleViewValue.put( "calendar_name",  context.getString(R.string.default_calendar_group_name));
		googleViewValue.put( "save_location", "google");
		googleViewValue.put( "monthly_view_package", "jp.co.velbemex.android.elenotehd");
		googleViewValue.put( "weekly_view_package", "jp.co.velbemex.android.elenotehd");
		googleViewValue.put( "daily_view_package", "jp.co.velbemex.android.elenotehd");
		// On a fresh database this google view gets _id 2.
		int googleViewID =(int) db.insert("CalendarViews",null,googleViewValue);

		// 端末のカレンダーをGoogle側ビューに紐付ける
		Uri calendars;
		// Build.VERSION.SDK is a string, so it is parsed; API levels below 8 use the older
		// provider authority.
		if(Integer.parseInt(Build.VERSION.SDK) < 8 )  calendars = Uri.parse("content://calendar/calendars");
		else   calendars = Uri.parse("content://com.android.calendar/calendars");

		// If the query returns null, no google links are made and onCreate still goes on to the
		// remaining steps.
		Cursor cursor = context.getContentResolver().query(calendars,null,null,null,null);
		if ( cursor != null ){
			while(cursor.moveToNext()){
				ContentValues googleValues = new ContentValues();
				googleValues.put("view_id", googleViewID);
				googleValues.put("save_location", "google");
				// These ids come from the device provider, not from this database's Calendars
				// table, so they can equal local group ids; save_location "google" is what sets
				// these rows apart.
				googleValues.put("calendar_id", cursor.getInt(cursor.getColumnIndex("_id")) );
				db.insert("CalendarsWithView", null, googleValues);
			}
			cursor.close();
		}

		db.execSQL("ALTER TABLE CalendarViews ADD extends_monthly integer default 0");

		db.execSQL("ALTER TABLE Calendars ADD url text default 0");
		// url starts as 0 and is then set to each row's own _id; only the default group exists at
		// this point, so its url becomes 1, stored as text because of the column's affinity.
		db.execSQL("update Calendars set url=_id");


		//テーブル（Viewapp_setting)作成
		db.execSQL(CREATE_VIEWAPP_SETTING_SQL);

		//テーブル(WeekColors)作成
		db.execSQL(CREATE_STARTWEEK_SQL);

		//テーブル(WidgetGroupSettings)作成
		db.execSQL(CREATE_WIDGET_VIEWGROUPS);

		//テーブル(WidgetSettings)作成
		db.execSQL(CREATE_WIDGET_SETTINGS);
	}

	/**
	 * Reached when the stored version is below DATABASE_VERSION; SQLiteOpenHelper runs it in a
	 * transaction, so a failing statement rolls back the whole upgrade.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogWriter.d("ContentDBHelper", "onDBUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		// Below 33 nothing is migrated: stored data is discarded and onCreate rebuilds and
		// reseeds, including the device calendar query.
		if ( oldVersion < 33 ){
				db.execSQL(DROP_Events_TABLE_SQL);
				db.execSQL(DROP_Reminders_TABLE_SQL);
				db.execSQL(DROP_Calendars_TABLE_SQL);
				db.execSQL(DROP_OriginalEvents_TABLE_SQL);
				db.execSQL(DROP_T_View_VIEW_SQL);
				db.execSQL(DROP_CALENDAR_VIEW_SQL);
				db.execSQL(DROP_CALENDARS_WITH_VIEW_SQL);
				db.execSQL(DROP_CALENDAR_COLORS_SQL);
				db.execSQL(DROP_HOLIDAY_SQL);
				db.execSQL(DROP_VIEWAPP_SETTING_SQL);
				db.execSQL(DROP_STARTWEEK_SQL);
				db.execSQL(DROP_WIDGET_SETTINGS);
				db.execSQL(DROP_WIDGET_GROUPSETTINGS);

				onCreate(db);
		} else {
			// Blocks test only oldVersion and run top to bottom, so versions skip forward
			// cumulatively; e.g. oldVersion 36 runs the 37, 38, 41, 42, 43 and 44 blocks in that
			// order.
			if ( oldVersion < 34){
				db.execSQL("ALTER TABLE CalendarViews ADD extends_monthly integer default 0");
			}
			// Same two steps as in onCreate, but here every existing group row gets url set to its
			// own _id.
			if (oldVersion < 35 ){
				db.execSQL("ALTER TABLE Calendars ADD url text default 0");
				db.execSQL("update Calendars set url=_id");
			}
			if (oldVersion < 37 ){
				db.execSQL(CREATE_VIEWAPP_SETTING_SQL);
				db.execSQL(CREATE_STARTWEEK_SQL);
			}
			if ( oldVersion < 38 ){
				db.execSQL("ALTER TABLE CalendarViews ADD monthly_setting_uri text ");
				db.execSQL("ALTER TABLE CalendarViews ADD weekly_setting_uri text ");
				db.execSQL("ALTER TABLE CalendarViews ADD daily_setting_uri text ");
			}
			// Adds datetime to both tables, then for each row converts the date milliseconds, in
			// the device's default time zone, to a date-only RFC 3339 string with format3339(true)
			// and stores it.
			if ( oldVersion < 41){
				db.execSQL("ALTER TABLE HolidayTable ADD datetime text");
				db.execSQL("ALTER TABLE CalendarColors ADD datetime text");
				// One Time is reused per table; set() overwrites its fields for each row.
				Time time;
				Cursor cursor = db.query("HolidayTable", null, null, null, null, null, null);
				if ( cursor != null ){
					time = new Time();
					while (cursor.moveToNext()){
						long longtime = cursor.getLong(cursor.getColumnIndex("date"));
						time.set(longtime);
						ContentValues aValues = new ContentValues();
						aValues.put("datetime", time.format3339(true));
						// The where clause matches on the date value, so rows sharing a date all
						// receive the same string and are rewritten once per duplicate.
						db.update("HolidayTable", aValues, "date=" + longtime, null);
					}
					cursor.close();
				}
				cursor = db.query("CalendarColors", null, null, null, null, null, null);
				if ( cursor != null ){
					time = new Time();
					while ( cursor.moveToNext()){
						long longtime = cursor.getLong(cursor.getColumnIndex("date"));
						time.set(longtime);
						ContentValues aValues = new ContentValues();
						aValues.put("datetime", time.format3339(true));
						db.update("CalendarColors", aValues, "date=" + longtime, null);
					}
					cursor.close();
				}
			}
			// Recomputes HolidayTable.datetime in the same way; a database below 41 runs this
			// directly after the block above.
			if (oldVersion < 42 ){
				Time time;
				Cursor cursor = db.query("HolidayTable", null, null, null, null, null, null);
				if ( cursor != null ){
					time = new Time();
					while (cursor.moveToNext()){
						long longtime = cursor.getLong(cursor.getColumnIndex("date"));
						time.set(longtime);
						ContentValues aValues = new ContentValues();
						aValues.put("datetime", time.format3339(true));
						db.update("HolidayTable", aValues, "date=" + longtime, null);
					}
					cursor.close();
				}
			}

			if ( oldVersion < 43 ){
				db.execSQL("ALTER TABLE CalendarViews ADD isVisibleTodo integer default 1");
			}

			// The widget tables are new in version 44; fresh databases get them at the end of
			// onCreate.
			if ( oldVersion < 44 ){
				db.execSQL(CREATE_WIDGET_SETTINGS);
				db.execSQL(CREATE_WIDGET_VIEWGROUPS);
			}


		}

	}

}
