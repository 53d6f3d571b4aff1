/*
 * Opens the editor for the tapped calendar view, looking up its id by the clicked row position.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.AdapterView;

class ViewItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity.SettingCalendarView view;

    ViewItemClickListener(SettingActivity.SettingCalendarView view) {
        this.view = view;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes view_dataList directly, so the list must match what the adapter
        // shows.
        final int idstr = ((SettingActivity.SettingCalendarView.ViewData)
            this.view.view_dataList.get(position)).getId();
        this.view.setEditCalendarViewFragmnet(idstr);
    }
}
