/*
 * Listens for sync state changes and, once a sync reports itself inactive, reloads MainActivity's
 * content, refreshes the given menu item's calendar icon and unregisters itself, so each
 * registration triggers at most one reload.
 */
package jp.co.velbemex.android.elenotehd.hd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ReloadReceiver extends BroadcastReceiver {
	MainActivity mainactivity;
		MenuItem menuitem;
		Context context;
	   /**
	    * コンストラクタ
	    * @param context
	    * @param mainActivity
	    */
	   public ReloadReceiver(Context context, MainActivity mainActivity, MenuItem menuItem) {
		   mainactivity = mainActivity;
		   menuitem = menuItem;
		   this.context = context;
	   }
	   
	   @Override
	   public void onReceive(Context context, Intent intent) {
	   	
	  		// ACTION_SYNC_STATE_CHANGEDアクションを受信時
	       if (intent.getAction().equals("android.intent.action.SYNC_STATE_CHANGED")) {
	       	// アクションに拡張データの持つactiveがfalseならば
	    	   boolean isActive = intent.getBooleanExtra("active", false);
	    	   if(!isActive) {
	    		   // Contentの作成を開始する
	    		   updateSyncState();
	    	   }
	       }
	   }

	   private void updateSyncState() {
		   LogWriter.d("ReloadReceiver", "reload updateSyncState");
		   mainactivity.createReload();
		   mainactivity.changeCalendarIcon(menuitem);
		   // Unregistering goes through the constructor's context, so the receiver must have been
		   // registered with that same context.
		   context.unregisterReceiver(this);
	   }
	}
