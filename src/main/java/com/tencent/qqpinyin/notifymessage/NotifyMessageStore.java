/*
 * Maps message items to provider rows and back through the application's content resolver. Reads
 * and the user-scoped writes select rows whose user_id is the signed-in user's id or empty.
 * currentUserId turns a missing id into "", so with nobody signed in only user-less messages
 * match. Single messages are addressed by row URI, and bulk changes by CONTENT_URI with a
 * selection.
 */
package com.tencent.qqpinyin.notifymessage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.qqpinyin.data.UserManager;

import java.util.ArrayList;
import java.util.List;

import static com.tencent.qqpinyin.notifymessage.NotifyMessageProvider.*;

/**
 * Reads and changes the message center's messages through {@link NotifyMessageProvider}. The list
 * and the unread count cover the messages of the signed-in user and those stored without a user;
 * countUnread(true) counts every user's.
 */
public class NotifyMessageStore {

    /** With the six-month option on, older messages are removed. */
    private static final long KEEP_MILLIS = 183L * 24 * 60 * 60 * 1000;

    private static NotifyMessageStore instance;

    private final ContentResolver resolver;

    private NotifyMessageStore(Context context) {
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * The first caller's context is kept; later calls get the same instance whatever context they
     * pass.
     */
    public static synchronized NotifyMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyMessageStore(context);
        }
        return instance;
    }

    private static String currentUserId() {
        String userId = UserManager.getInstance().getUserId();
        return userId == null ? "" : userId;
    }

    public void saveMessage(NotifyMessageItem item) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, item.getId());
        values.put(COL_TYPE, item.getType());
        values.put(COL_MODE, item.getMode());
        values.put(COL_READ, item.getReadStatus());
        values.put(COL_CONTENT_TYPE, item.getContentType());
        values.put(COL_TITLE, item.getTitle());
        values.put(COL_CONTENT, item.getContent());
        values.put(COL_H5_NAME, item.getH5Name());
        values.put(COL_H5_URL, item.getH5Url());
        values.put(COL_OPEN_TYPE, item.getOpenType());
        values.put(COL_TIME, item.getTime());
        // A missing user id is stored as "", which every user's filter below accepts.
        values.put(COL_USER, item.getUserId() == null ? "" : item.getUserId());
        // The returned URI is ignored, so saving an id that is already stored silently does
        // nothing.
        resolver.insert(CONTENT_URI, values);
    }

    /**
     * Newest first.
     */
    public List<NotifyMessageItem> getAllMessages() {
        List<NotifyMessageItem> items = new ArrayList<NotifyMessageItem>();
        // For user "u1" this selects rows with user_id 'u1' or '', newest time first.
        Cursor cursor = resolver.query(CONTENT_URI, null, COL_USER + " = ? OR " + COL_USER + " = ''",
                new String[]{currentUserId()}, COL_TIME + " DESC");
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(new NotifyMessageItem(
                        cursor.getInt(cursor.getColumnIndex(COL_ID)),
                        cursor.getInt(cursor.getColumnIndex(COL_TYPE)),
                        cursor.getInt(cursor.getColumnIndex(COL_MODE)),
                        cursor.getInt(cursor.getColumnIndex(COL_READ)),
                        cursor.getInt(cursor.getColumnIndex(COL_CONTENT_TYPE)),
                        cursor.getString(cursor.getColumnIndex(COL_TITLE)),
                        cursor.getString(cursor.getColumnIndex(COL_CONTENT)),
                        cursor.getString(cursor.getColumnIndex(COL_H5_NAME)),
                        cursor.getString(cursor.getColumnIndex(COL_H5_URL)),
                        cursor.getInt(cursor.getColumnIndex(COL_OPEN_TYPE)),
                        cursor.getLong(cursor.getColumnIndex(COL_TIME)),
                        cursor.getString(cursor.getColumnIndex(COL_USER))));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public int countUnread(boolean allUsers) {
        Cursor cursor;
        if (allUsers) {
            cursor = resolver.query(CONTENT_URI, new String[]{COL_ID}, COL_READ + " = 0", null, null);
        } else {
            // The parentheses keep the read filter on both branches; without them a read message
            // with no user would be counted too.
            cursor = resolver.query(CONTENT_URI, new String[]{COL_ID},
                    COL_READ + " = 0 AND (" + COL_USER + " = ? OR " + COL_USER + " = '')",
                    new String[]{currentUserId()}, null);
        }
        if (cursor == null) {
            return 0;
        }
        try {
            // Only msg_id is fetched, because the row count alone is the unread number.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void markRead(NotifyMessageItem item) {
        ContentValues values = new ContentValues();
        values.put(COL_READ, 1);
        // A row URI, so the provider limits the update to this message's id, whoever its user is.
        resolver.update(ContentUris.withAppendedId(CONTENT_URI, item.getId()), values, null, null);
    }

    /**
     * Returns whether any message changed.
     */
    public boolean markAllRead() {
        ContentValues values = new ContentValues();
        values.put(COL_READ, 1);
        // Only unread rows of this user or of no user are touched, so a true result means at least
        // one was unread; observers are notified only then.
        return resolver.update(CONTENT_URI, values,
                COL_READ + " = 0 AND (" + COL_USER + " = ? OR " + COL_USER + " = '')",
                new String[]{currentUserId()}) > 0;
    }

    public void deleteMessage(NotifyMessageItem item) {
        resolver.delete(ContentUris.withAppendedId(CONTENT_URI, item.getId()), null, null);
    }

    public void trimOldMessages() {
        // 183 days is 15,811,200,000 ms, more than an int can hold, hence the long literal 183L.
        // Rows of every user whose time is below the cutoff go, and SQLite compares the text
        // argument numerically with the INTEGER column.
        long oldest = System.currentTimeMillis() - KEEP_MILLIS;
        resolver.delete(CONTENT_URI, COL_TIME + " < ?", new String[]{String.valueOf(oldest)});
    }
}
