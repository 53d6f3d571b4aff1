/*
 * Runs the screen for entering a new calendar event: title, all-day flag, start and end date and
 * time, place, description, calendar group, repeat rule, up to five notification rows, and
 * attached information rows. onCreate finds the views, builds one of two date-time picker helpers
 * as a stored preference chooses, shifts the day passed in the launching intent, and fills the
 * group spinner from AccessCalendar. When the complete button is pressed, getAllData copies the
 * screen into fields, and onClick pushes them into AccessCalendar, inserts the event, asks the
 * widget service to refresh, saves the information rows through DragDropListView, sets the result
 * intent and finishes. The candidate buttons query the events provider for distinct past titles,
 * descriptions or places and offer them in a pick list. onActivityResult adds or renames
 * information rows from other activities' results, keeping jumpUriList, infoScrollNo and
 * informationIdList in step with the DragDropListView that shares them.
 */
package jp.co.velbemex.android.elenotehd.hd;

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
import jp.co.velbemex.android.elenotehd.calendar.AccessCalendar;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespond;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespondDefault;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

/**
 * イベント登録activity
 */
public class RegistrationDetailsDialog extends Activity implements View.OnClickListener {
    /**
     * Tag that every LogWriter.d call in this class passes.
     */
    private static final String TAG = RegistrationDetailsDialog.class.getSimpleName();

    private EditText titleEdit; // 入力用タイトル
    private CheckBox allDayCheck; // 入力用終日チェック
    private Button startDate; // 入力用開始日
    private Button startTime; // 入力用開始時間
    private Button endDate; // 入力用終了日
    private Button endTime; // 入力用終了時間
    private EditText placeEdit; // 入力用場所
    private EditText containEdit; // 入力用内容
    private Spinner calGroupSpinner; // カレンダーグループ
    private Spinner repeatSpinner; // 繰り返しスピナ

    private ImageButton titleList; // タイトル候補変換ボタン
    private ImageButton containList; // 内容候補変換ボタン
    private ImageButton placeList; // 場所候補変換ボタン
    private Button cancelButton; // キャンセルボタン
    private Button completeButton; // 完了ボタン
    private ImageButton addAlarm; // アラーム項目追加ボタン
    private Spinner notifySpinner; // 通知スピナ
    private LinearLayout alarmLayout; // アラーム項目表示用レイアウト
    /**
     * Reused by getAllData, onClick and clearInputData to hold the alarm row being read or removed
     * at that moment.
     */
    private LinearLayout alarmView;
    private LinearLayout layout; // アラーム表示レイアウト

    private LinearLayout infoLayoutMain; // インフォメーションレイアウト
    private LinearLayout infoLayout; // インフォメーションレイアウト
    /**
     * Takes the event's values through its setters before insertEventData, and supplies the group
     * list for calGroupSpinner.
     */
    private AccessCalendar subGoogleFunction; // SQLobj
    private String strTitle; // タイトル
    private String strStartDate; // 開始日
    private String strStartTime; // 開始時間
    private String strStopDate; // 終了日
    private String strStopTime; // 終了時間
    private String strPlace; // 場所
    /**
     * 1 when the all-day box is checked and 0 otherwise, as set in getAllData.
     */
    private int strAllDay; // 終日イベント
    /**
     * URIs from a request-1 result; retTitle below is parallel, so retTitle[i] is the label shown
     * for retUri[i].
     */
    private String[] retUri;
    private String[] retTitle;
    private String strContain; // 内容
    /**
     * The notify spinner positions of the shown alarm rows joined with "/", for example "2/0";
     * empty when no row is shown.
     */
    private String strNotify; // 通知
    private Context mContext;
    /**
     * Design context from DesignManager, handed to DragDropListView in onCreate.
     */
    private Context mResourceContext;
    /**
     * Repeat spinner position; onClick asks for a provider sync only when this is not 0 and the
     * event goes to the Google calendar.
     */
    private int repeatNo;
    /**
     * Group number looked up in groupNoList at the spinner's position; stays at its previous
     * value, 0 at first, when the spinner has no selection.
     */
    private int calGroupNo;
    /**
     * Number of alarm rows now shown, kept between 0 and 5 by the add and delete branches of
     * onClick.
     */
    private int alarmCount;
    /**
     * Child index in layout that the next alarm row will get. It only grows, because deleting a
     * row removes its inner layout but leaves the row itself as a child of layout, so later
     * indices stay valid.
     */
    private int viewCount;
    /**
     * Count of information rows added; reset to 0 in clearInputData.
     */
    private int infoViewCount;
    /**
     * Milliseconds from the "select_day" extra; 0 means no day was passed, which skips the shift
     * and time-of-day steps in onCreate.
     */
    private long select_day; // 日にちクリック時、日にちを保持
    /**
     * Passed to getCalendarGroup to choose which groups fill the spinner.
     */
    private int select_View_id; // 選択されているカレンダー
    /**
     * Preferences read twice in onCreate to choose the picker helper.
     */
    private SharedPreferences mSettings;

    /**
     * Only one of these two helpers is created in onCreate, chosen by USE_TIMEPICKER_CHOICE; the
     * other stays null, and each later use checks the same preference first.
     */
    DateTimeCorrespond dateTimePicker;
    DateTimeCorrespondDefault dateTimePickerDefault;

