package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * ToDoウィジェットの画像を作る
 * 本日以降の未完了ToDoを、設定された項目（優先度・内容・実行日・期限）と共に一覧表示する。
 */
public final class DrawTodo extends WidgetUpdater {

    private final static String TAG = DrawTodo.class.getSimpleName();

    private final static float TITLE_TEXT_SIZE = 14.0F;
    private final static float SUB_TEXT_SIZE = 12.0F;
    /**
     * Panel alpha indexed by the background setting divided by 10, minus 1, so settings 10 to 100
     * map to 174 to 255; the default 80 picks 237.
     */
    private final static int[] MAIN_ALPHA = {174,183,192,201,210,219,228,237,246,255};
    /** 1マスあたりの大きさ（dp） */
    private final static int CELL_WIDTH = 100;
    private final static int CELL_HEIGHT = 90;
    private final static float OFFSET_LEFT = 20.0F;
    private final static int OFFSET_BOTTOM = 22;
    private final static int HEAD_HEIGHT = 33;
    private final static float HEAD_ICON_OFFSET_TOP = 8.0F;
    private final static float HEAD_TEXT_OFFSET_TOP = 25.0F;
    private final static float HEAD_TEXT_OFFSET_LEFT = 8.0F;
    private final static float HEAD_TEXT_SIZE = 16.0F;
    private final static int HEAD_TEXT_COLOR = 0xfffafafa;
    private final static int SUB_TEXT_COLOR = 0xff3e4d65;

    private final static int BG_ALPHA_DEFAULT = 80;
    private final static int TEXT_SIZE_SETTING_DEFAULT = 8;
    private final static int BG_ALPHA_MAX = 100;
    private final static int BG_ALPHA_MIN = 10;
    private final static int TEXT_SIZE_SETTING_MAX = 10;
    private final static int TEXT_SIZE_SETTING_MIN = 6;

    private final Context context;
    private final WidgetResourceManager mWidgetResourceManager;
    private final float den;
    private final int w;
    private final int h;
    private final int headH;
    private final Paint paintTitle;
    private final Paint paintSub;
    private final Paint paintHeader;
    private final Paint paintDivider;
    /**
     * Formats dates as month/day without padding, e.g. 3/5, in the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d");

    private int alpha;
    private int textSizeOffset;
    private List<TodoGroup> groupList;
    private boolean isVisiblePriority;
    private boolean isVisibleDescliption;
    private boolean isVisibleExecDate;
    private boolean isVisibleDeadline;

    /**
     * コンストラクタ
     *
     * @param context 実行するContext
     * @param isPortlate true：縦表示、false：横表示（大きさは同じ）
     * @param den 密度
     * @param cols 横のマス数
     * @param rows 縦のマス数
     */
    public DrawTodo(final Context context, final boolean isPortlate, final float den, final int cols, final int rows) {
        this.context = context;
        this.den = den;
        mWidgetResourceManager = new WidgetResourceManager(context);
        // Must run before the paints below, which add textSizeOffset to their base sizes.
        setup(context);

        // Size in pixels from the cell count; e.g. 2 columns by 3 rows at density 2.0 gives 400 by
        // 540.
        this.w = (int) (cols * CELL_WIDTH * den);
        this.h = (int) (rows * CELL_HEIGHT * den);
        this.headH = (int) (HEAD_HEIGHT * den);

        paintTitle = new Paint();
        // E.g. a text size setting of 10 adds 2, giving a 16dp title.
        paintTitle.setTextSize((TITLE_TEXT_SIZE + textSizeOffset) * den);
        paintTitle.setColor(mWidgetResourceManager.getColorTextWidgetTime());
        paintTitle.setAntiAlias(true);

        paintSub = new Paint();
        paintSub.setTextSize((SUB_TEXT_SIZE + textSizeOffset) * den);
        paintSub.setColor(SUB_TEXT_COLOR);
        paintSub.setAntiAlias(true);

        paintHeader = new Paint();
        paintHeader.setTextSize(HEAD_TEXT_SIZE * den);
        paintHeader.setColor(HEAD_TEXT_COLOR);
        paintHeader.setAntiAlias(true);

        paintDivider = new Paint();
        paintDivider.setColor(Color.LTGRAY);
    }

    /**
     * 設定を読み込む
     */
    private void setup(final Context context) {
        int bgAlpha;
        int textSize;
        // Any exception while reading, not only a bad value, lands in the catch and resets every
        // setting at once.
        try {
            final WidgetSettingData wsd = new WidgetSettingData(context, Todo2x3.WIDGET_CODE);
            final WidgetSettingData.TodoSettingData tsd = wsd.getTodoSettingData();
            bgAlpha = wsd.getBackgroundAlpha();
            // Out-of-range values fall back one by one, which keeps alpha between 10 and 100 and
            // the MAIN_ALPHA index between 0 and 9.
            if (bgAlpha < BG_ALPHA_MIN || bgAlpha > BG_ALPHA_MAX) {
                bgAlpha = BG_ALPHA_DEFAULT;
            }
            textSize = wsd.getTextSize();
            if (textSize < TEXT_SIZE_SETTING_MIN || textSize > TEXT_SIZE_SETTING_MAX) {
                textSize = TEXT_SIZE_SETTING_DEFAULT;
            }
            groupList = tsd.getGroupList();
            isVisiblePriority = tsd.isVisiblePriority();
            isVisibleDescliption = tsd.isVisibleDescliption();
            isVisibleExecDate = tsd.isVisibleExecDate();
            isVisibleDeadline = tsd.isVisibleDeadline();
        } catch (final Exception e) {
            bgAlpha = BG_ALPHA_DEFAULT;
            textSize = TEXT_SIZE_SETTING_DEFAULT;
            groupList = null;
            isVisiblePriority = true;
            isVisibleDescliption = true;
            isVisibleExecDate = true;
            isVisibleDeadline = true;
        }
        // Values within the same step of ten share an entry; e.g. 85 gives index 7, as 80 does.
        this.alpha = MAIN_ALPHA[(bgAlpha / 10) - 1];
        this.textSizeOffset = textSize - TEXT_SIZE_SETTING_DEFAULT;
    }

