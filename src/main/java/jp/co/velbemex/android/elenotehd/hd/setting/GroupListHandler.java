/*
 * Reloads the group list when a message arrives. It queries the group table through the content
 * resolver, rebuilds group_dataList from the cursor and installs a fresh GroupAdapter on the list
 * view. Checked state is carried over by matching each item's URL against the URLs recorded from
 * the old list before it is replaced.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

class GroupListHandler extends Handler {
    final SettingActivity.SettingCalendarGroup group;

    GroupListHandler(SettingActivity.SettingCalendarGroup group) {
        this.group = group;
    }

    /**
     * The message contents are ignored, so any message triggers a full reload.
     */
    public void handleMessage(Message msg) {
        Cursor groupBox = SettingActivity.mContext.getContentResolver().query(group.group_uriBox,
            this.group.columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);
        // Records the URLs of checked items so the selection survives the reload.
        List<String> checkList = new ArrayList<String>();
        for (SettingActivity.GroupData tmp : this.group.group_dataList) {
            if (tmp.isCheck()) {
                checkList.add(tmp.getUrl());
            }
        }
        // The old list is replaced rather than cleared, and the new adapter below is given the
        // fresh list.
        this.group.group_dataList = new ArrayList<SettingActivity.GroupData>();
        // A null cursor leaves the list empty, but the adapter is still rebuilt.
        if (groupBox != null) {
            while (groupBox.moveToNext()) {
                SettingActivity.GroupData groupOne = new SettingActivity.GroupData();
                this.group.columnNameManager.getGroupTable().getClass();
                // Columns are read by position in COLUMN_STRINGS order: 0 is the id, 1 the display
                // name and 2 the color.
                groupOne.setId(groupBox.getInt(0));
                this.group.columnNameManager.getGroupTable().getClass();
                groupOne.setDisplayName(groupBox.getString(1));
                this.group.columnNameManager.getGroupTable().getClass();
                groupOne.setColor(groupBox.getInt(2));
                // An item is checked again only if its URL was among the checked URLs of the old
                // list.
                if (checkList.indexOf(groupOne.getUrl()) != -1) {
                    groupOne.setCheck(true);
                }
                this.group.group_dataList.add(groupOne);
            }
            groupBox.close();
        }
        this.group.group_adapter = this.group.new GroupAdapter(SettingActivity.mContext, R.layout.group_list_item,
            this.group.group_dataList);
        this.group.group_list.setAdapter(this.group.group_adapter);
    }
}
