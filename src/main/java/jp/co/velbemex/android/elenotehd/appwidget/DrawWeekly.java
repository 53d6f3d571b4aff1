package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * ウィジェット週間描画
 */
public final class DrawWeekly extends WidgetUpdater {

	/** TAG */
    private static final String TAG = DrawWeekly.class.getSimpleName();

 // 背景透過テーブル
	/** 背景透過 */
	private final static int[] MAIN_ALPHA = { 174, 183, 192, 201, 210, 219, 228, 237, 246, 255 };
	/** デフォルト背景透過 */
	private final static int BG_ALPHA_DEFAULT = 80;
	/** 透過最小 */
	private final static int BG_ALPHA_MIN = 10;
	/** 透過最大 */
	private final static int BG_ALPHA_MAX = 100;

	/** フォントサイズデフォルト */
	private final static int TEXT_SIZE_SETTING_DEFAULT = 8;
	/** フォントサイズ最小 */
	private final static int TEXT_SIZE_SETTING_MIN = 6;
	/** フォントサイズ最大 */
	private final static int TEXT_SIZE_SETTING_MAX = 10;
	/** フォントサイズ計算結果 */
	private int textSizeOffset;

	/** 日付フォントサイズ */
	private final static float DATE_BG_TEXT_SIZE = 12;
	/** 日付フォント描画オフセット */
	private final static float DATE_BG_TEXT_OFFSET_LEFT = 5;
	/** 日付フォント描画オフセット */
	private final static float DATE_BG_TEXT_OFFSET_TOP = 28;

	/** 六曜フォントサイズ */
	private final static float TEXT_ROKUYO_SIZE = 9;
	/** 六曜フォント描画オフセット */
	private final static float TEXT_ROKUYO_OFFSET_LEFT = 14;
	/** 六曜描画色 */
	private final static int TEXT_ROKUYO_COLOR = 0xff545159;

	/** 週番号フォント描画オフセット */
	private final static float TEXT_WEEK_OF_YEAR_OFFSET_LEFT = 34;

	/** 本体左オフセット */
	private final static float OFFSET_LEFT = 26;
	/** 本体右オフセット */
	private final static float OFFSET_RIGHT = 26;
	/** 本体下オフセット */
	private final static int OFFSET_BOTTOM = 28;

	/** 本体日付帯背景 */
	private final static int DRAW_DATE_BG_ON = 0xff333333;
	/** 本体日付帯背景 */
	private final static int DRAW_DATE_BG_OFF = 0xffaaaaaa;

	/** ヘッダー欄高さ横 */
	private final static int HEAD_HEIGHT_LANDSCAPE = 36;
	/** ヘッダー欄高さ縦 */
	private final static int HEAD_HEIGHT_PORTLATE = 36;
	/** 曜日帯高さ */
	private final static int HEAD_WEEK_HEIGHT = 18;
	/** ヘッダー字色 */
	private final static int HEAD_TEXT_COLOR = 0xfffafafa;
	/** ヘッダー字サイズ */
	private final static float HEAD_TEXT_SIZE = 16;
	/** フォントオフセット */
	private final static float HEAD_TEXT_OFFSET_TOP = 24;
	/** フォントオフセット */
	private final static float HEAD_TEXT_OFFSET_LEFT = 5.5f;

	/** 本体幅横 */
	private final static int MAIN_WIDTH_LANDSCAPE = 120;
	/** 本体高さ横 */
	private final static int MAIN_HEIGHT_LANDSCAPE = 92;
	/** 本体幅縦 */
	private final static int MAIN_WIDTH_PORTLATE = 100;
	/** 本体高さ縦 */
	private final static int MAIN_HEIGHT_PORTLATE = 92;

	/** ラベルタイトルオフセット */
	private final static int LABEL_OFFSET_TOP_PORTLATE = 36;
	/** ラベルタイトルオフセット */
	private final static int LABEL_OFFSET_TOP_LANDSCAPE = 36;

	/** 本体文字サイズオフセット */
	private final static float TITLE_TEXT_SIZE = 12;
	/** タイトル文字オフセット */
	private final static float TITLE_TEXT_OFFSET_TOP = 12;
	/** タイトル文字オフセット */
	private final static float TITLE_TEXT_OFFSET_LEFT_BG = 4;
	/** タイトル文字オフセット */
	private final static float TITLE_TEXT_OFFSET_LEFT_MARKER = 16;

	/** 当日背景の透過 */
	private final static int TODAY_BG_ALPHA = 202;

	/** 行数最大 */
	private final static int ROWS_MAX = 4;
	/** 列数最大 */
	private final static int COLS_MAX = 4;

	/** 1週間の日数 */
	private final static int NUMBER_OF_DAY_WEEK = 7;

	/** 週の前後の休日 */
	private final static int[] OFF_DAYS = { Calendar.SUNDAY, Calendar.SATURDAY };

	/** 週間の表示テーブル */
	private final static int[] DISP_DAYS = {0, 1, 3, 5, 7};
	/** 列数 */
    private final int col;
    /** 行数 */
    private final int row;
    /** 表示日数 */
    private final int dispDays;

	/** Resource Manager */
	private final WidgetResourceManager mWidgetResourceManager;

	/** コンテキスト */
	private final Context context;

	/** 透過率 */
	private int alpha;

	/** Paint描画 */
	private final Paint paintDraw;
	/** Paintヘッダ */
	private final Paint paintHead;
	/** Paintラベル */
	private final Paint paintLabelTitle;
	/** Paint日付 */
	private final Paint paintDate;

	// BitmapFactory Options
	/** ビットマップファクトリ */
	private final BitmapFactory.Options opts = new BitmapFactory.Options();

	/** 六曜タイトル */
	private String[] rokuyoTitle = null;

	/** サイズ */
	private int w, h;

	/** ヘッダー帯の高さ */
	private int headH, headWeekH;
	/** メイン高さ */
	private int mainH;
	/** 表示最大 */
	private int showMax;
	/** 縦方向上部オフセット(タイトル帯より) */
	private float offsetLabelTop;
	/** 1行の高さ */
	private float labelHRow;

	/** マスデータ */
	private final boolean[][] grid;
	/** 曜日幅 */
	private final int dayW;

	/** ボトム */
	private final float offsetBottom;
	/** 左オフセット */
	private final float offsetLeft;
	/** 日付オフセットテキスト上下 */
	private final float offsetDateBgTextTop;
	/** 日付オフセットテキスト左 */
	private final float offsetDateBgTextLeft;

	/** ヘッダオフセットテキスト上下 */
	private final float offsetHeadTextTop;
	/** ヘッダオフセットテキスト左 */
	private final float offsetHeadTextLeft;
	/** タイトルテキスト左 */
	private final float offsetTitleTextBgLeft;
	/** タイトルテキスト上 */
	private final float offsetTitleTextTop;
	/** タイトルテキストマーカーオフセット */
	private final float offsetTitleTextMarkerLeft;

	/** 週番号オフセット */
	private final float offsetWeekOfYearTextLeft;
	/** 六曜オフセット */
	private final float offsetRokuyoTextLeft;

	/** 週の開始日 */
	private final Calendar startCal;
	/** 週の開始曜日 */
	private int startDayOfWeek;

	/** 開始日 */
	private final long startCalMs;

	/** 終了日 */
	private final Calendar endCal;
	/**
	 * Millisecond value of endCal, the exclusive end of the span: startCal plus dispDays days at
	 * the time of day startCal was normalised to.
	 */
	private final long endCalMs;

	/** グループ設定 */
	private List<GroupData> groupDataList;

	/** 六曜を描画するかどうか */
	private boolean isRokuyoDraw;
	/** 週番号を描画するかどうか */
	private boolean isWeekOfYearDraw;
	/** 六曜ID */
	private int[] rokuyoIds;
	/** 六曜文字描画Paint */
	private Paint paintRokuyo;
	/** ToDo実行日描画するかどうか */
    private boolean isTodoExecuteDraw;
    /** ToDo期限日描画するかどうか */
    private boolean isTodoTermDraw;
    /** 完了済みToDo描画するかどうか */
    private boolean isTodoCompDraw;
    /** ToDo完了イメージ */
    private Bitmap todoDo;
    /** ToDo未完了イメージ */
    private Bitmap todoUndo;

