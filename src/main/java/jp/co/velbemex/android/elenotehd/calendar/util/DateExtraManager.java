/*
 * Renders small rokuyo-name and week-number label bitmaps once, in the constructor, and then
 * places them on ImageViews inside a calendar's date panels. The constructor reads the display
 * settings, picks the label colour and fills rokuyoBitmaps and weekNumbers. The drawWeekNum and
 * drawRokuyo overloads walk dates from startTime up to endTime. Each date's day offset from
 * startTime is turned into a panel id in a one- or two-dimensional grid, and the work is handed to
 * drawWeek or drawRokuyo. Those two post the bitmap change through handler, so every view update
 * runs in posting order. startTime is the origin for every offset, including the index into
 * weekNumbers.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.appwidget.DateUtil.Rokuyo;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

public class DateExtraManager {
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000, which still fits in an int.
	 */
	public static final int		MS_OF_DAY = 1000 * 60 * 60 * 24;
	private static final int	NUMBER_OF_DAY_WEEK =7;
	private final int			WEEK_NUM_ORDER = 1;
	private final int			ROKUYO_ORDER = 0;
	private final int			OVER_ICON_ORDER = 2;
	/**
	 * These are instance fields compared against the type argument; the constructor only checks
	 * TYPE_DAILY.
	 */
	public int TYPE_MONTHLY = 0;
	public int TYPE_WEEKLY = 1;
	public int TYPE_DAILY = 2;
	
	
	/** 描画用のリソース（画像・色）を取得するContext */
	Context				resourceContext;

	/** UI ThreadにImageを表示させるためのhandler */
	final Handler		handler = new Handler();
	
	
	/**
	 * Used to create views and to look up Rokuyo; the constructor casts it to Activity, so it must
	 * be one.
	 */
	private final Context context;
	
	/**
	 * セッティングから取得した週の始まりの曜日と表示設定
	 * */
	private final int	firstDayOfWeek;
	private final boolean isVisibleWeek;
	private final boolean isVisibleRokuyo;
	private final ViewGroup parent;
	private final int type;
	private final Calendar startTime;
	private final Calendar endTime;
	
	/** 各種マークを全く表示しないという白のイメージID */
	final int			eventImageIdBlank;
	
	/** 各種マークのイメージID */
	final int			eventImageId;
	
	/** 旧6曜のラベル名 */
	String[]			rokuyo;
	
	/** 旧6曜のラベルBitmap */
	Bitmap[]			rokuyoBitmaps = new Bitmap[6];
	
	/** 週のラベルBitmap */
	Bitmap[]			weekNumbers = new Bitmap[6];

	
	// コンストラクタ
	public DateExtraManager(Context context, Context resourceContext, ViewGroup parent, int type, Calendar startTime, Calendar endTime) {
		// Throws ClassCastException unless context is an Activity whose application is an
		// EleNoteApplication.
		EleNoteApplication application = (EleNoteApplication) (((Activity)context).getApplication());
		DesignManager designManager = application.getDesignManager(context);
		firstDayOfWeek = designManager.getCurrentData().getSettingData().getStart_week();
		isVisibleWeek = designManager.getCurrentData().getSettingData().isVisibleWeek();
		isVisibleRokuyo = designManager.getCurrentData().getSettingData().isVisibleRokuyo();
		this.context = context;
		this.resourceContext = resourceContext;
		this.parent = parent;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		
		Resources res = resourceContext.getResources();
		// Both icons are looked up by name in resourceContext's package; getIdentifier returns 0
		// when no such drawable exists.
		eventImageIdBlank = res.getIdentifier("cm_event_overflow_blank", "drawable", resourceContext.getPackageName());
		eventImageId = res.getIdentifier("cm_event_overflow", "drawable", resourceContext.getPackageName());
		
		// Labels come from the app's own resources, not resourceContext; rokuyoBitmaps has six
		// slots, so a longer array overflows at the loop below.
		rokuyo = context.getResources().getStringArray(R.array.label_rokuyo);
		
		// Mid grey is kept for every type except TYPE_DAILY.
		int rokuyoColor = Color.rgb(128, 128, 128);
		
		if (type == TYPE_DAILY) {
			//デイリーの場合だけ6曜の文字色をリソースまたは背景色から決める
			int colorId = res.getIdentifier("ROKUYO_TEXT", "color", resourceContext.getPackageName());
			if (colorId != 0) {
				//colorリソースに定数が定義されていた場合は　その値を利用
				rokuyoColor = res.getColor(colorId);
			} else {
				//colorリソースの指定がない場合
				//背景色と正反対の色でテキストを表示
				int id = res.getIdentifier("ca_headermaintab_2", "drawable", resourceContext.getPackageName());
				Bitmap bmp = BitmapFactory.decodeResource(resourceContext.getResources(), id);
			
				// The label colour is derived from the centre pixel of the header tab image.
				rokuyoColor = bmp.getPixel(bmp.getWidth()/2, bmp.getHeight()/2);
				
				int max = Math.max(Color.red(rokuyoColor), Color.green(rokuyoColor));
				max = Math.max(max, Color.blue(rokuyoColor));
				int min = Math.min(Color.red(rokuyoColor), Color.green(rokuyoColor));
				min = Math.min(min, Color.blue(rokuyoColor));
	
				// 最大値と最小値の和から補色を求め、さらに反転する
				rokuyoColor = Color.rgb(max + min - Color.red(rokuyoColor), max + min - Color.green(rokuyoColor), max + min - Color.blue(rokuyoColor));
				// The two steps together add 255 - max - min to each channel, e.g. (200,100,50):
				// complement (50,150,200), inverted (205,105,55).
				rokuyoColor = Color.rgb(255 - Color.red(rokuyoColor), 255 - Color.green(rokuyoColor), 255 - Color.blue(rokuyoColor));
			}
			
		}
		
		Paint paint1 = new Paint();
		paint1.setTextSize(16);
		paint1.setColor(rokuyoColor);
		
		paint1.setAntiAlias(true);
		// With right alignment, drawing at x=38 puts each label against the right edge of its
		// 38x19 bitmap, on baseline y=15.
		paint1.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < rokuyo.length; i++) {
			// ARGB_4444 keeps an alpha channel, so the area around the text stays transparent.
			Bitmap bitmap = Bitmap.createBitmap(38, 19, Bitmap.Config.ARGB_4444);
			Canvas canvasMain = new Canvas(bitmap);
			canvasMain.drawText(rokuyo[i], 38, 15, paint1);
			rokuyoBitmaps[i] = bitmap;
		}
		
		Paint paint2 = new Paint();
		paint2.setTextSize(16);
		paint2.setColor(Color.RED);
		
		paint2.setAntiAlias(true);
		paint2.setTextAlign(Paint.Align.RIGHT);
		
		
		// Monday-first weeks with seven minimal days make week 1 the first full Monday-to-Sunday
		// week of the year; days before it count in the previous year's last week.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(7);	// 週番号は月曜始まりで数える
		calendar.setTimeInMillis(startTime.getTimeInMillis());
		
		// 最初の月曜日までの日数
		int diff = 2 - startTime.get(Calendar.DAY_OF_WEEK);
		// MONDAY is 2, so a Wednesday (4) gives -2, which wraps to 5, the next Monday; Sunday
		// gives 1 and Monday gives 0.
		if (diff < 0) {
			diff = 7 + diff;
		}
		calendar.add(Calendar.DAY_OF_MONTH, diff);
		
		// Entry i is the week number of the i-th Monday on or after startTime, matching drawWeek's
		// index of days-since-startTime / 7.
		for (int i = 0; i < weekNumbers.length; i++) {
			int startWeekIndex = calendar.get(Calendar.WEEK_OF_YEAR);
			Bitmap bitmap = Bitmap.createBitmap(38, 19, Bitmap.Config.ARGB_4444);
			Canvas canvasMain = new Canvas(bitmap);
			canvasMain.drawText(String.valueOf(startWeekIndex), 38, 15, paint2);
			
			weekNumbers[i] = bitmap;
			
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		
	}
	

	// --------------------------------------------------------------
	//
	// カレンダー上に幾つかの日付付加情報を描画する処理
	//
	// ---------------------------------------------------------------
	/** カレンダーの横幅分の週ラベルを描画する。ただしカレンダーの始まりが月曜日のときだけ。 */
	public void drawWeekNum(final ViewGroup root, final int headerWeekId, final int markerViewId) {
		if (!isVisibleWeek) {
			return;
		}
		// Nothing is drawn unless the range itself starts on a Monday.
		if (startTime.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ImageView img = (ImageView) root.findViewById(markerViewId);
					if (img == null) {
						// With no existing marker, a fresh labelled ImageView with that id is
						// built inside a new vertical LinearLayout.
						LinearLayout layout = new LinearLayout(context);
						ImageView weekImage = new ImageView(context);
						
						weekImage.setId(markerViewId);
						drawWeek(weekImage, startTime);
						layout.addView(weekImage);
						layout.setOrientation(LinearLayout.VERTICAL);
					} else {
						// An existing marker is replaced at the same child index, so the view
						// keeps its position among its siblings.
						ViewGroup imgParent = ((ViewGroup)img.getParent());
						int index = imgParent.indexOfChild(img);
						imgParent.removeView(img);
						ImageView weekImage = new ImageView(context);
						
						weekImage.setId(markerViewId);
						drawWeek(weekImage, startTime);
						imgParent.addView(weekImage, index);
						imgParent.invalidate();
					}
				}
			});
		}
	}

	/**
	 * 期間内の各月曜日の日付パネルに週ラベルを描画する。
	 */
	public void drawWeekNum(int dateLayouts[][], int markerViewId) {
		if (!isVisibleWeek) {
			return;
		}
		// Cloning keeps startTime unchanged; setting MONDAY moves to the Monday of the week
		// defined by firstDayOfWeek, e.g. a Sunday start with Sunday-first weeks gives the next
		// day.
		Calendar dummyStartTime = (Calendar)(this.startTime.clone());
		dummyStartTime.setFirstDayOfWeek(this.firstDayOfWeek);
		dummyStartTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		int dummyCnt = 0;
		while (dummyStartTime.getTimeInMillis() < this.endTime.getTimeInMillis()) {
			int diff = PlanBarSet.getSimpleDateDiff(startTime, dummyStartTime);
			int dayOfWeek = diff % 7;
			// dateLayouts is a grid of view ids with one row per week, e.g. diff 8 gives row 1,
			// column 1.
			int weekCnt = diff / 7;
			LinearLayout datePanel = (LinearLayout) this.parent.findViewById(dateLayouts[weekCnt][dayOfWeek]);
			ImageView img = (ImageView)datePanel.findViewById(markerViewId);
			// The loop then steps a week at a time, so only Monday panels get a label.
			drawWeek(img, dummyStartTime);
			dummyStartTime.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK);
			dummyCnt++;
		}
	}
	
	/**
	 * 期間内の各月曜日の日付パネル（一列）に週ラベルを描画する。
	 */
	public void drawWeekNum(int dateLayouts[], int markerViewId) {
		if (!isVisibleWeek) {
			return;
		}
		Calendar dummyStartTime = (Calendar)(this.startTime.clone());
		dummyStartTime.setFirstDayOfWeek(this.firstDayOfWeek);
		dummyStartTime.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		int dummyCnt = 0;
		while (dummyStartTime.getTimeInMillis() < this.endTime.getTimeInMillis()) {
			int diff = PlanBarSet.getSimpleDateDiff(startTime, dummyStartTime);
			// Only the column is used, so every Monday maps into the same single row of panels;
			// the marker is searched in the panel's parent.
			int dayOfWeek = diff % 7;
			LinearLayout datePanel = (LinearLayout) this.parent.findViewById(dateLayouts[dayOfWeek]);
			ImageView img = (ImageView)((ViewGroup)datePanel.getParent()).findViewById(markerViewId);
			drawWeek(img, dummyStartTime);
			dummyStartTime.add(Calendar.DAY_OF_MONTH, NUMBER_OF_DAY_WEEK);
			dummyCnt++;
		}
	}
	
	
	public void drawRokuyo(final ViewGroup root, final int headerWeekId, final int markerViewId) {
		if (!isVisibleRokuyo) {
			return;
		}
		// 現在は何も描画しない
		handler.post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	public void drawRokuyo(int dateLayouts[], int markerViewId) {
		if (!isVisibleRokuyo) {
			return;
		}
		// Unlike the week labels, every day from startTime up to, but not including, endTime gets
		// a rokuyo label.
		Calendar dummyStartTime = (Calendar)(this.startTime.clone());

		while (dummyStartTime.getTimeInMillis() < this.endTime.getTimeInMillis()) {
			int diff = PlanBarSet.getSimpleDateDiff(startTime, dummyStartTime);
			int dayOfWeek = diff % 7;
			LinearLayout datePanel = (LinearLayout) this.parent.findViewById(dateLayouts[dayOfWeek]);
			ImageView img = (ImageView)((ViewGroup)datePanel.getParent()).findViewById(markerViewId);
			drawRokuyo(img, dummyStartTime);
			dummyStartTime.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void drawRokuyo(int dateLayouts[][], int markerViewId) {
		if (!isVisibleRokuyo) {
			return;
		}
		Calendar dummyCal = (Calendar)(this.startTime.clone());
		while (dummyCal.getTimeInMillis() < this.endTime.getTimeInMillis()) {
			int diff = PlanBarSet.getSimpleDateDiff(startTime, dummyCal);
			// Same row/column split as drawWeekNum: days since startTime / 7 picks the week row, %
			// 7 the day.
			int weekCnt = diff / 7;
			int dayOfWeek = diff % 7;

			LinearLayout linearLayout = (LinearLayout) parent.findViewById(dateLayouts[weekCnt][dayOfWeek]);
			ImageView img = (ImageView)linearLayout.findViewById(markerViewId);
			
			drawRokuyo(img, dummyCal);

			dummyCal.add(Calendar.DAY_OF_MONTH, 1);
		}		
	}
	
	// 2つの日付の月の差を計算する
	public static int differenceMonth(Calendar cal1, Calendar cal2){
		 // cal1 is moved in place; the result is cal1's month minus cal2's, e.g. Jan 15 vs Mar 15
		 // gives -2, Mar 15 vs Jan 15 gives 2, equal dates give 0.
		 int diff = 0;
		 if(cal1.before(cal2)){
			 // cal1がcal2以前の場合
			 while(cal1.before(cal2)){
				 cal1.add(Calendar.MONTH, 1);
				 diff--;
			 }
			 return diff;
		 }
		 // Starting at -1 offsets the extra step that goes one month past cal2.
		 diff--;
		 while(!cal1.before(cal2)){
			 cal1.add(Calendar.MONTH, -1);
			 diff++;
		 }
		 return diff;
	}
	
	
	/**
	 * 対象日に注釈事項が有った場合と、無い場合について処理を振り分ける。
	 * 
	 * @param img
	 *            日付部分に大きく配置されているImageView
	 * @param isDraw
	 *            eventがあったか。無い場合は6曜・週番号、またはどちらも表示しない場合は白の画像を表示する
	 * @param currentCal
	 *            処理対象となっている日付のCaldenar
	 */
	public void drawOverIcon(ImageView img, boolean isDraw, Calendar currentCal) {
		
		// eventが有る場合
		if (isDraw) {
			currentCal.get(Calendar.DAY_OF_WEEK);
			final ImageView fImg = img;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					fImg.setImageResource(eventImageId);
					fImg.setScaleType(ImageView.ScaleType.FIT_END);
				}
			});
		} else {
			
			// Records whether any label was posted, so the blank image is used only when neither
			// applies.
			boolean drawFlg = false;
			
			// 6曜を表示
			if (isVisibleRokuyo) {
				drawFlg = true;
				drawRokuyo(img, currentCal);
			}
			
			//週番号を表示
			if (isVisibleWeek && currentCal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				drawFlg = true;
				drawWeek(img, currentCal);
			}
			
			if (!drawFlg) {
				final ImageView fImg = img;
				// それ以外(イベントが無い場合は白の背景色画像が設定される)
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						fImg.setImageResource(eventImageIdBlank);
					}
				});
			}
		}
	}
	
	/**
	 * 指定した Dateの週を描画する。
	 * 
	 * @param img
	 *            対象のImageview
	 * @param currentCal
	 *            現在の処理対象の日付
	 */
	public void drawWeek(final ImageView img, Calendar currentCal) {
		// The copy is needed because callers keep advancing their calendar before the posted
		// runnable runs.
		final Calendar cal = (Calendar) currentCal.clone();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// weekNumbers holds six labels, so dates must lie within 42 days of startTime,
				// e.g. 15 days gives index 2.
				int weekCnt = PlanBarSet.getSimpleDateDiff(startTime, cal) / 7;

				img.setImageBitmap(weekNumbers[weekCnt]);
			}
		});
	}

	/**
	 * 指定した Dateの6曜を描く。 描画(imgに描く), currentCal(currentCalにおける6曜)
	 * 
	 * @param img
	 *            対象のImageview
	 * @param currentCal
	 *            現在の処理対象の日付
	 */
	public void drawRokuyo(final ImageView img, Calendar currentCal) {
		// Cloned for the same reason as in drawWeek, since the caller moves its calendar a day at
		// a time.
		final Calendar cal = (Calendar) currentCal.clone();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The rokuyo lookup itself runs inside the posted runnable, on the handler's
				// thread.
				Rokuyo rok = Rokuyo.getInstance(context);
				int rokuyoIndex = rok.getRokuyoId(cal);
				// データ範囲外の日付(-1)は描画しない
				if (rokuyoIndex >= 0) {
					img.setImageBitmap(rokuyoBitmaps[rokuyoIndex]);
				}
			}
		});
	}

}
