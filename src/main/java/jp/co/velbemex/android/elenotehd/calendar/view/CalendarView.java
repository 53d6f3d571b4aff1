package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.FrameLayout;

import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarReceiver;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Base of the calendar pages held in a ViewFlipper. The page carries the id CalendarView, so
 * AnimationHelper can find it when the flip-in animation ends. The first page reads its data at
 * its first layout, a flipped-in page when its animation ends. While on screen it re-reads once
 * when a sync ends (CalendarReceiver).
 */
public abstract class CalendarView extends FrameLayout {

	protected Context context;
	protected Calendar calendar;
	protected Context resourceContext;
	protected boolean isFirstRead;
	/** Set once reading has been started, so it starts only once per page. */
	protected boolean isReadStarted = false;

	private ProgressDialog progressDialog;
	private CalendarReceiver calendarReceiver;

	public CalendarView(Context context, Calendar calendar, Context resourceContext, boolean isFirstRead) {
		super(context);
		this.context = context;
		this.calendar = calendar;
		this.resourceContext = resourceContext;
		this.isFirstRead = isFirstRead;
		setId(R.id.CalendarView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 初回表示のページはレイアウト確定時に読み込みを開始する
		if (isFirstRead && !isReadStarted) {
			LogWriter.d("CalendarView", "onLayout startReadData");
			// The flag is set before reading starts, so a layout pass caused by the read does not
			// start it again.
			isReadStarted = true;
			startReadData();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new receiver is registered on every attach and released in onDetachedFromWindow, so a
		// page only listens while it is attached.
		calendarReceiver = new CalendarReceiver(context, this);
		context.registerReceiver(calendarReceiver, new IntentFilter("android.intent.action.SYNC_STATE_CHANGED"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			context.unregisterReceiver(calendarReceiver);
		} catch (IllegalArgumentException e) {
			// CalendarReceiver unregisters itself after the sync it waited for
		}
	}

	/**
	 * Called by AnimationHelper when the flip-in animation of this page has ended.
	 */
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		if (!isReadStarted) {
			LogWriter.d("CalendarView", "onAnimationEnd startReadData");
			isReadStarted = true;
			startReadData();
		}
	}

	/**
	 * Reads the page's data again while a progress dialog is shown.
	 */
	public void startReadTaskWithDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.loading_str));
			// The dialog is not cancelable, so the user cannot dismiss it while startReadData runs
			// on this thread.
			progressDialog.setCancelable(false);
		}
		// The dialog is shown only while the startReadData call itself runs, and it is dismissed
		// as soon as that call returns.
		progressDialog.show();
		// Marking the read as started keeps a later onLayout or onAnimationEnd from reading again.
		isReadStarted = true;
		startReadData();
		progressDialog.dismiss();
	}

	public abstract void startReadData();

	public abstract void updateData(int id);

	public abstract void updateTodoData(int id);

	public abstract void deleteLabel(int id);

	public abstract void deleteTodoLabel(int id);
}
