package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import jp.co.velbemex.android.elenotehd.calendar.util.GroupReceiver;

/**
 * Starts a forced calendar sync, download only. The receiver is registered before the sync starts
 * so that it can see the sync state change.
 */
class SettingActivity$SettingGroupSelect$2
	implements View.OnClickListener
{
	final SettingActivity.SettingGroupSelect select;

	SettingActivity$SettingGroupSelect$2(SettingActivity.SettingGroupSelect select)
	{
		this.select = select;
	}

	public void onClick(View view)
	{
		Uri calUri;
		// API levels below 8 use the older calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) < 8)
			calUri = Uri.parse("content://calendar/calendars");
		else
			calUri = Uri.parse("content://com.android.calendar/calendars");
		Bundle b = new Bundle();
		b.putBoolean("force", true);
		b.putBoolean("upload", false);

		select.mReceiver = new GroupReceiver(SettingActivity.mContext, select.callback);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SYNC_STATE_CHANGED");
		SettingActivity.mContext.registerReceiver(select.mReceiver, filter);
		SettingActivity.mContext.getContentResolver().startSync(calUri, b);
	}
}
