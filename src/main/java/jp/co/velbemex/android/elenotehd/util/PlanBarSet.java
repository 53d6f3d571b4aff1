/*
 * Static helpers for placing plan bars. They work out time-zone and daylight-saving offsets for
 * events, count days between dates, find weekdays and week rows, and advance a repeating event's
 * Calendar to its next occurrence. getNextData dispatches on the frequency string to one of four
 * advancers. Each advancer changes the passed Calendar in place and raises the event's repeat
 * count by one. Every day count goes through ChangeMillDay, which rounds a partial day up.
 */
package jp.co.velbemex.android.elenotehd.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;

/**
 * プランバーの時間位置設定を行うクラス
 *
 */
public class PlanBarSet {
	
	public PlanBarSet() {}
	
	/**
	 * 時間を0に補正の為のオフセットを割り出す.
     *
	 * @param _data カレンダーデータ
	 * @return オフセット値
	 */
	public static long getOffset(CalendarData _data, Calendar startDATE) {
		long offset = 0 ;
		
		// All-day events (flag 1) get offset 0, with no time-zone or DST shift.
		if (_data.getAllDay() != 1) {
			if (_data.getEventTimeZone() != null) {
				//全日以外での、オフセットを戻す
				
				//EventTimeZoneからLocaleTimeZoneに変換
				offset = TimeZone.getDefault().getRawOffset();

				//EventTimeZoneのオフセットを引く
				long rawOffset = _data.getEventTimeZone().getRawOffset();
				
				// The offset is the local raw offset minus the event zone's raw offset, e.g. local
				// UTC+9 and event UTC+0 give 32,400,000 ms.
				offset -= rawOffset;
			}
			
			//サマータイムの場合のオフセット変更
			offset -= getSummerTimeDif(_data, startDATE, offset);
		}
		return offset;
	}

	/**
	 * サマータイムの値の取得
	 * 
	 * @param _data カレンダーデータ
	 * @param nowCal 現在の時間
	 * @param offset EventTimeZoneとLocalTimeZoneの差分値
	 * @return サマータイムの差分値
	 */
	public static long getSummerTimeDif(CalendarData _data, Calendar nowCal,long offset) {
		long dif = 0;
		// The checked instant is nowCal moved by the zone offset and back by the local raw offset.
		// The result is minus the local DST offset at that instant plus, when the event has a
		// zone, the event zone's DST offset. For example, local without DST and event in DST give
		// 3,600,000 ms, which getOffset subtracts.
		if (_data.getAllDay() != 1) {
			Calendar nowDummy = Calendar.getInstance();
			nowDummy.setTimeInMillis(_data.getStartTime().getTimeInMillis()
					- TimeZone.getDefault().getRawOffset());
			
			Calendar dummy = Calendar.getInstance();
			dummy.setTimeInMillis(nowCal.getTimeInMillis()
					+ offset - TimeZone.getDefault().getRawOffset());

			// Reading the time makes the Calendar compute its fields before DST_OFFSET is read.
			dummy.getTimeInMillis();
			// 符号を反転
			dif = dummy.get(Calendar.DST_OFFSET) * -1;
			if (_data.getEventTimeZone() != null) {
				//タイムゾーン変更
				dummy.setTimeZone(_data.getEventTimeZone());
				nowDummy.setTimeZone(_data.getEventTimeZone());
				
				long nowOffset = dummy.get(Calendar.DST_OFFSET);
				dif += nowOffset;
			}
		}
		return dif;
	}
	
	/**
	 * （終了時のみ使用）サマータイムの値の取得
	 * 
	 * @param _data カレンダーデータ
	 * @param nowCal 現在の時間
	 * @return サマータイムの差分値
	 */
	public static long getEndDateSummerTimeDif(CalendarData _data, Calendar nowCal) {
		// The method compares the default-zone DST offset at the start and at start plus duration,
		// and returns end minus start. An event that crosses the start of DST gives 3,600,000. The
		// result is 0 when the two offsets match or the event is all-day.
		long dif = 0;
		long t2;
		long offset = TimeZone.getDefault().getRawOffset();
		if (_data.getAllDay() != 1) {
			Calendar nowDummy = Calendar.getInstance();
			nowDummy.setTimeInMillis(nowCal.getTimeInMillis() - offset);
						
			Calendar dummy = Calendar.getInstance();
			dummy.setTimeInMillis(nowCal.getTimeInMillis() - offset + _data.getDuration());

			dummy.getTimeInMillis();

			if (nowDummy.get(Calendar.DST_OFFSET) != dummy.get(Calendar.DST_OFFSET)) {
				t2 = dummy.get(Calendar.DST_OFFSET);
				t2 = t2 - nowDummy.get(Calendar.DST_OFFSET);
				dif = t2;
			}
		}
		return dif;
	}
	
