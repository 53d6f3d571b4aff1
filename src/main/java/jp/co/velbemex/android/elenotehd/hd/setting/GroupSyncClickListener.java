/*
 * Starts a manual, download-only sync of the device calendars. Beforehand it registers a
 * GroupReceiver for sync state changes so the group fragment's callback can react as the sync
 * progresses.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.ContentResolver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import jp.co.velbemex.android.elenotehd.calendar.util.GroupReceiver;

class GroupSyncClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarGroup group;

    GroupSyncClickListener(SettingActivity.SettingCalendarGroup group) {
        this.group = group;
    }

    public void onClick(View v) {
        String calendarUrl;
        int osVersionInt = Integer.parseInt(Build.VERSION.SDK);
        // Before Froyo (API 8) the calendar provider used the authority calendar, and later
        // com.android.calendar. For example, an SDK value of 7 selects the older URI.
        if (osVersionInt < Build.VERSION_CODES.FROYO) {
            calendarUrl = "content://calendar/calendars";
        } else {
            calendarUrl = "content://com.android.calendar/calendars";
        }
        Uri calUri = Uri.parse(calendarUrl);
        Bundle extras = new Bundle();
        // A manual request syncs regardless of automatic sync settings, and setting upload to
        // false asks only to pull data down.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        // The receiver is stored on the group fragment's mReceiver and registered before
        // startSync, so the first state change after the request is caught.
        this.group.mReceiver = new GroupReceiver(SettingActivity.mContext, this.group.callback);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SYNC_STATE_CHANGED");
        SettingActivity.mContext.registerReceiver(this.group.mReceiver, intentFilter);
        SettingActivity.mContext.getContentResolver().startSync(calUri, extras);
    }
}
