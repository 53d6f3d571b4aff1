/*
 * Lets the user pick a colour for each of the seven weekdays and returns the whole colour array to
 * the caller. The colours start from an array passed in the intent. If none is passed, they are
 * read from WeekColors using the given setting id, or using the type's default key -(view_type+1)
 * when no id is given.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.ViewSettingColorPicker;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class WeekColorPreferenceActivity extends ListActivity {

	/** 曜日 */
	String[] weeks;
	/** 曜日の色 0~6 */
	int[] colors;
	/** 選択された曜日 */
	int selectedPosition = -1;

	WeekColorAdapter adapter;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int settingId = getIntent().getIntExtra("setting_id", -1);

		weeks = getResources().getStringArray(R.array.label_startWeeks);
		colors = new int[7];


		ContentDBHelper dbh = new ContentDBHelper(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		int view_type = getIntent().getIntExtra("view_type", 0);
		// A passed array takes priority over anything in the database.
		if(getIntent().getIntArrayExtra("colors") != null) {
			colors = getIntent().getIntArrayExtra("colors");
		} else {
			if(settingId != -1) {
				Cursor c = db.query("WeekColors", null, "setting_id" + "=" + settingId, null, null, null, "week asc");
				if(c != null) {
					while(c.moveToNext()) {
						int week = c.getInt(c.getColumnIndex("week"));
						int color = c.getInt(c.getColumnIndex("color"));

						// Weekdays are stored 1 to 7 and placed in slots 0 to 6; missing weekdays
						// stay 0.
						colors[week - 1] = color;
					}
					c.close();
				}

			} else {
				Cursor c = db.query("WeekColors", null, "setting_id" + "=" + ((view_type+1)*-1), null, null, null, "week asc");
				if(c != null) {
					while(c.moveToNext()) {
						int week = c.getInt(c.getColumnIndex("week"));
						int color = c.getInt(c.getColumnIndex("color"));
						LogWriter.d("test2", "week=" + week + " color=" + color);
						colors[week - 1] = color;
					}
					c.close();
				}
			}
		}

		adapter = new WeekColorAdapter(this, 0, weeks);
		setListAdapter(adapter);

		db.close();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectedPosition = position;
		Intent intent = new Intent(this, ViewSettingColorPicker.class);
		intent.putExtra("argb", colors[position]);		// 選択されている色を渡す
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK && requestCode == 1) {
			// 該当曜日の色を取得
			colors[selectedPosition] = intent.getIntExtra("argb", 0);
			adapter.notifyDataSetChanged();
			Intent i = new Intent();
			// The full array is returned after every pick, so leaving the screen returns all
			// changes made so far.
			i.putExtra("colors", colors);
			setResult(RESULT_OK, i);
		}
	}

	public class WeekColorAdapter extends ArrayAdapter<String> {

		LayoutInflater inflater;

		public WeekColorAdapter(Context context, int resource, 	String[] objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
				v = inflater.inflate(R.layout.week_color_pref_item, null);
			}

			TextView text = (TextView)v.findViewById(R.id.weekTag);
			ImageView colorImage = (ImageView)v.findViewById(R.id.colorImage);

			text.setText(weeks[position]);

			// The row shows the stored colour as its background; 0 draws as transparent.
			colorImage.setBackgroundColor(colors[position]);

			return v;
		}

	}

}
