/*
 * Replaces the stored holiday list with entries downloaded from a public calendar feed, while a
 * modal progress dialog is shown. The constructor builds the dialog and onPreExecute shows it.
 * doInBackground fetches the feed for a three-year window, strips its JSONP wrapper, parses the
 * entries and rewrites HolidayTable. onPostExecute dismisses the dialog and, in callback mode,
 * records that first settings are done and moves on to MainActivity. The back key or DialogDismiss
 * sets a cancel flag that stops that launch.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.format.Time;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayLoadTask extends AsyncTask <Integer, Integer, Integer>   {

	private final Context context;
	private final ProgressDialog dialog;
	private SQLiteDatabase mDb;
	private final String url;
	private final boolean callback;
	/**
	 * Set by DialogDismiss and checked before showing the dialog, before starting the download and
	 * before launching MainActivity.
	 */
	private boolean mCancelFlg = false;
	/**
	 * True from the table delete until the finally block closes the database. While it is true,
	 * onPreExecute and doInBackground do nothing.
	 */
	private boolean mDeleteFlg = false;

	public HolidayLoadTask(Context context, boolean callback, String url) {
		this.context = context;
		this.url = url;
		dialog = new ProgressDialog(context);
		// The dialog is not cancelable, so the back key reaches only KeyListener, which marks the
		// task cancelled instead of just hiding the dialog.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new KeyListener());
		dialog.setMessage(context.getString(R.string.msg_get_holidays));
		this.callback = callback;
	}

	@Override
	public void onPreExecute() {
		if (!mCancelFlg && !mDeleteFlg) {
			dialog.show();
		}		
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int result = 1;
		LogWriter.d("HolidayLoadTask", "doInBackground");

		if (!mCancelFlg && !mDeleteFlg) {			
			try {
				ContentDBHelper calendarDb = new ContentDBHelper(context);
				mDb = calendarDb.getWritableDatabase();
				if (mDb == null) {
					return 1;
				}
				// The old holidays go in the same transaction as the new ones, so a failed
				// download or parse leaves them as they were.
				mDb.beginTransaction();
				mDb.delete("HolidayTable", null, null);
				mDeleteFlg = true;
				Time time = new Time();
				// The window spans three calendar years. With current year Y, start is January 1
				// of Y-1; after adding two years, end is December 31 of Y+1. format3339(true)
				// yields date-only strings.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.YEAR, -1);
				cal.set(Calendar.MONTH,Calendar.JANUARY);					
				cal.set(Calendar.DATE, 1);
				time.set(cal.getTimeInMillis());
				String start = time.format3339(true);
				cal.add(Calendar.YEAR, 2);
				cal.set(Calendar.MONTH,Calendar.DECEMBER);					
				cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
				time.set(cal.getTimeInMillis());
				String end = time.format3339(true);
				LogWriter.d("HolidayLoadTask" ,"start=" + start + " end=" + end + " url=" + url);
				// データ取得
				URL feedUrl = new URL("http://www.google.com/calendar/feeds/" + URLEncoder.encode(url) + "/public/full-noattendees?"
							+ "start-min=" + start
							+ "&start-max=" + end
							+ "&alt=json-in-script&callback=callbackHoliday"
							+ "&max-results=1000000"
				);

				InputStream is = feedUrl.openStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
	            String str = "";
	            String strTmp;
	            while((strTmp = br.readLine()) != null){
                	str += strTmp;
				}
                // The feed is requested as JSONP, such as callbackHoliday({...}). Keeping
                // everything from the first '{' through the last '}' leaves the bare object. With
                // no brace, substring throws and the catch-all below handles it.
                str = str.substring(str.indexOf('{'),str.lastIndexOf('}') + 1);
            	JSONObject obj = new JSONObject(str);
				JSONObject feed = obj.getJSONObject("feed");
				JSONArray entryObj = feed.getJSONArray("entry");
				LogWriter.d("HolidayLoadTask" ,"doInBackground 2");
				
				for (int i=0; i<entryObj.length(); i++) {
					JSONObject jsonObj = entryObj.getJSONObject(i);
					String title = jsonObj.getString("title");
					JSONArray whenObj = jsonObj.getJSONArray("gd$when");
				
					// An entry may have several gd$when occurrences, and each becomes its own row
					// with the same title.
					for (int j=0; j<whenObj.length(); j++) {
						String date = whenObj.getJSONObject(j).getString("startTime");
						ContentValues values = new ContentValues();
						Time timeD = new Time();
						timeD.parse3339(date);
						Calendar tmpCal = Calendar.getInstance();

						// The row stores the same start twice: date holds epoch millis and
						// datetime holds a date-only RFC 3339 string.
						tmpCal.setTimeInMillis(timeD.toMillis(true));
						values.put("title", title);
						values.put("date", tmpCal.getTimeInMillis());
						values.put("datetime", timeD.format3339(true));						
						LogWriter.d("HolidayLoadTask" ,"doInBackground put " + tmpCal.getTime().toGMTString());
						if(mDb != null && mDb.isOpen() ){
							mDb.insert("HolidayTable", null, values);
						}													
					}
				}
				if(mDb != null && mDb.isOpen() ){
					mDb.setTransactionSuccessful();
				}
				LogWriter.d("HolidayLoadTask" ,"doInBackground 3");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				result = 1;
			} catch (IOException e) {
				e.printStackTrace();
				result = 1;
			} catch(JSONException JsonEx){
				JsonEx.printStackTrace();
				result = 1;
			} catch(Exception Realm){
				Realm.printStackTrace();
				result = 1;
			} finally {
				if(mDb != null && mDb.isOpen() ){
					// The lock check holds only after beginTransaction has run on this thread, so
					// endTransaction is skipped when an error comes before it.
					if (mDb.isDbLockedByCurrentThread()){
						mDb.endTransaction();
					}
					mDb.close();
					mDb = null;
					mDeleteFlg = false;
				}
			}
		} else {
			result = 1;
		}
		return result;
	}

	@Override
	public void onPostExecute(Integer v) {
		dialog.dismiss();
		if (callback) {
			// The first_settings flag is written in callback mode whatever the download's outcome.
			SharedPreferences sp = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
							  Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sp.edit(); 
			prefEditor.putBoolean("first_settings", true);
			prefEditor.commit();
			// MainActivity starts and the current activity finishes only when neither flag is set.
			// The cast requires context to be an Activity.
			if (!mCancelFlg && !mDeleteFlg) {
				Intent activity = new Intent(context, MainActivity.class);
				context.startActivity(activity);
				((Activity)context).finish();
			}
		}
	}
	
	public boolean ProgressDialogShowing()
	{
		boolean ret = false;		
		
		if(dialog != null){
			ret = dialog.isShowing();
		}
		
		return ret;
	}
	
	/**
	 * Marks the task cancelled. A download already running still finishes, but onPostExecute then
	 * skips the launch.
	 */
	public void DialogDismiss(){
		mCancelFlg = true;
		
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();			
		}
	}
	
	private class KeyListener implements DialogInterface.OnKeyListener{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if(event.getAction() == KeyEvent.ACTION_UP  && keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(HolidayLoadTask.this.dialog != null && HolidayLoadTask.this.dialog.isShowing()){
					DialogDismiss();
				}	
			}
			
			// Returning false leaves the key event unconsumed.
			return false;
		}
	}
}
