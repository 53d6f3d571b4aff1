/*
 * Dialog button handler for the app-view preference pane that only dismisses the dialog; onClick
 * does not use the stored preference reference.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{
    final SettingActivity.SettingViewAppPreference preference;

    DialogDismissListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
