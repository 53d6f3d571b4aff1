package jp.co.velbemex.android.elenotehd.contents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;

/**
 * NormalAdapterクラス
 * 通常リスト用アダプタ
 *
 */
public class NormalAdapter extends ArrayAdapter<ListData> implements Filterable {

	private Filter filter;
    private List<ListData> listData;
    private final LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param groupListData リストデータ
     *
     */
    public NormalAdapter(final Context context, final List<ListData> groupListData) {

        super(context, R.layout.list_item, groupListData);
        this.listData = groupListData;
        this.inflater = LayoutInflater.from(context);

        this.filter = new TodoFilter(this, groupListData, context);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        // position indexes listData, which after a refresh is the filter's current list.
        final ListData data = listData.get(position);

        ViewGroup categoryView = (ViewGroup)convertView;
        if (categoryView == null) {
           categoryView = (ViewGroup) inflater.inflate(R.layout.list_item, null);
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

		if( filter != null ) {
			listData = ((TodoFilter)filter).getTodoDatas();
		}

		super.notifyDataSetChanged();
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
    	// Returns 0 when listData is null, so the list shows nothing instead of failing.
    	int counter = 0;
    	if(listData != null) {
    		counter = listData.size();
    	}

    	return counter;
    }

}
