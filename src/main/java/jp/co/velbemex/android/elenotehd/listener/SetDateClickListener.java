package jp.co.velbemex.android.elenotehd.listener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.TodoDatePickerDialog;

/**
 * 日付設定時のクリックリスナーのクラスです。
 * 指定されたViewに日付をセットします。
 */
public class SetDateClickListener implements View.OnClickListener {

	private final Context context;
	private int year;
	//月が0～11なので注意
	private int month;
	private int date;
	private final boolean noneFlg;

	/**
	 * クラスコンストラクタです。
	 * @param context 使用するコンテキスト
	 * @param year 初期で選択する年
	 * @param month 初期で選択する月
	 * @param date 初期で選択する日
	 * @param noneFlg 日付をなしにするボタンを使用するかどうか
	 */
	public SetDateClickListener(Context context, int year, int month, int date, boolean noneFlg) {
		// 必ずフィールドにインスタンスを渡す
		this.context = context;
		this.year = year;
		// Callers pass a 1-based month, e.g. 4, which is stored as Calendar's 0-based 3.
		this.month = (month - 1);
		this.date = date;
		this.noneFlg = noneFlg;
	}

	/**
	 * クリックイベントです。
	 * 指定された日付でDatePickerDialogを生成し表示します。
	 * @param v リスナをセットしたView。Button型にキャストされます。
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Any view that is not a Button throws ClassCastException here.
		final Button target = (Button) v;

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int dyear, int monthOfYear,
					int dayOfMonth) {
				// An all-zero date means no date: the none text is shown and the stored date is
				// left as it was.
				if(dyear==0 && monthOfYear==0 && dayOfMonth==0){
					target.setText(context.getString(R.string.date_none_text));
				}else{
					// 日付設定後の処理
					java.text.DateFormat mDateFormat = android.text.format.DateFormat.getDateFormat(context);
					// Starts at the current time; only the date fields are replaced before
					// formatting.
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.set(Calendar.YEAR, dyear);
					mCalendar.set(Calendar.MONTH, monthOfYear);
					mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					target.setText(mDateFormat.format(mCalendar.getTime()));
					year = dyear;
					month = monthOfYear;
					date = dayOfMonth;
				}
			}
		};

		// ダイアログを表示
		TodoDatePickerDialog dialog = new TodoDatePickerDialog(context, listener, year, month, date, noneFlg);
		dialog.show();
	}

}
