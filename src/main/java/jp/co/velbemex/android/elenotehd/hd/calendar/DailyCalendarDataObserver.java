/*
 * Keeps a daily calendar list in step with data changes. For an edit or a delete, it removes every
 * adapter entry with the changed id and the same to-do flag. Then, for any state other than
 * delete, it asks the daily view to reload that item and invalidates the adapter.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.hd.CalendarDataUpdateState;

public class DailyCalendarDataObserver implements Observer {

	private DailyCalendarAdapter dailyAdapter;
	private DailyScheduleView.DailyView calendarView;
	
	public DailyCalendarDataObserver(DailyScheduleView.DailyView dailyView, DailyCalendarAdapter adapter) {
		dailyAdapter = adapter;
		calendarView = dailyView;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof CalendarDataUpdateState) {
			final CalendarDataUpdateState cDataUpdateState = (CalendarDataUpdateState) data;
			// The id is turned into text because each entry's id is compared to it with equals.
			String strID = cDataUpdateState.getUpdateData() + "";
			boolean isTodo = cDataUpdateState.isTODO();
			
			if(dailyAdapter != null){
				//データ列を操作（編集されたデータが存在すれば、片方を削除する）
				List<CalendarData> calList = dailyAdapter.getCalendarDatas();
				// 2: 削除, 1: 編集
				if (cDataUpdateState.getUpdateState() == 2 ||
						cDataUpdateState.getUpdateState() == 1) {
					
					for (int j = 0; j < calList.size(); j++) {
						CalendarData calData = calList.get(j);
						if(strID.equals(calData.getId()) && isTodo == calData.isTodo()) {
							calList.remove(j);
							dailyAdapter.notifyDataSetChanged();
							// Stepping back after a removal re-checks the element that shifted
							// into slot j. For example, with matches at 0 and 1, both are removed
							// instead of the second being skipped.
							j--;	//リストのサイズ分ループを回すため、これでインデックスの数を同じ状態にする
						}
					}
				}
				if(cDataUpdateState.getUpdateState() != 2){
					//追加前に、編集状態だったデータからチェックし、イベントの種類ごとに当てはめていく
					if (isTodo) {
						calendarView.updateTodoData(cDataUpdateState.getUpdateData());
					}
					else {
						calendarView.updateData(cDataUpdateState.getUpdateData());
					}
					
					dailyAdapter.notifyDataSetInvalidated();
				}
			}
		}
	}
}
