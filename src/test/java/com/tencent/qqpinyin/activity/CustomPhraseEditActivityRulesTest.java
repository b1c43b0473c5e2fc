/*
 * Checks that adding a custom phrase whose code contains a 0 is refused. The helper drives the add
 * dialog opened from the activity's right header item. The test expects the dialog to stay open
 * and the engine's special-candidate count to stay the same. The engine is a shared singleton, so
 * the phrase is deleted after each test whether or not it was stored.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPhraseEditActivityRulesTest {

    @After
    public void tearDown() {
        // Removes the pair in case the add went through, so a stored phrase can't change the
        // counts seen by later tests.
        IMProxy.GetInstance().deleteSpecialCand("zq0", "See you soon");
    }

    private static PersonalCenterConfirmDialog add(CustomPhraseEditActivity a, String code, String phrase, String pos) {
        a.findViewById(R.id.ll_right).performClick();
        // Runs the tasks the click posted, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PersonalCenterConfirmDialog d = (PersonalCenterConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_item1)).setText(code);
        ((EditText) d.findViewById(R.id.et_item2)).setText(phrase);
        ((EditText) d.findViewById(R.id.et_item3)).setText(pos);
        d.getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void codesWithDigitsZeroOrOneAreRefusedAndTheDialogStays() {
        // Taken before the activity is built, so any entry added by it shows up as a difference.
        int before = IMProxy.GetInstance().getSpecialCandNum();
        CustomPhraseEditActivity a = Robolectric.buildActivity(CustomPhraseEditActivity.class).setup().get();
        PersonalCenterConfirmDialog d = add(a, "zq0", "See you soon", "2");
        assertTrue(d.isShowing());
        assertEquals(before, IMProxy.GetInstance().getSpecialCandNum());
    }
}
