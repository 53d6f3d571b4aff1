package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.contents.TextMemoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoGroupAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;
import jp.co.velbemex.android.elenotehd.hd.ActivityInterface;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.DetailsSchedule;
import jp.co.velbemex.android.elenotehd.hd.contents.ExpVoiceListActivity;
import jp.co.velbemex.android.elenotehd.listener.SetDateClickListener;
import jp.co.velbemex.android.elenotehd.util.BitmapProcessing;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

/**
 * One object serves as long-click, click, touch and dialog-click listener at once; onClick(View)
 * picks its action from resource ids looked up by name, and onClick(DialogInterface, int) from the
 * index chosen in the source dialog.
 */
public class DragDropListView implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener, DialogInterface.OnClickListener
{
    private static final String TAG = DragDropListView.class.getSimpleName();

    // 画面情報：情報(Drag&Drop)エリアの高さ
    private final int INFORMATION_HEIGHT = 69;

    // 画面情報：情報(Drag&Drop)の項目の最大数
    private final int INFORMATION_MAXCNT = 20;

    // アクティビティ
    private final Context mContext;
    /**
     * Used for the inflater and for every getIdentifier lookup of layouts, ids and drawables by
     * name, so those resources come from this context's package; mContext is used instead for
     * strings, system services, content resolver, databases and starting activities.
     */
    private Context mResourceContext;

    // ピクセル単位でY座標と項目の座標位置の差
    private int sa;
    // 項目の移動単位となる数値
    private int cnt;
    // ドラッグアンドドロップ時のY座標位置
    private float mY;
    // ドラッグアンドドロップ前のIndexを記憶
    private int selectIndex;

    // 表示されているLinearLayout情報を記憶
    private LinearLayout infoLayoutMain;

    // ドラッグ中の項目のLinearLayout情報を記憶
    private LinearLayout infoLayoutNow;

    // ScrollViewを記憶
    private ScrollView scroll;
    // LongPressをした時のY座標位置
    private int startScrollY;
    // キャンセルしたときのY座標位置
    private final int endScrollY = 0;
    // インフォメーションのドラッグ開始時のX座標位置
    private float mX;
    // インフォメーションの番号を管理
    private List<Integer> infoNo = new ArrayList<Integer>();

    /**
     * True by default from the constructor; when true, deletes and pastes are written to the
     * Information table at once, and when false, removed ids are only collected in
     * informationDeleteIdList for the caller to apply.
     */
    private boolean planViewFlg;

    /**
     * Content URI of each row, at the same index as the children of infoLayoutMain; path segment 0
     * names the memo kind and segment 1 is parsed as the row id, so a URI with path /textmemo/12
     * gives kind textmemo and id 12.
     */
    private List<String> jumpUriList; // uriを保存

    /**
     * Title of each row, read at mIndex when a photo or voice rename is prepared; it may be null
     * until a setter or the first paste creates it.
     */
    private List<String> jumpTitleList; // titleを保存

    /**
     * The _id in the Information table of each row, at the same index as jumpUriList; insertInfoDB
     * replaces an entry with a freshly inserted id when its update matched no row.
     */
    private List<Integer> informationIdList = new ArrayList<Integer>();
    /**
     * Ids of removed rows, collected only when planViewFlg is false; setInformationDeleteIdList
     * can make this the caller's own list so the additions are visible there.
     */
    private List<Integer> informationDeleteIdList = new ArrayList<Integer>();

    /**
     * Id of the schedule entry the rows belong to; stored as _myRowId, passed to the clipboard
     * checks and sent in the add message bundle.
     */
    private int event_id;

    /**
     * Compared with "google" and "local" to choose a default save_name when none was set; it must
     * be set before a delete or paste, since those paths call equals on it.
     */
    private String save_place;
    /**
     * Written to the _myName column; starts as "" and becomes "CalendarGoogle" or "Calendar" on
     * the first delete or paste when save_place matches.
     */
    private String save_name;

    /**
     * Action combined with the content item MIME type when querying activities that can supply an
     * item.
     */
    private String intentAction;

    /**
     * Hidden by infoAddButtonVisible once INFORMATION_MAXCNT rows exist and shown again by each
     * delete path and by infoAllClear.
     */
    private ImageButton infoAddButton;
    /**
     * Shown only while sctFlg marks a selected row; setPreviewLayout hides it when nothing is
     * selected.
     */
    private ImageButton mDeleteBtm;
    /**
     * Shown when a row is selected; setInfoEditButton hides it at first and the preview delete
     * hides it again.
     */
    private ImageButton mEditBtm;

    /**
     * Activities found in onClick(View) for the add action; onClick(DialogInterface, int) reads
     * the entry at the chosen index, so dialog items must be in this list's order.
     */
    private List<ResolveInfo> list = new ArrayList<ResolveInfo>();

    /**
     * Values of a content URI's first path segment, compared in infoSelectExecute and
     * addInformationData to choose how an item is shown.
     */
    private static final String TODOMEMO = "todo";
    private static final String VOICEMEMO = "voicememo";
    private static final String TEXTMEMO = "textmemo";
    private static final String PHOTOMEMO = "photomemo";

    private Intent retIntent;
    private ResultValueManager manager = new ResultValueManager();
    int count = 0;
    /**
     * Index of the row last selected in infoSelectExecute; the edit button, preview delete and
     * both rename dialogs act on the row now at this index.
     */
    private int mIndex;
    /**
     * File of the selected item from the provider's filename column, or "" when it had none;
     * createMediaPlayer and the photo rename read it.
     */
    private String mFilePath;
    /**
     * True while a row is selected and previewed; it gates the preview edit action and the delete
     * dialog and is cleared after any delete.
     */
    private boolean sctFlg = false;

    /**
     * Helpers and DAOs are recreated for each operation and each db is closed in its finally
     * block, so no open database is kept between calls.
     */
    private ContentDBHelper dbHelper;
    private SQLiteDatabase db;
    private PhotoMemoDAO mPhotoMemoDAO;
    private VoiceMemoDAO mDataDAO;
    private VoiceMemoDAO mVoiceMemoDAO;
    private TextMemoDAO mTextMemoDAO;
    private static final int THUM_WIDTH = 400;
    private static final int THUM_HEIGHT = 150;
    /**
     * Container for the inline preview; while it is null, each memo kind starts an external
     * viewer, list or editor activity instead.
     */
    private LinearLayout mPreviewLayout;
    /**
     * Static, so all instances share one player; createMediaPlayer, stopVoiceMemo and the play
     * button release and replace it.
     */
    private static MediaPlayer mp;
    private TodoDAO dao;

    private TodoData data;

    /**
     * Marker searched in a photo path in createPhotoView; the text from its index plus 6 onward is
     * copied into prot.
     */
    private static final String TRIMMING = "/PHOTO/";

    /**
     * Thumbnail now in the photo preview; it is recycled before the next one is loaded, so at most
     * one is held here.
     */
    private Bitmap images;
    private TextView info_text_preview;

    /**
     * Single-line editor made by onClick(View) for a photo or voice rename and placed into the
     * dialog by infoEditPhotoExecute or infoEditVoiceExecute, so that click must come first.
     */
    private EditText changeEt;
    private static final int PHOTO_ICON_WEIGH_SIZE = 42;
    private static final int PHOTO_ICON_HEIGHT_SIZE = 42;
    private int sctMemoKind;
    private View voiceView;
    private ImageButton start;
    /**
     * Static last seek position in milliseconds, recorded only while canSeek is true; the play
     * button resumes from it when it is not 0, and stopVoiceMemo resets it.
     */
    private static int seekPlace;
    private TextView remain_time_tv, play_time_tv;
    /**
     * 1 means stopped, in which case the next touch on the play button releases the player and an
     * up event builds and starts a new one; voiceMemoPlay sets 0.
     */
    private int stopFlag;
    /**
     * Recording length in seconds, parsed from the memo's time text, from which onSeekChanged
     * computes the remaining time.
     */
    private int recTime;
    private String strRetTime;
    /**
     * Voice memo row filled by getVoiceInfo; its path and time feed the player and labels.
     */
    private VoiceMemoData myRecord;
    private SeekBar seekBar;
    private EditText titleEdit;
    private EditText contentEdit;
    private Spinner groupSpinner;
    private Spinner statusSpinner;
    private RatingBar priorityBar;
    private Button contractDateButton;
    private Button executionDateButton;
    private TodoGroupAdapter groupAdapter;
    private TodoGroupDAO groupDAO;
    private List<TodoGroup> groupList;
    /**
     * Milliseconds SeekThread sleeps between ticks, so the time labels refresh about twice a
     * second during playback.
     */
    private static final int THREAD_VALUE = 500;

    /**
     * resourceContext supplies the inflater and the resources looked up by name; the layouts,
     * lists, scroll view and buttons are not set here, so the setters must be called first.
     */
    public DragDropListView(final Context context, final Context resourceContext)
    {
        mContext = context;
        mResourceContext = resourceContext;
        sa = 0;
        cnt = 0;
        mY = 0;
        selectIndex = 0;
        startScrollY = 0;

        // Default makes deletes and pastes write to the database at once.
        this.planViewFlg = true;
        this.inflater = LayoutInflater.from(resourceContext);
        this.information = new InformationClipboard(context);
        // Empty so the delete and paste paths can choose a default from save_place.
        this.save_name = "";
        // Dsi is already assigned here, since instance field initializers run before the
        // constructor body regardless of where they appear in the class.
        this.mDS = Dsi.getmDS();
    }

    /**
     * Clipboard helper that reports whether a URI still has data, whether a copied item exists,
     * and stores pasted links for an event.
     */
    private final InformationClipboard information;

    /**
     * Set on the dragged row by startDrag; it consumes only a null event and returns false
     * otherwise, so touches pass on to other listeners.
     */
    public boolean onTouch(final View v, final MotionEvent event)
    {
        if (event == null)
        {
            return true;
        }
        return false;
    }

