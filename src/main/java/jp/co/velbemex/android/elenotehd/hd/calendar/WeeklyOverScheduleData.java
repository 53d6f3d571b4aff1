/*
 * Keeps one WeeklyCursorData in a single shared instance created at class load, so every caller of
 * getINSTANCE sees the same value until clear sets it back to null.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

public class WeeklyOverScheduleData {
    
    private static WeeklyOverScheduleData INSTANCE = new WeeklyOverScheduleData();
    
    
    public static WeeklyOverScheduleData getINSTANCE(){
        return INSTANCE;
    }
    
    private WeeklyCursorData mWeekCursorData;
    
    public void setWeekCursorData(WeeklyCursorData cursor){
        this.mWeekCursorData = cursor;
    }
    
    public WeeklyCursorData getWeekCursorData(){
        return mWeekCursorData;
    }

    public void clear(){
        mWeekCursorData = null;
    }

}
