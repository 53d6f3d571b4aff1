/*
 * Builds the year page of the calendar: a header that shows the year as four digit images, a 3 × 4
 * table of month grids, and a strip of eleven year buttons centred on the shown year. The shared
 * CalendarModel singleton carries the selected year, month and day between this page and the rest
 * of the app. YearView reads that date when it is built, moves it by one year if a flip flag is
 * set, and writes it back. Arrow and year-button clicks store a target year and ask the owning
 * YearCalendarFragment to flip. Tapping a day swaps in a monthly or weekly fragment, while a long
 * press posts the day to the activity handler. startReadData builds the month table once, then
 * starts background threads that are handed the twelve YearAdapters.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.util.ReadContentData;
import jp.co.velbemex.android.elenotehd.calendar.view.CalendarView;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.YearCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.DisplayUtil;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * Handles clicks from both arrow buttons and the eleven year buttons. The arrows are told apart by
 * the fixed ids that YearView gives them, and the year buttons by their Integer tag.
 */
public class YearCalendarView implements View.OnClickListener {
    //年指定用IDの基準位置
    private static final int YEAR_LEFT_SELECT_ID = 30;
    /**
     * Fixed ids that replace the arrow buttons' layout ids, so onClick can switch on constants.
     * Both lie outside the 0–11 and 1–12 ids that setGridLayouts gives to month views.
     */
    private static final int YEAR_RIGHT_SELECT_ID = 40;

    /**
     * Root of the inflated year layout. getYearCalendarBase and each YearView constructor reassign
     * it, and every findViewById in onClick searches the most recent one.
     */
    private LinearLayout   mYearCalendarLayout;
    YearView mYearView;

    /**
     * Background shared by all twelve month panels, chosen in the YearView constructor from the
     * tile mode of year_backimage.
     */
    Bitmap holidayBitmap;
    Drawable holidayDrawable;

    private Context mContext;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Single-letter day names indexed by day number minus one, so day 1 sits at index 0.
     * createWeekName walks through them starting from mStartWeekNumber.
     */
    private final String[] mADayOfAWeekA = {"S", "M", "T", "W", "T", "F", "S",};
    private final CalendarModel mCModel = CalendarModel.getInstance();
    private final ScrollMain mScrollMain = ScrollMain.getInstance();
    private final DateStorageInfo mDsi = DateStorageInfo.getInstance();
    private final MonthlyWeeklyChanger mMWCInstance = MonthlyWeeklyChanger.getInstance();
    WeeklyCalendarFragment mWCFragment;
    MonthlyCalendarFragment mMCFragment;
    private YearCalendarFragment mYearCalFrag;

    /**
     * One-shot flags set through setYearCalendarInfo. The next YearView constructor shifts the
     * year by one for each flag that is set, then clears it.
     */
    private boolean mNextFlipFlag = false; //次のviewを表示
    private boolean mPrevFlipFlag = false; //前のviewを表示

    private ImageButton mYearLeftSelectBtn;
    private ImageButton mYearRightSelectBtn;
    private Button mYear_select_btn;

    /**
     * One adapter per month, indexed 0 (January) to 11. setGridLayouts fills it, and startReadData
     * hands it to the threads it starts.
     */
    private final YearAdapter[] mYearAdapterInstanceBox = new YearAdapter[12];

    private final DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
    private final CalendarFlipManager mCalFlipMana = CalendarFlipManager.getInstance();

    //リソースを取得するためのコンテキスト
    private Context mResourceContext;

    private final DesignManager mDesignManager;

    private Resources res;

    /**
     * First day of the week from the current settings. It is used as a 1-based index into
     * mADayOfAWeekA, so it must lie between 1 and 7.
     */
    private final int mStartWeekNumber;

    final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

    private LayoutInflater mInflater;

    /**
     * Resources and the inflater come from the design's resource context, not the activity
     * context, so every layout, colour and drawable below is looked up by name in that context's
     * package.
     */
    public YearCalendarView(Context context, YearCalendarFragment ycf, Context resourceContext, DesignManager designManager) {
        LogWriter.d("YearCalendarView", "コンストラクタ call");
        mContext = context;
        mYearCalFrag = ycf;
        mResourceContext = resourceContext;
        mDesignManager = designManager;
        //週の開始曜日
        mStartWeekNumber = mDesignManager.getCurrentData().getSettingData().getStart_week();
        //View等複雑なリソースを読み込む mResorcesから取得する
        res = resourceContext.getResources();
        //XMLファイル挿入用
        mInflater = mDesignManager.getDesignInflater();
    }

