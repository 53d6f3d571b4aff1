/*
 * Reacts to package broadcasts by updating this app's shared preferences file and its calendar
 * databases. For SHUKATSU_PACKAGE it records the last action, and when that package's data is
 * cleared it reassigns the events and Information rows the package owned. For packages whose names
 * contain ELENOTE_REFILL it keeps a numbered list "refilldata0", "refilldata1" and so on, with the
 * count in "refillnum" and ADDED and REPLACED counters per entry. When this app itself is
 * replaced, a one-time scan guarded by "refillrep" adds installed refill packages that are neither
 * listed nor used by any calendar view.
 */
package jp.co.velbemex.android.elenotehd;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class UninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogWriter.d("UninstallReceiver", "elenote onReceive action=" + intent.getAction()+intent.getDataString());
		// For a package Uri the scheme-specific part is the package name; this branch needs an
		// exact match, while the later branches match by substring.
		if(intent.getData().getEncodedSchemeSpecificPart().equals(SHUKATSU_PACKAGE)){
			SharedPreferences pref = context.getSharedPreferences(ELENOTE_PACKAGE+".preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("last_broadcast", intent.getAction());
			edit.commit();
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
				// Only a data-cleared broadcast rewrites the databases; other actions just update
				// last_broadcast.
				uninstallChk(context);
			}
		}else if((intent.getData().getEncodedSchemeSpecificPart().indexOf(ELENOTE_REFILL)!=-1)){
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				SharedPreferences settings = context.getSharedPreferences(ELENOTE_PACKAGE+".preference", Context.MODE_PRIVATE);;
				SharedPreferences.Editor edit = settings.edit();
				int refillnum = settings.getInt("refillnum", 0);
				Boolean addrefill = true;
				// Each list entry equal to the package gets its ADDED counter raised; a new entry
				// is appended only if none matched.
				for(int i=0;i<refillnum;i++){
					String refilldata = "refilldata"+String.valueOf(i);
					if(settings.getString(refilldata, "nodata").equals(intent.getData().getEncodedSchemeSpecificPart())){
						addrefill = false;
						int flgnum = settings.getInt(refilldata+"ADDED",0);
						flgnum++;
						edit.putInt(refilldata+"ADDED", flgnum);
						edit.commit();
					}
				}
				if(addrefill){
					// Appended at index refillnum: with refillnum 2 the package goes to
					// "refilldata2" with ADDED 1, and refillnum becomes 3.
					String refilldata = "refilldata"+String.valueOf(refillnum);
					edit.putBoolean("refillflg", true);
					edit.putString(refilldata, intent.getData().getEncodedSchemeSpecificPart());
					int flgnum = settings.getInt(refilldata+"ADDED",0);
					flgnum++;
					edit.putInt(refilldata+"ADDED", flgnum);
					refillnum++;
					edit.putInt("refillnum", refillnum);
					edit.commit();
				}
			} else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				SharedPreferences settings = context.getSharedPreferences(ELENOTE_PACKAGE+".preference", Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = settings.edit();
		        int refillnum = settings.getInt("refillnum", 0);
					// REPLACED is counted only for packages already in the list; unlisted packages
					// are ignored.
					for(int i=0;i<refillnum;i++){
						String refilldata = "refilldata"+String.valueOf(i);
						if(settings.getString(refilldata, "nodata").equals(intent.getData().getEncodedSchemeSpecificPart())){
							refilldata = "refilldata"+String.valueOf(i);
							int flgnum = settings.getInt(refilldata+"REPLACED",0);
							flgnum++;
							edit.putInt(refilldata+"REPLACED", flgnum);
							edit.commit();
					}
				}
			}
		}else if(intent.getData().getEncodedSchemeSpecificPart().indexOf(ELENOTE_PACKAGE)!=-1){
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
				SharedPreferences settings = context.getSharedPreferences(ELENOTE_PACKAGE+".preference", Context.MODE_PRIVATE);
				// Defaults to true and is set to false after the scan, so the scan runs only on
				// the first replacement that finds it unset.
				Boolean refillrep = settings.getBoolean("refillrep", true);
				if(refillrep){
					SharedPreferences.Editor edit = settings.edit();
					// New refills follow the recorded ones, whose ADDED/REPLACED counters keep their slots.
					int refillnum = settings.getInt("refillnum", 0);
					Boolean refilladd = true;
					ContentDBHelper dbHelper = new ContentDBHelper(context);
		    		SQLiteDatabase db = dbHelper.getWritableDatabase();
		            Cursor cursor = db.query("CalendarViews", null, null,null, null, null, null);
					PackageManager pm = context.getPackageManager();
					List<PackageInfo> packageList = pm.getInstalledPackages(0);
				    for (PackageInfo info : packageList) {
				      // The package name is taken from the text between the first space and "}" of
				      // PackageInfo.toString().
				      String refillsearch = info.toString();
					  if(refillsearch.indexOf(ELENOTE_REFILL)!=-1){
						  int start = refillsearch.indexOf(" ")+1;
						  int end = refillsearch.indexOf("}");
						  refillsearch = refillsearch.substring(start,end);
						  refilladd = true;
						    if(cursor != null){
						    	// パッケージごとに先頭から走査し直す
						    	cursor.moveToPosition(-1);
			                    // A package named in the monthly, weekly or daily view column of
			                    // any CalendarViews row is not added.
			                    while(cursor.moveToNext()){
								if(cursor.getString(cursor.getColumnIndex("monthly_view_package"))
										.equals(refillsearch)
								|| cursor.getString(cursor.getColumnIndex("weekly_view_package"))
										.equals(refillsearch)
								|| cursor.getString(cursor.getColumnIndex("daily_view_package"))
										.equals(refillsearch)){
									refilladd = false;
			                    }
			                }
						    }
						    // The stored refillnum is read here, not the local counter, so only
						    // entries saved before this scan are compared, because the edits are
						    // committed at the end.
						    for(int i=0;i<settings.getInt("refillnum", 0);i++){
						    	if(refillsearch.equals(settings.getString("refilldata"+i, null))){
						    		refilladd = false;
						    	}
						    }
				    		// Only refills neither recorded nor used by a calendar view are added.
				    		if(refilladd){
								edit.putBoolean("refillflg", true);
						      String refilldata = "refilldata"+String.valueOf(refillnum);
						      edit.putString(refilldata, refillsearch);
						      refillnum++;
						    }
					  }
				    }
				    if(cursor != null){
				    	cursor.close();
				    }
					// All additions, the new count and the cleared refillrep flag are committed
					// together.
					edit.putInt("refillnum", refillnum);
					edit.putBoolean("refillrep", false);
					edit.commit();
					db.close();
				}
			}
		}
	}
	/**
	 * Hands over events created by SHUKATSU_PACKAGE: OriginalEvents rows with its two creator
	 * names get this app's package and class and become "Calendar" or "CalendarGoogle". In the
	 * main database, Information rows whose _targetUri contains that package are deleted first,
	 * and the remaining rows have _myName renamed the same way.
	 */
	private void uninstallChk(Context context){
		/* ElenoteカレンダービューDBの更新 */
   		ContentDBHelper dbHelper = new ContentDBHelper(context);
   		SQLiteDatabase db = dbHelper.getWritableDatabase();
   		// 一旦ELENOTEに変更
   		ContentValues values = new ContentValues();
   		values.put("app_name", ELENOTE_PACKAGE);
   		values.put("class_name", ELENOTE_CLASSNAME);
   		values.put("creater_name", "Calendar");
   		db.update("OriginalEvents", values, "creater_name='ShukatsuEvent'", null);
   		ContentValues values2 = new ContentValues();
   		values2.put("app_name", ELENOTE_PACKAGE);
   		values2.put("class_name", ELENOTE_CLASSNAME);
   		values2.put("creater_name", "CalendarGoogle");
   		db.update("OriginalEvents", values2, "creater_name='ShukatsuEventGoogle'", null);
		db.close();
		/* ElenoteカレンダーDBの更新 */
		MainDBHelper mainHelper = new MainDBHelper(context);
		db = mainHelper.getWritableDatabase();
		// ShukatsuのInformationを削除
		db.delete("Information", "_targetUri LIKE '%jp.co.velbemex.android.shukatsu%'", null);
		// 一旦ELENOTEに変更
		ContentValues values3 = new ContentValues();
   		values3.put("_myName", "Calendar");
   		db.update("Information", values3, "_myName='ShukatsuEvent'", null);
   		ContentValues values4 = new ContentValues();
   		values4.put("_myName", "CalendarGoogle");
   		db.update("Information", values4, "_myName='ShukatsuEventGoogle'", null);
		db.close();
	}

	/**
	 * Matched exactly against the broadcast package name, while the refill and app constants are
	 * matched as substrings.
	 */
	private static final String SHUKATSU_PACKAGE = "jp.co.velbemex.android.shukatsu";
	private static final String ELENOTE_PACKAGE = "jp.co.velbemex.android.elenotehd";
	private static final String ELENOTE_CLASSNAME = "jp.co.velbemex.android.elenotehd.calendar.CalendarPlanViewActivity";
	private static final String ELENOTE_REFILL = "jp.co.velbemex.android.elenotehd.design";
}
