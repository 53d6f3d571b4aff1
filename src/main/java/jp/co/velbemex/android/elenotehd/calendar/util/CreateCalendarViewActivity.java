/*
 * Screen that turns pending refill packages into calendar views once the user confirms. On
 * completion it walks the refill entries kept in shared preferences and inserts a CalendarViews
 * row for each changed refill whose package is installed. It links that row to every calendar the
 * chosen provider reports, and makes the last inserted view current. Either button then clears the
 * per-refill flags and the refill count and finishes with RESULT_OK.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

/**
 * リフィルごとのカレンダービューを作成するActivity
 */
public class CreateCalendarViewActivity extends Activity implements View.OnClickListener {

	private CheckBox chk_disable;
	private ColumnNameManager columnNameManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		columnNameManager = new ColumnNameManager(this);

		this.setContentView(R.layout.create_calendarview);

		// ボタンの取得
		final Button CompleteButton = (Button) findViewById(R.id.CompleteButton);
		CompleteButton.setOnClickListener(this);
		final Button CancelButton = (Button) findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(this);

		// Starts unchecked on every launch; its state is read when a button is clicked.
		chk_disable = (CheckBox) findViewById(R.id.chk_disable);
		chk_disable.setChecked(false);
		chk_disable.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final Intent intent = new Intent();
		// Same preference file that ColorPaletteManager reads "save_location" from.
		SharedPreferences settings = this.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
		String save_location = settings.getString("save_location", "google");
		boolean checked = chk_disable.isChecked();

		ContentDBHelper helper = new ContentDBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stays 0 unless a CalendarViews insert runs; the final value is saved as the current
		// view.
		long id = 0;
		Uri uri;
		if (save_location.equals("google")) {
			// SDK levels below 8 expose calendars under the older authority; the non-google choice
			// uses the app's own provider.
			int ver = Integer.parseInt(Build.VERSION.SDK);
			if (ver < 8) {
				uri = Uri.parse("content://calendar/calendars");
			} else {
				uri = Uri.parse("content://com.android.calendar/calendars");
			}
		} else {
			uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
		}
		ContentResolver cr = this.getContentResolver();

		// エントリ
		if (view.getId() == R.id.CompleteButton) {
			// カレンダービューの追加
			int refillnum = settings.getInt("refillnum", 0);
			for (int i = 0; i < refillnum; i++) {
				String refilldata = "refilldata" + String.valueOf(i);
				// A refill is processed only when its ADDED and REPLACED flags differ: with
				// refilldata0ADDED=1 and REPLACED=0 it is added, while equal flags skip it.
				if (settings.getInt((refilldata + "ADDED"), 0) != settings.getInt((refilldata + "REPLACED"), 0)) {
					ContentValues values = new ContentValues();
					String refill = settings.getString(refilldata, "デフォルト");
					PackageManager pm = this.getPackageManager();
					String refillname;
					try {
						// A package that is not installed throws NameNotFoundException, and the
						// catch leaves that refill without a view.
						ApplicationInfo appInfo = pm.getApplicationInfo(refill, 0);
						refillname = appInfo.loadLabel(pm).toString();
						values.put("calendar_name", refillname);
						values.put("save_location", save_location);
						values.put("extends_monthly", 0);
						values.put("monthly_view_package", refill);
						values.put("weekly_view_package", refill);
						values.put("daily_view_package", refill);
						// insert returns the new row id, which the link rows below store as
						// view_id.
						id = db.insert("CalendarViews", null, values);

						Cursor groupCursor = cr.query(uri, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

						// カレンダーの登録
						if (groupCursor != null) {
							while (groupCursor.moveToNext()) {
								ContentValues values1 = new ContentValues();
								values1.put("view_id", id);
								// 先頭列はカレンダーID
								values1.put("calendar_id", groupCursor.getInt(0));
								values1.put("save_location", save_location);
								db.insert("CalendarsWithView", null, values1);
							}
							groupCursor.close();
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
				// Flags are reset for every refill, processed or not, so a later visit starts
				// clean.
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt(refilldata + "ADDED", 0);
				edit.putInt(refilldata + "REPLACED", 0);
				edit.commit();
			}

			// 現在のカレンダービューを設定
			SharedPreferences pref = this.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE);
			// Holds the id of the last view inserted in this click, or 0 when none was.
			pref.edit().putInt("current_calendar_view", (int) id).commit();

			db.close();
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("refillflg", false);
			// A checked box clears refillall on either button.
			if (checked) {
				edit.putBoolean("refillall", false);
			}
			edit.putInt("refillnum", 0);
			edit.commit();

			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
		// キャンセル
		if (view.getId() == R.id.CancelButton) {
			SharedPreferences.Editor edit = settings.edit();
			if (checked) {
				edit.putBoolean("refillall", false);
			}
			// Cancel clears the same flags as completion but writes nothing to the database.
			int refillnum = settings.getInt("refillnum", 0);
			for (int i = 0; i < refillnum; i++) {
				String refilldata = "refilldata" + String.valueOf(i);
				edit.putInt(refilldata + "ADDED", 0);
				edit.putInt(refilldata + "REPLACED", 0);
			}
			edit.putBoolean("refillflg", false);
			edit.putInt("refillnum", 0);
			edit.commit();
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}
}
