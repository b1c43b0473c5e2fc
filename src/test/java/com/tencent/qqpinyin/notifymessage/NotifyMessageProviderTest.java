/*
 * Tests the notification message provider through the app's ContentResolver. push inserts a row
 * keyed by msg_id with a title and returns the URI the provider gives for it; row reads back title
 * and read_status as strings. The tests check that a new message is found unread at CONTENT_URI
 * followed by its msg_id, and that an update through that URI marks one row read. They also check
 * that a second insert with the same msg_id returns null and leaves the first title and read state
 * in place.
 */
package com.tencent.qqpinyin.notifymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyMessageProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri push(long id, String title) {
        ContentValues v = new ContentValues();
        v.put("msg_id", id);
        v.put("title", title);
        return resolver.insert(NotifyMessageProvider.CONTENT_URI, v);
    }

    private String[] row(Uri uri) {
        Cursor c = resolver.query(uri, new String[]{"title", "read_status"}, null, null, null);
        // moveToFirst's result is not checked, since the tests only read URIs known to hold a row.
        c.moveToFirst();
        String[] r = {c.getString(0), c.getString(1)};
        c.close();
        return r;
    }

    @Test
    public void pushedMessageIsListedUnreadAndMarkedReadByItsId() {
        Uri uri = push(501, "New skins");
        // The URI the insert returns ends in the msg_id itself, 501.
        assertEquals(ContentUris.withAppendedId(NotifyMessageProvider.CONTENT_URI, 501), uri);
        assertEquals("0", row(uri)[1]);

        ContentValues read = new ContentValues();
        read.put("read_status", 1);
        assertEquals(1, resolver.update(uri, read, null, null));
        assertEquals("1", row(uri)[1]);
    }

    @Test
    public void aRepeatedPushKeepsTheStoredMessageAndItsReadState() {
        Uri uri = push(7, "first");
        ContentValues read = new ContentValues();
        read.put("read_status", 1);
        resolver.update(uri, read, null, null);

        assertNull(push(7, "again"));
        assertEquals("first", row(uri)[0]);
        assertEquals("1", row(uri)[1]);
        // Id 8 was never pushed, so deleting it removes 0 rows.
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(NotifyMessageProvider.CONTENT_URI, 8), null, null));
    }
}
