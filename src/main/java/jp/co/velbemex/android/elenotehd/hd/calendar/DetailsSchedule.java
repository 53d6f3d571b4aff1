/*
 * Shows the details of one selected calendar event in a fragment: title, start and end dates and
 * times, contents, place, reminder and repeat rule, plus a list of linked additional-information
 * entries. Before the fragment is created, setData stores the start time and UTC flag in static
 * fields. The shared DateStorageInfo singleton supplies the selected event id and the handler that
 * receives delete and copy requests. onCreateView inflates the layout, then init loads the event
 * through PrepareEventData and fills the text views, then SetDetailsSchedule builds the
 * additional-information area, which is backed by a DragDropListView. A context menu on the place
 * button offers map and route actions.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.CalendarEditPlanActivity;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.database.PrepareEventData;
import jp.co.velbemex.android.elenotehd.calendar.util.ColorPaletteManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.calendar.view.MapGet;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

/**
 * Registers itself as the click listener for the header buttons, as the touch listener for the
 * information list, and as a GPS LocationListener; the four LocationListener callbacks do nothing.
 */
public class DetailsSchedule extends Fragment implements View.OnClickListener, LocationListener, View.OnTouchListener {

    /**
     * Item ids for the two entries of the place button's context menu.
     */
    private static final int CONTEXT_ITEM_MAP = 10;
    private static final int CONTEXT_ITEM_NOW = 11;

    /**
     * Base of the route URL that the context menu's Now item builds; the query parameters are
     * appended to it as plain text.
     */
    private static final String MAP_HTTP = "http://maps.google.com/maps?";
    /**
     * Reminder provider used when the save location preference is "local"; other save locations
     * use a platform calendar provider chosen in init.
     */
    private static final Uri TABLE_REMINDERS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");

    private static final String TAG = DetailsSchedule.class.getSimpleName();
    /**
     * mStartTime and mUTCFlag are static, so setData on any instance changes what the next init on
     * every instance reads.
     */
    private static long mStartTime;
    private static boolean mUTCFlag;

    /**
     * Request code passed with the edit screen launch; the activity, not this fragment, starts it,
     * so the activity receives the result.
     */
    private static final int EDIT = 5;

    int defaultPosition;
    EditText edit;

    LinearLayout ll;
    TextView detailsTitle;

    /**
     * Static, so the most recently inflated instance decides which view this field points to.
     */
    private static ImageView sDetailsArrow;

    LinearLayout DSLL;

    String[] arrayEventID;
    String[] arrayMethod;
    boolean[] arrayIsTodo;
    private int event_id;

    int day;

    boolean isEditFlg;

    Button btDelete;
    Button btn_Regist;
    Button btn_ok;

    private ColorPaletteManager mColorManager;

    private PrepareEventData prepare;
    private Context mContext;
    private TextView aramTimeTV;
    private TextView endDateTV;
    private TextView endTimeTV;
    private EditText containTV;

    private DragDropListView dragDrop;
    private ScrollView scroll;

    private TextView repeatPeriodTV;
    private TextView startDateTV;
    private TextView startTimeTV;

    private Intent intent;
    private TextView titleTV;

    private LayoutInflater mInflater;
    private String save_place;
    private int ver;
    private Uri sendReminders;
    /**
     * Repeat rule of the loaded event; it comes from prepare in init and is sent with delete
     * requests.
     */
    private String rrule = "";

    private ImageButton deleteButton;
    private ImageButton editButton;
    private ImageButton replicaButton;
    private ImageButton finishButton;

    private Button mapButton;

    /**
     * Handed to dragDrop in init; this class never reads it itself.
     */
    private final ResultValueManager retValueManager = new ResultValueManager();

    LinearLayout main_ll;
    LinearLayout details_main_rl;
    LinearLayout details_parent_rl;
    LinearLayout details_ts;

    ScrollMain mScrollMain = ScrollMain.getInstance();
    TextView tvTitle;
    TextView mScheduleTitle;
    ViewGroup maincontainer;

    protected Resources res;
    String mTitle;

    /**
     * Reminder flag copied from prepare; setAlarm_view queries reminders only when it equals 1.
     */
    private int hasAlarm = 0;
    /**
     * Process-wide singleton that this class uses to exchange the selected event id, the start
     * time, the handler and the information lists with other screens.
     */
    private final DateStorageInfo Dsi = DateStorageInfo.getInstance();
    private LocationManager locationManager;
    /**
     * These four lists are filled in parallel: addInformationData appends one entry to
     * jumpUriList, jumpTitleList, informationIdList and infoAddNo per information row, so index i
     * refers to the same entry in each. informationDeleteIdList is only passed on to dragDrop.
     */
    private final List<Integer> informationDeleteIdList = new ArrayList<Integer>();
    private final List<String> jumpUriList = new ArrayList<String>();
    private final List<String> jumpTitleList = new ArrayList<String>();
    private final List<Integer> informationIdList = new ArrayList<Integer>();

    private ImageButton infoAddButton;
    private ImageButton mEditBtm;
    private LinearLayout infoMainLayout;
    /**
     * Holds the sequence numbers 0, 1, 2 and so on, one per added entry, taken from infoAddCnt.
     * The lists are never cleared in this class, so a second load on the same instance appends
     * after the first.
     */
    private final List<Integer> infoAddNo = new ArrayList<Integer>();
    private int infoAddCnt;
    /**
     * Start time of the selected occurrence, copied from mStartTime in init and converted when
     * mUTCFlag is set; the edit, delete and copy actions send it.
     */
    private long start_day;

