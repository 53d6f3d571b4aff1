/*
 * Converts between milliseconds and whole days of 24 hours.
 */
package jp.co.velbemex.android.elenotehd.util;

public class TimeUtils {

	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_SECOND = 60;
	private static final int HOUR_MINUTE = 60;
	private static final int DATE_HOUR = 24;
	
	
	public static int milliToDay(long milli) {
		// The long division truncates before floor runs, so 90,000,000 ms gives 1.
		return (int)Math.floor(milli / SECOND_MILLIS / MINUTE_SECOND / HOUR_MINUTE / DATE_HOUR);
	}
	
	public static long DayToMilli(int day) {
		return (long) day * DATE_HOUR * HOUR_MINUTE * MINUTE_SECOND * SECOND_MILLIS;
	}

}
