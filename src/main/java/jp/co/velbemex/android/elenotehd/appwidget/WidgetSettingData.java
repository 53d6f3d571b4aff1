package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 
 * ウィジェットの設定を保持する
 * 
 * 
 */
public class WidgetSettingData {

	private final String TAG = WidgetSettingData.class.getSimpleName();

	/** 共通設定テーブル名 */
	private static final String SETTING_TABLE = "WidgetSettings";
	/** グループ管理テーブル名 */
	private static final String SETTING_GROUPTABLE = "WidgetGroupSettings";

	/** 基本設定 ウィジェットコード */
	private final int widgetCode;
	/** 基本設定 テキストサイズ デフォルトは8 */
	private int textSize = 8;
	/** 基本設定 背景 透明度 */
	private int backgroundAlpha = 80;
	/** Todo設定 */
	private final TodoSettingData todoSettingData = new TodoSettingData();
	/** カレンダー設定 */
	private final CalendarSettingData calendarSettingData = new CalendarSettingData();

	/** column name management, cf. for the group table. */
	private ColumnNameManager columnNameManager;

	/** ウィジェットの設定を保存したか？ */
	private boolean isSaved = false;

	private final Context context;

	/**
	 * Takes only the first row that matches the widget code and closes the cursor and database
	 * before loadGroups runs. The order matters because loadGroups reads isSaved to choose between
	 * restoring saved groups and listing every group.
	 */
	public WidgetSettingData(Context context, int widgetCode) {
		this.columnNameManager = new ColumnNameManager(context);
		this.widgetCode = widgetCode;
		this.context = context;

		ContentDBHelper wdbHelper = new ContentDBHelper(context);
		SQLiteDatabase rdb;
		rdb = wdbHelper.getReadableDatabase();

		Cursor c = rdb.query(SETTING_TABLE, null,
				"widget_code" + "=" + widgetCode, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				isSaved = true;
				cursorToSettingData(c);
			}
			c.close();
		}
		rdb.close();
		loadGroups();
	}

	/**
	 * 設定を保存する
	 * widgetCodeに設定が保存されている場合はupdateし、されていない場合は新規で追加する
	 */
	public void commit() {
		ContentDBHelper wdbHelper = new ContentDBHelper(context);
		SQLiteDatabase wdb;
		wdb = wdbHelper.getWritableDatabase();
		ContentValues settingData;
		List<ContentValues> valueList;
		
		LogWriter.d(TAG, "### WidgetCode:0x" + Integer.toHexString(widgetCode));

		if ((widgetCode & 0xF00) == 1024) {
			settingData = createTodoSettingDBvalue();
			valueList = createTodoGroupDBvalues();
		} else {
			settingData = createCalendarSettingDBvalue();
			valueList = createCalendarGroupDBvalues();
		}
		// isSaved is true when the constructor found a row or an earlier commit ran, so the common
		// row is updated in place; otherwise a new row is inserted for this code.
		if (isSaved) {
			LogWriter.d(TAG, "### upDate");
			wdb.update(SETTING_TABLE, settingData, "widget_code" + "=" + widgetCode,
					null);
			for (ContentValues groupValue : valueList) {
				wdb.update(SETTING_GROUPTABLE, groupValue, "widget_code" + "="
						+ widgetCode, null);
			}
		} else {
			LogWriter.d(TAG, "### insert");
			wdb.insert(SETTING_TABLE, null, settingData);
			for (ContentValues groupValue : valueList) {
				wdb.insert(SETTING_GROUPTABLE, null, groupValue);
			}
		}
		// グループ設定は一旦削除してから登録し直す
		wdb.delete(SETTING_GROUPTABLE, "widget_code" + "=" + widgetCode, null);
		// Whatever the branch above did to the group table, after the delete and these inserts it
		// holds exactly one row per entry of valueList. A group taken out of the selection
		// therefore leaves no row behind, and an empty list leaves no group rows at all.
		for (ContentValues gvalue : valueList) {
			wdb.insert(SETTING_GROUPTABLE, null, gvalue);
		}
		wdb.close();
		// Any later commit on this instance takes the update branch.
		isSaved = true;
	}

	/**
	 * Todoグループの設定内容をDBinsert用に変換する
	 * 
	 * @return DB insert用Container
	 */
	private List<ContentValues> createTodoGroupDBvalues() {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		List<TodoGroup> groups = todoSettingData.getGroupList();
		for (TodoGroup group : groups) {
			ContentValues values = new ContentValues();
			values.put("widget_code", widgetCode);
			values.put("group_id", group.getGroupId());
			if (group.getSyncId() != null)
				values.put("group_syncid", group.getSyncId());
			valueList.add(values);
		}
		return valueList;
	}

	/**
	 * カレンダーグループの設定内容をDBinsert用に変換する
	 * 
	 * @return DB insert用Container
	 */
	private List<ContentValues> createCalendarGroupDBvalues() {
		// Only the calendar id is stored; loadGroups looks up the name and color again from the
		// calendar source.
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		List<GroupData> groups = calendarSettingData.getGroupList();

		for (GroupData group : groups) {
			ContentValues values = new ContentValues();
			values.put("widget_code", widgetCode);
			values.put("group_id", group.getId());

			valueList.add(values);
			LogWriter.d(TAG, "### widget_code:0x" + Integer.toHexString(widgetCode)
					+ "group_id" + ":" + group.getId());
		}
		return valueList;
	}

	/**
	 * Fills the group list of whichever inner class matches the widget code. A saved widget gets
	 * back the groups it stored. An unsaved one gets every group that can be chosen, and that list
	 * is what commit would store if nothing is changed first.
	 */
	private void loadGroups() {
		LogWriter.d(TAG, "### !!! load !!!");
		if (isSaved) {
			ContentDBHelper dbHelper = new ContentDBHelper(context);
			SQLiteDatabase rdb = dbHelper.getWritableDatabase();

			Cursor groupCursor = rdb.query(SETTING_GROUPTABLE, null, "widget_code" + "="
					+ widgetCode, null, null, null, null);
			LogWriter.d("WidgetSettingData", "groupCursor=" + groupCursor + " widgetCode=" + widgetCode);
			if (groupCursor != null) {
				if ((widgetCode & 0xF00) == 1024) {
					List<TodoGroup> groupList = new ArrayList<TodoGroup>();
					while (groupCursor.moveToNext()) {
						TodoGroup todoGroup = new TodoGroup();
						todoGroup.setGroupId(groupCursor.getInt(groupCursor
								.getColumnIndex("group_id")));
						todoGroup.setSyncId(groupCursor.getString(groupCursor
								.getColumnIndex("group_syncid")));
						groupList.add(todoGroup);
					}
					todoSettingData.setGroupList(groupList);
				} else {
					List<GroupData> groupList = new ArrayList<GroupData>();
					SharedPreferences settings = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
							Context.MODE_MULTI_PROCESS);
					// save_location picks the calendar source: "google", which is also the default
					// when the key is unset, queries the calendar content provider, and any other
					// value queries the local Calendars table.
					String save_location = settings.getString("save_location", "google");
					String selection = "";
					int count = 0;
					// Joins the stored ids into one OR clause; for example, ids 3 and 7 give "_id
					// = 3 or _id = 7".
					while (groupCursor.moveToNext()) {
						if (count != 0)
							selection += " or ";
						selection += "_id = "
								+ groupCursor.getInt(groupCursor
										.getColumnIndex("group_id"));
						count++;
					}
					// When there are no stored group rows the selection stays empty, no lookup
					// runs, and the widget ends up with an empty calendar list.
					if (!TextUtils.isEmpty(selection)) {

						Cursor cGroupCursor;
						if (save_location.equals("google")) {
							int ver = Integer.parseInt(Build.VERSION.SDK);
							Uri uriBox = null;
							if (ver < 8) {
								uriBox = Uri.parse("content://calendar/calendars");
							} else {
								uriBox = Uri.parse("content://com.android.calendar/calendars");
							}

							cGroupCursor = context.getContentResolver().query(uriBox,
									columnNameManager.getGroupTable().COLUMN_STRINGS, selection, null, null);

						} else {
							cGroupCursor = rdb.query("Calendars",
									columnNameManager.getGroupTable().COLUMN_STRINGS, selection, null, null, null, null);
						}

						if (cGroupCursor != null) {
							// Rows are read by position, so COLUMN_STRINGS must list id, display
							// name and color first, in that order. A stored id whose calendar no
							// longer exists matches no row and drops out of the list.
							while (cGroupCursor.moveToNext()) {

								GroupData data = new GroupData();
								data
										.setId(cGroupCursor.getInt(0));
								data.setDisplayName(cGroupCursor.getString(1));
								data.setColor(cGroupCursor.getInt(2));
								groupList.add(data);
							}
							cGroupCursor.close();
						}
					}
					LogWriter.d("WidgetSettingData", "settingdata setGroup=" + groupList + " selection=" + selection);
					calendarSettingData.setGroupList(groupList);
				}
				groupCursor.close();
			}
			rdb.close();
		} else {
			if ((widgetCode & 0xF00) == 1024) {
				jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper todoDBhelper = new jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper(context);
				SQLiteDatabase todoDB = null;
				try {
					todoDB = todoDBhelper.getWritableDatabase();
					TodoGroupDAO todoDAO = new TodoGroupDAO(todoDB);
					todoSettingData.setGroupList(todoDAO.findAll());
				} catch (Exception e) {
				} finally {
					if (todoDB != null) {
						todoDB.close();
					}
				}
				// This entry is added even when the lookup above failed, so on this path the list
				// always has at least one entry.
				TodoGroup noneGroup = new TodoGroup();
				noneGroup.setGroupId(0);
				noneGroup.setGroupName(context.getString(R.string.nothing_group));
				noneGroup.setDeletable(false);
				// A "no group" entry with id 0, which cannot be deleted, heads the list.
				todoSettingData.getGroupList().add(0, noneGroup);
			} else {
				SharedPreferences settings = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
						Context.MODE_MULTI_PROCESS);
				String save_location = settings.getString("save_location", "google");
				List<GroupData> groupList = new ArrayList<GroupData>();

				Cursor groupCursor;
				// Unlike the saved path, no selection is applied here: every calendar from the
				// chosen source is listed in ascending _id order.
				if (save_location.equals("google")) {
					int ver = Integer.parseInt(Build.VERSION.SDK);
					Uri uriBox = null;
					if (ver < 8) {
						uriBox = Uri.parse("content://calendar/calendars");
					} else {
						uriBox = Uri.parse("content://com.android.calendar/calendars");
					}

					groupCursor = context.getContentResolver().query(uriBox,
							columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, "_id asc");
					if (groupCursor != null) {
						while (groupCursor.moveToNext()) {
							GroupData data = new GroupData();
							data.setId(groupCursor.getInt(0));
							data.setDisplayName(groupCursor.getString(1));
							data.setColor(groupCursor.getInt(2));
							groupList.add(data);
						}
						groupCursor.close();
					}
				} else {
					SQLiteDatabase rdb;
					ContentDBHelper wdbHelper;

					wdbHelper = new ContentDBHelper(context);
					rdb = wdbHelper.getReadableDatabase();
					// Reads the local table with the same column positions as the provider path.
					groupCursor = rdb.query("Calendars",
							columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null, null, "_id asc");

					if (groupCursor != null) {
						while (groupCursor.moveToNext()) {
							GroupData data = new GroupData();
							data.setId(groupCursor.getInt(0));
							data.setDisplayName(groupCursor.getString(1));
							data.setColor(groupCursor.getInt(2));
							groupList.add(data);
						}
						groupCursor.close();
					}
					rdb.close();
				}

				// The unsaved calendar widget therefore starts with every calendar in its list.
				calendarSettingData.setGroupList(groupList);

			}
		}
	}

	/**
	 * Todo系設定と基本設定をゲッターを通じて読みだし、
	 * DBcolumに即した名前を付けてDB insert用Containerを生成する。
	 * 
	 * @return DB insert用Container
	 */
	private ContentValues createTodoSettingDBvalue() {
		ContentValues values = new ContentValues();
		values.put("isVisibleDeadline", todoSettingData.isVisibleDeadline());
		values.put("isVisibleDescliption", todoSettingData.isVisibleDescliption());
		values.put("isVisibleExecDate", todoSettingData.isVisibleExecDate());
		values.put("isVisiblePriority", todoSettingData.isVisiblePriority());
		values.put("widget_code", widgetCode);
		values.put("text_size", textSize);
		values.put("background_alpha", backgroundAlpha);
		return values;
	}

	/**
	 * Calendar系設定と基本設定をゲッターを通じて読みだし、
	 * DB insert用Containerを生成する。
	 * 
	 * @return DB insert用Container
	 */
	private ContentValues createCalendarSettingDBvalue() {
		ContentValues values = new ContentValues();
		values.put("startWeek", calendarSettingData.getStartWeek());
		values.put("isVisibleRokuyo", calendarSettingData.isVisibleRokuyo());
		values.put("isVisibleWeekNum", calendarSettingData.isVisibleWeekNum());
		values.put("widget_code", widgetCode);
		values.put("text_size", textSize);
		values.put("background_alpha", backgroundAlpha);
		return values;
	}

	/**
	 * @param cursor 設定テーブルのカーソル
	 */
	private void cursorToSettingData(final Cursor cursor) {
		textSize = cursor.getInt(cursor.getColumnIndex("text_size"));
		backgroundAlpha = cursor.getInt(cursor.getColumnIndex("background_alpha"));
		calendarSettingData.setStartWeek(cursor.getInt(cursor
				.getColumnIndex("startWeek")));
		calendarSettingData.setVisibleRokuyo(cursor.getInt(cursor
				.getColumnIndex("isVisibleRokuyo")) == 1);
		calendarSettingData.setVisibleWeekNum(cursor.getInt(cursor
				.getColumnIndex("isVisibleWeekNum")) == 1);
		
		todoSettingData.setVisibleDeadline(cursor.getInt(cursor.getColumnIndex("isVisibleDeadline")) == 1);
		todoSettingData.setVisibleDescliption(cursor.getInt(cursor.getColumnIndex("isVisibleDescliption")) == 1);
		todoSettingData.setVisibleExecDate(cursor.getInt(cursor.getColumnIndex("isVisibleExecDate")) == 1);
		todoSettingData.setVisiblePriority(cursor.getInt(cursor.getColumnIndex("isVisiblePriority")) == 1);
		LogWriter.d("WidgetSettingData", "cursorToSettingData textSize=" + this.textSize + " alpha=" + this.backgroundAlpha);
	}

	/**
	 * @return the calendarSettingData
	 */
	public CalendarSettingData getCalendarSettingData() {
		return calendarSettingData;
	}

	/**
	 * @return the todoSettingData
	 */
	public TodoSettingData getTodoSettingData() {
		return todoSettingData;
	}

	/**
	 * @return the widgetCode
	 */
	public int getWidgetCode() {
		return widgetCode;
	}

	/**
	 * @return the textSize
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * @return the backgroundAlpha
	 */
	public int getBackgroundAlpha() {
		return backgroundAlpha;
	}

	/**
	 * @param textSize the textSize to set
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * @param backgroundAlpha the backgroundAlpha to set
	 */
	public void setBackgroundAlpha(int backgroundAlpha) {
		this.backgroundAlpha = backgroundAlpha;
	}

	/**
	 * Holds the calendar options and selected calendars for this widget. The defaults are week
	 * start 1, week numbers shown, and rokuyo hidden unless the constructor finds a Japanese
	 * locale. The group list has no value until loadGroups or reloadGroupList sets it.
	 */
	public class CalendarSettingData {
		private List<GroupData> groupList;
		private int startWeek = 1;
		private boolean isVisibleRokuyo = false;
		private boolean isVisibleWeekNum = true;

		public CalendarSettingData() {
			// Compares the display name of the default locale with those of Locale.JAPAN and
			// Locale.JAPANESE; a match with either turns rokuyo on by default.
			if ((Locale.getDefault().getDisplayName().equals(Locale.JAPAN.getDisplayName()))
					|| (Locale.getDefault().getDisplayName().equals(Locale.JAPANESE.getDisplayName()))) {
				isVisibleRokuyo = true;
			}
		}

		/**
		 * @return the groupList
		 */
		public List<GroupData> getGroupList() {
			LogWriter.d(TAG, "### getGroupList size:" + groupList.size());
			return groupList;
		}

		/**
		 * @param groupList the groupList to set
		 */
		public void setGroupList(List<GroupData> groupList) {
			LogWriter.d(TAG, "### setGroupList size:" + groupList.size());
			this.groupList = groupList;
		}

		/**
		 * @return the startWeek
		 */
		public int getStartWeek() {
			return startWeek;
		}

		/**
		 * @param startWeek the startWeek to set
		 */
		public void setStartWeek(int startWeek) {
			this.startWeek = startWeek;
		}

		/**
		 * @return the isVisibleRokuyo
		 */
		public boolean isVisibleRokuyo() {
			return isVisibleRokuyo;
		}

		/**
		 * @param isVisibleRokuyo the isVisibleRokuyo to set
		 */
		public void setVisibleRokuyo(boolean isVisibleRokuyo) {
			this.isVisibleRokuyo = isVisibleRokuyo;
		}

		/**
		 * @return the isVisibleWeekNum
		 */
		public boolean isVisibleWeekNum() {
			return isVisibleWeekNum;
		}

		/**
		 * @param isVisibleWeekNum the isVisibleWeekNum to set
		 */
		public void setVisibleWeekNum(boolean isVisibleWeekNum) {
			this.isVisibleWeekNum = isVisibleWeekNum;
		}

		/**
		 * Replaces the selection with the calendars whose ids are given, reading their current
		 * name and color from the source that save_location picks. A null array leaves the list
		 * unchanged. An empty array builds no selection, runs no lookup and sets an empty list.
		 * Ids that are not found are left out.
		 */
		public void reloadGroupList(int[] ids) {
			List<GroupData> groupList = new ArrayList<GroupData>();
			if (ids != null) {
				SharedPreferences settings = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
						Context.MODE_MULTI_PROCESS);
				String save_location = settings.getString("save_location", "google");
				String selection = "";
				int count = 0;
				for (int i = 0; i < ids.length; i++) {
					if (count != 0)
						selection += " or ";
					selection += "_id = " + ids[i];
					count++;
				}
				LogWriter.d(TAG, "### reload selection:" + selection);
				SQLiteDatabase wdb;
				ContentDBHelper wdbHelper;

				wdbHelper = new ContentDBHelper(context);
				wdb = wdbHelper.getWritableDatabase();
				if (!TextUtils.isEmpty(selection)) {

					Cursor cGroupCursor;
					if (save_location.equals("google")) {
						int ver = Integer.parseInt(Build.VERSION.SDK);
						Uri uriBox = null;
						if (ver < 8) {
							uriBox = Uri.parse("content://calendar/calendars");
						} else {
							uriBox = Uri.parse("content://com.android.calendar/calendars");
						}

						cGroupCursor = context.getContentResolver().query(uriBox,
								columnNameManager.getGroupTable().COLUMN_STRINGS, selection, null, null);
					} else {
						cGroupCursor = wdb.query("Calendars",
								columnNameManager.getGroupTable().COLUMN_STRINGS, selection, null, null, null, null);
					}

					if (cGroupCursor != null) {
						while (cGroupCursor.moveToNext()) {
							GroupData data = new GroupData();
							data.setId(cGroupCursor.getInt(0));
							data.setDisplayName(cGroupCursor.getString(1));
							data.setColor(cGroupCursor.getInt(2));
							groupList.add(data);
							LogWriter.d(TAG, "### reload id:"
									+ cGroupCursor.getInt(cGroupCursor.getColumnIndex("_id")));
						}
						cGroupCursor.close();
					}
				}
				// Assigns the field of the outer instance's calendarSettingData, which is this
				// same object, without going through setGroupList and its log line.
				calendarSettingData.groupList = groupList;
				wdb.close();
			}
		}
	}

	public class TodoSettingData {
		private boolean isVisiblePriority = true;
		private boolean isVisibleDescliption = true;
		private boolean isVisibleExecDate = true;
		private boolean isVisibleDeadline = true;
		private List<TodoGroup> groupList = new ArrayList<TodoGroup>();

		public List<TodoGroup> getGroupList() {
			return groupList;
		}
		/**
		 * Builds the selection from parallel arrays: syncids[i] belongs to ids[i], so syncids must
		 * be at least as long as ids. A null ids array sets an empty list.
		 */
		public void reloadGroupList(int[] ids, String[] syncids) {
			List<TodoGroup> groupList = new ArrayList<TodoGroup>();
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					TodoGroup todoGroup = new TodoGroup();
					todoGroup.setGroupId(ids[i]);
					todoGroup.setSyncId(syncids[i]);
					groupList.add(todoGroup);
				}
			}
			todoSettingData.setGroupList(groupList);
		}

		/**
		 * @param groupList the groupList to set
		 */
		public void setGroupList(List<TodoGroup> groupList) {
			this.groupList = groupList;
		}

		/**
		 * @return the isVisiblePriority
		 */
		public boolean isVisiblePriority() {
			return isVisiblePriority;
		}

		/**
		 * @param isVisiblePriority the isVisiblePriority to set
		 */
		public void setVisiblePriority(boolean isVisiblePriority) {
			this.isVisiblePriority = isVisiblePriority;
		}

		/**
		 * @return the isVisibleDescliption
		 */
		public boolean isVisibleDescliption() {
			return isVisibleDescliption;
		}

		/**
		 * @param isVisibleDescliption the isVisibleDescliption to set
		 */
		public void setVisibleDescliption(boolean isVisibleDescliption) {
			this.isVisibleDescliption = isVisibleDescliption;
		}

		/**
		 * @return the isVisibleExecDate
		 */
		public boolean isVisibleExecDate() {
			return isVisibleExecDate;
		}

		/**
		 * @param isVisibleExecDate the isVisibleExecDate to set
		 */
		public void setVisibleExecDate(boolean isVisibleExecDate) {
			this.isVisibleExecDate = isVisibleExecDate;
		}

		/**
		 * @return the isVisibleDeadline
		 */
		public boolean isVisibleDeadline() {
			return isVisibleDeadline;
		}

		/**
		 * @param isVisibleDeadline the isVisibleDeadline to set
		 */
		public void setVisibleDeadline(boolean isVisibleDeadline) {
			this.isVisibleDeadline = isVisibleDeadline;
		}
	}
}