    /**
     * Re-targets this object before another YearView is built. It swaps the contexts and fragment,
     * sets the flip flags, and refreshes res and mInflater; the design manager and start week kept
     * from the constructor stay as they were.
     */
    public void setYearCalendarInfo(Context context, YearCalendarFragment ycf, boolean nextFlag, boolean prevFlag, Context resourceContext) {
        mContext = context;
        mYearCalFrag = ycf;
        mNextFlipFlag = nextFlag;
        mPrevFlipFlag = prevFlag;
        mResourceContext = resourceContext;
        //View等複雑なリソースを読み込む mResorcesから取得する
        res = resourceContext.getResources();
        //XMLファイル挿入用
        mInflater = mDesignManager.getDesignInflater();
    }

    /**
     * Returns the year_parent_rl view found inside the given layout, or null if the layout has
     * none; the argument is not stored.
     */
    public RelativeLayout setBaseLayout(RelativeLayout yearParentRL) {
        //ベース
        int year_parent_rl = res.getIdentifier("year_parent_rl", "id", mResourceContext.getPackageName());
        yearParentRL = (RelativeLayout) yearParentRL.findViewById(year_parent_rl);
        return yearParentRL;
    }

    /**
     * Inflates a fresh year_calendar_layout with no parent and makes it the layout that onClick
     * searches.
     */
    public ViewGroup getYearCalendarBase() {
        //内部レイアウト
        int frameid = 0;
        frameid = (mResourceContext.getResources()).getIdentifier("year_calendar_layout", "layout", mResourceContext.getPackageName());
        mYearCalendarLayout = (LinearLayout) mInflater.inflate(frameid, null);
        return mYearCalendarLayout;
    }

    /**
     * Looks up the custom ViewFlipper with id flipper inside the given layout.
     */
    public ViewFlipper createViewFlipper(RelativeLayout yearParentRL) {
        int flipper = 0;
        flipper = res.getIdentifier("flipper", "id", mResourceContext.getPackageName());
        ViewFlipper mYearFlipper = (ViewFlipper) yearParentRL.findViewById(flipper);
        return mYearFlipper;
    }

    /**
     * Builds a new YearView from the current model date and flip flags. It must run before
     * startReadTaskWithDialog, which calls into the view stored here.
     */
    public ViewGroup setYearCalendarView(boolean viewflg, boolean isFirstRead) {
        mYearView = new YearView(mContext, viewflg, isFirstRead);
        return mYearView;
    }

    private LinearLayout mWeekDayNameLL;
    /**
     * Builds a fresh row of seven day initials in mWeekDayNameLL, starting at mStartWeekNumber and
     * wrapping back to 1 after 7; with a start of 2 the row reads M T W T F S S. setGridLayouts
     * calls it once per month, because each row is added to that month's panel.
     */
    private void createWeekName() {
        mWeekDayNameLL = new LinearLayout(mContext);
        mWeekDayNameLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mWeekDayNameLL.setGravity(Gravity.CENTER);
        int dummyWeekNum = mStartWeekNumber;

        int weekColorId = 0;
        int weekEndColorId = 0;
        weekColorId = res.getIdentifier("TX_YEAR_WEEK", "color", mResourceContext.getPackageName());
        weekEndColorId = res.getIdentifier("TX_YEAR_WEEKEND", "color", mResourceContext.getPackageName());
        int weekColor = res.getColor(weekColorId);
        int weekEndColor = res.getColor(weekEndColorId);

        TextView aDayName;

        for(int w = 0; w < mADayOfAWeekA.length; w++) {
            aDayName = new TextView(mContext);
            // Each initial gets a fixed width of 37 dp, converted to pixels with the display
            // density.
            aDayName.setLayoutParams(new LinearLayout.LayoutParams((int)(37 * DisplayUtil.getDensity()), LinearLayout.LayoutParams.WRAP_CONTENT));
            aDayName.setGravity(Gravity.CENTER);
            // Only day number 1, which maps to the first "S", takes the weekend colour; days 2 to
            // 7 all use the weekday colour.
            if(dummyWeekNum == 1) {
                aDayName.setTextColor(weekEndColor);
            }else {
                aDayName.setTextColor(weekColor);
            }
            aDayName.setText(mADayOfAWeekA[dummyWeekNum - 1]);
            mWeekDayNameLL.addView(aDayName);
            dummyWeekNum++;
            if(dummyWeekNum > 7) {
                dummyWeekNum = 1;
            }
        }
    }