    // スクロール処理
    public final void scrollHandan(final int cursorNow)
    {
        // 基準となるカーソルの表示座標位置を計算
        final int[] scrollNow = new int[2];
        infoLayoutMain.getLocationOnScreen(scrollNow);
        final int top = scroll.getTop();
        final int bottom = scroll.getBottom();
        // A cursor within 30 px of the scroll view's top or bottom edge scrolls it 5 px toward
        // that edge per call; with top 100, any cursorNow up to 130 scrolls up.
        if (cursorNow <= top + 30)
        {
            int posY = scroll.getScrollY() - 5;
            // Only the upward direction is clamped here, so the target never goes below 0.
            if (posY < 0)
            {
                posY = 0;
            }
            scroll.smoothScrollTo(0, posY);
        }
        else if (cursorNow >= bottom - 30)
        {
            final int posY = scroll.getScrollY() + 5;
            scroll.smoothScrollTo(0, posY);
        }
    }

    // ドラッグアンドドロップのアニメーション処理
    public void handan()
    {
        // Turns the drag offset sa plus the scroll distance since startDrag into a row count cnt;
        // a positive sa moves up (cnt negative), any other value moves down. With sa 140 and no
        // scroll, 140/69 gives 2, so cnt is -2 and the row at 5 moves to 3; with sa -100, cnt is
        // 1.
        int scrollPos = startScrollY - endScrollY;
        if (scrollPos < 0)
        {
            scrollPos = scrollPos * -1;
        }
        if (sa > 0)
        {
            sa = sa + scrollPos;
            cnt = sa / INFORMATION_HEIGHT;
            cnt = cnt * -1;
        }
        else
        {
            sa = sa * -1;
            sa = sa + scrollPos;
            cnt = sa / INFORMATION_HEIGHT;
        }
        // The move happens only when selectIndex+cnt lies within 0 to childCount-1; with
        // selectIndex 1 and cnt -3 nothing changes, in the layout or the lists.
        if ((infoLayoutMain.getChildCount() > selectIndex + cnt) && (selectIndex + cnt >= 0))
        {
            // 移動するViewを削除する
            final LinearLayout scrollLayout = (LinearLayout) infoLayoutMain.getChildAt(selectIndex);
            // The row is removed before it is inserted at selectIndex+cnt, so that index is
            // already its final position among the remaining rows.
            infoLayoutMain.removeViewAt(selectIndex);
            infoLayoutMain.invalidate();

            // infoNoをリセット
            final int no = infoNo.remove(selectIndex).intValue();
            final String str = jumpUriList.remove(selectIndex);
            final int id = informationIdList.remove(selectIndex).intValue();

            // 移動先に追加する
            infoLayoutMain.addView(scrollLayout, selectIndex + cnt);
            infoLayoutMain.invalidate();

            infoNo.add(selectIndex + cnt, Integer.valueOf(no));
            jumpUriList.add(selectIndex + cnt, str);
            informationIdList.add(selectIndex + cnt, Integer.valueOf(id));
        }
    }

    // ここからドラッグアンドドロップ用メソッド

    private Bitmap mDragBitmap = null;
    private ImageView mDragView = null;
    private WindowManager.LayoutParams mWindowParams = null;

    // ドラッグアンドドロップ開始
    public void startDrag(final MotionEvent ev)
    {
        // ドラッグアンドドロップ部分のイメージの作成
        ImageView v;
        // Needs infoLayoutNow, mX, mY and scroll to be set; it captures the row from its drawing
        // cache, shows the image in a floating translucent window and records the scroll position
        // that handan later adds.
        final View view = infoLayoutNow;

        // LinearLayoutを読み込む
        mDragBitmap = infoLayoutNow.getDrawingCache();
        // 読み込んだデータを描画
        final Canvas canvas = new Canvas();
        // Drawing the row onto its own cache bitmap refreshes the captured image with the row's
        // current look.
        canvas.setBitmap(mDragBitmap);
        view.draw(canvas);
        // リスナーを設定
        infoLayoutNow.setOnTouchListener(this);
        // Built only on the first drag; later drags reuse these params, including the x and y
        // taken from mX and mY then.
        if (mWindowParams == null)
        {
            mWindowParams = new WindowManager.LayoutParams();
            mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
            mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // FLAG_NOT_FOCUSABLE は必須項目(他のビューのタッチイベントを横取りさせない)
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mWindowParams.format = PixelFormat.TRANSLUCENT;
            mWindowParams.windowAnimations = 0;
            mWindowParams.x = (int) mX;
            mWindowParams.y = (int) mY;
        }
        // ドラッグアンドドロップ時に表示される画像イメージ
        v = new ImageView(mResourceContext);
        // Alpha 196 of 255 gives a mostly opaque white background behind the captured row.
        v.setBackgroundColor(Color.argb(196, 255, 255, 255));// 設定された色
        v.setImageBitmap(mDragBitmap);

        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Removes the previous floating image first so this object keeps at most one overlay
        // window added.
        if (mDragView != null)
        {
            wm.removeView(mDragView);
        }
        wm.addView(v, mWindowParams);
        // Kept so the next startDrag can remove this overlay from the window manager.
        mDragView = v;
        // ドラッグ開始時のスクロール位置を記憶
        startScrollY = scroll.getScrollY();
    }

    private WindowManager wm;

    // ロングクリック
    @Override
    public final boolean onLongClick(final View v)
    {
        // A long press on the drag icon returns false, leaving it unconsumed; on the title it asks
        // the shared handler to act, and any other view is consumed with no action.
        final View view = v;
        final int infoDragIconId = mResourceContext.getResources().getIdentifier("infoDragIcon", "id",
                mResourceContext.getPackageName());
        final int infoTextViewId = mResourceContext.getResources().getIdentifier("infoTextView", "id",
                mResourceContext.getPackageName());

        if (v.getId() != infoDragIconId)
        {
            if (v.getId() == infoTextViewId)
            {
                LogWriter.d(TAG, "DragDropList LongClick: ");
                // Without an inline preview layout the title long press does nothing and is not
                // consumed.
                if (mPreviewLayout == null)
                {
                    return false;
                }

                final Message msg = new Message();
                final Bundle bundle = new Bundle();
                // The id tells the receiver of the shared handler which action to run; the view
                // and this listener are handed to the activity interface before the send, so they
                // are in place when the queued message is handled.
                bundle.putInt("id", 9);
                msg.setData(bundle);
                LogWriter.d(TAG, "DragDropList LongClick: "+Dsi.getHandler());
               
                this.Dsi.getActivityInterface().setSelectExecuteView(view);
                this.Dsi.getActivityInterface().setDropListener(this);
                this.Dsi.getHandler().sendMessage(msg);
            }
            return true;
        }

        return false;
    }

