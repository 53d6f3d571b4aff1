/*
 * Loads one event row from a calendar content provider chosen at construction and turns its stored
 * times into display strings, keeping the results in fields that the getters read. The constructor
 * picks the events and calendars URIs from a saved preference and the SDK level. Callers set the
 * event id, and for repeating events the selected day, before calling execute, which fills the
 * fields. If execute has not run or finds no row, the getters return the field defaults. Helper
 * methods parse durations, shift times by the zone offset, format dates and times, read a
 * calendar's access level and rewrite an rrule's UNTIL part.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Reads one event from the calendar provider and prepares its values
 * (dates, times, title, place and so on) for display and editing.
 */
public class PrepareEventData {
	
	private static final String TAG = PrepareEventData.class.getSimpleName();
	
	Context mContext;
	
	private ColumnNameManager columnNameManager;
	
	/**
	 * Used unchanged in the selection of execute; 0 unless setEvent_id was called.
	 */
	private int event_id=0;
	/**
	 * Start time of the chosen occurrence, used only when the event has an rrule.
	 */
	private long select_day=0;
	private String title="";
	private int allDay=0;
	private long longStartDay=0;
	private long longEndDay=0;
	private long longDuration=0;
	private String duration="";
	private String rrule = "";
	private String strStartDate="";
	private String strStartTime="";
	private String strEndDate="";
	private String strEndTime="";
	private int calGroup=0;
	private String place="";
	private String contain="";
	
	/**
	 * Raw provider values of the start and end columns, kept before any shifting or DST
	 * correction.
	 */
	private long oldStartDay=0;
	private long oldEndDay=0;
	/**
	 * Set only for repeating events; it stays 0 for single events.
	 */
	private long lastDate=0;

	private int hasAlarm = 0;
	private int mGroupCollar;

	/**
	 * 86,400,000 ms; the product fits in an int before widening.
	 */
	private static final long oneDayMills = 24*60*60*1000;
	
	private String save_place = "";
	private final int ver;
	private Uri sendEventsUri;
	private Uri sendCalendarsUri;

