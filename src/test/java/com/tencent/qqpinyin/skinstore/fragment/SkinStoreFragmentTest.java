package com.tencent.qqpinyin.skinstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinStoreFragmentTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** The row of the recommended list whose left cell shows name, once the list has loaded. */
    private static View rowShowing(ListView list, String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (int j = 0; j < list.getChildCount(); j++) {
                TextView left = list.getChildAt(j).findViewById(R.id.tv_skin_name_left);
                if (left != null && name.contentEquals(left.getText())) {
                    return list.getChildAt(j);
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return null;
    }

    @Test
    public void moreSkinsShowsTheStoresRecommendationsAndOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.tencent.qqpinyin/.QQPYInputMethodService");
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // "More skins" on the keyboard's skin board: SplashActivity.openSkinStore.
        Intent intent = new Intent(app, SplashActivity.class).putExtra("key_from", "skin_panel")
                .putExtra("key_to", "skin_store").putExtra("key_index", 1).putExtra("position", 0);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity store = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

        // The recommended tab lists the server's groups, two skins a row.
        ListView list = store.findViewById(R.id.swipe_target);
        View row = rowShowing(list, "Sunset");
        assertNotNull(row);
        assertEquals("Sea", ((TextView) row.findViewById(R.id.tv_skin_name_right)).getText().toString());

        row.findViewById(R.id.ll_skin_frame_left).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(SkinDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(90003L, detail.getLongExtra("key_skin_id", 0));
    }
}
