package jp.co.velbemex.android.elenotehd.contents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;

/**
 * CalledAdapterクラス
 * 通常リスト用アダプタ
 *
 */
public class CalledAdapter extends ArrayAdapter<ListData> implements Filterable {

	private Filter filter;
	private Filter expFilter;
    private List<ListData> listData;
    private final LayoutInflater inflater;
    private int filterFlag = 0;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param groupListData リストデータ
     *
     */
    public CalledAdapter(final Context context, final List<ListData> groupListData) {

        super(context, R.layout.list_item, groupListData);
        this.listData = groupListData;
        this.inflater = LayoutInflater.from(context);

        this.filter = new TodoFilter(this, groupListData, context);
        this.expFilter = new ExpTodoFilter(this, groupListData, context);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        final ListData data = listData.get(position);

        ViewGroup categoryView = (ViewGroup)convertView;
        if (categoryView == null) {
           categoryView = (ViewGroup) inflater.inflate(R.layout.called_list_item, null);
        }

        // チェック用イメージ(1)
        final ImageView imageCheck =
        		(ImageView) categoryView.findViewById(R.id.check);

		// A check value of 0 means unchecked; any other value shows the checked image.
		if(data.getCheck() == 0) {
			imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
		} else {
			imageCheck.setBackgroundResource(R.drawable.btn_check_on);
		}

        data.setView(inflater, categoryView);

        return categoryView;
    }

    /**
     * セットフィルター
     *
     * @param filter フィルター
     */
	public final void setFilter(final Filter filter) {
		this.filter = filter;
	}

	@Override
    public final Filter getFilter() {
		return this.filter;
	}

	@Override
	public final void notifyDataSetChanged() {

		// A filter's publish step calls this method (ExpTodoFilter does), so listData is switched
		// to the filtered list before the views refresh.
		if( filter != null && filterFlag == 0) {
			listData = ((TodoFilter)filter).getTodoDatas();

		} else if( filter != null && filterFlag == 1) {
			listData = ((ExpTodoFilter)filter).getTodoDatas();
		}

		super.notifyDataSetChanged();
	}

	public void setFilterFlag(final int temp) {
		this.filterFlag = temp;
	}

    public final List<ListData> getItems() {

        return listData;
    }

    @Override
    public final ListData getItem(final int pos) {

        return listData.get(pos);
    }

    @Override
    public final int getCount() {
    	// Returns 0 when the filter published a null list, as ExpTodoFilter does when it outputs
    	// no data for the all-groups case.
    	int counter = 0;
    	if(listData != null) {
    		counter = listData.size();
    	}

    	return counter;
    }

}
