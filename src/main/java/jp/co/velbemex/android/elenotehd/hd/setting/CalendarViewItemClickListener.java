/*
 * Toggles the checked flag of a tapped calendar-view row in the fragment's viewDatas list and
 * redraws the list; the flags reach the database only when CalendarViewSaveListener runs.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.AdapterView;

class CalendarViewItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity.SettingTodoCalendarView view;
    private final SettingActivity.SettingTodoCalendarView.ViewAdapter adapter;

    CalendarViewItemClickListener(SettingActivity.SettingTodoCalendarView view, SettingActivity.SettingTodoCalendarView.ViewAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view1, int position, long id) {
        // position indexes viewDatas directly, so the adapter must show the rows in the same order
        // as that list.
        view.viewDatas.get(position).isChecked = !view.viewDatas.get(position).isChecked;
        adapter.notifyDataSetChanged();
    }
}
