/*
 * Opens a dialog listing applications from DesignManager.createApplicationList, called with 1, so
 * the user can choose a calendar design for the view being edited. PackageSelectListener handles
 * the choice and receives the same list, so a dialog position maps back to its ApplicationInfo
 * entry.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.view.View;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.adapter.PackageAdapter;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class DesignChangeClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarViewEdit edit;

    DesignChangeClickListener(SettingActivity.SettingCalendarViewEdit edit) {
        this.edit = edit;
    }

    public void onClick(View v) {
        LogWriter.d("DesignManager", "static showDesignChangeDialog context=" + SettingActivity.mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.mContext);
        builder.setTitle(R.string.select_view_title);
        List<ApplicationInfo> packageList = DesignManager
                .createApplicationList(SettingActivity.mContext, 1);
        // With an empty list no dialog is built, so the click does nothing.
        if (packageList.size() != 0) {
            PackageAdapter adapter = new PackageAdapter(SettingActivity.mContext,
                    R.layout.simple_list_item_1, packageList);
            builder.setAdapter(adapter, new PackageSelectListener(this, packageList));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
