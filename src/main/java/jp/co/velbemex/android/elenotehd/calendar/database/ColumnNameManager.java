/*
 * Chooses the column names for the group (calendar) table and the event table, depending on the
 * platform level and a stored save-location preference. The constructor reads the preference into
 * isLocalDatabase before it builds the inner GroupTable and EventTable, whose constructors read
 * that flag, so this order must be kept. On Ice Cream Sandwich or later with a non-local location,
 * the calendar_-prefixed names and original_sync_id are used; otherwise the shorter names and
 * originalEvent. Each index constant gives a column's position in the matching name array.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ColumnNameManager {
	
  /**
   * Non-static inner class, so its constructor reads the outer isLocalDatabase.
   */
  public class GroupTable {
	// 固定値の定義
	public final int COLUNM_INDEX_ID = 0;
	/**
	 * Positions in COLUMN_STRINGS: _id 0, display name 1, color 2, access level 3.
	 */
	public final int COLUMN_INDEX_DISPLAY_NAME = 1;
	public final int COLUMN_INDEX_COLOR = 2;
	public final int COLUMN_INDEX_ACCESS_LEVEL = 3;
	
	// カラム名の定義
	public final String COLUMN_NAME_DISPLAY_NAME_STRING;
	public final String COLUMN_NAME_COLOR_STRING;
	public final String COLUMN_NAME_ACCESS_LEVEL_STRING;
	
	public final String[] COLUMN_STRINGS;

	
	public GroupTable(){
		
      if ((Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) && !isLocalDatabase){
    	  COLUMN_NAME_DISPLAY_NAME_STRING = "calendar_displayName";
    	  COLUMN_NAME_COLOR_STRING = "calendar_color";
    	  COLUMN_NAME_ACCESS_LEVEL_STRING = "calendar_access_level";
      }else{
    	  COLUMN_NAME_DISPLAY_NAME_STRING = "displayName";
    	  COLUMN_NAME_COLOR_STRING = "color";
    	  COLUMN_NAME_ACCESS_LEVEL_STRING = "access_level";
      }

      // Built after the branch, so the positions line up with the index constants whichever names
      // were chosen.
      COLUMN_STRINGS = 
				new String[] { "_id", COLUMN_NAME_DISPLAY_NAME_STRING, COLUMN_NAME_COLOR_STRING, COLUMN_NAME_ACCESS_LEVEL_STRING};
	}
	
}

	/**
	 * true only when save_location is "local"; an unset value defaults to "google", which counts
	 * as not local.
	 */
	private boolean isLocalDatabase;

  public class EventTable {
	/**
	 * Positions in COLUMNS; only index 7 changes name between the two arrays (calendar_color or
	 * color).
	 */
	public final int COLUMN_INDEX_ID = 0;
	public final int COLUMN_INDEX_TITLE = 1;
	public final int COLUMN_INDEX_DTSTART = 2;
	public final int COLUMN_INDEX_DTEND = 3;
	public final int COLUMN_INDEX_ALLDAY = 4;
	public final int COLUMN_INDEX_RRULE = 5;
	public final int COLUMN_INDEX_DURATION = 6;
	public final int COLUMN_INDEX_COLOR = 7;
	public final int COLUMN_INDEX_CALENDAR_ID = 8;
	public final int COLUMN_INDEX_DESCLIPTION = 9;
	public final int COLUMN_INDEX_SYNC_ID = 10;
	public final int COLUMN_INDEX_EVENT_TIMEZONE = 11;
	public final int COLUMN_INDEX_ORIGINAL_ALLDAY = 12;
	public final int COLUMN_INDEX_ORIGINAL_INSTANCE_TIME = 13;
	public final int COLUMN_INDEX_LAST_DATE = 14;
	public final int COLUMN_INDEX_EVENT_LOCATION = 15;
	public final int COLUMN_INDEX_HAS_ALARM = 16;
	public final int COLUMN_INDEX_EVENT_STATUS = 17;

	// appwidget.ContentReader が参照する別名
	public final int COLUMN_EVENT_ID = COLUMN_INDEX_ID;
	/**
	 * These aliases reuse the indices above; COLUMN_EVENT_START_DAY points at
	 * originalInstanceTime, index 13.
	 */
	public final int COLUMN_EVENT_TITLE = COLUMN_INDEX_TITLE;
	public final int COLUMN_EVENT_START = COLUMN_INDEX_DTSTART;
	public final int COLUMN_EVENT_END = COLUMN_INDEX_DTEND;
	public final int COLUMN_EVENT_ALL_DAY = COLUMN_INDEX_ALLDAY;
	public final int COLUMN_EVENT_RRULE = COLUMN_INDEX_RRULE;
	public final int COLUMN_EVENT_DURATION = COLUMN_INDEX_DURATION;
	public final int COLUMN_EVENT_COLOR = COLUMN_INDEX_COLOR;
	public final int COLUMN_EVENT_CALENDAR_ID = COLUMN_INDEX_CALENDAR_ID;
	public final int COLUMN_EVENT_DESCRIPTION = COLUMN_INDEX_DESCLIPTION;
	public final int COLUMN_EVENT_SYNC_ID = COLUMN_INDEX_SYNC_ID;
	public final int COLUMN_EVENT_TIME_ZONE = COLUMN_INDEX_EVENT_TIMEZONE;
	public final int COLUMN_EVENT_START_DAY = COLUMN_INDEX_ORIGINAL_INSTANCE_TIME;

	/**
	 * Names the column that links an event to its original; CalendarDAO's event query rewrites
	 * "originalEvent" to "_sync_id".
	 */
	public final String COLUMN_NAME_SYNC_ID_STRING;
	public final String[] COLUMNS;

	  public EventTable(){
		  
		if ((Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT)
				&& !isLocalDatabase) {
			COLUMNS = new String[] { "_id", "title",
					"dtstart", "dtend", "allDay",
					"rrule", "duration", "calendar_color",
					"calendar_id", "description", "_sync_id",
					"eventTimezone", "originalAllDay",
					"originalInstanceTime", "lastDate",
					"eventLocation", "hasAlarm",
					"eventStatus" };
			COLUMN_NAME_SYNC_ID_STRING = "original_sync_id";
		} else {
			COLUMNS = new String[] { "_id", "title",
					"dtstart", "dtend", "allDay",
					"rrule", "duration", "color",
					"calendar_id", "description", "_sync_id",
					"eventTimezone", "originalAllDay",
					"originalInstanceTime", "lastDate",
					"eventLocation", "hasAlarm",
					"eventStatus" };
			COLUMN_NAME_SYNC_ID_STRING = "originalEvent";
		}
	  }
  }
  
	private final GroupTable groupTable;
	private final EventTable eventTable;
	
	public EventTable getEventTable() {
		return eventTable;
	}

	public ColumnNameManager(Context context){
		// Reads the app's private preferences file, which holds the save location.
		SharedPreferences pref = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",Activity.MODE_PRIVATE);
		//保存先の設定値を取得する
	    isLocalDatabase = pref.getString("save_location","google").equals("local");
	    
	    // Built only after isLocalDatabase is set, because both constructors branch on it.
	    groupTable = new GroupTable();
	    eventTable = new EventTable();
	}

	public GroupTable getGroupTable() {
		return groupTable;
	}

}
