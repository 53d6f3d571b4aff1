/*
 * Shows the year calendar in a fragment and pages between years with a flipper that holds at most
 * two pages after each flip or reload. onCreate gets design resources through the shared
 * DateStorageInfo and builds a YearCalendarView, which supplies every page, the base layout and
 * the flipper that onCreateView wires together. Flips are gated by the static
 * MainActivity.eventManagementFlg: onPreviewFlip and onNextFlip set it, and onResume clears it.
 * The static isStartReadTask flag carries a load request from startReadTask into the next
 * onCreateView that has a container.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.YearCalendarView;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * 年カレンダーフラグメント
 *
 */
public class YearCalendarFragment extends Fragment implements OnFlipListener {
	protected Resources res;

	private boolean isFocus = false;

	private RelativeLayout frame;

	/**
	 * Page last built by onPreviewFlip or onNextFlip; it stays null until the first flip, so the
	 * footer highlighting in PreviewFlip and NextFlip is skipped before then.
	 */
	private View yearView;

	/**
	 * Static, so every instance shares it; startReadTask sets it and onCreateView consumes and
	 * resets it.
	 */
	public static boolean isStartReadTask = false;

	/** 年カレンダー用のViewFlipper */
	private ViewFlipper mYearFlipper;
	private AnimationHelper mAnimHelper;
	private YearCalendarView mYearCalendarView;

	private LayoutInflater mInflater;
	// デザイン用マネージャー
	private DesignManager mDesignManager;

	private Context mContext;
	private Context mResourceContext;
	private DateStorageInfo mDateStorage = DateStorageInfo.getInstance();

	private RelativeLayout yearParentRL;