    private LayoutInflater inflater;
    private View view;
    /**
     * Delete buttons of the shown alarm rows; entry k belongs to the row whose child index is
     * viewSelectNo entry k.
     */
    private List<ImageButton> deleteAlarmButton;
    /**
     * Group numbers parallel to the group spinner entries: entry i is the number for spinner
     * position i.
     */
    private List<Integer> groupNoList;
    /**
     * Distinct non-empty candidates for the pick dialog, rebuilt on each candidate-button click.
     */
    private List<String> strList;
    /**
     * Child index in layout of each shown alarm row, in the order the rows were added; kept
     * parallel with deleteAlarmButton.
     */
    private List<Integer> viewSelectNo;

    /**
     * A URI's index here matches its row's child index in infoLayoutMain, which
     * setInformationTitleOnly uses to find a row by URI; the list is shared with dragDrop.
     */
    private List<String> jumpUriList; // jump重複防止確認用
    /**
     * One entry per information row, 0 for rows added in onActivityResult; shared with dragDrop so
     * it can pair rows with IDs.
     */
    private final List<Integer> informationIdList = new ArrayList<Integer>();

    // インフォメーションドラッグ＆ドロップ用リストビュー
    private DragDropListView dragDrop;
    private ScrollView scroll; // ScrollView
    private int infoScrollCnt; // インフォメーションスクロールリスト保持用
    /**
     * Preference key and its two values that pick the picker helper; "original" is used when
     * nothing is stored.
     */
    private final String USE_TIMEPICKER_CHOICE = "use_timepicker_choice";
    private final String USE_TIMEPICKER_ORG = "use_timepicker_original";
    private final String USE_TIMEPICKER_DEF = "use_timepicker_default";
    /**
     * Name of the preference file read for both the picker choice and the save location.
     */
    private final String ELENOTE_PREFERENCE = "jp.co.velbemex.android.elenotehd.preference";

    /**
     * "google" sends events and candidate queries to the Android calendar provider; any other
     * value uses the app's own events provider.
     */
    private String save_place;

    /**
     * Start positions of the information rows, appended from infoScrollCnt as rows are added;
     * shared with dragDrop.
     */
    private final List<Integer> infoScrollNo = new ArrayList<Integer>();
    /**
     * Result intent filled by retValueManager and returned with setResult; separate from the
     * launching intent read in onCreate.
     */
    private final Intent intent = new Intent(); // 結果返却用インテント
    /**
     * Holds the event IDs, methods and to-do flags that setResultIntent writes into the result
     * intent.
     */
    private final ResultValueManager retValueManager = new ResultValueManager();

    /*********************
     * アラーム追加ボタン表示フラグ
     ********************/
    private boolean alarmFlg = false;
    /**
     * Once any result carries isSync true it stays true, and the value is written into the result
     * intent each time.
     */
    private boolean isSync = false;

    /**********************
     * 結果処理の抑止フラグ
     *********************/
    private boolean flg = false;

    /**
     * Nothing to set up here; all state is created in onCreate.
     */
    public RegistrationDetailsDialog() {
    }

