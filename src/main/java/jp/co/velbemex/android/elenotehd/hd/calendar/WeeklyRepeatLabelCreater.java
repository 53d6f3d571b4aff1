/*
 * Turns one calendar event into the entries that fall inside a given date window. chkRrule runs
 * first on a CalendarData and parses its RRULE text into frequency, UNTIL, INTERVAL, COUNT,
 * weekday list and monthly day fields on that object. calcCalendarData then walks the occurrences
 * with getNextData, which dispatches on the parsed frequency to a daily, weekly, monthly or yearly
 * stepper. Each stepper moves a Calendar forward in place and raises the event's repeat counter.
 * Every occurrence that overlaps the window is stored with its own start and end, later
 * occurrences live in clones, and the window bounds and result list are instance fields reset on
 * every call.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

public class WeeklyRepeatLabelCreater {
    
    private static final String TAG = WeeklyRepeatLabelCreater.class.getSimpleName();
    
    /**
     * Index i holds the RRULE weekday code whose Calendar.DAY_OF_WEEK value is i+1, Sunday first,
     * so a match at index 1 (MO) is stored as 2.
     */
    private static final String[] byDayWeeks = {"SU","MO","TU","WE","TH","FR","SA"};
    
    private List<CalendarData> calList;

    // 表示期間の開始日時
    private Calendar startTime;
    // 終了日時
    private Calendar endTime;
    
    /**
     * Weekday treated as the first of the week (1, Calendar.SUNDAY); weekday distances are
     * measured from it, so with byDay values 1 to 7 every distance is 0 to 6.
     */
    private final int startWeekNumber = 1;
    
    public WeeklyRepeatLabelCreater(){
    }
    
    /**
     * RRULEをデータへセットする
     * @param data
     */
    public final void chkRrule(CalendarData data){
        String rrule = data.getRrule();
        if(rrule!=null){
            String[] block = rrule.split(";");
            // The frequency is read from the first ';' block, after its '=', so
            // "FREQ=WEEKLY;BYDAY=MO" gives "WEEKLY"; a rule that does not start with FREQ yields
            // that other block's value.
            String type = block[0].substring(block[0].indexOf("=")+1);
            

            if(rrule.indexOf("UNTIL=")!=-1){

                // The UNTIL text runs from after the key to the next ';' or to the end of the
                // rule, and android.text.format.Time then parses it.
                String until = rrule.substring(rrule.indexOf("UNTIL=")+6);
                if (until.indexOf(';')!=-1){
                    until = until.substring(0,until.indexOf(';'));    
                }

                Time time = new Time();

                time.parse(until);
                data.setUntil(time);
            }

            if(rrule.indexOf("INTERVAL=")!=-1){
                String intervalStr = rrule.substring(rrule.indexOf("INTERVAL=") + 9);
                if(intervalStr.indexOf(';')!=-1){
                    intervalStr = intervalStr.substring(0,intervalStr.indexOf(';'));
                }
                // A non-numeric INTERVAL is stored as 0, which every stepper below treats as an
                // interval of 1.
                int intervalNum = 0;
                if(TextUtils.isDigitsOnly(intervalStr)){
                    intervalNum = Integer.parseInt(intervalStr);
                }
                data.setInterval(intervalNum);
            }
            if(rrule.indexOf("COUNT=")!=-1){
                String countStr = rrule.substring(rrule.indexOf("COUNT=") + 6);
                if(countStr.indexOf(';')!=-1){
                    countStr = countStr.substring(0,countStr.indexOf(';'));
                }
                // COUNT is stored only when its text is all digits; otherwise the data keeps its
                // previous repeat count.
                if(TextUtils.isDigitsOnly(countStr)){
                    int repeatCount = Integer.parseInt(countStr);
                    data.setRepeatCount(repeatCount);
                }
            }

            // "weekly"データの繰り返し情報をリスト化 格納
            if(type.equals("WEEKLY")){
                // If "BYDAY=" is absent, the weekday of the start time is used.
                String byday = rrule.indexOf("BYDAY=")!=-1 ? rrule.substring(rrule.indexOf("BYDAY=") + 6) : byDayWeeks[data.getStartTime().get(Calendar.DAY_OF_WEEK)-1];
                if (byday.indexOf(';')!=-1){
                    byday = byday.substring(0,byday.indexOf(';'));    
                }

                // Each weekday code found anywhere in the BYDAY text adds its DAY_OF_WEEK value,
                // so "MO,WE" gives [2, 4]. The values are appended to the existing list, so a
                // second call on the same data adds them again.
                for (int i=0;i<7;i++){
                    // BYDAYに該当する曜日が存在するかどうか
                    if (byday.indexOf(byDayWeeks[i])!=-1){
                        data.getByDay().add(i+1);
                    }
                }

                // Orders the list by distance from startWeekNumber; getNextWeeklyData relies on
                // this order to find the next weekday by list position.
                Collections.sort(data.getByDay(),new Comparator<Integer>(){
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        int dif1 = object1-startWeekNumber;
                        if(dif1<0){
                            dif1 += 7;
                        }
                        int dif2 = object2-startWeekNumber;
                        if(dif2<0){
                            dif2 += 7;
                        }
                        
                        int result = dif1-dif2;
                        return result;
                    }
                    
                });
                
            }
            
            // "monthly"データの繰り返し情報をリスト化 格納
            if(type.equals("MONTHLY")){
                if (rrule.indexOf("BYDAY=")!=-1){
                    String bymonth = rrule.substring(rrule.indexOf("BYDAY=") + 6);
                    if (bymonth.indexOf(';')!=-1){
                        bymonth = bymonth.substring(0,bymonth.indexOf(';'));
                    }
                    // Only the first matching code in SU..SA order is used, and byMonthDay is
                    // reused to hold its DAY_OF_WEEK value.
                    for(int i=0;i<7;i++){
                        if(bymonth.indexOf(byDayWeeks[i])!=-1){
                            data.setByMonthDay(i+startWeekNumber);
                            // A digit prefix becomes the week of the month, so "2TU" gives
                            // byMonthDay 3 and weekOfMonth 2. A prefix such as "-1" fails the
                            // digits-only test, so weekOfMonth keeps its existing value.
                            if(bymonth.indexOf(byDayWeeks[i])>0 && TextUtils.isDigitsOnly(bymonth.substring(0,bymonth.indexOf(byDayWeeks[i])))){
                                int weekOfMonth = Integer.parseInt(bymonth.substring(0,bymonth.indexOf(byDayWeeks[i])));
                                data.setWeekOfMonth(weekOfMonth);
                            }
                            break;
                        }
                    }
                }else{
                    if(rrule.indexOf("BYMONTHDAY=")!=-1){
                        String bymonthday = rrule.substring(rrule.indexOf("BYMONTHDAY=") + "BYMONTHDAY=".length());
                        if (bymonthday.indexOf(';')!=-1){
                            bymonthday = bymonthday.substring(0,bymonthday.indexOf(';'));    
                        }
                        // Of a list such as "1,15" only the first day is used.
                        if (bymonthday.indexOf(',')!=-1){
                            bymonthday = bymonthday.substring(0,bymonthday.indexOf(','));
                        }
                        data.setByMonthDay(Integer.valueOf(bymonthday));
                    }else{
                        // 0 means no day was given; getNextMonthlyData then uses the day of month
                        // of the start time.
                        data.setByMonthDay(0);
                    }
                }
            }
            data.setFreq(type);
        }
    }
    /**
     * 繰返しのリスト生成
     * @param data
     * @param seDate
     * @return calList
     */
    public List<CalendarData> calcCalendarData(CalendarData data,Calendar[] seDate){
        // The window bounds are copied into instance fields, so each call overwrites the previous
        // window; seDate[0] is the window start and seDate[1] its end.
        startTime = Calendar.getInstance();
        endTime = Calendar.getInstance();
        startTime.setTimeInMillis(seDate[0].getTimeInMillis());
        endTime.setTimeInMillis(seDate[1].getTimeInMillis());
        calList = new ArrayList<CalendarData>();
        try{
            
            long startDay = data.getStartTime().getTimeInMillis();
            // 繰返し予定の場合
            if(data.isRepeat()){
                //カレンダーのデータのスタート
                Calendar startDATE = Calendar.getInstance();
                startDATE.setTimeInMillis(startDay);
                // 表示期間の終端以降に始まる予定は対象外
                if (endTime.getTimeInMillis() <= startDATE.getTimeInMillis()) {
                    return calList;
                }
                // The occurrence is stepped with the PlanBarSet offset removed, and the offset is
                // read again after every step, so each occurrence gets the offset for its own
                // date.
                long offset = PlanBarSet.getOffset(data, startDATE);
                // 元の時刻に戻す
                startDATE.setTimeInMillis(startDATE.getTimeInMillis() - offset);
                long durationFixed = data.getDuration() + PlanBarSet.getEndDateSummerTimeDif(data, startDATE);
                // Skips occurrences whose end (start plus adjusted duration plus offset) lies
                // before the window start. Each step still raises the repeat counter, so COUNT is
                // counted from the first occurrence and not from the window.
                while (startDATE.getTimeInMillis() + durationFixed + offset < startTime.getTimeInMillis()) {
                    long before = startDATE.getTimeInMillis();
                    // 次のデータへ
                    getNextData(data, startDATE);
                    // getNextData leaves the Calendar unmoved for an unhandled frequency, so an
                    // unchanged time ends the call with an empty list instead of looping forever.
                    if (startDATE.getTimeInMillis() == before) {
                        return calList;
                    }
                    // 夏時間の有無を判定
                    offset = PlanBarSet.getOffset(data, startDATE);
                    // 予定期間を夏時間分を考慮して再計算
                    durationFixed = data.getDuration() + PlanBarSet.getEndDateSummerTimeDif(data, startDATE);
                }
                startDATE.setTimeInMillis(startDATE.getTimeInMillis() + offset);
                List<CalendarData> deleteList =  data.getDeleteDay();
                // Each deleted entry is compared by year, month and day of month, in list order; a
                // match moves one occurrence further, which also raises the repeat counter.
                for (CalendarData deleteData : deleteList) {
                    if (startDATE.getTime().getYear() == deleteData.getStartTime().getTime().getYear() && startDATE.get(Calendar.MONTH) == deleteData.getStartTime().get(Calendar.MONTH) && startDATE.get(Calendar.DATE) == deleteData.getStartTime().get(Calendar.DATE)) {
                        startDATE.setTimeInMillis(startDATE.getTimeInMillis() - offset);
                        getNextData(data, startDATE);
                        offset = PlanBarSet.getOffset(data, startDATE);
                        startDATE.setTimeInMillis(startDATE.getTimeInMillis() + offset);
                    }
                    startDay = startDATE.getTimeInMillis() - offset;
                }
                
                startDATE.setTimeInMillis(startDATE.getTimeInMillis() - offset);
                startDay = startDATE.getTimeInMillis();
                startDATE.setTimeInMillis(startDATE.getTimeInMillis()+offset);
                
                // UNTIL is compared after adding the default zone's raw offset to its millis; an
                // occurrence starting after that point ends the call with an empty list.
                if(data.getUntil()!=null && (data.getUntil().toMillis(true)+TimeZone.getDefault().getRawOffset()<startDATE.getTimeInMillis())){
                    return  calList; 
                }

                while (startDATE.getTimeInMillis() < endTime.getTimeInMillis()) {
                    // 始まりの日付
                    startDay =  startDATE.getTimeInMillis();
                    // 予定期間を夏時間分を考慮して再計算
                    durationFixed = data.getDuration() + PlanBarSet.getEndDateSummerTimeDif(data, startDATE);
                    // 日数を取得
                    int dateCount = 0;
                    // dateCount is the number of days the occurrence spans, from
                    // PlanBarSet.getDateDiff; it is raised to 1 for a same-day occurrence.
                    dateCount = PlanBarSet.getDateDiff(startDATE, durationFixed);
                    
                    //日付差分を取得
                    int diff = PlanBarSet.getSimpleDateDiff(startTime, startDATE);
                    int dayOfWeek = diff % 7;

                    if (dateCount ==0) {
                        dateCount =1;
                    }

                    // The part that runs past the window end is converted by
                    // PlanBarSet.ChangeMillDay and taken off the day count.
                    if(startDATE.getTimeInMillis()+durationFixed> endTime.getTimeInMillis()){
                        // 終端の調整
                        dateCount -= PlanBarSet.ChangeMillDay(startDATE.getTimeInMillis() + durationFixed - endTime.getTimeInMillis());
                    }
                    //スタートが表示期間の開始より前の場合は調整する
                    if (startDATE.getTimeInMillis() < startTime.getTimeInMillis()) {
                        // Days before the window start are dropped and the stored start is clamped
                        // to the window start, so an occurrence that began two days earlier loses
                        // two days from its count.
                        dateCount -= PlanBarSet.getSimpleDateDiff(startDATE,startTime);
                        startDay = startTime.getTimeInMillis();
                    }
                    Calendar lastCal = Calendar.getInstance();
                    lastCal.setTimeInMillis(startDay);
                    // Only an occurrence with at least one day left in the window is stored; its
                    // end is the stored start plus the unadjusted duration.
                    if(dateCount > 0 ){
                        data.setRepeatSTime(lastCal);
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(lastCal.getTimeInMillis()+data.getDuration());
                        data.setRepeatETime(cal);
                        // The stored object is not touched again, because data is next replaced by
                        // a clone that carries the repeat counter forward.
                        calList.add(data);
                    }
                    
                    //ここまで来てthisDataはリミットでないので
                    data = data.clone();
                    
                    // 繰返し回数による終端チェック
                    boolean isRepeatBreak = data.getRepeatCount() != -1 && data.getNowRepeatCount() >= data.getRepeatCount();
                    // A repeat count of -1 means no COUNT limit; otherwise the loop ends once the
                    // counter carried in the clone reaches COUNT.
                    if (isRepeatBreak){
                        LogWriter.d("ReadContentData", "repeatcount break");
                        break;
                    }
                    long time = startDATE.getTimeInMillis();
                    startDATE = Calendar.getInstance();
                    startDATE.setTimeInMillis(time - offset);
                    // 次のデータへ
                    getNextData(data,startDATE);
                    // As in the skip loop, an unmoved time means an unhandled frequency, and the
                    // loop ends.
                    if (startDATE.getTimeInMillis() == time - offset) {
                        break;
                    }

                    time = startDATE.getTimeInMillis();
                    startDATE.setTimeInMillis(time);

                    offset = PlanBarSet.getOffset(data, startDATE);
                    startDATE.setTimeInMillis(startDATE.getTimeInMillis() + offset);

                    // Deleted dates are checked again for the new occurrence, in list order; each
                    // match advances one more occurrence without reading the offset again.
                    for (CalendarData deleteData : data.getDeleteDay()) {
                        if (startDATE.getTime().getYear() == deleteData.getStartTime().getTime().getYear() && startDATE.get(Calendar.MONTH) == deleteData.getStartTime().get(Calendar.MONTH) && startDATE.get(Calendar.DATE) == deleteData.getStartTime().get(Calendar.DATE)) {
                            startDATE.setTimeInMillis(startDATE.getTimeInMillis() - offset);
                            getNextData(data, startDATE);
                            startDATE.setTimeInMillis(startDATE.getTimeInMillis() + offset);
                        }
                    }
                    if(data.getUntil()!=null && (data.getUntil().toMillis(true)+TimeZone.getDefault().getRawOffset()<startDATE.getTimeInMillis())){
                        break;
                    }
                }
            }
            // 非繰返し予定の場合
            else{
                //　１日なら日にち変化しないから
                int dateCount = 0;
                // A one-off event spans getDateDiff days between its start and end, or 1 for a
                // same-day event.
                dateCount = PlanBarSet.getDateDiff(data.getStartTime(), data.getEndTime());
                
                if(dateCount==0){
                    dateCount = 1; 
                }
                
                // 日付差分を取得
                int diff = PlanBarSet.getSimpleDateDiff(startTime, data.getStartTime());
                int dayOfWeek = diff%7;
                
                //　予定の終端が表示期間の終端を上回っているときは修正する
                if(data.getEndTime().getTimeInMillis()>=endTime.getTimeInMillis()){
                    dateCount -= PlanBarSet.getDateDiff(endTime,data.getEndTime());    
                }
                
                // スタートが表示期間の開始より前の場合は調整する
                if(data.getStartTime().getTimeInMillis()<startTime.getTimeInMillis()){
                    // An event starting before the window loses the days before it, and its stored
                    // start becomes the window start; otherwise startDay stays the event start
                    // read above.
                    dateCount -= PlanBarSet.getSimpleDateDiff(data.getStartTime(), startTime);
                    startDay = startTime.getTimeInMillis();
                    dayOfWeek = 0;
                }
                
                // 7-dayofweek
                int dayStartPlus = 7-dayOfWeek;
                
                // The event is stored only if at least one day remains; its stored end is the
                // stored start plus the event duration.
                if(dateCount>0){
                    Calendar lastCal = Calendar.getInstance();
                    lastCal.setTimeInMillis(startDay);
                    data.setRepeatSTime(lastCal);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(lastCal.getTimeInMillis()+data.getDuration());
                    data.setRepeatETime(cal);
                    calList.add(data);
                }
            }
        
        }catch (Exception e) {
            // Any exception stops the walk, and the entries gathered so far are returned rather
            // than an error.
            e.printStackTrace();
        }
        return calList;
    }
    /**
     * 次の繰返し日時を取得
     * @param repeatCalcData
     * @param cal
     */
    public final void getNextData(CalendarData repeatCalcData,Calendar cal){
        //繰返し情報がDaily(日繰返し)の場合
        if(repeatCalcData.getFreq().equals("DAILY")){
             // The frequency text must match exactly; any other non-null value leaves cal and the
             // repeat counter unchanged, which calcCalendarData detects as no progress.
             getNextDailyData(repeatCalcData,cal);
         //繰返し情報がWeekly(週繰返し)の場合
         }
         else if (repeatCalcData.getFreq().equals("WEEKLY")) {
             getNextWeeklyData(repeatCalcData,cal);
         //繰返し情報がMonthly(月繰返し)の場合
         }
         else if (repeatCalcData.getFreq().equals("MONTHLY")) {
             getNextMonthlyData(repeatCalcData,cal);
         //繰返し情報がYearly(年繰返し)の場合
         }
         else if (repeatCalcData.getFreq().equals("YEARLY")) {
             getNextYearlyData(repeatCalcData,cal);
         }
    }

    /**
     * 日繰返し情報取得
     * @param data
     * @param nowCal
     */
    public final void getNextDailyData(CalendarData data,Calendar nowCal){
        // Every stepper raises the repeat counter once per call, even when the step only skips a
        // deleted or out-of-window occurrence.
        data.setNowRepeatCount(data.getNowRepeatCount()+1);
        //INTERVALが0じゃない場合の日加算
        if(data.getInterval()!=0){
            int dateCounts = data.getInterval();
            // Adds the interval as milliseconds.
            nowCal.setTimeInMillis(nowCal.getTimeInMillis() + PlanBarSet.ChangeDayMill(dateCounts));
        }
        else{
            int dateCounts = 1;
            // Unlike the weekly, monthly and yearly steppers, this one moves by a millisecond
            // amount from PlanBarSet.ChangeDayMill instead of by calendar fields.
            nowCal.add(Calendar.MILLISECOND, (int) PlanBarSet.ChangeDayMill(dateCounts));
        }
    }
    /**
     * 週情報取得
     * 
     * @param data
     * @param nowCal
     */
    public final void getNextWeeklyData(CalendarData data,Calendar nowCal){
        data.setNowRepeatCount(data.getNowRepeatCount()+1);
        // befindex is the current DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, and is looked up in
        // the sorted byDay list.
        int befindex = nowCal.get(Calendar.DAY_OF_WEEK);
        int nowWeek = data.getByDay().indexOf(befindex);
        if(nowWeek==-1){
            // 現在の曜日がBYDAYにない場合は最も近い曜日まで進める
            int dummy = -1;
            // Takes the smallest forward distance to any listed weekday: on a Tuesday (3) with
            // byDay [2, 6], Monday is 7-3+2 = 6 days away and Friday is 3, so 3 days are added.
            for(int index : data.getByDay()){
                int count = 0;
                if(befindex<index){
                    count = index-befindex;
                }else{
                    count = 7 - befindex+index;    
                }
                if(dummy == -1){
                    dummy = count;
                }else{
                    if(dummy > count){
                        dummy = count;
                    }
                }
            }
            if(dummy == 0){
                dummy = 7;
            }
            nowCal.add(Calendar.DATE, dummy);
        }
        else{
            // The next listed weekday, wrapping to the first entry after the last.
            int nextWeekCount = nowWeek+1;
            if(nextWeekCount>=data.getByDay().size()){
                nextWeekCount = 0;
            }
            // With INTERVAL set, when the next listed weekday lies at or before the current one in
            // the week order, the step crosses into a later week, so INTERVAL-1 whole weeks are
            // added first; a one-day list always takes this path.
            if(data.getInterval()!=0){
                // 今の日数がこれ以上のとき
                int dif1 = data.getByDay().get(nowWeek)-startWeekNumber;
                if(dif1<0){
                    dif1+=7;
                }
                int dif2 = data.getByDay().get(nextWeekCount)-startWeekNumber;
                if(dif2<0){
                    dif2+=7;
                }
                if(dif1>=dif2){
                    nowCal.add(Calendar.WEEK_OF_MONTH, data.getInterval()-1);
                }
            }
            int byday = data.getByDay().get(nextWeekCount);
            // Days to the next weekday, adding a week when it is not later: with byDay [2, 4] and
            // INTERVAL=2, a Wednesday moves 1 week plus 2+(7-4) = 5 days, to the Monday 12 days
            // later.
            int def = byday - data.getByDay().get(nowWeek);
            if(def<=0){
                def = byday + (7-data.getByDay().get(nowWeek));
            }
            nowCal.add(Calendar.DATE,def);
        }
        
        if(data.getAllDay()==1){
            DateUtil.doTimeZero(nowCal);
        }
    }
    /**
     * 月情報取得
     * @param data
     * @param nowCal
     */
    public final void getNextMonthlyData(CalendarData data,Calendar nowCal){
        // Weeks of the month are counted with Sunday as their first day, and the WEEK_OF_MONTH
        // sets below depend on that.
        nowCal.setFirstDayOfWeek(Calendar.SUNDAY);
        data.setNowRepeatCount(data.getNowRepeatCount()+1);
        // Day-of-month path, taken when the rule has BYMONTHDAY or when no BYDAY was parsed
        // (byMonthDay 0).
        if(data.getRrule().indexOf("BYMONTHDAY=")!=-1 || data.getByMonthDay()==0){
            // Without BYDAY or BYMONTHDAY the day of month of the start is used.
            int monthDay = data.getByMonthDay()!=0 ? data.getByMonthDay() : data.getStartTime().get(Calendar.DATE);
            if (monthDay<=nowCal.get(Calendar.DATE)){
                // When the target day is not after the current day, the day is set to 1 before
                // adding INTERVAL months, so adding a month to the 31st does not clamp into a
                // shorter month.
                nowCal.set(Calendar.DATE,1);
                int monthCount = 1;
                if(data.getInterval()!=0){
                    monthCount = data.getInterval();
                }
                nowCal.add(Calendar.MONTH,monthCount);
            }
            // Months too short for the target day are skipped by INTERVAL months: a day-31 rule
            // stepping from the 31st of January lands on the 1st of February, which is shorter, so
            // the loop moves on to March and sets the 31st.
            if (nowCal.getActualMaximum(Calendar.DATE)<monthDay){
                int monthCount = 1;
                if(data.getInterval()!=0){
                    monthCount = data.getInterval();
                }
                while(nowCal.getActualMaximum(Calendar.DATE)<monthDay){
                    nowCal.add(Calendar.MONTH,monthCount);

                }
                nowCal.set(Calendar.DATE,monthDay);
                
            }else{
                nowCal.set(Calendar.DATE,monthDay);
            }
        }else{
            // Weekday path: byMonthDay holds the DAY_OF_WEEK value and weekOfMonth holds the
            // ordinal from BYDAY.
            int weeks = data.getByMonthDay();
            int weekOfMonth = data.getWeekOfMonth();
            // weekOfMonth -1 (last weekday of month) advances by INTERVAL months (1 when unset).
            if (weekOfMonth ==-1){
                LogWriter.d("ReadContentData", "getNextMonthlyData step1="+nowCal.getTime().toGMTString());
                nowCal.add(Calendar.MONTH, data.getInterval()!=0 ? data.getInterval() : 1);
                int backup = nowCal.get(Calendar.MONTH);
                // After moving INTERVAL months, the target weekday in the month's last
                // Sunday-started week is chosen.
                weekOfMonth = nowCal.getActualMaximum(Calendar.WEEK_OF_MONTH);
                nowCal.set(Calendar.WEEK_OF_MONTH,weekOfMonth);
                LogWriter.d("ReadContentData", "getNextMonthlyData step2="+nowCal.getTime().toGMTString());
                nowCal.set(Calendar.DAY_OF_WEEK, weeks);
                // MAXのWeekがその月にない場合を考慮
                if(backup != nowCal.get(Calendar.MONTH)){
                    nowCal.set(Calendar.MONTH, backup);
                    nowCal.set(Calendar.WEEK_OF_MONTH,nowCal.getActualMaximum(Calendar.WEEK_OF_MONTH)-1);
                    nowCal.set(Calendar.DAY_OF_WEEK, weeks);
                    LogWriter.d("ReadContentData", "getNextMonthlyData step3-1="+nowCal.getTime().toGMTString());
                }
                LogWriter.d("ReadContentData", "getNextMonthlyData step3-2="+nowCal.getTime().toGMTString());
            }else{
                int monthCount = 1;
                if(data.getInterval()!=0){
                    monthCount = data.getInterval();
                }
                nowCal.add(Calendar.MONTH,monthCount);
                // From day 1 of the month INTERVAL months later, the week index is raised by one
                // when day 1 falls after the target weekday. For 2TU in a month whose 1st is a
                // Thursday (5 > 3), week 3 is set, which holds the second Tuesday when week 1 is
                // the week that holds day 1.
                nowCal.set(Calendar.DATE,1);
                int dayAdd = 0;
                if(nowCal.get(Calendar.DAY_OF_WEEK)>weeks){
                    dayAdd = -1;
                }
                nowCal.set(Calendar.WEEK_OF_MONTH,weekOfMonth-dayAdd);
                nowCal.set(Calendar.DAY_OF_WEEK,weeks);
            }
        }
    }
    /**
     * 年繰返しデータ取得
     * @param data
     * @param nowCal
     */
    public void getNextYearlyData(CalendarData data,Calendar nowCal){
        // Moves INTERVAL years, or 1 when INTERVAL is 0, then restores the start's month and day
        // of month.
        data.setNowRepeatCount(data.getNowRepeatCount()+1);
        int yearCounts = 1;
        if(data.getInterval()!=0){
            yearCounts = data.getInterval();
        }
        nowCal.add(Calendar.YEAR, yearCounts);
        // When the reached month is shorter than the start's day, as for a start on 29 February
        // reached in a non-leap year, whole INTERVAL-year steps repeat until the start's month has
        // that day, and then the day is set.
        if(nowCal.getActualMaximum(Calendar.DATE)<data.getStartTime().get(Calendar.DATE)){
            while(nowCal.getActualMaximum(Calendar.DATE)<data.getStartTime().get(Calendar.DATE)){
                nowCal.add(Calendar.YEAR, yearCounts);
                nowCal.set(Calendar.MONTH, data.getStartTime().get(Calendar.MONTH));
            }
            nowCal.set(Calendar.DATE,data.getStartTime().get(Calendar.DATE));
        }else{
            nowCal.set(Calendar.MONTH, data.getStartTime().get(Calendar.MONTH));
            nowCal.set(Calendar.DATE,data.getStartTime().get(Calendar.DATE));

        }
        if(data.getAllDay()==1){
            DateUtil.doTimeZero(nowCal);
        }
    }
}
