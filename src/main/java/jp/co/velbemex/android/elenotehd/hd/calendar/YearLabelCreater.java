/*
 * Turns the date range of each schedule or to-do into per-day marks on the month adapters of the
 * year view. createCalPosition posts one message for each day covered. The handler runs on the
 * thread whose Looper created it and appends the item's id and to-do flag to that day's lists in
 * the adapter for the message's month, then redraws that adapter.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.LabelCreater;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;

/**
 * ラベル描画処理クラス
 * スケジュールを別スレッドで描画するためのクラス
 */
public class YearLabelCreater extends LabelCreater {
	// 年カレンダーのラベル表示更新クラス

	/** 現在の年 */
	int mYear;
	/** アダプター保持用 */
	YearAdapter[] mAdapters;
	/** コンテキスト保持用 */
	Context mContext;

	/**
	 * ハンドラ
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the zero-based month and indexes mAdapters; arg2 is the day of the month and
			// indexes that adapter's per-day lists.
			int month = msg.arg1;
			int day = msg.arg2;
			Bundle data = msg.getData();
			long id = data.getLong("_id");
			boolean isTodo = data.getBoolean("isTodo");

			List<Long>[] scheduleCount = mAdapters[month].getScheduleCount();
			List<Boolean>[] isTodoFlugs = mAdapters[month]
					.getmScheduleIsTodoFlugs();
			
			// The lists have DayCount + 1 entries, so a day beyond the month's length is dropped.
			if (scheduleCount.length > day) {
				scheduleCount[day].add(id);
				isTodoFlugs[day].add(isTodo);
				mAdapters[month].notifyDataSetChanged();
			}
			
		}
	};

	/**
	 * コンストラクタ
	 * @param context カレンダーアクティビティのコンテキスト
	 * @param startTime 開始日時のカレンダー情報
	 * @param endTime　終了日時のカレンダー情報
	 * @param adapters アダプタークラスの配列
	 * @param year 更新対象の年
	 */
	public YearLabelCreater(Context context, 
			Calendar startTime, Calendar endTime, 
			YearAdapter[] adapters, int year) {
		super(context, null, startTime, endTime, context, null);
		this.mContext = context;
		mAdapters = adapters;
		mYear = year;
	}

	/**
	 * カレンダー情報の位置を設定し、ハンドラへ描画要求を発行する
	 * @param data カレンダーデータ
	 * @param startTime 表示する開始日時のカレンダー情報
	 * @param dataStartTime データの開始日時
	 * @param range 日数
	 */
	@Override
	public boolean createCalPosition(CalendarData data, Calendar startTime,
			Calendar dataStartTime, int range) {

		Calendar endTime = (Calendar) startTime.clone();

		endTime.add(Calendar.DATE, range);
		Calendar currentTime = (Calendar) startTime.clone();
		int mRange = range;

		// Sends one message for each of the range days from startTime: a range of 3 from 30
		// January sends (0, 30), (0, 31), (1, 1), because adding to DAY_OF_MONTH rolls into the
		// next month.
		for (int i = 0; i < mRange; i++) {
			Message msg = new Message();
			msg.arg1 = currentTime.get(Calendar.MONTH);
			msg.arg2 = currentTime.get(Calendar.DAY_OF_MONTH);
			Bundle bundle = new Bundle();
			bundle.putLong("_id", Long.parseLong(data.getId()));
			bundle.putBoolean("isTodo", data.isTodo());
			msg.setData(bundle);
			currentTime.add(Calendar.DAY_OF_MONTH, 1);
			handler.sendMessage(msg);
		}

		// Returns false after all messages are posted.
		return false;
	}

	@Override
	public void stopThreadCallback(long milliSeconds)
	{
		
	}
}
