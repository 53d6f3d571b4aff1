/*
 * Callback fired whenever the monthly/weekly display mode flag is set.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import java.util.EventListener;

/**
 * 月次・週次のモードが切り替わったことを通知するリスナー
 */
public interface MonthlyWeeklyChangeListener extends EventListener {
	void changed();
}
