/*
 * Reads mail through the content provider at authority gmail-ls. A Gmail instance holds the
 * ContentResolver and hands out cursor wrappers: ConversationCursor wraps a cursor the caller
 * already has, while MessageCursor is built from a query on the messages of one conversation. Both
 * extend MailCursor, which registers itself as a content observer on its cursor and passes each
 * change on to every MailCursorObserver in its set. Column indexes are looked up once when a
 * wrapper is built, so callers position the cursor with next or moveTo and then read the getters.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>class GmailがContentProviderを介してデータを取得する。</p>
 */
public final class Gmail {
    /** AndroidManifest.xmlで設定されるはずのauthorityフィールド */
    public static final String AUTHORITY = "gmail-ls";
    
    /** Gmailが取り扱うBASE URI */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /** 会話URIのプレフィックス(この後にアカウントが繋がる) */
    private static final String AUTHORITY_PLUS_CONVERSATIONS = "content://" + AUTHORITY +
            "/conversations/";

    /** メッセージ取得時に使用するカラム名 */
    private static String[] MESSAGE_PROJECTION = {
        MessageColumns.ID, MessageColumns.SUBJECT, MessageColumns.DATE_RECEIVED_MS,
        MessageColumns.BODY, MessageColumns.CONVERSATION_ID,
    };

    /** APIを呼び出します。 */
    private final ContentResolver mContentResolver;

    public Gmail(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * <p>DESCRIPTION: nullの場合は、空白を返す。</p>
     * @param source
     * @return String
     */
    private static String toNonnullString(String source) {
        // Text columns read through getStringInColumn pass through here, so a SQL NULL reaches
        // callers as an empty string.
        if (source == null) {
            source = "";
        }
        return source;
    }

    /**
     * <p>DESCRIPTION: 会話を設定する。</p>
     * @param account account
     * @param cursor cursor
     * @return ConversationCursor
     */
    public ConversationCursor getConversationCursorForCursor(
            String account, Cursor cursor) {
        // A null or empty account is rejected before the cursor is wrapped.
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account is empty");
        }
        return new ConversationCursor(this, account, cursor);
    }

