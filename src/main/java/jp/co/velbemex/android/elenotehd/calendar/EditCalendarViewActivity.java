/*
 * Lets the user create or edit a calendar view: a name, the app package chosen for the monthly,
 * weekly and daily modes, a display-setting URI for each mode, and the set of calendar IDs the
 * view shows. onCreate fills the form, through setDefaultView from the CalendarViews and
 * CalendarsWithView tables when a calendar_id extra is given, or from the default setting URIs for
 * a new view. Package choices live in the tags of the three EditTexts and setting URIs in the tags
 * of the three ImageButtons; onActivityResult rewrites the button tags, and the complete, delete
 * and cancel handlers read all of them back when writing. The database opened in onCreate is
 * closed at its end, so the complete and delete handlers each open their own, and
 * insertDefaultValues works on the one the complete handler opened.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.LoadHolidayActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * カレンダービューの新規作成、設定変更のActivity 新規作成、設定変更、設定変更の取り消しが行える
 * 
 */
public class EditCalendarViewActivity extends Activity {

	/**
	 * Held so the anonymous listeners and insertDefaultValues can build toasts, dialogs and
	 * intents without qualifying the outer instance.
	 */
	private Context context;
	/** カレンダービューを選択状態にするボタン */
	private Button monthlySelectButton;
	/** カレンダービューを選択状態にするボタン */
	private Button weeklySelectButton;
	/** カレンダービューを選択状態にするボタン */
	private Button dailySelectButton;
	/** 設定完了ボタン */
	private Button completeButton;
	/** カレンダービュー選択を取り消すボタン */
	private Button cancelButton;
	/** カレンダービュー設定を削除するボタン */
	private Button deleteButton;
	/** 表示カレンダグループを選択するボタン */
	private Button groupSelectButton;
	/** 表示カレンダグループの表示 */
	private TextView groupTextView;
	/** 月表示アプリ選択EditText */
	private EditText monthlySelectEdit;
	/** ビュー名EditText */
	private EditText displayNameEdit;
	/** 週表示アプリ選択EditText */
	private EditText weeklySelectEdit;
	/** 日表示アプリ選択EditText */
	private EditText dailySelectEdit;
	/** 表示カレンダグループID */
	private int[] calendarGroups;
	/** 複数のカレンダを表示設定チェックボックス */
	private CheckBox extendsMonthlyChk;
	/**
	 * The tag of each of these three buttons holds the content URI string of that mode's
	 * display-setting row, or null; the setting screen, cancel, delete and complete handlers all
	 * read it from here.
	 */
	private ImageButton monthlyViewAppSettingButton;
	private ImageButton weeklyViewAppSettingButton;
	private ImageButton dailyViewAppSettingButton;
	/**
	 * Id of the CalendarViews row being edited, taken from the calendar_id extra; -1 means a new
	 * view, which makes complete insert instead of update and makes cancel delete nothing.
	 */
	private int viewId;
	/**
	 * Reassigned by the delete and complete handlers, so at any moment it refers to whichever
	 * helper connection was opened last.
	 */
	private SQLiteDatabase db;
	/**
	 * Prefix of the setting-row URIs that insertDefaultValues builds; the new row id is appended,
	 * so an id of 12 gives this prefix followed by 12.
	 */
	private final static String BASE_URI = "content://jp.co.velbemex.android.elenotehd.calendar/viewAppSettings/";
    /**
     * Starts as the stored preference and is replaced by the edited view's own value in
     * setDefaultView; it filters the link rows and is written with every saved view and link.
     */
    private String save_location;
    /**
     * The three setting request codes are the same numbers as the view_type extras 0, 1 and 2 sent
     * with them, and onActivityResult uses them to pick which button tag gets the returned URI.
     */
    private static final int REQUEST_CODE_APPSETTING_MONTHLY = 0;
    private static final int REQUEST_CODE_APPSETTING_WEEKLY = 1;
    private static final int REQUEST_CODE_APPSETTING_DAILY = 2;
    private static final int REQUEST_CODE_SELECT_GROUP = 3;
    /**
     * Preference key holding the id of the view currently in use; the delete handler refuses to
     * remove that view and the first-run save path writes it.
     */
    private static final String CURRENT_CALENDAR_VIEW = "current_calendar_view";
    private SharedPreferences settings;
    /**
     * False until the "first_settings" preference is set; while false the form preselects every
     * calendar, hides Cancel, and saving continues to LoadHolidayActivity instead of returning a
     * result.
     */
    private boolean firstSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_setting_title);
		setContentView(R.layout.edit_calendarview);
		// The same private preference file is reopened at save time to write the current view id,
		// so both names must stay in step.
		settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
		firstSettings = settings.getBoolean("first_settings", false);
		context = this;
		//各ボタンなどの取得
		monthlySelectButton = (Button) findViewById(R.id.monthly_select_button);
		weeklySelectButton = (Button) findViewById(R.id.weekly_select_button);
		dailySelectButton = (Button) findViewById(R.id.daily_select_button);
		completeButton = (Button) findViewById(R.id.completeButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		monthlySelectEdit = (EditText) findViewById(R.id.monthly_edit);
		displayNameEdit = (EditText) findViewById(R.id.name_edit);
		weeklySelectEdit = (EditText) findViewById(R.id.weekly_edit);
		dailySelectEdit = (EditText) findViewById(R.id.daily_edit);
		groupSelectButton = (Button) findViewById(R.id.groupSelectButton);
		groupTextView = (TextView) findViewById(R.id.groupTextView);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		extendsMonthlyChk = (CheckBox)findViewById(R.id.chk_all_view);
		monthlyViewAppSettingButton = (ImageButton)findViewById(R.id.monthly_viewapp_button);
		weeklyViewAppSettingButton = (ImageButton)findViewById(R.id.weekly_viewapp_button);
		dailyViewAppSettingButton = (ImageButton)findViewById(R.id.daily_viewapp_button);
		extendsMonthlyChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			//チェックボックスがクリックされたイベントを取得
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 「複数カレンダをこのビューアプリで表示」がチェック時、週間、日間カレンダ設定ボタンは無効化する。
				weeklySelectButton.setEnabled(!isChecked);
				// Only the select buttons are disabled; the weekly and daily packages are still
				// saved when the box is checked, just not required.
				dailySelectButton.setEnabled(!isChecked);
				if(isChecked){
					weeklySelectEdit.setTextColor(Color.GRAY);
					dailySelectEdit.setTextColor(Color.GRAY);
				}else{
					weeklySelectEdit.setTextColor(Color.BLACK);
					dailySelectEdit.setTextColor(Color.BLACK);
				}
            }
        });
		// This connection serves only setDefaultView during onCreate and is closed at the end of
		// onCreate.
		ContentDBHelper dbhelper = new ContentDBHelper(this);
		db = dbhelper.getWritableDatabase();
		
		save_location = settings.getString("save_location", "google");
		
		// Every mode starts as this app's own package with the default label, so a new view passes
		// the package checks in the complete handler without any selection; setDefaultView
		// overwrites these for an existing view.
		monthlySelectEdit.setText(R.string.default_calendar_group_name);
		monthlySelectEdit.setTag(context.getString(R.string.current_package));
		weeklySelectEdit.setText(R.string.default_calendar_group_name);
		weeklySelectEdit.setTag(context.getString(R.string.current_package));
		dailySelectEdit.setText(R.string.default_calendar_group_name);
		dailySelectEdit.setTag(context.getString(R.string.current_package));
		//Activityを呼び出したIntentが何なのかで処理を変える
		if (getIntent() != null) {
			// 就活メモ用カレンダービューを編集させないようにする
			if(getIntent().getStringExtra("ShukatsuGroup") != null){
				// With the "ShukatsuGroup" extra and a valid _id the view is tied to that one
				// calendar and the group button is hidden so the selection cannot be changed.
				int groupID = getIntent().getIntExtra("_id", -1);
				if (groupID != -1) {
					groupSelectButton.setVisibility(View.GONE);
					calendarGroups = new int[1];
					calendarGroups[0] = groupID;
				}
			} 
			
			// On first run, when no group was forced above, every calendar from the provider
			// matching the save location is preselected, so completing the form without touching
			// the group button still has groups.
			if(!firstSettings){
				if(calendarGroups == null){
					groupSelectButton.setText(R.string.setting_group_title);
					
						Uri uri = null;
						String save_location = settings.getString("save_location", "google");
						if (save_location.equals("google")) {
							// Build.VERSION.SDK is the API level as a string; below level 8 the
							// older calendar provider authority is queried, otherwise the
							// com.android.calendar one.
							int ver = Integer.parseInt(Build.VERSION.SDK);
							if (ver < 8) {
								uri = Uri.parse("content://calendar/calendars");
							} else {
								uri = Uri.parse("content://com.android.calendar/calendars");
							}
						}else{
							uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
						}
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null) {
							// The array is sized by the row count and filled in cursor order, so
							// with three calendars of ids 1, 4 and 7 it becomes {1, 4, 7}; an
							// empty provider gives an empty, non-null array.
							calendarGroups = new int[cursor.getCount()];
							int i = 0;
							while (cursor.moveToNext()) {
								calendarGroups[i] = cursor.getInt(cursor.getColumnIndex("_id"));
								i++;
							}
							cursor.close();
						}

				}
				// 「キャンセル」ボタンを非表示にする
				cancelButton.setVisibility(View.GONE);

			} 
			// The view id arrives under the calendar_id extra; the delete handler and
			// setDefaultView also read this extra again rather than the field.
			viewId = getIntent().getIntExtra("calendar_id", -1);
			if (viewId != -1) {
				setDefaultView(viewId);
			} else {
				//ビューIDが無効ということは、新規追加のはずなので、初期値を仕込む
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this);
				// A new view starts with the default setting URIs for types 0, 1 and 2;
				// insertDefaultValues later recognises these exact strings and copies the rows, so
				// the defaults themselves are not tied to the new view.
				String mUri = pref.getString("default_app_setting_uri_0", null);
				if(mUri != null){
					monthlyViewAppSettingButton.setTag(mUri);
				}
				String wUri = pref.getString("default_app_setting_uri_1", null);
				if(wUri != null){
					weeklyViewAppSettingButton.setTag(wUri);
				}
				String dUri = pref.getString("default_app_setting_uri_2", null);
				if(dUri != null){
					dailyViewAppSettingButton.setTag(dUri);
				}
				LogWriter.d("test2", " tag="+ monthlyViewAppSettingButton.getTag());
			}
		}
		// Listeners are attached only after the form is filled so the captured tags and
		// calendarGroups reflect the loaded state.
		setOnClickToButton();
		// Closing here means no later handler may use db without first reopening it.
		db.close();
	}



	//他のアクティビティからの選択結果を受け取る
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed returns leave the current groups and tags untouched.
		if (resultCode == Activity.RESULT_OK) {
			//カレンダグループを選択する時
			if(requestCode == REQUEST_CODE_SELECT_GROUP){

				// Replaces the whole selection with whatever array the group screen returns, which
				// may be null if it sent no "groups" extra.
				calendarGroups = intent.getIntArrayExtra("groups");
			}else{
				// The three setting screens return the URI of the row they saved; it is stored on
				// the matching button so complete and cancel act on it.
				String uri = intent.getStringExtra("uri");
				if(requestCode == REQUEST_CODE_APPSETTING_MONTHLY){
					monthlyViewAppSettingButton.setTag(uri);
				}else if (requestCode == REQUEST_CODE_APPSETTING_WEEKLY){
					weeklyViewAppSettingButton.setTag(uri);
				}else if (requestCode == REQUEST_CODE_APPSETTING_DAILY){
					dailyViewAppSettingButton.setTag(uri);
				}
			}
		}
	}

	/**
	 * ビューIDがあったとき、デフォルトのビュー設定を行う
	 * 
	 * @param viewId
	 */
	private void setDefaultView(final int viewId) {
		// Reads the single CalendarViews row with this id; if none exists the form keeps its
		// defaults and the delete button stays in its layout state.
		Cursor cursor = db.query("CalendarViews", null,
				"_id==" + viewId, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				deleteButton.setVisibility(View.VISIBLE);
				// The view's own stored location replaces the preference value, so the link query
				// below and a later save use the location the view was created with.
				save_location = cursor.getString(cursor.getColumnIndex("save_location"));
				PackageManager pManager = this.getPackageManager();
				displayNameEdit.setText(cursor.getString(cursor
						.getColumnIndex("calendar_name")));

				// Checking the box fires the listener in onCreate, which greys and disables the
				// weekly and daily selectors.
				if( cursor.getInt(cursor.getColumnIndex("extends_monthly")) == 1){
					extendsMonthlyChk.setChecked(true);					
				}
				// A stored package that is no longer installed throws here. The remaining package
				// fields then keep this app's package; the setting URIs and groups still load.
				try {
					String pkg1 ,pkg2, pkg3;
					CharSequence pName;
					// 月表示
					pkg1 = cursor.getString(cursor.getColumnIndex("monthly_view_package"));
					// This app's own package is shown with the default label instead of being
					// looked up; any other package is resolved to its installed label, for example
					// a stored package of another calendar app shows that app's name.
					if(!context.getString(R.string.current_package).equals(pkg1)){
						ApplicationInfo aInfo = pManager.getApplicationInfo(cursor.getString(cursor.getColumnIndex("monthly_view_package")), 0);
						pName = pManager.getApplicationLabel(aInfo);
					}else{
						pName = getString(R.string.default_calendar_group_name);
					}
					monthlySelectEdit.setText(pName);
					monthlySelectEdit.setTag(cursor.getString(cursor
							.getColumnIndex("monthly_view_package")));
					// 週間表示
					pkg2 = cursor.getString(cursor.getColumnIndex("weekly_view_package"));
					if(!context.getString(R.string.current_package).equals(pkg2)){
						ApplicationInfo aInfo = pManager.getApplicationInfo(cursor.getString(cursor.getColumnIndex("weekly_view_package")), 0);
						pName = pManager.getApplicationLabel(aInfo);
					}else{
						pName = getString(R.string.default_calendar_group_name);
					}
					weeklySelectEdit.setText(pName);
					weeklySelectEdit.setTag(cursor.getString(cursor
							.getColumnIndex("weekly_view_package")));

					// 日間表示
					pkg3 = cursor.getString(cursor.getColumnIndex("daily_view_package"));
					if(!context.getString(R.string.current_package).equals(pkg3)){
						ApplicationInfo aInfo = pManager.getApplicationInfo(cursor.getString(cursor.getColumnIndex("daily_view_package")), 0);
						pName = pManager.getApplicationLabel(aInfo);
					}else{
						pName = getString(R.string.default_calendar_group_name);
					}
					dailySelectEdit.setText(pName);
					dailySelectEdit.setTag(cursor.getString(cursor
							.getColumnIndex("daily_view_package")));
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Loaded outside the try block, so these URIs are restored even when a package
				// lookup above failed.
				monthlyViewAppSettingButton.setTag(cursor.getString(cursor
						.getColumnIndex("monthly_setting_uri")));
				weeklyViewAppSettingButton.setTag(cursor.getString(cursor
						.getColumnIndex("weekly_setting_uri")));
				dailyViewAppSettingButton.setTag(cursor.getString(cursor
						.getColumnIndex("daily_setting_uri")));
				//calendar_idからカレンダグループを取得する
				Cursor groupCursor = db.query(
						"CalendarsWithView", null,
						"view_id==" + getIntent().getIntExtra("calendar_id", -1) +
	    				" and save_location='" + save_location + "'",
						null, null, null, null);
				// Each link row for this view and location contributes its calendar_id, in cursor
				// order; a view with no links gets an empty array.
				if (groupCursor != null) {
					calendarGroups = new int[groupCursor.getCount()];
					int i = 0;
					while (groupCursor.moveToNext()) {
						calendarGroups[i] = groupCursor.getInt(groupCursor.getColumnIndex("calendar_id"));
						i++;
					}
					groupCursor.close();
				}
				// The fallback to all calendars runs only when the link query gave no cursor,
				// since any cursor leaves an array here, even an empty one.
				if(calendarGroups == null){
					Uri uri = null;
					String save_location = settings.getString("save_location", "google");
					if (save_location.equals("google")) {
						int ver = Integer.parseInt(Build.VERSION.SDK);
						if (ver < 7) {
							uri = Uri.parse("content://calendar/calendars");
						} else {
							uri = Uri.parse("content://com.android.calendar/calendars");
						}
					}else{
						uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
					}
					groupCursor = getContentResolver().query(uri, null, null, null, null);
					if (groupCursor != null) {
						calendarGroups = new int[groupCursor.getCount()];
						int i = 0;
						while (groupCursor.moveToNext()) {
							calendarGroups[i] = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
							i++;
						}
						groupCursor.close();
					}
				} 


				
			}
			// Closed only when the query returned a cursor; the link cursors above are closed on
			// their own.
			cursor.close();
		}
	}

	/** 各ボタン等にリスナを設定 */
	private void setOnClickToButton() {

		 // Each setting button opens the preference screen with its mode number, the current
		 // setting URI, the chosen package and the view id; the URI it sends back is stored on
		 // this button by onActivityResult.
		 monthlyViewAppSettingButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent monthlySetting = new Intent(context, ViewAppPreferenceActivity.class);
				 monthlySetting.putExtra("view_type",0);
				 monthlySetting.putExtra("uri",(String) monthlyViewAppSettingButton.getTag());
				 monthlySetting.putExtra("view_package",(String) monthlySelectEdit.getTag());
				 monthlySetting.putExtra("view_id",viewId);
				 
				 EditCalendarViewActivity.this.startActivityForResult(monthlySetting, REQUEST_CODE_APPSETTING_MONTHLY);
			 }
	
			 });
		 weeklyViewAppSettingButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent weeklySetting = new Intent(context, ViewAppPreferenceActivity.class);
				 weeklySetting.putExtra("uri",(String) weeklyViewAppSettingButton.getTag());
				 weeklySetting.putExtra("view_package",(String) weeklySelectEdit.getTag());
				 weeklySetting.putExtra("view_type",1);
				 weeklySetting.putExtra("view_id",viewId);
				 EditCalendarViewActivity.this.startActivityForResult(weeklySetting, REQUEST_CODE_APPSETTING_WEEKLY);
			 }
	
			 });
		 dailyViewAppSettingButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 Intent dailySetting = new Intent(context, ViewAppPreferenceActivity.class);
				 dailySetting.putExtra("uri",(String) dailyViewAppSettingButton.getTag());
				 dailySetting.putExtra("view_package",(String) dailySelectEdit.getTag());
				 dailySetting.putExtra("view_type",2);
				 dailySetting.putExtra("view_id",viewId);
				 EditCalendarViewActivity.this.startActivityForResult(dailySetting, REQUEST_CODE_APPSETTING_DAILY);
			 }
	
			 });
		//各選択ボタンにリスナを設定
		monthlySelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The numbers 1, 2 and 3 select monthly, weekly and daily, and the dialog is
				// handed both the package field and the setting button for that mode.
				DesignManager.showDesignChangeDialog(context, 1, monthlySelectEdit, monthlyViewAppSettingButton);

			}
		});
		weeklySelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DesignManager.showDesignChangeDialog(context, 2, weeklySelectEdit, weeklyViewAppSettingButton);
			}
		});
		dailySelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DesignManager.showDesignChangeDialog(context, 3, dailySelectEdit, dailyViewAppSettingButton);

			}
		});
		//カレンダグループを選択する時の処理
		groupSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current selection is sent so the group screen can show it; the
				// first_settings flag comes from this activity's intent extra, not from the
				// preference read in onCreate.
				Intent intent = new Intent(EditCalendarViewActivity.this, SelectCalendarGroupActivity.class);
				if(calendarGroups != null){

					intent.putExtra("groups", calendarGroups);
				}
				intent.putExtra("first_settings", getIntent().getBooleanExtra("first_settings",false));
				intent.putExtra("save_location", save_location);
				EditCalendarViewActivity.this.startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
				
			}
		});
		//カレンダ表示Viewの選択をキャンセル(既存カレンダビューの選択を解除)し、ホームへ戻る
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only for an existing view, each non-null setting URI on the three buttons is
				// deleted through the content resolver before closing; a new view deletes nothing.
				if (viewId != -1) {
					ContentResolver cr = getContentResolver();

					String url = (String) monthlyViewAppSettingButton.getTag();
					if (url != null) {
						cr.delete(Uri.parse(url), null, null);
					}
					url = (String) weeklyViewAppSettingButton.getTag();
					if (url != null) {
						cr.delete(Uri.parse(url), null, null);
					}
					url = (String) dailyViewAppSettingButton.getTag();
					if (url != null) {
						cr.delete(Uri.parse(url), null, null);
					}
				}
				finish();
			}
		});
		//既存のカレンダ表示Viewを削除
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//ConentDBHelperから、カレンダーDBを取得
				ContentDBHelper dbhelper = new ContentDBHelper(EditCalendarViewActivity.this);
				db= dbhelper.getWritableDatabase();
				//カレンダーデータを読み込む
				Cursor cursor= db.query("CalendarViews", null, "save_location=" + "'"+save_location+"'",null , null, null, null);
				// The view currently in use is never deleted; the id compared is the calendar_id
				// extra, and a missing preference reads as 0.
				if(settings.getInt(CURRENT_CALENDAR_VIEW, 0) == getIntent().getIntExtra("calendar_id", -1)){
					Toast toast = Toast.makeText(context, R.string.selected_view_not_deleteMsg, Toast.LENGTH_SHORT);
					toast.show();
				//カレンダービューが一つだけの場合
				}else if((cursor != null) && (cursor.getCount() <= 1)){
					Toast toast = Toast.makeText(context, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);
					toast.show();
				}else{
					//削除の確認aletを表示し、削除を実行する
					new AlertDialog.Builder(context)
					.setTitle(R.string.delete)
					.setMessage(R.string.DeleteMessage)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Link rows go first, then the view row, then the database is closed
							// before the setting rows are deleted through the content resolver,
							// which does not use this connection.
							db.delete("CalendarsWithView", "view_id==" + getIntent().getIntExtra("calendar_id", -1), null);
							db.delete("CalendarViews", "_id==" + getIntent().getIntExtra("calendar_id", -1), null);
							db.close();
							ContentResolver cr = getContentResolver();
							String url = (String) monthlyViewAppSettingButton
									.getTag();
							if (url != null) {
								cr.delete(Uri.parse(url), null, null);
							}
							url = (String) weeklyViewAppSettingButton.getTag();
							if (url != null) {
								cr.delete(Uri.parse(url), null, null);
							}
							url = (String) dailyViewAppSettingButton.getTag();
							if (url != null) {
								cr.delete(Uri.parse(url), null, null);
							}
							//アクティビティがリザルトを返す
							EditCalendarViewActivity.this.setResult(RESULT_OK);
							finish();
							
						}
						//cancelへの処理は何も無し
					}).setNegativeButton(R.string.cancel, null).create().show();
				}
			}
		});
		//完了ボタンがクリックされた時に、データベースにビューの設定を登録して戻る
		completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//ConentDBHelperから、カレンダーDBを取得
				ContentDBHelper dbhelper = new ContentDBHelper(EditCalendarViewActivity.this);
				// A fresh connection is opened because onCreate closed its own; every exit path
				// below closes it again before returning or finishing.
				db= dbhelper.getWritableDatabase();
				//カレンダーDBへ登録する値
				ContentValues values = new ContentValues();
				// Validation runs in a fixed order, name first, then monthly package, then weekly
				// and daily, then groups, and the first failure shows its toast and stops without
				// writing anything.
				if(TextUtils.isEmpty(displayNameEdit.getText().toString())){
					Toast toast = Toast.makeText(context, R.string.alert_no_edit_view_name, Toast.LENGTH_LONG);
					toast.show();
					db.close();
				}else{
					values.put("calendar_name", displayNameEdit.getText().toString());
					values.put("save_location", save_location);
					// The monthly package is always required; when the multi-calendar box is
					// checked the weekly and daily packages are saved if present but their absence
					// does not block the save.
					if(monthlySelectEdit.getTag() != null){
						values.put("monthly_view_package",monthlySelectEdit.getTag().toString());
                        //複数のカレンダーを対応表示にチェックが入っている場合
						if(extendsMonthlyChk.isChecked()){
		    				values.put("extends_monthly", 1);
		    				if(weeklySelectEdit.getTag() != null){
		    					values.put("weekly_view_package",weeklySelectEdit.getTag().toString());
		    				}
		    				if(dailySelectEdit.getTag() != null){
		    					values.put("daily_view_package",dailySelectEdit.getTag().toString());
		    				}
						}else{
		    				values.put("extends_monthly", 0);
		    				//アプリ選択が行われていない場合
		    				LogWriter.d("CalendarView", "MonthlyPackage=" + monthlySelectEdit.getTag().toString());
		    				// With the box unchecked both weekly and daily packages are required;
		    				// since onCreate sets them to this app's package, these toasts appear
		    				// only if a tag became null afterwards.
		    				if(weeklySelectEdit.getTag() != null){
		    					values.put("weekly_view_package",weeklySelectEdit.getTag().toString());
		    				}else{
		    					Toast toast = Toast.makeText(context, R.string.alert_no_select_weekly_view_app, Toast.LENGTH_LONG);
		    					toast.show();
		    					db.close();
		    					return;
		    				}
		    				//アプリ選択が行われていない場合
		    				if(dailySelectEdit.getTag() != null){
		    					values.put("daily_view_package",dailySelectEdit.getTag().toString());
		    				}else{
		    					Toast toast = Toast.makeText(context, R.string.alert_no_select_daily_view_app, Toast.LENGTH_LONG);
		    					toast.show();
		    					db.close();
		    					return;
		    				}
		    			}
					}else{
						//アプリ選択が行われていない場合
						Toast toast = Toast.makeText(context, R.string.alert_no_select_monthly_view_app, Toast.LENGTH_LONG);
						toast.show();
						db.close();
						return;
					}
					//最低　月表示のアプリ選択があり、カレンダグループを選択している場合
					if (calendarGroups != null) {
						// Each mode's URI passes through insertDefaultValues, so a URI equal to
						// the shared default is swapped for a fresh copy while any other URI, or
						// null, is stored as is.
						String url = insertDefaultValues(0, (String) monthlyViewAppSettingButton.getTag());
						LogWriter.d("test2", "update value uri="+ url + " tag="+ monthlyViewAppSettingButton.getTag());
						values.put("monthly_setting_uri", url);
						values.put("weekly_setting_uri", insertDefaultValues(1, (String) weeklyViewAppSettingButton.getTag()));
						values.put("daily_setting_uri", insertDefaultValues(2, (String) dailyViewAppSettingButton.getTag()));
						// An update keeps the existing id; an insert returns the new row id, or -1
						// if SQLite rejected the row, and that value is used for the link rows and
						// setting rows below.
						long calendarviewID = -1;
						//既存のビューは更新、それ以外は新規登録
						if (getIntent() != null && viewId != -1) {
		    				db.update("CalendarViews", values,
		    						"_id = " + viewId, null);
		    				calendarviewID = viewId;
		    			} else {
		    				calendarviewID = db.insert("CalendarViews", null, values);
		    			}
					
						//selectCalendarGroupで取得したカレンダグループ設定を登録
						//一旦、CalendarsWithViewテーブルの同じビューのレコードを削除
						db.delete("CalendarsWithView",
								"view_id==" + calendarviewID + " and save_location=='" + save_location+"'"
								, null);
						//取得したカレンダグループ設定を追加
						for (int groupid : calendarGroups) {
							ContentValues cValues = new ContentValues();
							cValues.put("view_id", calendarviewID);
							cValues.put("calendar_id", groupid);
							cValues.put("save_location", save_location);
							db.insert("CalendarsWithView", null, cValues);

						}
						ContentResolver cr = getContentResolver();
						// Each setting row that the view now stores gets this view's id, so a setting
						// copied for a new view (insert gives the id only now) points back at the new
						// row, and a shared default keeps none.
						ContentValues cValues = new ContentValues();
						cValues.put("view_id", calendarviewID);
						if(values.getAsString("monthly_setting_uri") != null){
							cr.update(Uri.parse(values
									.getAsString("monthly_setting_uri")), cValues, null, null);
						}
						if(values.getAsString("weekly_setting_uri") != null){
							cr.update(Uri.parse(values
									.getAsString("weekly_setting_uri")), cValues, null, null);
						}
						if(values.getAsString("daily_setting_uri") != null){
							cr.update(Uri.parse(values
									.getAsString("daily_setting_uri")), cValues, null, null);
						}
						
						// Asks the widget update service to refresh after the view and its links
						// are written.
						Intent service = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
						startService(service);
						// On first run the saved view becomes the current one, and
						// LoadHolidayActivity is started with first_settings true instead of
						// returning a result to the caller.
						if(!firstSettings){
							//現在のカレンダービューIDを保存
							SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
							SharedPreferences.Editor edit = settings.edit();
							edit.putInt(CURRENT_CALENDAR_VIEW, (int) calendarviewID);
							edit.commit();
							Intent loadIntent = new Intent(EditCalendarViewActivity.this, LoadHolidayActivity.class);
							loadIntent.putExtra("first_settings", true);
							db.close();
							startActivity(loadIntent);
							finish();
							return;
						}

						// The view id is returned as a long extra, whether the view was updated or
						// newly inserted.
						Intent i = new Intent();
						i.putExtra("view_id", calendarviewID);
						setResult(Activity.RESULT_OK, i);
						db.close();
						finish();
					}else{
						// No groups at all, meaning calendarGroups is null, blocks the save.
						Toast toast = Toast.makeText(context, R.string.alert_no_select_group, Toast.LENGTH_LONG);
						toast.show();
						db.close();
						return;
					}
					
				}
			}
		});
		
	}

	/** デフォルト設定が選ばれている場合、その設定を複製して新しいURIを返す */
	private String insertDefaultValues(int view_type, String s) {
        // The default URI for this mode is stored under "default_app_setting_uri_" plus the view
        // type, so type 0 reads default_app_setting_uri_0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String stringUri = pref.getString("default_app_setting_uri_" + view_type, null);
        // Only an exact string match with the default is copied; a null s or a URI of a
        // view-specific row skips straight to returning s unchanged.
        if((stringUri != null) && (stringUri.equals(s))){
                Uri uri = Uri.parse(stringUri);
                // The last path segment of the URI is the row id used in the query below.
                String findId = uri.getLastPathSegment();
                Cursor baseCursor = db.query("ViewappSettings", null, "_id" + "=" + findId, null, null, null,null);
                if(baseCursor != null){
                        if(baseCursor.moveToNext()){
                                ContentValues sValues = new ContentValues();
                                // Only these four columns are copied into the new row; its _id
                                // comes from the insert.
                                sValues.put("start_week", baseCursor.getInt(baseCursor.getColumnIndex("start_week")));
                                sValues.put("text_size", baseCursor.getInt(baseCursor.getColumnIndex("text_size")));
                                sValues.put("isVisibleRokuyo", baseCursor.getInt(baseCursor.getColumnIndex("isVisibleRokuyo")));
                                sValues.put("isVisibleWeek", baseCursor.getInt(baseCursor.getColumnIndex("isVisibleWeek")));
                                
                                long id = db.insert("ViewappSettings", null, sValues);
                                // The returned URI points at the copy, for example a default
                                // ending in 5 copied into new row 12 gives BASE_URI followed by
                                // 12.
                                stringUri = BASE_URI + id;
                                // The weekday colours of the default row are found by its id,
                                // which equals findId here because s matched stringUri, and each
                                // one is inserted again under the new setting id.
                                Cursor cursorWeek = db.query("WeekColors", null,
                                                "setting_id" + "=" + Uri.parse(s).getLastPathSegment(), null, null, null, null);

                                if (cursorWeek != null) {
                                        while (cursorWeek.moveToNext()) {
                                                ContentValues cValues = new ContentValues();
                                                cValues.put("setting_id", id);
                                                cValues.put("week",cursorWeek.getInt(cursorWeek.getColumnIndex("week")));
                                                cValues.put("color",cursorWeek.getInt(cursorWeek.getColumnIndex("color")));
                                                db.insert("WeekColors", null, cValues);
                                        }
                                }
                        }
                        baseCursor.close();
                        // If the default row was not found, stringUri is still the default, so s
                        // comes back as it was passed in.
                        s = stringUri;
                }
        }
        return s;
}


}
