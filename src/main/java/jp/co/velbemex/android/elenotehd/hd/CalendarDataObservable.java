/*
 * Extends java.util.Observable so that adding an observer replaces any earlier one of the same
 * class, and so that the monthly and weekly calendar observers are not registered together. It
 * also makes every notifyObservers call reach the observers without a separate setChanged call. A
 * private list mirrors the observers given to the superclass so they can be matched by class name.
 */
package jp.co.velbemex.android.elenotehd.hd;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyCalendarDataObserver;
import jp.co.velbemex.android.elenotehd.hd.calendar.WeeklyCalendarDataObserver;

public class CalendarDataObservable extends Observable {
    /**
     * Only addObserver updates this list; deleteObserver and deleteObservers are not overridden
     * here, so they change the superclass registry alone.
     */
    private List<Observer> observerList = new ArrayList<Observer>();
    
    @Override
    public void addObserver(Observer observer){
        // 同クラスのリスナーは上書きするため
        // 先に同クラスのobserverがあれば削除しておく
        int deleteNo = -1;
        // Class names are compared, not instances, so adding a second instance of an observer
        // class replaces the earlier one instead of adding another.
        for (int no = 0; no < observerList.size(); no++) {
            String addedName = observer.getClass().getName();
            String existedName = observerList.get(no).getClass().getName();
            if (addedName.equals(existedName)) {
                deleteNo = no;
            }
        }
        if (deleteNo != -1) {
            super.deleteObserver(observerList.get(deleteNo));
            observerList.remove(deleteNo);
        }
        
        // 月カレンダーと週カレンダーのobserverは
        // どちらか片方だけをリスナーに登録させるようにするため
        // 先に異なる方のobserverがあれば削除しておく
        deleteNo = -1;
        // Example: adding a WeeklyCalendarDataObserver while a MonthlyCalendarDataObserver is
        // registered removes the monthly one first, so only the weekly observer receives later
        // notifications.
        if (observer.getClass().getName().equals(MonthlyCalendarDataObserver.class.getName())) {
            for (int no = 0; no < observerList.size(); no++) {
                String existedName = observerList.get(no).getClass().getName();
                if (existedName.equals(WeeklyCalendarDataObserver.class.getName())) {
                    deleteNo = no;
                }
            }
            if (deleteNo != -1) {
                super.deleteObserver(observerList.get(deleteNo));
                observerList.remove(deleteNo);
            }
        } else if (observer.getClass().getName().equals(WeeklyCalendarDataObserver.class.getName())) {
            for (int no = 0; no < observerList.size(); no++) {
                String existedName = observerList.get(no).getClass().getName();
                if (existedName.equals(MonthlyCalendarDataObserver.class.getName())) {
                    deleteNo = no;
                }
            }
            if (deleteNo != -1) {
                super.deleteObserver(observerList.get(deleteNo));
                observerList.remove(deleteNo);
            }
        }
        
        super.addObserver(observer);
        observerList.add(observer);
    }
    
    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable notifies only when its changed flag is set and clears the flag
        // afterwards, so setting it here makes every call deliver the data.
        setChanged();
        super.notifyObservers(data);
    }
}
