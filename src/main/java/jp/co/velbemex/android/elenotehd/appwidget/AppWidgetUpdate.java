/*
 * Started service that, for each code in WidgetUpdater.WIDGET_CODE_LIST, finds the placed widgets
 * of that code's provider class and gives them freshly drawn views from
 * BaseAppWidgetProvider.createViews, then stops.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 
 * <p>クラス名　  : ウィジェット更新サービス</p>
 * データが変わったとき（アクション jp.co.velbemex.android.elenotehd.AppWidgetUpdate）に、
 * 置かれているすべてのウィジェットを描き直す。
 * 
 */
public class AppWidgetUpdate extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context ctx = getApplicationContext();
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		for (int widgetCode : WidgetUpdater.WIDGET_CODE_LIST) {
			WidgetUpdater updater = BaseAppWidgetProvider.createUpdater(ctx, widgetCode);
			int[] ids = manager.getAppWidgetIds(new ComponentName(ctx, updater.getWidgetClassName()));
			// Codes with no placed widget are skipped, so no bitmap is drawn for them.
			if (ids != null && ids.length > 0) {
				manager.updateAppWidget(ids, BaseAppWidgetProvider.createViews(ctx, widgetCode, updater));
			}
		}
		// Stops unless a newer start request is pending; START_NOT_STICKY means the service is not
		// restarted after being killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