    //月間/週間カレンダーのフラグメントを選択日で差し替える
    private void stackAMonthlyWeeklyChanger(boolean flag, final int year, final int month, final int day) {
        // true swaps in a monthly fragment and false a weekly one, in the monthly_weekly_fragment
        // container. Both paths mark a selected day in DateStorageInfo and record the mode in
        // MonthlyWeeklyChanger, where later callers read it back with isNowMonthWeek.
        int monthly_weekly_fragment = res.getIdentifier("monthly_weekly_fragment", "id", mResourceContext.getPackageName());
        FragmentTransaction mMWCTrans = mYearCalFrag.getFragmentManager().beginTransaction();
        if(flag) {
            mMWCTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mDsi.setSelectDay(true);
            mMCFragment = new MonthlyCalendarFragment(year, month, day);
            mMWCInstance.setNowMonthWeek(flag);
            mMWCTrans.replace(monthly_weekly_fragment, mMCFragment);
            // commitAllowingStateLoss lets the swap go ahead even after the activity state has
            // been saved; the change is then lost if that saved state is restored.
            mMWCTrans.commitAllowingStateLoss();
        }else {
            mDsi.setSelectDay(true);
            mWCFragment = new WeeklyCalendarFragment(year, month, day);
            mMWCInstance.setNowMonthWeek(flag);
            mMWCTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mMWCTrans.replace(monthly_weekly_fragment, mWCFragment);

            mMWCTrans.commitAllowingStateLoss();
        }
    }

    private Calendar cal;
    /**
     * The arrows store the shown year unchanged and request a one-year flip with the argument
     * true. A year button stores a year one nearer the shown year than its label and requests a
     * flip with false.
     */
    @Override
    public void onClick(View v) {
        int cy_footer;
        switch(v.getId()) {
            case YEAR_LEFT_SELECT_ID:
                cy_footer = res.getIdentifier("cy_footer_cursor_l_p", "drawable", mResourceContext.getPackageName());
                // Shows the pressed arrow drawable on the tapped button before the flip.
                v.setBackgroundResource(cy_footer);
                mCModel.setSelectYear(mYear);
                mYearCalFrag.PreviewFlip(true);
                break;
            case YEAR_RIGHT_SELECT_ID:
                cy_footer = res.getIdentifier("cy_footer_cursor_r_p", "drawable", mResourceContext.getPackageName());
                v.setBackgroundResource(cy_footer);
                mCModel.setSelectYear(mYear);
                mYearCalFrag.NextFlip(true);
                break;
            default:
                int cy_footer_active;
                // Year buttons carry tags 0 to 10, set in YearView. Tag 5 is the year already
                // shown, so tapping it does nothing.
                int yearPos = ((Integer)v.getTag()).intValue();
                int moveyear;
                if(yearPos == 5) {
                    break;
                }else if(yearPos <= 4) {
                    cy_footer_active = res.getIdentifier("cy_footer_active", "drawable", mResourceContext.getPackageName());
                    LogWriter.d("☆彡", "onClick yearPos=" + yearPos);
                    // Highlights the chosen button and clears the background of the other ten.
                    for(int i = 0; i < 11; i++) {
                        int yearSelectId = res.getIdentifier("year_select_btn" + i, "id", mResourceContext.getPackageName());
                        mYear_select_btn = (Button) mYearCalendarLayout.findViewById(yearSelectId);
                        if(i == yearPos) {
                            mYear_select_btn.setBackgroundResource(cy_footer_active);
                        }else {
                            mYear_select_btn.setBackgroundResource(0);
                        }
                    }
                    // The stored year is one nearer the shown year than the button's label. Tag 1
                    // stores mYear - 3 while its label reads mYear - 4, and the YearView
                    // constructor subtracts one more when its previous flag is set.
                    moveyear = yearPos - 4;
                    mCModel.setSelectYear(mYear + moveyear);
                    mYearCalFrag.PreviewFlip(false);
                }else {
                    cy_footer_active = res.getIdentifier("cy_footer_active", "drawable", mResourceContext.getPackageName());
                    for(int i = 0; i < 11; i++) {
                        int yearSelectId = res.getIdentifier("year_select_btn" + i, "id", mResourceContext.getPackageName());
                        mYear_select_btn = (Button) mYearCalendarLayout.findViewById(yearSelectId);
                        if(i == yearPos) {
                            mYear_select_btn.setBackgroundResource(cy_footer_active);
                        }else {
                            mYear_select_btn.setBackgroundResource(0);
                        }
                    }
                    // Mirror of the earlier case. Tag 8 stores mYear + 2 while its label reads
                    // mYear + 3, and the constructor adds one when its next flag is set.
                    moveyear = yearPos - 6;
                    mCModel.setSelectYear(mYear + moveyear);
                    mYearCalFrag.NextFlip(false);
                }
                break;
        }
    }

