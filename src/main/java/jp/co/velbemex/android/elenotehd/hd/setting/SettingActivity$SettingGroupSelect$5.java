package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Sends the ids of the checked groups to the caller. When nothing is checked the caller receives
 * null, not an empty array.
 */
class SettingActivity$SettingGroupSelect$5
	implements View.OnClickListener
{
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$5(SettingActivity.SettingGroupSelect select)
	{
		this.select = select;
	}

	public void onClick(View view)
	{
		List<Integer> chkList = new ArrayList();
		for (SettingActivity.GroupData data:this.select.dataList) {
			if (data.isCheck()) {
				chkList.add(Integer.valueOf(data.getId()));
			}
		}
		int[] chks = null;
		if (chkList.size() != 0)
		{
			chks = new int[chkList.size()];
			for (int i = 0; i < chkList.size(); i++){
				chks[i] = ((Integer)chkList.get(i)).intValue();
			}
		}
		// The result is delivered before the fragment is popped.
		this.select.mInterface.setGroupResult(chks);
		LogWriter.d(SettingActivity.LOGTAG, "### settingGroupSelect popBack okButton");
		FragmentManager fm =this.select.getFragmentManager();
		fm.popBackStack();
	}
}
