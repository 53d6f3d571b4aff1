/*
 * Reads calendar events for a date range from a content provider chosen at construction and turns
 * each row into a CalendarData. getList resets the shared result list and range fields, then
 * readRepeatData and readNormalData fill that list in turn, so repeating events come before
 * one-off events. Repeating rows are decoded further: chkRrule unpacks the recurrence string into
 * frequency, interval, count, until and weekday settings, and setDisableEvents collects the other
 * rows sharing the same sync id as exception dates. Because the range, the result list and the
 * calendar filter live in fields, one instance serves one query at a time.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * カレンダーイベントデータ取得クラス.
 */
public class ContentReader {

	/**
	 * SDK level below which the older calendar provider authority is used.
	 */
	private static final int API_VERSION_8 = 8;
	private List<CalendarData> calList;
	private static final String SORT_ORDER_REPEAT = "allDay DESC, dtstart ASC ,duration ASC";
	/**
	 * Selects repeating events whose recurrence has no last date or ends on or after the range
	 * start (the single placeholder) and whose status is not 2; readRepeatData then checks the
	 * range end per row.
	 */
	private static final String SELECTION_REPEAT =
		"rrule IS NOT NULL AND " +
		" ( lastDate IS NULL OR lastDate >= ? ) " + 
		"AND eventStatus <> 2";
	/**
	 * Selects one-off events that overlap the range: the first placeholder takes the range end and
	 * the second the range start, which is the order readNormalData binds them.
	 */
	private static final String SELECTION_NORMAL =
		"rrule IS NULL " + 
		"AND eventStatus <> 2 AND dtstart < ? AND dtend >= ? ";
	private static final String SORT_ORDER_NORMAL = "allDay DESC, dtstart ASC";
	
	/**
	 * Keys searched for anywhere in a recurrence string by chkRrule; each value runs to the next
	 * ';' or to the end of the string.
	 */
	private static final String UNTIL = "UNTIL=";
	private static final String	INTERVAL = "INTERVAL=";
	private static final String	COUNT = "COUNT=";
	private static final String	BYDAY = "BYDAY=";
	private static final int NUMBER_OF_DAY_WEEK = 7;
	/**
	 * Two-letter weekday codes indexed 0 for Sunday to 6 for Saturday, the same numbering chkRrule
	 * stores in the by-day list.
	 */
	private static final String[] BY_DAY_WEEKS = {"SU","MO","TU","WE","TH","FR","SA"};
	private static final String TAG = ContentReader.class.getSimpleName();
	
	private static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");

	private ColumnNameManager columnNameManager;
	private Calendar endTime;
	private Calendar startTime;
	
	private Uri m_calUri;
	private final ContentResolver m_cr;
	/**
	 * Replaced in the constructor with the localized label given to untitled events.
	 */
	private String noTitle = "";
	private static final String PREF_NAME = "jp.co.velbemex.android.elenotehd.preference";
	private String ids = ""; 	// 指定されたグループデータをAND文で接続したものを指定期間の検索にくわえるそのためのフィールド
	/**
	 * Set only for the system calendar provider on SDK 11 or later; when true, both queries also
	 * require deleted = 0.
	 */
	boolean bICS = false;

	/**
	 * Picks the events URI from the save_location preference, defaulting to the system calendar
	 * when the key is absent; any other value switches to this app's own provider, which never
	 * gets the deleted filter. MODE_MULTI_PROCESS makes the preferences reload values written by
	 * another process.
	 */
	public ContentReader(Context ctx) {
		columnNameManager = new ColumnNameManager(ctx);
		// Build.VERSION.SDK is a string, so it is parsed before comparing with the numeric levels
		// below.
		int ver = Integer.parseInt(Build.VERSION.SDK);
		SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		String locate = pref.getString("save_location", "google");
		if ( locate.equals("google") ) {
			if (ver < API_VERSION_8) {
				m_calUri = Uri.parse("content://calendar/events");
			} else {
				m_calUri = Uri.parse("content://com.android.calendar/events");
			}
			if ( ver >= 11 ) {
				this.bICS = true;
			}
		} else {
			m_calUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
		}
		m_cr = ctx.getContentResolver();
		noTitle = ctx.getString(R.string.label_title_none);
	}
	