    /**
     * One page of the year calendar. Its constructor fills the header, the arrows and the year
     * strip; the month table is added later by startReadData.
     */
    public class YearView extends CalendarView {
        ProgressDialog dialog;
        ReadContentData yearCalendarLoadThread;
        TableLayout TLmain;
        boolean mIsFirstRead;

        public YearView(Context context, boolean viewflg, boolean isFirstRead) {
            super(context, mCModel.getCalendar(), mResourceContext, isFirstRead);

            LogWriter.d("YearCalendarView", "YearView create");

            mIsFirstRead = isFirstRead;

            //XMLファイル設定
            int frameid = 0;
            frameid = (mResourceContext.getResources()).getIdentifier("year_calendar_layout", "layout", mResourceContext.getPackageName());
            mYearCalendarLayout = (LinearLayout) mInflater.inflate(frameid, null);

            // Records where each touch on the page starts, for flick handling elsewhere.
            mYearCalendarLayout.setOnTouchListener(new YearCalendarFlickEvent());

            mYear = mCModel.getSelectYear();
            LogWriter.d(TAG, "mYear = " + mYear);
            mMonth = mCModel.getSelectMonth();
            mDay = mCModel.getSelectDay();

            // The flags are cleared as soon as they are applied, so a later YearView built without
            // a new setYearCalendarInfo call keeps the model year.
            if(mNextFlipFlag) {
                mYear = mYear + 1;
                mNextFlipFlag = false;
            }
            if(mPrevFlipFlag) {
                mYear = mYear - 1;
                mPrevFlipFlag = false;
            }

            int year_year_1000;
            int year_year_100;
            int year_year_10;
            int year_year_1;

            //年＆月の表示
            int yearNumber1000 = mYear/1000;
            // Splits the year into four decimal digits; 2024 gives 2, 0, 2 and 4.
            int yearNumber100 = (mYear - (yearNumber1000 *1000))/100;
            int yearNumber10 = (mYear - (yearNumber1000 *1000) - (yearNumber100 * 100))/10;
            int yearNumber1 = (mYear - (yearNumber1000 *1000) - (yearNumber100 *100) - (yearNumber10 *10));
            int number1000Drawable;
            int number100Drawable;
            int number10Drawable;
            int number1Drawable;
            //1000
            year_year_1000 = res.getIdentifier("year_year_1000", "id", mResourceContext.getPackageName());

            ImageView year1000Text = (ImageView) mYearCalendarLayout.findViewById(year_year_1000);
            // Zero maps to cy_number_year_0 and any other digit d to cy_number_year_0d, so digit 7
            // looks up cy_number_year_07. The same rule is used for all four places.
            if(yearNumber1000 == 0) {
                number1000Drawable = res.getIdentifier("cy_number_year_0", "drawable", mResourceContext.getPackageName());
            }else {
                number1000Drawable = res.getIdentifier("cy_number_year_0" + yearNumber1000, "drawable", mResourceContext.getPackageName());
            }
            year1000Text.setBackgroundResource(number1000Drawable);
            //100
            if(yearNumber100 == 0) {
                number100Drawable = res.getIdentifier("cy_number_year_0", "drawable", mResourceContext.getPackageName());
            }else {
                number100Drawable = res.getIdentifier("cy_number_year_0" + yearNumber100, "drawable", mResourceContext.getPackageName());
            }
            year_year_100 = res.getIdentifier("year_year_100", "id", mResourceContext.getPackageName());
            ImageView year100Text = (ImageView) mYearCalendarLayout.findViewById(year_year_100);
            year100Text.setBackgroundResource(number100Drawable);
            //10
            if(yearNumber10 == 0) {
                number10Drawable = res.getIdentifier("cy_number_year_0", "drawable", mResourceContext.getPackageName());
            }else {
                number10Drawable = res.getIdentifier("cy_number_year_0" + yearNumber10, "drawable", mResourceContext.getPackageName());
            }
            year_year_10 = res.getIdentifier("year_year_10", "id", mResourceContext.getPackageName());
            ImageView year10Text = (ImageView) mYearCalendarLayout.findViewById(year_year_10);
            year10Text.setBackgroundResource(number10Drawable);
            //1
            if(yearNumber1 == 0) {
                number1Drawable = res.getIdentifier("cy_number_year_0", "drawable", mResourceContext.getPackageName());
            }else {
                number1Drawable = res.getIdentifier("cy_number_year_0" + yearNumber1, "drawable", mResourceContext.getPackageName());
            }
            year_year_1 = res.getIdentifier("year_year_1", "id", mResourceContext.getPackageName());
            ImageView year1Text = (ImageView) mYearCalendarLayout.findViewById(year_year_1);
            year1Text.setBackgroundResource(number1Drawable);

            // Writes the date back, so the model holds the year after any flip adjustment.
            mCModel.setSelectYear(mYear);
            mCModel.setSelectMonth(mMonth);
            mCModel.setSelectDay(mDay);

            int dateBackgroundId;
            BitmapDrawable background;
            //背景設定 年間カレンダーの背面画像の設定
            dateBackgroundId = res.getIdentifier("year_backimage", "drawable", mResourceContext.getPackageName());
            background = (BitmapDrawable) res.getDrawable(dateBackgroundId);

            // A repeating tile mode on year_backimage marks a textured design. In that case the
            // month panels use the cmw_holiday image wrapped in OrgBitmapDrawable; otherwise they
            // reuse the year_backimage bitmap in a plain BitmapDrawable.
            if(background.getTileModeX() != null && background.getTileModeX().toString().equals("REPEAT")) {
                //テクスチャの時
                dateBackgroundId = res.getIdentifier("cmw_holiday", "drawable", mResourceContext.getPackageName());
                holidayBitmap = BitmapFactory.decodeResource(res, dateBackgroundId);
                holidayDrawable = new OrgBitmapDrawable(holidayBitmap);
            }else {
                holidayBitmap = BitmapFactory.decodeResource(res, dateBackgroundId);
                holidayDrawable = new BitmapDrawable(holidayBitmap);
            }

            //前の年を選択するボタン
            int year_left_select_btn = res.getIdentifier("year_left_select_btn", "id", mResourceContext.getPackageName());
            mYearLeftSelectBtn = (ImageButton) mYearCalendarLayout.findViewById(year_left_select_btn);
            // Both arrows get fixed ids so onClick can tell them apart. State saving is turned off
            // for them, as it is for the other views whose ids this class replaces, since saved
            // view state is keyed by id.
            mYearLeftSelectBtn.setOnClickListener(YearCalendarView.this);
            mYearLeftSelectBtn.setSaveEnabled(false);
            mYearLeftSelectBtn.setId(YEAR_LEFT_SELECT_ID);

            //次の年を選択するボタン
            int year_right_select_btn = res.getIdentifier("year_right_select_btn", "id", mResourceContext.getPackageName());
            mYearRightSelectBtn = (ImageButton) mYearCalendarLayout.findViewById(year_right_select_btn);
            mYearRightSelectBtn.setOnClickListener(YearCalendarView.this);
            mYearRightSelectBtn.setSaveEnabled(false);
            mYearRightSelectBtn.setId(YEAR_RIGHT_SELECT_ID);


            //月間カレンダーを表示させる
            if(viewflg) {
                //宣言時１回だけ実行させる
                stackAMonthlyWeeklyChanger(mMWCInstance.isNowMonthWeek(), mYear, mMonth, mDay);
            }

            //年選択部分の表示の制御　初めに呼び出した時も表示・動作・フリップしとき
            for(int y = 0; y < 11; y++) {
                // Labels the eleven buttons mYear - 5 to mYear + 5; for 2024, button 0 reads 2019,
                // button 5 reads 2024 and is highlighted, and button 10 reads 2029. The index is
                // stored as the tag that onClick reads.
                int yearSelectId = res.getIdentifier("year_select_btn" + y, "id", mResourceContext.getPackageName());
                mYear_select_btn = (Button) mYearCalendarLayout.findViewById(yearSelectId);
                mYear_select_btn.setText(String.valueOf(mYear - 5 + y));
                mYear_select_btn.setOnClickListener(YearCalendarView.this);
                mYear_select_btn.setSaveEnabled(false);
                mYear_select_btn.setTag(Integer.valueOf(y));
                if(y == 5) {
                    //選択状態の背景
                    int cy_footer_active = res.getIdentifier("cy_footer_active", "drawable", mResourceContext.getPackageName());
                    mYear_select_btn.setBackgroundResource(cy_footer_active);
                }
            }

            // Places the finished layout inside this view; setGridLayouts later adds the month
            // table to it.
            addView(mYearCalendarLayout);
        }

