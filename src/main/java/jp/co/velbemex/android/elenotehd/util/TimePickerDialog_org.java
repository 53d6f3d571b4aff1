/*
 * A time-entry dialog that keeps a four-digit time (hour tens, hour ones, minute tens, minute
 * ones) in four NumberPicker_org views. The time can be changed with the pickers or with on-screen
 * digit, arrow, set, clear and back buttons, all routed through onClick. Four held fields keep the
 * last committed time. setFunction copies the pickers into them and calls the listener (Init), or
 * puts them back into the pickers and dismisses (Back). Focus handling depends on the first four
 * entries of mFocusablesList being the four digit views in that order. Every change that is made
 * through the buttons also rewrites the title through updateTitle.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.elenotehd.R;

/**
 * A dialog that prompts the user for the time of day using
 * {@link NumberPicker_org} digits.
 */
public class TimePickerDialog_org extends Dialog implements View.OnClickListener{

	private static final String TAG = TimePickerDialog_org.class.getSimpleName();

	/**
	 * The four digit pickers; the hour tens picker allows 0-2 and the minute tens picker 0-5,
	 * while both ones pickers allow 0-9.
	 */
	private final NumberPicker_org mHour1;
	private final NumberPicker_org mHour2;
	private final NumberPicker_org mMinute1;
	private final NumberPicker_org mMinute2;

	private OnTimeSetListener mCallBack;
	/**
	 * Last committed digits, set by updateTime and by the Init button; Clear leaves them untouched
	 * so that Back can restore them.
	 */
	private int mHourOfDay2;
	private int mHourOfDay1;
	private int mMinuteOfHour2;
	private int mMinuteOfHour1;

	private final View mRoot;
	/**
	 * Focusable views in forward focus order, collected once in the constructor; indices 0-3 are
	 * used as hour tens, hour ones, minute tens and minute ones.
	 */
	private final ArrayList<View> mFocusablesList;


	/*
	 * プルダウンからのチェンジキーの種別リスト
	 * */
	private enum FocusChangeKeyList {
		/**
		 * Directions of a d-pad key release, used only in the log text written by
		 * currentChangeKey.
		 */
		mUp, mDown, mLeft, mRight
	}

	/*
	 * ダイアログ起動時にsaveInstanceに保存する各ピッカー種の定数リスト
	 * */
	private enum KeepKeyList {
		/**
		 * Constant names used through toString() as Bundle keys, so saving and restoring one
		 * picker use the same string, e.g. "mHour1".
		 */
		mHour1, mHour2, mMinute1, mMinute2
	}

	/*
	 * タッチイベント（数字）の定数リスト
	 * */
	private enum TouchNum {
		/**
		 * One constant per digit button; setNum maps each to the text it writes.
		 */
		mZero, mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine
	}
	
	/*
	 * タッチイベント（ファンクション）の定数リスト
	 * */
	
	private enum TouchFunction {
		/**
		 * mLeft and mRight are handled by moveFocus; mInit, mClear and mBack are handled by
		 * setFunction.
		 */
		mLeft, mRight, mInit, mClear, mBack
	}

	/**
	 * The callback interface used to indicate the user is done filling in
	 * the time.
	 */
	public interface OnTimeSetListener {

		/**
		 * @param hour2
		 *            The tens digit of the hour.
		 * @param hour1
		 *            The ones digit of the hour.
		 * @param minute2
		 *            The tens digit of the minute.
		 * @param minute1
		 *            The ones digit of the minute.
		 */
		void onTimeSet(int hour2, int hour1, int minute2, int minute1);
	}

