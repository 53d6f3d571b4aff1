/*
 * Backs the cell grid of one month in the year calendar as an Android adapter of 42 cells. The
 * constructor works out how many blank cells come before day 1 from the month's first weekday and
 * the chosen week start. It also sizes the per-day schedule lists, looks up layout ids and
 * drawables by name, and stores the month's UTC start and end in mCals. getView inflates or reuses
 * a cell, then SetYearGridLayout fills it from shared state: the day number, the Sunday colour,
 * any colour entry, the holiday background and a dot image chosen by how many schedule ids fall on
 * that day. Outside code fills colorList, holidays and the schedule lists through the getters,
 * then calls notifyDataSetChanged to redraw.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.util.LabelView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;

/**
 * 年カレンダーの月実装クラス <br />
 * 0xx（xxxの部分は日付のインデックス）＝通常のGridViewなど通常時に使用する日付
 */
public class YearAdapter extends BaseAdapter {
	/**
	 * ログ出力フラグ
	 */
	private final static Boolean LOG_DIS = false;
	/**
	 * ログ用タグ
	 */
	private final static String TAG = YearAdapter.class.getSimpleName();
	/**
	 * コンテキスト
	 */
	private final Context mContext;
	/**
	 * モデルインスタンス
	 */
	private final CalendarModel CModel = CalendarModel.getInstance();
	/**
	 * コンテキストリソース
	 */
	Context mResourceContext;
	/**
	 * Resources of the resource context, used to look up every id by name.
	 */
	protected Resources res;
	/**
	 * 指定された年月のカレンダー
	 */
	private final Calendar mCalendar;
	/**
	 * 開始曜日番号
	 */
	private final int mStartWeekNumber;
	/**
	 * Week start read from the design settings in createMonthlyCalData and compared there against
	 * Calendar.DAY_OF_WEEK values; it is separate from mStartWeekNumber, which comes from the
	 * constructor.
	 */
	private int startWeekNumber;
	/**
	 * 日付表示用レイアウトのID
	 */
	private int year_grid_daynum_rl;
	/**
	 * スケジュール用マーク用レイアウトのID
	 */
	private int year_sches_mark_rl;
	/**
	 * 日付表示用テキスト
	 */
	private int txt_daynum;
	/**
	 * スケジュール用マーク用イメージ
	 */
	private int img_sches_mark;
	/**
	 * 年カレンダー用レイアウト
	 */
	private int frameid;
	/**
	 * 日付を取得用
	 */
	private SimpleDateFormat simpleDateFormat;
	/**
	 * 色情報保持用
	 */
	private final List<ColorData> colorList = new ArrayList<ColorData>();
	/**
	 * 表示用アプリケーション保持用
	 */
	private EleNoteApplication app;
	/**
	 * デザイン情報
	 */
	private DesignManager designManager;
	/**
	 * カレンダー先頭スペース数
	 */
	private int mSpaceNum;
	/**
	 * Zero-based weekday of the passed calendar (0 for Sunday, 6 for Saturday), set in the
	 * constructor.
	 */
	private int FirstWeek = 0;
	/**
	 * 年
	 */
	private final int mYear;
	/**
	 * 月
	 */
	private final int mMonth;
	/**
	 * 次のindex番号
	 */
	private int nextIndex;
	/**
	 * 休日リスト
	 */
	private List<Time> holidays = null;

	/**
	 * カレンダー列の最大値
	 */
	private int MaxCalendarColumnNum = 0;
	/**
	 * 年カレンダーの日の合計数
	 */
	private static final int CALENDARCOLUMNNUM = 42;

	public final static String[] COLUMNS = { "_id", "title", "dtstart",
			"dtend", "allDay", "color" };
	/**
	 * startとendの配列
	 */
	private Calendar[] mCals = new Calendar[2];

	/**
	 * Inflater supplied by the caller, used to build each new cell from frameid.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * 指定月のスケジュール数を格納
	 */
	List<Long> mScheduleIds[] = null;
	/**
	 * Parallel to mScheduleIds: the entry at the same day and index tells whether that id is a
	 * to-do.
	 */
	List<Boolean> mScheduleIsTodoFlugs[] = null;

