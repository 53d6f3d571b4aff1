/*
 * Shared base for the widget providers: a subclass supplies only its widget code, and the kind
 * digit of that code (code & 0xF00) selects both the WidgetUpdater that draws the bitmap and the
 * layout and screen number sent to DummyActivity on tap. createUpdater and createViews are static
 * so that AppWidgetUpdate can redraw widgets outside a provider callback. onUpdate goes through
 * the same pair.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import jp.co.velbemex.android.elenotehd.DummyActivity;
import jp.co.velbemex.android.elenotehd.R;

/**
 * ウィジェットの共通処理
 * ウィジェットコードの種別（0x100 月、0x200 週、0x300 日、0x400 ToDo）に応じた画像を描いて表示し、
 * タップされたらその種別の画面でアプリを起動する。
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

	/**
	 * @return ウィジェットコード
	 */
	abstract int getAppWidgetCode();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every id passed in gets the same views, because they are built once from this provider's
		// code.
		appWidgetManager.updateAppWidget(appWidgetIds, createViews(context));
	}

	/**
	 * ウィジェットの表示を作る
	 */
	RemoteViews createViews(Context context) {
		int widgetCode = getAppWidgetCode();
		return createViews(context, widgetCode, createUpdater(context, widgetCode));
	}

	/**
	 * ウィジェットコードの種別に応じた描画クラスを作る
	 */
	static WidgetUpdater createUpdater(Context context, int widgetCode) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Anything but landscape, including an undefined orientation, counts as portrait.
		boolean isPortlate = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		// Only the kind digit is used; e.g. code 0x203 gives 0x203 & 0xF00 = 0x200, which selects
		// a weekly updater.
		switch (widgetCode & 0xF00) {
		case 0x100:
			return WidgetUpdater.createMonthly(context, dm.density, isPortlate, widgetCode, dm.widthPixels);
		case 0x200:
			return WidgetUpdater.createWeekly(context, dm.density, isPortlate, widgetCode);
		case 0x300:
			return WidgetUpdater.createDaily(context, dm.density, isPortlate, widgetCode);
		default:
			return WidgetUpdater.createTodo(context, dm.density, isPortlate, widgetCode);
		}
	}

	/**
	 * updaterの描いた画像と、タップで種別の画面を開くインテントを持つ表示を作る
	 */
	static RemoteViews createViews(Context context, int widgetCode, WidgetUpdater updater) {
		int layout;
		// 起動する画面（DummyActivityのwidget_call_act）
		int callAct;
		switch (widgetCode & 0xF00) {
		case 0x100:
			layout = R.layout.widget_monthly;
			callAct = 1;
			break;
		case 0x200:
			layout = R.layout.widget_weekly;
			callAct = 2;
			break;
		case 0x300:
			layout = R.layout.widget_daily;
			callAct = 3;
			break;
		default:
			layout = R.layout.widget_todo;
			callAct = 4;
			break;
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		views.setImageViewBitmap(R.id.widget_image, updater.createBitmap());

		Intent intent = new Intent(context, DummyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("START_KIND", "widget");
		intent.putExtra("widget_call_act", callAct);
		// The widget code is the request code because extras do not make intents distinct: with
		// one shared code, FLAG_UPDATE_CURRENT would let the last widget's widget_call_act
		// overwrite the others'.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
		return views;
	}
}
