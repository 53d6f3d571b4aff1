package jp.co.velbemex.android.elenotehd.contents.container;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListDataViewTest {

    /** The first TextView in the row, depth first. */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void eachRowFillsItsItemLayoutOnceAndShowsItsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        List<ListData> rows = new ArrayList<ListData>();
        TodoData todo = new TodoData();
        todo.setTitle("Row");
        rows.add(todo);
        ExpTodoData expTodo = new ExpTodoData();
        expTodo.setTitle("Row");
        rows.add(expTodo);
        TextMemoData text = new TextMemoData();
        text.setTitle("Row");
        rows.add(text);
        ExpTextMemoData expText = new ExpTextMemoData();
        expText.setTitle("Row");
        rows.add(expText);
        VoiceMemoData voice = new VoiceMemoData();
        voice.setTitle("Row");
        rows.add(voice);
        ExpVoiceMemoData expVoice = new ExpVoiceMemoData();
        expVoice.setTitle("Row");
        rows.add(expVoice);
        PhotoMemoData photo = new PhotoMemoData();
        photo.setTitle("Row");
        photo.setPath("/sdcard/VELBEMEX/PHOTO/a.jpg");
        rows.add(photo);
        ExpPhotoMemoData expPhoto = new ExpPhotoMemoData();
        expPhoto.setTitle("Row");
        expPhoto.setPath("/sdcard/VELBEMEX/PHOTO/a.jpg");
        rows.add(expPhoto);
        RestoreData restore = new RestoreData();
        restore.setName("Row");
        restore.setPath(context.getFilesDir().getPath());
        rows.add(restore);

        for (ListData row : rows) {
            LinearLayout cell = new LinearLayout(context);
            row.setView(LayoutInflater.from(context), cell);
            row.setView(LayoutInflater.from(context), cell);
            assertEquals(row.getClass().getSimpleName(), 1, cell.getChildCount());
            assertEquals(row.getClass().getSimpleName(), "Row", firstText(cell).getText().toString());
        }
    }
}