    private Context mResourceContext;
    private DesignManager mDesignManager;
    /**
     * Set through SearchEvent; when true, onCreateView asks MainActivity to remove its search
     * button.
     */
    private boolean mEvent = false;

    int position;
    ImageView imageIcon;

    /**
     * Registers this instance with DateStorageInfo right away; onCreate registers it again, so the
     * two-argument constructor also ends up registered.
     */
    public DetailsSchedule() {
        Dsi.setmDS(this);
    }

    /**
     * Used by reloadDragDropListView with (0, null); the start time still comes from the static
     * fields that setData fills.
     */
    public DetailsSchedule(int position, String mTitle) {
        this.position = position;
        this.mTitle = mTitle;
    }

    /**
     * Shared flip manager; onTouch clears its view id when a touch starts on the information list.
     */
    private final CalendarFlipManager mCalFlipMana = CalendarFlipManager.getInstance();

    /**
     * Resolves the application from DateStorageInfo, or from the activity if none is cached yet,
     * and caches it. It then takes the design context and inflater, which every later layout
     * lookup depends on. All view ids in this class are found by name through getIdentifier
     * against that design context's package.
     */
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Only position is saved and restored; the event itself is loaded again from
        // DateStorageInfo and the static start time.
        if (saved != null) {
            position = saved.getInt("position");
        }

        EleNoteApplication app = Dsi.getApplication();
        if (app == null) {
            app = (EleNoteApplication) getActivity().getApplication();
            Dsi.setApplication(app);
        }
        mDesignManager = app.getDesignManager(app.getApplicationContext());
        app.setDesignManager(mDesignManager);

        Dsi.setmDS(this);