	/**
	 * Drawable resource ids looked up from the first row of redPoint.
	 */
	private final int[] pointImages = new int[4];
	/**
	 * Dot images for one, two, three, and four or more schedules on a day.
	 */
	private Drawable[] pointDrawables;

	/**
	 * Resource names of the dot drawables; initResources looks up only the first row.
	 */
	private final String[][] redPoint = {
			{ "cy_dot_01", "cy_dot_02", "cy_dot_03", "cy_dot_04" },
			{ "cy_dot_01_t", "cy_dot_02_t", "cy_dot_03_t", "cy_dot_04_t" } };

	/**
	 * Fully transparent drawable used to clear the backgrounds of reused cells.
	 */
	private Drawable transparentDrawable;
	/**
	 * Holiday cell background built from the cmw_holiday bitmap.
	 */
	private Drawable holidayDrawable;
	/**
	 * Day number colour for every day whose weekday is not Sunday.
	 */
	private int yearTextColor;
	

	/**
	 * コンストラクタ
	 * 
	 * @param calendar　表示する月のカレンダー
	 */
	public YearAdapter(Context context, Calendar calendar, int year, int month,
			Context aResourceContext, int StartWeek, LayoutInflater inflater) {
		mContext = context;
		mResourceContext = aResourceContext;
		res = aResourceContext.getResources();

		// StartWeek is one-based, so subtracting 1 puts it on the same 0 to 6 scale as FirstWeek.
		mStartWeekNumber = StartWeek - 1;
		mCalendar = calendar;
		// Month length taken from the passed calendar, such as 28, 29, 30 or 31.
		DayCount = mCalendar.getActualMaximum(Calendar.DATE);

		LogWriter.d("YearAdapter", "DayCount=" + DayCount + " mCalendar="
				+ mCalendar.getTime().toGMTString());

		FirstWeek = calendar.get(Calendar.DAY_OF_WEEK);
		FirstWeek--;
		// Blank cells before day 1 are the weekday gap wrapped into 0 to 6: a month starting
		// Wednesday (FirstWeek 3) with StartWeek 2 (so 1) gives 2 blanks, and a Sunday start with
		// StartWeek 2 gives -1 + 7 = 6.
		mSpaceNum = FirstWeek - mStartWeekNumber;
		if (mSpaceNum < 0) {
			mSpaceNum += 7;
		}
		// One-based number of the last cell holding a date; 31 days with 6 blanks reaches cell 37,
		// inside the 42 cells.
		MaxCalendarColumnNum = DayCount + mSpaceNum;
		mYear = year;
		mMonth = month;

		// One list per day of the month with index 0 unused, so day d is read directly at index d.
		mScheduleIds = new List[DayCount + 1];
		mScheduleIsTodoFlugs = new List[DayCount + 1];
		for (int i = 0; i < DayCount + 1; i++) {
			mScheduleIds[i] = new ArrayList<Long>();
			mScheduleIsTodoFlugs[i] = new ArrayList<Boolean>();
		}
		mInflater = inflater;

		// initResources must run before any cell is built, because cells use the ids and drawables
		// it sets.
		initResources();
		createMonthlyCalData();

	}

