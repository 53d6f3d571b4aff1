/*
 * Runs when a group deletion is confirmed. It deletes the group's events and its Calendars row,
 * removes the group at the stored list position, refreshes the adapter and reports the deletion to
 * the group fragment.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

class GroupDeleteClickListener implements DialogInterface.OnClickListener {
    final SettingActivity.SettingCalendarGroup group;
    private final int id;
    /**
     * Position of the group in group_dataList. It must still match that row when the dialog is
     * confirmed.
     */
    private final int index;

    GroupDeleteClickListener(SettingActivity.SettingCalendarGroup group, int id, int index) {
        this.group = group;
        this.id = id;
        this.index = index;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        deleteGroup(SettingActivity.mContext, id);
        this.group.group_dataList.remove(index);
        this.group.group_adapter.notifyDataSetChanged();
        this.group.setDeleteResult(id, true);
    }

    /**
     * Deletes the group and its events. Returns the number of group rows deleted, or -1 when the
     * group was not there.
     */
    static int deleteGroup(Context context, int id) {
        ContentDBHelper helper = new ContentDBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Events are deleted before the group row so that none remain with this calendar_id. The
        // count from this delete is not used.
        db.delete("Events", "calendar_id=" + id, null);
        int count = db.delete("Calendars", "_id=" + id, null);
        db.close();
        // Zero deleted rows becomes -1. For example, an id that is already gone returns -1 rather
        // than 0.
        return count == 0 ? -1 : count;
    }
}