    @Override
    Bitmap createBitmap() {
        LogWriter.d(TAG, "createBitmap()");
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        final Bitmap main = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        final Canvas canvas = new Canvas(main);

        // パネル背景描画
        final Bitmap panel = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWtPanel(), opt);
        final NinePatchDrawable npdPanel = new NinePatchDrawable(mWidgetResourceManager.getmResources(),
                panel, panel.getNinePatchChunk(), new Rect(0, 0, panel.getWidth(), panel.getHeight()), null);
        // The nine-patch stretches over the whole bitmap, keeping its borders, drawn with the
        // configured alpha.
        npdPanel.setBounds(0, 0, w, h);
        npdPanel.setAlpha(alpha);
        npdPanel.draw(canvas);
        // The decoded source bitmap is recycled once drawn; the canvas keeps the drawn pixels.
        panel.recycle();

        // ヘッダー描画
        final String headLabel = context.getString(R.string.label_appwidget_todo_head);
        final Bitmap headIcon = BitmapFactory.decodeResource(mWidgetResourceManager.getmResources(),
                mWidgetResourceManager.getmWtHeaderIcon(), opt);
        final float hiw = headIcon.getWidth();
        // Centers icon, gap and label as one group, with the label starting after the icon and the
        // gap.
        final float hx = w / 2 - (hiw + paintHeader.measureText(headLabel) + HEAD_TEXT_OFFSET_LEFT * den) / 2;
        canvas.drawBitmap(headIcon, hx, HEAD_ICON_OFFSET_TOP * den, paintHeader);
        canvas.drawText(headLabel, hx + hiw + HEAD_TEXT_OFFSET_LEFT * den, HEAD_TEXT_OFFSET_TOP * den, paintHeader);

        // ToDo描画
        final float left = OFFSET_LEFT * den;
        final float right = w - OFFSET_LEFT * den;
        canvas.clipRect(new RectF(left, headH, right, h - OFFSET_BOTTOM * den));
        final float titleH = paintTitle.getFontSpacing();
        final float subH = paintSub.getFontSpacing();
        // dy is the running baseline: it starts at the header's bottom and moves down one font
        // spacing before each line.
        float dy = headH;
        final List<TodoData> todoList = ContentReaderTodo.getTodoData(context, groupList);
        for (final TodoData todo : todoList) {
            dy += titleH;
            String title = todo.getTitle() == null ? "" : todo.getTitle();
            if (isVisiblePriority && todo.getPriority() > 0) {
                final StringBuilder stars = new StringBuilder();
                // The priority is truncated to an int star count; e.g. 3 puts three stars before
                // the title.
                for (int i = 0; i < (int) todo.getPriority(); i++) {
                    stars.append('★');
                }
                title = stars + " " + title;
            }
            canvas.drawText(fit(title, paintTitle, right - left), left, dy, paintTitle);

            final StringBuilder dates = new StringBuilder();
            if (isVisibleExecDate && todo.getExecutionDate() != null) {
                // The execution date comes first, followed by two spaces, then the deadline, each
                // after its tag.
                dates.append(context.getString(R.string.tag_execution_date)).append(' ')
                        .append(dateFormat.format(todo.getExecutionDate())).append("  ");
            }
            if (isVisibleDeadline && todo.getContractDate() != null) {
                dates.append(context.getString(R.string.tag_contract_date)).append(' ')
                        .append(dateFormat.format(todo.getContractDate()));
            }
            // The date line takes space only if at least one date is shown.
            if (dates.length() > 0) {
                dy += subH;
                canvas.drawText(fit(dates.toString(), paintSub, right - left), left, dy, paintSub);
            }
            if (isVisibleDescliption && todo.getContent() != null && todo.getContent().length() > 0) {
                dy += subH;
                canvas.drawText(fit(todo.getContent(), paintSub, right - left), left, dy, paintSub);
            }
            // A 3dp gap separates items; once dy passes the bitmap height, the loop stops without
            // drawing a divider.
            dy += 3 * den;
            if (dy > h) {
                break;
            }
            canvas.drawLine(left, dy, right, dy, paintDivider);
        }
        return main;
    }

    /**
     * 改行を空白にし、幅に収まるまで末尾を削る
     */
    private static String fit(String text, final Paint paint, final float width) {
        // Carriage returns are removed and line feeds become spaces, so each field draws on a
        // single line.
        text = text.replaceAll("\r", "").replaceAll("\n", " ");
        // Drops the last character until the text fits; e.g. a title measuring 300px in a 280px
        // width loses characters one at a time, with no ellipsis added.
        while (paint.measureText(text) > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