	/**
	 * Chooses the calendar provider by the saved location and the SDK version.
	 * @param mContext
	 */
	public PrepareEventData(Context mContext) {
		super();
		this.mContext = mContext;
		
		this.columnNameManager = new ColumnNameManager(mContext);
		SharedPreferences pref=mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
				Context.MODE_PRIVATE);
		// Any value other than "local", including the default when unset, selects the platform
		// provider.
		this.save_place=pref.getString("save_location", "google");
		this.ver=Integer.parseInt(Build.VERSION.SDK);
		// the application's own calendar provider
		if(save_place.equals("local")) {
			this.sendEventsUri =
				Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
			this.sendCalendarsUri =
				Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
		}
		// the Android calendar provider
		else {
			// SDK levels below 8 use the older "calendar" authority.
			if(ver<8) {
				this.sendEventsUri =
					Uri.parse("content://calendar/events");
				this.sendCalendarsUri =
					Uri.parse("content://calendar/calendars");
			}
			else {
				this.sendEventsUri =
					Uri.parse("content://com.android.calendar/events");
				this.sendCalendarsUri =
					Uri.parse("content://com.android.calendar/calendars");
			}
		}
	}
	
	/**
	 * Loads the event set by setEvent_id; repeating events take their start from setSelect_day.
	 */
	public final void execute() {
		ContentResolver cr=mContext.getContentResolver();
		// The id is concatenated into the selection, so no selection arguments are passed.
		String where="Events._id="+this.event_id;
		String orderby="Events._id";
		// from SDK 8 the column is queried without the table name
		if(this.ver>7) {
			where=where.replaceAll("Events._id=", "_id=");
			orderby=orderby.replaceAll("Events._id", "_id");
		}
		Cursor cs=cr.query(this.sendEventsUri,
							columnNameManager.getEventTable().COLUMNS,
							where,
							null,
							orderby);
		if(cs!=null) {
			// Only the first row is read; with none, every field keeps its previous value.
			if(cs.moveToNext()) {
				// Indexes are positions in the EventTable COLUMNS array, so that array's order
				// must match.
				this.allDay=cs.getInt(4);
				this.rrule=cs.getString(5);
				this.duration=cs.getString(6);
				LogWriter.d(TAG,"PrepareEventDate-----GoogleDuration->"+this.duration);
				// Computed for every event but used only in the repeating branches.
				this.longDuration=this.getDurationLongVer(this.duration);
				if(this.allDay==0) {
					if(this.rrule==null||this.rrule.equals("")) {
						this.longStartDay=cs.getLong(2);
						this.longEndDay=cs.getLong(3);
					} else {
						
						// For a repeating timed event, the start is the selected day and the end
						// adds the duration; with "P3600S" the end is 3,600,000 ms later.
						this.longStartDay=this.select_day;
						this.longEndDay=this.select_day+this.longDuration;
						this.lastDate=this.select_day+this.longDuration;
						
						Calendar sCal=Calendar.getInstance();
						Calendar eCal=Calendar.getInstance();
						sCal.setTimeInMillis(this.longStartDay);
						eCal.setTimeInMillis(this.longEndDay);
						LogWriter.d(TAG,"sCalLogStart------>"+sCal.getTime().toLocaleString());
						LogWriter.d(TAG,"eCalLogEnd-------->"+eCal.getTime().toLocaleString());
						// Only under a zero raw offset, the end is corrected by the DST difference
						// between start and end; if the end falls in DST (+3,600,000) and the
						// start does not, the end moves one hour later.
						if(TimeZone.getDefault().getRawOffset()==0) {
							this.longEndDay=this.longEndDay+
							            		(eCal.get(Calendar.DST_OFFSET)
							            				-sCal.get(Calendar.DST_OFFSET));
						}
						// Reassigned so lastDate carries the DST-corrected end.
						this.lastDate=this.longEndDay;
					}
					this.strStartDate=this.getStringDate(this.longStartDay);
					this.strStartTime=this.getStringTime(this.longStartDay);
					this.strEndDate=this.getStringDate(this.longEndDay);
					this.strEndTime=this.getStringTime(this.longEndDay);
					
					LogWriter.d(TAG,"longEndTime---->"+this.strEndTime);
				} else {
					if(this.rrule==null||this.rrule.equals("")) {
						// For a single all-day event, both times are shifted by the raw offset and
						// one day is taken from the end, so an end one day after the start gives
						// the same date for both.
						this.longStartDay=
							this.castTimeToNormal(cs.getLong(2));
						this.longEndDay=
							this.castTimeToNormal(cs.getLong(3))
								-oneDayMills;
					} else {

						this.longStartDay=this.select_day;
						// With "P1D" the duration is 86,400,000, so the end equals the selected
						// day.
						this.longEndDay=this.select_day+this.longDuration-oneDayMills;
						this.lastDate=this.select_day+this.longDuration-oneDayMills;
					}
					// No time strings are set for all-day events; strStartTime and strEndTime keep
					// their earlier values.
					this.strStartDate=this.getStringDate(this.longStartDay);
					this.strEndDate=this.getStringDate(this.longEndDay);
					
				}
				LogWriter.d(TAG, "longDate----->"+this.strEndDate);
				
				
				// Read after the branches, so these hold the unadjusted stored values in every
				// case.
				this.oldStartDay=cs.getLong(2);
				this.oldEndDay=cs.getLong(3);
				this.title=cs.getString(1);
				this.place=cs.getString(15);
				this.contain=cs.getString(9);
				this.calGroup=cs.getInt(8);
				this.hasAlarm=cs.getInt(16);
				this.mGroupCollar=cs.getInt(7);
			}
			cs.close();
		}
	}
	/**
	 * Converts a duration in days ("P1D") or seconds ("P3600S") to milliseconds.
	 * @param duration
	 * @return the duration in milliseconds, 0 if not recognised
	 */
	public long getDurationLongVer(String duration) {
		long retDuration=0;
		// Only a last character of 'D' or 'S' is recognised; "P1D" gives 1 × 86,400,000. Anything
		// else returns 0, and the text between the first and last characters must be digits or
		// Long.parseLong throws.
		if(duration!=null&&!duration.equals("")&&duration.charAt(duration.length()-1)=='D') {
			LogWriter.d(TAG, "duration-----D");
			retDuration=Long.parseLong(duration.substring(1,duration.length()-1))*oneDayMills;
		} else if(duration!=null&&!duration.equals("")&&duration.charAt(duration.length()-1)=='S'){
			LogWriter.d(TAG, "duration-----S");
			// "P3600S" gives 3600 × 1000 = 3,600,000.
			retDuration=Long.parseLong(duration.substring(1,duration.length()-1))*1000;
		}
		return retDuration;
	}
	/**
	 * Shifts a UTC time by the default time zone's raw offset.
	 * @param targetTime
	 * @return the shifted time, 0 if targetTime is not positive
	 */
	public long castTimeToNormal(long targetTime) {
		long retNormalTime=0;
		// Zero and negative inputs both return 0.
		if(targetTime>0) {
			Calendar endCal=Calendar.getInstance();
			endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Setting the UTC zone leaves the millis unchanged, so the result is targetTime minus
			// the raw offset; at +32,400,000 the result is that much earlier.
			endCal.setTimeInMillis(targetTime-TimeZone.getDefault().getRawOffset());
			retNormalTime=endCal.getTimeInMillis();
		}
		return retNormalTime;
	}
	/**
	 * Formats a time as a date in the device's date format.
	 * @param longDate
	 * @return
	 */
	public String getStringDate(long longDate) {
		Date longD=new Date();
		java.text.DateFormat longDf=android.text.format.DateFormat.getDateFormat(this.mContext);
		LogWriter.d(TAG,"TimeZoneNow-------->"+TimeZone.getDefault().getRawOffset());
		// Only a zero raw offset switches the format to UTC; otherwise the device's default zone
		// applies.
		if(TimeZone.getDefault().getRawOffset()==0) {
			LogWriter.d(TAG,"yes GMT0000");
			longDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			LogWriter.d(TAG,"not GMT0000");
		}
		longD.setTime(longDate);
		return longDf.format(longD);
	}
	/**
	 * Formats a time as "HH:mm".
	 * @param longTime
	 * @return
	 */
	public String getStringTime(long longTime) {
    	
    	// 24-hour pattern, using the same UTC rule as getStringDate.
    	java.text.SimpleDateFormat longDf=new java.text.SimpleDateFormat("HH:mm");
    	LogWriter.d(TAG,"TimeZoneNow-------->"+TimeZone.getDefault().getRawOffset());
		if(TimeZone.getDefault().getRawOffset()==0) {
			LogWriter.d(TAG,"yes GMT0000");
			longDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			LogWriter.d(TAG,"not GMT0000");
		}
    	
    	Date longD=new Date();
    	longD.setTime(longTime);
		return longDf.format(longD); 
    }
	/**
	 * Returns the access level of a calendar.
	 * @param calID
	 * @return
	 */
	public int getAccessLevel(int calID) {
		int retLevel=0;
		
		ContentResolver cr=this.mContext.getContentResolver();
		String where="_id="+calID;
		Cursor cs=cr.query(this.sendCalendarsUri,columnNameManager.getGroupTable().COLUMN_STRINGS,
							where,null,null);
		if(cs!=null) {
			if(cs.moveToNext()) {
				// Index 3 of the GroupTable COLUMN_STRINGS array; the result stays 0 when the
				// cursor is null or empty.
				retLevel=cs.getInt(3);
			}
			cs.close();
		}
		LogWriter.d(TAG, "retLevel--->"+retLevel);
		return retLevel;
	}
	
	/**
	 * Sets or replaces the UNTIL part of an rrule.
	 * @param rrule
	 * @param endStr
	 * @param utc
	 */
	public String setRruleString(String rrule,String endStr,String utc) {
		String retRrule="";
		// rrule must be non-null. With "FREQ=DAILY;UNTIL=X", endStr "E" and utc "U", the UNTIL
		// part is replaced, giving "FREQ=DAILY;UNTIL=EU".
		String[] rruleArray=rrule.split(";");
		int i=0;
		boolean flg=true;
		for(i=0;i<rruleArray.length;i++) {
			if(rruleArray[i].indexOf("UNTIL=")!=-1){
				rruleArray[i]="UNTIL="+endStr+utc;
				flg=false;
			}
			retRrule=retRrule+rruleArray[i]+";";
		}
		// Removes the trailing ';' added by the loop; an empty rrule yields an empty string here.
		retRrule=retRrule.substring(0, retRrule.length()-1);
		if(flg) {
			if(retRrule.length()!=0) {
				// When no UNTIL was found, the clause is appended to the original rrule, without a
				// leading ';' if the rebuilt rule was empty.
				retRrule=rrule+";UNTIL="+endStr+utc;
			} else {
				retRrule=rrule+"UNTIL="+endStr+utc;
			}
		}
		LogWriter.d(TAG,"PrepareEventDate--UNTIL-------------------->"+retRrule);
		
		return retRrule;
	}

	/**
	 * Both setters must be called before execute, because it reads these fields directly.
	 */
	public void setEvent_id(int eventId) {
		this.event_id=eventId;
	}
	public void setSelect_day(long selectDay) {
		this.select_day=selectDay;
	}

	public long getOldStartDay() {
		return oldStartDay;
	}
	public long getOldEndDay() {
		return oldEndDay;
	}
	public String getStrStartDate() {
		return this.strStartDate;
	}
	public String getStrStartTime() {
		return strStartTime;
	}
	public String getStrEndDate() {
		return this.strEndDate;
	}
	public String getStrEndTime() {
		return strEndTime;
	}
	public long getLastDate() {
		return lastDate;
	}
	public int getCalGroup() {
		return calGroup;
	}
	public String getContain() {
		return contain;
	}
	public String getPlace() {
		return place;
	}
	public String getTitle() {
		return title;
	}
	public int getAllDay() {
		return allDay;
	}
	public long getLongStartDay() {
		return longStartDay;
	}
	public long getLongEndDay() {
		return longEndDay;
	}
	public String getRrule() {
		return rrule;
	}
	public String getDuration() {
		return duration;
	}
	
	public int getHasAlarm() {
		return hasAlarm;
	}
	/**
	 * Value of column 7 from the events query, read as an int.
	 */
	public int getGroupCollar() {
		return this.mGroupCollar;
	}
}
