/*
 * Checks the setting guide's two buttons: select starts the system input method settings screen,
 * and know finishes the guide.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingGuideActivityTest {

    @Test
    public void selectOpensInputMethodSettingsAndKnowClosesTheGuide() {
        SettingGuideActivity a = Robolectric.buildActivity(SettingGuideActivity.class).setup().get();
        a.findViewById(R.id.btn_select).performClick();
        // The intent is compared by its action, because the system settings screen is reached
        // through that action rather than through a class of this app.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.btn_know).performClick();
        assertTrue(a.isFinishing());
    }
}
