/*
 * Holds, in one shared instance, a java.util.Calendar plus today's and the selected year, month
 * and day and related weekday values. setTodayCalendar fills them from the current time, and
 * settingCalendar and getStartWeek call it when no calendar exists yet. Several getters recompute
 * their value from the shared calendar, so its current date decides their results.
 */
package jp.co.velbemex.android.elenotehd.hd;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarModel implements Serializable{


	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * インスタンス
	 */
	private static CalendarModel instance = new CalendarModel();
	/**
	 * Calendar
	 */
	private Calendar calendar;
	/**
	 * TargetId
	 */
	private int targetId;
	/**
	 * 今日の年
	 */
	private int todayYear;
	/**
	 * 選択された年
	 */
	private int selectYear;
	/**
	 * 今日の月
	 */
	private int todayMonth;
	/**
	 * 選択された月
	 */
	private int selectMonth;
	/**
	 * 今日
	 */
	private int todayDay;
	/**
	 * 選択された日
	 */
	private int selectDay;
	/**
	 * 選択された月の最終日
	 */
	private int selectMonthEndDay;
	/**
	 * 今日の月の最初の曜日
	 */
	private int nowMonthStartWeek;
	/**
	 * 選択された月の最初の曜日
	 */
	private int selectMonthStartWeek;
	/**
	 * 選択された月のその日の曜日
	 */
	private int selectDayOfWeek;


	private CalendarModel(){
	}

	public static CalendarModel getInstance() {

		return instance;
	}

	public int getTargetId() {
		return targetId;
	}

	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar=calendar;
	}

	public void setTodayYear(int todayYear) {
		this.todayYear = todayYear;
	}

	public int getTodayYear() {
		return todayYear;
	}

	public void setTodayMonth(int todayMonth) {
		this.todayMonth = todayMonth;
	}

	public int getTodayMonth() {
		return todayMonth;
	}

	public void setTodayDay(int todayDay) {
		this.todayDay = todayDay;
	}

	public int getTodayDay() {
		return todayDay;
	}

	/**
	 * Setting Todays' Calendar
	 */
	public void setTodayCalendar()
	{
		// Months come from Calendar.MONTH and are zero-based, so January is stored as 0.
		calendar = Calendar.getInstance();
		int year= calendar.get(Calendar.YEAR);
		int month= calendar.get(Calendar.MONTH);
		int day= calendar.get(Calendar.DAY_OF_MONTH);
		todayYear = year;
		selectYear= year;
		todayMonth =month;
		selectMonth= month;
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		selectDay = day;
		// getFirstDayOfWeek gives the locale's first weekday, such as Calendar.SUNDAY (1), not the
		// weekday the month starts on.
		nowMonthStartWeek = calendar.getFirstDayOfWeek();
	}

	/**
	 * Setting Calendar
	 */
	public Calendar settingCalendar(int year,int month, int day)
	{
		if (calendar == null) {
			this.setTodayCalendar();
		}
		// Moves the shared calendar to day 1 of the given year and zero-based month, so (2024, 1)
		// lands on 1 February 2024; the same Calendar object is returned to the caller.
		calendar.set(year,month,1);
		return calendar;
	}

	public void setStartWeek(int startWeek) {
		this.selectMonthStartWeek = startWeek;
	}
	public int getStartWeek() {
		if (calendar == null) {
			this.setTodayCalendar();
		}
		// Stores the weekday of the calendar's current date; after settingCalendar that is the
		// weekday of the 1st, e.g. Thursday (5) for February 2024. The value returned is the
		// locale's first day of the week.
		selectMonthStartWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int firstday = calendar.getFirstDayOfWeek();
		return firstday;
	}

	public void setSelectYear(int selectYear) {
		this.selectYear = selectYear;
	}
	public int getSelectYear() {
		return selectYear;
	}

	public void setSelectMonth(int selectMonth) {
		this.selectMonth = selectMonth;
	}
	public int getSelectMonth() {
		return selectMonth;
	}

	public void setSelectDay(int selectDay) {
		this.selectDay = selectDay;
	}
	public int getSelectDay() {
		return selectDay;
	}

	public void setNowMonthStartWeek(int nowMonthStartWeek) {
		this.nowMonthStartWeek = nowMonthStartWeek;
	}
	public int getNowMonthStartWeek() {
		return nowMonthStartWeek;
	}

	public void setSelectMonthStartWeek(int selectMonthStartWeek) {
		this.selectMonthStartWeek = selectMonthStartWeek;
	}
	public int getSelectMonthStartWeek() {
		return selectMonthStartWeek;
	}


	public void setSelectMonthEndDay(int selectMonthEndDay) {
		this.selectMonthEndDay = selectMonthEndDay;
	}
	public int getSelectMonthEndDay() {
		// Recomputed from the calendar's current month on each call, e.g. 29 for February 2024;
		// this getter does not create the calendar, so it must already be set.
		selectMonthEndDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return selectMonthEndDay;
	}
	 /**
	 * Sets selectDayOfWeek
	 */
	public void setSelectDayOfWeek(int selectDayOfWeek) {
		this.selectDayOfWeek = selectDayOfWeek;
	}
	public int getSelectDayOfWeek(int year,int month,int day) {
		// Moves the shared calendar to this exact date, so later getters see this month; e.g.
		// (2024, 0, 1) gives Calendar.MONDAY, 2.
		calendar.set(year,month,day);
		selectDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return selectDayOfWeek;
	}




}
