/*
 * Handles the delete button on the calendar view edit screen by checking two guards before asking
 * for confirmation. The view currently selected in settings cannot be deleted, and neither can a
 * view whose save_location matches only one CalendarViews row. Otherwise it shows a confirm dialog
 * whose positive button runs DeleteViewDialogListener, which deletes through the database stored
 * in edit.db here.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

class DeleteViewClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarViewEdit edit;

    DeleteViewClickListener(SettingActivity.SettingCalendarViewEdit edit) {
        this.edit = edit;
    }

    public void onClick(View v) {
        ContentDBHelper helper = new ContentDBHelper(SettingActivity.mContext);
        // The writable database is kept on edit.db rather than in a local because
        // DeleteViewDialogListener later deletes through it and closes it.
        edit.db = helper.getWritableDatabase();
        // Gets every view sharing this save_location. For example, a count of 1 means this is the
        // only view in its location, which trips the second guard.
        Cursor cursor = edit.db.query("CalendarViews",
            null, "save_location=?", new String[] { String.valueOf(edit.save_location) },
            null, null, null);
        if (edit.settings.getInt("current_calendar_view", 0) == edit.id) {
            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.selected_view_not_deleteMsg,
                Toast.LENGTH_SHORT);
            toast.show();
        } else if (cursor != null
            && cursor.getCount() <= 1) {
            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.group_not_deleteMsg,
                Toast.LENGTH_SHORT);
            toast.show();
        } else {
            new AlertDialog.Builder(SettingActivity.mContext)
                .setTitle(R.string.delete)
                .setMessage(R.string.DeleteMessage)
                .setPositiveButton(R.string.delete,
                    new DeleteViewDialogListener(this))
                .setNegativeButton(R.string.cancel, null)
                .create().show();
        }
        // The cursor is used only for its count and is closed after whichever branch ran.
        if (cursor != null) {
            cursor.close();
        }
    }
}
