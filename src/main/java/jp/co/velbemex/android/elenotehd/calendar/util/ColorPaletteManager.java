/*
 * Turns an arbitrary event color into a palette position and hands back the string color and
 * drawables stored at that position. Both constructors read the "save_location" preference and
 * pick either the default arrays or the local_ ones. The two-context form takes most arrays from a
 * separate resource package, and the one-context form takes all of them from the app. Every lookup
 * goes through indexOfColor, which searches eventBaseColors17, so the string-color list and the
 * three drawable arrays are indexed by positions in that list and must line up with it entry for
 * entry.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

/**
 * Maps event colors to entries of the event color palette and provides the
 * matching string colors and drawables.
 */
public class ColorPaletteManager {

	/**
	 * Filled by both constructors from the selected event color array.
	 */
	private final List<Integer> eventColors;
	/**
	 * Reference palette that indexOfColor searches; its positions select entries in every other
	 * array here.
	 */
	private final List<Integer> eventBaseColors17;
	/**
	 * Null when the constructor found no string-color array; getEventStringColor then returns its
	 * argument unchanged.
	 */
	private final List<Integer> eventStringColors;
	private final TypedArray eventBackgroundImages;
	private final TypedArray eventMarkerImages;
	private final TypedArray cdEventMarkerImages;
	SharedPreferences mPref;
	Context mResContext;

	/**
	 * The palette depends on the "save_location" preference, which defaults to "google". Any other
	 * value selects the local_ arrays and the local_ string-color prefix. Ids are looked up in
	 * resourceContext's package and are read through resourceContext's Resources.
	 */
	public ColorPaletteManager(Context context, Context resourceContext) {
		SharedPreferences pref = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE);

		Resources designRes = resourceContext.getResources();
		Resources normalRes = context.getResources();

		int colorsID;
		int[] colors;
		String localStr = "";
		// When the resource package lacks event_colors (identifier 0), the app's own array is used
		// instead.
		if (pref.getString("save_location", "google").equals("google")) {
			colorsID = designRes.getIdentifier("event_colors", "array",
					resourceContext.getPackageName());
			if (colorsID != 0) {
				colors = designRes.getIntArray(colorsID);
			} else {
				colorsID = normalRes.getIdentifier("event_colors", "array",
						context.getPackageName());
				colors = normalRes.getIntArray(colorsID);
			}
		} else {
			colorsID = designRes.getIdentifier("local_event_colors", "array",
					resourceContext.getPackageName());
			colors = designRes.getIntArray(colorsID);
			// The prefix makes the string-color lookup below read local_event_string_colors.
			localStr = "local_";
		}

		eventColors = new ArrayList<Integer>();
		for (int i = 0; i < colors.length; i++) {
			eventColors.add(colors[i]);
		}

		eventBaseColors17 = new ArrayList<Integer>();
		int[] eventColorArray17;

		if (pref.getString("save_location", "google").equals("google")) {
			// Unlike the array above, the reference palette always comes from the app's own
			// resources.
			eventColorArray17 = normalRes.getIntArray(R.array.event_colors17);
		} else {
			eventColorArray17 = normalRes.getIntArray(R.array.local_event_colors);
		}
		for (int i = 0; i < eventColorArray17.length; i++) {
			eventBaseColors17.add(eventColorArray17[i]);
		}

		int eventStringId = designRes.getIdentifier(localStr
				+ "event_string_colors", "array", resourceContext
				.getPackageName());
		if (eventStringId != 0) {
			int[] eventStringColor = designRes.getIntArray(eventStringId);
			eventStringColors = new ArrayList<Integer>();
			for (int i = 0; i < eventStringColor.length; i++) {
				eventStringColors.add(eventStringColor[i]);
			}
		} else {
			eventStringColors = null;
		}

