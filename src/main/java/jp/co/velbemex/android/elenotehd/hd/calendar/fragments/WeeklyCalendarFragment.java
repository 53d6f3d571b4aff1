/*
 * Shows a one-week calendar inside a ViewFlipper built from a design-specific layout, and moves it
 * one week at a time. The selected date lives in the shared CalendarModel. PreviewFlip and
 * NextFlip shift it by seven days, then replace this fragment in the monthly_weekly_fragment
 * container with a new instance built for the new date. onPreviewFlip and onNextFlip are the flip
 * listener callbacks. When the flipper holds two or more pages they drop the oldest, then append a
 * newly built week. Every layout change calls the static scroll method, which performs the first
 * scroll once. It sends a shared intent or a widget action number to a page or to
 * TranslucentActivity.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyWeeklyChanger;
import jp.co.velbemex.android.elenotehd.hd.calendar.WeeklyCalendarFragmentView;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class WeeklyCalendarFragment extends Fragment implements
		OnFlipListener, View.OnLayoutChangeListener {
	private static final int PHOTO_MEMO_ID = 2;
	private static final int TEXT_MEMO_ID = 1;
	private static final int TODO_BUTTON_ID = 0;
	private static final int VOICE_MEMO_ID = 3;
	// 共有で受け取ったIntent
	public static Intent bySendIntentAction;
	/**
	 * Routing code for scroll: 1 or 2 go to page one, 3 to page two, 4 opens TranslucentActivity
	 * on tab 0, and 5 means nothing is pending. Any other value, including this default 0, goes to
	 * page one.
	 */
	public static int byWidgetActNo = 0;

	CalendarModel CModel = CalendarModel.getInstance();

	// アニメーションの追加
	private AnimationHelper animHelper;
	Context context;

	
	private DesignManager designManager;
	View WeekCalView;
	RelativeLayout WeekParentRL;
	ViewFlipper mWeekFlipper;
	private Context mResourceContext;
	View view;

	WeeklyCalendarFragmentView mWeekCalView;
	
	private DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
	private int year, month, day;
	
	MonthlyWeeklyChanger mMWCInstance = MonthlyWeeklyChanger.getInstance();

	/**
	 * Leaves CalendarModel untouched, so the week shown is whatever date the model already holds.
	 */
	public WeeklyCalendarFragment() {
		mDateStorage.setmWeekFlipFlg(false);

	}

	/**
	 * Writes the date into the shared CalendarModel at construction, before the fragment is
	 * attached. reloadWeeklyView relies on this to show the new week. The month is a Calendar
	 * month index because it comes from Calendar.get(MONTH).
	 */
	public WeeklyCalendarFragment(int year, int month, int day) {
		LogWriter.d("WeeklyCalendarFragment", "fragment コンストラクタ2　CALL");
		this.year = year;
		this.month = month;
		this.day = day;
		CModel.settingCalendar(this.year, this.month, this.day);

		CModel.setSelectYear(year);
		CModel.setSelectMonth(month);
		CModel.setSelectDay(day);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		EleNoteApplication app = mDateStorage.getApplication();
		if (null == app) {
			app = (EleNoteApplication) getActivity().getApplication();
			mDateStorage.setApplication(app);
		}
		designManager = app.getDesignManager(app.getApplicationContext());

		designManager.getCurrentDesign(2);
		// リソースからViewを作成するには先にコンテキストを指定する。
		mResourceContext = designManager.getDesignContext();
		context = getActivity().getApplicationContext();
		// The view helper gets both the activity and this fragment, and builds the week pages and
		// the flipper.
		mWeekCalView = new WeeklyCalendarFragmentView(getActivity(),
				getActivity().getApplicationContext(), this, mResourceContext,
				designManager);
		res = mResourceContext.getResources();
		// Registers this instance in the shared DateStorageInfo.
		mDateStorage.setmWCF(this);
		mInflater = designManager.getDesignInflater();
	}

	private Resources res;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		createWeeklyParentLayout();

		// The week and flipper are built only when there is a container. Otherwise the empty
		// parent layout is returned and the flipper and helper stay null.
		if (container != null) {
			view = mWeekCalView.createWeeklyCalendar();
			mWeekFlipper = mWeekCalView.createViewFlipper(WeekParentRL);
			mWeekFlipper.addView(view);

			animHelper = new AnimationHelper(mWeekFlipper, 1);
			// Flip gestures handled by the helper come back to onPreviewFlip and onNextFlip on
			// this fragment.
			animHelper.setFlipListener(this);

		}
		// scroll runs on every layout change but does nothing once MainActivity.firstScroll is
		// false.
		WeekParentRL.addOnLayoutChangeListener(this);
		return WeekParentRL;
	}

	private LayoutInflater mInflater;
	private int mCnt = 0;

	private void createWeeklyParentLayout() {
		int frameid = mResourceContext
				.getResources()
				.getIdentifier("weekly_fragment_layout", "layout",
						mResourceContext.getPackageName());
		WeekParentRL = (RelativeLayout) mInflater.inflate(frameid, null);
	}

