package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;

/**
 * Opens an empty group editor (id -1) only while fewer than 10 groups exist. At 10 or more it
 * shows a toast instead.
 */
class SettingActivity$SettingGroupSelect$3
	implements View.OnClickListener
{
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$3(SettingActivity.SettingGroupSelect select)
	{
		this.select = select;
	}

	public void onClick(View view)
	{
		if (select.dataList.size() < 10) {
			SettingActivity.SettingEditCalendarGroup seg = SettingActivity.SettingEditCalendarGroup.newInstance(-1);
			seg.setInterface(select);
			FragmentTransaction ft = select.getFragmentManager().beginTransaction();
			ft.replace(R.id.setting_details, seg);
			// Added to the back stack so that the editor's popBackStack returns to this list.
			ft.addToBackStack(null);
			ft.commit();
		} else {
			Toast toast = Toast.makeText(SettingActivity.mContext, R.string.alert_not_create_group, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
