/*
 * Applies the design chosen in the DesignChangeClickListener dialog. It shows the application's
 * label in monthlySelectEdit, or the default group name for this app's own package. It stores the
 * package name as that field's tag and copies the tag into the static rifill_data.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

class PackageSelectListener implements DialogInterface.OnClickListener {
    final DesignChangeClickListener owner;
    private final List packageList;

    PackageSelectListener(DesignChangeClickListener listener, List list) {
        this.owner = listener;
        this.packageList = list;
    }

    public void onClick(DialogInterface dialog, int item) {
        // item is the dialog row position and indexes the same list that was given to the adapter.
        String layout = ((ApplicationInfo) packageList.get(item)).packageName;
        if (layout.equals("jp.co.velbemex.android.elenotehd")) {
            this.owner.edit.monthlySelectEdit.setText(R.string.default_calendar_group_name);
        } else {
            this.owner.edit.monthlySelectEdit
                    .setText(((ApplicationInfo) packageList.get(item))
                            .loadLabel(SettingActivity.mContext.getPackageManager()).toString());
        }
        this.owner.edit.monthlySelectEdit
                .setTag(((ApplicationInfo) packageList.get(item)).packageName);
        // rifill_data is static, so the chosen package is visible beyond this edit fragment
        // instance.
        SettingActivity.SettingCalendarViewEdit.rifill_data = this.owner.edit.monthlySelectEdit.getTag().toString();
    }
}
