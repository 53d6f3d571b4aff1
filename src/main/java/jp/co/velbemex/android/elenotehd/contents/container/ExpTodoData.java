/*
 * Fills a row of the expanded to-do list with the task's title, its priority as a rating and its
 * execution and contract dates. The exp_todo_list_item layout is inflated into the row the first
 * time the row is used.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DateFormat;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * ToDo (todo_datas の1行), shown in the expanded todo list
 */
public class ExpTodoData extends TodoData {

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.td_do);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.exp_todo_list_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        ((TextView) subView.findViewById(R.id.taskTitle)).setText(getTitle());
        ((RatingBar) subView.findViewById(R.id.priority_rating)).setRating(getPriority());

        // The SHORT date style follows the default locale. If either date is null, its text view
        // shows date_none_text and nothing is formatted for it.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        ((TextView) subView.findViewById(R.id.executionDate)).setText(getExecutionDate() == null
                ? view.getContext().getString(R.string.date_none_text) : format.format(getExecutionDate()));
        ((TextView) subView.findViewById(R.id.contractDate)).setText(getContractDate() == null
                ? view.getContext().getString(R.string.date_none_text) : format.format(getContractDate()));
    }
}
