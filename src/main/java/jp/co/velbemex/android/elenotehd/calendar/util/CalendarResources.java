/*
 * Holds one process-wide set of calendar drawing resources, looked up by name in a separate
 * resource package. A caller first passes setContext both the app context and the context whose
 * package supplies the resources. That call loads every typed array and id table and builds a
 * ColorPaletteManager, and each later call reloads them all. Until then every getter returns null
 * or zero.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class CalendarResources {

	/**
	 * Created when the class loads, so getInstance never returns null, but its fields stay empty
	 * until setContext runs.
	 */
	private static CalendarResources instance = new CalendarResources();
	
	private Context resourceContext;
	
	private int[][] mDateFrames;
	private int[][] mDateLayouts;
	private TypedArray cdDayNumImages;
	private TypedArray cdWeekImages;
	private TypedArray dateImages;
	private TypedArray dateHalfImages;
	private TypedArray cmwMonthNumImages;
	private TypedArray cyYearNumImages;
	private ColorPaletteManager colorManager;
	private int dateFrameId;
	
	public void setContext(Context context, Context resourceContext){
		this.resourceContext = resourceContext;
		// The palette reads preferences through context but its arrays through resourceContext, so
		// both must be passed.
		colorManager = new ColorPaletteManager(context,resourceContext);
		init();
	}
	
	public static CalendarResources getInstance(){
		return instance;
	}
	
	private void init(){
		Resources res = resourceContext.getResources();
		// getIdentifier yields 0 when the name is absent from the resource package, and
		// obtainTypedArray is then handed that 0.
		int monthlyImageId = res.getIdentifier("monthly_date_images", "array", resourceContext.getPackageName());
        dateImages = resourceContext.getResources().obtainTypedArray(monthlyImageId);
        
        int halfMonthlyImageId = res.getIdentifier("half_monthly_date_images", "array", resourceContext.getPackageName());
        dateHalfImages = resourceContext.getResources().obtainTypedArray(halfMonthlyImageId);
        
        int cmwMonthNumImageId = res.getIdentifier("cmw_number_month", "array", resourceContext.getPackageName());
        cmwMonthNumImages = resourceContext.getResources().obtainTypedArray(cmwMonthNumImageId);
        
        int cdDayNumImageId = res.getIdentifier("cd_number_day", "array", resourceContext.getPackageName());
        cdDayNumImages = resourceContext.getResources().obtainTypedArray(cdDayNumImageId);
        
        int cdWeekImageId = res.getIdentifier("cd_number_week", "array", resourceContext.getPackageName());
        cdWeekImages = resourceContext.getResources().obtainTypedArray(cdWeekImageId);
        
        int cyYearNumImageId = res.getIdentifier("cy_number_year", "array", resourceContext.getPackageName());
        cyYearNumImages = resourceContext.getResources().obtainTypedArray(cyYearNumImageId);
        
		int viewId;
		// Six week rows by seven day columns, with one-based names: dayPanel2_3 lands at
		// mDateLayouts[1][2]. A missing view name leaves 0 in its slot.
		mDateLayouts = new int[6][7];
		for (int i = 1; i < 7; i++){
			for (int n = 1; n < 8; n++){
				viewId = res.getIdentifier("dayPanel"+i+"_"+n, "id", resourceContext.getPackageName());
				mDateLayouts[i-1][n-1] = viewId;
			}
		}
		int frameId;
		// Same one-based 6x7 mapping as above, built from the dayPanelDummy names.
		mDateFrames = new int[6][7];
		for (int i = 1; i < 7; i++){
			for (int n = 1; n < 8; n++){
				frameId = res.getIdentifier("dayPanelDummy"+i+"_"+n, "id", resourceContext.getPackageName());
				mDateFrames[i-1][n-1] = frameId;
			}
		}
		dateFrameId = res.getIdentifier("week_date_frame", "id", resourceContext.getPackageName());
	}
	
	public ColorPaletteManager getColorManager(){
		return colorManager;
	}
	public int getDateFrameId(){
		return dateFrameId;
	}
	/**
	 * Returns the live table, not a copy, so a caller that writes into it changes what every other
	 * caller sees.
	 */
	public int[][] getmDateFrames(){
		return mDateFrames;
	}
	public int[][] getmDateLayouts(){
		return mDateLayouts;
	}
	public TypedArray getCdDayNumImages(){
		return cdDayNumImages;
	}
	public TypedArray getCdWeekImages(){
		return cdWeekImages;
	}
	public TypedArray getDateImages(){
		return dateImages;
	}
	public TypedArray getDateHalfImages(){
		return dateHalfImages;
	}
	public TypedArray getMonthlyNumberImages(){
		return cmwMonthNumImages;
	}
	public TypedArray getYearNumImages(){
		return cyYearNumImages;
	}
	public Context getResourceContext(){
		return resourceContext;
	}
}
