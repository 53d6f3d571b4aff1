package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

class CalendarViewSaveListener implements View.OnClickListener {
    final SettingActivity.SettingTodoCalendarView view;
    private final ContentDBHelper dbHelper;
    private final SettingActivity.SettingTodoCalendarView.ViewAdapter adapter;

    CalendarViewSaveListener(SettingActivity.SettingTodoCalendarView view, ContentDBHelper mDBHelper, SettingActivity.SettingTodoCalendarView.ViewAdapter adapter) {
        this.view = view;
        dbHelper = mDBHelper;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

        for (SettingActivity.SettingTodoCalendarView.ViewData data : view.viewDatas) {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0, one update per row keyed on its _id; a row whose _id matches no
            // record changes nothing.
            values.put("isVisibleTodo", data.isChecked ? 1 : 0);
            writableDatabase.update("CalendarViews", values,
                    "_id"+"=" + data._id, null);
        }
        // Closed before navigation, so the connection from getWritableDatabase is released on this
        // path.
        writableDatabase.close();

        adapter.notifyDataSetChanged();
        SettingActivity.reDrawReq = true;

        FragmentManager fm = view.getFragmentManager();
        fm.popBackStack();
    }
}
