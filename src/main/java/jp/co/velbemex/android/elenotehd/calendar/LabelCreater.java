/*
 * Abstract base for label creators that place calendar items on a view. It keeps the view's time
 * range, contexts, root view and resources. At construction it derives pixel sizes for list rows,
 * dates and labels from the display's scaledDensity and the user's text-size setting. Subclasses
 * implement createCalPosition for each item and stopThreadCallback for when drawing ends.
 * drawCashList is exposed to other code through getDrawCashList.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;

public abstract class LabelCreater {

	protected Calendar startTime;
	protected Calendar endTime;
	protected Context context;
	protected ViewGroup root;
	protected AbsoluteLayout frame;
	protected int LIST_HEIGHT = 95;
	protected int DATE_HEIGHT = 22;
	protected int LABEL_HEIGHT = 24;
	protected int LABEL_TEXTSIZE = 10;
	protected List<DrawCashData> drawCashList = new ArrayList<DrawCashData>();
	protected Context resourceContext;

	protected static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	protected static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	protected static final LinearLayout.LayoutParams layout
	= new LinearLayout.LayoutParams(WC,WC);

	protected double planWidth;
	protected int planHeight;

	protected CalendarResources calendarResources;

	public LabelCreater(Context C,ViewGroup root,Calendar StartTime,Calendar EndTime,Context resourceContext,CalendarResources calendarResources)
	{

		startTime = StartTime;
		endTime = EndTime;
		context = C;
		this.root = root;
		this.resourceContext = resourceContext;
		this.calendarResources = calendarResources;

		// C must be an Activity; any other Context makes these casts throw ClassCastException.
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity)C).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		//アプリケーションからデザインマネージャを取得しテキストサイズの変化率を計算する
		EleNoteApplication app = (EleNoteApplication)((Activity)C).getApplication();
		DesignManager design = app.getDesignManager(C);

		//設定値12を基準とした相対値を求める
		LABEL_TEXTSIZE = design.getCurrentData().getSettingData().getText_size() + 2;	//文字サイズ2つ分空ける
		// The ratio is 0 when the setting is 10. For example, a setting of 14 gives a text size of
		// 16 and a ratio of 0.5, so with a scaledDensity of 2 the list height is 95*2=190, then
		// 190+95=285.
		float temp = ((float)(LABEL_TEXTSIZE - 12) / 8);
		//元の大きさに変化率を掛ける
		LIST_HEIGHT = (int)(LIST_HEIGHT * metrics.scaledDensity);

		LIST_HEIGHT = (int)(LIST_HEIGHT + (LIST_HEIGHT * temp));
		DATE_HEIGHT = (int)(DATE_HEIGHT * metrics.scaledDensity);
		// This must run before the next line: it uses the unscaled text size. With a text size of
		// 16 and a density of 2, the label height is 36 and the text size becomes 32.
		LABEL_HEIGHT = (int)((LABEL_TEXTSIZE +2) * metrics.scaledDensity);
		LABEL_TEXTSIZE = (int)(LABEL_TEXTSIZE * metrics.scaledDensity);
	}

	/**
	 * Per-item layout record that starts out not laid out; being an inner class, each instance
	 * belongs to one LabelCreater.
	 */
	public class DrawCashData{

		public CalendarData calData;
		public int duration;
		public Calendar startDate;
		public Calendar endDate;
		public View view;
		public AbsoluteLayout.LayoutParams params;
		public boolean isLayout;
		public int weekcount;
		public int width;

		public int x;
		public int y;

		public DrawCashData()
		{
			isLayout = false;
		}
	}

	/**
	 * Returns the live list itself, so callers' changes affect this creator's list.
	 */
	public List<DrawCashData> getDrawCashList()
	{
		return drawCashList;
	}

	/**
	 * Called once per calendar item to place it within the range held in startTime and endTime.
	 */
	public abstract boolean createCalPosition(CalendarData calendarData ,Calendar startDate,Calendar endDate,int weekcount);
	public abstract void stopThreadCallback(long viewTime);
}
