/*
 * Round-trips values through AccountContentProvider by way of AccountProviderClient: the passport
 * JSON and login type stored at sign-in, the icon path, and a numeric local-words count, plus one
 * delete that is refused. The first test clears the provider before and after its writes, so
 * values left by other tests cannot leak into what it reads back.
 */
package com.tencent.qqpinyin.account.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.tencent.qqpinyin.account.login.AccountProviderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountProviderClient client = new AccountProviderClient(app);

    @Test
    public void signInIsStoredAndReadBackThenClearedOnSignOut() {
        client.clear();
        // 3 goes in as the login type and is read back with getInt.
        client.insertPassport(AccountContentProvider.URI_PASSPORT, "{\"sgid\":\"s1\"}", 3);
        client.setIconPath("/data/icon.png");

        Bundle all = client.queryExtras(AccountContentProvider.URI_ACCOUNT);
        assertEquals("{\"sgid\":\"s1\"}", all.getString("key_passport_data"));
        assertEquals(3, all.getInt("key_login_type_data"));
        assertEquals("/data/icon.png", client.getIconPath());

        client.clear();
        assertNull(client.queryExtras(AccountContentProvider.URI_ACCOUNT).getString("key_passport_data"));
    }

    @Test
    public void localWordsCountIsANumberAndTextCountsAsZero() {
        client.insertData(AccountContentProvider.URI_WORDS_LOCAL, "42");
        assertEquals(42, client.queryExtras(AccountContentProvider.URI_WORDS_LOCAL).getInt("key_words_local"));
        // "12a" is not a whole number, so the count reads 0 rather than keeping the earlier 42.
        client.insertData(AccountContentProvider.URI_WORDS_LOCAL, "12a");
        assertEquals(0, client.queryExtras(AccountContentProvider.URI_WORDS_LOCAL).getInt("key_words_local"));
    }

    @Test
    public void fieldsWithoutADeleteAreRefused() {
        try {
            // The icon URI has no delete, so the client gets IllegalArgumentException. Reaching
            // fail() means none was thrown.
            client.delete(AccountContentProvider.URI_ICON);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
