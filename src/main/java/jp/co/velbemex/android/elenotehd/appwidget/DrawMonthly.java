/*
 * Renders a six-week month calendar into one bitmap for a home-screen widget. The constructor
 * reads the saved widget settings, works out every size from the screen density, and fixes the
 * 42-day window that starts on the configured first weekday. createBitmap() then paints the layers
 * in order: panel, header, weekday row, grid lines, day-off and today backgrounds, date numbers,
 * optional week numbers and rokuyo, calendar events, and finally to-dos. Every event and to-do
 * label claims free slots in the shared grid occupancy array, so labels drawn earlier push later
 * ones down or out of a cell.
 */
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
import android.graphics.Region;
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
 * 月間ウィジェット描画
 */
public final class DrawMonthly extends WidgetUpdater {

    /**
     * Log tag used when reading events or to-dos fails.
     */
    private static final String TAG = DrawMonthly.class.getSimpleName();

    private final Context context;
    /**
     * Gives the resource ids and colours for panels, markers, backgrounds and text used by every
     * drawing step.
     */
    private final WidgetResourceManager mWidgetResourceManager;
    /**
     * Shared decode options for the nine-patch and marker bitmaps; the constructor sets them to
     * purgeable.
     */
    private final BitmapFactory.Options opts = new BitmapFactory.Options();

    /**
     * Each of these paints is created once and reused by every draw step. paintLabelTitle and
     * paintDate have their colour changed by each caller right before drawing.
     */
    private final Paint paintHead; // ヘッダー用
    private final Paint paintLabelTitle;
    private final Paint paintDivider;
    private final Paint paintDate;
    private final Paint paintBmp; // bitmap用

    // 設定値
    private static final int TEXT_SIZE_SETTING_MIN = 6;
    private static final int TEXT_SIZE_SETTING_MAX = 10;
    /**
     * Allowed range of the saved background alpha percentage; setup() turns it into an index into
     * MAIN_ALPHA by tens.
     */
    private static final int BG_ALPHA_MIN = 10;
    private static final int BG_ALPHA_MAX = 100;

    // ディフォルト値
    private static final int TEXT_SIZE_SETTING_DEFAULT = 8;
    private static final int BG_ALPHA_DEFAULT = 80;

    // サイズの目安を定義
    private static int MAIN_WIDTH_PORTLATE = 450;
    private static int MAIN_WIDTH_LANDSCAPE = 560;
    private static int MAIN_HEIGHT_PORTLATE = 450;
    private static int MAIN_HEIGHT_LANDSCAPE = 360;

    // ヘッダー
    private static final float HEAD_TEXT_SIZE = 16f; // dip
    /**
     * Opaque near-white for the year and month header text.
     */
    private static final int HEAD_TEXT_COLOR = 0xfffafafa;

    private static final int HEAD_HEIGHT_PORTLATE = 30;
    private static final int HEAD_HEIGHT_LANDSCAPE = 30;

    // 曜日行の高さ
    private static final int HEAD_WEEK_HEIGHT = 18;

    /**
     * Baseline of the header text, measured from the top of the bitmap, in dip.
     */
    private static final float HEAD_TEXT_OFFSET_TOP = 22f; // dip

    // メイン
    private int w; // 描画全体の幅
    private int h; // 描画全体の高さ
    private final int dayW; // 1日あたりの描画方向への幅
    private int weekH; // 行高さ
    private int headH; // ヘッダー高さ
    private int mainH; // 行高さ
    /**
     * Number of label slots that fit in one week row. It sets the size of the third grid
     * dimension, so it caps how many labels one day cell can show.
     */
    private int showMax; // 1日に表示できるラベル数
    private float offsetLabelTop;
    /**
     * Pixel height of one label slot, taken from the title font's top-to-bottom extent. It is also
     * the height of every label bitmap.
     */
    private float labelHRow;

    // 色
    private static final int DRAW_DATE_BG_ON = 0xFF333333; // 日付背景ON
    private static final int DRAW_DATE_BG_OFF = 0xFFAAAAAA; // 日付背景OFF
    private static final int TEXT_ROKUYO_COLOR = 0xFF545159; // 六曜

    // 背景透過率
    private static final int[] MAIN_ALPHA = { 174, 183, 192, 201, 210, 219, 228, 237, 246, 255 };
    /**
     * Alpha of today's nine-patch highlight, out of 255.
     */
    private static final int TODAY_BG_ALPHA = 202;
    /**
     * Alpha used when stamping the day-off bitmap, so weekends and holidays get only a faint tint.
     */
    private static final int DAYOFF_BG_ALPHA = 16;

    // 対象日
    private final Calendar startCal;
    /**
     * Exclusive end of the window, 42 days after startCal. Together with startCal it bounds the
     * event and to-do queries.
     */
    private final Calendar endCal;

    // パラメーター
    private int alpha;
    /**
     * Offset added to the 12 dip title size and its baseline: -2 to +2 for settings 6 to 10.
     */
    private int textSizeOffset;

    // 設定
    private int startDayOfWeek;
    private boolean isRokuyoDraw;
    private boolean isWeekOfYearDraw;

    /**
     * Calendar groups passed to the event query. It is set to null when the settings cannot be
     * read.
     */
    private List<GroupData> groupDataList; // 表示するカレンダーグループ

    // 描画用
    private static final int[] OFF_DAYS = { Calendar.SUNDAY, Calendar.SATURDAY };
    /**
     * Occupancy flags indexed [week row][day column][label slot], all true at first. A slot
     * becomes false once a label takes it. The array is never reset, so it is meant for one
     * createBitmap call per instance.
     */
    private final boolean[][][] grid;

    // 余白
    private final float offsetLeft;
    private final float offsetRight;
    private final float offsetHeadTextTop; // ヘッダの上の余白
    private final float offsetTitleTextBgLeft;
    private final float offsetTitleTextTop;
    private final float offsetTitleTextMarkerLeft;
    private final float offsetRokuyoTextLeft;
    private final float offsetDateBgTextTop;
    private final float offsetDateBgTextLeft;
    private final float offsetWeekOfYearTextLeft;
    /**
     * Bottom margin in dip. Together with the weekday row height, it is taken out of the bitmap
     * height before that height is split into six rows.
     */
    private static final int OFFSET_BOTTOM = 28;


    // ヘッダー
    private static final float OFFSET_LEFT = 28f;
    private static final float OFFSET_RIGHT = 28f;

    // ラベル
    private static final int LABEL_OFFSET_TOP_LANDSCAPE = 11;
    private static final int LABEL_OFFSET_TOP_PORTLATE = 11;
    private static final float TITLE_TEXT_SIZE = 12f;
    private static final float TITLE_TEXT_OFFSET_LEFT_BG = 5f;
    private static final float TITLE_TEXT_OFFSET_TOP = 12f;
    private static final float TITLE_TEXT_OFFSET_LEFT_MARKER = 16f;

    // 六曜
    private static final float TEXT_ROKUYO_SIZE = 9f;
    private static final float TEXT_ROKUYO_OFFSET_LEFT = 14f;
    private Paint paintRokuyo;
    /**
     * Rokuyo names, loaded only when rokuyo display is on. rokuyoIds holds one index into this
     * array per grid cell, in row-major order.
     */
    private String[] rokuyoTitle = null;
    private int[] rokuyoIds;

    // 日付
    private static final float DATE_BG_TEXT_SIZE = 12f;
    private static final float DATE_BG_TEXT_OFFSET_TOP = 9.5f;
    private static final float DATE_BG_TEXT_OFFSET_LEFT = 2f;

    // 週番号
    private static final float TEXT_WEEK_OF_YEAR_OFFSET_LEFT = 34f;

    /**
     * Grid shape of 7 columns by 6 rows, which gives the 42 cells the window, rokuyo ids and grid
     * array are sized for.
     */
    private static final int NUMBER_OF_DAY_WEEK = 7;
    private static final int NUMBER_OF_WEEK_MONTH = 6;
    private static final int TEN = 10;

    // 手帳のTODO描画
    private boolean isTodoExecuteDraw;
    private boolean isTodoTermDraw;
    private boolean isTodoCompDraw;
    /**
     * Check and empty-box icons for to-do labels. They are decoded just before the to-dos are
     * drawn and recycled right after, so getLabelTodo works only inside that span.
     */
    private Bitmap todoDo;
    private Bitmap todoUndo;
    private final float headWeekH;

    // テスト用
    public boolean unitTest = false;
    private ArrayList<DrawLocation> drawLocations = null;

