package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public final class DrawDaily extends WidgetUpdater{

    private final static String TAG = DrawDaily.class.getSimpleName();

    private final static float TITLE_TEXT_SIZE = 14.0F;
    private final static float HOUR_MINUTE_TEXT_SIZE = 12.0F;
    private final static float DESCRIPTION_TEXT_SIZE = 12.0F;

    /**
     * Panel alpha values for background-alpha settings 10 to 100 in steps of ten, indexed by
     * bgAlpha / 10 - 1, so the setting 80 picks index 7, which is 237.
     */
    private final static int[] MAIN_ALPHA = {174,183,192,201,210,219,228,237,246,255};
    private final static int MAIN_WIDTH_LANDSCAPE = 200;
    private final static int MAIN_HEIGHT_LANDSCAPE = 270;
    private final static int MAIN_WIDTH_PORTLATE = 200;
    private final static int MAIN_HEIGHT_PORTLATE = 270;
    private final static float MAIN_OFFSET_TOP = 4.0F;
    private final static float OFFSET_LEFT = 28.0F;
    private final static float OFFSET_RIGHT = 28.0F;
    /**
     * Multiplied by density and subtracted from h together with headH to give mainH, the height of
     * the list area.
     */
    private final static int OFFSET_BOTTOM = 22;
    private final static int MARKER_WIDTH = 5;
    private final static float TEXT_OFFSET_LEFT = 36.0F;
    private final static int HOUR_MINUTE_TEXT_COLOR = 0xff3e4d65;
    private final static float HOUR_MINUTE_TEXT_OFFSET_TOP = 12.0F;
    private final static int DESCRIPTION_TEXT_COLOR = 0xff3e4d65;

    private final static int HEAD_HEIGHT_LANDSCAPE = 33;
    private final static int HEAD_HEIGHT_PORTLATE = 33;
    private final static float HEAD_OFFSET_TOP = 5.0F;
    private final static float HEAD_ICON_OFFSET_TOP = 8.0F;
    private final static float HEAD_TEXT_OFFSET_TOP = 20.0F;
    private final static float HEAD_TEXT_OFFSET_LEFT = 8.0F;
    private final static float HEAD_TEXT_SIZE = 16.0F;
    private final static int HEAD_TEXT_COLOR = 0xfffafafa;
    private final static int NUMBER_OF_DAY_WEEK = 7;

    private final static float TODO_TEXT_OFFSET_LEFT = 26.0F;
    private final static float TODO_OFFSET_LEFT = 10.0F;

    /**
     * Settings are range-checked against these bounds, and any out-of-range value falls back to
     * the default; the text-size setting is kept only as an offset from TEXT_SIZE_SETTING_DEFAULT.
     */
    private final static int BG_ALPHA_DEFAULT = 80;
    private final static int TEXT_SIZE_SETTING_DEFAULT = 8;
    private final static int BG_ALPHA_MAX = 100;
    private final static int BG_ALPHA_MIN = 10;
    private final static int TEXT_SIZE_SETTING_MAX = 10;
    private final static int TEXT_SIZE_SETTING_MIN = 6;
    /**
     * Filled by setup from MAIN_ALPHA and applied to the panel drawable in createBitmapMain.
     */
    private int alpha;
    /**
     * Setting minus 8, so between -2 and +2; it is added to the base point sizes before they are
     * scaled by density.
     */
    private int textSizeOffset;

    private final Context context;

    private final Paint paintHourMinute;
    private final Paint paintTitle;
    private final Paint paintDescription;
    private final Paint paintDivider;
    private final Paint paintHeader;
    /**
     * Pixel sizes. For den 2, w is 400, h is 540, headH is 66 and mainH is 540 - 66 - 44 = 430.
     */
    private int w;
    private int h;
    private int headH;
    private int mainH;
    /**
     * st is the construction instant with milliseconds cleared. ed is passed through
     * DateUtil.doTimeZero and moved forward one day. Their millisecond values bound the window
     * used when filtering entries.
     */
    private final Calendar st;
    private final long stMs;
    private final Calendar ed;
    private final long edMs;

    private final String headLabelText;

    private final float offsetLeft;
    private final float offsetRight;
    private final float offsetHeadIconTop;
    private final float offsetHeadTextLeft;
    private final float offsetHeadTextTop;
    private final float markerWidth;
    private final float offsetTextLeft;
    private final float offsetTodoLeft;
    private final float offsetTodoTextLeft;
    private final float offsetHourMinuteTextTop;
    /**
     * Not final, because the constructor scales these in place by density after they start at the
     * unscaled defaults.
     */
    private float headOffsetTop = HEAD_OFFSET_TOP;
    private float mainOffsetTop = MAIN_OFFSET_TOP;

    /**
     * Header date pattern with a trailing space, so a rokuyo label can be appended directly, e.g.
     * "3/14 " followed by the label.
     */
    private final SimpleDateFormat headDateFormat = new SimpleDateFormat("M/d ");
    private final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("H:mm");
    /**
     * Shared decode options for every resource bitmap; createBitmapMain sets inPurgeable on it
     * before any decode happens.
     */
    private final BitmapFactory.Options opt = new BitmapFactory.Options();

    /**
     * Group filter passed to ContentReader.getList; it is null when loading the settings failed.
     */
    private List<GroupData> groupDataList;

    private final WidgetResourceManager mWidgetResourceManager;

    private boolean isRokuyoDraw;
    private boolean isTodoExecuteDraw;
    private boolean isTodoTermDraw;
    private boolean isTodoCompDraw;

    /**
     * コンストラクタ
     * 
     * @param context
     *            実行するContext
     * @param isPortlate
     *            true：縦表示、false：横表示
     * @param den
     *            密度
     */
    public DrawDaily(final Context context, final boolean isPortlate, final float den) {

        this.context = context;
        mWidgetResourceManager = new WidgetResourceManager(context);

        // Must run before the Paint sizes below, because they read textSizeOffset.
        setup(context);

        paintHourMinute = new Paint();
        // With setting 10 and den 2, the time text size is (12 + 2) * 2 = 28 px. The header paint
        // does not use the offset.
        paintHourMinute.setTextSize((HOUR_MINUTE_TEXT_SIZE + this.textSizeOffset) * den);
        paintHourMinute.setColor(mWidgetResourceManager.getColorTextWidgetTime());
        paintHourMinute.setAntiAlias(true);

        paintTitle = new Paint();
        paintTitle.setTextSize((TITLE_TEXT_SIZE + this.textSizeOffset) * den);
        paintTitle.setAntiAlias(true);

        paintDescription = new Paint();
        paintDescription.setTextSize((DESCRIPTION_TEXT_SIZE + this.textSizeOffset) * den);
        paintDescription.setColor(DESCRIPTION_TEXT_COLOR);
        paintDescription.setAntiAlias(true);

        paintDivider = new Paint();
        paintDivider.setColor(Color.LTGRAY);

        paintHeader = new Paint();
        paintHeader.setTextSize(HEAD_TEXT_SIZE * den);
        paintHeader.setColor(HEAD_TEXT_COLOR);
        paintHeader.setAntiAlias(true);

        if (isPortlate) {
            this.w = (int) (MAIN_WIDTH_PORTLATE * den);
            this.h = (int) (MAIN_HEIGHT_PORTLATE * den);
            this.headH = (int) (HEAD_HEIGHT_PORTLATE * den);
            // Both branches use the same constants at present, so orientation changes nothing in
            // the resulting sizes.
            this.mainH = (int) (this.h - this.headH - OFFSET_BOTTOM * den);
        } else {
            this.w = (int) (MAIN_WIDTH_LANDSCAPE * den);
            this.h = (int) (MAIN_HEIGHT_LANDSCAPE * den);
            this.headH = (int) (HEAD_HEIGHT_LANDSCAPE * den);
            this.mainH = (int) (this.h - this.headH - OFFSET_BOTTOM * den);
        }

        this.st = Calendar.getInstance();
        this.st.set(Calendar.MILLISECOND, 0);
        this.stMs = this.st.getTimeInMillis();
        this.ed = Calendar.getInstance();
        DateUtil.doTimeZero(this.ed);
        this.ed.add(Calendar.DAY_OF_MONTH, 1);
        this.edMs = this.ed.getTimeInMillis();
        // The header label is built once here, so a DrawDaily instance shows the date of its
        // construction, not the date of each later redraw.
        final StringBuilder sb = new StringBuilder(this.headDateFormat.format(this.st.getTime()));
        if (this.isRokuyoDraw) {
            final String[] rokuyoTitles = context.getResources().getStringArray(
                    R.array.rokuyo_array);
            final DateUtil.Rokuyo rok = DateUtil.Rokuyo.getInstance(context);
            final Calendar c = (Calendar) this.st.clone();
            final int id = rok.getRokuyoId(c);
            // An id of -1 means getRokuyoId returned no label, and the date is then shown alone;
            // any other id indexes R.array.rokuyo_array.
            if (id != -1) {
                sb.append(rokuyoTitles[id]);
            }
        }
        this.headLabelText = sb.toString();
        // Every offset is scaled by the density here so that the draw code can work only in
        // pixels.
        this.mainOffsetTop *= den;
        this.headOffsetTop *= den;
        this.offsetLeft = OFFSET_LEFT * den;
        this.offsetRight = OFFSET_RIGHT * den;
        this.offsetHeadIconTop = HEAD_ICON_OFFSET_TOP * den;
        this.offsetHeadTextLeft = HEAD_TEXT_OFFSET_LEFT * den;
        this.offsetHeadTextTop = HEAD_TEXT_OFFSET_TOP * den;
        this.markerWidth = MARKER_WIDTH * den;
        this.offsetTextLeft = TEXT_OFFSET_LEFT * den;
        this.offsetTodoLeft = TODO_OFFSET_LEFT * den;
        this.offsetTodoTextLeft = TODO_TEXT_OFFSET_LEFT * den;
        // The first-row baseline also grows with textSizeOffset, so larger fonts push the time
        // text down to keep it from clipping at the top of the row.
        this.offsetHourMinuteTextTop = (HOUR_MINUTE_TEXT_OFFSET_TOP + this.textSizeOffset) * den;
    }

    /**
     * 設定を読み込む
     * 
     * @param context
     *            実行するContext
     */
    private void setup(final Context context) {
        // Reads the widget settings for Daily2x3.WIDGET_CODE. If anything in the try block throws,
        // the whole fallback set is used: default alpha and text size, no rokuyo, and a null group
        // list.
        final int bgAlphaDefault = BG_ALPHA_DEFAULT;
        int bgAlpha;
        int textSize;

        try {
            final WidgetSettingData wsd = new WidgetSettingData(context, Daily2x3.WIDGET_CODE);
            final WidgetSettingData.CalendarSettingData csd = wsd.getCalendarSettingData();
            bgAlpha = wsd.getBackgroundAlpha();
            if (bgAlpha < BG_ALPHA_MIN || bgAlpha > BG_ALPHA_MAX) {
                bgAlpha = bgAlphaDefault;
            }

            textSize = wsd.getTextSize();
            if (textSize < TEXT_SIZE_SETTING_MIN || textSize > TEXT_SIZE_SETTING_MAX) {
                textSize = TEXT_SIZE_SETTING_DEFAULT;
            }

            this.isRokuyoDraw = csd.isVisibleRokuyo();

            this.groupDataList = csd.getGroupList();
        }
        catch (final Exception e) {
            bgAlpha = bgAlphaDefault;
            textSize = TEXT_SIZE_SETTING_DEFAULT;

            this.isRokuyoDraw = false;
            this.groupDataList = null;
        }

        // bgAlpha is always between 10 and 100 here, because both paths enforce it, so the integer
        // division gives an index from 0 to 9; a value such as 85 also maps to index 7.
        this.alpha = MAIN_ALPHA[ (bgAlpha / 10) - 1];
        this.textSizeOffset = textSize - TEXT_SIZE_SETTING_DEFAULT;

        // The rokuyo label is shown only when the default locale equals Locale.JAPAN exactly,
        // whatever the setting says.
        if (!Locale.JAPAN.equals(Locale.getDefault())) {
            this.isRokuyoDraw = false;
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.isTodoExecuteDraw = sp.getBoolean("show_execute", true);
        this.isTodoTermDraw = sp.getBoolean("show_term", true);
        this.isTodoCompDraw = sp.getBoolean("show_compTask", true);
    }

    /**
     *
     * @return ウィジェットに表示する画像
     */
    private Bitmap createBitmapMain() {
        LogWriter.d(TAG, "createBitmapMain()");

        // Set before the first decode so that every bitmap decoded in this pass, including those
        // decoded in draw, uses the same options.
        opt.inPurgeable = true;
        final Bitmap main = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        final Canvas canvasMain = new Canvas(main);

        // パネル背景描画
        final Bitmap panel = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWdPanel(), opt);
        final NinePatchDrawable npdPanel = new NinePatchDrawable(
                mWidgetResourceManager.getmResources(), panel, panel.getNinePatchChunk(), new Rect(
                        0, 0, panel.getWidth(), panel.getHeight()), null);
        // The nine-patch is stretched over the whole w by h bitmap and faded by alpha. The source
        // panel bitmap is recycled once it has been drawn onto the canvas.
        npdPanel.setBounds(0, 0, w, h);
        npdPanel.setAlpha(alpha);
        npdPanel.draw(canvasMain);
        panel.recycle();

        // ヘッダー描画
        final Bitmap bmpHeadIcon = BitmapFactory.decodeResource(
                mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWdHeaderIcon(), opt);
        final float hiw = bmpHeadIcon.getWidth();
        final float ht = paintHeader.measureText(this.headLabelText);
        // Centres the icon, the gap and the text as one group. For w 400, an icon 40 wide, text
        // 200 wide and a gap of 16, hx = 200 - 256 / 2 = 72.
        final float hx = this.w / 2 - (hiw + ht + this.offsetHeadTextLeft) / 2;
        canvasMain.drawBitmap(bmpHeadIcon, hx, this.offsetHeadIconTop, this.paintHeader);
        canvasMain.drawText(this.headLabelText, hx + hiw + this.offsetHeadTextLeft,
                this.offsetHeadTextTop + this.headOffsetTop, this.paintHeader);

        // スケジュール描画
        // 描画範囲を設定
        canvasMain.clipRect(new RectF(this.offsetLeft, this.headH, this.w - this.offsetRight,
                this.headH + this.mainH - 2));
        // The clip limits everything draw paints to the area between the side offsets and from
        // headH down to 2 px above headH + mainH, so a row that is partly outside is cut off.
        draw(canvasMain);

        return main;
    }

    private void draw(final Canvas c) {
        final Paint.FontMetrics fmHM = this.paintHourMinute.getFontMetrics();
        // Line heights are |top| + bottom of each paint's font metrics. Row heights and baselines
        // are built from these values.
        final float fmHeightHM = Math.abs(fmHM.top) + fmHM.bottom;

        final Paint.FontMetrics fmT = this.paintTitle.getFontMetrics();
        final float fmHeightT = Math.abs(fmT.top) + fmT.bottom;

        final Paint.FontMetrics fmD = this.paintDescription.getFontMetrics();
        final float fmHeightD = Math.abs(fmD.top) + fmD.bottom;

        // Entries come back already filtered to the window and in the order ContentReader returned
        // them; each entry appears at most once.
        final List<CalendarData> dataList = this.getCalendarData();
        float dy = this.headH;
        final String allDay = this.context.getString(R.string.label_appwidget_daily_allday);
        for (final CalendarData data : dataList) {
            // A row holds a time line, a title line and 2 px of spacing; an entry with content
            // gets a further 1 px plus a description line.
            float h = fmHeightHM + fmHeightT + 2;
            if (data.getContent() != null) {
                h += (1 + fmHeightD);
            }

            // Any failure while decoding or drawing the colour marker sets nomarker, and the title
            // then falls back to the time text colour.
            boolean nomarker = false; // カレンダー色丸が描けなかったかどうか

            // マーカー描画
            try {
                // 例外時はマーカーなしとして扱う
                final Bitmap bmpMarker = BitmapFactory.decodeResource(
                        this.mWidgetResourceManager.getmResources(),
                        mWidgetResourceManager.getWidgetDailyMarkerResourceId(data.getColor()),
                        this.opt);
                final NinePatchDrawable npdMarker = new NinePatchDrawable(this.context
                        .getResources(), bmpMarker, bmpMarker.getNinePatchChunk(), new Rect(0, 0,
                        bmpMarker.getWidth(), bmpMarker.getHeight()), null);
                npdMarker.setBounds((int) this.offsetLeft, (int) dy, (int) (this.offsetLeft
                        + this.markerWidth), (int) (dy + h));
                npdMarker.draw(c);
            }
            catch (Exception e) {
                nomarker = true;
            }

            String hourMinute;
            // An all-day entry (getAllDay() == 1) shows the localized all-day label instead of
            // times.
            if (data.getAllDay() == 1) { // ALLDAY
                hourMinute = allDay;
            } else {
                hourMinute = getHourMinute(data.getStartTime().getTimeInMillis());
                // For a repeating entry the end is the occurrence start plus getDuration()
                // milliseconds, converted to whole seconds. For example, a 9:00 start with a
                // duration of 5,400,000 gives "9:00～10:30".
                if (data.isRepeat()) {
                    final Calendar end = (Calendar) data.getStartTime().clone();
                    end.add(Calendar.SECOND, (int) (data.getDuration() / 1000L));
                    hourMinute = hourMinute + "～" + getHourMinute(end.getTimeInMillis());
                } else {
                    // A single entry without an end time shows only its start time.
                    if (data.getEndTime() != null) {
                        final long et = data.getEndTime().getTimeInMillis();
                        hourMinute = hourMinute + "～" + getHourMinute(et);
                    }
                }
            }

            // 時刻描画
            c.drawText(hourMinute, this.offsetTextLeft, this.offsetHourMinuteTextTop + dy,
                    this.paintHourMinute);

            // タイトル描画
            if (data.getTitle() != null) {
                // タイトル色はカレンダー色丸が描けなかった場合、表示色で描く
                if (nomarker) {
                    this.paintTitle.setColor(mWidgetResourceManager.getColorTextWidgetTime());
                } else {

                    this.paintTitle.setColor(mWidgetResourceManager.getEventStringColor(data
                            .getColor()));
                }

                // Line breaks are removed or turned into spaces, so the title fits on one line.
                String title = data.getTitle();
                title = title.replaceAll("\r", "");
                title = title.replaceAll("\n", " ");
                final float targetW = this.w - this.offsetLeft + this.offsetRight
                        - this.offsetTextLeft;
                // Drops characters from the end, one at a time, until the title measures no wider
                // than targetW; the text is not given an ellipsis.
                while (this.paintTitle.measureText(title) > targetW) {
                    title = title.substring(0, title.length() - 1);
                }
                c.drawText(title, this.offsetTextLeft, this.offsetHourMinuteTextTop + dy
                        + fmHeightHM + 1, this.paintTitle);
            }

            // 内容(description)描画
            if (data.getContent() != null) {
                String content = data.getContent();
                // 改行をスペースに変更
                content = content.replaceAll("\r", "");
                content = content.replaceAll("\n", " ");
                final float targetW = this.w - this.offsetLeft + this.offsetRight
                        - this.offsetTextLeft;
                LogWriter.d(TAG, "w=" + this.w + " targetW=" + targetW + " content=" + content
                        + " measureText=" + this.paintDescription.measureText(content));
                // Shortened by the same loop as the title, but measured with the description
                // paint, since it may use a different size.
                while (this.paintDescription.measureText(content) > targetW) {
                    content = content.substring(0, content.length() - 1);
                    LogWriter.d(TAG, " content=" + content);
                }
                c.drawText(content, this.offsetTextLeft, this.offsetHourMinuteTextTop + dy
                        + fmHeightHM + fmHeightT + 2, this.paintDescription);
            }

            // dy moves down by the full row height. Once it reaches the bottom of the list area
            // the loop ends, before a divider line is drawn below the last row.
            dy += h;
            if (this.headH + this.mainH <= dy) {
                break;
            }

            c.drawLine(this.offsetLeft, dy + 1, this.w - this.offsetRight, dy + 1,
                    this.paintDivider);
        }

        // ToDoデータ取得しここから描画
        if (this.headH + this.mainH <= dy) {
            return;
        }
        float h = fmHeightHM + 3;
        final Calendar sc = Calendar.getInstance();
        DateUtil.doTimeZero(sc);
        final List<TodoData> todoList = ContentReaderTodo.getTodoData(this.context, sc
                .getTimeInMillis(), this.edMs);
        final Bitmap todoDo = BitmapFactory.decodeResource(this.mWidgetResourceManager
                .getmResources(), this.mWidgetResourceManager.getmWmEventTodoDoDrawableId(),
                this.opt);
        final Bitmap todoUndo = BitmapFactory.decodeResource(this.mWidgetResourceManager
                .getmResources(), this.mWidgetResourceManager.getmWmEventTodoUnDoDrawableId(),
                this.opt);
        Paint p = new Paint();
        for (final TodoData data : todoList) {
            // Completed items (status 1) are skipped when show_compTask is off.
            if (!this.isTodoCompDraw && data.getStatus() == 1) {
                continue;
            }
            boolean draw = false;

            String title = data.getTitle();
            // 改行をスペースに変更
            title = title.replaceAll("\r", "");
            title = title.replaceAll("\n", " ");
            final float targetW = this.w - this.offsetLeft + this.offsetRight - this.offsetTextLeft
                    - fmHeightHM - this.offsetTodoLeft;
            while (this.paintHourMinute.measureText(title) > targetW) {
                title = title.substring(0, title.length() - 1);
            }

            // タイトル描画
            if (this.isTodoExecuteDraw && data.getExecutionDate() != null) {
                if (data.getStatus() == 1) {
                    c.drawBitmap(todoDo,
                            new Rect(0, 0, todoDo.getWidth(), todoDo.getHeight()), new RectF(
                                    this.offsetLeft + this.offsetTodoLeft, 2 + dy, this.offsetLeft
                                            + this.offsetTodoLeft + fmHeightHM, dy + fmHeightHM), p);
                } else {
                    c.drawBitmap(todoUndo, new Rect(0, 0, todoUndo.getWidth(), todoUndo.getHeight()),
                            new RectF(this.offsetLeft + this.offsetTodoLeft, 2 + dy, this.offsetLeft
                                            + this.offsetTodoLeft + fmHeightHM, dy + fmHeightHM), p);
                }
                // The baseline is placed from the title paint's top metric, even though the text
                // is drawn with the time paint.
                c.drawText(title, this.offsetLeft + this.offsetTodoTextLeft, Math.abs(fmT.top) + dy,
                        this.paintHourMinute);
                draw = true;
            }
            if (this.isTodoTermDraw && data.getContractDate() != null) {
                if (data.getStatus() == 1) {
                    c.drawBitmap(todoDo,
                            new Rect(0, 0, todoDo.getWidth(), todoDo.getHeight()), new RectF(
                                    this.offsetLeft + this.offsetTodoLeft, 2 + dy, this.offsetLeft
                                            + this.offsetTodoLeft + fmHeightHM, dy + fmHeightHM), p);
                } else {
                    c.drawBitmap(todoUndo, new Rect(0, 0, todoUndo.getWidth(), todoUndo.getHeight()),
                            new RectF(this.offsetLeft + this.offsetTodoLeft, 2 + dy, this.offsetLeft
                                            + this.offsetTodoLeft + fmHeightHM, dy + fmHeightHM), p);
                }
                c.drawText(title, this.offsetLeft + this.offsetTodoTextLeft, Math.abs(fmT.top) + dy,
                        this.paintHourMinute);
                draw = true;
            }
            // dy moves forward even for a row where nothing was drawn, such as an item with
            // neither kind of date enabled, which leaves a blank slot with no divider.
            dy += h;
            if (this.headH + this.mainH <= dy) {
                break;
            }
            if (draw) {
                c.drawLine(this.offsetLeft, dy + 1, this.w - this.offsetRight, dy + 1,
                        this.paintDivider);
            }
        }
        // Recycled after the loop; a break out of the loop still arrives here.
        todoDo.recycle();
        todoUndo.recycle();
        return;
    }

    /**
     * Formats an epoch millisecond value in the default time zone with the pattern "H:mm", e.g.
     * 9:05 or 14:30.
     */
    private String getHourMinute(final long dtstart) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dtstart);
        return hourMinuteFormat.format(cal.getTime());
    }

    /**
     * Fetches entries from the start of today up to ed and keeps those that overlap the window
     * from stMs (the construction time, not midnight) to edMs. So a single entry that ended
     * earlier today is dropped. A repeating entry is added once, at its first occurrence that is
     * not deleted and overlaps the window.
     */
    private List<CalendarData> getCalendarData() {
        List<CalendarData> dataList = new ArrayList<CalendarData>();
        final List<CalendarData> res = new ArrayList<CalendarData>();
        try {
            final Calendar stF = Calendar.getInstance();
            DateUtil.doTimeZero(stF);

            final ContentReader cl = new ContentReader(this.context);
            dataList = cl.getList(stF, this.ed, this.groupDataList);
        }
        catch (final Exception e) {
            // If the query fails, dataList stays empty and an empty list is returned.
            LogWriter.e(TAG, e.getMessage(), e);
        }

        for (final CalendarData data : dataList) {
            long startMs = this.stMs;
            long endMs = this.edMs;
            // For all-day entries both bounds move by the local zone and DST offsets. In a +9 h
            // zone with no DST, both move 32,400,000 ms later.
            if (data.getAllDay() == 1) {
                startMs += st.get(Calendar.ZONE_OFFSET) + st.get(Calendar.DST_OFFSET);
                endMs += ed.get(Calendar.ZONE_OFFSET) + ed.get(Calendar.DST_OFFSET);
            }
            if (!data.isRepeat()) {
                // Standard overlap test: the window starts before the entry ends, and the window
                // ends after the entry starts.
                if ((startMs < data.getEndTime().getTimeInMillis())
                        && (endMs > data.getStartTime().getTimeInMillis())) {
                    res.add(data);
                }
            } else {
                final String freq = data.getFreq();
                final Calendar repSt = (Calendar) data.getStartTime().clone();
                // 毎月でByMonthDayが設定されていない＝ByDayが設定されている
                // 表示できるのは1ヶ所のみなので、１日設定にする（繰り返しのチェック決着で使用）
                if (data.getByMonthDay() == 0 && freq.equals("MONTHLY")) {
                    final int hod = repSt.get(Calendar.HOUR_OF_DAY);
                    final int m = repSt.get(Calendar.MINUTE);
                    final int s = repSt.get(Calendar.SECOND);
                    final int ms = repSt.get(Calendar.MILLISECOND);
                    repSt.set(Calendar.DATE, 1);
                    repSt.set(Calendar.HOUR_OF_DAY, hod);
                    repSt.set(Calendar.MINUTE, m);
                    repSt.set(Calendar.SECOND, s);
                    repSt.set(Calendar.MILLISECOND, ms);
                }

                repSt.setTimeZone(data.getEventTimeZone());
                // 毎週ByDayが連続設定されている場合可能性があるので開始日は週の開始（月曜）にあわせる
                if (freq.equals("WEEKLY")) {
                    // 毎週のBYDAYが連続している場合、数週前から始めないと抜ける可能性があるので合わせる
                    for (int i = 0; i < Calendar.SATURDAY; i++, repSt.add(Calendar.DATE, -1)) {
                        if (repSt.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                            break;
                        }
                    }
                }

                Calendar repEd;
                if(data.getUntil() == null){
                    repEd = (Calendar) this.ed.clone();
                } else {
                    repEd = Calendar.getInstance();
                    repEd.setTimeInMillis(data.getUntil().toMillis(true));
                }

                final long duration = data.getDuration();

                int monthByDate = 0; // 月間繰り返しの同じ日表示用
                if (freq.equals("MONTHLY")) {
                    monthByDate = repSt.get(Calendar.DAY_OF_MONTH);
                }

                // An interval of 0 is treated as 1, so the loop always moves forward.
                int interval = data.getInterval();
                if (interval == 0) {
                    interval = 1;
                }
                int intervalAdd = 0;
                final long repEdMs = this.ed.getTimeInMillis();
                final int repCount = data.getRepeatCount();
                // The loop runs while the candidate start is not after ed. A repeat count of -1
                // means no limit; otherwise at most repCount candidates are tested.
                for (int count = 0; (repSt.getTimeInMillis() <= repEdMs)
                        && ((repCount == -1) || (count < repCount)); count++) {
                    repSt.setTimeZone(data.getEventTimeZone());
                    final long repStMs = repSt.getTimeInMillis();
                    if (freq.equals("DAILY")) {
                        // 重複チェックし重複していない場合は本日データ
                        if ((!isDeletedDate(repSt, data))
                                && ((repStMs + duration) > startMs)
                                && (repStMs < endMs)) {
                            res.add(data);
                            break;
                        }
                        repSt.add(Calendar.DATE, interval);
                    } else if (freq.equals("WEEKLY")) {
                        final Calendar wstartCal = (Calendar) repSt.clone();
                        // 曜日をCalendar.DAY_OF_WEEKから0起算に変換
                        final int weekIndexData = repSt.get(Calendar.DAY_OF_WEEK) - 1;
                        // ByDayは0起算の曜日のリスト
                        final int len = data.getByDay().size();
                        boolean match = false;
                        for (int i = 0; i < len; i++) {
                            final int weekIndex = (Integer) data.getByDay().get(i);
                            wstartCal.setTimeInMillis(repStMs);
                            // Moves from the Monday base to the target weekday: Wednesday (index
                            // 3) is +2 days. Sunday (0) is -1 + 7 = +6, the Sunday at the end of
                            // that week.
                            wstartCal.add(Calendar.DATE, weekIndex - weekIndexData);
                            // 日曜は0起算にすると0になるので7日増やす
                            if (weekIndex == 0) {
                                wstartCal.add(Calendar.DATE, 7);
                            }
                            final long wstartCalMs = wstartCal.getTimeInMillis();
                            // 週繰り返しの日付が設定されている曜日から開始時刻以降か
                            if ((data.getStartTime().getTimeInMillis() <= wstartCalMs)
                                    // 重複チェックし重複していないか
                                    && (!isDeletedDate(wstartCal, data))
                                    && ((wstartCalMs + duration) > startMs)
                                    && (wstartCalMs < endMs)) {
                                res.add(data);
                                match = true;
                                break;
                            }
                        }
                        // 該当日があればbreak
                        if (match) {
                            break;
                        }
                        repSt.add(Calendar.DATE, (7 * interval));
                    } else if (freq.equals("MONTHLY")) {
                        if (data.getByMonthDay() != 0) {
                            final int date = repSt.get(Calendar.DAY_OF_MONTH);
                            // 重複チェックし重複していない場合は本日データ
                            if ((!isDeletedDate(repSt, data))
                                    && ((repStMs + duration) > startMs)
                                    && (repStMs < endMs) && (monthByDate == date)) {
                                res.add(data);
                                break;
                            }
                        } else {
                            final int wom = data.getWeekOfMonth();
                            final int di = (Integer) data.getByDay().get(0);
                            // The 0-based ByDay value plus 1 gives Calendar's DAY_OF_WEEK
                            // numbering, where Sunday is 1.
                            final Calendar womCal = DateUtil.getCalendarWeekOfMonthAndDay(repSt, wom, di+1);
                            if (!isDeletedDate(womCal, data)
                                    && ((womCal.getTimeInMillis() + duration) > startMs)
                                    && (womCal.getTimeInMillis() < endMs)) {
                                res.add(data);
                                break;
                            }
                        }

                        // 開始日から間隔分の月数を進める
                        final long stm = data.getStartTime().getTimeInMillis();
                        // Each candidate is computed from the original start plus the total months
                        // so far, not from the last candidate. Jan 31 plus 2 months gives Mar 31,
                        // rather than Feb 28/29 followed by Mar 28.
                        repSt.setTimeInMillis(stm);
                        // ByMonthDayがない場合はByDayなのでBYDAYが設定されている曜日の毎月１日として
                        // 判定
                        if (data.getByMonthDay() == 0) {
                            // 日にちを消去
                            repSt.clear(Calendar.DAY_OF_MONTH);
                            repSt.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        intervalAdd += interval;
                        repSt.add(Calendar.MONTH, intervalAdd);
                    } else if (freq.equals("YEARLY")) {
                        // A start on Feb 29 gives Feb 28 in common years; the day check rejects
                        // those, so only leap years match.
                        final int yearByDate = data.getStartTime().get(Calendar.DAY_OF_MONTH); // 年間繰り返しの同じ日表示用
                        final int date = repSt.get(Calendar.DAY_OF_MONTH);
                        LogWriter.d(TAG, " date=" + date + " mybd=" + monthByDate);
                        // 重複チェックし重複していない場合は本日データ
                        if ((!isDeletedDate(repSt, data)) && ((repStMs + duration) > startMs)
                                && (repStMs < endMs) && (yearByDate == date)) {
                            res.add(data);
                            break;
                        }
                        // 開始日から間隔分の年数を進める
                        final long ml = data.getStartTime().getTimeInMillis();
                        // As in the monthly case, years are added to the original start, so the
                        // candidate day does not drift.
                        repSt.setTimeInMillis(ml);
                        intervalAdd += interval;
                        repSt.add(Calendar.YEAR, intervalAdd);
                    }
                }
            }
        }
        return res;
    }

    /**
     * 重複削除リストにCalendarに存在するか
     * 
     * @param subCal
     * @param data
     * @return true:存在する、false:存在しない
     */
    private boolean isDeletedDate(final Calendar subCal, final CalendarData data) {
        int offset = 0;
        if (data.getAllDay() == 1) {
            // For all-day entries the UNTIL value is shifted by the current zone and DST offset
            // before it is compared with the candidate's millisecond time.
            offset = st.get(Calendar.ZONE_OFFSET) + st.get(Calendar.DST_OFFSET);
        }
        if (data.getUntil() != null) {
            // localtimeなのでoffsetチェック必要
            if (subCal.getTimeInMillis() > ( data.getUntil().toMillis(false) + offset ) ) {
                    return true;
            }
        }
        final List<CalendarData> deleteList = data.getDeleteDay();
        for (final CalendarData deleteData : deleteList) {
            if (data.getAllDay() == 1) {
                // All-day entries are compared by YEAR, MONTH and DAY_OF_MONTH as read from each
                // Calendar's own time zone.
                if ((subCal.get(Calendar.YEAR) == deleteData.getStartTime().get(Calendar.YEAR))
                        && (subCal.get(Calendar.MONTH) == deleteData.getStartTime().get(
                                Calendar.MONTH)) && (subCal.get(Calendar.DAY_OF_MONTH) == deleteData
                        .getStartTime().get(Calendar.DAY_OF_MONTH))) {
                    return true;
                }
            }
            // Compares year, month and day through java.util.Date getters, which read the default
            // time zone. getYear counts from 1900 on both sides, and getMonth is 0-based like
            // Calendar.MONTH, so the pairs are comparable.
            if (subCal.getTime().getYear() == deleteData.getStartTime().getTime().getYear()
                    && subCal.get(Calendar.MONTH) == deleteData.getStartTime().getTime().getMonth()
                    && subCal.getTime().getDate() == deleteData.getStartTime().getTime().getDate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    Bitmap createBitmap() {
        return createBitmapMain();
    }
}
