/*
 * Lists installed applications by their labels, one text row each. The entry for this app's own
 * package shows a fixed group name string instead of its label. The list is shared with
 * ArrayAdapter, rows come from simple_list_item_1 and are reused when recycled, and a
 * PackageManager from the context loads each label at bind time.
 */
package jp.co.velbemex.android.elenotehd.calendar.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

public class PackageAdapter extends ArrayAdapter<ApplicationInfo> {

    private final LayoutInflater inflater;

    /**
     * Same list the superclass holds, so positions in getView match the adapter's count.
     */
    private final List<ApplicationInfo> dataList;

    /**
     * Used only to load application labels while binding rows.
     */
    private final PackageManager manager;

    /**
     * コンストラクタ
     *
     * @param context
     *            Context
     * @param textViewResourceId
     *            レイアウトID
     * @param list
     *            アプリリスト
     */
    public PackageAdapter(Context context, int textViewResourceId,
            List<ApplicationInfo> list) {
        super(context, textViewResourceId, list);
        this.inflater = LayoutInflater.from(context);
        this.dataList = list;
        this.manager = context.getPackageManager();
    }

    /**
     * リストの各行のViewを生成.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_list_item_1, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text1);

        // An exact package-name match selects the fixed group name. Every other package shows its
        // label from the manager.
        if (dataList.get(position).packageName.equals("jp.co.velbemex.android.elenotehd")){
            //elenoteだけ別名にする
            text.setText(R.string.default_calendar_group_name);
        }else{
            // The label is loaded on each bind with no caching, then turned into a String.
            text.setText(dataList.get(position).loadLabel(manager).toString());
        }

        return convertView;
    }
}