    /**
     * Record of one placed event label: its start column, week row, span in days and whether it
     * got a filled background.
     */
    public final class DrawLocation {
        public int testDayIndex;
        public int testWeekIndex;
        public int testDays;
        public boolean testBg;

        public DrawLocation(int di, int wi, int day, boolean bg) {
            testDayIndex = di;
            testWeekIndex = wi;
            testDays = day;
            testBg = bg;
        }
    }

    /**
     * Needs the orientation, the display density and the display width. setup() runs first because
     * textSizeOffset and startDayOfWeek are read below. Example at density 2 in portrait: w = h =
     * 900, headH = 60, mainH = 900 - 60 - 92 = 748, weekH = 124 and dayW = (900 - 112) / 7 = 112.
     * If the title font were 30 px tall, showMax would be 124 / 32 = 3 slots.
     */
    public DrawMonthly(final Context context, final boolean isPortlate, final float den,
            final int displayWidth) {
        super();
        // 使用するリソースの設定，生成を行う
        mWidgetResourceManager = new WidgetResourceManager(context);
        this.context = context;

        // 設定読込
        setup(context);

        // ヘッダーフォント
        paintHead = new Paint();
        paintHead.setTextSize(HEAD_TEXT_SIZE * den);
        paintHead.setColor(HEAD_TEXT_COLOR);
        paintHead.setAntiAlias(true);

        paintLabelTitle = new Paint();
        // Title size follows the text size setting. Setting 10 gives (12 + 2) dip, so the font
        // metrics below, and with them labelHRow and showMax, grow as well.
        paintLabelTitle.setTextSize((TITLE_TEXT_SIZE + textSizeOffset) * den);
        paintLabelTitle.setAntiAlias(true);
        final Paint.FontMetrics fm = paintLabelTitle.getFontMetrics();
        // Full glyph height from the top to the bottom metric; it becomes the label slot height.
        final float textHight = Math.abs(fm.top) + fm.bottom;

        // 分割線用
        paintDivider = new Paint();
        paintDivider.setColor(0xFFCCCCCC);

        // 日付用
        paintDate = new Paint();
        paintDate.setTextSize(DATE_BG_TEXT_SIZE * den);
        paintDate.setAntiAlias(true);

        // ビットマップ用
        paintBmp = new Paint();

        opts.inPurgeable = true;

        if (isPortlate) {
            // 縦
            w = (int) (MAIN_WIDTH_PORTLATE * den);
            h = (int) (MAIN_HEIGHT_PORTLATE * den);
            headH = (int) (HEAD_HEIGHT_PORTLATE * den);
            // Grid height is the bitmap height less the header, the weekday row and the bottom
            // margin, converted to pixels together.
            mainH = h - headH - (int) ((OFFSET_BOTTOM + HEAD_WEEK_HEIGHT) * den);
            weekH = mainH / NUMBER_OF_WEEK_MONTH;

            // Each slot is given 2 px beyond the text height when counting how many fit; labels
            // are still stacked at labelHRow spacing.
            showMax = (int) (weekH / (textHight + 2));

            offsetLabelTop = LABEL_OFFSET_TOP_PORTLATE * den;
            labelHRow = textHight;
        } else {
            // 横
            w = (int) (MAIN_WIDTH_LANDSCAPE * den);
            h = (int) (MAIN_HEIGHT_LANDSCAPE * den);
            headH = (int) (HEAD_HEIGHT_LANDSCAPE * den);
            mainH = h - headH - (int) ((OFFSET_BOTTOM + HEAD_WEEK_HEIGHT) * den);
            weekH = mainH / NUMBER_OF_WEEK_MONTH;

            showMax = (int) (weekH / (textHight + 2));

            offsetLabelTop = LABEL_OFFSET_TOP_LANDSCAPE * den;
            labelHRow = textHight;
        }

        // 1日あたりの幅を算出
        dayW = (w - (int) ((OFFSET_LEFT + OFFSET_RIGHT) * den)) / NUMBER_OF_DAY_WEEK;

        // 描画用フラグ
        grid = new boolean[NUMBER_OF_WEEK_MONTH][NUMBER_OF_DAY_WEEK][showMax];
        for (int i = 0; i < NUMBER_OF_WEEK_MONTH; i++) {
            for (int k = 0; k < NUMBER_OF_DAY_WEEK; k++) {
                Arrays.fill(grid[i][k], true);
            }
        }

        //余白
        offsetLeft = OFFSET_LEFT * den;
        offsetRight = OFFSET_RIGHT * den;
        offsetHeadTextTop = HEAD_TEXT_OFFSET_TOP * den;
        offsetTitleTextBgLeft = TITLE_TEXT_OFFSET_LEFT_BG * den;
        offsetTitleTextTop = (TITLE_TEXT_OFFSET_TOP + textSizeOffset) * den;
        offsetTitleTextMarkerLeft = TITLE_TEXT_OFFSET_LEFT_MARKER * den;
        offsetRokuyoTextLeft = TEXT_ROKUYO_OFFSET_LEFT * den;
        offsetDateBgTextTop = DATE_BG_TEXT_OFFSET_TOP * den;
        offsetDateBgTextLeft = DATE_BG_TEXT_OFFSET_LEFT * den;
        offsetWeekOfYearTextLeft = TEXT_WEEK_OF_YEAR_OFFSET_LEFT * den;
        headWeekH = HEAD_WEEK_HEIGHT * den;

        // 対象日作成
        Calendar cal = Calendar.getInstance();

        // 表示する開始日算出
        cal.set(Calendar.DATE, 1);
        DateUtil.doTimeZero(cal);
        for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
            final int dowId = cal.get(Calendar.DAY_OF_WEEK);
            if (dowId != startDayOfWeek) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                break;
            }
        }
        startCal = (Calendar) cal.clone();
        // 6 weeks × 7 days = 42 days past the first cell gives the exclusive end of the visible
        // range.
        cal.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK * NUMBER_OF_WEEK_MONTH);
        endCal = (Calendar) cal.clone();

        System.gc();

        // 六曜文字列のインスタンス化
        if (isRokuyoDraw) {
            // 六曜タイトル文字の用意
            rokuyoTitle = context.getResources().getStringArray(R.array.rokuyo_array);
            // 六曜ラベルの設定
            DateUtil.Rokuyo rok = DateUtil.Rokuyo.getInstance(context);
            final Calendar cal2 = (Calendar) startCal.clone();
            // One rokuyo id is fetched per grid cell, starting at the first cell, for the
            // row-major loop in drawRokuyo.
            rokuyoIds = rok.getRokuyoIds(cal2, NUMBER_OF_DAY_WEEK * NUMBER_OF_WEEK_MONTH);
            // ラベルのペイント設定
            paintRokuyo = new Paint();
            paintRokuyo.setColor(mWidgetResourceManager.getColorTextWidgetRokuyo());
            paintRokuyo.setTextSize(TEXT_ROKUYO_SIZE * den);
            paintRokuyo.setAntiAlias(true);
        }

    }

    /**
     * Reads the widget settings with range checks, falling back to defaults. An out-of-range alpha
     * or text size is replaced by its default on its own; an exception while reading resets every
     * setting to its default. Rokuyo is then forced off outside the Japan locale, and the to-do
     * switches come from shared preferences whatever the outcome.
     */
    private void setup(Context context) {
        int param_g1 = BG_ALPHA_DEFAULT;
        int param_g2 = TEXT_SIZE_SETTING_DEFAULT;
        try {
            WidgetSettingData wsd = new WidgetSettingData(context, Monthly5x4.WIDGET_CODE);
            WidgetSettingData.CalendarSettingData csd = wsd.getCalendarSettingData();
            param_g1 = wsd.getBackgroundAlpha();
            if (param_g1 < BG_ALPHA_MIN || param_g1 > BG_ALPHA_MAX) {
                param_g1 = BG_ALPHA_DEFAULT;
            }

            param_g2 = wsd.getTextSize();
            if (param_g2 < TEXT_SIZE_SETTING_MIN || param_g2 > TEXT_SIZE_SETTING_MAX) {
                param_g2 = TEXT_SIZE_SETTING_DEFAULT;
            }

            startDayOfWeek = csd.getStartWeek();
            isRokuyoDraw = csd.isVisibleRokuyo();
            isWeekOfYearDraw = csd.isVisibleWeekNum();
            groupDataList = csd.getGroupList();

        } catch (Exception e) {
            // xmlからの取得失敗時は初期値をセット
            startDayOfWeek = Calendar.SUNDAY;
            isRokuyoDraw = false;
            isWeekOfYearDraw = false;
            param_g1 = BG_ALPHA_DEFAULT;
            param_g2 = TEXT_SIZE_SETTING_DEFAULT;
            groupDataList = null;
        }

        // 値の変換
        alpha = MAIN_ALPHA[ (param_g1 / 10) - 1];
        textSizeOffset = param_g2 - TEXT_SIZE_SETTING_DEFAULT;

        // Rokuyo is shown only when the default locale equals Locale.JAPAN, even if the saved
        // setting turns it on.
        if (!Locale.getDefault().equals(Locale.JAPAN)) {
            // 日本語環境でない場合は、六曜表示しない
            isRokuyoDraw = false;
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        isTodoExecuteDraw = sp.getBoolean("show_execute", true);
        isTodoTermDraw = sp.getBoolean("show_term", true);
        isTodoCompDraw = sp.getBoolean("show_compTask", true);
    }

    @Override
    Bitmap createBitmap() {
        return createBitmpaMain();
    }

    /**
     * Each layer is drawn over the ones before it, so the order sets what stays visible:
     * backgrounds, then dates, then labels. Events are placed before to-dos, so to-dos get only
     * the slots left free. A failed event query leaves an empty list and the to-dos are still
     * drawn.
     */
    private Bitmap createBitmpaMain() {

        // Bitmapをつくる
        final Bitmap main = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        final Canvas canvasMain = new Canvas(main);

        // パネル色
        Bitmap panel = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWmPanelDrawableId(), opts);
        NinePatchDrawable npdPanel = new NinePatchDrawable(mWidgetResourceManager.getmResources(), panel,
                panel.getNinePatchChunk(),
                new Rect(0, 0, panel.getWidth(), panel.getHeight()), null);
        // The panel nine-patch is stretched over the whole bitmap and faded by the alpha setting.
        npdPanel.setBounds(0, 0, w, h);
        npdPanel.setAlpha(alpha);
        npdPanel.draw(canvasMain);
        // The source bitmap is recycled once the nine-patch has drawn it into the main canvas.
        panel.recycle();

        // ヘッダー描画
        drawHead(canvasMain);

        // 曜日描画
        drawWeekHead(canvasMain);

        // 分割線描画
        drawDivider(canvasMain);

        // 休日，祝日描画
        drawDayoffBg(canvasMain);

        // 今日
        drawTodayBg(canvasMain);

        // 日付
        drawDateBg(canvasMain);

        // 週番号
        if (isWeekOfYearDraw) {
            drawWeekOfYear(canvasMain);
        }

        // 六曜
        if (isRokuyoDraw) {
            drawRokuyo(canvasMain);
        }

        // Starts as an empty list, so a failed query below skips the event loop instead of
        // failing.
        List<CalendarData> dataList = new ArrayList<CalendarData>();
        try {
            ContentReader cl = new ContentReader(context);
            // Events are requested for the visible window and the configured groups; groups may be
            // null when the settings failed to load.
            dataList = cl.getList(startCal, endCal, groupDataList);
        } catch (Exception e) {
            LogWriter.e(TAG, e.getMessage(), e);
        }


        for (CalendarData data : dataList) {

            // DEBUG
            CalendarDataDebugger.d(data);

            // Repeating events go to a drawer chosen by their frequency string. A frequency other
            // than these four values draws nothing.
            if (data.isRepeat()) {
                // 繰り返しイベント描画
                String freq = data.getFreq();
                // 毎週繰り返し
                if (freq.equals("WEEKLY")) {
                    drawRepeatWeekly(canvasMain, data);
                }
                // 毎年繰り返し
                if (freq.equals("YEARLY")) {
                    drawRepeatYearly(canvasMain, data);
                }
                // 毎月繰り返し
                if (freq.equals("MONTHLY")) {
                    drawRepeatMonthly(canvasMain, data);
                }
                // 毎日繰り返し
                if (freq.equals("DAILY")) {
                    drawRepeatDaily(canvasMain, data);
                }
            } else {
                // 通常イベント描画
                drawNormal(canvasMain, data);
            }
        }

        try {
            // TODOビットマップ読み込み
            todoDo = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                    mWidgetResourceManager.getmWmEventTodoDoDrawableId());

            todoUndo = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                    mWidgetResourceManager.getmWmEventTodoUnDoDrawableId());

            // ToDoを描画
            final List<TodoData> todoList = ContentReaderTodo.getTodoData(
                    context, startCal.getTimeInMillis(), endCal.getTimeInMillis());
            // To-dos are drawn last, so they take the label slots that events left free in each
            // cell.
            drawTodoData(canvasMain, todoList);

            // TODOビットマップ解放
            todoDo.recycle();
            todoUndo.recycle();

        } catch (final Exception e) {
            // An exception while loading icons or to-dos is only logged. The event layer already
            // on the bitmap is kept.
            LogWriter.e(TAG, " todo read error", e);
        }

        // Bitmapをかえす
        return main;
    }

    /**
     * Draws each to-do up to twice: once on its execution date and once on its due date, each
     * behind its own preference switch. Each placement clips the canvas to the target week row
     * first.
     */
    private void drawTodoData(final Canvas c, final List<TodoData> list) {

        for (final TodoData data : list) {

            // 完了表示設定のチェック
            if (isTodoCompDraw == false && data.getStatus() == 1) {
                continue;
            }

            // 実施日指定時にはlabelを描画する
            if (isTodoExecuteDraw && data.getExecutionDate() != null) {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(data.getExecutionDate());
                final Location loc = getLocation(cal);
                clipCanvas(c, loc.y);
                checkGridDrawLabel(c, data, loc.x, loc.y);
            }

            // 期限指定時にはlabelを描画する
            if (isTodoTermDraw && data.getContractDate() != null) {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(data.getContractDate());
                final Location loc = getLocation(cal);
                clipCanvas(c, loc.y);
                checkGridDrawLabel(c, data, loc.x, loc.y);
            }
        }
    }

    /**
     * Writes the rokuyo name of every cell to the right of the date number. idx walks rokuyoIds
     * row by row, matching the order the ids were fetched in.
     */
    private void drawRokuyo(Canvas c) {
        int i, k;
        int idx = 0;
        for (k = 0; k < NUMBER_OF_WEEK_MONTH; k++) {
            for (i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
                c.drawText(
                        rokuyoTitle[rokuyoIds[idx++]],
                        dayW * i + offsetRokuyoTextLeft + offsetDateBgTextLeft + offsetLeft,
                        weekH * k + offsetDateBgTextTop + headH + headWeekH, paintRokuyo);
            }
        }
    }

    /**
     * Shows a week number at the Monday column of each row. The week count starts on Monday with a
     * minimum of 7 days in the first week, so week 1 is the first full Monday-to-Sunday week of
     * the year. The first Monday within the first row is found, and each row then advances 7 days
     * from it. Example: with Sunday-first rows, Monday is column 1.
     */
    private void drawWeekOfYear(final Canvas c) {

        // 最初の年始日の曜日を変更
        final Calendar cald = Calendar.getInstance();
        cald.setFirstDayOfWeek(Calendar.MONDAY);
        cald.setMinimalDaysInFirstWeek(7);
        cald.setTimeInMillis(startCal.getTimeInMillis());
        int firstDayOfWeekInt = 0;
        for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
            if (Calendar.MONDAY == cald.get(Calendar.DAY_OF_WEEK)) {
                firstDayOfWeekInt = i;
                break;
            }
            cald.add(Calendar.DATE, 1);
        }
        paintDate.setColor(Color.BLUE);
        for (int k = 0; k < NUMBER_OF_WEEK_MONTH; k++) {
            final int woy = cald.get(Calendar.WEEK_OF_YEAR);
            // Single-digit numbers get a leading space, so 5 is drawn as " 5" and lines up with
            // two-digit numbers.
            final String woyString = woy < 10 ? " " + woy : String.valueOf(woy);
            c.drawText(woyString,
                    dayW * firstDayOfWeekInt + offsetWeekOfYearTextLeft + offsetDateBgTextLeft
                            + offsetLeft,
                    weekH * k + offsetDateBgTextTop + headH + headWeekH, paintDate);
            cald.add(Calendar.DATE, 7);
        }
    }

    // ヘッダー描画
    private void drawHead(Canvas c) {

        final Calendar cal = Calendar.getInstance();
        final StringBuffer sb = new StringBuffer();
        sb.append(cal.get(Calendar.YEAR));
        sb.append(".");
        sb.append(cal.get(Calendar.MONTH) + 1);

        final String date = sb.toString();

        c.drawText(sb.toString(), w / 2 - paintHead.measureText(date) / 2f, offsetHeadTextTop,
                paintHead);
    }

    /**
     * Loads seven weekday-name images from a typed array. Slot n holds the name for DAY_OF_WEEK n
     * + 1, so column i shows the name for startCal + i days. All seven images are recycled
     * afterwards.
     */
    private void drawWeekHead(Canvas c) {
        TypedArray ta = mWidgetResourceManager.getmResources().obtainTypedArray(
                mWidgetResourceManager.getmAppwidgetWeekNames());

        Bitmap[] bmps = new Bitmap[NUMBER_OF_DAY_WEEK];
        int i;
        for (i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
            bmps[i] = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                    ta.getResourceId(i, -1));
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startCal.getTimeInMillis());

        int idx;
        for (i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
            idx = cal.get(Calendar.DAY_OF_WEEK) - 1;
            c.drawBitmap(bmps[idx], dayW * i + dayW / 2 - bmps[i].getWidth() / 2 + offsetLeft,
                    headH,
                    paintBmp);
            cal.add(Calendar.DATE, 1);
        }

        for (Bitmap bmp : bmps) {
            bmp.recycle();
        }
    }

    // 日付描画
    private void drawDateBg(Canvas c) {
        final Calendar cald = Calendar.getInstance();
        final int curMonth = cald.get(Calendar.MONTH);
        cald.setTimeInMillis(startCal.getTimeInMillis());
        for (int k = 0; k < NUMBER_OF_WEEK_MONTH; k++) {
            for (int i = 0; i < NUMBER_OF_DAY_WEEK; i++) {
                // 当月以外の日付は薄い色で描画
                if (curMonth == cald.get(Calendar.MONTH)) {
                    paintDate.setColor(mWidgetResourceManager.getColorTextWidgetDay());
                } else {
                    paintDate.setColor(mWidgetResourceManager.getColorTextWidgetDayHalf());
                }
                final int date = cald.get(Calendar.DATE);
                final String dateString = date < 10 ? " " + date : String.valueOf(date);
                c.drawText(dateString, dayW * i + offsetDateBgTextLeft + offsetLeft,
                        weekH * k + offsetDateBgTextTop + headH + headWeekH, paintDate);
                cald.add(Calendar.DATE, 1);
            }
        }
    }

    // 分割線描画
    private void drawDivider(Canvas c) {
        // 区切り線描画
        for (int i = 1; i < NUMBER_OF_WEEK_MONTH; i++) {
            c.drawLine(offsetLeft, headH + weekH * i + headWeekH, w - offsetRight, headH + weekH * i
                    + headWeekH, paintDivider);
        }
    }

    // 今日背景描画
    private void drawTodayBg(Canvas c) {
        Calendar cal = Calendar.getInstance();

        Bitmap bodyToday = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWaBodyTodayDrawableId(), opts);
        NinePatchDrawable nineBodyToday = new NinePatchDrawable(mWidgetResourceManager.getmResources(), bodyToday,
                bodyToday.getNinePatchChunk(),
                new Rect(0, 0, bodyToday.getWidth(), bodyToday.getHeight()), null);

        Location loc = getLocation(cal);

        nineBodyToday.setBounds(dayW * loc.x + (int) offsetLeft, weekH * loc.y + headH
                + (int) headWeekH,
                dayW * loc.x + dayW + (int) offsetLeft, weekH * loc.y + weekH - 1 + headH
                + (int) headWeekH);
        nineBodyToday.setAlpha(TODAY_BG_ALPHA);
        nineBodyToday.draw(c);

        bodyToday.recycle();
    }

    // 休日背景
    private void drawDayoffBg(Canvas c) {

        final float ldayW = (float) dayW;
        final float loLeft = (float) offsetLeft;

        Bitmap dayoff = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWaBodyDayoffBg(), opts);
        Rect srcRect = new Rect(0, 0, dayoff.getWidth(), dayoff.getHeight());

        boolean[][] isDrew = new boolean[NUMBER_OF_WEEK_MONTH][NUMBER_OF_DAY_WEEK];
        int i;
        for (i = 0; i < NUMBER_OF_WEEK_MONTH; i++) {
            Arrays.fill(isDrew[i], false);
        }

        // カスタム色依存処理
        List<ColorData> colors = DateUtil.getColor(context, startCal, endCal);
        final int clen = colors.size();
        Calendar cdt = Calendar.getInstance();
        Paint colorp = new Paint();
        for (i = 0; i < clen; i++) {
            cdt.setTimeInMillis(colors.get(i).getDate());
            Location loc = getLocation(cdt);
            if (!isDrew[loc.y][loc.x]) {
                colorp.setColor(colors.get(i).getColor());
                // Fills the cell inset by one pixel on each side, so the grid lines stay visible.
                c.drawRect(1 + ldayW * loc.x + loLeft, 1 + weekH * loc.y + headH + headWeekH,
                        ldayW * loc.x + ldayW - 1 + loLeft,
                        weekH * loc.y + weekH - 1 + headH + headWeekH, colorp);
            }
        }

        // alphaの初期化
        Paint paint = new Paint();
        paint.setAlpha(DAYOFF_BG_ALPHA);

        // 祝日
        List<Calendar> holidays = DateUtil.getHoliday(context, startCal, endCal, 1);
        final int hlen = holidays.size();
        for (i = 0; i < hlen; i++) {
            final Location loc = getLocation(holidays.get(i));
            if (!isDrew[loc.y][loc.x]) {
                isDrew[loc.y][loc.x] = true;
                RectF rf = new RectF(ldayW * loc.x + loLeft, weekH * loc.y + headH + headWeekH,
                        ldayW * loc.x + loLeft + ldayW, weekH + weekH * loc.y + headH + headWeekH);
                c.drawBitmap(dayoff, srcRect, rf, paint);
            }
        }

        // Holidays of type 0 are only marked. This keeps the weekend loop below from stamping
        // them, so a weekend that falls on one stays unshaded.
        List<Calendar> holidaysOff = DateUtil.getHoliday(context, startCal, endCal, 0);
        final int holen = holidaysOff.size();
        for (i = 0; i < holen; i++) {
            final Location loc = getLocation(holidaysOff.get(i));
            if (!isDrew[loc.y][loc.x]) {
                isDrew[loc.y][loc.x] = true;
            }
        }

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {
            for (int di : OFF_DAYS) {
                // Turns a weekday into a column by wrapping the difference with the first weekday.
                // Example with Monday first: Sunday gives 1 - 2 = -1, which wraps to column 6, and
                // Saturday gives column 5.
                int diff = di - startDayOfWeek;
                if (diff < 0) {
                    diff = 7 + diff;
                }
                if (!isDrew[wi][diff]) {
                    RectF rf = new RectF(diff * ldayW + offsetLeft, weekH * wi + headH + headWeekH,
                            diff * ldayW + offsetLeft + ldayW, weekH + weekH * wi + headH
                                    + headWeekH);
                    c.drawBitmap(dayoff, srcRect, rf, paint);
                }
            }
        }

    }

    /**
     * Replaces the current clip with the full-width band of one week row, from its top to one
     * pixel above the next row. Labels drawn after this cannot spill into other rows, and each
     * call overrides the clip left by the previous one.
     */
    private void clipCanvas(final Canvas c, final int weekIndex) {
        float right = headH + (float) (weekH * weekIndex) + headWeekH;
        float bottom = headH + weekH * weekIndex + weekH - 1 + headWeekH;
        c.clipRect(0f, right, (float) w, bottom, Region.Op.REPLACE);
    }

    /**
     * Maps a date to its grid cell through its day distance from the first cell. Example: 10 days
     * after startCal gives column 3 of row 1. Dates at or past 42 days give a row of 6 or more,
     * which callers such as checkGridDrawLabel reject.
     */
    private Location getLocation(Calendar cal) {
        final int diff = DateUtil.getDateDiff(startCal, cal);
        final int x = diff % 7;
        final int y = diff / 7;
        final Location loc = new Location(x, y);
        return loc;
    }

    /**
     * Tells whether one occurrence of a repeating event should be hidden: it lies past the until
     * time, or it shares its year, month and day with an excluded start in the delete list. For
     * all-day events the until limit is pushed later by the local zone and DST offset. The checks
     * run once for each delete entry, so an empty delete list always returns false.
     */
    private boolean isDeletedDate(final Calendar subCal, final CalendarData data) {
        int offset = 0;
        if (data.getAllDay() == 1) {
            offset = startCal.get(Calendar.ZONE_OFFSET) + startCal.get(Calendar.DST_OFFSET);
        }

        List<CalendarData> deleteList = data.getDeleteDay();
        for (CalendarData deleteData : deleteList) {
            // 日付が繰り返しの期間内かどうかのチェック
            if (data.getUntil() != null
                    && subCal.getTimeInMillis() > data.getUntil().toMillis(false) + offset) {
                return true;
            }
            // All-day events compare calendar fields. The check below, which runs for every event,
            // compares through java.util.Date getters, and those use the default time zone.
            if (data.getAllDay() == 1) {
                if (subCal.get(Calendar.YEAR) == deleteData.getStartTime().get(Calendar.YEAR)
                        && subCal.get(Calendar.MONTH) == deleteData.getStartTime().get(
                                Calendar.MONTH)
                        && subCal.get(Calendar.DATE) == deleteData.getStartTime().get(Calendar.DATE)) {
                    return true;
                }
            }
            if (subCal.getTime().getYear() == deleteData.getStartTime().getTime().getYear()
                    && subCal.get(Calendar.MONTH) == deleteData.getStartTime().getTime()
                            .getMonth()
                    && subCal.getTime().getDate() == deleteData.getStartTime().getTime()
                            .getDate()) {
                return true;
            }
        }

        return false;
    }

    /**
     * タイトルにマーカーをつけ、週ごとでの描画可否を確認し
     * 週ごとでの描画可否はグリッドを参照し、その結果からbitmap作成
     * @param c
     * @param data
     * @param daysIndex
     * @param weekIndex
     * @param days
     */
    private void checkGridDrawLabel(
            final Canvas c, final CalendarData data, final int daysIndex,
            final int weekIndex, final int days) {
        if (daysIndex >= NUMBER_OF_DAY_WEEK || weekIndex >= NUMBER_OF_WEEK_MONTH) {
            return;
        }

        // A span of zero days takes no slots and draws nothing.
        if (days == 0) {
            return;
        }

        // グリッド描画判定
        for (int i = 0; i < showMax; i++) {
            if (!grid[weekIndex][daysIndex][i]) {
                continue;
            }

            // 2日以上重なっている場合の判定
            int labelW = dayW;
            if (days > 1) {
                // The label bitmap widens to cover every column of the span.
                labelW = labelW * days;
                boolean isDraw = true;
                for (int k = 0; k < days; k++) {
                    if (!grid[weekIndex][daysIndex + k][i]) {
                        // 重なっているものが1つでもある場合は描画しない
                        isDraw = false;
                        break;
                    }
                }

                // 描画する場合は、マス目をTrue→Flaseに変更
                if (isDraw) {
                    for (int k = 0; k < days; k++) {
                        grid[weekIndex][daysIndex + k][i] = false;
                    }
                } else {
                    continue;
                }

            } else {
                // 1日のみの場合の処理
                grid[weekIndex][daysIndex][i] = false;
            }

            /*
             * 背景を描画するかの判定
             * 描画判定条件
             * ・複数日が連なって表示されるイベント
             *  ・繰り返し以外の場合：終了時刻が存在する場合
             *  ・繰り返し定義の場合：終了時刻を繰り返しのイベントの時間情報で終了時刻を判定できるため
             * ・開始時刻と終了時刻の日付情報が異なる場合
             * ・時刻なしの場合
             */
            long duration = data.getDuration();
            if (data.getEndTime() != null && !data.isRepeat()) {
                duration = data.getEndTime().getTimeInMillis() - data.getStartTime().getTimeInMillis();
            }
            boolean isBg = false;
            // A filled background marks spans of more than one column, all-day events, and events
            // whose end date per getDateDiff is more than one day after the start. Failing those,
            // a duration of at least 86,400,000 ms also gets a background; shorter events get only
            // a colour marker.
            if ((days > 1)
                    || (data.getAllDay() == 1)
                    || !(data.getEndTime() == null || DateUtil.getDateDiff(data.getStartTime(),
                            data.getEndTime()) <= 1)) {
                isBg = true;
            } else if (duration > 0L) {
                long day = duration / (1000L * 60 * 60 * 24);
                if (day >= 1) {
                    isBg = true;
                }
            }

            // 登録色をもとにラベル画像を生成
            final Bitmap bmpLabel = getLabel(data.getTitle(), data.getColor(), labelW, isBg);

            c.drawBitmap(
                    bmpLabel,
                    dayW * daysIndex + offsetLeft,
                    weekH * weekIndex + i * labelHRow + offsetLabelTop + headH + headWeekH,
                    paintBmp);

            // bitmapを解放
            bmpLabel.recycle();

            if (unitTest) {
                if (drawLocations == null) {
                    drawLocations = new ArrayList<DrawLocation>();
                }
                drawLocations.add(new DrawLocation(daysIndex, weekIndex, days, isBg));
            }
            // Stops after the first slot that is drawn, so each call places at most one label.
            return;
        }
    }

    /**
     * Places a one-day to-do label in the first free slot of its cell and marks that slot taken.
     * When every slot is full, nothing is drawn.
     */
    private void checkGridDrawLabel(
            final Canvas c, final TodoData data, final int daysIndex, final int weekIndex) {
        if (daysIndex >= NUMBER_OF_DAY_WEEK || weekIndex >= NUMBER_OF_WEEK_MONTH) {
            return;
        }

        // グリッド描画判定
        for (int i = 0; i < showMax; i++) {
            if (!grid[weekIndex][daysIndex][i]) {
                continue;
            }

            // グリッドのマス目をTrue→Flaseに変更
            grid[weekIndex][daysIndex][i] = false;

            // todoラベルの作成
            final Bitmap bmpLabel = getLabelTodo(data.getTitle(),
                    data.getStatus() == 1);
            c.drawBitmap(
                    bmpLabel,
                    dayW * daysIndex + offsetLeft,
                    weekH * weekIndex + i * labelHRow + offsetLabelTop + headH + headWeekH,
                    paintBmp);
            bmpLabel.recycle();

            return;
        }
    }

    /**
     * TODOラベルを作成
     *
     * @param title
     * @param isComplete 完了済みかいなか
     * @return
     */
    private Bitmap getLabelTodo(final String title, final boolean isComplete) {

        final Bitmap bmp = Bitmap.createBitmap(dayW - 2, (int) labelHRow, Bitmap.Config.ARGB_4444);
        final Canvas c = new Canvas(bmp);

        // 改行を空白1つにする
        String t = title.replaceAll("\r", "").replaceAll("\n", " ");

        final float leftOffset;
        if (isComplete) {
            c.drawBitmap(todoDo, new Rect(0, 0, todoDo.getWidth(), todoDo.getHeight()),
                    new Rect(2, 0, (int) labelHRow, (int) labelHRow - 1), paintLabelTitle);
            // Text starts right after the square icon, 2 px past its width.
            leftOffset = labelHRow + 2f;
        } else {
            c.drawBitmap(todoUndo, new Rect(0, 0, todoUndo.getWidth(), todoUndo.getHeight()),
                    new Rect(2, 0, (int) labelHRow, (int) labelHRow - 1), paintLabelTitle);
            leftOffset = labelHRow + 2f;
        }

        paintLabelTitle.setColor(Color.DKGRAY);
        c.drawText(t, leftOffset, offsetTitleTextTop, paintLabelTitle);

        return bmp;
    }

    /**
     * ラベルを作成
     *
     * @param title
     * @param color
     * @param width
     * @param isBg      背景をつけるかいなか
     * @return
     */
    private Bitmap getLabel(final String title, final int color, final int width,
            final boolean isBg) {

        final Bitmap bmp = Bitmap.createBitmap(width - 2, (int) labelHRow, Bitmap.Config.ARGB_4444);
        final Canvas c = new Canvas(bmp);

        // 改行を空白1つにする
        String t = title.replaceAll("\r", "").replaceAll("\n", " ");

        if (isBg) {
            Bitmap bmpMarker = null;
            try {
                bmpMarker = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                        mWidgetResourceManager.getWidgetBackgroundResourceId(color), opts);
                final NinePatchDrawable npdMarker = new NinePatchDrawable(mWidgetResourceManager.getmResources(), bmpMarker,
                        bmpMarker.getNinePatchChunk(), new Rect(0, 0, bmpMarker.getWidth(),
                                bmpMarker.getHeight()), null);

                // The background fills the label from x = 1 to width - 2 at full slot height.
                npdMarker.setBounds(1, 0, width - 2, (int) labelHRow);
                npdMarker.draw(c);

                paintLabelTitle.setColor(Color.WHITE);

            } catch (final Exception e) {
                paintLabelTitle.setColor(Color.DKGRAY);

            } finally {
                if (bmpMarker != null) {
                    bmpMarker.recycle();
                }
            }
            c.drawText(t, offsetTitleTextBgLeft, offsetTitleTextTop, paintLabelTitle);
        } else {

            // マーカー
            Bitmap bmpMarker = null;
            try {
                bmpMarker = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                        mWidgetResourceManager.getWidgetMarkerResourceId(color), opts);
                c.drawBitmap(bmpMarker, new Rect(0, 0, bmpMarker.getWidth(), bmpMarker.getHeight()),
                        new Rect(2, 2, (int) labelHRow - 2, (int) labelHRow - 2), paintLabelTitle);

                paintLabelTitle.setColor(mWidgetResourceManager.getEventStringColor(color));

            } catch (final Exception e) {
                paintLabelTitle.setColor(Color.DKGRAY);

            } finally {
                if (bmpMarker != null) {
                    bmpMarker.recycle();
                }
            }

            c.drawText(t, offsetTitleTextMarkerLeft, offsetTitleTextTop, paintLabelTitle);
        }

        return bmp;
    }

    /**
     * Draws a non-repeating event into every week row its time range overlaps. A week overlaps
     * when the event ends after the week start and starts before the next week start. A
     * zero-length event that sits exactly on the week start also counts.
     */
    private void drawNormal(final Canvas c, final CalendarData data) {
        final Calendar weekStartCal = (Calendar) startCal.clone();
        final Calendar weekStartNextCal = (Calendar) startCal.clone();

        // All-day events move both week bounds later by the local zone and DST offset. Example at
        // UTC+9: local midnight is 15:00 UTC the day before, and adding 9 hours brings the bound
        // to 00:00 UTC of the same date.
        if (data.getAllDay() == 1) {
            int offset = weekStartCal.get(Calendar.ZONE_OFFSET)
                    + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
            int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET)
                    + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);
        }

        weekStartNextCal.add(Calendar.DATE, 7);

        final long dataSMs = data.getStartTime().getTimeInMillis();
        final long dataEMs = data.getEndTime().getTimeInMillis();

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {

            clipCanvas(c, wi);

            final long weekStartCalMs = weekStartCal.getTimeInMillis();
            final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

            // イベントが週の範囲に含まれるか判定（開始と終了が同時刻の場合は週の開始時刻と一致するものも含む）
            if ((dataEMs > weekStartCalMs || dataSMs == dataEMs && dataEMs == weekStartCalMs)
                    && dataSMs < weekStartNextCalMs) {

                // Column from the event's start weekday. Example with Sunday first: a Tuesday
                // start gives 3 - 1 = 2, and with Monday first a Sunday start gives -1, which
                // wraps to 6. Continuation rows replace it with 0 further down.
                int di = data.getStartTime().get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                if (di < 0) {
                    di = 7 + di;
                }

                int days;
                // Timed events count calendar days from start to end, with at least 1. All-day
                // events turn their millisecond length into days.
                if (data.getAllDay() != 1) {
                    days = DateUtil.getDateDiff(data.getStartTime(), data.getEndTime(),
                            data.getAllDay() == 1);
                    if (days == 0) {
                        days = 1;
                    }
                } else {
                    days = DateUtil.changeMillDay(dataEMs - dataSMs);
                }

                // 開始が描画開始点前の場合は、描画サイズを調整
                if (dataSMs < weekStartCalMs) {
                    di = 0;
                    if (dataEMs < weekStartNextCalMs) {
                        days = DateUtil.changeMillDay(dataEMs - weekStartCalMs);
                        if (days < 0) {
                            days = 7 + days;
                        }
                    } else {
                        days = 7;
                    }
                }

                // 描画する曜日サイズを調整
                if (7 - di < days) {
                    days = 7 - di;
                }
                checkGridDrawLabel(c, data, di, wi, days);
            }

            // １週間進める
            weekStartCal.add(Calendar.DATE, 7);
            weekStartNextCal.add(Calendar.DATE, 7);
        }
    }

    /**
     * Draws a daily-repeating event. For each week row, occurrences are walked again from the
     * first one, every interval days, until the limit is passed or repCount of them have been
     * stepped. repCount -1 means no count limit. Deleted occurrences still count towards repCount.
     * Each occurrence that overlaps the row is sized and placed as in drawNormal.
     */
    private void drawRepeatDaily(final Canvas c, final CalendarData data) {
        final Calendar weekStartCal = (Calendar) startCal.clone();
        final Calendar weekStartNextCal = (Calendar) startCal.clone();
        weekStartNextCal.setTimeInMillis(weekStartCal.getTimeInMillis());

        weekStartNextCal.add(Calendar.DATE, 7);

        long offset = 0L;
        if (data.getAllDay() == 1) {
            offset = weekStartCal.get(Calendar.ZONE_OFFSET)
                    + weekStartCal.get(Calendar.DST_OFFSET);
            // For all-day events, both week bounds and the until limit below move by the same
            // local zone and DST offset, so they line up with the event's times.
            weekStartCal.add(Calendar.MILLISECOND, (int) offset);
            long nextoffset = weekStartNextCal.get(Calendar.ZONE_OFFSET)
                    + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.setTimeInMillis(weekStartNextCal.getTimeInMillis() + nextoffset);
        }

        final int repCount = data.getRepeatCount();

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {
            clipCanvas(c, wi);

            final long weekStartCalMs = weekStartCal.getTimeInMillis();
            final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

            int count = 0;

            final Calendar repSt = (Calendar) data.getStartTime().clone();
            repSt.setTimeZone(data.getEventTimeZone());

            final Calendar repEd;
            if (data.getUntil() == null) {
                // 1週間の終端を終わりとする
                repEd = Calendar.getInstance();
                repEd.setTimeInMillis(weekStartNextCal.getTimeInMillis());
            } else {
                repEd = Calendar.getInstance();
                repEd.setTimeInMillis(data.getUntil().toMillis(true) + offset);
            }

            final long duration = data.getDuration();
            int interval = data.getInterval();
            // An interval of 0 is treated as 1, which keeps the walk moving forward.
            if (interval == 0) {
                interval = 1;
            }

            final long repEdMs = repEd.getTimeInMillis();

            // 一致した日付の数をカウントする
            while (repSt.getTimeInMillis() <= repEdMs && (repCount == -1 || count < repCount)) {
                final long repStMs = repSt.getTimeInMillis();

                // 該当日が削除対象かをチェック
                if (!isDeletedDate(repSt, data)) {
                    // イベント開始日と描画開始日を比較し、その他の条件と共に描画できるかどうか判定
                    if (repStMs + duration > weekStartCalMs && repStMs < weekStartNextCalMs) {

                        // Timed occurrences take their weekday from the device time zone, where
                        // the grid is laid out. All-day ones keep the event's zone, and the zone
                        // is restored right after.
                        if (data.getAllDay() != 1) {
                            repSt.setTimeZone(TimeZone.getDefault());
                        }
                        int di = repSt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                        repSt.setTimeZone(data.getEventTimeZone());
                        if (di < 0) {
                            di = 7 + di;
                        }
                        int days;
                        final Calendar endDate = (Calendar) repSt.clone();
                        endDate.setTimeInMillis(repStMs + duration);
                        // 開始日から終了日までの日数を算出
                        days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);
                        // 開始が描画開始点前の場合は、描画サイズを調整
                        if (repStMs < weekStartCalMs) {
                            di = 0;
                            if (repStMs + duration < weekStartNextCalMs) {
                                days = DateUtil.changeMillDay(endDate.getTimeInMillis()
                                        - weekStartCalMs);
                            } else {
                                days = 7;
                            }
                        }

                        // 描画する曜日サイズを調整
                        if (7 - di < days) {
                            days = 7 - di;
                        }
                        checkGridDrawLabel(c, data, di, wi, days);
                    }
                }
                repSt.add(Calendar.DATE, interval);
                count += 1;
            }

            // １週間進める
            weekStartCal.add(Calendar.DATE, 7);
            weekStartNextCal.add(Calendar.DATE, 7);
        }
    }

    /**
     * Draws a monthly-repeating event in one of two modes. A non-zero byMonthDay repeats on that
     * day of the month. A zero byMonthDay repeats on a weekday of a given week of the month,
     * worked out by DateUtil from the 1st of each month. In both modes repSt is rebuilt from the
     * event start each step, and the walk stops once it reaches the until time or the end of the
     * week row.
     */
    private void drawRepeatMonthly(final Canvas c, final CalendarData data) {
        final Calendar weekStartCal = (Calendar) startCal.clone();
        final Calendar weekStartNextCal = (Calendar) startCal.clone();

        if (data.getAllDay() == 1) {
            int offset = weekStartCal.get(Calendar.ZONE_OFFSET)
                    + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
            int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET)
                    + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);

        }

        weekStartNextCal.add(Calendar.DATE, 7);
        final int repCount = data.getRepeatCount();

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {

            clipCanvas(c, wi);

            final long weekStartCalMs = weekStartCal.getTimeInMillis();
            final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

            int count = 0;

            int intervalAdd = 0;
            final Calendar repSt = (Calendar) data.getStartTime().clone();
            // In weekday mode the walk runs over the 1st of each month, with the original time of
            // day kept, so adding months never runs into a missing day.
            if (data.getByMonthDay() == 0) {
                repSt.clear(Calendar.DAY_OF_MONTH);
                int hod = repSt.get(Calendar.HOUR_OF_DAY);
                int m = repSt.get(Calendar.MINUTE);
                int s = repSt.get(Calendar.SECOND);
                int ms = repSt.get(Calendar.MILLISECOND);

                repSt.set(Calendar.DAY_OF_MONTH, 1);
                repSt.set(Calendar.HOUR_OF_DAY, hod);
                repSt.set(Calendar.MINUTE, m);
                repSt.set(Calendar.SECOND, s);
                repSt.set(Calendar.MILLISECOND, ms);
            }
            repSt.setTimeZone(data.getEventTimeZone());

            final Calendar repEd;
            if (data.getUntil() == null) {
                // 1週間の終端を終わりとする
                repEd = (Calendar) weekStartNextCal.clone();
            } else {
                repEd = Calendar.getInstance();
                repEd.setTimeInMillis(data.getUntil().toMillis(true));
            }

            final long duration = data.getDuration();
            int interval = data.getInterval();
            if (interval == 0) {
                interval = 1;
            }

            final long repEdMs = repEd.getTimeInMillis();

            // 一致した日付の数をカウントする
            while (repSt.getTimeInMillis() < repEdMs && (repCount == -1 || count < repCount)) {
                repSt.setTimeZone(data.getEventTimeZone());
                final long repStMs = repSt.getTimeInMillis();
                // 該当日が削除対象かをチェック
                if (data.getByMonthDay() != 0) {
                    final int date = repSt.get(Calendar.DAY_OF_MONTH);
                    if (!isDeletedDate(repSt, data)) {
                        // イベント開始日と描画開始日を比較し、その他の条件と共に描画できるかどうか判定
                        if (repStMs + duration > weekStartCalMs
                                && repStMs < weekStartNextCalMs
                                && data.getByMonthDay() == date) {

                            if (data.getAllDay() != 1) {
                                repSt.setTimeZone(TimeZone.getDefault());
                            }
                            int di = repSt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                            repSt.setTimeZone(data.getEventTimeZone());
                            if (di < 0) {
                                di = 7 + di;
                            }

                            int days;

                            final Calendar endDate = (Calendar) repSt.clone();
                            if (duration > 0L) {
                                int sec = (int) (duration / 1000L);
                                endDate.add(Calendar.SECOND, sec);
                            }

                            // 複数日の場合の終了日算出
                            days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);

                            // 開始が描画開始点前の場合は、描画サイズを調整
                            if (repStMs < weekStartCalMs) {
                                di = 0;

                                long endDMs = endDate.getTimeInMillis();
                                if (endDMs < weekStartNextCalMs) {
                                    days = DateUtil.changeMillDay(endDate.getTimeInMillis()
                                            - weekStartCalMs);
                                } else {
                                    days = 7;
                                }
                                // The continuation span is capped at 7 days, because an end within
                                // the week can still yield more days here.
                                if (days > 7) {
                                    days = 7;
                                }
                            }
                            // 描画する曜日サイズを調整
                            if (7 - di < days) {
                                days = 7 - di;
                            }
                            checkGridDrawLabel(c, data, di, wi, days);
                        }
                    }
                } else {
                    final int wom = data.getWeekOfMonth();
                    final int di = data.getByDay().get(0);

                    // The helper gets the week of the month and the first byDay entry plus one. A
                    // null result means the month has no such day, and that month is skipped.
                    final Calendar womCal = DateUtil.getCalendarWeekOfMonthAndDay(repSt, wom,
                            di + 1);
                    if (womCal != null) {
                        final long womCalMs = womCal.getTimeInMillis();
                        if (!isDeletedDate(womCal, data)) {
                            if (womCalMs + duration > weekStartCalMs && womCalMs < weekStartNextCalMs) {
                                // timezoneから曜日を算出し、描画座標を計算する
                                if (data.getAllDay() != 1) {
                                    womCal.setTimeZone(TimeZone.getDefault());
                                }
                                int dii = womCal.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                                womCal.setTimeZone(data.getEventTimeZone());
                                if (dii < 0) {
                                    dii = 7 + dii;
                                }

                                int days;

                                final Calendar endDate = (Calendar) womCal.clone();
                                if (duration > 0L) {
                                    int dur = (int) duration / 1000;
                                    endDate.add(Calendar.SECOND, dur);
                                }

                                // 複数日の場合の終了日算出
                                days = DateUtil.getDateDiff(womCal, endDate, data.getAllDay() == 1);

                                // 開始が描画開始点前の場合は、描画サイズを調整
                                if (womCalMs < weekStartCalMs) {
                                    dii = 0;

                                    long endDateMs = endDate.getTimeInMillis();
                                    if (endDateMs < weekStartNextCalMs) {
                                        days = DateUtil.getDateDiff(weekStartCal, endDate,
                                                data.getAllDay() == 1);
                                    } else {
                                        days = 7;
                                    }
                                }

                                // 描画する曜日サイズを調整
                                if (7 - dii < days) {
                                    days = 7 - dii;
                                }

                                checkGridDrawLabel(c, data, dii, wi, days);
                            }
                        }
                    }
                }
                // Each step starts again from the original start and adds the running total of
                // months. Example: a rule on the 31st steps to 28 then 31, where adding one month
                // each time from 28 would stay at 28.
                repSt.setTime(data.getStartTime().getTime());
                if (data.getByMonthDay() == 0) {
                    repSt.clear(Calendar.DAY_OF_MONTH);
                    repSt.set(Calendar.DAY_OF_MONTH, 1);
                }
                intervalAdd += interval;
                repSt.add(Calendar.MONTH, intervalAdd);
                count += 1;
            }

            // １週間進める
            weekStartCal.add(Calendar.DATE, 7);
            weekStartNextCal.add(Calendar.DATE, 7);
        }
    }

    /**
     * Draws a yearly-repeating event. For each week row, it steps whole years from the original
     * start and draws any occurrence that overlaps the row. An occurrence is drawn only if its day
     * of the month still matches the start's.
     */
    private void drawRepeatYearly(final Canvas c, final CalendarData data) {
        final Calendar weekStartCal = (Calendar) startCal.clone();
        final Calendar weekStartNextCal = (Calendar) startCal.clone();

        if (data.getAllDay() == 1) {
            int offset = weekStartCal.get(Calendar.ZONE_OFFSET)
                    + weekStartCal.get(Calendar.DST_OFFSET);
            weekStartCal.add(Calendar.MILLISECOND, offset);
            int offsetNext = weekStartNextCal.get(Calendar.ZONE_OFFSET)
                    + weekStartNextCal.get(Calendar.DST_OFFSET);
            weekStartNextCal.add(Calendar.MILLISECOND, offsetNext);

        }

        weekStartNextCal.add(Calendar.DATE, 7);

        final int repCount = data.getRepeatCount();

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {

            clipCanvas(c, wi);

            final long weekStartCalMs = weekStartCal.getTimeInMillis();
            final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

            int count = 0;

            final Calendar repSt = (Calendar) data.getStartTime().clone();
            repSt.setTimeZone(data.getEventTimeZone());
            final Calendar repEd;
            if (data.getUntil() == null) {
                // 1週間の終端を終わりとする
                repEd = (Calendar) weekStartNextCal.clone();
            } else {
                repEd = Calendar.getInstance();
                repEd.setTimeInMillis(data.getUntil().toMillis(true));
            }

            final long duration = data.getDuration();
            int interval = data.getInterval();
            if (interval == 0) {
                interval = 1;
            }


            int intervalAdd = 0;
            // Day of the month of the first occurrence. A 29 February start becomes 28 February in
            // common years, so the check below skips those years.
            final int monthYearByDate = repSt.getTime().getDate();
            final long repEdMs = repEd.getTimeInMillis();

            // 一致した日付の数をカウントする
            while (repSt.getTimeInMillis() <= repEdMs && (repCount == -1 || count < repCount)) {

                final long repStMs = repSt.getTimeInMillis();
                final int date = repSt.getTime().getDate();
                // 該当日が削除対象かをチェック
                if (!isDeletedDate(repSt, data)) {

                    // イベント開始日と描画開始日を比較し、その他の条件と共に描画できるかどうか判定
                    if (repStMs + duration > weekStartCalMs && repStMs < weekStartNextCalMs
                            && monthYearByDate == date) {

                        if (data.getAllDay() != 1) {
                            repSt.setTimeZone(TimeZone.getDefault());
                        }
                        int di = repSt.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                        repSt.setTimeZone(data.getEventTimeZone());
                        if (di < 0) {
                            di = 7 + di;
                        }

                        int days;

                        final Calendar endDate = (Calendar) repSt.clone();

                        if (duration > 0L) {
                            endDate.add(Calendar.SECOND, (int) (duration / 1000L));
                        }
                        // 複数日の場合の終了日算出
                        days = DateUtil.getDateDiff(repSt, endDate, data.getAllDay() == 1);

                        // 開始が描画開始点前の場合は、描画サイズを調整
                        if (repStMs < weekStartCalMs) {
                            di = 0;

                            if (endDate.getTimeInMillis() < weekStartNextCalMs) {
                                days = DateUtil.changeMillDay(endDate.getTimeInMillis()
                                        - weekStartCalMs);
                            } else {
                                days = 7;
                            }

                        }
                        // 描画する曜日サイズを調整
                        if (7 - di < days) {
                            days = 7 - di;
                        }
                        checkGridDrawLabel(c, data, di, wi, days);
                    }
                }
                // Each step recomputes from the original start with the running year total, so
                // pinning in one year does not shift later ones.
                repSt.setTime(data.getStartTime().getTime());
                intervalAdd += interval;
                repSt.add(Calendar.YEAR, intervalAdd);
                count += 1;
            }

            // １週間進める
            weekStartCal.add(Calendar.DATE, 7);
            weekStartNextCal.add(Calendar.DATE, 7);
        }
    }

    /**
     * Each step visits one repeat week. For every byDay weekday it builds that week's occurrence
     * and draws it when it lies on or after the event start, is not deleted and overlaps the
     * current row.
     */
    private void drawRepeatWeekly(final Canvas c, final CalendarData data) {
        // イベントの開始月曜日と終了月曜日（次の次）の日付を取得し
        // その二日間を範囲とし表示周期間毎にイベントの時間（曜日）と一致するかをチェックする
        // いずれかに一致した際に1週間の表示グリッドを元に描画する
        final Calendar weekStartCal = (Calendar) startCal.clone();
        if (data.getAllDay() == 1) {
            // All-day events shift the week bounds by the raw zone offset only, without DST. The
            // DST term is added to the lower bound further down instead.
            weekStartCal.add(Calendar.MILLISECOND, TimeZone.getDefault().getRawOffset());
        }
        final Calendar weekStartNextCal = (Calendar) weekStartCal.clone();

        weekStartNextCal.add(Calendar.DATE, 7);

        final Calendar repSt = Calendar.getInstance();

        final int repCount = data.getRepeatCount();

        for (int wi = 0; wi < NUMBER_OF_WEEK_MONTH; wi++) {

            clipCanvas(c, wi);

            final long weekStartCalMs = weekStartCal.getTimeInMillis();
            final long weekStartNextCalMs = weekStartNextCal.getTimeInMillis();

            int count = 0;

            // イベント開始日の週の月曜日に合わせる
            repSt.setTimeInMillis(data.getStartTime().getTimeInMillis());
            repSt.setTimeZone(data.getEventTimeZone());
            // Moves back, at most six days in the event's zone, to the Monday on or before the
            // event start. Each repeat week is then measured from its Monday.
            for (int i = 0; i < 7 && repSt.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY; i++) {
                repSt.add(Calendar.DATE, -1);
            }

            final Calendar repEd;
            if (data.getUntil() == null) {
                // 1週間の終端を終わりとする
                repEd = (Calendar) weekStartNextCal.clone();
            } else {
                repEd = Calendar.getInstance();
                repEd.setTimeInMillis(data.getUntil().toMillis(true));
            }

            final long duration = data.getDuration();
            int interval = data.getInterval();
            if (interval == 0) {
                interval = 1;
            }


            final long repEdMs = repEd.getTimeInMillis();

            // 一致した日付の数をカウントする
            while (repSt.getTimeInMillis() <= repEdMs && (repCount == -1 || count < repCount)) {

                final Calendar wstartCal = Calendar.getInstance();
                wstartCal.setTimeZone(data.getEventTimeZone());

                // 対象周の日付を計算し、繰り返しイベントの該当範囲に含まれているかチェック
                final int len = data.getByDay().size();
                for (int i = 0; i < len; i++) {
                    // 繰り返しイベントの開始日時の曜日
                    wstartCal.setTimeInMillis(repSt.getTimeInMillis());
                    // 現在の表示グリッドの日曜日からの、イベントの曜日に合わせた日付を算出
                    wstartCal.add(Calendar.DATE, data.getByDay().get(i) + 1 - 2);
                    // 日曜日の場合は一度日曜日に移動し、1週後に戻す
                    if (data.getByDay().get(i) == 0) {
                        wstartCal.add(Calendar.DATE, 7);
                    }

                    final long wstartCalMs = wstartCal.getTimeInMillis();

                    if (data.getAllDay() != 1) {
                        wstartCal.setTimeZone(TimeZone.getDefault());
                    }
                    int di = wstartCal.get(Calendar.DAY_OF_WEEK) - startDayOfWeek;
                    wstartCal.setTimeZone(data.getEventTimeZone());
                    if (di < 0) {
                        di = 7 + di;
                    }

                    // 開始日チェック。イベントの開始が繰り返しの範囲外になる場合、描画させない
                    if (data.getStartTime().getTimeInMillis() <= wstartCalMs) {

                        // 夏時間が存在するかつ、現在夏時間中かの判定
                        long dst = 0L;
                        // While the device zone is in daylight time at the week start, the lower
                        // overlap bound moves later by the DST savings.
                        if (TimeZone.getDefault().inDaylightTime(weekStartCal.getTime())) {
                            dst = TimeZone.getDefault().getDSTSavings();
                        }
                        if (!isDeletedDate(wstartCal, data)) {
                            // イベント開始日と描画開始日を比較し、その他の条件と共に描画できるかどうか判定
                            if (wstartCalMs + duration > weekStartCalMs + dst
                                    && wstartCalMs < weekStartNextCalMs) {

                                int days;
                                final Calendar endDate = (Calendar) wstartCal.clone();

                                if (duration > 0L) {
                                    endDate.add(Calendar.SECOND, (int) (duration / 1000L));
                                }
                                // 複数日の場合の終了日算出
                                days = DateUtil.getDateDiff(wstartCal, endDate,
                                        data.getAllDay() == 1);

                                // 開始が描画開始点前の場合は、描画サイズを調整
                                if (wstartCalMs < weekStartCalMs) {
                                    di = 0;

                                    if (endDate.getTimeInMillis() < weekStartNextCalMs) {
                                        days = DateUtil.changeMillDay(endDate.getTimeInMillis()
                                                - weekStartCalMs);
                                    } else {
                                        days = 7;
                                    }
                                }
                                // 描画する曜日サイズを調整
                                if (7 - di < days) {
                                    days = 7 - di;
                                }
                                checkGridDrawLabel(c, data, di, wi, days);
                            }
                        }
                    }
                }
                // Advances interval weeks at a time. The count goes up once per repeat week,
                // however many byDay weekdays that week holds.
                repSt.add(Calendar.DATE, 7 * interval);
                count += 1;
            }

            // １週間進める
            weekStartCal.add(Calendar.DATE, 7);
            weekStartNextCal.add(Calendar.DATE, 7);
        }
    }

    /**
     * Grid cell of a date: x is the day column and y the week row, both from getLocation.
     */
    final class Location {
        private final int x;
        private final int y;

        private Location(final int locX, final int locY) {
            this.x = locX;
            this.y = locY;
        }
    }

    /**
     * Gives the label placements collected while unitTest is set, or null if no event label has
     * been recorded yet.
     */
    public ArrayList<DrawLocation> getDrawLocations() {
        return drawLocations;
    }
}
