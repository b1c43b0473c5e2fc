/*
 * Opens SkinSearchActivity with an empty hot-tag list, types a word and taps search. It then walks
 * the window's view tree for a TextView showing the no-wifi tip. Unlike the store tests, this
 * class applies no StandInRule. findText and shown let the wait end as soon as the tip is both
 * present and visible.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SkinSearchActivityTest {

    /** The skin search opens from the store; a search that reaches no server offers a retry. */
    @Test
    public void searchWithoutServerOffersRetry() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // As SkinSearchActivity.launch(context, hotTags, usedSkinId) builds it.
        Intent intent = new Intent(app, SkinSearchActivity.class).putExtra("used_skin_id", 1L)
                .putParcelableArrayListExtra("tag_list", new ArrayList<Parcelable>());
        SkinSearchActivity search = Robolectric.buildActivity(SkinSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_skin_search)).setText("cat");
        search.findViewById(R.id.tv_skin_search).performClick();

        // The request fails as offline: the retry view says so.
        String retry = app.getString(R.string.skin_tip_no_wifi);
        // The assert repeats the condition, so the test fails if the wait ends before the tip is
        // shown.
        BackgroundJobs.idleUntil(() -> shown(findText(search.getWindow().getDecorView(), retry)));
        assertTrue(shown(findText(search.getWindow().getDecorView(), retry)));
    }

    /**
     * isShown is false when the view or any of its ancestors is not visible, so a tip that is in
     * the tree but hidden does not count.
     */
    private static boolean shown(TextView tip) {
        return tip != null && tip.isShown();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals text
     * exactly, or null when there is none; contentEquals accepts any CharSequence, including
     * styled text.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
