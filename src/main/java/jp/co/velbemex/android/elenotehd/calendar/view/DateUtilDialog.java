/*
 * Shows a per-day action menu with two entries: marking the day as a rest day or a working day,
 * and picking a background color for it. Each constructor builds the menu through its own
 * setDialog overload. The observable variant writes HolidayTable or CalendarColors and then
 * notifies observers with a DateUtilDataUpdateState. The view variant writes the same tables and
 * then repaints a target view chosen by id (6, 7 or other). Rows are keyed by the date-only RFC
 * 3339 string of the day and saved by trying an update first, then an insert. Every confirmed
 * change ends with a widget refresh request.
 */
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarDataObservable;
import jp.co.velbemex.android.elenotehd.hd.DateUtilDataUpdateState;
import jp.co.velbemex.android.elenotehd.hd.calendar.WeeklyCalendarFragmentView;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;

/**
 * カレンダー
 * 
 */
public class DateUtilDialog extends AlertDialog {

    /** コンテキスト */
    Context context;

    /** 選択項目 */
    private int choiceItem = 1;

    /** リソース */
    private Resources mResources;

    /** コンテキスト */
    private Context mResourceContext;
    /**
     * Weekly-view layout whose holiday and color children are repainted when id is 7; only the
     * view-based constructor sets it, so it stays null for the observable variant.
     */
    private WeeklyCalendarFragmentView.LongTouchLayout mWeekly = null;

    /**
     * カレンダー
     * @param context
     * @param currentTime
     * @param observable
     * @param resourceContext
     */
    public DateUtilDialog(Context context, long currentTime,
            CalendarDataObservable observable, Context resourceContext) {
        // The AlertDialog must exist before setDialog calls setTitle and setView on it.
        super(context);
        // Builds the menu whose confirmed changes are reported through the observable rather than
        // by repainting views.
        setDialog(context, currentTime, observable, resourceContext);
    }
	public DateUtilDialog(Context context, long currentTime, View root,
			Context resourceContext, int id,WeeklyCalendarFragmentView.LongTouchLayout weekly) {
        // The super call comes first so the dialog exists before the menu is built.
        super(context);
        // Assigned before setDialog so that the listeners created there, which read mWeekly only
        // on later clicks, see the weekly layout.
        mWeekly  = weekly;
        // Builds the menu whose confirmed changes are drawn straight onto root, its parent or
        // mWeekly, depending on id.
        setDialog(context, currentTime, root, resourceContext, id);
	}

