/*
 * Turns touch events into page flips on a ViewFlipper. flipWithAnimation records the raw press
 * point. On release it takes the dominant axis, requires it to match flipMode and to exceed 120
 * pixels, asks the optional OnFlipListener, then installs one of the prebuilt slide pairs and
 * shows the next or previous child. Every instance shares the static TouchStatus state (0 idle, 1
 * pressed, 2 animating). Animation start callbacks set 2, end callbacks set 0, and presses are
 * ignored until the state is 0 again.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.view.CalendarView;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;

/**
 * 左右フリック時のアクションのヘルパークラスです。
 * 本クラスのメソッドはメインスレッドから実行される為、処理負荷が大きい処理を行う場合はanrに注意してください。
 * ViewFlipperListener、TouchListenerに、それぞれのリスナーメソッド内にこのクラスの適切なメソッドを選択して使用してください
 */
public class AnimationHelper {

	// ********** public定数 **********
	//flipWithAnimationメソッド呼び出し前にフラグのセットが必要
	/**左右のフリックのフラグ*/
	public static final int FLIP_MODE_RIGHT_LEFT = 1;
	/** 上下のフリックのフラグ*/
	public static final int FLIP_MODE_TOP_BOTTOM = 2;

	/**
	 * Static, so shared by every helper; set to System.currentTimeMillis() just before showNext on
	 * a right-to-left flick.
	 */
	static long start;

	// ********** private定数 **********
	/** アニメーション速度、大きいと遅い*/
	private static final int ANIMATION_SPEED = 1;

	// ********** private変数 **********
	/** 方向フラグ*/
	private final int flipMode;

	/** このクラスを使用するViewFlipper*/
	private final ViewFlipper vf;

	/** Flip動作時に呼び出すリスナ*/
	private OnFlipListener flipListener = null;

	/** インスタンス生成時に作成し、フリック毎に使い回すアニメーション*/
	public final Animation inFromTop = inFromTopAnimation();
	/**
	 * These animations are built by field initializers, which run before the constructor assigns
	 * vf; the listeners only read vf when an animation ends, so building them never touches it.
	 */
	public final Animation outToTop = outToTopAnimation();
	public final Animation inFromBottom = inFromBottomAnimation();
	public final Animation outToBottom = outToBottomAnimation();
	public final Animation inFromLeft = inFromLeftAnimation();
	public final Animation outToRight = outToRightAnimation();
	public final Animation inFromRight = inFromRightAnimation();
	public final Animation outToLeft = outToLeftAnimation();

	private static final String TAG = "AnimationHelper";

	/**
	 * TouchEventの状態を保持するクラスです。
	 * フリックの種別を判別する為に必要な情報をstaticに保持します。
	 */
	public static final class TouchStatus {

		/** 現在の画面状態*/
		public static int status = 0; // 0:停止中 1:ダウン後 2:アニメーション中

		/** x座標位置*/
		public static int x = 0;
		/** y座標位置*/
		public static int y = 0;

		/** コンストラクタ*/
		private TouchStatus(){
			//どのクラスからもインスタンスを生成させないようコンストラクタをprivateとする
		}
	}

	// ********** コンストラクタ **********

	/**
	 * ViewFlipperを引数に取り、リスナのセット、アニメーションの実行を行うインスタンスを生成します。
	 * @param vf アニメーション、リスナの実行に使用するViewFlipper
	 * @param flipMode 下記のstaticフィールドを設定
	 * FLIP_MODE_RIGHT_LEFT=1 or FLIP_MODE_TOP_BOTTOM=2。
	 */
	public AnimationHelper(ViewFlipper vf, int flipMode){
		// With any flipMode other than the two constants, every release is treated as a non-flick
		// and flipWithAnimation returns false.
		this.vf = vf;
		this.flipMode = flipMode;
	}

	/**
	 * フリックに使用するリスナを生成してセットします。
	 * @param flipListener フリック時に呼び出すリスナ
	 */
	public void setFlipListener(OnFlipListener flipListener){
		// May be null, in which case every qualifying flick goes ahead.
		this.flipListener = flipListener;
	}

	/**
	 * フリックに使用するリスナを取得します。
	 * @return フリック時に呼び出すリスナ
	 */
	public OnFlipListener getFlipListener(){
		return this.flipListener;
	}


