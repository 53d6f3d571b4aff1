/*
 * Turns touches into page and calendar navigation in place of the default scrolling, since
 * onTouchEvent never passes events to the superclass. Two-finger drags move the content with
 * scrollTo and, on release, switch MainActivity.page among pages 1 to 3 through ScrollMain.
 * One-finger horizontal swipes flip the view chosen by CalendarFlipManager through
 * DateStorageInfo, and in the weekly view vertical moves scroll WeeklyCalendarFragmentView.
 * scrollWithParameter picks the start screen from a shared intent or a widget number.
 */
package jp.co.velbemex.android.elenotehd.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.WeeklyCalendarFragmentView;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;
import jp.co.velbemex.android.elenotehd.util.DisplayUtil;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class DisplayScrollView extends HorizontalScrollView {
	private final CalendarFlipManager mCalFlipMana = CalendarFlipManager.getInstance();
	private final DateStorageInfo mDateStorage = DateStorageInfo
			.getInstance();
	private boolean doubleFlg = false;
	private int mPosition = 0;
    private int mMove = 0;
    private int mPlus = 0;
    /**
     * A two-finger release changes page only after at least 300 dp of drag; shorter drags snap
     * back.
     */
    private final int mDiaplaySizeHalf = (int) (300 * DisplayUtil.getDensity());
    private final int mScrollCnt = 0;
    private boolean twoFlg = false;
    private static final int TODO_BUTTON_ID = 0;
    private static final int TEXT_MEMO_ID = 1;
    private static final int PHOTO_MEMO_ID = 2;
    private static final int VOICE_MEMO_ID = 3;
    /**
     * Set through setWidgetActNo and read by scrollWithParameter, where 0 to 4 choose the start
     * action.
     */
    public int byWidgetActNo = 0;
    private boolean setWidgetFlg = false;
    private Activity mActivity;
    private boolean flipFlg = false;
    private boolean mLastMotionFlg = false;
    private float mLastMotionY;
    /**
     * mScrollFlg and mFlickFlg mark the gesture as vertical or horizontal once the summed movement
     * passes 200 dp or 400 dp; whichever is set first keeps the other unset.
     */
    private boolean mScrollFlg = false;
    private boolean mFlickFlg = false;
    private Intent bySendIntentAction;
    private float mMovePosX = 0;
    private float mMovePosY = 0;

    /**
     * Sums of the absolute movement of each ACTION_MOVE, so a back-and-forth drag still adds up;
     * cleared on ACTION_UP.
     */
    private float mDiffX = 0;
    private float mDiffY = 0;
    /**
     * An mDownX of 0 means no start point yet: ACTION_MOVE records one then, and a one-finger flip
     * needs it to be non-zero.
     */
    private float mDownX, mDownY, mUpX, mUpY;


	public DisplayScrollView(Context context) {
		super(context);
	}

	public DisplayScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * タッチイベント
	 *
	 * @param MotionEvent
	 *            event タッチイベント
	 * @return boolean イベントを処理した場合はtrue
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int abs_numX; // 横方向の移動量
		int abs_numY; // 縦方向の移動量

		switch (event.getAction()) {
		// タッチアップを検知した場合
		case MotionEvent.ACTION_UP:

			mLastMotionFlg = false;

			mDiffX = 0;
            mDiffY = 0;

            // In the monthly and year views the start point is read from DateStorageInfo,
            // replacing the one recorded during ACTION_MOVE.
            if (mCalFlipMana.getmViewId() == CalendarFlipManager.MONTHLY_FLIP_ID
            		|| mCalFlipMana.getmViewId() == CalendarFlipManager.YEAR_FLIP_ID) {

            	//最初にタッチ個所の座標を取得
            	mDownX = mDateStorage.getmDownX();
            	mDownY = mDateStorage.getmDownY();
            }
			LogWriter.d(DisplayScrollView.class.getSimpleName(), "mDownX = " + mDownX);
			mUpX = event.getRawX();
			mUpY = event.getRawY();


			LogWriter.d(DisplayScrollView.class.getSimpleName(), "mUpX = " + mUpX);

			abs_numX = (int) Math.abs((mUpX - mDownX));
			abs_numY = (int) Math.abs((mUpY - mDownY));

			// A swipe counts as horizontal only if it went further across than down; e.g. from
			// (500, 300) to (420, 320) gives 80 against 20.
			if(abs_numX > abs_numY) {
				flipFlg = true;
			}

			// イベント管理画面表示中か否かを判断
			if (!MainActivity.eventManagementFlg) {

			// 指２本の場合うごいてたら
			if (doubleFlg) {
				int jump = 0;
				switch (MainActivity.page) {
				case 1:
					jump = DisplayUtil.getDisplaySize().x;
					LogWriter.d("▲page", String.valueOf(MainActivity.page));
					break;
				case 2:
					jump = (int) (2880 * DisplayUtil.getDensity());
					if (mMove < 0) {
						jump = 0;
					}
					LogWriter.d("▲page", String.valueOf(MainActivity.page));
					break;
				case 3:
					if (mMove < 0) {
						jump = DisplayUtil.getDisplaySize().x;
					}
					LogWriter.d("▲page", String.valueOf(MainActivity.page));
					break;
				default:
					break;
				}
				// Fingers moved right overall: a drag of at least 300 dp goes one page left unless
				// already on page 1, then the view scrolls to index page - 1. E.g. on page 2, an
				// mMove of -400 dp goes to index 0, while -100 dp snaps back to index 1.
				if (mMove < 0) {
					if (Math.abs(mMove) < mDiaplaySizeHalf) {
						jump = mPlus;
					} else if (Math.abs(mMove) >= mDiaplaySizeHalf
							&& MainActivity.page != 1) {
						MainActivity.page = MainActivity.page - 1;
					}
					ScrollMain.getInstance().scrollToPage(getContext(),
							MainActivity.page  - 1);
					LogWriter.d("▲左", String.valueOf(jump));
				} else if (mMove > 0) {
					if (Math.abs(mMove) < mDiaplaySizeHalf) {
						jump = mPlus;
					} else if (Math.abs(mMove) >= mDiaplaySizeHalf
							&& MainActivity.page != 3) {
						// As in the left case, page 3 cannot go further right.
						MainActivity.page = MainActivity.page + 1;

					}
					ScrollMain.getInstance().scrollToPage(getContext(),
							MainActivity.page - 1);
					LogWriter.d("▲右", String.valueOf(jump));
				}
				LogWriter.d("▲page", String.valueOf(MainActivity.page));
				doubleFlg = false;
				mPosition = 0;
				mMove = 0;
				initmMovie();
				LogWriter.d("■UP", String.valueOf(doubleFlg));
				mScrollFlg = false;
				mFlickFlg = false;
				return true;
			// 指2本ではないタッチイベント
			} else {
				LogWriter.d("▲UP", String.valueOf(doubleFlg));
				LogWriter.d("●pages", String.valueOf(MainActivity.page));


				if (flipFlg && !mScrollFlg) {
					// Needs more than 60 raw pixels of horizontal travel; rightward travel shows
					// the previous range and leftward the next, e.g. down at 500 and up at 420
					// calls NextFlip.
					if (mDownX != 0 && Math.abs(mUpX - mDownX) > 60) {
						LogWriter.d("DisplayScrollView","onTouchEvent flip mUpX=" + mUpX + " mDownX=" + mDownX);
						if (mUpX > mDownX) {
							switch (mCalFlipMana.getmViewId()) {
							case CalendarFlipManager.MONTHLY_FLIP_ID:
								mDateStorage.getmMCF().PreviewFlip();
								break;
							case CalendarFlipManager.WEEKLY_FLIP_ID:
								mDateStorage.getmWCF().PreviewFlip();
								break;
							case CalendarFlipManager.DAILY_FLIP_ID:
								mDateStorage.getmDCF().PreviewFlip();
								break;
							case CalendarFlipManager.YEAR_FLIP_ID:
								mDateStorage.getmYCF().PreviewFlip(true);
								break;
							}
						} else if (mUpX < mDownX) {
							switch (mCalFlipMana.getmViewId()) {
							case CalendarFlipManager.MONTHLY_FLIP_ID:
								mDateStorage.getmMCF().NextFlip();
								break;
							case CalendarFlipManager.WEEKLY_FLIP_ID:
								mDateStorage.getmWCF().NextFlip();
								break;
							case CalendarFlipManager.DAILY_FLIP_ID:
								mDateStorage.getmDCF().NextFlip();
								break;
							case CalendarFlipManager.YEAR_FLIP_ID:
								mDateStorage.getmYCF().NextFlip(true);
								break;
							}
						}
						mDownX = 0;
						flipFlg = false;
						mScrollFlg = false;
						mFlickFlg = false;
						return true;
					}
				}
			}


			} else {
				// While the event management flag is set, release is consumed with no page change
				// or flip, and the state reset at the end of this method is skipped.
				return true;
			}
			break;
		// タッチ中に動かしている場合
		case MotionEvent.ACTION_MOVE:

			if (mCalFlipMana.getmViewId() == CalendarFlipManager.WEEKLY_FLIP_ID) {
	            final float y = event.getY();
	            final int deltaY;

	            // 最初の縦方向へのスクロールの場合
	            if (!mLastMotionFlg) {
	            	mLastMotionFlg = true;
	                deltaY = 0;
	            } else {
	            	// Positive when the finger moves up, e.g. y going from 300 to 280 gives 20;
	            	// the first move of a gesture scrolls by 0.
	            	deltaY = (int) (mLastMotionY - y);
	            }
	            mLastMotionY = y;
	            // スクロールイベント発行
	            WeeklyCalendarFragmentView.ScrollYBy(0, deltaY);
			}

			// イベント管理画面表示中か否かを判断
			if (!MainActivity.eventManagementFlg) {
				if (mDownX == 0) {
		            mDownX = event.getRawX();
		            mDownY = event.getRawY();

		            mMovePosX = mDownX;
		            mMovePosY = mDownY;

		            LogWriter.d(DisplayScrollView.class.getSimpleName(), "mDownX = " + mDownX);
		            LogWriter.d(DisplayScrollView.class.getSimpleName(), "mDownY = " + mDownY);
				}

				// Movement since the last recorded position; its absolute value is added to the
				// running totals.
				int posX = (int) (mMovePosX - event.getRawX());
				int posY = (int) (mMovePosY - event.getRawY());

				if (posX < 0) {
					posX = posX * -1;
					mDiffX += posX;
				} else {
					mDiffX += posX;
				}

				if (posY < 0) {
					posY = posY * -1;
					mDiffY += posY;
				} else {
					mDiffY += posY;
				}

				// On the event where a threshold is first passed, the recorded position for that
				// axis is left unchanged.
				if (mDiffX > (int) (400 * DisplayUtil.getDensity()) && !mScrollFlg && !mFlickFlg) {
					mFlickFlg = true;
				} else {
					mMovePosX = event.getRawX();
				}

				if (mDiffY > (int) (200 * DisplayUtil.getDensity()) && !mScrollFlg && !mFlickFlg) {
					mScrollFlg = true;
				} else {
					mMovePosY = event.getRawY();
				}


				LogWriter.d("▲MOVE", String.valueOf(doubleFlg));
				// On the first two-pointer event, initmMovie loads the page offset into mPlus and
				// mMove starts equal to it, so the update below yields 0 when mPosition was 0.
				// Later events add the previous x minus the new x, so mMove grows as the fingers
				// move left.
				if (event.getPointerCount() == 2) {
					LogWriter.d("▲MOVE", String.valueOf(event.getX()));
					if (!doubleFlg) {
						initmMovie();
						mPosition += (int) event.getX();
						mMove = mPlus;
					}
					LogWriter.d("▲mPlus+page", String.valueOf(mPlus) + "："
							+ String.valueOf(MainActivity.page));
					mMove += mPosition - ((int) event.getX() + mPlus);
					// Scrolls to the page offset plus the drag, but not right from page 3 or left
					// from page 1; the listener hears 2 for rightward and 1 for leftward on each
					// event after the first.
					if (mMove > 0 && MainActivity.page != 3) {
						scrollTo(mPlus + mMove, 0);
						LogWriter.d("aaaaa▲mMove", String.valueOf(mMove));
						if (doubleFlg && !twoFlg) {

							// リスナーがセットされていれば
							if (mScrollListener != null) {
								// 2: 右方向
								mScrollListener.onDoubleFingerTouching(2);
							}
							twoFlg = false;
						}
					} else if (mMove < 0 && MainActivity.page != 1) {
						scrollTo(mPlus - Math.abs(mMove), 0);
						LogWriter.d("bbbbb▲mMove", String.valueOf(Math.abs(mMove)));
						if (doubleFlg && !twoFlg) {

							// リスナーがセットされていれば
							if (mScrollListener != null) {
								// 1: 左方向
								mScrollListener.onDoubleFingerTouching(1);
							}
							twoFlg = false;
						}
					}
					mPosition = (int) event.getX() + mPlus;
					LogWriter.d("▲MOVE", String.valueOf(Math.abs(mPosition)));
					doubleFlg = true;

					return true;
				}
			}
			return true;
		}
		// Reached for ACTION_DOWN, ACTION_CANCEL and other actions, and for an ACTION_UP with no
		// flip or page change: gesture state is reset and false is returned.
		flipFlg = false;
		mDownX = 0;
		mScrollFlg = false;
		mFlickFlg = false;

		return false;
	}

	/**
	 * Sets mPlus to the scroll offset of MainActivity.page: 0, one display width, or 2210 dp; any
	 * other page value keeps the old offset.
	 */
	private void initmMovie() {
		switch (MainActivity.page) {
		case 1:
			mPlus = 0;
			break;
		case 2:
			mPlus = DisplayUtil.getDisplaySize().x;
			break;
		case 3:
			mPlus = (int) (2210 * DisplayUtil.getDensity());

			break;
		}
	}

	// スクロールリスナー
	private ScrollListener mScrollListener;

	/**
	 * ScrollListenerをセットする
	 *
	 * @param sl
	 */
	public void addScrollListener(ScrollListener sl) {
		this.mScrollListener = sl;
	}

	/**
	 * ScrollListenerをはずす
	 */
	public void removeScrollListener() {
		this.mScrollListener = null;
	}

	/**
	 * widgetからのパラメータをセットする
	 *
	 * @param widgetActNo
	 */
	public void setWidgetActNo(int widgetActNo) {
		byWidgetActNo = widgetActNo;
		LogWriter.d("setWidgetActNo", "### byWidgetActNo:" + byWidgetActNo);
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

			super.onWindowFocusChanged(hasWindowFocus);

	}

	public void scrollWithParameter() {
		LogWriter.d("onLayout", "### byWidgetActNo:" + byWidgetActNo);

		if (bySendIntentAction != null) {
			Intent intent = new Intent(mActivity, TranslucentActivity.class);
			intent.setAction(bySendIntentAction.getAction());
			//共有されたデータをメモ追加画面に渡す
			if(Intent.ACTION_SEND.equals(bySendIntentAction.getAction())){
				intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) bySendIntentAction.getParcelableExtra(Intent.EXTRA_STREAM));
			}
			if(Intent.ACTION_SEND_MULTIPLE.equals(bySendIntentAction.getAction())){
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, bySendIntentAction.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
			}
			// Matched as substrings of the type, checked in the order text, audio, image, so e.g.
			// text/plain picks the text memo tab.
			if(bySendIntentAction.getType().indexOf("text") != -1){//テキストの場合
				intent.putExtra("tabId", TEXT_MEMO_ID);
			}else if(bySendIntentAction.getType().indexOf("audio") != -1){//ボイスの場合
				intent.putExtra("tabId", VOICE_MEMO_ID);
			}else if(bySendIntentAction.getType().indexOf("image") != -1){//写真の場合
				intent.putExtra("tabId", PHOTO_MEMO_ID);
			}

			mActivity.startActivityForResult(intent, 1);
		} else if ((byWidgetActNo == 1||byWidgetActNo == 2) && !MainActivity.mSettingFlg && !MainActivity.mRffilChangedFlg) {
			ScrollMain.getInstance().scrollToPage(getContext(),
					1);
		} else if (byWidgetActNo == 3 && !MainActivity.mSettingFlg && !MainActivity.mRffilChangedFlg) {
			ScrollMain.getInstance().scrollToPage(getContext(),
					2);

		} else if (byWidgetActNo == 4) {
			Intent intent = new Intent(mActivity, TranslucentActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("tabId", TODO_BUTTON_ID);
			mActivity.startActivityForResult(intent, 1);

		} else if (byWidgetActNo == 0) {
			ScrollMain.getInstance().scrollToPage(getContext(),
					1);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setBySendIntentAction(Intent sendIntentAction) {
		this.bySendIntentAction = sendIntentAction;
	}

	public void reSetWidgetFlg() {
		this.setWidgetFlg = false;
	}


}
