/*
 * Tests the downloaded-dictionary provider through the content resolver. Inserts return row URIs,
 * an update through a row URI touches only that row, and delete and getType are checked on the
 * collection URI and on an unknown path.
 */
package com.tencent.qqpinyin.catedict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadedDictProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri add(String name) {
        ContentValues v = new ContentValues();
        v.put("dict_name", name);
        v.put("dict_downloadstate", 0);
        // Each insert returns the new row's URI, which is later used to update just that row.
        return resolver.insert(DownloadedDictProvider.CONTENT_URI, v);
    }

    @Test
    public void downloadedDictIsRecordedAndItsStateUpdatedByRow() {
        add("Cities");
        Uri poems = add("Poems");
        ContentValues done = new ContentValues();
        done.put("dict_downloadstate", 2);
        // The selection matches every row, yet only one row is updated, because the row URI limits
        // the update to Poems.
        assertEquals(1, resolver.update(poems, done, "dict_name=? OR 1", new String[]{"x"}));

        Cursor c = resolver.query(DownloadedDictProvider.CONTENT_URI, new String[]{"dict_name"},
                "dict_downloadstate=2", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Poems", c.getString(0));
        c.close();
        // A row URI gets the item MIME type.
        assertEquals("vnd.android.cursor.item/vnd.tencent.qqinput.downloaddicts", resolver.getType(poems));
    }

    @Test
    public void deleteAllReportsTheRowsRemovedAndUnknownTypesAreRefused() {
        add("a");
        add("b");
        // Deleting on the collection URI with no selection removes both rows and reports 2.
        assertEquals(2, resolver.delete(DownloadedDictProvider.CONTENT_URI, null, null));
        try {
            // An unrecognised path makes getType throw rather than return a type.
            resolver.getType(Uri.parse("content://com.tencent.qqinput.dictprovider/other"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
