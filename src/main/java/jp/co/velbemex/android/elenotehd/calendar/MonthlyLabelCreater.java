/*
 * Places event and to-do labels on a six-week by seven-day month grid inside an absolute frame and
 * builds a view for each one. The constructor sizes each day cell from the calendar layout, works
 * out how many label slots fit under the date header, and marks every slot free in a week/day/slot
 * occupancy grid. createCalPosition turns an event's start into a row and column, and
 * checkGridDrawLabel claims the first slot that is free across all of the event's days, caching
 * each attempt in drawCashList and then either posting it to the handler or drawing it at once.
 * Deleting a label frees its whole week row and lays out the rest of that row again, and
 * stopThreadCallback then refreshes each day's overflow icon from the tags left on the date
 * panels.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.ColorPaletteManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DateExtraManager;
import jp.co.velbemex.android.elenotehd.util.LabelView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

public class MonthlyLabelCreater extends LabelCreater {
	private final LinearLayout clayout;
	final Resources res;
	/**
	 * Occupancy indexed by [week row][day column][label slot]; true means the slot is free and
	 * false means a label holds it.
	 */
	private final boolean[][][] grid;
	private final int maxHeight;
	/**
	 * Number of label slots stacked in one day cell; never below 1.
	 */
	private int showMax;

	private static final int NUMBER_OF_DAY_WEEK = 7; // week=1line day=sunday~saturday
	private static final int NUMBER_OF_WEEK_MONTH = 6; // month=1month 6line

	private final Calendar startTime;
	private final Calendar endTime;
	/**
	 * Indexed [week][day]; the tag on each of these panels marks a day where some label found no
	 * slot.
	 */
	private final int[][] mDateLayouts; // DateLayoutの配列
	private final ColorPaletteManager colorManager;
	/**
	 * Id of the "eventCount" view inside each date panel; stopThreadCallback draws the overflow
	 * icon there.
	 */
	int markerViewId;

	final AbsoluteLayout root;
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
	final DateExtraManager extraManager;

	int count = 0;

	public MonthlyLabelCreater(Context context, AbsoluteLayout root, Calendar startTime, Calendar endTime,
			Calendar baseStartTime, Calendar baseEndTime, Context resourceContext, CalendarResources calendarResources) {
		super(context, root, startTime, endTime, resourceContext, calendarResources);

		this.startTime = startTime;
		this.endTime = endTime;
		this.root = root;
		res = resourceContext.getResources();
		colorManager = calendarResources.getColorManager();
		mDateLayouts = calendarResources.getmDateFrames();
		markerViewId = res.getIdentifier("eventCount", "id", resourceContext.getPackageName());
		extraManager = new DateExtraManager(context, resourceContext, root, 0, startTime, endTime);
		// Rokuyo and week numbers go into the date panels before any label is placed.
		extraManager.drawRokuyo(mDateLayouts, markerViewId);
		extraManager.drawWeekNum(mDateLayouts, markerViewId);
		int frameId = resourceContext.getResources().getIdentifier("frame", "id", resourceContext.getPackageName());
		frame = (AbsoluteLayout) root.findViewById(frameId);
		// Clears the views already in the frame so labels are not stacked twice.
		if (frame.getChildCount() != 0) {
			frame.removeAllViews();
		}

		int layoutId = resourceContext.getResources().getIdentifier("calendarLayout", "id",
				resourceContext.getPackageName());
		clayout = (LinearLayout) root.findViewById(layoutId);
		// Cell size is only set once the layout has a width; for example, a width of 710 with 5 px
		// padding on each side gives 700 / 7 = 100 px per column.
		if ((clayout != null) && (clayout.getWidth() != 0)) {
			double w = clayout.getWidth() - clayout.getPaddingLeft() - clayout.getPaddingRight();
			int h = clayout.getHeight() - clayout.getPaddingBottom() - clayout.getPaddingTop();
			planWidth = w / NUMBER_OF_DAY_WEEK;
			planHeight = h / NUMBER_OF_WEEK_MONTH;
		}

		int weekDif = (startTime.get(Calendar.DAY_OF_WEEK) - 1);
		maxHeight = baseStartTime.getActualMaximum(Calendar.WEEK_OF_MONTH);
		if (maxHeight == 5) {
			int gridWidth = weekDif + NUMBER_OF_DAY_WEEK;
		}
		// Room under the date header divided by label height, rounded down; with planHeight 100, a
		// header of 20 and labels of 18, floor(80 / 18) gives 4 slots. The clamp to 1 keeps the
		// grid's third dimension from being zero.
		showMax = (int) Math.floor((planHeight - DATE_HEIGHT) / LABEL_HEIGHT);
		if (showMax <= 0) {
			showMax = 1;
		}

		grid = new boolean[NUMBER_OF_WEEK_MONTH][NUMBER_OF_DAY_WEEK][showMax];
		for (int i = 0; i < NUMBER_OF_WEEK_MONTH; i++) {
			for (int k = 0; k < NUMBER_OF_DAY_WEEK; k++) {
				Arrays.fill(grid[i][k], true);
			}
		}
		// Raises the priority of the thread whose looper runs the handler, which is the thread
		// that built this object and the one where queued labels and overflow icons are drawn.
		handler.getLooper().getThread().setPriority(Thread.MAX_PRIORITY);
	}

	final List<Integer> incList = new ArrayList<Integer>();
	final List<Long> calList = new ArrayList<Long>();

	/**
	 * Each message carries a DrawCashData that checkGridDrawLabel has already placed; the views
	 * are built in queue order.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DrawCashData drawData = (DrawCashData) msg.obj;
			drawLabel(drawData);
		}
	};

	/**
	 * Builds the view for one placed label at its layout params, adds it to the frame, and keeps
	 * it in drawData.view so the delete methods can remove it.
	 */
	public final void drawLabel(DrawCashData drawData) {
		CalendarData data = drawData.calData;
		int color = data.getColor();

		AbsoluteLayout.LayoutParams layoutParams = drawData.params;
		drawData.params = layoutParams;
		LabelView tv = new LabelView(resourceContext);
		tv.setLayoutParams(layoutParams);
		tv.setTextSize(LABEL_TEXTSIZE);
		tv.setTextColor(Color.WHITE);
		tv.setText(data.getTitle());
		int dateDiff;
		// Day span: for a single event it comes from start and end; for a recurring event it comes
		// from the duration, corrected for the daylight-saving shift at the end date.
		if (data.getRrule() == null) {
			dateDiff = PlanBarSet.getDateDiff(data.getStartTime(), data.getEndTime());
		} else {
			// endtimeの終了日
			long dif = data.getDuration();
			dif += PlanBarSet.getEndDateSummerTimeDif(data, data.getStartTime());
			dateDiff = PlanBarSet.getDateDiff(data.getStartTime(), dif);
		}
		// A timed event running from midnight to midnight gains one day, so a dateDiff of 1
		// becomes 2 and the event takes the bar style below.
		if (data.getAllDay() != 1) {
			if (data.getRrule() == null) {
				if (data.getStartTime().get(Calendar.HOUR_OF_DAY) == 0
						&& data.getEndTime().get(Calendar.HOUR_OF_DAY) == 0
						&& data.getStartTime().get(Calendar.MINUTE) == 0 && data.getEndTime().get(Calendar.MINUTE) == 0) {
					dateDiff++;
				}
			} else {
				// Recurring events gain the day only when the duration is a whole number of days,
				// dateDiff is 1 and the start is at midnight.
				if (data.getDuration() % (PlanBarSet.ChangeDayMill(1)) == 0 && dateDiff == 1) {
					if (data.getStartTime().get(Calendar.HOUR_OF_DAY) == 0
							&& data.getStartTime().get(Calendar.MINUTE) == 0) {
						dateDiff++;
					}
				}
			}
		}
		// A to-do is shown as a check icon, done or undone, plus text, whatever its span.
		if (!TextUtils.isEmpty(data.getTodoUri())) {
			LinearLayout layout = new LinearLayout(context);
			ImageView image = new ImageView(resourceContext);
			Drawable resourceBitmap;
			if (data.isCompleted()) {
				resourceBitmap = this.context.getResources().getDrawable(R.drawable.wm_event_todo_do);
			} else {
				resourceBitmap = this.context.getResources().getDrawable(R.drawable.wm_event_todo_undo);
			}
			image.setScaleType(ImageView.ScaleType.FIT_START);
			image.setImageDrawable(resourceBitmap);

			layout.setLayoutParams(layoutParams);
			layout.addView(image);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			// 文字色の設定
			tv.setTextColor(colorManager.getEventStringColor(color));
			layout.addView(tv);
			// The view id is the event id parsed as an int; an id that is not numeric throws
			// NumberFormatException.
			layout.setId(Integer.parseInt(data.getId()));
			drawData.view = layout;
			frame.addView(layout);
		} else if ((drawData.duration > 1) || (data.getAllDay() == 1) || (dateDiff > 1)
				|| (PlanBarSet.ChangeMillDay(data.getDuration()) > 1)) {
			// 背景設定
			tv.setBackgroundDrawable(colorManager.getBackgroundDrawable(color));
			// 文字色の設定
			tv.setTextColor(Color.WHITE);
			// The bar style is used when the label spans more than one cell, the event is all day,
			// dateDiff is above one or the duration is over one day; the text stays white on the
			// colored background.
			tv.setPadding(1, 1, 1, 1);
			tv.setId(Integer.parseInt(data.getId()));
			drawData.view = tv;
			frame.addView(tv);
		} else {
			// The remaining case is a single-day timed event, shown as a color marker beside
			// colored text.
			LinearLayout layout = new LinearLayout(context);
			ImageView image = new ImageView(resourceContext);
			image.setImageDrawable(colorManager.getMarkerDrawable(color));

			layout.setLayoutParams(layoutParams);
			layout.addView(image);
			layout.setGravity(Gravity.CENTER_VERTICAL);

			// 文字色の設定
			tv.setTextColor(colorManager.getEventStringColor(color));
			layout.addView(tv);
			layout.setId(Integer.parseInt(data.getId()));
			drawData.view = layout;
			frame.addView(layout);
		}
	}

	/**
	 * Removes the non-to-do label with this event id, then lays out the other labels of its week
	 * row again.
	 */
	public final void deleteLabel(int id) {
		for (int i = 0; i < drawCashList.size(); i++) {
			DrawCashData dummy = drawCashList.get(i);
			if ((dummy.calData.getTodoUri() == null) || dummy.calData.getTodoUri().equals("")) {
				if (id == Integer.parseInt(dummy.calData.getId())) {
					// The whole row is freed and its overflow tags cleared, because the remaining
					// labels are placed again from scratch.
					for (int k = 0; k < 7; k++) {
						Arrays.fill(grid[dummy.weekcount][k], true);
						ViewGroup datePanel = (ViewGroup) root.findViewById(mDateLayouts[dummy.weekcount][k]);
						datePanel.setTag(null);
					}
					// Includes dummy itself; dummy stays in drawCashList until the end so that
					// indexOf can still find its position.
					List<DrawCashData> dummyList = getDrawList(dummy);
					for (int index = 0; index < dummyList.size(); index++) {
						DrawCashData cData = dummyList.get(index);
						if (cData != dummy) {
							drawCashList.remove(cData);
						}
						frame.removeView(cData.view);

						// To-do entries and events with another id are placed again; other entries
						// with this id are dropped.
						if ((cData.calData.getTodoUri() != null) && !cData.calData.getTodoUri().equals("")) {
							LogWriter.d("MonthlyLabelCreater", "deleteLabel");
							// The column is recovered from pixel x: rounding up added less than a
							// pixel, so the cast truncates back to the column (planWidth 100.5,
							// padding 10, column 3 gives x 312 and (312 - 10) / 100.5 ≈ 3.00). The
							// call draws at once and appends a fresh entry to drawCashList.
							checkGridDrawLabel(cData.calData, (int) ((cData.x - clayout.getPaddingLeft()) / planWidth),
									cData.weekcount, cData.duration, false);
						} else if (id != Integer.parseInt(cData.calData.getId())) {
							LogWriter.d("MonthlyLabelCreater", "deleteLabel");
							checkGridDrawLabel(cData.calData, (int) ((cData.x - clayout.getPaddingLeft()) / planWidth),
									cData.weekcount, cData.duration, false);
						}
					}

					// After i++ the loop resumes where dummy stood, since removing it shifts the
					// later entries down by one.
					i = drawCashList.indexOf(dummy) - 1;
					drawCashList.remove(dummy);
				}
			}
		}
		stopThreadCallback(0);
	}

	/**
	 * Works like deleteLabel, but it matches only entries whose to-do URI contains the to-do
	 * content prefix, and it drops the other to-do entries that have this id.
	 */
	public final void deleteTodoLabel(int id) {
		for (int i = 0; i < drawCashList.size(); i++) {
			DrawCashData dummy = drawCashList.get(i);
			if ((dummy.calData.getTodoUri() != null)
					&& (dummy.calData.getTodoUri().indexOf("content://jp.co.velbemex.android.elenotehd.contents/todo/") != -1)) {
				if (id == Integer.parseInt(dummy.calData.getId())) {
					for (int k = 0; k < 7; k++) {
						Arrays.fill(grid[dummy.weekcount][k], true);
						ViewGroup datePanel = (ViewGroup) root.findViewById(mDateLayouts[dummy.weekcount][k]);
						datePanel.setTag(null);
					}
					List<DrawCashData> dummyList = getDrawList(dummy);
					for (int index = 0; index < dummyList.size(); index++) {
						DrawCashData cData = dummyList.get(index);
						if (cData != dummy) {
							drawCashList.remove(cData);
						}
						frame.removeView(cData.view);
						if ((cData.calData.getTodoUri() != null)
								&& (cData.calData.getTodoUri().indexOf(
										"content://jp.co.velbemex.android.elenotehd.contents/todo/") != -1)) {
							if (id != Integer.parseInt(cData.calData.getId())) {
								LogWriter.d("MonthlyLabelCreater", "deleteTodoLabel");
								checkGridDrawLabel(cData.calData,
										(int) ((cData.x - clayout.getPaddingLeft()) / planWidth), cData.weekcount,
										cData.duration, false);
							}
						} else {
							LogWriter.d("MonthlyLabelCreater", "deleteTodoLabel");
							checkGridDrawLabel(cData.calData, (int) ((cData.x - clayout.getPaddingLeft()) / planWidth),
									cData.weekcount, cData.duration, false);
						}
					}

					i = drawCashList.indexOf(dummy) - 1;
					drawCashList.remove(dummy);
				}
			}
		}
		stopThreadCallback(0);
	}

	@Override
	public final boolean createCalPosition(CalendarData data, Calendar startDate, Calendar dataStartDate, int duration) {
		// Works out the cell of the first day. For example, if startTime is the 1st and the event
		// starts on the 10th, diff 9 gives column 2 and row 1.
		Calendar weekx = (Calendar) startDate.clone();
		weekx.add(Calendar.DATE, duration);
		Calendar s = (Calendar) startDate.clone();
		// A span that began before the visible range is moved to the first visible date, keeping
		// its time of day.
		if (startTime.getTimeInMillis() > s.getTimeInMillis()) {
			s.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
			s.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
			s.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
		}

		int diff = PlanBarSet.getSimpleDateDiff(startTime, s);
		int x = diff % 7;
		int y = diff / 7;

		int d = duration;

		// A zero or negative duration counts as one day, so at least one cell is claimed.
		if (d <= 0) {
			d = 1;
		}
		data.setStartTime(dataStartDate);

		checkGridDrawLabel(data, x, y, d, true);
		// Always returns false.
		return false;
	}

	// 空いている最初の段にラベルを配置し、置けない日にはチェックを付けます
	private void checkGridDrawLabel(CalendarData data, int daysIndex, int weekIndex, int days, boolean isPost) {
		// Precondition: daysIndex + days must not exceed 7, or the grid index goes out of range.
		DrawCashData d = new DrawCashData();
		// Pixel origin: column times cell width plus left padding; row top plus date header plus
		// top padding; both rounded up.
		d.x = (int) Math.ceil((planWidth * daysIndex) + clayout.getPaddingLeft());
		d.y = (int) Math.ceil((planHeight * weekIndex) + DATE_HEIGHT + clayout.getPaddingTop());
		d.weekcount = weekIndex;
		d.calData = data;
		d.duration = days;
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(layout);
		layoutParams.x = d.x;
		layoutParams.height = LABEL_HEIGHT;
		d.params = layoutParams;
		// Cached before placement, so a label that finds no slot is still placed again when its
		// row is laid out anew.
		drawCashList.add(d);

		int labelW;
		// Scans slots from the top. With 3 slots and a two-day label at column 4 whose slot 0 is
		// taken on column 5, slot 0 fails through continue rows, slot 1 is free on both days, both
		// cells are marked, and y becomes d.y + LABEL_HEIGHT.
		rows: for (int i = 0; i < showMax; i++) {
				if (grid[weekIndex][daysIndex][i]) {
					// The cell width is truncated before it is multiplied, so a planWidth of 100.5
					// gives 300 for three days.
					labelW = (int) planWidth;
					if (days > 1) {
						labelW *= days;
						// Every day is checked before any is marked, so a failed slot leaves the
						// grid unchanged.
						for (int k = 0; k < days; k++) {
							if (!grid[weekIndex][daysIndex + k][i]) {
								continue rows;
							}
						}
						for (int k = 0; k < days; k++) {
							grid[weekIndex][daysIndex + k][i] = false;
						}
					} else {
						grid[weekIndex][daysIndex][i] = false;
					}
					d.isLayout = true;
					d.width = labelW;
					layoutParams.y = (d.y + (LABEL_HEIGHT * i));
					layoutParams.width = d.width;
					Message msg = new Message();
					msg.obj = d;
					// Posting defers the view to the handler's thread; otherwise it is built now
					// on the calling thread.
					if (isPost) {
						handler.sendMessage(msg);
					} else {
						drawLabel(d);
					}
					break rows;
				}
			}
			// No slot was free: each covered date panel gets tag 1 so that stopThreadCallback
			// shows its overflow icon.
			if (!d.isLayout) {
				LogWriter.d("MonthlyLabelCreater", "chk backmode weekIndex=" + weekIndex + " dayxIndex=" + daysIndex
						+ "days=" + days + " ");
				for (int k = 0; k < days; k++) {
					ViewGroup datePanel = (ViewGroup) root.findViewById(mDateLayouts[weekIndex][daysIndex + k]);
					datePanel.setTag(new Integer(1)); // チェックを付けます
				}
			}
	}

	/**
	 * Returns every cached entry of the same week row in list order, setting isLayout on each.
	 */
	private List<DrawCashData> getDrawList(DrawCashData d) {
		List<DrawCashData> dummyList = new ArrayList<DrawCashData>();
		for (int i = 0; i < drawCashList.size(); i++) {
			DrawCashData befData = drawCashList.get(i);
			if (befData.weekcount == d.weekcount) {
				befData.isLayout = true;
				dummyList.add(befData);
			}
		}
		return dummyList;
	}

	/**
	 * Cursor shared with the posted runnable; each call resets it to startTime, so if two runs are
	 * queued the first walks it to endTime and the second finds no days left.
	 */
	private final Calendar dummyStartTime=Calendar.getInstance(UTC_TIMEZONE);
	@Override
	public final void stopThreadCallback(long stopTime) {
		dummyStartTime.setTimeInMillis(startTime.getTimeInMillis());
		dummyStartTime.setFirstDayOfWeek(Calendar.SUNDAY);
		handler.post(new Runnable() {
			@Override
			public void run() {
				while ((dummyStartTime.getTimeInMillis()) < endTime.getTimeInMillis()) {
					int weekCnt = PlanBarSet.getSimpleDateDiff(startTime, dummyStartTime) / 7;
					int weekDif = PlanBarSet.getSimpleDateDiff(startTime, dummyStartTime) % 7;
					// Stops at the edge of the 6 x 7 grid even if endTime lies beyond it.
					if ((weekCnt >= NUMBER_OF_WEEK_MONTH) || (weekDif >= NUMBER_OF_DAY_WEEK)) {
						break;
					}
					ViewGroup datePanel = (ViewGroup) root.findViewById(mDateLayouts[weekCnt][weekDif]);
					ImageView img = (ImageView) datePanel.findViewById(markerViewId);
					if (img != null) {
						// A tag means at least one label found no slot on this day.
						if (datePanel.getTag() != null) {
							LogWriter.d("test2", "datePanel tag!=null cal="
									+ dummyStartTime.getTime().toLocaleString() + " tag=" + datePanel.getTag());
							extraManager.drawOverIcon(img, true, (Calendar) dummyStartTime.clone());
						} else {
							extraManager.drawOverIcon(img, false, (Calendar) dummyStartTime.clone());
						}
					}

					dummyStartTime.add(Calendar.DAY_OF_MONTH, 1);
				}

			}
		});

		LogWriter.d("LabelCreater", "monthly ViewThread end Time=" + (System.currentTimeMillis() - stopTime));
	}

}
