/*
 * Back button for the app-view preference pane: a click pops that fragment's back stack to return
 * to the previous settings pane, saving nothing.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

class ViewAppBackListener implements View.OnClickListener {
    final SettingActivity.SettingViewAppPreference preference;

    ViewAppBackListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = preference.getFragmentManager();
        fm.popBackStack();
    }
}
