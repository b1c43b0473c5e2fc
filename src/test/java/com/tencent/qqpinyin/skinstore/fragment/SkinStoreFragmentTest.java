/*
 * Tests the skin store's list screens. One test opens SplashActivity with the extras the
 * keyboard's skin board uses and follows the started intent to HomeActivity. There it finds the
 * recommended row whose left skin is Sunset and checks that tapping that skin opens
 * SkinDetailActivity for skin 90003. The other test searches for a word and finds the single
 * matching skin. row() builds each row from the adapter instead of the laid-out children, so
 * off-screen rows count, and it polls until a match appears.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.home.activity.HomeActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinSearchActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SkinStoreFragmentTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** The row of the list, as its adapter builds it, whose left cell shows name, once the list has loaded. */
    private static View row(ListView list, String name) throws InterruptedException {
        // Up to 500 rounds; each one advances the main looper's clock by 20 ms, so delayed posts
        // due in that window run too.
        for (int i = 0; i < 500; i++) {
            // The adapter may be null or empty until the list loads, and a null convertView makes
            // getView build a fresh row each time.
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                View row = list.getAdapter().getView(j, null, list);
                TextView left = row.findViewById(R.id.tv_skin_name_left);
                if (left != null && name.contentEquals(left.getText())) {
                    return row;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // null means no row showed name within the rounds; callers assert that the row is
        // non-null.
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
        // Advancing 10 ms lets the splash screen's posted start of the home screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Built from the intent the splash screen started, so it gets exactly the extras that
        // intent carries.
        HomeActivity store = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

        // The recommended tab lists the server's groups, two skins a row.
        ListView list = store.findViewById(R.id.swipe_target);
        View row = row(list, "Sunset");
        assertNotNull(row);
        // Two skins share a row, so the right cell of Sunset's row must show Sea.
        assertEquals("Sea", ((TextView) row.findViewById(R.id.tv_skin_name_right)).getText().toString());

        row.findViewById(R.id.ll_skin_frame_left).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(SkinDetailActivity.class.getName(), detail.getComponent().getClassName());
        // If key_skin_id is absent, getLongExtra returns the default 0 and the assert fails.
        assertEquals(90003L, detail.getLongExtra("key_skin_id", 0));
    }

    @Test
    public void aSearchFindsTheSkinsWhoseNameOrTagHoldsTheWord() throws Exception {
        // As SkinSearchActivity.launch builds it from the store's search button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinSearchActivity.class)
                .putExtra("used_skin_id", 1L).putParcelableArrayListExtra("tag_list", new ArrayList<Parcelable>());
        SkinSearchActivity search = Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_skin_search)).setText("green");
        search.findViewById(R.id.tv_skin_search).performClick();

        // "green" is a tag of Forest alone.
        ListView found = search.findViewById(R.id.swipe_target);
        View row = row(found, "Forest");
        assertNotNull(row);
        // With one result, the right cell keeps its place in the layout but is hidden: INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_skin_frame_right).getVisibility());
        // The results take the screen below the search bar, where their row lays out.
        shadowOf(Looper.getMainLooper()).idle();
        // row() only built detached views; a positive height and at least one child show the list
        // itself laid out with room for its rows.
        assertTrue(found.getHeight() > 0);
        assertTrue(found.getChildCount() > 0);
    }
}