    /**
     * ダイアログ表示
     * @param context
     * @param observable
     * @param resourceContext
     * @param currentTime
     */
    private void setDialog(final Context context,
            final long currentTime, final CalendarDataObservable observable,
            Context resourceContext) {
        // Kept in the field so updateWidget can start the widget update service after the dialogs
        // close.
        this.context = context;

        // ---------------------------------------
        // ダイアログ作成
        // ---------------------------------------
        setTitle(R.string.ContextMenuTitle);
        
        // The menu labels come from dateUtilsArray; the click listener below acts only on
        // positions 0 (holiday) and 1 (color), so any further entries do nothing.
        ListView list = new ListView(context);
        // Adapterの生成
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(context,
                                     R.layout.simple_list_item_1,
                                     context.getResources().
                                     getStringArray(R.array.dateUtilsArray));
        list.setAdapter(adapter);

        // 対象日付
        Time time = new Time();
        // Converts currentTime to a calendar day at local midnight. First the time is broken into
        // fields as UTC. Then the original zone name is put back without recomputing those fields.
        // Finally the clock fields are zeroed. For example, a value that falls at 23:30 UTC keeps
        // that UTC day's year, month, day and weekDay, now read as 00:00:00 in the device zone.
        String backupTimeZone = time.timezone;
        time.switchTimezone(Time.TIMEZONE_UTC);
        time.set(currentTime);
        // Assigning timezone directly does not re-normalize, so year, month, monthDay and weekDay
        // keep their UTC values.
        time.timezone = backupTimeZone;
        // Zeroing the clock fields makes toMillis and format3339 describe the whole day, so every
        // lookup and write for this date uses the same key.
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        
        // Resources and context are stored in fields that the view-based color picker reads later,
        // inside its click listener.
        mResources = resourceContext.getResources();
        mResourceContext = resourceContext;

        // リスナー
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 opens the rest-day/working-day chooser. Its pre-selected entry comes
                // from HolidayTable, or from the weekday when the day has no row.
                if (position == 0) {
                    // 祝日を選択
                    AlertDialog.Builder builder =
                        new AlertDialog.Builder(context);
                    
                    // DB更新
                    ContentDBHelper helper = new ContentDBHelper(context);
                    // Each click opens a fresh helper and database and closes it once the current
                    // state has been read, so no connection outlives the click.
                    SQLiteDatabase db = helper.getWritableDatabase();
                    
                    // 休み状態を確認
                    Cursor cursor =
                        db.query("HolidayTable",
                                 null,
                                 "datetime" + "='"
                                 + time.format3339(true) + "'",
                                 null, null, null, null);
                    // With no row for the day, the default follows the weekday. A Saturday or
                    // Sunday pre-selects index 0 (rest); any other day pre-selects index 1
                    // (working).
                    if (cursor == null
                            || cursor.getCount() <= 0) {
                        // 土曜日、日曜日は休み
                        if (time.weekDay == Time.SATURDAY
                                || time.weekDay == Time.SUNDAY) {
                            // 選択項目
                            choiceItem = 0;
                        } else {
                            // 選択項目
                            choiceItem = 1;
                        }
                    } else {
                        // With a row, onoff 1 pre-selects rest (0) and any other value pre-selects
                        // working (1). If the cursor reports rows but cannot move to the first
                        // one, rest is chosen.
                        if (cursor.moveToNext()) {
                            if (cursor.getInt(
                                    cursor.getColumnIndex(
                                            "onoff")) == 1) {
                                // 選択項目（休み）
                                choiceItem = 0;
                            } else {
                                // 選択項目（出勤）
                                choiceItem = 1;
                            }
                        } else {
                            // 選択項目
                            choiceItem = 0;
                        }
                    }
                    
                    // The null check matches the earlier branch that allows for a null cursor.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed before the chooser opens; the OK handler opens its
                    // own connection.
                    db.close();
                    
                    // 祝日
                    builder.setTitle(R.string.SettingHoliday);
                    // choiceItem is shared state. It is written here as the initial selection,
                    // overwritten by each radio tap, and read by the OK handler. Cancel leaves it
                    // as tapped, but the next open recomputes it from the table.
                    builder.setSingleChoiceItems(
                            R.array.holidayArray, choiceItem,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // 選択
                                    choiceItem = which;
                                }
                            });
                    // On OK the chosen state is saved for the day, observers are told through a
                    // DateUtilDataUpdateState, and both dialogs close.
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // DB更新
                            ContentDBHelper helper =
                                new ContentDBHelper(context);
                            SQLiteDatabase db = helper.getWritableDatabase();
                            
                            // The update record holds the holiday type and the original
                            // currentTime, not the midnight-adjusted time, so observers get the
                            // same value the dialog was opened with.
                            DateUtilDataUpdateState updateState =
                                new DateUtilDataUpdateState();
                            updateState.setUpdateType(
                                    DateUtilDataUpdateState.TYPE_HOLIDAY);
                            updateState.setUpdateDate(currentTime);
                            
