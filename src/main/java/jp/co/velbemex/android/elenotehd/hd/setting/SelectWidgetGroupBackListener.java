package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

/**
 * Back button for widget group selection. It pops the fragment without reporting any result.
 */
class SelectWidgetGroupBackListener implements View.OnClickListener {
    final SettingActivity.SettingSelectWidgetGroup group;

    SelectWidgetGroupBackListener(SettingActivity.SettingSelectWidgetGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = group.getFragmentManager();
        fm.popBackStack();
    }
}
