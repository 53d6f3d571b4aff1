/*
 * Runs when deletion of a calendar view from the view list is confirmed. It removes the view's
 * CalendarsWithView links and its CalendarViews row, closes the database and dismisses the dialog.
 * It then removes the row at deletePos from view_dataList and refreshes the adapter.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

class ViewDeleteClickListener implements DialogInterface.OnClickListener {
    final SettingActivity.SettingCalendarView view;
    private final ContentDBHelper helper;
    private final int deleteId;
    /**
     * deletePos must still point at the view with deleteId when the user confirms.
     */
    private final int deletePos;

    ViewDeleteClickListener(SettingActivity.SettingCalendarView view, ContentDBHelper contentDBHelper,
                            int deleteId, int deletePos) {
        this.view = view;
        this.helper = contentDBHelper;
        this.deleteId = deleteId;
        this.deletePos = deletePos;
    }

    public void onClick(DialogInterface dialog, int which) {
        SQLiteDatabase db2 = helper.getWritableDatabase();
        db2.delete("CalendarsWithView",
            "view_id==" + deleteId, null);
        db2.delete("CalendarViews",
            "_id==" + deleteId, null);
        db2.close();
        dialog.dismiss();
        this.view.view_dataList.remove(deletePos);
        this.view.view_adapter.notifyDataSetChanged();
    }
}
