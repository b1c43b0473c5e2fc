/*
 * Checks, by driving the add-kaomoji screen under Robolectric, that a saved text joins the
 * application-wide favorites store only once and that saving is offered only for lengths the
 * screen's counter allows. Each call to add builds a fresh screen, but all of them in a test share
 * the one store that favorites reads.
 */
package com.tencent.qqpinyin.expression.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.EmotionAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YanFavoriteProviderTest {

    /**
     * Builds and fully starts a new screen, types the text, and clicks save only when the screen
     * has enabled it. Disabled cases come back untouched for the caller to inspect.
     */
    private static EmotionAddActivity add(String text) {
        EmotionAddActivity a = Robolectric.buildActivity(EmotionAddActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        if (a.findViewById(R.id.tv_save).isEnabled()) {
            a.findViewById(R.id.tv_save).performClick();
        }
        return a;
    }

    /**
     * Reads the store singleton for the test application, so it sees every save made by earlier
     * add calls in the same test.
     */
    private static List<?> favorites() {
        return YanFavoriteStore.getInstance(RuntimeEnvironment.getApplication()).getFavorites().getItems();
    }

    @Test
    public void addedKaomojiJoinsTheFavoritesOnceAtTheEnd() {
        // A successful save finishes the screen.
        assertTrue(add("(^o^)/").isFinishing());
        add("(T_T)");
        add("(^o^)/");
        List<?> items = favorites();
        assertEquals("(^o^)/", items.get(items.size() - 1));
        // The previous line proves the entry is present, so equal first and last indexes mean it
        // appears exactly once.
        assertEquals(items.indexOf("(^o^)/"), items.lastIndexOf("(^o^)/"));
    }

    @Test
    public void saveIsOfferedOnlyForOneTo140Characters() {
        assertFalse(add("").findViewById(R.id.tv_save).isEnabled());
        StringBuilder longText = new StringBuilder();
        // 141 characters, one past the 140 named by the test.
        for (int i = 0; i < 141; i++) {
            longText.append('x');
        }
        EmotionAddActivity a = add(longText.toString());
        assertFalse(a.findViewById(R.id.tv_save).isEnabled());
        // At 141 characters the counter reads -1.
        assertEquals("-1", ((android.widget.TextView) a.findViewById(R.id.tv_count)).getText().toString());
        // The add helper skipped the disabled save, so nothing reached the store.
        assertFalse(favorites().contains(longText.toString()));
    }
}