	/**
	 * @param context
	 *            Parent.
	 * @param callBack
	 *            How parent is notified.
	 * @param hour2
	 *            The initial tens digit of the hour.
	 * @param hour1
	 *            The initial ones digit of the hour.
	 * @param minute2
	 *            The initial tens digit of the minute.
	 * @param minute1
	 *            The initial ones digit of the minute.
	 */
	public TimePickerDialog_org(Context context, OnTimeSetListener callBack, int hour2,
			int hour1, int minute2, int minute1) {

		// Builds the whole view and button wiring with the system dialog theme, so the fields
		// below are assigned after the layout exists.
		this(context, android.R.style.Theme_Dialog);
		mCallBack = callBack;
		mHourOfDay2 = hour2;
		mHourOfDay1 = hour1;
		mMinuteOfHour2 = minute2;
		mMinuteOfHour1 = minute1;
		// Pushes the initial digits into the pickers and reads them back into the held fields,
		// then retitles; the title set by the two-argument constructor still showed 00:00 because
		// the held fields were zero then.
		updateTime(hour2, hour1, minute2, minute1);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param theme
	 *            The theme to apply to this dialog.
	 */
	public TimePickerDialog_org(Context context, int theme){

		// The layout for the dialog is built here, so each picker field is final and non-null
		// after construction.
		super(context, theme);

		/* 時計ピッカーのレイアウトを読み込む */
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then passed to setContentView.
        View v = vi.inflate(R.layout.time_picker_org, null);

        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Keeps the soft keyboard hidden, because digits are entered through the dialog's own
        // buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(v);
        // Sets the icon for the feature requested above; this can only happen once the content
        // view is in place.
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_time);


        final NumberPicker_org hour1 = (NumberPicker_org) findViewById(R.id.hour1);
        final NumberPicker_org hour2 = (NumberPicker_org) findViewById(R.id.hour2);
        // Per-digit ranges alone would allow hours up to 29; the combined values 23 and 59 go to
        // the shared change listener.
        hour1.setRange(0, 9);
        hour2.setRange(0, 2);

        final NumberPicker_org minute1 = (NumberPicker_org) findViewById(R.id.minute1);
        final NumberPicker_org minute2 = (NumberPicker_org) findViewById(R.id.minute2);
        minute1.setRange(0, 9);
        minute2.setRange(0, 5);

        // One listener instance serves all four pickers and receives this dialog, all four
        // pickers, and the values 23 and 59.
        OnTimeChangeListener onTimeChangeListener =
        	new OnTimeChangeListener(this, hour1, hour2, 23, minute1, minute2, 59);
        hour1.setOnChangeListener(onTimeChangeListener);
        hour2.setOnChangeListener(onTimeChangeListener);
        minute1.setOnChangeListener(onTimeChangeListener);
        minute2.setOnChangeListener(onTimeChangeListener);
        mHour1 = hour1;
        mHour2 = hour2;
        mMinute1 = minute1;
        mMinute2 = minute2;

        /* ここから自前ボタンセット */
        /* キーディスパッチメソッドを実装するために、フォーカス可能なビューエリアを指定し、得る */
        mRoot = getWindow().getDecorView();
		// Collected after setContentView so the inflated views are present; setNum, moveFocus and
		// currentChangeKey all index into this list.
		mFocusablesList = mRoot.getFocusables(View.FOCUS_FORWARD);

		// Every button uses this dialog as its click listener, so each press arrives in onClick
		// and is told apart by view id.
		Button mOne = (Button) findViewById(R.id.Button_One);
		mOne.setOnClickListener(this);

		Button mTwo = (Button) findViewById(R.id.Button_Two);
		mTwo.setOnClickListener(this);

		Button mThree = (Button) findViewById(R.id.Button_Three);
		mThree.setOnClickListener(this);

		Button mFour = (Button) findViewById(R.id.Button_Four);
		mFour.setOnClickListener(this);

		Button mFive = (Button) findViewById(R.id.Button_Five);
		mFive.setOnClickListener(this);

		Button mSix = (Button) findViewById(R.id.Button_Six);
		mSix.setOnClickListener(this);

		Button mSeven = (Button) findViewById(R.id.Button_Seven);
		mSeven.setOnClickListener(this);

		Button mEight = (Button) findViewById(R.id.Button_Eight);
		mEight.setOnClickListener(this);

		Button mNine = (Button) findViewById(R.id.Button_Nine);
		mNine.setOnClickListener(this);

		Button mZero = (Button) findViewById(R.id.Button_Zero);
		mZero.setOnClickListener(this);

		Button mLeft = (Button) findViewById(R.id.Button_Left);
		mLeft.setOnClickListener(this);

		Button mRight = (Button) findViewById(R.id.Button_Right);
		mRight.setOnClickListener(this);

		Button mInit = (Button) findViewById(R.id.Button_Init);
		mInit.setOnClickListener(this);

		Button mClear = (Button) findViewById(R.id.Button_Clear);
		mClear.setOnClickListener(this);

		Button mBack = (Button) findViewById(R.id.Button_Back);
		// The constructor ends by titling the dialog from the held fields.
		mBack.setOnClickListener(this);

		// 保持している時刻をタイトルとして表示
        updateTitle(mHourOfDay2, mHourOfDay1, mMinuteOfHour2, mMinuteOfHour1);
	}

