/*
 * Checks the quick phrase content provider through the ContentResolver: category tables reached by
 * buildUri and buildDetailUri, raw SQL passed as the selection of execSqlUri, and batches.
 * phrase() builds a row with a server_id under parent 1, and names() reads the name column back,
 * ordered by server_id, as one semicolon-joined string, so each assertion compares a whole table
 * at once. The tests expect a seeded default category, replacement on a repeated server_id, and
 * new tables made by raw SQL to be usable at once. They also expect IllegalArgumentException for
 * unknown paths and a batch that is all or nothing.
 */
package com.tencent.qqpinyin.quickphrase.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseProviderTest {

    /**
     * The provider's authority, used to build URIs it must reject and to address applyBatch.
     */
    private static final String AUTHORITY = "com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues phrase(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("server_id", id);
        v.put("parent_server_id", 1);
        v.put("name", name);
        return v;
    }

    /**
     * Ordering by server_id keeps the string stable: rows 10 and 11 always read in that order,
     * whatever the insert order.
     */
    private String names(Uri uri) {
        Cursor c = resolver.query(uri, new String[]{"name"}, null, null, "server_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void myCategoryIsSeededAndItsPhrasesAreReplacedByServerId() {
        // The Main_Default table already holds one category, named 我的, before any insert.
        assertEquals("我的;", names(QuickPhraseProvider.buildUri("Main_Default")));
        Uri mine = QuickPhraseProvider.buildDetailUri("1");
        resolver.insert(mine, phrase(10, "On my way"));
        resolver.insert(mine, phrase(11, "Call me"));
        // A second insert with server_id 10 replaces the first row, so three inserts leave two
        // rows, "Almost there" before "Call me".
        resolver.insert(mine, phrase(10, "Almost there"));
        assertEquals("Almost there;Call me;", names(mine));
    }

    @Test
    public void rawSqlMakesANewCategoryTableAndUnknownPathsAreRefused() {
        // The SQL goes in the selection argument; the returned cursor is ignored and the call is
        // made only for its effect.
        resolver.query(QuickPhraseProvider.execSqlUri, null,
                "create table if not exists Detail_7 (server_id integer primary key, parent_server_id integer, name text)",
                null, null);
        resolver.insert(QuickPhraseProvider.buildDetailUri("7"), phrase(1, "hi"));
        assertEquals("hi;", names(QuickPhraseProvider.buildDetailUri("7")));
        try {
            // Detail with no id segment is not a known path, so the provider must throw.
            resolver.query(Uri.parse("content://" + AUTHORITY + "/Detail"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aFailingBatchLeavesNoneOfItsWrites() throws Exception {
        Uri mine = QuickPhraseProvider.buildDetailUri("1");
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(mine).withValues(phrase(20, "kept?")).build());
        // a/b is no path the provider knows, so this second operation throws after the insert
        // before it.
        ops.add(ContentProviderOperation.newUpdate(Uri.parse("content://" + AUTHORITY + "/a/b"))
                .withValue("name", "x").build());
        try {
            resolver.applyBatch(AUTHORITY, ops);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The insert of server_id 20 must not survive the failed batch, leaving the detail table
        // empty.
        assertEquals("", names(mine));
    }
}
