/*
 * Holds one calendar date paired with an integer on/off value, read and written through plain
 * getters and setters.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import java.util.Calendar;

public class HolidayData {
	private Calendar	date;
	private int			onOff;
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}
	public int getOnOff() {
		return onOff;
	}
	public void setOnOff(int onOff) {
		this.onOff = onOff;
	}
	
}
