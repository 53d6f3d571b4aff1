package jp.co.velbemex.android.elenotehd.hd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;

public class ReadTodoData {
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	private TimeZone defTimeZone;
	public Calendar startCal;
	public Calendar endCal;
	public Calendar dummyStartCal;
	public Calendar dummyEndCal;
	public long mStartTime;
	public long mEndTime;
	public List<TodoData> dataList;
	public Context mContext;
	//コンストラクタ
	public ReadTodoData(Context context) {
		this.mContext = context;
	}

	public List<TodoData> makeTodoList( Calendar sTime, Calendar eTime )
	{
		// The device's default zone is applied to the two helper calendars below, so their
		// DST_OFFSET reflects local daylight saving.
		defTimeZone = Calendar.getInstance().getTimeZone();
		
		startCal = Calendar.getInstance(UTC_TIMEZONE);
		endCal = Calendar.getInstance(UTC_TIMEZONE);
		startCal.setTimeInMillis(sTime.getTimeInMillis());
		endCal.setTimeInMillis(eTime.getTimeInMillis());
		//表示日のスケジュール取得
		dummyStartCal = Calendar.getInstance(UTC_TIMEZONE);
		dummyStartCal.setTimeInMillis(startCal.getTimeInMillis());
		dummyEndCal = Calendar.getInstance(UTC_TIMEZONE);
		// Both helper calendars are set to the start instant, so the end bound also uses the DST
		// offset in effect at the start.
		dummyEndCal.setTimeInMillis(startCal.getTimeInMillis());
		dummyStartCal.setTimeZone(defTimeZone);
		dummyEndCal.setTimeZone(defTimeZone);
		// Worked example: in a zone at UTC+9 without DST, a start of 1,000,000,000 ms becomes
		// 1,000,000,000 − 32,400,000 = 967,600,000.
		mStartTime = startCal.getTimeInMillis()-TimeZone.getDefault().getRawOffset()-dummyStartCal.get(Calendar.DST_OFFSET);
		mEndTime = endCal.getTimeInMillis()-dummyEndCal.get(Calendar.DST_OFFSET)-TimeZone.getDefault().getRawOffset();
		
		dataList = new ArrayList<TodoData>();
		
		ContentDBHelper dbHelper = new ContentDBHelper(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The range is half-open, [mStartTime, mEndTime), on either date column; a row that
		// matches on both dates is still returned once.
		String where = "deleted"+" == 0"+
				" AND (( " 
				+ "execution_date" + " >= " + mStartTime + " AND "
				+ "execution_date" + " < " + mEndTime + " )"+ " OR "
				+ "( " 
				+ "contract_date"    + " >= " + mStartTime + " AND "
				+ "contract_date"    + " < " + mEndTime + " ))";
				
		Cursor cursor = db.query("todo_datas", null,	where,
				null, null, null, null);
		
		while (cursor.moveToNext()) {
			TodoData todoData = new TodoData();
			// Columns 0 to 10 are read by position, so this mapping depends on the table's column
			// order; the last two columns are looked up by name.
			todoData.setRowid(cursor.getInt(0));
			todoData.setTitle(cursor.getString(1));
			todoData.setContent(cursor.getString(2));
			todoData.setPriority(cursor.getFloat(3));
			todoData.setStatus(cursor.getInt(4));
			// A stored 0 means no date and leaves the field unset.
			if(cursor.getLong(5) != 0){
				todoData.setContractDate(new Date(cursor.getLong(5)));
			}
			if(cursor.getLong(6) != 0){
				todoData.setExecutionDate(new Date(cursor.getLong(6)));
			}
			todoData.setGroupId(cursor.getInt(7));
			if( cursor.getString(8) != null){
				// The sync point is stored as text; a non-numeric value throws
				// NumberFormatException.
				todoData.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
			}
			todoData.setSync_id(cursor.getString(9));
			todoData.setList_id(cursor.getString(10));
			todoData.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
			todoData.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
			dataList.add(todoData);
		}
		cursor.close();
		db.close();
		return dataList;
	}
	
}
