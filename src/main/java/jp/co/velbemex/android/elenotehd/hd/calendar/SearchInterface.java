/*
 * Callback that receives the begin and end date-picker listeners each time a date button is
 * clicked.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.DatePickerDialog;

public interface SearchInterface {
	public void setStartEndListener(DatePickerDialog.OnDateSetListener DateListenerBegin, DatePickerDialog.OnDateSetListener DateListenerend);
}
