/*
 * Applies the storage location picked in the save-location pane. When chkRunning is set, it scans
 * the running tasks and refuses the change with an alert if one of them has its base activity in a
 * specific other package. Otherwise it stores "local" or "google" in the app's private preferences
 * and asks the widget update service to refresh. It then either starts holiday loading during
 * first setup, or checks CalendarViews for a view stored at the new location: it opens the view
 * editor if none exists and otherwise records the first one found as current. The activity's
 * result is set to OK on every path.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.List;

import jp.co.velbemex.android.elenotehd.LoadHolidayActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.EditCalendarViewActivity;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

class SaveLocationClickListener implements View.OnClickListener {
    final SettingActivity.SettingSaveLocation location;

    SaveLocationClickListener(SettingActivity.SettingSaveLocation location) {
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        boolean changeFlg = true;
        if(location.chkRunning) {
            ActivityManager actManager = (ActivityManager)
                    location.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for up to 256 running tasks; changeFlg stays false once any listed task
            // matches, and every matching task in the list shows its own alert.
            List<ActivityManager.RunningTaskInfo> taskInfo = actManager.getRunningTasks(256);
            for (ActivityManager.RunningTaskInfo ti : taskInfo) {
                if(ti.baseActivity.getPackageName().equals("jp.co.velbemex.android.shukatsu")) {
                    changeFlg = false;

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.mContext);
                    builder.setMessage(R.string.alert_change_save_location);
                    builder.setPositiveButton(R.string.close, null);
                    builder.create().show();
                }
            }
        }
        if(changeFlg) {
            int id = location.group.getCheckedRadioButtonId();

            SharedPreferences settings = SettingActivity.mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            // Only the loc_velbemex button maps to "local". Any other checked id, including none,
            // stores "google".
            if(id == R.id.loc_velbemex) {
                edit.putString("save_location", "local");
            } else {
                edit.putString("save_location", "google");
            }
            // commit stores the value before the widget refresh and before the query below reads
            // it back.
            edit.commit();
            // ウィジェットの更新を要求
            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            location.getActivity().startService(intentWidgetService);


            // The first_settings extra on the launching intent marks the initial setup flow, which
            // goes on to holiday loading instead of checking calendar views; the flag passed on
            // comes from the stored preference, defaulting to false.
            if(location.getActivity().getIntent().getBooleanExtra("first_settings", false)) {
                Intent intent = new Intent(SettingActivity.mContext, LoadHolidayActivity.class);
                intent.putExtra("first_settings", settings.getBoolean("first_settings", false));
                location.startActivity(intent);
            } else {
                ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Matches rows whose save_location equals the stored value, quoted inside the
                // selection string; for example "local" gives the selection save_location='local'.
                Cursor cursor = db.query("CalendarViews",
                        null,
                        "save_location" + "=" + "'"
                        + settings.getString("save_location", "google") + "'",
                        null, null, null, null, null);
                // A null cursor and an empty one are handled alike: the user is sent to create a
                // calendar view for the new location.
                if (cursor == null
                        || cursor.getCount() < 1) {
                    // 選択した保存先にカレンダービューなし
                    if(cursor != null) {
                        cursor.close();
                    }
                    db.close();
                    Intent intent = new Intent(SettingActivity.mContext, EditCalendarViewActivity.class);
                    intent.putExtra("first_settings", settings.getBoolean("first_settings", false));
                    location.startActivity(intent);
                } else {
                    // 選択した保存先にカレンダービューあり
                    if (cursor.moveToNext()) {
                        // Only the first matching row is read, and its _id is saved as
                        // current_calendar_view.
                        edit = settings.edit();
                        edit.putInt("current_calendar_view", cursor.getInt(cursor.getColumnIndex("_id")));
                        edit.commit();
                    }
                    cursor.close();
                    db.close();
                }
            }
        }
        // Set even when the change was refused, so the caller gets RESULT_OK on both paths.
        location.getActivity().setResult(Activity.RESULT_OK);
    }
}
