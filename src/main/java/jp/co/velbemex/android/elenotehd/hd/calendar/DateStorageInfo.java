/*
 * Holds, in one process-wide instance, the state the calendar screens pass between each other: the
 * current Activity, Handler, application and result Intent, the month, year, week and day
 * fragments and details view, the selected item and start time, touch-down coordinates, shared
 * views, the daily adapter with its data list and position, and several mode flags. Apart from
 * getInstance, every method is a plain getter or setter over one field, with no checks, copying or
 * synchronisation. A value stays as last set by any caller until overwritten.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.hd.ActivityInterface;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.YearCalendarFragment;

public class DateStorageInfo {

    /**
     * Created eagerly when the class is loaded, so getInstance never returns null and needs no
     * locking.
     */
    private static DateStorageInfo instance = new DateStorageInfo();

    /**
     * mNum and mStartTime start at -1 and mUTCFlg at false until setSelectnum, setSelectStartTime
     * and setSelectUTCFlg run; callers reading them earlier get these defaults.
     */
    private int mNum = -1;
    private long mStartTime = -1;
    private boolean mUTCFlg = false;
    /**
     * Stored by reference: the list given to setJumpUriList is the same object getJumpUriList
     * returns, so later changes made through either side are seen by both.
     */
    private List<String> mJumpUriList;
    private LinearLayout mInfoMainLayout;
    private MonthlyCalendarFragment mMCF;
    private YearCalendarFragment mYCF;
    private DetailsSchedule mDS;
    private float mDownX;
    private float mDownY;
    private WeeklyCalendarFragment mWCF;
    private DayScheduleFragment mDCF;
    /**
     * Accessed only through seYearArrow and geYearArrow, spelt as they are.
     */
    private  android.widget.ImageView sYearArrow;
    private ActivityInterface mAInterface;
    /**
     * Activity and view references set here stay reachable from the static instance until a setter
     * replaces them; null is accepted and simply stored.
     */
    private Activity mActivity;
    private Intent mIntent;
    /**
     * mSDFlg, mAnimFlg and mWeekFlipFlg start false and are accessed through setSelectDay and
     * getSelectDay, setAnimationFlg and getAnimationFlag, and setmWeekFlipFlg and ismWeekFlipFlg.
     */
    private boolean mSDFlg = false;
    private boolean mAnimFlg = false;
    private boolean mWeekFlipFlg = false;
    private DailyCalendarAdapter mAdapter;
    private List<CalendarData> mCalList;
    private int mPosition;
    private CalendarData mCalendarData;
    private View mActiveView;
    private Handler mHandler;
    private View mView;
    private EleNoteApplication mAPP;
    private boolean isTodo = false;

    public static DateStorageInfo getInstance() {
        return instance;
    }

    public void setActivityContext(Activity context) {
        this.mActivity = context;
    }

    public void setHandler(Handler handler){
        this.mHandler = handler;
    }
    
    public void setActivityInterface(ActivityInterface Ainterface) {
        this.mAInterface = Ainterface;
    }

    public void setResultIntent(Intent intent) {
        this.mIntent = intent;
    }

    public void setApplication (EleNoteApplication app) {
    	this.mAPP = app;
    }
    
    public Activity getActivityContext() {
        return this.mActivity;
    }

    public Handler getHandler(){
        return this.mHandler;
    }
    
    public ActivityInterface getActivityInterface() {
        return this.mAInterface;
    }

    public Intent getResultIntent() {
        return this.mIntent;
    }

    public EleNoteApplication getApplication(){
    	return this.mAPP;
    }
    
    public void setSelectnum(int num) {
        this.mNum = num;
    }

    public void setSelectStartTime(long starttime) {
        this.mStartTime = starttime;
    }

    public void setSelectUTCFlg(boolean flg) {
        this.mUTCFlg = flg;
    }

    public int getSelectnum() {
        return this.mNum;
    }

    public long getSelectStartTime() {
        return this.mStartTime;
    }

    public boolean getSelectUTCFlg() {
        return this.mUTCFlg;
    }

    public List<String> getJumpUriList() {
        return mJumpUriList;
    }

    public LinearLayout getInfoMainLayout() {
        return mInfoMainLayout;
    }

    public void setmMCF(MonthlyCalendarFragment mcf) {
        this.mMCF = mcf;
    }

    public MonthlyCalendarFragment getmMCF() {
        return this.mMCF;
    }

    public void setmYCF(YearCalendarFragment ycf) {
        this.mYCF = ycf;
    }

    public YearCalendarFragment getmYCF() {
        return this.mYCF;
    }

    public void setmDS(DetailsSchedule ds) {
        this.mDS = ds;
    }

    public DetailsSchedule getmDS() {
        return this.mDS;
    }

    public void setmWCF(WeeklyCalendarFragment wcf) {
        this.mWCF = wcf;
    }

    public WeeklyCalendarFragment getmWCF() {
        return this.mWCF;
    }

    public void setmDCF(DayScheduleFragment dcf) {
        this.mDCF = dcf;
    }

    public DayScheduleFragment getmDCF() {
        return this.mDCF;
    }

    public void seYearArrow(ImageView yearArrow) {
        this.sYearArrow = yearArrow;
    }

    public ImageView geYearArrow() {
        return this.sYearArrow;
    }

    /**
     * Stores the value that getInfoMainLayout returns.
     */
    public void setInfoLayoutMain(LinearLayout relativeLayout) {
        this.mInfoMainLayout = relativeLayout;
    }

    public void setJumpUriList(List<String> list) {
        this.mJumpUriList = list;
    }

    /**
     * Touch-down coordinates are stored as raw floats and start at 0; nothing here resets them, so
     * they keep the last values set.
     */
    public void setmDownX(float mDownX) {
        this.mDownX = mDownX;
    }

    public void setmDownY(float mDownY) {
        this.mDownY = mDownY;
    }

    public float getmDownX() {
        return this.mDownX;
    }

    public float getmDownY() {
        return this.mDownY;
    }

    public void setSelectDay(boolean flg) {
        this.mSDFlg = flg;
    }

    public boolean getSelectDay() {
        return this.mSDFlg;
    }

    public void setAnimationFlg(boolean flg) {
        this.mAnimFlg = flg;
    }

    public boolean getAnimationFlag() {
        return this.mAnimFlg;
    }

    public void setAdapter(DailyCalendarAdapter adapter) {
        this.mAdapter = adapter;
    }

    public DailyCalendarAdapter getAdapter() {
        return this.mAdapter;
    }

    public void setCalendarDataList(List<CalendarData> calList) {
        this.mCalList = calList;
    }

    public List<CalendarData> getCalendarDataList() {
        return this.mCalList;
    }

    /**
     * mPosition starts at 0, not -1 like mNum, so an unset position cannot be told apart from the
     * first item.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public void setCalendarData(CalendarData calendarData) {
        this.mCalendarData = calendarData;
    }

    public CalendarData getCalendarData() {
        return this.mCalendarData;
    }

    public void setActiveView(View activeView) {
        this.mActiveView = activeView;
    }

    public View getActiveView() {
        return this.mActiveView;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public View getView() {
        return this.mView;
    }

    
	public void setmWeekFlipFlg(boolean mWeekFlipFlg) {
		this.mWeekFlipFlg = mWeekFlipFlg;
	}
	public boolean ismWeekFlipFlg() {
		return mWeekFlipFlg;
	}

    public boolean isTodo() {
        return isTodo;
    }

    /**
     * isTodo starts false; this just overwrites the shared value for every screen that reads it.
     */
    public void setTodo(boolean isTodo) {
        this.isTodo = isTodo;
    }
    
}
