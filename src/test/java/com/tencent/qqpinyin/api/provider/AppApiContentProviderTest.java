/*
 * Checks that the provider's typed URIs let callers write and read single settings by key. The key
 * is appended to a URI chosen by value type, writes go through insert, and reads come back as
 * cursor extras. Each type round-trips its own value, an unset key is absent, and the function URI
 * answers a named function.
 */
package com.tencent.qqpinyin.api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApiContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Bundle read(Uri type, String key) {
        // The answer is taken from the cursor's extras, not from its rows.
        return resolver.query(Uri.withAppendedPath(type, key), null, null, null, null).getExtras();
    }

    private void write(Uri type, String key, ContentValues v) {
        resolver.insert(Uri.withAppendedPath(type, key), v);
    }

    @Test
    public void otherProcessesShareSettingsThroughTypedUris() {
        ContentValues v = new ContentValues();
        v.put("test_unread", 4);
        // For each of the four typed writes, the key appears both in the URI path and in the
        // values.
        write(AppApiContentProvider.SP_INT_URI, "test_unread", v);
        v = new ContentValues();
        v.put("test_tag", "cats");
        write(AppApiContentProvider.SP_STRING_URI, "test_tag", v);
        v = new ContentValues();
        v.put("test_on", true);
        write(AppApiContentProvider.SP_BOOLEAN_URI, "test_on", v);
        v = new ContentValues();
        // A time in ms, more digits than a float keeps.
        v.put("test_last", 1765790000777L);
        // Written through the long URI, and the read below compares the exact value.
        write(AppApiContentProvider.SP_LONG_URI, "test_last", v);

        assertEquals(4, read(AppApiContentProvider.SP_INT_URI, "test_unread").getInt("test_unread"));
        assertEquals("cats", read(AppApiContentProvider.SP_STRING_URI, "test_tag").getString("test_tag"));
        assertTrue(read(AppApiContentProvider.SP_BOOLEAN_URI, "test_on").getBoolean("test_on"));
        assertEquals(1765790000777L, read(AppApiContentProvider.SP_LONG_URI, "test_last").getLong("test_last"));
        // A key that was never written yields a bundle without that key, rather than a default
        // value.
        assertFalse(read(AppApiContentProvider.SP_INT_URI, "test_never_set").containsKey("test_never_set"));
        // The function URI runs the named function; here the test only checks that it answers
        // under its own name.
        assertTrue(read(AppApiContentProvider.FUNC_URI, "getExpAvailableCount").containsKey("getExpAvailableCount"));
    }
}
