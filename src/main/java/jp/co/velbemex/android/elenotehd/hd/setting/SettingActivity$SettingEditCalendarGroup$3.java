package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Cancel leaves the group edit screen without saving anything.
 */
class SettingActivity$SettingEditCalendarGroup$3
        implements View.OnClickListener {
    final SettingActivity.SettingEditCalendarGroup group;

    SettingActivity$SettingEditCalendarGroup$3(SettingActivity.SettingEditCalendarGroup group) {
        this.group = group;
    }

    public void onClick(View view) {
        LogWriter.d(SettingActivity.LOGTAG, "### settingEditCalendarGroup popBack cancelButton");
        FragmentManager fm =group.getFragmentManager();
        fm.popBackStack();
    }
}
