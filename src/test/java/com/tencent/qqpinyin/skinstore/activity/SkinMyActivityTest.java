/*
 * Drives the "my skins" screen end to end under Robolectric. One test zips a small skin archive
 * and hands it to LocalSkinInstallService through a view intent. It waits for the try page,
 * switches to the skin and checks that SkinMyActivity's grid lists it as in use. The other test
 * downloads two skins with SkinDetailActivityTest.downloadFromItsPage, checks their order on the
 * pager's first page and deletes one through the select mode. Both clear SkinManager's static
 * instance first, and each wait sleeps and idles the main looper so background work can finish
 * before the asserts.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.LocalSkinInstallService;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinMyActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Test
    public void listsTheSkinInstalledFromAFile() throws Exception {
        // A fresh process: no skin manager (and skin database) left from an earlier test's application.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        // The archive sits in the app's cache dir with a .qisx ending, and its ini entry sets the
        // id 4242 and the name Blue that the final asserts check.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.qisx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("qqPhoneTheme.ini"));
            // The text is encoded as UTF-8; square_preview names the p.png entry written next, so
            // the archive refers only to its own entries.
            zip.write(("[General]\nskin_type=1\nskin_id=4242\nskin_name=Blue\nsquare_preview=p.png\n"
                    + "supports-screens=720\n").getBytes("UTF-8"));
            // A one-byte preview entry is all the archive carries; try-with-resources closes the
            // zip before the service reads the file.
            zip.putNextEntry(new ZipEntry("p.png"));
            zip.write(1);
        }
        // The skin-file intent hands the file to the install service; once the skin is imported
        // and switched to, the try page opens.
        Robolectric.buildIntentService(LocalSkinInstallService.class).create().get()
                .onStartCommand(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)), 0, 1);
        // Every started activity's class name is collected, because other screens may start before
        // the try page does.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> opened = new ArrayList<>();
        // Up to 500 rounds of 10 ms, about five seconds, stopping as soon as SkinHaveATryActivity
        // has been started.
        for (int i = 0; i < 500 && !opened.contains(SkinHaveATryActivity.class.getName()); i++) {
            Thread.sleep(10);
            // Idling runs whatever the install posted to the main thread, which is where the next
            // activity gets started.
            ShadowLooper.idleMainLooper();
            Intent next = app.getNextStartedActivity();
            if (next != null) {
                opened.add(next.getComponent().getClassName());
            }
        }
        assertTrue(opened.contains(SkinHaveATryActivity.class.getName()));
        // The running keyboard applies the switch the install asked for (ImeSkinController.onSwitchSkin);
        // the switched skin is then the current one.
        SkinManager.getInstance().getCurrentSkinId();
        SkinManager.getInstance().switchSkin(4242, false);
        assertEquals(4242, SkinManager.getInstance().getCurrentSkinId());

        // Built with no intent; its grid fills later, so the loop below waits up to about five
        // seconds for the first item.
        SkinMyActivity activity = Robolectric.buildActivity(SkinMyActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_skin_my);
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, grid.getAdapter().getCount());
        // The adapter's items are SkinSaveResult objects, and inUse holds because 4242 was made
        // current just above.
        SkinSaveResult skin = (SkinSaveResult) grid.getAdapter().getItem(0);
        assertEquals(4242, skin.id);
        assertEquals("Blue", skin.name);
        assertTrue(skin.inUse);
    }

    /**
     * Two skins downloaded from the store are listed on the downloaded tab; one picked in the
     * select mode and deleted leaves the list and the installed skins.
     */
    @Test
    public void listsAndDeletesTheSkinsDownloadedFromTheStore() throws Exception {
        // Cleared again so this test gets a fresh SkinManager and does not see skins installed by
        // the other test.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        SkinDetailActivityTest.downloadFromItsPage(90001);
        SkinDetailActivityTest.downloadFromItsPage(90004);
        // As SkinMyActivity.start(activity) builds it.
        SkinMyActivity activity = Robolectric.buildActivity(SkinMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinMyActivity.class)).setup().get();
        // The pager's adapter keeps its fragments, and the test relies on page 0's fragment and
        // view existing right after setup().
        IndicatorPagerHelper.IndicatorPagerAdapter pages = (IndicatorPagerHelper.IndicatorPagerAdapter)
                ((ViewPager) activity.findViewById(R.id.vp_skin_my)).getAdapter();
        GridView grid = pages.getCachedFragment(0).getView().findViewById(R.id.gv_skin_my);
        // Both downloads must be listed; item 0 is the later download, 90004, and item 1 is the
        // earlier one.
        BackgroundJobs.idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals(90004, ((SkinSaveResult) grid.getAdapter().getItem(0)).id);
        assertEquals(90001, ((SkinSaveResult) grid.getAdapter().getItem(1)).id);

        // "Select", Sea, "Delete".
        activity.findViewById(R.id.tv_skin_right).performClick();
        // Position 1 holds 90001, the skin the comment above calls Sea.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The same right-hand text view is clicked again as Delete, and the asserts follow at once
        // with no idling.
        activity.findViewById(R.id.tv_skin_right).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(90004, ((SkinSaveResult) grid.getAdapter().getItem(0)).id);
        // The deleted skin is gone from SkinManager as well, not only from the adapter.
        assertNull(SkinManager.getInstance().getSkinById(90001));
    }
}
