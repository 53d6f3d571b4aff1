/*
 * Opens the group editor for a new group in the settings detail pane, but only while fewer than
 * ten groups are listed.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;

class GroupAddClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarGroup group;

    GroupAddClickListener(SettingActivity.SettingCalendarGroup group) {
        this.group = group;
    }

    public void onClick(View v) {
        // The limit is ten groups. With 9 groups the editor opens; with 10 a toast says no more
        // groups can be created.
        if (this.group.group_dataList.size() < 10) {
            final SettingActivity.SettingEditCalendarGroup svapFragment = SettingActivity.SettingEditCalendarGroup
                .newInstance(-1);
            svapFragment.setInterface(this.group);
            final FragmentTransaction ft = this.group.getFragmentManager().beginTransaction();
            ft.replace(R.id.setting_details, svapFragment);
            // The back stack entry lets the editor be popped to return to the group list.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.alert_not_create_group,
                Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
