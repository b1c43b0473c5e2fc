/*
 * Robolectric tests of the "my DIY skins" screen: it opens with a two-tab pager, its downloaded
 * tab lists a skin downloaded from the store's detail page, and its made tab's first entry starts
 * the DIY editor. Tests that need an account log in, then finish the sign-in on the panel. Lists
 * fill on background threads, so each test polls through idle() for a bounded number of rounds
 * rather than asserting at once. Each test destroys its screen at the end.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinDIYMyActivityTest {

    /**
     * Server rule for every test in the class; the download test expects it to serve and keep skin
     * 90003 ("Sunset").
     */
    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * Each test starts signed out; tests that need an account sign in themselves.
     */
    @Rule
    public final TestRule account = SignedOutAccount.rule();

    /** The store's "my DIY skins" entry opens the page with its made and downloaded tabs. */
    @Test
    public void opensWithItsTwoTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // As SkinDIYMyActivity.start(context) builds it from the store.
        ActivityController<SkinDIYMyActivity> screen = Robolectric.buildActivity(SkinDIYMyActivity.class,
                new Intent(app, SkinDIYMyActivity.class)).setup();
        SkinDIYMyActivity mine = screen.get();
        assertFalse(mine.isFinishing());
        // Two pages: index 0 is the made tab and index 1 the downloaded tab, as the later tests
        // read them through getCachedFragment.
        assertEquals(2, ((ViewPager) mine.findViewById(R.id.vp_skin_diy_my)).getAdapter().getCount());
        // Closed, so that its tabs' lists, still loading, do not land in a later test's screens.
        screen.destroy();
    }

    /**
     * A signed-in user's skin downloaded from the store is kept by the server; the downloaded tab
     * lists it, and the page keeps its list (its title update redraws the tabs, not the pages).
     */
    @Test
    public void downloadedTabListsTheSkinTheUserDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // Drops the SkinManager singleton so getInstance builds a fresh one, and no skin installed
        // by an earlier test can appear in the downloaded list checked for exactly one entry
        // below.
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        // The listener ignores both outcomes; signInOnThePanel then completes the sign-in with the
        // phone number.
        AccountApi.Holder.getInstance(app).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
            }

            @Override
            public void handleLoginError(int code, String msg) {
            }
        });
        SignedOutAccount.signInOnThePanel("13800138000");
        // "Download" on the store's detail page of Sunset.
        SkinDetailActivity detail = Robolectric.buildActivity(SkinDetailActivity.class,
                new Intent(app, SkinDetailActivity.class).putExtra("key_skin_id", 90003L)
                        .putExtra(SkinDetailActivity.KEY_FROM, "").putExtra(SkinDetailActivity.KEY_COUNT, "0")).setup().get();
        // At most 500 rounds of a 10 ms sleep plus a looper run, about 5 s, waiting for the detail
        // to load and enable the button; the click happens either way.
        for (int i = 0; i < 500 && !detail.findViewById(R.id.btn_skin_detail_download).isEnabled(); i++) {
            idle();
        }
        detail.findViewById(R.id.btn_skin_detail_download).performClick();
        // Installed once SkinManager knows skin 90003.
        for (int i = 0; i < 500 && SkinManager.getInstance().getSkinById(90003) == null; i++) {
            idle();
        }

        ActivityController<SkinDIYMyActivity> screen = Robolectric.buildActivity(SkinDIYMyActivity.class,
                new Intent(app, SkinDIYMyActivity.class)).setup();
        SkinDIYMyActivity mine = screen.get();
        IndicatorPagerHelper.IndicatorPagerAdapter pages = (IndicatorPagerHelper.IndicatorPagerAdapter)
                ((ViewPager) mine.findViewById(R.id.vp_skin_diy_my)).getAdapter();
        RecyclerView downloaded = null;
        // The pager may not have built page 1 yet, and its view may still be null, so the list is
        // looked up again each round until it has an item.
        for (int i = 0; i < 500 && (downloaded == null || downloaded.getAdapter().getItemCount() == 0); i++) {
            idle();
            Fragment page = pages.getCachedFragment(1);
            downloaded = page == null || page.getView() == null ? null
                    : (RecyclerView) page.getView().findViewById(R.id.gv_skin_my);
        }
        assertNotNull(downloaded);
        // Reads the adapter's list through reflection, by the method name getData.
        List<SkinInfo> skins = ReflectionHelpers.callInstanceMethod(downloaded.getAdapter(), "getData");
        assertEquals(1, skins.size());
        assertEquals(90003, skins.get(0).skinId);
        assertEquals("Sunset", skins.get(0).skinName);
        // Fifty more rounds let the pending title update run; the assertSame that follows proves
        // the page kept the same RecyclerView rather than being rebuilt.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertSame(downloaded, pages.getCachedFragment(1).getView().findViewById(R.id.gv_skin_my));
        screen.destroy();
    }

    /** Signed in and online, the made tab's "make a skin" entry opens the DIY editor. */
    @Test
    public void makeEntryOpensTheEditorOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountApi.Holder.getInstance(app).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
            }

            @Override
            public void handleLoginError(int code, String msg) {
            }
        });
        SignedOutAccount.signInOnThePanel("13800138000");
        ActivityController<SkinDIYMyActivity> screen = Robolectric.buildActivity(SkinDIYMyActivity.class,
                new Intent(app, SkinDIYMyActivity.class)).setup();
        IndicatorPagerHelper.IndicatorPagerAdapter pages = (IndicatorPagerHelper.IndicatorPagerAdapter)
                ((ViewPager) screen.get().findViewById(R.id.vp_skin_diy_my)).getAdapter();
        RecyclerView made = null;
        for (int i = 0; i < 500 && (made == null || made.getAdapter().getItemCount() == 0); i++) {
            idle();
            Fragment page = pages.getCachedFragment(0);
            made = page == null || page.getView() == null ? null
                    : (RecyclerView) page.getView().findViewById(R.id.gv_skin_my);
        }
        // Position 0 is bound by hand rather than taken from the laid-out children; the test
        // treats it as the "make a skin" entry.
        RecyclerView.ViewHolder entry = made.getAdapter().createViewHolder(made, made.getAdapter().getItemViewType(0));
        made.getAdapter().bindViewHolder(entry, 0);
        // getNextStartedActivity removes each intent it returns, so this empties the queue and the
        // next intent read is the one the click starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // What the sign-in opened is not asked about.
        }
        entry.itemView.findViewById(R.id.iv_skin_img).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SkinDIYActivity.class.getName(), next.getComponent().getClassName());
        screen.destroy();
    }

    /**
     * The sleep gives background threads 10 ms to post their results, and idleMainLooper then runs
     * everything queued on the main thread.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }
}
