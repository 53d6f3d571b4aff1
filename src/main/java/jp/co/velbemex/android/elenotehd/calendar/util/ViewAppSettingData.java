/*
 * Loads, once in the constructor, the display settings of one calendar view. It finds the view's
 * row in the local CalendarViews table, picks the monthly, weekly or daily setting URI by view
 * type, and reads the first row behind that URI through the ContentResolver. It then collects that
 * setting's WeekColors rows into a map. The object offers getters plus setUri, and any value that
 * is not found keeps its field default.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

/**
 * 設定URIから取得したデータをviewtypeとviewidを指定することで
 * 簡単に取得できるようにするラッパークラス
 */
public class ViewAppSettingData {

	public String getUri() {
		return uri;
	}

	public void setUri(final String uri) {
		this.uri = uri;
	}

	/**
	 * Returns the map itself, so changes made by a caller show up in this object.
	 */
	public HashMap<Integer, Integer> getWeekColors() {
		return weekColors;
	}

	//---------------------------------------------------------
	//	通し番号：存在しない場合には-1を入れる
	//---------------------------------------------------------
	private int _id = -1;
	//---------------------------------------------------------
	//	対応するCalendarViewsのid
	//---------------------------------------------------------
	private final int view_id;
	//---------------------------------------------------------
	//	月単位のビューであれば0, 週単位のビューであれば1ほか
	//---------------------------------------------------------
	private final int view_type;
	//---------------------------------------------------------
	//	週始まり曜日
	//---------------------------------------------------------
	private int start_week = 1;
	//---------------------------------------------------------
	//	週を表示するかどうか
	//---------------------------------------------------------
	private boolean isVisibleWeek = false;
	//---------------------------------------------------------
	//	カレンダーに六曜(仏滅・大安等)を表示するかどうか
	//---------------------------------------------------------
	private boolean isVisibleRokuyo = false;

	private String uri;
	//---------------------------------------------------------
	//	文字サイズ
	//---------------------------------------------------------
	private int text_size = 10;
	//---------------------------------------------------------
	//	WeekColorsのレコードを日、月、・・・の順にまとめておく
	//---------------------------------------------------------
	final HashMap<Integer, Integer> weekColors;

	/**
	 * Opens a readable database and keeps it open until the WeekColors query is done, closing it
	 * at the end. view_id is joined into the selection text as an int.
	 */
	public ViewAppSettingData(final Context context, final int view_id
			, final int view_type) {
		//	データベースヘルパークラスを取得
		ContentDBHelper dbHelper = new ContentDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		//ビューの設定取得
		Cursor mCursor = db.query("CalendarViews", null, "_id=" + view_id
				, null, null, null, null);

		this.view_id = view_id;
		this.view_type = view_type;

		if (mCursor != null) {
			// Only the first CalendarViews row with this _id is used. A missing row leaves uri
			// null and every setting at its default.
			if (mCursor.moveToNext()) {
				ContentResolver cr = context.getContentResolver();
				String urlString = null;

//				月表示ビュー
				if (view_type == 0) {
					urlString = mCursor.getString(mCursor
							.getColumnIndex("monthly_setting_uri"));
				} else if (view_type == 1) {
//					週表示ビュー
					urlString = mCursor.getString(mCursor
							.getColumnIndex("weekly_setting_uri"));
				} else if (view_type == 2) {
//					日表示ビュー
					urlString = mCursor.getString(mCursor
							.getColumnIndex("daily_setting_uri"));
				}

				// A view_type other than 0, 1 or 2 chooses no column, so urlString stays null and
				// no setting is read.
				if (urlString != null) {
					this.uri = urlString;
					final Uri uriNoti = Uri.parse(urlString);
					final Cursor setting_cursor = cr.query(uriNoti, null
							, null, null, null);

					if (setting_cursor != null) {
						// The flag columns count as true only when they hold exactly 1; any other
						// number reads as false.
						if (setting_cursor.moveToNext()) {
							//通し番号
							this._id = setting_cursor.getInt(setting_cursor
									.getColumnIndex("_id"));
							//週始まり曜日
							this.start_week = setting_cursor.getInt(
									setting_cursor.getColumnIndex("start_week"));
							//週表示(true/false) 1:true
							this.isVisibleWeek = 1 == setting_cursor.getInt(
									setting_cursor.getColumnIndex("isVisibleWeek"));
//							六曜表示
							this.isVisibleRokuyo = 1 == setting_cursor.getInt(
									setting_cursor.getColumnIndex("isVisibleRokuyo"));
							//文字サイズ txt_size
							this.text_size = setting_cursor.getInt(setting_cursor.getColumnIndex("text_size"));
						}

						setting_cursor.close();
					}
				}
			}
			mCursor.close();
		}

		weekColors = new HashMap<Integer, Integer>();
		Cursor weekColorsCursor;

		// When there is no setting row, the defaults for the view type are looked up by a negative
		// setting_id of -(view_type + 1). Month view 0 uses -1, week view 1 uses -2 and day view 2
		// uses -3.
		if (this._id == -1) {
//			id が -1の場合ビューに対するデフォルトなのでtypeから算出した値で
//			検索クエリーを発行

			weekColorsCursor = db.query("WeekColors", null, "setting_id="
					+ (view_type + 1) * -1, null, null, null, null, null);
		} else {
//			取得したidで検索クエリーを発行
			weekColorsCursor = db.query("WeekColors", null, "setting_id="
					+ this._id, null, null, null, null, null);
		}

		if (weekColorsCursor != null) {
			while (weekColorsCursor.moveToNext()) {
				// The stored week is shifted down by one for the key, so week 1 maps to key 0. A
				// repeated week overwrites the earlier color.
				weekColors.put(weekColorsCursor.getInt(weekColorsCursor
						.getColumnIndex("week")) - 1, weekColorsCursor
						.getInt(weekColorsCursor.getColumnIndex("color")));
			}
			weekColorsCursor.close();
		}

		db.close();
	}

	public int get_id() {
		return _id;
	}

	public int getView_id() {
		return view_id;
	}

	public int getView_type() {
		return view_type;
	}

	public int getStart_week() {
		return start_week;
	}

	public boolean isVisibleWeek() {
		return isVisibleWeek;
	}

	public boolean isVisibleRokuyo() {
		return isVisibleRokuyo;
	}

	public int getText_size() {
		return text_size;
	}

}
