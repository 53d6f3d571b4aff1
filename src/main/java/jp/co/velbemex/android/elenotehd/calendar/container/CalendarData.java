package jp.co.velbemex.android.elenotehd.calendar.container;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarData {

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
	private List<CalendarData> deleteDay = new ArrayList<CalendarData>();
	private long duration;
	private Calendar endTime;
	private String event_id;
	private String freq;
	private final String id;
	private int interval;
	private String mLocation;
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
	private Calendar pureStartTime;
	private boolean repeat = false;
	/**
	 * Both repeat bounds are set to the creation time and not left null, so reading them before a
	 * setter is called still gives a usable Calendar.
	 */
	private Calendar repeatETime = Calendar.getInstance();
	private Calendar repeatSTime = Calendar.getInstance();
	private String rrule;
	private Calendar startTime;
	/**
	 * Kept apart from title so the title can change without losing the one passed to the
	 * constructor.
	 */
	private String baseTitle; //基本のタイトルを保持しておく
	private String title;
	private Time until;
	private TimeZone eventTimeZone;

	private String todoUri = "";

	private int weekOfMonth = -1;

	private int orderId = -1;
	
	private boolean isCompleted = false;
	private boolean isDraw = false;
	private boolean isOvered = false;

	/**
	 * The startTime argument must not be null, because it is cloned here.
	 */
	public CalendarData(final String id, final String title,
			final Calendar startTime, final Calendar endTime,
			final String content) {
		this.id = id;
		this.title = title;
		this.baseTitle = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.content = content;
		// pureStartTime is a separate copy, so later changes to startTime or to the caller's
		// Calendar leave it as it was at construction.
		this.pureStartTime = (Calendar) startTime.clone();
	}

	/**
	 * The copy shares the deleteDay and byDay lists and the Calendar and Time objects with this
	 * instance. isDraw, isOvered, orderId, event_id, location and the repeat time bounds are not
	 * copied, so they fall back to their defaults.
	 */
	@Override
	public CalendarData clone() {
		// The copy is built from pureStartTime, so its pureStartTime is a fresh copy of this one's
		// unshifted start. Its startTime is then replaced by the setStartTime call that follows.
		final CalendarData work = new CalendarData(this.id, this.title,
				this.pureStartTime, this.endTime, this.content);
		work.setAllDay(this.allDay);
		work.setStartTime(this.startTime);
		work.setEndTime(this.endTime);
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
		// This repeats the earlier setStartTime call with the same value, so it leaves the result
		// unchanged.
		work.setStartTime(this.startTime);
		work.setTitle(this.title);
		work.setUntil(this.until);
		work.setWeekOfMonth(this.weekOfMonth);

		work.setTodoUri(this.todoUri);
		work.setCompleted(this.isCompleted);

		// The counters go through setters because the constructor gives them their defaults of -1
		// and 1.
		work.setRepeatCount(this.repeatCount);
		work.setNowRepeatCount(this.nowRepeatCount);
		
		work.setEventTimeZone(this.eventTimeZone);

		return work;
	}

	/**
	 * @return the AllDay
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
	 * @return the calendarId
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
	public List<CalendarData> getDeleteDay() {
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
	public Calendar getEndTime() {
		return this.endTime;
	}

	/**
	 * @return the event_id
	 */
	public String getEventId() {
		return this.event_id;
	}

	/**
	 * @return the eventTimeZone
	 */
	public TimeZone getEventTimeZone() {
		return this.eventTimeZone;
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
	 * @return the mLocation
	 */
	public String getLocation() {
		return this.mLocation;
	}

	/**
	 * @return the myName
	 */
	public String getMyName() {
		return this.myName;
	}

	/**
	 * @return the nowRepeatCount
	 */
	public int getNowRepeatCount() {
		return this.nowRepeatCount;
	}

	/**
	 * @return the pureStartTime
	 */
	public Calendar getPureStartTime() {
		return this.pureStartTime;
	}

	/**
	 * @return the repeatCount
	 */
	public int getRepeatCount() {
		return this.repeatCount;
	}

	/**
	 * @return the repeatETime
	 */
	public Calendar getRepeatETime() {
		return this.repeatETime;
	}

	/**
	 * @return the repeatSTime
	 */
	public Calendar getRepeatSTime() {
		return this.repeatSTime;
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
	public Calendar getStartTime() {
		return this.startTime;
	}

	/**
	 * @return the Title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return the todoUri
	 */
	public String getTodoUri() {
		return this.todoUri;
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
	 * @return the isCompleted
	 */
	public boolean isCompleted() {
		return this.isCompleted;
	}

	/**
	 * @return the repeat
	 */
	public boolean isRepeat() {
		return this.repeat;
	}

	/**
	 * @param allDay
	 *            the AllDay to set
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
	 *            the calendarId to set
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
	 * @param isCompleted
	 *            the isCompleted to set
	 */
	public void setCompleted(final boolean isCompleted) {
		this.isCompleted = isCompleted;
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
	 * @param deleteDay the deleteDay to set
	 */
	public void setDeleteDay(final List<CalendarData> deleteDay) {
		this.deleteDay = deleteDay;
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
	public void setEndTime(final Calendar endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param event_id
	 *            the event_id to set
	 */
	public void setEventId(final String event_id) {
		this.event_id = event_id;
	}
	
	/**
	 * @param event_timezone
	 *            the eventTimeZone to set
	 */
	public void setEventTimeZone(final TimeZone event_timezone) {
		this.eventTimeZone = event_timezone;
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
	 * @param location
	 *            the mLocation to set
	 */
	public void setLocation(final String location) {
		this.mLocation = location;
	}

	/**
	 * @param myName
	 *            the myName to set
	 */
	public void setMyName(final String myName) {
		this.myName = myName;
	}

	/**
	 * @param nowRepeatCount
	 *            the nowRepeatCount to set
	 */
	public void setNowRepeatCount(final int nowRepeatCount) {
		this.nowRepeatCount = nowRepeatCount;
	}

	/**
	 * @param pureStartTime
	 *            the pureStartTime to set
	 */
	public void setPureStartTime(final Calendar pureStartTime) {
		this.pureStartTime = pureStartTime;
	}

	/**
	 * @param repeat
	 *            the repeat to set
	 */
	public void setRepeat(final boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * @param repeatCount
	 *            the repeatCount to set
	 */
	public void setRepeatCount(final int repeatCount) {
		this.repeatCount = repeatCount;
	}

	/**
	 * @param repeatETime
	 *            the repeatETime to set
	 */
	public void setRepeatETime(final Calendar repeatETime) {
		this.repeatETime = repeatETime;
	}

	/**
	 * @param repeatSTime
	 *            the repeatSTime to set
	 */
	public void setRepeatSTime(final Calendar repeatSTime) {
		this.repeatSTime = repeatSTime;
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
	public void setStartTime(final Calendar startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param title
	 *            the Title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * @param todoUri
	 *            the todoUri to set
	 */
	public void setTodoUri(final String todoUri) {
		this.todoUri = todoUri;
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

	/**
	 * @return whether this is a todo
	 */
	public boolean isTodo() {
		return !TextUtils.isEmpty(this.todoUri);
	}
	
	/**
	 * @return the order id for schedule display
	 */
	public int getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId Order id of the schedule
	 */
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	
	/**
	 * @return 該当のデータが有効かをチェックするフラグ
	 */
	public boolean isDraw() {
		return isDraw;
	}
	
	/**
	 * 該当のデータが有効かをチェックするフラグ設定
	 * @param isDraw falgチェック
	 */
	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	/***********************************************************
	 function	:	getBaseTitle
	 memo		:   基本のスケジュールタイトルを返す
	 ************************************************************/
	public String getBaseTitle() {
		// Returns the title given to the constructor, not any value set later through setTitle.
		return this.baseTitle;
	}

	public void setIsOvered(boolean isOvered) {
		this.isOvered = isOvered;
	}

	public boolean getIsOvered() {
		return isOvered;
	}

}