	/**
	 * コンストラクタ
	 */
	public YearCalendarFragment() {

		LogWriter
		.d("YearCalendarFragment",
				"fragment コンストラクタ　CALL");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			/**
			 * 年カレンダーの作成開始
			 */
			// ロギング
			LogWriter.d("YearCalendarView",
					"YearCalendarFragment onCreate call");

			mContext = getActivity();

			// アプリケーションのデザインマネージャーを取得
			EleNoteApplication app = mDateStorage.getApplication();
			// The application is cached in the DateStorageInfo singleton; the first fragment to
			// get here fetches it from the activity and stores it for later ones.
			if (app == null) {
				app = (EleNoteApplication) getActivity().getApplication();
				mDateStorage.setApplication(app);
			}

			mDesignManager = app.getDesignManager(mContext);

			// Runs before the design context, inflater and resources are read, and everything this
			// fragment inflates or looks up comes from those.
			mDesignManager.getCurrentDesign(4);
			mResourceContext = mDesignManager.getDesignContext();
			mInflater = mDesignManager.getDesignInflater();
			res = mResourceContext.getResources();

			// ベースとなる View を取得
			mYearCalendarView = new YearCalendarView(getActivity(), this,
					mResourceContext, mDesignManager);

			// 年カレンダーを設定する
			mDateStorage.setmYCF(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		LogWriter
		.d("YearCalendarView",
				"YearCalendarFragment onCreateView call");
		// 年カレンダーの親レイアウトを生成
		createYearParentLayout();

		// With no container the calendar's existing base view is reused; otherwise a new page is
		// built and any pending load request is passed in.
		ViewGroup retView = null;
		// 最後のビューをセットする
		if (container == null) {
			retView = mYearCalendarView
					.getYearCalendarBase();
		} else {
			// フラグの初期化
			boolean startRead = isStartReadTask;
			// The flag is copied and cleared before the page is built; if building sets it again,
			// the check below clears it once more, so a later onCreateView does not see the
			// request again.
			isStartReadTask = false;
			retView = mYearCalendarView.setYearCalendarView(true,
					startRead);

			if (isStartReadTask) {
				isStartReadTask = false;
			}
		}

		// ViewFliiperの生成
		mYearFlipper = mYearCalendarView.createViewFlipper(frame);

		// カレンダーのビューをフリッパーにセットする
		mYearFlipper.addView(retView);

		mAnimHelper = new AnimationHelper(mYearFlipper, 1);
		mAnimHelper.setFlipListener(this);


		// Returns the wrapper from setBaseLayout, not the frame the flipper was created in.
		return yearParentRL;
	}

	/**
	 * 年カレンダーの親レイアウトを生成
	 */
	private void createYearParentLayout() {

		// レイアウトファイルのＩＤを取得
		int frameid = mResourceContext.getResources().getIdentifier(
				"year_fragment_layout", "layout",
				mResourceContext.getPackageName());

		// 年カレンダーの親レイアウト
		frame = (RelativeLayout) mInflater.inflate(frameid, null);

		yearParentRL = mYearCalendarView.setBaseLayout(frame);
	}

	/**
	 * 前のページへのフリップ
	 */
	public void PreviewFlip(boolean isFocus) {
		// Ignored while the shared flag is set; onPreviewFlip sets it, so repeated taps do nothing
		// until it is cleared.
		if (!MainActivity.eventManagementFlg) {
			mYearFlipper.setInAnimation(mAnimHelper.inFromLeft);
			mYearFlipper.setOutAnimation(mAnimHelper.outToRight);
			if (yearView != null && isFocus == true) {
				int cy_footer_active = res.getIdentifier("cy_footer_active",
						"drawable", mResourceContext.getPackageName());
				int i, Year_select;
				Button mYear_select_btn;
				// Footer buttons year_select_btn0 to year_select_btn10 are looked up by name; only
				// index 4 gets the active drawable and the rest lose their background. NextFlip
				// does the same with index 6. The isFocus parameter decides this, not the field.
				int y = 4;
				for (i = 0; i < 11; i++) {
					Year_select = res.getIdentifier("year_select_btn" + i,
							"id", mResourceContext.getPackageName());
					mYear_select_btn = (Button) yearView
							.findViewById(Year_select);
					if (i == y) {
						mYear_select_btn
								.setBackgroundResource(cy_footer_active);
					} else
						mYear_select_btn.setBackgroundResource(0);

				}

			}
			// onPreviewFlip appends the new page before showPrevious runs.
			onPreviewFlip();
			mYearFlipper.showPrevious();
		}
	}

	/**
	 * 次のページへのフリップ
	 */
	public void NextFlip(boolean isFocus) {
		if (!MainActivity.eventManagementFlg) {
			mYearFlipper.setInAnimation(mAnimHelper.inFromRight);
			mYearFlipper.setOutAnimation(mAnimHelper.outToLeft);
			if (yearView != null && isFocus == true) {
				int cy_footer_active = res.getIdentifier("cy_footer_active",
						"drawable", mResourceContext.getPackageName());
				int i, Year_select;
				Button mYear_select_btn;
				int y = 6;
				for (i = 0; i < 11; i++) {
					Year_select = res.getIdentifier("year_select_btn" + i,
							"id", mResourceContext.getPackageName());
					mYear_select_btn = (Button) yearView
							.findViewById(Year_select);
					if (i == y) {
						mYear_select_btn
								.setBackgroundResource(cy_footer_active);
					} else
						mYear_select_btn.setBackgroundResource(0);

				}

			}
			onNextFlip();
			mYearFlipper.showNext();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.velbemex.android.elenotehd.util.OnFlipListener#onPreviewFlip()
	 */
	@Override
	public boolean onPreviewFlip() {
		// Setting the shared flag here blocks further flips until it is cleared. The flags passed
		// to setYearCalendarInfo, false and true here and true and false in onNextFlip, are the
		// only difference between the two methods.
		if (!MainActivity.eventManagementFlg) {
			MainActivity.eventManagementFlgOn();

			// Viewの設定
			mYearCalendarView.setYearCalendarInfo(mContext, this,
					false, true, mResourceContext);
			yearView = mYearCalendarView
					.setYearCalendarView(false, false);

			// メモリーを解放する
			if (mYearFlipper.getChildCount() > 1) {
				// 単一のフリッパーを使い回します
				mYearFlipper.removeViewAt(0);
				System.gc();
			}
			// Dropping the oldest page when two are present leaves the flipper with the current
			// page plus the one just added.
			mYearFlipper.addView(yearView, mYearFlipper.getChildCount());

		}
		// Returns true whether or not the flip was taken.
		return true;
	}

	/* (non-Javadoc)
	 * @see jp.co.velbemex.android.elenotehd.util.OnFlipListener#onNextFlip()
	 */
	@Override
	public boolean onNextFlip() {
		if (!MainActivity.eventManagementFlg) {

			MainActivity.eventManagementFlgOn();

			mYearCalendarView.setYearCalendarInfo(mContext, this,
					true, false, mResourceContext);
			yearView = mYearCalendarView
					.setYearCalendarView(false, false);

			// メモリーを解放する
			if (mYearFlipper.getChildCount() > 1) {
				// 単一のフリッパーを使い回します
				mYearFlipper.removeViewAt(0);
				System.gc();
			}

			mYearFlipper.addView(yearView, mYearFlipper.getChildCount());

		}
		return true;
	}

	/**
	 * onUpFlipメソッド 上フリップは処理しない
	 */
	@Override
	public boolean onUpFlip() {
		return false;
	}

	/**
	 * onDownFlipメソッド 下フリップは処理しない
	 */
	@Override
	public boolean onDownFlip() {
		return false;
	}

	/**
	 * activity上に出る際に呼ばれる
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clears the shared flip flag, so flips are accepted again once the fragment is showing.
		MainActivity.eventManagementFlgOff();

	}

	/**
	 * fragmentのビューが破棄される際に呼ばれる
	 */
	@Override
	public void onDestroyView() {

		LogWriter.d(getClass().getName(), "@@@onDestroyView");
		super.onDestroyView();

	}

	/**
	 * 各インスタンス変数のnullで代入
	 * メモリリークを防ぐ為、これらの変数はnullを入れる
	 */
	@Override
	public void onDestroy() {
		LogWriter.d(getClass().getName(), "@@@onDestroy");
		// After this, reloadYearView does nothing, because it finds the flipper null.
		mYearCalendarView = null;
		mContext = null;

		// メモリーを解放する
		if (mYearFlipper != null) {
			mYearFlipper.removeAllViews();
		}
		mYearFlipper = null;
		mAnimHelper = null;
		mDesignManager = null;
		mResourceContext = null;
		mDateStorage = null;
		frame = null;
		super.onDestroy();

		System.gc();
	}

	/**
	 *
	 * 年カレンダーを再度作成し、viewflipにセットし非同期処理にてデータのリロードを行う。
	 *
	 */
	public void reloadYearView(boolean isAbsoluteReload) {
		// A rebuild is skipped only for a non-absolute reload whose calendar already shows
		// CalendarModel's selected year. For example, with both on the same year and
		// isAbsoluteReload false, control goes straight to startReadTaskWithDialog.
		boolean isReload = true;

		if (!isAbsoluteReload && mYearCalendarView != null) {
			int year = mYearCalendarView.getmYear();
			if (CalendarModel.getInstance().getSelectYear() == year) {
				isReload = false;
			}
		}

		if (isReload) {
			if (mYearFlipper != null) {
				// ViewFlipperの作成
				// カレンダー
				View YearlyView = mYearCalendarView.setYearCalendarView(
						false, true);

				// Trims to one child before appending, as the flip methods do, so the flipper
				// keeps at most two pages.
				if (mYearFlipper.getChildCount() > 1) {
					// メモリーを解放する
					// 単一のフリッパーを使い回します
					mYearFlipper.removeViewAt(0);
				}

				mYearFlipper.addView(YearlyView, mYearFlipper.getChildCount());
				mYearFlipper.showNext();

				// An absolute reload rebuilds the page without starting the read task.
				if (!isAbsoluteReload) {
					mYearCalendarView.startReadTaskWithDialog();
				}
			}

		} else {
			// Reached only when mYearCalendarView is non-null, since a null view forces the
			// rebuild branch.
			mYearCalendarView.startReadTaskWithDialog();
		}

	}

	// データ読み込みを開始するためのフラグを立てる
	public void startReadTask() {
		LogWriter
		.d("YearCalendarView",
				"YearCalendarFragment startReadTask call");

		// Only records the request; loading starts from the next onCreateView that has a
		// container.
		isStartReadTask = true;
	}
}
