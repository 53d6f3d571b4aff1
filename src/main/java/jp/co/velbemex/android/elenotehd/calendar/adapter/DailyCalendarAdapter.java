package jp.co.velbemex.android.elenotehd.calendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.util.ColorPaletteManager;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

/**
 * 日ビューのリスト用Adapter.
 *
 */
public class DailyCalendarAdapter extends ArrayAdapter<CalendarData> {
    /** CalendarDatasコンテナのオブジェクトをこのアダプタに結びつキ保持するためのオブジェクト */
    private final List<CalendarData> list;

    /**
     * The caller's Calendar is kept as is. Its year, month and date are compared with each entry's
     * start, and its time is the base for the end-of-range test.
     */
    private final Calendar startDate;

    /** 指定日の次の日 */
    private final Calendar endDate;

    /** リスト内の１アイテムとして画面に表示するViewを生成する処理を請け負うオブジェクト(Note側) */
    private final LayoutInflater inflater;

    /** イベントカラー変換用ユーティリティ */
    private final ColorPaletteManager colorManager;

    /* Notea側mainActivityオブジェクト */
    private final Context context;

    /** xml取得用Context(note_calendar_hd) */
    private final Context resourceContext;

    /**
     * Each getView builds a new HH:mm formatter and sets this zone, so the labels show the UTC
     * clock time of each entry's instant.
     */
    private final static TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    /**
     * Full width and the listHeight given to the constructor; applied to each row's first child.
     */
    private final LinearLayout.LayoutParams params;

    /**
     * Compared by reference in getView, so only this exact object is highlighted; null means no
     * row is highlighted.
     */
    private CalendarData selectedCalData = null;