	/**
	 * コンストラクタ
	 * @param ctx コンテキスト
	 * @param isPortlate 縦向きかどうか
	 * @param den 比率
	 * @param col 列数
	 * @param row 行数
	 */
	public DrawWeekly(final Context ctx, final boolean isPortlate, final float den, final int col, final int row) {
		// col and row must each be 1..4. col also indexes DISP_DAYS, so 1 column shows 1 day, 2
		// show 3, 3 show 5 and 4 show 7. Index 0 would give 0 days and a division by zero in dayW.
		if (col <= 0 || col > COLS_MAX || row <= 0 || row > ROWS_MAX) {
			throw new IllegalArgumentException("invalid value cols=" + col + " rows=" + row);
		}
		context = ctx;
		// The resource manager supplies every drawable id, colour and Resources object used below,
		// so it must exist before setup and the drawing methods run.
		mWidgetResourceManager = new WidgetResourceManager(context);
        this.col = col;
        this.row = row;
        // 設定の取得
		setup(ctx, col, row);
        // 表示日数の取得
        dispDays = DISP_DAYS[col];

        // 各種Paint
		paintDraw = new Paint();
		// ヘッダー
        paintHead = new Paint();
        // Header paint draws the month names along the top band.
        paintHead.setColor(HEAD_TEXT_COLOR);
        paintHead.setTextSize(HEAD_TEXT_SIZE * den);
        paintHead.setAntiAlias(true);
        // タイトル
        paintLabelTitle = new Paint();
        // The title size follows the user setting through textSizeOffset. Setting 10 gives offset
        // 2, so the size is (12 + 2) * den, and setting 6 gives (12 - 2) * den.
        paintLabelTitle.setTextSize((TITLE_TEXT_SIZE + textSizeOffset) * den);
        paintLabelTitle.setAntiAlias(true);
        // The font metrics are read after the size is set, so the row height below scales with the
        // text size setting.
        Paint.FontMetrics fm = paintLabelTitle.getFontMetrics();
        // Full line height, from the font's top (a negative value, hence abs) to its bottom. It
        // sets both how many label rows fit and the pitch between them.
        float textHight = (Math.abs(fm.top) + fm.bottom);
        // 日付
        paintDate = new Paint();
        // Date numbers keep a fixed size. Their colour is set per day in drawDateBg and
        // drawWeekOfYear.
        paintDate.setTextSize(DATE_BG_TEXT_SIZE * den);
        paintDate.setAntiAlias(true);
        // データの取り方をPurgeableに
        opts.inPurgeable = true;

        // Both orientations share one formula, differing only in the constants per cell width and
        // height.
        if (isPortlate) {
			// 縦
        	w = (int) (MAIN_WIDTH_PORTLATE * den) * col;
        	// Each cell size is truncated to int before multiplying by the count, so the total is
        	// always a whole multiple of one cell.
        	h = (int) (MAIN_HEIGHT_PORTLATE * den) * row;
        	headH = (int) (HEAD_HEIGHT_PORTLATE * den);
        	headWeekH = (int) (HEAD_WEEK_HEIGHT * den);
        	// Body height is the total less the month band, the weekday strip and the bottom
        	// margin. At den 1 with row 2 it is 184 - 36 - 18 - 28 = 102.
        	mainH = (int) ((h - headH - headWeekH) - (OFFSET_BOTTOM * den));
        	// Rows that fit in the body, each budgeted at text height plus 2 px. With mainH 102
        	// and textHight 14, 102 / 16 = 6.375 gives 6 rows. This is also the second dimension
        	// of grid.
        	showMax = (int)(mainH / (2 + textHight));
        	offsetLabelTop = LABEL_OFFSET_TOP_PORTLATE * den;
        	// Row pitch used to place labels vertically and to size each label bitmap.
        	labelHRow = textHight + den;
        } else {
			// 横
        	w = (int) (MAIN_WIDTH_LANDSCAPE * den) * col;
        	h = (int) (MAIN_HEIGHT_LANDSCAPE * den) * row;
        	headH = (int) (HEAD_HEIGHT_LANDSCAPE * den);
        	headWeekH = (int) (HEAD_WEEK_HEIGHT * den);
        	mainH = (int) ((h - headH - headWeekH) - (OFFSET_BOTTOM * den));
        	showMax = (int)(mainH / (2 + textHight));
        	offsetLabelTop = LABEL_OFFSET_TOP_LANDSCAPE * den;
        	labelHRow = textHight + den;
		}

        // マスデータ初期化
        dayW = (w - (int)(52 * den)) / dispDays;
        // grid always has 7 day columns. true marks a free cell and false a taken one.
        grid = new boolean[NUMBER_OF_DAY_WEEK][showMax];
        for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
        	// Columns at or past dispDays start out taken, so no label can ever land outside the
        	// shown days. With 3 days, columns 3..6 are false from the start.
        	Arrays.fill(grid[i], i < dispDays);
        }

        offsetBottom = OFFSET_BOTTOM * den;

		offsetLeft = OFFSET_LEFT * den;

        offsetDateBgTextTop = DATE_BG_TEXT_OFFSET_TOP * den;
        offsetDateBgTextLeft = DATE_BG_TEXT_OFFSET_LEFT * den;

        offsetHeadTextTop = HEAD_TEXT_OFFSET_TOP * den;
        offsetHeadTextLeft = HEAD_TEXT_OFFSET_LEFT * den;
        offsetTitleTextBgLeft = TITLE_TEXT_OFFSET_LEFT_BG * den;
        offsetTitleTextTop = (TITLE_TEXT_OFFSET_TOP + textSizeOffset) * den;
        offsetTitleTextMarkerLeft = TITLE_TEXT_OFFSET_LEFT_MARKER * den;

        offsetWeekOfYearTextLeft = TEXT_WEEK_OF_YEAR_OFFSET_LEFT * den;
        offsetRokuyoTextLeft = TEXT_ROKUYO_OFFSET_LEFT * den;

