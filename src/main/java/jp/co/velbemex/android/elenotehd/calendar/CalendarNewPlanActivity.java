/*
 * Creates a new calendar event from a form and returns the result to the caller. onCreate builds
 * the form: a date/time picker chosen by a saved preference, a calendar-group spinner, up to five
 * alarm rows, and an information area run by a DragDropListView. Field values are gathered by
 * getAllData, handed to AccessCalendar, and stored; attached information rows are then saved
 * against the new event id. onActivityResult adds or renames information rows from other screens.
 * Both save and those callbacks write event ids, methods and a sync flag into one shared result
 * intent through ResultValueManager.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespond;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespondDefault;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

public class CalendarNewPlanActivity extends Activity implements View.OnClickListener {
	private static final String TAG = CalendarNewPlanActivity.class.getSimpleName();
	
	/**
	 * Set to this activity in onCreate; used for preferences, content resolvers, toasts and
	 * dialogs.
	 */
	private		Context			mContext;
	/**
	 * Context from the DesignManager, passed to DragDropListView so information rows use the
	 * current design's resources.
	 */
	private		Context			mResourceContext;
	private		EditText		titleEdit;
	private		CheckBox		allDayCheck;
	private		Button			startTime;
	private		Button			endTime;
	private		Button			startDate;
	private		Button			endDate;
	private		EditText		placeEdit;
	private		EditText		containEdit;
	private		Spinner			calGroupSpinner;
	private		Spinner			repeatSpinner;
	/**
	 * Only one of dateTimePickerDefault and dateTimePicker is created in onCreate, chosen by the
	 * USE_TIMEPICKER_CHOICE preference; the other stays null.
	 */
	DateTimeCorrespondDefault dateTimePickerDefault;
	
	private		LinearLayout	layout;
	private		LinearLayout	infoLayoutMain;
	private 	AccessCalendar	subGoogleFunction;
	private 	int				calGroupNo;
	/**
	 * Number of alarm rows now shown, kept between 0 and 5; at 5 the add button is hidden.
	 */
	private		int				alarmCount;
	private		int				infoScrollCnt;
	private 	View			view;
	/**
	 * Delete buttons of the live alarm rows, in the same order as viewSelectNo, so entry k of each
	 * list belongs to the same row.
	 */
	private		List<Button> 	deleteAlarmButton;
	/**
	 * For each live alarm row, its child index in layout. Removing a row removes only its inner
	 * layout and keeps the outer view, so these indices stay valid.
	 */
	private		List<Integer>	viewSelectNo;
	/**
	 * Next child index for a new alarm row; it only grows, because deleted rows keep their outer
	 * view in layout.
	 */
	private		int				viewCount;
	private		int				infoViewCount;
	private		ImageButton 	addAlarm;
	/**
	 * True while the add-alarm button is visible; addAlarmButton checks it so the button is shown
	 * again only when it was hidden.
	 */
	private		boolean			alarmFlg;
	private		String			strTitle;
	
	/**
	 * Storage target read from preferences, "google" by default; it decides which content URIs are
	 * used and which target name is passed to insertInfoDB.
	 */
	private		String			save_place;

	private		LayoutInflater inflater;
	private		LinearLayout	alarmLayout;
	private		LinearLayout	alarmView;
	
	private		List<String>	strList;		// ListViewに表示するデータの配列
	private 	Spinner			notifySpinner;
	/**
	 * Calendar group numbers, parallel to the group spinner's entries, so a spinner position maps
	 * directly to a group number.
	 */
	private 	List<Integer> 	groupNoList;
	private		int				repeatNo;
	
	private		LinearLayout	infoLayout;
	private		ImageButton		titleList;
	private		ImageButton		containList;
	private		ImageButton		placeList;
	
	private		String[]		retUri;
	private		String[]		retTitle;
	/**
	 * URIs of the attached information rows, in the same order as the rows in infoLayoutMain;
	 * setInformationTitleOnly uses the index here as the child index.
	 */
	private		List<String>	jumpUriList;
	private		Button			completeButton;
	private		Button			cancelButton;
	private		DragDropListView dragDrop;
	private		ScrollView		scroll;
	/**
	 * One entry per information row, in step with jumpUriList; newly attached rows add 0.
	 */
	private final List<Integer>	informationIdList = new ArrayList<Integer>();
	
	private final String USE_TIMEPICKER_CHOICE = "use_timepicker_choice";
	private final String USE_TIMEPICKER_ORG = "use_timepicker_original";
	private final String USE_TIMEPICKER_DEF = "use_timepicker_default";
	private final String ELENOTE_PREFERENCE = "jp.co.velbemex.android.elenotehd.preference";
	
	private		SharedPreferences	mSettings;
	
	private		String strStartDate;			//開始日付
	private		String strStartTime; 			//開始時刻
	private		String strStopDate;				//終了日付
	private		String strStopTime;				//終了時刻
	private		int		strAllDay;				//終日フラグ
	private		String strPlace;
	private		String strContain;
	private		String strNotify;
	/**
	 * Per-row numbers for the information area, filled from infoScrollCnt and shared with
	 * dragDrop.
	 */
	private final List<Integer>	infoScrollNo = new ArrayList<Integer>();	//情報欄のNo保持
	private 	ColumnNameManager columnNameManager;
	/**
	 * Time in milliseconds from the "select_day" extra; 0 means none was given and the pickers
	 * keep their defaults.
	 */
	private		long			select_day;
	private		int				select_View_id;
	DateTimeCorrespond 	dateTimePicker;

	/**
	 * One result intent reused by the save path and every onActivityResult branch, so later calls
	 * add extras to the same object.
	 */
	private final Intent intent = new Intent();
	private final ResultValueManager retValueManager = new ResultValueManager();
	/**
	 * Sync flag that stays true once any returning screen reports "isSync" true; it is copied into
	 * the result intent each time.
	 */
	private boolean isSync = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		columnNameManager = new ColumnNameManager(this);
		// The title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		DesignManager designManager = ((EleNoteApplication)getApplication()).getDesignManager(this);
		mResourceContext = designManager.getDesignContext();

		setContentView(R.layout.calendar_list_main);
		
		mContext = this;
		// 画面表示時に設定を取得して、SDカードかgoogleかを取得
		SharedPreferences settings;					// 設定値を保存
		settings = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",Context.MODE_PRIVATE);
		// Any stored value other than "google" selects the app's own events provider in onClick.
		save_place = settings.getString("save_location", "google");
		
		// 各種変数の初期化
		alarmCount = 0;
		viewCount = 0;
		infoViewCount=0;
		infoScrollCnt=0;
		
		subGoogleFunction = new AccessCalendar(this);
		
		deleteAlarmButton = new ArrayList<Button>();
		viewSelectNo = new ArrayList<Integer>();
		
		jumpUriList = new ArrayList<String>();
		
		startDate = (Button)findViewById(R.id.StartDayButton);  // 開始日ボタン取得
		startTime = (Button)findViewById(R.id.StartTimeButton); // 開始時刻ボタン取得
		endDate = (Button)findViewById(R.id.StopDayButton);
		endTime = (Button)findViewById(R.id.StopTimeButton);
		mSettings = getSharedPreferences(ELENOTE_PREFERENCE, Context.MODE_PRIVATE);

		// The picker kind is fixed here for the activity's life; the select_day branch below reads
		// the same preference again to pick the matching object.
		if(mSettings.getString(USE_TIMEPICKER_CHOICE, USE_TIMEPICKER_ORG).equals(USE_TIMEPICKER_ORG)){
			LogWriter.d(TAG,"TimePicker:"+ USE_TIMEPICKER_ORG);
			dateTimePicker = new DateTimeCorrespond(mContext,startDate, startTime, endDate, endTime);
			dateTimePicker.settingButton();
		}else{
			LogWriter.d(TAG,"TimePicker:"+ USE_TIMEPICKER_DEF);
			dateTimePickerDefault = new DateTimeCorrespondDefault(mContext,startDate, startTime, endDate, endTime);
			dateTimePickerDefault.settingButton();
		}

		completeButton = (Button)findViewById(R.id.CompleteButton);  //完了ボタン取得
		completeButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.CancelButton);
		cancelButton.setOnClickListener(this);
		
		Button deleteButton = (Button)findViewById(R.id.DeleteButton);
		deleteButton.setVisibility( View.GONE );
		
		titleEdit = (EditText)findViewById(R.id.TitleEdit);
		allDayCheck = (CheckBox)findViewById(R.id.AllDayCheck);
		placeEdit = (EditText)findViewById(R.id.PlaceEdit);
		containEdit = (EditText)findViewById(R.id.ContainEdit);
		calGroupSpinner = (Spinner)findViewById(R.id.CalendarGroupSpinner);
		repeatSpinner = (Spinner)findViewById(R.id.RepeatSpinner);
		titleList = (ImageButton)findViewById(R.id.TitleList);
		containList = (ImageButton)findViewById(R.id.ContainList);
		placeList = (ImageButton)findViewById(R.id.PlaceList);
		titleList.setOnClickListener(this);
		containList.setOnClickListener(this);
		placeList.setOnClickListener(this);

		Intent intent = getIntent();
		if(intent!=null){
			int id = intent.getIntExtra("id", 0);	//通知ID
			select_day = intent.getLongExtra("select_day", 0);
			select_View_id = intent.getIntExtra("select_calendar", 0);

			//通知をキャンセル
		    NotificationManager mManager;
		    mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // With no "id" extra, this cancels notification 0.
		    mManager.cancel(id);
		}

		ArrayAdapter<String> adapter ;
		
		if(select_day != 0)
		{
			//-------------------------------------------
			//選択された日付を作成
			//-------------------------------------------

			//指定時刻をCALENDARクラスにキャスト
			Calendar castCal = Calendar.getInstance();
			
			/** セットするカレンダーオブジェクトをUTCに初期化する*/
			castCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Shifts the incoming time back by the device's raw UTC offset. The UTC calendar does
			// not change the millisecond value, so select_day only loses that offset here.
			castCal.setTimeInMillis(select_day - TimeZone.getDefault().getRawOffset());
			select_day = castCal.getTimeInMillis();
			
			/** セットするカレンダーオブジェクトをデバイスのローカルタイムゾーンにもどす*/
			castCal.setTimeZone(TimeZone.getDefault());
			
			// Also subtracts the daylight-saving offset in force at that instant. Example: in a
			// zone at UTC+9 with no DST, a select_day of 32,400,000 becomes 0 after both steps.
			select_day -= castCal.get(Calendar.DST_OFFSET);
			
			//debugコード：日時の確認
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date = new Date();
			date.setTime(select_day);
			LogWriter.d(TAG,"select-day------->"+formatter.format(date));
		}
		if(mSettings.getString(USE_TIMEPICKER_CHOICE, USE_TIMEPICKER_ORG).equals(USE_TIMEPICKER_ORG)){
			if(select_day != 0)
			{
				dateTimePicker.updateDialog(select_day);
			}
		}else{
			if(select_day != 0)
			{
				dateTimePickerDefault.updateDialog(select_day);
			}
		}
		
		// カレンダーグループのスピナー作成
		List<String> dispName = new ArrayList<String>();
		groupNoList = new ArrayList<Integer>();
		ContentResolver	cr = getContentResolver();	// ContentResolver
		
		// The returned list alternates number and display name: even positions hold group numbers,
		// odd positions hold names.
		dispName = subGoogleFunction.getCalendarGroup(cr, select_View_id);
		// スピナーに設定
		adapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Example: ["3","Work","5","Home"] fills the spinner with Work and Home and groupNoList
		// with 3 and 5; an odd trailing element is skipped.
		for(int i=1; i<dispName.size(); i=i+2){
			adapter.add(dispName.get(i));
			groupNoList.add(Integer.parseInt(dispName.get(i-1)));
		}

		calGroupSpinner.setAdapter(adapter);
		
		// A list of two or fewer entries means at most one group, so the spinner is disabled.
		if(dispName.size()<=2){
			calGroupSpinner.setEnabled(false);
		}
		else{
			calGroupSpinner.setEnabled(true);
		}
		
		layout = (LinearLayout)findViewById(R.id.AddAlarmList);
		infoLayoutMain = (LinearLayout)findViewById(R.id.AddInfoList);
		
		// ドラッグアンドドロップ
		dragDrop = new DragDropListView(this,mResourceContext);
		dragDrop.setSave_place(save_place);
		
		// スクロールビューの設定
		scroll = (ScrollView)findViewById(R.id.ScrollView01);
		// Touches on the scroll view go to dragDrop, which also needs the scroll view itself.
		scroll.setOnTouchListener(dragDrop);
		// スクロールビューのセット
		dragDrop.setScroll(scroll);
		
		// 起動するActionを設定
		dragDrop.setIntentAction("jp.co.velbemex.android.elenotehd.intent.action.GET_CONTENT");
		
		inflater = LayoutInflater.from(this);


		addAlarm = (ImageButton)findViewById(R.id.AddAlarmImageButton);
		addAlarm.setOnClickListener(this);
		alarmFlg = true;

		// Hides both time buttons for all-day events; getAllData still reads their text either
		// way.
		allDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if (allDayCheck.isChecked() == true){
					startTime.setVisibility( View.GONE );
					endTime.setVisibility( View.GONE );
				}
				else{
					startTime.setVisibility( View.VISIBLE );
					endTime.setVisibility( View.VISIBLE );
				}
			}
		});
		
		// dragDrop gets references to the same lists this activity adds to in onActivityResult,
		// and onActivityResult passes them again after each batch.
		dragDrop.setInfoLayoutMain(infoLayoutMain);
		dragDrop.setInfoNo(infoScrollNo);
		dragDrop.setJumpUriList(jumpUriList);
		dragDrop.setInformationIdList(informationIdList);
	}

	@Override
	public void onPause(){
		// Adds nothing to the base pause handling.
		super.onPause();
	}
	
	/**
	 * Converts button time text to 24-hour "HH:mm". Hour is read from characters 0-1, minutes from
	 * 3-4, and for text longer than five characters the marker from 7-8. Example: with hour "03",
	 * minutes "15" and "pm" at 7-8 the result is "15:15". Text of five characters or fewer, such
	 * as "14:00", is returned as is. Any exception, from null input, short text or a non-numeric
	 * hour, yields "".
	 */
	public final String getStartLongDay(String startTime){
		String timeHM = "";
		try{
			// 時刻の抽出
			String timeHour = startTime.substring(0,2);
			// 時間がAM/PMか
			if( startTime.length() > 5){
				// PMの場合は12をたす
				if( startTime.substring(7, 9).equals("pm")){
					// "pm" adds 12 except for "12:xx pm", which stays 12; "12:xx am" becomes 00.
					// Anything other than "pm" at 7-8 counts as morning.
					timeHour = Integer.toString( Integer.parseInt( timeHour ) % 12 + 12 );
				}
				else if( timeHour.equals("12")){
					timeHour = "00";
				}
				timeHM = timeHour + ":" + startTime.substring(3, 5);
				LogWriter.d(TAG,"startTime.length() > 5 : timeHM = " + timeHM);
			}
			// AM/PM表記でなかった場合（14:00など）
			if( timeHM.equals("")){
				timeHM = startTime;
				LogWriter.d(TAG,"timeHM.equals() : timeHM = " + timeHM);
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeHM;
	}
	
	/**
	 * Copies the form into the str* fields, calGroupNo, repeatNo and strNotify for onClick to hand
	 * to AccessCalendar. It needs a valid group spinner position and date texts at least three
	 * characters long.
	 */
	public void getAllData(){
		strTitle = titleEdit.getText().toString();
		strStartDate = startDate.getText().toString();
		strStartTime = startTime.getText().toString();
		strStopDate = endDate.getText().toString();
		strStopTime = endTime.getText().toString();
		
		// 日付の”（曜日）”を取る
		strStartDate =  strStartDate.substring(0, strStartDate.length() - 3);
		strStopDate =  strStopDate.substring(0, strStopDate.length() - 3);
		
		// 12時間表示用のテキストから24時間表示に変換
		strStartTime = getStartLongDay( strStartTime );
		strStopTime = getStartLongDay( strStopTime);
		
		if(allDayCheck.isChecked()==true){
			strAllDay = 1;
		}
		else{
			strAllDay = 0;
		}
		
		strPlace = placeEdit.getText().toString();
		strContain = containEdit.getText().toString();
		// カレンダーのグループNo
		calGroupNo = groupNoList.get((int)calGroupSpinner.getSelectedItemPosition());
		// 繰り返しNo
		repeatNo = repeatSpinner.getSelectedItemPosition();
		
		// アラームの選択データの取得
		String str="";
		// Reads each live alarm row's spinner position in viewSelectNo order and joins them with
		// "/". Example: rows at positions 2 and 0 give "2/0"; no rows give "".
		for(int i=0; i<viewSelectNo.size(); i++){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(i));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			notifySpinner = (Spinner) alarmLayout.findViewById(R.id.NotifySpinner);

			str = str + Integer.toString(notifySpinner.getSelectedItemPosition()) + "/";
		}
		if(str.length()!=0){
			str = str.substring(0, str.length()-1);
		}
		strNotify = str;
		
	}
	
	@Override
	public void onClick(View v) {
		// Saving needs a selected group and a title that is not blank; otherwise a toast is shown
		// and the form stays open.
		if(v == completeButton){
			if(calGroupSpinner.getSelectedItemPosition() < 0){
				return;
			}
			ContentResolver cr = getContentResolver();  // ContentResolver生成
			getAllData();	// すべてのデータを変数に保持
			if(hasText(strTitle)){ // タイトルが空でないか
				// Clears data left from any earlier call before the setters fill in this event.
				subGoogleFunction.clearData();
				// 各変数にデータをセット
				subGoogleFunction.setCalGroupNo(calGroupNo);
				subGoogleFunction.setStrTitle(strTitle);
				subGoogleFunction.setStartDay(strStartDate);
				subGoogleFunction.setEndDay(strStopDate);
				subGoogleFunction.setStartTime(strStartTime);
				subGoogleFunction.setEndTime(strStopTime);
				subGoogleFunction.setAllDay(strAllDay);
				subGoogleFunction.setPlace(strPlace);
				subGoogleFunction.setContain(strContain);
				subGoogleFunction.setRepeat(repeatNo);
				subGoogleFunction.setNotify(strNotify);
				// An empty notify string turns the alarm flag off; any alarm row turns it on.
				if((strNotify.equals(""))||(strNotify==null)){
					subGoogleFunction.setAlarm(0);
				}
				else{
					subGoogleFunction.setAlarm(1);
				}
				
				// イベントIDの取得
				String eventId = subGoogleFunction.insertEventData(cr,0);
				
		        Intent uintent = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
		        // Asks the widget update service to refresh after the insert.
		        startService(uintent);

		        //	googleに保存し繰り返しありの場合は同期を要求する
				int version = Integer.parseInt(Build.VERSION.SDK);		// バージョン情報
				// Upload sync is requested only for repeating events stored on the Google
				// calendar. Authority "calendar" is used below SDK 8 and "com.android.calendar"
				// from SDK 8 on.
				if(save_place.equals("google")&&(repeatNo != 0)){
					String prev_table = "content://calendar/events/";
					if(version < 8) {
						prev_table = "content://calendar/events/";
					} else {
						prev_table = "content://com.android.calendar/events/";
					}
					Uri mCalendar = Uri.parse(prev_table);
					Bundle mBundle = new Bundle();
					mBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
					mBundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
					mContext.getContentResolver().startSync(mCalendar, mBundle);
				}
				
				// イベントデータのDB保存
				String target = "";
				if(save_place.equals("google")){
					target = "CalendarGoogle";
				}else{
					target = "Calendar";
				}
				// Saves the attached information rows against the new event under the target name
				// matching the storage place.
				dragDrop.insertInfoDB(Integer.parseInt(eventId), target, false);

				Toast.makeText(mContext, R.string.CompleteMessage, Toast.LENGTH_SHORT).show();
				
				// The form is cleared before the activity finishes, which also clears dragDrop's
				// information rows.
				clearInputData();
				titleEdit.requestFocus();
				
				String[] arrayMethod = {"insert"};
				String[] arrayEventID = {eventId};
				boolean[] arrayIsTodo = {false};
				retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
				retValueManager.setResultIntent(intent);
				setResult(Activity.RESULT_OK, intent);
				
				//メインに戻る
				finish();
			}
			else{
				Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==cancelButton){
			// このアクティビティの終了
			finish();
		}
		else if(v == addAlarm){
			// アラームの枠が5以下か
			if(alarmCount<5){
				view = inflater.inflate(R.layout.calendar_list_alarm, null);

				// ボタンの作成
				deleteAlarmButton.add((Button)view.findViewById(R.id.AlarmImageButton));
				// alarmCount equals the new button's index here, since both lists grew together.
				deleteAlarmButton.get(alarmCount).setOnClickListener(this);
				
				// リスト追加
				layout.addView(view);
				
				// 枠物の更新
				alarmCount++;
				// Records the row's child index before viewCount moves on, so viewSelectNo and
				// deleteAlarmButton stay parallel.
				viewSelectNo.add(viewCount);
				viewCount++;
				if(alarmCount == 5){
					// ボタンを非表示にする
					addAlarm.setVisibility( View.GONE );
					alarmFlg = false;
				}
			}
			addAlarm.setFocusable(true);
			addAlarm.requestFocus();
		}
		else if((deleteAlarmButton.size()>0) && (v == deleteAlarmButton.get(0))){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(0));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			alarmView.removeView(alarmLayout);
			alarmView.invalidate();

			// ボタンの削除
			deleteAlarmButton.remove(0);
			alarmCount--;
			viewSelectNo.remove(0);
			addAlarmButton();
		}
		else if((deleteAlarmButton.size()>1) && (v == deleteAlarmButton.get(1))){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(1));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			alarmView.removeView(alarmLayout);
			alarmView.invalidate();
			
			// ボタンの削除
			deleteAlarmButton.remove(1);
			alarmCount--;
			viewSelectNo.remove(1);
			addAlarmButton();
		}
		else if((deleteAlarmButton.size()>2) && (v == deleteAlarmButton.get(2))){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(2));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			alarmView.removeView(alarmLayout);
			alarmView.invalidate();
			
			// ボタンの削除
			deleteAlarmButton.remove(2);
			alarmCount--;
			viewSelectNo.remove(2);
			addAlarmButton();
		}
		else if((deleteAlarmButton.size()>3) && (v == deleteAlarmButton.get(3))){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(3));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			alarmView.removeView(alarmLayout);
			alarmView.invalidate();
			
			// ボタンの削除
			deleteAlarmButton.remove(3);
			alarmCount--;
			viewSelectNo.remove(3);
			addAlarmButton();
		}
		else if((deleteAlarmButton.size()>4) && (v == deleteAlarmButton.get(4))){
			alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(4));
			alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
			alarmView.removeView(alarmLayout);
			alarmView.invalidate();
			
			// ボタンの削除
			deleteAlarmButton.remove(4);
			alarmCount--;
			viewSelectNo.remove(4);
			addAlarmButton();
		}
		else{
			// Reached by the three history buttons and any other view using this listener; other
			// views leave strList empty, so no dialog opens. The app's own events provider is used
			// unless storage is Google.
			Uri	sendEventsUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
			
			// googleカレンダー利用時は、バージョンに応じたUriを使う
			if(save_place.equals("google")){
				int version = Integer.parseInt(Build.VERSION.SDK);
				if(version < 8) {
					sendEventsUri = Uri.parse("content://calendar/events");
				} else {
					sendEventsUri = Uri.parse("content://com.android.calendar/events");
				}
			}
			
			strList = new ArrayList<String>();
			String mTitle = "";
			String mContain = "";
			String mPlace = "";
			String dialogTitle = "";
					
			//	表題リスト
			if(titleList == v){
				ContentResolver cr = mContext.getContentResolver();			// ContentResolver

				// The local query joins events to calendars in the where clause; the Google query
				// filters on access level only and sorts by it first.
				String str_where1 = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
				String str_orderby = "Events._id desc";
				if(save_place.equals("google")){
					str_where1 = "Calendars.access_level >= 600";
					str_orderby = "Calendars.access_level desc,Events._id desc";
				}
				// From SDK 8 on, the Google provider takes plain column names, so the qualified
				// names are replaced, including the access-level column name from
				// ColumnNameManager.
				if((Integer.parseInt(Build.VERSION.SDK) > 7)&&(save_place.equals("google"))){
					str_where1 = str_where1.replaceAll("Events.calendar_id", "calendar_id");
					str_where1 = str_where1.replaceAll("Calendars._id", "_id");
					str_where1 = str_where1.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
					str_orderby = str_orderby.replaceAll("Events._id", "_id");
					str_orderby = str_orderby.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
					}
				Cursor cursor = cr.query(sendEventsUri, null, str_where1, null,str_orderby );
				if (cursor != null) {
			        while(cursor.moveToNext()) {

			        	// カラムのインデックス値を取得
			        	int columnIndex = cursor.getColumnIndex("title");

			        	mTitle  = cursor.getString(columnIndex);
			        	// リストに同じ題目があるか、カラでないか
			        	if((mTitle!=null)&&(strList.indexOf(mTitle)==-1)&&(!mTitle.equals(""))){
							strList.add(mTitle);
						}
					}
			        cursor.close();
				}
				dialogTitle = mContext.getResources().getString(R.string.TitleListTitle);
			}

			// コメントリスト
			else if(containList == v){
				// データベース取得

				ContentResolver cr = mContext.getContentResolver();			// ContentResolver
				String str_where1 = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
				String str_orderby = "Events._id desc";
				if(save_place.equals("google")){
					str_where1 = "Calendars.access_level >= 600";
					str_orderby = "Calendars.access_level desc,Events._id desc";
				}
				if((Integer.parseInt(Build.VERSION.SDK) > 7)&&(save_place.equals("google"))){
					str_where1 = str_where1.replaceAll("Events.calendar_id", "calendar_id");
					str_where1 = str_where1.replaceAll("Calendars._id", "_id");
					str_where1 = str_where1.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
					str_orderby = str_orderby.replaceAll("Events._id", "_id");
					str_orderby = str_orderby.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
				}
				
				Cursor cursor = cr.query(sendEventsUri, null, str_where1, null,str_orderby );
				if (cursor != null) {
			        while(cursor.moveToNext()) {
			        	// カラムのインデックス値を取得
			        	int columnIndex = cursor.getColumnIndex("description");

			            mContain = cursor.getString(columnIndex);
			            if((mContain!=null)&&(strList.indexOf(mContain)==-1)&&(!mContain.equals(""))){
			            	strList.add(mContain);
						}
					}
			        cursor.close();
				}
				dialogTitle = mContext.getResources().getString(R.string.ContainListTitle);
			}
			
			// 場所リスト
			else if(placeList == v){
				// データベース取得

				ContentResolver cr = mContext.getContentResolver();			// ContentResolver
				
				String str_where1 = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
				String str_orderby = "Events._id desc";
				if(save_place.equals("google")){
					str_where1 = "Calendars.access_level >= 600";
					str_orderby = "Calendars.access_level desc,Events._id desc";
				}
				
				if((Integer.parseInt(Build.VERSION.SDK) > 7)&&(save_place.equals("google"))){
					str_where1 = str_where1.replaceAll("Events.calendar_id", "calendar_id");
					str_where1 = str_where1.replaceAll("Calendars._id", "_id");
					str_where1 = str_where1.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
					str_orderby = str_orderby.replaceAll("Events._id", "_id");
					str_orderby = str_orderby.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
				}
				Cursor cursor = cr.query(sendEventsUri, null, str_where1, null,str_orderby );
				if (cursor != null) {
			        while(cursor.moveToNext()) {

			        	// カラムのインデックス値を取得
			        	int columnIndex = cursor.getColumnIndex("eventLocation");
			        	
			            mPlace = cursor.getString(columnIndex);
			            if((mPlace!=null)&&(strList.indexOf(mPlace)==-1)&&(!mPlace.equals(""))){
							strList.add(mPlace);
			            	}
					}		
			        cursor.close();
				}
				dialogTitle = mContext.getResources().getString(R.string.PlaceListTitle);
			}
			// The dialog opens only when something was found. Picking an entry writes it into the
			// field matching the button that opened the list.
			if(strList.size() > 0) {
				final String[] arrayList  = new String[strList.size()];
				// 配列化
				for(int i=0; i<strList.size(); i++){
					arrayList[i] = strList.get(i);
				}
				
				new AlertDialog.Builder(mContext).setTitle(dialogTitle).setItems(arrayList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 選択したら選ばれたものをEditTextにセット
						if(titleList == v){
							titleEdit.setText(arrayList[which]);
						}
						else if(containList == v){
							containEdit.setText(arrayList[which]);
						}
						else if(placeList == v){
							placeEdit.setText(arrayList[which]);
						}
					}
				}).show();				
			}
		}
	}
	
	// 戻ってきたときの処理
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 handles information attached from another screen, request code 4 handles
		// a second screen's changes, and the blocks after it run for code 1 whenever data is
		// present.
		super.onActivityResult(requestCode, resultCode, data);
		
		LogWriter.d(TAG,"requestCode---->"+requestCode);
		LogWriter.d(TAG,"resultCode----->"+resultCode);
		
		// リストからアクティビティに行き、戻ってきた場合の処理
				if(requestCode == 1 && resultCode == RESULT_OK){
			// uriの受け取り
			retUri = data.getStringArrayExtra("retUri");
			// nullチェック
			if(retUri != null){
				int retDataCnt = retUri.length;
				
				// Title取得
				retTitle = data.getStringArrayExtra("retTitle");
				
				ContentResolver cr = mContext.getContentResolver();
				
				// 情報欄に追加
				for(int i=0; i<retDataCnt; i++){
					// コピーされているかのチェック
					if(jumpUriList.indexOf(retUri[i]) != -1){
						LogWriter.d(TAG,"selected");
					}
					else{
						LogWriter.d(TAG,"noSelect");

						// 親となるViewに子となるLayoutを追加していきます。
						view = inflater.inflate(R.layout.calendar_list_item, null);
						// ボタンの作成
						infoLayout = (LinearLayout) view.findViewById(R.id.InfoLinear);
						LinearLayout dIcon = (LinearLayout) infoLayout.findViewById(R.id.infoDragIcon);
				        dIcon.setOnLongClickListener(dragDrop);
				        ImageView image = (ImageView) dIcon.findViewById(R.id.infoImageView);
				        // The thumbnail may be null when the URI cannot be opened or decoded; the
				        // URI is kept as the image tag.
				        image.setImageBitmap(loadBitmapFromContentUri(cr,Uri.parse(retUri[i])));
				        image.setTag(retUri[i]);
				        TextView tv = (TextView) infoLayout.findViewById(R.id.infoTextView);
				        tv.setOnClickListener(dragDrop);
						tv.setOnLongClickListener(dragDrop);
						tv.setOnTouchListener(dragDrop.getMyOnTouch());
						tv.setText(retTitle[i]);
						
						ImageButton imageBT = (ImageButton)infoLayout.findViewById(R.id.infoImageButton);
						imageBT.setOnClickListener(dragDrop);

						// The URI, scroll number and information id are appended together with the
						// row, so the lists stay in step with infoLayoutMain's children.
						jumpUriList.add(retUri[i]);
						
						infoLayoutMain.addView(view);
						
						infoViewCount++;
						
						view.setDrawingCacheEnabled(true);
						
						infoScrollNo.add(infoScrollCnt);
						infoScrollCnt++;
						
						informationIdList.add(0);
					}
				}
				dragDrop.setInfoLayoutMain(infoLayoutMain);
				dragDrop.setInfoNo(infoScrollNo);
				dragDrop.setJumpUriList(jumpUriList);
				dragDrop.setInformationIdList(informationIdList);
				dragDrop.infoAddButtonVisible();
				
				String[] arrayMethod;
				String[] arrayEventID;
				boolean[] arrayIsTodo;
				// The arrays from the returned data replace the ones allocated here; "isTodo" is
				// read as given.
				if(data.getStringArrayExtra("eventID") != null){
					arrayMethod	= new String[data.getStringArrayExtra("method").length];
					arrayEventID = new String[data.getStringArrayExtra("method").length];
					arrayIsTodo	= new boolean[data.getStringArrayExtra("method").length];
					arrayMethod = data.getStringArrayExtra("method");
					arrayEventID  = data.getStringArrayExtra("eventID");
					arrayIsTodo = data.getBooleanArrayExtra("isTodo");
					retValueManager.setValues(arrayEventID, arrayMethod,arrayIsTodo);
				}
				// Once true, isSync is not read from later results.
				if(!isSync){
					isSync = data.getBooleanExtra("isSync", false);
				}
				intent.putExtra("isSync", isSync);
				retValueManager.setResultIntent(intent);
				setResult(RESULT_OK, intent);
			}
		}
		else if(requestCode == 4){
			// Carries forward event changes and the sync flag, then renames rows whose URIs are
			// listed in "titleArray"/"uriArray".
			if(data != null){
				if(data.getStringArrayExtra("eventID") != null){
					String[] arrayMethod	= new String[data.getStringArrayExtra("method").length];
					String[] arrayEventID = new String[data.getStringArrayExtra("method").length];
					boolean[] arrayIsTodo	= new boolean[data.getStringArrayExtra("method").length];
					arrayMethod = data.getStringArrayExtra("method");
					arrayEventID  = data.getStringArrayExtra("eventID");
					arrayIsTodo = data.getBooleanArrayExtra("isTodo");
					retValueManager.setValues(arrayEventID, arrayMethod,arrayIsTodo);
				}
				if(!isSync){
					isSync = data.getBooleanExtra("isSync", false);
				}
				intent.putExtra("isSync", isSync);
				retValueManager.setResultIntent(intent);
				setResult(RESULT_OK, intent);
			}
			if(data != null){
				if(data.getStringArrayExtra("titleArray") != null){
					String[] retTitleArray = data.getStringArrayExtra("titleArray");
					String[] retUriArray = data.getStringArrayExtra("uriArray");
					setInformationTitleOnly(retTitleArray, retUriArray);
				}
			}
		}
		
		// Renames information rows whose titles changed in the list screen, for any result code.
		if(requestCode == 1 && data != null){
			// 変更されたuriとタイトルの受け取り
			String[] retChangeUri = data.getStringArrayExtra("retChangeUri");
			String[] retChangeTitle = data.getStringArrayExtra("retChangeTitle");
			
			// nullチェック
			if(retChangeUri != null){
				setInformationTitleOnly(retChangeTitle, retChangeUri);
			}
		}
		
		// Records event changes and the sync flag for any result code, so a cancelled list screen
		// can still set RESULT_OK here.
		if (requestCode == 1 && data != null) {
			String[] arrayMethod;
			String[] arrayEventID;
			boolean[] arrayIsTodo;
			if (data.getStringArrayExtra("eventID") != null) {
				arrayMethod = new String[data.getStringArrayExtra("method").length];
				arrayEventID = new String[data.getStringArrayExtra("method").length];
				arrayIsTodo = new boolean[data.getStringArrayExtra("method").length];
				arrayMethod = data.getStringArrayExtra("method");
				arrayEventID = data.getStringArrayExtra("eventID");
				arrayIsTodo = data.getBooleanArrayExtra("isTodo");
				retValueManager.setValues(arrayEventID, arrayMethod,arrayIsTodo);
			}
			if(!isSync){
				isSync = data.getBooleanExtra("isSync", false);
			}
			intent.putExtra("isSync", isSync);
			retValueManager.setResultIntent(intent);
			setResult(RESULT_OK, intent);
		}
	}
	
	//変更したタイトルのみセットする
	public void setInformationTitleOnly(String[] title, String[] uri){
		for(int i=0; i<title.length; i++){
			if(jumpUriList.indexOf(uri[i]) != -1){
				int index;
				TextView getTv;
				index = jumpUriList.indexOf(uri[i]);
				View itemView = infoLayoutMain.getChildAt(index);
				LinearLayout itemLayout = (LinearLayout)itemView.findViewById(R.id.InfoLinear);
				getTv = (TextView)itemLayout.findViewById(R.id.infoTextView);
				// Listeners are set again so the renamed row still forwards clicks and long clicks
				// to dragDrop.
				getTv.setOnClickListener(dragDrop);
				getTv.setOnLongClickListener(dragDrop);
				getTv.setText(title[i]);
				infoLayoutMain.invalidate();
			}
		}
	}

	// アラームボタン表示
	public void addAlarmButton(){
		// Shows the add button only if it was hidden at the five-row limit.
		if(!alarmFlg) {
			addAlarm.setVisibility( View.VISIBLE );
			alarmFlg = true;
		}
	}
	
	// intを２桁に統一して返す
	public String castTwo(int data){
		// Pads a single digit to two characters. Example: 7 gives "07", 12 stays "12", and -5
		// stays "-5" because it already has two characters.
		String ret="";
		ret = Integer.toString(data);
		// １桁の場合に
		if(ret.length()==1){
			// 頭に0をつける
			ret = "0"+ret;
		}
		return ret;
	}
	
	//入力データの消去
	public void clearInputData(){
		titleEdit.setText("");
		allDayCheck.setChecked( false );
		placeEdit.setText("");
		containEdit.setText("");
		calGroupSpinner.setSelection(0);
		repeatSpinner.setSelection(0);
		
		//枠数を取得
		int viewCount = viewSelectNo.size();
		
		//枠を初期化
		if(viewCount>0){
			for(int i=0; i<viewCount; i++){
				// Always takes the first entry, because each pass removes entry 0 from both
				// parallel lists.
				alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(0));
				alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
				alarmView.removeView(alarmLayout);
				alarmView.invalidate();

				deleteAlarmButton.remove(0);
				alarmCount--;
				viewSelectNo.remove(0);
			}
			addAlarmButton();
		}
		dragDrop.infoAllClear();
		// jumpUriList is replaced with a new empty list here; the lists passed earlier to dragDrop
		// are not replaced in this method.
		jumpUriList = new ArrayList<String>();
		infoViewCount = 0;
		infoScrollCnt = 0;
	}

	// 現在の時間をlongで取得
	public long getTimeNow(){
		// Returns milliseconds since local midnight, ignoring date and milliseconds.
		Calendar cal = java.util.Calendar.getInstance();    //今の時間を取得
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
		int minute = cal.get(Calendar.MINUTE);
		
		int second = cal.get(Calendar.SECOND);
		
		// Example: 10:30:15 gives 36,000,000 + 1,800,000 + 15,000 = 37,815,000; the largest value,
		// at 23:59:59, fits in an int.
		long ret = hour*60*60*1000;
		ret = ret + minute*60*1000;
		ret = ret + second*1000;
		return ret;
	}
	
	// 文字列が空でないかどうか
	public boolean hasText(String str){
		// Null, empty and whitespace-only strings count as having no text.
		if( !(str==null || str.trim().equals("")) ){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * ContentUriからBitmapイメージを読み込み
	 */
	public static Bitmap loadBitmapFromContentUri(ContentResolver resolver, Uri uri) {
		// Returns null when the URI cannot be opened or the stream is not a decodable image; the
		// stream is closed in finally, and close errors are ignored.
		Bitmap result = null;
		InputStream input = null;
		try {
			input = resolver.openInputStream(uri);
			result = BitmapFactory.decodeStream(input);
		} catch (FileNotFoundException e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
