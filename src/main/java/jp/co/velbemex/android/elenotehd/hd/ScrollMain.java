/*
 * A singleton that moves one shared HorizontalScrollView between fixed horizontal page positions
 * and remembers the last page. setHorizontalScrollView and setViewSize must run before
 * scrollToPage. scrollToPage saves the page to preferences, notifies the single registered
 * ScrollListener for some pages, scrolls, and updates MainActivity.page.
 */
package jp.co.velbemex.android.elenotehd.hd;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import jp.co.velbemex.android.elenotehd.util.DisplayUtil;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ScrollMain {
	private static ScrollMain instance = new ScrollMain(); // シングルトンインスタンス作成

	/**
	 * These offsets are computed once, when the class loads. Pages 1 to 3 sit at one, two and
	 * three screen widths; pages 4 and 5 sit at fixed density-scaled offsets. For example, a
	 * 1280-pixel-wide screen at density 2.0 gives 1280, 2560, 3840, 7520 and 8320.
	 */
	private static final int YEAR_CALENDAR_WIDTH = DisplayUtil.getDisplaySize().x;					//年間カレンダーのX座標
	private static final int MONTHLY_CALENDAR_WIDTH = YEAR_CALENDAR_WIDTH*2;	//月間カレンダーのX座標
	private static final int DAY_SCHEDULE_WIDTH = YEAR_CALENDAR_WIDTH*3;				//日間スケジュールのX座標
	private static final int SCHEDULE_DETAILED_WIDTH = (int)(3760 * DisplayUtil.getDensity());			//スケジュール詳細のX座標
	private static final int SEARCH_WIDTH = (int)(4160 * DisplayUtil.getDensity());							//検索のX座標

	/**
	 * The last requested page; every scrollToPage call sets it, even when the value matches no
	 * case.
	 */
	private int page = 0;
	private int displayHeight;
	private HorizontalScrollView mHorizontalScrollView;
	private ScrollListener mScrollListener;
	/**
	* {@link ScrollMain}のシングルトンインスタンスを取得するための静的メソッド
	* @return {@link ScrollMain}のインスタンス
	*/
	public static ScrollMain getInstance() {
	  return instance;
	}
	/**
	* 指定されたページへスクロールします
	* @param context {@link Context}
	* @param page ページ番号
	*/
	public void scrollToPage(Context context, int page) {
		// ページ移動時に、前回アクティビティをmSharedPrefに保持する
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
			// Only pages below 3 are stored as last_act, so pages 3 to 5 keep the earlier stored
			// value.
			if (page < 3) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("last_act", page);
				editor.commit();
				LogWriter.d("ScrollMain", String.valueOf(page));
			}
		}
	// For pages 0 to 2, MainActivity.page is set to the page number plus one; for page 5 it is set
	// to 3. Pages 3 and 4 only scroll, leaving MainActivity.page and the listener untouched.
	switch (this.page = page) {
		case 0:
			if( mScrollListener != null ){
				mScrollListener.onPageOneScroll();
			}
			// displayHeight is passed as the y position, so it is 0 until setViewSize has run.
			mHorizontalScrollView.smoothScrollTo( 0, displayHeight);
			MainActivity.page = 1;
			break;
		case 1:
			if( mScrollListener != null ){
			mScrollListener.onPageTwoScroll();
			}
			mHorizontalScrollView.smoothScrollTo( YEAR_CALENDAR_WIDTH, displayHeight);
			MainActivity.page = 2;
			 break;
		case 2:
		 if( mScrollListener != null ){
		mScrollListener.onPageThreeScroll();
		 }
			mHorizontalScrollView.smoothScrollTo( MONTHLY_CALENDAR_WIDTH, displayHeight);
			MainActivity.page = 3;
		 break;
		 case 3:
			 mHorizontalScrollView.smoothScrollTo( DAY_SCHEDULE_WIDTH, displayHeight);
		 break;
		 case 4:
			 mHorizontalScrollView.smoothScrollTo( SCHEDULE_DETAILED_WIDTH, displayHeight);
		 break;
		//SEARCHVIEWでの動作
		case 5:
		 if( mScrollListener != null ){
		mScrollListener.onPageFiveScroll();
		 }
			mHorizontalScrollView.smoothScrollTo( SEARCH_WIDTH, displayHeight);
			MainActivity.page = 3;
		 break;

	}
	}

	/**
	* {@link HorizontalScrollView}のスムーズスクロールを有効にして返します
	* @return {@link HorizontalScrollView}
	*/
	public HorizontalScrollView createHorizontalView() {
	mHorizontalScrollView.setSmoothScrollingEnabled( true );
	return mHorizontalScrollView;
	}

	/**
	* 引数のContextから現在の画面の縦幅を取得し、保持します
	* @param context {@link Context}
	*/
	public void setViewSize(Context context) {
	WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
	Display disp = wm.getDefaultDisplay();
	displayHeight = disp.getHeight();
	}

	/**
	* {@link HorizontalScrollView}を指定します
	* @param horizontalScrollView {@link HorizontalScrollView}
	*/
	public void setHorizontalScrollView(HorizontalScrollView horizontalScrollView) {
	mHorizontalScrollView = horizontalScrollView;
	createHorizontalView();
	}

	/**
	* 現在のページを返します
	* @return 現在のページ番号
	*/
	public int getScrollPage() {
	return page;
	}

	/**
	* スクロール時にリスナーを追加します。
	*/
	public void addScrollListener( ScrollListener sl ){
		// Only one listener is held; adding another replaces it.
		mScrollListener = sl;
	}

	/**
	* スクロール時にリスナーを外します。
	*/
	public void removeScrollListener(){
		mScrollListener = null;
	}
}
