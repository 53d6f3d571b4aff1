/*
 * Exercises, under Robolectric on a 1280x800 landscape screen, the panel that the main screen's
 * four add buttons open, and the memo lists reached from a calendar event's details. Each test
 * opens the panel with open(): it presses a main-screen button, builds the TranslucentActivity
 * that the press started, and takes the hosted PlusInfoActivity out of that activity's local
 * activity manager. Screens the panel starts for a result are read from the shade with started(),
 * built by hand, driven through their views, and their result is handed back with result().
 * Assertions check both what the views show and what landed in the contents database, read through
 * stored(). The fields main, shade, panel and requestCode are shared by the helpers, so open()
 * must run before any panel helper and started() before result().
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import static jp.co.velbemex.android.elenotehd.Host.dispatchResult;
import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.storeEvent;
import static jp.co.velbemex.android.elenotehd.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.ShareDialogActivity;
import jp.co.velbemex.android.elenotehd.contents.TextMemoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoPreferenceActivity;
import jp.co.velbemex.android.elenotehd.contents.VoiceMemoNewRecordingActivity;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;

import com.android.providers.media.StandInMediaProvider;

/** The main screen's TODO / TEXT MEMO / PHOTO MEMO / VOICE MEMO buttons and the panel they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlusInfoPanelTest {
	/**
	 * Application context, used for resources, preferences, the database helper and the content
	 * resolver.
	 */
	private Context app;
	/**
	 * Main screen started in setUp; it is replaced whenever setUp runs again, as todaysEvent does.
	 */
	private MainActivity main;
	/**
	 * Activity built from the intent that the last main-screen button press started; it hosts the
	 * panel.
	 */
	private TranslucentActivity shade;
	/**
	 * Panel activity that open() takes from the shade's local activity manager under the id "0".
	 */
	private PlusInfoActivity panel;

	@Before
	public void setUp() {
		// a device's shared storage keeps its path, from which the memo screens build their
		// folders once; the host gives each test a new one unless told
		ShadowEnvironment.setExternalStorageDirectory(new java.io.File("target/sdcard").getAbsoluteFile().toPath());
		// The preference file is written before startMain so the main screen reads these values as
		// it starts; commit writes them synchronously, so they are in place before the next line.
		app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
		// setUp runs once per test and again from todaysEvent, which then replaces main with a
		// freshly started screen.
		main = startMain(1).get();
	}


	/** The texts shown under root. */
	private static List<String> texts(View root) {
		List<String> shown = new ArrayList<String>();
		// Only views that are shown count, so rows of hidden tabs or flipper pages are left out of
		// the list.
		for (TextView t : find(root, TextView.class)) {
			if (t.isShown()) {
				shown.add(t.getText().toString());
			}
		}
		return shown;
	}

	/** Presses the main screen's button (0 TODO, 1 TEXT, 2 PHOTO, 3 VOICE) and opens the panel it starts. */
	private void open(int button) {
		// Buttons are matched by id against 0 to 3 and by visibility; the loop does not stop at
		// the first match, so every shown button with that id is clicked.
		for (Button b : find(main.getWindow().getDecorView(), Button.class)) {
			if (b.getId() == button && b.isShown()) {
				b.performClick();
			}
		}
		// The main screen's click starts the shade with an ordinary startActivity, so the intent
		// is read from main's shadow.
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		// setup() takes the shade through create, start and resume, which starts the panel inside
		// it.
		shade = Robolectric.buildActivity(TranslucentActivity.class, next).setup().get();
		// Runs the work posted to the main looper so that the panel's layout and lists are built
		// before any lookup.
		idle();
		// The panel is the shade's child activity with id "0"; if no child exists under that id,
		// the field is null and the later helpers fail.
		panel = (PlusInfoActivity) shade.getLocalActivityManager().getActivity("0");
	}

	/**
	 * Request code of the last result request read by started(), reused by result() when it hands
	 * the answer back.
	 */
	private int requestCode;

	/** The activity the panel started for a result (through its parent, the shade); the caller runs it. */
	private Intent started() {
		// The panel is a child activity, so its startActivityForResult is recorded on its parent,
		// the shade, and not on the panel itself.
		ShadowActivity.IntentForResult next = shadowOf((Activity) shade).getNextStartedActivityForResult();
		assertNotNull(next);
		// Kept so that result() passes the panel the same code it used to ask, which lets the
		// panel tell its requests apart.
		requestCode = next.requestCode;
		return next.intent;
	}

	/** Hands the finished activity's result back to the panel that asked for it. */
	private void result(Activity done) {
		// Checks that the child screen called finish, so its result code and intent are final.
		assertTrue(done.isFinishing());
		// The result is delivered by calling the panel's onActivityResult directly with the
		// child's recorded result code and intent.
		panel.onActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	private View panelView(int id) {
		View v = panel.findViewById(id);
		// Fails when the view exists but is on a tab or page that is not shown.
		assertTrue(v.isShown());
		// At mdpi, 1280dp is 1280 pixels, so a parent wider than 600 spans about half the screen
		// or more.
		assertTrue(((View) v.getParent()).getWidth() > 600); // the row is full width
		return v;
	}

	/** Adds a todo through the panel's add button and the todo editor, due on the date picker's day. */
	private void addTodo(String title) {
		panelView(R.id.todo_add_btn).performClick();
		TodoEditActivity edit = editor();
		((EditText) edit.findViewById(R.id.title_edit)).setText(title);
		// Opens the date picker; pressing its positive button accepts the day it shows.
		edit.findViewById(R.id.contractDate).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Proves a date was set: the button no longer shows the string for "no date".
		assertFalse(((Button) edit.findViewById(R.id.contractDate)).getText().toString().equals(app.getString(R.string.date_none_text)));
		edit.findViewById(R.id.save).performClick();
		// The editor must have finished after save, or result() fails.
		result(edit);
	}

	/** The todo editor that the panel started. */
	private TodoEditActivity editor() {
		return editor(TodoEditActivity.class);
	}

	/** The screen of the given class that the panel started. */
	private <T extends Activity> T editor(Class<T> type) {
		Intent request = started();
		// Fails when the panel started a screen of another class than the one asked for.
		assertEquals(type.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Picks the group spinner's entry (0 new group, 1 no group, then the groups). */
	private void group(int position) {
		((android.widget.Spinner) panelView(R.id.group_spinner)).setSelection(position);
		// Runs the work the spinner's selection posted, so the grid or dialog it leads to exists
		// before the next step.
		idle();
	}

	/** The row of the grid on show that shows title. */
	private View row(String title) {
		return row(todoGrid(), title);
	}

	private static View row(GridView grid, String title) {
		// Only the grid's current child views are searched, so a row scrolled out of the grid's
		// views is not found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(title)) {
				return grid.getChildAt(i);
			}
		}
		// The error message lists the texts that the grid does show, which helps when a title is
		// missing.
		throw new AssertionError(title + " not in " + texts(grid));
	}

	/** The first value the query, with its arguments, finds in the contents store. */
	private String stored(String sql, String... args) {
		// A new helper opens the same contents database the app writes to, so each call reads what
		// is committed at that moment.
		android.database.sqlite.SQLiteDatabase db = new ContentDBHelper(app).getReadableDatabase();
		android.database.Cursor c = db.rawQuery(sql, args);
		// Null when the query finds no row; a count(*) query always yields one row, read as a
		// string such as "1".
		String value = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** The grid of todos on show. */
	private GridView todoGrid() {
		// The flipper's current view is the grid of the group that is chosen now.
		return (GridView) ((android.widget.ViewFlipper) panelView(R.id.groupChangeFlipper)).getCurrentView();
	}

	/** Long-presses the row that shows title and picks the context menu's item. */
	private void contextMenu(String title, int item) {
		AnimationHelper.TouchStatus.status = 1; // the press's ACTION_DOWN, as the grid's touch listener sets it
		contextMenu(row(title), item);
	}

	private void contextMenu(View row, int item) {
		row.performLongClick();
		// The context menu is expected to show as an AlertDialog whose list adapter holds the menu
		// items.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched by their shown title against the given string resource, not by
			// item id.
			if (app.getString(item).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				// Every item whose title matches is clicked, not only the first.
				shadowOf(menu).clickOnItem(i);
			}
		}
		idle();
	}

	/** The memo grid of the TEXT / PHOTO / VOICE tab. */
	private GridView memoGrid() {
		// The first GridView under the tab zone is taken, which is the memo grid of whichever tab
		// is on show.
		return find(panel.findViewById(R.id.plus_info_zone), GridView.class).get(0);
	}

	/** Writes a text memo in the editor that the panel (add button or row) started. */
	private void writeMemo(String title, String text) {
		// Asserts that the panel's last result request was for the text memo editor before the
		// editor is built.
		Activity edit = editor(TextMemoEditActivity.class);
		((EditText) edit.findViewById(R.id.text_title)).setText(title);
		((EditText) edit.findViewById(R.id.text_input)).setText(text);
		// Pressing the register button is expected to finish the editor, which result() checks.
		edit.findViewById(R.id.text_input_registButton).performClick();
		result(edit);
	}

	/** Renames the memo row through its context menu; the title dialog's OK. */
	private void rename(String title, String to) {
		contextMenu(row(memoGrid(), title), R.string.ChangeTitle);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first edit box in the rename dialog receives the new title.
		find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(to);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void textMemosAreWrittenEditedRenamedAndDeletedOnTheTextPanel() throws Exception {
		open(1);
		panelView(R.id.text_add_btn).performClick();
		writeMemo("Ideas", "a planner widget");
		panelView(R.id.text_add_btn).performClick();
		// A memo with an empty title is written too, and the count below expects it not to be
		// kept.
		writeMemo("", "no title, so not kept");
		// One row means only the titled memo was stored: 2 memos written, 1 kept.
		assertEquals("1", stored("select count(*) from text_titles"));
		assertTrue(texts(memoGrid()).contains("Ideas"));

		GridView grid = memoGrid();
		View ideas = row(grid, "Ideas");
		// Tapping the row starts the editor again on that memo, so writeMemo's check of the
		// started screen holds here too.
		grid.performItemClick(ideas, grid.getPositionForView(ideas), 0);
		writeMemo("Ideas", "a planner widget for the week");
		// With the save location set to local in setUp, the memo's text is kept in a file under
		// the storage folder's VELBEMEX/TEXT directory.
		String file = stored("select filename from text_titles");
		assertTrue(file, file.contains("/VELBEMEX/TEXT/"));
		// The file holds only the edited text, so editing replaced the file's contents rather than
		// appending to them.
		assertEquals("a planner widget for the week", new String(java.nio.file.Files.readAllBytes(new java.io.File(file).toPath()), "UTF-8"));

		// A title of one blank is rejected: the stored title stays "Ideas".
		rename("Ideas", " ");
		assertEquals("Ideas", stored("select titlename from text_titles"));
		rename("Ideas", "Plans");
		assertEquals("Plans", stored("select titlename from text_titles"));
		assertTrue(texts(memoGrid()).contains("Plans"));

		contextMenu(row(memoGrid(), "Plans"), R.string.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The row is gone from both the database and the grid.
		assertEquals("0", stored("select count(*) from text_titles"));
		assertFalse(texts(memoGrid()).contains("Plans"));

		// the shade above the panel closes it
		View shadeSpace = panel.findViewById(4); // pulsinfo_back_space, renumbered by the panel
		// The space is laid out with a real height, so it can be pressed.
		assertTrue(shadeSpace.getHeight() > 100);
		shadeSpace.performClick();
		idle();
		// Pressing the space over the panel finishes the shade, and the panel with it.
		assertTrue(shade.isFinishing());
	}

	@Test
	public void theRenameDialogLeftWithBackThenOpensWithTheNextMemosTitle() throws Exception {
		open(1);
		panelView(R.id.text_add_btn).performClick();
		writeMemo("Ideas", "a planner widget");
		panelView(R.id.text_add_btn).performClick();
		writeMemo("Plans", "the week");
		contextMenu(row(memoGrid(), "Ideas"), R.string.ChangeTitle);
		// Back dismisses the rename dialog without pressing OK.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();

		contextMenu(row(memoGrid(), "Plans"), R.string.ChangeTitle);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog for the second memo still shows after the first one was left with Back.
		assertTrue(dialog.isShowing());
		// The edit box holds the second memo's title and not the first memo's.
		assertEquals("Plans", find(dialog.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
	}

	@Test
	public void aPhotoFromTheCameraIsListedWithItsThumbnailThatTheProviderServes() throws Exception {
		// Registers a content provider under the "media" authority so that the capture URI the
		// panel passes to the camera can be opened for writing.
		Robolectric.setupContentProvider(StandInMediaProvider.class, "media");
		open(2);
		panelView(R.id.photo_add_btn).performClick();
		// The add button asks for a result with the image capture action, as a camera app would
		// receive it.
		Intent camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app: it takes an 840x760 picture into EXTRA_OUTPUT
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera app's part: the JPEG is written to the URI the panel put in
		// EXTRA_OUTPUT.
		OutputStream out = app.getContentResolver().openOutputStream(output);
		Bitmap.createBitmap(840, 760, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Camera apps that write to EXTRA_OUTPUT return no data intent, so null goes back with
		// RESULT_OK.
		panel.onActivityResult(requestCode, Activity.RESULT_OK, null);
		idle();

		// the thumbnail is the picture cut down by 3, shown in the row and served for the memo
		ImageView shown = find(memoGrid(), ImageView.class).get(0);
		// 840 / 3 = 280, the thumbnail's width in the grid.
		assertEquals(280, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		String id = stored("select rowid from photo_titles");
		// The app's own content URI for a photo memo ends with the memo's rowid.
		InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://jp.co.velbemex.android.elenotehd.contents/photomemo/" + id));
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		// 760 / 3 = 253.33, kept as 253 pixels in the served thumbnail.
		assertEquals(253, served.getHeight());
	}

	@Test
	public void afterThePanelsMenuIsPreparedTheGroupSpinnerShowsTheChosenGroupsTodos() {
		// Rows are written straight into the store before the panel opens, so the panel reads them
		// when it starts.
		android.database.sqlite.SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		db.execSQL("insert into todo_groups (groupname) values ('Work')");
		// Report belongs to group 1, Work; Shop has group id 0.
		db.execSQL("insert into todo_datas (titlename, group_id) values ('Report', 1), ('Shop', 0)");
		db.close();
		open(0);
		// the action bar prepares the panel's menu, as on each tap of its overflow button
		find(shade.getWindow().getDecorView(), android.widget.ActionMenuView.class).get(0).showOverflowMenu();
		idle();
		// Position 2 is the first group after the new-group and no-group entries, so Work.
		group(2);
		assertTrue(texts(todoGrid()).toString(), texts(todoGrid()).contains("Report"));
		// Shop has group id 0 and must not show on the Work page.
		assertFalse(texts(todoGrid()).contains("Shop"));
	}

	@Test
	public void aVoiceMemoIsRecordedOnTheVoicePanelAndPlayed() throws Exception {
		// the host's storage reports free space, as a device's does
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		open(3);
		panelView(R.id.voice_add_btn).performClick();
		Intent request = started();
		assertEquals(VoiceMemoNewRecordingActivity.class.getName(), request.getComponent().getClassName());
		// The controller is kept so that the recorder can be paused after it has finished.
		ActivityController<VoiceMemoNewRecordingActivity> recording = Robolectric.buildActivity(VoiceMemoNewRecordingActivity.class, request).setup();
		Activity recorder = recording.get();
		recorder.findViewById(R.id.start).performClick();
		recorder.findViewById(R.id.stop).performClick();
		// The presses run in order: start, stop, then cancel.
		recorder.findViewById(R.id.cancel).performClick();
		recording.pause(); // the pause after finish
		String path = stored("select filename from voice_titles");
		// The file name is built as the storage folder, then VELBEMEX/Voice/, the stored title and
		// the .3gp suffix.
		assertEquals(Environment.getExternalStorageDirectory() + "/VELBEMEX/Voice/" + stored("select titlename from voice_titles") + ".3gp", path);
		// The result intent carries the path and the recording time as string arrays whose first
		// item matches the stored row.
		assertEquals(path, shadowOf(recorder).getResultIntent().getStringArrayExtra("Path")[0]);
		assertEquals(stored("select recordtime from voice_titles"), shadowOf(recorder).getResultIntent().getStringArrayExtra("Time")[0]);
		result(recorder);

		// the host's recorder wrote nothing: the take is a 5 s sound
		new java.io.File(path).createNewFile();
		// MediaInfo(5000, 0) gives the media a duration of 5000 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		GridView grid = memoGrid();
		View take = row(grid, stored("select titlename from voice_titles"));
		// Tapping the take selects it for the player on the panel.
		grid.performItemClick(take, grid.getPositionForView(take), 0);
		ImageView play = (ImageView) panelView(R.id.voice_player_btn);
		long now = android.os.SystemClock.uptimeMillis();
		// The play button is driven by a raw down and up event pair at the same point and moment
		// instead of performClick.
		play.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		play.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		// After the touch the button shows the stop drawable, as it does while the take plays.
		assertEquals(R.drawable.ex_voice_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	/** Another app shares into this one: the intent goes to the one activity that takes it. */
	private void share(Intent send) {
		// Resolves the send intent as the system would for another app; exactly one activity,
		// ShareDialogActivity, must accept it.
		List<android.content.pm.ResolveInfo> takers = app.getPackageManager().queryIntentActivities(send, 0);
		assertEquals(1, takers.size());
		assertEquals(ShareDialogActivity.class.getName(), takers.get(0).activityInfo.name);
		// The intent is made explicit so the activity can be built from it.
		send.setClassName(app, takers.get(0).activityInfo.name);
		Activity dialog = Robolectric.buildActivity(ShareDialogActivity.class, send).setup().get();
		// The dialog reports that the share completed.
		assertEquals(app.getString(R.string.share_complete), ((TextView) dialog.findViewById(R.id.share_message)).getText().toString());
	}

	@Test
	public void sharedTextAndAnImageAreFoundAsMemos() throws Exception {
		// The shared text holds a line break; the text memo grid is expected to list it under
		// "Tickets", the text before the break.
		share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tickets\nat noon"));
		// A 400x300 JPEG is written in the storage folder and shared by its file URI.
		java.io.File picture = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg");
		picture.getParentFile().mkdirs();
		OutputStream out = new java.io.FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
		// a song, shared before any voice memo is recorded (so before the app has its Voice folder)
		java.io.File voice = new java.io.File(Environment.getExternalStorageDirectory(), "VELBEMEX/Voice");
		// Removes the Voice folder and its files, so the song is shared while the folder does not
		// exist.
		for (java.io.File f : voice.exists() ? voice.listFiles() : new java.io.File[0]) {
			f.delete();
		}
		voice.delete();
		java.io.File song = new java.io.File(Environment.getExternalStorageDirectory(), "song.3gp");
		song.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The song is shared as audio/3gpp with its file URI.
		share(new Intent(Intent.ACTION_SEND).setType("audio/3gpp").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(song)));

		open(1);
		assertTrue(texts(memoGrid()).toString(), texts(memoGrid()).contains("Tickets"));
		// The panel's tabs have ids 0 to 3 in the same order as the main screen's buttons; 2 is
		// PHOTO.
		panel.findViewById(2).performClick(); // the panel's PHOTO tab
		idle();
		// The shared image is stored as a photo memo under a title the test reads back from the
		// database.
		String title = stored("select titlename from photo_titles");
		assertTrue(texts(memoGrid()).toString(), texts(memoGrid()).contains(title));
		ImageView shown = find(memoGrid(), ImageView.class).get(0);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() < 400); // its thumbnail
	}

	/** Taps today's panel on the month page, then the day's first event: its details show. */
	private void showTodaysEvent(java.util.Calendar today) {
		// Takes midnight UTC of today's local date in milliseconds; the day panels are expected to
		// carry this value, as a string, in their tags.
		java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
		// Clicks every shown view whose tag matches, so the tap lands on today's day panel.
		for (View p : find(main.getWindow().getDecorView(), View.class)) {
			if (p.isShown() && String.valueOf(utc.getTimeInMillis()).equals(p.getTag())) {
				p.performClick();
			}
		}
		idle();
		for (ListView l : find(main.getWindow().getDecorView(), ListView.class)) {
			// Clicks the first item of every shown list that has items and an item listener, which
			// opens the day's first event.
			if (l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getOnItemClickListener() != null) {
				l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
			}
		}
		idle();
	}

	/** Today's 10:00 event, stored before the main screen starts again. */
	private java.util.Calendar todaysEvent() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		// Sets the time to 10:00 today, keeping today's date from getInstance.
		today.set(java.util.Calendar.HOUR_OF_DAY, 10);
		today.set(java.util.Calendar.MINUTE, 0);
		// The event lasts 3600000 ms, which is one hour: 10:00 to 11:00.
		storeEvent("Dentist", today.getTimeInMillis(), today.getTimeInMillis() + 3600000L, 0);
		// setUp runs again so that a new main screen starts after the event is stored and shows
		// it.
		setUp();
		return today;
	}

	/** The event details' add button, then the kind of memo: the list that it starts. */
	private ShadowActivity.IntentForResult addToEvent(Activity page, int kind) {
		// Fails unless the event's details are showing.
		assertTrue(texts(page.getWindow().getDecorView()).contains("Dentist"));
		for (View add : find(page.getWindow().getDecorView(), View.class)) {
			// Clicks every shown add button with that id on the page.
			if (add.isShown() && add.getId() == R.id.add_non_btn) {
				add.performClick();
			}
		}
		idle();
		AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < kinds.getListView().getCount(); i++) {
			// The kinds are matched by each item's toString against the string of the memo kind.
			if (app.getString(kind).equals(kinds.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(kinds).clickOnItem(i);
			}
		}
		idle();
		// The page is a child of the main screen, so its request for a result is recorded on main.
		return shadowOf((Activity) main).getNextStartedActivityForResult();
	}

	@Test
	public void theTodosOfferedToAnEventLeaveOutCompletedOnesWhenTheSettingSays() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_compTask", false).commit();
		android.database.sqlite.SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		// Open has status 0 and Done status 1, both without a group.
		db.execSQL("insert into todo_datas (titlename, status, group_id) values (?, ?, ?), (?, ?, ?)", new Object[] {"Open", 0, 0, "Done", 1, 0});
		db.close();
		java.util.Calendar today = todaysEvent();
		showTodaysEvent(today);
		ShadowActivity.IntentForResult pick = addToEvent(main.getLocalActivityManager().getCurrentActivity(), R.string.ToDoAPP);
		// The list is built from the intent that the details page started for its result.
		ExpTodoListActivity list = Robolectric.buildActivity(ExpTodoListActivity.class, pick.intent).setup().get();
		idle();
		List<String> shown = texts(list.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Open"));
		// Done is completed, so with the setting off it is left out.
		assertFalse(shown.toString(), shown.contains("Done"));
	}

	@Test
	public void aTodoTickedForAnEventStaysTickedAfterAnotherIsEdited() {
		android.database.sqlite.SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		db.execSQL("insert into todo_datas (titlename, status, group_id) values (?, ?, ?), (?, ?, ?)", new Object[] {"Open", 0, 0, "Call", 0, 0});
		db.close();
		showTodaysEvent(todaysEvent());
		ShadowActivity.IntentForResult pick = addToEvent(main.getLocalActivityManager().getCurrentActivity(), R.string.ToDoAPP);
		ExpTodoListActivity list = Robolectric.buildActivity(ExpTodoListActivity.class, pick.intent).setup().get();
		idle();
		GridView grid = find(list.getWindow().getDecorView(), GridView.class).get(0);
		// Status 0 makes the item click below count as a tap, which ticks Open.
		AnimationHelper.TouchStatus.status = 0; // a tap
		View open = row(grid, "Open");
		grid.performItemClick(open, grid.getPositionForView(open), 0);

		// Set back to 1 for the long press that opens the context menu.
		AnimationHelper.TouchStatus.status = 1;
		contextMenu(row(grid, "Call"), R.string.ContextMenuEdit);
		ShadowActivity.IntentForResult edit = shadowOf((Activity) list).getNextStartedActivityForResult();
		TodoEditActivity editor = Robolectric.buildActivity(TodoEditActivity.class, edit.intent).setup().get();
		((EditText) editor.findViewById(R.id.title_edit)).setText("Call Bob");
		editor.findViewById(R.id.save).performClick();
		// Saving sets RESULT_OK, which is then handed to the list.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		list.onActivityResult(edit.requestCode, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		idle();

		list.findViewById(R.id.exp_todo_regist_btn).performClick();
		String[] picked = shadowOf((Activity) list).getResultIntent().getStringArrayExtra("retUri");
		// Exactly one URI, Open's, is returned, so the tick survived the reload that followed the
		// edit.
		assertEquals(java.util.Arrays.asList("content://jp.co.velbemex.android.elenotehd.contents/todo/"
				+ stored("select rowid from todo_datas where titlename = ?", "Open")), java.util.Arrays.asList(picked));
	}

	@Test
	public void aTextMemoAttachedToAnEventShowsInItsDetails() throws Exception {
		// The shared text becomes the only text memo, which the list shows as its first row.
		share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bring the X-rays"));
		java.util.Calendar today = todaysEvent();
		showTodaysEvent(today);

		// the details' add button: the memo kinds, then the text memo list, where the memo is picked
		Activity page = main.getLocalActivityManager().getCurrentActivity();
		ShadowActivity.IntentForResult pick = addToEvent(page, R.string.TextMemoAPP);
		ExpTextListActivity list = Robolectric.buildActivity(ExpTextListActivity.class, pick.intent).setup().get();
		GridView memos = find(list.getWindow().getDecorView(), GridView.class).get(0);
		// Picks the list's first memo row.
		memos.performItemClick(memos.getChildAt(0), 0, 0);
		list.findViewById(R.id.exp_text_regist_btn).performClick();
		// The register button finishes the list with its result.
		assertTrue(list.isFinishing());
		// the result goes to the design page that asked for it, as the main screen hands it on
		// (ActivityGroup overrides the form that takes a caller)
		dispatchResult(main, page, pick.requestCode, list);
		idle();

		// The day's details are opened again so that they show the attached memo.
		showTodaysEvent(today);
		List<String> memosShown = new ArrayList<String>();
		for (TextView t : find(page.getWindow().getDecorView(), TextView.class)) {
			if (t.getId() == R.id.infoTextView && t.isShown()) {
				memosShown.add(t.getText().toString());
			}
		}
		// One info row shows, and it reads "Bring the X-": the first 12 of the memo's 16
		// characters.
		assertEquals(java.util.Arrays.asList("Bring the X-"), memosShown);
	}

	@Test
	public void todosInANewGroupAreListedOnItsPageAndEditedAndDeleted() {
		open(0);
		// Position 0 opens the dialog that creates a group.
		group(0); // the spinner's "create group" entry
		AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
		find(create.getWindow().getDecorView(), EditText.class).get(0).setText("Work");
		// OK stores the group, the first and only one, as the count of group names checked next.
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Work", stored("select groupname from todo_groups"));

		// Position 2 is Work, the first group created.
		group(2);
		addTodo("Report");
		group(1);
		addTodo("Shop");
		addTodo("Call");
		assertTrue(texts(todoGrid()).contains("Shop"));
		// Report was added on Work's page, so the no-group page must not show it.
		assertFalse(texts(todoGrid()).contains("Report"));
		group(2);
		assertTrue(texts(todoGrid()).contains("Report"));
		assertFalse(texts(todoGrid()).contains("Shop"));

		// edit: the row opens the editor on that todo
		group(1);
		GridView grid = todoGrid();
		View shop = row("Shop");
		grid.performItemClick(shop, grid.getPositionForView(shop), 0);
		TodoEditActivity edit = editor();
		((EditText) edit.findViewById(R.id.title_edit)).setText("Shop food");
		edit.findViewById(R.id.save).performClick();
		result(edit);
		// The edited title replaces the old one on the page.
		assertTrue(texts(todoGrid()).contains("Shop food"));

		// delete the page's second row: the pressed row goes, the others stay
		contextMenu("Call", R.string.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(texts(todoGrid()).contains("Call"));
		assertTrue(texts(todoGrid()).contains("Shop food"));
		assertEquals("2", stored("select count(*) from todo_datas"));
	}

	@Test
	public void todoSettingsAreInTheMenuOnceThePanelTurnsFromTextMemoToTodo() {
		open(1);
		panel.findViewById(0).performClick(); // the panel's TODO tab
		idle();
		// Item id 3 of the shade's action bar menu is the settings item, as the last test confirms
		// by its title.
		shade.onOptionsItemSelected(find(shade.getWindow().getDecorView(), android.widget.ActionMenuView.class).get(0).getMenu().findItem(3));
		assertEquals(TodoPreferenceActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void todosAddedOnTheTodoPanelAreMarkedDoneAndTheSettingHidesCompletedOnes() {
		open(0);
		addTodo("Buy milk");
		addTodo("Call Bob");
		assertTrue(texts(todoGrid()).toString(), texts(todoGrid()).containsAll(java.util.Arrays.asList("Buy milk", "Call Bob")));

		contextMenu("Buy milk", R.string.menu_complete);
		assertEquals("1", stored("select status from todo_datas where titlename = ?", "Buy milk"));

		// the panel's menu, in the shade's action bar: ToDo settings
		List<android.widget.ActionMenuView> bars = find(shade.getWindow().getDecorView(), android.widget.ActionMenuView.class);
		Menu menu = bars.get(0).getMenu();
		MenuItem settings = menu.findItem(3);
		assertEquals(app.getString(R.string.menu_settings), settings.getTitle().toString());
		shade.onOptionsItemSelected(settings);
		Intent request = started();
		assertEquals(TodoPreferenceActivity.class.getName(), request.getComponent().getClassName());
		TodoPreferenceActivity prefs = Robolectric.buildActivity(TodoPreferenceActivity.class, request).setup().get();
		ListView rows = (ListView) prefs.findViewById(R.id.prefList);
		assertEquals("Show completed TODOs", rows.getAdapter().getItem(5));
		// Clicking the row turns the setting off.
		rows.performItemClick(rows.getChildAt(5), 5, 5);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_compTask", true));
		// finish is called by the test so that result() finds the screen finishing.
		prefs.finish();
		result(prefs);

		List<String> shown = texts(todoGrid());
		assertTrue(shown.toString(), shown.contains("Call Bob"));
		assertFalse(shown.toString(), shown.contains("Buy milk"));
	}
}
