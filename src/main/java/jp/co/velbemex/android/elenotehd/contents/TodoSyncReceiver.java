package jp.co.velbemex.android.elenotehd.contents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 自動同期起動周期Receiverクラス
 */
public class TodoSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        if (preference.getBoolean("auto_chk", false)) {
            PendingIntent sender = PendingIntent.getService(context, 0, new Intent(context, TodoSyncService.class), 0);
            // The default here is 0 rather than the settings screen's two minutes, so no alarm is
            // set until a period has been saved.
            long interval = preference.getLong("auto_time", 0);
            if (interval != 0) {
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, sender);
            }
        }
    }
}