//-------------------------------Flipper制御------------------------------
	
	
	public void PreviewFlip() {
		// No flip happens while MainActivity.eventManagementFlg is set.
		if (!MainActivity.eventManagementFlg) {				
			mWeekCalView.setFooterActive(false);

			// Calendar rolls over month and year. For example, day 3 of month index 0 minus 7 days
			// becomes day 27 of month 11 in the previous year.
			Calendar dummy = Calendar.getInstance();
			year = CModel.getSelectYear();
			month = CModel.getSelectMonth();
			day = CModel.getSelectDay();
	
			dummy.set(year, month, day);
			dummy.add(Calendar.DAY_OF_MONTH, -7);
			year = dummy.get(Calendar.YEAR);
			month = dummy.get(Calendar.MONTH);
			day = dummy.get(Calendar.DATE);
			
			// The fields year, month and day must hold the new date before reloadWeeklyView, which
			// passes them to the new fragment.
			CModel.settingCalendar(year, month, day);
			reloadWeeklyView();
			}
	}

	public void NextFlip() {
		if (!MainActivity.eventManagementFlg){
			mWeekCalView.setFooterActive(true);	
			Calendar dummy = Calendar.getInstance();
			
			year = CModel.getSelectYear();
			month = CModel.getSelectMonth();
			day = CModel.getSelectDay();
	
			dummy.set(year, month, day);
			// Same as PreviewFlip but seven days forward. For example, day 28 of month index 1 in
			// a non-leap year becomes day 7 of month index 2.
			dummy.add(Calendar.DAY_OF_MONTH, 7);
			year = dummy.get(Calendar.YEAR);
			month = dummy.get(Calendar.MONTH);
			day = dummy.get(Calendar.DATE);
		
			CModel.settingCalendar(year, month, day);
			reloadWeeklyView();
		}
	}

	@Override
	public boolean onPreviewFlip() {
		// With two or more pages the oldest is removed first, so a flipper holding two pages holds
		// two again after the new week is appended.
		if (mWeekFlipper.getChildCount() > 1) {
			mWeekFlipper.removeViewAt(0);
			// Only asks the runtime to collect the removed page; collection is not guaranteed.
			System.gc();
		}
		
		context = getActivity().getApplicationContext();
		// Same steps as onNextFlip, but the two boolean flags passed to the view helper are
		// swapped.
		mWeekCalView.setWeeklyParams(context, this, false, true, mResourceContext);
		
		View yearView = mWeekCalView.createWeeklyCalendar();
		mWeekFlipper.addView(yearView, mWeekFlipper.getChildCount());
		
		return true;
	}

	@Override
	public boolean onNextFlip() {
		if (mWeekFlipper.getChildCount() > 1) {
			mWeekFlipper.removeViewAt(0);
			System.gc();
		}
		
		context = getActivity().getApplicationContext();
		mWeekCalView.setWeeklyParams(context, this, true, false, mResourceContext);
		
		View yearView = mWeekCalView.createWeeklyCalendar();
		mWeekFlipper.addView(yearView, mWeekFlipper.getChildCount());
		
		return true;
	}

	@Override
	public boolean onUpFlip() {
		// Vertical flips are not handled here.
		return false;
	}

	@Override
	public boolean onDownFlip() {
		return false;
	}

	// Viewの再生成
	public void reloadWeeklyView() {
		// Sets the shared week-flip flag. The three-argument constructor used below does not reset
		// it, unlike the no-argument one.
		mDateStorage.setmWeekFlipFlg(true);

		int monthly_weekly_fragment = res.getIdentifier(
				"monthly_weekly_fragment", "id", mResourceContext
						.getPackageName());
		WeeklyCalendarFragment WCFragment = new WeeklyCalendarFragment(year,
				month, day);
		mMWCInstance.setNowMonthWeek(false);
		// Replaces this fragment in the monthly_weekly_fragment container. commitAllowingStateLoss
		// commits even after the activity state is saved, and the change may then be lost on
		// restore.
		FragmentTransaction WCFTrans = getFragmentManager()
				.beginTransaction();
		WCFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		WCFTrans.replace(monthly_weekly_fragment, WCFragment);
		// ウィークリーフラグメントのリプレイス生成
		WCFTrans.commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		// The view helper tears down first, then this instance drops its references. The
		// singletons are unchanged; only these fields are set to null.
		mWeekCalView.onDestroyView();
		// Children are removed and the flipper reference cleared only when it holds more than one
		// page.
		if (mWeekFlipper != null && mWeekFlipper.getChildCount() > 1) {
			mWeekFlipper.removeAllViews();
			mWeekFlipper = null;
		}

		mWeekCalView = null;
		WeekParentRL = null;
		CModel = null;
		animHelper = null;
		designManager = null;
		mResourceContext = null;
		mDateStorage = null;
		mMWCInstance = null;
		mInflater = null;
		super.onDestroyView();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		scroll(getActivity());
		mCnt++;
	}

	public WeeklyCalendarFragmentView getWeeklyCalendarFragmentView() {
		return mWeekCalView;
	}

	/**
	 * Static so that it can run for any activity. It acts only while MainActivity.firstScroll is
	 * true.
	 */
	public static void scroll(Activity mActivity) {
		if (MainActivity.firstScroll) {
			int bywidgetno = 5;

			if (byWidgetActNo != -1) {
				bywidgetno = byWidgetActNo;
			}
			LogWriter.d("onLayout", "### byWidgetActNo:" + byWidgetActNo);
			LogWriter.d("onLayout", "### byWidgetActNoCopy:" + bywidgetno);

			/** 共有で呼ばれた場合の包括方法 **/
			if (bySendIntentAction != null) {
				LogWriter.d("onLayout", "if文1");
				Intent intent = new Intent(mActivity,
						TranslucentActivity.class);
				intent.setAction(bySendIntentAction.getAction());

				// シングル
				if (Intent.ACTION_SEND.equals(bySendIntentAction.getAction())) {
					intent.putExtra(Intent.EXTRA_STREAM,
							(Parcelable) bySendIntentAction
									.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
				}
				// マルチ
				if (Intent.ACTION_SEND_MULTIPLE.equals(bySendIntentAction
						.getAction())) {
					intent.putParcelableArrayListExtra(
							Intent.EXTRA_STREAM,
							bySendIntentAction
									.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM));
				}

				// The shared intent must have a MIME type, or getType returns null here. The
				// checks run in order: text gives tab 1, audio tab 3, image tab 2. Other types set
				// no tabId.
				if (bySendIntentAction.getType().indexOf("text") != -1) {// テキスト
					intent.putExtra("tabId", 1);
				} else if (bySendIntentAction.getType().indexOf("audio") != -1) {// 音声
					intent.putExtra("tabId", 3);
				} else if (bySendIntentAction.getType().indexOf("image") != -1) {// 画像
					intent.putExtra("tabId", 2);
				}
				mActivity.startActivityForResult(intent, 1);
				// byWidgetActNo and firstScroll are left as they are, so the next layout change
				// goes on to the widget branches.
				bySendIntentAction = null;
			} else if (byWidgetActNo == 1) {
				LogWriter.d("onLayout", "if文2");
				ScrollMain.getInstance().scrollToPage(mActivity, 1);

				// Resetting to 5 while firstScroll stays true makes the next layout change scroll
				// to MainActivity.page - 1 and end the first scroll.
				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else if (byWidgetActNo == 2) {
				LogWriter.d("onLayout", "if文2");
				ScrollMain.getInstance().scrollToPage(mActivity, 1);
				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else if (byWidgetActNo == 3) {
				LogWriter.d("onLayout", "if文1");
				ScrollMain.getInstance().scrollToPage(mActivity, 2);

				byWidgetActNo = 5;
				bySendIntentAction = null;
			} else {
				if (byWidgetActNo == 4) {
					Intent intent = new Intent(mActivity,
							TranslucentActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("tabId", 0);

					mActivity.startActivityForResult(intent, 1);

					byWidgetActNo = 5;
					bySendIntentAction = null;

				} else {

					// Here byWidgetActNo is not 1 to 4. A value of 5 keeps bywidgetno at 5, which
					// selects page MainActivity.page - 1. Any other value, such as 0 or -1, forces
					// page one.
					if (byWidgetActNo != 5) {
						bywidgetno = 1;
					}
					if (bywidgetno != 5) {
						ScrollMain.getInstance().scrollToPage(mActivity,
								bywidgetno);
						LogWriter.d("MCF", "1：" + String.valueOf(bywidgetno));
					} else {
						ScrollMain.getInstance().scrollToPage(mActivity,
								MainActivity.page - 1);
						LogWriter.d("MCF", "2："
								+ String.valueOf(MainActivity.page - 1));
					}
					// firstScroll is cleared only on this path. All other branches leave it set
					// for a later layout change.
					MainActivity.firstScroll = false;
				}
			}
		}// if文終わり
	}
}
