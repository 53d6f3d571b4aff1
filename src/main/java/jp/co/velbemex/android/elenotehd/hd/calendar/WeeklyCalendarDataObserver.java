package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.text.format.Time;

import java.util.Observable;
import java.util.Observer;

import jp.co.velbemex.android.elenotehd.hd.CalendarDataUpdateState;
import jp.co.velbemex.android.elenotehd.hd.DateUtilDataUpdateState;

public class WeeklyCalendarDataObserver implements Observer{

	WeeklyCalendarFragmentView mWeeklyCalendarFragmentView;
	
	public WeeklyCalendarDataObserver(WeeklyCalendarFragmentView view) {
        mWeeklyCalendarFragmentView = view;
    }
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof CalendarDataUpdateState){
			CalendarDataUpdateState cDataUpdateState = (CalendarDataUpdateState)data;
			int id = cDataUpdateState.getUpdateData();
			boolean isTodo = cDataUpdateState.isTODO();
			if( cDataUpdateState.getUpdateState() == 2
					|| cDataUpdateState.getUpdateState() == 1 ){
				if( !isTodo ){
					mWeeklyCalendarFragmentView.delete(cDataUpdateState.getDeletedScheduleData());
				}else{
					mWeeklyCalendarFragmentView.updateTodo(id);
				}
			}
			if( cDataUpdateState.getUpdateState() != 2 ){
				if( !isTodo ){
					mWeeklyCalendarFragmentView.update(id);
				}else{
					mWeeklyCalendarFragmentView.updateTodo(id);
				}
			}
		}else if(data instanceof DateUtilDataUpdateState){
			DateUtilDataUpdateState dataUpdateState = (DateUtilDataUpdateState)data;
			Time time = new Time();
			// The date is read in UTC; holidays are set only for STATE_UPDATE, and a deleted color
			// is passed on as -1.
			time.timezone = Time.TIMEZONE_UTC;
			time.set(dataUpdateState.getUpdateDate());
			if( dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_HOLIDAY ){
				mWeeklyCalendarFragmentView.setHoliday(time, (DateUtilDataUpdateState.STATE_UPDATE == dataUpdateState.getUpdateState()) ? true : false);
			}else if( dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_COLOR ){
				int color = dataUpdateState.getUpdateData();
				if( dataUpdateState.getUpdateState() == DateUtilDataUpdateState.STATE_DELETE ){
					color = -1;
				}
				mWeeklyCalendarFragmentView.setColor(time, color);
			}
		}
	}

}
