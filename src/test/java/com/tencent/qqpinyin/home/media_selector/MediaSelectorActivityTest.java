/*
 * Tests the media picker against a gallery that runs in the same process. Gallery is a
 * ContentProvider registered under the authority "media", and every query to it returns the same
 * three rows: two images and one text file, with paths in the app's cache dir. The picker is
 * opened with a limit of 3 picks through EXTRA_COUNT and must list only the two images. The test
 * taps the first, checks the OK button's count label, confirms, and reads the picked item's MIME
 * type back from the result intent.
 */
package com.tencent.qqpinyin.home.media_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.media_selector.bean.ISelectorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectorActivityTest {

    /** The phone's gallery: two pictures and a text file. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, and MatrixCursor.addRow throws unless
            // it has exactly seven names; the values fill those columns in the order the picker
            // asks for them.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The paths sit under the app's cache dir but no files are written there; only the
            // rows are needed.
            String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
            cursor.addRow(new Object[]{1, dir + "/cat.jpg", "image/jpeg", 640, 480, 0, 2048});
            cursor.addRow(new Object[]{2, dir + "/dance.gif", "image/gif", 320, 240, 0, 4096});
            cursor.addRow(new Object[]{3, dir + "/notes.txt", "text/plain", 0, 0, 0, 10});
            return cursor;
        }

        /**
         * Only query returns data; getType, insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The picker lists the gallery's pictures; one picked and confirmed goes back to the editor. */
    @Test
    public void pickedPictureGoesBackToTheEditor() throws Exception {
        // Creates Gallery, calls its onCreate and registers it under "media", so the picker's
        // content queries to that authority reach it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MediaSelectorActivity picker = Robolectric.buildActivity(MediaSelectorActivity.class,
                new Intent().putExtra(MediaSelectorActivity.EXTRA_COUNT, 3)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rl_selector);
        // The adapter is only set once the gallery has loaded, which needs real time as well as
        // main-looper turns, so the loop sleeps 20 ms and idles up to 100 times, about 2 s.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs, and laying out at 1080 x 1920 makes the grid
        // create its child cells, so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).findViewById(R.id.iv_selector).performClick();
        Button ok = picker.findViewById(R.id.bt_ok);
        // The label counts picks against the limit: one tapped picture out of the EXTRA_COUNT of 3
        // gives 1/3.
        assertEquals("确定(1/3)", ok.getText().toString());

        ok.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ISelectorItem> picked = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(MediaSelectorActivity.EXTRA_CONTENT);
        assertEquals("image/jpeg", picked.get(0).getMimeType());
    }
}
