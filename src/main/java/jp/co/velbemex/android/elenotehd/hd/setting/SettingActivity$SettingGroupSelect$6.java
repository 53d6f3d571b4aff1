package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Cancel pops the group selection screen without sending any result.
 */
class SettingActivity$SettingGroupSelect$6
	implements View.OnClickListener
{
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$6(SettingActivity.SettingGroupSelect select)
	{
		this.select = select;
	}

	public void onClick(View view)
	{
		LogWriter.d(SettingActivity.LOGTAG, "### settingGroupSelect popBack cancelButton");
		FragmentManager fm =this.select.getFragmentManager();
		fm.popBackStack();
	}
}
