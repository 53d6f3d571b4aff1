/*
 * Adapts a list of ResolveInfo entries into list rows, each showing an app's icon and label. The
 * list given to the constructor is also handed to ArrayAdapter, so getView reads the same items
 * the superclass counts. A PackageManager taken from the context loads each icon and label
 * whenever a row is bound.
 */
package jp.co.velbemex.android.elenotehd.calendar.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

public class AppListAdapter extends ArrayAdapter<ResolveInfo> {

    /**
     * Same list object the superclass holds, so a position passed to getView indexes the adapter's
     * own items.
     */
    private final List<ResolveInfo> list;

    private final LayoutInflater inflater;

    /**
     * Used at bind time to load each entry's icon and label.
     */
    private final PackageManager pm;

    /**
     * コンストラクタ
     * @param context Context
     * @param textViewResourceId レイアウトID
     * @param objects アプリリスト
     */
    public AppListAdapter(Context context, int textViewResourceId,
            List<ResolveInfo> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.inflater = LayoutInflater.from(context);
        this.pm = context.getPackageManager();
    }

    /**
     * リストの1行のViewを生成する.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; app_list_item is inflated only when no view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_list_item, null);
        }

        /* アプリのアイコンと名前を設定 */
        ImageView icon = (ImageView) convertView.findViewById(R.id.app_image);
        TextView label = (TextView) convertView.findViewById(R.id.app_label);
        // Set on every bind, so the label is black whatever the theme's default text color is.
        label.setTextColor(Color.BLACK);

        ResolveInfo info = this.list.get(position);
        // Icon and label are loaded on each getView call with no caching, so scrolling reloads
        // them.
        icon.setImageDrawable(info.loadIcon(this.pm));
        label.setText(info.loadLabel(this.pm));

        return convertView;
    }

}
