package jp.co.velbemex.android.elenotehd.contents.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.CalledAdapter;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoGroupAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.FragmentInterface;
import jp.co.velbemex.android.elenotehd.hd.contents.ExpTodoListActivity;
import jp.co.velbemex.android.elenotehd.hd.contents.PlusInfoActivity;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class CreateTodoGroupDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param context
     * @param vf
     * @param groupSpinner
     * @param dataList
     */
    public CreateTodoGroupDialog(final Context context, final ViewFlipper vf,
            final Spinner groupSpinner, final List<ListData> dataList) {
        super(context);

        final TodoGroupAdapter todoGroupAdapter = (TodoGroupAdapter) groupSpinner.getAdapter();

        // タイトルの設定
        this.setTitle(context.getText(R.string.create_group_title));

        // テキストの設定
        groupEdit = new EditText(context);
        // テキストフィールドのレイアウト設定
        groupEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        groupEdit.setSingleLine();

        // テキストフィールドの設定
        this.setView(groupEdit);

        // ボタンの設定
        this.setButton(context.getText(R.string.regist), new OnClickListener() {
            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                // Debug log only; it reports the spinner count before the new group is added.
                LogWriter.d("test", "createGroup count=" + groupSpinner.getCount());

                // グループを作成
                TodoGroup todoGroup = new TodoGroup();
                // The name is taken exactly as typed, so empty text produces a group with an empty
                // name.
                todoGroup.setGroupName(groupEdit.getText().toString());

                // リストを作成
                ListView afterList = new ListView(context);
                afterList.setAnimationCacheEnabled(false);
                afterList.setScrollingCacheEnabled(false);

                // タスクリストを呼び出し元のアダプターとタイトルに合わせて設定
                ArrayAdapter<ListData> adapter;
                // Exact class equality is used, so a subclass of either activity falls to the
                // final branch; only PlusInfoActivity itself gets a NormalAdapter.
                if (context.getClass().equals(ExpTodoListActivity.class)) {
                    adapter = new CalledAdapter(context, dataList);
                } else if (context.getClass().equals(PlusInfoActivity.class)) {
                    adapter = new NormalAdapter(context, dataList);
                } else {
                    adapter = new CalledAdapter(context, dataList);
                }
                afterList.setAdapter(adapter);
                // The group keeps the same adapter that fills the list, so the click handler below
                // can look items up through the group.
                todoGroup.setAdapter(adapter);

                // リストをクリックされた時のリスナー（編集画面へ遷移）
                afterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> arg0, final View arg1,
                            final int arg2, final long arg3) {
                        // The context must be an Activity; the edit screen receives the tapped
                        // item's rowid as "rowID" and is started with request code 1.
                        Intent intent = new Intent(context, TodoEditActivity.class);
                        // タップされた位置と合わせたいのでgroupのほうで取得する
                        intent.putExtra("rowID", ((ListData) todoGroup.getAdapter().getItem(arg2))
                                .getRowid());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });

                // Together with registerForContextMenu, a long press on an item opens the
                // activity's context menu.
                afterList.setLongClickable(true);
                afterList.setClickable(true);

                ((Activity) context).registerForContextMenu(afterList);

                // リストを表示
                vf.addView(afterList);

                // groupSpinnerをアップデート
                todoGroupAdapter.add(todoGroup);
                todoGroupAdapter.notifyDataSetChanged();
                // Shows the last child, which is the list that was just added.
                vf.setDisplayedChild(vf.getChildCount() - 1);

                // アニメーションのヘルパーを生成
                final AnimationHelper animHelper = new AnimationHelper(vf, 1);
                // The context must implement OnFlipListener, or this cast throws
                // ClassCastException.
                animHelper.setFlipListener((OnFlipListener) context);
                // Attached to vf.getCurrentView() right after the new last child was selected.
                vf.getCurrentView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, final MotionEvent eMotionEvent) {
                        // Returning false lets the ListView still handle the touch itself, so taps
                        // keep reaching the item click listener.
                        boolean flag = false;
                        boolean result = false;
                        // The swipe is measured on ACTION_UP against the raw screen position that
                        // ACTION_DOWN stored.
                        if (eMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                            // フリックでページが変更されるようにする
                            int diffx = (int) eMotionEvent.getRawX() - AnimationHelper.TouchStatus.x;
                            int diffy = (int) eMotionEvent.getRawY() - AnimationHelper.TouchStatus.y;
                            // 移動量が閾値未満だったら動かない

                            if (Math.abs(diffx) < 120 && Math.abs(diffy) < 120) {
                                // A move under 120 px on both axes, for example dx 80 and dy -30,
                                // counts as a tap: the status is reset to 0 and the event is not
                                // consumed.
                                AnimationHelper.TouchStatus.status = 0;
                                return flag;
                            }

                            // グループが一つの時はフリックしない
                            if (vf.getChildCount() != 1) {
                                // Flipping happens only when vf holds more than one page; its
                                // result decides whether the event is consumed.
                                result = animHelper.flipWithAnimation(v, eMotionEvent, context);
                            } else {
                                AnimationHelper.TouchStatus.status = 0;
                            }
                        } else if (eMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // 画面座標系でのタッチ開始位置を保持
                            AnimationHelper.TouchStatus.x = (int) eMotionEvent.getRawX();
                            // Screen coordinates are stored so the distance works even if the view
                            // itself moves; status 1 marks a touch in progress.
                            AnimationHelper.TouchStatus.y = (int) eMotionEvent.getRawY();
                            // タッチ操作中に変更
                            AnimationHelper.TouchStatus.status = 1;
                            return flag;
                        }
                        // Other actions, such as ACTION_MOVE, return false.
                        return result;
                    }
                });

                // Apart from ExpTodoListActivity, the refresh goes through the static
                // fragmentInterface, which must already be set, or this throws
                // NullPointerException.
                if (context.getClass().equals(ExpTodoListActivity.class)) {
                    ((Activity) context).recreate();
                } else {
                    fragmentInterface.FragmentRefresh();
                }
            }
        });
    }

    /**
     * Only logs the button index.
     */
    @Override
    public final void onClick(final DialogInterface dInterface, final int whichButton) {
        LogWriter.d("test", "onClick arg=" + whichButton);
    }

    /**
     * テキストボックス.
     */
    private final EditText groupEdit;

    /**
     * Static, so all dialog instances share it and the last value set wins.
     */
    private static FragmentInterface fragmentInterface;

    /**
     * <pre>
     * インターフェース生成時に設定用
     * </pre>
     *
     * @param fInterface
     */
    public void setFragmentInterface(final FragmentInterface fInterface) {
        fragmentInterface = fInterface;
    }
}