        // res and mInflater come from the design context, not the activity, so the layouts named
        // below must exist in that context's package.
        mResourceContext = mDesignManager.getDesignContext();
        res = mResourceContext.getResources();
        mInflater = mDesignManager.getDesignInflater();
    }

    /**
     * Writes only position, the single value that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle toSave) {
        toSave.putInt("position", position);
    }

    /**
     * Builds the whole screen on each call. The steps must run in this order:
     * CreateDetailsSchedule inflates main_ll, init finds its views and loads the event into
     * prepare, and SetDetailsSchedule needs both main_ll and prepare to build the information
     * area.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {

        // mContext and mColorManager are created once per instance, before init, which passes
        // mContext to PrepareEventData.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mColorManager = new ColorPaletteManager(mContext, mResourceContext);

        }

        // カレンダータブが押された時は検索ボタンを消す。
        if (mEvent) {
            SearchDisplayDelete();
        }

        CreateDetailsSchedule();
        init(container);
        SetDetailsSchedule();

        int page = MainActivity.page - 1;
        LogWriter.d(TAG, "page: " + page);

        // Returns the details_parent_rl subview found inside main_ll, not main_ll itself.
        return details_parent_rl;
    }

    /**
     * Inflates details_layout into main_ll and keeps references to the arrow and to the three
     * container layouts inside it.
     */
    private void CreateDetailsSchedule() {
        // 概要画面の読み込み
        int frameid2 = mResourceContext.getResources().getIdentifier("details_layout", "layout", mResourceContext.getPackageName());
        main_ll = (LinearLayout) mInflater.inflate(frameid2, null);

        // 矢印の読み込み
        int details_arrow = res.getIdentifier("details_arrow", "id", mResourceContext.getPackageName());
        sDetailsArrow = (ImageView) main_ll.findViewById(details_arrow);
        // 矢印の表示
        int vm_button_play_p = res.getIdentifier("vm_button_play_p", "id", mResourceContext.getPackageName());
        // Overwrites the arrow found by the previous lookup, so sDetailsArrow ends up as the view
        // with the vm_button_play_p id, or null if the layout lacks it.
        sDetailsArrow = (ImageView) main_ll.findViewById(vm_button_play_p);

        int page = MainActivity.page - 1;
        LogWriter.d(TAG, "sDetailsArrow: " + sDetailsArrow);
        LogWriter.d(TAG, "page: " + page);

        // 入力部の読み込み
        int details_parent = res.getIdentifier("details_parent_rl", "id", mResourceContext.getPackageName());
        details_parent_rl = (LinearLayout) main_ll.findViewById(details_parent);
        // 説明文部の読み込み
        int details_main = res.getIdentifier("details_main_rl", "id", mResourceContext.getPackageName());
        details_main_rl = (LinearLayout) main_ll.findViewById(details_main);
        // スクロール部の読み込み
        int details = res.getIdentifier("details_ts", "id", mResourceContext.getPackageName());
        details_ts = (LinearLayout) main_ll.findViewById(details);
    }

    /**
     * Loads the selected event and fills the detail views. The steps run in order: choose the
     * reminder provider, cancel the notification that opened the activity, convert the start time,
     * run prepare, then bind the views, buttons, visibility and dragDrop settings from the
     * prepared data.
     */
    private void init(ViewGroup container) {
        dragDrop = new DragDropListView(getActivity().getApplicationContext(), mResourceContext);
        prepare = new PrepareEventData(mContext);

        // The preference defaults to "google". "local" selects the app's own reminder provider;
        // any other value selects the platform calendar provider, which uses the older authority
        // below SDK level 8.
        save_place = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).getString("save_location", "google");
        // Android OS version Check.
        ver = Integer.parseInt(Build.VERSION.SDK);
        // 通知対象ContentProvider設定

        if (save_place.equals("local")) {
            sendReminders = TABLE_REMINDERS; // 端末への保存

        } else if (ver < 8) {
            sendReminders = Uri.parse("content://calendar/reminders");
        } else { // Google Calendar
            sendReminders = Uri.parse("content://com.android.calendar/reminders");
        }

        // Cancels the notification whose id the launching intent carries; if the intent has no id
        // extra, id 0 is cancelled.
        final Intent notificationIntent = getActivity().getIntent();
        if (notificationIntent != null) {
            final int id = notificationIntent.getIntExtra("id", 0);
            final NotificationManager mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.cancel(id);
        }

        start_day = mStartTime;

        // The conversion runs only for a nonzero start time that setData flagged as UTC.
        if ((start_day != 0) && mUTCFlag) {
            final Date logDate = new Date();
            // 日付をタイムスタンプに変換
            logDate.setTime(start_day);
            LogWriter.d(TAG, "select_start_day_beforeCast----->" + logDate.toGMTString());

            final Calendar castCal = Calendar.getInstance();
            castCal.setTimeZone(TimeZone.getTimeZone("UTC"));

            // キャストの実行
            castCal.setTimeInMillis(start_day - TimeZone.getDefault().getRawOffset());
            // The calendar returns the same millis it was given, so start_day is now start_day
            // minus the default zone's raw offset. For example, in a zone at plus nine hours,
            // midnight UTC of a date becomes 15:00 UTC of the day before, which is local midnight
            // of that date.
            start_day = castCal.getTimeInMillis();
            castCal.setTimeZone(TimeZone.getDefault());
            LogWriter.d(TAG, "TimeZone.getDefault----->" + TimeZone.getDefault());
            // 夏時間の場合(サマータイム実行時刻から補正値をマイナス)
            if (TimeZone.getDefault().getRawOffset() != 0) {
                // The daylight saving offset in effect at the converted instant is subtracted as
                // well, which moves a summer start back by one more hour. A zone whose raw offset
                // is zero skips this step even if it observes daylight saving.
                start_day -= castCal.get(Calendar.DST_OFFSET);
            }
            LogWriter.d(TAG, "DST_OFFSET------>" + castCal.get(Calendar.DST_OFFSET));

            // ログ
            final Date logDate1 = new Date();
            logDate1.setTime(start_day);
            LogWriter.d(TAG, "select-day------->" + logDate1.toGMTString());
        }

        // event_id is -1 when no event is selected; the edit, delete, copy and add-information
        // actions all check for that value. prepare.execute must run after the id and day are set,
        // because every getter used below reads what it loaded.
        event_id = Dsi.getSelectnum();
        prepare.setEvent_id(event_id);
        prepare.setSelect_day(start_day);
        prepare.execute();
        rrule = prepare.getRrule();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // タイトルの読み込み
        int details_title_text = res.getIdentifier("details_title_text", "id", mResourceContext.getPackageName());
        titleTV = (TextView) main_ll.findViewById(details_title_text);
        // 開始日時の読み込み
        int details_start_date_text = res.getIdentifier("details_start_date_text", "id", mResourceContext.getPackageName());
        startDateTV = (TextView) main_ll.findViewById(details_start_date_text);
        // 終了日時の読み込み
        int details_end_date_text = res.getIdentifier("details_end_date_text", "id", mResourceContext.getPackageName());
        endDateTV = (TextView) main_ll.findViewById(details_end_date_text);
        // 開始時刻の読み込み
        int details_start_time_text = res.getIdentifier("details_start_time_text", "id", mResourceContext.getPackageName());
        startTimeTV = (TextView) main_ll.findViewById(details_start_time_text);
        // 終了時刻の読み込み
        int details_end_time_text = res.getIdentifier("details_end_time_text", "id", mResourceContext.getPackageName());
        endTimeTV = (TextView) main_ll.findViewById(details_end_time_text);
        // 内容の読み込み
        int details_contents_text = res.getIdentifier("details_contents_text", "id", mResourceContext.getPackageName());
        containTV = (EditText) main_ll.findViewById(details_contents_text);
        // 通知の読み込み
        int details_alarm_text = res.getIdentifier("details_alarm_text", "id", mResourceContext.getPackageName());
        aramTimeTV = (TextView) main_ll.findViewById(details_alarm_text);

        // 繰り返し設定の読み込み
        int details_repeat_text = res.getIdentifier("details_repeat_text", "id", mResourceContext.getPackageName());
        repeatPeriodTV = (TextView) main_ll.findViewById(details_repeat_text);

        // 編集ボタンの読み込み
        int details_edit = res.getIdentifier("details_edit", "id", mResourceContext.getPackageName());
        editButton = (ImageButton) main_ll.findViewById(details_edit);
        // 削除ボタンの読み込み
        int details_delete = res.getIdentifier("details_delete", "id", mResourceContext.getPackageName());
        deleteButton = (ImageButton) main_ll.findViewById(details_delete);
        // 複製ボタンの読み込み
        int details_copy = res.getIdentifier("details_copy", "id", mResourceContext.getPackageName());
        replicaButton = (ImageButton) main_ll.findViewById(details_copy);
        // 地図ボタンの読み込み
        int details_place_text = res.getIdentifier("details_place_text", "id", mResourceContext.getPackageName());
        mapButton = (Button) main_ll.findViewById(details_place_text);
        // コンテキストメニューの表示
        registerForContextMenu(mapButton);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        replicaButton.setOnClickListener(this);

        mapButton.setOnClickListener(this);

        // Edit and delete are shown only when the calendar group's access level is 600 or more;
        // the views stay in the layout either way because INVISIBLE is used.
        if (prepare.getAccessLevel(prepare.getCalGroup()) < 600) {
            editButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // タイトルが無い時は「複製」ボタンを表示しない
        if ((prepare.getTitle() == null) || prepare.getTitle().equals("")) {
            // An event with no title cannot be copied, so the copy button is hidden.
            replicaButton.setVisibility(View.INVISIBLE);
        } else {
            replicaButton.setVisibility(View.VISIBLE);
        }

        // Gives dragDrop the save location, a result intent, the result manager, the intent action
        // it uses, the event id and the flag that marks the caller as this details view.
        dragDrop.setSave_place(save_place);

        intent = new Intent();
        dragDrop.setRetIntent(intent);

        dragDrop.setResultValuesmanager(retValueManager);

        dragDrop.setIntentAction("jp.co.velbemex.android.elenotehd.intent.action.GET_CONTENT");

        // event_idの設定
        dragDrop.setEvent_id(event_id);
        // 概要画面フラグ設定
        dragDrop.setPlanViewFlg(true);

        // テキストの設定
        titleTV.setText(prepare.getTitle());
        startDateTV.setText(prepare.getStrStartDate());
        endDateTV.setText(prepare.getStrEndDate());
        startTimeTV.setText(prepare.getStrStartTime());
        endTimeTV.setText(prepare.getStrEndTime());
        containTV.setText(prepare.getContain());

        // With no place stored, the map button is hidden; otherwise its label is the place text,
        // which the map actions later geocode or put into a URL.
        if ((prepare.getPlace() == null) || (prepare.getPlace().length() <= 0)) {
            mapButton.setVisibility(View.INVISIBLE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setText(prepare.getPlace());
        }

        // hasAlarm and rrule must be set before these two calls, because the views are built from
        // them.
        hasAlarm = prepare.getHasAlarm();

        setAlarm_view();
        setRrule_view();

        // 住所が取得できない場合、マップボタンを無効にする
        if ((mapButton.getText() == null) || mapButton.getText().equals("")) {
            // An empty label disables the button, so neither the click handler nor
            // goMapFromAddress runs with an empty address.
            mapButton.setEnabled(false);
        } else {
            mapButton.setEnabled(true);
        }
    }

    /**
     * Shows the first reminder of the event. Its minutes value is looked up in the fixed preset
     * list; a preset shows the matching ArrayNotify entry, and any other value shows the number
     * followed by the custom-minute suffix. With no alarm or no reminder rows, the literal none
     * text is shown.
     */
    public void setAlarm_view() {
        final List<Integer> alarmList = new ArrayList<Integer>();
        if (hasAlarm == 1) {
            // リマインダの一覧を取得するときに利用するProjection
            final String[] projection = new String[] {
                    "_id", "event_id", "minutes"
            };
            final ContentResolver cResolver = mContext.getContentResolver();

            // リマインダの一覧を取得
            Cursor cursor = cResolver.query(sendReminders, projection, "event_id=" + event_id, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The minutes column is read as a string and parsed, so a non-numeric value
                    // throws NumberFormatException.
                    alarmList.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex("minutes"))));
                }

                // カーソルを閉じる
                cursor.close();
            }

            final String[] arrayStr;
            arrayStr = getResources().getStringArray(R.array.ArrayNotify);
            int arampos;

            if (alarmList.size() != 0) {
                // Only the first row returned is shown; the query gives no ordering, so with
                // several reminders the shown one depends on the provider.
                arampos = getSelectedAlarmIndex(alarmList.get(0));

                // アラーム設定が「カスタム」の場合
                if (arampos == -1) {
                    // For example, 90 minutes is not a preset, so the index is -1 and the label
                    // becomes "90" followed by the alarm_customminute string.
                    aramTimeTV.setText(String.valueOf(alarmList.get(0)) + getResources().getString(R.string.alarm_customminute));
                } else {
                    aramTimeTV.setText(arrayStr[arampos]);
                }
            } else {
                aramTimeTV.setText("なし");
            }
        } else {
            aramTimeTV.setText("なし");
        }
    }

    // アラームの選択位置を取得
    public int getSelectedAlarmIndex(int selected) {
        // The preset minute values, in the order of the ArrayNotify entries, run from 5 minutes to
        // 10080, which is one week. indexOf returns the position, or -1 for any other value. For
        // example, 30 gives 5 and 1440 gives 11, so ArrayNotify needs at least 14 entries in this
        // order.
        final List<Integer> alarmList = new ArrayList<Integer>();
        alarmList.add(Integer.valueOf(5));
        alarmList.add(Integer.valueOf(10));
        alarmList.add(Integer.valueOf(15));
        alarmList.add(Integer.valueOf(20));
        alarmList.add(Integer.valueOf(25));
        alarmList.add(Integer.valueOf(30));
        alarmList.add(Integer.valueOf(45));
        alarmList.add(Integer.valueOf(60));
        alarmList.add(Integer.valueOf(120));
        alarmList.add(Integer.valueOf(180));
        alarmList.add(Integer.valueOf(720));
        alarmList.add(Integer.valueOf(1440));
        alarmList.add(Integer.valueOf(2880));
        alarmList.add(Integer.valueOf(10080));

        final int index = alarmList.indexOf(selected);
        return index;
    }

    // 繰り返し設定のビュー設定
    public void setRrule_view() {

        // Maps the repeat rule to an ArrayRepeat index: 0 for none, 1 for daily, 2 for weekly or
        // for monthly by weekday, 3 for monthly and 4 for yearly. The checks test substrings in
        // sequence, so the first keyword found decides the index.
        final String[] arrayStr;
        String strRrule = rrule;
        int repeatpos = 0;

        if ((rrule != null) && !rrule.equals("")) {
            // Removes the week-start clause before matching; the remaining checks look only for
            // keywords.
            strRrule = strRrule.replaceAll(";WKST=SU", "");

            boolean check = true;

            if (strRrule.indexOf("DAILY") != -1) {
                repeatpos = 1;
            } else if (strRrule.indexOf("WEEKLY") != -1) {
                repeatpos = 2;

                // MONTHLYかつBYDAYの場合
            } else if ((strRrule.indexOf("MONTHLY") != -1) && (strRrule.indexOf("BYDAY") != -1)) {
                // A rule such as "FREQ=MONTHLY;BYDAY=2TU" takes this branch and shows the weekly
                // entry at index 2, while "FREQ=MONTHLY;BYMONTHDAY=5" falls through to index 3.
                repeatpos = 2;
            } else if (strRrule.indexOf("MONTHLY") != -1) {
                repeatpos = 3;
            } else if (strRrule.indexOf("YEARLY") != -1) {
                repeatpos = 4;
            } else if (strRrule.indexOf("UNTIL") != -1) {
                // A rule with only UNTIL and none of the frequency keywords keeps repeatpos 0 and
                // shows the first entry.
                check = true;
            } else {
                // A non-empty rule with no known keyword leaves the repeat view's text unchanged.
                check = false;
            }

            if (check) {
                arrayStr = getResources().getStringArray(R.array.ArrayRepeat);
                repeatPeriodTV.setText(arrayStr[repeatpos]);
            }
        } else {
            // A null or empty rule shows entry 0.
            arrayStr = getResources().getStringArray(R.array.ArrayRepeat);
            repeatPeriodTV.setText(arrayStr[0]);
        }
    }

    // 住所を基に地図を起動
    private void goMapFromAddress() {
        // Geocodes the map button's text with MapGet and opens the result as a geo URI at zoom 19,
        // for example "geo:12.5,34.25?z=19". A failed lookup shows the GetMapFailure toast
        // instead.
        final MapGet mg = new MapGet(mContext);
        final Address ad = mg.getXYFromAdress(mapButton.getText().toString());

        if (ad != null) {
            final Double ido = ad.getLatitude();
            final Double keido = ad.getLongitude();

            final Uri uri = Uri.parse("geo:" + ido + "," + keido + "?z=19");
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);

            startActivityForResult(mapIntent, 0);
        } else {
            final Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.GetMapFailure), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Removes the views that SetDetailsSchedule added to the information container; it does
     * nothing before that container has been found.
     */
    public void cleanLayoutView() {
        if (ll != null) {
            ll.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        if (ll != null) {
            ll.removeAllViews();
        }
        if (locationManager != null) {
            // Removes the GPS updates that the context menu's Now item may have registered, so the
            // location manager no longer holds this fragment after destruction.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Empties the information container so the same views can be added again when onCreateView
     * builds the screen next time.
     */
    @Override
    public void onDestroyView() {
        if (ll != null) {
            ll.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogWriter.d(TAG, "CalendarPlanView onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogWriter.d(TAG, "CalendarPlanView onResume");
    }

    // 現在地機能
    @Override
    public void onLocationChanged(Location arg0) {

    }

    /**
     * Location callbacks are empty; the GPS registration only turns on updates, and no location is
     * read here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Colors the title bar and fills the information container ll. The container gets one of two
     * layouts: a placeholder with an add button when no information rows exist for the event, or a
     * scrollable list that setExDateInsert fills. It then passes the buttons and a new result
     * intent to dragDrop.
     */
    private void SetDetailsSchedule() {
        // 色カラーの読み込み
        int details_grup_color = res.getIdentifier("details_grup_color", "id", mResourceContext.getPackageName());
        final LinearLayout titlebar = (LinearLayout) main_ll.findViewById(details_grup_color);

        // The title bar is tinted with the calendar group's color only when the event has a title.
        if ((prepare.getTitle() != null) && !prepare.getTitle().equals("")) {

            // カレンダーごとに表示色を変更
            titlebar.setBackgroundDrawable(mColorManager.getCdMarkerDrawable(prepare.getGroupCollar()));
        }

        // 追加情報Viewの読み込み
        int ex_Info_Relalayout = res.getIdentifier("ex_Info_Relalayout", "id", mResourceContext.getPackageName());
        // ll is the container that cleanLayoutView, onDestroyView and onDestroy empty.
        ll = (LinearLayout) main_ll.findViewById(ex_Info_Relalayout);

        final InformationClipboard information = new InformationClipboard(mContext);
        // マイネームの設定
        String myName;
        // hasNoInformationData binds the owner name as a parameter, so it carries no SQL quotes.
        if (save_place.equals("google")) {
            // The owner name decides which rows count as this calendar's entries: "CalendarGoogle"
            // for the google save location, "Calendar" for any other.
            myName = "CalendarGoogle";
        } else {
            myName = "Calendar";
        }

        // マイテーブルの情報を取得
        if (information.hasNoInformationData(Dsi.getSelectnum(), myName)) {
            // The placeholder layout is used when the event has no information rows; its add
            // button is hidden when no event is selected or when the event has no title.
            final int frameid = mResourceContext.getResources().getIdentifier("details_ex_nothing_info_layout", "layout",
                    mResourceContext.getPackageName());
            final LinearLayout nonview = (LinearLayout) mInflater.inflate(frameid, null);
            nonview.setLayoutParams(LayoutParams.F_F_PARAMS);

            int add_non_btn = res.getIdentifier("add_non_btn", "id", mResourceContext.getPackageName());

            infoAddButton = (ImageButton) nonview.findViewById(add_non_btn);

            // イベントが選択されていない場合
            if (event_id == -1) {
                // 追加ボタンは非表示
                infoAddButton.setVisibility(View.GONE);
                // タイトルが設定されていない場合
            } else if ((prepare.getTitle() == null) || prepare.getTitle().equals("")) {
                infoAddButton.setVisibility(View.GONE);
            }

            // 追加情報なしのViewを配置
            ll.addView(nonview);

        } else {
            // 追加情報ありのListを読込
            final int frameid = mResourceContext.getResources().getIdentifier("details_ex_info_layout", "layout",
                    mResourceContext.getPackageName());
            // The list layout is used when rows exist. infoMainLayout must be assigned before
            // setExDateInsert runs, because setInformationData passes it to dragDrop and
            // DateStorageInfo.
            final LinearLayout ex_view = (LinearLayout) mInflater.inflate(frameid, null);
            ex_view.setLayoutParams(LayoutParams.F_F_PARAMS);
            // プレビューのリストの読み込み
            int AddInfoList = res.getIdentifier("AddInfoList", "id", mResourceContext.getPackageName());
            infoMainLayout = (LinearLayout) ex_view.findViewById(AddInfoList);
            // プレビューリストへタッチリスナ追加
            infoMainLayout.setOnTouchListener(this);

            // 追加ボタンの読み込み
            int nothing_ex_details = res.getIdentifier("nothing_ex_details", "id", mResourceContext.getPackageName());
            infoAddButton = (ImageButton) ex_view.findViewById(nothing_ex_details);

            int preview_edit_btn = res.getIdentifier("preview_edit_btn", "id", mResourceContext.getPackageName());
            mEditBtm = (ImageButton) ex_view.findViewById(preview_edit_btn);

            ll.addView(ex_view);

            // スクロールViewを読み込み
            int scroller = res.getIdentifier("scroller", "id", mResourceContext.getPackageName());
            scroll = (ScrollView) ex_view.findViewById(scroller);
            // Touches on the scroll view go to dragDrop, which is given the same scroll view and
            // the preview layout below.
            scroll.setOnTouchListener(dragDrop);
            dragDrop.setScroll(scroll);

            int preview_main_rl = res.getIdentifier("preview_main_rl", "id", mResourceContext.getPackageName());
            final LinearLayout preview_lyaout = (LinearLayout) ex_view.findViewById(preview_main_rl);
            dragDrop.setPreviewLayout(preview_lyaout);

            LogWriter.d(TAG, "register_btn: " + getActivity().getApplicationContext());
            // 追加ボタンをDragDropListViewに設定
            if (infoAddButton != null) {
                dragDrop.setInfoAddButton(infoAddButton);
            }

            // リストに登録されたデータ展開
            setExDateInsert();
        }

        // A fresh intent is passed to dragDrop after the one from init; this local variable hides
        // the intent field.
        Intent intent = new Intent();
        dragDrop.setRetIntent(intent);

        // mEditBtm is found only in the list layout, so in the placeholder case it stays at its
        // previous value, which is null on a new instance.
        if (mEditBtm != null) {

            dragDrop.setInfoEditButton(mEditBtm);
        }

        if (infoAddButton != null) {
            dragDrop.setInfoAddButton(infoAddButton);

        }

    }

    // 登録された追加情報の展開
    private void setExDateInsert() {
        // Reads the save location again, so a preference change since init affects which owner
        // name setInformationData queries.
        save_place = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).getString("save_location", "google");

        final String selectEvent = "selectId";
        LogWriter.d("DetailsSchedule", "setExDateInsert " + selectEvent + "=" + Dsi.getSelectnum());

        // Fills the four parallel lists from the database; the two loops below only copy them into
        // arrays.
        setInformationData();

        final String[] retUri = new String[jumpUriList.size()];
        String ele = null;

        // リストから配列へ変更
        int i;

        for (i = 0; i < jumpUriList.size(); i++) {
            ele = jumpUriList.get(i);
            retUri[i] = ele;
        }

        // 登録データがある場合
        if (retUri.length > 0) {
            // Entries are added to dragDrop only when at least one row was loaded.
            final int retDataCnt = retUri.length;
            final String[] retTitle = new String[jumpTitleList.size()];

            // リストから配列へ変換
            for (i = 0; i < jumpTitleList.size(); i++) {
                ele = jumpTitleList.get(i);
                retTitle[i] = ele;
            }

            // 格納されているデータと選択済みデータを比較し、未選択項目のみ登録
            for (i = 0; i < retDataCnt; i++) {
                // 格納済み
                if (jumpUriList.indexOf(retTitle[i]) != -1) {
                    // An entry counts as already stored when its title string appears in
                    // jumpUriList; such entries are only logged.
                    final String selected = "selected";
                    LogWriter.d(TAG, selected);
                    // 未格納
                } else {
                    // For other entries, dragDrop receives the URI as icon, the title, the URI as
                    // target and "0" as id.
                    final String noSelect = "noSelect";
                    LogWriter.d(TAG, noSelect);

                    // 未登録項目を登録
                    dragDrop.addInformationData(retUri[i], retTitle[i], retUri[i], "0");
                }
            }

            dragDrop.infoAddButtonVisible();
        }
    }

    /**
     * Reads this event's rows from the Information table in _orderNo order. For each row it
     * resolves a title through InformationClipboard, or uses the informationNoTitle string when
     * the target data no longer exists, and appends it to the parallel lists. It then hands the
     * lists, the list layout and the add-button state to dragDrop, and some of them to
     * DateStorageInfo.
     */
    private void setInformationData() {
        mContext = getActivity().getApplicationContext();
        final MainDBHelper dbHelper = new MainDBHelper(mContext);
        // The database is closed at the end of this method; the cursor is closed inside the null
        // check, before the database.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final InformationDAO infoDAO = new InformationDAO(db);

        final String[] projection = {
                "_id",
                "_myName",
                "_myRowId",
                "_targetUri",
                "_iconUri",
                "_orderNo"
        };

        String myName = null;

        if (save_place.equals("google")) {
            // Here the owner name is placed into the selection string, so the single quotes must
            // be part of the value for the comparison to be a SQL string literal.
            myName = "'CalendarGoogle'";

        } else {
            myName = "'Calendar'";
        }

        // マイテーブルの情報を取得
        final Cursor cursor = infoDAO.query("Information", projection, "_myRowId=" + event_id + " AND _myName=" + myName, null, null, null,
                "_orderNo");
        String _id = null;
        String _targetUri = null;
        String _iconUri = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                _id = cursor.getString(cursor.getColumnIndex("_id"));
                _targetUri = cursor.getString(cursor.getColumnIndex("_targetUri"));
                _iconUri = cursor.getString(cursor.getColumnIndex("_iconUri"));
                final InformationClipboard information = new InformationClipboard(mContext);

                String _title = information.getInformationTitle(_targetUri);

                // 対象データが存在しない場合
                if (!information.isExistData(_targetUri)) {
                    // The title from getInformationTitle is discarded when the target data is
                    // missing.
                    _title = mContext.getResources().getString(R.string.informationNoTitle);
                }

                addInformationData(_iconUri, _title, _targetUri, _id);
            }

            // These hand-offs happen only when the cursor is not null, so a null cursor leaves
            // dragDrop without the lists.
            dragDrop.setInfoLayoutMain(infoMainLayout);
            Dsi.setInfoLayoutMain(infoMainLayout);
            dragDrop.setInfoNo(infoAddNo);
            dragDrop.setJumpUriList(jumpUriList);
            Dsi.setJumpUriList(jumpUriList);
            dragDrop.setJumpTitleList(jumpTitleList);
            dragDrop.setInformationIdList(informationIdList);
            dragDrop.setInformationDeleteIdList(informationDeleteIdList);

            dragDrop.infoAddButtonVisible();
            cursor.close();
        }

        db.close();
    }

    // 取りだしたイベントデータを各リストに追加
    public void addInformationData(String iconUri, String title, String targetUri, String infoId) {
        // Appends one entry to each parallel list. infoId must be a decimal integer string,
        // otherwise parseInt throws.
        mContext = getActivity().getApplicationContext();

        jumpUriList.add(targetUri);
        jumpTitleList.add(title);
        informationIdList.add(Integer.parseInt(infoId));
        // Sequence number of this entry: the first added gets 0, the next gets 1, and so on per
        // instance.
        infoAddNo.add(infoAddCnt);

        infoAddCnt++;
    }

    // 「検索ボタン」を削除
    private void SearchDisplayDelete() {
        // The hosting activity must be a MainActivity, otherwise the cast throws
        // ClassCastException.
        final MainActivity activity = (MainActivity) getActivity();
        activity.SearchDisplayDelete();
    }

    // カレンダータブ有効化フラグ
    public void SearchEvent(boolean event) {
        // Read only in onCreateView, so it must be set before the view is created to take effect.
        mEvent = event;
    }

    /**
     * Dispatches on which view was clicked. Edit, delete and copy do nothing while event_id is -1.
     */
    @Override
    public final void onClick(final View v) {
        // 編集ボタンを押下した場合
        if (v == editButton) {
            // イベントが選択されている場合
            if (event_id != -1) {
                // Opens the edit screen for the selected event, passing its id, the occurrence
                // start time and the id of the current calendar from the design manager.
                final Intent intent = new Intent(mContext, CalendarEditPlanActivity.class);
                // 選択イベントID
                intent.putExtra("select_id", event_id);
                // 開始日時
                intent.putExtra("select_day_start", start_day);
                // 選択中のカレンダー
                intent.putExtra("select_calendar", mDesignManager.getCurrentData().getId());
                intent.putExtra("isEdit", false);

                intent.setAction(Intent.ACTION_VIEW);

                // Started through the activity, so the EDIT result goes to the activity and not to
                // this fragment.
                getActivity().startActivityForResult(intent, EDIT);
            }
            // 削除ボタンを押下時
        } else if (v == deleteButton) {
            // イベントが選択されている場合
            if (this.event_id != -1) {

                // Delete is not done here; a message with id 4, the event, its start time and its
                // repeat rule is posted to the shared handler, which performs it.
                final Message msg = new Message();

                final Bundle bundle = new Bundle();
                bundle.putInt("event_id", this.event_id); // イベント
                bundle.putLong("start_day", this.start_day); // イベント開始時間
                bundle.putInt("id", 4);
                bundle.putString("rrule", this.rrule); // 削除するイベントのタイプ

                msg.setData(bundle);
                Dsi.getHandler().sendMessage(msg);
            }
            // 完了ボタンを押下時
        } else if (v == finishButton) {
            // 複製ボタンを押下時
        } else if (v == replicaButton) {
            // イベントが選択されている場合
            if (this.event_id != -1) {

                // Copy is also posted to the shared handler, as a message with id 3 and the
                // current calendar id instead of the repeat rule.
                final Message msg = new Message();

                final Bundle bundle = new Bundle();
                bundle.putInt("event_id", this.event_id); // イベント
                bundle.putLong("start_day", this.start_day); // イベント開始時間
                bundle.putInt("id", 3);
                bundle.putInt("select_calendar", mDesignManager.getCurrentData().getId());

                msg.setData(bundle);
                Dsi.getHandler().sendMessage(msg);
            }
        } else if (v == mapButton) {
            // Reached only while the map button is enabled, which init allows only for a non-empty
            // label.
            goMapFromAddress();
        }
    }

    /**
     * Writes the static fields that the next init reads; it has to be called before the target
     * fragment's view is created.
     */
    public void setData(long starttime, boolean UTCFlag) {
        mStartTime = starttime;
        mUTCFlag = UTCFlag;
    }

    /**
     * Replaces the fragment in the container named the_frag4 with a new DetailsSchedule. The new
     * fragment reloads everything for the selection stored in DateStorageInfo.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, at the cost of that transaction possibly being lost on restore.
     */
    public void reloadDragDropListView() {

        int details_fragment = res.getIdentifier("the_frag4", "id", mResourceContext.getPackageName());

        // setData fills the static fields before the transaction, so the new instance's init reads
        // this start time and UTC flag.
        DetailsSchedule DSFragment = new DetailsSchedule(0, null);
        DSFragment.setData(Dsi.getSelectStartTime(), Dsi.getSelectUTCFlg());
        FragmentTransaction DSTrans = getFragmentManager().beginTransaction();

        // フラグメントを詰め替え
        DSTrans.replace(details_fragment, DSFragment);
        DSTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        DSTrans.commitAllowingStateLoss();

    }

    /**
     * Attached to the information list layout; every event is consumed by returning true, so the
     * list's own children do not see these touches through this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch that starts on the list clears the flip manager's view id to -1.
            mCalFlipMana.setmViewId(-1);
        }
        return true;
    }

    /**
     * Builds the menu shown on a long press of the place button, which init registered. Both items
     * act only while MainActivity reports it is connecting and always return true, so the click
     * counts as handled.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        LogWriter.d(TAG, "onCreateContextMenu()");
        // Clears any items added before, so the two entries below are not duplicated.
        menu.clear();
        menu.setHeaderTitle(R.string.notificationTitle);
        menu.add(0, CONTEXT_ITEM_MAP, 0, R.string.Map).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final MainActivity activity = (MainActivity) getActivity();
                // 通信中ならば
                if (activity.isConnecting()) {
                    // Same geocoding path as a plain click on the map button.
                    goMapFromAddress();
                }

                return true;
            }
        });
        // Opens a route from an empty start address to the place text, after registering GPS
        // updates. With GPS disabled it shows the GPSError toast instead.
        menu.add(0, CONTEXT_ITEM_NOW, 0, R.string.Now).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intentNow = null;
                final MainActivity activity = (MainActivity) getActivity();
                // 通信中ならば
                if (activity.isConnecting()) {
                    if ((mapButton.getText().toString() != null) && !mapButton.getText().toString().equals("")) {
                        // addresFlg is always true, so the GetMapFailure branch below is never
                        // reached from here.
                        boolean addresFlg = true;
                        if (addresFlg) {
                            if (locationManager != null) {
                                // gpsの状態を判定
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    // GPS機能が無効
                                    final Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.GPSError),
                                            Toast.LENGTH_LONG);
                                    toast.show();

                                    // GPS機能が有効
                                } else {
                                    // Listens on GPS with a minimum time of 0 ms and a minimum
                                    // distance of 5000 m, through this instance. The requested
                                    // updates are removed in onDestroy.
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5000, DetailsSchedule.this);

                                    // The place text goes into the URL as it is, with "dirflg=t"
                                    // appended after it.
                                    final String address = MAP_HTTP + "saddr=&daddr=" + mapButton.getText().toString() + "&dirflg=t";
                                    intentNow = new Intent(Intent.ACTION_VIEW);
                                    intentNow.setData(Uri.parse(address));
                                    // The request code 0 is ignored here, because this class
                                    // defines no onActivityResult.
                                    startActivityForResult(intentNow, 0);
                                }

                            }
                        } else {
                            final Toast toast = Toast
                                    .makeText(mContext, mContext.getResources().getString(R.string.GetMapFailure), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }

                return true;
            }
        });
    }
}
