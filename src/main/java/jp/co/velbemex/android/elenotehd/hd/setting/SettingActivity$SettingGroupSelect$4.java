package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping a row flips its checked flag and refreshes the list. The save location does not change
 * what happens.
 */
class SettingActivity$SettingGroupSelect$4
	implements AdapterView.OnItemClickListener
{
	private final String saveLocation;
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$4(SettingActivity.SettingGroupSelect select, String saveLocation)
	{
		this.select = select;
		this.saveLocation = saveLocation;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (this.saveLocation.equals("google")) {
			;
		}

		((SettingActivity.GroupData)this.select.dataList.get(position)).setCheck(!(((SettingActivity.GroupData)this.select.dataList.get(position)).isCheck()));
		this.select.adapter.notifyDataSetChanged();
	}
}
