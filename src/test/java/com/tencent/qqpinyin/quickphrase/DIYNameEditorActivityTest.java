/*
 * Drives the name editor screen under Robolectric: edit() starts it with a type, a starting name
 * and list position 3, then the tests type into a field and press the right button. With type 2 it
 * edits a phrase and hands it back with RESULT_OK, the same position and the same type. With type
 * 1 it edits a category name, shows how many characters remain and refuses an empty name.
 */
package com.tencent.qqpinyin.quickphrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DIYNameEditorActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views are ready for
     * findViewById.
     */
    private static DIYNameEditorActivity edit(int type, String name) {
        return Robolectric.buildActivity(DIYNameEditorActivity.class, new Intent()
                .putExtra("type", type).putExtra("name", name).putExtra("position", 3)).setup().get();
    }

    @Test
    public void anEditedPhraseGoesBackToItsListPosition() {
        DIYNameEditorActivity a = edit(2, "On my way");
        ((EditText) a.findViewById(R.id.phrase_edit)).setText("Almost there");
        a.findViewById(R.id.right_btn).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Almost there", result.getStringExtra("name"));
        // Position and type are echoed from the starting intent so the caller can put the edit
        // back where it came from.
        assertEquals(3, result.getIntExtra("position", -1));
        assertEquals(2, result.getIntExtra("type", -1));
    }

    @Test
    public void categoryNamesCountDownFromTenAndCannotBeLeftEmpty() {
        DIYNameEditorActivity a = edit(1, "Work");
        // The limit is ten characters and "Work" has 4, so 6 remain.
        assertEquals("6", ((TextView) a.findViewById(R.id.rest_count)).getText().toString());

        ((EditText) a.findViewById(R.id.name_edit)).setText("");
        // Emptying the field disables the button, and the click that follows must not finish the
        // screen.
        assertFalse(a.findViewById(R.id.right_btn).isEnabled());
        a.findViewById(R.id.right_btn).performClick();
        assertFalse(a.isFinishing());
    }
}
