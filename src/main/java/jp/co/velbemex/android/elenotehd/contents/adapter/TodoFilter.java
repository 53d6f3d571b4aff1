/*
 * Narrows a shared list of to-do items to one group for an ArrayAdapter. The constraint is either
 * a numeric group id or "id;syncId". performFiltering runs on the Filter's worker thread, reads
 * mainData under its lock and builds a new result list. publishResults then runs on the UI thread,
 * swaps that result into subData and asks the adapter to redraw. Until the first filter is
 * published, getTodoDatas returns mainData itself.
 */
package jp.co.velbemex.android.elenotehd.contents.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * TodoFilterクラス
 * Todoリスト用フィルタ
 *
 */
public class TodoFilter extends Filter {

	private final Context mContext;
	private final ArrayAdapter<ListData> adapter;
	private final List<ListData> mainData;
	/**
	 * Starts as the same list object as mainData and is replaced by each published result. If the
	 * id matched allGroupId while show_allGroup was false, it becomes null, because
	 * FilterResults.values keeps its default.
	 */
	private List<ListData> subData;

	/**
	 * コンストラクタ
	 * @param adapter ListAdapter
	 * @param mData ListDatas
	 * @param context Context
	 */
	public TodoFilter(final ArrayAdapter<ListData> adapter, final List<ListData> mData, final Context context) {
		this.adapter = adapter;
		this.mainData = mData;
		this.subData = mainData;
		mContext = context;
	}

	public final List<ListData> getTodoDatas() {

		return subData;
	}

	@Override
	protected final FilterResults performFiltering(final CharSequence prefix) {

		FilterResults result = new FilterResults();
		final ArrayList<ListData> tmpData = new ArrayList<ListData>();
		// A null or empty constraint skips parsing and publishes mainData itself, not a copy, so
		// clearing the filter brings back the full list.
		if (prefix != null && prefix.toString().length() > 0) {

			String temp = prefix.toString();
			int id;
			String syncId = null;
			// ----------------------------------------------
			// ID切り出し
			// ----------------------------------------------
			if(temp.indexOf(";") == -1) {

				// With no ';', the whole text is the group id, for example "12" gives id 12 with
				// no syncId. Text that is not a number throws NumberFormatException.
				id = Integer.parseInt(temp);

			// ----------------------------------------------
			// IDとSID切り出し
			// ----------------------------------------------
			} else {

				// Only the first ';' splits the text: "12;abc" gives id 12 and syncId "abc", and
				// "12;a;b" gives syncId "a;b". An empty part before the ';' throws
				// NumberFormatException.
				id = Integer.parseInt(temp.substring(0, temp.indexOf(";")));
				syncId = temp.substring(temp.indexOf(";")+1);
			}

			// ----------------------------------------------
			// 通常グループ
			// ----------------------------------------------
			if(syncId == null) {

				LogWriter.d("TodoFilter", "id----->" + id);

				// ----------------------------------------------
				// プリファレンス
				// ----------------------------------------------
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
				// An unset preference reads as -1, so an id of -1 is treated as the all-groups
				// entry.
				long allGroupId = preference.getLong("allGroupId", -1);

				// 移動したグループが「全てのグループ」に選択した場合
				if(id == allGroupId) {

					boolean allGroupFlg = true;
					// 「一覧に全てのグループを含む」のチェックがfalseの場合、データ出力不可
					allGroupFlg = preference.getBoolean("show_allGroup", true);
					// When show_allGroup is false, the result keeps FilterResults' defaults, with
					// values null and count 0.
					if(allGroupFlg) {
						LogWriter.d("TodoFilter", "allGroup");
						synchronized (mainData) {
							// Copies every item in its current order, across all groups, into a
							// new list.
							for (int i = 0; i < mainData.size(); i++) {
								// Every item must be a TodoData; any other ListData causes a
								// ClassCastException.
								TodoData todo = (TodoData) mainData.get(i);
								tmpData.add(todo);
							}
						}
	
						result.values = tmpData;
						result.count = tmpData.size();
					}

				// 移動したグループが「全てのグループ」以外の場合
				} else {

					LogWriter.d("TodoFilter", "atherGroup");
					synchronized (mainData) {
						for (int i = 0; i < mainData.size(); i++) {

							TodoData todo = (TodoData) mainData.get(i);
	
							if(todo.getGroupId() == id) {
								// In this branch syncId is null, so only items in the group that
								// have no list id are kept.
								if(syncId == null && todo.getList_id() == null) {
									tmpData.add(todo);
								}
								if (syncId != null && syncId.equals(todo.getList_id())) {
									tmpData.add(todo);
								}
							}
						}
					}

					result.values = tmpData;
					result.count = tmpData.size();
				}

			// ----------------------------------------------
			// 連携グループ
			// ----------------------------------------------
			} else {
				LogWriter.d("TodoFilter", "syncGroup");

				synchronized (mainData) {
					for (int i = 0; i < mainData.size(); i++) {
	
						TodoData todo = (TodoData) mainData.get(i);
	
						// Keeps items whose group id equals id and whose list id equals the text
						// after ';'.
						if(todo.getGroupId() == id) {
							if(syncId == null && todo.getList_id() == null) {
								tmpData.add(todo);
							}
							if (syncId != null && syncId.equals(todo.getList_id())) {
								tmpData.add(todo);
							}
						}
					}
				}

				result.values = tmpData;
				result.count = tmpData.size();
			}

		} else {

			synchronized (mainData) {
				// Publishes mainData itself, so later changes to mainData show through without
				// filtering again.
				result.values = mainData;
				result.count = mainData.size();
			}
		}

		return result;
	}

	@Override
	protected final void publishResults(final CharSequence constraint,
			final FilterResults results) {
		// subData is replaced before notifyDataSetChanged, so anything that calls getTodoDatas
		// during the redraw sees the new list.
		subData = (ArrayList<ListData>) results.values;

		adapter.notifyDataSetChanged();
	}
}
