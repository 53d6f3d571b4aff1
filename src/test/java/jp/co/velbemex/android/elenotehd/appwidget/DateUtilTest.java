package jp.co.velbemex.android.elenotehd.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;

/** Date helpers shared by the widgets and calendar pages, and the six-day labels. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
	private static final String BASE = "content://jp.co.velbemex.android.elenotehd.calendar/";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * clear() zeroes the time and milliseconds so two days compare equal. m is 1-based, while
	 * Calendar months start at 0.
	 */
	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c;
	}

	/**
	 * Only use this for dates inside the table: an id of -1 would index before the label array.
	 */
	private String rokuyo(int y, int m, int d) {
		int id = DateUtil.Rokuyo.getInstance(app).getRokuyoId(day(y, m, d));
		return app.getResources().getStringArray(R.array.label_rokuyo)[id];
	}

	@Test
	public void sixDayLabelsOfKnownDates() {
		// lunar new year days are always Sensho (先勝)
		assertEquals("先勝", rokuyo(2001, 1, 24));
		assertEquals("先勝", rokuyo(2010, 2, 14));
		assertEquals("先勝", rokuyo(2020, 1, 25));
		// the 15th of the 8th lunar month (harvest moon) is Butsumetsu (仏滅)
		assertEquals("仏滅", rokuyo(2014, 9, 8));
		assertEquals("仏滅", rokuyo(2017, 10, 4));
		// 1st of the leap 5th month of 2017 counts as the 5th month: Taian (大安)
		assertEquals("大安", rokuyo(2017, 6, 24));
	}

	@Test
	public void sixDayLabelsOutsideTheTableAndAcrossAMonthEnd() {
		DateUtil.Rokuyo r = DateUtil.Rokuyo.getInstance(app);
		// Both dates fall outside the table, and for those the id is -1 rather than a label.
		assertEquals(-1, r.getRokuyoId(day(2000, 4, 30)));
		assertEquals(-1, r.getRokuyoId(day(2020, 5, 1)));
		// 2010-02-13 is the last day of the 12th lunar month, the next day a new year
		Calendar start = day(2010, 2, 12);
		int[] ids = r.getRokuyoIds(start, 3);
		// Within one lunar month the labels step through the six in turn, so the 13th follows the
		// 12th. The new year restarts at 0, Sensho.
		assertEquals((ids[0] + 1) % 6, ids[1]);
		assertEquals(0, ids[2]);
		// getRokuyoIds advances the calendar it is given. Three days from the 12th leave it on the
		// 15th, one past the last day asked for.
		assertEquals(day(2010, 2, 15), start);
	}

	@Test
	public void weekdayOfMonthOnMonthEdges() {
		Calendar base = day(2024, 2, 10);
		// Giving the base a time of day checks that the result keeps that time.
		base.set(Calendar.HOUR_OF_DAY, 10);
		base.set(Calendar.MINUTE, 30);
		// Feb 2024 ends on Thursday 29th, so its last Friday is the 23rd
		Calendar lastFriday = DateUtil.getCalendarWeekOfMonthAndDay(base, -1, Calendar.FRIDAY);
		assertEquals(23, lastFriday.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, lastFriday.get(Calendar.MONTH));
		assertEquals(10, lastFriday.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, lastFriday.get(Calendar.MINUTE));
		// Feb 2023 has no fifth Monday; July 2024 has one on the 29th
		assertNull(DateUtil.getCalendarWeekOfMonthAndDay(day(2023, 2, 28), 5, Calendar.MONDAY));
		assertEquals(29, DateUtil.getCalendarWeekOfMonthAndDay(day(2024, 7, 31), 5, Calendar.MONDAY).get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Holiday and day-colour rows are stored with UTC-midnight dates, while getHoliday hands back
	 * local days equal to day().
	 */
	private static long utcDay(int y, int m, int d) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis();
	}

	private void insert(String table, long date, String column, int value) {
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put(column, value);
		v.put("title", "");
		if (column.equals("color")) {
			v.remove("title");
		}
		app.getContentResolver().insert(Uri.parse(BASE + table), v);
	}

	@Test
	public void holidaysAndDayColorsOfAMonth() {
		// The rows on April 30 and June 1 lie outside start and end, so neither may come back.
		insert("holidays", utcDay(2024, 4, 30), "onoff", 1);
		insert("holidays", utcDay(2024, 5, 3), "onoff", 1);
		insert("holidays", utcDay(2024, 5, 25), "onoff", 0);
		insert("holidays", utcDay(2024, 6, 1), "onoff", 1);
		insert("dayColors", utcDay(2024, 5, 1), "color", 0xffff0000);
		insert("dayColors", utcDay(2024, 6, 1), "color", 0xff00ff00);

		Calendar start = day(2024, 5, 1);
		Calendar end = day(2024, 6, 1);
		// The last argument picks the onoff value: 1 yields the days off, 0 the days marked as
		// working.
		List<Calendar> off = DateUtil.getHoliday(app, start, end, 1);
		assertEquals(1, off.size());
		assertEquals(day(2024, 5, 3), off.get(0));
		List<Calendar> working = DateUtil.getHoliday(app, start, end, 0);
		assertEquals(1, working.size());
		assertEquals(day(2024, 5, 25), working.get(0));
		List<ColorData> colors = DateUtil.getColor(app, start, end);
		assertEquals(1, colors.size());
		assertEquals(0xffff0000, colors.get(0).getColor());
		assertEquals(utcDay(2024, 5, 1), colors.get(0).getDate());
	}
}
