package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.LoadHolidayActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Save handler for the calendar view edit screen. It validates the name, the monthly view app and
 * the groups in that order, and it stops at the first one that is missing.
 */
class SettingActivity$SettingCalendarViewEdit$6 implements
		View.OnClickListener {
	
	final SettingActivity.SettingCalendarViewEdit calendarViewEdit;

	SettingActivity$SettingCalendarViewEdit$6(
			SettingActivity.SettingCalendarViewEdit settingcalendarviewedit) {
		super();
		calendarViewEdit = settingcalendarviewedit;
	}

	public void onClick(View v) {
		ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);
		
		// The database is opened before validation, so every early exit below must close it again.
		calendarViewEdit.db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		if (TextUtils.isEmpty(calendarViewEdit.displayNameEdit.getText().toString())) {
			
			Toast nameToast = Toast.makeText(SettingActivity.mContext,
					R.string.alert_no_edit_view_name, Toast.LENGTH_LONG);
			nameToast.show();
			calendarViewEdit.db.close();
		} else {
			values.put("calendar_name",
					calendarViewEdit.displayNameEdit.getText().toString());
			values.put("save_location", calendarViewEdit.save_location);

			Object tag = calendarViewEdit.monthlySelectEdit
					.getTag();
			if (tag == null) {
				
				Toast monthlyToast = Toast.makeText(SettingActivity.mContext,
						R.string.alert_no_select_monthly_view_app,
						Toast.LENGTH_LONG);
				monthlyToast.show();
				calendarViewEdit.db.close();
			} else {
				// The monthly app tag also fills the weekly and daily package columns, so all
				// three views use the same app.
				tag = calendarViewEdit.monthlySelectEdit.getTag()
						.toString();
				LogWriter.d(SettingActivity.LOGTAG, "### save monthlySelectEdit:"
						+ (String) tag);
				
				values.put("monthly_view_package",
						calendarViewEdit.monthlySelectEdit.getTag().toString());
				values.put("extends_monthly", Integer.valueOf(1));
				values.put("weekly_view_package",
						 calendarViewEdit.monthlySelectEdit.getTag().toString());
				values.put("daily_view_package",
						 calendarViewEdit.monthlySelectEdit.getTag().toString());

				if (calendarViewEdit.calendarGroups == null) {
					
					Toast groupToast = Toast.makeText(SettingActivity.mContext,
							R.string.alert_no_select_group,
							Toast.LENGTH_LONG);
					groupToast.show();
					calendarViewEdit.db.close();
				} else {
				
					// One settings URI is shared by the monthly, weekly and daily columns.
					String settingUri = calendarViewEdit.insertDefaultValues( 0, (String) calendarViewEdit.monthlyViewAppSettingButton.getTag());
					LogWriter.d("test2", "update value uri=" + settingUri + " tag=" + calendarViewEdit.monthlyViewAppSettingButton.getTag());
					values.put("monthly_setting_uri", settingUri);
					values.put("weekly_setting_uri", settingUri);
					values.put("daily_setting_uri", settingUri);
					
					long viewId;
					// Insert when there is no intent or the id is -1; otherwise update the
					// existing row and keep its id.
					if (calendarViewEdit.getActivity().getIntent() == null || calendarViewEdit.id == -1) {
						viewId =  calendarViewEdit.db.insert("CalendarViews", null, values);
					}	
					else 
					{
					           calendarViewEdit.db.update("CalendarViews",
					        		   values, "_id = "
									+ calendarViewEdit.id, null);
					           viewId = calendarViewEdit.id;
					}
					// The links for this view and save location are deleted first and then written
					// again from calendarGroups. Without the delete, a repeated save would leave
					// duplicate or stale group links.
					calendarViewEdit.db.delete("CalendarsWithView",
							"view_id" + "==" + viewId + " and save_location" + "=='"
									+ calendarViewEdit.save_location + "'",
							null);
					for (int groupid : calendarViewEdit.calendarGroups) {

						ContentValues groupValues = new ContentValues();
						groupValues.put("view_id", Long.valueOf(viewId));
						groupValues.put("calendar_id", Integer.valueOf(groupid));
						groupValues.put("save_location",
								calendarViewEdit.save_location);

						calendarViewEdit.db.insert("CalendarsWithView", null,
								groupValues);
					}
					
					ContentResolver contentResolver;
					
					contentResolver = SettingActivity.mContext.getContentResolver();
					
					values = new ContentValues();
					
					values.put("view_id", Long.valueOf(viewId));
					// The view id is written back to the settings URI only when the settings
					// button carries a tag.
					if ((String) calendarViewEdit.monthlyViewAppSettingButton.getTag() != null) {
						Uri settingButtonUri = Uri.parse((String) calendarViewEdit.monthlyViewAppSettingButton
								.getTag());
						
						contentResolver.update(settingButtonUri,
								values, null, null);
					}
					
					Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
					calendarViewEdit.getActivity()
							.startService(intentWidgetService);
					// On first setup the current view id is stored and holiday loading starts.
					// Otherwise the id goes back to the caller as result -1 (RESULT_OK).
					if (calendarViewEdit.firstSettings != true) {
						SharedPreferences preferences = SettingActivity.mContext
								.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
										0);

						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("current_calendar_view",
								calendarViewEdit.id);

						editor.commit();
						Intent holidayIntent = new Intent(SettingActivity.mContext,
								LoadHolidayActivity.class);
						holidayIntent.putExtra("first_settings", true);
						// The database is closed before leaving this screen on either branch.
						calendarViewEdit.db.close();
						calendarViewEdit.startActivity(holidayIntent);
						LogWriter.d(SettingActivity.LOGTAG,
								"### settingCalendarViewEdit popBack completeButton 1");
					} else {
						Intent result = new Intent();
						result.putExtra("view_id", calendarViewEdit.id);
						calendarViewEdit.getActivity().setResult(-1,result);
						calendarViewEdit.db.close();
						
							LogWriter.d(SettingActivity.LOGTAG,
									"### settingCalendarViewEdit popBack completeButton 2");
					}
					// The back stack is popped on both branches, but only after a successful save.
					FragmentManager fm = calendarViewEdit
							.getFragmentManager();
					fm.popBackStack();
				}
			}
			
		}
		
	}
}
