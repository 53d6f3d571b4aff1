package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;

/**
 * Records the color before the picker opens, so that saving can tell whether the color changed.
 */
class SettingActivity$SettingEditCalendarGroup$1
	implements View.OnClickListener
{
	final SettingActivity.SettingEditCalendarGroup group;

	SettingActivity$SettingEditCalendarGroup$1(SettingActivity.SettingEditCalendarGroup group)
	{
		this.group = group;
	}

	public void onClick(View view)
	{
		this.group.oldColor = this.group.colorPicker.getCurrentColor();
		this.group.colorPicker.show();
	}
}
