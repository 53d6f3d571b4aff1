package jp.co.velbemex.android.elenotehd.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.SelectCalendarGroupActivity;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;

public class InitAppWidgetDetail extends Activity {

	private static final String APP_WIDGET_CODE = "APP_WIDGET_CODE_ITEM";
	private int widgetCode;
	private WidgetSettingData settingData;
    private final String mCalendarLayout = "APP_WIDGET_CALENDAR";
    private final String mToDoLayout = "APP_WIDGET_TODO";
    private final String mAppWidgetTitle = "APP_WIDGET_TITLE";
    private String mAppWidgetName = null;
	private boolean mCalendarLayoutFlg = true;
	private boolean mToDoLayoutFlg = true;

	private CheckBox visibleRokuyoCheckBox;
    private CheckBox visibleWeekNumCheckBox;
	private Spinner startWeeksSpinner;
	private TextView start_day_label;
	private Button selectGroup;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// パラメータ取得
		Intent intent = getIntent();
		// A missing extra gives -1, and -1 & 0x0F00 is 0xF00, so that case takes the calendar
		// branch.
		widgetCode = intent.getIntExtra("APP_WIDGET_CODE_ITEM", -1);
		settingData = new WidgetSettingData(this, widgetCode);

		// ウィジェット名称設定
		mAppWidgetName = intent.getStringExtra(mAppWidgetTitle);
		// 各可視フラグ取得
		mCalendarLayoutFlg = intent.getBooleanExtra(mCalendarLayout, mCalendarLayoutFlg);
		// Each flag keeps its field default of true unless the intent carries the same key.
		mToDoLayoutFlg = intent.getBooleanExtra(mToDoLayout, mToDoLayoutFlg);
		setTitle(mAppWidgetName);

		if ((widgetCode & 0x0F00) == 0x0400) {
			setContentView(R.layout.init_widget_detail_todo);
			// TODOウィジェットの場合はグループ選択のみ
			setTodoLayout();
		} else {
			setContentView(R.layout.init_widget_detail_calendar);
			// カレンダーウィジェットの場合はグループ選択他を設定
			setCalendarLayout();
		}
		

		/* 文字サイズを選択するスピナの設定 */
		Spinner textSizeSpinner = (Spinner) findViewById(R.id.init_char_spinner);
		Spinner alphaSpinner = (Spinner) findViewById(R.id.alfa_spinner);
        // Size positions start at size 6, so a stored size of 10 selects position 4, and OK adds 6
        // back. Alpha steps by 10 from 10, so a stored alpha of 50 gives 50 / 10 - 1 = position 4,
        // and OK saves (4 + 1) * 10 = 50.
        textSizeSpinner.setSelection(settingData.getTextSize() - 6);
        alphaSpinner.setSelection(settingData.getBackgroundAlpha() / 10 - 1);

