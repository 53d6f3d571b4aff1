/*
 * Builds one month page as a 6-by-7 grid of date panels starting on the configured first weekday
 * on or before the 1st. The constructor works out the UTC-field range startTime to endTime,
 * inflates the design layout and fills the panels with date images, today marks, weekday colours,
 * holidays and stored day colours. Dates move between panel index, UTC Calendar, local Calendar
 * and Time through indexOf and toLocal. startReadData creates the label creator and reader that
 * the update and delete methods then use; taps open the day's schedule fragment, long presses
 * message MainActivity's handler, and touch-down records the flick origin.
 */
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.MonthlyLabelCreater;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.util.ReadContentData;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyCalendarDataObserver;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;

/**
 * The month grid page: six weeks of date panels from the design layout monthly_calendar, with the
 * holidays and day colours of the calendar DB. The event labels are read by ReadContentData into
 * a MonthlyLabelCreater, which draws them on the frame of root.
 */
public class MonthlyCalendarView extends CalendarView implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	private static final int NUMBER_OF_DAY_WEEK = 7;
	private static final int NUMBER_OF_WEEK_MONTH = 6;
	/**
	 * Dates here live in UTC calendars whose fields are the shown date, so day arithmetic has no
	 * daylight-saving shifts.
	 */
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	private final AbsoluteLayout root;
	private final Resources res;
	private final String pkg;
	private final DesignManager designManager;
	private final CalendarResources calendarResources = CalendarResources.getInstance();
	/**
	 * Panel view ids by [week][day]; a flat index i maps to [i / 7][i % 7], so index 10 is week 1,
	 * column 3.
	 */
	private final int[][] dateLayouts;
	private final DateStorageInfo dsi = DateStorageInfo.getInstance();
	private final CalendarModel cModel = CalendarModel.getInstance();

	/** 表示開始日(UTCの0時、フィールドは表示する日付) */
	private final Calendar startTime;
	/** 表示終了日(6週後、含まない) */
	private final Calendar endTime;
	private final Calendar monthStart;
	private final Calendar monthEnd;
	private final int year;
	private final int month;

	private MonthlyCalendarFragment mcf;
	private MonthlyLabelCreater labelCreater;
	private ReadContentData readContentData;

	public MonthlyCalendarView(Context ctx, Calendar calendar, Context resourceContext, AbsoluteLayout root,
			boolean isFirstRead) {
		super(ctx, calendar, resourceContext, isFirstRead);
		this.root = root;
		res = resourceContext.getResources();
		pkg = resourceContext.getPackageName();
		EleNoteApplication app = (EleNoteApplication) ((Activity) ctx).getApplication();
		designManager = app.getDesignManager(ctx);
		dateLayouts = calendarResources.getmDateLayouts();

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		// monthStart and monthEnd are UTC midnights of the 1st of this month and of the next; only
		// the year and month of the passed calendar are used.
		monthStart = Calendar.getInstance(UTC_TIMEZONE);
		monthStart.clear();
		monthStart.set(year, month, 1);
		monthEnd = (Calendar) monthStart.clone();
		monthEnd.add(Calendar.MONTH, 1);

		// 設定の開始曜日まで戻した日から6週間を表示する
		int startWeek = designManager.getCurrentData().getSettingData().getStart_week();
		startTime = (Calendar) monthStart.clone();
		// Backs up from the 1st to the configured first weekday, compared on Calendar's
		// DAY_OF_WEEK scale. With the 1st on a Wednesday (4) and weeks starting on Sunday (1),
		// diff is 3 and the grid starts on the Sunday before; with Thursday (5) as start, diff is
		// -1, wraps to 6, and the grid starts six days earlier. diff is 0 when the 1st already is
		// the start day.
		int diff = startTime.get(Calendar.DAY_OF_WEEK) - startWeek;
		if (diff < 0) {
			diff += NUMBER_OF_DAY_WEEK;
		}
		startTime.add(Calendar.DAY_OF_MONTH, -diff);
		endTime = (Calendar) startTime.clone();
		// 42 days after startTime, exclusive, so any month fits whatever its length and starting
		// weekday.
		endTime.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK * NUMBER_OF_WEEK_MONTH);

		int layoutId = res.getIdentifier("monthly_calendar", "layout", pkg);
		View grid = designManager.getDesignInflater().inflate(layoutId, null);
		// The layout must be attached before drawDates, which finds the panels by id under this
		// view.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnTouchListener(this);

		drawDates();
		drawHolidaysAndColors();

		// Outside MainActivity no data observer is registered.
		if (ctx instanceof MainActivity) {
			((MainActivity) ctx).getcDataObservable().addObserver(new MonthlyCalendarDataObserver(this));
		}
	}

	public void setFragment(MonthlyCalendarFragment fragment) {
		mcf = fragment;
	}

	/** 日付画像、今日、曜日色を各パネルに設定 */
	private void drawDates() {
		TypedArray dateImages = calendarResources.getDateImages();
		TypedArray dateHalfImages = calendarResources.getDateHalfImages();
		int dateImageId = res.getIdentifier("dateImage", "id", pkg);
		int todayId = res.getIdentifier("today", "id", pkg);
		int colorPanelId = res.getIdentifier("colorPanel", "id", pkg);
		HashMap<Integer, Integer> weekColors = designManager.getCurrentData().getSettingData().getWeekColors();

		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) startTime.clone();
		for (int w = 0; w < NUMBER_OF_WEEK_MONTH; w++) {
			for (int d = 0; d < NUMBER_OF_DAY_WEEK; d++) {
				ViewGroup panel = (ViewGroup) findViewById(dateLayouts[w][d]);
				int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
				boolean inMonth = day.get(Calendar.MONTH) == month;

				ImageView dateImage = (ImageView) panel.findViewById(dateImageId);
				// 当月以外の日付は半透明の画像
				if (inMonth) {
					// Images are indexed by day of month minus one; days of the neighbouring
					// months take the half images.
					dateImage.setImageDrawable(dateImages.getDrawable(dayOfMonth - 1));
				} else {
					dateImage.setImageDrawable(dateHalfImages.getDrawable(dayOfMonth - 1));
				}
				dateImage.setContentDescription(String.valueOf(dayOfMonth));

				View todayView = panel.findViewById(todayId);
				if (todayView != null) {
					boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
							&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
					todayView.setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);
				}

				View colorPanel = panel.findViewById(colorPanelId);
				// Weekday colour keys run from 0 for Sunday to 6 for Saturday, the same keys
				// setColor reads through Time.weekDay.
				Integer weekColor = weekColors.get(day.get(Calendar.DAY_OF_WEEK) - 1);
				if (weekColor != null) {
					colorPanel.setBackgroundColor(weekColor);
				}

				// 日付のUTC 0時(ミリ秒)の文字列。長押し時にMainActivityが読む
				panel.setTag(String.valueOf(day.getTimeInMillis()));
				// The tag is also what onClick parses to find the tapped date.
				panel.setOnClickListener(this);
				panel.setOnLongClickListener(this);
				panel.setOnTouchListener(this);
				// Adds one calendar day in UTC, so the next panel gets the next date with no hour
				// drift.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/** 祝日(土日は出勤指定が無ければ休み)と日の色をDBから読み込んで表示 */
	private void drawHolidaysAndColors() {
		// DateUtil is queried with the same dates as device-local midnights.
		Calendar localStart = toLocal(startTime);
		Calendar localEnd = toLocal(endTime);

		// One flag per panel, starting with Saturdays and Sundays as holidays.
		boolean[] holiday = new boolean[NUMBER_OF_DAY_WEEK * NUMBER_OF_WEEK_MONTH];
		Calendar day = (Calendar) startTime.clone();
		for (int i = 0; i < holiday.length; i++) {
			int dow = day.get(Calendar.DAY_OF_WEEK);
			holiday[i] = (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Dates from the query with 0 lose their holiday flag and dates from the query with 1 gain
		// it; the second pass runs last, so a date in both lists ends as a holiday. Dates outside
		// the grid give index -1 and are ignored.
		for (Calendar off : DateUtil.getHoliday(context, localStart, localEnd, 0)) {
			int index = indexOf(off);
			if (index >= 0) {
				holiday[index] = false;
			}
		}
		for (Calendar on : DateUtil.getHoliday(context, localStart, localEnd, 1)) {
			int index = indexOf(on);
			if (index >= 0) {
				holiday[index] = true;
			}
		}
		// Only holiday panels are touched here; the others keep their layout background.
		for (int i = 0; i < holiday.length; i++) {
			if (holiday[i]) {
				setHolidayPanel(dateLayouts[i / NUMBER_OF_DAY_WEEK][i % NUMBER_OF_DAY_WEEK], true);
			}
		}

		int colorPanelId = res.getIdentifier("colorPanel", "id", pkg);
		List<ColorData> colors = DateUtil.getColor(context, localStart, localEnd);
		// colorDay uses the default zone, so a stored local-midnight value yields the intended
		// date fields before indexOf rebuilds them in UTC.
		Calendar colorDay = Calendar.getInstance();
		for (ColorData data : colors) {
			colorDay.setTimeInMillis(data.getDate());
			int index = indexOf(colorDay);
			if (index >= 0) {
				View panel = findViewById(dateLayouts[index / NUMBER_OF_DAY_WEEK][index % NUMBER_OF_DAY_WEEK]);
				panel.findViewById(colorPanelId).setBackgroundColor(data.getColor());
			}
		}
	}

	/** 表示日付と同じ日付の端末タイムゾーンの0時 */
	private static Calendar toLocal(Calendar utcDay) {
		// Copies the year, month and day fields into a cleared default-zone calendar, dropping any
		// time of day.
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utcDay.get(Calendar.YEAR), utcDay.get(Calendar.MONTH), utcDay.get(Calendar.DAY_OF_MONTH));
		return local;
	}

	/** 日付(年月日のフィールド)の表示位置。範囲外は-1 */
	private int indexOf(Calendar date) {
		Calendar day = Calendar.getInstance(UTC_TIMEZONE);
		day.clear();
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Both ends are UTC midnights, so the difference is an exact number of days; valid results
		// are 0 to 41, one per panel.
		long diff = (day.getTimeInMillis() - startTime.getTimeInMillis()) / (24L * 60 * 60 * 1000);
		if (diff < 0 || diff >= NUMBER_OF_DAY_WEEK * NUMBER_OF_WEEK_MONTH) {
			return -1;
		}
		return (int) diff;
	}

	private int indexOf(Time time) {
		Calendar day = Calendar.getInstance(UTC_TIMEZONE);
		day.clear();
		// Time.month is zero-based like Calendar.MONTH, so its fields pass straight through.
		day.set(time.year, time.month, time.monthDay);
		return indexOf(day);
	}

	private void setHolidayPanel(int panelId, boolean isHoliday) {
		View panel = findViewById(panelId);
		if (isHoliday) {
			// The holiday image is looked up and decoded again on every call; false removes the
			// panel background.
			int holidayId = res.getIdentifier("cmw_holiday", "drawable", pkg);
			panel.setBackgroundDrawable(new OrgBitmapDrawable(BitmapFactory.decodeResource(res, holidayId)));
		} else {
			panel.setBackgroundDrawable(null);
		}
	}

	public void setHoliday(Time day, boolean isHoliday) {
		// Days outside the shown six weeks are ignored.
		int index = indexOf(day);
		if (index >= 0) {
			setHolidayPanel(dateLayouts[index / NUMBER_OF_DAY_WEEK][index % NUMBER_OF_DAY_WEEK], isHoliday);
		}
	}

	/** -1は色の解除(曜日の色に戻す) */
	public void setColor(Time day, int color) {
		int index = indexOf(day);
		if (index < 0) {
			return;
		}
		View panel = findViewById(dateLayouts[index / NUMBER_OF_DAY_WEEK][index % NUMBER_OF_DAY_WEEK]);
		View colorPanel = panel.findViewById(res.getIdentifier("colorPanel", "id", pkg));
		// For -1 the panel goes back to its weekday colour, or transparent when that weekday has
		// none.
		if (color == -1) {
			Integer weekColor = designManager.getCurrentData().getSettingData().getWeekColors().get(day.weekDay);
			colorPanel.setBackgroundColor(weekColor != null ? weekColor : Color.TRANSPARENT);
		} else {
			colorPanel.setBackgroundColor(color);
		}
	}

	@Override
	public void startReadData() {
		LogWriter.d("MonthlyCalendarView", "startReadData " + year + "/" + (month + 1));
		// Each call builds a new label creator and reader over startTime to endTime, so the update
		// and delete methods act on the latest read.
		labelCreater = new MonthlyLabelCreater(context, root, startTime, endTime, monthStart, monthEnd,
				resourceContext, calendarResources);
		readContentData = new ReadContentData(context, new ArrayList<CalendarData>(), labelCreater,
				designManager.getCurrentData());
		readContentData.start(new Calendar[] { startTime, endTime });
	}

	@Override
	public void updateData(int id) {
		// Before the first read there is no reader, and updates are dropped.
		if (readContentData != null) {
			readContentData.readCalendarData(id);
		}
	}

	@Override
	public void updateTodoData(int id) {
		if (readContentData != null) {
			readContentData.readTodoData(id);
		}
	}

	@Override
	public void deleteLabel(int id) {
		if (labelCreater != null) {
			labelCreater.deleteLabel(id);
		}
	}

	@Override
	public void deleteTodoLabel(int id) {
		if (labelCreater != null) {
			labelCreater.deleteTodoLabel(id);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down event is used; returning false lets the panels' click and long-click
		// handling still run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 月表示のフリック開始位置を記録
			CalendarFlipManager.getInstance().setmViewId(CalendarFlipManager.MONTHLY_FLIP_ID);
			dsi.setmDownX(event.getRawX());
			dsi.setmDownY(event.getRawY());
		}
		return false;
	}

	/** 日付タップ：その日を選択して下に予定一覧を表示 */
	@Override
	public void onClick(View v) {
		// The tag holds UTC-midnight millis, so reading it in UTC gives back the panel's date.
		Calendar day = Calendar.getInstance(UTC_TIMEZONE);
		day.setTimeInMillis(Long.parseLong((String) v.getTag()));
		int y = day.get(Calendar.YEAR);
		int m = day.get(Calendar.MONTH);
		int d = day.get(Calendar.DAY_OF_MONTH);
		// The selected date is stored in CalendarModel even when no fragment is attached to show
		// it.
		cModel.setSelectYear(y);
		cModel.setSelectMonth(m);
		cModel.setSelectDay(d);
		if (mcf == null || mcf.getFragmentManager() == null) {
			return;
		}
		int dailyFragment = res.getIdentifier("the_frag3", "id", pkg);
		dsi.setPosition(-1);
		FragmentTransaction trans = mcf.getFragmentManager().beginTransaction();
		// Replaces the the_frag3 container with the tapped day's schedule; commitAllowingStateLoss
		// lets the commit proceed even after the activity state was saved.
		trans.replace(dailyFragment, new DayScheduleFragment(y, m, d));
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		trans.commitAllowingStateLoss();
	}

	/** 日付長押し：休日・色の設定ダイアログ(MainActivityのid 6) */
	@Override
	public boolean onLongClick(View v) {
		// Resets the shared touch state before the handler is asked to open the dialog.
		AnimationHelper.TouchStatus.status = 0;
		dsi.getActivityInterface().setYearListener(v, resourceContext);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("id", MainActivity.YEAR_ID);
		msg.setData(bundle);
		dsi.getHandler().sendMessage(msg);
		// Returning true consumes the long press, so onClick does not also fire for it.
		return true;
	}
}