    /**
     * コンストラクタ
     *
     * @param context
     *            note側activityオブジェクト
     * @param textViewResourceId
     *            リストの1アイテムを表示するtextView
     * @param calendarTitleDatas
     *            CalendarDatasコンテナのオブジェクトをこのアダプタに結びつけるためのオブジェクト
     * @param resourceContext
     *            note_calendar_hdのcontext
     * @param startDate
     *            指定日開始時刻
     */
    public DailyCalendarAdapter(Context context, int textViewResourceId, List<CalendarData> calendarTitleDatas,
            Context resourceContext, Calendar startDate, int listHeight) {
        super(context, textViewResourceId, calendarTitleDatas);

        this.list = calendarTitleDatas;
        this.startDate = startDate;
        // Cloned so that adding a day changes only endDate and not the caller's startDate.
        this.endDate = (Calendar)this.startDate.clone();
        this.endDate.add(Calendar.DATE, 1);

        // note_calendar_hdのcontextを渡す
        this.inflater = LayoutInflater.from(resourceContext);

        // Built with both contexts; it turns an entry's color value into text colors and marker
        // drawables.
        this.colorManager = new ColorPaletteManager(context, resourceContext);
        this.context = context;
        this.resourceContext = resourceContext;
        this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);

    }

    public CalendarData getSelectedCalData() {
        return selectedCalData;
    }

    /**
     * Takes the item itself, not an index. The highlight only moves when rows are bound again.
     */
    public void setSelectedCalData(CalendarData selectedPosition) {
        this.selectedCalData = selectedPosition;
    }

    /**
     * このアダプターが結び付けられているカレンダーデータを返す。
     * @return
     *          このアダプターが結び付けられているカレンダーデータ
     */
    public List<CalendarData> getCalendarDatas() {
        // Returns the live list, which notifyDataSetChanged sorts in place; getData returns the
        // same object.
        return list;
    }

    // 1アイテム毎のView生成
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        // The entry is read first because every view in the row is filled from it.
        final CalendarData data = list.get(position);

        // Recycled views are cast to LinearLayout, assuming they are rows this method built.
        LinearLayout rowLayout = (LinearLayout)convertView;

        if(rowLayout == null) {
            // Looked up by name because the layout lives in resourceContext's package, where this
            // app's R constants do not apply.
            int listItemId = resourceContext.getResources().getIdentifier("daily_calendar_list_item", "layout", resourceContext.getPackageName());
            rowLayout = (LinearLayout)(inflater.inflate(listItemId, null));
        }

        int cd_active = resourceContext.getResources().getIdentifier("cd_active", "drawable", resourceContext.getPackageName());
        // Both branches set the background on every bind. Without the reset to transparent, a
        // recycled row would keep the highlight of an earlier item.
        if(data != selectedCalData) {
            rowLayout.setBackgroundColor(0x00000000);
        } else {
            // 選択中の行の背景を設定する
            rowLayout.setBackgroundResource(cd_active);
        }

        // The first child gets the fixed-height params, so every row's content has the same
        // height.
        ViewGroup cg = (ViewGroup) rowLayout.getChildAt(0);
        cg.setLayoutParams(params);

        final int dataTextId = resourceContext.getResources().getIdentifier("dataText", "id", resourceContext.getPackageName());
        // 予定の名前
        TextView text = (TextView)rowLayout.findViewById(dataTextId);
        text.setText(data.getTitle());

        // The title color is derived from the entry's color through the palette manager.
        text.setTextColor(colorManager.getEventStringColor(data.getColor()));

        final int locationTextId = resourceContext.getResources().getIdentifier("dataLocation", "id", resourceContext.getPackageName());
        TextView location = (TextView)rowLayout.findViewById(locationTextId);
        // The prefix comes from this app's strings and is prepended to the location. For a
        // location of "Room A", the text is the prefix followed by "Room A".
        String place = context.getString(R.string.dayly_place);
        // Null or empty hides the line. Visibility is set in both branches because a recycled row
        // may carry the other state.
        if (data.getLocation() == null || data.getLocation().equals("")){
            location.setVisibility(View.GONE);
        }else{
            location.setVisibility(View.VISIBLE);
            location.setText(place + data.getLocation());
        }

        final int detailTextId = resourceContext.getResources().getIdentifier("dataDetail", "id", resourceContext.getPackageName());
        TextView dataDetail = (TextView)rowLayout.findViewById(detailTextId);
        if (data.getContent() == null || data.getContent().equals("")){
            dataDetail.setVisibility(View.GONE);
        }else{
            dataDetail.setVisibility(View.VISIBLE);
            dataDetail.setText(data.getContent());
        }


        final int dateTextId = resourceContext.getResources().getIdentifier("dateText", "id", resourceContext.getPackageName());
        // 開始日時
        TextView dateText = (TextView)rowLayout.findViewById(dateTextId);
        // 終了日時
        final int dateEndTextId = resourceContext.getResources().getIdentifier("dateEndText", "id", resourceContext.getPackageName());
        TextView dateEndText = (TextView)rowLayout.findViewById(dateEndTextId);
        // Both time labels are reset to visible first, since the branches below hide them case by
        // case and a recycled row may arrive with them hidden.
        dateText.setVisibility(View.VISIBLE);
        dateEndText.setVisibility(View.VISIBLE);

        // TODOミニアイコン
        final int todoIconViewId = resourceContext.getResources().getIdentifier("todo_icon", "id", resourceContext.getPackageName());
        ImageView todoIconView = (ImageView)rowLayout.findViewById(todoIconViewId);
        todoIconView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.getTodoUri())){
            todoIconView.setVisibility(View.VISIBLE);
            if(data.isCompleted()) {
                final int doDrawableId = resourceContext.getResources().getIdentifier("td_list_do", "drawable", resourceContext.getPackageName());
                todoIconView.setImageResource(doDrawableId);
            } else {
                final int undoDrawableId = resourceContext.getResources().getIdentifier("td_list_undo", "drawable", resourceContext.getPackageName());
                todoIconView.setImageResource(undoDrawableId);
            }
            dateText.setVisibility(View.GONE);
            dateEndText.setVisibility(View.GONE);
        } else if (data.getAllDay() == 1){
            dateText.setText(context.getString(R.string.ALLDAY));
            dateEndText.setVisibility(View.GONE);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(UTC_TIMEZONE);

            // Entries with a PlanBarSet.getDateDiff of at most 1 show both start and end times.
            // Longer entries are split into a first day, a last day and middle days.
            if (PlanBarSet.getDateDiff(data.getStartTime(), data.getEndTime()) <= 1){
                // 同一日
                dateText.setText(format.format(data.getStartTime().getTime()));
                dateEndText.setText(format.format(data.getEndTime().getTime()));
            }
            else if (data.getStartTime().get(Calendar.YEAR) == startDate.get(Calendar.YEAR)
                    && data.getStartTime().get(Calendar.MONTH) == startDate.get(Calendar.MONTH)
                    && data.getStartTime().get(Calendar.DATE) == startDate.get(Calendar.DATE)){
                // 範囲表示開始日
                dateText.setText(format.format(data.getStartTime().getTime()) + "～");
                dateEndText.setVisibility(View.GONE);
            }
            else if(data.getEndTime().getTimeInMillis() - startDate.getTimeInMillis() <= PlanBarSet.ChangeDayMill(1)){
                // 範囲表示終了日
                dateEndText.setText("～" + format.format(data.getEndTime().getTime()));
                dateText.setVisibility(View.GONE);
            }
            else
            {
                // 範囲表示中間日
                dateText.setText(context.getString(R.string.ALLDAY));
                dateEndText.setVisibility(View.GONE);
            }
        }

        final int contentImageId = resourceContext.getResources().getIdentifier("contentImage", "id", resourceContext.getPackageName());
        ImageView image = (ImageView)rowLayout.findViewById(contentImageId);
        // The listener is replaced on each bind and captures the current entry, so a recycled row
        // opens the dialog for its present item.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InformationListDialog.class);
                intent.putExtra("myName", data.getMyName());
                // The id is parsed as an int, so a non-numeric id throws NumberFormatException on
                // click. context is then cast to Activity and the dialog is started with request
                // code 1.
                intent.putExtra("myRowId",Integer.parseInt(data.getId()));
                intent.putExtra("isContents", true);
                ((Activity)context).startActivityForResult(intent,1);
            }
        });

        final int blankId = resourceContext.getResources().getIdentifier("cd_event_marker_blank", "drawable", resourceContext.getPackageName());
        // With no contents, the icon is blank and disabled so taps do not reach the listener. With
        // contents, it is enabled again, since a recycled row may have been disabled.
        if(data.getContentCount() > 0) {
            int eventIcon = resourceContext.getResources().getIdentifier("cd_event", "drawable", resourceContext.getPackageName());
            image.setImageResource(eventIcon);
            image.setEnabled(true);
        } else {
            image.setImageResource(blankId);
            image.setEnabled(false);
        }

        final int markerImageId = resourceContext.getResources().getIdentifier("markerImage", "id", resourceContext.getPackageName());
        ImageView markerImage = (ImageView)rowLayout.findViewById(markerImageId);
        // Only timed entries get a colored marker. All-day entries reuse the blank drawable.
        if (data.getAllDay() != 1) {
            markerImage.setImageDrawable(colorManager.getCdMarkerDrawable(colorManager.getEventStringColor(data.getColor())));
        } else {
            markerImage.setImageResource(blankId);
        }

        return rowLayout;
    }

    /**
     * Listの順番を変更させてListViewも更新する.
     */
    @Override
    public final void notifyDataSetChanged() {

        // ListViewの並び順を開始時刻の早い順にソートする。
        Collections.sort(list, new CalendarComparator());

        // Sorting comes first so the refresh already sees the new order. The sort works in place,
        // so anyone holding the list sees the reordering.
        super.notifyDataSetChanged();
    }

    /**
     * Same live list as getCalendarDatas.
     */
    public List<CalendarData> getData() {
        return list;
    }

    /* 比較のルールを定義した独自ComparearクラスInnerclass化 */
    public class CalendarComparator implements Comparator<CalendarData> {

        /* 比較用ルール */
        @Override
        public final int compare(CalendarData object1, CalendarData object2) {
            // 開始時刻の早い順、開始時刻が同じ場合は終日、通常予定、ToDoの順、同種同士はID降順に並べる。
            long dif = (object1).getStartTime().getTimeInMillis() - (object2)
                    .getStartTime().getTimeInMillis();
            int result = 1;
            if (dif == 0) {
                if ((object1).isTodo() && (object2).isTodo()) {
                    result = Integer.parseInt((object2).getId())
                            - Integer.parseInt((object1).getId());
                } else if ((object1).isTodo()) {
                    // ToDoは同時刻の予定より後
                    result = 1;
                } else if ((object2).isTodo()) {
                    result = -1;
                } else if ((object1).getAllDay() == 1
                        && (object2).getAllDay() == 1) {
                    result = Integer.parseInt((object2).getId())
                            - Integer.parseInt((object1).getId());
                } else if ((object1).getAllDay() == 1) {
                    // Between a timed event and an all-day one at the same start, the all-day
                    // entry sorts first.
                    result = -1;
                } else if ((object2).getAllDay() == 1) {
                    result = 1;
                } else {
                    result = Integer.parseInt((object2).getId())
                            - Integer.parseInt((object1).getId());
                }
            } else {
                // The long millisecond difference is reduced to its sign rather than cast to int,
                // which could overflow for times far apart.
                result = dif < 0 ? -1 : 1;
            }
            return result;
        }
    }

}