    /**
     * イベント登録開始時のメソッド
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The feature request below must come before setContentView, as Android requires window
        // features to be set before content is added.
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        // カラムマネージャの設定
        columnNameManager = new ColumnNameManager(this);

        // アクティビティ開始と同時にキーボードは表示させない
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // デザイン用Contextを取得
        DesignManager designManager = ((EleNoteApplication) this.getApplication()).getDesignManager(this);
        // This design context supplies DragDropListView's resources, while the layout itself
        // inflates from this activity.
        mResourceContext = designManager.getDesignContext();

        // Every findViewById call below depends on this layout being set first.
        this.setContentView(R.layout.registration_dialog);

        mContext = this;

        // save_placeの読み込み
        SharedPreferences settings = mContext.getSharedPreferences(ELENOTE_PREFERENCE,
                Context.MODE_PRIVATE);
        // Without a stored value the event goes to the Google calendar provider.
        save_place = settings.getString("save_location", "google");

        // 変数定義
        alarmCount = 0;
        // Counters start at zero for a fresh screen; viewCount indexes into the empty alarm
        // layout.
        viewCount = 0;
        infoViewCount = 0;
        infoScrollCnt = 0;

        // The alarm and information lists start empty, and the information lists are shared with
        // dragDrop at the end of onCreate.
        subGoogleFunction = new AccessCalendar(this);
        deleteAlarmButton = new ArrayList<ImageButton>();
        viewSelectNo = new ArrayList<Integer>();
        jumpUriList = new ArrayList<String>();

        // ボタン変数定義
        startDate = (Button) findViewById(R.id.StartDayButton);
        startTime = (Button) findViewById(R.id.StartTimeButton);
        endDate = (Button) findViewById(R.id.StopDayButton);
        endTime = (Button) findViewById(R.id.StopTimeButton);

        // TimePickerの種類を判定
        mSettings = this.getSharedPreferences(
                ELENOTE_PREFERENCE,
                Context.MODE_PRIVATE);

        // With no stored choice the original helper is used; the same test at the time-of-day step
        // decides which helper's updateDialog is called.
        if (mSettings.getString(USE_TIMEPICKER_CHOICE, USE_TIMEPICKER_ORG)
                .equals(USE_TIMEPICKER_ORG)) {
            // オリジナルを使う場合
            LogWriter.d(TAG, "TimePicker:" + USE_TIMEPICKER_ORG);

            // The helper is bound to the four date and time buttons, and settingButton prepares
            // them before any date is applied.
            dateTimePicker = new DateTimeCorrespond(mContext, startDate, startTime, endDate,
                    endTime);
            dateTimePicker.settingButton();
        } else {
            // Googleカレンダーのデフォルトのtimepickerを使う場合
            LogWriter.d(TAG, "TimePicker:" + USE_TIMEPICKER_DEF);

            dateTimePickerDefault = new DateTimeCorrespondDefault(mContext, startDate, startTime,
                    endDate,
                    endTime);
            dateTimePickerDefault.settingButton();
        }

        completeButton = (Button) findViewById(R.id.CompleteButton);
        completeButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(this);
        Button deleteButton = (Button) findViewById(R.id.DeleteButton);
        deleteButton.setVisibility(View.GONE);

        titleEdit = (EditText) findViewById(R.id.TitleEdit);
        allDayCheck = (CheckBox) findViewById(R.id.AllDayCheck);
        placeEdit = (EditText) findViewById(R.id.PlaceEdit);
        containEdit = (EditText) findViewById(R.id.ContainEdit);
        calGroupSpinner = (Spinner) findViewById(R.id.CalendarGroupSpinner);
        repeatSpinner = (Spinner) findViewById(R.id.RepeatSpinner);

        titleList = (ImageButton) findViewById(R.id.TitleList);
        containList = (ImageButton) findViewById(R.id.ContainList);
        placeList = (ImageButton) findViewById(R.id.PlaceList);
        titleList.setOnClickListener(this);
        containList.setOnClickListener(this);
        placeList.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The "id" extra names a notification to cancel; with no extra the id is 0.
            int id = intent.getIntExtra("id", 0);
            select_day = intent.getLongExtra("select_day", 0);
            select_View_id = intent.getIntExtra("select_calendar", 0);

            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancel(id);
        }

        // The stored day is moved by the zone's raw offset and then by the daylight offset at that
        // instant; with a raw offset of 32,400,000 ms and no daylight time, 1,000,000,000,000
        // becomes 999,967,600,000. Setting the UTC zone changes no milliseconds, so the only
        // change before the daylight step is the subtraction.
        if (select_day != 0) {
            // カレンダと表示のズレを防ぐ
            Calendar castCal = Calendar.getInstance();
            castCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            castCal.setTimeInMillis(select_day - TimeZone.getDefault().getRawOffset());
            select_day = castCal.getTimeInMillis();
            castCal.setTimeZone(TimeZone.getDefault());
            select_day -= castCal.get(Calendar.DST_OFFSET);

            // Only formats the shifted day for the debug log.
            SimpleDateFormat logFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date logDate = new Date();
            logDate.setTime(select_day);
            LogWriter.d(TAG, "select-day------->" + logFormat.format(logDate));
        }

        // Adds the current clock time to the chosen day, so the pickers open on that day at the
        // present hour and minute; at 14:30:05 this adds 52,205,000 ms.
        if (mSettings.getString(USE_TIMEPICKER_CHOICE, USE_TIMEPICKER_ORG).equals(
                USE_TIMEPICKER_ORG)) {
            // オリジナルdateTimePickerの場合

            // カレンダーから遷移したか否かを見て、呼び出したときの時刻を追加する
            if (select_day != 0) {
                select_day += getTimeNow();
                // timepickerの表示をカレンダーと合わせる
                dateTimePicker.updateDialog(select_day);
            }

        } else {
            // defaultdateTimePickerの場合

            // カレンダーから遷移したか否かを見て、呼び出したときの時刻を追加する
            if (select_day != 0) {
                select_day += getTimeNow();
                // timepickerの表示をカレンダーと合わせる
                dateTimePickerDefault.updateDialog(select_day);
            }
        }

        // getCalendarGroup returns a flat list alternating group number and name, such as
        // ["3","Work","5","Home"]; the loop from index 1 in steps of 2 gives spinner items
        // "Work","Home" and groupNoList [3,5].
        List<String> dispName = new ArrayList<String>();
        groupNoList = new ArrayList<Integer>();
        ContentResolver cr = getContentResolver();
        dispName = subGoogleFunction.getCalendarGroup(cr, select_View_id);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (int i = 1; i < dispName.size(); i += 2) {
            adapter.add(dispName.get(i));
            groupNoList.add(Integer.parseInt(dispName.get(i - 1)));
        }
        // アダプタをspinnerに追加
        calGroupSpinner.setAdapter(adapter);
        // Two entries or fewer mean at most one group, so the spinner is disabled because there is
        // nothing to choose.
        if (dispName.size() <= 2) {
            calGroupSpinner.setEnabled(false);
        } else {
            calGroupSpinner.setEnabled(true);
        }

        // layout holds the alarm rows and infoLayoutMain the information rows; both are read by
        // index later.
        layout = (LinearLayout) findViewById(R.id.AddAlarmList);
        infoLayoutMain = (LinearLayout) findViewById(R.id.AddInfoList);

        // DragDropListViewの定義
        dragDrop = new DragDropListView(this, mResourceContext);
        dragDrop.setSave_place(save_place);
        scroll = (ScrollView) findViewById(R.id.ScrollView01);
        scroll.setOnTouchListener(dragDrop);
        dragDrop.setScroll(scroll);
        dragDrop.setIntentAction("jp.co.velbemex.android.elenotehd.intent.action.GET_CONTENT");

        // LayoutInflater生成
        inflater = LayoutInflater.from(this);

        // 通知アイテム追加ボタン初期処理
        addAlarm = (ImageButton) findViewById(R.id.AddAlarmImageButton);
        addAlarm.setOnClickListener(this);
        // True means the add-alarm button is visible; addAlarmButton and the fifth-row step in
        // onClick keep the flag and visibility in step.
        alarmFlg = true;

        // 終日イベントなら時刻の表示、非表示処理
        allDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (allDayCheck.isChecked()) {
                    startTime.setVisibility(View.GONE);
                    endTime.setVisibility(View.GONE);
                } else {
                    startTime.setVisibility(View.VISIBLE);
                    endTime.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same list objects are handed over so rows added later are seen by dragDrop;
        // onActivityResult passes them again after adding rows.
        dragDrop.setInfoNo(infoScrollNo);
        dragDrop.setJumpUriList(jumpUriList);
        dragDrop.setInformationIdList(informationIdList);
    }

    /**
     * 一時的にアプリを隠したときのメソッド
     */
    @Override
    public void onPause() {
        // Only delegates to the base class; no input is saved here.
        super.onPause();
    }

