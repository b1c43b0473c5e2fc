/*
 * Stores an easter-egg feedback row under KeyEasterProvider's own authority and table path. It
 * reads the row back by its row URI, then deletes with a null selection.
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
public class KeyEasterProviderTest {

    @Test
    public void easterEggFeedbackIsStoredUnderItsOwnAuthority() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("content", "found it");
        Uri row = resolver.insert(KeyEasterProvider.CONTENT_URI, values);
        // The first insert in this application gets row id 1.
        assertEquals("content://com.tencent.qqinput.keyeasterprovider/kefeedbacks/1", row.toString());

        Cursor c = resolver.query(row, new String[]{"content"}, null, null, null);
        c.moveToFirst();
        assertEquals("found it", c.getString(0));
        c.close();
        // A null selection removes every row, and the count of 1 shows that only the inserted row
        // was there.
        assertEquals(1, resolver.delete(KeyEasterProvider.CONTENT_URI, null, null));
    }
}
