/*
 * Edits, copies or deletes one calendar event. The event is stored either in the app's own
 * calendar provider or in the platform calendar provider, chosen by the "save_location"
 * preference. onCreate loads the event through PrepareEventData, fills the form, the alarm rows
 * and the linked-information rows, and keeps an old* snapshot of start, end, rule, all-day flag
 * and group. The Done button compares that snapshot with the form to pick a save path: whole-event
 * rewrite, delete and reinsert, this occurrence only, or this and later occurrences. The Delete
 * button offers the matching delete paths. Each successful path writes the provider, asks the
 * widget service to refresh, requests an upload sync for the "google" place, records what changed
 * in retValueManager and finishes with RESULT_OK.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.database.PrepareEventData;
import jp.co.velbemex.android.elenotehd.calendar.util.AlarmSet;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespond;
import jp.co.velbemex.android.elenotehd.calendar.view.DateTimeCorrespondDefault;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

/**
 * Handles clicks on its own buttons and changes of the all-day checkbox. All editing state lives
 * in fields that onCreate fills and the save and delete methods read, so every one of those
 * methods assumes onCreate has already run.
 */
public class CalendarEditPlanActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
    static private final String TAG = CalendarEditPlanActivity.class.getSimpleName();
    /**
     * Reminder table of the app's own provider. The local-place alarm code queries this constant
     * directly, although sendRemindersUri holds the same URI when the place is "local".
     */
    private static final Uri TABLE_REMINDERS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");
    private static Uri TABLE_EVENTS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
    /**
     * Table of extra records for inserted occurrence rows: thisEditExecute writes app name, class
     * name, save place and creator name against the new event id, and deleteInformation removes
     * them by event_id and save_place.
     */
    private static final Uri TABLE_ORIGINALEVENTS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/originalevents");
    private static final Uri TABLE_CALENDARS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
    /**
     * 24 × 60 × 60 × 1000 milliseconds. Used to step one day back when building an UNTIL limit and
     * one day forward when making an all-day end exclusive.
     */
    private static final long oneDayMills = 86400000;

    private Button completeButton;
    private Button cancelButton;
    private Button deleteButton;

    private EditText titleEdit;
    private CheckBox allDayCheck;
    private EditText placeEdit;
    private EditText containEdit;
    private Spinner calGroupSpinner;
    private Spinner repeatSpinner;
    private Spinner notifySpinner;
    private LinearLayout alarmLayout;

    private Button startDateButton;
    private Button endDateButton;
    private Button startTimeButton;
    private Button endTimeButton;

    private ImageButton titleList;
    private ImageButton containList;
    private ImageButton placeList;
    private ImageButton alarmButton;
    ImageButton btDelete;

    DateTimeCorrespond dateTimePicker;
    DateTimeCorrespondDefault dateTimePickerDefault;

    private DragDropListView dragDrop;
    private LinearLayout infoLayout;
    private LinearLayout infoMainLayout;

    private LayoutInflater inflater;
    private LinearLayout dragLayout;
    ImageView imageIcon;
    TextView tvTitle;
    private View mainView;

    private Context mContext;
    /**
     * Design context from DesignManager; only DragDropListView receives it, while mContext, the
     * activity itself, is used for resources, dialogs and providers.
     */
    private Context mResourceContext;
    private ScrollView scroll;
    
    private ImageButton addAlarm;
    
    /**
     * Result intent built once in onCreate and reused, so extras put by onActivityResult and by
     * the save and delete paths pile up on the same object until finish.
     */
    private Intent intent;

    /**
     * True while the add-alarm button is visible. The fifth row hides the button and clears this
     * flag, and the row-delete handler uses it to show the button again only when it was hidden.
     */
    private boolean alarmFlg;
    private PrepareEventData prepare;
    
    /**
     * isEditFlg comes from the "isEdit" extra and only changes the "retStr" the Cancel button
     * returns. isReplicaFlg from "isReplica" makes Done insert a copy and leave the source row in
     * place.
     */
    private boolean isEditFlg;
    private boolean isReplicaFlg;
    /**
     * Chosen in onCreate: for "local" these are the TABLE_* URIs, otherwise the platform calendar
     * provider with authority "calendar" below SDK 8 and "com.android.calendar" from SDK 8 on.
     */
    private Uri sendEventsUri;
    private Uri sendRemindersUri;
    private Uri sendCalendarsUri;
    private String save_place;
    /**
     * SDK level parsed from the Build.VERSION.SDK string. Above 7 the platform provider wants
     * unprefixed column names, so where clauses drop "Events." and "Calendars.".
     */
    private int ver;
    
    /**
     * Row id of the event being edited, from the "select_id" extra; stays 0 when the activity is
     * started without extras.
     */
    private int event_id = 0;
    /**
     * Start of the chosen occurrence from the "select_day_start" extra. onCreate shifts it from a
     * UTC-based value to local time before PrepareEventData uses it.
     */
    private long select_start_day = 0;
    /**
     * Calendar group to offer in the group spinner; 0 offers every group.
     */
    private int select_View_id = 0;
    private int calGroup = 0;
    
    private String title = "";
    private String contain = "";
    private String place = "";
    
    /**
     * Start and end of the occurrence in milliseconds as PrepareEventData returns them; the delete
     * paths read them, while the save paths read the date and time buttons instead.
     */
    private long millStartDay = 0;
    private long millEndDay = 0;
    private int allDay = 0;
    private String rrule = "";
    private int hasAlarm = 0;
    
    /**
     * Snapshot of the loaded event. The form never writes back to these, so onClick and
     * allEditExecute can tell what the user changed.
     */
    private long oldStartDay = 0;
    private long oldEndDay = 0;
    private String oldRrule = "";
    private int oldAllDay = 0;
    
    /**
     * Parallel arrays given to retValueManager: entry i says which action ("update", "delete" or
     * "insert") happened to event arrayEventID[i], with a matching to-do flag.
     */
    String[] arrayMethod;
    String[] arrayEventID;
    boolean[] arrayIsTodo;
    
    private String strStartDate = "";
    private String strEndDate = "";
    private String strStartTime = "";
    private String strEndTime = "";

    /**
     * Preference keys for the picker choice. A missing choice counts as USE_TIMEPICKER_ORG, so the
     * original picker is the default.
     */
    private final String USE_TIMEPICKER_CHOICE = "use_timepicker_choice";
    private final String USE_TIMEPICKER_ORG = "use_timepicker_original";
    private final String USE_TIMEPICKER_DEF = "use_timepicker_default";
    private SharedPreferences mSettings;
    private final String ELENOTE_PREFERENCE = "jp.co.velbemex.android.elenotehd.preference";
    
    /**
     * Repeat spinner position as set by setRrule_view or the previous Done. onClick keeps this
     * value before reading the spinner again to detect a switch to or from position 0, no repeat.
     */
    private int selectRruleNo = 0;
    /**
     * Selected position of every live alarm row's spinner joined with "/", for example "0/7".
     * Empty when there are no rows; built by getAllData.
     */
    private String strAlarm = "";
    
    private AccessCalendar subGoogleFunction;
    
    /**
     * Calendar group ids in the same order as the entries of calGroupSpinner, so a spinner
     * position is used directly as an index here.
     */
    private final List<Integer> groupNoList = new ArrayList<Integer>();
    /**
     * Target URI of each information row. Index i matches child i of infoMainLayout and entry i of
     * informationIdList and infoAddNo; setInformationTitleOnly relies on that match.
     */
    private final List<String> jumpUriList = new ArrayList<String>();
    
    /**
     * Running number per information row, taken from infoAddCnt as each row is added and handed to
     * dragDrop.
     */
    private final List<Integer> infoAddNo = new ArrayList<Integer>();
    private int infoAddCnt;
    
    /**
     * Stored Information _id per row; rows linked during this session hold 0.
     */
    private final List<Integer> informationIdList = new ArrayList<Integer>();
    
    ////アラーム
    private final List<Integer> alarmIdList = new ArrayList<Integer>();
    /**
     * Reminder ids of rows the user removed, passed to subGoogleFunction on save. Rows that were
     * never stored add 0 here.
     */
    private final List<Integer> alarmDeleteIdList = new ArrayList<Integer>();
    private final List<Integer> informationDeleteIdList = new ArrayList<Integer>();
    /**
     * Number of live alarm rows; the add button stops at five.
     */
    private int alarmCnt = 0;
    /**
     * Delete buttons of live alarm rows. Index i lines up with alarmIdList and alarmCntList, so
     * the clicked button's index finds the row's id and position.
     */
    private final List<ImageButton> alarmDeleteBTList = new ArrayList<ImageButton>();
    
    /**
     * Child position in alarmLayout of each live alarm row. Rows are never taken out of
     * alarmLayout, only emptied, so these positions stay valid after deletes; addAlarmCnt is the
     * next position to hand out.
     */
    private final List<Integer> alarmCntList = new ArrayList<Integer>();
    private int addAlarmCnt = 0;
    /**
     * Group id as loaded; onClick compares it with the chosen group to route a calendar change to
     * allEditExecute.
     */
    private int oldGroupNo = 0;
    /**
     * Blocks a second Done from starting another save; the dialog cancel and each blank-title
     * branch clear it.
     */
    private boolean isAlreadyComp = false;
    
    /**
     * Collects the event ids and actions of this session and writes them into the result intent.
     */
    private final ResultValueManager retValueManager = new ResultValueManager();
    /**
     * Once any returning activity reports "isSync" true it stays true, and every result intent
     * built afterwards carries it.
     */
    private boolean isSync = false;

	/**
	 * Request codes checked in onActivityResult: 1 for the information picker result, 4 for the
	 * plan view result.
	 */
	private static final int ACTIVITY_RETURN =1;
	private static final int ACTIVITY_EDITPLA =4;

	/**
	 * Supplies event-table column lists and provider-specific column names; built first in
	 * onCreate because later queries need it.
	 */
	private ColumnNameManager columnNameManager;



    /**
     * Sets up the screen in a fixed order. URIs are chosen first, then the event is loaded, then
     * widgets are found and filled. prepare.execute() must run before its getters are copied.
     * setCalendar_view, setRrule_view, setAlarm_view and setInformationData need both the widgets
     * found above and the loaded calGroup, rrule, hasAlarm and event_id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.columnNameManager = new ColumnNameManager(this);
        
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // デザインを取得
        DesignManager designManager
            = ((EleNoteApplication) getApplication()).getDesignManager(this);
        mResourceContext = designManager.getDesignContext();
        mContext = this;
        setContentView(R.layout.calendar_list_main);

        prepare = new PrepareEventData(mContext);
        subGoogleFunction = new AccessCalendar(this);
        // Reads the same preference file as ELENOTE_PREFERENCE. Any value other than "local"
        // selects the platform provider, and "google" is the default when nothing is stored.
        SharedPreferences myPrefs = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
        save_place = myPrefs.getString("save_location", "google");
        ver = Integer.parseInt(Build.VERSION.SDK);

        if (save_place.equals("local"))
        {
            sendEventsUri = TABLE_EVENTS;
            sendRemindersUri = TABLE_REMINDERS;
            sendCalendarsUri = TABLE_CALENDARS;

        }
        else
        {
            // Below SDK 8 the platform calendar provider uses authority "calendar"; from SDK 8 on
            // it uses "com.android.calendar".
            if (ver < 8)
            {
                sendEventsUri = Uri.parse("content://calendar/events");
                sendRemindersUri = Uri.parse("content://calendar/reminders");
                sendCalendarsUri = Uri.parse("content://calendar/calendars");
            }
            else
            {
                sendEventsUri = Uri.parse("content://com.android.calendar/events");
                sendRemindersUri = Uri.parse("content://com.android.calendar/reminders");
                sendCalendarsUri = Uri.parse("content://com.android.calendar/calendars");
            }
        }

        inflater = LayoutInflater.from(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            event_id = bundle.getInt("select_id");
            select_start_day = bundle.getLong("select_day_start");
            select_View_id = bundle.getInt("select_calendar");
            // Both flags default to false, and when there are no extras at all they stay false and
            // event_id stays 0.
            isEditFlg = getIntent().getBooleanExtra("isEdit", false);
            isReplicaFlg = getIntent().getBooleanExtra("isReplica", false);
        }

        // Converts the UTC-based occurrence start to local time by subtracting the zone's raw
        // offset. For a zone at +9 hours that moves the value 32,400,000 ms earlier.
        if (isEditFlg && select_start_day != 0)
        {
            Calendar castCal;
            //UTC時間をローカル時間へ修正
            castCal = Calendar.getInstance();
            // Setting a zone and then reading getTimeInMillis returns the same instant, so only
            // the subtraction on this line changes the value.
            castCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            castCal.setTimeInMillis(select_start_day - TimeZone.getDefault().getRawOffset());
            select_start_day = castCal.getTimeInMillis();

            // After switching to the device zone, field 16 (Calendar.DST_OFFSET) gives the
            // daylight-saving shift at that instant, which is removed too. Zones with a raw offset
            // of 0 skip this step.
            castCal.setTimeZone(TimeZone.getDefault());
            if (TimeZone.getDefault().getRawOffset() != 0)
            {
                //サマータイム修正分を除く
                select_start_day = select_start_day - castCal.get(16);
            }

            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date();
            date.setTime(select_start_day);

            LogWriter.d(TAG, "select-day------->" + f.format(date));
        }

        // PrepareEventData reads event event_id around the occurrence day and exposes its values
        // through the getters copied below.
        prepare.setEvent_id(event_id);
        prepare.setSelect_day(select_start_day);
        prepare.execute();

        title = prepare.getTitle();
        contain = prepare.getContain();
        place = prepare.getPlace();
        allDay = prepare.getAllDay();
        rrule = prepare.getRrule();
        // Assigns the duration field declared further down. A non-empty duration makes
        // allEditExecute rebuild the dates from oldStartDay instead of the date buttons.
        duration = prepare.getDuration();
        calGroup = prepare.getCalGroup();
        // Kept so Done can see whether the user moved the event to another calendar.
        oldGroupNo = calGroup;

        hasAlarm = prepare.getHasAlarm();

        millStartDay = prepare.getLongStartDay();
        millEndDay = prepare.getLongEndDay();
        oldStartDay = prepare.getOldStartDay();
        oldEndDay = prepare.getOldEndDay();
        // The all-day flag and rule are copied before any user edit can change the current fields.
        oldAllDay = allDay;
        oldRrule = rrule;

        completeButton = (Button) findViewById(R.id.CompleteButton);
        completeButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.DeleteButton);
        deleteButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.TitleEdit);
        allDayCheck = (CheckBox) findViewById(R.id.AllDayCheck);
        placeEdit = (EditText) findViewById(R.id.PlaceEdit);
        containEdit = (EditText) findViewById(R.id.ContainEdit);
        calGroupSpinner = (Spinner) findViewById(R.id.CalendarGroupSpinner);
        repeatSpinner = (Spinner) findViewById(R.id.RepeatSpinner);
        alarmLayout = (LinearLayout) findViewById(R.id.AddAlarmList);

        titleList = (ImageButton) findViewById(R.id.TitleList);
        containList = (ImageButton) findViewById(R.id.ContainList);
        placeList = (ImageButton) findViewById(R.id.PlaceList);

        titleList.setOnClickListener(this);
        containList.setOnClickListener(this);
        placeList.setOnClickListener(this);

        startDateButton = (Button) findViewById(R.id.StartDayButton);
        startTimeButton = (Button) findViewById(R.id.StartTimeButton);
        endDateButton = (Button) findViewById(R.id.StopDayButton);
        endTimeButton = (Button) findViewById(R.id.StopTimeButton);

        mSettings = getSharedPreferences(ELENOTE_PREFERENCE, MODE_PRIVATE);
        // Any stored choice other than USE_TIMEPICKER_ORG, USE_TIMEPICKER_DEF included, selects
        // DateTimeCorrespondDefault. Exactly one picker is built and the other field stays null.
        if (mSettings.getString(USE_TIMEPICKER_CHOICE, USE_TIMEPICKER_ORG).equals(USE_TIMEPICKER_ORG))
        {
            LogWriter.d(TAG, "TimePicker:use_timepicker_original");
            dateTimePicker = new DateTimeCorrespond(mContext, startDateButton, startTimeButton, endDateButton, endTimeButton);
            dateTimePicker.settingButton();
            dateTimePicker.updateDialogTwoDays(millStartDay, millEndDay);
        }
        else
        {
            LogWriter.d(TAG, "TimePicker:use_timepicker_default");
            dateTimePickerDefault = new DateTimeCorrespondDefault(
                            mContext, startDateButton, startTimeButton, endDateButton, endTimeButton);
            dateTimePickerDefault.settingButton();
            dateTimePickerDefault.updateDialogTwoDays(millStartDay, millEndDay);
        }
        

        // A repeating event gets its date buttons disabled; allEditExecute then takes its dates
        // from oldStartDay and the stored duration rather than from these buttons.
        if (rrule != null && !rrule.equals(""))
        {
            startDateButton.setEnabled(false);
            endDateButton.setEnabled(false);
        }

        // dragDrop gets touch events from the scroll view and long presses on information rows, so
        // it can reorder and remove them.
        dragDrop = new DragDropListView(this,mResourceContext);
        scroll = (ScrollView)findViewById(R.id.ScrollView01);
        scroll.setOnTouchListener(dragDrop);
        dragDrop.setScroll(scroll);
        
        infoMainLayout = (LinearLayout) findViewById(R.id.AddInfoList);

        // The intent action, event id, plan-view flag and save place are given to dragDrop before
        // any information row is added.
        dragDrop.setIntentAction("jp.co.velbemex.android.elenotehd.intent.action.GET_CONTENT");
        dragDrop.setEvent_id(event_id);
        dragDrop.setPlanViewFlg(false);
        dragDrop.setSave_place(save_place);

        titleEdit.setText(title);

        // The time buttons are hidden directly here because the checkbox listener is only attached
        // below, so this setChecked does not call onCheckedChanged.
        if (allDay == 1)
        {
            allDayCheck.setChecked(true);
            startTimeButton.setVisibility(View.GONE);
            endTimeButton.setVisibility(View.GONE);
        }


        placeEdit.setText(place);
        containEdit.setText(contain);

        allDayCheck.setOnCheckedChangeListener(this);

        // 返り値用Intent生成
        intent = new Intent();

        // Group spinner, repeat spinner, alarm rows and information rows are built in this order
        // after the event fields are loaded.
        setCalendar_view();
        setRrule_view();
        setAlarm_view();
        setInformationData();


        addAlarm = (ImageButton)findViewById(R.id.AddAlarmImageButton);
        addAlarm.setOnClickListener(this);
        // Starts true, matching the add button's visible state.
        alarmFlg = true;
    }
    
    /**
     * 削除される予定のデータを取得する。
     */
	private void getDeletedData() 
	{
		
		// Set on MainActivity before the row is read, alongside the deletedData filled in below.
		MainActivity.isAnotherDialogDeleted = true;
		
		// The URIs are worked out again from the preference on each call. This also resets
		// sendEventsUri after allDeleteExecute has appended an id to it.
		save_place = getApplicationContext()
				.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE)
				.getString("save_location", "google");
		ver = Integer.parseInt(Build.VERSION.SDK);
		if (save_place.equals("local"))
		{
			sendEventsUri = Uri
					.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");

			sendCalendarsUri = Uri
					.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
		} else
		{
			if (ver < 8)
			{
				sendEventsUri = Uri.parse("content://calendar/events");

				sendCalendarsUri = Uri.parse("content://calendar/calendars");
			} else
			{
				sendEventsUri = Uri.parse("content://com.android.calendar/events");
				sendCalendarsUri = Uri
						.parse("content://com.android.calendar/calendars");
			}
		}

		ContentResolver cr = getApplicationContext().getContentResolver();
		String where = "Events._id=" + event_id;
		String orderBy = "Events._id";
		// For the platform provider on SDK 8 and later the prefix is dropped, so "Events._id=42"
		// becomes "_id=42".
		if (ver > 7)
		{
			where = where.replaceAll("Events._id=", "_id=");
			orderBy.replaceAll("Events._id", "_id");
		}
		// Columns come in the order of ColumnNameManager's event COLUMNS; the indices 0 to 3 and 5
		// read below depend on that order.
		Cursor cursor = cr.query(sendEventsUri,
				columnNameManager.getEventTable().COLUMNS, where, null,
				"dtstart asc ");

		if (cursor != null)
		{
			// When the cursor is empty, MainActivity.deletedData keeps whatever it held before.
			cursor.moveToFirst();
			CalendarData deletedScheduleData;
			if (cursor.getCount() > 0) 
			{
				Calendar startClendarCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				// タイムスタンプ(ミリ秒単位）
				startClendarCalendar.setTimeInMillis(cursor
						.getLong(2));
				endCalendar.setTimeInMillis(cursor
						.getLong(3));
				// Columns 0 and 1 are taken as strings and columns 2 and 3 as start and end
				// milliseconds; the last argument is null.
				deletedScheduleData = new CalendarData(
						cursor.getString(0),
						cursor.getString(1),
						startClendarCalendar, endCalendar, null);
				String rrule = cursor
						.getString(5);
				// 繰り返し予定の場合はrruleも保持する
				if (!TextUtils.isEmpty(rrule))
				{
					deletedScheduleData.setRepeat(true);
					deletedScheduleData.setRrule(rrule);
				}
				MainActivity.deletedData = deletedScheduleData;
			}
		}
	}
    
    /**
     * Fills the group spinner from subGoogleFunction: every group when select_View_id is 0,
     * otherwise the list for that view. The list comes back flat, alternating id and display name.
     */
    public void setCalendar_view() 
    {
        List<String> dispName = new ArrayList<String>();

        ContentResolver cr = getContentResolver();

        if (select_View_id == 0) 
        {
            dispName = subGoogleFunction.getAllCalendarGroup(cr);
        } else 
        {
            dispName = subGoogleFunction.getCalendarGroup(cr, select_View_id);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Reads pairs: ["3","Work","5","Home"] gives spinner entries Work and Home and groupNoList
        // [3, 5]. An unpaired last element is skipped, and an id that is not a number throws
        // NumberFormatException.
        for (int i = 1; i < dispName.size(); i +=  2) 
        {
            adapter.add(dispName.get(i));
            groupNoList.add(
                    Integer.parseInt(dispName.get(i - 1)));
        }

        calGroupSpinner.setAdapter(adapter);
        
        // indexOf matches by Integer value. It gives -1 when the loaded group is not offered, and
        // the spinner then stays on its first entry.
        int calId = groupNoList.indexOf(calGroup);
        if (calId != -1) 
        {
            try 
            {
                calGroupSpinner.setSelection(calId);
            } catch (Exception e) 
            {
                e.printStackTrace();
            }
        }

        // Two elements or fewer means at most one group, so the spinner is disabled.
        if (dispName.size() <= 2)
        {
            calGroupSpinner.setEnabled(false);
        }
        else
        {
            calGroupSpinner.setEnabled(true);
        }
    }

    /**
     * Maps the stored rule to the repeat spinner: position 1 daily, 2 weekly, 3 monthly by month
     * day, 4 yearly. A rule the spinner cannot express gets an extra last entry, which is
     * selected. The final position is saved in selectRruleNo for Done to compare against.
     */
    public void setRrule_view() 
    {
        boolean check = false;
        String strRrule = rrule;

        if (rrule != null && !rrule.equals("")) 
        {

            // Removes the week-start part so "FREQ=WEEKLY;WKST=SU" counts as plain weekly.
            strRrule = strRrule.replaceAll(";WKST=SU", "");

            // A comma list such as BYDAY=MO,WE, or three or more parts, is tested first and wins
            // over the FREQ tests below.
            if (strRrule.indexOf(",") != -1) 
            {
                check = true;

            } else if (strRrule.split(";").length >= 3) 
            {
                check = true;

            } else if (strRrule.equals("FREQ=DAILY")) 
            {
                repeatSpinner.setSelection(1);
            } else if (strRrule.equals("FREQ=YEARLY")) 
            {
                repeatSpinner.setSelection(4);
            } else if (strRrule.indexOf("WEEKLY") != -1) 
            {
                repeatSpinner.setSelection(2);
            } else if (strRrule.indexOf("MONTHLY") != -1) 
            {
                // A monthly rule without BYMONTHDAY, such as one by weekday, is treated as not
                // expressible.
                if (strRrule.indexOf("BYMONTHDAY") != -1) 
                {
                    repeatSpinner.setSelection(3);
                } else 
                {
                    check = true;
                }
            } else if (strRrule.indexOf("UNTIL") != -1) 
            {
                check = true;
            } else 
            {
                check = false;
            }
            ;
            // The replacement adapter lists ArrayRepeat and then the notExtendsInformation label
            // at index repeatSize, and selects that label. Its position is never 0, so Done only
            // takes the delete-and-reinsert path if the user switches to no repeat.
            if (check) 
            {
                String[] arrayStr = getResources().getStringArray(R.array.ArrayRepeat);
                
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
                spinnerAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                int repeatSize = arrayStr.length;
                for (int i = 0; i < repeatSize; i++) 
                {
                    spinnerAdapter.add(arrayStr[i]);
                }

                //拡張データ判別のためアダプタに追加
                spinnerAdapter.add(mContext.getResources().getString(R.string.notExtendsInformation));
                
                repeatSpinner.setAdapter(spinnerAdapter);
                repeatSpinner.setSelection(repeatSize);
            }
        }
        // With an empty rule the spinner keeps its initial selection, position 0 on a fresh
        // spinner.
        selectRruleNo = repeatSpinner.getSelectedItemPosition();
    }

    /**
     * Adds one row per stored reminder when hasAlarm is 1. Minutes and reminder _id are read in
     * parallel, so row i gets index i in alarmIdList, alarmDeleteBTList and alarmCntList.
     */
    public void setAlarm_view() 
    {
        List<Integer> alarmList = new ArrayList<Integer>();
        if (hasAlarm == 1) 
        {
            String[] projection =
                    new String[] {
                    "_id", "event_id", "minutes",
            };

            ContentResolver cResolver = getContentResolver();
            // Minutes and _id are read as strings and parsed; a value that is not a number throws.
            Cursor cursor = cResolver.query(sendRemindersUri, projection, "event_id="
                    + event_id, null, null);
            if (cursor != null) 
            {
                while (cursor.moveToNext()) 
                {

                    alarmList.add(
                            Integer.parseInt(
                                    cursor.getString(cursor
                                    .getColumnIndex("minutes"))));

                    alarmIdList.add(
                            Integer.parseInt(
                                    cursor.getString(cursor
                                    .getColumnIndex("_id"))));
                }
                cursor.close();
            }


            for (int i = 0; i < alarmList.size(); i++) 
            {
                View alarmView = inflater.inflate(R.layout.calendar_list_alarm, null);
                Spinner alarmSpinner = (Spinner) alarmView.findViewById(R.id.NotifySpinner);
                // Converts minutes back to a spinner position, for example 60 gives 7 and 90 gives
                // -1.
                int selected = getSelectedAlarmSpinner(alarmList.get(i));
                
                //拡張データがある場合アダプタに追加
                if (selected == -1)
                {
                    String[] arrayStr = getResources().getStringArray(R.array.ArrayNotify);
                    ArrayAdapter<String> alarmAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item);
                    alarmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    int repeatSize = arrayStr.length;
                    for (int j = 0; j < repeatSize; j++) 
                    {
                        alarmAdapter.add(arrayStr[j]);
                    }

                    //拡張データ判別のためアダプタに追加
                    alarmAdapter.add(mContext.getResources().getString(R.string.notExtendsInformation));
                    
                    alarmSpinner.setAdapter(alarmAdapter);
                    alarmSpinner.setSelection(repeatSize);
                }
                else
                {
                    alarmSpinner.setSelection(selected);
                }

                // The alarmButton field is overwritten by every row; each row's button stays
                // reachable through alarmDeleteBTList.
                alarmButton = (ImageButton) alarmView.findViewById(R.id.AlarmImageButton);
                alarmButton.setOnClickListener(this);
                alarmDeleteBTList.add(alarmButton);

                alarmLayout.addView(alarmView);
                alarmCnt++;
                // Records the row's child position in alarmLayout, which getAllData and the delete
                // handler use to find it again.
                alarmCntList.add(addAlarmCnt);
                addAlarmCnt++;
            }
        }
    }
    
    /**
     * Loads the information rows linked to this event from the app database, ordered by _orderNo,
     * adds one view for each, and then hands the row lists to dragDrop.
     */
    public void setInformationData() 
    {
        MainDBHelper dbHelper = new MainDBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        InformationDAO infoDAO = new InformationDAO(db);

        String myName;
        // The creator name is quoted for use in SQL: 'CalendarGoogle' for the "google" place,
        // 'Calendar' otherwise. deleteInformation builds the same values, and the save paths pass
        // them unquoted to insertInfoDB.
        if (save_place.equals("google")) 
        {
            myName = "'CalendarGoogle'";
        } else 
        {
            myName = "'Calendar'";
        }
        String[] projection =
                new String[] {
                "_id",
                "_myName",
                "_myRowId",
                "_targetUri",
                "_iconUri",
                "_orderNo"
        };
        Cursor cursor = infoDAO.query("Information", projection, "_myRowId" + "="
                + event_id + " AND " + "_myName" + "=" + myName, null, null,
                null, "_orderNo");

        if (cursor != null) 
        {
            while (cursor.moveToNext()) 
            {
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                String _targetUri = cursor.getString(cursor
                        .getColumnIndex("_targetUri"));
                String _iconUri = cursor
                        .getString(cursor.getColumnIndex("_iconUri"));

                InformationClipboard information = new InformationClipboard(mContext);
                String _title = information.getInformationTitle(_targetUri);
                // When the linked data no longer exists, the row shows the informationNoTitle
                // string instead of a title.
                if (!information.isExistData(_targetUri)) 
                {
                    _title = mContext.getResources().getString(R.string.informationNoTitle);
                }

                addInformationData(_iconUri, _title, _targetUri, _id);
            }

            // dragDrop only receives the lists when the query returned a cursor.
            dragDrop.setInfoLayoutMain(infoMainLayout);
            dragDrop.setInfoNo(infoAddNo);
            dragDrop.setJumpUriList(jumpUriList);
            dragDrop.setInformationIdList(informationIdList);
            dragDrop.setInformationDeleteIdList(informationDeleteIdList);

            cursor.close();
        }

        db.close();
    }
    
    /**
     * Appends one information row to infoMainLayout and records its URI, id and running number.
     * infoId must parse as an int; new links pass "0". When the icon URI cannot be opened the row
     * shows no icon.
     */
    public void addInformationData(String iconUri, String title, String targetUri, String infoId) 
    {
        ContentResolver cr = getContentResolver();

        mainView = inflater.inflate(R.layout.calendar_list_item, null);
        infoLayout = (LinearLayout) mainView.findViewById(R.id.InfoLinear);
        dragLayout = (LinearLayout) infoLayout.findViewById(R.id.infoDragIcon);
        dragLayout.setOnLongClickListener(dragDrop);

        imageIcon = (ImageView) dragLayout.findViewById(R.id.infoImageView);
        
        // loadBitmapFromContentUri gives null when the URI has no file, which leaves the image
        // empty.
        Bitmap icon = loadBitmapFromContentUri(cr, Uri.parse(iconUri));
        imageIcon.setImageBitmap(icon);
        // The view carries the icon URI string as its tag.
        imageIcon.setTag(iconUri);

        //情報の見出しタイトル用にセット
        tvTitle = (TextView) infoLayout.findViewById(R.id.infoTextView);
        tvTitle.setOnClickListener(dragDrop);
        tvTitle.setOnLongClickListener(dragDrop);
        tvTitle.setOnTouchListener(dragDrop.getMyOnTouch());
        tvTitle.setText(title);

        btDelete = (ImageButton) infoLayout.findViewById(R.id.infoImageButton);
        btDelete.setOnClickListener(dragDrop);

        infoMainLayout.addView(mainView);
        // These three adds must stay in step with addView, because list index i is used as child
        // index i of infoMainLayout.
        jumpUriList.add(targetUri);

        informationIdList.add(Integer.parseInt(infoId));
        infoAddNo.add(infoAddCnt);
        infoAddCnt++;

        mainView.setDrawingCacheEnabled(true);

    }

    /**
     * 別アクティビティから返り値があった場合のメソッド
     * 
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data 返り値
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
        // Result of the information picker. Each returned URI not already linked is added as a new
        // row with its returned title, using the URI as both icon and target and "0" as id. URIs
        // already linked are only logged.
        case ACTIVITY_RETURN:

            if (resultCode == Activity.RESULT_OK) 
            {
            	String[] retChangeUri;
            	String[] retChangeTitle;
            	
                // 返り値取得
                
                // 追加分
                retChangeUri = data.getStringArrayExtra("retUri");
                if (retChangeUri != null) 
                {
                    int retDataCnt = retChangeUri.length;
                    retChangeTitle = data.getStringArrayExtra("retTitle");

                    // retTitle is read at the same indices as retUri, so it must be at least as
                    // long.
                    for (int i = 0; i < retDataCnt; i++) 
                    {
                        if (jumpUriList.indexOf(retChangeUri[i]) != -1) 
                        {
                            LogWriter.d(TAG, "selected");
                        } else 
                        {
                            LogWriter.d(TAG, "noSelect");
                            addInformationData(retChangeUri[i], retChangeTitle[i], retChangeUri[i],
                                    "0");
                        }
                    }

                    dragDrop.setInfoLayoutMain(infoMainLayout);
                    dragDrop.setInfoNo(infoAddNo);
                    dragDrop.setJumpUriList(jumpUriList);
                    dragDrop.setInformationIdList(informationIdList);
                    dragDrop.setInformationDeleteIdList(informationDeleteIdList);
                    
                    
                    // When eventID comes back, method and isTodo are read with it; the arrays
                    // allocated first are replaced right away by the extras.
                    if (data.getStringArrayExtra("eventID") != null) 
                    {
                        arrayMethod = new String[data.getStringArrayExtra("method").length];
                        arrayEventID = new String[data.getStringArrayExtra("method").length];
                        arrayIsTodo = new boolean[data.getStringArrayExtra("method").length];
                        arrayMethod = data.getStringArrayExtra("method");
                        arrayEventID = data.getStringArrayExtra("eventID");
                        arrayIsTodo = data.getBooleanArrayExtra("isTodo");
                        retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                    }
                    
                    //同期処理をしたか
                    if(!isSync) {
                    	isSync = data.getBooleanExtra("isSync", false);
                    }
                    intent.putExtra("isSync", isSync);
                    retValueManager.setResultIntent(intent);
                    
                    setResult(Activity.RESULT_OK, intent);
                    
                }
                
			}
        	
        	break;
            
        // Result of the plan view. When any action comes back, an "update" for this event is
        // recorded before the returned entries. Changed titles are then refreshed in place on
        // existing rows.
        case ACTIVITY_EDITPLA:
            if (data != null) {
                if (data.getStringArrayExtra("method") != null)
                {
                    arrayMethod = new String[]{"update"};
                    arrayEventID = new String[]{Integer.toString(event_id)};
                    arrayIsTodo = new boolean[1];
                    retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                    
                    String[] method = data.getStringArrayExtra("method");
                    String[] eventID = data.getStringArrayExtra("eventID");
                    boolean[] retIsTodo = data.getBooleanArrayExtra("isTodo");
                    retValueManager.setValues(eventID, method, retIsTodo);
                }

                //同期処理をしたか
                if(!isSync) {
                	isSync = data.getBooleanExtra("isSync", false);
                }
                intent.putExtra("isSync", isSync);

                String[] retChangeUri = data.getStringArrayExtra("retChangeUri");
                String[] retChangeTitle = data.getStringArrayExtra("retChangeTitle");

                if (retChangeUri != null)
                {
                    setInformationTitleOnly(retChangeTitle, retChangeUri);
                }

                retValueManager.setResultIntent(intent);
                setResult(Activity.RESULT_OK, intent);
            }
            break;
        }
        
		// Runs for ACTIVITY_RETURN after the switch whatever the resultCode, as long as data is
		// present. With RESULT_OK the switch case and both of these blocks run.
		if (requestCode == ACTIVITY_RETURN) 
		{
			if (data != null) {
			    String[] retChangeUri = data.getStringArrayExtra("retChangeUri");
                String[] retChangeTitle = data.getStringArrayExtra("retChangeTitle");
                
                if (retChangeUri != null) {
                    setInformationTitleOnly(retChangeTitle, retChangeUri);
                }
			}
		}

		// Records the same "update" entry and returned actions as the ACTIVITY_EDITPLA case, and
		// sets the result again.
		if (requestCode == ACTIVITY_RETURN) 
		{
			if (data != null) {
			    if(data.getStringArrayExtra("method") != null) {
                    arrayMethod = new String[]{"update"};
                    arrayEventID = new String[]{Integer.toString(event_id)};
                    arrayIsTodo = new boolean[1];
                    retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
                    
                    String[] method = data.getStringArrayExtra("method");
                    String[] eventID = data.getStringArrayExtra("eventID");
                    boolean[] retIsTodo = data.getBooleanArrayExtra("isTodo");
                    retValueManager.setValues(eventID, method, retIsTodo);
                }

                //同期処理をしたか
                if(!isSync) {
                	isSync = data.getBooleanExtra("isSync", false);
                }
                intent.putExtra("isSync", isSync);

			    retValueManager.setResultIntent(intent);
                setResult(Activity.RESULT_OK, intent);
            }
		}
        
    }
    
    //情報のタイトルのみ更新
    public void setInformationTitleOnly(String[] title, String[] uri) 
    {
        // Changes the title of each row whose target URI is in jumpUriList and skips the others.
        // title and uri are parallel arrays, and uri needs at least title.length entries. The row
        // is found by position because jumpUriList index equals child index in infoMainLayout.
        for (int i = 0; i < title.length; i++) 
        {

            if (jumpUriList.indexOf(uri[i]) != -1) 
            {
                int index = jumpUriList.indexOf(uri[i]);
                LinearLayout view = (LinearLayout) infoMainLayout.getChildAt(index);

                LinearLayout infoLinear = (LinearLayout) view.findViewById(R.id.InfoLinear);

                //情報の見出しタイトル用にセット
                TextView tv = (TextView) infoLinear.findViewById(R.id.infoTextView);
                tv.setOnClickListener(dragDrop);
                tv.setOnLongClickListener(dragDrop);

                tv.setText(
                        title[i]
                        );

                infoMainLayout.invalidate();
            }
            
        }
    }

    /**
     * Routes every click this activity listens to: Done, Delete, Cancel, add alarm, each alarm
     * row's delete button, and the three history buttons.
     */
    @Override
    public void onClick(View v)
    {
        if (v == completeButton)
        {
            // isAlreadyComp stops a second tap from saving twice; a blank-title toast clears it.
            if (!isAlreadyComp)
            {
                isAlreadyComp = true;
                // Keeps the position recorded by setRrule_view or an earlier Done before the
                // spinner is read again.
                int oldRruleNo = selectRruleNo;
                selectRruleNo = repeatSpinner.getSelectedItemPosition();
                // The group spinner position is used as an index into groupNoList.
                calGroup = groupNoList.get(calGroupSpinner.getSelectedItemPosition());
                // Routing example: a weekly event switched to no repeat (position 0) in the same
                // calendar goes to allDeleteAndInsertExecute. A weekly event switched to monthly
                // opens the dialog. A one-off event or a copy always goes to allEditExecute.
                if (oldRrule == null || oldRrule.equals("") || isReplicaFlg)
                {
                //非繰り返しのスケジュールと複製の場合

                    allEditExecute();

                }
                else if (oldGroupNo != calGroup)
                {
                //カレンダー変更の処理

                    allEditExecute();

                } 
                else if (selectRruleNo == 0 || oldRruleNo == 0)
                {
                    allDeleteAndInsertExecute();

                }
                else
                {
                //この予定 or これ以降の予定の編集

                    // 選択ダイアログ生成
                    CharSequence[] items = getResources().getStringArray(R.array.planEditArray);
                    // Choices follow planEditArray: 0 this occurrence, 1 all, 2 this and later.
                    // Backing out clears the guard. Picking a choice leaves it set, and only the
                    // chosen method's blank-title branch clears it.
                    new AlertDialog.Builder(this).setTitle(R.string.planEditTitle)
                    .setItems(items, new DialogInterface.OnClickListener()
                        {
                        @Override
                        //　選択ダイアログに選択肢に応じて処理
                        public void onClick(DialogInterface dialog, int item)
                        {
                            switch (item)
                            {
                            case 0: //この予定のみ

                                thisEditExecute();

                                break;
                            case 1: //すべての予定

                                allEditExecute();

                                break;
                            case 2: //これ以降の予定

                                afterEditExecute();

                                break;
                            }
                        }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            isAlreadyComp = false;
                        }
                        }).show();
                }
            }
            
        }
        else if (v == deleteButton)
        {
            // A repeating event offers three delete scopes, each followed by a confirmation.
            // This-only and this-and-later report "update" because part of the series remains;
            // all, and any non-repeating delete, report "delete".
            if (oldRrule != null && !(oldRrule.equals("")))
            {
                // 選択ダイアログ生成
                CharSequence[] items = getResources().getStringArray(R.array.planDeleteArray);
                new AlertDialog.Builder(this).setTitle(R.string.planDeleteTitle)
                .setItems(items, new DialogInterface.OnClickListener()
                    {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        switch (item)
                        {
                        case 0: //この予定のみ
                            new AlertDialog.Builder(mContext).setTitle(R.string.planDeleteTitle)
                            .setMessage(R.string.DeleteMessage).setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener()
                                    {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        thisDeleteExecute();
                                        //この予定のみ削除
                                        endAfterDelete("update");

                                    }
                                    }).setNegativeButton(R.string.cancel, null).show();
                            break;
                        case 1: //すべての予定 
                            new AlertDialog.Builder(mContext).setTitle(R.string.planDeleteTitle)
                            .setMessage(R.string.DeleteMessage).setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener()
                                    {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        allDeleteExecute();

                                        endAfterDelete("delete");

                                    }
                                    }).setNegativeButton(R.string.cancel, null).show();
                            break;
                        case 2: //これ以降の予定 
                            new AlertDialog.Builder(mContext).setTitle(R.string.planDeleteTitle)
                            .setMessage(R.string.DeleteMessage).setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener()
                                    {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        afterDeleteExecute();
                                        //この先すべて予定(繰り返し)削除
                                        endAfterDelete("update");

                                    }
                                    }).setNegativeButton(R.string.cancel, null).show();
                            break;
                        }
                    }
                    }).show();
            }
            else
            {
                new AlertDialog.Builder(mContext).setTitle(R.string.planDeleteTitle)
                .setMessage(R.string.DeleteMessage).setPositiveButton(R.string.delete,
                    new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                        {
                        allDeleteExecute();

                        endAfterDelete("delete");

                        }
                        }).setNegativeButton(R.string.cancel, null).show();

            }

        }
        else if (v == cancelButton)
        {

            arrayMethod = new String[]{"update"};
            arrayEventID = new String[]{Integer.toString(event_id)};
            arrayIsTodo = new boolean[1];
            
            // The result carries this "retStr" plus whatever extras earlier onActivityResult calls
            // put into the intent.
            if (isEditFlg)
            {
                intent.putExtra("retStr", "notCancel");
            }
            else
            {
                intent.putExtra("retStr", "Cancel");
            }
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
        else if (v == addAlarm)
        {
            // Allows at most five rows. A new row adds 0 to alarmIdList where loaded rows hold
            // their reminder _id.
            if (alarmCnt < 5)
            {
                View alarmView = inflater.inflate(R.layout.calendar_list_alarm, null);
                alarmButton = (ImageButton) alarmView.findViewById(R.id.AlarmImageButton);
                alarmButton.setOnClickListener(this);
                alarmDeleteBTList.add(alarmButton);
                alarmIdList.add(0);

                alarmLayout.addView(alarmView);
                alarmCnt++;
                alarmCntList.add(addAlarmCnt);
                addAlarmCnt++;

                if (alarmCnt == 5)
                {
                    addAlarm.setVisibility(View.GONE);
                    alarmFlg = false;
                }
            }
            // Focus moves to the add button after each tap.
            addAlarm.setFocusable(true);
            addAlarm.requestFocus();



        }
        else if (alarmDeleteBTList.indexOf(v) != -1)
        {
            //アラームを削除

            int index = alarmDeleteBTList.indexOf(v);

            // The row's root view stays in alarmLayout and only its inner AddLineaer layout is
            // removed. Positions held in alarmCntList for the other rows therefore stay valid, and
            // getAllData no longer visits this row once its position is dropped below.
            LinearLayout view = (LinearLayout) alarmLayout.getChildAt(alarmCntList.get(index));
            LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.AddLineaer);

            view.removeView(deleteLayout);
            view.invalidate();

            // remove(int) takes out the entry at that index and returns the id, which goes to the
            // delete list; rows never stored pass 0.
            int alarm_id = alarmIdList.remove(index);
            alarmDeleteIdList.add(alarm_id);

            alarmDeleteBTList.remove(index);
            alarmCnt--;
            alarmCntList.remove(index);

            if (!alarmFlg)
            {
                addAlarm.setVisibility(View.VISIBLE);
                alarmFlg = true;
            }
        }
        else
        {


            // A local variable that shadows the field, used only for the history queries below:
            // the app's own events table, or the platform events table for the "google" place.
            Uri sendEventsUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
            if (save_place.equals("google"))
            {
                if (Integer.parseInt(Build.VERSION.SDK) < 8)
                {
                    sendEventsUri = Uri.parse("content://calendar/events");
                } else
                {
                    sendEventsUri = Uri.parse("content://com.android.calendar/events");
                }
            }


            List<String> strList = new ArrayList<String>();
            String dialogTitle = "";

            // Title history. It offers values from calendars with access level 600 or more, newest
            // event id first, skipping nulls, blanks and repeats. The local query also joins on
            // calendar_id, while the "google" one filters on access level alone.
            if (titleList == v)
            {
                ContentResolver cr = mContext.getContentResolver();
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
                String orderBy = "Events._id desc";

                if (save_place.equals("google"))
                {
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                // On SDK 8 and later with the platform provider the prefixes are stripped, so
                // "Calendars.access_level desc,Events._id desc" becomes "access_level desc,_id
                // desc".
                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google"))
                {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level", "access_level");
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level", "access_level");
                }

                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);

                if (cursor != null)
                {

                    while (cursor.moveToNext())
                    {

                        String mTitle = cursor.getString(cursor.getColumnIndex("title"));

                        // Only the first time a value appears is kept, so the list stays in
                        // newest-first order without repeats.
                        if (mTitle != null && strList.indexOf(mTitle) == -1 && !mTitle.equals(""))
                        {
                            strList.add(mTitle);
                        }

                    }
                    cursor.close();
                }
                dialogTitle = mContext.getResources().getString(R.string.TitleListTitle);
            }
            else if (containList == v)
            {
                ContentResolver cr = mContext.getContentResolver();
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
                String orderBy = "Events._id desc";

                if (save_place.equals("google"))
                {
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google"))
                {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                }

                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);

                if (cursor != null)
                {

                    while (cursor.moveToNext())
                    {

                        String mContain = cursor.getString(cursor.getColumnIndex("description"));

                        if (mContain != null && strList.indexOf(mContain) == -1 && !mContain.equals(""))
                        {
                            strList.add(mContain);
                        }

                    }
                    cursor.close();
                }
                dialogTitle = mContext.getResources().getString(R.string.ContainListTitle);
            }
            else if (placeList == v)
            {
                ContentResolver cr = mContext.getContentResolver();
                String where = "calendar_id = Calendars._id AND Calendars.access_level >= 600";
                String orderBy = "Events._id desc";

                if (save_place.equals("google"))
                {
                    where = "Calendars.access_level >= 600";
                    orderBy = "Calendars.access_level desc,Events._id desc";
                }

                if (Integer.parseInt(Build.VERSION.SDK) > 7 && save_place.equals("google"))
                {
                    where = where.replaceAll("Events.calendar_id", "calendar_id");
                    where = where.replaceAll("Calendars._id", "_id");
                    where = where.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                    orderBy = orderBy.replaceAll("Events._id", "_id");
                    orderBy = orderBy.replaceAll("Calendars.access_level", columnNameManager.getGroupTable().COLUMN_NAME_ACCESS_LEVEL_STRING);
                }

                Cursor cursor = cr.query(sendEventsUri, null, where, null, orderBy);

                if (cursor != null)
                {

                    while (cursor.moveToNext())
                    {

                        String mPlace = cursor.getString(cursor.getColumnIndex("eventLocation"));

                        if (mPlace != null && strList.indexOf(mPlace) == -1 && !mPlace.equals(""))
                        {
                            strList.add(mPlace);
                        }

                    }
                    cursor.close();
                }
                dialogTitle = mContext.getResources().getString(R.string.PlaceListTitle);
            }

            // No dialog appears when nothing was found, or when the clicked view is none of the
            // three history buttons.
            if (strList.size() > 0)
            {
                String[] arrayList = new String[strList.size()];
                for (int i = 0; i < strList.size(); i++)
                {
                    arrayList[i] = strList.get(i);
                }

                new AlertDialog.Builder(mContext).setTitle(dialogTitle).setItems(arrayList,
                    new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                        {

                        // The clicked view is checked again so the chosen text goes into the
                        // matching field.
                        if (titleList == v)
                        {
                            titleEdit.setText(arrayList[which]);
                        }
                        else if (containList == v)
                        {
                            containEdit.setText(arrayList[which]);
                        }
                        else if (placeList == v)
                        {
                            placeEdit.setText(arrayList[which]);
                        }

                        }
                        }).show();

            }

        }

    }

    /**
     * Duration text loaded in onCreate. When it is not empty, allEditExecute rebuilds start and
     * end from oldStartDay, and afterEditExecute passes it to the new series.
     */
    private String duration = "";

    /**
     * Deletes one occurrence of a repeating event by inserting an extra row with status 2
     * (canceled in the platform calendar contract) and the occurrence's original instance time;
     * the series row itself is not changed. Local reminders of the series are rescheduled
     * afterwards.
     */
    public final void thisDeleteExecute()
    {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        String where = "Events._id=" + event_id;
        String orderBy = "Events._id";
        if (ver > 7)
        {
            where = where.replaceAll("Events._id=", "_id=");
            orderBy = orderBy.replaceAll("Events._id", "_id");
        }
        // The positional reads below follow COLUMNS order: column 8 goes into calendar_id, column
        // 1 into title, column 4 is compared as the all-day flag and column 2 is the stored start.
        Cursor cursor = cr.query(sendEventsUri, columnNameManager.getEventTable().COLUMNS, where, null, orderBy);

        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                values.put("calendar_id", cursor.getString(8));
                values.put("title", cursor.getString(1));

                String alarmTitle = cursor.getString(cursor.getColumnIndex("title"));

                long lDate;

                String alarmStartTime = "";
                // A "0" in column 4 means a timed row: the loaded millStartDay and millEndDay are
                // used as they are. Otherwise both are reduced to UTC midnights through
                // getMillsUTC with zone "UTC".
                if (cursor.getString(4).equals("0"))
                {
                    values.put("dtstart", millStartDay);

                    alarmStartTime = cursor.getString(2);

                    values.put("dtend", millEndDay);
                    // Here the zone name depends on the allDay field loaded into the form, not on
                    // column 4.
                    if (allDay == 1)
                    {
                        values.put("eventTimezone", TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
                        LogWriter.d(TAG, "allDAy=1 -----eventTimezone--->" + TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
                    }
                    else
                    {
                        Time eventTime = new Time();
                        LogWriter.d(TAG, "allDAy=0 -----eventTimezone--->" + eventTime.timezone);

                        // A new Time carries the device's default zone id.
                        values.put("eventTimezone", eventTime.timezone);
                    }
                    lDate = millEndDay;
                    values.put("originalInstanceTime", millStartDay);
                }
                else
                {
                    // For an all-day row the alarm time is the stored start minus the raw offset;
                    // at +9 hours that is 32,400,000 ms earlier.
                    alarmStartTime = Long.toString(Long.parseLong(cursor.getString(cursor.getColumnIndex("dtstart")))
                            - TimeZone.getDefault().getRawOffset());

                    values.put("dtstart", getMillsUTC(millStartDay));
                    values.put("dtend", getMillsUTC(millEndDay));
                    lDate = getMillsUTC(millEndDay);
                    values.put("eventTimezone", "UTC");
                    values.put("originalInstanceTime", getMillsUTC(millStartDay));
                }

                // allDay and originalAllDay are both copied from the stored row.
                values.put("allDay",
                        Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("allDay"))));
                values.put("originalAllDay",
                        Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("allDay"))));

                values.put("eventStatus", 2);

                // For the local place, _sync_id ties the new row to its series and falls back to
                // event_id when the series row has none. hasAlarm 0 and lastDate are set only
                // here.
                if (save_place.equals("local"))
                {
                    String strSyncID = cursor.getString(cursor.getColumnIndex("_sync_id"));
                    if (strSyncID != null && !strSyncID.equals(""))
                    {
                        values.put("_sync_id", strSyncID);
                    }
                    else
                    {
                        values.put("_sync_id", event_id);
                    }

                    values.put("hasAlarm", 0);
                    values.put("lastDate", lDate);
                }
                else
                {
                    values.put(columnNameManager.getEventTable().COLUMN_NAME_SYNC_ID_STRING,
                            cursor.getString(cursor.getColumnIndex("_sync_id")));
                }

                // A full query made only to see whether the table has a _sync_account_type column.
                Cursor gCursor = cr.query(sendEventsUri, null, null, null, null);

                if (gCursor != null)
                {
                    if (gCursor.getColumnIndex("_sync_account_type") != -1)
                    {
                        values.put("_sync_account_type", "com.google");
                    }
                    gCursor.close();
                }

                cr.insert(sendEventsUri, values);

                // For each stored reminder: the old alarm is cancelled using the reminder _id as
                // request code with the "Notification" action, the notification with that id is
                // dismissed, and an "Alarm" broadcast carrying time, title, ids, rule and minutes
                // asks for it to be set again.
                if (save_place.equals("local"))
                {
                    String[] aProjection =
                            new String[] {
                            "_id",
                            "event_id",
                            "minutes",
                    };

                    where = "event_id=" + event_id;

                    Cursor aCursor = cr.query(TABLE_REMINDERS, aProjection, where, null, null);


                    AlarmManager alarmM = (AlarmManager) getSystemService(ALARM_SERVICE);
                    NotificationManager notificationM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    if (aCursor != null)
                    {
                        while (aCursor.moveToNext())
                        {

                            String createID = aCursor.getString(aCursor.getColumnIndex("_id"));

                            Intent intent = new Intent("Notification");
                            alarmM.cancel(PendingIntent.getBroadcast(mContext, Integer
                                    .parseInt(createID), intent, 0));
                            notificationM.cancel(Integer.parseInt(createID));

                            String preTime = alarmStartTime;

                            Intent intent1 = new Intent("Alarm");
                            intent1.putExtra("time", preTime);
                            intent1.putExtra("title", alarmTitle);

                            intent1.putExtra("reminders_id", Integer.parseInt(createID));
                            intent1.putExtra("event_id", aCursor.getString(aCursor
                                    .getColumnIndex("event_id")));
                            intent1.putExtra("rrule", rrule);
                            intent1.putExtra("minutes", aCursor.getString(aCursor
                                    .getColumnIndex("minutes")));

                            mContext.sendBroadcast(intent1);
                        }
                        aCursor.close();
                    }
                }

                Intent intentWidgetService = new Intent(
                        "jp.co.velbemex.android.elenotehd.AppWidgetUpdate");

                this.startService(intentWidgetService);
            }
            cursor.close();
        }
        // Runs even when the event query found no row.
        executeGoogleSync();
    }

    /**
     * Returns getLongDayOnley's result: midnight UTC of the date the value falls on in local time,
     * or 0 when parsing fails.
     */
    public long getMillsUTC(long strMill)
    {
        long retValue = 0;

        retValue = getLongDayOnley(strMill);

        return retValue;

    }

    /**
     * Ends the series before the chosen occurrence by adding an UNTIL limit to the rule, then
     * updates the series row in place. Later occurrences vanish and earlier ones stay.
     */
    public void afterDeleteExecute()
    {
        Time time = new Time();
        int mCalendarID = 0;
        String strUntil;
        String alarmTitle = "";
        String alarmStartTime = "";
        // Timed series: the limit is the day before the occurrence in RFC 2445 form with a "Z"
        // suffix, except that a daily rule in a zone whose display name contains "GMT" uses the
        // occurrence start itself.
        if (allDay == 0)
        {
            if (TimeZone.getDefault().getDisplayName().indexOf("GMT") != -1)
            {
                if (rrule.indexOf("DAILY") != -1)
                {
                    time.set(millStartDay);
                }
                else
                {
                    time.set(millStartDay - oneDayMills);
                }
            }
            else
            {
                time.set(millStartDay - oneDayMills);
            }
            // format2445 writes the Time as yyyyMMdd'T'HHmmss in the Time's zone.
            strUntil = time.format2445();

            rrule = prepare.setRruleString(rrule, strUntil, "Z");

        }
        else
        {
            // All-day series: a date-only limit, so an occurrence on the 10th gives the 9th
            // written as yyyyMMdd.
            Date date = new Date();
            date.setTime(millStartDay - oneDayMills);

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            strUntil = format.format(date);

            rrule = prepare.setRruleString(rrule, strUntil, "");
        }

        // The local lastDate becomes one day before the occurrence start.
        long lDate = millStartDay - oneDayMills;

        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        String where = "Events._id=" + event_id;
        String orderBy = "Events._id";
        if (ver > 7)
        {
            where = where.replaceAll("Events._id=", "_id=");
            orderBy = orderBy.replaceAll("Events._id", "_id");
        }
        Cursor cursor = cr.query(sendEventsUri, columnNameManager.getEventTable().COLUMNS, where, null, orderBy);

        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                alarmTitle = cursor.getString(cursor.getColumnIndex("title"));
                long strOldStart = cursor.getLong(cursor.getColumnIndex("dtstart"));

                Calendar endCal = Calendar.getInstance();
                endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                endCal.setTimeInMillis(strOldStart);

                Time date = new Time();
                // For a stored all-day row the Time takes the device zone's English display name
                // before the start is set.
                if (cursor.getString(cursor.getColumnIndex("allDay")).equals("1"))
                {
                    date.timezone = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
                }

                date.set(cursor.getLong(cursor.getColumnIndex("dtstart")));
                // normalize(true) returns the milliseconds before switchTimezone runs, so times
                // holds the value as normalized in the earlier zone.
                long times = date.normalize(true);
                date.switchTimezone("UTC");

                if (cursor.getString(cursor.getColumnIndex("allDay")).equals("1"))
                {
                    values.put("dtstart", times);

                    alarmStartTime = Long.toString(Long.parseLong(cursor.getString(cursor.getColumnIndex("dtstart")))
                            - TimeZone.getDefault().getRawOffset());

                    values.put("eventTimezone", "UTC");

                    // Rebuilds the duration as "P<n>D" from the stored duration through
                    // PlanBarSet.ChangeMillDay; this local variable shadows the field.
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    long longDuration = prepare.getDurationLongVer(duration);

                    values.put("duration", "P" + PlanBarSet.ChangeMillDay(longDuration) + "D");

                    long stopTime = times - TimeZone.getDefault().getRawOffset();

                }
                else
                {
                    // A timed row keeps its stored start and takes the device's default zone.
                    values.put("dtstart", cursor.getString(cursor.getColumnIndex("dtstart")));
                    alarmStartTime = cursor.getString(cursor.getColumnIndex("dtstart"));
                    cursor.getLong(cursor.getColumnIndex("dtstart"));

                    Time eventTime = new Time();

                    values.put("eventTimezone", eventTime.timezone);
                }

                values.put("rrule", rrule);
                // Status 1 keeps the shortened series active.
                values.put("eventStatus", 1);

                if (save_place.equals("local"))
                {
                    values.put("lastDate", lDate);
                }

                mCalendarID = cursor.getInt(cursor.getColumnIndex("calendar_id"));
            }
            cursor.close();
        }

        Cursor gCursor = cr.query(sendEventsUri, null, null, null, null);

        if (gCursor != null)
        {
            // Where the table has the sync-account-type column, the account name is copied from
            // the event's Calendars row.
            if (gCursor.getColumnIndex("_sync_account_type") != -1)
            {
                where = "Calendars._id=" + mCalendarID;
                if (ver > 7)
                {
                    where = where.replaceAll("Calendars._id=", "_id=");
                }
                Cursor calCur = cr.query(sendCalendarsUri, null, where, null, null);

                if (calCur != null)
                {
                    if (calCur.moveToNext())
                    {
                        if (calCur.getColumnIndex("_sync_account") != -1)
                        {
                            values.put("_sync_account", calCur.getString(calCur
                                    .getColumnIndex("_sync_account")));
                        }
                    }
                }
                values.put("_sync_account_type", "com.google");
            }
            gCursor.close();
        }

        if (save_place.equals("local"))
        {
            String[] aProjection =
                    new String[] {
                    "_id",
                    "event_id",
                    "minutes",
            };

            where = "event_id=" + event_id;

            Cursor aCursor = cr.query(TABLE_REMINDERS, aProjection, where, null, null);
            AlarmManager alarmM = (AlarmManager) getSystemService(ALARM_SERVICE);
            NotificationManager notificationM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (aCursor != null)
            {
                while (aCursor.moveToNext())
                {

                    String createID = aCursor.getString(aCursor.getColumnIndex("_id"));

                    Intent intent = new Intent("Notification");
                    alarmM.cancel(PendingIntent.getBroadcast(mContext, Integer
                            .parseInt(createID), intent, 0));
                    notificationM.cancel(Integer.parseInt(createID));

                    String preTime = alarmStartTime;
                    Intent intent1 = new Intent("Alarm");

                    intent1.putExtra("time", preTime);
                    intent1.putExtra("title", alarmTitle);

                    intent1.putExtra("reminders_id", Integer.parseInt(createID));
                    intent1.putExtra("event_id", aCursor.getString(aCursor.getColumnIndex("event_id")));
                    intent1.putExtra("rrule", rrule);
                    intent1.putExtra("minutes", aCursor.getString(aCursor
                            .getColumnIndex("minutes")));

                    mContext.sendBroadcast(intent1);
                }
                aCursor.close();
            }
        }

        // Updates through the item URI, for example ".../events" + "/42".
        Uri sendUri = Uri.parse(sendEventsUri.toString() + "/" + event_id);
        cr.update(sendUri, values, null, null);

        executeGoogleSync();

        Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
        this.startService(intentWidgetService);

    }
    
    /**
     * Common ending for the delete paths: records method for event_id, sets "retStr" to
     * "notCancel", stores the result, refreshes the widget and closes the screen.
     */
    public void endAfterDelete(String method)
    {

        Toast.makeText(mContext, R.string.DeleteOkMessage, Toast.LENGTH_SHORT).show();
        
        arrayMethod = new String[]{method};
        arrayEventID = new String[]{Integer.toString(event_id)};
        arrayIsTodo = new boolean[1];

        intent.putExtra("retStr", "notCancel");
        retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
        retValueManager.setResultIntent(intent);
        
        setResult(Activity.RESULT_OK, intent);

        Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
        this.startService(intentWidgetService);

        finish();
    }

    /**
     * Gives midnight UTC of the date dayTime falls on in local time. Example: 01:00 local at +9
     * hours is 16:00 UTC the day before, but the local date string names the later day, and
     * parsing that string in UTC gives 00:00 UTC of that later day.
     */
    public long getLongDayOnley(long dayTime)
    {
        long time = 0;

        try
        {
            Date mDate = new Date();
            mDate.setTime(dayTime);
            // Formats with the device's short date pattern in the default zone, the same pattern
            // getDateString and the date buttons use.
            DateFormat mFormat = android.text.format.DateFormat.getDateFormat(mContext);
            String mDayTime = mFormat.format(mDate);

            DateFormat dayFormat = android.text.format.DateFormat.getDateFormat(mContext);
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Parsing the same pattern in UTC yields 00:00 UTC of that date.
            Date dayDate = dayFormat.parse(mDayTime);
            Date timeDate = timeFormat.parse("00:00:00");

            dayDate.setHours(timeDate.getHours());
            dayDate.setMinutes(timeDate.getMinutes());

            long retTime = 0;

            Time times = new Time();

            times.set(dayDate.getTime());
            retTime = times.normalize(true);

            time = retTime;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return time;
    }
    
    /**
     * Deletes the whole event with its reminders, its information links and its originalevents
     * record, then requests a sync.
     */
    public void allDeleteExecute()
    {
        // Must run before the delete, because it reads the row into MainActivity.deletedData and
        // resets sendEventsUri to the base table.
        getDeletedData();
        
        ContentResolver cr = mContext.getContentResolver();
        // The field is replaced with the item URI; the next getDeletedData call restores the base
        // table URI.
        sendEventsUri = Uri.parse(sendEventsUri.toString() + "/" + event_id);

        int cnt = cr.delete(sendEventsUri, null, null);

        // Link rows are removed only when the provider reports a deleted row.
        if (cnt != 0)
        {
            deleteInformation(cr, event_id, true);
        }
        
        // Local place: each reminder's alarm and notification are cancelled by its _id before the
        // reminder rows are deleted.
        if (save_place.equals("local"))
        {
            String[] projection =
                    new String[] {
                    "_id",
                    "event_id",
                    "minutes",
            };
            String where = "event_id=" + event_id;

            Cursor cursor = cr.query(TABLE_REMINDERS, projection, where, null, null);
            AlarmManager alarmM = (AlarmManager) getSystemService(ALARM_SERVICE);
            NotificationManager notificationM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {

                    String createID = cursor.getString(cursor.getColumnIndex("_id"));

                    Intent intent = new Intent("Notification");
                    alarmM.cancel(PendingIntent.getBroadcast(mContext, Integer
                            .parseInt(createID), intent, 0));
                    notificationM.cancel(Integer.parseInt(createID));
                }
            }

            cr.delete(TABLE_REMINDERS, where, null);
        }
        else
        {
            // Platform provider: reminders are deleted by event_id only.
            String where = "event_id=" + event_id;

            cr.delete(sendRemindersUri, where, null);
        }
        
        executeGoogleSync();
    }
    
    /**
     * Used when repeat is switched to or from none. With a title, the old event is deleted and a
     * new one is inserted with an empty default rule.
     */
    public void allDeleteAndInsertExecute()
    {
        ContentResolver cr = getContentResolver();
        
        // The form is read first. A blank title returns with a toast and a cleared guard before
        // anything is deleted.
        getAllData();

        if (hasText(title))
        {
            allDeleteExecute();
            subGoogleFunction.clearData();
            subGoogleFunction.setCalGroupNo(calGroup);
            subGoogleFunction.setStrTitle(title);
            
            subGoogleFunction.setStartDay(strStartDate);
            subGoogleFunction.setEndDay(strEndDate);
            subGoogleFunction.setStartTime(strStartTime);
            subGoogleFunction.setEndTime(strEndTime);
            
            subGoogleFunction.setAllDay(allDay);
            subGoogleFunction.setPlace(place);
            subGoogleFunction.setContain(contain);
            
            subGoogleFunction.setRepeat(selectRruleNo);
            
            subGoogleFunction.setNotify(strAlarm);
            subGoogleFunction.setStrDuration(null);
            if (!strAlarm.equals("") && strAlarm != null)
            {
                subGoogleFunction.setAlarm(1);
            }
            else
            {
                subGoogleFunction.setAlarm(0);
            }
            
            subGoogleFunction.setDefaultStrRurle("");
            
            subGoogleFunction.setAlarmIdList(alarmIdList);
            subGoogleFunction.setAlarmDeleteIdList(alarmDeleteIdList);
            
            // Returns the new row's id as a string, which insertInfoDB and the result arrays use.
            String retEventID = subGoogleFunction.insertEventData(cr, event_id);
        	executeGoogleSync();

            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            this.startService(intentWidgetService);
            
            String creatorName;
            if (save_place.equals("google")) 
            {
                creatorName = "CalendarGoogle";
            } else 
            {
                creatorName = "Calendar";                
            }
            
            dragDrop.insertInfoDB(Integer.parseInt(retEventID), creatorName, true);

            Toast.makeText(mContext, R.string.planEditComplete, Toast.LENGTH_SHORT)
                    .show();

            // Reports the old id as deleted and the new id as inserted.
            arrayMethod = new String[]{"delete", "insert"};
            arrayEventID = new String[]{Integer.toString(event_id), retEventID};
            arrayIsTodo = new boolean[2];

            intent.putExtra("retStr", "notCancel");
            retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
            retValueManager.setResultIntent(intent);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            //アラートを出す
            Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
            isAlreadyComp = false;

        }
    }
    
    /**
     * Rewrites a whole event. For a copy it inserts a new row with key 0 and leaves the source
     * row. Otherwise it deletes the old row and inserts a new one, then applies link deletions,
     * writes links and reports the change.
     */
    public void allEditExecute()
    {
        ContentResolver cr = getContentResolver();
        int replicaEvent_id = 0;

        getAllData();

        if (hasText(title))
        {
            subGoogleFunction.clearData();
            subGoogleFunction.setCalGroupNo(calGroup);
            subGoogleFunction.setStrTitle(title);

            // Without a stored duration the dates come from the buttons. With one, they start from
            // oldStartDay, since the buttons were disabled for repeating events. All-day example:
            // a 2-day duration gives end = start + 2 days − 1 day; timed: end = start + duration.
            if (duration == null || duration.equals(""))
            {
                subGoogleFunction.setStartDay(strStartDate);
                subGoogleFunction.setEndDay(strEndDate);
            }
            else
            {
                long longDuration = prepare.getDurationLongVer(duration);
                if (oldAllDay == 1)
                {
                    // getStringDateTimeEnd subtracts the raw offset before formatting, so a
                    // UTC-midnight all-day start prints as the intended date.
                    subGoogleFunction.setStartDay(getStringDateTimeEnd(oldStartDay, false, longDuration));
                    subGoogleFunction.setEndDay(getStringDateTimeEnd(oldStartDay, true, longDuration));
                }
                else
                {
                    subGoogleFunction.setStartDay(getDateString(oldStartDay));
                    subGoogleFunction.setEndDay(getDateString(oldStartDay + longDuration));
                }
            }

            subGoogleFunction.setStartTime(strStartTime);
            subGoogleFunction.setEndTime(strEndTime);

            subGoogleFunction.setAllDay(allDay);
            subGoogleFunction.setPlace(place);
            subGoogleFunction.setContain(contain);

            subGoogleFunction.setRepeat(selectRruleNo);

            subGoogleFunction.setNotify(strAlarm);
            subGoogleFunction.setStrDuration(duration);

            if (!strAlarm.equals("") && strAlarm != null)
            {
                subGoogleFunction.setAlarm(1);
            }
            else
            {
                subGoogleFunction.setAlarm(0);
            }

            // The old rule is passed as the default rule for the new row.
            subGoogleFunction.setDefaultStrRurle(oldRrule);

            subGoogleFunction.setAlarmIdList(alarmIdList);
            subGoogleFunction.setAlarmDeleteIdList(alarmDeleteIdList);

            int nowEventID;
            if (isReplicaFlg)
            {
                // Key 0 is passed for a copy, so it shares no series key with the source.
                replicaEvent_id = Integer.parseInt(
                        subGoogleFunction.insertEventData(cr, 0));
                nowEventID = replicaEvent_id;
            }
            else
            {
                // The new row keeps the series' key, which its exception rows carry.
                int seriesKey = save_place.equals("local") ? Integer.parseInt(AlarmSet.getSeriesSyncId(mContext, event_id)) : event_id;
                // seriesKey is worked out before this delete removes the row.
                allDeleteExecute();

                nowEventID = Integer.parseInt(subGoogleFunction.insertEventData(cr, seriesKey));
            }


            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            this.startService(intentWidgetService);


            // Queued link deletions are applied before the new links are written; a copy leaves
            // the source's links alone.
            for (int i = 0; !isReplicaFlg && i < informationDeleteIdList.size(); i++)
            {
                dragDrop.deleteInformationData(informationDeleteIdList.get(i));
            }
            

            String creatorName;
            if (save_place.equals("google")) 
            {
                creatorName = "CalendarGoogle";
            } else 
            {
                creatorName = "Calendar";                
            }

            if (isReplicaFlg)
            {
                dragDrop.insertInfoDB(nowEventID, creatorName, true);
            }
            else
            {
                dragDrop.insertInfoDB(nowEventID, creatorName, true);
            }

        	executeGoogleSync();
            
            // A copy reports "update" for the source and "insert" for the copy; an edit reports
            // "delete" for the old id and "insert" for the new one.
            if (isReplicaFlg)
            {
                Toast.makeText(mContext, R.string.ReplicaComp, Toast.LENGTH_SHORT).show();

                arrayMethod = new String[]{"update", "insert"};
                arrayEventID = new String[]{Integer.toString(event_id), Integer.toString(replicaEvent_id)};
                arrayIsTodo = new boolean[2];
            }
            else
            {
                Toast.makeText(mContext, R.string.planEditComplete, Toast.LENGTH_SHORT).show();

                arrayMethod = new String[]{"delete", "insert"};
                arrayEventID = new String[]{Integer.toString(event_id), Integer.toString(nowEventID)};
                arrayIsTodo = new boolean[2];
            }
            
            intent.putExtra("retStr", "notCancel");
            retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
            retValueManager.setResultIntent(intent);
            
            setResult(Activity.RESULT_OK, intent);
            finish();



        }
        else
        {
            Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
            isAlreadyComp = false;

        }
    }

    /**
     * Edits one occurrence by inserting an extra row that holds the form values, the occurrence's
     * original instance time and the series sync id; the series row is not changed. Reminders, an
     * originalevents record and information links are then written for the new row.
     */
    public void thisEditExecute()
    {
        getAllData();

        if (hasText(title))
        {
           
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            Uri retUri = null;
            
            String alarmTitle = "";
            String alarmStartTime = "";
            
            String where = "Events._id=" + event_id;
            String orderBy = "Events._id";
            
            if (ver > 7)
            {
                where = where.replaceAll("Events._id=", "_id=");
                orderBy = orderBy.replaceAll("Events._id", "_id");
            }
            
            // Named columns let getColumnIndex work whatever order COLUMNS uses.
            String[] projection =
                new String[] {
                "_sync_id",
                "calendar_id",
                "title",
                "eventLocation",
                "description",
                "eventStatus",
                "dtstart",
                "dtend",
                "allDay",
                "hasAlarm",
                "originalInstanceTime",
                "originalAllDay",
                "lastDate",
                "eventTimezone",
                "duration",
                "rrule"
            };

            Cursor cursor = cr.query(sendEventsUri, projection, where, null, orderBy);

            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    
                    values.put("calendar_id", calGroup);
                    values.put("title", title);
                    
                    alarmTitle = cursor.getString(cursor.getColumnIndex("title"));
                    
                    values.put("eventLocation", place);
                    values.put("description", contain);
                    // The new start comes from the form text through addDateAndTime, while the
                    // alarm time starts from the stored start.
                    values.put("dtstart",
                            addDateAndTime(strStartDate, strStartTime, allDay, false));
                    alarmStartTime = cursor.getString(cursor.getColumnIndex("dtstart"));
                    
                    // For a stored all-day row the alarm time is reduced by the raw offset and by
                    // field 16 (DST_OFFSET) of a calendar set to UTC.
                    if (cursor.getInt(cursor.getColumnIndex("allDay")) == 1)
                    {
                        Calendar castCal;

                        //UTC時間をローカル時間へ修正
                        castCal = Calendar.getInstance();
                        castCal.setTimeZone(TimeZone.getTimeZone("UTC"));

                        alarmStartTime = Long.toString(Long.parseLong(alarmStartTime)
                                - TimeZone.getDefault().getRawOffset()
                                - castCal.get(16));
                    }
                    
                    // For a stored all-day row the original instance time adds the raw offset back
                    // to millStartDay; at +9 hours that is 32,400,000 ms more.
                    if (cursor.getInt(cursor.getColumnIndex("allDay")) == 1)
                    {
                        values.put("originalInstanceTime", millStartDay
                                + TimeZone.getDefault().getRawOffset());
                    }
                    else
                    {
                        values.put("originalInstanceTime", millStartDay);
                    }

                    values.put("dtend",
                            addDateAndTime(strEndDate, strEndTime, allDay, true));
                    // lastDate is written with the same value as dtend.
                    values.put("lastDate",
                            addDateAndTime(strEndDate, strEndTime, allDay, true));

                    values.put("allDay", allDay);
                    values.put("originalAllDay", cursor.getString(cursor.getColumnIndex("allDay")));
                    if (allDay == 1)
                    {
                        // From SDK 16 on, all-day rows take UTC's id as their zone, and
                        // earlier SDKs take the device zone's English name.
                        if(Build.VERSION.SDK_INT >= 16){
                            values.put("eventTimezone", TimeZone.getTimeZone("UTC").getID());
                        }else{

                            values.put("eventTimezone", TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
                        }
                    }
                    else
                    {
                        Time eventTime = new Time();
                        LogWriter.d(TAG, "allDAy=0 -----eventTimezone--->" + eventTime.timezone);

                        values.put("eventTimezone", eventTime.timezone);
                    }
                    values.put("eventStatus", 1);

                    if (!strAlarm.equals("") && strAlarm != null)
                    {
                        values.put("hasAlarm", 1);
                    }
                    else
                    {
                        values.put("hasAlarm", 0);
                    }
                    
                    // The "google" place uses columnNameManager's sync id column name; the local
                    // place falls back to event_id when the series has no _sync_id.
                    if(save_place.equals("google")){
                        values.put(columnNameManager.getEventTable().COLUMN_NAME_SYNC_ID_STRING, cursor.getString(cursor.getColumnIndex("_sync_id")));
                    }else{
                        String strSyncID = cursor.getString(cursor.getColumnIndex("_sync_id"));

                        if (strSyncID != null && !strSyncID.equals(""))
                        {
                            values.put("_sync_id", strSyncID);
                        }
                        else
                        {
                            values.put("_sync_id", event_id);
                        }
                    }


                    Cursor gCursor = cr.query(sendEventsUri, null, null, null, null);

                    if (gCursor != null)
                    {

                        if (gCursor.getColumnIndex("_sync_account_type") != -1)
                        {
                            values.put("_sync_account_type", "com.google");
                        }
                        gCursor.close();
                    }

                    // retUri is the new row's content URI; path segment 1 is its id, so
                    // "events/57" gives "57".
                    retUri = cr.insert(sendEventsUri, values);
                	executeGoogleSync();

                    Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
                    this.startService(intentWidgetService);
                }
                cursor.close();
            }


            // Local place: the series' existing reminders are cancelled and sent again as "Alarm"
            // broadcasts, the same way thisDeleteExecute does it.
            if (save_place.equals("local"))
            {
                String[] aProjection =
                        new String[] {
                        "_id",
                        "event_id",
                        "minutes",
                };

                where = "event_id=" + event_id;

                Cursor aCursor = cr.query(TABLE_REMINDERS, aProjection, where, null, null);


                AlarmManager alarmM = (AlarmManager) getSystemService(ALARM_SERVICE);
                NotificationManager notificationM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (aCursor != null)
                {
                    while (aCursor.moveToNext())
                    {

                        String createID = aCursor.getString(aCursor.getColumnIndex("_id"));

                        Intent intent = new Intent("Notification");
                        alarmM.cancel(PendingIntent.getBroadcast(mContext, Integer
                                .parseInt(createID), intent, 0));
                        notificationM.cancel(Integer.parseInt(createID));

                        String preTime = alarmStartTime;

                        Intent intent1 = new Intent("Alarm");
                        intent1.putExtra("time", preTime);
                        intent1.putExtra("title", alarmTitle);

                        intent1.putExtra("reminders_id", Integer.parseInt(createID));
                        intent1.putExtra("event_id", aCursor.getString(aCursor
                                .getColumnIndex("event_id")));
                        intent1.putExtra("rrule", rrule);
                        intent1.putExtra("minutes", aCursor.getString(aCursor
                                .getColumnIndex("minutes")));

                        mContext.sendBroadcast(intent1);
                    }
                    aCursor.close();
                }
            }


            ContentValues values1 = new ContentValues();
            long longMinute = 0;
            // Splits the joined spinner positions: "0/7" gives reminders of 5 and 60 minutes. An
            // empty strAlarm splits into [""] and writes no reminder.
            String[] minute = strAlarm.split("/");

            if (minute.length != 0 && !minute[0].equals(""))
            {
                for (int i = 0; i < minute.length; i++)
                {
                    longMinute = castMinute(minute[i]);

                    values1 = new ContentValues();
                    values1.put("event_id", retUri.getPathSegments().get(1));
                    // A -1 from castMinute leaves out the minutes value for that reminder.
                    if (longMinute != -1)
                    {
                        values1.put("minutes", longMinute);
                    }
                    if (save_place.equals("google"))
                    {
                        // Method 1 is the alert method in the platform calendar contract; the
                        // local place omits it.
                        values1.put("method", 1);
                    }

                    cr.insert(sendRemindersUri, values1);

                }
            }


            // Records the new row's id with app name, plan-view class name, save place and creator
            // name in the originalevents table.
            values1 = new ContentValues();
            values1.put("event_id", retUri.getPathSegments().get(1));
            values1.put("app_name", "jp.co.velbemex.android.elenotehd");
            values1.put("class_name",
                    "jp.co.velbemex.android.elenotehd.calendar.CalendarPlanViewActivity");
            values1.put("save_place", save_place);
            if (save_place.equals("local"))
            {
                values1.put("creater_name", "Calendar");
            }
            else
            {
                values1.put("creater_name", "CalendarGoogle");
            }

            cr.insert(TABLE_ORIGINALEVENTS, values1);

            String creatorName;
            if (save_place.equals("google")) 
            {
                creatorName = "CalendarGoogle";
            } else 
            {
                creatorName = "Calendar";                
            }
            dragDrop.insertInfoDB(Integer.parseInt(retUri.getPathSegments().get(1)), creatorName,
                    true);
            

            Toast.makeText(mContext, R.string.planEditComplete, Toast.LENGTH_SHORT)
                    .show();

            arrayMethod = new String[]{"update", "insert"};
            arrayEventID = new String[]{Integer.toString(event_id), retUri.getPathSegments().get(1)};
            arrayIsTodo = new boolean[2];

            intent.putExtra("retStr", "notCancel");
            retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
            retValueManager.setResultIntent(intent);

            setResult(Activity.RESULT_OK, intent);
            finish();
            
        }
        else
        {
            //アラートを出す

            Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
            isAlreadyComp = false;

        }
    }

    /**
     * Turns an alarm spinner position into minutes using a fixed table of 14 entries: 0→5, 7→60,
     * 8→120, 13→10080 (one week). A position of 14 or more gives -1. Text that is not a number
     * throws NumberFormatException, and a negative position throws IndexOutOfBoundsException.
     * getSelectedAlarmSpinner uses the same table in reverse, so the two must stay identical.
     */
    public long castMinute(String time)
    {
        long retTime = 0;
        List<Integer> alarmList = new ArrayList<Integer>();

        alarmList.add(5);
        alarmList.add(10);
        alarmList.add(15);
        alarmList.add(20);
        alarmList.add(25);
        alarmList.add(30);
        alarmList.add(45);
        alarmList.add(60);
        alarmList.add(60 * 2);
        alarmList.add(60 * 3);
        alarmList.add(60 * 12);
        alarmList.add(60 * 24);
        alarmList.add(60 * 24 * 2);
        alarmList.add(60 * 24 * 7);

        int timeIndex = Integer.parseInt(time);
        if (timeIndex < alarmList.size()) 
        {
            retTime = alarmList.get(Integer.parseInt(time));
        } else 
        {
            retTime = -1;
        }

        return retTime;
    }

    /**
     * Turns the form's date and time text into milliseconds. All-day dates are parsed in UTC,
     * giving 00:00 UTC, and an end date gets one more day so it is exclusive. Timed dates are
     * parsed in the device zone with the hour and minute set, so "10:30" gives 10:30 local time on
     * that date.
     */
    public long addDateAndTime(String strDate, String strTime, int allDay, boolean isEnd)
    {
        long retTime = 0;

        try
        {
            // Uses the device's short date pattern, the same one the buttons show, so button text
            // parses back.
            DateFormat dayFormat = android.text.format.DateFormat.getDateFormat(mContext);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            Date dayDate;
            Date timeDate;
            Time times = new Time();

            if (allDay == 1)
            {
                dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                dayDate = dayFormat.parse(strDate);
                times.set(dayDate.getTime());
                retTime = times.normalize(true);


                if(retTime != 0) {
                    Calendar castCal;
                    
                    //UTC時間をローカル時間へ修正
                    castCal = Calendar.getInstance();
                    castCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                    castCal.setTimeInMillis(retTime);
                    // Subtracts field 16 (DST_OFFSET) of a calendar set to UTC from the parsed
                    // midnight.
                    retTime = castCal.getTimeInMillis() - castCal.get(16);
                
                    }
            }
            else
            {
                String stokTime = strTime + ":00";
                times.timezone = TimeZone.getDefault().getDisplayName();

                dayDate = dayFormat.parse(strDate);
                timeDate = timeFormat.parse(stokTime);

                dayDate.setHours(timeDate.getHours());
                dayDate.setMinutes(timeDate.getMinutes());

                times.set(dayDate.getTime());
                retTime = times.normalize(true);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A one-day all-day event on day D gets a start of 00:00 UTC on D and an end of 00:00 UTC
        // on D+1. When parsing failed, the end value is just one day.
        if (isEnd && allDay == 1)
        {
            retTime = retTime + oneDayMills;
        }

        Date logDate = new Date();
        logDate.setTime(retTime);
        return retTime;
    }

    /**
     * Splits a series at the chosen occurrence: afterDeleteExecute ends the old series the day
     * before, then a new series built from the form is inserted starting there.
     */
    public void afterEditExecute()
    {
        ContentResolver cr = getContentResolver();

        if (hasText(titleEdit.getText().toString()))
        {

            // allDay is taken from the checkbox before afterDeleteExecute, because that method
            // chooses between a timed and a date-only UNTIL limit by this field.
            if (allDayCheck.isChecked())
            {
                allDay = 1;
            }
            else
            {
                allDay = 0;
            }

            afterDeleteExecute();

            //ここでNEWイベント作成
            getAllData();

            subGoogleFunction.clearData();
            subGoogleFunction.setCalGroupNo(calGroup);
            subGoogleFunction.setStrTitle(title);
            
            subGoogleFunction.setStartDay(strStartDate);
            subGoogleFunction.setEndDay(strEndDate);
            subGoogleFunction.setStartTime(strStartTime);
            subGoogleFunction.setEndTime(strEndTime);
            
            subGoogleFunction.setAllDay(allDay);
            subGoogleFunction.setPlace(place);
            subGoogleFunction.setContain(contain);
            
            subGoogleFunction.setRepeat(selectRruleNo);
            
            subGoogleFunction.setNotify(strAlarm);
            subGoogleFunction.setStrDuration(duration);
            if (!strAlarm.equals("") && strAlarm != null)
            {
                subGoogleFunction.setAlarm(1);
            }
            else
            {
                subGoogleFunction.setAlarm(0);
            }
            
            subGoogleFunction.setDefaultStrRurle(oldRrule);
            
            subGoogleFunction.setAlarmIdList(alarmIdList);
            subGoogleFunction.setAlarmDeleteIdList(alarmDeleteIdList);
            
            String retEventID = subGoogleFunction.insertEventData(cr, event_id);
        	executeGoogleSync();
            

            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            this.startService(intentWidgetService);
            
            String creatorName;
            if (save_place.equals("google")) 
            {
                creatorName = "CalendarGoogle";
            } else 
            {
                creatorName = "Calendar";                
            }
            dragDrop.insertInfoDB(Integer.parseInt(retEventID), creatorName, true);
            
            // Stores the new series' id as the selected number in the shared DateStorageInfo
            // instance.
            DateStorageInfo.getInstance().setSelectnum(Integer.parseInt(retEventID));

            Toast.makeText(mContext, R.string.planEditComplete, Toast.LENGTH_SHORT)
                    .show();

            arrayMethod = new String[]{"update", "insert"};
            arrayEventID = new String[]{Integer.toString(event_id), retEventID};
            arrayIsTodo = new boolean[2];

            intent.putExtra("retStr", "notCancel");
            retValueManager.setValues(arrayEventID, arrayMethod, arrayIsTodo);
            retValueManager.setResultIntent(intent);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
        else
        {
            //アラートを出す
            Toast.makeText(mContext, R.string.ChangeTitleError, Toast.LENGTH_SHORT).show();
            isAlreadyComp = false;
        }
    }
    
    /**
     * Reads the form into fields; the alarm rows stay, so Done can read them again after a
     * blank-title toast.
     */
    public void getAllData()
    {
        title = titleEdit.getText().toString();
        strStartDate = startDateButton.getText().toString();
        strStartTime = startTimeButton.getText().toString();
        strEndDate = endDateButton.getText().toString();
        strEndTime = endTimeButton.getText().toString();

        // A date label longer than 10 characters loses its last three characters, so a
        // 13-character label keeps 10.
        if (strStartDate.length() > 10)
        {
            strStartDate = strStartDate.substring(0, strStartDate.length()-3);   
        }

        if (strEndDate.length() > 10)
        {
            strEndDate = strEndDate.substring(0, strEndDate.length()-3);    
        }
        
        // Start and end times are converted to 24-hour "HH:mm" text.
        strStartTime = getStartLongDay(strStartTime);
        strEndTime = getStartLongDay(strEndTime);

        if (allDayCheck.isChecked())
        {
            allDay = 1;
        }
        else
        {
            allDay = 0;
        }

        place = placeEdit.getText().toString();
        contain = containEdit.getText().toString();

        calGroup = groupNoList
                .get(calGroupSpinner.getSelectedItemPosition());
        selectRruleNo = repeatSpinner.getSelectedItemPosition();

        String str = "";
        // Joins the spinner position of each live row, so rows showing positions 2 and 7 give
        // "2/7".
        for (int i = 0; i < alarmCntList.size(); i++)
        {
            LinearLayout view = (LinearLayout) alarmLayout
                    .getChildAt(alarmCntList
                            .get(i));
            LinearLayout deleteLayout = (LinearLayout) view
                    .findViewById(R.id.AddLineaer);
            notifySpinner = (Spinner) deleteLayout
                    .findViewById(R.id.NotifySpinner);

            str += notifySpinner.getSelectedItemPosition() + "/";

        }
        if(str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        strAlarm = str;
    }
    
	/**
	 * 午前/午後付きの時刻表記を24時間表記(HH:mm)に変換する
	 */
    public final String getStartLongDay(String time)
	{
		String retTime = "";

		try
		{
			// The hour comes from the first two characters; a string shorter than that throws, and
			// the method returns "".
			String hour = time.substring(0, 2);
			String twelvePlus = hour;
			// Only text longer than five characters is checked, with "am" or "pm" expected at
			// characters 7–8. "01:15" with "pm" gives "13:15", "12" with "am" gives "00:15", and
			// "12" with "pm" stays "12". Longer text with neither marker keeps characters 0–1 and
			// 3–4 as they are.
			if (time.length() > 5)
			{
				if (time.substring(7, 9).equals("pm"))
				{
					twelvePlus = Integer.toString(Integer.parseInt(hour) % 12 + 12);
				}
				else if (time.substring(7, 9).equals("am") && Integer.parseInt(hour) == 12)
				{
					twelvePlus = "00";
				}
				retTime = twelvePlus + ":" + time.substring(3, 5);
			}
			// Plain "HH:mm" text, five characters, is returned unchanged.
			if (retTime.equals(""))
			{
				retTime = time;
			}
		} catch (Exception e)
		{
			e.printStackTrace();

		}

		return retTime;
	}

    /**
     * Acts only for the "google" place: requests an upload sync (upload true, manual false) on the
     * platform events URI for the running SDK. Nothing happens for the local place.
     */
    public void executeGoogleSync()
    {
        if (save_place.equals("google"))
        {
            String urString;
            if (Integer.parseInt(Build.VERSION.SDK) < 8)
            {
                urString = "content://calendar/events/";
            }
            else
            {
                urString = "content://com.android.calendar/events/";
            }

            Uri calUri = Uri.parse(urString);

            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);

            mContext.getContentResolver().startSync(calUri, extras);
        }
    }
    
    /**
     * Deletes this creator's Information rows for the given event id. When isDelete is set it also
     * deletes the originalevents rows for that id and the current save place. The event_id
     * parameter shadows the field.
     */
    public final void deleteInformation(ContentResolver cr, int event_id, boolean isDelete) 
    {

        MainDBHelper dbHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        InformationDAO infoDAO = new InformationDAO(db);

        String myName;
        if (save_place.equals("google")) 
        {
            myName = "'CalendarGoogle'";
        } else 
        {
            myName = "'Calendar'";
        }

        String where = "_myRowId" + "=" + event_id + " AND "
                + "_myName" + "=" + myName;
        infoDAO.delete("Information", where, null);
        db.close();

        if (isDelete)
        {
            where = "event_id=" + event_id + " AND save_place='"
                + save_place + "'";
            cr.delete(TABLE_ORIGINALEVENTS, where, null);
        }


    }
    
    /**
     * 0 gives "", otherwise the device's short date pattern in the default zone.
     */
    public String getDateString(long strMill)
    {
        Date date = new Date();
        String retStr = "";

        if (strMill != 0)
        {
            DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
            date.setTime(strMill);

            retStr = format.format(date);
        }
        return retStr;
    }
    
    /**
     * Formats a start or end date for a series with a duration. Start is longDate minus the raw
     * offset. End adds longRrule and removes one day, so at +9 hours a 2-day duration from a
     * UTC-midnight start prints the next day as its end.
     */
    public String getStringDateTimeEnd(long longDate, boolean isEnd, long longRrule)
    {
        String retStr = "";

        if (!isEnd)
        {
            retStr = Long.toString(longDate - TimeZone.getDefault().getRawOffset());
        }
        else
        {
            retStr = Long.toString(longDate - TimeZone.getDefault().getRawOffset() + longRrule - oneDayMills);
        }

        return getDateString(Long.parseLong(retStr));
    }
    
    
    /**
     * Reads the checkbox directly rather than isChecked; both give the same state here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (allDayCheck.isChecked())
        {
            startTimeButton.setVisibility(View.GONE);
            endTimeButton.setVisibility(View.GONE);
        }
        else
        {
            startTimeButton.setVisibility(View.VISIBLE);
            endTimeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reverse of castMinute: 60 minutes gives position 7, 10080 gives 13, and any minute value not
     * in the table gives -1.
     */
    public int getSelectedAlarmSpinner(int selected)
    {
        int retSelectedIndex = 0;
        List<Integer> alarmList = new ArrayList<Integer>();

        alarmList.add(5);
        alarmList.add(10);
        alarmList.add(15);
        alarmList.add(20);
        alarmList.add(25);
        alarmList.add(30);
        alarmList.add(45);
        alarmList.add(60);
        alarmList.add(60 * 2);
        alarmList.add(60 * 3);
        alarmList.add(60 * 12);
        alarmList.add(60 * 24);
        alarmList.add(60 * 24 * 2);
        alarmList.add(60 * 24 * 7);

        retSelectedIndex = alarmList.indexOf(selected);

        return retSelectedIndex;
    }
    
    /** True when the text has non-blank content; null and whitespace give false. */
    public boolean hasText(String str)
    {
        if (str != null && !str.trim().equals(""))
        {
            return true;
        }
        return false;
    }

    /**
     * Opens the content URI and decodes it as a bitmap. Returns null when no file exists or
     * decoding fails. The stream is closed in finally, and a failure while closing is ignored.
     */
    public static Bitmap loadBitmapFromContentUri(ContentResolver resolver, Uri uri) {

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
