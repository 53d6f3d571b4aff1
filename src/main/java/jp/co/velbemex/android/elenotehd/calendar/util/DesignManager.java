/*
 * Keeps the list of calendar views and switches which one is shown inside a ViewFlipper. The list
 * combines the rows of a local CalendarViews table with installed add-on packages matched by name.
 * init rebuilds viewList and picks currentViewIndex from the saved preference, and
 * getCurrentDesign then derives resourceContext and designInflater from the current entry's
 * package. Flip callbacks and the selection dialog move currentViewIndex, save the choice, and
 * call changeView or changeRefill, which start the entry as a child activity through the
 * ActivityGroup's LocalActivityManager and place its decor view in the flipper. Static helpers
 * build a package-picker dialog that fills an EditText.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.adapter.PackageAdapter;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class DesignManager implements OnFlipListener {
	/**
	 * Preference key for the id of the selected entry; addActivity, the flip handlers and the
	 * dialog write it, and init reads it to choose currentViewIndex.
	 */
	private static final String CURRENT_CALENDAR_VIEW = "current_calendar_view";

	/**
	 * Preference key for the selected entry's package; init consults it only for add-on entries,
	 * whose ids are reassigned on every init and so can shift.
	 */
	private static final String CURRENT_CALENDAR_VIEW_PACKAGE = "current_calendar_view_package";

	/**
	 * Fallback package when a design package lacks the month or week layout, and the entry that
	 * the picker dialog labels with the default group name.
	 */
	private static final String DEFAULT_DESIGN_PACKAGE = "jp.co.velbemex.android.elenotehd";

	private final Context applicationContext;

	/**
	 * Either a package context created for a design package, so its resources and layouts are
	 * reachable, or applicationContext itself.
	 */
	private Context resourceContext;

	private String currentDesignPackage;

	private LayoutInflater designInflater;

	/**
	 * Order is database rows by _id, then add-on packages in package-manager order;
	 * currentViewIndex indexes this list and is reset to 0 by each init.
	 */
	private List<CalendarView> viewList;
	private Cursor calendarViews;

	/**
	 * Incremented before each launch and added to DUMMY_UNIQUE_VALUE to form the activity id, so
	 * every start gets a fresh id; the first launch uses "10002".
	 */
	private int activityCount = 1;

	private static final int DUMMY_UNIQUE_VALUE = 10000;

	private int currentViewIndex = 0;

	/**
	 * Sent to the started activity as selectDate millis, so it must be set through setNowCal
	 * before addActivity runs.
	 */
	private Calendar nowCal;
	
	private ViewFlipper viewChangeFlipper;

	/** 表示しているカレンダービュー変更アニメーション用 */
	private AnimationHelper animHelper;

	/** 親のアクティビティグループ */
	private LocalActivityManager lam;

	/** プリファレンス情報 */
	private final SharedPreferences pref;
	private static final String PREF_NAME = "jp.co.velbemex.android.elenotehd.preference";

	/**
	 * init also uses VIEW_TYPE_MONTH (1) as the default stored view id, so with no saved choice
	 * the row whose _id is 1 becomes current.
	 */
	public static final int VIEW_TYPE_MONTH = 1;
	public static final int VIEW_TYPE_WEEK = 2;
	public static final int VIEW_TYPE_DAILY = 3;
	public static final int VIEW_TYPE_YEAR = 4;

	public Calendar getNowCal() {
		return nowCal;
	}

	public void setNowCal(Calendar nowCal) {
		this.nowCal = nowCal;
	}

	/**
	 * カレンダービュー一覧の更新
	 */
	public void reloadCalendarViews() {
		// Captured before init replaces viewList, so the running activity's actId can be carried
		// over to the matching new entry.
		CalendarView currentView = getCurrentData();
		init();

		int newCurrentId = 0;

		// Entries whose package contains "agediary" match on package alone, since their ids are
		// renumbered by init; database entries must match both package and id. newCurrentId stays
		// 0 when nothing matches.
		for (CalendarView mainView : viewList) {
			if(mainView.getPackageName().equals(currentView.getPackageName())){
				if(mainView.getPackageName().indexOf("agediary") != -1){
					mainView.actId = currentView.actId;
					newCurrentId = mainView.id;
				}else{
					if(mainView.getId() == currentView.getId()){
						mainView.actId = currentView.actId;
						newCurrentId = mainView.id;
					}
				}
			}
		}
		
		// Keeps only the displayed decor view and retags it with the new id, so later tag lookups
		// in changeView and changeRefill still find it.
		View backup = null; 
		if(viewChangeFlipper != null){
			backup = viewChangeFlipper.getCurrentView();
		}
		
		if(backup != null){
			backup.setTag(newCurrentId + "");
			// Animations are cleared so removing and re-adding the kept view does not animate.
			viewChangeFlipper.setOutAnimation(null);
			viewChangeFlipper.setInAnimation(null);
			
			viewChangeFlipper.removeAllViews();
			
			viewChangeFlipper.addView(backup);
			viewChangeFlipper.setDisplayedChild(0);
		}
		
	}

	/**
	 * lam is set only for an ActivityGroup context, and addActivity needs it to launch anything;
	 * init must run before getCurrentDesign, which reads getCurrentData.
	 */
	public DesignManager(Context context) {

		applicationContext = context;

		lam = null;
		if (context instanceof ActivityGroup) {
			lam = ((ActivityGroup) context).getLocalActivityManager();
		}

		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		init();

		getCurrentDesign();
	}

	public synchronized void init() {

		ContentDBHelper dbHelper = new ContentDBHelper(applicationContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// save_location, defaulting to "google", chooses both which table rows are read and which
		// calendar provider URI is queried.
		String saveLocation = pref.getString("save_location", "google");
		calendarViews = db.query("CalendarViews", null,
				"save_location=?", new String[] { saveLocation }, null, null, "_id");

		viewList = new ArrayList<CalendarView>();
		CalendarView mainView = null;

		String save_location = pref.getString("save_location", "google");
		Cursor cursor = null;
		Uri calUri;

		// Build.VERSION.SDK is a string; below API level 8 the calendar provider used the older
		// "calendar" authority.
		int ver = Integer.parseInt(Build.VERSION.SDK);
		if(save_location.equals("google")){
			if (ver < 8) {
				calUri = Uri.parse("content://calendar/calendars");
			} else {
				calUri = Uri.parse("content://com.android.calendar/calendars");
			}
		}else{
			calUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
		}

		// Tracks the largest _id so add-on entries get ids above every database row; rows 1, 2 and
		// 5 give add-ons 6, 7 and so on.
		int maxid = 0;

		currentViewIndex = 0;

		if (calendarViews != null) {
			while (calendarViews.moveToNext()) {

				int view_id = calendarViews.getInt(calendarViews.getColumnIndex("_id"));
				
				maxid = (view_id > maxid) ? view_id : maxid;

				boolean isVisibleTodo = false;

				if(calendarViews.getInt(calendarViews.getColumnIndex("isVisibleTodo")) == 1){
					isVisibleTodo = true;
				}

				mainView = new CalendarView(view_id, 0, isVisibleTodo);
				mainView.setViewName(calendarViews.getString(calendarViews.getColumnIndex("calendar_name")));
				mainView.setExtendsMonth(calendarViews.getInt(calendarViews.getColumnIndex("extends_monthly")));
				mainView.setPackageNameM(calendarViews.getString(calendarViews.getColumnIndex("monthly_view_package")));
				mainView.setPackageNameW(calendarViews.getString(calendarViews.getColumnIndex("weekly_view_package")));
				mainView.setPackageNameD(calendarViews.getString(calendarViews.getColumnIndex("daily_view_package")));

				// For each view, loads the calendar ids linked to it, then asks the calendar
				// provider for each calendar's access level.
				cursor = db.query("CalendarsWithView", null,
						"view_id=" + mainView.getId() + " and save_location=?",
						new String[] { save_location }, null, null, null);

				List<CalendarGroup> groupList = new ArrayList<CalendarGroup>();
				ColumnNameManager columnNameManager = new ColumnNameManager(applicationContext);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						CalendarGroup group = new CalendarGroup();
						group.setId(cursor.getInt(cursor.getColumnIndex("calendar_id")));

						String selection = "_id="+group.getId();
						Cursor groupCursor = applicationContext.getContentResolver().query(
										calUri,
										columnNameManager.getGroupTable().COLUMN_STRINGS,
										selection,
										null,
										null);
						if (groupCursor != null) {
							if (groupCursor.moveToNext()){
								// アクセスレベルの列
								group.setAccess_level(groupCursor.getInt(3));
							}
							groupCursor.close();
						}

						groupList.add(group);
					}
					cursor.close();
				}

				mainView.setGroupList(groupList);
				viewList.add(mainView);

				// The current entry receives the host activity's window; if no id matches,
				// currentViewIndex stays 0.
				if(pref.getInt(CURRENT_CALENDAR_VIEW, VIEW_TYPE_MONTH) == mainView.id){
					currentViewIndex = viewList.size()-1;
					viewList.get(currentViewIndex).setWindow(((Activity)applicationContext).getWindow());
				}
			}
			calendarViews.close();
		}

		db.close();

		PackageManager manager = applicationContext.getPackageManager();

		List<ApplicationInfo> list = manager.getInstalledApplications(0);
		// Add-ons start at maxid + 1; on a package match below, a later add-on can take
		// currentViewIndex from a database row chosen earlier, since the last match wins.
		maxid++;
		for (ApplicationInfo info : list) {
			// A substring match, so any installed package whose name contains this text becomes an
			// entry labelled by the package manager.
			if (info.packageName.indexOf("jp.co.velbemex.android.elenotehd.calendarview.agediary") != -1) {
				mainView = new CalendarView(maxid, 0, false);
				mainView.setViewName(info.loadLabel(manager).toString());
				mainView.setPackageName(info.packageName);
				maxid++;
				viewList.add(mainView);
				if(pref.getInt(CURRENT_CALENDAR_VIEW, VIEW_TYPE_MONTH) == mainView.id){
					currentViewIndex = viewList.size()-1;
					viewList.get(currentViewIndex).setWindow(((Activity)applicationContext).getWindow());
				}else{
					if(pref.getString(CURRENT_CALENDAR_VIEW_PACKAGE, "").equals(mainView.packageName)){
						currentViewIndex = viewList.size()-1;
						viewList.get(currentViewIndex).setWindow(((Activity)applicationContext).getWindow());
					}
				}
			}
		}

	}

	public ViewFlipper getViewChangeFlipper() {
		return viewChangeFlipper;
	}

	public AnimationHelper getAnimHelper() {
		return animHelper;
	}
	public void setAnimHelper(AnimationHelper animHelper) {
		this.animHelper = animHelper;
	}
	public void setChangeViewFlipper(ViewFlipper viewChangeFlipper, AnimationHelper animHelper) {
		this.viewChangeFlipper = viewChangeFlipper;
		this.animHelper = animHelper;
	}

	/**
	 * 現在選択されているデザインを読み込む
	 */
	public final void getCurrentDesign() {
		try {
			// Packages without "calendarview" supply only layouts, so a package context is created
			// to inflate from them; calendarview packages run as their own activities and use this
			// app's context.
			currentDesignPackage = getCurrentData().packageName;

				if(currentDesignPackage.indexOf("calendarview") == -1){
					resourceContext = applicationContext.createPackageContext(
						currentDesignPackage, Context.CONTEXT_INCLUDE_CODE);
				}else{
					resourceContext = applicationContext;
				}
			designInflater = LayoutInflater.from(resourceContext);

		} catch (NameNotFoundException e) {
			// Runs when the package is not installed: a toast is shown, the entry's packageName is
			// overwritten with the current_package string, and this app's own resources are used.
			Toast toast = Toast.makeText(
					applicationContext,
					applicationContext.getString(R.string.app_none_alert),
					Toast.LENGTH_LONG);
			toast.show();

			getCurrentData().packageName = applicationContext
					.getString(R.string.current_package);
			resourceContext = applicationContext;
			designInflater = LayoutInflater.from(applicationContext);
		}
	}

	/**
	 * 現在選択されているデザインを読み込む(カレンダー種別指定)
	 */
	public final void getCurrentDesign(int calendarDesign) {
		// Must follow getCurrentDesign(), because the test below reads currentDesignPackage, which
		// that method sets.
		try {
			if(currentDesignPackage.indexOf("calendarview") == -1){
				switch (calendarDesign) {
				case VIEW_TYPE_MONTH:
					currentDesignPackage = getCurrentData().packageNameM;
					resourceContext = applicationContext.createPackageContext(
							currentDesignPackage, Context.CONTEXT_INCLUDE_CODE);

					// An identifier of 0 means the design package has no monthly_calendar_layout,
					// so resources switch to the default package while currentDesignPackage keeps
					// the design's name.
					int id = resourceContext.getResources().getIdentifier(
							"monthly_calendar_layout",
							"layout", resourceContext.getPackageName());
					if (id == 0) {
						resourceContext = applicationContext.createPackageContext(
								DEFAULT_DESIGN_PACKAGE, Context.CONTEXT_INCLUDE_CODE);
					}

					break;
				case VIEW_TYPE_WEEK:
					currentDesignPackage = getCurrentData().packageNameW;
					resourceContext = applicationContext.createPackageContext(
							currentDesignPackage, Context.CONTEXT_INCLUDE_CODE);

					// Same check for the weekly layout; the daily and default cases load the
					// package without any layout check.
					int id2 = resourceContext.getResources().getIdentifier(
							"weekly_calendar_layout",
							"layout", resourceContext.getPackageName());
					if (id2 == 0) {
						resourceContext = applicationContext.createPackageContext(
								DEFAULT_DESIGN_PACKAGE, Context.CONTEXT_INCLUDE_CODE);
					}

					break;
				case VIEW_TYPE_DAILY:
					currentDesignPackage = getCurrentData().packageNameD;
					resourceContext = applicationContext.createPackageContext(
							currentDesignPackage, Context.CONTEXT_INCLUDE_CODE);
					break;
	
				default:
					currentDesignPackage = getCurrentData().packageNameM;
					resourceContext = applicationContext.createPackageContext(
							currentDesignPackage, Context.CONTEXT_INCLUDE_CODE);
					break;
				}
			}else{
				resourceContext = applicationContext;				
			}

			designInflater = LayoutInflater.from(resourceContext);

		} catch (NameNotFoundException e) {
			Toast toast = Toast.makeText(
					applicationContext,
					applicationContext.getString(R.string.app_none_alert),
					Toast.LENGTH_LONG);
			toast.show();

			getCurrentData().packageName = applicationContext
					.getString(R.string.current_package);
			resourceContext = applicationContext;
			designInflater = LayoutInflater.from(applicationContext);
		}
	}

	/**
	 * 指定されたIDのデザインに変更する
	 *
	 * @param viewId
	 */
	public final synchronized void changeView(int viewId) {

		// Does nothing until setChangeViewFlipper has supplied a flipper.
		if (viewChangeFlipper != null) {
			int index = -1;
			int befSize = viewChangeFlipper.getChildCount();

			for (int i = 0; i < viewChangeFlipper.getChildCount(); i++) {
				View view = viewChangeFlipper.getChildAt(i);

				// A child already tagged with this id is removed, so a calendarview entry is
				// always started afresh rather than reused.
				if (view.getTag().equals(viewId+"")) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				viewChangeFlipper.removeViewAt(index);
				index = -1;
			}
			if (index == -1) {
				index = 0;
				// Finds the entry's position, makes it current and clamps the insert position to
				// the child count; if the id is not in viewList, nothing is launched.
				for (CalendarView viewId2 : viewList) {
					if (viewId2.id == viewId) {
						currentViewIndex = index;
						if (index > viewChangeFlipper.getChildCount()) {
							index = viewChangeFlipper.getChildCount();
						}
						addActivity(index);
						break;
					}
					++index;
				}
			}
			viewChangeFlipper.setDisplayedChild(index);
			// The name toast appears only if the flipper had children beforehand, so the first
			// load is silent.
			if(befSize > 0){
				Toast toast = Toast.makeText(
						applicationContext,
						getCurrentData().getViewName(),
						Toast.LENGTH_SHORT);
				toast.show();
			}

			// Clears the flag that the selection dialog sets before switching.
			MainActivity.isCalendarViewChangeFlg = false;
		}
	}

	private synchronized void addActivity(int index) {

		Intent intent = new Intent();
		// the child shows what the main screen was started for (a notification's event)
		intent.putExtras(((ActivityGroup) applicationContext).getIntent());
		activityCount++;

		// Launches only when the child count differs from the number of entries; with one entry
		// and one child already shown, nothing is started.
		if (viewList.size() != viewChangeFlipper.getChildCount()) {
			// Design entries start this app's MainActivity in design mode; calendarview entries
			// start the hd.MainActivity class inside their own package, given the entry id as
			// viewId.
			if (viewList.get(currentViewIndex).packageName.indexOf("calendarview") == -1) {
				// 標準のActivityを起動する
				intent.setClassName(applicationContext.getPackageName(), applicationContext
						.getPackageName() + ".hd.MainActivity");
				intent.putExtra("isDesignView", true);
			}else{
				// カレンダービューを起動
				intent.setClassName(viewList.get(currentViewIndex).packageName,
								viewList.get(currentViewIndex).packageName + "."
								+ "hd.MainActivity");
				intent.putExtra("viewId", viewList.get(currentViewIndex).id);
			}
			
			intent.putExtra("selectDate", nowCal.getTimeInMillis());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// A new id on every launch, so LocalActivityManager never hands back a previously
			// started activity.
			String actId = String.valueOf((activityCount + DUMMY_UNIQUE_VALUE));

			// The choice is saved before launching, so it survives even if the start fails.
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(CURRENT_CALENDAR_VIEW, getCurrentData().id);
			editor.putString(CURRENT_CALENDAR_VIEW_PACKAGE, getCurrentData().packageName);
			editor.commit();

			Window window = null;
			try {
				// On failure the error is logged and window stays null, leaving the flipper and
				// all actIds as they were.
				window = lam.startActivity(actId, intent);
			} catch (ActivityNotFoundException e) {
				LogWriter.e("DesignManager", "Unable to launch. intent=" + intent, e);
			} catch (SecurityException e) {
				LogWriter.e("DesignManager", "Launcher does not have the permission to launch " + intent
							+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
							+ "or use the exported attribute for this activity.  intent=" + intent, e);
			}
			if (window != null) {
				// Destroys every other running child activity, so only the one just started stays
				// alive in lam.
				for (CalendarView oldView : viewList) {
					if (oldView.getActId() != null && !oldView.getActId().equals(actId)) {
						lam.destroyActivity(oldView.getActId(), true);
						oldView.setActId(null);
					}
				}
				viewList.get(currentViewIndex).setWindow(window);
				viewList.get(currentViewIndex).setActId(actId);

				View view = window.getDecorView();
				// The tag holds the entry id as a string; changeView and changeRefill look
				// children up by it.
				view.setTag(viewList.get(currentViewIndex).id+"");
				viewChangeFlipper.removeAllViews();
				// Index getChildCount() - 1 is -1 right after removeAllViews, which ViewGroup
				// treats as append, so the flipper ends up holding just this view.
				viewChangeFlipper.addView(view, viewChangeFlipper.getChildCount() - 1,
						LayoutParams.F_F_PARAMS);
			}
		}
	}

	@Override
	public final synchronized boolean onUpFlip() {
		// A single-entry list does nothing; otherwise the index wraps forward, e.g. index 2 of 3
		// becomes 0. Needs both the flipper and animHelper set, and always returns false.
		if(viewList.size() != 1){

			// The previous index is handed to changeRefill to detect a backward move.
			int dummy = currentViewIndex;

			currentViewIndex++;
			if (currentViewIndex >= viewList.size()) {
				currentViewIndex = 0;
			}

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(CURRENT_CALENDAR_VIEW, getCurrentData().id);
			editor.putString(CURRENT_CALENDAR_VIEW_PACKAGE, getCurrentData().packageName);
			editor.commit();

			viewChangeFlipper.setInAnimation(animHelper.inFromTop);
			viewChangeFlipper.setOutAnimation(animHelper.outToBottom);

			// calendarview packages go through changeView, which always relaunches; other entries
			// use changeRefill, which reuses an existing child.
			if(viewList.get(currentViewIndex).packageName.indexOf("jp.co.velbemex.android.elenotehd.calendarview") != -1){
				changeView(viewList.get(currentViewIndex).id);
			}else{
				changeRefill(viewList.get(currentViewIndex).id+"", dummy);
			}
		}

		return false;
	}

	/**
	 * Next and previous flips are not handled and report false.
	 */
	@Override
	public boolean onNextFlip() {
		return false;
	}

	@Override
	public boolean onPreviewFlip() {
		return false;
	}

	@Override
	public synchronized boolean onDownFlip() {
		// Mirror of onUpFlip, wrapping backwards: index 0 of 3 becomes 2.
		if(viewList.size() != 1){

			LogWriter.d("DesignManager", "onDownFlip currentViewIndex=" + currentViewIndex);
			int dummy = currentViewIndex;
			currentViewIndex--;
			if (currentViewIndex < 0) {
				currentViewIndex = viewList.size() - 1;
			}

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(CURRENT_CALENDAR_VIEW, getCurrentData().id);
			editor.putString(CURRENT_CALENDAR_VIEW_PACKAGE, getCurrentData().packageName);
			editor.commit();

			viewChangeFlipper.setInAnimation(animHelper.inFromBottom);
			viewChangeFlipper.setOutAnimation(animHelper.outToTop);

			if(viewList.get(currentViewIndex).packageName.indexOf("jp.co.velbemex.android.elenotehd.calendarview") != -1){
				changeView(viewList.get(currentViewIndex).id);
			}else{
				changeRefill(viewList.get(currentViewIndex).id+"", dummy);
			}
		}

		return false;
	}

	/**
	 * viewId is the entry id as a string, compared directly with the children's tags.
	 */
	public final synchronized void changeRefill(String viewId, int befIndex) {

		int befSize = viewChangeFlipper.getChildCount();
		if (viewChangeFlipper != null) {
			int index = -1;

			for (int i = 0; i < viewChangeFlipper.getChildCount(); i++) {
				View view = viewChangeFlipper.getChildAt(i);
				String id = (String)view.getTag();
				if (id.equals(viewId)) {
					index = i;
					break;
				}
			}

			// No child has this tag, so the entry is located, the design reloaded and a new
			// activity started.
			if (index == -1) {
				index = 0;
				for (CalendarView viewId2 : viewList) {
					if ((viewId2.id+"").equals(viewId)) {
						currentViewIndex = index;
						// When moving backwards to a non-first entry, the insert position becomes
						// the displayed child; e.g. befIndex 2 and target 1 use
						// getDisplayedChild().
						if (befIndex > index && index != 0) {
							index = viewChangeFlipper.getDisplayedChild();
						}
						if (index > viewChangeFlipper.getChildCount()) {
							index = viewChangeFlipper.getChildCount();
						}

						getCurrentDesign();

						addActivity(index);
						break;
					}
					++index;
				}
			} else {
				// The child already exists, so only currentViewIndex and the design are refreshed;
				// index keeps the child's position in the flipper.
				currentViewIndex = 0;
				for (CalendarView viewId2 : viewList) {
					if ((viewId2.id+"").equals(viewId)) {
						break;
					}
					currentViewIndex++;
				}

				getCurrentDesign();

			}

			// Tells the entry's activity, via its window callback, that its content changed after
			// the design was reloaded.
			Window window = viewList.get(currentViewIndex).getWindow();
			if(window != null){
				if(window.getCallback() != null){
					LogWriter.d("DedignManager", "入っています");
					window.getCallback().onContentChanged();
				}
			}

			viewChangeFlipper.setDisplayedChild(index);

			if(befSize > 0){
				Toast toast = Toast.makeText(
						applicationContext,
						getCurrentData().getViewName(),
						Toast.LENGTH_SHORT);
				toast.show();
			}

			MainActivity.isCalendarViewChangeFlg = false;
		}
	}

	/**
	 * デザイン変更ダイアログ表示
	 *
	 * @param context
	 * @param calendarDesign
	 */
	public static void showDesignChangeDialog(final Context context,
			int calendarDesign, final EditText editText,
			final ImageButton appSettingButton) {
		// With no matching packages no dialog is shown; a choice writes its label to editText,
		// stores the package name in the EditText's tag and clears the button's tag.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.select_view_title);

		final List<ApplicationInfo> packageList = createApplicationList(context, calendarDesign);
		if (packageList.size() == 0) {
			// do nothing
		} else {
			PackageAdapter adapter = new PackageAdapter(context, R.layout.simple_list_item_1,
					packageList);
			builder.setAdapter(adapter,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if(packageList.get(which).packageName.equals(DEFAULT_DESIGN_PACKAGE)){
								editText.setText(R.string.default_calendar_group_name);								
							}else{
								editText.setText(packageList.get(which).loadLabel(
										context.getPackageManager()).toString());
							}

							editText.setTag(packageList
									.get(which).packageName);
							appSettingButton.setTag(null);
						}
					});

			AlertDialog menuAlert = builder.create();
			menuAlert.show();
		}
	}

	/**
	 * カレンダーウィジェット情報一覧を生成
	 *
	 * @param context コンテキスト
	 * @param calendarDesign カレンダーウィジェットの種類
	 * @return カレンダーウィジェット情報一覧
	 */
	public static List<ApplicationInfo> createApplicationList(final Context context, int calendarDesign) {
		// Three kinds are kept: "design" packages that contain the layout for the requested type,
		// calendarview packages except "agediary" ones, and this app itself.
		List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(
				0);
		List<ApplicationInfo> packageList = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo infoData : list) {
			if (infoData.packageName.indexOf("jp.co.velbemex.android.elenotehd.design") != -1) {
				boolean ret = true;
				try {
					Context dummyContext = context.createPackageContext(
							infoData.packageName, Context.CONTEXT_INCLUDE_CODE);
					// Only month, week and daily types check for a layout; any other type keeps
					// every design package.
					if(VIEW_TYPE_MONTH == calendarDesign){
						int id = dummyContext.getResources().getIdentifier(
								"monthly_calendar_rootlayout", "layout",
								dummyContext.getPackageName());
						if (id == 0) {
							ret = false;
						}
					}else if(VIEW_TYPE_WEEK == calendarDesign){
						int id = dummyContext.getResources().getIdentifier(
								"weekly_calendar_layout", "layout",
								dummyContext.getPackageName());
						if (id == 0) {
							ret = false;
						}
					}else if(VIEW_TYPE_DAILY == calendarDesign){
						int id = dummyContext.getResources().getIdentifier(
								"daily_calendar", "layout",
								dummyContext.getPackageName());
			
						if (id == 0) {
							ret = false;
						}
					}
				} catch (NameNotFoundException e) {
					// When the package context cannot be created, ret stays true, so the package
					// is still listed.
					e.printStackTrace();
				}

				if (ret) {
					packageList.add(infoData);
				}
			}else if (infoData.packageName.indexOf("jp.co.velbemex.android.elenotehd.calendarview") != -1) {
				if(infoData.packageName.indexOf("agediary") == -1){
					packageList.add(infoData);										
				}
			}else if (infoData.packageName.equals(DEFAULT_DESIGN_PACKAGE)){
				packageList.add(infoData);
			}
		}
		return packageList;
	}

	/**
	 * Lists viewList entries by name; a choice saves it, sets the change flag and switches the way
	 * the flip handlers do.
	 */
	public synchronized void showDesignChangeDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
		
		LogWriter.d("DesignManager", "context="+applicationContext);

		builder.setTitle(R.string.select_view_title);

		if(viewList.size() == 0){
		}else{
			// The adapter is given the application context, while the dialog builder uses
			// applicationContext itself.
			ApplicationAdapter adapter = new ApplicationAdapter(applicationContext.getApplicationContext(),  R.layout.simple_list_item_1, viewList);
			builder.setAdapter(adapter,
					new AlertDialog.OnClickListener() {
						@Override
						public synchronized void onClick(DialogInterface dialog, int which) {

							SharedPreferences.Editor editor = pref.edit();
							editor.putInt(CURRENT_CALENDAR_VIEW, viewList.get(which).id);
							editor.putString(CURRENT_CALENDAR_VIEW_PACKAGE, viewList.get(which).packageName);
							editor.commit();

							LogWriter.d("DesignManager", "selectDesign id="
									+ viewList.get(which).id
									+  " package=" + viewList.get(which).packageName);

							MainActivity.isCalendarViewChangeFlg = true;

							if(viewList.get(which).packageName.indexOf("jp.co.velbemex.android.elenotehd.calendarview") != -1){
								changeView(viewList.get(which).id);
							}else{
								changeRefill(viewList.get(which).id+"", currentViewIndex);
							}
						}
					});

			AlertDialog menuAlert = builder.create();
			menuAlert.show();

		}
	}

	/**
	 * Shows each CalendarView by its view name in a simple_list_item_1 row, reusing convertView
	 * when one is passed in.
	 */
	public class ApplicationAdapter extends  ArrayAdapter<CalendarView>{
		private final LayoutInflater inflater;
		private final List<CalendarView> dataList;
		public ApplicationAdapter(Context context, int textViewResourceId,
				List<CalendarView> dataList) {
			super(context, textViewResourceId, dataList);
			this.inflater = LayoutInflater.from(context);
			this.dataList = dataList;
		}
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View view = convertView;
		    if (convertView == null) {
		      // レイアウトファイルから指定のViewを生成
		      view = this.inflater.inflate(R.layout.simple_list_item_1, null);
		    }

		    // ビュー名を表示
		    TextView textView = (TextView) view.findViewById(R.id.text1);
		    textView.setText(this.dataList.get(position).getViewName());

		    return view;
		  }
	}

	/**
	 * 取得後の元となるContext返却
	 *
	 * @return リソースを取得可能なContext
	 */
	public Context getDesignContext() {
		// Returns whatever the last getCurrentDesign call chose.
		return resourceContext;
	}

	/**
	 * デザインが適用された状態のLayoutInflaterを返却
	 *
	 * @return デザインが適用されたLayoutInflater
	 */
	public LayoutInflater getDesignInflater() {
		return designInflater;
	}

	/**
	 * 現在適用されているデザイン
	 *
	 * @return 適用されたデザイン用パッケージ
	 */
	public String getCurrentDesignPackage() {
		return currentDesignPackage;
	}

	/**
	 * 現在表示されているビューを返却
	 *
	 * @return
	 */
	public synchronized CalendarView getCurrentData() {
		// An out-of-range index falls back to the first entry; with an empty list it logs and
		// returns null.
		CalendarView calendarview = null;

		if (viewList.size() > currentViewIndex) {
			calendarview = viewList.get(currentViewIndex);
		} else if (viewList.size() != 0) {
			calendarview = viewList.get(0);
		} else {
			LogWriter.e("DesignManager", "getCurrentData() Not Init");
		}
		return calendarview;
	}

	/**
	 * A calendar linked to a view, with the access level read from the calendar provider.
	 */
	public class CalendarGroup{
		private int id;
		private int access_level;

		public int getAccess_level() {
			return access_level;
		}
		public void setAccess_level(int access_level) {
			this.access_level = access_level;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
	}

	/**
	 * One selectable entry: a database row or an add-on package; actId is non-null while its
	 * activity is running in lam.
	 */
	public class CalendarView{

		private CalendarResources calendarResources;
		private Window window;

		private final int id;
		private String viewName;
		private int extendsMonth;
		private List<CalendarGroup> groupList;
		private String packageName;
		private String packageNameM;
		private String packageNameW;
		private String packageNameD;

		private boolean isVisibleTodo;
		private final ViewAppSettingData settingData;

		/** Activity Id */
		private String actId;

		public String getActId() {
			return actId;
		}
		
		public void setActId(String actId) {
			this.actId = actId;
		}
		
		public boolean isVisibleTodo(){
			return isVisibleTodo;
		}

		/**
		 * init always passes viewType 0; the settings object is keyed by this id and type.
		 */
		public CalendarView(int id, int viewType, boolean isVisibleTodo){
			super();
			this.isVisibleTodo = isVisibleTodo;
			this.id = id;
			
			settingData = new ViewAppSettingData(applicationContext, id, viewType);
		}

		public ViewAppSettingData getSettingData() {
			return settingData;
		}
		
		public CalendarResources getCalendarResources() {
			return calendarResources;
		}
		public void setCalendarResources(CalendarResources calendarResources) {
			this.calendarResources = calendarResources;
		}
		public Window getWindow() {
			return window;
		}
		public void setWindow(Window window) {
			this.window = window;
		}

		public void setViewName(String viewName) {
			LogWriter.d("DesignManager", "setViewName ="+viewName);
			this.viewName = viewName;
		}

		public List<CalendarGroup> getGroupList() {
			return groupList;
		}

		public void setGroupList(List<CalendarGroup> groupList) {
			this.groupList = groupList;
		}

		public int getExtendsMonth() {
			return extendsMonth;
		}

		public void setExtendsMonth(int extendsMonth) {
			this.extendsMonth = extendsMonth;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getPackageNameM(){
			return packageNameM;
		}
		public String getPackageNameW(){
			// With extendsMonth equal to 1, the week and day getters return the monthly package.
			if(extendsMonth == 1){
				return packageNameM;
			}else{
				return packageNameW;
			}
		}
		public String getPackageNameD(){
			if(extendsMonth == 1){
				return packageNameM;
			}else{
				return packageNameD;
			}
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public void setPackageNameM(String packageNameM) {
			// Also sets packageName, so a database entry's main package is its monthly package,
			// while add-ons use setPackageName.
			this.packageName = packageNameM;
			this.packageNameM = packageNameM;
		}

		public void setPackageNameW(String packageNameW) {
			this.packageNameW = packageNameW;
		}

		public void setPackageNameD(String packageNameD) {
			this.packageNameD = packageNameD;
		}

		public int getId() {
			return id;
		}

		public String getViewName() {
			return viewName;
		}
	}

	/**
	 * Rebuilds the list and design, then empties the flipper without animation and loads the
	 * current entry again; befIndex -1 means the backward-move branch in changeRefill never
	 * applies.
	 */
	public void refreshView() {
		LogWriter.d("DesignManager", "refreshView this="+this);
		init();
		getCurrentDesign();

		viewChangeFlipper.setInAnimation(null);
		viewChangeFlipper.setOutAnimation(null);

		viewChangeFlipper.removeAllViews();

		if(getCurrentData().getPackageName().indexOf("calendarview") == -1){
			changeRefill(getCurrentData().getId()+"", -1);
		}else{
			changeView(getCurrentData().getId());
		}
	}

	/**
	 * Number of selectable entries after the last init.
	 */
	public synchronized int getDesignCount() {
		return viewList.size();
	}

	/**
	 * デザイン変更ダイアログ表示
	 *
	 * @param context
	 * @param calendarDesign
	 */
	public static void showDesignChangeDialog(final Context context,
			final int calendarDesign, final EditText editText,
			final Button appSettingButton) {
		// Same flow as the ImageButton overload, but for a plain Button whose tag is cleared on
		// selection.
		LogWriter.d("DesignManager", "static showDesignChangeDialog context="+context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.select_view_title);

		final List<ApplicationInfo> packageList = createApplicationList(context, calendarDesign);
		if (packageList.size() == 0) {
			// do nothing
		} else {
			PackageAdapter adapter = new PackageAdapter(context, R.layout.simple_list_item_1,
					packageList);
			builder.setAdapter(adapter,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if(packageList.get(which).packageName.equals(DEFAULT_DESIGN_PACKAGE)){
								editText.setText(R.string.default_calendar_group_name);
							}else{
								editText.setText(packageList.get(which).loadLabel(
										context.getPackageManager()).toString());
							}

							editText.setTag(packageList
									.get(which).packageName);
							appSettingButton.setTag(null);
						}
					});

			AlertDialog menuAlert = builder.create();
			menuAlert.show();
		}
	}
 
}
