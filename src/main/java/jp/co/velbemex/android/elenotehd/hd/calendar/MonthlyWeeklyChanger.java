/*
 * Keeps the calendar's monthly-or-weekly mode in a static flag exposed through a shared instance.
 * Each call to setNowMonthWeek notifies the one registered listener, even when the value does not
 * change.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.FragmentTransaction;
import android.os.Handler;

import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;

public class MonthlyWeeklyChanger {

	private static MonthlyWeeklyChanger instance = new MonthlyWeeklyChanger();

	/**
	 * True means monthly mode and is the start value; because it is static, it survives
	 * replacement of the shared instance through setInstance.
	 */
	private static boolean nowMonthWeek = true;

	MonthlyWeeklyChangeListener mListener;
	MonthlyCalendarFragment MCFragment;
	WeeklyCalendarFragment WCFragment;

	FragmentTransaction MCFTrans;
	FragmentTransaction WCFTrans;

	private Handler mHandler;

	/**
	 * インスタンスをセットする
	 */
	public static void setInstance(MonthlyWeeklyChanger ins) {
		instance = ins;
	}

	/**
	 * インスタンス取得
	 */
	public static MonthlyWeeklyChanger getInstance() {

		return instance;
	}

	public void setNowMonthWeek(boolean flag) {
		nowMonthWeek = flag;
		if (mListener != null) {
			mListener.changed();
		}
	}

	public boolean isNowMonthWeek() {
		return nowMonthWeek;
	}

	/**
	 * ハンドラ登録
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * リスナー登録
	 */
	public void addListener(MonthlyWeeklyChangeListener listener) {
		mListener = listener;
	}

	/**
	 * リスナー削除
	 */
	public void removeListener() {
		mListener = null;
	}

}
