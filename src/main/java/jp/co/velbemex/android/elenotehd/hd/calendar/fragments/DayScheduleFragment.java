/*
 * Shows one day's schedule in a ViewFlipper, moves to the previous or next day, and offers a
 * long-press menu to show, edit, inspect or paste into an entry. DailyScheduleView builds each
 * page. The selected date is shared through the CalendarModel and DateStorageInfo singletons: the
 * date constructor writes to them, and the paste action reads them back when it rebuilds this
 * fragment. onCreate must run before onCreateView, because it prepares the design resources, the
 * inflater and the page builder.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.CalendarEditPlanActivity;
import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.DailyScheduleView;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class DayScheduleFragment extends Fragment implements View.OnClickListener,
		OnFlipListener {

	/**
	 * Static, so every instance shares it. onCreateContextMenu fills it, the paste action uses it,
	 * and onContextItemSelected resets it to null when it finishes.
	 */
	private static DailyCalendarAdapter mAdapter;
	/**
	 * onContextItemSelected reads rows through this list's adapter, so it depends on
	 * onCreateContextMenu having set the list first.
	 */
	private static ListView mListView;
	private static final String TAG = DayScheduleFragment.class.getSimpleName();

	FragmentTransaction DSFTrans;
	FragmentTransaction YCFTrans;
	YearCalendarFragment YCFragment;
	private int num;

	private CalendarModel CModel = CalendarModel.getInstance();
	ScrollMain mScrollMain = ScrollMain.getInstance();
	private DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
	DateStorageInfo Dsi = DateStorageInfo.getInstance();
	Context mContext;

	RelativeLayout DailyParentRL;
	private LayoutInflater mInflater;
	private View view;

	private DailyScheduleView mDSV;
	private Context mResourceContext;

	/**
	 * True only for instances made with the no-argument constructor. Such an instance builds its
	 * list with CreateScheduleList, and its flip callbacks leave the flipper untouched.
	 */
	private boolean isBlank = false;

	// ViewFlipper用
	ViewFlipper mDailyFlipper;

	protected Resources res;
	private InformationClipboard infoClipboard;

	private DesignManager mDesignManager;

	private AnimationHelper animHelper;

	private ColumnNameManager columnNameManager;

	private final CalendarFlipManager mCalFlipMana = CalendarFlipManager
			.getInstance();
	private int nowYear;
	private int nowMonth;
	private int nowDay;

	public DayScheduleFragment() {
		super();
		LogWriter.d("DayScheduleFragment", "fragment コンストラクタ1　CALL");
		isBlank = true;
	}

	/**
	 * Stores the date, pushes it into the shared CalendarModel and registers this instance in
	 * DateStorageInfo. Constructing the fragment therefore changes the app-wide selected day.
	 */
	public DayScheduleFragment(int year, int month, int day) {
		super();
		LogWriter.d("DayScheduleFragment", "fragment コンストラクタ2　CALL");

		nowYear = year;
		nowMonth = month;
		nowDay = day;

		CModel.settingCalendar(year, month, day);
		CModel.setSelectYear(year);
		CModel.setSelectMonth(month);
		CModel.setSelectDay(day);
		mDateStorage.setmDCF(this);
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);

		columnNameManager = new ColumnNameManager(getActivity());

		// Reuses the application object cached in DateStorageInfo, or caches it there on first
		// use.
		EleNoteApplication app = mDateStorage.getApplication();
		if (app == null) {
			app = (EleNoteApplication) this.getActivity().getApplication();
			Dsi.setApplication(app);
		}
		mDesignManager = app.getDesignManager(app.getApplicationContext());

		// 現在のデザインを読み込む
		mDesignManager.getCurrentDesign(3);

		// Resources and the inflater come from the design context, so layouts resolve against the
		// current design rather than the activity.
		mResourceContext = mDesignManager.getDesignContext();

		res = mResourceContext.getResources();
		mInflater = mDesignManager.getDesignInflater();
		mDSV = new DailyScheduleView(getActivity(), this, mResourceContext,
				mDesignManager);
	}

	/**
	 * フラグメント生成時呼び出されるメソッド
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		createDailyParentLayout();

		// A dated instance with a container builds its list through SetScheduleList(true). A blank
		// instance, or a call with no container, uses CreateScheduleList instead.
		if (container != null && !isBlank) {
			view = mDSV.SetScheduleList(true);
		} else {
			view = mDSV.CreateScheduleList();
		}

		mDailyFlipper = mDSV.createViewFlipper(DailyParentRL);
		mDailyFlipper.addView(view);

		// ViewFlipperのアニメーション初期化
		animHelper = new AnimationHelper(mDailyFlipper, 1);
		// ViewFlipperのアニメーションの終了を受け取るリスナーのセット
		animHelper.setFlipListener(this);

		return DailyParentRL;
	}

	// ★レイアウトをリソースからID指定で作成
	private void createDailyParentLayout() {
		// The layout is looked up by name in the design package, so that package must define
		// dayschedule_fragment_layout.
		int frameid = mResourceContext.getResources().getIdentifier(
				"dayschedule_fragment_layout", "layout",
				mResourceContext.getPackageName());
		DailyParentRL = (RelativeLayout) mInflater.inflate(frameid, null);
	}

	public void onClick(View v) {

	}

	/**
	 * onPreviewFlip sets the animations and appends the new page before showPrevious runs.
	 */
	public void PreviewFlip() {
		onPreviewFlip();
		mDailyFlipper.showPrevious();
	}

	public void NextFlip() {
		onNextFlip();
		mDailyFlipper.showNext();
	}

	/**
	 * 戻るボタンでのViewFlipper処理
	 */
	@Override
	public boolean onPreviewFlip() {
		if (!isBlank) {
			// ViewFlipperのアニメーションを画面遷移に合わせて切り替える
			mDailyFlipper.setInAnimation(animHelper.inFromLeft);
			mDailyFlipper.setOutAnimation(animHelper.outToRight);

			mContext = getActivity();

			// The false, true flag pair picks this direction; onNextFlip passes the opposite pair.
			mDSV.setDailyScheduleInfo(mContext, this, false, true);
			View yearView = mDSV.SetScheduleList(false);

			// Trace: onCreateView leaves one child, and the first flip makes it two. Each later
			// flip drops index 0 before appending, so the count stays at two.
			if (mDailyFlipper.getChildCount() > 1) {
				mDailyFlipper.removeViewAt(0);
				System.gc();
			}
			mDailyFlipper.addView(yearView, mDailyFlipper.getChildCount());
		}

		// Runs even for a blank instance.
		mCalFlipMana.setmViewId(-1);

		return true;
	}

	/**
	 * 進むボタンによるViewFlipper処理
	 */
	@Override
	public boolean onNextFlip() {
		if (!isBlank) {
			// ViewFlipperのアニメーション切り替え
			mDailyFlipper.setInAnimation(animHelper.inFromRight);
			mDailyFlipper.setOutAnimation(animHelper.outToLeft);

			// ViewFlipperにViewを追加

			mContext = getActivity();
			mDSV.setDailyScheduleInfo(mContext, this, true, false);
			View yearView = mDSV.SetScheduleList(false);

			if (mDailyFlipper.getChildCount() > 1) {
				mDailyFlipper.removeViewAt(0);
				System.gc();
			}
			mDailyFlipper.addView(yearView, mDailyFlipper.getChildCount());
		}

		mCalFlipMana.setmViewId(-1);

		return true;
	}

	@Override
	public boolean onUpFlip() {
		return false;
	}

	@Override
	public boolean onDownFlip() {
		return false;
	}

	// ロングクリック
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		infoClipboard = new InformationClipboard(getActivity());
		mAdapter = Dsi.getAdapter();
		mListView = mDSV.getListViewData();
		// The pressed row's position selects the CalendarData that every action below applies to.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		CalendarData data = (CalendarData) mListView.getAdapter().getItem(
				info.position);

		menu.setHeaderTitle(R.string.ContextMenuTitle);
		menu.add(0, 8, 0, R.string.ContextMenuDisplay);

		// Stays true, keeping Edit in the menu, unless the save location is google and the
		// matching calendar row has a value below 600 in column 3. No cursor or no matching row
		// also leaves it true.
		boolean editFlg = true;
		if (getActivity().getSharedPreferences(
				"jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE)
				.getString("save_location", "google").equals("google")) {
			// ★グーグルカレンダーのみ
			String CalendarUriString = "content://com.android.calendar/calendars";
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				CalendarUriString = "content://calendar/calendars";
			}
			Uri calUri = null;
			calUri = Uri.parse(CalendarUriString);
			Cursor cursor = getActivity().getContentResolver().query(
					calUri,
					columnNameManager.getGroupTable().COLUMN_STRINGS,
					"_id=" + data.getCalendarId(),
					null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					// アクセスレベルが編集可能未満なら編集メニューを出さない
					if (cursor.getInt(3) < 600) {
						editFlg = false;
					}
				}
				cursor.close();
			}
		}

		if (editFlg) {
			menu.add(0, 9, 0, R.string.ContextMenuEdit);
		}

		// Contents is in group 2 and paste is in group 1, so each can be disabled as a group.
		// Items 8 and 9 are in group 0 and stay enabled.
		menu.add(2, 10, 0, R.string.ContextMenuOutPut);
		menu.add(1, 12, 0, R.string.ContextMenuPast);

		if (!infoClipboard.isInformationClipboard()) {
			// 他に「貼り付け操作」にて情報が入っていないとき
			menu.setGroupEnabled(1, false);
		}

		if (data.getContentCount() == 0) {
			menu.setGroupEnabled(2, false);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// メニュー
	@Override
	public final boolean onContextItemSelected(MenuItem item) {

		infoClipboard = new InformationClipboard(getActivity());

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Relies on the static mListView set by onCreateContextMenu.
		CalendarData data = (CalendarData) mListView.getAdapter().getItem(
				info.position);

		LogWriter.d(TAG, "onContextItemSelected item=" + info.position
				+ " itemId=" + item.getItemId() + " data=" + data.getTitle());

		int nItemID = item.getItemId();
		switch (nItemID) {
		// 表示
		case (8): {
			mDSV.dailyListLongClick(data, true);
			mScrollMain.scrollToPage(getActivity(), 2);
		}
			break;
		// 編集
		case (9): {

			mDSV.dailyListLongClick(data, true);

			// 編集ボタンを押したときの処理
			int event_id = Dsi.getSelectnum();
			long start_day = Dsi.getSelectStartTime();

			// 予定が選択されていてToDoでない時処理を行う
			if (event_id != -1
					&& (TextUtils.isEmpty(data.getTodoUri()) == true)) {

				Intent intent = new Intent(getActivity(),
						CalendarEditPlanActivity.class);

				// The edit screen receives the event id, its start time, the current design data
				// id and isEdit=true, and it answers under request code 5.
				intent.putExtra("select_id", event_id);

				intent.putExtra("select_day_start", start_day);

				intent.putExtra("select_calendar", mDesignManager
						.getCurrentData().getId());

				intent.putExtra("isEdit", true);

				intent.setAction(Intent.ACTION_VIEW);
				getActivity().startActivityForResult(intent, 5);

				Dsi.setTodo(true);
			}

		}
			break;
		// 内容調べ
		case (10): {

			mDSV.dailyListLongClick(data, false);

			// The row at the pressed position is fetched again after dailyListLongClick, so the
			// extras come from whatever the adapter holds there now.
			data = (CalendarData) mListView.getAdapter().getItem(
					info.position);

			Intent intent = new Intent(getActivity(),
					InformationListDialog.class);
			intent.putExtra("myName", data.getMyName());
			// The id is stored as a string; a non-numeric id throws NumberFormatException here.
			intent.putExtra("myRowId", Integer.parseInt(data.getId()));
			intent.putExtra("isContents", true);
			getActivity().startActivityForResult(intent, 3);

		}
			break;
		// 貼り付け
		case (12): {

			mDSV.dailyListLongClick(data, false);

			CalendarData data2 = (CalendarData) mListView.getAdapter().getItem(
					info.position);

			String uri = infoClipboard.getInformationUri();
			// 他からコピーされていれば
			if (!TextUtils.isEmpty(uri)) {

				// 過去フォルダにデータがある？
				if (infoClipboard.isExistData(uri)) {

					int rowID = Integer.parseInt(data2.getId());
					// 選択された過去フォルダと自分のフォルダが一致しなければ
					if (infoClipboard.hasNoInformationData(uri, rowID,
							data2.getMyName())) {
						// 過去情報の貼り付け

						LogWriter.d(TAG, "NoSelecte");

						infoClipboard.insertInformationData(data2.getMyName(),
								rowID, uri);

						// ListViewから貼り付け先のItemを削除する
						List<CalendarData> calList = mAdapter
								.getCalendarDatas();
						// Removes every entry whose id matches the pasted row. The i-- re-checks
						// the index that the next element shifted into: ids [a, b, b] with b
						// pasted end as [a].
						for (int i = 0; i < calList.size(); i++) {

							CalendarData data3 = calList.get(i);

							if (data2.getId().equals(data3.getId())) {
								calList.remove(i);
								mAdapter.notifyDataSetChanged();
								i--;
							}
						}
						if (data2.isTodo()) {
							Dsi.setTodo(false);
							Dsi.setSelectnum(-1);
						}

						// フラグメントを作り直して表示を更新する
						int fragment = mResourceContext.getResources()
								.getIdentifier("the_frag3", "id",
										mResourceContext.getPackageName());
						// The new instance's constructor writes CModel's selected date back and
						// re-registers itself in DateStorageInfo before it replaces the_frag3.
						DayScheduleFragment DSLFragment = new DayScheduleFragment(
								CModel.getSelectYear(),
								CModel.getSelectMonth(), CModel.getSelectDay());
						FragmentTransaction DAYTrans = getFragmentManager()
								.beginTransaction();
						DAYTrans.replace(fragment, DSLFragment);
						DAYTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						// commitAllowingStateLoss lets the replace go through even after the
						// activity state is saved, but then the change is not part of that saved
						// state.
						DAYTrans.commitAllowingStateLoss();
						mScrollMain.scrollToPage(getActivity(), 2);
					} else {
						// 手帳同士でのコピペ，何もしない
						LogWriter.d(TAG, "Selected");
					}

				} else {
					// 過去フォルダにデータがなければ
					Toast.makeText(getActivity(),
							getString(R.string.pastErrorMessage),
							Toast.LENGTH_SHORT).show();

				}

			}

		}
			break;

		}

		// Cleared after every action, so each selection needs a fresh onCreateContextMenu.
		mListView = null;
		mAdapter = null;

		return true;
	}
}