	/**
	 * 表示月の開始・終了日時を計算し、開始日を週の開始曜日に合わせる
	 */
	private void createMonthlyCalData() {
		app = (EleNoteApplication) mContext.getApplicationContext();
		designManager = app.getDesignManager(mContext);
		Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Start is midnight UTC on the first of the month and end is the first of the next month;
		// Calendar rolls month 12 into January of the following year.
		startTime.set(mYear, mMonth, 1, 0, 0, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		endTime.set(mYear, mMonth + 1, 1, 0, 0, 0);
		endTime.set(Calendar.MILLISECOND, 0);
		mCals[0] = startTime;
		mCals[1] = endTime;
		startWeekNumber = designManager.getCurrentData().getSettingData().getStart_week();
		// Moves the start back by the weekday gap: a month starting on Wednesday (4) with week
		// start 1 steps back 3 days to the Sunday before.
		int weekDif = mCals[0].get(Calendar.DAY_OF_WEEK) - startWeekNumber;
		mCals[0].add(Calendar.DATE, weekDif * -1);
		if (mCals[0].getTimeInMillis() > startTime.getTimeInMillis()) {
			mCals[0].add(Calendar.DATE, -7);
		}
	}

	/**
	 * 年カレンダー一覧の月のカレンダーを表示するためのレイアウトを作成する
	 * 
	 * @param position
	 *            表示する場所を示すインデックス
	 * @return View型のLinearLayout--レイアウト
	 */
	private View CreateYearGridLayout(int position) {
		// Builds a fresh cell and stores its ViewHolder as the view's tag, so SetYearGridLayout
		// can recover the holder from a reused view.
		LinearLayout gridLL = (LinearLayout) mInflater.inflate(frameid, null);
		LinearLayout dayLL = (LinearLayout) gridLL
				.findViewById(year_grid_daynum_rl);
		LinearLayout ScheduleLL = (LinearLayout) gridLL
				.findViewById(year_sches_mark_rl);
		ViewHolder holder = new ViewHolder();

		holder.mYearDayNum = (LabelView) dayLL.findViewById(txt_daynum);
		holder.mYearDayNum.setText("");
		holder.mYearSchedule = (ImageView) ScheduleLL
				.findViewById(img_sches_mark);
		
		// The sub layout id is looked up on every call rather than once in initResources.
		int year_grid_daynum_sub = res.getIdentifier(
				"year_adapter_subparent", "id",
				mResourceContext.getPackageName());
		holder.mYearSublayout = (LinearLayout) gridLL.findViewById(year_grid_daynum_sub);

		gridLL.setTag(holder);

		// 端末が[F-01D]の場合のみ下記設定を行う。
		if (Build.MODEL.equals("F-01D")) {
			// These params replace the sizes from the inflated layout for the sub layout, the day
			// row and the day label.
			holder.mYearSublayout.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			dayLL.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			holder.mYearDayNum.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return gridLL;
	}

	/**
	 * 各マスのビュー保持用
	 */
	class ViewHolder {
		LabelView mYearDayNum;
		ImageView mYearSchedule;
		LinearLayout mYearSublayout;
	};

	public List<ColorData> getColorList() {
		return colorList;
	}

	@Override
	public int getCount() {
		// The count is 42, six weeks of seven, whatever the month length; cells outside the dates
		// are drawn blank.
		return CALENDARCOLUMNNUM;
	}

	/**
	 *指定された月の日数を取得
	 */
	private final int DayCount;

	public int getDayCount() {
		return DayCount;
	}

	@Override
	public Object getItem(int position) {
		// The cell's day of the month, counted as SetYearGridLayout counts it; a blank cell gives
		// a number outside 1 to DayCount.
		return position + 1 - mSpaceNum;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * start,endの配列を取得
	 */
	public Calendar[] getmCals() {
		return mCals;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vv;
		// A new cell is inflated and then filled, while a recycled one is only refilled, which is
		// why SetYearGridLayout resets every part it sets.
		if (convertView == null) {
			vv = CreateYearGridLayout(position);
			vv = this.SetYearGridLayout(vv, position);
			if (LOG_DIS) {
				LogWriter.d( TAG, "getView( " + position + ", " + convertView + ", " + parent + ", RET:" + vv + ")");
			}
		}
		else {
			vv = SetYearGridLayout(convertView, position);
			if (LOG_DIS) {
				LogWriter.d( TAG, "getView( " + position + ", " + convertView + ", " + parent + ", RET:" + vv + ")");	
			}
		}
		return vv;
	}

	/**
	 * Resolves layout, id, drawable and color resources by name in the resource context's package;
	 * getIdentifier gives 0 for a name it cannot find.
	 */
	private void initResources() {
		year_grid_daynum_rl = res.getIdentifier("year_grid_daynum_rl", "id",
				mResourceContext.getPackageName());
		year_sches_mark_rl = res.getIdentifier("year_sches_mark_rl", "id",
				mResourceContext.getPackageName());
		txt_daynum = res.getIdentifier("txt_daynum", "id",
				mResourceContext.getPackageName());
		img_sches_mark = res.getIdentifier("img_sches_mark", "id",
				mResourceContext.getPackageName());
		frameid = mResourceContext
				.getResources()
				.getIdentifier("year_adapter_layout", "layout",
						mResourceContext.getPackageName());
		Resources res = mResourceContext.getResources();

		pointDrawables = new Drawable[4];
		for (int i = 0; i < 4; i++) {
			pointImages[i] = res
					.getIdentifier(redPoint[0][i], "drawable",
							mResourceContext.getPackageName());
			// Drawables are loaded once here and shared by all cells of this adapter.
			pointDrawables[i] = res.getDrawable(pointImages[i]);
		}
		
		transparentDrawable = new ColorDrawable(0);
		int dateBackgroundId = res.getIdentifier("cmw_holiday", "drawable", 
				mResourceContext.getPackageName());
		Bitmap holidayBitmap = BitmapFactory.decodeResource(res, dateBackgroundId);
		holidayDrawable = new OrgBitmapDrawable( holidayBitmap );
		
		int yearTextColorId = res.getIdentifier("TX_YEAR","color",mResourceContext.getPackageName());
		yearTextColor = res.getColor(yearTextColorId);
	}

	/**
	 * Same range test as SetYearGridLayout: with mSpaceNum 2 and 31 days, positions 2 to 32 are
	 * enabled and the rest are blanks.
	 */
	public boolean isEnabled(int position) {
		int daycount = position + 1;
		if (daycount > mSpaceNum && MaxCalendarColumnNum >= daycount) {
			return true;
		}
		return false;
	}

	/**
	 * 祝日をセット
	 */
	public void setHolidays(List<Time> holidays) {
		// Keeps the caller's list itself; the observer later edits it in place through
		// getHolidays.
		this.holidays = holidays;
	}

	/**
	 * start,endの配列をセット
	 */
	public void setmCals(Calendar[] cals) {
		mCals = cals;
	}

	/**
	 * スケジュール数の配列を取得
	 */
	public List<Long>[] getScheduleCount() {
		// Returns the per-day id lists; the number of schedules on day d is the size of entry d.
		return mScheduleIds;
	}

	/**
	 * 月カレンダーのレイアウトの各部のデータを設定
	 * 
	 * @param aView
	 *            選択されたレイアウトのView型の情報
	 * @param position
	 *            表示する場所(0から開始)
	 * @return 選択され変更されたレイアウト情報
	 */
	private View SetYearGridLayout(View aView, int position) {
		ViewHolder holder = null;
		LinearLayout gridLL = null;
		// A view whose tag is not a ViewHolder is not reused, and a fresh cell is built instead.
		if (aView != null && aView.getTag() != null) {
			Object tag = aView.getTag();
			if (tag instanceof ViewHolder)
			{
				gridLL = (LinearLayout) aView;
				holder = (ViewHolder) tag;
			}
		}
		if (holder == null) {
			gridLL = (LinearLayout) CreateYearGridLayout(position);
			holder = (ViewHolder) gridLL.getTag();
		}

		int daycount = position + 1;
		// 日付処理
		if (daycount > mSpaceNum && MaxCalendarColumnNum >= daycount) {
			// Converts the cell position to a date: with mSpaceNum 2, position 2 gives daycount 3
			// and day 1.
			int day = daycount - mSpaceNum;
			holder.mYearDayNum.setText(String.valueOf(day));
			
			// 日曜日のカラム処理
			if((CModel.getSelectDayOfWeek(mYear, mMonth, day)) == Calendar.SUNDAY){
				holder.mYearDayNum.setTextColor(Color.RED);
			}
			else{
				holder.mYearDayNum.setTextColor(yearTextColor);
			}

			// The view id becomes the day number, and 0 on blank cells.
			gridLL.setSaveEnabled(false);
			gridLL.setId(day);
			// Reset first so a reused cell does not keep the colour of the previous date.
			gridLL.setBackgroundColor(Color.TRANSPARENT);

			// 色繋がりセット
			if (colorList.size() != 0) {
				// Every entry is checked and each match repaints the cell, so when two entries
				// share a date the later one in the list wins.
				for (int colorCheck = 0; colorCheck < colorList.size(); colorCheck++) {
					ColorData colorData = colorList.get(colorCheck);
					if (colorData.getDateTime().year == mYear
							&& colorData.getDateTime().month == mMonth
							&& colorData.getDateTime().monthDay == day) {
						gridLL.setBackgroundColor(colorData.getColor());
					}
				}
			}

			// 背景セット
			holder.mYearSublayout.setBackgroundDrawable(transparentDrawable);
			// The background was cleared just above for the same reuse reason; any holiday with
			// this year, month and day switches it to holidayDrawable.
			if (holidays != null && nextIndex != -1) {
				for (int holidayCheck = 0; holidayCheck < holidays.size(); holidayCheck++) {
					if ((day == holidays.get(holidayCheck).monthDay)
							&& (mMonth == holidays.get(holidayCheck).month)
							&& (mYear == holidays.get(holidayCheck).year)) {

						holder.mYearSublayout
								.setBackgroundDrawable(holidayDrawable);

					}
				}
			}

			// 点描画処理
			int cnt = 0;
			// mScheduleIds has DayCount + 1 entries and day is at most DayCount here, so index day
			// is within range.
			if (mScheduleIds.length >= day) {
				cnt = mScheduleIds[day].size();
			}

			// One to three schedules pick dot images 0 to 2; four or more all share the fourth
			// image.
			switch (cnt) {
			case 0:
				holder.mYearSchedule.setBackgroundDrawable(transparentDrawable);
				break;
			case 1:
				holder.mYearSchedule.setBackgroundDrawable(pointDrawables[0]);
				break;
			case 2:
				holder.mYearSchedule.setBackgroundDrawable(pointDrawables[1]);
				break;
			case 3:
				holder.mYearSchedule.setBackgroundDrawable(pointDrawables[2]);
				break;
			default:
				holder.mYearSchedule.setBackgroundDrawable(pointDrawables[3]);
				break;
			}
		} else {
			// 日付以外のカラム処理
			gridLL.setSaveEnabled(false);
			// Blank cell: the text, colours and images are cleared, and the cell is disabled and
			// made unclickable.
			gridLL.setId(0);
			holder.mYearDayNum.setText("");
			gridLL.setBackgroundColor(Color.TRANSPARENT);
			holder.mYearSublayout.setBackgroundDrawable(transparentDrawable);
			holder.mYearSchedule.setBackgroundDrawable(transparentDrawable);
			gridLL.clearFocus();
			gridLL.setEnabled(false);
			gridLL.setClickable(false);
			gridLL.setActivated(false);
		}

		return gridLL;
	}

	/**
	 * 引数で指定された日時とタイムゾーンに対応するフォーマット形式へ変換する
	 * 
	 * @param currentTimeMillis
	 *            取得する日時情報
	 * @param timeStyle
	 *            日時取得する際に指定するフォーマット形式
	 * @return 変換された日時情報
	 */
	public String utc2gmt(long currentTimeMillis, String timeStyle) {
		// Formats the instant with the given pattern in the default locale and time zone, making a
		// new formatter on each call and keeping it in simpleDateFormat.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		Date date = new Date(currentTimeMillis);
		simpleDateFormat = new SimpleDateFormat(timeStyle);
		String setTime = simpleDateFormat.format(date);
		return setTime;
	}

	public List<Boolean>[] getmScheduleIsTodoFlugs() {
		return mScheduleIsTodoFlugs;
	}

	public List<Time> getHolidays() {
		return holidays;
	}
}
