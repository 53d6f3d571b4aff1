package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Receiver registered at runtime that tells callback once a calendar sync has finished, so that
 * the group list is read again.
 * Unlike CalendarReceiver it does not unregister itself: the screens that keep a reference to it
 * unregister it when they pause.
 */
public class GroupReceiver extends BroadcastReceiver {

    /**
     * Messages run on the thread that owns this Handler, where the group list is read again.
     */
    Handler callback;
    Context context;

    public GroupReceiver(Context context, Handler callback) {

        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 同期のステートをモバイルデバイスから受取
        if (intent.getAction().equals("android.intent.action.SYNC_STATE_CHANGED")) {
            boolean isActive = intent.getBooleanExtra("active", false);
            // A missing "active" extra counts as finished.
            if (!isActive) {
                // 終了時、グループ一覧を更新
                LogWriter.d("GroupReceiver", "sync finished");
                // Every finished-sync broadcast sends message 0, so repeated syncs cause repeated
                // reloads.
                callback.sendEmptyMessage(0);
            }
        }
    }
}
