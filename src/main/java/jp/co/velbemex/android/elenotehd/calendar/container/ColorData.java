/*
 * Plain holder for one CalendarColors row: date as the stored millis, color as an int, and
 * dateTime, a Time that DateUtil.getColor leaves unset.
 */
package jp.co.velbemex.android.elenotehd.calendar.container;

import android.text.format.Time;

/**
 * 日付色（CalendarColors テーブルの1行：日付、色、日付文字列）
 */
public class ColorData {
	private long date;
	private int color;
	private Time dateTime;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public Time getDateTime() {
		return dateTime;
	}

	public void setDateTime(Time dateTime) {
		this.dateTime = dateTime;
	}
}
