package jp.co.velbemex.android.elenotehd.calendar.container;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a calendar row read using the COLUMNS projection, with its times as
 * android.text.format.Time. The copy made by clone shares the same mutable objects as this
 * instance.
 */
public class NewCalendarData {

    /**
     * The order of these names must match the COLUMN_INDEX constants below. Adding, removing or
     * moving a column means updating those indexes, or cursor reads will return the wrong fields.
     */
    public static final String[] COLUMNS = {
    	"_id", 					//0
		"title",				//1
		"dtstart", 				//2
		"dtend",   				//3
		"allDay",				//4
		"rrule" ,				//5
		"duration" ,			//6
		"color" ,				//7
		"calendar_id" ,			//8
		"description",			//9
		"_sync_id",			//10
		"eventTimezone"			//11
    };
    public final static int COLUMN_INDEX_ID = 0;
    public final static int COLUMN_INDEX_TITLE = 1;
    public final static int COLUMN_INDEX_START = 2;
    public final static int COLUMN_INDEX_END = 3;
    public final static int COLUMN_INDEX_ALLDAY = 4;
    public final static int COLUMN_INDEX_RRULE = 5;
    public final static int COLUMN_INDEX_DURATION = 6;
    public final static int COLUMN_INDEX_COLOR = 7;
    public final static int COLUMN_INDEX_CALENDAR_ID = 8;
    public final static int COLUMN_INDEX_DESCRIPTION = 9;
    public final static int COLUMN_INDEX_SYNC_ID = 10;
    public final static int COLUMN_INDEX_TIMEZONE = 11;

	private int allDay;
	private List<Integer> byDay = new ArrayList<Integer>();
	private int byMonthDay;
	private int calendarId;
	private int color;
	private String content;
	/**
	 * Starts at -1 until a caller sets a count, so -1 can be read as "not set".
	 */
	private int contentCount = -1;
	private List<NewCalendarData> deleteDay = new ArrayList<NewCalendarData>();
	private long duration;
	private Time endTime;
	private String freq;
	private final String id;
	private int interval;
	private String myName = "CalendarGoogle";
	/**
	 * The occurrence counter starts at 1, so the first occurrence is numbered 1 and not 0.
	 */
	private int nowRepeatCount = 1;
	/**
	 * Starts at -1 until a caller sets it, so code that reads it must treat -1 as "no count
	 * given".
	 */
	private int repeatCount = -1;
	private boolean repeat = false;
	private String rrule;
	private Time startTime;
	private String title;
	private Time until;

	/**
	 * This field has no initial value, so it defaults to 0. In CalendarData the same field starts
	 * at -1, so the two classes disagree on what "unset" looks like.
	 */
	private int weekOfMonth;

	public NewCalendarData(final String id, final String title,
			final Time startTime, final Time endTime,
			final String content) {
		this.id = id;
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.content = content;
	}

