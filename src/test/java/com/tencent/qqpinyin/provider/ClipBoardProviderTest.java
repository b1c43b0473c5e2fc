/*
 * Exercises the clipboard content provider through the application's ContentResolver under
 * Robolectric. copy() inserts a clip with its content, type and time. One test checks that a typed
 * query returns only the matching clip, with an upload value of 0. The other checks that a row URI
 * limits update and delete to that one clip, whatever the selection says.
 */
package com.tencent.qqpinyin.provider;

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
public class ClipBoardProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the URI the provider gives for the new row; the second test relies on it naming
     * exactly that clip.
     */
    private Uri copy(String text, String type) {
        ContentValues v = new ContentValues();
        v.put("content", text);
        v.put("type", type);
        v.put("time", System.currentTimeMillis());
        return resolver.insert(ClipBoardProvider.CONTENT_URI, v);
    }

    @Test
    public void copiedTextIsKeptAndListedByType() {
        copy("hello", "local");
        copy("synced", "cloud");
        Cursor c = resolver.query(ClipBoardProvider.CONTENT_URI, new String[]{"content", "upload"},
                "type = ?", new String[]{"local"}, "time DESC");
        // Two clips were inserted but only the local one matches the selection, so the count is 1.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("hello", c.getString(0));
        // The insert never set upload, so the test expects the provider to store 0 for it.
        assertEquals(0, c.getInt(1));
        c.close();
    }

    @Test
    public void rowUriLimitsUpdatesAndDeletesToThatClip() {
        Uri first = copy("a", "local");
        copy("b", "local");
        ContentValues stick = new ContentValues();
        stick.put("stickTime", 9);
        // The selection ends in OR 1 and would match both clips, yet the row URI keeps the count
        // at 1.
        assertEquals(1, resolver.update(first, stick, "type = ? OR 1", new String[]{"local"}));
        assertEquals(1, resolver.delete(first, null, null));
        // A second delete of the same row URI finds nothing and returns 0.
        assertEquals(0, resolver.delete(first, null, null));
        // The stickTime of 9 was set only on the deleted clip, so no row should match.
        Cursor c = resolver.query(ClipBoardProvider.CONTENT_URI, null, "stickTime = 9", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