	/**
	 * Calendarデータを検索
	 * 指定された開始日時、終了日時からデータを取得する。
	 * @param start 開始日時
	 * @param end 終了日時
	 * @return 検索結果 Listのなかに CalendarDataが入る。
	 */
	public final List<CalendarData> getList(Calendar start, Calendar end) {
		// The bounds are copied into fresh Calendar objects, so later changes to the caller's
		// arguments do not affect this query.
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		startTime.setTimeInMillis(start.getTimeInMillis());
		endTime.setTimeInMillis(end.getTimeInMillis());
		// A new list per call, so a list returned earlier is not changed by later calls.
		calList = new ArrayList<CalendarData>();

		// Repeating rows are added before one-off rows, and the returned list keeps that order.
		readRepeatData();

		readNormalData();
		return calList;
	}

	/**
	 * Builds an OR filter over the given calendar ids and stores it in ids before querying; for
	 * ids 3 and 5 it becomes " AND (  calendar_id = 3 OR  calendar_id = 5)". A null or empty list
	 * clears the filter. The stored filter stays in effect for later calls to the two-argument
	 * getList.
	 */
	public final List<CalendarData> getList(Calendar start , Calendar end , List<GroupData> calendarList ) {
		if ( calendarList != null && !calendarList.isEmpty() ) {
			StringBuilder builder = new StringBuilder(" AND ( ");
	        String tmp = "";
	        for ( GroupData data : calendarList ) {
	        	builder.append( tmp ).append( " calendar_id = " ).append( data.getId() );
	        	tmp = " OR ";
	        }
	        builder.append(")");
	        ids = builder.toString();
		} else {
			ids = "";
		}
		return getList( start, end );
	}
	