        public void deleteLabel(int labelId) {}

        // DBデータをViewに反映し直す
        @Override
        public void updateData(int reflesh) {}

        // TodoDBデータをViewに反映し直す
        @Override
        public void updateTodoData(int reflesh) {}

        public void deleteTodoLabel(int labelId) {}

        @Override
        public void startReadData() {

            // The month grid is built only once per YearView. Later reads just reload the label
            // data into the existing adapters.
            // The page's observer is registered once, with the grid whose adapters it updates.
            if(TLmain == null) {
                setGridLayouts();
                ((MainActivity) mContext).getcDataObservable().addObserver(new YearCalendarDataObserver(this));
            }

            /***********************
             * 一年分のデータを取得する *
             ***********************/
            int year = mCModel.getSelectYear();
            // ReadContentData takes the wall-clock range in UTC calendars.
            Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The range runs from January 1 00:00:00.000 of the selected year to January 1
            // 00:00:00.000 of the next year, whose end is exclusive. Month values are 0-based.
            startCal.set(year, 0, 1, 0, 0, 0);
            // Clearing the milliseconds makes the start exactly midnight, because this set call
            // leaves the current milliseconds in place.
            startCal.set(Calendar.MILLISECOND, 0);
            // The clone keeps the midnight time. Setting December 31 and then adding one day rolls
            // it over to January 1 of the next year.
            Calendar endCal = (Calendar)startCal.clone();
            endCal.set(year, 11, 31);
            endCal.add(Calendar.DAY_OF_MONTH, 1);
            // The label creator gets the same range, the twelve adapters and the selected year;
            // ReadContentData is then started over that range.
            YearLabelCreater ylc = new YearLabelCreater(mContext, startCal, endCal, mYearAdapterInstanceBox, mCModel.getSelectYear());
            yearCalendarLoadThread = new ReadContentData(mContext, new ArrayList<CalendarData>(), ylc, mDesignManager.getCurrentData());
            yearCalendarLoadThread.start(new Calendar[]{startCal, endCal});
            // The thread appends the colour rows, so each show starts from empty lists.
            for (YearAdapter adapter : mYearAdapterInstanceBox) {
                adapter.getColorList().clear();
            }
            // A second thread gets the same twelve adapters and the selected year.
            new DateDetailsLoadThread(mContext, mYearAdapterInstanceBox, year).start();
        }

