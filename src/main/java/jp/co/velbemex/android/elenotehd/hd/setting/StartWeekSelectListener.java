/*
 * Stores the chosen dialog item as the pane's startWeek and closes the dialog.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;

class StartWeekSelectListener implements DialogInterface.OnClickListener{
    final SettingActivity.SettingViewAppPreference preference;

    StartWeekSelectListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Dialog items are zero-based while startWeek is one-based: item 0 gives 1, item 6 gives
        // 7.
        preference.startWeek = which+1;
        dialog.dismiss();

    }
}