	/** Calendar用Animation Right to Left IN*/
	public Animation inFromRightAnimation() {
		// Starts one parent width to the right (X 1.0) and slides to rest (0); Y stays at 0.
		Animation inFromRight = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		// ANIMATION_SPEED is 1, so the duration is 1 millisecond: the switch looks instant, yet
		// the start and end callbacks still run.
		inFromRight.setDuration(ANIMATION_SPEED);
		inFromRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				LogWriter.d(TAG, "inFromRight onAnimationEnd status=" + TouchStatus.status);
				TouchStatus.status = 0;
				// TouchStatusクラスにstaticで静的に持っていた状態フラグを戻す
				CalendarView cv = (CalendarView)vf.getCurrentView().findViewById(R.id.CalendarView);
				// The current child may have no CalendarView, so the lookup can return null.
				if(cv!=null){
					cv.onAnimationEnd();
				}
				// Only the two horizontal in-animations notify the calendar and call this; the
				// others just reset the status.
				MainActivity.eventManagementFlgOff();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// While the status is 2, presses are ignored and ACTION_CANCEL leaves the state
				// alone until an end callback clears it.
				TouchStatus.status = 2;
				LogWriter.d(TAG, "inFromRight onAnimationStart");
			}});
		return inFromRight;
	}

	/**
	 *  Calendar用Animation Right to Left OUT
	 */
	public Animation outToLeftAnimation() {
		// Goes from rest to one parent width left (-1.0); this is the outgoing partner of
		// inFromRight.
		Animation outtoLeft = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		outtoLeft.setDuration(ANIMATION_SPEED);
		outtoLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Both animations of a pair write 0 on end, so the state is idle once the first of
				// them finishes.
				TouchStatus.status = 0;
				LogWriter.d(TAG, "outToLeft onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "outToLeft onAnimationStart");
			}});
		return outtoLeft;
	}

	/**
	 * Calendar用Animation Left to Right IN
	 */
	public Animation inFromLeftAnimation() {
		// Mirror of inFromRight, entering from one parent width to the left.
		Animation inFromLeft = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		inFromLeft.setDuration(ANIMATION_SPEED);
		inFromLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "inFromLeft onAnimationEnd status=" + TouchStatus.status);
				CalendarView cv = (CalendarView)vf.getCurrentView().findViewById(R.id.CalendarView);
				if(cv!=null){
					cv.onAnimationEnd();
				}
				MainActivity.eventManagementFlgOff();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "inFromLeft onAnimationStart");
			}});
		return inFromLeft;
	}

	/**
	 *  Calendar用Animation Left to Right OUT
	 */
	public Animation outToRightAnimation() {
		// Outgoing partner of inFromLeft, leaving toward one parent width right.
		Animation outtoRight = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		outtoRight.setDuration(ANIMATION_SPEED);
		outtoRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "outToRight onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "outToRight onAnimationStart");
			}
		});
		return outtoRight;
	}

	/**
	 *  Todo,Memo用Animation Bottom to Top IN
	 */
	public Animation inFromTopAnimation() {
		// Y runs from 1.0 to 0, so the view rises into place from one parent height below; it is
		// paired with outToBottom on an upward flick.
		Animation inFromTop = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,	0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		inFromTop.setDuration(ANIMATION_SPEED);
		inFromTop.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "inFromTop onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "inFromTop onAnimationStart");
			}});
		return inFromTop;
	}

	/**
	 *  Todo,Memo用Animation  Bottom to Top OUT
	 */
	public Animation outToBottomAnimation() {
		// Y runs from 0 to -1.0, lifting the old view out past the top.
		Animation outToBottom = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,	0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f );
		outToBottom.setDuration(ANIMATION_SPEED);
		outToBottom.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "outToBottom onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "outToBottom onAnimationStart");
			}});
		return outToBottom;
	}

	/**
	 *  Todo,Memo用Animation Top to Bottom IN
	 */
	public Animation inFromBottomAnimation() {
		// Y runs from -1.0 to 0, so the view comes down from above; it is paired with outToTop on
		// a downward flick.
		Animation inFromBottom = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,	0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f );
		inFromBottom.setDuration(ANIMATION_SPEED);
		inFromBottom.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "inFromBottom onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "inFromBottom onAnimationStart");
			}});
		return inFromBottom;
	}

	/**
	 *  Todo,Memo用Animation Top to Bottom OUT
	 */
	public Animation outToTopAnimation() {
		// Y runs from 0 to 1.0, dropping the old view out past the bottom.
		Animation outtoBottom = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT,	0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 1.0f );
		outtoBottom.setDuration(ANIMATION_SPEED);
		outtoBottom.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				TouchStatus.status = 0;
				LogWriter.d(TAG, "outtoBottom onAnimationEnd status=" + TouchStatus.status);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				TouchStatus.status = 2;
				LogWriter.d(TAG, "outtoBottom onAnimationStart");
			}});
		return outtoBottom;
	}

	// ********** publicメソッド **********
	//アニメーションメソッド
	/**
	 * 画像遷移と同時にフリックの方向を判定し、リスナに登録されたメソッドを実行します.
	 * @param v リスナをセットしたView
	 * @param event フリック動作時に引数として与えられるMotionEventクラス
	 * @param context 使用するコンテキスト
	 * @return フリックの方向の判定結果 true:有効 false:無効(※予定)
	 */
	public final boolean flipWithAnimation( View v, MotionEvent event , Context context) {
		LogWriter.d( TAG, "flipWithAnimation event=" + event.getAction() + " status=" + TouchStatus.status + " flipMode=" + flipMode + " flipListener=" + flipListener);
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture starts only from idle; a press while pressed or animating falls through to
			// the final return false.
			if(TouchStatus.status==0) {	//カレンダーのフリック中は処理しない
				TouchStatus.x = (int)event.getRawX(); //タッチ位置X座標を補足
				TouchStatus.y = (int)event.getRawY(); //同Y座標を補足
				TouchStatus.status = 1;
				// Consuming the press lets the view keep receiving the rest of the gesture,
				// including ACTION_UP.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if( TouchStatus.status == 1 ) {
				// Start minus end, so a positive moveX means the finger moved left. Example: a
				// press at x=500 and a release at x=300 with little vertical travel give
				// moveX=200, which beats 120 and counts as right to left.
				int moveX = (int)(TouchStatus.x - event.getRawX());
				int moveY = (int)(TouchStatus.y - event.getRawY());

				// The dominant axis must match flipMode; a tie or the other axis skips both
				// branches and reaches the reset below.
				if(Math.abs(moveX)>Math.abs(moveY) && flipMode == FLIP_MODE_RIGHT_LEFT) {
					//横方向のフリックのみ処理
					if( Math.abs(moveX) > 120 ) {

						// As the x distance exceeds 120, the start x and currentX differ, so
						// exactly one of the two direction blocks runs.
						float currentX = event.getRawX();

						//Right To Left
						if(TouchStatus.x > currentX ){

							// True by default so the flip happens when no listener is set; a
							// listener returning false vetoes it.
							boolean ret = true;
							//FlickListener
							vf.setInAnimation(inFromRight);
							vf.setOutAnimation(outToLeft);
							//FlickListener
							if(flipListener != null) {
								ret = flipListener.onNextFlip();
							}
							if(ret) {
								start = System.currentTimeMillis();
								vf.showNext();
								LogWriter.d( "Calendar", "vf showNext end");
							} else {
								// No animation will run to clear the pressed state, so it is reset
								// here; on a successful flip it stays 1 until the start callback
								// sets 2.
								TouchStatus.status = 0;
							}
						}

						//Left To Right
						if(TouchStatus.x < currentX ){
							boolean ret = true;
							vf.setInAnimation(inFromLeft);
							vf.setOutAnimation(outToRight);
							//FlickListener
							if(flipListener != null) {
								ret = flipListener.onPreviewFlip();
							}
							if(ret) {
								// The left-entering pair with showPrevious moves content
								// rightward, the way the finger went.
								vf.showPrevious();
							} else {
								TouchStatus.status = 0;
							}
						}

						// The method returns true for any flick over the threshold, even when the
						// listener refused the page change. In that case the status is reset above.
						return true;
					}
				}else if(Math.abs(moveX)<Math.abs(moveY) && flipMode == FLIP_MODE_TOP_BOTTOM) {
					//縦方向のフリックのみ処理　上下アニメーション実行
					if( Math.abs(moveY) > 120 ) {
						// Same scheme on the y axis: a start y greater than currentY means the
						// finger moved up.
						float currentY = event.getRawY() ;

						//Bottom To Top
						if(TouchStatus.y > currentY ){
							boolean ret = true;
							vf.setInAnimation(inFromTop);
							vf.setOutAnimation(outToBottom);
							//FlickListener
							if(flipListener != null) {
								ret = flipListener.onUpFlip();
							}
							if(ret) {
							vf.showNext();
							} else {
								TouchStatus.status = 0;
							}
						}

						//Top To Bottom
						if(TouchStatus.y < currentY ){
							boolean ret = true;
							vf.setInAnimation(inFromBottom);
							vf.setOutAnimation(outToTop);
							//FlickListener
							if(flipListener != null) {
								ret = flipListener.onDownFlip();
							}
							if(ret) {
								vf.showPrevious();
							} else {
								TouchStatus.status = 0;
							}
						}

						// Returned even when the listener vetoed the flip, as in the horizontal
						// branch.
						return true;
					}
				}
				// Reached for releases of 120 pixels or less, or on the axis flipMode does not
				// handle; the state goes back to idle unless an animation already set 2.
				if( TouchStatus.status != 2 ) TouchStatus.status = 0;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// Only a pending press is dropped; an animating state is left for its end callback to
			// clear.
			if( TouchStatus.status == 1 ) TouchStatus.status = 0;
			break;
		}
		// Move events, ignored presses and releases that are not flicks all report false.
		return false;
	}

}
