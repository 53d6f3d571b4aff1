/*
 * Date helpers shared by widgets and calendar screens: delegates to PlanBarSet for day counts, two
 * database queries that return per-day colors and holidays for a half-open range, a finder for the
 * nth or nth-from-last weekday of a month, and the nested Rokuyo table. Both queries convert their
 * bounds to local-midnight millis through toLocalDate, so they match the stored dates whatever
 * time the caller's Calendar holds. Each query opens and closes its own helper.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

/**
 * 日付計算の共通処理（ウィジェット、カレンダー画面共通）
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** 時刻部分（時、分、秒、ミリ秒）を0にする */
	public static void doTimeZero(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/** 日付の間にある日にちを計算（両方の時刻を0にして数える、PlanBarSet.getSimpleDateDiff） */
	public static int getDateDiff(Calendar start, Calendar end) {
		return PlanBarSet.getSimpleDateDiff(start, end);
	}

	/** 終日フラグを考慮して日付の間にある日にちを計算（PlanBarSet.getDateDiff） */
	public static int getDateDiff(Calendar start, Calendar end, boolean isAllday) {
		return PlanBarSet.getDateDiff(start, end, isAllday);
	}

	/** ミリ秒を日にちに変換する（PlanBarSet.ChangeMillDay） */
	public static int changeMillDay(long day) {
		return PlanBarSet.ChangeMillDay(day);
	}

	/**
	 * start以上end未満の日付に設定された日付色（CalendarColors）を返す。
	 * 日付は端末のタイムゾーンの0時のミリ秒で保存されている（DateUtilDialog、HolidayLoadTask）。
	 */
	public static List<ColorData> getColor(Context ctx, Calendar start, Calendar end) {
		List<ColorData> list = new ArrayList<ColorData>();
		ContentDBHelper helper = new ContentDBHelper(ctx);
		SQLiteDatabase db = helper.getReadableDatabase();
		// E.g. start 1 March and end 1 April return every March date but not 1 April.
		Cursor cursor = db.query("CalendarColors", new String[] { "date", "color" },
				"date >= ? and date < ?", new String[] { Long.toString(toLocalDate(start)), Long.toString(toLocalDate(end)) },
				null, null, "date asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ColorData data = new ColorData();
				data.setDate(cursor.getLong(0));
				data.setColor(cursor.getInt(1));
				list.add(data);
			}
			cursor.close();
		}
		helper.close();
		return list;
	}

	/**
	 * start以上end未満の祝日（onoff=1）または休日設定を外した日（onoff=0）を1日1件のCalendar（端末のタイムゾーンの0時）で返す。
	 */
	public static List<Calendar> getHoliday(Context ctx, Calendar start, Calendar end, int onoff) {
		List<Calendar> list = new ArrayList<Calendar>();
		ContentDBHelper helper = new ContentDBHelper(ctx);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Grouping by date collapses duplicate rows for a day into one entry.
		Cursor cursor = db.query("HolidayTable", new String[] { "date" },
				"date >= ? and date < ? and onoff = ?",
				new String[] { Long.toString(toLocalDate(start)), Long.toString(toLocalDate(end)), Integer.toString(onoff) },
				"date", null, "date asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis(cursor.getLong(0));
				doTimeZero(day);
				list.add(day);
			}
			cursor.close();
		}
		helper.close();
		return list;
	}

	/** calの日付（年月日）の端末のタイムゾーンの0時のミリ秒 */
	private static long toLocalDate(Calendar cal) {
		// clear() drops the current time and all other fields, so only cal's year, month and day
		// survive; e.g. 15 March 14:30 becomes 15 March 00:00 in the default time zone.
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return local.getTimeInMillis();
	}

	/**
	 * baseの月の第weekOfMonth（1～5、負の値は月末から数える。-1は最終）dayOfWeek（Calendar.SUNDAY～SATURDAY）を、
	 * baseの時刻のまま返す。該当日がない場合はnullを返す。
	 */
	public static Calendar getCalendarWeekOfMonthAndDay(Calendar base, int weekOfMonth, int dayOfWeek) {
		Calendar cal = (Calendar) base.clone();
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day;
		if (weekOfMonth > 0) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			// Steps forward from the 1st to the first matching weekday, then adds whole weeks;
			// e.g. a month starting on Wednesday (4), Monday (2), week 2 gives 1 + 5 + 7 = 13.
			day = 1 + (dayOfWeek - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7 + (weekOfMonth - 1) * 7;
		} else if (weekOfMonth < 0) {
			cal.set(Calendar.DAY_OF_MONTH, lastDay);
			// Steps back from the last day to the last matching weekday, then subtracts whole
			// weeks; e.g. last day the 31st on a Friday (6), Sunday (1), week -1 gives 31 - 5 + 0
			// = 26.
			day = lastDay - (cal.get(Calendar.DAY_OF_WEEK) - dayOfWeek + 7) % 7 + (weekOfMonth + 1) * 7;
		} else {
			return null;
		}
		// A week that falls outside the month, such as a fifth week that does not exist, yields
		// null instead of rolling into the next month.
		if (day < 1 || day > lastDay) {
			return null;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	/**
	 * Singleton table of Rokuyo ids for 240 months from May 2000, read once from the rokuyo.txt
	 * asset. Each month takes a 31-slot row, and slots past a shorter month's last day are never
	 * indexed.
	 */
	public static final class Rokuyo {
		/** データが存在する月数（開始月から240か月分） */
		private static final int			MONTH_COUNT = 240;

		/** ２０００年スタートを意味する */
		private static final int			YEAR_START = 2000;
		
		/**
		 * ロキュオとリソース上に文字列として定義されている値をインデックスとしてアサイン。 <br>
		 * そして。rokuyo.txtというファイルにより、実データがこのインデックス配列として存在する。
		 * そしてこのインデックス配列がMONTH_COUNT ＊ 31日分、存在する（ROKUYO_DATE_COUNT）
		 */
		private final byte					ids[] = new byte[ROKUYO_DATE_COUNT];

		private static final int			ROKUYO_DATE_COUNT = 31 * MONTH_COUNT;

		private static final int			ROKUYO_DATE_COUNT_BY_ROW = 31;

		private static final int			MONTH_OF_YEAR = 12;

		private static Rokuyo self;

		private static final Calendar		ROKUYO_START_CAL;
		private static final Calendar		ROKUYO_END_CAL;

		static {
			ROKUYO_START_CAL = Calendar.getInstance();
			//2000-05-01 00:00:00.000
			ROKUYO_START_CAL.set(2000, 4, 1, 0, 0, 0);
			// The set call above keeps the current milliseconds, so they are zeroed here;
			// otherwise midnight on 1 May 2000 would compare before the start and fall out of
			// range.
			ROKUYO_START_CAL.set(Calendar.MILLISECOND, 0);

			ROKUYO_END_CAL = (Calendar) (ROKUYO_START_CAL.clone());
			ROKUYO_END_CAL.add(Calendar.MONTH, MONTH_COUNT);
		}

		/**
		 * Fills ids in file order, one character per day slot, with line breaks skipped by
		 * readLine; each character minus '0' becomes the id. An IOException is only printed, which
		 * leaves unread slots at 0.
		 */
		private Rokuyo(Context ctx) {
			BufferedReader reader = null;
			InputStream is = null;
			try {
				is = ctx.getResources().getAssets().open("rokuyo.txt");
				reader = new BufferedReader(new InputStreamReader(is));

				int cnt = 0;
				String line = null;
				while ((line = reader.readLine()) != null) {
					for (int i = 0, size = line.length(); i < size; i++) {
						char c = line.charAt(i);
						ids[cnt++] = (byte) (c - '0');
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/** インスタンスは1つだけ生成する */
		public static synchronized Rokuyo getInstance(Context ctx) {
			// The Context is used only on the first call; later calls return the table already
			// loaded.
			if (self == null) {
				self = new Rokuyo(ctx);
			}
			return self;
		}

		/**
		 * 標準では6曜のリソースに0から定義されているので、そのIDをピンポイントで指定できるようになっている。 <br>
		 * 該当のものがない場合は-1を返す。
		 */
		public int getRokuyoId(Calendar cal) {
			int id = -1;
			if (ROKUYO_START_CAL.compareTo(cal) <= 0 && ROKUYO_END_CAL.compareTo(cal) > 0) {
				int year = cal.get(Calendar.YEAR) - ROKUYO_START_CAL.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) - ROKUYO_START_CAL.get(Calendar.MONTH);
				// A negative month difference borrows a year; e.g. 10 March 2001 gives year 1 and
				// month 2 - 4 = -2, hence year 0, month 10.
				if (month < 0) {
					month += MONTH_OF_YEAR;
					year--;
				}
				int date = cal.get(Calendar.DATE);
				
				/**
				 * 1か月を31日分として配列のoffsetを求める。
				 * dateは1からなので-1をしている
				 */
				int offset = (year * MONTH_OF_YEAR + month) * ROKUYO_DATE_COUNT_BY_ROW + date - 1;
				// Continuing the example, offset = (0 * 12 + 10) * 31 + 10 - 1 = 319.
				id = ids[offset];
			}

			return id;
		}

		/** 指定した日付を起点にlengthで指定したロキュオの配列を返却 */
		public int[] getRokuyoIds(Calendar cal, int length) {
			int ids[] = new int[length];
			Arrays.fill(ids, -1);
			for (int i = 0; i < length; i++) {
				// Each slot takes getRokuyoId's result, which is -1 for days outside the table;
				// the caller's cal moves forward one day per slot and ends length days later.
				ids[i] = getRokuyoId(cal);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			return ids;
		}
	}

}