        //テーブルレイアウトを生成
        public void setGridLayouts() {
            // Builds the 3 × 4 month table from year_grids. Row c and column b hold month 4c + b,
            // so row 1, column 2 is month 6, which is July. Each panel gets an id from 1 to 12,
            // each grid gets its 0-based month as id, and each adapter is stored in
            // mYearAdapterInstanceBox at that index.
            int frameid;
            int year_calendar_table_ll;

            year_calendar_table_ll = res.getIdentifier("year_calendar_table_ll", "id", mResourceContext.getPackageName());
            //年の下の月表示テーブル
            TableRow TRmain;
            LinearLayout sampleLL;

            frameid = (mResourceContext.getResources()).getIdentifier("year_grids", "layout", mResourceContext.getPackageName());
            LinearLayout yearCalendarRL = (LinearLayout) mYearCalendarLayout.findViewById(year_calendar_table_ll);

            TLmain = (TableLayout) mInflater.inflate(frameid, null);

            /* ここでループ */
            int monthNum;
            int monthNum_id;
            int monthlyId;
            LinearLayout miniLL;

            monthNum = 0; //月
            monthlyId = 0;
            for (int c = 0; c < 3; c++) {
                TRmain = (TableRow) TLmain.getChildAt(c);
                for (int b = 0; b < 4; b++) {

                    // Points the shared model calendar at this month before the adapter receives
                    // it. The add after setAdapter then moves the calendar one month on.
                    mCModel.settingCalendar(mYear, monthNum, mDay);

                    sampleLL = (LinearLayout) TRmain.getChildAt(b);
                    miniLL = (LinearLayout)sampleLL.getChildAt(0);
                    monthlyId += 1; // miniLL idを１から連番である程度わかるようにしている
                    sampleLL.setSaveEnabled(false);
                    sampleLL.setId(monthlyId);

                    // Every panel shares the single holidayDrawable chosen in the constructor.
                    miniLL.setBackgroundDrawable(holidayDrawable);

                    //月の名前を挿入
                    int month_image = res.getIdentifier("month_image", "id",
                            mResourceContext.getPackageName());
                    ImageView monthName = (ImageView) sampleLL.findViewById(month_image);
                    // Month images use a two-digit, 1-based number: month 2 (March) looks up
                    // cy_month_03 and month 11 looks up cy_month_12.
                    monthNum_id = monthNum + 1; // CalendarModel.getCalendar()は1足したほうが月が適切に(* 0-11月)
                    String monthNum_str;
                    if(monthNum_id >= 10) {
                        monthNum_str = "cy_month_" + monthNum_id;
                    }else {
                        monthNum_str = "cy_month_" + "0" + monthNum_id;
                    }
                    int year_month_num = res.getIdentifier(monthNum_str, "drawable",
                            mResourceContext.getPackageName());
                    monthName.setBackgroundResource(year_month_num);


                    //各月のアダプタに各年のLabelsへのポインタをセット
                    createWeekName();

                    //日付のグリッドを挿入
                    int month_grid = res.getIdentifier("month_grid", "id", mResourceContext.getPackageName());
                    GridView gv = (GridView) sampleLL.findViewById(month_grid);
                    gv.setSaveEnabled(false);
                    // The grid id is the 0-based month; both click listeners read it back with
                    // getId() as the selected month.
                    gv.setId(monthNum);
                    gv.setOnItemClickListener(new CalendarItemEvent(sampleLL, monthNum));
                    gv.setOnItemLongClickListener(new YearOnLongClickListener());
                    // Uses the same touch listener as the whole layout, so flick start points are
                    // also recorded over the grids.
                    gv.setOnTouchListener(new YearCalendarFlickEvent());
                    YearAdapter mYearAdapter = new YearAdapter(mContext, mCModel.getCalendar(), mYear, monthNum,
                            mResourceContext, mStartWeekNumber, mInflater);
                    mYearAdapterInstanceBox[monthNum] = mYearAdapter;

                    gv.setAdapter(mYearAdapter);
                    mCModel.getCalendar().add(Calendar.MONTH, 1);
                    sampleLL.addView(mWeekDayNameLL,1);
                    monthNum++;
                }
            }
            /* ここまでループ */
            yearCalendarRL.addView(TLmain);
        }

