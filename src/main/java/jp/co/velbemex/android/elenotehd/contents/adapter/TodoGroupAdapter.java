/*
 * Lists to-do groups for a selector and saves each added group to the database. add writes the
 * group through the DAO, stores the returned id on it and only then appends it. For the two
 * category layouts, rows are built here with a name and an icon. Any other layout falls back to
 * ArrayAdapter's default row, which shows toString() in a TextView. The drop-down layout is
 * tracked apart from the main one, so each can use a different layout.
 */
package jp.co.velbemex.android.elenotehd.contents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;

/**
 * TodoGroupAdapterクラス
 * ToDoグループ選択用アダプタ
 * 追加されたグループはDBにも登録する。
 */
public class TodoGroupAdapter extends ArrayAdapter<TodoGroup> {

	private final LayoutInflater inflater;
	private final TodoGroupDAO dao;
	private final int resource;
	/**
	 * Starts equal to resource and is kept in step by setDropDownViewResource, because
	 * ArrayAdapter does not expose its own drop-down layout.
	 */
	private int dropDownResource;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param resource 行のレイアウトID
	 * @param list グループ一覧
	 * @param dao 追加したグループの登録先
	 */
	public TodoGroupAdapter(final Context context, final int resource, final List<TodoGroup> list, final TodoGroupDAO dao) {
		super(context, resource, list);
		this.inflater = LayoutInflater.from(context);
		this.dao = dao;
		this.resource = resource;
		this.dropDownResource = resource;
	}

	/**
	 * グループを登録してから一覧に追加する
	 */
	@Override
	public void add(final TodoGroup group) {
		// The insert runs before super.add, so the group already carries its database id when the
		// list changes. The long id is narrowed to int.
		long id = dao.insert(group);
		group.setGroupId((int) id);
		super.add(group);
	}

	@Override
	public void setDropDownViewResource(final int resource) {
		super.setDropDownViewResource(resource);
		this.dropDownResource = resource;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Only category_item and category_item_dropdown get the custom row. Any other layout goes
		// to ArrayAdapter's default view.
		if (resource != R.layout.category_item && resource != R.layout.category_item_dropdown) {
			return super.getView(position, convertView, parent);
		}
		return createCategoryView(position, convertView, parent, resource);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		if (dropDownResource != R.layout.category_item && dropDownResource != R.layout.category_item_dropdown) {
			return super.getDropDownView(position, convertView, parent);
		}
		return createCategoryView(position, convertView, parent, dropDownResource);
	}

	/**
	 * グループ名とアイコンの行を作る
	 * 「グループ作成」の項目（isVisible()==false）は追加アイコンで表示する。
	 */
	private View createCategoryView(final int position, View convertView, final ViewGroup parent, final int layout) {
		// A recycled view is reused as it is. That is safe to do because every call sets both the
		// text and the image again.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TodoGroup group = getItem(position);
		TextView categoryName = (TextView) convertView.findViewById(R.id.categoryName);
		ImageView categoryImage = (ImageView) convertView.findViewById(R.id.categoryImage);
		categoryName.setText(group.getGroupName());
		// Icon order: an invisible group gets the add icon, a visible group with no sync id gets
		// the to-do icon, and a group that has a sync id gets the blank icon.
		if (!group.isVisible()) {
			categoryImage.setImageResource(R.drawable.ic_input_add);
		} else if (group.getSyncId() == null) {
			categoryImage.setImageResource(R.drawable.expanse_icon_todo);
		} else {
			categoryImage.setImageResource(R.drawable.expanse_icon_todo_blank);
		}
		return convertView;
	}
}