	/**
	 * 繰り返しデータの取得処理
	 */
	private void readRepeatData() {

		long start = startTime.getTimeInMillis();
		long end = endTime.getTimeInMillis();
		// Only the range start is bound here; the range end is applied per row below.
		String selectionArgs[] = new String[] {String.valueOf(start)};
		LogWriter.d(TAG, "ids=" + ids);
		String selection = SELECTION_REPEAT;
		// Prefixing keeps the status and date clauses intact so ids can still be appended at the
		// end.
		if ( this.bICS ) 	selection  = "deleted = 0 and " + selection; 
		Cursor cursor = m_cr.query(
				m_calUri,
				columnNameManager.getEventTable().COLUMNS,
				selection + ids,
				selectionArgs,
				SORT_ORDER_REPEAT
				);
		try {
	        if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
					// Each row has its own catch, so a failure in any step for one row, including
					// the nested query in setDisableEvents or a non-numeric value in chkRrule,
					// logs and drops only that row.
					try {
	    				// カレンダーイベント読み込み
	    				Calendar sTime = Calendar.getInstance();
	    				sTime.setTimeInMillis(
	    					cursor.getLong(columnNameManager.getEventTable().COLUMN_EVENT_START)
	    				);
	    				Calendar eTime = Calendar.getInstance();
	    				eTime.setTimeInMillis(
	    					cursor.getLong(columnNameManager.getEventTable().COLUMN_EVENT_END)
	    				);

	    				String rrule = cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_RRULE);
	    				
						// Keeps a row when its first occurrence starts before the range end; a
						// non-empty rrule keeps it even if that occurrence ended before the range
						// start, since later repeats may fall inside.
						if ( ( eTime.getTimeInMillis() >= start || !TextUtils.isEmpty(rrule) ) && 
							end > sTime.getTimeInMillis() ) {
							CalendarData cal = new CalendarData(
								cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_ID),
								cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_TITLE),
								sTime,
								eTime,
								null
								);
							// Untitled events get the localized placeholder instead of a null
							// title.
							if ( cal.getTitle() == null ) {
								cal.setTitle( noTitle );
							}
							// 内容
							cal.setContent(
									cursor.getString( columnNameManager.getEventTable().COLUMN_EVENT_DESCRIPTION ) );
							
							//タイムゾーン
							String tzid = cursor.getString( columnNameManager.getEventTable().COLUMN_EVENT_TIME_ZONE );
							// A null or empty zone id falls back to UTC; TimeZone.getTimeZone
							// itself returns GMT for an id it does not recognize. The zone must be
							// set before chkRrule, which reads it to find the start weekday.
							if ( !TextUtils.isEmpty(tzid) ) {
								cal.setEventTimeZone(
									TimeZone.getTimeZone( tzid ) );
							} else {
								cal.setEventTimeZone( TZ_UTC ); 
							}
							
							
							// 例外終日リスト
							setDisableEvents(
									cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_SYNC_ID),
									cal,
									cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_TIME_ZONE)
								);
	
							// 繰り返し条件
							cal.setRrule(rrule);
							// setRrule runs even for a null rule, but the repeat flag is raised
							// only for a non-empty one.
							if (!TextUtils.isEmpty(rrule)) {
								cal.setRepeat(true);
							}
							this.chkRrule(cal);
							// 終日かどうか
							cal.setAllDay(
								cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_ALL_DAY)
								);
							// All-day start and end calendars are switched to UTC so their date
							// fields are read in UTC rather than the device zone; the instant
							// itself is unchanged.
							if (cal.getAllDay() == 1) {
								//終日チェックがはいっていたらUTCをセットする
	    								cal.getStartTime().setTimeZone(TZ_UTC);
	    								cal.getEndTime().setTimeZone(TZ_UTC);
							}
							
							// イベント継続期間
							String duration = cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_DURATION);
	
							long durationData = 0;
	
							// The duration string is cut between its first and last characters and
							// scaled by its unit: "P3600S" gives 3600 × 1000 = 3,600,000 ms and
							// "P1D" gives 86,400,000 ms. A string with neither S nor D leaves 0.
							// An empty duration skips setDuration altogether.
							if (!TextUtils.isEmpty(duration)) {
								if (duration.indexOf("S") != -1) {
									// 秒指定
									durationData = Long.parseLong(duration.substring(1, duration.length() - 1)) * 1000;
								} else if (duration.indexOf("D") != -1) {
									// 日指定
									durationData = Long.parseLong(duration.substring(1, duration.length() - 1)) * 1000 * 60 * 60 * 24;
								}
								// A zero result for a timed event, such as "P0S" or a string with
								// neither unit, is raised to 1 ms; all-day events keep 0.
								if (durationData == 0 && cal.getAllDay() == 0) {
									// PとD指定されていてかつ、毎日のタイムで設
									// 定されている場合
									durationData = 1;
								}
								cal.setDuration(durationData);
							}

							cal.setCalendarId(cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_CALENDAR_ID));
        					cal.setColor( cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_COLOR) );
        					
							calList.add(cal);
						}
					} catch (Exception e) {
						LogWriter.e(TAG, "drawRepeatData row error", e);
					}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// Reached for failures outside a single row, such as moving the cursor; rows added
			// before it stay in calList.
			LogWriter.e(TAG, "drawRepeatData error", e);
		}finally{
			// The cursor is closed whether or not reading failed.
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 通常データの取得処理
	 */
	private void readNormalData() {
		long start = startTime.getTimeInMillis();
		long end = endTime.getTimeInMillis();
		// Bound as end then start to match dtstart < ? AND dtend >= ?, so only events overlapping
		// the range come back.
		String selectionArgs[] = new String[] { String.valueOf(end),
				String.valueOf(start) };
		String selection = SELECTION_NORMAL;
		if ( this.bICS ) 	selection  = "deleted = 0 and " + selection; 
		Cursor cursor = m_cr.query(
				m_calUri,
				columnNameManager.getEventTable().COLUMNS,
				selection + ids,
				selectionArgs,
				SORT_ORDER_NORMAL
				);
		
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {

					// There is no per-row catch here: an exception stops the loop, but rows
					// already added remain in calList.
					do {
						Calendar sTime = Calendar.getInstance();
						sTime.setTimeInMillis(
							cursor.getLong(columnNameManager.getEventTable().COLUMN_EVENT_START)
						);
						Calendar eTime = Calendar.getInstance();
						eTime.setTimeInMillis(
							cursor.getLong(columnNameManager.getEventTable().COLUMN_EVENT_END)
						);

						if ((eTime.getTimeInMillis() >= start) || 
								(end >= sTime.getTimeInMillis())) {
							// One-off rows carry no recurrence, duration or exception dates; only
							// title, content, zone, all-day flag, calendar id and color are set.
							CalendarData cal = new CalendarData(
									cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_ID),
									cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_TITLE),
									sTime,
									eTime,
									null 
								);
							if ( cal.getTitle() == null ) {
								cal.setTitle( noTitle );
							}
							// 内容
							cal.setContent(
									cursor.getString( columnNameManager.getEventTable().COLUMN_EVENT_DESCRIPTION ) );
							// タイムゾーン
							String tzid = cursor.getString( columnNameManager.getEventTable().COLUMN_EVENT_TIME_ZONE );
							if ( !TextUtils.isEmpty(tzid) ) {
								cal.setEventTimeZone(
									TimeZone.getTimeZone( tzid ) );
							} else {
								cal.setEventTimeZone( TZ_UTC ); 
							}
							
							// 終日かどうか
							cal.setAllDay(
								cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_ALL_DAY)
								);
							if (cal.getAllDay() == 1) {
								//終日チェックがはいっていたらUTCをセットする
	    								cal.getStartTime().setTimeZone(TZ_UTC);
	    								cal.getEndTime().setTimeZone(TZ_UTC);
							}
							
							cal.setCalendarId(cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_CALENDAR_ID));
        					cal.setColor( cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_COLOR) );
        					
							calList.add(cal);
						}
					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			LogWriter.e(TAG, "readNormalData error", e);
		}finally{
			if ( cursor != null ) {
				cursor.close();
				cursor = null;
			}
		}

	}
	/**
	 * 繰り返し条件文法解析
	 * 
	 * @param data CalendarData引数の繰り返し情報からカレンダのデータに項目設定する。
	 */
	private void chkRrule(CalendarData data) {
		String rule = data.getRrule();
		if (rule != null) {
			String widUntil;
			String freqArray[] = rule.split(";");
			String freq = freqArray[0].substring( freqArray[0].indexOf("=")+1 );
			
			if ( rule.indexOf(UNTIL) != -1 ) {
				widUntil = rule.substring( rule.indexOf(UNTIL) + UNTIL.length() );
				if ( widUntil.indexOf(';') != -1 ) {
					widUntil = widUntil.substring( 0, widUntil.indexOf(';') );
				}
				// UNTIL is parsed with android.text.format.Time, which reads the compact date or
				// date-time form used in recurrence rules.
				Time time = new Time();
				time.parse(widUntil);
				data.setUntil( time );
			}
			if ( rule.indexOf(INTERVAL) != -1 ) {
				widUntil = rule.substring( rule.indexOf(INTERVAL) + INTERVAL.length() );
				if ( widUntil.indexOf(';') != -1 ) {
					widUntil = widUntil.substring( 0, widUntil.indexOf(';') );
				}
				int interval = Integer.parseInt( widUntil );
				data.setInterval(interval);
			}
			if ( rule.indexOf(COUNT) != -1 ) {
				widUntil = rule.substring( rule.indexOf(COUNT) + COUNT.length() );
				if ( widUntil.indexOf(';') != -1 ) {
					widUntil = widUntil.substring( 0, widUntil.indexOf(';') );
				}
				int count = Integer.parseInt( widUntil );
				data.setRepeatCount(count);
			}
			if ( freq.equals( "WEEKLY" ) && rule.indexOf( BYDAY ) != -1 ) {
				widUntil = rule.substring( rule.indexOf(BYDAY) + BYDAY.length() );
				if ( widUntil.indexOf(';') != -1) widUntil = widUntil.substring( 0 , widUntil.indexOf(';') );
				for ( int ix = 0 ; ix < NUMBER_OF_DAY_WEEK ; ix ++ ) {
					if ( widUntil.indexOf(BY_DAY_WEEKS[ix]) != -1 ) {
						data.getByDay().add( ix );
					}
				}
			} else if ( freq.equals( "WEEKLY" ) ) {
				// Without BYDAY the rule repeats on the weekday of the start date.
				Calendar st = (Calendar) data.getStartTime().clone();
				st.setTimeZone( data.getEventTimeZone() );
				// DAY_OF_WEEK minus SUNDAY maps Sunday to Saturday onto 0 to 6, the BY_DAY_WEEKS
				// numbering; the clone is moved to the event zone so the weekday is that of the
				// event's own start date.
				data.getByDay().add( st.get( Calendar.DAY_OF_WEEK ) - Calendar.SUNDAY );
			}
			// For monthly rules only the first weekday found in SU-to-SA order is kept, and any
			// number before its code becomes the week of month: "2TU" adds index 2 and sets week
			// 2. Without BYDAY the first BYMONTHDAY value is used, so "15,30" gives 15.
			if ( freq.equals( "MONTHLY" ) ) {
				if ( rule.indexOf( BYDAY ) != -1 ) {
					widUntil = rule.substring( rule.indexOf(BYDAY) + BYDAY.length() );
					if ( widUntil.indexOf(';') != -1) widUntil = widUntil.substring( 0 , widUntil.indexOf(';') );
					for ( int ix = 0 ; ix < NUMBER_OF_DAY_WEEK ; ix ++ ) {
						if ( widUntil.indexOf(BY_DAY_WEEKS[ix]) != -1 ) {
							data.getByDay().add( ix );
							String week = widUntil.substring( 0 , widUntil.indexOf( BY_DAY_WEEKS[ix] ) );
							if ( week.length() > 0 ) data.setWeekOfMonth( Integer.parseInt( week ) );
							break;
						}
					}
					
				} else if ( rule.indexOf( "BYMONTHDAY=" ) != -1 ) {
					widUntil = rule.substring( rule.indexOf( "BYMONTHDAY=" ) + "BYMONTHDAY=".length() );
					if ( widUntil.indexOf(';') != -1) widUntil = widUntil.substring( 0 , widUntil.indexOf(';') );
					if ( widUntil.indexOf(',') != -1) widUntil = widUntil.substring( 0 , widUntil.indexOf(',') );
					data.setByMonthDay( Integer.valueOf( widUntil ) );
				}
			}
			// The frequency is stored last, after every rule part has parsed, so a parse failure
			// above leaves it unset.
			data.setFreq(freq);
		}
	}
	/**
	 * Queries every event sharing the given sync id, skips the row whose id equals the parent's,
	 * and adds each other row to the parent's delete-day list as a CalendarData whose start and
	 * end are both its start-day value. All-day rows get a UTC zone, as the parent's times do. An
	 * exception here propagates to readRepeatData's per-row catch.
	 */
	private void setDisableEvents(String syncId, CalendarData cal, String timezone ) {
		
		Cursor cursor = m_cr.query(
			m_calUri,
			columnNameManager.getEventTable().COLUMNS,
			columnNameManager.getEventTable().COLUMN_NAME_SYNC_ID_STRING + "=?",
			new String[] { String.valueOf(syncId) },
			"dtstart asc");				
		if ( cursor != null ) {
			List<CalendarData> deList = cal.getDeleteDay();
			// 削除日を取得
			while ( cursor.moveToNext() ) {
				// 親のID
				if ( cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_ID).equals( cal.getId() ) ) {
					continue;
				}
				// 開始日を検索
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(cursor.getLong(columnNameManager.getEventTable().COLUMN_EVENT_START_DAY));
				if ( cursor.getInt(columnNameManager.getEventTable().COLUMN_EVENT_ALL_DAY) == 1 ) {
					time.setTimeZone( TZ_UTC );
				}
				CalendarData data = new CalendarData(
						cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_ID),
						cursor.getString(columnNameManager.getEventTable().COLUMN_EVENT_TITLE),
						time,
						time,
						null 
				);
				deList.add( data );
			}
			cursor.close();
			cursor= null;
		}
	}
}
