package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

/**
 * Reloads the group list from the provider and rebuilds the adapter.
 */
class SettingActivity$SettingGroupSelect$1 extends Handler
{
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$1(SettingActivity.SettingGroupSelect select)
	{
		this.select = select;
	}

	public void handleMessage(Message message)
	{
		ContentResolver mResolver = SettingActivity.mContext.getContentResolver();
		Cursor cursor = mResolver.query(select.uriBox, select.columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

		// The URLs of checked groups are collected before the list is replaced. The new GroupData
		// entries are created without any checked state.
		List<String> checkedList = new ArrayList<String>();
		for(SettingActivity.GroupData data:this.select.dataList) {
			if (data.isCheck()) {
				checkedList.add(data.getUrl());
			}
		}

        this.select.dataList = new ArrayList<SettingActivity.GroupData>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				SettingActivity.GroupData gd = new SettingActivity.GroupData();
				// columns: 0 = id, 1 = display name, 2 = color
				gd.setId(cursor.getInt(0));
				gd.setDisplayName(cursor.getString(1));
				gd.setColor(cursor.getInt(2));
				select.dataList.add(gd);
            }
			cursor.close();
        }
        select.adapter = select.new GroupAdapter(SettingActivity.mContext, R.layout.group_list_item, select.dataList);
        select.selectList.setAdapter(select.adapter);
        return;
    }
}