        /**
         * Exposes the same twelve adapters that startReadData hands to its loaders.
         */
        public YearAdapter[] getmYearAdapterInstanceBox() {
            return mYearAdapterInstanceBox;
        }
    }

    /**
     * Handles a tap on a day cell. A cell id of 0 is ignored; otherwise the tapped date becomes
     * the model selection, the monthly or weekly fragment in use is rebuilt for it, and the
     * scroller moves to page 1.
     */
    private class CalendarItemEvent implements AdapterView.OnItemClickListener {
        private final int mMonthNUM;

        private CalendarItemEvent(View miniLL, int monthnum) {
            mMonthNUM = monthnum;
        }

        @Override
        public void onItemClick(AdapterView<?> monthview, View dayview, int position, long arg3) {
            // The cell's view id holds its day of month, and the grid's id holds the 0-based month
            // set in setGridLayouts.
            int day = dayview.getId();
            if(day != 0) {
                dayview.clearFocus();
                monthview.clearFocus();
                setBackGround();
                //その月の何日をタッチしたかを送る
                mCModel.setSelectYear(mYear);
                mCModel.setSelectMonth(monthview.getId());
                mCModel.setSelectDay(day);
                stackAMonthlyWeeklyChanger(mMWCInstance.isNowMonthWeek(), mYear, monthview.getId(), dayview.getId());
                mScrollMain.scrollToPage(mContext, 1);
            }
        }

