/*
 * Covers picking a wallpaper and fetching its picture for cropping. The first test opens
 * SkinWallPaperActivity and waits for four tabs. It moves to the third tab, clicks the second grid
 * item and builds CropImageActivity from the intent that click started. It then waits for save to
 * be enabled and checks that the file named after id and width is non-empty. The second test
 * builds the crop screen directly and stops it before its AsyncTask runs. It then runs the paused
 * executor and checks that save is enabled after a restart.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.media.CropImageActivity;
import com.tencent.qqpinyin.skinstore.bean.WallPaperCategoryData;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinWallPaperActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * The wallpaper tab shows the server's categories; in "Sky" a wallpaper is picked, and the crop
     * screen fetches its picture for this screen's width, ready to crop.
     */
    @Test
    public void aWallpaperPickedFromACategoryIsFetchedForCropping() throws Exception {
        // External storage is reported as mounted; the picture asserted below is saved under that
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SkinWallPaperActivity wallpapers = Robolectric.buildActivity(SkinWallPaperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinWallPaperActivity.class)).setup().get();
        ViewPager pager = wallpapers.findViewById(R.id.vp_skin_content);
        // Tabs: the phone's own pictures, the hot list, then the categories.
        for (int i = 0; i < 300 && (pager.getAdapter() == null || pager.getAdapter().getCount() < 4); i++) {
            idle();
        }
        assertEquals(4, pager.getAdapter().getCount());
        // Index 2 is the first tab after the phone's own pictures and the hot list.
        pager.setCurrentItem(2);

        GridView grid = null;
        // Each round looks the fragment up again, because the pager may not have created or cached
        // it yet and its view may still be null; the loop stops once the grid has at least two
        // items.
        for (int i = 0; i < 300 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            idle();
            Fragment sky = ((IndicatorPagerHelper.IndicatorPagerAdapter) pager.getAdapter()).getCachedFragment(2);
            grid = sky == null || sky.getView() == null ? null : (GridView) sky.getView().findViewById(R.id.gv_skin_wallpaper);
        }
        assertNotNull(grid);
        // Item 1 must be wallpaper 702, the id that later names the saved file.
        WallPaperCategoryData.WallPaperItem picked = (WallPaperCategoryData.WallPaperItem) grid.getAdapter().getItem(1);
        assertEquals(702, picked.id);
        // The view argument is null, so the test relies on the click handling using only the
        // position.
        grid.performItemClick(null, 1, 1);
        Intent crop = shadowOf(wallpapers).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // Built from the intent the grid click started, so the crop screen receives exactly the
        // extras the wallpaper screen set.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        View save = cropper.findViewById(R.id.save);
        // save stays disabled until the picture is ready; this polls for up to about three
        // seconds.
        for (int i = 0; i < 300 && !save.isEnabled(); i++) {
            idle();
        }
        assertTrue(save.isEnabled());
        // The picture of this screen's width class (480) is kept for cropping.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Tencent/QQInput/Wallpaper/702_480.png").length() > 0);
    }

    /**
     * Left for another screen while its picture downloads, the crop screen is ready to crop when
     * the user comes back.
     */
    @Test
    public void aCropScreenLeftWhileFetchingIsReadyOnReturn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work is held in this paused executor until runAll, so the fetch cannot finish
        // while the screen is still resumed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Opens wallpaper 702 directly with a fixed 9:16 aspect and scale off; here the id is
        // passed as a String.
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("aspectX", 9).putExtra("aspectY", 16).putExtra("scale", false)
                .putExtra("wallpaper_id", "702").putExtra("wallpaper_provider", "Stand-in");
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        // The activity is stopped before any queued work runs, so the fetch completes while
        // nothing is on screen.
        controller.pause().stop();
        // runAll finishes the queued background work, and idle() then delivers its results to the
        // still-stopped activity.
        background.runAll();
        idle();

        // restart and resume bring back the same activity instance, whose save button must then
        // become enabled.
        View save = controller.restart().resume().get().findViewById(R.id.save);
        for (int i = 0; i < 300 && !save.isEnabled(); i++) {
            idle();
        }
        assertTrue(save.isEnabled());
    }

    /**
     * The sleep gives real background threads time to progress before the main looper runs its
     * pending tasks.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }
}