	public void setDeleteDay(List<NewCalendarData> deleteDay) {
		this.deleteDay = deleteDay;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getNowRepeatCount() {
		return nowRepeatCount;
	}

	public void setNowRepeatCount(int nowRepeatCount) {
		this.nowRepeatCount = nowRepeatCount;
	}

	/**
	 * The copy shares the deleteDay and byDay lists and the Time objects with this instance.
	 * Changing a Time in place, for example with set or normalize, therefore shows in both copies.
	 */
	@Override
	public NewCalendarData clone() {
		NewCalendarData work = new NewCalendarData(this.id, this.title,
				this.startTime, this.endTime, this.content);
		work.setAllDay(this.allDay);
		work.setDeleteDay(this.deleteDay);
		work.setByDay(this.byDay);
		work.setByMonthDay(this.byMonthDay);
		work.setCalendarId(this.calendarId);
		work.setColor(this.color);
		work.setContent(this.content);
		work.setContentCount(this.contentCount);
		work.setDuration(this.duration);
		work.setFreq(this.freq);
		work.setInterval(this.interval);
		work.setMyName(this.myName);
		work.setRepeat(this.repeat);
		work.setRrule(this.rrule);
		work.setStartTime(this.startTime);
		work.setTitle(this.title);
		work.setUntil(this.until);
		work.setWeekOfMonth(this.weekOfMonth);

		// The counters go through setters because the constructor gives them their defaults of -1
		// and 1.
		work.setRepeatCount(this.repeatCount);
		work.setNowRepeatCount(this.nowRepeatCount);

		return work;
	}

	/**
	 * @return the allDay
	 */
	public int getAllDay() {
		return this.allDay;
	}

	/**
	 * @return the byDay
	 */
	public List<Integer> getByDay() {
		return this.byDay;
	}

	/**
	 * @return the byMonthDay
	 */
	public int getByMonthDay() {
		return this.byMonthDay;
	}

	/**
	 * @return the CalendarId
	 */
	public int getCalendarId() {
		return this.calendarId;
	}

	/**
	 * @return the color
	 */
	public int getColor() {
		return this.color;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * @return the contentCount
	 */
	public int getContentCount() {
		return this.contentCount;
	}

	/**
	 * @return the deleteDay
	 */
	public List<NewCalendarData> getDeleteDay() {
		return this.deleteDay;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return this.duration;
	}

	/**
	 * @return the endTime
	 */
	public Time getEndTime() {
		return this.endTime;
	}

	/**
	 * @return the freq
	 */
	public String getFreq() {
		return this.freq;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return this.interval;
	}

	/**
	 * @return the myName
	 */
	public String getMyName() {
		return this.myName;
	}

	/**
	 * @return the rrule
	 */
	public String getRrule() {
		return this.rrule;
	}

	/**
	 * @return the startTime
	 */
	public Time getStartTime() {
		return this.startTime;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return the until
	 */
	public Time getUntil() {
		return this.until;
	}

	/**
	 * @return the weekOfMonth
	 */
	public int getWeekOfMonth() {
		return this.weekOfMonth;
	}

	/**
	 * @return the repeat
	 */
	public boolean isRepeat() {
		return this.repeat;
	}

	/**
	 * @param allDay
	 *            the allDay to set
	 */
	public void setAllDay(final int allDay) {
		this.allDay = allDay;
	}

	/**
	 * @param byDay
	 *            the byDay to set
	 */
	public void setByDay(final List<Integer> byDay) {
		this.byDay = byDay;
	}

	/**
	 * @param byMonthDay
	 *            the byMonthDay to set
	 */
	public void setByMonthDay(final int byMonthDay) {
		this.byMonthDay = byMonthDay;
	}

	/**
	 * @param calendarId
	 *            the CalendarId to set
	 */
	public void setCalendarId(final int calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(final int color) {
		this.color = color;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(final String content) {
		this.content = content;
	}

	/**
	 * @param contentCount
	 *            the contentCount to set
	 */
	public void setContentCount(final int contentCount) {
		this.contentCount = contentCount;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(final long duration) {
		this.duration = duration;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(final Time endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param freq
	 *            the freq to set
	 */
	public void setFreq(final String freq) {
		this.freq = freq;
	}

	/**
	 * @param interval
	 *            the interval to set
	 */
	public void setInterval(final int interval) {
		this.interval = interval;
	}

	/**
	 * @param myName
	 *            the myName to set
	 */
	public void setMyName(final String myName) {
		this.myName = myName;
	}

	/**
	 * @param repeat
	 *            the repeat to set
	 */
	public void setRepeat(final boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * @param rrule
	 *            the rrule to set
	 */
	public void setRrule(final String rrule) {
		this.rrule = rrule;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(final Time startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * @param until
	 *            the until to set
	 */
	public void setUntil(final Time until) {
		this.until = until;
	}

	/**
	 * @param weekOfMonth
	 *            the weekOfMonth to set
	 */
	public void setWeekOfMonth(final int weekOfMonth) {
		this.weekOfMonth = weekOfMonth;
	}
}
