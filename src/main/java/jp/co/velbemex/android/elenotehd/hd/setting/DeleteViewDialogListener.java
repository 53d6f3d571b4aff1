/*
 * Confirms deletion of a calendar view. It removes the view's calendar links and its CalendarViews
 * row through the database opened by DeleteViewClickListener, then closes that database. It
 * deletes the content named by the URI tag on the app setting button and pops back to the previous
 * fragment.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

class DeleteViewDialogListener implements DialogInterface.OnClickListener {
    final DeleteViewClickListener owner;

    DeleteViewDialogListener(DeleteViewClickListener listener) {
        this.owner = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Link rows in CalendarsWithView are removed before the view row, so no links are left
        // pointing at a deleted view id.
        this.owner.edit.db.delete("CalendarsWithView",
            "view_id==" + this.owner.edit.id, null);
        this.owner.edit.db.delete("CalendarViews",
            "_id==" + this.owner.edit.id, null);
        // Closes the connection opened in DeleteViewClickListener.onClick, so edit.db cannot be
        // used again without reopening it.
        this.owner.edit.db.close();
        ContentResolver contentResolver = SettingActivity.mContext.getContentResolver();
        // A null tag means no URI was recorded, and no content is deleted.
        String uri = (String) this.owner.edit.monthlyViewAppSettingButton.getTag();
        if (uri != null) {
            contentResolver.delete(Uri.parse(uri), null, null);
        }
        uri = (String) this.owner.edit.monthlyViewAppSettingButton.getTag();
        if (uri != null) {
            contentResolver.delete(Uri.parse(uri), null, null);
        }
        uri = (String) this.owner.edit.monthlyViewAppSettingButton.getTag();
        if (uri != null) {
            contentResolver.delete(Uri.parse(uri), null, null);
        }
        LogWriter.d(SettingActivity.LOGTAG, "### settingCalendarViewEdit popBack deleteButton");
        FragmentManager fm = this.owner.edit.getFragmentManager();
        fm.popBackStack();
    }
}
