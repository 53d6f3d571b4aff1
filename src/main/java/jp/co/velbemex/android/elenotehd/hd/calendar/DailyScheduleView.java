package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.DailyLabelCreater;
import jp.co.velbemex.android.elenotehd.calendar.LabelCreater;
import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.util.ReadContentData;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.DayScheduleFragment;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

public class DailyScheduleView implements AdapterView.OnItemClickListener, View.OnTouchListener {
	private final CalendarModel CModel = CalendarModel.getInstance();
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	ScrollMain mScrollMain = ScrollMain.getInstance();

	private LinearLayout listTitleLL;
	private ImageView titleTensDigit, titleOnesDigit;
	private ImageView titleWeek;
	private ListView listView;
	private View activeView;
	/**
	 * Static, so every instance shares the creater built by the most recently constructed
	 * DailyView; getAdapterData, onItemClick and dailyListLongClick all read from that latest one.
	 */
	static private DailyLabelCreater dlc;
	private ReadContentData rcd;

	/**
	 * Flip direction for the next DailyView: next moves the selected date forward one day, prev
	 * moves it back; if both are true the two shifts cancel.
	 */
	private boolean mNextFlipFlag = false;
	private boolean mPrevFlipFlag = false;
	/**
	 * Gates createDetailsSchedule: the DetailsSchedule fragment transaction is only committed
	 * while this is true.
	 */
	private boolean mDetailViewFlag = false;
	/**
	 * Indexed by a single decimal digit, so valid indexes are 0 to 9.
	 */
	private static final String [] DAY_NUM_IMAGES =
	{
		"cd_number_day_00",//0
		"cd_number_day_01",//1
		"cd_number_day_02",//2
		"cd_number_day_03",//3
		"cd_number_day_04",//4
		"cd_number_day_05",//5
		"cd_number_day_06",//6
		"cd_number_day_07",//7
		"cd_number_day_08",//8
		"cd_number_day_09",//9
	};
	/**
	 * Seven entries, indexed by the weekday value minus one, so that value must fall in 0 to 6.
	 */
	private static final String [] DAY_WEEK_IMAGES =
	{
		"cd_number_week_00",
		"cd_number_week_01",
		"cd_number_week_02",
		"cd_number_week_03",
		"cd_number_week_04",
		"cd_number_week_05",
		"cd_number_week_06",
	};


	private final CalendarFlipManager mCalFlipMana = CalendarFlipManager.getInstance();
	DateStorageInfo Dsi = DateStorageInfo.getInstance();
	Context mContext;
	DayScheduleFragment mDSF;
	/**
	 * Selected date as last computed by DailyView; month is passed straight to Calendar.set, so it
	 * uses Calendar's zero-based month.
	 */
	int year;
	int month;
	int day;
	int week;
	private SharedPreferences settings;
	private AdView adView;
	private LinearLayout dayschedule_layout;
	private Context mResourceContext;
	private DesignManager mDesignManager;
	protected Resources res;
	private List<CalendarData> calList;
	LayoutInflater mInflater;

	public DailyScheduleView(Context context,
							DayScheduleFragment DSF,
							Context resourceContext,
							DesignManager designManager) {
		LogWriter.d("DailyScheduleView", "コンストラクタ１ call");
		mContext = context;
		mDSF = DSF;
		mResourceContext = resourceContext;
		mDesignManager = designManager;
		res = mResourceContext.getResources();
		mInflater = mDesignManager.getDesignInflater();
	}

	public DailyScheduleView(Context context,
			DayScheduleFragment DSF ,
			boolean next ,
			boolean prev) {
		LogWriter.d("DailyScheduleView", "コンストラクタ２ call");

		mContext = context;
		mDSF = DSF;
		mNextFlipFlag = next;
		mPrevFlipFlag = prev;
		// The application's design manager, as DayScheduleFragment hands it to the first
		// constructor.
		mDesignManager = ((EleNoteApplication) context.getApplicationContext()).getDesignManager(context);
		mResourceContext = mDesignManager.getDesignContext();
		res = mResourceContext.getResources();

		mInflater = mDesignManager.getDesignInflater();
	}

