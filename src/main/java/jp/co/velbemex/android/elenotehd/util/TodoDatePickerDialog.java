package jp.co.velbemex.android.elenotehd.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.velbemex.android.elenotehd.R;

/**
 * ToDoの日付選択ダイアログ
 * noneFlgがtrueの場合は「日付なし」ボタンを表示し、押されたら0年0月0日としてリスナーに通知する。
 */
public class TodoDatePickerDialog extends DatePickerDialog {

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param listener 日付設定時のリスナー
	 * @param year 初期の年
	 * @param monthOfYear 初期の月（0～11）
	 * @param dayOfMonth 初期の日
	 * @param noneFlg 日付をなしにするボタンを使用するかどうか
	 */
	public TodoDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear,
			int dayOfMonth, boolean noneFlg) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		// Passing this leaves the positive button to DatePickerDialog's own handling, which
		// reports the picker's date to the listener.
		setButton(BUTTON_POSITIVE, context.getString(R.string.button_setting), this);
		if (noneFlg) {
			// When noneFlg is true, listener must not be null. Month 0 also means January, so
			// receivers can only recognise "no date" from year 0.
			setButton(BUTTON_NEUTRAL, context.getString(R.string.button_setting_none), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onDateSet(getDatePicker(), 0, 0, 0);
				}
			});
		}
	}
}