	/**ミリ秒を日にちに変換する
	 * @params day ミリ秒
	 * @return 変換後の日付
	 * */
	public static int ChangeMillDay(long day){
		// Partial days round up: 1 ms gives 1, 86,400,000 gives 1 and 86,400,001 gives 2. Zero or
		// a negative value gives 0.
		if (day > 0) {
			return (int) Math.ceil(((day/1000/60.0)/60.0)/24.0);
		}
		return 0;
	}
	
	/**ミリ秒を時間に変換*/
	public static int changeMillHour(long day){
		// The cast truncates toward zero, e.g. 5,400,000 ms (1.5 h) gives 1.
		return (int) ((day/1000/60.0)/60.0);
	}
	
	/**
	 * 日付の間にある日にちを計算
	 * @param start 開始日付
	 * @param end 終了日付
	 * @return 差分日数
	 */
	public static int getDateDiff(Calendar start,Calendar end){
		int ans;
		
		// Both copies use start's zone, so the callers' Calendars are not changed.
		Calendar startDate = Calendar.getInstance(start.getTimeZone());
		Calendar endDate = Calendar.getInstance(start.getTimeZone());
		startDate.setTimeInMillis(start.getTimeInMillis());
		endDate.setTimeInMillis(end.getTimeInMillis());
						
		//時刻0をセットして実施
		DateUtil.doTimeZero(startDate);

		// Only the start is cleared to midnight and the end keeps its time. A start on day 1 and
		// an end on day 2 at 00:30 span 24.5 h, which counts as 2 days.
		long startMillis = startDate.getTimeInMillis();				
		long endMillis = endDate.getTimeInMillis();
		ans = ChangeMillDay(endMillis - startMillis);
		return ans;
	}
	
	
	/**
	 * 終日フラグを考慮して日付の間にある日にちを計算
	 * @param start 開始日付
	 * @param end 終了日付
	 * @return 差分日数
	 */
	public static int getDateDiff(Calendar start,Calendar end, boolean isAllday){
		int res;

		if(isAllday){
			res = getDateDiff(start, end);
		}else{
			res = getSimpleDateDiff(start, end);
			//日付をまたぐ場合の補正
			if(res == 1 && (start.get(Calendar.DATE) != end.get(Calendar.DATE))){
				// If the simple count is 1 and the dates differ, a start hour no later than the
				// end hour counts as 2 days, unless either hour is 0. For example, 10:00 to 15:00
				// the next day gives 2, while 22:00 to 09:00 the next day stays 1.
				if(start.get(Calendar.HOUR_OF_DAY) != 0 && end.get(Calendar.HOUR_OF_DAY) != 0){//0時指定の場合は除く
					if(start.get(Calendar.HOUR_OF_DAY) <= end.get(Calendar.HOUR_OF_DAY)){//開始時刻が終了時刻以前
						res = 2;
					}
				}
			}
		}
		
		return res;
	}
	
	/**
	 * 日付の間にある日にちを計算させる、単純版（両日付の時刻を0にして日差分計算を実施）
	 * @param start 開始日付
	 * @param end 終了日付
	 * @return 差分日数
	 */	
	public static int getSimpleDateDiff(Calendar start,Calendar end){
		int ans;
		
		Calendar startDate = Calendar.getInstance(start.getTimeZone());
		Calendar endDate = Calendar.getInstance(start.getTimeZone());
		startDate.setTimeInMillis(start.getTimeInMillis());
		endDate.setTimeInMillis(end.getTimeInMillis());
						
		//時刻0をセットして実施
		DateUtil.doTimeZero(startDate);
		DateUtil.doTimeZero(endDate);
		
		// Both ends are at midnight, and each DST offset shortens the span. With an hour of DST on
		// both ends, two days become 165,600,000 ms, which still rounds up to 2 instead of gaining
		// a day.
		long startMillis = startDate.getTimeInMillis() + startDate.get(Calendar.DST_OFFSET);				
		long endMillis = endDate.getTimeInMillis() - endDate.get(Calendar.DST_OFFSET);
		ans = ChangeMillDay(endMillis - startMillis);
		return ans;
	}
	
