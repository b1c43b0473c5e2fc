package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.skinstore.fragment.BubbleListFragment;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideDialogActivityTest {

    private static Intent follow(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(guide.isFinishing());
        return shadowOf(guide).getNextStartedActivity();
    }

    /** The skin store link to its chat bubble tab opens the home screen on the bubble list. */
    @Test
    public void bubbleStoreLinkOpensTheBubbleList() {
        Intent home = follow("com.tencent.qqpinyin.skin://skinstore?index=3");
        assertEquals("bubble_list", home.getStringExtra("key_to"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment bubbles = null;
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                bubbles = page instanceof BubbleListFragment ? page : bubbles;
            }
        }
        assertTrue(bubbles.getView().isShown());
    }

    /** A skin link that names no skin still opens the skin page (of no stored skin) instead of failing. */
    @Test
    public void skinLinkWithoutIdOpensTheSkinPage() {
        Intent home = follow("com.tencent.qqpinyin.skin://skin");
        assertEquals("skin_store_detail", home.getStringExtra("key_to"));
        assertEquals(0, home.getLongExtra("key_skin_id", -1));
    }

    /** A shared expression pack link whose text is empty opens the pack's page. */
    @Test
    public void packShareLinkWithEmptyTextOpensThePack() {
        Intent info = follow("com.tencent.qqpinyin.thirdexp://id=90103&text=&is_local=0");
        assertEquals(ThirdExpInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("90103", info.getStringExtra("switch_input"));
    }

    /** A pack download waiting for the keyboard goes on to its download dialog once the keyboard is the default. */
    @Test
    public void pendingPackDownloadOpensItsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        // As QQInputActivateService hands it on.
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class,
                new Intent(app, GuideDialogActivity.class).putExtra("exp_download_id", "90103")).setup().get();
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(EmotionDownloadDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("90103", next.getStringExtra("expPkgId"));
    }

    /** A link to the expression store, opened with the keyboard chosen and the privacy terms agreed. */
    @Test
    public void expressionStoreLinkOpensTheStore() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.tencent.qqpinyin.thirdexp://expstore"));
        GuideDialogActivity guide = Robolectric.buildActivity(GuideDialogActivity.class, link).setup().get();
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ThirdExpListActivity.class.getName(), next.getComponent().getClassName());

        // The store loads its list in the background; with no server reachable it offers a retry.
        ThirdExpListActivity store = Robolectric.buildActivity(ThirdExpListActivity.class, next).setup().get();
        View error = store.findViewById(R.id.network_error);
        for (int i = 0; i < 200 && !error.isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(error.isShown());
        assertFalse(store.findViewById(R.id.full_screen_loading).isShown());
    }
}
