package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Runs when the delete is confirmed. The group's events are removed before the group row itself.
 */
class SettingActivity$SettingEditCalendarGroup$4$1
	implements DialogInterface.OnClickListener
{
	final SettingActivity$SettingEditCalendarGroup$4 owner;

	SettingActivity$SettingEditCalendarGroup$4$1(SettingActivity$SettingEditCalendarGroup$4 owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.delete("Events", "calendar_id=" + this.owner.group.id, null);
		db.delete("Calendars", "_id=" + this.owner.group.id, null);
		// The caller is told about the deletion before the screen is popped.
		this.owner.group.mInterface.setDeleteResult(this.owner.group.id, true);

		LogWriter.d(SettingActivity.LOGTAG, "### settingEditCalendarGroup popBack deleteButton");
		FragmentManager fm =owner.group.getFragmentManager();
		fm.popBackStack();
	}
}