	/*******************************************************************************/
	/* 状態遷移 */
	/*******************************************************************************/
	@Override
	public Bundle onSaveInstanceState() {

		Bundle state = super.onSaveInstanceState();
		state.putInt(KeepKeyList.mHour1.toString(), mHour1.getCurrent());
		state.putInt(KeepKeyList.mHour2.toString(), mHour2.getCurrent());
		state.putInt(KeepKeyList.mMinute1.toString(), mMinute1.getCurrent());
		state.putInt(KeepKeyList.mMinute2.toString(), mMinute2.getCurrent());

		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		mHour1.setCurrent(savedInstanceState.getInt(KeepKeyList.mHour1.toString()));
		mHour2.setCurrent(savedInstanceState.getInt(KeepKeyList.mHour2.toString()));
		mMinute1.setCurrent(savedInstanceState.getInt(KeepKeyList.mMinute1.toString()));
		mMinute2.setCurrent(savedInstanceState.getInt(KeepKeyList.mMinute2.toString()));

	}

	/*******************************************************************************/
	/* インターフェイス実装：onClickListener */
	/*******************************************************************************/
	public void onClick (View v){
		// Digit ids go to setNum, the arrow ids go to moveFocus, and the remaining ids go to
		// setFunction; clicks from any other id are ignored.
		switch(v.getId()) {
        case R.id.Button_One:
        	setNum(TouchNum.mOne);
            break;
        case R.id.Button_Two:
        	setNum(TouchNum.mTwo);
        	break;
        case R.id.Button_Three:
        	setNum(TouchNum.mThree);
        	break;
        case R.id.Button_Four:
        	setNum(TouchNum.mFour);
        	break;
        case R.id.Button_Five:
        	setNum(TouchNum.mFive);
        	break;
        case R.id.Button_Six:
        	setNum(TouchNum.mSix);
        	break;
        case R.id.Button_Seven:
        	setNum(TouchNum.mSeven);
        	break;
        case R.id.Button_Eight:
        	setNum(TouchNum.mEight);
        	break;
        case R.id.Button_Nine:
        	setNum(TouchNum.mNine);
        	break;
        case R.id.Button_Zero:
        	setNum(TouchNum.mZero);
        	break;
        case R.id.Button_Left:
        	moveFocus(TouchFunction.mLeft);
        	break;
        case R.id.Button_Right:
        	moveFocus(TouchFunction.mRight);
        	break;
        case R.id.Button_Init:
        	setFunction(TouchFunction.mInit);
        	break;
        case R.id.Button_Clear:
        	setFunction(TouchFunction.mClear);
        	break;
        case R.id.Button_Back:
        	setFunction(TouchFunction.mBack);
        	break;

		}

	}

	/******************************************************************/
	/* タッチ、数字を設定：setNum */
	/******************************************************************/
	private void setNum(TouchNum tNum){

		// The focused view decides which digit the number is written into.
		View currentView = TimePickerDialog_org.this.getCurrentFocus();
		TextView changeView = null;
		// 特定のフォーカスビューであることを確認
		if(currentView == mFocusablesList.get(0)){
			changeView = (TextView) mFocusablesList.get(0);
		}else if(currentView == mFocusablesList.get(1)){
			changeView = (TextView) mFocusablesList.get(1);
		}else if(currentView == mFocusablesList.get(2)){
			changeView = (TextView) mFocusablesList.get(2);
		}else if(currentView == mFocusablesList.get(3)){
			changeView = (TextView) mFocusablesList.get(3);
		}else{
			// When focus is not on one of the four digit views, focus moves to the first one and
			// this press writes nothing.
			mFocusablesList.get(0).requestFocus();
		}

		// changeView is set only when focus was on a digit view, so a press made while focus was
		// elsewhere does nothing more than move focus.
		if(currentView != null && changeView != null){
			switch (tNum) {
			case mZero:
				// The focused digit view is cast to TextView, and the digit is written as its
				// text.
				changeView.setText("0");
				break;
			case mOne:
				changeView.setText("1");
				break;
			case mTwo:
				changeView.setText("2");
				break;
			case mThree:
				changeView.setText("3");
				break;
			case mFour:
				changeView.setText("4");
				break;
			case mFive:
				changeView.setText("5");
				break;
			case mSix:
				changeView.setText("6");
				break;
			case mSeven:
				changeView.setText("7");
				break;
			case mEight:
				changeView.setText("8");
				break;
			case mNine:
				changeView.setText("9");
				break;
			default:
				break;
			}
			// After each digit, focus moves right, so consecutive presses fill the following
			// digits in turn, following the right-focus ids of the pickers.
			moveFocus(TouchFunction.mRight);
		}
	}

