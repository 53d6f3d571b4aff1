package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.Spinner;

import jp.co.velbemex.android.elenotehd.HolidayLoadTask;

/**
 * Starts holiday loading for the URL selected in the spinner.
 */
class SettingActivity$SettingLoadHoliday$1
	implements View.OnClickListener
{
	private final String[] holidayUrls;
	private final Spinner spinner;
	final SettingActivity.SettingLoadHoliday holiday;

	SettingActivity$SettingLoadHoliday$1(SettingActivity.SettingLoadHoliday holiday, String[] holidayUrls, Spinner spinner)
	{
		this.holiday = holiday;
		this.holidayUrls = holidayUrls;
		this.spinner = spinner;
	}

	public void onClick(View view)
	{
		
		// Does nothing while paused.
		if (!this.holiday.mPauseFlg) {
			boolean ret = false;
			if (this.holiday.mTask != null) {
				ret = this.holiday.mTask.ProgressDialogShowing();
			}
			// A new task is not started while the previous task's progress dialog is still
			// showing.
			if (ret) {
				;
			}			
			else {
				this.holiday.mTask = new HolidayLoadTask( this.holiday.getActivity(), false, this.holidayUrls[this.spinner.getSelectedItemPosition()]);
				this.holiday.mTask.execute(new Integer[] { Integer.valueOf(1) });
				// Result -1 is RESULT_OK and is set as soon as loading starts.
				this.holiday.getActivity().setResult(-1);
			}
		}
	}
}
