/*
 * Tests the sticker editor in two ways. One test writes a red JPEG, opens the editor on it and
 * taps Done, then expects the server's picture audit to pass it, a success toast and exactly one
 * sticker id in the cache. The other test drags the crop frame's bottom-right corner beyond its
 * top-left corner and checks that the frame keeps a positive width and height. The helper done()
 * builds the editor from an image path and polls the main looper until the editor finishes or a
 * toast appears.
 */
package com.tencent.qqpinyin.activity.crazydoutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.CrazyDouTuCache;
import com.tencent.qqpinyin.widget.CustomStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CrazyDoutuDIYActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** A cropped gallery picture is saved as a sticker once the server's picture audit passes it. */
    @Test
    public void auditedPictureIsSavedAsASticker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cropped = new File(app.getCacheDir(), "crop.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cache must start with no ids, so the single id counted at the end comes from this
        // save.
        assertEquals("", CrazyDouTuCache.getInstance(app).queryItemIds());
        // done() returns once the editor finishes or any toast shows. Here the editor must have
        // finished and the toast must be the save-success text.
        assertTrue(done(app, cropped).isFinishing());
        assertEquals(app.getString(R.string.crazy_doutu_diy_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CrazyDouTuCache.getInstance(app).queryItemIds().split(",").length);
    }

    /** A text frame dragged by its corner past the opposite corner keeps its last upright shape. */
    @Test
    public void frameDraggedPastItsOppositeCornerStaysUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrazyDoutuDIYActivity editor = Robolectric.buildActivity(CrazyDoutuDIYActivity.class,
                new Intent(app, CrazyDoutuDIYActivity.class).putExtra("image", "none.jpg")).setup().get();
        CustomStickerView sticker = editor.findViewById(R.id.sv_sticker_view);
        // The stand-in layout gives the view no height; it covers the square picture as in the app.
        sticker.layout(0, 0, 320, 320);
        sticker.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        RectF frame = sticker.getCropRect();
        // The target point lies one frame width to the left of the left edge and one frame height
        // above the top. For example, a frame spanning 100 to 200 horizontally gives x = 100 - 100
        // = 0, so the dragged corner crosses the opposite corner.
        float x = frame.left - frame.width(), y = frame.top - frame.height();
        // Pressing on the bottom-right corner grabs that corner. The move and the up at (x, y)
        // complete the drag, and all three events share time 0 and meta state 0.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, frame.right, frame.bottom, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Both sides must still be positive, meaning the frame neither inverted nor collapsed.
        assertTrue(sticker.getCropRect().width() > 0 && sticker.getCropRect().height() > 0);
    }

    /** Opens the editor as the gallery's crop step does (start(activity, path)) and taps Done. */
    private static CrazyDoutuDIYActivity done(Application app, File picture) throws Exception {
        CrazyDoutuDIYActivity editor = Robolectric.buildActivity(CrazyDoutuDIYActivity.class,
                new Intent(app, CrazyDoutuDIYActivity.class).putExtra("image", picture.getPath())).setup().get();
        // Clearing old toasts keeps a toast from an earlier step from ending the wait loop at
        // once.
        ShadowToast.reset();
        editor.findViewById(R.id.tv_doutu_diy_done).performClick();
        // The loop runs at most 200 rounds, each advancing the looper 50 ms and sleeping 20 ms of
        // real time so background audit work can post back. It stops early when the editor
        // finishes or any toast appears.
        for (int i = 0; i < 200 && !editor.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return editor;
    }
}
