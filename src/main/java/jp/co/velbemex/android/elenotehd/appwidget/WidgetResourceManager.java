/*
 * Resolves widget colors and drawable resource ids from a design package named in shared
 * preferences, falling back to the app's own package when that package cannot be found. The
 * constructor does every lookup once, by resource name in the chosen package, and stores ids and
 * colors in fields that the getters only return. Event colors are mapped to a slot index by
 * indexOfColor against a base color list from the app's own resources, and that index selects an
 * entry in the design's per-slot arrays of text colors, backgrounds and markers. A "local_" prefix
 * on several array names follows the save_location preference.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

public class WidgetResourceManager {
    private final static String PREF_NAME = "jp.co.velbemex.android.elenotehd.preference";
    private static final String CURRENT_DESIGN_PACKAGE = "appwidget_design";
    private final List<Integer> eventColors;
    /**
     * Base colors read from the app's own resources, never from the design package; indexOfColor
     * returns positions in this list, and those positions index every per-slot design array.
     */
    private List<Integer> eventBaseColors17;
    /**
     * Text color per base-color slot, or null when the design lacks the array, in which case
     * getEventStringColor returns its argument unchanged.
     */
    private List<Integer> eventStringColors;
    private int mWaBodyTodayDrawableId;
    private int mWaBodyDayoffBg;
    private int mWdPanel;
    private int mWdHeaderIcon;
    private int mWwPanel;
    private int mWtPanel;
    private int mWtHeaderIcon;
    private int mWmPanelDrawableId;
    private int mWmEventTodoDoDrawableId;
    private int mWmEventTodoUnDoDrawableId;
    private int mAppwidgetWeekNames;

    /**
     * Package that every getIdentifier lookup uses: the design package, or the app's own after the
     * fallback.
     */
    String currentPackage;
    private Resources mResources;
    private Context resourceContext;
    /**
     * Per-slot drawables, read with getResourceId at the slot chosen by indexOfColor.
     */
    private TypedArray widgetEventBackgroundImages;
    private TypedArray widgetEventMarkerImages;
    private TypedArray widgetDailyEventMarkerImages;
    /**
     * Stays 0 until a matching color resource is found; the getColorTextWidget getters treat 0 as
     * missing.
     */
    private int mTextWidgetDay;
    private int mTextWidgetDayHalf;
    private int mTextWidgetTime;
    private int mTextWidgetRokuyo;



    public WidgetResourceManager(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);

        currentPackage = pref.getString(CURRENT_DESIGN_PACKAGE, "");
        try {
            // On NameNotFoundException both the context and currentPackage switch to the app
            // itself, so later lookups use the app's resources under the app's package name.
            resourceContext	= context.createPackageContext(currentPackage,
                    Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            resourceContext = context;
            currentPackage = context.getPackageName();
        }
        mResources = resourceContext.getResources();
        int eventColorId;
        String localStr = "";
        // Any save_location other than "google" selects the local_ arrays, and localStr carries
        // that prefix to the string-color and drawable array lookups below.
        if (pref.getString("save_location", "google").equals("google")) {
            eventColorId = mResources.getIdentifier("event_colors", "array", currentPackage);
        } else {
            eventColorId = mResources.getIdentifier("local_event_colors", "array", currentPackage);
            localStr = "local_";
        }
        if (eventColorId != 0) {
            int[] colors = mResources.getIntArray(eventColorId);
            eventColors = new ArrayList<Integer>();
            for (int i = 0; i < colors.length; i++) {
                eventColors.add(colors[i]);
            }
        } else {
            eventColors = null;
        }

        int [] eventColorArray17;
        eventBaseColors17 = new ArrayList<Integer>();
        if (pref.getString("save_location", "google").equals("google")) {
            // Read through context rather than resourceContext, so the base list comes from the
            // app even when a design package is active.
            eventColorArray17 = context.getResources().getIntArray(R.array.event_colors17);
        } else {
            eventColorArray17 = context.getResources().getIntArray(R.array.local_event_colors);
        }
        for ( int i = 0; i < eventColorArray17.length; i++) {
            eventBaseColors17.add(eventColorArray17[i]);
        }

        int eventStringId = mResources.getIdentifier(localStr + "event_string_colors", "array", currentPackage);
        if (eventStringId != 0) {
            int[] eventStringColor = mResources.getIntArray(eventStringId);
            eventStringColors = new ArrayList<Integer>();
            for (int i = 0; i < eventStringColor.length; i++) {
                eventStringColors.add(eventStringColor[i]);
            }
        } else {
            eventStringColors = null;
        }

        // These three arrays share the same prefix and are all indexed by the slot from
        // indexOfColor.
        int wEventBackgroundImagesId = mResources.getIdentifier(localStr + "wm_event_bg", "array", currentPackage);
        widgetEventBackgroundImages = mResources.obtainTypedArray(wEventBackgroundImagesId);
        int wEventMarkerImagesId = mResources.getIdentifier(localStr + "wm_event_marker", "array", currentPackage);
        widgetEventMarkerImages = mResources.obtainTypedArray(wEventMarkerImagesId);
        int wDailyEventMarkerImagesId = mResources.getIdentifier(localStr + "wd_event_marker", "array", currentPackage);
        widgetDailyEventMarkerImages = mResources.obtainTypedArray(wDailyEventMarkerImagesId);
        // Each text color is read only when the design defines it; otherwise the field stays 0 and
        // its getter supplies a fixed default.
        int textWidgetDayID = mResources.getIdentifier("TX_WIDGET_DAY", "color", currentPackage);
        if (textWidgetDayID != 0) {
            mTextWidgetDay = mResources.getColor(textWidgetDayID);
        }
        int textWidgetDayHalfID = mResources.getIdentifier("TX_WIDGET_DAY_HALF", "color", currentPackage);
        if (textWidgetDayHalfID != 0) {
            mTextWidgetDayHalf = mResources.getColor(textWidgetDayHalfID);
        }
        int textWidgetTimeID = mResources.getIdentifier("TX_WIDGET_TIME", "color", currentPackage);
        if (textWidgetTimeID != 0) {
            mTextWidgetTime = mResources.getColor(textWidgetTimeID);
        }
        int textWidgetRokuyoID = mResources.getIdentifier("TX_WIDGET_ROKUYO", "color", currentPackage);
        if (textWidgetRokuyoID != 0) {
            mTextWidgetRokuyo = mResources.getColor(textWidgetRokuyoID);
        }
        // Runs last because every lookup in it depends on mResources and currentPackage as settled
        // above.
        initIds();
    }
    /**
     * Ids stay 0 when the design lacks a name, and the getters hand that 0 to callers unchanged.
     */
    private void initIds() {
        mWaBodyTodayDrawableId = mResources.getIdentifier("wa_body_today", "drawable", currentPackage);
        mWaBodyDayoffBg = mResources.getIdentifier("wa_body_dayoff_bg", "drawable", currentPackage);
        mAppwidgetWeekNames = mResources.getIdentifier("appwidget_week_names", "array", currentPackage);
        mWmPanelDrawableId = mResources.getIdentifier("wm_panel", "drawable", currentPackage);
        mWmEventTodoDoDrawableId = mResources.getIdentifier("wm_event_todo_do", "drawable", currentPackage);
        mWmEventTodoUnDoDrawableId = mResources.getIdentifier("wm_event_todo_undo", "drawable", currentPackage);
        mWdPanel = mResources.getIdentifier("wd_panel", "drawable", currentPackage);
        mWdHeaderIcon = mResources.getIdentifier("wd_header_icon", "drawable", currentPackage);
        mWwPanel = mResources.getIdentifier("ww_panel", "drawable", currentPackage);
        mWtPanel = mResources.getIdentifier("wt_panel", "drawable", currentPackage);
        mWtHeaderIcon = mResources.getIdentifier("wt_header_icon", "drawable", currentPackage);
    }

    public int getmWmPanelDrawableId() {
        return mWmPanelDrawableId;
    }

    public int getmWmEventTodoDoDrawableId() {
        return mWmEventTodoDoDrawableId;
    }

    public int getmWmEventTodoUnDoDrawableId() {
        return mWmEventTodoUnDoDrawableId;
    }

    public Resources getmResources() {
        return mResources;
    }
    public int getmWaBodyTodayDrawableId() {
        return mWaBodyTodayDrawableId;
    }

    public int getmWaBodyDayoffBg() {
        return mWaBodyDayoffBg;
    }

    public int getmWdPanel() {
        return mWdPanel;
    }

    public int getmWdHeaderIcon() {
        return mWdHeaderIcon;
    }

    public int getmWwPanel() {
        return mWwPanel;
    }

    public int getmAppwidgetWeekNames() {
        return mAppwidgetWeekNames;
    }

    public int getmWtPanel() {
        return mWtPanel;
    }

    public int getmWtHeaderIcon() {
        return mWtHeaderIcon;
    }

    /**
     * Returns the input color when the design has no string-color array, the slot's text color
     * when a slot is found, and white otherwise; since indexOfColor gives -1 only for an empty
     * base list, the white case needs that list to be empty.
     */
    public int getEventStringColor(int eventColor) {
        int ret = eventColor;
        int colorID = indexOfColor(eventColor);
        if (eventStringColors != null && colorID != -1) {
            ret = eventStringColors.get(colorID);
        } else if (eventStringColors != null) {
            ret = Color.WHITE;
        }

        return ret;
    }
    /**
     * An unmatched color (-1) falls back to slot 0; getResourceId returns 0 when the entry is not
     * a resource.
     */
    public int getWidgetBackgroundResourceId(int colorIndex) {
        int ret = 0;
        colorIndex = indexOfColor(colorIndex);
        if (colorIndex == -1) {
            ret = widgetEventBackgroundImages.getResourceId(0, 0);
        } else {
            ret = widgetEventBackgroundImages.getResourceId(colorIndex, 0);
        }
        return ret;
    }

    /**
     * Same slot rule as the background lookup, applied to the monthly marker array.
     */
    public int getWidgetMarkerResourceId(int colorIndex) {
        int ret = 0;
        colorIndex = indexOfColor(colorIndex);
        if (colorIndex == -1) {
            ret = widgetEventMarkerImages.getResourceId(0, 0);
        } else {
            ret = widgetEventMarkerImages.getResourceId(colorIndex, 0);
        }
        return ret;
    }

    /**
     * Same slot rule again, applied to the daily marker array.
     */
    public int getWidgetDailyMarkerResourceId(int colorIndex) {
        int ret = 0;
        colorIndex = indexOfColor(colorIndex);
        if (colorIndex == -1) {
            ret = widgetDailyEventMarkerImages.getResourceId(0, 0);
        } else {
            ret = widgetDailyEventMarkerImages.getResourceId(colorIndex, 0);
        }
        return ret;
    }

    // Exact match in the base colors, otherwise the closest one by per-channel distance
    private int indexOfColor(int colorID) {
        // The exact match compares the full ARGB value, alpha included; the fallback search below
        // uses only red, green and blue.
        int ret = eventBaseColors17.indexOf(colorID);
        if(ret == -1) {
            // flg holds the per-channel distances of the best candidate so far, with -1 meaning no
            // candidate yet.
            int[] flg = new int[3];
            int[] colorVal = new int[3];
            colorVal[0] = Color.red(colorID);
            colorVal[1] = Color.green(colorID);
            colorVal[2] = Color.blue(colorID);
            flg[0] = -1;
            flg[1] = -1;
            flg[2] = -1;

            int j = 0;
            // j is the candidate's position in the base list and becomes the result when the
            // candidate wins.
            for (Integer color : eventBaseColors17) {
                int min = 0;
                int max = -1;
                int[] eventColorVal = new int[3];
                eventColorVal[0]  = Color.red(color);
                eventColorVal[1] = Color.green(color);
                eventColorVal[2] = Color.blue(color);

                // Finds the index of the candidate's largest channel and stores it in min; on ties
                // the first such channel is kept because the comparison is strict.
                int i = 0;
                for(int temp: eventColorVal) {
                    if (max < temp) {
                        max = temp;
                        min = i;
                    }
                    i++;
                }

                // A candidate replaces the current best only if it is strictly closer on every
                // channel: its largest channel is tested here and flgCount counts the other two,
                // so ties keep the earlier entry. The first candidate always passes since all flg
                // are -1. Example: for target (200,50,50), (255,0,0) is taken first with distances
                // (55,50,50), then (180,60,60) wins with (20,10,10), while (0,0,255) fails on blue
                // because 205 is not below 10.
                if(flg[min] == -1 || Math.abs(colorVal[min] - eventColorVal[min]) < flg[min]) {

                    int flgCount = 1;
                    for(int i2 = 0; i2 < 3; i2++) {
                        if (i2 != min && (flg[i2] == -1 || Math.abs(colorVal[i2] - eventColorVal[i2]) < flg[i2])) {
                            flgCount++;
                        }
                    }
                    if (flgCount == 3) {
                        ret = j;
                        for (int i2 = 0; i2 < 3; i2++) {
                            flg[i2] = Math.abs(colorVal[i2] - eventColorVal[i2]);
                        }
                    }
                }

                j++;
            }
        }
        return ret;
    }

    /**
     * A field of 0 means the color was not found, so the fixed fallback is used; a design color
     * whose value is exactly 0 also gets the fallback.
     */
    public int getColorTextWidgetDay() {
        return  mTextWidgetDay == 0 ? Color.argb(255, 51, 51, 51): mTextWidgetDay;
    }
    public int getColorTextWidgetDayHalf() {
        return  mTextWidgetDayHalf == 0 ? Color.argb(255, 170, 170, 170) : mTextWidgetDayHalf;
    }
    public int getColorTextWidgetTime() {
        return  mTextWidgetTime == 0 ? Color.argb(255, 62, 77, 101): mTextWidgetTime;
    }
    public int getColorTextWidgetRokuyo() {
        return  mTextWidgetRokuyo == 0 ? Color.argb(255, 84, 81, 89): mTextWidgetRokuyo;
    }
}
