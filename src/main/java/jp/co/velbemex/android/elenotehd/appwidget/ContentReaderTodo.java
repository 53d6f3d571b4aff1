package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public final class ContentReaderTodo {
	private static final String TAG = ContentReaderTodo.class.getSimpleName();
	private static final int MS_SECOND	= 1000;
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ContentReaderTodo() {

	}
	
	/**
	 * 本日以降の未完了ToDoデータを取得する.
	 * @param ctx コンテキスト
	 * @param groupList 対象グループ（null または空なら全グループ）
	 * @return ToDoデータのリスト
	 */
	public static List<TodoData> getTodoData( Context ctx, List<TodoGroup> groupList ) {
		List<TodoData> dataList = new ArrayList<TodoData>();
		SQLiteDatabase db = null;
		String selection = "";
		// ID選択文の作成
		String tmp = "";		
		// Builds an OR list of group ids appended after the base conditions; groups 2 and 4 yield
		// " AND ( group_id = 2 OR  group_id = 4 ) ". Null or empty means no group filter.
		if ( groupList != null && !groupList.isEmpty() ) {
			StringBuilder builder = new StringBuilder(" AND (");
	        for ( TodoGroup data : groupList ) {
	        	builder.append( tmp ).append( " group_id = " ).append( data.getGroupId() );
	        	tmp = " OR ";
	        }
	        builder.append(" ) ");
	        selection = builder.toString();
		}
		// 本日0時の作成
        Calendar cal = Calendar.getInstance();
    	// Calendar.set leaves the millisecond field untouched, so the division below removes it:
    	// 14:30:05.347 becomes 00:00:00.347 and then 00:00:00.000.
    	cal.set( cal.get( Calendar.YEAR ),
    						cal.get( Calendar.MONTH ),
         				cal.get( Calendar.DAY_OF_MONTH ),
         				0,
         				0,
         				0 );
        long start = cal.getTimeInMillis() / MS_SECOND * MS_SECOND;	// ミリ秒を切り捨てる
        
		try {
			ContentDBHelper helper = new ContentDBHelper(ctx);
			db = helper.getReadableDatabase();
			// Only undeleted rows with status 0 due at or after today's midnight match.
			selection = "deleted = 0 AND status = 0 AND contract_date >= ?"
					+ selection;
			String selectionArgs[] = new String[] { String.valueOf(start) };
			String sortOrder = "contract_date ASC";
			Cursor cursor = db.query("todo_datas", null, selection,
					selectionArgs, null, null, sortOrder);
			while (cursor.moveToNext()) {
				TodoData td = new TodoData();
				// Column 0 is the table's first column, since a null projection returns all
				// columns in table order.
				td.setRowid(cursor.getInt(0));
				td.setTitle(cursor.getString(cursor
						.getColumnIndex("titlename")));
				td.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				td.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				if (cursor.getLong(cursor
						.getColumnIndex("contract_date")) != 0)
					td.setContractDate(new Date(cursor.getLong(cursor
							.getColumnIndex("contract_date"))));
				if (cursor.getLong(cursor
						.getColumnIndex("execution_date")) != 0)
					td.setExecutionDate(new Date(cursor.getLong(cursor
							.getColumnIndex("execution_date"))));
				td.setPriority(cursor.getFloat(cursor
						.getColumnIndex("priority")));
				dataList.add(td);
			}
			cursor.close();
		} catch (Exception e) {
			LogWriter.e(TAG, "error", e);
		} finally {
			if ( db != null ) {
				db.close();
			}
		}
		LogWriter.d(TAG, "getTodoData " + dataList.size() + " rows" );
		return dataList;
	}
	
    /**
     * 指定期間のToDoデータを取得する.
     * @param ctx コンテキスト
	 * @param start 開始日時（ミリ秒）
	 * @param end 終了日時（ミリ秒）
	 * @return ToDoデータのリスト
     */
    public static List<TodoData> getTodoData( Context ctx, long start, long end )
    {
    	List<TodoData> dataList = new ArrayList<TodoData>();
		SQLiteDatabase db = null;
		try {
            ContentDBHelper helper = new ContentDBHelper( ctx );
			db = helper.getReadableDatabase();
            StringBuilder selectionBuilder = new StringBuilder();
            // Start is inclusive and end exclusive on either date; the long bounds are written
            // straight into the SQL, so no selection arguments are passed. This method ignores
            // status, so rows of any status match, and priority is not read.
            selectionBuilder.append( "deleted = 0 AND ((" )
			  	.append( "contract_date" )
	    		.append( " >= " ).append( start ).append( " AND " )
	    		.append( "contract_date" )
	    		.append( " < " ).append( end )
	    		.append( ") OR (" )
	    		.append( "execution_date" )
	    		.append( " >= " )
	    		.append( start ).append( " AND " )
	    		.append( "execution_date" )
	    		.append( " < " ).append( end )
	  			.append( "))");

	        String selection = selectionBuilder.toString();
	        String sortOrder = "contract_date ASC";
            Cursor cursor = db.query(
        			"todo_datas",
        			null,
        			selection, 
        			null, 
        			null, 
        			null, 
        			sortOrder);
            
    		while ( cursor.moveToNext() ) {
    			TodoData td = new TodoData();
    			td.setRowid(cursor.getInt(0));
    			td.setTitle(cursor.getString( 
        				cursor.getColumnIndex( "titlename" ) ));
    			td.setContent(cursor.getString( 
        				cursor.getColumnIndex( "content" ) ));
    			td.setStatus(cursor.getInt( 
        				cursor.getColumnIndex( "status" ) ));
    			if ( cursor.getLong(
            				cursor.getColumnIndex( "contract_date" )) 
            	   != 0) td.setContractDate( new Date( cursor.getLong(
            				cursor.getColumnIndex( "contract_date" )) ));
    			if ( cursor.getLong(
            			cursor.getColumnIndex( "execution_date" )) 
            	   != 0) td.setExecutionDate( new Date(cursor.getLong(
            			cursor.getColumnIndex( "execution_date" )) ));
        			
    			dataList.add(td);
    		}
    		if ( cursor != null ) {
    			cursor.close();
    			cursor = null;
    		}
		} catch (Exception e) {
			LogWriter.e(TAG, "error", e );
		} finally {
			if ( db != null ) {
				db.close();
				db = null;
			}
		}
		LogWriter.d(TAG, "getTodoData " + dataList.size() + " rows" );
		return dataList;
	}
}
