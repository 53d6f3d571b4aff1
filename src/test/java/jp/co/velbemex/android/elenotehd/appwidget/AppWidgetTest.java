package jp.co.velbemex.android.elenotehd.appwidget;

import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.storeEvent;
import static jp.co.velbemex.android.elenotehd.Host.startMain;
import static jp.co.velbemex.android.elenotehd.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BaseCanvas;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNativeBaseCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.velbemex.android.elenotehd.DummyActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.RegistrationDetailsDialog;
import jp.co.velbemex.android.elenotehd.hd.setting.SettingActivity;

/** The home-screen widgets, placed with ShadowAppWidgetManager and redrawn by the app's jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = AppWidgetTest.TextRecorder.class)
public class AppWidgetTest {
	/** Keeps the text that the widget drawers (Draw*) paint, and paints it through Robolectric's native binding. */
	@Implements(value = BaseCanvas.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
	public static class TextRecorder extends ShadowNativeBaseCanvas {
		/**
		 * A static list shared by the shadow and the tests; it is emptied in setUp and before each
		 * placement whose text alone should count.
		 */
		static final List<String> drawn = new ArrayList<String>();

		@Implementation
		protected static void nDrawText(long canvas, String text, int start, int end, float x, float y, int flags, long paint) {
			// Walks the current call stack and records the text only when a class under the widget
			// package whose name begins with "Draw" is a caller. Text drawn elsewhere, such as by
			// activity views, is left out.
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getClassName().startsWith(DrawTodo.class.getPackage().getName() + ".Draw")) {
					// Only the drawn range start..end is recorded, not the whole string.
					drawn.add(text.substring(start, end));
					break;
				}
			}
			// The shadow replaces this method, so it forwards to the native binding to keep the
			// text painted into the bitmap.
			ReflectionHelpers.callStaticMethod(BaseCanvas.class, "$$robo$$nDrawText$nativeBinding",
					ClassParameter.from(long.class, canvas), ClassParameter.from(String.class, text),
					ClassParameter.from(int.class, start), ClassParameter.from(int.class, end),
					ClassParameter.from(float.class, x), ClassParameter.from(float.class, y),
					ClassParameter.from(int.class, flags), ClassParameter.from(long.class, paint));
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Taken when the test instance is built, with the current time of day; JUnit builds one
	 * instance per test.
	 */
	private final Calendar today = Calendar.getInstance();

	@Before
	public void setUp() {
		// These preferences are written before any widget or screen reads them.
		app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit()
				.putBoolean("user_permission_accept", true).putBoolean("first_settings", true)
				.putString("save_location", "local").commit();
		// The list is static, so text from a previous test would remain without this.
		TextRecorder.drawn.clear();
	}

	/** Places the widget, whose provider draws it, and returns its id. */
	private int place(Class<? extends AppWidgetProvider> provider, int layout) {
		// Creating the widget runs the provider's update; the idle lets its drawing jobs finish.
		int id = widgets.createWidget(provider, layout);
		idle();
		return id;
	}

	private Bitmap shown(int id) {
		// The widget shows its whole drawing as a bitmap in widget_image.
		ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** An event from now to the end of today, which the day widget (from now on) shows too. */
	private void addEvent(String title) {
		// From today's construction time up to 23:59 today.
		Calendar end = (Calendar) today.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		storeEvent(title, today.getTimeInMillis(), end.getTimeInMillis(), 0);
	}

	private int addTodoGroup(String name) {
		SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		TodoGroup group = new TodoGroup();
		group.setGroupName(name);
		int id = (int) new TodoGroupDAO(db).insert(group);
		db.close();
		return id;
	}

	/** A todo of the group, to be done today and due tomorrow, with the stars given. */
	private void addTodo(String title, int group, int stars) {
		Calendar due = (Calendar) today.clone();
		due.add(Calendar.DAY_OF_MONTH, 1);
		TodoData todo = new TodoData();
		todo.setTitle(title);
		todo.setGroupId(group);
		todo.setPriority(stars);
		todo.setExecutionDate(today.getTime());
		todo.setContractDate(due.getTime());
		SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		new TodoDAO(db, app).insert(todo);
		db.close();
	}

	/** The colour low in the monthly widget's cell for the date, below its labels. */
	private int monthlyCell(Bitmap shown, Calendar date) {
		// A fresh monthly drawer is built, and its layout fields give the cell geometry, read
		// below by reflection.
		DrawMonthly drawer = (DrawMonthly) BaseAppWidgetProvider.createUpdater(app, Monthly5x4.WIDGET_CODE);
		Calendar day = (Calendar) ReflectionHelpers.<Calendar>getField(drawer, "startCal").clone();
		int days = 0;
		// Counts days from the grid's first day up to the date by comparing day of year. For
		// example, a grid starting Sunday Feb 25 and the date Mar 6 give days = 10.
		for (; day.get(Calendar.DAY_OF_YEAR) != date.get(Calendar.DAY_OF_YEAR); days++) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		int dayW = ReflectionHelpers.<Integer>getField(drawer, "dayW");
		int weekH = ReflectionHelpers.<Integer>getField(drawer, "weekH");
		float top = ReflectionHelpers.<Integer>getField(drawer, "headH") + ReflectionHelpers.<Float>getField(drawer, "headWeekH");
		float left = ReflectionHelpers.<Float>getField(drawer, "offsetLeft");
		// Column days % 7 and row days / 7; the +1 moves to the row's bottom edge, and 4 px up
		// stays below the labels. For days = 10 that is x = left + 3·dayW + dayW/2 and y = top +
		// 2·weekH − 4.
		return shown.getPixel((int) left + dayW * (days % 7) + dayW / 2, (int) top + weekH * (days / 7 + 1) - 4);
	}

	@Test
	public void anEventSavedFromTheEntryScreenShowsOnTheMonthlyWidget() {
		int id = place(Monthly5x4.class, R.layout.widget_monthly);
		Bitmap before = shown(id);
		// Before the entry nothing titled Dentist has been drawn.
		assertFalse(TextRecorder.drawn.contains("Dentist"));

		// Page 1 is the month page.
		MainActivity main = startMain(1).get();
		// the main screen's design page, hosted in it, holds the "+" button
		assertTrue(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.regist_btn).performClick());
		// The "+" click started the entry dialog for a result; it is built by hand from that
		// intent.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RegistrationDetailsDialog.class.getName(), request.intent.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(RegistrationDetailsDialog.class, request.intent).setup().get();
		((EditText) entry.findViewById(R.id.TitleEdit)).setText("Dentist");
		assertTrue(entry.findViewById(R.id.CompleteButton).performClick());
		// Idling lets the save and the widget redraw it triggers finish.
		idle();

		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("Dentist"));
		// The redraw produced a different bitmap from the one shown before the entry.
		assertFalse(before.sameAs(shown(id)));
	}

	@Test
	public void eachWidgetDrawsItsEventsTodosAndToday() {
		addEvent("Dentist");
		// Group 0 with priority 3.
		addTodo("Buy milk", 0, 3);
		int monthly = place(Monthly5x4.class, R.layout.widget_monthly);
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("Dentist"));
		assertTrue(TextRecorder.drawn.contains("Buy milk"));
		// today's cell alone has the today background: a week away, in the same column, the cell is plain
		Calendar weekAway = (Calendar) today.clone();
		// A week forward or back keeps the same weekday column; the direction is chosen by the day
		// of month. The 20th compares with the 13th, and the 3rd with the 10th.
		weekAway.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 14 ? -7 : 7);
		// Compares the two cells' pixel colours.
		assertNotEquals(monthlyCell(shown(monthly), weekAway), monthlyCell(shown(monthly), today));

		for (Class<? extends AppWidgetProvider> provider : new Class[] {Weekly4x2.class, Daily2x3.class}) {
			// Each widget is placed with an empty list, so its own text alone is checked.
			TextRecorder.drawn.clear();
			place(provider, provider == Weekly4x2.class ? R.layout.widget_weekly : R.layout.widget_daily);
			assertTrue(provider + " " + TextRecorder.drawn, TextRecorder.drawn.contains("Dentist"));
			assertTrue(provider + " " + TextRecorder.drawn, TextRecorder.drawn.contains("Buy milk"));
		}
		// the day widget's head names today
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.get(0).startsWith(new SimpleDateFormat("M/d").format(today.getTime())));

		TextRecorder.drawn.clear();
		place(Todo2x3.class, R.layout.widget_todo);
		// A priority of 3 is drawn as three stars before the title.
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("★★★ Buy milk"));
		String dates = app.getString(R.string.tag_execution_date) + " " + new SimpleDateFormat("M/d").format(today.getTime());
		// The text drawn right after the title starts with the execution-date label and today's
		// M/d.
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.get(TextRecorder.drawn.indexOf("★★★ Buy milk") + 1).startsWith(dates));
	}

	@Test
	public void theDayWidgetShowsAWeeklyEventWithoutAWeekdayOnItsStartWeekdayOnly() {
		for (int daysAgo = 6; daysAgo <= 7; daysAgo++) { // from tomorrow's weekday and from today's
			Calendar start = (Calendar) today.clone();
			start.add(Calendar.DAY_OF_MONTH, -daysAgo);
			DateUtil.doTimeZero(start);
			// Stored with dtend 0; the update below adds the weekly rule and a duration.
			long id = storeEvent(daysAgo == 7 ? "Swim" : "Chess", start.getTimeInMillis(), 0, 0);
			ContentValues v = new ContentValues();
			v.put("rrule", "FREQ=WEEKLY;WKST=SU");
			// A weekly rule with no BYDAY, lasting P86400S, that is 86400 s or one day; daysAgo 7
			// gives Swim today's weekday and 6 gives Chess tomorrow's.
			v.put("duration", "P86400S");
			app.getContentResolver().update(Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events/" + id), v, null, null);
		}
		place(Daily2x3.class, R.layout.widget_daily);
		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("Swim"));
		assertFalse(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("Chess"));
	}

	@Test
	public void tappingAWidgetOpensItsPage() throws Exception {
		Class<?>[] providers = {Monthly5x4.class, Weekly4x2.class, Daily2x3.class, Todo2x3.class};
		// Paired with providers by index.
		int[] layouts = {R.layout.widget_monthly, R.layout.widget_weekly, R.layout.widget_daily, R.layout.widget_todo};
		for (int i = 0; i < 4; i++) {
			@SuppressWarnings("unchecked")
			int id = place((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
			// A tap on the widget's root starts DummyActivity from the application context.
			assertTrue(widgets.getViewFor(id).findViewById(R.id.widget_root).performClick());
			Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals("widget", tap.getStringExtra("START_KIND"));
			Activity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
			Intent page = shadowOf(dummy).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(i + 1, page.getIntExtra("widget_call_act", -1));
		}
	}

	/** The row of the list whose text has the name. */
	private static int rowOf(ListView list, String name) {
		// Only the rows the list has laid out are searched, by child index; a name also found in
		// another row returns the first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(name)) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void theWidgetSettingsShowOnlyTheTodoGroupChosen() {
		addTodo("Buy milk", addTodoGroup("Home"), 0);
		addTodo("Send report", addTodoGroup("Work"), 0);
		place(Todo2x3.class, R.layout.widget_todo);
		assertTrue(TextRecorder.drawn.contains("Buy milk"));

		MainActivity main = startMain(1).get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_setting));
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		idle();
		ListView sections = ((SettingActivity.SettingFragment) settings.getFragmentManager()
				.findFragmentById(R.id.setting_titles)).getListView();
		// Item 3 of the settings sections is widgets.
		shadowOf(sections).performItemClick(3); // widgets
		idle();
		ListView list = (ListView) settings.findViewById(R.id.setting_widget_list);
		View todoRow = list.getChildAt(rowOf(list, app.getString(R.string.init_appwidget_todo_2x3)));
		assertTrue(todoRow.findViewById(R.id.init_widget_details).performClick());
		idle();
		assertTrue(settings.findViewById(R.id.setting_widget_detail_todogroup).performClick());
		idle();
		ListView groups = (ListView) settings.findViewById(R.id.setting_select_widget_group_List);
		// every group starts chosen: leave only Work
		shadowOf(groups).performItemClick(rowOf(groups, app.getString(R.string.nothing_group)));
		// Every group starts chosen, so this click deselects Home, as the click above deselects no
		// group.
		shadowOf(groups).performItemClick(rowOf(groups, "Home"));
		assertTrue(settings.findViewById(R.id.setting_select_widget_group_okButton).performClick());
		idle();
		// Emptied before OK, so only the redraw after saving is checked.
		TextRecorder.drawn.clear();
		assertTrue(settings.findViewById(R.id.setting_widget_detail_WidgetOK).performClick());
		idle();

		assertTrue(TextRecorder.drawn.toString(), TextRecorder.drawn.contains("Send report"));
		// Buy milk's group is no longer chosen, so it is not drawn.
		assertFalse(TextRecorder.drawn.contains("Buy milk"));
	}

	@Test
	public void theTodoWidgetKeepsItsDescriptionAndExecutionDateHiddenOnceSavedSo() {
		TodoData todo = new TodoData();
		todo.setTitle("Buy milk");
		todo.setContent("Two litres");
		todo.setExecutionDate(today.getTime());
		todo.setContractDate(today.getTime());
		SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		new TodoDAO(db, app).insert(todo);
		db.close();
		WidgetSettingData settings = new WidgetSettingData(app, Todo2x3.WIDGET_CODE);
		settings.getTodoSettingData().setVisibleDescliption(false);
		settings.getTodoSettingData().setVisibleExecDate(false);
		// The settings are committed before the widget is placed, so its first drawing uses them.
		settings.commit();

		place(Todo2x3.class, R.layout.widget_todo);
		// under the title the due date alone: neither the execution date nor the description
		String due = app.getString(R.string.tag_contract_date) + " " + new SimpleDateFormat("M/d").format(today.getTime());
		List<String> drawn = TextRecorder.drawn;
		assertTrue(drawn.toString(), drawn.contains("Buy milk"));
		// The drawn text from the title to the end is exactly the title and the due date.
		assertEquals(java.util.Arrays.asList("Buy milk", due), drawn.subList(drawn.indexOf("Buy milk"), drawn.size()));
	}

	@Test
	public void datesCountTheirBoundariesAndTheTodoWidgetSettingsNeedNoGroup() {
		Calendar start = Calendar.getInstance();
		start.clear();
		// March 1, 2024 at 00:00 local time; clear() zeroes the other fields.
		start.set(2024, Calendar.MARCH, 1);
		Calendar afternoon = (Calendar) start.clone();
		afternoon.set(2024, Calendar.MARCH, 4, 15, 30);
		// March 1 00:00 to March 4 15:30 gives 3.
		assertEquals(3, DateUtil.getDateDiff(start, afternoon));
		afternoon.set(2024, Calendar.MARCH, 1, 23, 59);
		// 23:59 on the same day gives 0.
		assertEquals(0, DateUtil.getDateDiff(start, afternoon));

		// with no todo group yet, the todo widget's settings hold the "no group" entry alone
		List<TodoGroup> groups = new WidgetSettingData(app, Todo2x3.WIDGET_CODE).getTodoSettingData().getGroupList();
		// The list holds a single group, with id 0.
		assertEquals(1, groups.size());
		assertEquals(0, groups.get(0).getGroupId());
	}
}
