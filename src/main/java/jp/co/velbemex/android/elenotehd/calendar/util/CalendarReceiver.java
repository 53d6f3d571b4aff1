/*
 * Reloads a CalendarView's data once a sync finishes. When a sync-state broadcast reports that
 * sync is no longer active, it calls startReadData and unregisters itself through the context it
 * was built with, so each registration handles one completed sync.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velbemex.android.elenotehd.calendar.view.CalendarView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class CalendarReceiver extends BroadcastReceiver {

    CalendarView calendarView;
    Context context;

    public CalendarReceiver(Context context, CalendarView cView) {

        calendarView = cView;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 同期のステートをモバイルデバイスから受取
        if (intent.getAction().equals("android.intent.action.SYNC_STATE_CHANGED")) {
            // A broadcast without the active extra counts as inactive and also triggers the
            // reload.
            boolean isActive = intent.getBooleanExtra("active", false);
            if (!isActive) {

                // 終了時、リソース更新
                updateSyncState();
            }
        }
    }

    private void updateSyncState() {
        LogWriter.d("test3", "updateSyncState");
        calendarView.startReadData();
        // リソース更新後開放
        context.unregisterReceiver(this);
    }
}
