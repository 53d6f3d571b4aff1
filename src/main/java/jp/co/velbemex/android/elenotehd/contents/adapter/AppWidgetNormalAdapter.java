/*
 * Adapter that binds AppWidgetListData items to list_item rows. Each row reuses or inflates a
 * view, lets the item fill it, sets the check image from getCheck(), and gives the item the whole
 * backing list. getItem, getCount and getItems all read the list passed to the constructor;
 * onClick only logs.
 */
package jp.co.velbemex.android.elenotehd.contents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.AppWidgetListData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * AppWidgetNormalAdapterクラス
 * 通常リスト用アダプタ
 *
 */
public class AppWidgetNormalAdapter extends ArrayAdapter<AppWidgetListData> implements View.OnClickListener {

	private static final String TAG = AppWidgetNormalAdapter.class.getSimpleName();
	/**
	 * The same list is also passed to the ArrayAdapter superclass, so both read one list.
	 */
	private final List<AppWidgetListData> mListData;
    private final LayoutInflater mInflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param appWidgetListData リストデータ
     *
     */
    public AppWidgetNormalAdapter(final Context context, final List<AppWidgetListData> appWidgetListData) {

        super(context, R.layout.list_item, appWidgetListData);
        mListData = appWidgetListData;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        final AppWidgetListData data = mListData.get(position);

        ViewGroup categoryView = (ViewGroup)convertView;
        if (categoryView == null) {
           // A row is inflated only when no recycled view is supplied, and it is inflated without
           // a parent.
           categoryView = (ViewGroup) mInflater.inflate(R.layout.list_item, null);
        }

        LogWriter.d(TAG, "getView:" + position);
        // The item fills its own fields into the row.
        data.setView(mInflater, categoryView);

        // チェック状態の表示
		final ImageButton imageCheckBox = (ImageButton) categoryView.findViewById(R.id.init_check);
		// An unchecked item shows the disabled-off image and a checked item shows the on image.
		if(!data.getCheck()) {
			imageCheckBox.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
		} else {
			imageCheckBox.setBackgroundResource(R.drawable.btn_check_on);
		}
		LogWriter.d(TAG, "Tono2 CheckBoxStatus:"+ data.getCheck() + " index=" + position);

        // Each item that is drawn receives a reference to the full list, not a copy.
        data.setWidgetItems(getItems());

        return categoryView;
    }

    public final List<AppWidgetListData> getItems() {

        return mListData;
    }

    @Override
    public final AppWidgetListData getItem(final int pos) {

        return mListData.get(pos);
    }

    @Override
    public final int getCount() {
    	return mListData.size();
    }

    @Override
    public void onClick(final View v) {

    	LogWriter.d(TAG, "check test");

    }

}