        // The span is anchored on the current moment.
        startCal = Calendar.getInstance();
        // -1 comes from setup for every widget that is not 4 columns wide, or when settings fail.
        // The span then starts today and startDayOfWeek becomes today's weekday, which the
        // weekday-based column maths below relies on.
        if (startDayOfWeek == -1) {
        	startDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
        } else {
            // 最初に開始日の日付を作って
            for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
            	// Steps back one day at a time, at most six, to the configured first weekday. With
            	// today Thursday and a Monday start it goes back 3 days.
            	if (startCal.get(Calendar.DAY_OF_WEEK) == startDayOfWeek) {
            		break;
            	}
                startCal.add(Calendar.DATE, -1);
            }
        }
        // startCal is normalised here before its milliseconds are captured, so startCalMs, endCal
        // and the repeat windows all derive from the normalised value.
        DateUtil.doTimeZero(startCal);
        startCalMs = startCal.getTimeInMillis();
        // endCal is a separate clone, so moving it leaves startCal untouched.
        endCal = (Calendar) startCal.clone();
        // Exclusive end. With 3 shown days starting Monday, endCal is Thursday at the same time of
        // day.
        endCal.add(Calendar.DATE, dispDays);
        endCalMs = endCal.getTimeInMillis();

        // メモリお掃除
        System.gc();

        // Rokuyo data is loaded only when enabled. setup has already turned it off for any locale
        // other than Japan.
        if (isRokuyoDraw) {
            rokuyoTitle = ctx.getResources().getStringArray(R.array.rokuyo_array);
        	DateUtil.Rokuyo rok = DateUtil.Rokuyo.getInstance(ctx);
        	Calendar cal = (Calendar) startCal.clone();
        	// Ids are fetched for 7 days whatever dispDays is. drawRokuyo reads only the first
        	// dispDays entries, starting at startCal.
        	rokuyoIds = rok.getRokuyoIds(cal, 7);
            // 六曜文字色
            paintRokuyo = new Paint();
            // The rokuyo colour comes from the resource manager, so it follows the widget's
            // resources rather than TEXT_ROKUYO_COLOR.
            paintRokuyo.setColor(mWidgetResourceManager.getColorTextWidgetRokuyo());
            paintRokuyo.setTextSize(TEXT_ROKUYO_SIZE * den);
            paintRokuyo.setAntiAlias(true);
		}
	}

	/**
	 * 設定の取得
	 */
	private void setup(Context ctx, int col, int row) {
		// Packs the layout into a settings key: col shifted 4 bits left, OR a fixed bit, OR row.
		// With col 4 and row 2 this is 0x40 | 0x200 | 0x2 = 0x242.
		final int widgetCode = (col << 4) | 0x200 | row;

		// 設定の取得
        int bgAlpha = 0;
        // Both values are overwritten on every path below. The zero initialisers only satisfy
        // definite assignment.
        int textSize = 0;
        // Any exception while reading settings drops all widget settings to the fallback values in
        // the catch block.
        try {
			// The settings object is looked up by the packed widgetCode, so each col/row size
			// reads its own settings.
			WidgetSettingData wsd = new WidgetSettingData(ctx, widgetCode);
			WidgetSettingData.CalendarSettingData csd = wsd.getCalendarSettingData();

			// 透過度
			bgAlpha = wsd.getBackgroundAlpha();
			// Transparency outside 10..100 falls back to 80. This range keeps the MAIN_ALPHA
			// lookup below inside the table.
			if (bgAlpha < BG_ALPHA_MIN || bgAlpha > BG_ALPHA_MAX) {
				bgAlpha = BG_ALPHA_DEFAULT;
			}

			// テキストサイズ
			textSize = wsd.getTextSize();
			// Text size outside 6..10 falls back to 8, which gives textSizeOffset 0.
			if (textSize < TEXT_SIZE_SETTING_MIN || textSize > TEXT_SIZE_SETTING_MAX) {
				textSize = TEXT_SIZE_SETTING_DEFAULT;
			}

			// 開始週
			startDayOfWeek = csd.getStartWeek();

			// 六曜を描画するかどうか
			isRokuyoDraw = csd.isVisibleRokuyo();

			// 週番号を描画するかどうか
			isWeekOfYearDraw = csd.isVisibleWeekNum();

	        // グループ設定の取得
	        groupDataList = csd.getGroupList();

		} catch (Exception e) {
			// The fallback keeps the widget drawable: default transparency and text size, no
			// rokuyo or week number, and all groups.
			e.printStackTrace();
			// デフォルトのまま
			bgAlpha = BG_ALPHA_DEFAULT;
			// -1 means start on today. Only the 7-day widget gets a fixed Sunday start.
			startDayOfWeek = -1;
			if(col == 4) {
			    startDayOfWeek = Calendar.SUNDAY;
			}
			isRokuyoDraw = false;
			isWeekOfYearDraw = false;
			textSize = TEXT_SIZE_SETTING_DEFAULT;
	        // A null group list is passed unchanged to ContentReader.getList in createBitmpaMain.
	        groupDataList = null;
		}
		// Only the 4-column (7-day) widget keeps a configured first weekday. Every other width
		// always starts today. Afterwards transparency 10..100 maps to MAIN_ALPHA[bgAlpha / 10 -
		// 1], so 80 gives index 7, which is 237, and 15 truncates to index 0, which is 174.
		if(col != 4) {
		    startDayOfWeek = -1;
		}

		// 透過度補正
		alpha = MAIN_ALPHA[bgAlpha / 10 - 1];

		// テキストサイズ
		textSizeOffset = textSize - TEXT_SIZE_SETTING_DEFAULT;

		// 日本語以外の場合は六曜表示をしない
		if (!Locale.getDefault().equals(Locale.JAPAN)) {
			// Runs after the settings are read, so rokuyo stays off outside the Japan locale even
			// if the user enabled it.
			isRokuyoDraw = false;
		}

		// ToDo系の設定
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // ToDo実行日描画するかどうか
		isTodoExecuteDraw = sp.getBoolean("show_execute", true);
        // ToDo期限日描画するかどうか
		isTodoTermDraw = sp.getBoolean("show_term", true);
        // 完了済みToDo描画するかどうか
		isTodoCompDraw = sp.getBoolean("show_compTask", true);
	}

	/**
	 * ビットマップ作成
	 * @return Bitmap
	 */
	private Bitmap createBitmpaMain() {
		// メインのビットマップ生成
        Bitmap main = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// キャンバス作成
		Canvas canvasMain = new Canvas(main);

		// パネルの背景
		Bitmap panel = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getmWwPanel(), opts);
		// The nine-patch chunk stretches the panel image to any widget size without distorting its
		// borders.
		NinePatchDrawable npdPanel = new NinePatchDrawable(mWidgetResourceManager.getmResources(), panel, panel.getNinePatchChunk(), new Rect(0, 0, panel.getWidth(), panel.getHeight()), null);
		npdPanel.setBounds(0, 0, w, h);
		// The user transparency applies only to the panel background, not to the text or labels
		// drawn over it.
		npdPanel.setAlpha(alpha);
		npdPanel.draw(canvasMain);

		// The month names array is indexed by Calendar.MONTH, so it is 0-based from January.
		final String[] monthLabel = context.getResources().getStringArray(R.array.appwidget_month_names);
		// 日付帯の描画
		Calendar cal = (Calendar) startCal.clone();
		// -1 matches no month, so the first shown day always prints its month name.
		int monthPrev = -1;
		for (int i = 0; i < dispDays; i++) {

			// 月が変わったら月名を描画
			int monthTmp = cal.get(Calendar.MONTH);
			// A month name is drawn at each column where the month changes. A 7-day span from Jan
			// 30 prints January at column 0 and February at column 2.
			if (monthPrev != monthTmp) {
				canvasMain.drawText(monthLabel[monthTmp], dayW * i + (offsetLeft + offsetHeadTextLeft), offsetHeadTextTop, paintHead);
				monthPrev = monthTmp;
			}
			// Advances one day per column. Only the month field is read.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}


		// 曜日帯の書き込み
		drawWeekHead(canvasMain);

		// 区切り線の描画
		drawDivider(canvasMain);

		// 休日・土曜日の色付け
		drawDayoffBg(canvasMain);

		// 当日の色付け
		drawTodayBg(canvasMain);

		//////////// 日付の設定
		drawDateBg(canvasMain);

		// 週番号
		if (isWeekOfYearDraw) {
			// Runs after drawDateBg because it sets paintDate to blue, and drawDateBg sets the
			// paint colour again for each day.
			drawWeekOfYear(canvasMain);
		}

		// 六曜
		if (isRokuyoDraw) {
			// rokuyoIds and paintRokuyo exist only when isRokuyoDraw was true in the constructor,
			// and this guard uses the same flag.
			drawRokuyo(canvasMain);
		}

		// Starts as an empty list, so a failed read below draws no events instead of failing the
		// whole bitmap.
		List<CalendarData> dataList = new ArrayList<CalendarData>();
		try {
			ContentReader cl = new ContentReader(context);
			// Events are requested for the same half-open span used by every drawing method.
			dataList = cl.getList(startCal, endCal, groupDataList);
		} catch (Exception e) {
			// Logs the error and continues with the empty list.
			LogWriter.e(TAG, e.getMessage(), e);
		}

		// クリップ
		clipCanvas(canvasMain);

		/////// 予定データの表示
		for (CalendarData data : dataList) {
			// Passes each event to the debug helper before it is drawn.
			CalendarDataDebugger.d(data);

			// Repeating events are expanded by frequency through independent checks. A frequency
			// other than these four draws nothing.
			if (data.isRepeat()) {
				// 繰り返しデータ
				String freq = data.getFreq();
				if (freq.equals("WEEKLY")) {
					// Each repeat method computes its own window and calls checkGridDrawLabel once
					// per occurrence that falls inside it.
					drawRepeatWeekly(canvasMain, data);
				}
				if (freq.equals("YEARLY")) {
					drawRepeatYearly(canvasMain, data);
				}
				if (freq.equals("MONTHLY")) {
					drawRepeatMonthly(canvasMain, data);
				}
				if (freq.equals("DAILY")) {
					drawRepeatDaily(canvasMain, data);
				}
			} else {
				// 通常データ
				drawNormal(canvasMain, data);
			}
		}

		// ToDoデータの表示
        try {
			// The done and undone icons are kept in fields because getLabelTodo reads them. They
			// must be decoded before drawTodoData runs.
			todoDo = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getmWmEventTodoDoDrawableId(), opts);
			todoUndo = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getmWmEventTodoUnDoDrawableId(), opts);
			List<TodoData> todoList = ContentReaderTodo.getTodoData(context, startCal.getTimeInMillis(), endCal.getTimeInMillis());
			drawTodoData(canvasMain, todoList);
			todoDo.recycle();
			todoUndo.recycle();
        } catch (Exception e) {
            // A failure here leaves any events already drawn in place.
            LogWriter.e(TAG, " todo read error", e);
        }

		// The caller receives the bitmap. Its canvas stays clipped to the body only for this
		// method's drawing.
		return main;
	}

	/**
	 * クリッピング
	 * @param c
	 */
	private void clipCanvas(final Canvas c) {
		// クリッピング
		c.clipRect(0, headH + headWeekH, w, headH + headWeekH + mainH);
	}

	/**
	 * ToDo描画
	 */
	private void drawTodoData(final Canvas c, final List<TodoData> list) {


		// 日付の整理
		for (TodoData data : list) {
    		// 完了済みToDo描画しない場合
			if (!isTodoCompDraw && (data.getStatus() == 1)) {
				// Status 1 is treated as completed, matching the icon choice in
				// checkGridDrawLabel.
				continue;
			}

    		// ToDo実行日
    		if (isTodoExecuteDraw && data.getExecutionDate() != null) {
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(data.getExecutionDate());
    			// Day offset from the span start. Offsets outside 0..6 are dropped by
    			// checkGridDrawLabel.
    			int di = DateUtil.getDateDiff(startCal, cal);
    			checkGridDrawLabel(c, data, di);
    		}
    		// ToDo期限
    		if (isTodoTermDraw && data.getContractDate() != null) {
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(data.getContractDate());
    			int di = DateUtil.getDateDiff(startCal, cal);
    			checkGridDrawLabel(c, data, di);
    		}
		}
	}

	/**
	 * 六曜描画
	 * @param c
	 */
	private void drawRokuyo(final Canvas c) {
    	Calendar cald = (Calendar) startCal.clone();
        for (int i = 0; i < dispDays; i++) {
        	// Rokuyo ids line up with the columns because both start at startCal.
        	int index = rokuyoIds[i];
			// x is the column start plus the date text offset plus a further rokuyo offset, which
			// puts it to the right of the day number on the same baseline.
			c.drawText(rokuyoTitle[index], (offsetRokuyoTextLeft + dayW * i) + offsetDateBgTextLeft + offsetLeft, offsetDateBgTextTop + headH, paintRokuyo);
			cald.add(Calendar.DATE, 1);
		}
	}

	/**
	 * 週番号描画
	 * @param c
	 */
	private void drawWeekOfYear(final Canvas c) {

		// 月曜日始まりでカレンダーを作成
		Calendar cald = Calendar.getInstance();
		// Monday-first weeks with 7 minimum days mean week 1 is the first full Monday-to-Sunday
		// week of the year. Days before the first Monday count in the previous year's last week.
		cald.setFirstDayOfWeek(Calendar.MONDAY);
		cald.setMinimalDaysInFirstWeek(7);

		//  基準となる日付を設定
		cald.setTimeInMillis(startCal.getTimeInMillis());
		//  月曜日まで日付をすすめる
		int i = 0;
		// Moves forward to the first Monday on or after the span start. i ends as that Monday's
		// column, so a Thursday start gives i = 4.
		for (i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
        	if (cald.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
        		break;
        	}
        	cald.add(Calendar.DATE, 1);
        }

		// 週カラー
		paintDate.setColor(Color.BLUE);

		// The week number is read from the Monday found above, so the whole Monday-start week gets
		// one number.
		int woy = cald.get(Calendar.WEEK_OF_YEAR);
		String woyString;
		// Single digits get a leading space so they line up with two-digit numbers.
		if (woy < 10) {
			woyString = " " + woy;
		} else {
			woyString = String.valueOf(woy);
		}
		// Drawn over the found Monday's column, using the date text baseline and a further
		// week-number offset to the right.
		c.drawText(woyString, (offsetWeekOfYearTextLeft + dayW * i) + offsetDateBgTextLeft + offsetLeft, offsetDateBgTextTop + headH, paintDate);
	}

	/**
     * 曜日帯の色付け
     */
    private void drawWeekHead(final Canvas c) {
		// 曜日帯の書き込み
		final TypedArray ta = mWidgetResourceManager.getmResources().obtainTypedArray(mWidgetResourceManager.getmAppwidgetWeekNames());

		// All seven weekday images are decoded, indexed from Sunday as 0, because the shown days
		// can start on any weekday.
		Bitmap[] bmps = new Bitmap[NUMBER_OF_DAY_WEEK];
		for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
			// Image i comes from entry i of the typed array.
			bmps[i] = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), ta.getResourceId(i, -1));
		}

		// 最初から表示日数分
		Calendar cal = (Calendar) startCal.clone();
		final int len = dispDays;
		for (int i = 0; i < len; i++) {
			// Calendar.SUNDAY is 1, so subtracting 1 maps Sunday..Saturday to indexes 0..6.
			int idx = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// x is the column start plus half the column width less half an image width, plus
			// offsetLeft. y is the top of the weekday strip.
			c.drawBitmap(bmps[idx], (dayW * i + (dayW / 2 - bmps[i].getWidth() / 2)) + offsetLeft, headH, paintDraw);
			cal.add(Calendar.DATE, 1);
		}
		// All seven images are recycled, including any weekday not shown in a narrow span.
		for (Bitmap bmp : bmps) {
			bmp.recycle();
		}
    }

    /**
	 * グリッドチェック&描画
	 * @param c キャンバス
	 * @param data ToDoデータ
	 * @param daysIndex 開始日からの日数
	 */
	private void checkGridDrawLabel(final Canvas c, final TodoData data, final int daysIndex) {
		// 範囲外
		if (daysIndex < 0 || daysIndex >= NUMBER_OF_DAY_WEEK) {
			// Offsets outside the week are dropped. Columns 0..6 at or past dispDays are already
			// marked taken, so they are skipped by the search below.
			return;
		}

		for (int i = 0; i < showMax; i++) {
			// 詰まってないのを検索
			if (!grid[daysIndex][i]) {
				continue;
			}

			grid[daysIndex][i] = false;

			final Bitmap bmpLabel = getLabelTodo(data.getTitle(), data.getStatus() == 1);
			// y = row * labelHRow + offsetLabelTop + headH. Row 2 at den 1 with labelHRow 15 is 30
			// + 36 + 36 = 102.
			c.drawBitmap(bmpLabel, dayW * daysIndex + offsetLeft, i * labelHRow + offsetLabelTop + headH, paintDraw);
			// The label is copied onto the canvas by drawBitmap, so its bitmap is released right
			// away.
			bmpLabel.recycle();

			break;
		}
	}

	/**
	 * 描画か否かの判断処理
	 * @param c キャンバス
	 * @param data 予定データ
	 * @param daysIndex 開始日からの日数
	 * @param days 日数
	 */
	private void checkGridDrawLabel(final Canvas c, final CalendarData data, final int daysIndex, final int days) {

		// 範囲外
		if (daysIndex < 0 || daysIndex >= NUMBER_OF_DAY_WEEK || days == 0) {
			// A zero-day span has nothing to cover. Callers clamp days so that daysIndex + days
			// never exceeds dispDays.
			return;
		}

		// Starts at one column and widens only for events that span several days.
		int labelW = dayW;

		// The label lets a multi-day event move to the next row as soon as any day it covers is
		// taken in the current row.
		LABEL_FIND:
		for (int i = 0; i < showMax; i++) {

			// 詰まってないのを検索
			if (!grid[daysIndex][i]) {
				continue;
			}
			if (days > 1) {
				// 2日以上のデータはまとめてチェック
				labelW = dayW * days;
				// A 3-day event at index 2 needs row i free in columns 2, 3 and 4 together.
				// Otherwise the next row is tried.
				for (int k = 0; k < days; k++) {
					if (!grid[daysIndex + k][i]) {
						continue LABEL_FIND;
					}
				}
				// All covered cells are claimed only after every one was found free, so a failed
				// row leaves the grid unchanged.
				for (int k = 0; k < days; k++) {
					grid[daysIndex + k][i] = false;
				}
			} else {
				grid[daysIndex][i] = false;
			}

			// イベント期間(ミリ秒)
            long duration = data.getDuration();
            if (data.getEndTime() != null && !data.isRepeat()) {
            	duration = data.getEndTime().getTimeInMillis() - data.getStartTime().getTimeInMillis();
            }

			boolean isBg = false;
			// All-day events and those covering several columns are drawn on a filled colour
			// background.
			if (data.getAllDay() == 1 || days > 1) {
				isBg = true; // 終日は１日毎の判断をしないので時間データを見ない
			} else {
                // A one-column timed event lasting a full day or more also gets a background. 25
                // hours is 90000000 ms, and 90000000 / 86400000 = 1.
                if (0 < duration && duration / 86400000L >= 1) {
                	isBg = true;
                }
			}

			// Multi-day labels are dayW * days wide, so one bitmap covers all the claimed columns.
			final Bitmap bmpLabel = getLabel(data.getTitle(), data.getColor(), labelW, isBg);
			c.drawBitmap(bmpLabel, dayW * daysIndex + offsetLeft, i * labelHRow + offsetLabelTop + headH, paintDraw);
			bmpLabel.recycle();

			// In test mode the last placed event's column, width and background choice are
			// recorded for getDrawLocation.
			if (unitTest) {
				drawLocation = new DrawLocation(daysIndex, days, isBg);
			}

			break;
		}
	}

    /**
	 * 区切り線の描画
	 */
	private void drawDivider(final Canvas c) {
		// 区切り線
	    Paint paintDivider = new Paint();
	    paintDivider.setColor(Color.LTGRAY);
		// Draws dispDays - 1 lines, one on each inner column edge, from the weekday strip down to
		// the bottom margin.
		for (int i = 1; i < dispDays; i++) {
			c.drawLine(offsetLeft + dayW * i, headH, offsetLeft + dayW * i, h - offsetBottom, paintDivider);
		}
	}

 // 読み込み共通--------------------------------------------------------->
	/**
     * 当日の色付け
     */
    private void drawTodayBg(final Canvas c) {
        // 本日の色を設定
    	Bitmap bodyToday = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getmWaBodyTodayDrawableId(), opts);
    	NinePatchDrawable nineBodyToday = new NinePatchDrawable(mWidgetResourceManager.getmResources(), bodyToday, bodyToday.getNinePatchChunk(), new Rect(0, 0, bodyToday.getWidth(), bodyToday.getHeight()), null);
    	// Today's weekday, Sunday = 1.
    	final int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    	// The today column is (today's weekday - first weekday) mod 7. Tuesday (3) with a Sunday
    	// (1) start gives column 2. When the span starts today, startDayOfWeek equals today and
    	// the column is 0.
    	int week = dow - startDayOfWeek;
    	if (week < 0) {
    		week += 7;
    	}
    	// Covers the whole body height of that one column, below the weekday strip.
    	nineBodyToday.setBounds(dayW * week + (int) (offsetLeft), headH + headWeekH, dayW * week + dayW + (int) (offsetLeft), headH + headWeekH + mainH);
    	// Fixed transparency, independent of the panel setting.
    	nineBodyToday.setAlpha(TODAY_BG_ALPHA);
    	nineBodyToday.draw(c);
    	// Only the decoded bitmap is released here.
    	bodyToday.recycle();
    }

    /**
	 * 休日・土曜日の色付け
	 */
	private void drawDayoffBg(final Canvas c) {
		// 祝日・日曜日
		Bitmap dayoff = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getmWaBodyDayoffBg(), opts);
		// The source rect covers the whole day-off image, which is scaled into each destination
		// cell.
		Rect srcRect = new Rect(0, 0, dayoff.getWidth(), dayoff.getHeight());

		// isDrew marks columns already painted with the day-off image. Later passes skip them so
		// no column is shaded twice.
		boolean[] isDrew = new boolean[NUMBER_OF_DAY_WEEK];
		Arrays.fill(isDrew, false);
		for (int i = dispDays; i < NUMBER_OF_DAY_WEEK; i++) {
			// Columns past the shown days count as painted, so nothing is drawn outside the span.
			isDrew[i] = true;
		}

		// 設定された色があればそこへ
		List<ColorData> colors = DateUtil.getColor(context, startCal, endCal);
		final int clen = colors.size();
		Calendar cdt = Calendar.getInstance();
		Paint colorp = new Paint();
		for (int i = 0; i < clen; i++) {
			cdt.setTimeInMillis(colors.get(i).getDate());
			// Column = (weekday - first weekday) mod 7, the same mapping as the today highlight.
			int diff = cdt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
			if (diff < 0) {
				diff += 7;
			}

			// A colour fill does not set isDrew, so a holiday or weekend image can still be drawn
			// over the same column.
			if (!isDrew[diff]) {
				colorp.setColor(colors.get(i).getColor());
				// The rectangle is inset 1 px on each side so the divider lines stay visible.
				c.drawRect(dayW * diff + 1 + (int)(offsetLeft), headH + headWeekH, dayW * diff + (dayW - 1) + (int)(offsetLeft), h - (int) (offsetBottom), colorp);
			}
		}

		// 祝日の書き込み
		Paint paint = new Paint();
		// An alpha of 16 makes the day-off image a faint tint.
		paint.setAlpha(16);
		// The last argument selects which holiday list is returned. This list is painted, and the
		// one below only blocks painting.
		List<Calendar> holidays = DateUtil.getHoliday(context, startCal, endCal, 1);
		final int hlen = holidays.size();
		for (int i = 0; i < hlen; i++) {
			int diff = holidays.get(i).get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
			if (diff < 0) {
				diff += 7;
			}
			if (!isDrew[diff]) {
				// The image is drawn once per widget row, each mainH / row tall. With mainH 102
				// and 2 rows it fills 0..51 and 51..102 below the strip.
				for (int r = 0; r < row; r++) {
					c.drawBitmap(dayoff, srcRect, new RectF(dayW * diff + offsetLeft, headH + headWeekH + (mainH / row) * r, dayW * diff + offsetLeft + dayW, headH + headWeekH + (mainH / row) * (r + 1)), paint);
				}
				// Marking the column stops the weekend pass from drawing it again.
				isDrew[diff] = true;
			}
		}

		// 国民の休日
		List<Calendar> holidaysOff = DateUtil.getHoliday(context, startCal, endCal, 0);
		// These columns are marked without drawing, so a Saturday or Sunday that falls on such a
		// day is left unshaded by the weekend pass.
		final int lolen = holidaysOff.size();
		for (int i = 0; i < lolen; i++) {
			int diff = holidaysOff.get(i).get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
			if (diff < 0) {
				diff += 7;
			}
			if (!isDrew[diff]) {
				isDrew[diff] = true;
			}
		}

		// 週の前後
		for (int i : OFF_DAYS) {
			// With a Monday (2) start, Sunday (1) gives -1 + 7 = 6 and Saturday (7) gives 5, the
			// last two columns.
			int diff = i - startDayOfWeek;
			if (diff < 0) {
				diff += 7;
			}
			if (!isDrew[diff]) {
				for (int r = 0; r < row; r++) {
					c.drawBitmap(dayoff, srcRect, new RectF(dayW * diff + offsetLeft, headH + headWeekH + (mainH / row) * r, dayW * diff + offsetLeft + dayW, headH + headWeekH + (mainH / row) * (r + 1)), paint);
				}
			}
		}
		// Recycled after every pass that draws the image.
		dayoff.recycle();
	}

	/**
     * 日付帯背景描画
     */
    private void drawDateBg(final Canvas c) {
    	// The current date decides which month is drawn in the full text colour.
    	Calendar cal = Calendar.getInstance();
    	Calendar cald = (Calendar) startCal.clone();
        for (int i = 0; i < dispDays; i++) {
            // Days in the current month use the full day colour. Days from a neighbouring month
            // use the half colour.
            if (cal.get(Calendar.MONTH) == cald.get(Calendar.MONTH)) {
            	paintDate.setColor(mWidgetResourceManager.getColorTextWidgetDay());
            } else {
            	paintDate.setColor(mWidgetResourceManager.getColorTextWidgetDayHalf());
            }

            final int date = cald.get(Calendar.DATE);
            String dateString;
            // Single-digit days are padded with a space so they take two character places.
            if (date < 10) {
            	dateString = " " + date;
            } else {
            	dateString = String.valueOf(date);
            }
			// Numbers sit at the left of each column on a baseline offset below the month band.
			c.drawText(dateString, (dayW * i) + offsetDateBgTextLeft + offsetLeft, offsetDateBgTextTop + headH, paintDate);
			cald.add(Calendar.DATE, 1);
		}
    }
