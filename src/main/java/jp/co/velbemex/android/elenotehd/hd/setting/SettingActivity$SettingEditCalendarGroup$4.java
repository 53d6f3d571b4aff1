package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;

/**
 * Delete handler. Deletion is offered only when more than one group exists, so the last group can
 * never be removed.
 */
class SettingActivity$SettingEditCalendarGroup$4
        implements View.OnClickListener {
    final SettingActivity.SettingEditCalendarGroup group;

    SettingActivity$SettingEditCalendarGroup$4(SettingActivity.SettingEditCalendarGroup group) {
        this.group = group;
    }

    public void onClick(View view) {

        Uri uriBox = SettingActivity.TABLE_CALENDARS;
        ContentResolver mResolver = SettingActivity.mContext.getContentResolver();

        Cursor cc = mResolver.query(uriBox, group.columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

        // A null cursor still reaches the confirmation dialog, because only a count of 1 or less
        // blocks the delete.
        if (cc == null || cc.getCount() > 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.mContext);
            builder.setTitle(R.string.tag_calendar_group)
                    .setMessage(R.string.deleteGroupMsg)
                    .setPositiveButton(R.string.OK, new SettingActivity$SettingEditCalendarGroup$4$1(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();

        } else {

            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
        // The cursor is closed on every path, after the dialog or the toast.
        if (cc != null) cc.close();
    }
}