    /**
     * <p>DESCRIPTION: カーソル種類のを設定する。</p>
     * @param account account
     * @param conversationId conversationId
     * @return MessageCursor
     */
    public MessageCursor getMessageCursorForConversationId(
            String account, long conversationId) {
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account is empty");
        }
        final Uri uri = Uri.parse(AUTHORITY_PLUS_CONVERSATIONS + account + "/" + conversationId
                + "/messages");
        // When query returns null, the MessageCursor constructor throws IllegalArgumentException.
        final Cursor cursor =
                mContentResolver.query(uri, MESSAGE_PROJECTION, null, null, null);
        return new MessageCursor(this, mContentResolver, account, cursor);
    }

    /**
     * <p>CLASS: MailCursor</p>
     * <p>DESCRIPTION: MailCursorを管理する。</p>
     */
    public static class MailCursor extends ContentObserver {
        
        protected Cursor mCursor;
        protected String mAccount;
        /**
         * Each observer here gets one onCursorChanged call per change delivered to onChange.
         */
        private final Set<MailCursorObserver> mObservers = new HashSet<MailCursorObserver>();

        public Cursor getCursor() {
            return mCursor;
        }

        protected MailCursor(String account, Cursor cursor) {
            // The Handler binds to the constructing thread's Looper, so onChange runs on that
            // thread and the constructor needs a thread that has a Looper.
            super(new Handler());
            mCursor = cursor;
            mAccount = account;
            // A null cursor is stored rather than rejected; checkCursor then makes reads fail with
            // IllegalStateException.
            if (mCursor != null) {
                mCursor.registerContentObserver(this);
            }
        }

        public final boolean next() {
            checkCursor();
            return mCursor.moveToNext();
        }

        public final boolean moveTo(int index) {
            checkCursor();
            return mCursor.moveToPosition(index);
        }

        @Override
        public final boolean deliverSelfNotifications() {
            // Returning false keeps changes that this observer itself triggers from reaching
            // onChange.
            return false;
        }

        @Override
        public final void onChange(boolean selfChange) {
            for (MailCursorObserver o : mObservers) {
                o.onCursorChanged(this);
            }
        }

        protected void checkCursor() {
            if (mCursor == null) {
                throw new IllegalStateException("cannot read from an insertion cursor");
            }
        }

        protected final String getStringInColumn(int columnIndex) {
            checkCursor();
            return toNonnullString(mCursor.getString(columnIndex));
        }
    }

    public interface MailCursorObserver {
        public void onCursorChanged(MailCursor mailCursor);
    }

    public static final class ConversationCursor extends MailCursor {
        private final int mConversationIdIndex;
        private final int mSubjectIndex;
        private final int mDateIndex;

        private ConversationCursor(Gmail gmail, String account, Cursor cursor) {
            super(account, cursor);
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // cursor without _id, subject and date cannot be wrapped.
            mConversationIdIndex = mCursor.getColumnIndexOrThrow(ConversationColumns.ID);
            mSubjectIndex = mCursor.getColumnIndexOrThrow(ConversationColumns.SUBJECT);
            mDateIndex = mCursor.getColumnIndexOrThrow(ConversationColumns.DATE);
        }

        public long getConversationId() {
            // Reads the current row, so it is meaningful only after next or moveTo has placed the
            // cursor on a row.
            return mCursor.getLong(mConversationIdIndex);
        }

        public String getSubject() {
            return getStringInColumn(mSubjectIndex);
        }

        public long getDateMs() {
            return mCursor.getLong(mDateIndex);
        }
    }

    public static final class ConversationColumns {
        private ConversationColumns() {
        }

        public static final String ID = "_id";
        public static final String SUBJECT = "subject";
        public static final String DATE = "date";
    }

    public static final class MessageCursor extends MailCursor {
        private final int mSubjectIndex;
        private final int mDateReceivedMsIndex;
        private final int mBodyIndex;
        /**
         * mConversationIdIndex is the index of the conversation id column, or -1 if the cursor
         * lacks it.
         */
        private int mConversationIdIndex;
        boolean mPreserveAttachments;

        public MessageCursor(Gmail gmail, ContentResolver cr, String account, Cursor cursor) {
            super(account, cursor);
            // This check runs after super, so the base constructor has already taken the null
            // cursor and skipped observer registration.
            if (cursor == null) {
                throw new IllegalArgumentException("null cursor passed to MessageCursor()");
            }

            mSubjectIndex = mCursor.getColumnIndexOrThrow(MessageColumns.SUBJECT);
            mDateReceivedMsIndex = mCursor.getColumnIndexOrThrow(MessageColumns.DATE_RECEIVED_MS);
            mBodyIndex = mCursor.getColumnIndexOrThrow(MessageColumns.BODY);
            mConversationIdIndex = mCursor.getColumnIndex(MessageColumns.CONVERSATION_ID);
            mPreserveAttachments = false;
        }

        public long getConversationId() {
            checkCursor();
            return mCursor.getLong(mConversationIdIndex);
        }

        public String getSubject() {
            return getStringInColumn(mSubjectIndex);
        }

        public long getDateReceivedMs() {
            checkCursor();
            return mCursor.getLong(mDateReceivedMsIndex);
        }

        public String getBody() {
            return getStringInColumn(mBodyIndex);
        }

    }

    public static final class MessageColumns {
        private MessageColumns() {
        }

        public static final String ID = "_id";
        public static final String CONVERSATION_ID = "conversation";
        public static final String SUBJECT = "subject";
        public static final String DATE_RECEIVED_MS = "dateReceivedMs";
        public static final String BODY = "body";
    }
}
