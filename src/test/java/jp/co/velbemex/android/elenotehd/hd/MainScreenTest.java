package jp.co.velbemex.android.elenotehd.hd;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;

/** The main screen, started the way DummyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
	}

	private MainActivity start(int act) {
		MonthlyCalendarFragment.byWidgetActNo = act;
		WeeklyCalendarFragment.byWidgetActNo = act;
		Intent intent = new Intent(app, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widget_call_act", act);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// the pages read on threads and AsyncTasks, which post back to the main looper
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
		return a;
	}

	private static void save(android.app.Activity a, String name) {
		android.view.View root = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png");
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (java.io.IOException ex) {
			throw new AssertionError(ex);
		}
	}

	@Test
	public void showsTheCurrentMonth() {
		MainActivity a = start(1);
		assertNotNull(a);
		save(a, "month");
	}
}
