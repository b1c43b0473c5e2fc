/*
 * Checks the FileList screen over a temporary folder. open() fills the folder with two files and a
 * subfolder holding one file, then starts the activity with a list type, the root path and an
 * optional filter. click() finds a row by its item and performs an item click on it. The tests
 * expect three rows at the root, three rows inside sub with b1 first and inner.txt third, and an
 * empty list for a folder that doesn't exist.
 */
package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * TemporaryFolder makes a fresh root for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileList open(String type, String filter) throws Exception {
        tmp.newFile("notes.txt");
        tmp.newFile("song.mp3");
        tmp.newFolder("sub");
        // newFile under sub works only because newFolder made sub first.
        tmp.newFile("sub/inner.txt");
        Intent intent = new Intent().putExtra("listType", type).putExtra("rootPath", tmp.getRoot().getPath());
        if (filter != null) {
            intent.putExtra("filterFile", filter);
        }
        return Robolectric.buildActivity(FileList.class, intent).setup().get();
    }

    private static void click(FileList list, String name) {
        ListView view = list.getListView();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the adapter's item, which these tests compare with a name
            // string.
            if (name.equals(adapter.getItem(i))) {
                view.performItemClick(adapter.getView(i, null, view), i, i);
                return;
            }
        }
        // Throwing here makes a missing row fail the test instead of passing silently.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void openingAFolderListsRootAndParentRowsFirst() throws Exception {
        FileList list = open("file", null);
        // The root holds notes.txt, song.mp3 and sub, and with no filter the list shows 3 rows.
        assertEquals(3, list.getListView().getAdapter().getCount());
        click(list, "sub");
        ListAdapter adapter = list.getListView().getAdapter();
        // sub holds only inner.txt, yet 3 rows show: two leading rows, b1 first, then the file at
        // index 2.
        assertEquals(3, adapter.getCount());
        assertEquals("b1", adapter.getItem(0));
        assertEquals("inner.txt", adapter.getItem(2));
    }

    @Test
    public void openingAMissingFolderListsNothing() throws Exception {
        // The path names a folder that is never created.
        String missing = new File(tmp.getRoot(), "missing").getPath();
        Intent intent = new Intent().putExtra("listType", "folder").putExtra("rootPath", missing);
        FileList list = Robolectric.buildActivity(FileList.class, intent).setup().get();
        assertEquals(0, list.getListView().getAdapter().getCount());
    }
}
