/*
 * Builds the monthly calendar page as a freshly inflated layout, with the week header, the
 * calendar grid and a day-schedule fragment below it, and wires the month-navigation buttons. All
 * layouts, ids and drawables are looked up by name with getIdentifier against the resource
 * context's package. setMonthCalendarView reads the selected date from the CalendarModel singleton
 * and applies any one-month shift requested through setMonthlyCalendarInfo. It then writes the
 * date back and renders the year and month as digit images. onClick switches to the weekly
 * fragment, or drives the owning fragment's PreviewFlip/NextFlip for the arrow and month buttons.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class MonthlyCalendarFragmentView implements View.OnClickListener {

	Calendar calendar;
	ImageView monthYear1000;
	ImageView monthYear100;
	ImageView monthYear10;
	ImageView monthYear1;
	ImageView monthNumber;

	LinearLayout monthlyMainRL;
	LinearLayout monthlyMainLL;
	LinearLayout monthNumLL;
	LinearLayout weekDayNameLL;
	LinearLayout monthlyCalendarRL;
	LinearLayout monthly_calendar_layout;
	TableLayout tableLayout;
	RelativeLayout gridviewLL;

	TextView mWeekSunday;
	TextView mWeekMonday;
	TextView mWeekThuesday;
	TextView mWeekWednesday;
	TextView mWeekThurdsday;
	TextView mWeekFriday;
	TextView mWeekSaturday;

	LinearLayout monthlyLeftTS;
	LinearLayout monthlyRightTS;

	int year;
	int month;
	int day;

	String[] aDayOfAWeek;
	String[] monthNameList;

	String selectData;
	/**
	 * Sentinel meaning "no month button pressed"; month buttons set it to their tag 0 to 11, so 12
	 * never collides with a real month.
	 */
	int hit = 12;

	CalendarModel CModel = CalendarModel.getInstance(); // モデル
	ScrollMain mScrollMain = ScrollMain.getInstance();
	MonthlyWeeklyChanger mMWCInstance = MonthlyWeeklyChanger.getInstance();
	/**
	 * These fixed ids replace the inflated ids on the tab and arrow views so onClick can switch on
	 * them; any other clicked view falls into the default branch and is treated as a month button.
	 */
	private static final int MONTH_WEEKLY_CHANGE_ID = 12;
	private static final int MONTH_SELECT_LEFT_ID = 30;
	private static final int MONTH_SELECT_RIGHT_ID = 40;
	/**
	 * Applied to the month Calendar built in setMonthCalendarView before it is handed to
	 * MonthlyCalendarView.
	 */
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Labels for the twelve month-select buttons, indexed by the 0-based month used throughout
	 * this class.
	 */
	private final String[] mMonthname = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
			"9月", "10月", "11月", "12月",};
	/**
	 * One-shot requests to show the next or previous month; setMonthCalendarView consumes each
	 * flag and resets it to false.
	 */
	private boolean mNextFlipFlag = false;
	private boolean mPrevFlipFlag = false;

	private MonthlyCalendarFragment mMCF;

	DateStorageInfo Dsi = DateStorageInfo.getInstance();
	Context mContext;
	private Context mResourceContext;
	private Button mMonth_select_btn;

	// レイアウト生成用Layoutinfalter
	LayoutInflater mInflater;

	protected Resources res;

	private DesignManager mDesignManager;

	/**
	 * Resources and the inflater come from the resource context and the design manager, so every
	 * later lookup resolves against that package rather than the calling context.
	 */
	public MonthlyCalendarFragmentView(Context context,
			MonthlyCalendarFragment MCF, Context ResourceContext,
			DesignManager designManager) {
		LogWriter.d("MonthlyCalendarFragmentView", "コンストラクタ call");
		mContext = context;
		mMCF = MCF;
		mResourceContext = ResourceContext;
		res = mResourceContext.getResources();
		mDesignManager = designManager;
		mInflater = mDesignManager.getDesignInflater();

	}

	/**
	 * Must run before setMonthCalendarView for a flip to take effect, because only that method
	 * reads the flags.
	 */
	public void setMonthlyCalendarInfo(Context context,
			MonthlyCalendarFragment MCF, boolean nextFlag, boolean prevFlag) {
		mContext = context;
		mMCF = MCF;
		mNextFlipFlag = nextFlag;
		mPrevFlipFlag = prevFlag;
	}

	/**
	 * Each call inflates a new, parentless copy of the monthly layout.
	 */
	public LinearLayout getMonthCalendarBase() {
		int frameid = mResourceContext
				.getResources()
				.getIdentifier("monthly_calendar_layout", "layout",
						mResourceContext.getPackageName());

		LinearLayout monthly_main_ll = (LinearLayout) mInflater.inflate(
				frameid, null);

		return monthly_main_ll;
	}

	/*
	 * グリッドプットパネルの生成
	 */
	public RelativeLayout setBaseLayout(RelativeLayout frame) {
		// グリッドインプットパネル用の親RelativeLayoutの生成
		int year_parent_rl = res.getIdentifier("year_parent_rl", "id",
				mResourceContext.getPackageName());
		RelativeLayout yearParentRL = (RelativeLayout) frame
				.findViewById(year_parent_rl);

		return yearParentRL;
	}

	/*
	 * ViewFlipperの生成
	 */
	public ViewFlipper createViewFlipper(RelativeLayout frame) {
		// ViewFlipperの生成
		int flipper = res.getIdentifier("month_flipper", "id",
				mResourceContext.getPackageName());
		ViewFlipper mYearFlipper = (ViewFlipper) frame.findViewById(flipper);

		return mYearFlipper;
	}

	/**
	 * Returns a newly inflated page, while the previously built page stays referenced until the
	 * reassignment below, which lets its month buttons be re-highlighted first. isFirstReadCal is
	 * passed through to MonthlyCalendarView unchanged.
	 */
	public View setMonthCalendarView(boolean isFirstReadCal) {

		this.year = CModel.getSelectYear();
		this.month = CModel.getSelectMonth();
		this.day = CModel.getSelectDay();

		boolean createBlank = false;
		// Wraps across the year boundary: month 11 with the next flag becomes month 0 of the
		// following year. If both flags are set, the month returns to where it started but the
		// schedule still comes out blank.
		if (this.mNextFlipFlag) {
			createBlank = true;
			if (this.month == 11) {
				this.year++;
				this.month = 0;
			} else {
				this.month++;
			}
			this.mNextFlipFlag = false;
		}

		if (this.mPrevFlipFlag) {
			createBlank = true;
			if (this.month == 0) {
				this.year--;
				this.month = 11;
			} else {
				this.month--;
			}
			this.mPrevFlipFlag = false;
		}

		int cy_footer_active = res.getIdentifier("cy_footer_active", "drawable",
				mResourceContext.getPackageName());

		// Null only before the first build; otherwise it is the page from the previous call, whose
		// buttons are updated so it highlights the month about to be shown. Background 0 removes
		// the highlight.
		if(monthly_calendar_layout != null){
			// 前回生成したレイアウトの月選択ボタンの選択状態を更新
			for(int i=0;i<12;i++){
				int month_select_btn_id = res.getIdentifier("month_select_btn" + i, "id",
						mResourceContext.getPackageName());
				mMonth_select_btn = (Button) monthly_calendar_layout.findViewById(month_select_btn_id);
				LogWriter.d("MonthlyCalendarFragmentView2","this="+Integer.toHexString(monthly_calendar_layout.hashCode())+" month_select_btn_id="+month_select_btn_id+" btn="+mMonth_select_btn);
				if(mMonth_select_btn != null){
					if (this.month == i) {
						mMonth_select_btn.setBackgroundResource(cy_footer_active);
				    }else{
				    	mMonth_select_btn.setBackgroundResource(0);
				    }
				}
			}
		}

		// 毎回生成し直す
		int frameid = mResourceContext.getResources().getIdentifier(
				"monthly_calendar_layout", "layout",
				mResourceContext.getPackageName());
		// The field now points at the new page, so later calls treat this one as the previous
		// page.
		monthly_calendar_layout = (LinearLayout) mInflater.inflate(frameid,
				null);

		int month_calendar_rl = res.getIdentifier("month_calendar_rl", "id",
				mResourceContext.getPackageName());
		monthlyCalendarRL = (LinearLayout) monthly_calendar_layout
				.findViewById(month_calendar_rl);

		int month_num_rl = res.getIdentifier("month_num_rl", "id",
				mResourceContext.getPackageName());
		monthNumLL = (LinearLayout) monthly_calendar_layout
				.findViewById(month_num_rl);

		int month_grid_rl = res.getIdentifier("month_grid_rl", "id",
				mResourceContext.getPackageName());
		gridviewLL = (RelativeLayout) monthly_calendar_layout
				.findViewById(month_grid_rl);

		/**
		 * 以下、要素すべてを下記で処理を行います。
		 *
		 * ・年を千の位・百の位・十の位・一の位に分け、それぞれのIDを取得し、桁に比例した画像を与えています。
		 * 　画像によって、動的にリソースを取得していっています。
		 */
		/** 年の千の位 **/
		int yearNumber1000 = year / 1000;
		/** 年の百の位 **/
		int yearNumber100 = (year - 1000 * yearNumber1000) / 100;
		/** 年の十の位 **/
		int yearNumber10 = (year - 1000 * yearNumber1000 - 100 * yearNumber100) / 10;
		/** 年の一の位 **/
		int yearNumber1 = year - 1000 * yearNumber1000 - 100 * yearNumber100 - 10
				* yearNumber10;

		// year yearNumber1000
		int year_num_thousand = res.getIdentifier("year_num_thousand", "id",
				mResourceContext.getPackageName());
		monthYear1000 = (ImageView) monthly_calendar_layout
				.findViewById(year_num_thousand);
		int yearThousandRes = res.getIdentifier("cmw_number_year_0"
				+ yearNumber1000, "drawable", mResourceContext.getPackageName());
		monthYear1000.setBackgroundResource(yearThousandRes);
		// year yearNumber100
		int year_num_handret = res.getIdentifier("year_num_handret", "id",
				mResourceContext.getPackageName());
		monthYear100 = (ImageView) monthly_calendar_layout
				.findViewById(year_num_handret);
		int yearHundredRes = res.getIdentifier("cmw_number_year_0"
				+ yearNumber100, "drawable", mResourceContext.getPackageName());
		monthYear100.setBackgroundResource(yearHundredRes);
		// year yearNumber10
		int year_num_ten = res.getIdentifier("year_num_ten", "id",
				mResourceContext.getPackageName());
		monthYear10 = (ImageView) monthly_calendar_layout
				.findViewById(year_num_ten);
		int yearTenRes = res.getIdentifier("cmw_number_year_0" + yearNumber10,
				"drawable", mResourceContext.getPackageName());
		monthYear10.setBackgroundResource(yearTenRes);
		// year yearNumber1
		int year_num_one = res.getIdentifier("year_num_one", "id",
				mResourceContext.getPackageName());
		monthYear1 = (ImageView) monthly_calendar_layout
				.findViewById(year_num_one);
		int yearOneRes = res.getIdentifier("cmw_number_year_0" + yearNumber1,
				"drawable", mResourceContext.getPackageName());
		monthYear1.setBackgroundResource(yearOneRes);

		// month
		int month_num = res.getIdentifier("month_num", "id",
				mResourceContext.getPackageName());
		monthNumber = (ImageView) monthly_calendar_layout
				.findViewById(month_num);

		// 1桁月と2桁月の判定をするための判定
		String monthNum_str;
		// 1月～9月までにcmw_number_month_0 の文字列を足す
		int monthNum_id = this.month + 1;
		if (monthNum_id >= 10) {
			monthNum_str = "cmw_number_month_" + monthNum_id;
		} else {
			monthNum_str = "cmw_number_month_0" + monthNum_id;
		}

		int year_month_num = res.getIdentifier(monthNum_str, "drawable",
				mResourceContext.getPackageName());
		monthNumber.setBackgroundResource(year_month_num);

		// Persists the possibly shifted year and month so the model matches the page being shown;
		// the day is written back unchanged.
		CModel.setSelectYear(this.year);
		CModel.setSelectMonth(this.month);
		CModel.setSelectDay(this.day);

		// 選択年月でのカレンダーを設定(dayは無関係)
		this.calendar = CModel.settingCalendar(year, month, 0);
		this.calendar.setTimeZone(UTC_TIMEZONE);

		int dummyWeekNum;
		String[] imageIds;

		// 設定から開始曜日を取得
		int startWeekNumber = mDesignManager.getCurrentData().getSettingData()
				.getStart_week();
		int month_weekname_rl = res.getIdentifier("month_weekname_rl", "id",
				mResourceContext.getPackageName());

		LinearLayout weekLayout = (LinearLayout) monthly_calendar_layout
				.findViewById(month_weekname_rl);

		imageIds = new String[] { "cmw_week_00", "cmw_week_01", "cmw_week_02",
				"cmw_week_03", "cmw_week_04", "cmw_week_05", "cmw_week_06" };

		// Walks the weekday images cyclically from the start day: with start 2 the seven header
		// cells get cmw_week_01 through cmw_week_06, then wrap to cmw_week_00.
		dummyWeekNum = startWeekNumber;

		for (int i = 0; i < 7; i++) {
			// The week-name layout must have at least seven ImageView children in display order.
			ImageView weekImageView = (ImageView) weekLayout.getChildAt(i);
			int cmw_week = res.getIdentifier(imageIds[dummyWeekNum - 1],
					"drawable", mResourceContext.getPackageName());
			weekImageView.setImageResource(cmw_week);

			dummyWeekNum++;

			if (dummyWeekNum > 7) {
				dummyWeekNum = 1;
			}
		}

		int monthly_calendar_rootlayout = mResourceContext.getResources()
				.getIdentifier("monthly_calendar_rootlayout", "layout",
						mResourceContext.getPackageName());
		// The grid container is a full-size AbsoluteLayout; the calendar view is inserted at index
		// 0 so it sits beneath any other children the inflated frame already has.
		AbsoluteLayout frame = (AbsoluteLayout) mInflater.inflate(
				monthly_calendar_rootlayout, null);
		frame.setLayoutParams(LayoutParams.F_F_PARAMS);

		// コンテナからインスタンスを生成して設定
		MonthlyCalendarView mcv = new MonthlyCalendarView(
				Dsi.getActivityContext(), calendar, mResourceContext, frame,
				isFirstReadCal);
		mcv.setFragment(mMCF);

		frame.addView(mcv, 0, LayoutParams.F_F_PARAMS);

		gridviewLL.addView(frame);

		int month_tab_rl = res.getIdentifier("month_tab_rl", "id",
				mResourceContext.getPackageName());

		ImageView monthWeekChgBtn = (ImageView) monthly_calendar_layout
				.findViewById(month_tab_rl);
		// State saving is turned off on these views, so the fixed ids shared by every rebuilt page
		// take no part in view-state save and restore.
		monthWeekChgBtn.setSaveEnabled(false);
		monthWeekChgBtn.setId(MONTH_WEEKLY_CHANGE_ID);
		monthWeekChgBtn.setOnClickListener(this);

		int month_select_left_id = res.getIdentifier("month_select_left_btn",
				"id", mResourceContext.getPackageName());

		ImageView month_select_left_btn = (ImageView) monthly_calendar_layout
				.findViewById(month_select_left_id);
		month_select_left_btn.setSaveEnabled(false);
		month_select_left_btn.setId(MONTH_SELECT_LEFT_ID);
		month_select_left_btn.setOnClickListener(this);

		int month_select_right_id = res.getIdentifier("month_select_right_btn",
				"id", mResourceContext.getPackageName());
		ImageView month_select_right_btn = (ImageView) monthly_calendar_layout
				.findViewById(month_select_right_id);
		month_select_right_btn.setId(MONTH_SELECT_RIGHT_ID);
		month_select_right_btn.setOnClickListener(this);

		// A flipped-to month shows an empty schedule list; only a build without a flip lists the
		// selected day's schedule.
		if (!createBlank) {
			this.stackADayScheduleList(this.year, this.month, this.day);
		} else {
			this.stackBlankADayScheduleList();
		}

		// 月選択ボタンの設定
		for(int m=0;m<12;m++){
			int month_select_btn_id = res.getIdentifier("month_select_btn" + m, "id",
					mResourceContext.getPackageName());
			mMonth_select_btn = (Button) monthly_calendar_layout
					.findViewById(month_select_btn_id);
			LogWriter.d("MonthlyCalendarFragmentView1","this="+Integer.toHexString(monthly_calendar_layout.hashCode())+" month_select_btn_id="+month_select_btn_id+" btn="+mMonth_select_btn);

			mMonth_select_btn.setText(mMonthname[m]);

			if(this.month == m){
				mMonth_select_btn.setBackgroundResource(cy_footer_active);
			}

			mMonth_select_btn.setSaveEnabled(false);
			mMonth_select_btn.setTag(m);
			mMonth_select_btn.setOnClickListener(this);
		}

		return monthly_calendar_layout;
	}

	/*
	 * 選択された日の予定一覧を表示する
	 */
	private void stackADayScheduleList(int selectYear, int selectMonth,
			int selectDay) {
		// 下に予定一覧作成
		int daily_fragment = res.getIdentifier("the_frag3", "id",
				mResourceContext.getPackageName());
		Dsi.setPosition(-1);
		DayScheduleFragment DSLFragment = new DayScheduleFragment(selectYear,
				selectMonth, selectDay);
		FragmentTransaction DSLFTrans = mMCF.getFragmentManager()
				.beginTransaction();
		DSLFTrans.replace(daily_fragment, DSLFragment);
		DSLFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// commitAllowingStateLoss lets the replacement run even after the activity has saved its
		// state, at the cost of the change possibly being lost on restore.
		DSLFTrans.commitAllowingStateLoss();
	}

	/**
	 * 空の予定一覧を表示する
	 * **/
	private void stackBlankADayScheduleList() {
		// 下に予定一覧作成
		int daily_fragment = res.getIdentifier("the_frag3", "id",
				mResourceContext.getPackageName());
		Dsi.setPosition(-1);
		DayScheduleFragment DSLFragment = new DayScheduleFragment();
		FragmentTransaction DSLFTrans = mMCF.getFragmentManager()
				.beginTransaction();
		DSLFTrans.replace(daily_fragment, DSLFragment);
		DSLFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		DSLFTrans.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Reset on every click, so only the month-button branch below can make the follow-up month
		// logic run.
		hit = 12;

		switch (v.getId()) {

		/**
		 * 月次⇔週次の切り替えボタン
		 */
		case MONTH_WEEKLY_CHANGE_ID:// 切り替え

			// The selected-day flag is raised only when no animation is flagged.
			if (!Dsi.getAnimationFlag()) {
				Dsi.setSelectDay(true);
			}
			// 週次画面を生成
			this.stackAMonthlyCalender(CModel.getSelectYear(),
					CModel.getSelectMonth(), CModel.getSelectDay());

			break;

		/**
		 * 月次画面の左右スライド操作
		 */
		case MONTH_SELECT_LEFT_ID:
			// The left and right arrows only delegate to the owning fragment; the selected month
			// is not changed here.
			mMCF.PreviewFlip();
			break;
		case MONTH_SELECT_RIGHT_ID:
			mMCF.NextFlip();
			break;

		/**
		 * 月表示ボタン
		 */
		default:
			// Any view without one of the three fixed ids is assumed to be a month button whose
			// tag is an Integer.
			Dsi.setAnimationFlg(true);
			int cy_footer_active = res
					.getIdentifier("cy_footer_active", "drawable",
							mResourceContext.getPackageName());
			v.setBackgroundResource(cy_footer_active);
			hit = (Integer) v.getTag();
			break;
		}

		// For a different month, stores the month adjacent to the target before flipping toward
		// it. From month 3, tapping 7 stores 6 and calls NextFlip; tapping 1 stores 2 and calls
		// PreviewFlip.
		if (hit != 12) {
			if (hit != this.month) {

				for (int m = 0; m < 12; m++) {
					if (hit == m) {

						if (this.month == m) {
							CModel.setSelectMonth(m + 1);
							mMCF.PreviewFlip();
						} else if (this.month > m) {
							CModel.setSelectMonth(m + 1);
							mMCF.PreviewFlip();
						} else if (this.month < m) {
							CModel.setSelectMonth(m - 1);
							mMCF.NextFlip();
						}
					}
				}
			}
		}
	}

	/**
	 * Marks the changer as weekly, which notifies its listener before the transaction is
	 * committed, then replaces the monthly_weekly_fragment container with a weekly view of the
	 * given date.
	 */
	private void stackAMonthlyCalender(int nyear, int nmonth, int nday) {

		int monthly_weekly_fragment = res
				.getIdentifier("monthly_weekly_fragment", "id",
						mResourceContext.getPackageName());
		WeeklyCalendarFragment WCFragment = new WeeklyCalendarFragment(nyear,
				nmonth, nday);
		mMWCInstance.setNowMonthWeek(false);
		FragmentTransaction WCFTrans = mMCF.getFragmentManager()
				.beginTransaction();
		WCFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		WCFTrans.replace(monthly_weekly_fragment, WCFragment);

		WCFTrans.commitAllowingStateLoss();

	}

	/**
	 * Return the year and month from the last setMonthCalendarView, after any flip shift.
	 */
	public int getYear() {
		return this.year;
	}

	public int getMonth() {
		return this.month;
	}

}