	/**
	 * 日付の間にある日にちを計算(開始日付に期間を足して計算する版)
	 * @param start 開始日付
	 * @param duration 期間のミリ秒
	 * @return 差分日数
	 */
	public static int getDateDiff(Calendar start,long duration){
		int ans;
		
		// The count is done in UTC: the start is cut to UTC midnight and the end keeps its time. A
		// 10:00 UTC start with a 3-hour duration spans 13 h, which gives 1.
		Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		startCal.setTimeInMillis(start.getTimeInMillis());
		endCal.setTimeInMillis(startCal.getTimeInMillis() + duration);
		
		//時刻0をセットして実施
		DateUtil.doTimeZero(startCal);
		
		ans = ChangeMillDay(endCal.getTimeInMillis() - startCal.getTimeInMillis());
		
		return ans;
	}
	

	
	/**日にちをミリ秒に変換する
	 * @day 変換したい日付
	 * @return 変換後のミリ秒
	 * */
	public static long ChangeDayMill(int day){
    	// The long cast comes before the multiplications, so e.g. 30 days (2,592,000,000 ms) does
    	// not overflow int.
    	return (long)day * 24 * 60 * 60 * 1000;
    }
	
	/**Date型をミリ秒に変換*/
	public static long ChangeDayMill(Date day){
		return day.getTime();
	}
	
	/**曜日を求めるメソッド
	 * @day 変換したい日付
	 * @return 変換後の曜日情報
	 * */
	public static int getWeek(Date day){
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so the result runs from 0 for Sunday to 6 in
		// the default zone.
		return cal.get(Calendar.DAY_OF_WEEK)-1;
	}
	
	/**日付の月内での週の位置を出力*/
	public static int getWeekHeight(Date day){
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		
		// The week row is zero-based and depends on the default locale's first day of the week.
		return cal.get(Calendar.WEEK_OF_MONTH)-1;
	}
	