//<---------------------------------------- 読み込み共通

//----------------------------------------> 繰り返し

    /**
     * 毎年繰り返し--------------------------------------------------------->
     */
	private void drawRepeatYearly(final Canvas c, final CalendarData data) {
		// 週の開始曜日 00:00:00:000の状態
        Calendar weekStartCal = (Calendar) startCal.clone();
        // Window end is the span end, so yearly occurrences are tested against the shown days
        // only.
        Calendar weekStartNextCal = (Calendar) endCal.clone();

        // All-day times are compared against a window moved by the zone and DST offset. At UTC+9
        // that is 32400000 ms, which moves local midnight (15:00 UTC the day before) to 00:00 UTC
        // of the same date.
        if (data.getAllDay() == 1) {
        	// 終日ならUTC合わせ
            final int offset = weekStartCal.get(Calendar.ZONE_OFFSET) + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
            final int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET) + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);
        }
		final long weekStartCalMs = weekStartCal.getTimeInMillis();
		final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

		// 繰り返しのスタート地点を取得
		Calendar repSt = (Calendar) data.getStartTime().clone();
		// 繰り返し回数
		final int repCount = data.getRepeatCount();
		int count = 0;

		// 繰り返し終了地点を決定
		Calendar repEd;
		// With no until date, iteration stops at the window end, as no later occurrence can be
		// shown.
		if (data.getUntil() == null) {
			repEd = (Calendar) weekStartNextCal.clone();
		} else {
			repEd = Calendar.getInstance();
			repEd.setTimeInMillis(data.getUntil().toMillis(true));
		}

		// イベント期間
		long duration = data.getDuration();

		int interval = data.getInterval();
		// An interval of 0 is treated as every year.
		if (interval == 0) {
			interval = 1;
		}
		// 繰り返しの元の日付を記憶
		final int monthYearByDate = repSt.getTime().getDate();
		// Each step adds the total years to the original start, rather than stepping from the last
		// result, so a clamped Feb 28 never carries into later years.
		int intervalAdd = 0;
		final long repEdMs = repEd.getTimeInMillis();

		// 誕生日などは1年のインターバルで考える
		while (repSt.getTimeInMillis() < repEdMs && (repCount == -1 || count < repCount)) {
			final long repStMs = repSt.getTimeInMillis();
			// 元の日付と一致した場合のみ、表示する
			final int date = repSt.getTime().getDate();
			// 削除日対象との比較
			if (!isDeletedDate(repSt, data)) {
				// 描画対象かを検討
				if (repStMs + duration > weekStartCalMs && repStMs < weekStartNextCalMs && monthYearByDate == date) {
					// 描画位置の計算
					// 開始日差分
					int di = DateUtil.getDateDiff(weekStartCal, repSt);
					// イベント期間
					Calendar endDate = (Calendar) repSt.clone();
					if (duration > 0) {
						// The end is start plus the duration in whole seconds.
						endDate.add(Calendar.SECOND, (int) (duration / 1000));
					}
					// Days covered, with the final flag marking all-day events for DateUtil.
					int days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);

					// 比較開始より前の場合
					if (repStMs < weekStartCalMs) {
						di = 0;
						if (endDate.getTimeInMillis() < weekStartNextCalMs) {
							days = DateUtil.changeMillDay(endDate.getTimeInMillis() - weekStartCalMs);
						} else {
							days = dispDays;
						}
					}

					// 日数オーバー
					if (days > dispDays) {
						days = dispDays;
					}

					// 後方伸ばすと表示範囲外
					if (di + days > dispDays) {
						days -= ((di + days) - dispDays);
					}

					// 表示するか否かの判断をします
					checkGridDrawLabel(c, data, di, days);
				}
			}

			// 次回のイベント開始位置へ
			repSt.setTimeInMillis(data.getStartTime().getTimeInMillis());
			intervalAdd += interval;
			repSt.add(Calendar.YEAR, intervalAdd);

			// カウントアップ
			count++;
		}
	}

	/**
     * 毎月繰り返し--------------------------------------------------------->
     */
	private void drawRepeatMonthly(final Canvas c, final CalendarData data) {
		// 週の開始曜日 00:00:00:000の状態
        Calendar weekStartCal = (Calendar) startCal.clone();
        // Window end is the span end, as in the yearly case.
        Calendar weekStartNextCal = (Calendar) endCal.clone();

        if (data.getAllDay() == 1) {
        	// 終日ならUTC合わせ
            final int offset = weekStartCal.get(Calendar.ZONE_OFFSET) + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
            final int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET) + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);
        }
		final long weekStartCalMs = weekStartCal.getTimeInMillis();
		final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

		// 繰り返し回数
		final int repCount = data.getRepeatCount();
		int count = 0;

		// 繰り返しのスタート地点を取得
		Calendar repSt = (Calendar) data.getStartTime().clone();
		// byMonthDay 0 means a weekday-of-month rule, such as the second Tuesday. The anchor moves
		// to day 1 of its month but keeps its time: Mar 17 10:30 becomes Mar 1 10:30.
		if (data.getByMonthDay() == 0) {
			repSt.clear(Calendar.DAY_OF_MONTH);
			final int hod = repSt.get(Calendar.HOUR_OF_DAY);
			final int m = repSt.get(Calendar.MINUTE);
			final int s = repSt.get(Calendar.SECOND);
			final int ms = repSt.get(Calendar.MILLISECOND);
			repSt.set(Calendar.DAY_OF_MONTH, 1);
			repSt.set(Calendar.HOUR_OF_DAY, hod);
	    	repSt.set(Calendar.MINUTE, m);
	    	repSt.set(Calendar.SECOND, s);
	    	repSt.set(Calendar.MILLISECOND, ms);
		}

		// Fields are read in the event's own time zone from here on.
		repSt.setTimeZone(data.getEventTimeZone());

		// 繰り返し終了地点を決定
		Calendar repEd;
		if (data.getUntil() == null) {
			repEd = (Calendar) weekStartNextCal.clone();
		} else {
			repEd = Calendar.getInstance();
			repEd.setTimeInMillis(data.getUntil().toMillis(true));
		}

		// イベント期間
		final long duration = data.getDuration();

		int interval = data.getInterval();
		if (interval == 0) {
			interval = 1;
		}
		// 繰り返しの元の日付を記憶
		final int monthYearByDate = repSt.get(Calendar.DAY_OF_MONTH);
		int intervalAdd = 0;
		final long repEdMs = repEd.getTimeInMillis();

		// 月のインターバルで考える
		while (repSt.getTimeInMillis() < repEdMs && (repCount == -1 || count < repCount)) {
			// The zone is set again at the top of every pass, since the previous pass may have
			// switched it to the device zone.
			repSt.setTimeZone(data.getEventTimeZone()); // 初期化されている場合があるので再設定

			final long repStMs = repSt.getTimeInMillis();
			// The day-of-month rule follows. The else branch handles the weekday-of-month rule.
			if (data.getByMonthDay() != 0) {
				// 元の日付と一致した場合のみ、表示する
				final int date = repSt.get(Calendar.DAY_OF_MONTH);

				// 削除日対象との比較
				if (!isDeletedDate(repSt, data)) {
					// 描画対象かを検討
					if (repStMs + duration > weekStartCalMs && repStMs < weekStartNextCalMs && monthYearByDate == date) {
						// 表示の際にUTCになるから端末がUTCでない場合は表示時はイベントデータのUTCに戻す
			    		if (data.getAllDay() != 1) {
			    			// The device zone is used only while reading the weekday for the
			    			// column. The event zone is restored right after.
			    			repSt.setTimeZone(TimeZone.getDefault());
			    		}

			    		// 描画位置の計算
			    		// 開始日差分
						int di = repSt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
			    		// Restored before endDate is cloned, so the duration is added in the event
			    		// zone.
			    		repSt.setTimeZone(data.getEventTimeZone());

						if (di < 0) {
							di += 7;
						}

			            // イベント期間
						Calendar endDate = (Calendar) repSt.clone();
	                    if (duration > 0) {
	                        endDate.add(Calendar.SECOND, (int) (duration / 1000));
	                    }
						int days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);

						// 比較開始より前の場合
						if (repStMs < weekStartCalMs) {
							di = 0;
							if (endDate.getTimeInMillis() < weekStartNextCalMs) {
								days = DateUtil.changeMillDay(endDate.getTimeInMillis() - weekStartCalMs);
							} else {
								days = dispDays;
							}
						}

						// 日数オーバー
						if (days > dispDays) {
							days = dispDays;
						}

						// 後方伸ばすと表示範囲外
						if (di + days > dispDays) {
							days -= ((di + days) - dispDays);
						}

						// 表示するか否かの判断をします
						checkGridDrawLabel(c, data, di, days);
					}
				}
			} else {
				// Which week of the month the rule targets.
				final int wom = data.getWeekOfMonth();
				// byDay counts Sunday as 0, so adding 1 gives the Calendar constant. This first
				// value is replaced below when a date is found.
				int di = data.getByDay().get(0) + 1 - startDayOfWeek;// 日曜日始まりから週の開始曜日の差
				if (di < 0) {
					di += 7;
				}
				// Finds the given weekday in the given week of repSt's month. A null result means
				// that month has no such day and it is skipped.
				final Calendar womCal = DateUtil.getCalendarWeekOfMonthAndDay(repSt, wom, data.getByDay().get(0) + 1);

				// 週位置からの取得ができたら続けます
				if (womCal != null) {
					final long womCalMs = womCal.getTimeInMillis();
					// 削除日対象との比較
					if (!isDeletedDate(womCal, data)) {
						// 表示範囲内かを検討
						if (womCalMs + duration > weekStartCalMs && womCalMs < weekStartNextCalMs) {
							// 表示の際にUTCになるから端末がUTCでない場合は表示時はイベントデータのUTCに戻す
				    		if (data.getAllDay() != 1) {
				    			// As in the day-of-month branch, the column is read in the device
				    			// zone and the event zone is restored afterwards.
				    			womCal.setTimeZone(TimeZone.getDefault());
				    		}

				    		// 表示日の計算
							di = womCal.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;// 週の開始曜日からの差
				    		womCal.setTimeZone(data.getEventTimeZone());
							if (di < 0) {
								di += 7;
							}

							// イベント期間
							Calendar endDate = (Calendar) womCal.clone();
							if (duration > 0) {
								final int dur = (int) (duration / 1000);
								endDate.add(Calendar.SECOND, dur);
							}
			                int days = DateUtil.getDateDiff(womCal, endDate, data.getAllDay() == 1);

							// 比較開始より前の場合
							if (womCalMs < weekStartCalMs) {
								di = 0;
								final long endDateMs = endDate.getTimeInMillis();
								if (endDateMs < weekStartNextCalMs) {
									// An occurrence that began before the window is sized by a
									// date difference from the window start here, not from
									// milliseconds.
									days = DateUtil.getDateDiff(weekStartCal, endDate, data.getAllDay() == 1);
								} else {
									days = dispDays;
								}
							}

							// 日数オーバー
							if (days > dispDays) {
								days = dispDays;
							}

							// 後方伸ばすと表示範囲外
							if (di + days > dispDays) {
								days -= ((di + days) - dispDays);
							}

							// 表示するか否かの判断
							checkGridDrawLabel(c, data, di, days);
						}
					}
				}
			}

			// 次回のイベント開始位置へ
			repSt.setTimeInMillis(data.getStartTime().getTimeInMillis());
	    	if (data.getByMonthDay() == 0) {
	    		repSt.clear(Calendar.DAY_OF_MONTH);
	    		repSt.set(Calendar.DAY_OF_MONTH, 1);
			}

			intervalAdd += interval;
			repSt.add(Calendar.MONTH, intervalAdd);

			// カウントアップ
			count++;
		}
	}

	/**
     * 毎週繰り返し--------------------------------------------------------->
     */
	private void drawRepeatWeekly(final Canvas c, final CalendarData data) {
		// 週の開始曜日 00:00:00:000の状態
        Calendar weekStartCal = (Calendar) startCal.clone();
        // Only the window start is shifted for all-day events. The end is derived from it below.
        if (data.getAllDay() == 1) {
        	// 終日ならUTC合わせ
            final int offset = weekStartCal.get(Calendar.ZONE_OFFSET) + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
        }

        final long weekStartCalMs = weekStartCal.getTimeInMillis();

        // The weekly window is always 7 days from the start. Occurrences past dispDays are cut by
        // the clamps below.
        Calendar weekStartNextCal = (Calendar) weekStartCal.clone();
        weekStartNextCal.add(Calendar.DATE, 7);
        final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

        // 繰り返し回数
        final int repCount = data.getRepeatCount();
        int count = 0;
        // 繰り返しのスタート地点を取得
		Calendar repSt = (Calendar) data.getStartTime().clone();
		// The series start is read in the event's zone so the weekday walk matches the event's own
		// calendar.
		repSt.setTimeZone(data.getEventTimeZone());

		// スタートは月曜日へ
		for (int i = 0; i < 7; i++) {
			if (repSt.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				break;
			}
			repSt.add(Calendar.DATE, -1);
		}

		// 繰り返し終了地点を決定
		Calendar repEd;
		if (data.getUntil() == null) {
			repEd = (Calendar) weekStartNextCal.clone();
		} else {
			repEd = Calendar.getInstance();
			repEd.setTimeInMillis(data.getUntil().toMillis(true));
		}

		// イベント期間
		final long duration = data.getDuration();

		int interval = data.getInterval();
		if (interval == 0) {
			interval = 1;
        }

		final long repEdMs = repEd.getTimeInMillis();
		int diStart;
		int len;
		// 週間ごと
		while (repSt.getTimeInMillis() < repEdMs && (repCount == -1 || count < repCount)) {
			// 繰り返し曜日の計算
			Calendar wstartCal = Calendar.getInstance();
			// One scratch calendar per pass, in the event zone, is reused for every listed
			// weekday.
			wstartCal.setTimeZone(data.getEventTimeZone());

			// 繰り返し週用開始曜日
			final int wi = repSt.get(Calendar.DAY_OF_WEEK) - 1;// 日曜日からカウント

			len = data.getByDay().size();
			for (int i = 0; i < len; i++) {
				// Initial column guess from the byDay value. It is recomputed below from the real
				// date.
				diStart = data.getByDay().get(i) + 1 - startDayOfWeek;
				if (diStart < 0) {
					diStart += 7;
				}

				wstartCal.setTimeInMillis(repSt.getTimeInMillis());
				// Moves from the Monday anchor to the listed weekday. Wednesday (3) with wi 1 adds
				// 2 days.
				wstartCal.add(Calendar.DATE, data.getByDay().get(i) - wi);

				// Sunday (0) would land the day before the Monday anchor. Adding 7 puts it at the
				// end of that Monday-to-Sunday week.
				if (data.getByDay().get(i) == 0) {
					wstartCal.add(Calendar.DATE, 7);// 日曜日は最初からカウントされていないので
				}

				// 繰り返し開始日より前か判定
				final long wstartCalMs = wstartCal.getTimeInMillis();
				// Dates in the first week that fall before the series start are skipped.
				if (data.getStartTime().getTimeInMillis() <= wstartCalMs) {
					// 表示の際にUTCになるから端末がUTCでない場合は表示時はイベントデータのUTCに戻す
		    		if (data.getAllDay() != 1) {
		    			wstartCal.setTimeZone(TimeZone.getDefault());
		    		}

		    		// 描画位置の計算
					diStart = wstartCal.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;// 週の開始曜日からの差
		    		wstartCal.setTimeZone(data.getEventTimeZone());

					if (diStart < 0) {
						diStart += 7;
					}
					// 削除日対象との比較
					if (!isDeletedDate(wstartCal, data)) {
						// 描画対象かを検討
						if (wstartCalMs + duration > weekStartCalMs && wstartCalMs < weekStartNextCalMs) {
							// イベント期間
							Calendar endDate = (Calendar) wstartCal.clone();
                            if (duration > 0) {
                                endDate.add(Calendar.SECOND, (int) (duration / 1000));
                            }
							// Days the occurrence covers, from its start to start plus duration.
							int days = DateUtil.getDateDiff(wstartCal, endDate, data.getAllDay() == 1);

							// 比較開始より前の場合
							if (wstartCalMs < weekStartCalMs) {
								diStart = 0;
								if (endDate.getTimeInMillis() < weekStartNextCalMs) {
									days = DateUtil.changeMillDay(endDate.getTimeInMillis() - weekStartCalMs);
								} else {
									days = dispDays;
								}
							}
							if (days > dispDays) {
								days = dispDays;
							}

							// 後方伸ばすと表示範囲外
							if (diStart + days > dispDays) {
								days -= ((diStart + days) - dispDays);
							}

							checkGridDrawLabel(c, data, diStart, days);
						}
					}
				}
			}

			// インターバル×7日
			repSt.add(Calendar.DATE, interval * 7);
			// カウントアップ
			count++;
		}
	}

	/**
	 * 毎日繰り返し--------------------------------------------------------->
	 */
	private void drawRepeatDaily(final Canvas c, final CalendarData data) {
		// 週の開始曜日 00:00:00:000の状態
        Calendar weekStartCal = (Calendar) startCal.clone();
        Calendar weekStartNextCal = (Calendar) endCal.clone();

        // The offset is kept outside the branch because it also shifts the until time below.
        long offset = 0l;
        if (data.getAllDay() == 1) {
        	// 終日ならUTC合わせ
            offset = weekStartCal.get(Calendar.ZONE_OFFSET) + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, (int) offset);
            final int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET) + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);
        }
		final long weekStartCalMs = weekStartCal.getTimeInMillis();
		final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

		// 繰り返し回数
		final int repCount = data.getRepeatCount();
		int count = 0;

		// 繰り返しのスタート地点を取得
		Calendar repSt = (Calendar) data.getStartTime().clone();

		// 繰り返し終了地点を決定
		Calendar repEd;
		if (data.getUntil() == null) {
			repEd = (Calendar) weekStartNextCal.clone();
		} else {
			repEd = Calendar.getInstance();
			// For all-day events the until time is moved by the same offset as the window, so both
			// are compared on the same basis.
			repEd.setTimeInMillis(data.getUntil().toMillis(true) + offset);
		}

		// イベント期間
		final long duration = data.getDuration();

		int interval = data.getInterval();
		if (interval == 0) {
			interval = 1;
		}

		final long repEdMs = repEd.getTimeInMillis();


		// The until bound is inclusive here, unlike the other repeat methods, so an occurrence
		// exactly at the until time is still visited.
		while (repSt.getTimeInMillis() <= repEdMs && (repCount == -1 || count < repCount)) {
			final long repStMs = repSt.getTimeInMillis();
			// 削除日対象との比較
			if (!isDeletedDate(repSt, data)) {
				// 描画対象かを検討
				if (repStMs + duration > weekStartCalMs && repStMs < weekStartNextCalMs) {
		    		// 表示の際にUTCになるから端末がUTCでない場合は表示時はイベントデータのUTCに戻す
		    		if (data.getAllDay() != 1) {
		    			// The column is read in the device zone and the event zone is restored, as
		    			// in the other repeat methods.
		    			repSt.setTimeZone(TimeZone.getDefault());
		    		}
		    		// 描画位置の計算
					int di = repSt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
		    		repSt.setTimeZone(data.getEventTimeZone());

					if (di < 0) {
						di += 7;
					}
					// イベント期間
					Calendar endDate = (Calendar) repSt.clone();
	                // The end is set straight from milliseconds, so sub-second durations are kept,
	                // unlike the seconds-based end used elsewhere.
	                endDate.setTimeInMillis(repStMs + duration);
					int days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);

					// 比較開始より前の場合
					if (repStMs < weekStartCalMs) {
						di = 0;
						// Tested against the raw end milliseconds, which equal endDate's value.
						if (repStMs+duration < weekStartNextCalMs) {
							days = DateUtil.changeMillDay(endDate.getTimeInMillis() - weekStartCalMs);
						} else {
							days = dispDays;
						}
					}
					// 日数オーバー
					if (days > dispDays) {
						days = dispDays;
					}

					// 後方伸ばすと表示範囲外
					if (di + days > dispDays) {
						days -= ((di + days) - dispDays);
					}

		        	// Each daily occurrence claims its own cells, so one column per day, plus any
		        	// overlap from long durations.
		        	checkGridDrawLabel(c, data, di, days);
				}
			}

			// 日数移動
			repSt.add(Calendar.DATE, interval);
			// カウントアップ
			count++;
		}

	}

	/**
     * 通常予定--------------------------------------------------------->
     */
	private void drawNormal(final Canvas c, final CalendarData data) {
		// One-off events reuse the millisecond bounds captured in the constructor.
		long weekStartCalMs = startCalMs;
		long weekNextStartCalMs = endCalMs;
		if (data.getAllDay() == 1) {
        	// 終日ならUTC合わせ
            final int offset = startCal.get(Calendar.ZONE_OFFSET) + startCal.get(Calendar.DST_OFFSET);
            // The all-day shift matches the repeat methods, so one-off all-day events line up with
            // their repeats.
            weekStartCalMs += offset;
            final int offsetNext = endCal.get(Calendar.ZONE_OFFSET) + endCal.get(Calendar.DST_OFFSET);
            weekNextStartCalMs += offsetNext;
		}
		final long dataStMs = data.getStartTime().getTimeInMillis();
		// One-off events are expected to carry an end time, since it is read without a null check.
		final long dataEdMs = data.getEndTime().getTimeInMillis();

		// Drawn when the event overlaps the window, or is a zero-length event exactly at the
		// window start, which the strict test alone would miss.
		if (((dataEdMs > weekStartCalMs) || (dataStMs == dataEdMs && dataEdMs == weekStartCalMs)) &&
				dataStMs < weekNextStartCalMs) {

			// 描画位置の計算
			int di = data.getStartTime().get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
			if (di < 0) {
				di += 7;
			}

			int days;
			if (data.getAllDay() == 1) {
				// All-day events are sized from the millisecond span, converted to days by
				// DateUtil.
				days = DateUtil.changeMillDay(dataEdMs - dataStMs);
			} else {
				days = DateUtil.getDateDiff(data.getStartTime(), data.getEndTime(), false);
				// A timed event that starts and ends on the same day still takes one column.
				if (days == 0) {
					days = 1;
				}
			}

			// An event that began before the window starts at column 0.
			if (dataStMs < weekStartCalMs) {
				di = 0;
				if (dataEdMs < weekNextStartCalMs) {
					days = DateUtil.changeMillDay(dataEdMs - weekStartCalMs);
					// A negative day count from the conversion is wrapped by adding 7.
					if (days < 0) {
						days += 7;
					}

				} else {
					// An event that runs past the window end fills the full 7 days, trimmed to the
					// shown days below.
					days = 7;
				}
			}

			// 後方伸ばすと表示範囲外
			if (dispDays - di < days) {
				days = dispDays - di;
			}
			checkGridDrawLabel(c, data, di, days);
		}
	}

	/**
     * ライン単体イメージ--------------------------------------------------------->
     */

	private Bitmap getLabelTodo(final String title, final boolean isComplete) {
	    Bitmap bmp = Bitmap.createBitmap(dayW - 2, (int) labelHRow, Bitmap.Config.ARGB_4444);
	    Canvas c = new Canvas(bmp);

	    // Carriage returns are removed and newlines become spaces, so multi-line titles draw as
	    // one line.
	    String t = title.replaceAll("\r", "");
	    t = t.replaceAll("\n", " ");

	    if (isComplete) {
	    	// The icon is scaled into a square from (2, 2) to labelHRow - 1, so it grows with the
	    	// text size.
	    	c.drawBitmap(todoDo, new Rect(0, 0, todoDo.getWidth(), todoDo.getHeight()), new RectF(2, 2, labelHRow - 1, labelHRow - 1), paintLabelTitle);

	    } else {
	    	c.drawBitmap(todoUndo, new Rect(0, 0, todoUndo.getWidth(), todoUndo.getHeight()), new RectF(2, 2, labelHRow - 1, labelHRow - 1), paintLabelTitle);
	    }
	    // The shared title paint is set to dark grey here. Every label sets its own colour before
	    // drawing text.
	    paintLabelTitle.setColor(Color.DKGRAY);
        // The text starts just past the icon, at labelHRow + 2.
        c.drawText(t, labelHRow + 2, offsetTitleTextTop, paintLabelTitle);

	    return bmp;
	}

	private Bitmap getLabel(final String title, final int color, final int width, final boolean isBg) {
		// The label is the given width less 2 px. For multi-day events that covers several
		// columns.
		Bitmap bmp = Bitmap.createBitmap(width - 2, (int) labelHRow, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmp);
		Bitmap bmpMarker = null;

		// Line breaks are flattened as in getLabelTodo.
		String t = title.replaceAll("\r", "");
        t = t.replaceAll("\n", " ");

		// Background labels get a nine-patch fill in the event colour with white text.
		if (isBg) {
			// If the colour resource fails to load, the label falls back to dark grey text with no
			// fill.
			try {
		        bmpMarker = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getWidgetBackgroundResourceId(color), opts);
		        NinePatchDrawable npdMarker = new NinePatchDrawable(mWidgetResourceManager.getmResources(), bmpMarker, bmpMarker.getNinePatchChunk(), new Rect(0, 0, bmpMarker.getWidth(), bmpMarker.getHeight()), null);
		        // The fill is inset 1 px from the left and spans the full row height.
		        npdMarker.setBounds(1, 0, width - 2, (int) (labelHRow));
		        npdMarker.draw(c);
            	paintLabelTitle.setColor(Color.WHITE);

			} catch (Exception e) {
				paintLabelTitle.setColor(Color.DKGRAY);
			} finally {
				// The decoded image is released on both success and failure.
				if (bmpMarker != null) {
					bmpMarker.recycle();
				}
			}
        	// The text starts at the small left offset, inside the fill.
        	c.drawText(t, offsetTitleTextBgLeft , offsetTitleTextTop, paintLabelTitle);

		} else {
			try {
				// Non-background labels show a small colour marker square with text in the
				// matching event colour.
				bmpMarker = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(), mWidgetResourceManager.getWidgetMarkerResourceId(color), opts);
		        // The marker fills a square from (2, 2) to labelHRow - 2.
		        c.drawBitmap(bmpMarker, new Rect(0, 0, bmpMarker.getWidth(), bmpMarker.getHeight()), new Rect(2, 2, (int) labelHRow - 2, (int) labelHRow - 2), paintLabelTitle);
            	paintLabelTitle.setColor(mWidgetResourceManager.getEventStringColor(color));

			} catch (Exception e) {
				paintLabelTitle.setColor(Color.DKGRAY);
			} finally {
				if (bmpMarker != null) {
					bmpMarker.recycle();
				}
			}
        	// The text starts past the marker at the marker offset.
        	c.drawText(t, offsetTitleTextMarkerLeft, offsetTitleTextTop, paintLabelTitle);
		}

		return bmp;
	}

    /**
	 * 削除日対象との比較処理
	 * @param subCal 比較日時
	 * @param data 予定データ
	 * @return true:削除日に当てはまる/false:削除対象でない
	 */
	private boolean isDeletedDate(final Calendar subCal, final CalendarData data) {
		// 削除日が存在するか
		int offset = 0;
		// For all-day events the until time is moved by the span start's zone and DST offset,
		// matching the shifted windows.
		if (data.getAllDay() == 1) {
			offset = startCal.get(Calendar.ZONE_OFFSET) + startCal.get(Calendar.DST_OFFSET);
		}
		// Each deleted occurrence is stored as a CalendarData whose start time gives the removed
		// day.
		final List<CalendarData> deleteList = data.getDeleteDay();
		for (CalendarData deleteData : deleteList) {
			// 終了日より先
			if (data.getUntil() != null && subCal.getTimeInMillis() > data.getUntil().toMillis(false) + offset) {
				// Returns true once subCal lies after the until time, so occurrences past the
				// series end are not drawn.
				return true;
			}

			// 削除日と比較
			if (data.getAllDay() == 1
					&& subCal.get(Calendar.YEAR) == deleteData.getStartTime().get(Calendar.YEAR)
					&& subCal.get(Calendar.MONTH) == deleteData.getStartTime().get(Calendar.MONTH)
					&& subCal.get(Calendar.DAY_OF_MONTH) == deleteData.getStartTime().get(Calendar.DAY_OF_MONTH)) {
				// All-day events compare year, month and day through Calendar fields.
				return true;
			} else if (subCal.getTime().getYear() == deleteData.getStartTime().getTime().getYear()
					&& subCal.get(Calendar.MONTH) == deleteData.getStartTime().getTime().getMonth()
					&& subCal.getTime().getDate() == deleteData.getStartTime().getTime().getDate()) {
				// Other events compare through Date getters in the default zone. Both sides use
				// the same getters, so the year - 1900 and 0-based month stay consistent.
				return true;
			}
		}

		// 上記以外の場合は該当なし
		return false;
	}
//<---------------------------------------- 繰り返し

	@Override
	Bitmap createBitmap() {
		// The WidgetUpdater entry point simply runs the full weekly rendering.
		return createBitmpaMain();
	}


	/** テスト用フラグ */
	public boolean unitTest = false;

	/** テスト用オブジェクト */
	private DrawLocation drawLocation = null;

	/**
	 * テスト用オブジェクト取得
	 * @return 描画位置
	 */
	public DrawLocation getDrawLocation() {
		// Returns null until an event label is placed with unitTest set, and after that the most
		// recent placement.
		return drawLocation;
	}

	/**
	 * テスト用描画位置保持クラス
	 */
	public final class DrawLocation {
		public int testDayIndex;
		public int testDays;
		public boolean testBg;
		/**
		 * Holds the column index, the span in days and the background flag that were passed to the
		 * label drawing.
		 */
		public DrawLocation(final int di, final int day, final boolean bg) {
			testDayIndex = di;
			testDays = day;
			testBg = bg;
		}
	}
}
