package jp.co.velbemex.android.elenotehd.contents.container;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * ToDo (todo_datas の1行)
 */
public class TodoData extends ListData {
    /** 0 while a change of a synced todo has not been sent to the server yet. */
    public int isSyncCompleted = 1;

    private String title;
    private String content;
    /**
     * Passed straight to the RatingBar as its rating, so its scale follows that bar's star
     * settings.
     */
    private float priority;
    private int status;
    private Date contractDate;
    private Date executionDate;
    private int groupId;
    private long latest_sync_point;
    private String sync_id;
    private String list_id;
    private int deleted;

    public void setIsSyncCompleted(int isSyncCompleted) {
        this.isSyncCompleted = isSyncCompleted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /** 0 = not completed, 1 = completed */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** 期限; null = none */
    public Date getContractDate() {
        return contractDate;
    }

    public void setContractDate(Date contractDate) {
        this.contractDate = contractDate;
    }

    /** 実行日; null = none */
    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getLatest_sync_point() {
        return latest_sync_point;
    }

    public void setLatest_sync_point(long latest_sync_point) {
        this.latest_sync_point = latest_sync_point;
    }

    /** Google task id */
    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    /** Google task list id; null for a local todo */
    public String getList_id() {
        return list_id;
    }

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.todo_mark_rl);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.todo_list_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        TextView titleView = (TextView) subView.findViewById(R.id.todo_title_rl);
        titleView.setText(title);
        if (status == 1) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        ((RatingBar) subView.findViewById(R.id.todo_title_star_rl)).setRating(priority);

        // Uses the short date format of the default locale; with both dates set the line reads
        // label, date, two spaces, label, date, and it stays empty when both dates are null.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        StringBuilder day = new StringBuilder();
        if (executionDate != null) {
            day.append(view.getContext().getString(R.string.tag_execution_date)).append(' ')
                    .append(format.format(executionDate));
        }
        if (contractDate != null) {
            // The two-space separator is added only after an execution date, so a due date on its
            // own starts the line.
            if (day.length() > 0) {
                day.append("  ");
            }
            day.append(view.getContext().getString(R.string.tag_contract_date)).append(' ')
                    .append(format.format(contractDate));
        }
        ((TextView) subView.findViewById(R.id.todo_schedule_day)).setText(day);
    }
}
