/*
 * Runs the tablet calendar screen as an ActivityGroup with two roles, chosen by the "isDesignView"
 * extra. Without that extra, the instance is the root: it sets up the design manager and the
 * swipeable view flipper, and forwards intents, menus and content changes to the child activity
 * held for the current design's act id. With it, the instance is that child: it builds the paged
 * year, month-or-week, day-and-details and search pages through ScrollMain and fragments. Fragment
 * messages reach handleMessage through the Handler stored in DateStorageInfo and open dialogs.
 * Deletions and edits are written to a calendar provider, announced through CalendarDataObservable
 * and followed by a sync request.
 */
package jp.co.velbemex.android.elenotehd.hd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.AppListDialog;
import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.VersionInfoActivity;
import jp.co.velbemex.android.elenotehd.calendar.CalendarEditPlanActivity;
import jp.co.velbemex.android.elenotehd.calendar.RefillViewActivity;
import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.database.PrepareEventData;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.AdView;
import jp.co.velbemex.android.elenotehd.calendar.view.DateUtilDialog;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.DetailsSchedule;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyWeeklyChangeListener;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyWeeklyChanger;
import jp.co.velbemex.android.elenotehd.hd.calendar.SearchInterface;
import jp.co.velbemex.android.elenotehd.hd.calendar.WeeklyCalendarFragmentView;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.SearchDisplay;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.YearCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.contents.PlusInfoActivity;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;
import jp.co.velbemex.android.elenotehd.hd.setting.SettingActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.DisplayUtil;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * One instance receives view clicks, animation ends, Handler messages, fragment callbacks
 * (ActivityInterface, SearchInterface), page and scroll events (ScrollListener) and month/week
 * switches (MonthlyWeeklyChangeListener). Most of these use fields that only the child role sets,
 * such as frame, mResourceContext and mMWCInstance.
 */