	/**毎年の計算をした結果をもとめる
	 * @param _data リピート内容
	 * @param nowCal 計算したい現在時刻
	 */
	public static void getNextYearlyData(CalendarData _data,Calendar nowCal){
		
		int yearCounts;
		// The repeat count rises before the date moves.
		_data.setNowRepeatCount(_data.getNowRepeatCount() + 1);

		// 加算する年数を設定する
		if(_data.getInterval() != 0) {
			// An interval of 0 is treated as 1 year.
			yearCounts = _data.getInterval();
		} else {
			yearCounts = 1;
		}

		//年を加算する
		nowCal.add(Calendar.YEAR, yearCounts);

		//	月の最大日数が開始日に満たない場合
		if(nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) <
				_data.getStartTime().get(Calendar.DAY_OF_MONTH)){
			//	開始日が存在する年まで進める
			while(nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) <
					_data.getStartTime().get(Calendar.DAY_OF_MONTH)){
				// If the current month is shorter than the start day, e.g. a 29th in a 28-day
				// February, interval steps of years are added and the start month restored until
				// the day exists.
				nowCal.add(Calendar.YEAR, yearCounts);
				nowCal.set(Calendar.MONTH, _data.getStartTime().get(Calendar.MONTH));
			}
			//	日を設定
			nowCal.set(Calendar.DAY_OF_MONTH,
					_data.getStartTime().get(Calendar.DAY_OF_MONTH));
		}else{
			//	月と日を開始日に合わせる
			nowCal.set(Calendar.MONTH, _data.getStartTime().get(Calendar.MONTH));
			// Otherwise month and day snap to the start date's.
			nowCal.set(Calendar.DAY_OF_MONTH,
					_data.getStartTime().get(Calendar.DAY_OF_MONTH));
		}

		//終日の場合は時刻を0にする
		if(_data.getAllDay() == 1){
			// All-day occurrences are cleared to midnight.
			DateUtil.doTimeZero(nowCal);
		}

	}

	
	/**次の繰り返し日付を求める
	 * @param _data リピート内容
	 * @param nowCal 計算したい現在時刻
	 * */
	public static final void getNextData(CalendarData _data,Calendar nowCal, int startWeekNumber){
		
		// The frequencies are compared exactly; any other value leaves nowCal and the repeat count
		// unchanged.
		if(_data.getFreq().equals("DAILY")){
			
			getNextDailyData(_data, nowCal);
		
		}else if(_data.getFreq().equals("WEEKLY")){
			
			getNextWeeklyData(_data, nowCal,startWeekNumber);
			
		}else if(_data.getFreq().equals("MONTHLY")){
			
			getNextMonthlyData(_data, nowCal);
		}else if(_data.getFreq().equals("YEARLY")){
			
			getNextYearlyData(_data, nowCal);
		}

	}
	
	
	/**毎日の計算をした結果をもとめる
     *
	 * @param _data リピート内容
	 * @param nowCal 計算したい現在時刻
	 * */
	public static final void getNextDailyData(CalendarData _data,Calendar nowCal){

        _data.setNowRepeatCount(_data.getNowRepeatCount() + 1);

		int dateCounts;
		// 加算する日数を設定する
		if(_data.getInterval() != 0){

			// The interval is added as a fixed number of milliseconds, e.g. interval 3 adds
			// 259,200,000 ms.
			dateCounts = _data.getInterval();
			// The step is added as a long count of milliseconds, so it cannot overflow int.
			nowCal.setTimeInMillis(nowCal.getTimeInMillis() + ChangeDayMill(dateCounts));
		}else{
			//基本的には1日＋
			nowCal.add(Calendar.MILLISECOND, (int) ChangeDayMill(1));
		}
		
	}
	
	
	/**毎週の計算をした結果をもとめる
     *
	 * @param _data リピート内容
	 * @param nowCal 計算したい現在時刻
	 */
	public static final void getNextWeeklyData(CalendarData _data,Calendar nowCal, int startWeekNumber){

        _data.setNowRepeatCount(_data.getNowRepeatCount() + 1);

        // getDay gives 0 for Sunday to 6 for Saturday in the default zone, and this is looked up
        // in the byDay list.
        int befindex = nowCal.getTime().getDay();
		int nowWeek = _data.getByDay().indexOf(befindex);

		//まず、現在の日付の曜日が、繰り返し曜日に入っているかをチェック
		if(nowWeek == -1){

            int dummy = -1;
            for(int index : _data.getByDay()){

                int count;
                //次の該当曜日までの日数
                if(befindex < index){

                    // When today is not a repeat day, the nearest repeat day ahead is used. From 1
                    // with byDay [3,5] that is 2 days; from 5 with [1] it is 7-5+1 = 3.
                    count = index - befindex;
                }else{
                    count = 7 - befindex + index;
                }

                //今日から一番近い曜日を適用する
                if(dummy == -1 || dummy > count){
                    dummy = count;
                }
            }

            if(dummy == 0){dummy = 7;}
            nowCal.add(Calendar.DAY_OF_MONTH, dummy);

		} else {
			//繰り返し曜日に入っている場合

			// まず次にくる曜日を探す
			int nextWeekCount = nowWeek + 1;
			// Past the last entry the next entry wraps to the first, e.g. in [1,3,5] the entry
			// after 5 is 1.
			if(nextWeekCount >= _data.getByDay().size()){
				nextWeekCount = 0;
			}

			// 週間隔が指定されている場合
			if(_data.getInterval() != 0){

				// 週の起点から現在の曜日と次の曜日までの日数を取得する
				int dif1 = _data.getByDay().get(nowWeek) - startWeekNumber;
                if (dif1 < 0) {dif1 = dif1 + 7; } // 負数なら＋７をする(日曜以外が起点の場合も想定)
				int dif2 = _data.getByDay().get(nextWeekCount) - startWeekNumber;
                if (dif2 < 0) { dif2= dif2 + 7; } // 負数なら＋７をする(日曜以外が起点の場合も想定)
				
				// 次にリピートする曜日が次の週にある場合、間隔分だけ週を追加する
				if(dif1 >= dif2){
		
					// Example: with start 0, byDay [1,5] and interval 2, being at 5 gives dif1 5
					// and dif2 1. One week is added here, then def is 1+(7-5) = 3, so Friday moves
					// 10 days to the Monday two weeks later.
					nowCal.add(Calendar.WEEK_OF_YEAR, _data.getInterval()-1);
				}
			}

			//次のデータを探す
			int nextWeek = _data.getByDay().get(nextWeekCount);

			//次の日付まで差分を計算
			int def = (nextWeek - _data.getByDay().get(nowWeek));
			//0以下の場合は翌週の曜日として計算
			if(def <= 0){
				def = (nextWeek + (7 - _data.getByDay().get(nowWeek)));
			}

			// Example: [1,3,5] at 1 adds 2 days. A single-day list [3] gives def 0, which becomes
			// 7.
			nowCal.add(Calendar.DAY_OF_MONTH, def);
		
		}
		
		// All-day occurrences are cleared to midnight.
		if(_data.getAllDay() == 1){
			DateUtil.doTimeZero(nowCal);
		}

	}
	
	
	/**毎月の計算をした結果をもとめる
	 * @param _data リピート内容
	 * @param nowCal 計算したい現在時刻
	 */
	public static final void getNextMonthlyData(CalendarData _data,Calendar nowCal){
		
		int weekCounts;
		
		// With Sunday fixed as the first day of the week, the WEEK_OF_MONTH and DAY_OF_WEEK
		// settings below do not depend on the locale.
		nowCal.setFirstDayOfWeek(Calendar.SUNDAY);

        _data.setNowRepeatCount(_data.getNowRepeatCount() + 1);
		
		//BYMONTHDAY指定の場合
		if(_data.getRrule().indexOf("BYMONTHDAY=") != -1){

			// Once the target day has been reached or passed, the date moves to the 1st before the
			// months are added. This avoids end-of-month clamping, e.g. Jan 31 plus one month
			// would otherwise land on Feb 28.
			if(_data.getByMonthDay()<= nowCal.get(Calendar.DATE)){
			    // 日にちが超えているのなら次の月に移す
				nowCal.set(Calendar.DATE, 1);
				
				//「INTERVAL=2」等の情報を読み出す
				int monthCount = 1;
				if(_data.getInterval() != 0) {
					monthCount = _data.getInterval();
				}

				//月間隔を加算する
				nowCal.add(Calendar.MONTH, monthCount);
			}
			
			// 指定日がその月の最大日付を超えているか否か
			if(nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) < _data.getByMonthDay()){
				// インターバルを用いて月を設定
				int monthCount = 1; // 初期化
				if(_data.getInterval() != 0) {
					monthCount = _data.getInterval();
				}
				
				// 指定日が存在する月まで進める
				while(nowCal.getActualMaximum(Calendar.DAY_OF_MONTH) <
						_data.getByMonthDay()){
					// Months shorter than the target day are skipped by interval steps, e.g.
					// byMonthDay 31 in April moves on to May.
					nowCal.add(Calendar.MONTH, monthCount);
				}
	
				//	日を設定
				nowCal.set(Calendar.DAY_OF_MONTH,_data.getByMonthDay());
			}else{

                //	日を設定
                nowCal.set(Calendar.DAY_OF_MONTH,_data.getByMonthDay());
			}
			
		}else{//BYMONTHDAYが存在しない場合は第n曜日で求める
			
			// 「BYDAY=4FR」等、n個目のn曜日を定義しているデータの取得用処理
			weekCounts = _data.getByMonthDay(); //曜日の数値
			// In this branch getByMonthDay supplies a Calendar DAY_OF_WEEK value (Sunday = 1). A
			// week-of-month of -1 means the last such weekday.
			int WeekOfMonth = _data.getWeekOfMonth(); // 何番目の何曜日かの数値
			
			// 最終週指定の場合
			if(WeekOfMonth == -1){
				// The last-weekday case steps by the interval in months (1 when no interval is set).
				nowCal.add(Calendar.MONTH, _data.getInterval() != 0 ? _data.getInterval() : 1);
		        //設定前の月を覚えておく
		        int backup = nowCal.get(Calendar.MONTH);
		        
		        //その月の最終週の指定曜日を設定
	            WeekOfMonth = nowCal.getActualMaximum(Calendar.WEEK_OF_MONTH);
	            // The target weekday is placed in the month's last week row.
	            nowCal.set(Calendar.WEEK_OF_MONTH, WeekOfMonth);
	            nowCal.set(Calendar.DAY_OF_WEEK, weekCounts);

	            //月がずれた場合は、元の月のひとつ前の週にする
	            if(backup != nowCal.get(Calendar.MONTH)){
	                    // If that row's weekday falls in the next month, the previous row is used
	                    // instead. For a month ending on Tuesday with Friday requested, the last
	                    // row's Friday lies in the next month.
	                    nowCal.set(Calendar.MONTH, backup);
	                    nowCal.set(Calendar.WEEK_OF_MONTH, nowCal.getActualMaximum(Calendar.WEEK_OF_MONTH) -1);
	                    nowCal.set(Calendar.DAY_OF_WEEK, weekCounts);
	                }
			}else{

				//月間隔を設定する
				int monthCount = 1; // 初期化
				if(_data.getInterval() != 0) {
					monthCount = _data.getInterval();
				}
				// An interval of 0 is treated as 1 month.
				nowCal.add(Calendar.MONTH, monthCount);
				//セットされた月の最初の日設定をする
				nowCal.set(Calendar.DAY_OF_MONTH, 1);

				// 日曜日始まりの想定
				int plus = 0;
				// 月初の曜日が指定曜日より後の場合は1週ずらす
				if(nowCal.get(Calendar.DAY_OF_WEEK) > weekCounts){
					plus = -1;
				}
				// Example: a month starting on Wednesday (4) with Monday (2) requested for week 1.
				// The first row's Monday lies in the previous month, so row 2 is set.
				nowCal.set(Calendar.WEEK_OF_MONTH,WeekOfMonth - plus);
				nowCal.set(Calendar.DAY_OF_WEEK, weekCounts);
			}
			
		}

	}
}
