/*
 * Tests the skin content provider through its authority; each query returns its answer in the
 * cursor's extras, chosen by path and selection. One test reads the active skin and the store
 * data. The other downloads two store skins through their detail pages and checks the count and
 * the newest preview, then signs in with the keyboard running and checks that the downloaded ids
 * are listed.
 */
package com.tencent.qqpinyin.api.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivityTest;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinContentProviderTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule account = SignedOutAccount.rule();

    private static Bundle query(String path, String selection) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The selection string picks which store data to return, rather than filtering rows.
        Cursor cursor = resolver.query(Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/" + path),
                null, selection, null, null);
        // Extras are taken before the cursor is closed, since only the bundle is returned.
        Bundle extras = cursor.getExtras();
        cursor.close();
        return extras;
    }

    /** Other apps read the active skin and the downloaded skins through the authority. */
    @Test
    public void activeAndDownloadedSkinsAnswer() {
        // The active skin id must equal the skin manager's current skin.
        assertEquals(SkinManager.getInstance().getCurrentSkinId(), query("skin/active", null).getLong("skin_id"));
        assertNotNull(query("skin/store", "skin_store_downloaded_ids").getStringArrayList("key_skin_ids"));
        assertTrue(query("skin/store", "skin_store_downloaded").containsKey("key_size"));
        assertTrue(query("skin/store", "skin_store_unpublish").containsKey("key_update_time"));
        // The bare skin path answers with an empty bundle.
        assertTrue(query("skin", null).isEmpty());
    }

    /**
     * Skins downloaded from the store are counted, the newest one's preview given; once the user
     * signs in, with the keyboard running, they are listed by their store ids as the user's.
     */
    @Test
    public void countsAndListsTheSkinsDownloadedFromTheStore() throws Exception {
        // The keyboard runs from the start, as the signed-in listing checked at the end needs it
        // running.
        RunningKeyboard.start();
        SkinDetailActivityTest.downloadFromItsPage(90001);
        SkinDetailActivityTest.downloadFromItsPage(90004);
        Bundle downloaded = query("skin/store", "skin_store_downloaded");
        assertEquals(2, downloaded.getInt("key_size"));
        // The preview given is the one for 90004, the later of the two downloads.
        assertEquals(SkinManager.getInstance().getSkinById(90004).previewPath, downloaded.getString("key_preview"));

        // login starts the sign-in and the panel step completes it. The listener's callbacks are
        // empty because the test checks the provider afterwards.
        AccountApi.Holder.getInstance(RuntimeEnvironment.getApplication()).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
            }

            @Override
            public void handleLoginError(int code, String msg) {
            }
        });
        SignedOutAccount.signInOnThePanel("13800138000");
        // Ids come back as strings, in download order.
        assertEquals(Arrays.asList("90001", "90004"),
                query("skin/store", "skin_store_downloaded_ids").getStringArrayList("key_skin_ids"));
    }
}
