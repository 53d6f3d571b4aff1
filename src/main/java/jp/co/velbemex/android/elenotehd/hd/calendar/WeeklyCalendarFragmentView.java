package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.ColorPaletteManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DateExtraManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ReadTodoData;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * Builds the weekly calendar page from the design layout weekly_calendar_layout: year and month
 * digits, the seven day headers, the all-day strip, the 24-hour grid in a ScrollView and the week
 * footer. Events are read on a thread into WeeklyCursorData rows, expanded with
 * WeeklyRepeatLabelCreater and drawn as labels; to-dos come from ReadTodoData.
 */
public class WeeklyCalendarFragmentView implements View.OnClickListener {

	/**
	 * Number of columns on a page, and also the day step used for every week move.
	 */
	private static final int NUMBER_OF_DAY_WEEK = 7;
	/**
	 * Number of footer week buttons, week_select_btn0 to week_select_btn7.
	 */
	private static final int NUMBER_OF_FOOTER = 8;
	/** フッタで今週を示すボタンの位置 */
	private static final int FOOTER_CURRENT = 3;
	/**
	 * View ids that setFooter gives to the footer arrows so onClick can tell them apart; they must
	 * differ from each other and from MONTH_WEEKLY_CHANGE_ID.
	 */
	private static final int WEEK_SELECT_LEFT_ID = 30;
	private static final int WEEK_SELECT_RIGHT_ID = 40;
	/** 月次⇔週次の切り替えタブ(月次画面と同じid) */
	private static final int MONTH_WEEKLY_CHANGE_ID = 12;
	/** 曜日(日曜=0)ごとの曜日名 */
	private static final String[] DOW = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	/** 時間グリッドと終日欄のid名の曜日 */
	private static final String[] DOW_CALENDAR = { "sun", "mon", "thues", "wed", "thurs", "fri", "sat" };
	/**
	 * A fixed 24-hour day, exact for the UTC midnights that indexOf compares and used for the
	 * one-day widening of the event query.
	 */
	private static final long MS_OF_DAY = 24L * 60 * 60 * 1000;
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	/** DisplayScrollViewの縦スクロールを受ける表示中の時間グリッド */
	private static ScrollView sScrollView;

	/**
	 * Used for content queries, preferences, holiday and colour lookups and the day-column views;
	 * setWeeklyParams does not replace it.
	 */
	private Activity mActivity;
	private Context mContext;
	private WeeklyCalendarFragment mWCF;
	private Context mResourceContext;
	/**
	 * res and pkg come from mResourceContext, and every view, layout and drawable is looked up by
	 * name in that package, so a design's resources must use the names this class asks for.
	 */
	private Resources res;
	private String pkg;
	private final DesignManager mDesignManager;
	private final LayoutInflater mInflater;
	private final CalendarModel CModel = CalendarModel.getInstance();
	private final DateStorageInfo Dsi = DateStorageInfo.getInstance();

	private boolean mNextFlipFlag = false;
	private boolean mPrevFlipFlag = false;

	/**
	 * Selected date of the page built last, after any flip; month is zero-based as in Calendar.
	 */
	private int year;
	private int month;
	private int day;

	/** 表示週の初日の0時(端末タイムゾーン) */
	private Calendar startTime;
	/**
	 * Exclusive end, startTime plus seven days, so the page covers [startTime, endTime).
	 */
	private Calendar endTime;
	/**
	 * Root of the page built last; onDestroyView sets it to null, which stops pending reads from
	 * drawing.
	 */
	private View weekLayout;
	/**
	 * Indexed by column, where 0 is the start weekday, not by weekday; mAllDayAreas and mTimeAreas
	 * use the same index.
	 */
	private final LongTouchLayout[] mDayLayouts = new LongTouchLayout[NUMBER_OF_DAY_WEEK];
	private final ViewGroup[] mAllDayAreas = new ViewGroup[NUMBER_OF_DAY_WEEK];
	private final ViewGroup[] mTimeAreas = new ViewGroup[NUMBER_OF_DAY_WEEK];
	/**
	 * Every label drawn on this page, so reload and delete can detach them from their areas.
	 */
	private final List<View> mLabels = new ArrayList<View>();
	/**
	 * Pixels per hour of the time grid, used to turn minutes into top margins and heights.
	 */
	private float mHourHeight;

	/**
	 * Created on the constructing thread and bound to its looper, so this object must be built on
	 * the UI thread for label drawing to run there.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Name lookups use resourceContext, while layouts are inflated with the DesignManager's
	 * inflater.
	 */
	public WeeklyCalendarFragmentView(Activity activity, Context appContext, WeeklyCalendarFragment wcf,
			Context resourceContext, DesignManager dm) {
		LogWriter.d("WeeklyCalendarFragmentView", "コンストラクタ call");
		mActivity = activity;
		mContext = appContext;
		mWCF = wcf;
		mResourceContext = resourceContext;
		res = resourceContext.getResources();
		pkg = resourceContext.getPackageName();
		mDesignManager = dm;
		mInflater = dm.getDesignInflater();
	}

