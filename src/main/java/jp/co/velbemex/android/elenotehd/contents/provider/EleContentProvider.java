package jp.co.velbemex.android.elenotehd.contents.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;

public class EleContentProvider extends ContentProvider {
    private static final  String AUTHORITY = "jp.co.velbemex.android.elenotehd.contents";

    private static final String CONTENT_TYPE = "jp.co.velbemex.android.contents.cursor.dir/";

    private static final String CONTENT_ITEM_TYPE = "jp.co.velbemex.android.contents.cursor.item/";

    // Uriマッチャーで使用するコード
    private static final int CODE_TEXTMEMO = 1;
    /**
     * Each collection code is odd and its id code is the collection code plus one.
     */
    private static final int CODE_TEXTMEMO_NUMBER = CODE_TEXTMEMO + 1;
    private static final int CODE_TODO = 3;
    private static final int CODE_TODO_NUMBER = CODE_TODO + 1;
    private static final int CODE_VOICE = 5;
    private static final int CODE_VOICE_NUMBER = CODE_VOICE + 1;
    private static final int CODE_PHOTOMEMO = 7;
    private static final int CODE_PHOTOMEMO_NUMBER = CODE_PHOTOMEMO + 1;

    // MIMEタイプ
    private static final String TEXTMEMO_CONTENT_TYPE  = CONTENT_TYPE + "textmemo";
    private static final String TEXTMEMO_CONTENT_ITEM_TYPE  = CONTENT_ITEM_TYPE + "textmemo";
    private static final String TODO_CONTENT_TYPE  = CONTENT_TYPE + "todo";
    private static final String TODO_CONTENT_ITEM_TYPE  = CONTENT_ITEM_TYPE + "todo";
    private static final String VOICE_CONTENT_TYPE  = CONTENT_TYPE + "voicememo";
    private static final String VOICE_CONTENT_ITEM_TYPE  = CONTENT_ITEM_TYPE + "voicememo";
    private static final String PHOTO_CONTENT_TYPE  = CONTENT_TYPE + "photomemo";
    private static final String PHOTO_CONTENT_ITEM_TYPE  = CONTENT_ITEM_TYPE + "photomemo";

    private ContentDBHelper dbHelper;

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        // Unknown URIs map to NO_MATCH, which every switch sends to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "textmemo", CODE_TEXTMEMO);
        // "#" matches only a numeric segment, such as textmemo/42.
        uriMatcher.addURI(AUTHORITY, "textmemo/#", CODE_TEXTMEMO_NUMBER);
        uriMatcher.addURI(AUTHORITY, "todo", CODE_TODO);
        uriMatcher.addURI(AUTHORITY, "todo/#", CODE_TODO_NUMBER);
        uriMatcher.addURI(AUTHORITY, "voicememo", CODE_VOICE);
        uriMatcher.addURI(AUTHORITY, "voicememo/#", CODE_VOICE_NUMBER);
        uriMatcher.addURI(AUTHORITY, "photomemo", CODE_PHOTOMEMO);
        uriMatcher.addURI(AUTHORITY, "photomemo/#", CODE_PHOTOMEMO_NUMBER);
        dbHelper = new ContentDBHelper(getContext());

