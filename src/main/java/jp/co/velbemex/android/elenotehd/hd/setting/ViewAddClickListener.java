/*
 * Opens the calendar view editor for a new view, with id -1, while fewer than ten views exist. At
 * ten or more it shows a toast instead.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class ViewAddClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarView view;

    ViewAddClickListener(SettingActivity.SettingCalendarView view) {
        this.view = view;
    }

    public void onClick(View v) {
        LogWriter.d(SettingActivity.LOGTAG, "cvButton onClick");
        // With 9 views the editor still opens, so the tenth view is the last one that can be
        // added.
        if (this.view.view_dataList.size() < 10) {
            this.view.setEditCalendarViewFragmnet(-1);
        } else {
            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.alert_not_create_view, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