	/**
	 * The flip flags move the next page built by createWeeklyCalendar one week, then clear.
	 */
	public void setWeeklyParams(Context context, WeeklyCalendarFragment wcf, boolean next, boolean prev,
			Context resourceContext) {
		mContext = context;
		mWCF = wcf;
		mNextFlipFlag = next;
		mPrevFlipFlag = prev;
		mResourceContext = resourceContext;
		res = resourceContext.getResources();
		pkg = resourceContext.getPackageName();
	}

	/**
	 * Looks up week_flipper by name inside the given frame; the cast requires that view to be the
	 * app's ViewFlipper.
	 */
	public ViewFlipper createViewFlipper(RelativeLayout frame) {
		int flipper = res.getIdentifier("week_flipper", "id", pkg);
		return (ViewFlipper) frame.findViewById(flipper);
	}

	/**
	 * Resolves an id name in pkg and finds that view under parent; most view lookups in this class
	 * go through here.
	 */
	private View find(View parent, String name) {
		return parent.findViewById(res.getIdentifier(name, "id", pkg));
	}

	private int drawable(String name) {
		return res.getIdentifier(name, "drawable", pkg);
	}

	/**
	 * 選択日を含む週のページを生成する
	 */
	public View createWeeklyCalendar() {
		// selected is cleared first so only year, month and day are set, which gives local
		// midnight of the selected date.
		Calendar selected = Calendar.getInstance();
		selected.clear();
		selected.set(CModel.getSelectYear(), CModel.getSelectMonth(), CModel.getSelectDay());
		// The flags are cleared at once, so a rebuild without a new setWeeklyParams call does not
		// move the week again.
		if (mNextFlipFlag) {
			selected.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK);
			mNextFlipFlag = false;
		}
		if (mPrevFlipFlag) {
			selected.add(Calendar.DAY_OF_MONTH, -NUMBER_OF_DAY_WEEK);
			mPrevFlipFlag = false;
		}
		year = selected.get(Calendar.YEAR);
		month = selected.get(Calendar.MONTH);
		day = selected.get(Calendar.DAY_OF_MONTH);
		// The shifted date is written back, so the model's selection follows the page after a
		// flip.
		CModel.setSelectYear(year);
		CModel.setSelectMonth(month);
		CModel.setSelectDay(day);