	/******************************************************************/
	/* フォーカス移動：moveFocus */
	/******************************************************************/
	private void moveFocus(TouchFunction mFocus){

		// Focus is found from the window rather than tracked in a field.
		View currentView = TimePickerDialog_org.this.getCurrentFocus();
		boolean isError = false;
		if(currentView == mFocusablesList.get(0)){
			// Copies the matching picker's left/right focus ids onto the focused view so the
			// lookup below follows the same neighbours as the picker.
			currentView.setNextFocusLeftId(mHour2.getNextFocusLeftId());
			currentView.setNextFocusRightId(mHour2.getNextFocusRightId());
		}else if(currentView == mFocusablesList.get(1)){
			currentView.setNextFocusLeftId(mHour1.getNextFocusLeftId());
			currentView.setNextFocusRightId(mHour1.getNextFocusRightId());
		}else if(currentView == mFocusablesList.get(2)){
			currentView.setNextFocusLeftId(mMinute2.getNextFocusLeftId());
			currentView.setNextFocusRightId(mMinute2.getNextFocusRightId());
		}else if(currentView == mFocusablesList.get(3)){
			currentView.setNextFocusLeftId(mMinute1.getNextFocusLeftId());
			currentView.setNextFocusRightId(mMinute1.getNextFocusRightId());
		}else{
			// If no digit view has focus, focus goes to the first digit and no move happens, even
			// for an arrow press.
			mFocusablesList.get(0).requestFocus();
			isError = true;
		}

		/* 各ピッカーのフォーカス移動 */
		if(currentView != null && !isError){
			switch (mFocus) {
			case mLeft:
				// The focused view's stored neighbour id is looked up in this dialog, and focus is
				// requested on the view it names.
				this.findViewById(currentView.getNextFocusLeftId()).requestFocus();
				break;
			case mRight:
				this.findViewById(currentView.getNextFocusRightId()).requestFocus();
				break;
			default:
				break;
			}
		}
	}

	/******************************************************************/
	/* 機能設定：setFunction */
	/******************************************************************/
	private void setFunction(TouchFunction mControl){

		// mLeft and mRight fall to the default branch and do nothing here.
		switch (mControl) {
        case mInit:

            /* 現在位置の数字を保持し、メイン側へ通知する */
        	mHourOfDay2= mHour2.getCurrent();
        	// Init copies the pickers into the held fields before notifying, so a later Back
        	// returns to this time; the dialog stays open.
        	mHourOfDay1= mHour1.getCurrent();
        	mMinuteOfHour2= mMinute2.getCurrent();
        	mMinuteOfHour1= mMinute1.getCurrent();
            // With no listener, Init still commits the time to the held fields.
            if (mCallBack != null) {
            	mCallBack.onTimeSet(mHourOfDay2,mHourOfDay1,mMinuteOfHour2,mMinuteOfHour1);
            }
        	break;
        case mClear:

        	/* 値を初期化する */
        	mHour1.setCurrent(0);
        	// Clear zeroes only the pickers and the title; the held fields keep the last committed
        	// time.
        	mHour2.setCurrent(0);
        	mMinute1.setCurrent(0);
        	mMinute2.setCurrent(0);

        	// タイトルをアップデートする
            updateTitle(0,0,0,0);
        	// Title after Clear is always "00:00".
        	break;
        case mBack:

        	/* 保持している値にピッカーを戻す */
        	mHour2.setCurrent(mHourOfDay2);
        	// Back restores the held fields into the pickers, undoing any edits or a Clear made
        	// since the last commit.
        	mHour1.setCurrent(mHourOfDay1);
        	mMinute2.setCurrent(mMinuteOfHour2);
        	mMinute1.setCurrent(mMinuteOfHour1);

            // タイトルをアップデートする
            updateTitle(mHour2.getCurrent(), mHour1.getCurrent(),
            		mMinute2.getCurrent(), mMinute1.getCurrent());

            // 何もせず単にダイアログを閉じる
            TimePickerDialog_org.this.dismiss();
        	// Back closes the dialog without calling the listener.
        	break;
        default:
        	break;
		}
	}