        Button ok = (Button) findViewById(R.id.initWidgetOK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingData.setTextSize(textSizeSpinner.getSelectedItemPosition() + 6);
  	    		settingData.setBackgroundAlpha((alphaSpinner.getSelectedItemPosition() + 1) * 10);
                // When this flag is true, OK saves the start week, rokuyo and week-number
                // controls.
                if (mCalendarLayoutFlg) {
                    // For 0x200 codes the spinner has an extra last item, today, added in
                    // setCalendarLayout. With an item count of n, position n - 1 saves -1 and any
                    // other position p saves p + 1.
                    if ((widgetCode & 0x0F00) == 0x0200) {
                    	// 最後の項目（今日）の場合は-1を保存
                    	if (startWeeksSpinner.getSelectedItemPosition() < startWeeksSpinner.getAdapter().getCount() - 1) {
                    		settingData.getCalendarSettingData().setStartWeek(startWeeksSpinner.getSelectedItemPosition() + 1);
                    	} else {
                    		settingData.getCalendarSettingData().setStartWeek(-1);
                    	}
                    } else {
                		// Other calendar kinds have no today item, so position p always saves
                		// start week p + 1.
                		settingData.getCalendarSettingData().setStartWeek(startWeeksSpinner.getSelectedItemPosition() + 1);
                    }
                    settingData.getCalendarSettingData().setVisibleRokuyo(visibleRokuyoCheckBox.isChecked());
                    settingData.getCalendarSettingData().setVisibleWeekNum(visibleWeekNumCheckBox.isChecked());
                }
				// The commit comes before the update request, so the settings are stored before
				// the service is started.
				settingData.commit();
				updateTodoWidget();
				finish();
			}
		});
		
		// Cancel finishes without commit, so values copied into settingData here or by
		// onActivityResult are not committed by this screen.
		Button cancel = (Button) findViewById(R.id.initWidgetCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Starts the service by action string, the same action that UpdateReceiver sends.
	 */
	final void updateTodoWidget() {
		Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
		startService(intentWidgetService);		
	}
	
	/**
	 * todoレイアウトを設定する
	 */
	private void setTodoLayout() {
		
		// 選択ボタンの設定
		selectGroup =  (Button) findViewById(R.id.init_todogroup);
		selectGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(InitAppWidgetDetail.this, SelectWidgetGroupActivity.class);

				// intentに現在の選択状態を格納して渡す
				int groups[] = new int[settingData.getTodoSettingData().getGroupList().size()];
				String syncids[] = new String[settingData.getTodoSettingData().getGroupList().size()];
				for( int i = 0; i< groups.length; i++){
					groups[i] = ((TodoGroup) settingData.getTodoSettingData().getGroupList().get(i)).getGroupId();
					syncids[i] = ((TodoGroup) settingData.getTodoSettingData().getGroupList().get(i)).getSyncId();
				}
				intent.putExtra("groups", groups);
				intent.putExtra("syncids", syncids);
				intent.putExtra(APP_WIDGET_CODE, widgetCode);
				
				// Request code 1 is not checked in onActivityResult, which branches on the widget
				// code instead.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * カレンダーレイアウトを設定する
	 */
	private void setCalendarLayout() {
		// 選択ボタンの設定
		selectGroup =  (Button) findViewById(R.id.init_calendargroup);
		selectGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(InitAppWidgetDetail.this, SelectCalendarGroupActivity.class);
				
				// The stored save_location, defaulting to "google", is forwarded together with the
				// current calendar group ids.
				SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_MULTI_PROCESS);
				
				 // intentに現在の選択状態を格納して渡す
				int groups[] = new int[settingData.getCalendarSettingData().getGroupList().size()];
				for( int i = 0; i< groups.length; i++ ){
					groups[i] = ((GroupData) settingData.getCalendarSettingData().getGroupList().get(i)).getId();
				}
				intent.putExtra("groups", groups);
				intent.putExtra("save_location", settings.getString("save_location", "google"));
				startActivityForResult(intent, 1);
			}
		});
        
        start_day_label = (TextView) findViewById(R.id.init_start_day_label);
        startWeeksSpinner = (Spinner) findViewById(R.id.startWeeks_spinner);
        visibleRokuyoCheckBox = (CheckBox) findViewById(R.id.init_visible_rokuyo_check);
		visibleWeekNumCheckBox = (CheckBox) findViewById(R.id.init_visible_weeknum_check);
			
        // Week w sits at position w - 1. For 0x200 codes the adapter is replaced below and the
        // selection is set again.
        startWeeksSpinner.setSelection(settingData.getCalendarSettingData().getStartWeek() - 1);
    	// Any default locale whose display name differs from both Japan and Japanese gets the
    	// rokuyo box unchecked and hidden, so OK saves false.
    	if (!(Locale.getDefault().getDisplayName().equals(Locale.JAPAN.getDisplayName())
    			|| Locale.getDefault().getDisplayName().equals(Locale.JAPANESE.getDisplayName()))) {
    		// 日本以外の場合は六曜を非表示      		
    		visibleRokuyoCheckBox.setChecked(false);
    		visibleRokuyoCheckBox.setVisibility(View.GONE);
    		
    	} else {
	    	visibleRokuyoCheckBox.setChecked(settingData.getCalendarSettingData().isVisibleRokuyo());
    	}
		visibleWeekNumCheckBox.setChecked(settingData.getCalendarSettingData().isVisibleWeekNum());

		if ((widgetCode & 0x0F00) == 0x0200) {
			String[] startWeeks = getResources().getStringArray(R.array.label_startWeeks);
			List<String> weeks = new ArrayList<String>(Arrays.asList(startWeeks));
			// The today label goes after the resource labels, so the last position means today,
			// matching the -1 handling in the OK listener.
			weeks.add(getString(R.string.init_appwidget_today));
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		            this, android.R.layout.simple_spinner_item, weeks );
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        startWeeksSpinner.setAdapter(adapter);
	        // Size bits 0x20 or 0x30 lock the spinner on today, so OK always saves -1. For
	        // example, code 578 is 0x242 with size bits 0x40, so its spinner stays editable.
	        if (((widgetCode & 0xF0) == 0x20)
	        		|| ((widgetCode & 0xF0) == 0x30)) {
				// このサイズでは「今日」固定で変更不可
	        	startWeeksSpinner.setSelection(weeks.size()-1);
	        	startWeeksSpinner.setEnabled(false);
			} else {
	        	// A stored -1 means today and selects the last item; any other w selects w - 1.
	        	if(settingData.getCalendarSettingData().getStartWeek() != -1 ){
	        		startWeeksSpinner.setSelection(settingData.getCalendarSettingData().getStartWeek()-1);
	        	}else{
	        		startWeeksSpinner.setSelection(weeks.size()-1);
	        	}
			}
		}
		// 月表示の場合は開始曜日と週番号を非表示にする
		if ((widgetCode & 0x0F00) == 0x0300) {
			// The week-number box is also unchecked, so for 0x300 codes OK saves false for it.
			start_day_label.setVisibility(View.GONE);
	        startWeeksSpinner.setVisibility(View.GONE);
	        visibleWeekNumCheckBox.setChecked(false);
	        visibleWeekNumCheckBox.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * startActivityForResultで起動したアクティビティが終了したとき
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// okの場合
		if (resultCode == RESULT_OK) {
			// ToDoの場合
			if ((widgetCode & 0x0F00) == 0x0400) {
				//Bundleからデータを取り出して選択内容を保存
				int[] groups = data.getIntArrayExtra("groups");
				// SelectWidgetGroupActivity puts "groups" and "syncIds" only when at least one
				// group was checked, so an empty choice reaches reloadGroupList with both arrays
				// null.
				String[] syncIds = data.getStringArrayExtra("syncIds");
				settingData.getTodoSettingData().reloadGroupList(groups, syncIds);
			// カレンダーの場合
			} else {
				//Bundleからデータを取り出して選択内容を保存
				int[] groups = data.getIntArrayExtra("groups");
				settingData.getCalendarSettingData().reloadGroupList(groups);
			}
		}
	}

}
