/*
 * Shows the month calendar in a ViewFlipper and builds the adjacent month's page on each flip. On
 * the first layout change it scrolls the main screen to a starting page, or opens an entry screen
 * for a pending widget or share request. MonthlyCalendarFragmentView, prepared in onCreate with
 * the current design's resources, builds the pages. onCreateView sets up the flipper only when it
 * gets a container. The pending request lives in two public static fields that scroll reads and
 * resets.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyCalendarFragmentView;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class MonthlyCalendarFragment extends Fragment implements
		OnFlipListener, View.OnLayoutChangeListener {

	private RelativeLayout frame;
	private ViewFlipper mMonthFlipper;
	private AnimationHelper animHelper;
	private LayoutInflater mInflater;
	private DesignManager mDesignManager;
	private Context mResourceContext;
	private MonthlyCalendarFragmentView mMonthlyCalView;
	private Context mCcontext;

	protected Resources res;

	private final DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
	// CalendarModelインスタンス化
	private final CalendarModel CModel = CalendarModel.getInstance();

	private int mCnt = 0;
	// VIEW 
	View monthCalView;
	
	// ★拡張メニューのid
	private final static int TODO_BUTTON_ID = 0;
	private final static int TEXT_MEMO_ID = 1;
	private final static int PHOTO_MEMO_ID = 2;
	private final static int VOICE_MEMO_ID = 3;

	// 外部アプリとの連携用
	public static int byWidgetActNo = 0;
	/**
	 * Together with byWidgetActNo, this is the pending request that scroll consumes. A non-null
	 * intent takes priority, then byWidgetActNo values 1 to 4; the value 5 means nothing is
	 * pending.
	 */
	public static Intent bySendIntentAction = null;

	public MonthlyCalendarFragment() {
		super();
		// ★デバッグ用ログ
		LogWriter.d("MonthlyCalendarFragment",
				"fragment コンストラクタ1　CALL");
	}

	/**
	 * Writes the date into CalendarModel and registers this instance in DateStorageInfo. Unlike
	 * the day fragment, it does not call settingCalendar.
	 */
	public MonthlyCalendarFragment(int year, int month, int day) {
		super();
		// ★デバッグ用ログ
		LogWriter.d("MonthlyCalendarFragment",
				"fragment コンストラクタ2　CALL");

		CModel.setSelectYear(year);
		CModel.setSelectMonth(month);
		CModel.setSelectDay(day);
		mDateStorage.setmMCF(this);
	}

	/**
	 * A callback method invoked by the system in order for the fragment to
	 * perform one-time initialization.
	 * 
	 * @param savedInstanceState
	 *            The saved instance state that is carefully passed on to the
	 *            fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An application context, reused by both flip callbacks.
		mCcontext = getActivity().getApplicationContext();

		EleNoteApplication app = mDateStorage.getApplication();
		if (app == null) {
			app = (EleNoteApplication) this.getActivity().getApplication();
			mDateStorage.setApplication(app);
		}
		mDesignManager = app.getDesignManager(app.getApplicationContext());

		// 現在のデザインを読み込む
		mDesignManager.getCurrentDesign(1);

		mResourceContext = mDesignManager.getDesignContext();
		res = mResourceContext.getResources();
		mInflater = mDesignManager.getDesignInflater();

		mMonthlyCalView = new MonthlyCalendarFragmentView(
				getActivity().getApplicationContext(), this, mResourceContext,
				mDesignManager);

	}

	/**
	 * A callback method invoked by the system in order for the fragment to
	 * create and return its own view hierarchy.
	 * 
	 * @param inflater
	 *            The LayoutInflater that may be used to inflate views which are
	 *            specifically defined for this fragment.
	 * @param container
	 *            The ViewGroup into which the views inflated through the given
	 *            LayoutInflater should be placed.
	 * @param savedInstanceState
	 *            The saved instance state that is carefully passed on to the
	 *            fragment.
	 * 
	 * @return The views to create and return by the fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// With no container, only the root layout is inflated; mMonthFlipper and animHelper stay
		// null.
		if (container == null) {

			createMonthParentLayout();

		} else {

			createMonthParentLayout();
			View view1 = mMonthlyCalView.setMonthCalendarView(true);
			mMonthFlipper = mMonthlyCalView.createViewFlipper(frame);

			animHelper = new AnimationHelper(mMonthFlipper, 1);
			// ViewFlipperのアニメーションの終了を受け取るリスナーのセット
			animHelper.setFlipListener(this);

			mMonthFlipper.addView(view1);
		}

		// レイアウト変更時にスクロール処理を行う
		frame.addOnLayoutChangeListener(this);

		return frame;
	}

	// ★レイアウトをリソースからID指定で作成
	private void createMonthParentLayout() {
		int frameid = mResourceContext.getResources().getIdentifier(
				"monthly_fragment_layout", "layout",
				mResourceContext.getPackageName());
		frame = (RelativeLayout) mInflater.inflate(frameid, null);
		frame.addOnLayoutChangeListener(this);

	}

	/**
	 * The animations are set here rather than in onPreviewFlip, so a direct call to onPreviewFlip
	 * keeps the flipper's current animations.
	 */
	public void PreviewFlip() {
		// ViewFlipperのアニメーション切り替え
		mMonthFlipper.setInAnimation(animHelper.inFromLeft);
		mMonthFlipper.setOutAnimation(animHelper.outToRight);

		onPreviewFlip();
		mMonthFlipper.showPrevious();
	}

	public void NextFlip() {
		// ViewFlipperのアニメーション切り替え
		mMonthFlipper.setInAnimation(animHelper.inFromRight);
		mMonthFlipper.setOutAnimation(animHelper.outToLeft);

		onNextFlip();
		mMonthFlipper.showNext();
	}

	/**
	 * 戻るボタンでのViewFlipper処理
	 */
	@Override
	public boolean onPreviewFlip() {

		// 前月のページを読出し
		mMonthlyCalView.setMonthlyCalendarInfo(mCcontext, this, false, true);
		View MonthlyView = mMonthlyCalView.setMonthCalendarView(false);
		// Keeps at most two children: the page on screen and the newly built month appended after
		// it.
		if (mMonthFlipper.getChildCount() > 1) {
			mMonthFlipper.removeViewAt(0);
		}
		mMonthFlipper.addView(MonthlyView, mMonthFlipper.getChildCount());

		return true;
	}

	/**
	 * 進むボタンによるViewFlipper処理
	 */
	@Override
	public boolean onNextFlip() {

		// 翌月のページを読出し
		mMonthlyCalView.setMonthlyCalendarInfo(mCcontext, this, true, false);
		View MonthlyView = mMonthlyCalView.setMonthCalendarView(false);
		if (mMonthFlipper.getChildCount() > 1) {
			mMonthFlipper.removeViewAt(0);
		}
		mMonthFlipper.addView(MonthlyView, mMonthFlipper.getChildCount());

		return true;
	}

	@Override
	public boolean onUpFlip() {
		return false;
	}

	@Override
	public boolean onDownFlip() {
		return false;
	}

	// 月表示の再描画
	public void reloadMonthlyView() {
		// Null when onCreateView had no container. Otherwise the current month is rebuilt,
		// appended last and shown with showNext.
		if (mMonthFlipper != null) {
			View MonthlyView = mMonthlyCalView.setMonthCalendarView(true);
			if (mMonthFlipper.getChildCount() > 1) {
				mMonthFlipper.removeViewAt(0);
			}
			mMonthFlipper.addView(MonthlyView, mMonthFlipper.getChildCount());
			mMonthFlipper.showNext();
		}

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// scroll acts only while MainActivity.firstScroll is true, so later layout changes cost
		// only a flag check.
		scroll(getActivity());

		mCnt = mCnt + 1;
	}

	/**
	 * Static, and it reads only static state, so any activity can be passed in.
	 */
	public static void scroll(Activity mActivity) {

		// 初回のみスクロール操作を行うためのフラグ
		if (MainActivity.firstScroll) {

			// Trace: byWidgetActNo 5 keeps the copy at 5, and the final branch scrolls to
			// MainActivity.page - 1. Any value outside 1 to 5, such as 0 or -1, forces the copy to
			// 1 in that branch, which shows page 1.
			int byWidgetActNoCopy = 5;
			if (byWidgetActNo != -1) {
				byWidgetActNoCopy = byWidgetActNo;
			}
			LogWriter.d("onLayout", "### byWidgetActNo:" + byWidgetActNo);
			LogWriter.d("onLayout", "### byWidgetActNoCopy:" + byWidgetActNoCopy);

			// 外部アプリ連携用
			if (bySendIntentAction != null) {
				LogWriter.d("onLayout", "if文1");
				// 送信操作を行った場合、その情報を付けて、各タブの編集画面を開く
				Intent nextIntent = new Intent(mActivity,
						TranslucentActivity.class);
				nextIntent.setAction(bySendIntentAction.getAction());

				// Extraを処理(Action別と種別別に処理)
				if (Intent.ACTION_SEND.equals(bySendIntentAction.getAction())) {
					nextIntent.putExtra(Intent.EXTRA_STREAM,
							(Parcelable) bySendIntentAction.getParcelableExtra(Intent.EXTRA_STREAM));
				}
				if (Intent.ACTION_SEND_MULTIPLE.equals(bySendIntentAction
						.getAction())) {
					nextIntent.putParcelableArrayListExtra(
							Intent.EXTRA_STREAM,
							bySendIntentAction
									.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
				}
				// The MIME type is matched by substring in the order text, audio, image. A type
				// containing none of these leaves tabId unset.
				if (bySendIntentAction.getType().indexOf("text") != -1) {
					// テキスト
					nextIntent.putExtra("tabId", TEXT_MEMO_ID);
				} else if (bySendIntentAction.getType().indexOf("audio") != -1) {
					// ボイス
					nextIntent.putExtra("tabId", VOICE_MEMO_ID);
				} else if (bySendIntentAction.getType().indexOf("image") != -1) {
					// フォト
					nextIntent.putExtra("tabId", PHOTO_MEMO_ID);
				}

				mActivity.startActivityForResult(nextIntent, 1);
				// Only the intent is cleared here. firstScroll stays true, so the next layout
				// change runs scroll again.
				bySendIntentAction = null;
			} else if (byWidgetActNo == 1 || byWidgetActNo == 2) {
				LogWriter.d("onLayout", "if文2");
				ScrollMain.getInstance().scrollToPage(mActivity, 1);
				// Branches 1 to 4 reset the request to 5 but leave firstScroll true, so the next
				// layout change reaches the final branch, scrolls to MainActivity.page - 1, and
				// clears the flag.
				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else if (byWidgetActNo == 3) {
				LogWriter.d("onLayout", "if文1");
				ScrollMain.getInstance().scrollToPage(mActivity, 2);
				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else if (byWidgetActNo == 4) {
				Intent nextIntent = new Intent(mActivity,
						TranslucentActivity.class);
				nextIntent.setAction(Intent.ACTION_VIEW);
				nextIntent.putExtra("tabId", TODO_BUTTON_ID);
				mActivity.startActivityForResult(nextIntent, 1);
				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else {
				// 通常は表示ポジション
				if (byWidgetActNo != 5) {
					byWidgetActNoCopy = 1;
				}

				if (byWidgetActNoCopy != 5) {
					ScrollMain.getInstance().scrollToPage(mActivity, byWidgetActNoCopy);
					LogWriter.d("MCF", "1：" + String.valueOf(byWidgetActNoCopy));
				} else {
					ScrollMain.getInstance().scrollToPage(mActivity,
							MainActivity.page - 1);
					LogWriter.d("MCF", "2：" + String.valueOf(MainActivity.page - 1));
				}
				// Only this branch ends the one-time scrolling.
				MainActivity.firstScroll = false;
			}
		}

	}

	public MonthlyCalendarFragmentView getmMonthlyCalView() {
		return mMonthlyCalView;
	}
}