public class MainActivity extends ActivityGroup implements OnClickListener,
		AnimationListener, Callback, ActivityInterface, SearchInterface,
		ScrollListener, MonthlyWeeklyChangeListener {
	
	/**
	 * Dialog ids, request codes and button view ids are separate number spaces, and values repeat
	 * across them. For example, 3 is VOICE_BUTTON_ID, COPY_ID and INTENT_JUMP; 4 is DELETE_ID and
	 * SCHEDULEREGIST; 5 is REGIST_ID and EDIT; 6 is SETTING and YEAR_ID; 7 is VIEW_CHANGE and
	 * WEEKLY_ID. When editing one of them, check only the users of that same space.
	 */
	private static final int REGIST_ID = 5;
	private static final int TEXT_BUTTON_ID = 1;
	private static final int PHOTO_BUTTON_ID = 2;
	private static final int TODO_BUTTON_ID = 0;
	private static final int INFO_ADD_ID = 0;
	private static final int COPY_ID = 3;
	private static final int DELETE_ID = 4;
	private static final int VIEW_CHANGE = 7;
	private static final int VOICE_BUTTON_ID = 3;
	private static final int SCHEDULEREGIST = 4;
	private static final int INFO_LONG_DLG_ID = 9;
	private static final int INFO_EDIT_PHOTO_ID = 10;
	private static final int INFO_EDIT_VOICE_ID = 11;
	private static final int EDIT = 5;
	private static final int SETTING = 6;
	private static final int SYNC_ID = 8;
	private static final int INTENT_JUMP = 3;
	private static final String TAG = "MainActivity";
	/**
	 * Holds -1 until a widget launch asks for a view. It becomes 1 when the monthly view is
	 * requested and 2 when the weekly view is requested, matching the values read from
	 * byWidgetActNoBefrChk.
	 */
	private int mWidgetCallAct = -1;

	public static final int YEAR_ID = 6;
	public static final int WEEKLY_ID = 7;
	int DialogYear;
	int DialogMonth;
	int DialogDay;
	private DatePickerDialog endDateDialog;
	/**
	 * handleMessage treats bundle ids 1 and 2 as literals that land on these two dialog ids, so
	 * changing these values means changing those cases too.
	 */
	private final int BEGIN_DATE_DIALOG_ID = 1;
	private final int END_DATE_DIALOG_ID = 2;
	String[] str;
	private int event_id = 0;
	private long start_day = 0;
	/**
	 * The app's own calendar provider, used instead of the platform calendar when the
	 * "save_location" preference is "local".
	 */
	private static Uri TABLE_EVENTS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
	private final static Uri TABLE_ORIGINALEVENTS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/originalevents");
	private final static Uri TABLE_REMINDERS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");
	private static final Uri TABLE_CALENDARS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
	/**
	 * setUri and getDeletedEventTime fill these three fields by save location and SDK level.
	 * allDeleteExecute appends "/<event_id>" to sendEventsUri in place, so every delete path calls
	 * setUri again before it builds its own URI.
	 */
	private Uri sendEventsUri;
	private Uri sendReminders;
	private Uri sendCalendarsUri;
	private String save_place;
	private int ver;
	TableLayout tableLayout;
	private long startDate = 0;
	private long endDate = 0;
	private int allDay = 0;
	private String rrule = "";
	private DatePickerDialog beginDateDialog;
	private int mId;
	public final static String GOOGLE_ACCOUNT_NAME = "com.google";
	/**
	 * A sync-state receiver. It is registered by the reload menu, deleteEvent and editEvent, each
	 * of which first unregisters any previous one. onPause unregisters it, and changeCalendarIcon
	 * drops the reference.
	 */
	private ReloadReceiver mReceiver;
	DatePickerDialog.OnDateSetListener mStart;
	DatePickerDialog.OnDateSetListener mEnd;
	private DragDropListView mDragDropListView;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout frame;
	private LayoutInflater mInflater;
	private WeeklyCalendarFragmentView.LongTouchLayout mWeekly;
	Context mResourceContext;
	Calendar calendar;
	LinearLayout weekDayNameLL;
	LinearLayout plusInfoZone;
	private Uri calUri;
	private Handler handler;
	private View mExecuteView;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The "this and following" delete
	 * subtracts it to end a series on the day before the chosen instance.
	 */
	private static final long oneDayMills = 86400000;
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	private DailyCalendarAdapter mAdapter;
	private boolean mUpdateFlg = false;
	private boolean mMonthDayUpdateFlg = false;
	private boolean mAllUpdateFlg = false;
	private View mActionView;
	/**
	 * Static guard that lets only one add, register or today action run at a time.
	 * eventManagementFlgOn sets it; the REGIST_ID dialog's close or cancel and TodayBtnEvent clear
	 * it.
	 */
	public static boolean eventManagementFlg = false;

	private CalendarData mCalendarData;
	private CalendarDataObservable cDataObservable;
	private ColumnNameManager columnNameManager;
	View mDayView;
	/**
	 * Current page as a 1-based number, shared statically. onContentChanged scrolls to page - 1
	 * because ScrollMain pages start at 0, and the search menu sets it to 3.
	 */
	public static int page = 1;
	static int kPage;
	static boolean scrollflag = false;
	int year;
	String[] aDayOfAWeek;
	String[] arrayEventID;
	boolean[] arrayIsTodo;
	String[] arrayMethod;
	String[] monthNameList;
	int month;
	int day;
	int pattern;
	FragmentTransaction YCFTrans;
	YearCalendarFragment YCFragment;
	private boolean isMainView = false;
	MainActivity mMainActivity;
	FragmentTransaction SDFTrans;
	SearchDisplay SDFragment;
	DateStorageInfo Dsi;
	protected Resources mResources;
	MonthlyWeeklyChanger mMWCInstance;
	ScrollMain mScrollMain;
	CalendarModel CModel;
	EleNoteApplication app;
	public List<CalendarData> mCalList;
	private int select_View_id = 0;
	private DesignManager mDesignManager;
	private ViewFlipper mViewChangeFlipper;
	private AnimationHelper mViewChangeAnimHelper;
	private Context mRootContext;

	private static MenuItem reloadItem;

	/**
	 * Widget request carried from an intent's "widget_call_act" extra: 1 means monthly and 2 means
	 * weekly. It is static so that a value taken by the root's onNewIntent reaches the child. The
	 * child resets it to -1 once applied, in onContentChanged.
	 */
	static int byWidgetActNoBefrChk = 0;

	/**
	 * The last ACTION_SEND or ACTION_SEND_MULTIPLE intent. The child hands it to the scroll view
	 * and to MonthlyCalendarFragment.
	 */
	static Intent sharedIntent = null;

	/**
	 * Set when the settings screen is opened from the menu. While it is true, onNewIntent does not
	 * apply widget month/week requests.
	 */
	public static boolean mSettingFlg = false;

	public static boolean mRffilChangedFlg = false;

	/**
	 * A one-shot pair: updateData attaches deletedData to the first "delete" result it handles and
	 * then clears the flag.
	 */
	public static boolean isAnotherDialogDeleted = false;
	public static CalendarData deletedData;

	public static boolean isCalendarViewChangeFlg = false;

	public List<ResolveInfo> list = new ArrayList<ResolveInfo>();
	
	/**
	 * Reset to true before each scroll that a new design view or a new intent triggers.
	 */
	public static boolean firstScroll = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogWriter.d(TAG, "### onCreate ");
		DisplayUtil.initDisplayUtil(this);
		columnNameManager = new ColumnNameManager(this);

		cDataObservable = new CalendarDataObservable();
		
		
		Intent myIntent = getIntent();
		// -1 means the extra is absent. In that case the previous static request is kept rather
		// than overwritten.
		int actNo = myIntent.getIntExtra("widget_call_act",-1);
		LogWriter.d("▲","Main#actNo："+String.valueOf(actNo));
		if(actNo!=-1){
			
			MainActivity.byWidgetActNoBefrChk = actNo;
		}
		
		LogWriter.d("▲","Main："+String.valueOf(MainActivity.byWidgetActNoBefrChk));
		
		if(myIntent.getAction()!=null){
			if(myIntent.getAction().equals(Intent.ACTION_SEND)||myIntent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)){
				sharedIntent = myIntent;
				
			}
		}
		LogWriter.d(TAG,"### byWidgetActNoBefrChk:"+byWidgetActNoBefrChk);
		// Window features must be requested before setContentView, which both branches call later.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		app = (EleNoteApplication) getApplication();
		if (myIntent != null && myIntent.getBooleanExtra("isDesignView", false)) {
			firstScroll = true;
			LogWriter.d(TAG, "onCreate childView");
			mDesignManager = app.getDesignManager(this);
			// Both singletons keep this activity as a listener, so month/week switches and page
			// scrolls come back to changed() and the onPage...Scroll methods.
			mMWCInstance = MonthlyWeeklyChanger.getInstance();
			mMWCInstance.addListener(this);

			mScrollMain = ScrollMain.getInstance();
			mScrollMain.addScrollListener(this);

			CModel = CalendarModel.getInstance();
			CModel.setTodayCalendar();
			mInflater = mDesignManager.getDesignInflater();
			mResourceContext = mDesignManager.getDesignContext();
			mResources = mResourceContext.getResources();
			// DateStorageInfo is the shared channel to the fragments. It gets this activity as
			// context and interface, plus the Handler whose messages arrive in handleMessage.
			// Selection number -1 clears any selected event.
			Dsi = DateStorageInfo.getInstance();
			Dsi.setApplication(app);
			Dsi.setActivityContext(this);

			Dsi.setActivityInterface(this);
			handler = new Handler(this);
			Dsi.setHandler(handler);
			Dsi.setSelectnum(-1);
			// Layout and view ids are resolved by name through the design context, because the
			// active design's resources come from that context rather than from this package's R
			// class.
			int main_activity_layout = mResourceContext.getResources()
					.getIdentifier("main_activity_layout", "layout",
							mResourceContext.getPackageName());
			frame = (LinearLayout) mInflater.inflate(main_activity_layout,
					null);
			// Read before setContentView, whose onContentChanged consumes the static value.
			int widgetActNo = MainActivity.byWidgetActNoBefrChk;

			setContentView(frame);
			
			// A widget request forces the monthly (1) or weekly (2) mode before the pages are
			// built. The static fragment fields receive the same number so their first scroll can
			// honour it.
			if(widgetActNo==1){
				mMWCInstance.setNowMonthWeek(true);
				this.mWidgetCallAct=1;
			}else if(widgetActNo==2){
				mMWCInstance.setNowMonthWeek(false);
				this.mWidgetCallAct=2;
			}
			MonthlyCalendarFragment.byWidgetActNo = widgetActNo;
			WeeklyCalendarFragment.byWidgetActNo = widgetActNo;
			
			LogWriter.d("MainActivity2",String.valueOf(mMWCInstance.isNowMonthWeek()));
			int hsv_main = mResourceContext.getResources().getIdentifier(
					"hsv_main", "id", mResourceContext.getPackageName());
			// The first setContentView ran while horizontalScrollView was still null, so
			// onContentChanged skipped its scroll set-up then. The scroll view is wired here
			// instead.
			DisplayScrollView displayScrollView = (DisplayScrollView) frame
					.findViewById(hsv_main);
			displayScrollView.addScrollListener(this);
			
			displayScrollView.setWidgetActNo(widgetActNo);
			displayScrollView.setActivity(this);
			displayScrollView.setBySendIntentAction(sharedIntent);
			MonthlyCalendarFragment.bySendIntentAction = sharedIntent;
			
			horizontalScrollView = displayScrollView;
			mScrollMain.setHorizontalScrollView(horizontalScrollView);
			mScrollMain.setViewSize(this);
			// ScrollMain builds the paged content around the given scroll view and returns the
			// view to keep. That view is what onContentChanged later hands back to it.
			horizontalScrollView = mScrollMain.createHorizontalView();

			if (savedInstanceState != null) {
				select_View_id = savedInstanceState.getInt("select_calendar");
			}
			// createLayout raises mUpdateFlg, so the first onResume stacks the year fragment.
			// showPlan then handles an "eventID" intent.
			createLayout();
			showPlan(myIntent);
			System.gc();
		} else {
			// Root role: it owns the design manager shared through the application object and the
			// flipper that switches between design views.
			LogWriter.d(TAG, "onCreate mainView");
			isMainView = true;
			mRootContext = this;
			mDesignManager = app.getDesignManager(this, true);
			app.setDesignManager(mDesignManager);
			mDesignManager.getCurrentDesign();
			mDesignManager.getCurrentData().setWindow(getWindow());

			SharedPreferences settings = getSharedPreferences(
					"jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
			boolean isLicensePref = settings.getBoolean("license",
					false);
			// Without the license preference, an ad list made of one entry with that fixed link is
			// discarded and its index reset, so the ads are fetched again.
			if (isLicensePref == false) {
				if (AdView.adsList != null && AdView.adsList.size() == 1) {
					if (AdView.adsList.get(0).getLink()
							.equals("http://ads.example/")) {
						AdView.adsList = null;
						AdView.adIndex = 0;
					}
				}
			}
			LayoutInflater.from(this).inflate(R.layout.main_dummy_layout, null);

			setContentView(R.layout.main_root_layout);

			// Builds "now" as local wall-clock fields read in UTC. The millis are shifted by the
			// raw offset minus the current DST offset, and then the zone is set to UTC. Example:
			// with a raw offset of +9 h and no DST, 00:30 UTC becomes a UTC calendar showing
			// 09:30. A non-zero "selectDate" extra replaces the value.
			long currentMillis = myIntent.getLongExtra("selectDate", 0);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(cal.getTimeInMillis() + cal.getTimeZone().getRawOffset() - cal.get(Calendar.DST_OFFSET));
			cal.setTimeZone(UTC_TIMEZONE);
			if (currentMillis != 0) {
				cal.setTimeInMillis(currentMillis);
			}
			mDesignManager.setNowCal(cal);
			mViewChangeFlipper = (ViewFlipper) findViewById(R.id.viewChangeFlipper);
			mViewChangeAnimHelper = new AnimationHelper(mViewChangeFlipper, 2);
			mDesignManager.setChangeViewFlipper(mViewChangeFlipper,
					mViewChangeAnimHelper);
			mViewChangeAnimHelper.setFlipListener(mDesignManager);
			// Every touch on the flipper goes to the animation helper, and its result decides
			// whether the touch is consumed.
			mViewChangeFlipper.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					boolean ret = mViewChangeAnimHelper.flipWithAnimation(
							mViewChangeFlipper.getCurrentView(), ev,
							mRootContext);
					return ret;
				}
			});
			// The application keeps the flipper and its helper so that other screens can reach the
			// same root views.
			app.setRootAnimHelper(mViewChangeAnimHelper);
			app.setRootViewFlipper(mViewChangeFlipper);

			String design_name = mDesignManager.getCurrentDesignPackage();
			// Design packages whose name contains "calendarview" are opened with changeView. Any
			// other design is opened as a refill with the design id as a string and index 0. Both
			// first clear the flipper.
			if (design_name.indexOf("calendarview") != -1) {
				mViewChangeFlipper.removeAllViews();
				mDesignManager.changeView(mDesignManager.getCurrentData()
						.getId());
			} else {
				mViewChangeFlipper.removeAllViews();
				mDesignManager.changeRefill(
						"" + mDesignManager.getCurrentData().getId(), 0);

			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) { 
		Intent myIntent = intent;
		if (this
				.getLocalActivityManager()
				.getActivity(mDesignManager.getCurrentData().getActId()) == this
				|| this
						.getLocalActivityManager()
						.getActivity(
								mDesignManager.getCurrentData().getActId()) == null) {
			LogWriter.d("☆彡", "onNewIntent");
			
			int actNo = myIntent.getIntExtra("widget_call_act", -1);
			LogWriter.d("▲","onNewIntent："+String.valueOf(actNo));
			if(actNo!=-1){
				
				MainActivity.byWidgetActNoBefrChk = actNo;
			}
			
			if(myIntent.getAction()!=null){
				if(myIntent.getAction().equals(Intent.ACTION_SEND)||myIntent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)){
					sharedIntent = myIntent;
				}
			}
			
			// The mode is remembered before the widget request is applied, so the pages are
			// rebuilt only when the request actually changes monthly to weekly or back.
			boolean monthWeek = mMWCInstance.isNowMonthWeek();
			
			if(MainActivity.byWidgetActNoBefrChk==1&&!mSettingFlg){
				LogWriter.d("MainActivity2","1："+String.valueOf(monthWeek));
				mMWCInstance.setNowMonthWeek(true);
				if(monthWeek!=mMWCInstance.isNowMonthWeek()){
					goMonthOrWeekly(true);
				}
				
			}else if(MainActivity.byWidgetActNoBefrChk == 2&&!mSettingFlg){
				LogWriter.d("MainActivity2","2："+String.valueOf(monthWeek));
				mMWCInstance.setNowMonthWeek(false);
				if(monthWeek!=mMWCInstance.isNowMonthWeek()){
					goMonthOrWeekly(true);
				}
				
			}
			
			// After showing any requested plan, the widget number goes to the scroll view and
			// firstScroll is reset. The fragment for the current mode then performs the scroll.
			showPlan(intent);
			int hsv_main = mResourceContext.getResources().getIdentifier(
					"hsv_main", "id", mResourceContext.getPackageName());
			DisplayScrollView displayScrollView = (DisplayScrollView) frame
					.findViewById(hsv_main);
			displayScrollView.setWidgetActNo(MainActivity.byWidgetActNoBefrChk);
			firstScroll = true;
			if(!mMWCInstance.isNowMonthWeek()){
				WeeklyCalendarFragment.scroll(this);
			}else{
					
					MonthlyCalendarFragment.scroll(this);
			}
		} else {
			((MainActivity) this.getLocalActivityManager().getActivity(
					mDesignManager.getCurrentData().getActId()))
					.onNewIntent(intent);
		}
	}

	@Override
	public void onContentChanged() {
		LogWriter.d(TAG, " onMainContentChanged this=" + Integer.toHexString(this.hashCode()));

		if (this
				.getLocalActivityManager()
				.getActivity(mDesignManager.getCurrentData().getActId()) != this
				&& this
						.getLocalActivityManager()
						.getActivity(
								mDesignManager.getCurrentData().getActId()) != null) {
			this.getLocalActivityManager().getActivity(
					mDesignManager.getCurrentData().getActId())
					.onContentChanged();
		}
		if (!isMainView) {

			if (horizontalScrollView != null) {
				mScrollMain.setHorizontalScrollView(horizontalScrollView);
				mScrollMain.setViewSize(this);
				mScrollMain.addScrollListener(this);
				horizontalScrollView = mScrollMain.createHorizontalView();
				mScrollMain.scrollToPage(this, MainActivity.page - 1);
			}
			if (ScrollMain.getInstance().getScrollPage() == 0) {
				Dsi.getmYCF();
				YearCalendarFragment.isStartReadTask = true;
			}
			this.getSharedPreferences(
					"jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
			
			LogWriter.d("▲","byWidgetActNoBefrChk："+String.valueOf(byWidgetActNoBefrChk));
			// Clearing the value to -1 here means later onResume or onNewIntent calls see no
			// pending request until a new widget intent arrives.
			if(byWidgetActNoBefrChk==1){
				LogWriter.d("MainAct","1");
				mMWCInstance.setNowMonthWeek(true);
				byWidgetActNoBefrChk=-1;
			}else if(byWidgetActNoBefrChk == 2){
				LogWriter.d("MainAct","2");
				mMWCInstance.setNowMonthWeek(false);
				byWidgetActNoBefrChk=-1;
			}else{
				LogWriter.d("MainAct","3");
			}
			

			CalendarResources mResource = CalendarResources.getInstance();
			mResource.setContext(getApplicationContext(), app
					.getDesignManager(this).getDesignContext());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		mPauseFlg = false;
		LogWriter.d("TAG", "scrollflag = " + scrollflag);
		if (isMainView) {

			SharedPreferences settings = getSharedPreferences(
					"jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
			boolean isLicensePref = settings.getBoolean("license",
					false);
			if (isLicensePref == false && AdView.getFlg == false) {
				if (AdView.adsList != null && AdView.adsList.size() == 1) {
					if (AdView.adsList.get(0).getLink()
							.equals("http://ads.example/")) {
						AdView.adIndex = 0;
						AdView adView = new AdView(getApplicationContext());
						adView.reloadAdView();
					}
				}
			}
		} else {
			String location = null;
			
			// Only one of the three update flags is handled per resume, in the order mUpdateFlg,
			// mAllUpdateFlg, mMonthDayUpdateFlg. Any flag that was not handled stays set for a
			// later resume.
			if (mUpdateFlg) {
				if(MainActivity.byWidgetActNoBefrChk == 1){
					mMWCInstance.setNowMonthWeek(true);
					this.mWidgetCallAct=1;
				}else if(MainActivity.byWidgetActNoBefrChk == 2){
					mMWCInstance.setNowMonthWeek(false);
					this.mWidgetCallAct=2;
				}
				stackAYearCalender(year, month, day);
				
				
				mUpdateFlg = false;
			} else if (mAllUpdateFlg) {
				LogWriter.d("▲", "オールアップデート");
				stackAYearCalender(year, month, day);
				reloadAllCalendar();
				mAllUpdateFlg = false;
			} else if (mMonthDayUpdateFlg) {
				reloadAllCalendar();
				mMonthDayUpdateFlg = false;
			}if (reloadItem != null) {
				location = getLocation();
				LogWriter.d(TAG, "location:" + location);
				// The reload item is visible only for the "google" location, and this path only
				// ever enables it. It is enabled when at least one account has type
				// GOOGLE_ACCOUNT_NAME; with no accounts, its enabled state is left as it was.
				if (location.equals("google")) {
					LogWriter.d(TAG, "reload true");
					reloadItem.setVisible(true);
					AccountManager am = AccountManager.get(this);
					Account[] accounts = am.getAccounts();
					boolean actflg = false;
					int actsize = accounts.length;
					if (actsize > 0) {
						for (int i = 0; i < actsize; i++) {
							LogWriter.d(TAG,
									"accounts type = " + accounts[i].type);
							if (accounts[i].type
									.equals(GOOGLE_ACCOUNT_NAME)) {
								actflg = true;
								break;
							}
						}
						if (actflg) {
							reloadItem.setEnabled(true);
						}
					}
				} else {
					LogWriter.d(TAG, "reload false");
					reloadItem.setVisible(false);
				}
			}
		}
		LogWriter.d(TAG, "onResume End ");
	}

	@Override
	public void onPause() {
		super.onPause();
		mPauseFlg = true;
		LogWriter.d(TAG, "onPause START ");

		scrollflag = false;

		if (mReceiver != null) {

			getContentResolver().cancelSync(calUri);
			unregisterReceiver(mReceiver);
			changeCalendarIcon(mReceiver.menuitem);
			mReceiver = null;
		}
		LogWriter.d(TAG, "onPause END");
	}

	/**
	 * Finds the design's buttons by resource name and gives the four memo buttons the fixed ids
	 * 0–3. onClick then passes that id as "tabId". setSaveEnabled(false) keeps these renumbered
	 * views out of view-state saving, which is keyed by id.
	 */
	private void createLayout() {

		int plus_info = mResourceContext.getResources().getIdentifier(
				"plus_info", "id", mResourceContext.getPackageName());
		plusInfoZone = (LinearLayout) frame.findViewById(plus_info);

		int todo_btn = mResourceContext.getResources().getIdentifier(
				"todo_btn", "id", mResourceContext.getPackageName());
		Button todoBtn = (Button) frame.findViewById(todo_btn);
		todoBtn.setOnClickListener(this);
		todoBtn.setSaveEnabled(false);
		todoBtn.setId(TODO_BUTTON_ID);

		int textmemo_btn = mResourceContext.getResources().getIdentifier(
				"textmemo_btn", "id", mResourceContext.getPackageName());
		Button textMemoBtn = (Button) frame.findViewById(textmemo_btn);
		textMemoBtn.setOnClickListener(this);
		textMemoBtn.setSaveEnabled(false);
		textMemoBtn.setId(TEXT_BUTTON_ID);

		int photomemo_btn = mResourceContext.getResources().getIdentifier(
				"photomemo_btn", "id", mResourceContext.getPackageName());
		Button photoMemoBtn = (Button) frame.findViewById(photomemo_btn);
		photoMemoBtn.setOnClickListener(this);
		photoMemoBtn.setSaveEnabled(false);
		photoMemoBtn.setId(PHOTO_BUTTON_ID);

		int voicememo_btn = mResourceContext.getResources().getIdentifier(
				"voicememo_btn", "id", mResourceContext.getPackageName());
		Button voiceMemoBtn = (Button) frame.findViewById(voicememo_btn);
		voiceMemoBtn.setOnClickListener(this);
		voiceMemoBtn.setSaveEnabled(false);
		voiceMemoBtn.setId(VOICE_BUTTON_ID);


		int regist_btn = mResourceContext.getResources().getIdentifier(
				"regist_btn", "id", mResourceContext.getPackageName());
		ImageButton registBtn = (ImageButton) frame.findViewById(regist_btn);
		registBtn.setOnClickListener(new RegistBtnEvent());

		int today_btn = mResourceContext.getResources().getIdentifier(
				"today_btn", "id", mResourceContext.getPackageName());
		ImageButton todayBtn = (ImageButton) frame.findViewById(today_btn);
		todayBtn.setOnClickListener(new TodayBtnEvent());

		// This makes the first onResume build the year fragment.
		mUpdateFlg = true;
		LogWriter.d(TAG, "mUpdateFlg true1 throw");

		// The arrow and tab handlers use ScrollMain's 0-based page indexes: 0 for the year page, 1
		// for the month or week page, 2 for the day and details page.
		int yearArrowID = mResourceContext.getResources().getIdentifier(
				"year_arrow_view", "id", mResourceContext.getPackageName());
		ImageView yearArrowView = (ImageView) frame.findViewById(yearArrowID);
		yearArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollMain.scrollToPage(MainActivity.this, 1);
			}
		});

		int monthArrowID = mResourceContext.getResources().getIdentifier(
				"month_arrow_view", "id", mResourceContext.getPackageName());
		ImageView monthArrowView = (ImageView) frame.findViewById(monthArrowID);
		monthArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollMain.scrollToPage(MainActivity.this, 0);
			}
		});

		int monthweekArrowID = mResourceContext.getResources().getIdentifier(
				"month_or_weekly_tab_view", "id",
				mResourceContext.getPackageName());
		ImageView monthweekArrowView = (ImageView) frame
				.findViewById(monthweekArrowID);
		monthweekArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollMain.scrollToPage(MainActivity.this, 1);
			}
		});

		int event_tab = mResourceContext.getResources().getIdentifier(
				"event_tab", "id", mResourceContext.getPackageName());
		ImageButton eventTab = (ImageButton) frame.findViewById(event_tab);
		eventTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollMain.scrollToPage(MainActivity.this, 2);
			}
		});

		int eventArrowID = mResourceContext.getResources().getIdentifier(
				"event_tab_view", "id", mResourceContext.getPackageName());
		ImageView eventArrowView = (ImageView) frame.findViewById(eventArrowID);
		eventArrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler also sets view id -1 in CalendarFlipManager before scrolling,
				// unlike the event tab.
				CalendarFlipManager.getInstance().setmViewId(-1);
				mScrollMain.scrollToPage(MainActivity.this, 2);
			}
		});
	}

	/**
	 * Child only. The refresh flag lives on the parent (root) activity. When it is set, the new
	 * year fragment starts its read task and the flag is cleared. The fragment then replaces the
	 * "the_year_frag" container.
	 */
	private void stackAYearCalender(int year, int month, int day) {
		if (!isMainView) {
			
			YCFragment = new YearCalendarFragment();
			refreshFlg = ((MainActivity) getParent()).isRefreshFlg();
			if(refreshFlg){
				YCFragment.startReadTask();
				((MainActivity) getParent()).setRefreshFlg(false);
			}
			YCFTrans = getFragmentManager().beginTransaction();
			int the_year_frag = mResources.getIdentifier("the_year_frag", "id",
					mResourceContext.getPackageName());
			YCFTrans.replace(the_year_frag, YCFragment);
			// commitAllowingStateLoss lets this run even after the activity state has been saved,
			// at the cost of the transaction possibly not being restored.
			YCFTrans.commitAllowingStateLoss();
			YCFragment = null;
			YCFTrans = null;
		}
	}

	/**
	 * In the root, the transaction is made on the current child's fragment manager, because the
	 * year container lives in the child's layout.
	 */
	public void stackYearCalender(boolean flg) {
		YCFragment = new YearCalendarFragment();
		if (isMainView) {
			Activity act = this.getLocalActivityManager().getActivity(
					mDesignManager.getCurrentData().getActId());
			YCFTrans = act.getFragmentManager().beginTransaction();
		} else {
			YCFTrans = getFragmentManager().beginTransaction();
		}
		int the_year_frag = mResources.getIdentifier("the_year_frag", "id",
				mResourceContext.getPackageName());
		YCFTrans.replace(the_year_frag, YCFragment);
		YCFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		YCFTrans.commitAllowingStateLoss();
		YCFTrans = null;
	}

	@Override
	public void onClick(View v) {
		if (!eventManagementFlg) {
			eventManagementFlgOn();
			Intent intent = new Intent(this, TranslucentActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("tabId", v.getId());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LogWriter.d(TAG, "onAnimationEnd START isMain=" + isMainView + " Anima="
				+ animation);
		Intent intent = new Intent(this, PlusInfoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this
				.getLocalActivityManager()
				.getActivity(mDesignManager.getCurrentData().getActId()) == this
				|| this
						.getLocalActivityManager()
						.getActivity(
								mDesignManager.getCurrentData().getActId()) == null) {
			LogWriter.d(TAG, "onCreateOptionsMenu START isMain=" + isMainView);
			getMenuInflater().inflate(R.menu.action, menu);

			reloadItem = menu.findItem(R.id.menu_reload);
			String location = getLocation();
			if (location.equals("google")) {
				reloadItem.setVisible(true);
				AccountManager am = AccountManager.get(this);
				Account[] accounts = am.getAccounts();
				boolean actflg = false;
				int actsize = accounts.length;
				if (actsize > 0) {
					for (int i = 0; i < actsize; i++) {
						LogWriter.d(TAG,
								"accounts type = " + accounts[i].type);
						if (accounts[i].type.equals(GOOGLE_ACCOUNT_NAME)) {
							actflg = true;
							break;
						}
					}
					if (actflg) {
						reloadItem.setEnabled(true);
					}
				}
			} else {
				reloadItem.setVisible(false);
			}
			ImageView imagelayout = (ImageView) menu.findItem(R.id.menu_view)
					.getActionView();
			imagelayout.setBackgroundResource(R.drawable.menu_button_view);
			// On the view button, a long press opens the design chooser; a tap raises both
			// view-change flags and flips the design up.
			imagelayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					LogWriter.d(TAG, "### onLong");
					mDesignManager.showDesignChangeDialog();
					return true;
				}
			});
			imagelayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogWriter.d(TAG, "### onClick");
					isCalendarViewChangeFlg = true;
					mRffilChangedFlg = true;
					mDesignManager.onUpFlip();
				}
			});
			return true;
		}
		return this.getLocalActivityManager()
				.getActivity(mDesignManager.getCurrentData().getActId())
				.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		LogWriter.d(TAG, "onOptionsItemSelected START isMain=" + isMainView
				+ " Item=" + item.getItemId());
		if (this
				.getLocalActivityManager()
				.getActivity(mDesignManager.getCurrentData().getActId()) != this
				&& this
						.getLocalActivityManager()
						.getActivity(
								mDesignManager.getCurrentData().getActId()) != null) {
			return this
					.getLocalActivityManager()
					.getActivity(
							mDesignManager.getCurrentData().getActId())
					.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		// SETTING as the request code makes onActivityResult restore scrolling and ask the root to
		// refresh the year view.
		case R.id.menu_setting:
			mSettingFlg = true;
			Intent intent1 = new Intent(this, SettingActivity.class);
			startActivityForResult(intent1,SETTING);
			break;
		case R.id.menu_reload:
			String location = getLocation();
			if (location.equals("google")) {
				String urString;
				// SDK levels below 8 use the older calendar authority.
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					urString = "content://calendar/";
				} else {
					urString = "content://com.android.calendar/";
				}

				calUri = Uri.parse(urString);
				AccountManager am = AccountManager.get(this);
				Account[] accounts = am.getAccounts();
				// isConnecting shows its own toast when offline. If offline, any running sync on
				// calUri is cancelled instead.
				if (isConnecting()) {
					boolean actflg = false;
					int actsize = accounts.length;
					if (actsize > 0) {
						for (int i = 0; i < actsize; i++) {
							LogWriter.d(TAG,
									"accounts type = " + accounts[i].type);
							if (accounts[i].type
									.equals(GOOGLE_ACCOUNT_NAME)) {
								actflg = true;
								break;
							}
						}
						// A sync is started only if an account of type GOOGLE_ACCOUNT_NAME exists
						// and at least one group of the current design has an access level of 600
						// or more. Otherwise the "no group" toast is shown and the item is
						// consumed.
						if (!actflg) {
							Context con = getApplicationContext();
							Toast oToast = Toast.makeText(con, con.getString(R.string.no_group), Toast.LENGTH_LONG);
							oToast.show();
							return true;
						}

						int count = 0;
						for (DesignManager.CalendarGroup calGroup : mDesignManager
								.getCurrentData().getGroupList()) {
							if (calGroup.getAccess_level() >= 600) {
								count++;
							}
						}
						if (count == 0) {
							Context con = getApplicationContext();
							Toast oToast = Toast.makeText(con, con.getString(R.string.no_group), Toast.LENGTH_LONG);
							oToast.show();
							return true;
						}
						// Forced, download-only sync ("force" true, "upload" false). The receiver
						// registered just before it watches SYNC_STATE_CHANGED. The item shows an
						// animated icon and stays disabled until changeCalendarIcon restores it.
						Bundle extras = new Bundle();
						extras.putBoolean("force", true);
						extras.putBoolean("upload", false);
						if (mReceiver != null) {
							unregisterReceiver(mReceiver);
						}
						mReceiver = new ReloadReceiver(this, this, item);

						IntentFilter filter = new IntentFilter();
						filter.addAction("android.intent.action.SYNC_STATE_CHANGED");
						registerReceiver(mReceiver, filter);
						getContentResolver().startSync(calUri, extras);

						item.setIcon(createCalenderSyncIcon());
						((AnimationDrawable) item.getIcon()).start();


						item.setEnabled(false);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.acount_unregist, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					getContentResolver().cancelSync(calUri);
				}
			} else {
				// Outside the "google" location there is nothing to reload, so a dialog explains
				// the sync option instead.
				showDialog(SYNC_ID);
			}
			break;
		case R.id.menu_home:
			// Both the home and help items ask for confirmation before opening a URL string
			// resource with ACTION_VIEW.
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_velbemex_sight)
					.setMessage(R.string.onLineDialog)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(getString(
															R.string.velbemex_url)));
									startActivity(intent);
								}
							}).setNegativeButton(R.string.no, null).create()
					.show();
			break;
		case R.id.menu_help:
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_help)
					.setMessage(R.string.onLineDialog)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(getString(
															R.string.manual_url)));
									startActivity(intent);
								}
							}).setNegativeButton(R.string.no, null).create()
					.show();
			break;
		case R.id.menu_version:
			Intent i = new Intent(this, VersionInfoActivity.class);
			startActivity(i);
			break;
		case R.id.menu_refill:
			mRffilChangedFlg = true;
			Intent intent = new Intent(this, RefillViewActivity.class);
			startActivity(intent);
			break;
		case R.id.menu_app_list:
			startActivity(new Intent(this, AppListDialog.class));
			break;
		case R.id.menu_search:
			// Search moves to page 3, builds a fresh search fragment and hides the event tab.
			page = 3;
			stackSearchDisplayCreate(true);
			onPageFiveScroll();
			break;
		}
		// kPage follows page after every item handled here, except the reload paths that return
		// early.
		kPage = page-1;
		return true;
	}

	/**
	 * Skipped while paused, so fragment transactions are not started from a paused activity.
	 */
	public void createReload() {
		if (!mPauseFlg) {
			stackYearCalender(true);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		mWeekly = null;
		Bundle bundle = new Bundle();
		bundle = msg.getData();
		int id = bundle.getInt("id");
		switch (id) {
		case TODO_BUTTON_ID:
			event_id = bundle.getInt("event_id");
			str = bundle.getStringArray("Extra str");
			break;
		case 1:
			DialogYear = bundle.getInt("Year str");
			DialogMonth = bundle.getInt("Month str");
			DialogDay = bundle.getInt("Day str");
			break;
		case 2:
			DialogYear = bundle.getInt("Year str");
			DialogMonth = bundle.getInt("Month str");
			DialogDay = bundle.getInt("Day str");
			break;
		case COPY_ID:
			event_id = bundle.getInt("event_id");
			start_day = bundle.getLong("start_day");
			select_View_id = bundle.getInt("select_calendar");
			break;
		case DELETE_ID:
			event_id = bundle.getInt("event_id");
			start_day = bundle.getLong("start_day");
			// showDialog reuses the dialog it built earlier for an id. Removing it here makes
			// onCreateDialog build a new delete dialog for the event just stored.
			removeDialog(DELETE_ID);
			break;
		case 7:
			mWeekly = (WeeklyCalendarFragmentView.LongTouchLayout) msg.obj;
			break;
		}
		sendDialog(id);
		return true;
	}

	private void sendDialog(int errorId) {
		showDialog(errorId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LogWriter.d(TAG, "onCreateDialog START isMain=" + isMainView + " ID="
				+ id);
		Dialog dialog = super.onCreateDialog(id);
		mId = id;
		mResourceContext = mDesignManager.getDesignContext();
		mResources = mResourceContext.getResources();
		AlertDialog.Builder Alertdialog;

		switch (id) {

		case TODO_BUTTON_ID:
			Alertdialog = new AlertDialog.Builder(this);
			Alertdialog.setTitle(R.string.INFORMATION);
			Alertdialog.setItems(str, mDragDropListView);
			dialog = Alertdialog.create();
			break;
		case BEGIN_DATE_DIALOG_ID:
			// The date fields come from the last id 1 or 2 message. onPrepareDialog resets them
			// when the cached dialog is shown again.
			beginDateDialog = new DatePickerDialog(this, mStart, DialogYear,
					DialogMonth, DialogDay);
			beginDateDialog.onCreatePanelView(DialogYear);
			beginDateDialog.onCreatePanelView(DialogMonth);
			beginDateDialog.onCreatePanelView(DialogDay);
			dialog = beginDateDialog;
			break;
		case END_DATE_DIALOG_ID:
			endDateDialog = new DatePickerDialog(this, mEnd, DialogYear,
					DialogMonth, DialogDay);
			endDateDialog.onCreatePanelView(DialogYear);
			endDateDialog.onCreatePanelView(DialogMonth);
			endDateDialog.onCreatePanelView(DialogDay);
			dialog = endDateDialog;
			break;
		case COPY_ID:
			Alertdialog = new AlertDialog.Builder(this);
			Alertdialog.setTitle(R.string.ReplicaTitle);
			Alertdialog.setMessage(R.string.ReplicaDialogTitle);
			Alertdialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Opens the plan editor in replica mode for the stored event and start
							// day. Its result comes back under COPY_ID.
							Intent intent = new Intent(getBaseContext(),
									CalendarEditPlanActivity.class);
							intent.putExtra("select_id", event_id);

							intent.putExtra("select_day_start", start_day);
							intent.putExtra("select_calendar", select_View_id);
							intent.putExtra("isEdit", false);
							intent.putExtra("isReplica", true);
							startActivityForResult(intent, COPY_ID);
						}
					});
			Alertdialog.setNegativeButton(R.string.no, null);
			dialog = Alertdialog.create();
			break;
		case DELETE_ID:
			// The prepare field is created here and reused by thisDeleteExecute and
			// afterDeleteExecute, so those need this dialog to have been built first. A non-null
			// rrule marks a repeating event and leads to the three-choice list.
			prepare = new PrepareEventData(getApplicationContext());
			prepare.setEvent_id(event_id);
			prepare.setSelect_day(start_day);
			prepare.execute();
			super.onCreateDialog(id);
			if (prepare.getRrule() != null) {
				CharSequence[] items = getResources().getStringArray(
						R.array.planDeleteArray);
				AlertDialog.Builder Alertdialog2 = new AlertDialog.Builder(this);
				Alertdialog2.setTitle(R.string.planDeleteTitle);
				Alertdialog2.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								AlertDialog.Builder Alertdialog = null;
								// Choice 0 deletes only this occurrence and choice 2 deletes this
								// and later ones, both reporting update type 1. Choice 1 deletes
								// the whole series with type 2. Each reads the event's times
								// before deleting, because the row may be gone afterwards.
								switch (item) {
								case 0:
									Alertdialog = new AlertDialog.Builder(
											MainActivity.this)
											.setTitle(R.string.planDeleteTitle)
											.setMessage(R.string.DeleteMessage)
											.setPositiveButton(R.string.delete,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

															CalendarData deletedScheduleData = getDeletedEventTime();
															thisDeleteExecute();
															removeDialog(mId);

															Dsi.setSelectnum(-1);

															deleteEvent(
																	event_id, 1,
																	deletedScheduleData);
														}
													})
											.setNegativeButton(R.string.cancel,
													null);
									break;
								case 1:
									Alertdialog = new AlertDialog.Builder(
											MainActivity.this)
											.setTitle(R.string.planDeleteTitle)
											.setMessage(R.string.DeleteMessage)
											.setPositiveButton(R.string.delete,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															CalendarData deletedScheduleData = getDeletedEventTime();
															allDeleteExecute();
															removeDialog(mId);
															Dsi.setSelectnum(-1);
															deleteEvent(
																	event_id, 2,
																	deletedScheduleData);
														}
													})
											.setNegativeButton(R.string.cancel,
													null);
									break;
								case 2:
									Alertdialog = new AlertDialog.Builder(
											MainActivity.this)
											.setTitle(R.string.planDeleteTitle)
											.setMessage(R.string.DeleteMessage)
											.setPositiveButton((R.string.delete),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															CalendarData deletedScheduleData = getDeletedEventTime();
															afterDeleteExecute();
															removeDialog(mId);
															Dsi.setSelectnum(-1);
															deleteEvent(
																	event_id, 1,
																	deletedScheduleData);
														}
													})
											.setNegativeButton(R.string.cancel,
													null);
									break;
								}
								AlertDialog alertdialog = Alertdialog.create();
								alertdialog.show();
							}
						});
				dialog = Alertdialog2.create();
				break;
			} else {
				// A single event always takes the delete-all path and reports update type 2.
				// Unlike the repeating cases, it leaves the Dsi selection number unchanged here;
				// deleteEvent resets it to -1.
				AlertDialog.Builder Alertdialog3 = new AlertDialog.Builder(this)
						.setTitle(R.string.planDeleteTitle)
						.setMessage(R.string.DeleteMessage)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										CalendarData deletedScheduleData = getDeletedEventTime();
										allDeleteExecute();
										removeDialog(mId);
										deleteEvent(event_id, 2,
												deletedScheduleData);
									}
								}).setNegativeButton(R.string.cancel, null);
				dialog = Alertdialog3.create();
				break;
			}

		case REGIST_ID:
			Alertdialog = new AlertDialog.Builder(this);
			Alertdialog.setTitle(R.string.tag_calendar_group);
			Alertdialog.setMessage(R.string.alert_not_regist_group);
			// Both closing and cancelling clear eventManagementFlg, which RegistBtnEvent set
			// before opening this dialog.
			Alertdialog.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							eventManagementFlg = false;
						}
					});
			Alertdialog.setCancelable(true);
			dialog = Alertdialog.create();
			dialog.setOnCancelListener(new ResistDialogCancel());
			break;
		case YEAR_ID:
			// These cases show DateUtilDialog directly. The day view's tag, set through
			// setYearListener, must be a millisecond string; a non-numeric tag throws
			// NumberFormatException. The value returned is what super.onCreateDialog gave.
			DateUtilDialog yearDialog = new DateUtilDialog(this, Long.parseLong((String) mDayView
					.getTag()), cDataObservable, mResourceContext);
			yearDialog.show();
			break;
		case VIEW_CHANGE:
			DateUtilDialog viewDialog = new DateUtilDialog(this, Long.parseLong((String) mDayView
					.getTag()), cDataObservable, mResourceContext);
			viewDialog.show();
			break;
		case SYNC_ID:
			Alertdialog = new AlertDialog.Builder(this);
			Alertdialog.setTitle(R.string.menu_sync);
			Alertdialog.setMessage(R.string.action_sync_daialog);
			Alertdialog.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			Alertdialog.setCancelable(true);
			dialog = Alertdialog.create();
			break;
		case INFO_LONG_DLG_ID:
			// The info dialogs work on the list view and the view set through
			// setSelectExecuteView.
			CharSequence[] items = { getResources().getString(R.string.delete) };
			AlertDialog.Builder Alertdialog4 = new AlertDialog.Builder(this)
					.setTitle(R.string.InfoLongClickTitle).setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									mDragDropListView
											.infoDeleteExecute(mExecuteView);
								}
							});
			dialog = Alertdialog4.create();
			break;
		case INFO_EDIT_PHOTO_ID:
			AlertDialog.Builder Alertdialog5 = new AlertDialog.Builder(this);
			dialog = mDragDropListView.infoEditPhotoExecute(Alertdialog5,
					INFO_EDIT_PHOTO_ID).create();
			break;
		case INFO_EDIT_VOICE_ID:
			AlertDialog.Builder Alertdialog6 = new AlertDialog.Builder(this);
			dialog = mDragDropListView.infoEditVoiceExecute(Alertdialog6,
					INFO_EDIT_VOICE_ID).create();
			break;
		}

		return dialog;
	}

	private PrepareEventData prepare;

	/**
	 * Announces the deletion to observers with the given update type and the row read before
	 * deleting. It then clears the selection, rebuilds the details page and starts a forced
	 * download sync, whatever the save location.
	 */
	private void deleteEvent(int id, int updateType, CalendarData deletedScheduleData) {

		CalendarDataUpdateState updateState = new CalendarDataUpdateState();
		updateState.setTODO(false);
		updateState.setUpdateData(id);
		updateState.setUpdateState(updateType);
		updateState.setDeletedScheduleData(deletedScheduleData);
		cDataObservable.notifyObservers(updateState);
		Dsi.setPosition(-1);
		Dsi.setSelectnum(-1);

		reloadDetailsSchedule();

		String urString;
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			urString = "content://calendar/";
		} else {
			urString = "content://com.android.calendar/";
		}

		Uri calUri = Uri.parse(urString);
		Bundle extras = new Bundle();
		extras.putBoolean("force", true);
		extras.putBoolean("upload", false);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = new ReloadReceiver(this, this, reloadItem);
		registerReceiver(mReceiver, new IntentFilter("android.intent.action.SYNC_STATE_CHANGED"));
		getContentResolver().startSync(calUri, extras);

	}

	/**
	 * The same sync as deleteEvent, but observers are not notified here; the adapter held by
	 * DateStorageInfo is refreshed directly, when there is one.
	 */
	private void editEvent() {
		Dsi.setPosition(-1);
		mAdapter = Dsi.getAdapter();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		reloadDetailsSchedule();

		String urString;
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			urString = "content://calendar/";
		} else {
			urString = "content://com.android.calendar/";
		}

		Uri calUri = Uri.parse(urString);
		Bundle extras = new Bundle();
		extras.putBoolean("force", true);
		extras.putBoolean("upload", false);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = new ReloadReceiver(this, this, reloadItem);
		registerReceiver(mReceiver, new IntentFilter("android.intent.action.SYNC_STATE_CHANGED"));
		getContentResolver().startSync(calUri, extras);

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		LogWriter.d(TAG, "onPrepareDialog START isMain=" + isMainView + " ID="
				+ id);
		switch (id) {
		case BEGIN_DATE_DIALOG_ID:
			beginDateDialog.updateDate(DialogYear, DialogMonth, DialogDay);
			break;
		case END_DATE_DIALOG_ID:
			endDateDialog.updateDate(DialogYear, DialogMonth, DialogDay);
			break;
		}
	}


	/**
	 * Each call builds a new SearchDisplay wired to this activity's scroll listener, Handler and
	 * search interface, placed in "the_frag5". The date dialogs are removed because they hold the
	 * start/end listeners from the moment they were built, and the new fragment supplies new ones
	 * through setStartEndListener.
	 */
	public void stackSearchDisplayCreate(boolean flg) {
		if (SDFragment != null) {
			SDFTrans.remove(SDFragment);
			SDFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			removeDialog(BEGIN_DATE_DIALOG_ID);
			removeDialog(END_DATE_DIALOG_ID);
		}
		SDFragment = new SearchDisplay();
		SDFragment.addScrollListener(this);
		SDFragment.setHandler(handler);
		SDFragment.setSearchInterface(this);
		SDFragment.setFlg(flg);
		SDFTrans = getFragmentManager().beginTransaction();
		SDFTrans.replace(mResourceContext.getResources().getIdentifier(
				"the_frag5", "id", mResourceContext.getPackageName()),
				SDFragment);
		SDFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		SDFTrans.commitAllowingStateLoss();
	}

	/**
	 * Removing the two date dialogs means the next search builds them with fresh listeners.
	 */
	public void SearchDisplayDelete() {
		if (SDFragment != null) {
			SDFTrans.remove(SDFragment);
			SDFTrans.replace(mResourceContext.getResources().getIdentifier(
					"the_frag5", "id", mResourceContext.getPackageName()),
					SDFragment);
			SDFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			removeDialog(BEGIN_DATE_DIALOG_ID);
			removeDialog(END_DATE_DIALOG_ID);
		}
	}

	@Override
	public void setDropListener(DragDropListView ddlv) {
		mDragDropListView = ddlv;
	}

	@Override
	public void setStartActivityForResult(Intent intent, int id) {
		startActivityForResult(intent, id);
	}

	/**
	 * On the root instance, the child raises this through getParent after settings return, and
	 * stackAYearCalender reads and clears it.
	 */
	private boolean refreshFlg = false;
	
	@Override
	final protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogWriter.d(TAG, "onActivityResult START isMain=" + isMainView
				+ " requestCode = " + requestCode + " resultCode = "
				+ resultCode + " data=" + data);

		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String str = bundle.getString("retStr");
				if (str != null && str.equals("Cancel")) {
					if ((requestCode == EDIT || requestCode == COPY_ID)
							&& resultCode == RESULT_OK) {
						LogWriter.d(TAG, "onActivityResult mMonthDayUpdateFlg true");
						mMonthDayUpdateFlg = true;
						return;
					}
				}
			}
		}

		if (requestCode == COPY_ID && resultCode == RESULT_OK) {
			LogWriter.d(TAG, "onActivityResult 1 if throw");
			editEvent();
			updateData(data);
			
			
		} else if (requestCode == COPY_ID) {
			LogWriter.d(TAG, "onActivityResult 2 if throw");
			mUpdateFlg = true;
			LogWriter.d(TAG, "mUpdateFlg true2 throw");
		} else if (requestCode == 1
				&& (resultCode == EDIT || resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
			LogWriter.d(TAG, "onActivityResult 3 if throw");
			mMonthDayUpdateFlg = true;
			updateData(data);
			// A to-do flow returning under request code 1 clears its selection and the to-do
			// marker, so the details page does not show the to-do afterwards.
			if (DateStorageInfo.getInstance().isTodo()) {
				DateStorageInfo.getInstance().setSelectnum(-1);
				DateStorageInfo.getInstance().setTodo(false);
			}

			reloadDetailsSchedule();
		} else if (requestCode == EDIT && resultCode == RESULT_OK) {
			LogWriter.d(TAG, "onActivityResult 4 if throw");
			editEvent();
			updateData(data);
			reloadMonthlyWeeklyCalendar(true);
		} else if (requestCode == SCHEDULEREGIST) {
			LogWriter.d(TAG, "onActivityResult 5 if throw");
			editEvent();
			updateData(data);
		} else if (requestCode == SETTING) {
			// Returning from settings turns scrolling back on and asks the root to refresh the
			// year view. Only RESULT_OK rebuilds the design and marks a full update for the next
			// onResume.
			scrollflag = true;
			LogWriter.d(TAG, "onActivityResult 6 if throw");
			((MainActivity)this.getParent()).setRefreshFlg(true);
			if (resultCode == RESULT_OK) {
				mDesignManager.refreshView();
				mUpdateFlg = true;
				LogWriter.d(TAG, "mUpdateFlg true3 throw");
			}

		} else if (requestCode == VIEW_CHANGE && resultCode == RESULT_OK) {
			LogWriter.d(TAG, "onActivityResult 7 if throw");
			LogWriter.d(TAG, "### View Change");
			mDesignManager.refreshView();
			mUpdateFlg = true;
			LogWriter.d(TAG, "mUpdateFlg true4 throw");
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			LogWriter.d(TAG, "onActivityResult 8 if throw");
			reloadDetailsSchedule();
		}
	}

	/**
	 * "eventID", "method" and "isTodo" are parallel arrays, so they must have the same length, and
	 * each id must parse as an int. "delete" maps to update state 2, "update" to 1 and anything
	 * else to 0. Example: ids {"12","15"} with methods {"update","delete"} send two notifications,
	 * with states 1 and 2.
	 */
	private void updateData(Intent data) {
		if (data != null) {
			String[] ids = (String[]) data.getStringArrayExtra("eventID");
			if (ids != null) {
				String[] methods = (String[]) data
						.getStringArrayExtra("method");
				boolean[] retIsTodo = (boolean[]) data
						.getBooleanArrayExtra("isTodo");
				for (int i = 0; i < ids.length; i++) {
					int id = Integer.parseInt(ids[i]);
					CalendarDataUpdateState state = new CalendarDataUpdateState();
					state.setUpdateData(id);
					state.setTODO(retIsTodo[i]);
					if (methods[i].equals("delete")) {
						if (MainActivity.isAnotherDialogDeleted) {
							state.setDeletedScheduleData(MainActivity.deletedData);
							MainActivity.isAnotherDialogDeleted = false;
						}
						state.setUpdateState(2);
					} else if (methods[i].equals("update")) {
						state.setUpdateState(1);
					} else {
						state.setUpdateState(0);
					}
					LogWriter.d(TAG, "onActivityResult updateData state="
							+ state.getUpdateState() + " method=" + methods[i]);
					cDataObservable.notifyObservers(state);
				}
			}
		}
	}

	/**
	 * Only the page that is on screen is rebuilt: ScrollMain page 1 rebuilds the month or week
	 * fragment, page 2 rebuilds the day list and details, and the year page is left alone.
	 */
	public void reloadAllCalendar() {
		LogWriter.d(TAG, "reloadAllCalendar start");
		int page = mScrollMain.getScrollPage();
		switch (page) {
		case 1:
			reloadMonthlyWeeklyCalendar(true);
			break;
		case 2:
			reloadDailyCalendar(true);
			reloadDetailsSchedule();
			break;
		}
	}
	
	/**
	 * The argument sets both the mode and which fragment is built: true builds and persists
	 * monthly, false builds and persists weekly. The selected date comes from CModel.
	 */
	private void recreateMonthlyWeeklyCalendar(boolean isAbsoluteReload){
		int monthly_weekly_fragment = mResources.getIdentifier(
				"monthly_weekly_fragment", "id", mResourceContext.getPackageName());
		FragmentTransaction mMWCTrans = getFragmentManager().beginTransaction();
		SharedPreferences pref = this.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
		MonthlyWeeklyChanger.getInstance().setNowMonthWeek(isAbsoluteReload);
		if(isAbsoluteReload){
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("last_act_is_monthly", true);
			editor.commit();
			mMWCTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			MonthlyCalendarFragment mMCFragment = new MonthlyCalendarFragment(
					CModel.getSelectYear(), CModel.getSelectMonth(), CModel.getSelectDay());
			mMWCTrans.replace(monthly_weekly_fragment, mMCFragment);
			mMWCTrans.commitAllowingStateLoss();
		}else{
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("last_act_is_monthly", false);
			editor.commit();
			WeeklyCalendarFragment mWCFragment = new WeeklyCalendarFragment(
					CModel.getSelectYear(), CModel.getSelectMonth(),
					CModel.getSelectDay());

			mMWCTrans = getFragmentManager().beginTransaction();
			mMWCTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			mMWCTrans.replace(monthly_weekly_fragment, mWCFragment);
			mMWCTrans.commitAllowingStateLoss();
		}
		
	}
	/**
	 * A forced reload always rebuilds the fragment. Otherwise it rebuilds only when a shown
	 * monthly or weekly view displays a different year or month than CalendarModel's selection.
	 * Example: the monthly view shows month 4 while month 5 is selected, so it rebuilds. The
	 * persisted "last_act_is_monthly" follows the mode that is built.
	 */
	private void reloadMonthlyWeeklyCalendar(boolean isAbsoluteReload) {
		LogWriter.d(TAG, "reloadMonthlyWeeklyCalendar start");
		LogWriter.d("stack", "reloadMonthlyWeeklyCalendar");

		boolean isReload = true;
		if (isAbsoluteReload) {
			isReload = true;
		} else {
			isReload = false;
			if (DateStorageInfo.getInstance().getmMCF() != null) {
				if (DateStorageInfo.getInstance().getmMCF()
						.getmMonthlyCalView() != null) {
					int year = DateStorageInfo.getInstance().getmMCF()
							.getmMonthlyCalView().getYear();
					int month = DateStorageInfo.getInstance().getmMCF()
							.getmMonthlyCalView().getMonth();

					if (CalendarModel.getInstance().getSelectYear() != year
							|| CalendarModel.getInstance().getSelectMonth() != month) {
						isReload = true;
					}
				}
			}

			if (DateStorageInfo.getInstance().getmWCF() != null) {
				if (DateStorageInfo.getInstance().getmWCF()
						.getWeeklyCalendarFragmentView() != null) {
					int year = DateStorageInfo.getInstance().getmWCF()
							.getWeeklyCalendarFragmentView().getYear();
					int month = DateStorageInfo.getInstance().getmWCF()
							.getWeeklyCalendarFragmentView().getMonth();

					if (CalendarModel.getInstance().getSelectYear() != year
							|| CalendarModel.getInstance().getSelectMonth() != month) {
						isReload = true;
					}
				}
			}
		}

		if (isReload) {
			int monthly_weekly_fragment = mResources.getIdentifier(
					"monthly_weekly_fragment", "id", mResourceContext.getPackageName());
			FragmentTransaction mMWCTrans = getFragmentManager().beginTransaction();
			SharedPreferences pref = this.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
			if (mMWCInstance.isNowMonthWeek()) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("last_act_is_monthly", true);
				editor.commit();
				mMWCTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				MonthlyCalendarFragment mMCFragment = new MonthlyCalendarFragment(
						CModel.getSelectYear(), CModel.getSelectMonth(),
						CModel.getSelectDay());
				mMWCTrans.replace(monthly_weekly_fragment, mMCFragment);
				mMWCTrans.commitAllowingStateLoss();
			} else {

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("last_act_is_monthly", false);
				editor.commit();

				WeeklyCalendarFragment mWCFragment = new WeeklyCalendarFragment(
						CModel.getSelectYear(), CModel.getSelectMonth(),
						CModel.getSelectDay());

				mMWCTrans = getFragmentManager().beginTransaction();
				mMWCTrans
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				mMWCTrans.replace(monthly_weekly_fragment, mWCFragment);
				mMWCTrans.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Without force, only the monthly fragment's year and month are compared. When no monthly view
	 * exists, the reload keeps its default of true.
	 */
	private void reloadDailyCalendar(boolean isAbsoluteReload) {
		boolean isReload = true;
		if (isAbsoluteReload) {
			isReload = true;
		} else {
			if (DateStorageInfo.getInstance().getmMCF() != null) {
				if (DateStorageInfo.getInstance().getmMCF()
						.getmMonthlyCalView() != null) {
					int year = DateStorageInfo.getInstance().getmMCF()
							.getmMonthlyCalView().getYear();
					int month = DateStorageInfo.getInstance().getmMCF()
							.getmMonthlyCalView().getMonth();

					if (CalendarModel.getInstance().getSelectYear() != year
							|| CalendarModel.getInstance().getSelectMonth() != month) {
						isReload = true;
					} else {
						isReload = false;
					}
				}
			}
		}

		if (isReload) {
			int fragment = mResources.getIdentifier("the_frag3", "id",
					mResourceContext.getPackageName());
			DayScheduleFragment DSLFragment = new DayScheduleFragment(
					CModel.getSelectYear(), CModel.getSelectMonth(),
					CModel.getSelectDay());
			FragmentTransaction DAYTrans = getFragmentManager()
					.beginTransaction();
			DAYTrans.replace(fragment, DSLFragment);
			DAYTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			DAYTrans.commitAllowingStateLoss();
		}
	}

	/**
	 * A reminder's notification tap (the alias CalendarPlanViewActivity) shows its event's details
	 * page, whose DetailsSchedule cancels the notification "id" of this intent.
	 */
	private void showPlan(Intent intent) {
		if (intent.hasExtra("eventID")) {
			// setIntent makes later getIntent calls return this intent rather than the launch
			// intent.
			setIntent(intent);
			Dsi.setSelectnum(intent.getIntExtra("eventID", -1));
			// the day list's details read this instance's start, as a tap on its row sets it
			Dsi.setSelectStartTime(intent.getLongExtra("startTime", 0));
			Dsi.setSelectUTCFlg(false);
			new DetailsSchedule(0, null).setData(intent.getLongExtra("startTime", 0), false);
			reloadDetailsSchedule();
			// the first scroll goes to the day list and details page, as a widget's day request
			MonthlyCalendarFragment.byWidgetActNo = 3;
			WeeklyCalendarFragment.byWidgetActNo = 3;
		}
	}

	/**
	 * A fresh DetailsSchedule replaces "the_frag4" on each call, so callers can use this after any
	 * selection change.
	 */
	private void reloadDetailsSchedule() {
		int fragment = mResources.getIdentifier("the_frag4", "id",
				mResourceContext.getPackageName());
		DetailsSchedule DSFragment = new DetailsSchedule(0, null);
		FragmentTransaction DSFTrans = getFragmentManager().beginTransaction();
		DSFTrans.replace(fragment, DSFragment);
		DSFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		DSFTrans.commitAllowingStateLoss();
	}

	@Override
	public void setStartEndListener(
			DatePickerDialog.OnDateSetListener OnDateSetListenerStart,
			DatePickerDialog.OnDateSetListener OnDateSetListenerEnd) {
		mStart = OnDateSetListenerStart;
		mEnd = OnDateSetListenerEnd;
	}

	public void setOnTouchListener(ViewGroup parent) {
	}

	/**
	 * "local" uses this app's provider and leaves sendCalendarsUri unchanged. Other locations use
	 * the platform calendar, with the older authority below SDK 8. ver is kept because later
	 * queries use "_id" instead of "Events._id" above SDK 7.
	 */
	private void setUri() {
		save_place = this.getLocation();
		ver = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (save_place.equals("local")) {
			sendEventsUri = TABLE_EVENTS;
			sendReminders = TABLE_REMINDERS;
		} else {
			if (ver < 8) {
				sendEventsUri = Uri.parse("content://calendar/events");
				sendReminders = Uri.parse("content://calendar/reminders");
				sendCalendarsUri = TABLE_CALENDARS;
			} else {
				sendEventsUri = Uri.parse("content://com.android.calendar/events");
				sendReminders = Uri.parse("content://com.android.calendar/reminders");
				sendCalendarsUri = Uri.parse("content://com.android.calendar/calendars");
			}
		}
	}

	/**
	 * Deletes one occurrence by inserting an exception row copied from the stored event. The row
	 * carries the occurrence's start and end from prepare, originalInstanceTime, the original
	 * allDay value and eventStatus 2. Reminder alarms are then re-broadcast, the widget is
	 * refreshed and an upload sync runs.
	 */
	public final void thisDeleteExecute() {
		setUri();
		prepare.setEvent_id(event_id);
		prepare.setSelect_day(start_day);
		prepare.execute();

		startDate = prepare.getLongStartDay();
		endDate = prepare.getLongEndDay();
		allDay = prepare.getAllDay();
		rrule = prepare.getRrule();

		ContentResolver cr = getApplicationContext().getContentResolver();
		ContentValues values = new ContentValues();
		// Example: event_id 42 gives "Events._id=42", which becomes "_id=42" on SDK 8 and later.
		String where = "Events._id=" + event_id;
		String orderBy = "Events._id";
		if (ver > 7) {
			where = where.replaceAll("Events._id=", "_id=");
			orderBy = orderBy.replaceAll("Events._id", "_id");
		}

		String[] projection = new String[] { "_sync_id",
				"calendar_id", "title", "eventLocation",
				"description", "dtstart", "dtend",
				"eventTimezone", "duration", "allDay",
				"hasAlarm", "rrule", "lastDate",
				"eventStatus" };

		Cursor cursor = (Cursor) cr.query(sendEventsUri, projection, where,
				null, orderBy);
		if (cursor != null && cursor.moveToNext()) {
			long lDate = 0;

			values.put("calendar_id", cursor.getString(cursor
					.getColumnIndex("calendar_id")));
			values.put("title",
					cursor.getString(cursor.getColumnIndex("title")));

			String alarmTitle = cursor.getString(cursor.getColumnIndex("title"));
			String alarmStartTime;

			// A stored allDay of "0" is a timed event: the occurrence's own millis are used. Its
			// zone is the default zone's English display name when prepare reports an all-day
			// event, and otherwise the default zone of a new Time.
			if (cursor.getString(cursor.getColumnIndex("allDay"))
					.equals("0")) {

				values.put("dtstart", startDate);
				alarmStartTime = cursor.getString(cursor
						.getColumnIndex("dtstart"));

				values.put("dtend", endDate);
				lDate = endDate;

				if (allDay == 1) {
					values.put("eventTimezone", TimeZone.getDefault()
							.getDisplayName(java.util.Locale.ENGLISH));
					LogWriter.d(TAG, "allDAy=1 -----eventTimezone--->"
							+ TimeZone.getDefault().getDisplayName(java.util.Locale.ENGLISH));
				} else {
					Time eventTime = new Time();
					LogWriter.d(TAG, "allDAy=0 -----eventTimezone--->"
							+ eventTime.timezone);
					values.put("eventTimezone", eventTime.timezone);

				}
				values.put("originalInstanceTime", startDate);
			} else {

				alarmStartTime = cursor.getString(cursor
						.getColumnIndex("dtstart"));
				// For all-day events, the alarm time is the stored start minus the default raw
				// offset and the DST offset of a UTC calendar, which is 0. Example: a stored start
				// of 0 with a +9 h offset becomes -32,400,000. The row's times are moved to UTC
				// day starts through getMillsUTC.
				Calendar offsetCal = Calendar.getInstance();
				offsetCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				alarmStartTime = Long.toString(Long.parseLong(alarmStartTime)
						- TimeZone.getDefault().getRawOffset()
						- offsetCal.get(Calendar.DST_OFFSET));

				values.put("dtstart", getMillsUTC(startDate));
				values.put("dtend", getMillsUTC(endDate));
				values.put("eventTimezone", "UTC");

				values.put("originalInstanceTime",
						getMillsUTC(startDate));
				lDate = getMillsUTC(endDate);

			}
			values.put("allDay", Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("allDay"))));
			values.put("originalAllDay", Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("allDay"))));

			values.put("eventStatus", 2);

			// Local rows keep the original _sync_id, or use the event id when it is empty, and get
			// no alarm and a lastDate of the occurrence end. Other locations copy the sync id into
			// the column that ColumnNameManager names.
			if (save_place.equals("local")) {

				final String strSyncID = cursor.getString(cursor
						.getColumnIndex("_sync_id"));
				if (strSyncID != null && !strSyncID.equals("")) {
					values.put("_sync_id", strSyncID);
				} else {
					values.put("_sync_id", event_id);
				}
				values.put("hasAlarm", 0);
				values.put("lastDate", lDate);
			} else {
				values.put(
						columnNameManager.getEventTable().COLUMN_NAME_SYNC_ID_STRING,
						cursor.getString(cursor
								.getColumnIndex("_sync_id")));
			}

			// A query with no projection only checks whether the provider's events table has a
			// "_sync_account_type" column before that value is set.
			Cursor gCursor = (Cursor) cr.query(sendEventsUri, null, null, null,
					null);
			if (gCursor != null) {
				if (gCursor.getColumnIndex("_sync_account_type") != -1) {
					values.put("_sync_account_type",
							GOOGLE_ACCOUNT_NAME);
				}
				gCursor.close();
			}
			cr.insert(sendEventsUri, values);

			// For local events, every reminder's pending alarm and notification is cancelled by
			// its reminder _id. An "Alarm" broadcast then carries the original time, title, ids,
			// rrule and minutes.
			if (save_place.equals("local")) {
				String[] aProjection = { "_id", "event_id",
						"minutes" };
				where = "event_id=" + event_id;
				Cursor aCursor = (Cursor) cr.query(TABLE_REMINDERS,
						aProjection, where, null, null);
				AlarmManager alarmM = (AlarmManager) this
						.getSystemService(ALARM_SERVICE);
				NotificationManager notificationM = (NotificationManager) this
						.getSystemService(NOTIFICATION_SERVICE);
				if (aCursor != null) {
					while (aCursor.moveToNext()) {
						String createID = aCursor.getString(aCursor
								.getColumnIndex("_id"));

						Intent intent = new Intent("Notification");
						alarmM.cancel(PendingIntent.getBroadcast(
								getApplicationContext(),
								Integer.parseInt(createID), intent, 0));
						notificationM.cancel(Integer.parseInt(createID));

						final String preTime = alarmStartTime;
						Intent intent1 = new Intent("Alarm");
						intent1.putExtra("time", preTime);
						intent1.putExtra("title", alarmTitle);
						intent1.putExtra("reminders_id",
								Integer.parseInt(createID));
						intent1.putExtra("event_id", aCursor.getString(aCursor
								.getColumnIndex("event_id")));
						intent1.putExtra("rrule", rrule);
						intent1.putExtra("minutes", aCursor.getString(aCursor
								.getColumnIndex("minutes")));
						getApplicationContext().sendBroadcast(intent1);
					}
					aCursor.close();
				}
			}

			Intent intentWidgetService = new Intent(
					"jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
			this.startService(intentWidgetService);

		}
		executeGoogleSync();
		Toast.makeText(getApplicationContext(), R.string.DeleteOkMessage,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the event's id, calendar id, start and end before a delete removes them. It returns
	 * null when the query gives no cursor or no row. The location is read from preferences with
	 * "google" as the default, the same way getLocation does.
	 */
	private CalendarData getDeletedEventTime() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
						Context.MODE_PRIVATE);
		save_place = settings.getString("save_location", "google");
		ver = Integer.parseInt(android.os.Build.VERSION.SDK);

		if (save_place.equals("local")) {
			sendEventsUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
			sendCalendarsUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
		} else {
			if (ver < 8) {
				sendEventsUri = Uri.parse("content://calendar/events");
				sendCalendarsUri = Uri.parse("content://calendar/calendars");
			} else {
				sendEventsUri = Uri.parse("content://com.android.calendar/events");
				sendCalendarsUri = Uri.parse("content://com.android.calendar/calendars");
			}
		}
		String[] ss = { "_id", "calendar_id", "title",
				"eventLocation", "description", "dtstart",
				"dtend", "eventTimezone", "duration",
				"allDay", "hasAlarm", "rrule",
				"lastDate", "eventStatus", "color" };

		ContentResolver cr = getApplicationContext().getContentResolver();
		String where = "Events._id=" + event_id;
		String orderBy = "Events._id";
		if (ver > 7) {
			where = where.replaceAll("Events._id=", "_id=");
			orderBy.replaceAll("Events._id", "_id");
		}
		Cursor cursor = cr.query(sendEventsUri,
				columnNameManager.getEventTable().COLUMNS, where,
				null, "dtstart asc ");

		CalendarData data;

		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() <= 0) {
				data = null;
			} else {
				// COLUMNS order: 0 id, 1 calendar id, 2 start, 3 end
				Calendar startClendarCalendar = Calendar.getInstance();
				Calendar endCalendar = Calendar.getInstance();
				startClendarCalendar.setTimeInMillis(cursor.getLong(2));
				endCalendar.setTimeInMillis(cursor.getLong(3));

				data = new CalendarData(
						cursor.getString(0),
						cursor.getString(1),
						startClendarCalendar, endCalendar, null);
			}
		} else {
			data = null;
		}
		return data;

	}

	@SuppressWarnings("deprecation")
	public final void afterDeleteExecute() {
		setUri();
		prepare.setEvent_id(event_id);
		prepare.setSelect_day(start_day);
		prepare.execute();

		startDate = prepare.getLongStartDay();

		allDay = prepare.getAllDay();
		Time time = new Time();
		long strDBstartDate = 0;
		int mCalendarID = 0;
		String alarmStartTime = "";
		String alarmTitle = "";
		String strUntil = "";
		if (this.allDay == 0) {
			time.set(startDate - oneDayMills);
			time.switchTimezone(Time.TIMEZONE_UTC);
			strUntil = time.format("%Y%m%dT%H%M%S");
			rrule = prepare.setRruleString(rrule, strUntil, "Z");
 			strUntil = strUntil + "Z";
		} else {
			Date date = new Date();
			date.setTime(startDate - oneDayMills);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			strUntil = format.format(date);
			rrule = prepare.setRruleString(rrule, strUntil, "");
		}
		long lDate = startDate - oneDayMills;

		ContentResolver cr = getApplicationContext().getContentResolver();
		ContentValues values = new ContentValues();
		String where = "Events._id=" + event_id;
		String orderBy = "Events._id";
		if (ver > 7) {
			where = where.replaceAll("Events._id=", "_id=");
			orderBy = orderBy.replaceAll("Events._id", "_id");
		}
		Cursor cursor = cr.query(sendEventsUri, columnNameManager.getEventTable().COLUMNS,
				where, null, orderBy);

		if (cursor != null) {
			if (cursor.moveToNext()) {

				alarmTitle = cursor.getString(cursor
						.getColumnIndex("title"));

				long strOldStart = cursor.getLong(cursor
						.getColumnIndex("dtstart"));
				Calendar endCal = Calendar.getInstance();
				endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				endCal.setTimeInMillis(strOldStart);

				Time date = new Time();
				if (allDay == 1) {
					date.timezone = TimeZone.getDefault().getDisplayName(java.util.Locale.ENGLISH);
				}
				date.set(cursor.getLong(cursor.getColumnIndex("dtstart")));

				long times = date.normalize(true);
				date.switchTimezone("UTC");

				// An all-day series is rewritten in UTC: its normalized start, a duration of
				// "P<n>D" from the stored duration, and a start for comparison made by subtracting
				// the default raw offset. Timed series keep their stored start.
				if (allDay == 1) {
					values.put("dtstart", times);
					alarmStartTime = cursor.getString(cursor
							.getColumnIndex("dtstart"));
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					alarmStartTime = Long.toString(Long.parseLong(alarmStartTime)
							- TimeZone.getDefault().getRawOffset()
							- cal.get(Calendar.DST_OFFSET));
					values.put("eventTimezone", "UTC");
					String duration = cursor.getString(cursor
							.getColumnIndex("duration"));
					long longDuration = prepare.getDurationLongVer(duration);
					values.put(
							"duration",
							"P" + PlanBarSet.ChangeMillDay(longDuration) + "D");
					
					strDBstartDate = times - TimeZone.getDefault().getRawOffset();
				} else {
					values.put("dtstart",
							cursor.getString(cursor.getColumnIndex("dtstart")));
					alarmStartTime = cursor.getString(cursor
							.getColumnIndex("dtstart"));
					strDBstartDate = cursor.getLong(cursor
							.getColumnIndex("dtstart"));
				}

				// A ";" is appended before trimming. With DAILY, WEEKLY, MONTHLY or YEARLY, an
				// existing UNTIL and everything after it is cut. Example: "FREQ=DAILY;UNTIL=X"
				// becomes "FREQ=DAILY;" and then gains the new UNTIL. Without UNTIL,
				// "FREQ=WEEKLY;BYDAY=MO" keeps its text plus ";" before the UNTIL is added.
				String oldRule = cursor.getString(cursor
						.getColumnIndex("rrule")) + ";";

				if (oldRule.matches(".*FREQ=DAILY;.*")
						|| oldRule.matches(".*FREQ=WEEKLY;.*")
						|| oldRule.matches(".*FREQ=MONTHLY;.*")
						|| oldRule.matches(".*FREQ=YEARLY;.*")) {
					if (oldRule.indexOf("UNTIL") != -1) {
						oldRule = oldRule.substring(0,
								oldRule.indexOf("UNTIL"));
					} else {
						oldRule = oldRule.substring(0,
								oldRule.lastIndexOf(";") + 1);
					}
					rrule = oldRule + "UNTIL=" + strUntil;
				} else {
					LogWriter.d(TAG,
							"koreikouDelete: " + oldRule);
					rrule = oldRule + "UNTIL=" + strUntil;
				}
				values.put("rrule", rrule);
				if (save_place.equals("local")) {
					values.put("lastDate", lDate);
				}
				mCalendarID = cursor.getInt(cursor.getColumnIndex("calendar_id"));
			}
			cursor.close();
		}

		Cursor gCursor = (Cursor) cr.query(sendEventsUri, null, null, null,
				null);
		if (gCursor != null) {

			// When the provider uses sync account columns, the calendar's "_sync_account" is
			// copied into the update, looked up with "_id=" above SDK 7.
			if (gCursor.getColumnIndex("_sync_account_type") != -1) {
				where = "Calendars._id=" + mCalendarID;
				if (ver > 7) {
					where = where.replaceAll("Calendars._id=", "_id=");
				}
				Cursor calCur = (Cursor) cr.query(sendCalendarsUri, null,
						where, null, null);

				if (calCur != null) {
					if (calCur.moveToNext()
							&& calCur.getColumnIndex("_sync_account") != -1) {
						values.put(
								"_sync_account",
								calCur.getString(calCur
										.getColumnIndex("_sync_account")));
					}
					calCur.close();
				}
				values.put("_sync_account_type", GOOGLE_ACCOUNT_NAME);
			}
			gCursor.close();
		}

		if (save_place.equals("local")) {
			String[] aProjection = { "_id", "event_id",
					"minutes" };
			where = "event_id=" + event_id;
			Cursor aCursor = (Cursor) cr.query(TABLE_REMINDERS, aProjection,
					where, null, null);
			AlarmManager alarmM = (AlarmManager) this
					.getSystemService(ALARM_SERVICE);
			NotificationManager notificationM = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					String createID = aCursor.getString(aCursor
							.getColumnIndex("_id"));
					Intent intent = new Intent("Notification");
					alarmM.cancel(PendingIntent.getBroadcast(
							getApplicationContext(),
							Integer.parseInt(createID), intent, 0));
					notificationM.cancel(Integer.parseInt(createID));

					final String preTime = alarmStartTime;
					Intent intent1 = new Intent("Alarm");
					intent1.putExtra("time", preTime);
					intent1.putExtra("title", alarmTitle);
					intent1.putExtra("reminders_id", Integer.parseInt(createID));
					intent1.putExtra("event_id", aCursor
							.getString(aCursor.getColumnIndex("event_id")));
					intent1.putExtra("rrule", rrule);
					intent1.putExtra("minutes", aCursor.getString(aCursor
							.getColumnIndex("minutes")));
					getApplicationContext().sendBroadcast(intent1);
				}
				aCursor.close();
			}
		}

		
		// When the occurrence start equals the series start, there is nothing left before it, so
		// allDeleteExecute removes the whole series. Otherwise the row is updated with the
		// shortened rule.
		if (startDate != strDBstartDate) {

			Uri sendUri = Uri.parse(sendEventsUri.toString() + "/" + event_id);
			cr.update(sendUri, values, null, null);

		} else {
			allDeleteExecute();
		}

		executeGoogleSync();
		Toast.makeText(getApplicationContext(), R.string.DeleteOkMessage,
				Toast.LENGTH_SHORT).show();
		Intent intentWidgetService = new Intent(
				"jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
		this.startService(intentWidgetService);
	}

	/**
	 * Deletes the event row through "<events uri>/<id>". Linked Information and original-event
	 * rows are removed only if the provider reported a deleted row. Reminders are removed from
	 * this app's table, after cancelling their alarms and notifications, or from the platform's
	 * reminders table.
	 */
	public final void allDeleteExecute() {
		ContentResolver cr = getApplicationContext().getContentResolver();
		setUri();
		sendEventsUri = Uri.parse(sendEventsUri.toString() + "/" + event_id);
		if (0 != cr.delete(sendEventsUri, null, null)) {
			deleteInformation(cr, event_id, true);
		}

		if (save_place.equals("local")) {
			String[] projection = new String[] { "_id",
					"event_id", "minutes" };
			String where = "event_id=" + event_id;
			Cursor cursor = (Cursor) cr.query(TABLE_REMINDERS, projection,
					where, null, null);
			AlarmManager alarmM = (AlarmManager) this
					.getSystemService(ALARM_SERVICE);
			NotificationManager notificationM = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String createID = cursor.getString(cursor
							.getColumnIndex("_id"));
					Intent intent = new Intent("Notification");
					alarmM.cancel(PendingIntent.getBroadcast(
							getApplicationContext(),
							Integer.parseInt(createID), intent, 0));
					notificationM.cancel(Integer.parseInt(createID));
				}
			}
			cr.delete(TABLE_REMINDERS, where, null);
		} else {

			String where = "event_id=" + event_id;

			cr.delete(sendReminders, where, null);
		}
		executeGoogleSync();
		endAfterDelete("delete");

	}


	/**
	 * Shows the delete toast and asks the widget update service to refresh.
	 */
	public void endAfterDelete(String method) {
		Toast.makeText(getApplicationContext(), R.string.DeleteOkMessage,
				Toast.LENGTH_SHORT).show();

		Intent intentWidgetService = new Intent(
				"jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
		this.startService(intentWidgetService);
	}

	/**
	 * Unlike the forced download syncs elsewhere, this asks for a non-forced upload, so local
	 * changes reach the account. It runs only for the "google" location.
	 */
	public void executeGoogleSync() {
		save_place = this.getLocation();
		if (save_place.equals("google")) {
			Uri calUri = null;
			String urString;
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				urString = "content://calendar/events/";
			} else {
				urString = "content://com.android.calendar/events/";
			}

			calUri = Uri.parse(urString);
			Bundle extras = new Bundle();
			extras.putBoolean("force", false);
			extras.putBoolean("upload", true);
			getContentResolver().startSync(calUri, extras);
		}
	}


	/**
	 * Uses the save_place field, so a setUri call must come first. Example: event 42 stored
	 * locally removes Information rows matching "_myRowId=42 AND _myName='Calendar'". When
	 * isDelete is true, originalevents rows for that event and location go too.
	 */
	public final void deleteInformation(ContentResolver cr, int event_id,
			boolean isDelete) {

		MainDBHelper dbHelper = new MainDBHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		InformationDAO infoDAO = new InformationDAO(db);

		String myName;
		if (save_place.equals("google")) {
			myName = "'CalendarGoogle'";
		} else {
			myName = "'Calendar'";
		}

		String where = "_myRowId=" + event_id
				+ " AND _myName="
				+ myName;
		infoDAO.delete("Information", where, null);

		db.close();

		if (isDelete) {
			where = "event_id=" + event_id + " AND save_place='"
					+ save_place + "'";
			cr.delete(TABLE_ORIGINALEVENTS, where, null);
		}
	}


	public long getMillsUTC(long strMill) {

		return getLongDayOnley(strMill);


	}

	/**
	 * Turns a moment into UTC midnight of its local calendar date. The date is formatted with the
	 * device's date format in the default zone and parsed back in UTC. Example: 01:00 local at +9
	 * h gives 00:00 UTC of that same local date. The UTC calendar's DST offset is 0. A parse
	 * failure is only printed, and 0 is returned.
	 */
	public long getLongDayOnley(long dayTime) {

		long time = 0;
		try {
			Date mDate = new Date();
			mDate.setTime(dayTime);
			DateFormat mFormat = android.text.format.DateFormat
					.getDateFormat(getApplicationContext());
			String mDayTime = mFormat.format(mDate);
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(getApplicationContext());
			dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date dayDate = dayFormat.parse(mDayTime);
			Time times = new Time();
			times.set(dayDate.getTime());
			time = times.normalize(true);

			if (time != 0) {
				Calendar castCal = Calendar.getInstance();
				castCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				castCal.setTimeInMillis(time);
				time = castCal.getTimeInMillis() - castCal.get(Calendar.DST_OFFSET);

				LogWriter.d(TAG, "DST_OFFSET----------->" + castCal.get(Calendar.DST_OFFSET));
			}

			Date logDate = new Date();
			logDate.setTime(time);
			LogWriter.d(TAG, "toLocale" + logDate.toGMTString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	@Override
	public void setYearListener(View dayView, Context resourceContext) {
		mDayView = dayView;
		mResourceContext = resourceContext;

	}

	/**
	 * This only drops the receiver reference, so callers unregister it first, as onPause does. A
	 * null item is skipped.
	 */
	public void changeCalendarIcon(MenuItem item) {
		if (item != null) {
			item.setIcon(R.drawable.menu_button_calendar);
		}
		mReceiver = null;
		if (item != null) {
			item.setEnabled(true);
		}
	}

	/**
	 * The progress animation is read from a throwaway ImageView's background. The caller must
	 * start it after setting it as the icon.
	 */
	private AnimationDrawable createCalenderSyncIcon() {
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.anim.menu_progress);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv
				.getBackground();
		return animationDrawable;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The save location, "google" by default. Any other value except "local" is treated like
	 * "google" by setUri.
	 */
	private String getLocation() {
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
						Context.MODE_PRIVATE);
		String location = settings
				.getString("save_location",
						"google");
		return location;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void setSelectExecuteView(View view) {
		mExecuteView = view;
	}

	public static void eventManagementFlgOn() {
		if (!eventManagementFlg) {
			eventManagementFlg = true;
		}
	}

	public static void eventManagementFlgOff() {
		if (eventManagementFlg) {
			eventManagementFlg = false;
		}
	}

	public void removeDetailsDialog(int id) {
		removeDialog(id);
	}

	@Override
	public void onPageOneScroll() {
		int year_touchspace_rl = mResourceContext.getResources().getIdentifier(
				"year_touchspace_rl", "id", mResourceContext.getPackageName());
		frame.findViewById(year_touchspace_rl).setVisibility(View.GONE);
		int month_left_touchspace = mResourceContext.getResources()
				.getIdentifier("month_left_touchspace", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_left_touchspace).setVisibility(View.GONE);
		int event_tab_root = mResourceContext.getResources().getIdentifier(
				"event_tab_root", "id", mResourceContext.getPackageName());
		frame.findViewById(event_tab_root).setVisibility(View.GONE);
		int month_or_weekly_tab_root = mResourceContext.getResources()
				.getIdentifier("month_or_weekly_tab_root", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_or_weekly_tab_root).setVisibility(View.GONE);
		int hsv_main = mResourceContext.getResources().getIdentifier(
				"hsv_main", "id", mResourceContext.getPackageName());
		frame.findViewById(hsv_main).requestLayout();
		
		frame.findViewById(year_touchspace_rl).setVisibility(View.VISIBLE);
		if (Dsi.getmYCF() != null) {
			Dsi.getmYCF().reloadYearView(false);
		}

	}

	@Override
	public void onPageTwoScroll() {
		int year_touchspace_rl = mResourceContext.getResources().getIdentifier(
				"year_touchspace_rl", "id", mResourceContext.getPackageName());
		frame.findViewById(year_touchspace_rl).setVisibility(View.VISIBLE);
		int month_left_touchspace = mResourceContext.getResources()
				.getIdentifier("month_left_touchspace", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_left_touchspace).setVisibility(View.VISIBLE);
		int event_tab_root = mResourceContext.getResources().getIdentifier(
				"event_tab_root", "id", mResourceContext.getPackageName());
		frame.findViewById(event_tab_root).setVisibility(View.VISIBLE);
		int month_or_weekly_tab_root = mResourceContext.getResources()
				.getIdentifier("month_or_weekly_tab_root", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_or_weekly_tab_root).setVisibility(View.GONE);
		goMonthOrWeekly();
	}

	@Override
	public void onPageThreeScroll() {
		int year_touchspace_rl = mResourceContext.getResources().getIdentifier(
				"year_touchspace_rl", "id", mResourceContext.getPackageName());
		frame.findViewById(year_touchspace_rl).setVisibility(View.GONE);
		int month_left_touchspace = mResourceContext.getResources()
				.getIdentifier("month_left_touchspace", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_left_touchspace).setVisibility(View.GONE);
		int event_tab_root = mResourceContext.getResources().getIdentifier(
				"event_tab_root", "id", mResourceContext.getPackageName());
		frame.findViewById(event_tab_root).setVisibility(View.GONE);
		int month_or_weekly_tab_root = mResourceContext.getResources()
				.getIdentifier("month_or_weekly_tab_root", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_or_weekly_tab_root).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFiveScroll() {
		int event_tab_root = mResourceContext.getResources().getIdentifier(
				"event_tab_root", "id", mResourceContext.getPackageName());
		frame.findViewById(event_tab_root).setVisibility(View.GONE);
	}

	@Override
	public void doubleTouchEnd() {
		switch (page) {
		case 1:
			Dsi.getmYCF().reloadYearView(false);
			break;
		case 2:
			reloadMonthlyWeeklyCalendar(false);
			break;
		}
	}

	@Override
	public void onDoubleFingerTouching(int direction) {
		int month_left_touchspace = mResourceContext.getResources()
				.getIdentifier("month_left_touchspace", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_left_touchspace).setVisibility(View.GONE);
		if (direction != 2 || page != 2) {
			int year_touchspace_rl = mResourceContext.getResources()
					.getIdentifier("year_touchspace_rl", "id",
							mResourceContext.getPackageName());
			frame.findViewById(year_touchspace_rl).setVisibility(View.GONE);
		}
		if (page == 3) {
			int year_touchspace_rl = mResourceContext.getResources()
					.getIdentifier("year_touchspace_rl", "id",
							mResourceContext.getPackageName());
			frame.findViewById(year_touchspace_rl).setVisibility(View.VISIBLE);
		}
		int month_or_weekly_tab_root = mResourceContext.getResources()
				.getIdentifier("month_or_weekly_tab_root", "id",
						mResourceContext.getPackageName());
		frame.findViewById(month_or_weekly_tab_root).setVisibility(View.GONE);
		int event_tab_root = mResourceContext.getResources().getIdentifier(
				"event_tab_root", "id", mResourceContext.getPackageName());
		frame.findViewById(event_tab_root).setVisibility(View.GONE);

		Log.d("DEBUG", "onDoubleFingerTouching");
	}

	private void goMonthOrWeekly() {
		CalendarFlipManager.getInstance().setmViewId(1);
		reloadMonthlyWeeklyCalendar(false);
	}

	/**
	 * Scrolls to page index 1 before rebuilding, so the rebuilt fragment is the one on screen.
	 * true forces the rebuild.
	 */
	private void goMonthOrWeekly(boolean flg) {
		mScrollMain.scrollToPage(this, 1);

		CalendarFlipManager.getInstance().setmViewId(1);
		reloadMonthlyWeeklyCalendar(flg);
	}

	@Override
	public void changed() {
		SharedPreferences pref = this.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
		if (mMWCInstance.isNowMonthWeek()) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("last_act_is_monthly", true);
			editor.commit();
			int year_arrow = mResourceContext.getResources().getIdentifier(
					"year_arrow", "id", mResourceContext.getPackageName());
			ImageButton yearArrow = (ImageButton) frame.findViewById(year_arrow);
			int month_r = mResourceContext.getResources().getIdentifier(
					"month_r", "drawable", mResourceContext.getPackageName());
			yearArrow.setBackgroundResource(month_r);
			int month_or_weekly_tab = mResourceContext.getResources()
					.getIdentifier("month_or_weekly_tab", "id",
							mResourceContext.getPackageName());
			ImageButton mMmonthOrWeeklyTab = (ImageButton) frame
					.findViewById(month_or_weekly_tab);
			int month_l = mResourceContext.getResources().getIdentifier(
					"month_l", "drawable", mResourceContext.getPackageName());
			mMmonthOrWeeklyTab.setBackgroundResource(month_l);
		} else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("last_act_is_monthly", false);
			editor.commit();
			int year_arrow = mResourceContext.getResources().getIdentifier(
					"year_arrow", "id", mResourceContext.getPackageName());
			ImageView yearArrow = (ImageView) frame.findViewById(year_arrow);
			int week_r = mResourceContext.getResources().getIdentifier("week_r",
					"drawable", mResourceContext.getPackageName());
			yearArrow.setBackgroundResource(week_r);
			int month_or_weekly_tab = mResourceContext.getResources()
					.getIdentifier("month_or_weekly_tab", "id",
							mResourceContext.getPackageName());
			ImageView mMmonthOrWeeklyTab = (ImageView) frame
					.findViewById(month_or_weekly_tab);
			int week_l = mResourceContext.getResources().getIdentifier("week_l",
					"drawable", mResourceContext.getPackageName());
			mMmonthOrWeeklyTab.setBackgroundResource(week_l);
		}
	}

	private boolean mPauseFlg = false;

	/**
	 * Returns true only for a connected active network. In both failure cases it shows the "wifi
	 * disable" toast itself.
	 */
	public boolean isConnecting() {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		if (nInfo == null) {
			Toast.makeText(this, R.string.wifi_disable, Toast.LENGTH_LONG)
					.show();
		} else if (nInfo.isConnected()) {
			ret = true;
		} else {
			Toast.makeText(this, R.string.wifi_disable, Toast.LENGTH_LONG)
					.show();
		}
		return ret;
	}

	/**
	 * Lets other screens observe the same CalendarDataObservable that deleteEvent and updateData
	 * notify.
	 */
	public CalendarDataObservable getcDataObservable() {
		return cDataObservable;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
	    return super.onKeyDown(keyCode,event);

	}

	public boolean isRefreshFlg() {
		return refreshFlg;
	}

	public void setRefreshFlg(boolean refreshFlg) {
		LogWriter.d(TAG, "setRefreshFlg throw");
		this.refreshFlg = refreshFlg;
	}

	/**
	 * Opens RegistrationDetailsDialog only when the current design has a group with an access
	 * level of 600 or more; its result comes back as SCHEDULEREGIST. Otherwise the REGIST_ID
	 * dialog clears the guard flag when closed or cancelled.
	 */
	private class RegistBtnEvent implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!eventManagementFlg) {
				eventManagementFlgOn();

				int count = 0;
				for (DesignManager.CalendarGroup calGroup : MainActivity.this.mDesignManager
						.getCurrentData().getGroupList()) {
					if (calGroup.getAccess_level() >= 600) {
						count++;
					}

				}
				if (count > 0) {
					Intent intent = new Intent(
							getApplicationContext(),
							RegistrationDetailsDialog.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("select_calendar",
							MainActivity.this.mDesignManager.getCurrentData()
									.getId());
					startActivityForResult(intent, SCHEDULEREGIST);
				} else {
					MainActivity.this.showDialog(REGIST_ID);
				}
			}

		}
	}

	/**
	 * Cancelling with back or an outside touch bypasses the close button, so the guard flag is
	 * cleared here as well.
	 */
	private class ResistDialogCancel implements OnCancelListener {
		@Override
		public void onCancel(DialogInterface arg0) {
			LogWriter.d("@@@ResistDialogCancel", "@@@eventManagementFlg = "
					+ eventManagementFlg);
			eventManagementFlg = false;
		}
	}

	/**
	 * The guard is set and cleared around the work, so a second tap during it is ignored. The
	 * model is set to today, the view scrolls to the month or week page and it is rebuilt.
	 */
	private class TodayBtnEvent implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!eventManagementFlg) {
				eventManagementFlgOn();
				CModel.setTodayCalendar();
				goMonthOrWeekly(true);
				eventManagementFlgOff();
			}
		}
	}



}
