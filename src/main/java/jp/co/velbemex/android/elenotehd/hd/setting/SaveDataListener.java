/*
 * Click handler that hands a button press to saveData on the app-view preference pane it was built
 * with; it keeps no state.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;

class SaveDataListener implements View.OnClickListener {
    final SettingActivity.SettingViewAppPreference preference;

    SaveDataListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View arg0) {
        preference.saveData();
    }
}
