/*
 * Edits the display settings of one calendar view type: first weekday, weekday colours,
 * week-number and rokuyo visibility, and text size. It loads a ViewappSettings row and its
 * WeekColors rows, and the user changes the values in memory through a list, dialogs and
 * WeekColorPreferenceActivity. Nothing is written until a button is pressed. setSettingItems must
 * run before the adapter is built, because it fixes both the row labels and the INDEX_* positions
 * that the click handler and getView compare against. Complete saves the values to this view and
 * returns its settings URI; two other buttons save them as the type's default or copy them to
 * every view of the same package.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ViewAppPreferenceActivity extends Activity {

	/**
	 * A ViewappSettings row id is appended to form the URI that is stored on CalendarViews, in
	 * shared preferences and in the result intent.
	 */
	private static final String BASE_URI = "content://jp.co.velbemex.android.elenotehd.calendar/viewAppSettings/";

	/**
	 * Indexed by view_type (0 monthly, 1 weekly, 2 daily) to get the text stored in the view_type
	 * column.
	 */
	private static final String[] TYPES = new String[]{"monthly", "weekly", "daily"};

	private Context context;
	private int currentViewId;
	private String view_package;
	int view_type;
	private String[] prefArray;
	private String[] prefTextArray;

	/**
	 * List positions of each setting row; setSettingItems recomputes them and sets -1 for any row
	 * it hides.
	 */
	private int INDEX_START_WEEK = 0;
	private int INDEX_WEEK_COLOR = 1;
	private int INDEX_VISIBLE_WEEKNO = 2;
	private int INDEX_VISIBLE_ROKUYO = 3;
	private int INDEX_TEXT_SIZE = 4;

	int startIndex = 0;

	/**
	 * First weekday, 1-based; the start-week dialog shows it at index startWeek-1.
	 */
	private int startWeek = 1;
	private boolean weekNumVisiblity = false;
	private boolean rokuyoVisiblity = false;
	/**
	 * Text size in units where dialog item 0 means 8, so the default of 10 preselects item 2.
	 */
	private int textSize = 10;

	/**
	 * Id of the ViewappSettings row being edited; -1 until a row is loaded or saveData inserts
	 * one.
	 */
	private int _id = -1;


	/** 週の色 */
	private final HashMap<Integer, Integer> weekColors = new HashMap<Integer, Integer>();


	String view_appName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_app_settings);

		context = this;

		view_type = getIntent().getIntExtra("view_type", 0);
		view_package = getIntent().getStringExtra("view_package");
		currentViewId = getIntent().getIntExtra("view_id", -1);

		setSettingItems();

		String uri = getIntent().getStringExtra("uri");

		if(uri != null) {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(Uri.parse(uri), null, null, null, null);
			if(cursor != null) {
				if(cursor.moveToNext()) {
					// Only the first row of the cursor is read; if the URI matches nothing, the
					// defaults above stay in place.
					_id = cursor.getInt(cursor.getColumnIndex("_id"));
					startWeek = cursor.getInt(cursor.getColumnIndex("start_week"));
					// Booleans are stored as 1 or 0, so any value other than 1 reads as false.
					weekNumVisiblity = cursor.getInt(cursor.getColumnIndex("isVisibleWeek")) == 1;
					rokuyoVisiblity = cursor.getInt(cursor.getColumnIndex("isVisibleRokuyo")) == 1;
					textSize = cursor.getInt(cursor.getColumnIndex("text_size"));
				}
				cursor.close();
			}
		}

		ContentDBHelper dbh = new ContentDBHelper(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// With no loaded row, _id is still -1, so this reads colours stored under setting_id -1.
		Cursor c2 = db.query("WeekColors", null, "setting_id" + "=" + _id, null, null, null, null, null);
		if(c2 != null) {
			while(c2.moveToNext()) {
				// Keys are weekdays 1 to 7; a weekday with no row keeps no entry in the map.
				weekColors.put(c2.getInt(c2.getColumnIndex("week")), c2.getInt(c2.getColumnIndex("color")));
			}
			c2.close();
		}
		db.close();


		ListView prefList = (ListView)findViewById(R.id.appSettingList);
		ViewAppPrefAdapter adapter = new ViewAppPrefAdapter(this);
		prefList.setAdapter(adapter);
		prefList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				LogWriter.d("test2","onItemClick index="+position + " id=" + id);

				// The three ifs are independent; a hidden row has index -1, which never equals a
				// real position.
				if(position == INDEX_START_WEEK) {
					// 開始曜日
					setStartWeek();
				}

				if(position == INDEX_WEEK_COLOR) {
					// 週の色設定
					Intent i = new Intent(context, WeekColorPreferenceActivity.class);
					i.putExtra("setting_id", _id);
					i.putExtra("view_type", view_type);
					// Weekday N goes to slot N-1, and weekdays without a colour stay 0, which the
					// colour screen shows as a 0 background.
					int[] colors = new int[7];
					if(weekColors.size() != 0) {
						for(Integer week : weekColors.keySet()) {
							colors[week-1] = weekColors.get(week);
						}
					}
					i.putExtra("colors", colors);
					startActivityForResult(i, 1);

				}

				if(position == INDEX_TEXT_SIZE) {
					// テキストサイズ
					setTextSize();
				}
			}

		});


		Button toDefaultButton = (Button)findViewById(R.id.toDefaultButton);
		Button toAllAppSettingButton = (Button)findViewById(R.id.toAllAppSettingButton);
		toDefaultButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				settingDefault();
			}
			
		});
		toAllAppSettingButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				settingAllApp();
			}
			
		});

		Button completeButton = (Button)findViewById(R.id.CompleteButton);
		Button cancelButton = (Button)findViewById(R.id.CancelButton);
		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveData();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i ) {
		// requestCode is not checked; this activity launches only the colour screen for a result.
		if(resultCode == RESULT_OK && i.getIntArrayExtra("colors") != null) {
			int[] colors = i.getIntArrayExtra("colors");
			// 色情報保持
			weekColors.clear();
			// Each non-zero slot j is stored under weekday j+1; for example {0,0,red,0,0,0,0}
			// becomes {3: red}. Zero means unset and is dropped.
			weekColors.values().clear();
			for(int j=0;j<7;j++) {
				if(colors[j] != 0) {
					weekColors.put(j+1, colors[j]);
				}
			}
		}
	}

	private void setSettingItems() {
		List<String> prefList = new ArrayList<String>();
		List<String> prefTextList = new ArrayList<String>();

		// Both arrays are read with fixed indices 0 to 4, in the order start week, week colour,
		// week number, rokuyo, text size.
		prefArray = getResources().getStringArray(R.array.label_viewapp_prefs);
		prefTextArray = getResources().getStringArray(R.array.label_viewapp_prefs_txt);
		String[] view_typeStrings = getResources().getStringArray(R.array.view_types);

		if(view_package != null) {
			if(!view_package.equals("jp.co.velbemex.android.elenotehd")) {
				PackageManager pm = getPackageManager();
				try {
					ApplicationInfo ai = pm.getApplicationInfo(view_package, 0);
					view_appName = ai.loadLabel(pm).toString();
					// If the package cannot be found, the title is left unchanged and view_appName
					// stays null, so the apply-to-all toast shows "null".
					this.setTitle(view_typeStrings[view_type] + " "+ view_appName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				view_appName = getString(R.string.default_calendar_group_name);
				this.setTitle(view_typeStrings[view_type] + " " + view_appName);
			}
		}

		// Daily views (type 2) get no start-week, colour or week-number rows.
		if(view_type != 2) {
			INDEX_START_WEEK = 0;
			prefList.add(prefArray[0]);
			prefTextList.add(prefTextArray[0]);	

			prefList.add(prefArray[1]);
			prefTextList.add(prefTextArray[1]);
			INDEX_WEEK_COLOR = INDEX_START_WEEK + 1;

			prefList.add(prefArray[2]);
			prefTextList.add(prefTextArray[2]);
			INDEX_VISIBLE_WEEKNO = INDEX_WEEK_COLOR + 1;
		} else {
			INDEX_START_WEEK = -1;
			INDEX_WEEK_COLOR = -1;
			INDEX_VISIBLE_WEEKNO = -1;
		}

		// Compares display names, so only a default locale whose name matches Japan or Japanese
		// adds the rokuyo row.
		if(Locale.getDefault().getDisplayName().equals(Locale.JAPAN.getDisplayName())
			  || Locale.getDefault().getDisplayName().equals(Locale.JAPANESE.getDisplayName())){
			prefList.add(prefArray[3]);
			prefTextList.add(prefTextArray[3]);
			INDEX_VISIBLE_ROKUYO = INDEX_VISIBLE_WEEKNO + 1;
		} else {
			INDEX_VISIBLE_ROKUYO = -1;
		}

		prefList.add(prefArray[4]);
		prefTextList.add(prefTextArray[4]);

		// The text-size row follows whichever row came last. For example, monthly in Japanese
		// gives 0,1,2,3,4, while daily in another language leaves everything else -1 and puts text
		// size at 0.
		if(INDEX_VISIBLE_ROKUYO != -1) {
			INDEX_TEXT_SIZE = INDEX_VISIBLE_ROKUYO + 1;
		} else {
			INDEX_TEXT_SIZE = INDEX_VISIBLE_WEEKNO + 1;
		}


		// The text-size row is always added, so the list is never empty and the returned array
		// takes the list's size.
		prefArray = prefList.toArray(new String[1]);
		prefTextArray = prefTextList.toArray(new String[1]);
	}

	/**
	 * Shows the filtered rows from prefArray; only the week-number and rokuyo rows show a
	 * checkbox, and the other rows show an icon and respond to clicks instead.
	 */
	public class ViewAppPrefAdapter extends ArrayAdapter<String>{
		Context context;
		LayoutInflater inflater;
		OnRokuyoCheckedChangeListener rokuyoListener = new OnRokuyoCheckedChangeListener();
		OnWeekNoCheckedChangeListener weekListener = new OnWeekNoCheckedChangeListener();
		public ViewAppPrefAdapter(Context context) {
			super(context, 0, prefArray);
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null) {
				// If the inflated layout has no check view, one is created and appended so the
				// lookup below always finds one.
				view = inflater.inflate(R.layout.viewapp_setting_listitem, null);
				CheckBox chkbox = (CheckBox)view.findViewById(R.id.check);
				if(chkbox == null) {
					chkbox = new CheckBox(context);
					chkbox.setId(R.id.check);
					((ViewGroup)view).addView(chkbox);
				}
			}
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView overview = (TextView)view.findViewById(R.id.overview);
			title.setText(prefArray[position]);
			overview.setText(prefTextArray[position]);

			CheckBox chkbox = (CheckBox)view.findViewById(R.id.check);
			chkbox.setVisibility(View.VISIBLE);

			ImageView prefIcon = (ImageView)view.findViewById(R.id.prefIcon);

			if(INDEX_VISIBLE_WEEKNO == position) {
				chkbox.setChecked(weekNumVisiblity);
				chkbox.setOnCheckedChangeListener(weekListener);
				prefIcon.setVisibility(View.GONE);
			} else if(INDEX_VISIBLE_ROKUYO == position) {
				chkbox.setChecked(rokuyoVisiblity);
				chkbox.setOnCheckedChangeListener(rokuyoListener);
				prefIcon.setVisibility(View.GONE);
			} else {
				chkbox.setVisibility(View.GONE);
				prefIcon.setVisibility(View.VISIBLE);
			}

			return view;
		}

	}

	/**
	 * 現在の設定をデフォルト設定として保存
	 */
	private void settingDefault() {
		// Stores the current values as the default for this view type: a fresh ViewappSettings row
		// without view_id or view_type, whose URI is kept in preferences under a per-type key.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		ContentDBHelper dbh = new ContentDBHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("start_week", startWeek);
		values.put("text_size", textSize);
		values.put("isVisibleRokuyo", rokuyoVisiblity);
		values.put("isVisibleWeek", weekNumVisiblity);

		// The colour rows below are written under this new id.
		long id = db.insert("ViewappSettings", null, values);

		String uri = pref.getString("default_app_setting_uri_"+view_type, null);
		if(uri != null) {
			ContentResolver cr = getContentResolver();
			// The row behind the previous default URI is deleted, so each type keeps only one
			// default settings row.
			cr.delete(Uri.parse(uri), null, null);
		}
		pref.edit().putString("default_app_setting_uri_"+view_type, BASE_URI + id).commit();

		// The key is -(view_type+1): -1 monthly, -2 weekly, -3 daily. This is the same key
		// WeekColorPreferenceActivity reads when it gets no setting id.
		db.delete("WeekColors", "setting_id" + "=" + (view_type+1)*-1, null);

		for(Integer week:weekColors.keySet()) {
			values = new ContentValues();
			values.put("setting_id", id);
			values.put("week", week);
			values.put("color", weekColors.get(week));
			db.insert("WeekColors", null, values);
		}


		db.close();

		Toast.makeText(this, getString(R.string.msg_viewappSetting_toDefault), Toast.LENGTH_LONG).show();
	}

	/**
	 * 全アプリに適用
	 */
	private void settingAllApp() {
		// Copies the current values to every CalendarViews row whose package column for this view
		// type equals view_package. Each row gets its own ViewappSettings and WeekColors rows.
		ContentDBHelper dbh = new ContentDBHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		String selection = null;
		String[] selectionArgs = null;
		if(view_type == 0) {
			selection = "monthly_view_package" + "=?"; 
		} else if(view_type == 1) {
			selection = "weekly_view_package" + "=?"; 
		} else if(view_type == 2) {
			selection = "daily_view_package" + "=?"; 
		}
		if(selection != null) {
			// String.valueOf turns a null package into the text "null".
			selectionArgs = new String[]{String.valueOf(view_package)};
		}
		Cursor cursor = db.query("CalendarViews", null, selection, selectionArgs, null, null, null);
		int view_id;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				view_id = cursor.getInt(cursor.getColumnIndex("_id"));
				ContentValues values = new ContentValues();
				values.put("start_week", startWeek);
				values.put("text_size", textSize);
				values.put("isVisibleRokuyo", rokuyoVisiblity);
				values.put("isVisibleWeek", weekNumVisiblity);

				values.put("view_id", view_id);
				values.put("view_type", TYPES[view_type]);

				int setting_id = -1;
				// An update that touches no rows means this view has no settings of this type yet,
				// so a row is inserted and linked to the view. Otherwise the existing row's id is
				// looked up so its colours can be replaced.
				if(db.update("ViewappSettings", values, "view_id"+"="+view_id + " and "
						+ "view_type" + "='" + TYPES[view_type]+"'", null) == 0) {
					setting_id = (int)db.insert("ViewappSettings", null, values);
					settingNewViewTable(setting_id, view_id);

				} else {
					Cursor c2 = db.query("ViewappSettings", null, "view_id"+"="+view_id + " and "
							+ "view_type" + "='" + TYPES[view_type] +"'", null, null, null, null);
					if(c2 != null) {
						if(c2.moveToNext()) {
							setting_id = c2.getInt(c2.getColumnIndex("_id"));
						}
						c2.close();
					}
				}


				Iterator<Integer> it = weekColors.keySet().iterator();
				// Old colour rows are removed first, so a weekday the user cleared leaves no stale
				// colour.
				db.delete("WeekColors", "setting_id"+"="+setting_id, null);
				while(it.hasNext()) {
					Integer week = it.next();
					ContentValues value = new ContentValues();

					value.put("setting_id", setting_id);
					value.put("week", week);
					value.put("color", weekColors.get(week));

					db.insert("WeekColors", null, value);
				}

			}
			cursor.close();
		}

		Toast.makeText(this, getString(R.string.msg_viewappSetting_toAll) + view_appName, Toast.LENGTH_LONG).show();

		db.close();
	}

	/**
	 * Writes the edited values, replaces the colour rows, sets the result URI and closes the
	 * screen.
	 */
	private void saveData() {

		ContentDBHelper dbh = new ContentDBHelper(context);
		SQLiteDatabase db = dbh.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("start_week", startWeek);
		values.put("text_size", textSize);
		values.put("isVisibleRokuyo", rokuyoVisiblity);
		values.put("isVisibleWeek", weekNumVisiblity);
		// A loaded row is updated in place. Otherwise a new row is bound to this view and type,
		// and its URI is stored on the view.
		if(_id != -1) {
			db.update("ViewappSettings", values, "_id="+_id, null);
		} else {
			values.put("view_id", currentViewId);
			values.put("view_type", TYPES[view_type]);

			_id = (int)db.insert("ViewappSettings", null, values);
			settingNewViewTable(_id, currentViewId);

		}

		Iterator<Integer> it = weekColors.keySet().iterator();
		// Deleting before inserting keeps exactly one colour row per weekday that has a non-zero
		// colour.
		db.delete("WeekColors", "setting_id"+"="+_id, null);
		while(it.hasNext()) {
			Integer week = it.next();
			ContentValues value = new ContentValues();

			value.put("setting_id", _id);
			value.put("week", week);
			value.put("color", weekColors.get(week));

			db.insert("WeekColors", null, value);
		}

		settingResultValue(_id);

		db.close();
		this.finish();
	}

	/**
	 * 新しくViewを追加した場合、該当ViewのURIに当該設定のURI情報をセット
	 */
	private void settingNewViewTable(int id, int view_id) {

		// A view id of -1 means there is no CalendarViews row to link, so nothing is written.
		if(view_id != -1) {
			ContentDBHelper dbh = new ContentDBHelper(context);
			SQLiteDatabase db = dbh.getWritableDatabase();
			ContentValues values = new ContentValues();

			if(view_type == 0) {
				values.put("monthly_setting_uri", BASE_URI + id);
			} else if(view_type == 1) {
				values.put("weekly_setting_uri", BASE_URI + id);
			} else if(view_type == 2) {
				values.put("daily_setting_uri", BASE_URI + id);
			}

			// Opens its own connection, separate from the caller's, which is still open.
			db.update("CalendarViews", values, "_id=" + view_id, null);
			db.close();
		}
	}

	/**
	 * The caller reads the "uri" extra to find the saved settings row.
	 */
	private void settingResultValue(int id) {
		Intent i = new Intent();
		i.putExtra("uri", BASE_URI + id);
		this.setResult(Activity.RESULT_OK, i);
	}

	/**
	 * 開始週設定ダイアログ表示
	 */
	private void setStartWeek() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_startWeek);
		// The dialog item index is 0-based, so picking item 0 sets startWeek to 1.
		builder.setSingleChoiceItems(R.array.label_startWeeks, startWeek-1, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				startWeek = which +1;
				dialog.dismiss();
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * テキストサイズ設定ダイアログ表示
	 */
	private void setTextSize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_textSize);
		// The item index is offset by 8, so picking item 3 sets textSize to 11. There is no cancel
		// button; dismissing the dialog keeps the old size.
		builder.setSingleChoiceItems(R.array.label_textSizes, textSize-8, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				textSize = which + 8;
				dialog.dismiss();
			}});
		builder.create().show();
	}

	/**
	 * Updates the in-memory flag only; it is persisted by one of the save buttons.
	 */
	public class OnRokuyoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			rokuyoVisiblity = isChecked;
		}

	}
	public class OnWeekNoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			weekNumVisiblity = isChecked;
		}

	}
}