        private void setBackGround() {
            int monthNum = mMonthNUM;
        }
    }

    /**
     * On touch-down it resets the flip manager's view id to 0 and stores the raw screen
     * coordinates in DateStorageInfo. Returning false leaves the event to the view's own handling,
     * so taps and item clicks still work.
     */
    private class YearCalendarFlickEvent implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                LogWriter.d(TAG, "YearCalendarFlickEvent");
                mCalFlipMana.setmViewId(0);
                mDateStorage.setmDownX(event.getRawX());
                mDateStorage.setmDownY(event.getRawY());
            }
            return false;
        }
    }

    /**
     * Log tag shared by this class and its inner classes.
     */
    private final static String TAG = YearAdapter.class.getSimpleName();

    /**
     * Handles a long press on a day cell. As with a tap, an id of 0 is ignored and the date is
     * stored in the model. The cell is then tagged with that day's UTC midnight in milliseconds as
     * a string, handed to the activity interface, and a message with id 6 is sent to the
     * DateStorageInfo handler.
     */
    public class YearOnLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int arg2, long arg3) {
            int day = view.getId();
            if(day != 0) {
                view.setPressed(false);
                view.clearFocus();
                AnimationHelper.TouchStatus.status = 0;
                mCModel.setSelectYear(mYear);
                mCModel.setSelectMonth(parent.getId());
                mCModel.setSelectDay(day);
                cal = new GregorianCalendar(mCModel.getSelectYear(), mCModel.getSelectMonth(), mCModel.getSelectDay());
                cal.add(Calendar.DATE, 1);

                Time time = new Time();
                //ここのTimeZoneには注意が必要らしい
                time.timezone = "UTC";
                // Time.set takes seconds, minutes, hour, day, 0-based month and year, which
                // matches the model's 0-based month. With the timezone set to UTC, the tag is the
                // millisecond value of that day's UTC midnight.
                time.set(0, 0, 0, mCModel.getSelectDay(), mCModel.getSelectMonth(), mCModel.getSelectYear());
                view.setTag(time.toMillis(true) + "");
                mDsi.getActivityInterface().setYearListener(view, mResourceContext);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("id", 6);
                msg.setData(bundle);
                mDsi.getHandler().sendMessage(msg);
            }
            // Returning true consumes the long press, so the grid does not also fire an item click
            // for it.
            return true;
        }
    }


    /**
     * Year last shown by a YearView, after any flip adjustment.
     */
    public int getmYear() {
        return mYear;
    }

    /**
     * Delegates to the current YearView, so setYearCalendarView must have been called first.
     */
    public final void startReadTaskWithDialog() {
        mYearView.startReadTaskWithDialog();
    }
}
