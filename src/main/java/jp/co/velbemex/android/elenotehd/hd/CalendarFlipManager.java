/*
 * Keeps, in the shared instance returned by getInstance, the id of the calendar view currently
 * shown as one of the _FLIP_ID constants, and logs each write and read.
 */
package jp.co.velbemex.android.elenotehd.hd;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class CalendarFlipManager {

	/**
	 * インスタンス
	 */
	private static final CalendarFlipManager INSTANCE = new CalendarFlipManager();
	/**
	 * カレンダーView ID
	 */
	public static final int YEAR_FLIP_ID = 0;
	public static final int MONTHLY_FLIP_ID = 1;
	public static final int WEEKLY_FLIP_ID = 2;
	public static final int DAILY_FLIP_ID = 3;
	public static final int NON_FLIP_ID = -1;

	/**
	 * フィールド
	 */
	private int mViewId;

	public CalendarFlipManager() {
	}

	public static CalendarFlipManager getInstance() {
		return INSTANCE;
	}

	public void setmViewId(int mViewId) {
		this.mViewId = mViewId;
		LogWriter.d("test","1mViewId = " + mViewId);
	}

	/**
	 * Until setmViewId is called this returns 0, the same value as YEAR_FLIP_ID.
	 */
	public int getmViewId() {
		LogWriter.d("test","2mViewId = " + mViewId);
		return mViewId;
	}
}