                            // Index 0 (rest) stores a row with onoff 1 and reports STATE_UPDATE.
                            if (choiceItem == 0) {
                                updateState.setUpdateState(
                                        DateUtilDataUpdateState.STATE_UPDATE);
                                // 休みの場合
                                ContentValues values = new ContentValues();
                                values.put("date",
                                           time.toMillis(true));
                                values.put("datetime",
                                           time.format3339(true));
                                values.put("title",
                                           "");
                                values.put("onoff", 1);
                                // Upsert: update the row whose datetime equals the day key, and
                                // insert only if no row matched. This keeps at most one row per
                                // day as long as all writes go through this path.
                                int count = db.update("HolidayTable",
                                              values,
                                              "datetime" + "='"
                                              + time.format3339(true) + "'",
                                              null);
                                if (count == 0) {
                                    db.insert("HolidayTable",
                                            null,
                                            values);
                                }
                            } else {
                                // Choosing working always reports STATE_DELETE, whether a row is
                                // rewritten with onoff 0 or removed.
                                updateState.setUpdateState(
                                        DateUtilDataUpdateState.STATE_DELETE);
                                // 出勤の場合
                                if (time.weekDay == Time.SATURDAY
                                        || time.weekDay == Time.SUNDAY) {
                                    ContentValues values = new ContentValues();
                                    values.put("date",
                                               time.toMillis(true));
                                    values.put("datetime",
                                               time.format3339(true));
                                    values.put("title",
                                               "");
                                    values.put("onoff",
                                               0);
                                    int count = db.update("HolidayTable",
                                                  values,
                                                  "datetime" + "='"
                                                  + time.format3339(true) + "'",
                                                  null);
                                    if (count == 0) {
                                        db.insert("HolidayTable",
                                                null,
                                                values);
                                    }
                                } else {
                                    db.delete("HolidayTable",
                                            "datetime" + "='"
                                            + time.format3339(true) + "'",
                                            null);
                                }
                            }
                            
                            // The database is closed before the widget refresh and the observer
                            // notification.
                            db.close();
                            
                            // ウィジェットを更新
                            updateWidget();
                            
                            // Observers are told only after the table change has been made.
                            observable.notifyObservers(updateState);
                            
