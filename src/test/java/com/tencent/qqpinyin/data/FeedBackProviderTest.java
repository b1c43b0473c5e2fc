/*
 * Inserts feedback rows through the application's content resolver into FeedBackProvider. It
 * checks the row URI each insert returns, reads a row back by that URI, and checks the counts that
 * update and delete report. The expected row ids assume the table starts empty in each test's
 * application, so ids begin at 1.
 */
package com.tencent.qqpinyin.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedBackProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Gives every row the same contact and the given content, and returns the row URI from insert.
     */
    private Uri send(String content) {
        ContentValues values = new ContentValues();
        values.put("contact", "me@example.com");
        values.put("content", content);
        return resolver.insert(FeedBackProvider.CONTENT_URI, values);
    }

    @Test
    public void feedbackIsStoredAndReadBackByItsRowUri() {
        send("first");
        Uri second = send("keys stick");
        // The second insert gets id 2, and its URI is the table path with that id appended.
        assertEquals("content://com.tencent.qqinput.feedbackprovider/feedbacks/2", second.toString());

        Cursor c = resolver.query(second, new String[]{"content"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("keys stick", c.getString(0));
        c.close();
    }

    @Test
    public void rowUriKeepsACallersOrSelectionToThatRow() {
        Uri first = send("a");
        send("b");
        // The row URI narrows the OR selection. Both rows match it, yet only row 1 is deleted and
        // one row remains.
        assertEquals(1, resolver.delete(first, "content=? OR content=?", new String[]{"a", "b"}));
        Cursor c = resolver.query(FeedBackProvider.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void nullSelectionUpdatesAndDeletesEveryRowWithTheRealCount() {
        send("a");
        send("b");
        ContentValues v = new ContentValues();
        v.put("network", "wifi");
        assertEquals(2, resolver.update(FeedBackProvider.CONTENT_URI, v, null, null));
        assertEquals(2, resolver.delete(FeedBackProvider.CONTENT_URI, null, null));
    }
}