    // 情報(Drag&Drop)削除を実行する
    public void infoDeleteExecute(final View view)
    {
        // 文言：警告
        final String title = mContext.getString(R.string.INFORMATION);
        // 文言：削除メッセージ
        final String message = mContext.getString(R.string.DeleteMessage);
        // 文言：はい
        final String strYes = mContext.getString(R.string.yes);
        // 文言：いいえ
        final String strNo = mContext.getString(R.string.no);

        // The dialog is built on the shared activity context, and nothing changes until yes is
        // pressed; no just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.Dsi.getActivityContext()).setTitle(title).setMessage(message).setPositiveButton(strYes,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        mPreviewLayout.removeAllViews();
                        // ドラッグ＆ドロップエリアから対象の情報エリアを削除
                        final int index = infoLayoutMain.indexOfChild((View) view.getParent().getParent()); // リストから削除
                        infoLayoutMain.removeViewAt(index);
                        infoLayoutMain.invalidate(); //
                        // URIを削除
                        infoNo.remove(index);
                        jumpUriList.remove(index);
                        if (infoAddButton != null)
                        {
                            infoAddButton.setVisibility(View.VISIBLE);
                        }

                        // With planViewFlg the DB row is deleted and all remaining rows are
                        // rewritten so _orderNo runs 1..n again; otherwise the id is queued in
                        // informationDeleteIdList for the caller.
                        if (planViewFlg)
                        {
                            deleteInformationData((Integer) (informationIdList.remove(index)).intValue());// Delete

                            // Picks the default column name from save_place when none was set
                            // before the rewrite.
                            if (save_name.equals("") && (save_place.equals("google")))
                            {
                                save_name = "CalendarGoogle";
                            }
                            else if (save_name.equals("") && (save_place.equals("local")))
                            {
                                save_name = "Calendar";

                            }
                            /* Update処理 */
                            insertInfoDB(event_id, save_name, false);
                        }
                        else
                        {
                            final int information_id = informationIdList.remove(index).intValue();
                            informationDeleteIdList.add(Integer.valueOf(information_id));
                        }

                        // When the last row is removed, both this list and the monthly view are
                        // reloaded.
                        if (infoNo.size() == 0)
                        {
                            final Message msg = new Message();
                            reloadviewhandler.sendMessage(msg);
                            Dsi.getmMCF().reloadMonthlyView();
                        }

                        sctFlg = false;
                        Toast.makeText(mContext, mContext.getString(R.string.DeleteOkMessage), Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(strNo, null);
        builder.show();
    }

    // 情報(Drag&Drop)選択時に実行
    public void infoSelectExecute(final View v)
    {
        final ContentResolver cr = mContext.getContentResolver();
        // Highlights the tapped row, then either opens another app's interview or introduction
        // screen for matching URIs, or looks up the item's file and builds the preview for its
        // kind.
        final int index = infoLayoutMain.indexOfChild((View) v.getParent().getParent());

        // When the URI's data no longer exists only a toast is shown, and the highlight and
        // selection stay as they were.
        if (information.isExistData(jumpUriList.get(index)))
        {
            // Clears every row's highlight, looping over infoNo's size, so infoNo needs one entry
            // per layout child.
            for (int i = 0; i < infoNo.size(); i++)
            {
                infoLayoutMain.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }
            // 選択
            final int ce_expansion_activeId = mResourceContext.getResources().getIdentifier("ce_expansion_active", "drawable",
                    mResourceContext.getPackageName());
            infoLayoutMain.getChildAt(index).setBackgroundDrawable(mResourceContext.getResources().getDrawable(ce_expansion_activeId));

            Cursor cursor = null;
            // 就活情報共有の画像処理
            final Intent intent = new Intent();
            if (jumpUriList.get(index).indexOf("interview") != -1)
            {
                intent.setClassName("jp.co.velbemex.android.shukatsu", "jp.co.velbemex.android.shukatsu.CompanyInterviewSeat");
                // DB_ROW carries the text after the last '/' of the URI, so a URI ending in /7
                // sends "7"; the result comes back with request code 4.
                intent.putExtra("DB_ROW", jumpUriList.get(index).substring(jumpUriList.get(index).lastIndexOf("/") + 1));
                ((Activity) mContext).startActivityForResult(intent, 4);
            }
            else if (jumpUriList.get(index).indexOf("introduction") != -1)
            {
                intent.setClassName("jp.co.velbemex.android.shukatsu", "jp.co.velbemex.android.shukatsu.CompanyIntroductionSeat");
                intent.putExtra("DB_ROW", jumpUriList.get(index).substring(jumpUriList.get(index).lastIndexOf("/") + 1));
                ((Activity) mContext).startActivityForResult(intent, 4);
            }
            else
            {

                // The file path comes from the provider's filename column when the query returns a
                // row that has it; otherwise it stays "" and the preview builders look it up
                // themselves.
                cursor = cr.query(Uri.parse(jumpUriList.get(index)), null, null, null, null);
                String filePath = "";
                if (null != cursor)
                {
                    if (cursor.moveToNext())
                    {
                        if (cursor.getColumnIndex("filename") != -1)
                        {
                            filePath = cursor.getString(cursor.getColumnIndex("filename"));
                        }
                    }

                    cursor.close();
                }
                // A named file that no longer exists stops here, with no preview and the previous
                // selection left unchanged.
                if (!(filePath.equals("")))
                {
                    if (!DirectoryChecker.isExistsFile(filePath))
                    {
                        LogWriter.d(TAG, "DragDrop NotComplete View");
                        return;
                    }
                }

                // Path segment 0 chooses the preview, e.g. photomemo for a URI whose path is
                // /photomemo/12.
                final String info_str = Uri.parse(jumpUriList.get(index)).getPathSegments().get(0);
                LogWriter.d(TAG, "##infoSelectExecute Uri str = " + info_str);
                // Selection state is saved before the preview is built so the edit and delete
                // buttons act on this row.
                mIndex = index;
                mFilePath = filePath;
                sctFlg = true;
                if (mEditBtm != null)
                {
                    mEditBtm.setVisibility(View.VISIBLE);
                }
                if (mDeleteBtm != null)
                {
                    mDeleteBtm.setVisibility(View.VISIBLE);
                }
                // A kind not listed below builds no preview but still leaves the row selected with
                // the buttons shown.
                if (info_str.equals(TODOMEMO))
                {

                    createTodoMemoPreview(filePath, index);

                    sctMemoKind = 0;

                }
                else if (info_str.equals(TEXTMEMO))
                {

                    createTextMemoPreview(filePath, index);
                    sctMemoKind = 1;
                }
                else if (info_str.equals(PHOTOMEMO))
                {

                    createPhotoView(filePath, index);
                    sctMemoKind = 2;
                }
                else if (info_str.equals(VOICEMEMO))
                {
                    createVoicePreview(filePath, index);
                    sctMemoKind = 3;
                }

            }
        }
        else
        {

            Toast.makeText(mContext, mContext.getResources().getString(R.string.jumpErrorMessage), Toast.LENGTH_SHORT).show();
        }

    }

    private void createVoicePreview(final String filePath, final int index)
    {
        // Without an inline preview layout the voice list activity is opened instead of a player.
        if (mPreviewLayout == null)
        {
            final Intent intent = new Intent(mContext, ExpVoiceListActivity.class);
            mContext.startActivity(intent);
        }
        else
        {
            mPreviewLayout.removeAllViews();
            // LinearLayoutを作成
            final LinearLayout seeklayout = new LinearLayout(mResourceContext);
            // LayoutParamsを作成.
            final LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // LayoutParamsをViewGroupに追加
            seeklayout.setLayoutParams(llparam);
            // layoutの方向を設定
            seeklayout.setOrientation(LinearLayout.VERTICAL);

            int voice_preview_layoutId = mResourceContext.getResources().getIdentifier("voice_preview_layout", "layout",
                    mResourceContext.getPackageName());
            // Player layout and its views are found by name in the resource context's package.
            voiceView = inflater.inflate(voice_preview_layoutId, null);

            int voice_player_btnId = mResourceContext.getResources().getIdentifier("voice_player_btn", "id",
                    mResourceContext.getPackageName());
            int voice_seekBarId = mResourceContext.getResources().getIdentifier("voice_seekBar", "id",
                    mResourceContext.getPackageName());
            int voice_playtime_textId = mResourceContext.getResources().getIdentifier("voice_playtime_text", "id",
                    mResourceContext.getPackageName());
            int voice_lasttime_textId = mResourceContext.getResources().getIdentifier("voice_lasttime_text", "id",
                    mResourceContext.getPackageName());
            start = (ImageButton) voiceView.findViewById(voice_player_btnId);
            // One touch listener handles both play and stop on the same button.
            start.setOnTouchListener(new stopBtn());
            seekBar = (SeekBar) voiceView.findViewById(voice_seekBarId);
            play_time_tv = (TextView) voiceView.findViewById(voice_playtime_textId);
            remain_time_tv = (TextView) voiceView.findViewById(voice_lasttime_textId);
            start.setBackgroundColor(Color.TRANSPARENT);
            int ex_voice_playId = mResourceContext.getResources().getIdentifier("ex_voice_play", "drawable",
                    mResourceContext.getPackageName());
            start.setImageResource(ex_voice_playId);
            play_time_tv.setText("00.00");
            seeklayout.addView(voiceView);
            mPreviewLayout.addView(seeklayout);
            // getVoiceInfo fills myRecord, whose time is shown below; the player itself uses
            // mFilePath from the selection.
            getVoiceInfo(index);

            // Marks stopped, so the first touch on the button releases the player prepared below
            // and the up event starts a new one from myRecord's path.
            stopFlag = 1;
            setMediaPlayer();
            remain_time_tv.setText("-" + myRecord.getTime());
        }
    }

    private void getVoiceInfo(final int index)
    {
        // Loads the voice row whose id is path segment 1 of the URI into myRecord; an exception
        // leaves myRecord as it was, and the database is closed either way.
        dbHelper = new ContentDBHelper(mContext);
        db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            mDataDAO = new VoiceMemoDAO(db);
            // Segment 1 must be numeric; parseInt throws otherwise, and the catch below absorbs
            // it.
            final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
            final VoiceTitles mVoicememo = mDataDAO.findById(rowID);
            myRecord = new VoiceMemoData();
            myRecord.setTitle(mVoicememo.getTitlename());
            myRecord.setPath(mVoicememo.getFilename());
            myRecord.setRowid(mVoicememo.getRowid());
            myRecord.setTime(mVoicememo.getRecordtime());

        }
        catch (final Exception e)
        {

        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    private void setMediaPlayer()
    {

        // Builds and prepares the player from mFilePath, wires its listeners, sizes the seek bar
        // to the duration, and replaces the seek thread.
        createMediaPlayer();

        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {

            public void onBufferingUpdate(final MediaPlayer mediaplayer, final int i)
            {
            }

        });

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {

            // Releases and rebuilds the player; returning false makes MediaPlayer call the
            // completion listener as well.
            public boolean onError(final MediaPlayer mediaplayer, final int i, final int j)
            {
                mp.release();
                createMediaPlayer();
                return false;
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            // Restores the play icon and calls stopVoiceMemo, which rebuilds the player from the
            // same file ready for another play.
            public void onCompletion(final MediaPlayer mediaplayer)
            {

                start.setVisibility(View.VISIBLE);
                final int ex_voice_playId = mResourceContext.getResources().getIdentifier("ex_voice_play", "drawable",
                        mResourceContext.getPackageName());
                start.setImageResource(ex_voice_playId);
                start.setEnabled(true);
                stopVoiceMemo();
                stopFlag = 1;
            }

        });

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            // Seeking is allowed only after the player reports being prepared.
            public void onPrepared(final MediaPlayer mediaplayer)
            {
                canSeek = true;
            }
        });