	/**
	 * Lets an existing instance be reused for another flip; the new flags only take effect in the
	 * next DailyView created by SetScheduleList.
	 */
	public void setDailyScheduleInfo(Context context,DayScheduleFragment DSF,boolean next,boolean prev){
		mContext = context;
		mDSF = DSF;
		mNextFlipFlag = next;
		mPrevFlipFlag = prev;
	}

	/**
	 * Falls back to the fragment's application context when none was given; if that is still null,
	 * no layout is inflated here and the previously inflated layout is returned.
	 */
	public View CreateScheduleList(){
		if(mContext == null){
			mContext = mDSF.getActivity().getApplicationContext();
		}
		// Ad and license state both come from the same private preferences file; a licensed
		// install always gets the layout without ads.
		if (mContext != null) {
			//ライセンス認証されていない場合
			settings = mContext.getSharedPreferences(
					"jp.co.velbemex.android.elenotehd.preference",
					Context.MODE_PRIVATE);
			if (!settings.getBoolean("license", false)) {
				//広告表示or非表示でlayoutを切り替え
				if (settings.getBoolean("show_recad", false)) {
					int frameid = mResourceContext.getResources().getIdentifier("dayschedule_rectad_layout", "layout",
							mResourceContext.getPackageName());
					dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);

					//広告用レイアウトの取得
					LinearLayout layout = (LinearLayout) dayschedule_layout.findViewById(R.id.adLayoutView);
					if(layout != null){
						//AdView生成
						adView = new AdView((Activity)mContext, AdSize.IAB_MRECT,
								"ca-app-pub-0000000000000000/0000000000");
						adView.setBackgroundColor(Color.WHITE);
						adView.setGravity(Gravity.CENTER_HORIZONTAL);//横中央寄せ
						adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						//レイアウトに追加
						layout.addView(adView);
						//広告リクエスト
						adView.loadAd(new AdRequest());
					}
				} else {
					int frameid = mResourceContext.getResources().getIdentifier("dayschedule_rectad_layout", "layout",
							mResourceContext.getPackageName());
					dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);
				}
				//ライセンス認証されている場合
			}else{
				int frameid = mResourceContext.getResources().getIdentifier("dayschedule_non_ad_layout", "layout",
						mResourceContext.getPackageName());
				dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);
			}

		}


		// Each touch on the root marks this screen as the flick target (id 3), the same value set
		// just below.
		dayschedule_layout.setOnTouchListener(this);

		mCalFlipMana.setmViewId(3);
		return dayschedule_layout;
	}

	/**
	 * Resolves the flipper id by name in the design package; getIdentifier returns 0 for an
	 * unknown name, and the lookup then returns null.
	 */
	public ViewFlipper createViewFlipper(RelativeLayout frame){
		int flipper = res.getIdentifier("daily_flipper", "id",
				mResourceContext.getPackageName());
		ViewFlipper mYearFlipper = (ViewFlipper)frame.findViewById(flipper);

		return mYearFlipper;
	}
	public View SetScheduleList(boolean isFirstRead) {
		LogWriter.d("DailyScheduleView", "SetScheduleList");

		// Each call builds a fresh DailyView, which shifts and stores the selected date and
		// replaces the shared label creater.
		DailyView dv = new DailyView(mContext, isFirstRead);

		return dv;
	}
	public ListView getListViewData(){
		return listView;
	}
	public DailyCalendarAdapter getAdapterData(){
		return dlc.getAdapterData();
	}
	public class DailyView extends FrameLayout {
		ReadContentData readContentData;
		LabelCreater labelCreater;
		/**
		 * Holds the start and end of the shown day; handed to the label creater and to each
		 * ReadContentData start.
		 */
		final Calendar[] cals = new Calendar[2];

		boolean mIsFirstRead = false;
		public DailyView(Context context, boolean isFirstRead) {
			super(context);
			LogWriter.d("DailyView", "コンストラクタ call");
			mIsFirstRead = isFirstRead;
			rcd = null;
			year = CModel.getSelectYear();
			month = CModel.getSelectMonth();
			// Builds the date from the model, applies the flip shift with Calendar.add so month
			// and year carry over (January 31 plus one day gives February 1), then saves the
			// result back, so repeated flips move the selection step by step.
			day = CModel.getSelectDay();

			Calendar dummy = Calendar.getInstance();
			dummy.set(year, month, day);
			if (mNextFlipFlag) {
				dummy.add(Calendar.DATE, 1);
			}
			if (mPrevFlipFlag) {
				dummy.add(Calendar.DATE, -1);
			}

			year = dummy.get(Calendar.YEAR);
			month = dummy.get(Calendar.MONTH);
			day = dummy.get(Calendar.DATE);
			CModel.setSelectYear(year);
			CModel.setSelectMonth(month);
			CModel.setSelectDay(day);

			int startWeek = 1;
			int weekNum = CModel.getSelectDayOfWeek(
					year, month, day);
			// Example: a weekday value of 3 gives week 2, selecting "cd_number_week_02".
			week = weekNum - startWeek;


			if (mContext != null) {

				settings = mContext.getSharedPreferences(
						"jp.co.velbemex.android.elenotehd.preference",
						Context.MODE_PRIVATE);
				LogWriter.d("DailyScheduleView", " device=" + Build.MODEL);

				//ライセンス認証されていない場合
				if (!settings.getBoolean("license", false)) {
					//広告表示or非表示でlayoutを切り替え
					if (settings.getBoolean("show_recad", false)) {

						int frameid = mResourceContext.getResources().getIdentifier("dayschedule_rectad_layout", "layout",
								mResourceContext.getPackageName());
						dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);

						//広告用レイアウトの取得
						LinearLayout layout = (LinearLayout) dayschedule_layout.findViewById(R.id.adLayoutView);
						if(layout != null){
							//AdView生成
							adView = new AdView((Activity)mContext, AdSize.IAB_MRECT,
									"ca-app-pub-0000000000000000/0000000000");
							adView.setBackgroundColor(Color.WHITE);
							adView.setGravity(Gravity.CENTER_HORIZONTAL);//横中央寄せ
							adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));

							//レイアウトに追加
							layout.addView(adView);
							//広告リクエスト
							adView.loadAd(new AdRequest());
						}
					} else {
						int frameid = mResourceContext.getResources().getIdentifier("dayschedule_view_layout", "layout",
								mResourceContext.getPackageName());
						dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);

					}
				}else{
					int frameid = mResourceContext.getResources().getIdentifier("dayschedule_non_ad_layout", "layout",
							mResourceContext.getPackageName());
					dayschedule_layout =  (LinearLayout)mInflater.inflate(frameid, null);
				}

			}

			// Row clicks, touches and context menus below all route back to the outer
			// DailyScheduleView.
			dayschedule_layout.setOnTouchListener(DailyScheduleView.this);

			int listtitle_rl = res.getIdentifier("listtitle_rl", "id",
					mResourceContext.getPackageName());

			listTitleLL = (LinearLayout) dayschedule_layout
					.findViewById(listtitle_rl);

			listTitleLL.setOnTouchListener(DailyScheduleView.this);
			int week_image = res.getIdentifier("week_image", "id",
					mResourceContext.getPackageName());
			// 見出しの設定
			titleWeek = (ImageView) dayschedule_layout
					.findViewById(week_image);
			int day_week_image = res.getIdentifier(DAY_WEEK_IMAGES[week], "drawable",
					mResourceContext.getPackageName());
			titleWeek.setBackgroundResource(day_week_image);
			titleWeek.setOnTouchListener(DailyScheduleView.this);
			// Example: day 23 gives tens digit 2 and ones digit 3; for day 7 the tens digit is 0
			// and the tens image is left without a background.
			int tensdigit = day / 10;   //10の位の値

			int tens_digit_image = res.getIdentifier("tens_digit_image", "id",
					mResourceContext.getPackageName());
			titleTensDigit = (ImageView) dayschedule_layout.findViewById(tens_digit_image);
			//10以上の場合十の位に画像を設定
			if (tensdigit > 0) {
				int day_num_image = res.getIdentifier(DAY_NUM_IMAGES[tensdigit], "drawable",
						mResourceContext.getPackageName());
				titleTensDigit.setBackgroundResource(day_num_image);
			}
			int onesdigit = day % 10;  //1の位の値を格納
			int ones_digit_image = res.getIdentifier("ones_digit_image", "id",
					mResourceContext.getPackageName());
			titleOnesDigit = (ImageView) dayschedule_layout.findViewById(ones_digit_image);
			int day_num_image = res.getIdentifier(DAY_NUM_IMAGES[onesdigit], "drawable",
					mResourceContext.getPackageName());
			titleOnesDigit.setBackgroundResource(day_num_image);

			int daysche_list = res.getIdentifier("daysche_list", "id",
					mResourceContext.getPackageName());

			listView = (ListView) dayschedule_layout
					.findViewById(daysche_list);
			int list_rl = res.getIdentifier("list_rl", "id",
					mResourceContext.getPackageName());
			LinearLayout test = (LinearLayout)dayschedule_layout.findViewById(list_rl);
			final Calendar startTime;
			final Calendar endTime;
			// 時刻を00:00にセット
			startTime = Calendar.getInstance();
			// Clearing to epoch first leaves the millisecond field at zero, since set(year, month,
			// day, h, m, s) does not touch milliseconds.
			startTime.setTimeInMillis(0);
			startTime.set((year), month, day, 0, 0, 0);
			startTime.setTimeZone(UTC_TIMEZONE);
			// 一日の終了
			endTime = Calendar.getInstance();
			endTime.setTimeInMillis(0);
			// Midnight of the following day; Calendar is lenient by default, so day 31 plus one
			// rolls into the first of the next month.
			endTime.set(year, month, (day + 1), 0, 0, 0);
			endTime.setTimeZone(UTC_TIMEZONE);

			Dsi.getActivityContext();

			CalendarResources calendarResources = CalendarResources.getInstance();
			// Clones are stored so the label creater and later reads do not share the local
			// Calendar objects.
			cals[0] = (Calendar) startTime.clone();
			cals[1] = (Calendar) endTime.clone();
			dlc = new DailyLabelCreater(Dsi.getActivityContext(), test, cals[0], cals[1],
					mResourceContext, calendarResources);
			labelCreater = dlc;
			// Observerの追加
			DailyCalendarDataObserver observer = new DailyCalendarDataObserver(this, dlc.getAdapterData());

			LogWriter.d("DailyScheduleView", "Observer create act=" + mDSF.getActivity());


			if ((mDSF.getActivity() != null) &&
					(mDSF.getActivity() instanceof MainActivity)) {
				((MainActivity)mDSF.getActivity()).getcDataObservable().addObserver(observer);
			}

			listView.setOnItemClickListener(DailyScheduleView.this);
			listView.setOnTouchListener(DailyScheduleView.this);
			addView(dayschedule_layout);

			// Long presses on list rows open the fragment's context menu.
			mDSF.registerForContextMenu(listView);
			// On the first read the detail pane is opened right away for the date stored in
			// DateStorageInfo; the flag is set only around this call so later
			// createDetailsSchedule calls still depend on their own callers.
			if (mIsFirstRead) {
				mDetailViewFlag = true;
				createDetailsSchedule();
				mDetailViewFlag = false;
			}

		}
		@Override
		public void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Content loading starts on the first layout pass only for the first read; other views
			// wait for onAnimationEnd. The null check means each DailyView starts reading at most
			// once.
			if (readContentData == null && mIsFirstRead) {
				LogWriter.d("DailyScheduleView", "onLayout readContentData start");
				readContentData = new ReadContentData(Dsi.getActivityContext(), new ArrayList<>(),
						labelCreater, mDesignManager.getCurrentData());
				readContentData.start(cals);

			}
		}

		@Override
		public final void onAnimationEnd() {
			LogWriter.d("DailyScheduleView", "onAnimationEnd rcd=" + rcd);
			if (readContentData == null) {
				readContentData = new ReadContentData(Dsi.getActivityContext(), new ArrayList<>(),
						labelCreater, mDesignManager.getCurrentData());
				readContentData.start(cals);
			}
		}

		/**
		 * Reloads a single calendar entry by id; does nothing until reading has been started by
		 * onLayout or onAnimationEnd.
		 */
		public void updateData(int id) {
			if (readContentData != null) {
				readContentData.readCalendarData(id);
			}
		}

		public void updateTodoData(int id) {
			if (readContentData != null) {
				readContentData.readTodoData(id);
			}
		}
	}

	/**
	 * Always builds the fragment from the stored start time and UTC flag, but only commits it when
	 * mDetailViewFlag is set; committing with state loss allowed avoids an exception if state has
	 * already been saved.
	 */
	public void createDetailsSchedule() {

		int details_fragment = res.getIdentifier("the_frag4", "id",
				mResourceContext.getPackageName());
		DetailsSchedule DSFragment = new DetailsSchedule(0, null);
		DSFragment.setData(Dsi.getSelectStartTime(), Dsi.getSelectUTCFlg());

		if (mDetailViewFlag) {
			FragmentTransaction DSFTrans = mDSF.getFragmentManager().beginTransaction();
			DSFTrans.replace(details_fragment, DSFragment);
			//アニメーション
			DSFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			//追加
			DSFTrans.commitAllowingStateLoss();
			// フリック対象のViewIDをクリア
			mCalFlipMana.setmViewId(-1);
		}
	}

	/**
	 * Returning false leaves the event unconsumed, so the list and layouts still get scrolls and
	 * clicks after the flick target is set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		//タッチ開始の場合
		case MotionEvent.ACTION_DOWN:
			mCalFlipMana.setmViewId(3);
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Marks the clicked row as selected in the adapter and redraws it, then copies the list,
		// adapter, position, entry and row view into DateStorageInfo for other screens to use.
		activeView = view;

		mDetailViewFlag = true;

		calList = dlc.getData();
		dlc.getAdapterData().setSelectedCalData(dlc.getAdapterData().getItem(position));
		dlc.getAdapterData().notifyDataSetChanged();
		// Adapter情報を保存
		Dsi.setCalendarDataList(calList);
		Dsi.setAdapter(dlc.getAdapterData());
		Dsi.setPosition(position);
		Dsi.setCalendarData(calList.get(position));
		Dsi.setActiveView(activeView);

		if(TextUtils.isEmpty(calList.get(position).getTodoUri())){
			// Integer.parseInt throws NumberFormatException if the entry id is not a decimal
			// number.
			int num = Integer.parseInt(calList.get(position).getId());
			Dsi.setSelectnum(num);
			Dsi.setSelectStartTime(calList.get(position).getStartTime().getTimeInMillis());
			Dsi.setSelectUTCFlg(true);
			createDetailsSchedule();
			mScrollMain.scrollToPage(mContext, 2);
		}else{
			Intent intent = new Intent(mContext, TodoEditActivity.class);
			intent.putExtra("rowID", calList.get(position).getId());
			intent.setType("jp.co.velbemex.android.contents.cursor.item/*");
			intent.setAction("jp.co.velbemex.android.intent.action.VIEW");
			intent.setData(Uri.parse(calList.get(position).getTodoUri()));
			((Activity)mContext).startActivityForResult(intent, 1);
		}
	}

	/**
	 * flg decides whether the entry is actually opened; with false, the selection is only recorded
	 * in DateStorageInfo and no fragment or activity is shown.
	 */
	public void dailyListLongClick(CalendarData data, boolean flg) {


		mDetailViewFlag = flg;

		Dsi.setAdapter(dlc.getAdapterData());

		//カレンダーの場合
		if(TextUtils.isEmpty(data.getTodoUri())){

			int num = Integer.parseInt(data.getId());
			Dsi.setSelectnum(num);
			Dsi.setSelectStartTime(data.getStartTime().getTimeInMillis());
			Dsi.setSelectUTCFlg(true);
			createDetailsSchedule();
		}
		//TODOの場合
		else{

			Dsi.setSelectnum(Integer.parseInt(data.getId()));
			Dsi.setTodo(true);
			if (mDetailViewFlag) {

				Intent intent = new Intent(mContext, TodoEditActivity.class);
				intent.putExtra("rowID", data.getId());
				intent.setType("jp.co.velbemex.android.contents.cursor.item/*");
				intent.setAction("jp.co.velbemex.android.intent.action.VIEW");
				intent.setData(Uri.parse(data.getTodoUri()));
				((Activity)mContext).startActivityForResult(intent, 1);

			}
		}
	}
}
