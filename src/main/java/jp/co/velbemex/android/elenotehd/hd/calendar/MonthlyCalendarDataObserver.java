package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.content.Context;
import android.text.format.Time;

import java.util.Observable;
import java.util.Observer;

import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.CalendarDataUpdateState;
import jp.co.velbemex.android.elenotehd.hd.DateUtilDataUpdateState;

public class MonthlyCalendarDataObserver implements Observer {
    Context resourceContext;
    private MonthlyCalendarView monthlyCalendarView;
    public MonthlyCalendarDataObserver(MonthlyCalendarView calendarView) {
        monthlyCalendarView = calendarView;
    }
    @Override
    public void update(Observable observable, Object data) {
        
        if (data instanceof CalendarDataUpdateState) {
            CalendarDataUpdateState cDataUpdateState = (CalendarDataUpdateState)data;
            int updateData = cDataUpdateState.getUpdateData();
            boolean isTodo = cDataUpdateState.isTODO();            
            // State 2 only deletes, state 1 deletes then refreshes, and any other state only
            // refreshes, so under state 1 the old label goes before the new one is drawn.
            if (cDataUpdateState.getUpdateState() == 2
                || cDataUpdateState.getUpdateState() == 1) {
                if (!isTodo) {
                    this.monthlyCalendarView.deleteLabel(updateData);
                } else {
                    this.monthlyCalendarView.deleteTodoLabel(updateData);
                }
            }           

            if (cDataUpdateState.getUpdateState() != 2) {
                if (!isTodo) {
                    this.monthlyCalendarView.updateData(updateData);
                } else {
                    this.monthlyCalendarView.updateTodoData(updateData);
                }
            }
            
        } else if (data instanceof DateUtilDataUpdateState) {
            DateUtilDataUpdateState dataUpdateState = (DateUtilDataUpdateState)data;
            // The update date is read as milliseconds into a UTC Time, so its day fields come out
            // in UTC whatever the device zone.
            Time time = new Time();
            time.timezone = Time.TIMEZONE_UTC;
            time.set(dataUpdateState.getUpdateDate());
            if (dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_HOLIDAY) {
                
                // The day is marked a holiday when the state is STATE_UPDATE and unmarked for any
                // other state.
                this.monthlyCalendarView.setHoliday(time, (DateUtilDataUpdateState.STATE_UPDATE == dataUpdateState.getUpdateState()));
            } else if (dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_COLOR) {
                int color = dataUpdateState.getUpdateData();
                if (dataUpdateState.getUpdateState() == DateUtilDataUpdateState.STATE_DELETE) {
                    // On delete, -1 is passed instead of the stored colour.
                    color = -1;
                }
                this.monthlyCalendarView.setColor(time, color);
                
            }
            
           
        }


    }

}
