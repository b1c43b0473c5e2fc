/*
 * Adds one phrase through the add dialog and checks it both in the engine and in the list of a
 * newly built activity. The engine's special candidates are cleared first, so the expected count
 * of 1 is this phrase alone.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.CustomPhraseEntry;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomPhraseEditActivityTest {

    @Test
    public void addedPhraseGoesToTheEngineAndIsListedAgain() {
        IMProxy.GetInstance().clearAllSpecialCand();
        CustomPhraseEditActivity activity = Robolectric.buildActivity(CustomPhraseEditActivity.class).setup().get();

        activity.findViewById(R.id.ll_right).performClick();
        ShadowLooper.idleMainLooper();
        PersonalCenterConfirmDialog dialog = (PersonalCenterConfirmDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_item1)).setText("dz");
        ((EditText) dialog.findViewById(R.id.et_item2)).setText("地址");
        ((EditText) dialog.findViewById(R.id.et_item3)).setText("2");
        // The right button confirms; idling afterwards lets any posted work finish before the
        // engine is queried.
        dialog.getRightButton().performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, IMProxy.GetInstance().getSpecialCandNum());
        // A second activity is built, so the listed entry comes from a new instance and not from
        // the one that took the input.
        ListView list = Robolectric.buildActivity(CustomPhraseEditActivity.class).setup().get()
                .findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        CustomPhraseEntry entry = (CustomPhraseEntry) list.getAdapter().getItem(0);
        assertEquals("dz", entry.getInputString());
        assertEquals("地址", entry.getPhrase());
        // The position typed as the text "2" comes back as the int 2.
        assertEquals(2, entry.getCandPosition());
    }
}
