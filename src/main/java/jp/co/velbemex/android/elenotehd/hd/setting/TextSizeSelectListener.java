/*
 * Stores the chosen dialog item as the pane's textSize and closes the dialog.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;

class TextSizeSelectListener implements DialogInterface.OnClickListener{
    final SettingActivity.SettingViewAppPreference preference;

    TextSizeSelectListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Item indexes are offset by 8: item 0 sets 8, item 4 sets 12.
        preference.textSize = which+8;
        dialog.dismiss();
    }
}