                            // ダイアログを閉じる
                            dialog.dismiss();
                            // Closes the whole menu as well as the chooser, so a confirmed change
                            // ends the interaction.
                            DateUtilDialog.this.dismiss();
                        }
                    });
                    // ダイアログをキャンセル
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
                    
                    // ダイアログ表示
                    builder.create().show();
                }
                // Position 1 builds the color picker for this day and shows it on top of the menu,
                // which stays open until a color is confirmed.
                if (position == 1) {
                    // 色を選択
                    AlertDialog builder = showColorPicker(context, observable, currentTime);
                    builder.show();
                }
            }
        });
        
        // ダイアログ設定
        setView(list);
    }
    /**
     * 色選択
     * @param context コンテキスト
     * @param currentTime 選択した時間
     * @return ColorPicker
     */
	public AlertDialog showColorPicker(final Context context,  final CalendarDataObservable observable, final long currentTime) {
        // ColorPicker is returned as an AlertDialog. It is built, wired to the save listener and
        // preloaded with the day's stored color, and the caller decides when to show it.
        final ColorPicker colorPicker = new ColorPicker(context) ;
        Time time = new Time();
        String backupTimeZone = time.timezone;
        time.switchTimezone(Time.TIMEZONE_UTC);
        time.set(currentTime);
        time.timezone = backupTimeZone;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // The day is derived the same way as in setDialog, so format3339(true) yields the same
        // date-only key used for HolidayTable.
        time.allDay = true;

        // リスナー
        final Time timeClickListener = time;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            // On confirmation the picker's current color is saved for the day, or cleared, and
            // then observers are notified, both dialogs close and the widget is refreshed.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 選択した色を取得
                int color = colorPicker.getCurrentColor();
                // DB更新
                ContentDBHelper helper =
                    new ContentDBHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();
                DateUtilDataUpdateState updateState =
                    new DateUtilDataUpdateState();

                updateState.setUpdateType(
                        DateUtilDataUpdateState.TYPE_COLOR);
                updateState.setUpdateDate(currentTime);
                // The color is attached to the update record in both branches, so on a delete
                // observers receive -1.
                updateState.setUpdateData(color);
                
                // A color of -1 from the picker means clearing. Because -1 is also the int value
                // of opaque white (0xFFFFFFFF), choosing that color takes the delete path.
                if (color != -1) {
                    updateState.setUpdateState(
                            DateUtilDataUpdateState.STATE_UPDATE);
                    ContentValues values = new ContentValues();
                    values.put("date",
                               timeClickListener.toMillis(true));
                    values.put("datetime",
                               timeClickListener.format3339(true));
                    values.put("color",
                               color);
                    // Same update-then-insert upsert as for holidays, keyed by the day string in
                    // CalendarColors.
                    int count =
                        db.update("CalendarColors",
                                  values,
                                  "datetime" + "='" +
                                  timeClickListener.format3339(true) + "'",
                                  null);
                    if (count == 0) {
                        db.insert("CalendarColors",
                                null,
                                values);
                    }
                } else {
                    // Clearing deletes the day's row and reports STATE_DELETE.
                    updateState.setUpdateState(
                            DateUtilDataUpdateState.STATE_DELETE);
                    // 色を削除
                    db.delete("CalendarColors",
                            "datetime" + "='"
                            + timeClickListener.format3339(true) + "'",
                            null);
                }
                db.close();
                
                // The picker is dismissed before observers are notified, and the menu is dismissed
                // after them.
                dialog.dismiss();
                
                observable.notifyObservers(updateState);
                
                // ダイアログを閉じる
                DateUtilDialog.this.dismiss();
                // The widget refresh is requested last, after both dialogs are gone.
                updateWidget();
            }
        };

        // リスナー
        colorPicker.setOnClickListener(listener);

        // 色を取得
        ContentDBHelper helper =
            new ContentDBHelper(context);
        // Preloads the picker. An existing CalendarColors row for the day sets its current color;
        // with no row the picker keeps its own initial color.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("CalendarColors",
                null,
                "datetime" + "='" +
                timeClickListener.format3339(true) + "'",
                null, null, null, null);

        // The cursor is closed only inside this branch, that is, when it is non-null and has rows.
        if (cursor != null
                && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                colorPicker.setCurrentColor(cursor.getInt(
                        cursor.getColumnIndex("color")));
            }
            cursor.close();
        }
        // The connection is closed before the picker is returned, and the save listener opens its
        // own.
        db.close();

        // ダイアログ設定
        return colorPicker;
    }

    /**
     * ダイアログ表示
     * @param context
     * @param currentTime
     */
	private void setDialog(final Context context, final long currentTime, final View root,
			final Context resourceContext, final int id) {
        // The context is stored for updateWidget, as in the observable variant.
        this.context = context;

        // ---------------------------------------
        // ダイアログ作成
        // ---------------------------------------
        setTitle(R.string.ContextMenuTitle);
        
        // Same two-entry menu as the observable variant, but confirmed changes are drawn directly
        // on views picked by id.
        ListView list = new ListView(context);
        // Adapterの生成
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(context,
                                     R.layout.simple_list_item_1,
                                     context.getResources().
                                     getStringArray(R.array.dateUtilsArray));
        list.setAdapter(adapter);

        // 対象日付
        Time time = new Time();
        // Same midnight-of-the-UTC-day derivation as the other overload, so both variants read and
        // write the same HolidayTable keys.
        String backupTimeZone = time.timezone;
        time.switchTimezone(Time.TIMEZONE_UTC);
        time.set(currentTime);
        time.timezone = backupTimeZone;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        
        // リソース
        mResources = resourceContext.getResources();
        // These fields are later used by the color listener, which looks up the colorPanel id from
        // the resource context's package.
        mResourceContext = resourceContext;
        
        // リスナー
        list.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long rowId) {
                    // Position 0 computes the pre-selection exactly as the observable variant
                    // does: from the stored onoff value, or from Saturday/Sunday when no row
                    // exists.
                    if (position == 0) {
                        // 祝日を選択
                        AlertDialog.Builder builder =
                            new AlertDialog.Builder(context);
                        
                        // DB更新
                        ContentDBHelper helper = new ContentDBHelper(context);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        
                        // 休み状態を確認
                        Cursor cursor =
                            db.query("HolidayTable",
                                     null,
                                     "datetime" + "='"
                                     + time.format3339(true) + "'",
                                     null, null, null, null);
                        // No row: weekend pre-selects rest (0), other days pre-select working (1).
                        if (cursor == null
                                || cursor.getCount() <= 0) {
                            // 土曜日、日曜日は休み
                            if (time.weekDay == Time.SATURDAY
                                    || time.weekDay == Time.SUNDAY) {
                                // 選択項目
                                choiceItem = 0;
                            } else {
                                // 選択項目
                                choiceItem = 1;
                            }
                        } else {
                            // With a row, onoff 1 maps to rest (0) and other values map to working
                            // (1); if no row can be read, rest is chosen.
                            if (cursor.moveToNext()) {
                                if (cursor.getInt(
                                        cursor.getColumnIndex(
                                                "onoff")) == 1) {
                                    // 選択項目（休み）
                                    choiceItem = 0;
                                } else {
                                    // 選択項目（出勤）
                                    choiceItem = 1;
                                }
                            } else {
                                // 選択項目
                                choiceItem = 0;
                            }
                        }
                        
                        // Both the cursor and the database are closed before the chooser appears.
                        if (cursor != null) {
                            cursor.close();
                        }
                        db.close();
                        
                        // 祝日
                        builder.setTitle(R.string.SettingHoliday);
                        // choiceItem is shared between the radio taps and the OK handler below.
                        builder.setSingleChoiceItems(
                                R.array.holidayArray, choiceItem,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // 選択
                                        choiceItem = which;
                                    }
                                });
                        // On OK the table is written and the rest-day marker of the target view is
                        // set or cleared. No observer is notified in this variant.
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // hLayout is looked up only when id is 6. For ids 7 and others it
                                // stays null and is not touched.
                                LinearLayout hLayout = null;
                                int n = 0;

                				// id 6 resolves year_adapter_subparent by name in the resource
                				// context's package, so the id comes from that package rather than
                				// from R.
                				if (id == 6) {
                                    n = mResources.getIdentifier(
                                            "year_adapter_subparent", "id",
                                             resourceContext.getPackageName());
                                    // The layout is found under root; the cast expects the
                                    // resolved view to be a LinearLayout.
                                    hLayout =(LinearLayout)root.findViewById(n);
                                }

                                // DB更新
                                ContentDBHelper helper =
                                    new ContentDBHelper(context);
                                // A fresh connection for the write, closed after both branches.
                                SQLiteDatabase db = helper.getWritableDatabase();
                                // Rest (index 0) draws the cmw_holiday bitmap behind the target
                                // view, then saves onoff 1.
                                if (choiceItem == 0) {
                                    // 休みの場合
                    				n = resourceContext.getResources().
                            			getIdentifier("cmw_holiday",
                            				"drawable",
                            				resourceContext.getPackageName());
                    				// The drawable id is resolved by name in the resource
                    				// context's package, so the bitmap can come from a resource
                    				// package other than the dialog's own.
                    				Bitmap bitmap2 =
                        				BitmapFactory.decodeResource(resourceContext.getResources(), n);
                    
                    				// 休みの背景画像を設定
                    				OrgBitmapDrawable bmp = new OrgBitmapDrawable(bitmap2);
                                    
                                    // 枠色表示
        							if(id==6){
        								// Target choice: id 6 uses the year-view sublayout, id 7
        								// uses the weekly layout's holiday view, and any other id
        								// uses root's parent.
        								hLayout.setBackgroundDrawable(bmp);
        							}else if(id == 7){
        								mWeekly.holiday.setBackgroundDrawable(bmp);
        							}else{
        								// それ以外はrootの親ビュー
        								((View)root.getParent()).setBackgroundDrawable(bmp);
        							}

                                    // 休み DB登録
                                    ContentValues values = new ContentValues();
                                    values.put("date",
                                               time.toMillis(true));
                                    values.put("datetime",
                                               time.format3339(true));
                                    values.put("title",
                                               "");
                                    values.put("onoff", 1);
                                    // Update-then-insert keeps one HolidayTable row per day key.
                                    int count = db.update(
                                                      "HolidayTable",
                                                      values,
                                                      "datetime" + "='"
                                                      + time.format3339(true) + "'",
                                                      null);
                                    if (count == 0) {
                                        db.insert("HolidayTable",
                                                null,
                                                values);
                                    }
                                } else {
                                    // 出勤の場合
                                    LogWriter.d("DateUtilDialog", "holiday off");
                                    // Working on a weekend stores onoff 0 to override the weekend
                                    // default; on a weekday the row is deleted. Both paths then
                                    // reset the background.
                                    if (time.weekDay == Time.SATURDAY
                                            || time.weekDay == Time.SUNDAY) {
                                        LogWriter.d("DateUtilDialog", "holiday off");

                                        // 出勤 DB登録
                                        ContentValues values = new ContentValues();
                                        values.put("date",
                                                   time.toMillis(true));
                                        values.put("datetime",
                                                   time.format3339(true));
                                        values.put("title",
                                                   "");
                                        values.put("onoff",
                                                   0);
                                        int count =
                                            db.update("HolidayTable",
                                                      values,
                                                      "datetime" + "='"
                                                      + time.format3339(true) + "'",
                                                      null);
                                        if (count == 0) {
                                            db.insert("HolidayTable",
                                                    null,
                                                    values);
                                        }
                                    } else {
                                        // 休み登録を削除
                                        db.delete("HolidayTable",
                                                "datetime" + "='"
                                                + time.format3339(true) + "'",
                                                null);
                                    }
                                    
                                    // ボタン休み取り消し
                        			n = resourceContext.getResources().
                                        getIdentifier("cd_event_marker_blank",
                                            "drawable",
                                            resourceContext.getPackageName());
                                    
                            		// Same target choice by id as the rest branch, so the marker
                            		// set there is the one replaced here.
                            		if(id==6){
                                         hLayout.setBackgroundResource(n);
                                    }else if(id == 7){
                						mWeekly.holiday.setBackgroundResource(n);
                					}else{
                						// それ以外はrootの親ビュー
                						((View)root.getParent()).setBackgroundResource(n);
                					}
                                }
                                
                                // The database closes before the widget update and the dismissals.
                                db.close();
                                
                                // ウィジェットを更新
                                updateWidget();
                                
                                // ダイアログを閉じる
                                dialog.dismiss();
                                // Both the chooser and the menu close after a confirmed change.
                                DateUtilDialog.this.dismiss();
                            }
                        });
                        // ダイアログをキャンセル
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                        
                        // ダイアログ表示
                        builder.create().show();
                    }
                    // Position 1 shows the view-aware color picker, which repaints root, its
                    // parent's colorPanel or the weekly color view.
                    if (position == 1) {
                        // 色を選択
                        AlertDialog builder =
                            showColorPicker(context, currentTime, root, id);
                        builder.show();
                    }
                }
            });

        // ダイアログ設定
        setView(list);
    }
    
    /**
     * 色選択
     * @param context コンテキスト
     * @param currentTime 選択した時間
     * @param root 対象ビュー
     * @param id
     * @return ColorPicker
     */
    public AlertDialog showColorPicker(final Context context, final long currentTime,
    		final View root, final int id) {
        // Builds the picker for the day, wires a listener that saves and repaints by id, and
        // preloads the stored color.
        final ColorPicker colorPicker = new ColorPicker(context);
        Time time = new Time();
        String backupTimeZone = time.timezone;
        time.switchTimezone(Time.TIMEZONE_UTC);
        time.set(currentTime);
        time.timezone = backupTimeZone;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // allDay set to true keeps the day-only meaning; the key string is the same as in the
        // holiday code.
        time.allDay = true;

        // リスナー
        final Time timeClickListener = time;
        // On confirmation the table is updated and the target view repainted, with no observer
        // notification in this variant.
        DialogInterface.OnClickListener listener = 
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 選択した色を取得
                int color = colorPicker.getCurrentColor();
                // DB更新
                ContentDBHelper helper =
                    new ContentDBHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();

                // -1 from the picker means clear. Any other value is upserted into CalendarColors
                // and painted on the target.
                if (color != -1) {
                    ContentValues values = new ContentValues();
                    values.put("date",
                               timeClickListener.toMillis(true));
                    values.put("datetime",
                               timeClickListener.format3339(true));
                    values.put("color",
                               color);
                    int count =
                        db.update("CalendarColors",
                                  values,
                                  "datetime" + "='" +
                                  timeClickListener.format3339(true) + "'",
                                  null);
                    if (count == 0) {
                        db.insert("CalendarColors",
                                null,
                                values);
                    }

					// Painting target: id 7 uses the weekly color view when the weekly layout is
					// set, id 6 uses root itself, and other ids use the colorPanel view found
					// inside root's parent.
					if(id==7){
						if(mWeekly!=null){
						mWeekly.color.setBackgroundColor(color);
						}
					}else if(id == 6){
						root.setBackgroundColor(color);
					}else{
						// colorPanel is resolved by name through the stored resource fields from
						// setDialog, so setDialog must have run first; the constructors guarantee
						// this.
						int n = mResources.getIdentifier("colorPanel",
				                "id", mResourceContext.getPackageName());

				    	View colorFrame = ((ViewGroup)root.getParent()).
				       						findViewById(n); 
							colorFrame.setBackgroundColor(color);
					}
                } else {
                	
                    // Clearing needs the current design's per-weekday colors. The context is cast
                    // to Activity to reach the application's DesignManager, so this branch expects
                    // an Activity context.
                    EleNoteApplication app =
                    (EleNoteApplication) ((Activity)context).getApplication();
                    DesignManager designManager =
                        app.getDesignManager(context);

                    // 色を削除
                    db.delete("CalendarColors",
                            "datetime" + "='"
                            + timeClickListener.format3339(true) + "'",
                            null);
                    
                    // セルの色を戻す
                    if (designManager.getCurrentData().getSettingData().getWeekColors().get(time.weekDay) != null) {
						// If a color is configured for the day's weekday, the target is reset to
						// it. For id 7 this is the weekly holiday view; for id 6, root; otherwise
						// the colorPanel view.
						if(id==7){
							mWeekly.holiday.setBackgroundColor((Integer) designManager.
									getCurrentData().getSettingData().getWeekColors().get(time.weekDay));
							
						}else if(id == 6){
							root.setBackgroundColor((Integer) designManager.
	                                getCurrentData().getSettingData().getWeekColors().get(time.weekDay));
	                    }else{
						 int n = mResources.getIdentifier("colorPanel",
					                "id", mResourceContext.getPackageName());

					    	View colorFrame = ((ViewGroup)root.getParent()).
					       						findViewById(n); 
					    	colorFrame.setBackgroundColor((Integer) designManager.
		                                getCurrentData().getSettingData().getWeekColors().get(time.weekDay));
						}

                    } else {
						// With no weekday color, the target is cleared to transparent. For other
						// ids, background resource 0 removes the panel's background entirely.
						if(id==7){
							mWeekly.color.setBackgroundColor(Color.TRANSPARENT);
						}else if(id == 6){
							root.setBackgroundColor(Color.TRANSPARENT);
                    }else{
						 int n = mResources.getIdentifier("colorPanel",
					                "id", mResourceContext.getPackageName());

					    	View colorFrame = ((ViewGroup)root.getParent()).
					       						findViewById(n); 
					    	colorFrame.setBackgroundResource(0);

						}
                    }
                	
                	// ViewからTAG情報を削除
                    root.setTag(null);
                    
                }
                // Reached after either branch; the database closes before the dismissals and the
                // widget update.
                db.close();

                dialog.dismiss();
                
                // ダイアログを閉じる
                DateUtilDialog.this.dismiss();
                // The widget refresh comes last, after the change is saved and drawn.
                updateWidget();
            }
        };

        // リスナー
        colorPicker.setOnClickListener(listener);

        // 色を取得
        ContentDBHelper helper =
            new ContentDBHelper(context);
        // The stored color is preloaded so the picker opens on the day's current color; with no
        // row it keeps its own initial color.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("CalendarColors",
                null,
                "datetime" + "='" +
                timeClickListener.format3339(true) + "'",
                null, null, null, null);

        // The cursor is closed only when it is non-null and has rows.
        if (cursor != null
                && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                colorPicker.setCurrentColor(cursor.getInt(
                        cursor.getColumnIndex("color")));
            }
            cursor.close();
        }
        db.close();

        // ダイアログ設定
        return colorPicker;
    }

    /**
     * Asks the widget update service to refresh by starting a service with an action-only intent;
     * it relies on the context stored by setDialog.
     */
    final void updateWidget() {
        final String ACTION_UPDATE_APPWIDGET = "jp.co.velbemex.android.elenotehd.AppWidgetUpdate";
        Intent i = new Intent(ACTION_UPDATE_APPWIDGET);
        context.startService(i);
    }
}
