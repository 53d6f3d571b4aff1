/*
 * Creates, edits or deletes one calendar group, which is a row in the Calendars table of
 * ContentDBHelper's database. An optional "_id" extra selects the row; onCreate stores it in the
 * id field and, if the row exists, fills the name and colour from it. Otherwise the delete button
 * is hidden. Save writes the name, colour, access level and timezone, updating the existing row or
 * inserting a new one. It returns the id, name and colour as the activity result. Delete refuses
 * when at most one group remains; otherwise, after confirmation, it removes the group's events and
 * its row and returns the id with "delete" set to true.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.view.ColorPicker;

public class EditCalendarGroupActivity extends Activity {
	private ColorPicker colorPicker;
	private Button colorButton;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private EditText groupEdit;
	private Context context;
	/**
	 * Holds -1 for a new group, or the row id from the intent. It is overwritten with the new row
	 * id after an insert.
	 */
	private int id;

    /**
     * Shown on the colour button until a stored row or the picker changes it.
     */
    private static final int DEFAULT_COLOR = 0xFF29349C;
    private static final Uri TABLE_CALENDARS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
	/**
	 * Stored with every group this screen saves.
	 */
	private static final int DEFAULT_ACCESS_LEVEL = 700;
    private ColumnNameManager columnNameManager;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        columnNameManager = new ColumnNameManager(this);
        setTitle(R.string.setting_group_title);
        setContentView(R.layout.edit_calendar_group);

        context = this;

        colorButton = (Button)findViewById(R.id.colorButton);
        saveButton = (Button)findViewById(R.id.saveButton);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        deleteButton = (Button)findViewById(R.id.deleteButton);
        groupEdit = (EditText)findViewById(R.id.groupName);

        colorButton.setBackgroundColor(DEFAULT_COLOR);

        // The colour saved and returned is read from this picker, not from the button background.
        colorPicker = new ColorPicker(this, colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                colorPicker.show();
			}
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty name saves nothing and only shows a toast, so the screen stays open.
				if (!TextUtils.isEmpty(groupEdit.getText())) {
					ContentDBHelper mHelper = new ContentDBHelper(context);
					SQLiteDatabase mDb = mHelper.getWritableDatabase();

					ContentValues values = new ContentValues();
					values.put("name", groupEdit.getText().toString());
					values.put("displayName", groupEdit.getText().toString());
					values.put("color", colorPicker.getCurrentColor());
					values.put("access_level", DEFAULT_ACCESS_LEVEL);
                    // Stores the display name of the device's default timezone at the moment of
                    // saving.
                    values.put("timezone", TimeZone.getDefault().getDisplayName());

					// An "_id" extra other than -1 means an edit, and id was already set from it
					// in onCreate. Without that extra, or when its row no longer exists, a new row is inserted.
					if (getIntent() != null && getIntent().getIntExtra("_id",-1) != -1
							&& mDb.update("Calendars", values, "_id="+id, null) > 0) {
						// 既存データ更新
					} else {
						// 新規作成
						id = (int)mDb.insert("Calendars", null, values);

						// After an insert the new row's url column is set to its own id. If the
						// insert fails, SQLite returns -1, so id becomes -1, this update matches
						// no row and -1 is returned to the caller.
						ContentValues urlValues = new ContentValues();
						urlValues.put("url", id);
						mDb.update("Calendars", urlValues, "_id="+id, null);
					}

					// The caller receives the final row id, the typed name and the picked colour.
					Intent data = new Intent();
					data.putExtra("_id", id);
					data.putExtra("displayName", groupEdit.getText().toString());
					data.putExtra("color", colorPicker.getCurrentColor());

					mDb.close();
					setResult(RESULT_OK, data);
					finish();
				}
				else {
					Toast toast = Toast.makeText(context, R.string.group_no_name_alert, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
        });

        if (getIntent() != null) {
        	// A missing "_id" extra leaves id at -1, which the save handler treats as a new group.
        	id = getIntent().getIntExtra("_id",-1);
        	boolean isNewGRP = true;

        	if (id != -1) {
	         	ContentDBHelper mHelper = new ContentDBHelper(context);
            	SQLiteDatabase mDb = mHelper.getWritableDatabase();
            	Cursor cur = mDb.query("Calendars", null,"_id="+id, null, null, null, null);
            	if (cur != null) {
                	// When no row matches the id, isNewGRP stays true, so the delete button is
                	// hidden and a later save inserts a new row.
                	if (cur.moveToNext()) {
            	    	groupEdit.setText(cur.getString(cur.getColumnIndex("displayName")));
	                	// The stored colour goes to both the button and the picker, so saving
	                	// without opening the picker keeps it.
	                	colorButton.setBackgroundColor(cur.getInt(cur.getColumnIndex("color")));
	                	colorPicker.setCurrentColor(cur.getInt(cur.getColumnIndex("color")));
	                	isNewGRP = false;
	                }
                	cur.close();
                }

            	mDb.close();
        	}

        	if (isNewGRP) {
        		// 新規作成ではグループ削除不要
        		deleteButton.setVisibility(View.GONE);
        	}
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // Counts every group through the content provider. The activity manages this
                // cursor, so it is not closed here.
                Cursor result = managedQuery(TABLE_CALENDARS, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

                // A null cursor skips this check and goes straight to the confirmation dialog.
                if(result!=null && result.getCount()<=1){
                    //グループが1件しか保持されていない場合
                    Toast toast = Toast.makeText(context, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);
                    toast.show();
                }else{


                    new AlertDialog.Builder(context)
                        .setTitle(R.string.tag_calendar_group)
                        .setMessage(R.string.deleteGroupMsg)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                	        public void onClick(DialogInterface dialog, int which) {
                		        ContentDBHelper mHelper = new ContentDBHelper(context);
                        	    SQLiteDatabase mDb = mHelper.getWritableDatabase();

                        	    // カレンダーのイベントを削除
                        	    mDb.delete("Events", "calendar_id="+id, null);
                        	    // カレンダーを削除
                        	    mDb.delete("Calendars", "_id="+id,null);

                               	Intent data = new Intent();
                               	data.putExtra("_id", id);
                               	// The "delete" flag tells the caller the group is gone, not
                               	// edited.
                               	data.putExtra("delete", true);

                               	mDb.close();
                            	setResult(RESULT_OK, data);
                            	finish();
                	        }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                }
			}
        });
    }

}
