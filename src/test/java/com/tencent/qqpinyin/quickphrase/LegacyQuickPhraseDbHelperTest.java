/*
 * Builds a DIY table by hand in an in-memory database and checks that loadPhrases leaves out a
 * top-level row of type 4 together with everything under it.
 */
package com.tencent.qqpinyin.quickphrase;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyQuickPhraseDbHelperTest {

    /**
     * A top-level row of type 4 is left out of the tree even when it has a child with a phrase.
     */
    @Test
    public void typeFourTopLevelRowIsLeftOut() {
        // A null path gives an in-memory database, so each run starts from an empty schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table DIY (id text, parent_id text, name text, sort integer, type integer, version integer)");
        // Parent id '-1' makes row a top level; b hangs under a and c under b, so an empty child
        // list shows the whole branch was dropped.
        db.execSQL("insert into DIY values ('a', '-1', 'top', 0, 4, 1)");
        db.execSQL("insert into DIY values ('b', 'a', 'group', 0, 0, 1)");
        db.execSQL("insert into DIY values ('c', 'b', 'hello', 0, 0, 1)");

        PhraseData tree = new LegacyQuickPhraseDbHelper(RuntimeEnvironment.getApplication()).loadPhrases(db, 0);

        assertEquals(0, tree.getChildren().size());
    }
}