    /**
     * 時刻文字列を"HH:mm"形式に変換
     * 
     * @param time 時刻文字列
     * @return "HH:mm"形式の時刻
     */
    public final String getStartLongDay(String time) {
        // Starts empty so a failure inside the try returns empty text: text shorter than two
        // characters, or longer than five but shorter than nine, throws in substring and gives "".
        // An "am" time at hour 12, as in "12:05 (am)", becomes "00:05".
        String timeHM = "";

        try {
            // Text of five characters or fewer is taken as already "HH:mm" and returned unchanged;
            // longer text is read with the hour at 0-2, minutes at 3-5 and "am"/"pm" at 7-9 on the
            // 12-hour clock, so "03:15 (pm)"-style text of that layout gives "15:15".
            String hour = time.substring(0, 2);

            if (time.length() > 5) {
                if (time.substring(7, 9).equals("pm") && Integer.parseInt(hour) != 12) {
                    hour = Integer.toString(Integer.parseInt(hour) + 12);
                } else if (time.substring(7, 9).equals("am") && Integer.parseInt(hour) == 12) {
                    hour = "00";
                }

                timeHM = hour + ":" + time.substring(3, 5);
                LogWriter.d(TAG, "startTime.length() > 5 : timeHM = " + timeHM);
            }

            if (timeHM.equals("")) {
                timeHM = time;
                LogWriter.d(TAG, "timeHM.equals() : timeHM = " + timeHM);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeHM;
    }

    /**
     * 入力データの全取得 画面の入力状態からローカル変数で予定を取得
     */
    public void getAllData() {
        // Reads the labels on the date and time buttons, which the picker helpers keep up to date.
        strTitle = titleEdit.getText().toString();
        strStartDate = startDate.getText().toString();
        strStartTime = startTime.getText().toString();
        strStopDate = endDate.getText().toString();
        strStopTime = endTime.getText().toString();

        // 開始日時、終了日時の不要な情報をのぞく
        strStartDate = strStartDate.substring(0, strStartDate.length() - 3);
        strStopDate = strStopDate.substring(0, strStopDate.length() - 3);

        // 時刻を"HH:mm"形式に合わせる
        strStartTime = getStartLongDay(strStartTime);
        strStopTime = getStartLongDay(strStopTime);

        if (allDayCheck.isChecked()) {
            strAllDay = 1;
        } else {
            strAllDay = 0;
        }

        strPlace = placeEdit.getText().toString();
        strContain = containEdit.getText().toString();
        // The position is -1 when the spinner has no items, and calGroupNo then keeps its earlier
        // value.
        if (calGroupSpinner.getSelectedItemPosition() >= 0) {
            // Spinnerをデータベースのgroup対応表に合わせる
            calGroupNo = groupNoList.get(calGroupSpinner.getSelectedItemPosition());
        }
        repeatNo = repeatSpinner.getSelectedItemPosition();

        String str = "";

        // Reads each shown row's spinner in the order rows were added; positions 2 and 0 give
        // "2/0/", trimmed to "2/0" below.
        for (int i = 0; i < viewSelectNo.size(); i++) {
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(i));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            notifySpinner = (Spinner) alarmLayout.findViewById(R.id.NotifySpinner);
            str = str + notifySpinner.getSelectedItemPosition() + "/";
        }

        // 末尾の区切り文字を除く
        if (str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }

        // The notification list string is always set here, even when no alarm row is shown.
        strNotify = str;

    }

    /**
     * Chooses the action by comparing the clicked view with the stored buttons; any view not
     * matched falls through to the candidate list branch.
     */
    @Override
    public void onClick(View v) {
        if (v == completeButton) {
            ContentResolver cr = getContentResolver();
            int ver;

            // Must run first so the fields below reflect the screen at the moment of the click.
            getAllData();

            // An empty or all-space title is rejected in the else branch.
            if (hasText(strTitle)) {

                String eventId;

                // Clears earlier values in AccessCalendar before each setter, so nothing from a
                // previous insert carries over.
                subGoogleFunction.clearData();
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

                // The alarm flag is 1 only when at least one notification row gave a position.
                if (strNotify.equals("") || strNotify == null) {
                    subGoogleFunction.setAlarm(0);
                } else {
                    subGoogleFunction.setAlarm(1);
                }

                // The returned ID is kept as text for the result arrays and parsed to an int for
                // the information rows.
                eventId = subGoogleFunction.insertEventData(cr, 0);

                // ウィジットの更新
                Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
                // Asks the widget update service to refresh after the insert.
                startService(intentWidgetService);

                // Only repeating events saved to Google request a sync; SDK versions below 8 use
                // the "calendar" authority and later ones "com.android.calendar".
                if (save_place.equals("google")) {
                    if (repeatNo != 0) {
                        ver = Integer.parseInt(Build.VERSION.SDK);

                        String urString;
                        if (ver < 8) {
                            urString = "content://calendar/events/";
                        } else {
                            urString = "content://com.android.calendar/events/";
                        }

                        Uri calUri = Uri.parse(urString);

                        Bundle extras = new Bundle();
                        extras.putBoolean("force", false);
                        extras.putBoolean("upload", true);
                        // extras ask for an upload sync that is not forced.
                        mContext.getContentResolver().startSync(calUri, extras);
                    }
                }

                String name;
                // The name tells insertInfoDB which calendar the new event's information rows
                // belong to.
                if (save_place.equals("google")) {
                    name = "CalendarGoogle";
                } else {
                    name = "Calendar";
                }

                dragDrop.insertInfoDB(Integer.parseInt(eventId), name, false);
                Toast.makeText(mContext, R.string.CompleteMessage, Toast.LENGTH_SHORT).show();
                // Clears inputs, alarm rows and information rows; focus then returns to the title
                // before the activity finishes.
                clearInputData();

                titleEdit.requestFocus();

                // 返却値設定
                String[] arrayMethod = new String[] { "insert" };
                String[] arrayEventID = new String[] { eventId };
                boolean[] arrayIsTodo = new boolean[1];

                retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                retValueManager.setResultIntent(intent);

                setResult(RESULT_OK, intent);
                finish();

            } else {
                Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
            }

        } else if (v == cancelButton) {
            finish();
        } else if (v == addAlarm) {
            // At most five alarm rows; further clicks only move focus to the add button.
            if (alarmCount < 5) {
                // The new row's delete button is registered in its slot and the row's child index
                // is recorded; two adds give viewSelectNo [0,1], and deleting the first leaves
                // [1], so the next add gives [1,2].
                view = inflater.inflate(R.layout.calendar_list_alarm, null);
                deleteAlarmButton.add((ImageButton) view.findViewById(R.id.AlarmImageButton));
                deleteAlarmButton.get(alarmCount).setOnClickListener(this);
                layout.addView(view);
                alarmCount++;
                viewSelectNo.add(viewCount);
                viewCount++;

                // The add button is hidden at five rows and shown again by addAlarmButton after a
                // delete.
                if (alarmCount == 5) {
                    addAlarm.setVisibility(View.GONE);
                    alarmFlg = false;
                }

            }

            // Focus goes to the add button after each click so the screen does not jump to another
            // field.
            addAlarm.setFocusable(true);
            addAlarm.requestFocus();

        } else if (deleteAlarmButton.size() > 0 && v == deleteAlarmButton.get(0)) {
            // The five delete branches differ only in slot k: the row's inner layout is removed
            // while the row stays in layout, so other rows keep their indices, then slot k leaves
            // both parallel lists and the add button is shown again.
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(0));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            alarmView.removeView(alarmLayout);
            alarmView.invalidate();
            deleteAlarmButton.remove(0);
            alarmCount--;
            viewSelectNo.remove(0);
            addAlarmButton();
        } else if (deleteAlarmButton.size() > 1 && v == deleteAlarmButton.get(1)) {
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(1));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            alarmView.removeView(alarmLayout);
            alarmView.invalidate();
            deleteAlarmButton.remove(1);
            alarmCount--;
            viewSelectNo.remove(1);
            addAlarmButton();
        } else if (deleteAlarmButton.size() > 2 && v == deleteAlarmButton.get(2)) {
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(2));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            alarmView.removeView(alarmLayout);
            alarmView.invalidate();
            deleteAlarmButton.remove(2);
            alarmCount--;
            viewSelectNo.remove(2);
            addAlarmButton();
        } else if (deleteAlarmButton.size() > 3 && v == deleteAlarmButton.get(3)) {
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(3));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            alarmView.removeView(alarmLayout);
            alarmView.invalidate();
            deleteAlarmButton.remove(3);
            alarmCount--;
            viewSelectNo.remove(3);
            addAlarmButton();
        } else if (deleteAlarmButton.size() > 4 && v == deleteAlarmButton.get(4)) {
            // This slot exists only while five rows are shown.
            alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(4));
            alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
            alarmView.removeView(alarmLayout);
            alarmView.invalidate();
            deleteAlarmButton.remove(4);
            alarmCount--;
            viewSelectNo.remove(4);
            addAlarmButton();
        } else {
            // This branch serves the three candidate buttons; the URI starts at the app's own
            // events provider and is switched to the Android calendar provider for Google, by the
            // same SDK test as the sync step.
            Uri sendEventsUri;
            sendEventsUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");

            if (save_place.equals("google")) {
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    sendEventsUri = Uri.parse("content://calendar/events");
                } else {
                    sendEventsUri = Uri.parse("content://com.android.calendar/events");
                }
            }

            strList = new ArrayList<String>();
            String dialogTitle = "";

            if (titleList == v) {

                ContentResolver cr = mContext.getContentResolver();

                // 条件文設定
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600"; // ローカル用
                String orderBy = "Events._id desc";

                // For Google, the access level is used for both filtering and ordering, and higher
                // levels come first.
                if (save_place.equals("google")) {
                    // googleカレンダー用
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                // googleカレンダーでかつSDKバージョンが8以上の場合
                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google")) {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                }

                // ドロップダウンリスト表示文字列生成
                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mTitle = cursor
                                .getString(cursor.getColumnIndex("title"));
                        if (mTitle != null) {
                            if (strList.indexOf(mTitle) == -1 && !mTitle.equals("")) {
                                strList.add(mTitle);
                            }
                        }
                    }
                    cursor.close();
                }
                // The dialog title is set even when no candidate is found, though the dialog is
                // then not shown.
                dialogTitle = mContext.getResources().getString(R.string.TitleListTitle);

            }

            else if (containList == v) {

                ContentResolver cr = mContext.getContentResolver();
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600"; // ローカル用
                String orderBy = "Events._id desc";

                if (save_place.equals("google")) {
                    // googleカレンダー用
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google")) {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                }

                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mContain = cursor.getString(cursor
                                .getColumnIndex("description"));
                        if (mContain != null) {
                            if (strList.indexOf(mContain) == -1 && !mContain.equals("")) {
                                strList.add(mContain);
                            }
                        }
                    }
                    cursor.close();
                }
                dialogTitle = mContext.getResources().getString(R.string.ContainListTitle);

            }

            else if (placeList == v) {
                ContentResolver cr = mContext.getContentResolver();
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600"; // ローカル用
                String orderBy = "Events._id desc";

                if (save_place.equals("google")) {
                    // googleカレンダー用
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google")) {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level",
                            columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                }

                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mPlace = cursor.getString(cursor
                                .getColumnIndex("eventLocation"));
                        if (mPlace != null) {
                            if (strList.indexOf(mPlace) == -1 && !mPlace.equals("")) {
                                strList.add(mPlace);
                            }
                        }
                    }
                    cursor.close();
                }
                dialogTitle = mContext.getResources().getString(R.string.PlaceListTitle);

            }

            // No dialog is shown when no candidate was found.
            if (strList.size() > 0) {
                // Copied into a final array so the click listener can read the chosen item.
                final String[] arrayList = new String[strList.size()];
                for (int i = 0; i < strList.size(); i++) {
                    arrayList[i] = strList.get(i);
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                        .setTitle(dialogTitle)
                        .setItems(arrayList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // v is the button that opened the dialog, so the chosen text goes
                                // to the field of that button.
                                if (titleList == v) {
                                    titleEdit.setText(arrayList[which]);
                                } else if (containList == v) {
                                    containEdit.setText(arrayList[which]);
                                } else if (placeList == v) {
                                    placeEdit.setText(arrayList[which]);
                                }
                            }
                        });
                dialogBuilder.show();
            }

        }
    }

    /**
     * 別アクティビティの結果を受け取ったときの処理
     * 
     * @param requestCode 呼び出したときの結果
     * @param resultCode 呼び出し先アクティビティの結果
     * @param data Intent
     */
    @SuppressWarnings("static-access")
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // flg starts false and is never set in this class, so the result handling below runs.
        if (!flg) {
            // Both request codes, 1 and 4, are handled below; any other code only logs.
            super.onActivityResult(requestCode, resultCode, data);

            LogWriter.d(TAG, "requestCode---->" + requestCode);
            LogWriter.d(TAG, "resultCode----->" + resultCode);

            // インフォメーションの情報取得
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // Request 1 with a result of OK adds information rows; the title changes and event
                // data of request 1 are also handled further down whenever data is present.
                retUri = data.getStringArrayExtra("retUri");
                if (retUri != null) {
                    int retDataCnt = retUri.length;
                    retTitle = data.getStringArrayExtra("retTitle");
                    ContentResolver cr = mContext.getContentResolver();

                    for (int i = 0; i < retDataCnt; i++) {
                        // A URI already shown is skipped, so the same item is never listed twice.
                        if (jumpUriList.indexOf(retUri[i]) != -1) {
                            LogWriter.d(TAG, "selected");
                        } else {
                            LogWriter.d(TAG, "noSelect");
                            // Each new row gets drag, click and touch handlers from dragDrop on
                            // its icon, text and button.
                            view = inflater.inflate(R.layout.calendar_list_item, null);
                            infoLayout =
                                    (LinearLayout) view.findViewById(R.id.InfoLinear);

                            // ドラッグ機能設定
                            LinearLayout dragLayout = (LinearLayout) infoLayout.findViewById(
                                    R.id.infoDragIcon);
                            dragLayout.setOnLongClickListener(dragDrop);

                            // イメージ表示設定
                            ImageView image = (ImageView) dragLayout
                                    .findViewById(R.id.infoImageView);
                            // The image is loaded from the item's content URI and is null when the
                            // URI cannot be opened; the tag keeps the URI for later lookup.
                            image.setImageBitmap(loadBitmapFromContentUri(cr,
                                    Uri.parse(this.retUri[i])));
                            image.setTag(retUri[i]);

                            // テキスト表示セット
                            TextView tv = (TextView) infoLayout
                                    .findViewById(R.id.infoTextView);
                            tv.setOnClickListener(dragDrop);
                            tv.setOnLongClickListener(dragDrop);
                            tv.setOnTouchListener(dragDrop.getMyOnTouch());

                            tv.setText(retTitle[i]);

                            // ボタンイベント設定
                            ImageButton imageBT =
                                    (ImageButton) infoLayout
                                            .findViewById(R.id.infoImageButton);
                            imageBT.setOnClickListener(dragDrop);

                            // Appended in the same order the row is added to infoLayoutMain, which
                            // keeps the index pairing that setInformationTitleOnly needs.
                            jumpUriList.add(retUri[i]); // 重複防止用ArrayListに保存

                            // ListViewの設定
                            infoLayoutMain.addView(view);
                            infoViewCount++;

                            view.setDrawingCacheEnabled(true);

                            // スクロール対応初期番号保持
                            infoScrollNo.add(infoScrollCnt);
                            infoScrollCnt++;

                            // インフォメーションIDの設定
                            informationIdList.add(0);

                        }
                    }
                    // dragDrop receives the updated lists and layout, then updates its add
                    // button's visibility.
                    dragDrop.setInfoLayoutMain(infoLayoutMain);
                    dragDrop.setInfoNo(infoScrollNo);
                    dragDrop.setJumpUriList(jumpUriList);
                    dragDrop.setInformationIdList(informationIdList); // IDを渡す
                    dragDrop.infoAddButtonVisible();

                    // The method, event ID and to-do arrays from the called screen replace the
                    // values held for the result intent.
                    if (data.getStringArrayExtra("eventID") != null) {
                        String[] arrayMethod = new String[data.getStringArrayExtra("method").length];
                        String[] arrayEventID = new String[data.getStringArrayExtra("method").length];
                        boolean[] arrayIsTodo = new boolean[data.getStringArrayExtra("method").length];

                        arrayMethod = data.getStringArrayExtra("method");
                        arrayEventID = data.getStringArrayExtra("eventID");
                        arrayIsTodo = data.getBooleanArrayExtra("isTodo");

                        retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                    }
                    // Kept true once any result reported a sync.
                    if (!isSync) {
                        isSync = data.getBooleanExtra("isSync", false);
                    }
                    intent.putExtra("isSync", isSync);
                    retValueManager.setResultIntent(intent);

                    // アクティビティ終了時に結果を返す
                    setResult(RESULT_OK, intent);
                }
            } else if (requestCode == 4) {

                // Request 4 is handled whenever data is present, whatever the result code.
                if (data != null) {
                    // アラームダイアログの結果受け渡し
                    if (data.getStringArrayExtra("eventID") != null) {
                        String[] arrayMethod = new String[data.getStringArrayExtra("method").length];
                        String[] arrayEventID = new String[data.getStringArrayExtra("method").length];
                        boolean[] arrayIsTodo = new boolean[data.getStringArrayExtra("method").length];

                        arrayMethod = data.getStringArrayExtra("method");
                        arrayEventID = data.getStringArrayExtra("eventID");
                        arrayIsTodo = data.getBooleanArrayExtra("isTodo");

                        retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                    }
                    if (!isSync) {
                        isSync = data.getBooleanExtra("isSync", false);
                    }
                    intent.putExtra("isSync", isSync);
                    retValueManager.setResultIntent(intent);

                    setResult(RESULT_OK, intent);
                }
                if (data != null) {
                    // A title array in the result renames matching rows through
                    // setInformationTitleOnly, using the parallel URI array.
                    if (data.getStringArrayExtra("titleArray") != null) {

                        String[] retTitleArray = data.getStringArrayExtra("titleArray");
                        String[] retUriArray = data.getStringArrayExtra("uriArray");
                        setInformationTitleOnly(retTitleArray, retUriArray);

                    }
                }
            }

            // Runs for request 1 whatever the result code, renaming rows whose URIs are already
            // shown.
            if (requestCode == 1 && data != null) {

                String[] retChangeUri = data.getStringArrayExtra("retChangeUri");
                String[] retChangeTitle = data.getStringArrayExtra("retChangeTitle");
                if (retChangeUri != null) {

                    setInformationTitleOnly(retChangeTitle, retChangeUri);

                }
            }

            // Runs for request 1 whenever data is present, so event data and the sync flag are
            // recorded even when the result is not OK.
            if (requestCode == 1 && data != null) {

                // アラームダイアログの結果受け渡し
                if (data.getStringArrayExtra("eventID") != null) {
                    String[] arrayMethod = new String[data.getStringArrayExtra("method").length];
                    String[] arrayEventID = new String[data.getStringArrayExtra("method").length];
                    boolean[] arrayIsTodo = new boolean[data.getStringArrayExtra("method").length];

                    arrayMethod = data.getStringArrayExtra("method");
                    arrayEventID = data.getStringArrayExtra("eventID");
                    arrayIsTodo = data.getBooleanArrayExtra("isTodo");

                    retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                }
                if (!isSync) {
                    isSync = data.getBooleanExtra("isSync", false);
                }
                intent.putExtra("isSync", isSync);
                retValueManager.setResultIntent(intent);

                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * インフォメーションのタイトルのみ変更
     * 
     * @param title タイトル
     * @param uri URI
     */
    public void setInformationTitleOnly(String[] title, String[] uri) {

        // Loops over title's length, reading uri at the same index; a URI not in jumpUriList is
        // ignored. When uri[0] sits at index 2 in jumpUriList, the third child of infoLayoutMain
        // is renamed.
        for (int i = 0; i < title.length; i++) {
            if (jumpUriList.indexOf(uri[i]) != -1) {
                int index;
                index = jumpUriList.indexOf(uri[i]);
                View itemView = infoLayoutMain.getChildAt(index);
                LinearLayout itemLayout =
                        (LinearLayout) itemView.findViewById(R.id.InfoLinear);
                TextView tv = (TextView) itemLayout.findViewById(R.id.infoTextView);
                tv.setOnClickListener(dragDrop);
                tv.setOnLongClickListener(dragDrop);
                tv.setText(title[i]);
                infoLayoutMain.invalidate();
            }
        }
    }

    /**
     * 通知追加ボタン初期化
     */
    public void addAlarmButton() {
        // Shows the add button again only when it is hidden; it is called after each alarm row is
        // deleted.
        if (alarmFlg == false) {
            addAlarm.setVisibility(View.VISIBLE);
            alarmFlg = true;
        }
    }

    /**
     * 2桁に合わせる
     * 
     * @param data 数値
     * @return 2桁にした文字列
     */
    public String castTwo(int data) {
        // Pads a single character with "0": 7 gives "07", while 12 gives "12" and -5 gives "-5",
        // since both are already two characters.
        String ret = Integer.toString(data);
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * クラス内変数初期化メソッド 登録画面クリア業務において入力値を全て初期化
     */
    public void clearInputData() {
        /******************************************
         * 入力値の初期化
         *****************************************/
        titleEdit.setText("");
        // Returns each field and spinner to its starting state; the date and time buttons keep
        // their values.
        allDayCheck.setChecked(false);
        placeEdit.setText("");
        containEdit.setText("");
        calGroupSpinner.setSelection(0);
        repeatSpinner.setSelection(0);

        // 表示されているアラームの削除
        int size = viewSelectNo.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                alarmView = (LinearLayout) layout.getChildAt(viewSelectNo.get(0));
                alarmLayout = (LinearLayout) alarmView.findViewById(R.id.AddLineaer);
                alarmView.removeView(alarmLayout);
                alarmView.invalidate();
                deleteAlarmButton.remove(0);
                alarmCount--;
                viewSelectNo.remove(0);
            }
            // After the rows are removed, the add button is shown again if it was hidden at five
            // rows.
            addAlarmButton();
        }

        // インフォ表示削除
        dragDrop.infoAllClear();

        // ArrayListの初期化
        jumpUriList = new ArrayList<String>();

        // iCount初期化
        infoViewCount = 0;
        infoScrollCnt = 0;
    }

    /**
     * 今現在の時刻をミリ秒に変換
     * 
     * @return 現在の時刻ミリ秒
     */
    public long getTimeNow() {
        // Counts milliseconds since local midnight, leaving out the milliseconds field: 14:30:05
        // gives 50,400,000 + 1,800,000 + 5,000 = 52,205,000. At most 23 hours this stays within
        // int range before it is added to the long.
        long retTime = 0;

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        retTime += hour * 60 * 60 * 1000;
        retTime += minute * 60 * 1000;
        retTime += second * 1000;
        return retTime;
    }

    /**
     * 空白チェック
     * 
     * @param str チェックする文字列
     * @return 空白でなければtrue
     */
    public boolean hasText(String str) {
        // Returns true only for a string that is non-null and not all whitespace.
        if (str != null && !str.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the image at a content URI and returns null when the URI cannot be opened, or when
     * BitmapFactory cannot decode the data. The stream is closed in finally, and a failure on
     * close is ignored.
     */
    public static Bitmap loadBitmapFromContentUri(ContentResolver resolver, Uri uri) {
        InputStream input = null;
        try {
            input = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Created in onCreate; supplies the access-level column name used in the candidate queries on
     * SDK 8 and later.
     */
    private ColumnNameManager columnNameManager;
}
