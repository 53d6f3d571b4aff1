/*
 * Opens the group selection screen for the view being edited. It passes the view's current
 * calendar groups, its firstSettings value and its save_location, and registers the edit fragment
 * as the interface that receives the selection.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class GroupSelectClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarViewEdit edit;

    GroupSelectClickListener(SettingActivity.SettingCalendarViewEdit edit) {
        this.edit = edit;
    }

    public void onClick(View v) {
        LogWriter.d(SettingActivity.LOGTAG, "@@@ groupSelectButton");
        LogWriter.d(SettingActivity.LOGTAG, "@@@ ft.commit() ");
        final SettingActivity.SettingGroupSelect svapFragment = SettingActivity.SettingGroupSelect.newInstance(edit.calendarGroups,
            edit.firstSettings, edit.save_location);
        svapFragment.setInterface(this.edit);
        final FragmentTransaction ft = edit.getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_details, svapFragment);
        // The back stack entry lets the selection screen return to the edit screen.
        ft.addToBackStack(null);
        ft.commit();
    }
}
