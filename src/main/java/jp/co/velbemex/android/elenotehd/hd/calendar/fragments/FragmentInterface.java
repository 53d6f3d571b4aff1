/*
 * Declares callbacks a calendar fragment offers: refresh, menu button access and visibility, and
 * photo title and path.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.widget.Button;

public interface FragmentInterface {
	// リフレッシュ
	void FragmentRefresh();
	Button getMenuButton();
	void PopupMenuBtnVisibil();
	void setPhotoTitle(String Title);
	void setPhotoPath(String Path);
}
