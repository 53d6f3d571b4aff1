/*
 * Click handler that hands a button press to settingDefault on the app-view preference pane it was
 * built with.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;

class ResetDefaultListener implements View.OnClickListener {
    final SettingActivity.SettingViewAppPreference preference;

    ResetDefaultListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View arg0) {
        preference.settingDefault();
    }
}
