/*
 * Checks how clipboard save tasks store copies through the clipboard provider. Repeated text is
 * stored once, and a full clipboard drops its oldest unpinned copy. The stored helper reads the
 * local rows as a set, and the full-screen list is compared against it.
 */
package com.tencent.qqpinyin.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.task.ClipboardSaveTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClipboardSaveTaskTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void copy(String text) {
        // run is called directly, so each save finishes before the next line runs.
        new ClipboardSaveTask(resolver, text).run();
    }

    private Set<String> stored() {
        Set<String> texts = new HashSet<>();
        Cursor c = resolver.query(ClipBoardProvider.CONTENT_URI, new String[]{"content"}, "type = ?",
                new String[]{"local"}, null);
        while (c.moveToNext()) {
            texts.add(c.getString(0));
        }
        c.close();
        return texts;
    }

    @Test
    public void copiedTextsAreListedOnceEachInTheFullScreenClipboard() throws Exception {
        copy("hello");
        copy("world");
        // Copying hello again must not add a row: two distinct texts give two rows.
        copy("hello");

        FullScreenClipActivity a = Robolectric.buildActivity(FullScreenClipActivity.class).setup().get();
        ListView list = a.findViewById(R.id.full_screen_listview);
        // The adapter loads asynchronously. The loop polls up to 100 times at 20 ms, idling the
        // main looper, until two items appear.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((ClipItem) adapter.getItem(i)).content);
        }
        // The screen must show exactly the texts the provider stores.
        assertEquals(stored(), shown);
    }

    @Test
    public void aFullClipboardDropsItsOldestUnpinnedCopy() {
        resolver.insert(ClipBoardProvider.CONTENT_URI,
                ClipQueryHandler.buildContentValues("pinned", "", 1, false, "local", 5));
        resolver.insert(ClipBoardProvider.CONTENT_URI,
                ClipQueryHandler.buildContentValues("oldest", "", 2, false, "local", 0));
        // One pinned row, one oldest row and 98 more make 100 local rows. The third argument rises
        // from 10 here, so oldest (2) is lower than every row but pinned (1).
        for (int i = 0; i < 98; i++) {
            resolver.insert(ClipBoardProvider.CONTENT_URI,
                    ClipQueryHandler.buildContentValues("c" + i, "", 10 + i, false, "local", 0));
        }
        // The new copy makes 101 rows, and one is dropped to return to 100.
        copy("new");
        Set<String> texts = stored();
        assertEquals(100, texts.size());
        // pinned is kept even though its third argument is the lowest, so the drop skips it and
        // removes oldest instead.
        assertTrue(texts.contains("pinned") && texts.contains("new") && !texts.contains("oldest"));
    }
}
