/*
 * Caches the default display's size in pixels and its density in static fields; initDisplayUtil
 * must run once with a Context before the getters, which otherwise return 0x0 and 0.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

    private static final String TAG = DisplayUtil.class.getSimpleName();
    
    private static Point mPoint = new Point();
    private static float mDensity = 0;
    public static void initDisplayUtil(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        dp.getMetrics(displayMetrics);
        mPoint.x = dp.getWidth();
        mPoint.y =  dp.getHeight();
        mDensity = displayMetrics.density;
    }
    
    public static Point getDisplaySize(){
        // Returns the cached Point itself, so a caller that changes its x or y changes what every
        // later caller sees.
        return mPoint;
    }
    
    public static float getDensity(){
        return mDensity;
    }

}
