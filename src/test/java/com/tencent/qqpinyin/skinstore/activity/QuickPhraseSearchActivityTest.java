/*
 * Opens QuickPhraseSearchActivity, reads the hint of its search box, then taps the search button
 * while the box is still empty. The box's text must then equal that hint.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseSearchActivityTest {

    /** Searching with an empty box searches the suggested word the box shows. */
    @Test
    public void emptySearchUsesTheSuggestedWord() {
        Application app = RuntimeEnvironment.getApplication();
        QuickPhraseSearchActivity search = Robolectric.buildActivity(QuickPhraseSearchActivity.class,
                new Intent(app, QuickPhraseSearchActivity.class)).setup().get();
        EditText box = search.findViewById(R.id.et_quick_search_edit);
        // The hint is captured before the click, so the assertion compares against what the box
        // showed beforehand.
        String suggested = box.getHint().toString();
        search.findViewById(R.id.tv_quick_search_btn).performClick();
        assertEquals(suggested, box.getText().toString());
    }
}
