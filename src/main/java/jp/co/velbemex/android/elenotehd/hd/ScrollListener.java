/*
 * Callbacks that ScrollMain fires when scrolling to pages 0, 1, 2 and 5, plus double-finger touch
 * events.
 */
package jp.co.velbemex.android.elenotehd.hd;

import java.util.EventListener;

public interface ScrollListener extends EventListener {
	public void onPageOneScroll( );
	public void onPageTwoScroll( );
	public void onPageThreeScroll( );
	public void onPageFiveScroll( );
	public void doubleTouchEnd();
	public void onDoubleFingerTouching(int currentPage);
}
