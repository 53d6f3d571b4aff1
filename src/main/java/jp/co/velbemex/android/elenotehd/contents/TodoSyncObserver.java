/*
 * Callback base class: subclasses receive a sync's integer result in refresh.
 */
package jp.co.velbemex.android.elenotehd.contents;

/**
 * 同期通知のObserverクラス
 */
public abstract class  TodoSyncObserver {
	public abstract void refresh(Integer param);
}
