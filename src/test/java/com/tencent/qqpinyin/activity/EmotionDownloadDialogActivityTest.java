/*
 * Opens the emotion-pack download dialog with a pack id. The test expects the dialog to finish at
 * once and start the keyboard guide instead, passing the same id on.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionDownloadDialogActivityTest {

    /** Downloading a pack while the keyboard isn't the default input method goes to the keyboard guide first. */
    @Test
    public void withoutTheDefaultKeyboardTheGuideOpens() {
        Application app = RuntimeEnvironment.getApplication();
        EmotionDownloadDialogActivity dialog = Robolectric.buildActivity(EmotionDownloadDialogActivity.class,
                new Intent(app, EmotionDownloadDialogActivity.class).putExtra("expPkgId", "pack9")).setup().get();
        assertTrue(dialog.isFinishing());
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        // The id arrives under expPkgId and has to be passed on under a different key,
        // exp_download_id.
        assertEquals("pack9", guide.getStringExtra("exp_download_id"));
    }
}
