package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Save handler for a calendar group. An empty name only shows a toast and writes nothing.
 */
class SettingActivity$SettingEditCalendarGroup$2
        implements View.OnClickListener {
    final SettingActivity.SettingEditCalendarGroup group;

    SettingActivity$SettingEditCalendarGroup$2(SettingActivity.SettingEditCalendarGroup group) {
        this.group = group;
    }

    public void onClick(View view) {

        if (!(TextUtils.isEmpty(group.groupEdit.getText()))) {


            ContentDBHelper helper = new ContentDBHelper(SettingActivity.mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            int newColor = group.colorPicker.getCurrentColor();
            // A redraw is requested only when the color differs from the one recorded when the
            // picker was opened.
            if (newColor != group.oldColor) {
                SettingActivity.reDrawReq = true;
            }

            ContentValues groupValues = new ContentValues();
            groupValues.put("name", group.groupEdit.getText().toString());
            groupValues.put(group.columnNameManager.getGroupTable()
                    .COLUMN_NAME_DISPLAY_NAME_STRING, group.groupEdit.getText().toString());
            groupValues.put(group.columnNameManager.getGroupTable()
                    .COLUMN_NAME_COLOR_STRING, group.colorPicker.getCurrentColor());
            groupValues.put(group.columnNameManager.getGroupTable()
                    .COLUMN_NAME_ACCESS_LEVEL_STRING, Calendars.CAL_ACCESS_OWNER);
            groupValues.put("timezone", TimeZone.getDefault().getDisplayName());

            // An "id" argument of -1 means a new group; any other value updates the row with
            // group.id.
            Bundle b = group.getArguments();
            int value = b.getInt("id", -1);
            if (value != -1) {
                // update
                db.update("Calendars",
                        groupValues, "_id=" + group.id, null);
            } else {
                // insert
                group.id = (int) db.insert("Calendars", null, groupValues);

                // After the insert, the new row id is copied into its "url" column. This needs the
                // id that insert returned, so it cannot be part of the first write.
                ContentValues u = new ContentValues();
                u.put("url", group.id);

                db.update("Calendars",
                        u, "_id=" + group.id, null);
            }
            // The result goes to the caller before the back stack is popped and the widgets are
            // refreshed.
            group.mInterface.setOkResult(group.id, group.groupEdit.getText().toString(),
                    group.colorPicker.getCurrentColor());
            LogWriter.d(SettingActivity.LOGTAG, "### settingEditCalendarGroup popBack saveButton");
            FragmentManager fm =group.getFragmentManager();
            fm.popBackStack();

            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            group.getActivity().startService(intentWidgetService);
            db.close();
        } else {
            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.group_no_name_alert, Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
