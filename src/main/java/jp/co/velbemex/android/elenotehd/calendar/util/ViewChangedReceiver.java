/*
 * Reacts to the calendar-view-changed broadcast by steering the DesignManager it was built with:
 * it sets a start date, flips to the next or previous page, opens the design change dialog, or
 * redraws. Building the receiver also reloads the calendar views, and it redraws at once if the
 * saved current view differs from the one the manager held before the reload.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * カレンダーの表示が変更となった時にブロードキャストを
 *	受け取るクラス
 * 表示・・・変更ダイアログの表示
 * 移動・・・移動
 * その他・・・設定の再読み込み⇒再描画
 */

public class ViewChangedReceiver extends BroadcastReceiver {

	public static final String ACTION = "jp.co.velbemex.android.elenotehd.ACTION_CALENDARVIEW_CHANGED";

	//	プリファレンス関連
	private static final String PREF_NAME = "jp.co.velbemex.android.elenotehd.preference";
	private static final String CURRENT_CALENDAR_VIEW = "current_calendar_view";
	private static final String CURRENT_CALENDAR_VIEW_PACKAGE = "current_calendar_view_package";

	DesignManager designManager = null;

	public ViewChangedReceiver(final DesignManager designManager, final Context context) {
		this.designManager = designManager;

		// The id and package are read before reloadCalendarViews so they can be compared with the
		// saved preferences afterwards.
		int backupId = designManager.getCurrentData().getId();
		String backupPackage = designManager.getCurrentData().getPackageName();

		//	設定を読み込むための資源を取得
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME
				, Context.MODE_PRIVATE);

		designManager.reloadCalendarViews();

		//	保存されている現在のビューのindex、パッケージ名が変わっていれば再描画
		if (backupId != pref.getInt(CURRENT_CALENDAR_VIEW, 1)
				|| !backupPackage.equals(pref.getString(CURRENT_CALENDAR_VIEW_PACKAGE, null))) {
			LogWriter.d("DesignManager"," designManager.refreshView(); backupPackage=" + backupPackage + " now=" + pref.getString(CURRENT_CALENDAR_VIEW_PACKAGE, null));
			designManager.refreshView();
		}
	}

	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent == null) {
			return;
		}
		if (!intent.getAction().equals(ACTION)) {
			return;
		}
		String moved = intent.getStringExtra("move");
		String showed = intent.getStringExtra("show");
		boolean refresh = intent.getBooleanExtra("refresh", false);
		// The start date is applied before any move or redraw, so a flip or refresh works from the
		// new date. A value of -1 means no date was sent.
		Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long startMillis = intent.getLongExtra("startDate", -1);

		if (startMillis != -1) {
			nowCal.setTimeInMillis(startMillis);
			designManager.setNowCal(nowCal);
		}
		// Only one branch runs: move wins over show, and show wins over refresh. An unknown move
		// or show value does nothing. Without either extra, refresh true and refresh false both
		// redraw.
		if (moved != null) {
			if (moved.equals("next")) {
				designManager.onUpFlip();
			}
			if (moved.equals("prev")) {
				designManager.onDownFlip();
			}
		} else if (showed != null) {
			if (showed.equals("view_dialog")) {
				designManager.showDesignChangeDialog();
			}
		} else if (refresh) {
			designManager.refreshView();
		} else {
			designManager.refreshView();
		}

	}
}
