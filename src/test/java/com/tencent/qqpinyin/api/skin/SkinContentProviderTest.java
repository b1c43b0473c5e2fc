package com.tencent.qqpinyin.api.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinContentProviderTest {

    private static Bundle query(String path, String selection) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/" + path),
                null, selection, null, null);
        Bundle extras = cursor.getExtras();
        cursor.close();
        return extras;
    }

    /** Other apps read the active skin and the downloaded skins through the authority. */
    @Test
    public void activeAndDownloadedSkinsAnswer() {
        assertEquals(SkinManager.getInstance().getCurrentSkinId(), query("skin/active", null).getLong("skin_id"));
        assertNotNull(query("skin/store", "skin_store_downloaded_ids").getStringArrayList("key_skin_ids"));
        assertTrue(query("skin/store", "skin_store_downloaded").containsKey("key_size"));
        assertTrue(query("skin/store", "skin_store_unpublish").containsKey("key_update_time"));
        assertTrue(query("skin", null).isEmpty());
    }
}
