/*
 * Applies change notifications to the year calendar. Schedule and to-do changes go to the YearView
 * as label deletes and rebuilds. Holiday and colour changes for one date edit the lists of that
 * month's adapter and then redraw that adapter.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.text.format.Time;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.hd.CalendarDataUpdateState;
import jp.co.velbemex.android.elenotehd.hd.DateUtilDataUpdateState;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class YearCalendarDataObserver implements Observer {
	
	// インスタンス
	private YearCalendarView.YearView currentView;
	
	public YearCalendarDataObserver(
			YearCalendarView.YearView currentView) {
		this.currentView = currentView;
	}
	
	/**
	 * Dispatches on the type of data; data of any other type is ignored.
	 */
	public void update(Observable observerable, Object data) {
		if (data instanceof CalendarDataUpdateState) {
			
			CalendarDataUpdateState cDataUpdateState = (CalendarDataUpdateState) data;
			int id = cDataUpdateState.getUpdateData();
			// State 1 deletes the labels and then rebuilds them, state 2 only deletes them, and
			// any other state only rebuilds them.
			boolean isTodo = cDataUpdateState.isTODO();

			// 更新処理 or 削除処理の場合
			if (cDataUpdateState.getUpdateState() == 2
					|| cDataUpdateState.getUpdateState() == 1) {
				// 一度すべてのラベルを削除
				if (!isTodo) {
					currentView.deleteLabel(id);
				} else {
					currentView.deleteTodoLabel(id);
				}
			}

			// 削除処理以外の場合はラベルを再作成
			if (cDataUpdateState.getUpdateState() != 2) {
				if (!isTodo) {
					currentView.updateData(id);
				} else {
					currentView.updateTodoData(id);
				}
			}

		
		} else if (data instanceof DateUtilDataUpdateState) {
			LogWriter.d("YearCalendarDataObserver", "yearObserver call");
			DateUtilDataUpdateState dataUpdateState = (DateUtilDataUpdateState) data;

			// update data
			YearAdapter[] adapters = currentView.getmYearAdapterInstanceBox();
			// The date is read as UTC and its zero-based month picks the adapter, so the adapter
			// array is indexed 0 to 11 by month.
			Time time = new Time();
			time.timezone = Time.TIMEZONE_UTC;
			time.set(dataUpdateState.getUpdateDate());
			YearAdapter adapter = adapters[time.month];

			if (dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_HOLIDAY) {

				List<Time> holidays = adapter.getHolidays();
				int i = 0; // リスト用
				// Removes the first holiday with the same instant, then adds the date only for
				// STATE_UPDATE, so an update replaces the entry and any other state just removes
				// it.
				while(i < holidays.size()) {
					Time holidayTime = holidays.get(i);
					if (holidayTime.toMillis(true) == time.toMillis(true)) {
						holidays.remove(i);
						--i;
						break;
					}
					++i;
				}

				if (dataUpdateState.getUpdateState() == DateUtilDataUpdateState.STATE_UPDATE) {
					holidays.add(time);
				}

				adapter.notifyDataSetChanged();
			} else if (dataUpdateState.getUpdateType() == DateUtilDataUpdateState.TYPE_COLOR) {

				List<ColorData> colors = adapter.getColorList();
				int i = 0; // リスト用
				// Same replace-or-remove rule for colour entries; the stored colour comes from
				// getUpdateData.
				while(i < colors.size()) {
					ColorData colorData = colors.get(i);
					if (colorData.getDateTime().toMillis(true) == time
							.toMillis(true)) {
						colors.remove(i);
						--i;
						break;
					}
					++i;
				}

				if (dataUpdateState.getUpdateState() == DateUtilDataUpdateState.STATE_UPDATE) {
					ColorData colorData = new ColorData();
					colorData.setDateTime(time);
					colorData.setColor(dataUpdateState.getUpdateData());
					colors.add(colorData);
				}

				adapter.notifyDataSetChanged();
			}
		
		}
	}
}