        // Any copy failure is swallowed so onCreate still returns true; if a file was not written,
        // the matching openFile call throws FileNotFoundException.
        try {
            raw2file(getContext(), R.drawable.expanse_icon_memo, "textmemo.png");
            raw2file(getContext(), R.drawable.expanse_icon_todo, "todo.png");
            raw2file(getContext(), R.drawable.expanse_icon_voice, "voicememo.png");
            raw2file(getContext(), R.drawable.ic_contact_picture, "photomemodefault.png");
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public final int delete(final Uri uri,
            final String selection,
            final String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount;

        // Voice and photo URIs reach the default branch and throw IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
        case CODE_TEXTMEMO:
            deleteCount = deleteFileContents(db, "text_titles", selection, selectionArgs);
            break;
        case CODE_TEXTMEMO_NUMBER:
            // For textmemo/42 the path segments are [textmemo, 42], so id is 42.
            long id = Long.parseLong(uri.getPathSegments().get(1));
            // With id 42 and selection "done = 1" the clause becomes "rowid=42 AND (done = 1)"; a
            // null selection leaves "rowid=42".
            String idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            deleteCount = deleteFileContents(db, "text_titles", idPlusSelection, selectionArgs);
            break;
        case CODE_TODO:
            deleteCount = db.delete("todo_datas", selection, selectionArgs);
            break;
        case CODE_TODO_NUMBER:
            id = Long.parseLong(uri.getPathSegments().get(1));
            idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            deleteCount = db.delete("todo_datas", idPlusSelection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return deleteCount;
    }

    /**
     * Reads every matching row first and deletes each existing file named in its filename column,
     * then deletes the same rows. The order matters because the filenames are gone once the rows
     * are removed. The table must have a filename column.
     */
    public int deleteFileContents(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(cursor.getColumnIndex("filename")));
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // Uses the same selection as the query, so the files and rows removed match; returns the
        // row count.
        return db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Collection URIs get the dir MIME prefix and id URIs get the item prefix, each followed
        // by the table's path name.
        switch (uriMatcher.match(uri)) {
        case CODE_TEXTMEMO:
            type = TEXTMEMO_CONTENT_TYPE;
            break;
        case CODE_TEXTMEMO_NUMBER:
            type = TEXTMEMO_CONTENT_ITEM_TYPE;
            break;
        case CODE_TODO:
            type = TODO_CONTENT_TYPE;
            break;
        case CODE_TODO_NUMBER:
            type = TODO_CONTENT_ITEM_TYPE;
            break;
        case CODE_VOICE:
            type = VOICE_CONTENT_TYPE;
            break;
        case CODE_VOICE_NUMBER:
            type = VOICE_CONTENT_ITEM_TYPE;
            break;
        case CODE_PHOTOMEMO:
            type = PHOTO_CONTENT_TYPE;
            break;
        case CODE_PHOTOMEMO_NUMBER:
            type = PHOTO_CONTENT_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing and always returns null.
        return null;
    }

    @Override
    public Cursor query(final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        // For id URIs, rowid filtering combines with the caller's selection the same way as in
        // delete.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;

        switch (uriMatcher.match(uri)) {
        case CODE_TEXTMEMO:
            cursor = db.query("text_titles",
                    projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_TEXTMEMO_NUMBER:
            long id = Long.parseLong(uri.getPathSegments().get(1));
            String idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            cursor = db.query("text_titles",
                    projection, idPlusSelection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_TODO:
            cursor = db.query("todo_datas",
                    projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_TODO_NUMBER:
            id = Long.parseLong(uri.getPathSegments().get(1));
            idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            cursor = db.query("todo_datas",
                    projection, idPlusSelection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_VOICE:
            cursor = db.query("voice_titles", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_VOICE_NUMBER:
            id = Long.parseLong(uri.getPathSegments().get(1));
            idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            cursor = db.query("voice_titles",
                    projection, idPlusSelection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_PHOTOMEMO:
            cursor = db.query("photo_titles",
                    projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case CODE_PHOTOMEMO_NUMBER:
            id = Long.parseLong(uri.getPathSegments().get(1));
            idPlusSelection = "rowid" + "=" + Long.toString(id)
                    + (selection == null ? "" : " AND (" + selection + ")");
            cursor = db.query("photo_titles",
                    projection, idPlusSelection, selectionArgs, null, null, sortOrder);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

        ParcelFileDescriptor parcel = null;

        switch (uriMatcher.match(uri)) {
        case CODE_TEXTMEMO:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "textmemo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;

        case CODE_TEXTMEMO_NUMBER:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "textmemo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;

        case CODE_TODO:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "todo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;

        case CODE_TODO_NUMBER:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "todo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;

        case CODE_VOICE:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "voicememo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;
        case CODE_VOICE_NUMBER:
            parcel = ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "voicememo.png"), ParcelFileDescriptor.MODE_READ_ONLY);
            break;

        // For a photo memo, the title is read first; without a title the default picture is
        // served, otherwise the thumbnail of the memo's photo.
        case CODE_PHOTOMEMO_NUMBER:
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            PhotoMemoDAO dao = new PhotoMemoDAO(db);
            File file = null;
            String retTitle = "";
            String fileName;

            // メモのタイトル情報を取得
            ContentResolver cr = getContext().getContentResolver();
            // This query on the same URI comes back into this provider's query with the photo id
            // code.
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    retTitle = cursor.getString(cursor.getColumnIndex("titlename"));
                } else {
                    retTitle = "";
                }
                cursor.close();
            }

            // メモにタイトルがなかったら固定画像を設定
            if (retTitle == null || retTitle.equals("")) {
                // Served when the row is missing or its title is null or empty.
                file = new File(getContext().getFilesDir(), "photomemodefault.png");
            } else {
                // The id is parsed from the last path segment; a row is expected to exist because
                // the title was just read from it.
                fileName = dao.findById(Integer.parseInt(uri.getLastPathSegment())).getPath();
                String[] dividedFileName;
                String trimmingPath = fileName;
                String thumbnailPath = "";

                // 画像のフルパスからファイル名のみ抜き出し
                dividedFileName = trimmingPath.split("/");
                // For a path /a/b/IMG_1.jpg the last element is IMG_1.jpg, which is looked up in
                // the thumbnail folder under external storage.
                thumbnailPath = Environment.getExternalStorageDirectory() + "/VELBEMEX/PHOTO/Thumbnails/" + dividedFileName[dividedFileName.length-1];

                // サムネイル画像を取得
                file = new File(thumbnailPath);
            }

            // 画像を取得
            db.close();
            // Throws FileNotFoundException if the chosen file does not exist.
            parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            break;
        }
        default:
            break;
        }
        return parcel;
    }

    /**
     * Opens the resource with this id as a raw stream and writes it to fname in the app's private
     * files directory.
     */
    private void raw2file(Context context, int id, String fname) throws Exception {
        InputStream in;
        in = context.getResources().openRawResource(id);
        in2file(context, in, fname);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, replacing any earlier file of the same
     * name. Both streams are closed on success. On failure they are closed as far as possible and
     * the first exception is rethrown.
     */
    private void in2file(final Context context, final InputStream in, final String fname) throws Exception {
        OutputStream out = null;
        byte[] buf = new byte[1024];
        int len;
        try {
            out = context.openFileOutput(fname, Context.MODE_WORLD_READABLE);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e2) {
            }
            throw e;
        }
    }

    @Override
    public int update(final Uri uri,
            final ContentValues values,
            final String selection,
            final String[] selectionArgs) {
        // Changes nothing and always reports 0 rows.
        return 0;
    }
}
