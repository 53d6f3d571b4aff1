/*
 * Base class for the widget drawers. Static factories build the drawer for a widget type with its
 * grid size and record the listener class name of the widget that created it, and each subclass
 * supplies createBitmap.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class WidgetUpdater {

    /**
     * Holds the codes of the four widget types, one for each factory below.
     */
    static final int[] WIDGET_CODE_LIST = {
        Monthly5x4.WIDGET_CODE, Weekly4x2.WIDGET_CODE,
        Daily2x3.WIDGET_CODE, Todo2x3.WIDGET_CODE
        };

    /**
     * Set by the factory that built this updater; it stays null until setWidgetClassName runs.
     */
    private String className;

    /**
     * ウィジェットを作成したリスナークラスの名前を返す。
     *
     * @return 作成したリスナークラスの名前
     */
    String getWidgetClassName() {
        return className;
    }

    /**
     * ウィジェットを作成したリスナークラスの名前をセットする。
     * createMethodから呼び出されるため、あまり気にしない。
     *
     * @param clazzName ウィジェットを作成したウィジェットのリスナークラスの名前
     */
    void setWidgetClassName(String clazzName) {
        className = clazzName;
    }

    public static WidgetUpdater createTodo(Context ctx, float density, boolean isPortlate, int widgetCode) {
        DrawTodo updater;
        switch (widgetCode) {
        case Todo2x3.WIDGET_CODE:
            int cols = 2;
            int rows = 3;
            String className = Todo2x3.class.getName();
            updater = new DrawTodo(ctx, isPortlate, density, cols, rows);
            updater.setWidgetClassName(className);
            break;

        default:
            updater = null;
            break;
        }
        return updater;
    }

    /**
     * widgetCode is never read, so any code gets a daily drawer tagged with Daily2x3's class name.
     */
    public static WidgetUpdater createDaily(Context ctx, float density, boolean isPortlate, int widgetCode) {
        DrawDaily updater = new DrawDaily(ctx, isPortlate, density);
        updater.setWidgetClassName(Daily2x3.class.getName());
        return updater;
    }

    /**
     * Returns a 4x2 weekly updater only for Weekly4x2.WIDGET_CODE, and null for any other code.
     */
    public static WidgetUpdater createWeekly(Context ctx, float density, boolean isPortlate, int widgetCode) {
        WidgetUpdater updater;
        switch (widgetCode) {
        case Weekly4x2.WIDGET_CODE:
            int cols = 4;
            int rows = 2;
            String className = Weekly4x2.class.getName();
            updater = new DrawWeekly(ctx, isPortlate, density, cols, rows);
            updater.setWidgetClassName(className);
            break;

        default:
            updater = null;
            break;
        }
        return updater;
    }

    /**
     * widgetCode is never read. displayWidth is passed through to the drawer, which is tagged with
     * Monthly5x4's class name.
     */
    public static WidgetUpdater createMonthly(Context ctx, float density, boolean isPortlate, int widgetCode,
            int displayWidth) {
        DrawMonthly updater = new DrawMonthly(ctx, isPortlate, density, displayWidth);
        updater.setWidgetClassName(Monthly5x4.class.getName());
        return updater;
    }

    /**
     * Each subclass draws its widget into a bitmap.
     */
    abstract Bitmap createBitmap();

}
