package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseMineActivityTest {

    /** "My phrases" asks for its list when it opens; with no server it offers a retry instead of staying blank. */
    @Test
    public void opensAndLoadsItsList() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // As QuickPhraseMineActivity.start(context) builds it from the home screen.
        QuickPhraseMineActivity mine = Robolectric.buildActivity(QuickPhraseMineActivity.class,
                new Intent(app, QuickPhraseMineActivity.class)).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_quick_phrase_mine);
        ImageView avatar = mine.findViewById(R.id.iv_diy_my_icon);
        // The signed-out avatar is drawn too, so its drawing ends with this test.
        for (int i = 0; i < 250 && (list.getAdapter().getItemCount() == 0 || avatar.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A phrase set's word page, opened from "My phrases" and rebuilt after a rotation, keeps its rounded white panel. */
    @Test
    public void wordPageKeepsItsPanelAfterRotation() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, QuickPhraseWordDetailActivity.class)
                .putExtra("typeId", "1").putExtra("typeStatus", "0").putExtra("from", "0");
        QuickPhraseWordDetailActivity page = Robolectric.buildActivity(QuickPhraseWordDetailActivity.class, intent)
                .setup().recreate().get();
        assertTrue(page.findViewById(R.id.fl_quick_phrase_word_content).getBackground() instanceof GradientDrawable);
    }
}