		// 設定の開始曜日まで戻す
		int startWeek = mDesignManager.getCurrentData().getSettingData().getStart_week();
		startTime = (Calendar) selected.clone();
		// startWeek is subtracted from Calendar.DAY_OF_WEEK, so it uses the same scale of 1 for
		// Sunday to 7 for Saturday. With a Wednesday (4) selected and a Monday (2) start, diff is
		// 2 and the week begins on that Monday. With a Saturday (7) start, diff is -3, becomes 4,
		// and the week begins on the Saturday before.
		int diff = startTime.get(Calendar.DAY_OF_WEEK) - startWeek;
		if (diff < 0) {
			diff += NUMBER_OF_DAY_WEEK;
		}
		startTime.add(Calendar.DAY_OF_MONTH, -diff);
		endTime = (Calendar) startTime.clone();
		endTime.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK);

		int frameid = res.getIdentifier("weekly_calendar_layout", "layout", pkg);
		// Each call inflates a fresh page, and the label list of the previous page is dropped.
		weekLayout = mInflater.inflate(frameid, null);
		mLabels.clear();

		// The order matters: setDays fills mDayLayouts and the column areas that
		// drawHolidaysAndColors and the label drawing use.
		setHeader();
		setDays(startWeek);
		setFooter();

		ScrollView scroll = (ScrollView) find(weekLayout, "weekly_scroll_view");
		sScrollView = scroll;
		// Uses the grid's layout height, so the layout must give weekly_calendar_rl a fixed pixel
		// height; for example, 1440 px gives 60 px per hour.
		mHourHeight = find(weekLayout, "weekly_calendar_rl").getLayoutParams().height / 24f;
		View.OnTouchListener flick = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only marks the weekly page as the flip target on touch down; returning false
				// leaves the gesture to scrolling and clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CalendarFlipManager.getInstance().setmViewId(CalendarFlipManager.WEEKLY_FLIP_ID);
				}
				return false;
			}
		};
		weekLayout.setOnTouchListener(flick);
		scroll.setOnTouchListener(flick);

		drawHolidaysAndColors();
		// DateExtraManager gets the week as UTC midnights, so its day range matches the UTC day
		// arithmetic used for the columns.
		DateExtraManager extraManager = new DateExtraManager(mActivity, mResourceContext, (ViewGroup) weekLayout,
				1, toUtc(startTime), toUtc(endTime));
		int[] dateLayouts = new int[NUMBER_OF_DAY_WEEK];
		for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
			// The ids are named by column position 1 to 7, the page order that setDays sets up.
			dateLayouts[i] = res.getIdentifier("week_day_0" + (i + 1), "id", pkg);
		}
		int markerViewId = res.getIdentifier("eventCount", "id", pkg);
		extraManager.drawRokuyo(dateLayouts, markerViewId);
		extraManager.drawWeekNum(dateLayouts, markerViewId);
		// 下に選択日の予定一覧
		stackADayScheduleList(year, month, day);

		// Each page built here registers one more observer with the activity's data observable.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).getcDataObservable().addObserver(new WeeklyCalendarDataObserver(this));
		}
		// Reading starts last, after the areas and mHourHeight are set, so the posted drawing has
		// places to put labels.
		startReadData();
		return weekLayout;
	}

	/** 年・月の数字画像 */
	private void setHeader() {
		// Each digit picks its own image; for example, 1234 gives a thousands digit of 1, hundreds
		// 2, tens 3 and ones 4.
		int[] digits = { year / 1000, (year / 100) % 10, (year / 10) % 10, year % 10 };
		String[] names = { "week_year_num_thousand", "week_year_num_handret", "week_year_num_ten",
				"week_year_num_one" };
		for (int i = 0; i < digits.length; i++) {
			find(weekLayout, names[i]).setBackgroundResource(drawable("cmw_number_year_0" + digits[i]));
		}
		int monthNum = month + 1;
		// Month images use two-digit names: index 0 becomes 01 and index 9 becomes 10.
		String monthName = (monthNum >= 10) ? "cmw_number_month_" + monthNum : "cmw_number_month_0" + monthNum;
		find(weekLayout, "week_month_num").setBackgroundResource(drawable(monthName));
	}

	/** 曜日名、日付、各日の列(開始曜日の順に並べ替える) */
	private void setDays(int startWeek) {
		// Days that fall in a month other than the selected one use the half images; both arrays
		// are indexed by day of month minus one.
		TypedArray dateImages = CalendarResources.getInstance().getDateImages();
		TypedArray dateHalfImages = CalendarResources.getInstance().getDateHalfImages();
		ViewGroup allDayRow = (ViewGroup) find(weekLayout, "week_calendar_rl");
		ViewGroup timeRow = (ViewGroup) find(weekLayout, "weekly_calendar_rl");
		// 時間の目盛りの列の分だけずらす
		int timeOffset = timeRow.getChildCount() - NUMBER_OF_DAY_WEEK;
		// weekColors is keyed by weekday, 0 for Sunday to 6, the same dow that is computed below.
		HashMap<Integer, Integer> weekColors = mDesignManager.getCurrentData().getSettingData().getWeekColors();
		Calendar today = Calendar.getInstance();
		Calendar cal = (Calendar) startTime.clone();
		// For each column, that weekday's all-day area and time column are moved to position i, so
		// the row order follows the start weekday; the time row keeps its leading children that
		// are not days, counted by timeOffset, in front.
		for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
			int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
			((ImageView) find(weekLayout, "week_name_0" + (i + 1) + "_image"))
					.setImageResource(drawable("cmw_week_0" + dow));
			ImageView dayNum = (ImageView) find(weekLayout, "week_daynum_0" + (i + 1));
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			dayNum.setImageDrawable((cal.get(Calendar.MONTH) == month ? dateImages : dateHalfImages)
					.getDrawable(dayOfMonth - 1));
			dayNum.setContentDescription(String.valueOf(dayOfMonth));

			ViewGroup area = (ViewGroup) find(weekLayout, "week_select_area_" + DOW[dow]);
			allDayRow.removeView(area);
			allDayRow.addView(area, i);
			View timeArea = find(weekLayout, "week_" + DOW_CALENDAR[dow] + "_calendar");
			timeRow.removeView(timeArea);
			timeRow.addView(timeArea, timeOffset + i);
			mTimeAreas[i] = (ViewGroup) timeArea;
			mAllDayAreas[i] = (ViewGroup) find(area, "week_" + DOW_CALENDAR[dow] + "_allday");

			// Compared by year and day of year, so the time of day is ignored.
			boolean isToday = cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			find(area, "week_today_area_" + DOW[dow]).setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);

			// The touch layout fills the whole select area and gets its own copy of the date,
			// because cal keeps moving in this loop.
			LongTouchLayout touch = new LongTouchLayout(mActivity, (Calendar) cal.clone(),
					find(area, "week_holiday_area_" + DOW[dow]), find(area, "week_select_area_" + DOW[dow] + "2"));
			Integer weekColor = weekColors.get(dow);
			// Without a weekday colour, the colour view keeps its layout background.
			if (weekColor != null) {
				touch.color.setBackgroundColor(weekColor);
			}
			area.addView(touch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			mDayLayouts[i] = touch;
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** 月次⇔週次の切り替えタブ、前後の週への移動ボタンと、前3週から後4週までの週ボタン */
	private void setFooter() {
		View tab = find(weekLayout, "month_tab_rl");
		tab.setId(MONTH_WEEKLY_CHANGE_ID);
		tab.setSaveEnabled(false);
		tab.setOnClickListener(this);
		View left = find(weekLayout, "week_select_left_btn");
		left.setId(WEEK_SELECT_LEFT_ID);
		left.setSaveEnabled(false);
		left.setOnClickListener(this);
		View right = find(weekLayout, "week_select_right_btn");
		right.setId(WEEK_SELECT_RIGHT_ID);
		right.setSaveEnabled(false);
		right.setOnClickListener(this);
		// Button i starts 7*(i-3) days from startTime: button 0 is three weeks back, button 3 is
		// the shown week and is drawn active, and button 7 is four weeks ahead. Each label is the
		// month/day of that week's first day.
		Calendar cal = (Calendar) startTime.clone();
		cal.add(Calendar.DAY_OF_MONTH, -NUMBER_OF_DAY_WEEK * FOOTER_CURRENT);
		for (int i = 0; i < NUMBER_OF_FOOTER; i++) {
			Button btn = (Button) find(weekLayout, "week_select_btn" + i);
			btn.setText((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH));
			btn.setSaveEnabled(false);
			// onClick reads this position tag for these buttons.
			btn.setTag(Integer.valueOf(i));
			btn.setOnClickListener(this);
			if (i == FOOTER_CURRENT) {
				btn.setBackgroundResource(drawable("cy_footer_active"));
			}
			cal.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK);
		}
	}

	/** 週移動の方向のカーソルを押下状態にする */
	public void setFooterActive(boolean next) {
		// Does nothing once the page has been destroyed.
		if (weekLayout == null) {
			return;
		}
		if (next) {
			weekLayout.findViewById(WEEK_SELECT_RIGHT_ID).setBackgroundResource(drawable("cy_footer_cursor_r_p"));
		} else {
			weekLayout.findViewById(WEEK_SELECT_LEFT_ID).setBackgroundResource(drawable("cy_footer_cursor_l_p"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WEEK_SELECT_LEFT_ID:
			mWCF.PreviewFlip();
			break;
		case WEEK_SELECT_RIGHT_ID:
			mWCF.NextFlip();
			break;
		case MONTH_WEEKLY_CHANGE_ID:
			stackAMonthlyCalender(CModel.getSelectYear(), CModel.getSelectMonth(), CModel.getSelectDay());
			break;
		default:
			// Only the footer week buttons reach here, and each has an Integer tag; any other view
			// given this listener needs such a tag too.
			int pos = ((Integer) v.getTag()).intValue();
			if (pos == FOOTER_CURRENT) {
				break;
			}
			v.setBackgroundResource(drawable("cy_footer_active"));
			// 目的の週の1週手前(または後)を選択し、フリップで目的の週へ移る
			Calendar target = (Calendar) startTime.clone();
			// Worked numbers: button 0 moves the selection 7*(0-3+1) = -14 days from startTime
			// before PreviewFlip, and button 5 moves it 7*(5-3-1) = +7 days before NextFlip.
			if (pos < FOOTER_CURRENT) {
				target.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK * (pos - FOOTER_CURRENT + 1));
			} else {
				target.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK * (pos - FOOTER_CURRENT - 1));
			}
			CModel.setSelectYear(target.get(Calendar.YEAR));
			CModel.setSelectMonth(target.get(Calendar.MONTH));
			CModel.setSelectDay(target.get(Calendar.DAY_OF_MONTH));
			if (pos < FOOTER_CURRENT) {
				mWCF.PreviewFlip();
			} else {
				mWCF.NextFlip();
			}
			break;
		}
	}

	/** 週次の入れ物を選択日の月次のフラグメントに替え、月次に戻す */
	private void stackAMonthlyCalender(int nyear, int nmonth, int nday) {
		// Marks monthly mode in MonthlyWeeklyChanger, then replaces the container with a new
		// monthly fragment for the given date. commitAllowingStateLoss lets the switch run even
		// after the activity has saved its state, though the change can then be lost on restore.
		MonthlyCalendarFragment MCFragment = new MonthlyCalendarFragment(nyear, nmonth, nday);
		MonthlyWeeklyChanger.getInstance().setNowMonthWeek(true);
		FragmentTransaction MCFTrans = mWCF.getFragmentManager().beginTransaction();
		MCFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		MCFTrans.replace(res.getIdentifier("monthly_weekly_fragment", "id", pkg), MCFragment);
		MCFTrans.commitAllowingStateLoss();
	}

	/** 選択された日の予定一覧を表示する */
	private void stackADayScheduleList(int y, int m, int d) {
		// Nothing happens while the weekly fragment has no FragmentManager, for example before it
		// is attached.
		if (mWCF == null || mWCF.getFragmentManager() == null) {
			return;
		}
		// The stored position is reset to -1 before the schedule list for the new day replaces
		// the_frag3.
		Dsi.setPosition(-1);
		FragmentTransaction trans = mWCF.getFragmentManager().beginTransaction();
		trans.replace(res.getIdentifier("the_frag3", "id", pkg), new DayScheduleFragment(y, m, d));
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		trans.commitAllowingStateLoss();
	}

	/** 表示週の日付(年月日)と同じUTCの0時 */
	private static Calendar toUtc(Calendar local) {
		// Keeps the calendar date but moves it to UTC midnight, so day differences are exact
		// multiples of MS_OF_DAY even across daylight-saving changes.
		Calendar utc = Calendar.getInstance(UTC_TIMEZONE);
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc;
	}

	/** 表示週の中の列。範囲外は-1 */
	private int indexOf(int y, int m, int d) {
		Calendar utc = Calendar.getInstance(UTC_TIMEZONE);
		utc.clear();
		utc.set(y, m, d);
		// Both ends are UTC midnights, so the difference divides evenly: the third day after
		// startTime gives 3, the day before gives -1, and the day seven days later gives 7, which
		// is out of range.
		long diff = (utc.getTimeInMillis() - toUtc(startTime).getTimeInMillis()) / MS_OF_DAY;
		return (diff < 0 || diff >= NUMBER_OF_DAY_WEEK) ? -1 : (int) diff;
	}

	/**
	 * Reads the local year, month and day of cal, so its time of day is ignored.
	 */
	private int indexOf(Calendar cal) {
		return indexOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/** 祝日(土日は出勤指定が無ければ休み)と日の色 */
	private void drawHolidaysAndColors() {
		boolean[] holiday = new boolean[NUMBER_OF_DAY_WEEK];
		Calendar cal = (Calendar) startTime.clone();
		for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
			// Saturday and Sunday start as holidays. Dates from the flag-0 list are then cleared
			// and dates from the flag-1 list are set, so a date in both lists ends up a holiday.
			int dow = cal.get(Calendar.DAY_OF_WEEK);
			holiday[i] = (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		for (Calendar off : DateUtil.getHoliday(mActivity, startTime, endTime, 0)) {
			int index = indexOf(off);
			if (index >= 0) {
				holiday[index] = false;
			}
		}
		for (Calendar on : DateUtil.getHoliday(mActivity, startTime, endTime, 1)) {
			int index = indexOf(on);
			if (index >= 0) {
				holiday[index] = true;
			}
		}
		for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
			setHolidayView(mDayLayouts[i].holiday, holiday[i]);
		}
		// Colour entries are placed by their local date; a later entry for the same day overwrites
		// an earlier one.
		Calendar colorDay = Calendar.getInstance();
		for (ColorData data : DateUtil.getColor(mActivity, startTime, endTime)) {
			colorDay.setTimeInMillis(data.getDate());
			int index = indexOf(colorDay);
			if (index >= 0) {
				mDayLayouts[index].color.setBackgroundColor(data.getColor());
			}
		}
	}

	private void setHolidayView(View holidayView, boolean isHoliday) {
		if (isHoliday) {
			// The holiday bitmap is decoded again on every call.
			holidayView.setBackgroundDrawable(new OrgBitmapDrawable(BitmapFactory.decodeResource(res,
					drawable("cmw_holiday"))));
		} else {
			holidayView.setBackgroundDrawable(null);
		}
	}

	public void setHoliday(Time day, boolean isHoliday) {
		// Time.month is zero-based like Calendar.MONTH, so the date goes straight to indexOf; days
		// outside the page are ignored.
		int index = indexOf(day.year, day.month, day.monthDay);
		if (index >= 0) {
			setHolidayView(mDayLayouts[index].holiday, isHoliday);
		}
	}

	/** -1は色の解除(曜日の色に戻す) */
	public void setColor(Time day, int color) {
		int index = indexOf(day.year, day.month, day.monthDay);
		if (index < 0) {
			return;
		}
		// -1 restores the weekday colour, or transparent when there is none; because -1 is also
		// opaque white as an ARGB int, this method always treats that value as a reset.
		if (color == -1) {
			Integer weekColor = mDesignManager.getCurrentData().getSettingData().getWeekColors().get(day.weekDay);
			mDayLayouts[index].color.setBackgroundColor(weekColor != null ? weekColor : Color.TRANSPARENT);
		} else {
			mDayLayouts[index].color.setBackgroundColor(color);
		}
	}

	// ------------------------------------------------------------------
	// 予定の読み込みと表示
	// ------------------------------------------------------------------

	/** 予定とToDoをスレッドで読み込み、UIスレッドでラベルを置く */
	private void startReadData() {
		// The range is cloned and the page remembered, so the thread works on fixed values and the
		// posted drawing can check whether weekLayout still holds this page.
		final Calendar start = (Calendar) startTime.clone();
		final Calendar end = (Calendar) endTime.clone();
		final View page = weekLayout;
		new Thread() {
			@Override
			public void run() {
				final List<CalendarData> events = readEvents(start, end);
				final List<CalendarData> todos = readTodos(start, end);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 読み込み中に別の週へ移っていれば描画しない
						if (page != weekLayout) {
							return;
						}
						for (CalendarData data : events) {
							drawLabel(data);
						}
						for (CalendarData data : todos) {
							drawLabel(data);
						}
					}
				});
			}
		}.start();
	}

	/** 表示グループの予定をWeeklyCursorDataに読み、繰返しを展開する */
	private List<CalendarData> readEvents(Calendar start, Calendar end) {
		List<CalendarData> result = new ArrayList<CalendarData>();
		// With no calendar groups shown, no query is made and the list is empty.
		DesignManager.CalendarView currentView = mDesignManager.getCurrentData();
		if (currentView.getGroupList() == null || currentView.getGroupList().size() == 0) {
			return result;
		}
		SharedPreferences pref = mActivity.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
				Context.MODE_PRIVATE);
		Uri calUri;
		boolean bICS = false;
		// The save_location preference chooses between the system calendar provider, which is the
		// default, and the app's own calendar provider.
		if (pref.getString("save_location", "google").equals("google")) {
			calUri = Uri.parse("content://com.android.calendar/events");
			// The deleted column is filtered only for the system provider on API 11 and later.
			bICS = Build.VERSION.SDK_INT >= 11;
		} else {
			calUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
		}
		// Column indexes come from ColumnNameManager's event table, so the cursor is read at the
		// positions it reports.
		ColumnNameManager columnNameManager = new ColumnNameManager(mActivity);
		ColumnNameManager.EventTable table = columnNameManager.getEventTable();

		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		if (bICS) {
			where.append("deleted = 0 and ");
		}
		where.append("eventStatus<>2 and dtstart<? and (rrule is not null or dtend>=?) and (");
		// 終日予定はUTCの0時で保存されているため、範囲は1日広く取る
		args.add(String.valueOf(end.getTimeInMillis() + MS_OF_DAY));
		// Arguments follow the placeholders in order: first the dtstart bound, then the dtend
		// bound, then one calendar id per group.
		args.add(String.valueOf(start.getTimeInMillis() - MS_OF_DAY));
		// With three groups the clause ends in (calendar_id=? OR calendar_id=? OR calendar_id=?).
		for (int i = 0; i < currentView.getGroupList().size(); i++) {
			if (i != 0) {
				where.append(" OR ");
			}
			where.append("calendar_id=?");
			args.add(String.valueOf(currentView.getGroupList().get(i).getId()));
		}
		where.append(")");

		List<WeeklyCursorData> rows = new ArrayList<WeeklyCursorData>();
		ContentResolver cr = mActivity.getContentResolver();
		// All-day rows come first, then rows by start time, and the labels are added to their
		// areas in that order.
		Cursor cur = cr.query(calUri, table.COLUMNS, where.toString(), args.toArray(new String[args.size()]),
				"allDay desc,dtstart asc");
		// A null cursor, as when the provider cannot be found, gives an empty list.
		if (cur == null) {
			return result;
		}
		while (cur.moveToNext()) {
			WeeklyCursorData row = new WeeklyCursorData();
			row.setCN_ID(cur.getInt(table.COLUMN_INDEX_ID));
			row.setCN_CALENDAR_ID(cur.getInt(table.COLUMN_INDEX_CALENDAR_ID));
			row.setWCD_TITLE(cur.getString(table.COLUMN_INDEX_TITLE));
			row.setWCD_EVENTLOCATION(cur.getString(table.COLUMN_INDEX_EVENT_LOCATION));
			row.setWCD_DESCRIPTION(cur.getString(table.COLUMN_INDEX_DESCLIPTION));
			row.setWCD_DTSTART(cur.getLong(table.COLUMN_INDEX_DTSTART));
			row.setWCD_DTEND(cur.getLong(table.COLUMN_INDEX_DTEND));
			row.setWCD_EVENT_TIME_ZONE(cur.getString(table.COLUMN_INDEX_EVENT_TIMEZONE));
			row.setWCD_DURATION(cur.getString(table.COLUMN_INDEX_DURATION));
			row.setWCD_ALL_DAY(cur.getInt(table.COLUMN_INDEX_ALLDAY));
			row.setWCD_RRULE(cur.getString(table.COLUMN_INDEX_RRULE));
			row.setWCD_COLOR(cur.getInt(table.COLUMN_INDEX_COLOR));
			rows.add(row);
		}
		// The cursor is copied into rows and closed before any repeat expansion runs.
		cur.close();

		WeeklyRepeatLabelCreater repeatCreater = new WeeklyRepeatLabelCreater();
		Calendar[] seDate = new Calendar[] { start, end };
		// Repeating rows have their rule checked first; for every row, the instances that
		// calcCalendarData returns for the [start, end] pair are added.
		for (WeeklyCursorData row : rows) {
			CalendarData data = toCalendarData(row);
			if (data.isRepeat()) {
				repeatCreater.chkRrule(data);
			}
			result.addAll(repeatCreater.calcCalendarData(data, seDate));
		}
		return result;
	}

	/** 1行の予定を端末時刻のCalendarDataにする(終日予定はUTCの日付のまま) */
	private CalendarData toCalendarData(WeeklyCursorData row) {
		// Timed events keep their stored instant in the device zone; all-day events are rebuilt
		// from their UTC date by localDate.
		Calendar cstart = Calendar.getInstance();
		Calendar cend = Calendar.getInstance();
		cstart.setTimeInMillis(row.getWCD_DTSTART());
		cend.setTimeInMillis(row.getWCD_DTEND());
		long duration = 0;
		String durationStr = row.getWCD_DURATION();
		// The text between the first and last characters is parsed as a number: P3600S gives
		// 3,600,000 ms and P1D gives 86,400,000 ms; a string with neither S nor D leaves duration
		// at 0.
		if (!TextUtils.isEmpty(durationStr)) {
			if (durationStr.indexOf("S") != -1) {
				duration = Long.parseLong(durationStr.substring(1, durationStr.length() - 1)) * 1000;
			} else if (durationStr.indexOf("D") != -1) {
				duration = Integer.parseInt(durationStr.substring(1, durationStr.length() - 1)) * MS_OF_DAY;
			}
		}
		// A missing dtend (0) is replaced by dtstart plus duration, for all-day and timed rows
		// alike.
		if (row.getWCD_ALL_DAY() == 1) {
			cstart = localDate(row.getWCD_DTSTART());
			cend = localDate(row.getWCD_DTEND() != 0 ? row.getWCD_DTEND() : row.getWCD_DTSTART() + duration);
		} else if (row.getWCD_DTEND() == 0) {
			cend.setTimeInMillis(row.getWCD_DTSTART() + duration);
		}
		CalendarData data = new CalendarData(String.valueOf(row.getCN_ID()), row.getWCD_TITLE(), cstart, cend, null);
		data.setAllDay(row.getWCD_ALL_DAY());
		data.setRrule(row.getWCD_RRULE());
		data.setRepeat(!TextUtils.isEmpty(row.getWCD_RRULE()));
		// The parsed duration is used when there is one; otherwise it is the span between the
		// computed start and end.
		data.setDuration(duration != 0 ? duration : cend.getTimeInMillis() - cstart.getTimeInMillis());
		data.setColor(row.getWCD_COLOR());
		data.setCalendarId(row.getCN_CALENDAR_ID());
		data.setLocation(row.getWCD_EVENTLOCATION());
		data.setContent(row.getWCD_DESCRIPTION());
		// An empty or null zone leaves the event zone unset.
		if (!TextUtils.isEmpty(row.getWCD_EVENT_TIME_ZONE())) {
			data.setEventTimeZone(TimeZone.getTimeZone(row.getWCD_EVENT_TIME_ZONE()));
		}
		return data;
	}

	/** UTCの0時で保存された日付を端末タイムゾーンの同じ日付の0時にする */
	private static Calendar localDate(long utcMillis) {
		// The UTC fields are set as local fields, so an all-day event stored at UTC midnight keeps
		// its date in a zone behind UTC, where that instant falls on the previous evening.
		Calendar utc = Calendar.getInstance(UTC_TIMEZONE);
		utc.setTimeInMillis(utcMillis);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local;
	}

	/** 実行日・期限のToDoを1日の終日予定として読む */
	private List<CalendarData> readTodos(Calendar start, Calendar end) {
		List<CalendarData> result = new ArrayList<CalendarData>();
		if (!mDesignManager.getCurrentData().isVisibleTodo()) {
			return result;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		List<TodoData> todos = new ReadTodoData(mActivity).makeTodoList(toUtc(start), toUtc(end));
		for (TodoData todo : todos) {
			if (pref.getBoolean("show_execute", true) && todo.getExecutionDate() != null) {
				addTodo(result, todo, todo.getExecutionDate().getTime(), Color.BLACK, start, end);
			}
			if (pref.getBoolean("show_term", true) && todo.getContractDate() != null) {
				addTodo(result, todo, todo.getContractDate().getTime(), Color.RED, start, end);
			}
		}
		return result;
	}

	private void addTodo(List<CalendarData> result, TodoData todo, long date, int color, Calendar start,
			Calendar end) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		if (cal.before(start) || !cal.before(end)) {
			return;
		}
		CalendarData cd = new CalendarData(Integer.toString(todo.getRowid()), todo.getTitle(), cal, cal, null);
		cd.setAllDay(1);
		cd.setTodoUri("content://jp.co.velbemex.android.elenotehd.contents/todo/" + todo.getRowid());
		cd.setCompleted(todo.getStatus() == 1);
		cd.setColor(color);
		cd.setRepeatSTime(cal);
		cd.setRepeatETime(cal);
		result.add(cd);
	}

	/** 終日・複数日の予定とToDoは終日欄へ、時間指定の予定は時間グリッドへ置く */
	private void drawLabel(CalendarData data) {
		// Repeat instance times, when set, take the place of the event's own start and end.
		Calendar s = data.getRepeatSTime() != null ? data.getRepeatSTime() : data.getStartTime();
		Calendar e = data.getRepeatETime() != null ? data.getRepeatETime() : data.getEndTime();
		ColorPaletteManager colorManager = CalendarResources.getInstance().getColorManager();
		// Line breaks become spaces, so a label title stays on one line.
		String title = TextUtils.isEmpty(data.getTitle()) ? "" : data.getTitle().replaceAll("[\r\n]", " ");
		boolean isTodo = !TextUtils.isEmpty(data.getTodoUri());
		long span = e.getTimeInMillis() - s.getTimeInMillis();
		// An event lasting exactly 24 hours counts as multi-day here and goes to the all-day
		// strip.
		if (data.getAllDay() == 1 || isTodo || span >= MS_OF_DAY) {
			// An event that began before the week starts in column 0.
			int first = Math.max(0, indexOf(s));
			Calendar last = (Calendar) e.clone();
			// 終了は含まないので、0時に終わる予定は前日まで
			if (span > 0) {
				// An all-day event from Tuesday 0:00 to Thursday 0:00 spans two days; last becomes
				// Wednesday 23:59:59.999, so the event is drawn only in the Tuesday and Wednesday
				// columns.
				last.add(Calendar.MILLISECOND, -1);
			}
			// An end beyond the week is clamped to column 6; an end before the week gives -1, and
			// the loop draws nothing.
			int lastIndex = (indexOf(last) == -1 && last.after(startTime)) ? NUMBER_OF_DAY_WEEK - 1 : indexOf(last);
			// An event that starts after the week is dropped.
			if (indexOf(s) == -1 && s.after(startTime)) {
				return;
			}
			for (int i = first; i <= lastIndex; i++) {
				// Inflated with the target area as parent but not attached, so the layout's params
				// suit that area before addView.
				TextView tv = (TextView) mInflater.inflate(res.getIdentifier("weekly_label_text", "layout", pkg),
						mAllDayAreas[i], false);
				tv.setText(title);
				if (isTodo) {
					tv.setTextColor(data.getColor());
				} else {
					tv.setBackgroundDrawable(colorManager.getBackgroundDrawable(data.getColor()));
					tv.setTextColor(Color.WHITE);
				}
				tv.setTag(data.getId());
				mAllDayAreas[i].addView(tv);
				mLabels.add(tv);
			}
			return;
		}
		int index = indexOf(s);
		if (index < 0) {
			return;
		}
		// At 60 px per hour, a 15-minute event at 9:30 has startMinute 570, is lengthened to 30
		// minutes, and gets a 570 px top margin and a 30 px height. An event at 23:00 lasting 3
		// hours is cut to 60 minutes so it ends at midnight.
		int startMinute = s.get(Calendar.HOUR_OF_DAY) * 60 + s.get(Calendar.MINUTE);
		int minutes = (int) Math.max(30, span / 60000);
		minutes = Math.min(minutes, 24 * 60 - startMinute);
		TextView tv = (TextView) mInflater.inflate(res.getIdentifier("weekly_label_item", "layout", pkg),
				mTimeAreas[index], false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				(int) (mHourHeight * minutes / 60));
		lp.topMargin = (int) (mHourHeight * startMinute / 60);
		tv.setLayoutParams(lp);
		tv.setText(title);
		tv.setBackgroundDrawable(colorManager.getBackgroundDrawable(data.getColor()));
		tv.setTextColor(Color.WHITE);
		tv.setTag(data.getId());
		mTimeAreas[index].addView(tv);
		mLabels.add(tv);
	}

	/** ラベルを消して読み直す */
	private void reload() {
		// Detaches every label from the area that holds it and reads the whole week again; update
		// and updateTodo call this for any id.
		for (View label : mLabels) {
			((ViewGroup) label.getParent()).removeView(label);
		}
		mLabels.clear();
		startReadData();
	}

	public void delete(CalendarData deleted) {
		if (deleted == null) {
			return;
		}
		// Walks backwards so removing an entry does not skip the next one; every label whose tag
		// equals the id is removed, including the labels of multi-day and repeated instances.
		for (int i = mLabels.size() - 1; i >= 0; i--) {
			View label = mLabels.get(i);
			if (deleted.getId().equals(label.getTag())) {
				((ViewGroup) label.getParent()).removeView(label);
				mLabels.remove(i);
			}
		}
	}

	public void update(int id) {
		reload();
	}

	public void updateTodo(int id) {
		reload();
	}

	public void onDestroyView() {
		// The static scroll view is cleared only if it still belongs to this page, because a newer
		// page may already have replaced it.
		if (weekLayout != null && sScrollView == find(weekLayout, "weekly_scroll_view")) {
			sScrollView = null;
		}
		// A null weekLayout makes pending reads skip drawing and makes setFooterActive do nothing.
		weekLayout = null;
	}

	/**
	 * Static, so a caller without this object can scroll the current page's hour grid; it does
	 * nothing when no page is shown.
	 */
	public static void ScrollYBy(int x, int y) {
		if (sScrollView != null) {
			sScrollView.scrollBy(x, y);
		}
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * One day's column header. A tap shows that day's schedule list below, a long touch opens the
	 * day menu (holiday and colour) through MainActivity, which repaints holiday and color.
	 */
	public class LongTouchLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
		/**
		 * Views inside the day header: holiday shows the holiday image and color takes the day
		 * colour; code outside this layout repaints both through these fields.
		 */
		public View holiday;
		public View color;
		private final Calendar date;

		public LongTouchLayout(Context context, Calendar date, View holiday, View color) {
			super(context);
			this.date = date;
			this.holiday = holiday;
			this.color = color;
			// 日付のUTC 0時(ミリ秒)の文字列。長押し時にMainActivityが読む
			setTag(String.valueOf(toUtc(date).getTimeInMillis()));
			setSaveEnabled(false);
			setOnClickListener(this);
			setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Tapping a day makes it the model's selected date and swaps the schedule list below,
			// without rebuilding the week page.
			int y = date.get(Calendar.YEAR);
			int m = date.get(Calendar.MONTH);
			int d = date.get(Calendar.DAY_OF_MONTH);
			CModel.setSelectYear(y);
			CModel.setSelectMonth(m);
			CModel.setSelectDay(d);
			stackADayScheduleList(y, m, d);
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true so the long press is consumed and no click follows; the layout itself
			// goes to the handler as msg.obj.
			AnimationHelper.TouchStatus.status = 0;
			Dsi.getActivityInterface().setYearListener(this, mResourceContext);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("id", 7);
			msg.setData(bundle);
			msg.obj = this;
			Dsi.getHandler().sendMessage(msg);
			return true;
		}
	}
}