		int eventBackgroundsId;
		if (pref.getString("save_location", "google").equals("google")) {
			eventBackgroundsId = designRes.getIdentifier(
					"cm_event_allday_color", "array", resourceContext
							.getPackageName());
			eventBackgroundImages = designRes
					.obtainTypedArray(eventBackgroundsId);
		} else {
			eventBackgroundsId = designRes
					.getIdentifier("local_cm_event_allday_color", "array",
							resourceContext.getPackageName());
			eventBackgroundImages = designRes
					.obtainTypedArray(eventBackgroundsId);
		}
		int eventMarkersId;
		if (pref.getString("save_location", "google").equals("google")) {
			eventMarkersId = designRes.getIdentifier("cm_event_color", "array",
					resourceContext.getPackageName());
			eventMarkerImages = designRes.obtainTypedArray(eventMarkersId);
			cdEventMarkerImages = normalRes
					.obtainTypedArray(R.array.cd_event_color);
		} else {
			cdEventMarkerImages = normalRes
					.obtainTypedArray(R.array.local_cd_event_color);
			// In this branch both marker arrays come from the app's resources rather than the
			// resource package.
			eventMarkerImages = normalRes
					.obtainTypedArray(R.array.local_cm_event_color);
		}
	}

	/**
	 * Makes the same preference-driven choice as the two-context constructor, but every array is
	 * read from context's resources and no string colors are loaded.
	 */
	public ColorPaletteManager(Context context) {
		Resources normalRes = context.getResources();
		SharedPreferences pref = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",Activity.MODE_PRIVATE);
		int[] colors;
		if (pref.getString("save_location", "google").equals("google")) {
			colors = normalRes.getIntArray(R.array.event_colors);
		} else {
			colors = normalRes.getIntArray(R.array.local_event_colors);
		}
		eventColors = new ArrayList<Integer>();
		for (int i = 0; i < colors.length; i++) {
			eventColors.add(colors[i]);
		}

		eventBaseColors17 = new ArrayList<Integer>();
		int[] eventColorArray17;

		if (pref.getString("save_location", "google").equals("google")) {
			eventColorArray17 = normalRes.getIntArray(R.array.event_colors17);
		} else {
			eventColorArray17 = normalRes.getIntArray(R.array.local_event_colors);
		}
		for (int i = 0; i < eventColorArray17.length; i++) {
			eventBaseColors17.add(eventColorArray17[i]);
		}

		eventStringColors = null;
		if (pref.getString("save_location", "google").equals("google")) {
			eventBackgroundImages = normalRes
					.obtainTypedArray(R.array.cm_event_allday_color);
			eventMarkerImages = normalRes.obtainTypedArray(R.array.cm_event_color);
			cdEventMarkerImages = normalRes
					.obtainTypedArray(R.array.cd_event_color);
		} else {
			eventBackgroundImages = normalRes
					.obtainTypedArray(R.array.local_cm_event_allday_color);
			eventMarkerImages = normalRes.obtainTypedArray(R.array.local_cm_event_color);
			cdEventMarkerImages = normalRes
					.obtainTypedArray(R.array.local_cd_event_color);
		}
	}

	/**
	 * With string colors loaded, a palette hit returns the paired string color and a miss returns
	 * -1; with none loaded, the input color comes back as is. A miss can only happen with an empty
	 * palette, since indexOfColor otherwise always settles on some entry.
	 */
	public int getEventStringColor(int color) {
		int colorIndex = indexOfColor(color);
		if ((eventStringColors != null) && colorIndex != -1) {
			color = eventStringColors.get(colorIndex);
		} else if (eventStringColors != null) {
			color = -1;
		}
		return color;
	}
	public Drawable getBackgroundDrawable(int color) {
		int colorIndex = indexOfColor(color);
		// Index -1 reaches getDrawable only when eventBaseColors17 is empty.
		return eventBackgroundImages.getDrawable(colorIndex);
	}

	public Drawable getMarkerDrawable(int color) {
		int colorIndex = indexOfColor(color);
		return eventMarkerImages.getDrawable(colorIndex);
	}

	public Drawable getCdMarkerDrawable(int color) {
		int colorIndex = indexOfColor(color);
		// The -1 case falls back to the first marker.
		if (colorIndex == -1) {
			return cdEventMarkerImages.getDrawable(0);
		} else {
			return cdEventMarkerImages.getDrawable(colorIndex);
		}
	}

	// Returns the palette index of the color, or of the closest palette color
	// (compared on the dominant RGB component first) if it is not in the palette.
	private int indexOfColor(int color){
		// An exact match ends the search; the nearest-color scan runs only on a miss.
		int colorIndex = eventBaseColors17.indexOf(color);
		if (colorIndex == -1) {
			int dummyIndex = 0;
			int[] baseColors = new int[] { Color.red(color),
					Color.green(color), Color.blue(color) };
			// Best per-channel distances so far; -1 means no candidate has been accepted yet, so
			// the first palette color always qualifies and the result is never -1 for a non-empty
			// palette.
			int[] dummyColors = new int[] { -1, -1, -1 };
			int index;
			for (int eColor : eventBaseColors17) {
				int[] colors = new int[] { Color.red(eColor),
						Color.green(eColor), Color.blue(eColor) };
				int hexDummy = -1;
				int hexIndex = 0;
				index = 0;
				// Picks the candidate's largest channel; on a tie the earlier channel wins because
				// the comparison is strict.
				for (int hexColor : colors) {
					if (hexDummy < hexColor) {
						hexDummy = hexColor;
						hexIndex = index;
					}
					index++;
				}
				// A candidate replaces the current best only if its dominant channel and both
				// other channels are each strictly closer than the stored distances (flgCount
				// reaches 3). For palette red (255,0,0), green (0,255,0) and input (200,30,10):
				// red is accepted with distances (55,30,10), and green's dominant channel differs
				// by 225, not under 30, so index 0 is returned.
				if (dummyColors[hexIndex] == -1
						|| (Math.abs(baseColors[hexIndex] - colors[hexIndex]) < dummyColors[hexIndex])) {
					int flgCount = 1;
					for (int i = 0; i < baseColors.length; i++) {
						if (i != hexIndex
								&& (dummyColors[i] == -1 || (Math
										.abs(baseColors[i] - colors[i]) < dummyColors[i]))) {
							flgCount++;
						}
					}
					if (flgCount == 3) {
						colorIndex = dummyIndex;
						for (int i = 0; i < baseColors.length; i++) {
							dummyColors[i] = Math.abs(baseColors[i]
									- colors[i]);
						}
					}
				}
				// Tracks the position of eColor, since the enhanced for loop gives no index.
				dummyIndex++;
			}
		}
		return colorIndex;
	}
}
