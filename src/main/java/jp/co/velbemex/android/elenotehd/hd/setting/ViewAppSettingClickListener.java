/*
 * Opens the view app preference screen in the settings detail pane. It passes 0, the URI tag of
 * monthlyViewAppSettingButton, the package tag of monthlySelectEdit and the view id, and registers
 * the edit fragment as the interface for results.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class ViewAppSettingClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarViewEdit edit;

    ViewAppSettingClickListener(SettingActivity.SettingCalendarViewEdit edit) {
        this.edit = edit;
    }

    public void onClick(View v) {
        LogWriter.d(SettingActivity.LOGTAG, "@@@ monthlyViewAppSettingButton");
        LogWriter.d(SettingActivity.LOGTAG, "@@@ ft.commit() ");
        final SettingActivity.SettingViewAppPreference svapFragment = SettingActivity.SettingViewAppPreference.newInstance(0,
            (String) edit.monthlyViewAppSettingButton.getTag(),
            (String) edit.monthlySelectEdit.getTag(),edit.id);
        svapFragment.setInterface(this.edit);
        final FragmentTransaction ft = edit.getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_details, svapFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