	/**
	 * Set the current time.
	 *
	 * @param hour2
	 *            The tens digit of the hour.
	 * @param hour1
	 *            The ones digit of the hour.
	 * @param minute2
	 *            The tens digit of the minute.
	 * @param minute1
	 *            The ones digit of the minute.
	 */
	public void updateTime(int hour2, int hour1, int minute2, int minute1) {
		// Each picker is set before being read back, so the held fields store whatever each picker
		// reports as current.
		mHour2.setCurrent(hour2);
		mHour1.setCurrent(hour1);
		mMinute2.setCurrent(minute2);
		mMinute1.setCurrent(minute1);

    	// The held fields take the picker values, which become the new point that Back returns to.
    	mHourOfDay2 = mHour2.getCurrent();
    	mHourOfDay1 = mHour1.getCurrent();
    	mMinuteOfHour2 = mMinute2.getCurrent();
    	mMinuteOfHour1= mMinute1.getCurrent();

        // The title is built from the arguments as passed, not from the values read back from the
        // pickers.
        updateTitle(hour2, hour1, minute2, minute1);
	}

	/** 選択された「時:分」をダイアログのタイトルに表示
	 * @param hour2
	 * @param hour1
	 * @param minute2
	 * @param minute1
	 */
	public void updateTitle(int hour2, int hour1, int minute2, int minute1) {
        // Concatenates the four digits with a colon; for example (0, 9, 3, 0) gives "09:30", and
        // each argument is written in full, so 12 as an hour digit would produce three characters.
        setTitle(Integer.toString(hour2) + Integer.toString(hour1) + ":"
        		+ Integer.toString(minute2) + Integer.toString(minute1));
	}


	/****************************************************************************/
	/* フォーカスビュー移動に係る処理【暫定】 */
	/****************************************************************************/
	/* 本処理では自前のフォーカスビュー切り替え機能の動作禁止に伴い、
	 * プルダウンアイテムのフォーカスビュー変更処理に必要となるキー状態の判定をここで行う。 */

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only key releases are checked; presses pass straight through. The key-down has already
		// moved focus, so the view seen here is the one focus moved to.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			// プルダウンでのフォーカスビュー変更が行われているかどうかをチェック
			// キーのチェックはここに集約をしているため、フォーカスの変更が行われたあとから処理を行うことに
			// なるので、どのような処理が良いか別途考慮が必要。
			int keyCode = event.getKeyCode();
			// Keys other than the four d-pad directions are not checked here.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				currentChangeKey(FocusChangeKeyList.mLeft);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				currentChangeKey(FocusChangeKeyList.mRight);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				currentChangeKey(FocusChangeKeyList.mUp);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				currentChangeKey(FocusChangeKeyList.mDown);
				break;
			}
		}
		// Every event, checked or not, is still dispatched by the superclass, and its result is
		// returned unchanged.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Logs which digit view holds focus together with the direction; it changes no digit values.
	 */
	private void currentChangeKey(FocusChangeKeyList fChangeKey){

		View currentView = TimePickerDialog_org.this.getCurrentFocus();
		// Index 0 is logged as mHour2, index 1 as mHour1, index 2 as mMinute2 and index 3 as
		// mMinute1.
		if(currentView == mFocusablesList.get(0)){
			LogWriter.d(TAG, "mHour2:"+fChangeKey);
		}else if(currentView == mFocusablesList.get(1)){
			LogWriter.d(TAG, "mHour1:"+fChangeKey);
		}else if(currentView == mFocusablesList.get(2)){
			LogWriter.d(TAG, "mMinute2:"+fChangeKey);
		}else if(currentView == mFocusablesList.get(3)){
			LogWriter.d(TAG, "mMinute1:"+fChangeKey);
		}else{
			// Focus that has moved off the digit views is pulled back to the first digit.
			mFocusablesList.get(0).requestFocus();
		}
	}

	/**************************************************************************/
	/* フォーカスビュー移動に係る処理：終わり */
	/***************************************************************************/

}
