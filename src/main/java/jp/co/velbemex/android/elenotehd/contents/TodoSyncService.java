package jp.co.velbemex.android.elenotehd.contents;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 自動同期起動用サービスクラス
 */
public class TodoSyncService extends Service {
	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onStart(Intent intent, int startid) {
		LogWriter.d("todo", "todo syncService start time=" + new Date().toLocaleString());
		TodoSyncTask task = new TodoSyncTask(this);
		Object[] objects = {new Integer(4), new ServiceSyncObserver()};
		task.execute(objects);
	}

	public class ServiceSyncObserver extends TodoSyncObserver {
		public static final String INTENT_ACTION_SYNC = "jp.co.velbemex.android.intent.action.todo_sync";

		@Override
		public void refresh(Integer param) {
			// stopSelf runs only once the result has arrived, which keeps the service alive while
			// the task runs.
			stopSelf();
			// todoWidgetの更新
			Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
			startService(intentWidgetService);
			Intent broadcastActivity  = new Intent();
			broadcastActivity.setAction(INTENT_ACTION_SYNC);
			LogWriter.d("todo", "todoSyncService sencBroadcast");
			sendBroadcast(broadcastActivity);
		}
	}
}