        // The seek bar's range is in milliseconds, the same unit as getCurrentPosition and seekTo.
        seekBar.setMax(mp.getDuration());
        LogWriter.d(TAG, "seekBar1: " + mp.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            public void onStopTrackingTouch(final SeekBar seekbar)
            {
            }

            public void onStartTrackingTouch(final SeekBar seekbar)
            {
            }

            public void onProgressChanged(final SeekBar seekbar, final int i, final boolean flag)
            {
                // Records the position only while seeking is allowed; user drags (flag true) also
                // move the player.
                if (canSeek)
                {
                    seekPlace = i;
                }
                if (flag && canSeek)
                {

                    mp.seekTo(i);

                }

            }
        });
        // Interrupting makes the old thread's sleep or wait throw, which ends its run; a new
        // thread then starts for this player.
        seekThread.interrupt();
        seekThread = new SeekThread();
        seekThread.start();
    }

    private void createMediaPlayer()
    {
        // Does nothing when the file is absent, leaving mp as it was.
        final File file = new File(mFilePath);

        if (file.exists())
        {
            try
            {
                // The shared player is released before it is replaced.
                if (mp != null)
                {
                    mp.release();
                }
                mp = new MediaPlayer();
                mp.setDataSource(mFilePath);
                // prepare is synchronous, so getDuration is usable as soon as this returns; a
                // failure is only printed.
                mp.prepare();
            }
            catch (final Exception e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * Set by the prepared listener and cleared by stopVoiceMemo; gates seek bar tracking and user
     * seeks.
     */
    private boolean canSeek = false;

    private class stopBtn implements View.OnTouchListener
    {

        /**
         * Returns true so the button consumes every touch event.
         */
        public boolean onTouch(final View view, final MotionEvent motionevent)
        {
            // In the stopped state any touch, down or up, first releases and drops the player.
            if (stopFlag == 1)
            {
                if (mp != null)
                {
                    mp.release();
                }
                mp = null;
            }
            if (motionevent.getAction() != MotionEvent.ACTION_DOWN)
            {
                if (motionevent.getAction() == MotionEvent.ACTION_UP)
                {
                    // A null player means stopped: it is rebuilt from myRecord's path, resumed at
                    // seekPlace and started; otherwise the up event stops playback.
                    if (mp == null)
                    {
                        mFilePath = myRecord.getPath();
                        remain_time_tv.setText("-" + myRecord.getTime());
                        // The remaining-time text minus its leading '-' gives recTime, so "-02:05"
                        // gives 125.
                        recTime = getSeconds(remain_time_tv.getText().toString().substring(1));
                        setMediaPlayer();
                        if (seekPlace != 0)
                        {
                            mp.seekTo(seekPlace);
                        }
                        voiceMemoPlay();
                        seekBar.setEnabled(true);
                    }
                    else
                    {
                        stopVoiceMemo();
                        stopFlag = 1;
                    }
                }
            }
            return true;
        }
    }

    public final void stopVoiceMemo()
    {
        try
        {
            // Resets the button and seek state, stops and releases the player, wakes SeekThread so
            // it posts one more update, and builds a fresh player with setMediaPlayer; any
            // exception is only printed.
            start.setVisibility(View.VISIBLE);
            final int ex_voice_playId = mResourceContext.getResources().getIdentifier("ex_voice_play", "drawable",
                    mResourceContext.getPackageName());
            start.setImageResource(ex_voice_playId);
            start.setEnabled(true);
            canSeek = false;

            seekPlace = 0;
            mp.stop();
            mp.release();
            // notify needs this object's monitor; it wakes SeekThread, which waits on the same
            // object.
            synchronized (this)
            {
                notify();
            }

            setMediaPlayer();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * "1:02:03" gives 3723 and "02:05" gives 125. A
     * string without ':' throws, and negative totals are clamped to 0.
     */
    public final int getSeconds(final String time)
    {
        String[] cnt;
        int hour;
        int minute;
        int second;
        int seconds;
        cnt = time.split(":");

        // Three or more parts are read as hours, minutes and seconds, ignoring parts after the
        // third; fewer are read as minutes and seconds.
        if (cnt.length > 2)
        {
            hour = Integer.parseInt(cnt[0]);
            minute = Integer.parseInt(cnt[1]);
            second = Integer.parseInt(cnt[2]);
            seconds = (hour * 60 * 60) + (minute * 60) + second;
        }
        else
        {
            minute = Integer.parseInt(cnt[0]);
            second = Integer.parseInt(cnt[1]);
            seconds = (minute * 60) + second;

        }
        if (seconds < 0)
        {
            seconds = 0;
        }
        return seconds;

    }

    /**
     * Created with this object, but only setMediaPlayer starts one, after interrupting the
     * previous thread.
     */
    private Thread seekThread = new SeekThread();

    private class SeekThread extends Thread
    {

        /**
         * 再生位置の表示を定期的に更新し、停止中は通知を待つ
         */
        @Override
        public void run()
        {

            // Each tick posts onSeekChanged to the front of the handler queue; when a player
            // exists but is not playing, it then blocks on this object's monitor until
            // voiceMemoPlay or stopVoiceMemo calls notify.
            try
            {
                while (true)
                {

                    seekhandler.postAtFrontOfQueue(onSeekChanged);

                    if (mp != null)
                    {
                        if (!mp.isPlaying())
                        {
                            synchronized (DragDropListView.this)
                            {
                                LogWriter.d(TAG, "SeekThread");
                                // wait releases the monitor while blocked, so notify from the UI
                                // thread can take it.
                                DragDropListView.this.wait();
                            }

                        }
                    }

                    // An interrupt, from setMediaPlayer, usually arrives in this sleep or in wait;
                    // the catch below then ends run, as the loop has no other exit.
                    Thread.sleep(THREAD_VALUE);
                }
            }
            catch (final Exception e)
            {

            }
        }

    }

    public final void voiceMemoPlay()
    {

        // Pauses when playing, otherwise starts and wakes SeekThread; both branches show the stop
        // icon, and nothing happens when the file is missing.
        final File file = new File(mFilePath);
        stopFlag = 0;

        final int ex_voice_stopId = mResourceContext.getResources().getIdentifier("ex_voice_stop", "drawable",
                mResourceContext.getPackageName());
        if (file.exists())
        {

            if ((mp != null) && mp.isPlaying())
            {
                mp.pause();
                start.setVisibility(View.VISIBLE);
                start.setImageResource(ex_voice_stopId);
            }
            else
            {

                mp.start();
                start.setVisibility(View.VISIBLE);
                start.setImageResource(ex_voice_stopId);
                // Wakes SeekThread from its wait so the progress updates resume.
                synchronized (this)
                {
                    notify();
                }
            }

        }
    }

    /**
     * Bound to the looper of the thread that builds this object, so onSeekChanged runs there and
     * can update the views.
     */
    private final Handler seekhandler = new Handler();

    private final Runnable onSeekChanged = new Runnable()
    {

        // Updates the seek bar, elapsed and remaining labels from the player position in
        // milliseconds; position 65000 with recTime 125 shows 01:05 and -01:00. Any exception,
        // such as a null player, is ignored.
        public void run()
        {
            try
            {
                LogWriter.d(TAG, "SeekThreadRun: " + seekBar);
                seekBar.setProgress(mp.getCurrentPosition());
                play_time_tv.setText(getTime(mp.getCurrentPosition() / 1000));
                strRetTime = getTime(recTime - (mp.getCurrentPosition() / 1000));
                remain_time_tv.setText("-" + strRetTime);
            }
            catch (final Exception e)
            {
                ;
            }
        }

    };

    /**
     * Callers pass seconds (milliseconds divided by 1000); 125 gives "02:05" and 5 gives "00:05".
     * Minutes are not wrapped into hours, so 3723 gives "62:03".
     */
    public final String getTime(final int mill)
    {
        int sec = 0;
        int min = 0;
        String retTime = "";

        sec = mill % 60;
        min = mill / 60;
        if (min < 10)
        {
            retTime = "0" + min + ":";
        }
        else
        {
            retTime = "" + min + ":";
        }

        if (sec < 10)
        {
            retTime = retTime + "0" + sec;
        }
        else
        {
            retTime = retTime + sec;
        }

        return retTime;

    }

    private void createPhotoView(final String the_filePath, final int index)
    {
        // Without a preview layout the photo row is looked up by the URI id and its file opened in
        // a viewer as image/jpeg; otherwise a thumbnail is shown, with the path taken from the row
        // when filePath is empty.
        String filePath = the_filePath;
        dbHelper = new ContentDBHelper(mContext);
        db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            mPhotoMemoDAO = new PhotoMemoDAO(db);
            if (mPreviewLayout == null)
            {
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
                LogWriter.d(TAG, "##createTextMemoPreview rowID = " + rowID);
                final PhotoMemoData photomemo = mPhotoMemoDAO.findById(rowID);
                final String path = photomemo.getPath();
                final File imageDataFileContextMenu = new File(path);
                final Intent intentImageContextMenu = new Intent(Intent.ACTION_VIEW);
                intentImageContextMenu.setDataAndType(Uri.fromFile(imageDataFileContextMenu), "image/jpeg");
                mContext.startActivity(intentImageContextMenu);
            }
            else
            {
                mPreviewLayout.removeAllViews();
                if (filePath.equals(""))
                {
                    final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
                    LogWriter.d(TAG, "##createTextMemoPreview rowID = " + rowID);
                    final PhotoMemoData photomemo = mPhotoMemoDAO.findById(rowID);
                    final String path = photomemo.getPath();
                    filePath = path;
                }

                final int photo_preview_layoutId = mResourceContext.getResources().getIdentifier("photo_preview_layout", "layout",
                        mResourceContext.getPackageName());
                final int photo_previewId = mResourceContext.getResources().getIdentifier("photo_preview", "id",
                        mResourceContext.getPackageName());

                final View imageView = inflater.inflate(photo_preview_layoutId, null);
                info_image_preview = (ImageView) imageView.findViewById(photo_previewId);
                // If the marker is absent, indexOf gives -1, so copying into prot starts at index
                // 5.
                final int prt = filePath.indexOf(TRIMMING) + 6;
                String prot = "";
                for (int i = prt; i < filePath.length(); i++)
                {
                    prot = prot + filePath.charAt(i);
                }

                // The previous thumbnail is recycled before the reference is replaced.
                if ((images != null) && (!(images.isRecycled())))
                {
                    images.recycle();
                }
                images = BitmapProcessing.loadThumbnailBitmap(filePath);
                // A failed load leaves the preview empty, since the layout is added only with a
                // bitmap.
                if (images != null)
                {
                    info_image_preview.setImageBitmap(images);
                    mPreviewLayout.addView(imageView);
                }
            }
        }
        catch (final Exception e)
        {
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

    }

    public static String getSdCardPath()
    {
        // Returns the external storage root as a string.
        final File file = Environment.getExternalStorageDirectory();
        return file.toString();
    }

    /**
     * Built from resourceContext in the constructor, so inflated layouts come from that package.
     */
    private LayoutInflater inflater;

    private ImageView info_image_preview;

    private void createTextMemoPreview(final String filePath, final int index)
    {
        // Without a preview layout the text editor is opened for the row with request code 2;
        // otherwise the memo's file is read into the preview text.
        dbHelper = new ContentDBHelper(mContext);
        db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            mTextMemoDAO = new TextMemoDAO(db);

            if (mPreviewLayout == null)
            {
                final Intent intent = new Intent(mContext, TextMemoEditActivity.class);
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
                final TextTitles titles = mTextMemoDAO.findById(rowID);

                final String path = titles.getFilename();
                intent.putExtra("Title", titles.getTitlename());
                intent.putExtra("rowID", rowID);
                intent.putExtra("Path", path);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
            else
            {
                mPreviewLayout.removeAllViews();

                final int text_preview_layoutId = mResourceContext.getResources().getIdentifier("text_preview_layout", "layout",
                        mResourceContext.getPackageName());
                final int text_previewId = mResourceContext.getResources().getIdentifier("text_preview", "id",
                        mResourceContext.getPackageName());

                final View textView = inflater.inflate(text_preview_layoutId, null);
                info_text_preview = (TextView) textView.findViewById(text_previewId);
                String path;
                // Empty filePath means the provider gave no filename, so the path comes from the
                // text memo row.
                if (filePath.equals(""))
                {
                    final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
                    final TextTitles titles = mTextMemoDAO.findById(rowID);
                    path = titles.getFilename();
                }
                else
                {
                    path = filePath;
                }
                final String text = getText(path);

                info_text_preview.setText(text);
                mPreviewLayout.addView(textView);
            }
        }
        catch (final Exception e)
        {
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

    }

    /**
     * Asks the schedule details object taken from Dsi to rebuild this list, and does nothing when
     * it is null; messages run on the looper of the thread that built this object.
     */
    private final Handler reloadviewhandler = new Handler()
    {

        @Override
        public void handleMessage(final Message msg)
        {
            if (mDS != null)
            {
                mDS.reloadDragDropListView();
            }
        }
    };

    private void createTodoMemoPreview(final String filePath, final int index)
    {
        if (mPreviewLayout == null)
        {
            final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
            LogWriter.d(TAG, "@@@@@@@@@@todoRowId: " + rowID);
            final Intent intent = new Intent(mContext, TodoEditActivity.class);
            intent.putExtra("rowID", rowID);
            ((Activity) mContext).startActivityForResult(intent, 1);
        }
        else
        {
            mPreviewLayout.removeAllViews();
            final int todo_previewId = mResourceContext.getResources().getIdentifier("todo_preview", "layout",
                    mResourceContext.getPackageName());
            final View todoPreviewView = inflater.inflate(todo_previewId, null);
            final int title_editId = mResourceContext.getResources().getIdentifier("title_edit", "id",
                    mResourceContext.getPackageName());
            final int content_editId = mResourceContext.getResources().getIdentifier("content_edit", "id",
                    mResourceContext.getPackageName());
            final int group_spinnerId = mResourceContext.getResources().getIdentifier("group_spinner", "id",
                    mResourceContext.getPackageName());
            final int status_spinnerId = mResourceContext.getResources().getIdentifier("status_spinner", "id",
                    mResourceContext.getPackageName());
            titleEdit = (EditText) todoPreviewView.findViewById(title_editId);
            contentEdit = (EditText) todoPreviewView.findViewById(content_editId);
            groupSpinner = (Spinner) todoPreviewView.findViewById(group_spinnerId);
            statusSpinner = (Spinner) todoPreviewView.findViewById(status_spinnerId);
            final int todo_statusId = mResourceContext.getResources().getIdentifier("todo_status", "array",
                    mResourceContext.getPackageName());
            final int todo_statusLayoutId = mResourceContext.getResources().getIdentifier("todo_status", "layout",
                    mResourceContext.getPackageName());
            final ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter.createFromResource(mResourceContext, todo_statusId,
                    todo_statusLayoutId);
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(statusAdapter);
            final int priority_ratingId = mResourceContext.getResources().getIdentifier("priority_rating", "id",
                    mResourceContext.getPackageName());
            final int contractDateId = mResourceContext.getResources().getIdentifier("contractDate", "id",
                    mResourceContext.getPackageName());
            final int executionDateId = mResourceContext.getResources().getIdentifier("executionDate", "id",
                    mResourceContext.getPackageName());
            priorityBar = (RatingBar) todoPreviewView.findViewById(priority_ratingId);
            contractDateButton = (Button) todoPreviewView.findViewById(contractDateId);
            executionDateButton = (Button) todoPreviewView.findViewById(executionDateId);

            db = null;
            try
            {
                db = (new ContentDBHelper(mContext)).getWritableDatabase();
                dao = new TodoDAO(db, mContext);
                groupDAO = new TodoGroupDAO(db);
                groupList = groupDAO.findAll();
                LogWriter.d(TAG, "createTodoMemoPreview");
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(index)).getPathSegments().get(1));
                LogWriter.d(TAG, "##createTodoMemoPreview rowID = " + rowID);
                final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                int i;
                // グループリストから共有グループを非表示
                if (groupList.size() > 0)
                {
                    // While show_allGroup is true, which is the default, a group whose id equals
                    // the stored allGroupId and which has no sync id is removed from the spinner
                    // list.
                    for (i = 0; i < groupList.size(); i++)
                    {
                        final TodoGroup record = groupList.get(i);
                        if (preference.getBoolean("show_allGroup", true))
                        {
                            LogWriter.d("TodoEditActivity", "TodoEditActivity record.getGroupId--->" + record.getGroupId());
                            LogWriter.d("TodoEditActivity", "TodoEditActivity preference.getAllGroupId--->"
                                    + preference.getLong("allGroupId", (long) -1));
                            if ((record.getGroupId() == preference.getLong("allGroupId", (long) -1)) && TextUtils.isEmpty(record.getSyncId()))
                            {
                                groupList.remove(i);
                                LogWriter.d("TodoEditActivity", "TodoEditActivity  groupList.remove-->" + i);
                            }
                        }
                    }
                }
                // 「なし」グループを先頭に追加
                final TodoGroup noneGroup = new TodoGroup();
                // A "none" group with id 0 is put first, so spinner positions are one past the DAO
                // list's order.
                noneGroup.setGroupId(0);
                noneGroup.setGroupName(mContext.getString(R.string.nothing_group));
                groupList.add(0, noneGroup);
                groupAdapter = new TodoGroupAdapter(mContext, android.R.layout.simple_spinner_item, groupList, groupDAO);
                groupAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                groupSpinner.setAdapter(groupAdapter);
                // システムに登録されている「日付」フォーマットを取得
                final DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
                // One Date instance is reused to format both dates.
                final Date dateInstance = new Date();

                if (rowID != -1)
                {
                    // 既存の登録内容を表示
                    data = dao.findById(rowID);
                    titleEdit.setText(data.getTitle());
                    titleEdit.setEnabled(false);
                    contentEdit.setText(data.getContent());
                    contentEdit.setEnabled(false);
                    priorityBar.setRating(data.getPriority());
                    priorityBar.setEnabled(false);
                    statusSpinner.setSelection(data.getStatus());
                    statusSpinner.setEnabled(false);

                    // 実施期限日
                    Date date = data.getExecutionDate();
                    // A missing date shows the no-date text, but the date listener is still given
                    // today.
                    if (date == null)
                    {
                        date = new Date(System.currentTimeMillis());
                        executionDateButton.setText(mContext.getString(R.string.date_none_text));
                    }
                    // Date's deprecated getters count years from 1900 and months from 0, hence the
                    // +1900 and +1 here and the reverse when setting.
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();
                    executionDateButton.setOnClickListener(new SetDateClickListener(mContext, year, month, day, true));
                    if (data.getExecutionDate() != null)
                    {
                        dateInstance.setYear(year - 1900);
                        dateInstance.setMonth(month - 1);
                        dateInstance.setDate(day);
                        executionDateButton.setText(format.format(dateInstance));
                    }

                    // 契約日
                    date = data.getContractDate();
                    if (date == null)
                    {
                        date = new Date(System.currentTimeMillis());
                        contractDateButton.setText(mContext.getString(R.string.date_none_text));
                    }
                    year = date.getYear() + 1900;
                    month = date.getMonth() + 1;
                    day = date.getDate();
                    contractDateButton.setOnClickListener(new SetDateClickListener(mContext, year, month, day, false));
                    if (data.getContractDate() != null)
                    {
                        dateInstance.setYear(year - 1900);
                        dateInstance.setMonth(month - 1);
                        dateInstance.setDate(day);
                        contractDateButton.setText(format.format(dateInstance));
                    }

                    // グループ
                    for (i = 0; i < groupList.size(); i++)
                    {
                        if (data.getGroupId() == groupList.get(i).getGroupId())
                        {
                            if (TextUtils.isEmpty(data.getList_id()) && TextUtils.isEmpty(groupList.get(i).getSyncId()))
                            {
                                break;
                            }

                            if (!TextUtils.isEmpty(data.getList_id()))
                            {
                                String strList_id = data.getList_id();
                                String strSyncId = groupList.get(i).getSyncId();
                                if (TextUtils.isEmpty(strList_id))
                                {
                                    strList_id = "";
                                }
                                if (TextUtils.isEmpty(strSyncId))
                                {
                                    strSyncId = "";
                                }

                                if (strList_id.equals(strSyncId))
                                {
                                    break;
                                }
                            }
                        }
                    }
                    LogWriter.d("todo", "groupSpinner selection=" + i + " groupId=" + data.getGroupId() + " listId=" + data.getList_id()
                            + " syncId=" + data.getSync_id());
                    groupSpinner.setSelection(i);
                    groupSpinner.setEnabled(false);

                }
                else
                {

                    // 新規登録
                    // 実施期限日：現状日付
                    Date date = new Date(System.currentTimeMillis());
                    int year = date.getYear() + 1900;
                    int month = date.getMonth() + 1;
                    int day = date.getDate();
                    executionDateButton.setOnClickListener(new SetDateClickListener(mContext, year, month, day, true));
                    dateInstance.setYear(year - 1900);
                    dateInstance.setMonth(month - 1);
                    dateInstance.setDate(day);
                    executionDateButton.setText(mContext.getString(R.string.date_none_text));

                    // 契約日：現状日付
                    contractDateButton.setOnClickListener(new SetDateClickListener(mContext, year, month, day, false));
                    contractDateButton.setText(format.format(dateInstance));
                }

                contractDateButton.setEnabled(false);
                executionDateButton.setEnabled(false);
                this.mPreviewLayout.addView(todoPreviewView);

            }
            catch (final Exception e)
            {

            }
            finally
            {
                if (db != null)
                {
                    db.close();
                }
            }
        }

    }

    private Bitmap CreateThumbnailImage(final String filePath)
    {
        // Decodes the whole file at full size, with no sampling.
        final Bitmap images = BitmapFactory.decodeFile(filePath);
        return images;

    }

    public final String getText(final String filePath)
    {
        // Reads the file line by line, ending each line with \n, so "a\r\nb" gives "a\nb\n"; an
        // empty path gives "", and a read error returns what was read so far.
        String line;
        String ret = "";
        if (!(filePath.equals("")))
        {
            try
            {
                final FileReader fr = new FileReader(filePath);
                BufferedReader br = null;
                br = new BufferedReader(fr);
                while ((line = br.readLine()) != null)
                {
                    ret = ret + line + "\n";
                }
                br.close();

            }
            catch (final Exception e)
            {
                LogWriter.d(TAG, e.toString());
            }
        }
        return ret;
    }

    public void onClick(final View v)
    {

        // Copied to a local so the edit branch uses the selection as it was when the click began.
        final int mIndex = this.mIndex;
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        final int infoTextViewId = mResourceContext.getResources().getIdentifier("infoTextView", "id",
                mResourceContext.getPackageName());
        final int nothing_ex_detailsId = mResourceContext.getResources().getIdentifier("nothing_ex_details", "id",
                mResourceContext.getPackageName());

        final int add_non_btnId = mResourceContext.getResources().getIdentifier("add_non_btn", "id", mResourceContext.getPackageName());

        final int preview_edit_btnId = mResourceContext.getResources().getIdentifier("preview_edit_btn", "id",
                mResourceContext.getPackageName());

        if (v.getId() == infoTextViewId)
        {
            infoSelectExecute(v);
        }
        else if ((v.getId() == nothing_ex_detailsId) || (v.getId() == add_non_btnId))
        {
            // 搬入
            final PackageManager manage = mContext.getPackageManager();
            final Intent intent = new Intent();

            intent.setAction(intentAction);
            intent.setType("jp.co.velbemex.android.contents.cursor.item/*");
            // Activities accepting the content item type for intentAction; their labels fill the
            // first four choices, so at least four must be found.
            list = manage.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

            String[] str;
            // When the clipboard holds an item a fifth choice is added; the last loop pass leaves
            // str[4] as the paste label, and onClick(DialogInterface, int) treats any index of 4
            // or more as paste.
            if (!information.isInformationClipboard())
            {
                str = new String[4];

                for (int j = 0; j < 4; j++)
                {
                    str[j] = list.get(j).loadLabel(manage).toString();
                }

            }
            else
            {

                str = new String[5];
                for (int j = 0; j < 4; j++)
                {
                    str[j] = list.get(j).loadLabel(manage).toString();
                    str[j + 1] = mContext.getResources().getString(R.string.ContextMenuPast);
                }
            }

            // Removing dialog 0 lets the activity rebuild it with these items; the message with id
            // 0 carries event_id and the labels.
            this.Dsi.getActivityContext().removeDialog(0);
            this.Dsi.getActivityInterface().setDropListener(this);
            LogWriter.d(TAG, "@@@event_id = " + event_id);
            bundle.putInt("event_id", event_id);
            bundle.putInt("id", 0);

            bundle.putStringArray("Extra str", str);
            msg.setData(bundle);
            this.Dsi.getHandler().sendMessage(msg);

        }

        else if ((v.getId() == preview_edit_btnId) && sctFlg)
        {
            String title;

            switch (sctMemoKind)
            {
            case 0:
                // Todo
                final Intent intent = new Intent(mContext, TodoEditActivity.class);
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(mIndex)).getPathSegments().get(1));
                intent.putExtra("rowID", rowID);
                this.Dsi.getActivityInterface().setStartActivityForResult(intent, 1);
                break;
            case 1:
                // Text

                dbHelper = new ContentDBHelper(mContext);
                db = null;
                try
                {

                    db = dbHelper.getWritableDatabase();
                    mTextMemoDAO = new TextMemoDAO(db);

                    final Intent intent2 = new Intent(mContext, TextMemoEditActivity.class);
                    final int rowID2 = Integer.parseInt(Uri.parse(jumpUriList.get(mIndex)).getPathSegments().get(1));
                    final TextTitles titles = mTextMemoDAO.findById(rowID2);

                    final String path = titles.getFilename();
                    intent2.putExtra("Title", titles.getTitlename());
                    intent2.putExtra("rowID", rowID2);
                    intent2.putExtra("Path", path);
                    this.Dsi.getActivityInterface().setStartActivityForResult(intent2, 1);
                }
                catch (final Exception e)
                {
                }
                finally
                {
                    if (db != null)
                    {
                        db.close();
                    }
                }

                break;
            case 2:
                // Image
                title = jumpTitleList.get(mIndex);
                // Photo and voice renames set up changeEt with the current title and send id 10 or
                // 11; the rename dialog builders then place changeEt in their dialogs.
                changeEt = new EditText(mContext);
                changeEt.setSingleLine();
                changeEt.setText(title);
                changeEt.setTextColor(Color.BLACK);
                bundle.putInt("id", 10);
                msg.setData(bundle);
                this.Dsi.getActivityInterface().setSelectExecuteView(v);
                this.Dsi.getActivityInterface().setDropListener(this);
                this.Dsi.getHandler().sendMessage(msg);
                break;
            case 3:
                // Voice
                title = jumpTitleList.get(mIndex);
                changeEt = new EditText(mContext);
                changeEt.setSingleLine();
                changeEt.setText(title);
                changeEt.setTextColor(Color.BLACK);
                bundle.putInt("id", 11);
                msg.setData(bundle);
                this.Dsi.getActivityInterface().setSelectExecuteView(v);
                this.Dsi.getActivityInterface().setDropListener(this);
                this.Dsi.getHandler().sendMessage(msg);

                break;
            default:
                break;
            }
        }
    }

    public void setHandler(final Handler handler)
    {
        mHandler = handler;
    }

    private Handler mHandler;

    public void setActivityInterface(final ActivityInterface Ainterface)
    {
    }

    public final void onClick(final DialogInterface dialog, final int which)
    {

        // Handles the choice from the source dialog: an index of 4 or more pastes the clipboard
        // item, and lower indexes start the matching activity from list.
        this.Dsi.getActivityContext().removeDialog(0);
        LogWriter.d(TAG, "event_id1 = " + event_id);
        if (which >= 4)
        {
            // クリップボードから
            String uri = information.getInformationUri();
            LogWriter.d(TAG, "uri: " + uri);
            final String title = information.getInformationTitle(uri);
            if (save_name.equals("") && (save_place.equals("google")))
            {
                save_name = "CalendarGoogle";
            }
            else if (save_name.equals("") && (save_place.equals("local")))
            {
                save_name = "Calendar";

            }
            LogWriter.d(TAG, "information uri: " + information.getInformationUri());
            // The clipboard helper decides from uri, event_id and save_name whether the paste goes
            // ahead; otherwise nothing changes.
            if (information.hasNoInformationData(uri, event_id, save_name))
            {
                if (information.isExistData(uri))
                {
                    // jumpUriList is shared through Dsi: a new list is registered there when none
                    // exists, otherwise the stored one is adopted.
                    if (this.Dsi.getJumpUriList() == null)
                    {
                        jumpUriList = new ArrayList<String>();
                        this.Dsi.setJumpUriList(jumpUriList);
                    }
                    else
                    {
                        jumpUriList = this.Dsi.getJumpUriList();

                    }
                    jumpUriList.add(uri);
                    if (jumpTitleList == null)
                    {
                        jumpTitleList = new ArrayList<String>();
                    }
                    jumpTitleList.add(title);
                    // The row id is path segment 1, so a path of /photomemo/12 stores 12.
                    final int rowID = Integer.parseInt(Uri.parse(uri).getPathSegments().get(1));
                    final String id = Integer.toString(rowID);
                    informationIdList.add(Integer.valueOf(Integer.parseInt(id)));

                    if (infoNo == null)
                    {

                        final List<Integer> list = new ArrayList<Integer>();
                        infoNo = list;
                        setInfoNo(list);

                    }
                    // infoNo values are 1-based counts at the time of adding, e.g. 3 when two rows
                    // exist.
                    infoNo.add(Integer.valueOf(infoNo.size() + 1));
                    // The same URI serves as both the icon source and the target.
                    addInformationData(uri, title, uri, "0");
                }
                else
                {
                    Toast.makeText(mContext, R.string.pastErrorMessage, Toast.LENGTH_SHORT).show();

                }
                // Hides the add button once INFORMATION_MAXCNT, 20, rows exist.
                infoAddButtonVisible();
                // 予定表
                if (planViewFlg)
                {
                    // With planViewFlg the link is stored through the clipboard helper and the
                    // list is reloaded.
                    LogWriter.d(TAG, "harituke DB insert: " + save_name);
                    information.insertInformationData(save_name, event_id, uri);
                    LogWriter.d(TAG, "mainLayout null");
                    final Message msg = new Message();
                    reloadviewhandler.sendMessage(msg);
                }
            }
        }
        else
        {
            // 搬入

            final String packageName = list.get(which).activityInfo.packageName;
            // Starts the chosen supplier with infoSize, the current row count, and request code 1.
            final String appPath = list.get(which).activityInfo.name;

            final Intent intent = new Intent();

            intent.putExtra("infoSize", infoNo.size());
            intent.setClassName(packageName, appPath);
            this.Dsi.getActivityInterface().setStartActivityForResult(intent, 1);
        }
    }

    public final void addInformationData(final String iconUri, final String title, final String targetUri, final String infoId)
    {

        // Inflates a row, gives it a 70x70 drag handle with a long-click listener, loads the icon
        // from iconUri, tags the icon with that URI and appends the row to Dsi's main layout.
        final ContentResolver cr = mContext.getContentResolver();

        final int calendar_preview_list_itemId = mResourceContext.getResources().getIdentifier("calendar_preview_list_item", "layout",
                mResourceContext.getPackageName());

        final int InfoLinearId = mResourceContext.getResources().getIdentifier("InfoLinear", "id", mResourceContext.getPackageName());

        final int infoDragIconId = mResourceContext.getResources().getIdentifier("infoDragIcon", "id", mResourceContext.getPackageName());

        final View mainView = inflater.inflate(calendar_preview_list_itemId, null);
        final LinearLayout infoLayout = (LinearLayout) mainView.findViewById(InfoLinearId);

        final LinearLayout dragLayout = (LinearLayout) infoLayout.findViewById(infoDragIconId);
        // Fixed 70x70 pixel handle, independent of screen density.
        dragLayout.setLayoutParams(new LinearLayout.LayoutParams(70, 70));
        dragLayout.setOnLongClickListener(this);

        final int infoImageViewId = mResourceContext.getResources().getIdentifier("infoImageView", "id", mResourceContext.getPackageName());
        final ImageView imageIcon = (ImageView) dragLayout.findViewById(infoImageViewId);

        Bitmap iconbmp;

        final String info_str = Uri.parse(iconUri).getPathSegments().get(0);
        if (info_str.equals(PHOTOMEMO))
        {
            final Bitmap orgbmp = loadBitmapFromContentUri(cr, Uri.parse(iconUri));
            // Photo icons are scaled to 42x42; other kinds use the decoded bitmap as is, and a
            // failed decode gives a null image.
            iconbmp = ThumbnailUtils.extractThumbnail(orgbmp, PHOTO_ICON_WEIGH_SIZE, PHOTO_ICON_HEIGHT_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            if (orgbmp != null)
            {
                orgbmp.recycle();
            }
        }
        else
        {
            iconbmp = loadBitmapFromContentUri(cr, Uri.parse(iconUri));

        }
        imageIcon.setImageBitmap(iconbmp);
        // The tag is what insertInfoDB later saves as _iconUri.
        imageIcon.setTag(iconUri);
        final int infoTextViewId = mResourceContext.getResources().getIdentifier("infoTextView", "id", mResourceContext.getPackageName());
        final TextView tvTitle = (TextView) infoLayout.findViewById(infoTextViewId);
        tvTitle.setOnClickListener(this);
        tvTitle.setOnLongClickListener(this);
        tvTitle.setText(title);

        // When Dsi has no main layout the row is built but not shown, and infoLayoutMain keeps its
        // old value.
        if (this.Dsi.getInfoMainLayout() != null)
        {
            infoLayoutMain = this.Dsi.getInfoMainLayout();

            infoLayoutMain.addView(mainView);

            setInfoNo(infoNo);
            // Drawing cache lets startDrag capture the row as a bitmap.
            mainView.setDrawingCacheEnabled(true);
        }
    }

    public final void insertInfoDB(final int eventId, final String name, final boolean newInfoData)
    {
        LogWriter.d(TAG, "event_id2 = " + event_id);
        LogWriter.d(TAG, "event_id3 = " + eventId);
        // Writes one Information row per shown row with _orderNo i+1, taking the icon URI from
        // each row's image tag; newInfoData true inserts every row, false updates by
        // informationIdList and inserts when no row matched.
        final MainDBHelper dbHelper = new MainDBHelper(mContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final InformationDAO infoDAO = new InformationDAO(db);

        // 予定表ID
        final int _myRowID = eventId;
        // 予定表カラム名
        final String _myName = name;

        final int InfoLinearId = mResourceContext.getResources().getIdentifier("InfoLinear", "id", mResourceContext.getPackageName());
        final int infoImageViewId = mResourceContext.getResources().getIdentifier("infoImageView", "id", mResourceContext.getPackageName());

        // Loops over infoNo's size, so infoNo, jumpUriList, informationIdList and the layout
        // children need equal lengths.
        for (int i = 0; i < infoNo.size(); i++)
        {
            LogWriter.d(TAG, "insertInfoDB: " + i);
            final LinearLayout orderLayout = (LinearLayout) (infoLayoutMain.getChildAt(i)).findViewById(InfoLinearId);
            final ImageView image = (ImageView) (orderLayout).findViewById(infoImageViewId);
            final String _iconUri = (image.getTag()).toString();
            final String _targetUri = jumpUriList.get(i);
            final int _orderNo = i + 1;

            // 取得したデータより
            final ContentValues values = new ContentValues();
            values.put("_myName", _myName);
            values.put("_myRowId", Integer.valueOf(_myRowID));
            values.put("_targetUri", _targetUri);
            values.put("_iconUri", _iconUri);
            values.put("_orderNo", Integer.valueOf(_orderNo));
            // InformationDB insert
            LogWriter.d(TAG, "_targetUri: " + _targetUri);
            if (newInfoData)
            {
                infoDAO.insert("Information", values);
            }
            else
            {
                // The update is keyed only on _id from informationIdList at the same index.
                if (infoDAO.update("Information", values, "_id=" + String.valueOf(informationIdList.get(i)), null) == 0)
                {
                    informationIdList.remove(i);
                    // insert returns a long row id, narrowed to int and stored at the same index.
                    informationIdList.add(i, Integer.valueOf((int) infoDAO.insert("Information", values)));
                    LogWriter.d(TAG, "InformationInsertOK");
                }
                else
                {
                    LogWriter.d(TAG, "InformationUpdateOK");
                }

            }
        }

        db.close();
    }

    public final void deleteInformationData(final int id)
    {

        // Deletes the Information row with this _id in a database session of its own.
        final MainDBHelper dbHelper = new MainDBHelper(mContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final InformationDAO infoDAO = new InformationDAO(db);

        infoDAO.delete("Information", "_id=" + id, null);

        db.close();

    }

    public final void infoAllClear()
    {
        // Works only when infoNo has entries: removes all rows, empties the parallel lists and
        // shows the add button again.
        if (infoNo.size() > 0)
        {
            infoLayoutMain.removeAllViews();
            jumpUriList.clear();
            jumpTitleList.clear();

            if ((infoAddButton != null) && (infoAddButton.getVisibility() == View.GONE))
            {
                infoAddButton.setVisibility(View.VISIBLE);

            }
            infoNo.clear();
            informationIdList.clear();
        }
    }

    public final void infoAddButtonVisible()
    {

        // Only hides the button; showing it again is left to the delete and clear paths.
        if ((infoNo.size() >= INFORMATION_MAXCNT) && (infoAddButton != null))
        {
            infoAddButton.setVisibility(View.GONE);
        }
    }

    public void setInfoLayoutMain(final LinearLayout relativeLayout)
    {
        infoLayoutMain = relativeLayout;
    }

    public void setInfoLayoutNow(final LinearLayout infoSelectLayout)
    {
        // The row that startDrag will capture.
        infoLayoutNow = infoSelectLayout;
    }

    public void setMY(final float y)
    {
        // Overlay y used when startDrag builds its window params the first time.
        mY = y;
    }

    public void setMX(final float x)
    {
        mX = x;
    }

    public void setSelectIndex(final int index)
    {
        // Index that handan moves the row from.
        selectIndex = index;
    }

    public void setInfoNo(final List<Integer> list)
    {
        // Replaces the list object, so later additions go into the caller's list.
        infoNo = list;
    }

    public List<Integer> getInfoNo()
    {
        return infoNo;
    }

    public void setScroll(final ScrollView scroll)
    {
        this.scroll = scroll;
    }

    public void setJumpUriList(final List<String> list)
    {
        jumpUriList = list;
    }

    public void setJumpTitleList(final List<String> list)
    {
        jumpTitleList = list;
    }

    public void setIntentAction(final String action)
    {
        intentAction = action;
    }

    public void setInfoAddButton(final ImageButton infoAddButton2)
    {
        infoAddButton = infoAddButton2;
        // onClick(View) tells the add button apart by its resource id.
        infoAddButton.setOnClickListener(this);
    }

    public void setInfoEditButton(final ImageButton mEditBtm2)
    {
        mEditBtm = mEditBtm2;
        mEditBtm.setOnClickListener(this);

        // Starts hidden until a row is selected.
        if (!sctFlg)
        {
            mEditBtm.setVisibility(View.GONE);
        }
    }

    public void setPlanViewFlg(final boolean flg)
    {
        planViewFlg = flg;
    }

    public void setEvent_id(final int id)
    {
        event_id = id;
    }

    public void setInformationIdList(final List<Integer> list)
    {
        // Shares the caller's list, which insertInfoDB and the delete paths change in place.
        informationIdList = list;
    }

    public void setInformationDeleteIdList(final List<Integer> list)
    {
        informationDeleteIdList = list;
    }

    public void setSave_place(final String place)
    {
        save_place = place;
    }

    public void setSave_name(final String name)
    {
        save_name = name;
    }

    public void setRetIntent(final Intent intent)
    {
        retIntent = intent;
    }

    public void setResultValuesmanager(final ResultValueManager manager)
    {
        this.manager = manager;

    }

    public void setPreviewLayout(final LinearLayout layout)
    {
        // Finds the preview container and delete button inside the given layout; the delete button
        // gets setPreviewButtonEvent as listener, not this object.
        final int preview_layoutId = mResourceContext.getResources().getIdentifier("preview_layout", "id",
                mResourceContext.getPackageName());
        mPreviewLayout = (LinearLayout) layout.findViewById(preview_layoutId);

        mPreviewLayout.setPadding(5, 0, 5, 0);
        final int preview_delete_btnId = mResourceContext.getResources().getIdentifier("preview_delete_btn", "id",
                mResourceContext.getPackageName());
        mDeleteBtm = (ImageButton) layout.findViewById(preview_delete_btnId);
        // The listener compares against mEditBtm's id, so setInfoEditButton has to be called
        // before a delete is tapped.
        mDeleteBtm.setOnClickListener(new setPreviewButtonEvent());
        if (!sctFlg)
        {
            mDeleteBtm.setVisibility(View.GONE);
        }

    }

    private class setPreviewButtonEvent implements View.OnClickListener
    {

        public void onClick(final View view)
        {

            // Acts only on the delete button while a row is selected.
            if (view.getId() != mEditBtm.getId())
            {
                if (view.getId() == mDeleteBtm.getId())
                {
                    if (sctFlg)
                    {
                        final AlertDialog.Builder Alertdialog = new AlertDialog.Builder(Dsi.getActivityContext());
                        // The dialog title names the kind of the selected item.
                        switch (sctMemoKind)
                        {
                        case 0:

                            Alertdialog.setTitle(R.string.ToDoAPP);
                            break;
                        case 1:

                            Alertdialog.setTitle(R.string.TextMemoAPP);
                            break;
                        case 2:

                            Alertdialog.setTitle(R.string.PhotoMemoAPP);
                            break;
                        case 3:

                            Alertdialog.setTitle(R.string.VoiceMemoAPP);
                            break;
                        default:
                            break;
                        }
                        Alertdialog.setMessage(R.string.DeleteMessage);
                        Alertdialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {

                            public void onClick(final DialogInterface dialog, final int which)
                            {

                                mPreviewLayout.removeAllViews();

                                // Removes the row at mIndex with the same steps as
                                // infoDeleteExecute, but only when that row exists.
                                if (infoLayoutMain.getChildAt(mIndex) != null)
                                {
                                    infoLayoutMain.removeViewAt(mIndex);
                                    infoLayoutMain.invalidate();
                                    // infoNo is shrunk only when it still has entries.
                                    if (infoNo.size() != 0)
                                    {
                                        infoNo.remove(mIndex);
                                    }
                                    jumpUriList.remove(mIndex);
                                    if (infoAddButton != null)
                                    {
                                        infoAddButton.setVisibility(View.VISIBLE);
                                    }

                                    if (planViewFlg)
                                    {

                                        deleteInformationData((Integer) (informationIdList.remove(mIndex)).intValue());

                                        if (save_name.equals("") && (save_place.equals("google")))
                                        {
                                            save_name = "CalendarGoogle";
                                        }
                                        else if (save_name.equals("") && (save_place.equals("local")))
                                        {
                                            save_name = "Calendar";

                                        }
                                        /* Update処理 */
                                        insertInfoDB(event_id, save_name, false);
                                    }
                                    else
                                    {
                                        final int information_id = informationIdList.remove(mIndex).intValue();
                                        informationDeleteIdList.add(Integer.valueOf(information_id));
                                    }

                                    if (infoNo.size() == 0)
                                    {
                                        final Message msg = new Message();
                                        reloadviewhandler.sendMessage(msg);
                                        Dsi.getmMCF().reloadMonthlyView();
                                    }

                                    // Clears the selection and hides both preview buttons.
                                    sctFlg = false;
                                    if (mEditBtm != null)
                                    {
                                        mEditBtm.setVisibility(View.GONE);
                                    }
                                    if (mDeleteBtm != null)
                                    {
                                        mDeleteBtm.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(mContext, R.string.DeleteOkMessage, Toast.LENGTH_SHORT).show();

                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

                    }
                }
            }
        }
    }

    public static Bitmap loadBitmapFromContentUri(final ContentResolver resolver, final Uri uri)
    {
        // Returns null when the stream cannot be opened or decoded; a stream that was opened is
        // closed in every case.
        Bitmap result = null;
        InputStream input;
        input = null;

        try
        {
            input = resolver.openInputStream(uri);
            result = BitmapFactory.decodeStream(input);
        }
        catch (final FileNotFoundException e)
        {
            // 例外は処理しない
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (final IOException e)
            {
                // 例外は処理しない
            }
        }

        return result;
    }

    public View.OnTouchListener getMyOnTouch()
    {
        // Lets the owning screen put the row highlight listener on its views.
        return myOnTouch;
    }

    private final View.OnTouchListener myOnTouch = new View.OnTouchListener()
    {
        // Colors the row, the touched view's grandparent, light blue on down and clears it on up
        // or cancel; returning false lets click and long click still fire.
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // 親レイアウトの背景色を変更
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                final LinearLayout changeBGLayout = (LinearLayout) v.getParent().getParent();
                changeBGLayout.setBackgroundColor(Color.rgb(185, 208, 237));
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {

                final LinearLayout changeBGLayout = (LinearLayout) v.getParent().getParent();
                changeBGLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            // キャンセル（ロングを押した後に、指を画面外にずらすとキャンセルイベントになる）
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                final LinearLayout changeBGLayout = (LinearLayout) v.getParent().getParent();
                changeBGLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            return false;
        }
    };

    /**
     * Shared storage instance supplying the handler, activity context, activity interface, main
     * layout and URI list; its initializer runs before the constructor body, which reads mDS from
     * it.
     */
    DateStorageInfo Dsi = DateStorageInfo.getInstance();

    public AlertDialog.Builder infoEditPhotoExecute(final AlertDialog.Builder Alertdialog, final int id)
    {

        // Fills the builder with a rename dialog around changeEt. OK with non-blank text updates
        // the photo row's title, keeping mFilePath as the path; blank text shows an error and
        // removes dialog id. Either way the list reloads.
        Alertdialog.setTitle(R.string.ChangeTitle);

        Alertdialog.setView(changeEt);
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
                final CharSequence str;
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(mIndex)).getPathSegments().get(1));

                str = changeEt.getText().toString().trim();
                // The text is trimmed, so a title of only spaces counts as empty.
                if ((!(str.toString().equals(""))) && (str.toString() != null))
                {
                    dbHelper = new ContentDBHelper(mContext);
                    db = null;
                    try
                    {
                        db = dbHelper.getWritableDatabase();
                        mPhotoMemoDAO = new PhotoMemoDAO(db);
                        final PhotoMemoData newData = new PhotoMemoData();
                        newData.setPath(mFilePath);
                        newData.setTitle(str.toString());
                        newData.setRowid(rowID);
                        mPhotoMemoDAO.update(newData);
                    }
                    catch (final Exception e)
                    {
                    }
                    finally
                    {
                        if (db != null)
                        {
                            db.close();
                        }
                    }

                    Toast.makeText(mContext, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    new AlertDialog.Builder(Dsi.getActivityContext()).setTitle(R.string.ChangeTitle).setMessage(R.string.ChangeTitleError).show();
                    Dsi.getActivityContext().removeDialog(id);
                }
                final Message msg = new Message();
                reloadviewhandler.sendMessage(msg);
            }
        };

        Alertdialog.setPositiveButton(R.string.OK, onClickListener);

        Alertdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            public void onClick(final DialogInterface dialog, final int which)
            {

                // Cancel and back both remove dialog id so the activity builds it anew next time.
                Dsi.getActivityContext().removeDialog(id);

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(final DialogInterface dialog)
            {

                Dsi.getActivityContext().removeDialog(id);

            }
        });

        return Alertdialog;
    }

    public AlertDialog.Builder infoEditVoiceExecute(final AlertDialog.Builder Alertdialog, final int id)
    {
        // Same flow as the photo rename, except that the voice row is read first and only its
        // title is changed.
        Alertdialog.setTitle(R.string.ChangeTitle);

        Alertdialog.setView(changeEt);
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
                final CharSequence str;
                final int rowID = Integer.parseInt(Uri.parse(jumpUriList.get(mIndex)).getPathSegments().get(1));
                str = changeEt.getText().toString().trim();

                if ((!(str.toString().equals(""))) && (str.toString() != null))
                {
                    dbHelper = new ContentDBHelper(mContext);
                    db = null;
                    try
                    {

                        db = dbHelper.getWritableDatabase();
                        mVoiceMemoDAO = new VoiceMemoDAO(db);
                        VoiceTitles newData = new VoiceTitles();
                        // Reading the stored row keeps its other fields as they are.
                        newData = mVoiceMemoDAO.findById(rowID);
                        newData.setTitlename(str.toString());
                        mVoiceMemoDAO.update(newData);
                    }
                    catch (final Exception e)
                    {
                    }
                    finally
                    {
                        if (db != null)
                        {
                            db.close();
                        }
                    }

                    Toast.makeText(mContext, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    new AlertDialog.Builder(Dsi.getActivityContext()).setTitle(R.string.ChangeTitle).setMessage(R.string.ChangeTitleError).show();
                    Dsi.getActivityContext().removeDialog(id);
                }
                final Message msg = new Message();
                reloadviewhandler.sendMessage(msg);
            }
        };

        Alertdialog.setPositiveButton(R.string.OK, onClickListener);
        Alertdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            public void onClick(final DialogInterface dialog, final int which)
            {

                Dsi.getActivityContext().removeDialog(id);

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            public void onCancel(final DialogInterface dialog)
            {

                Dsi.getActivityContext().removeDialog(id);

            }
        });

        return Alertdialog;
    }

    /**
     * Taken from Dsi in the constructor; reloadviewhandler uses it to rebuild the list.
     */
    private final DetailsSchedule mDS;

}
