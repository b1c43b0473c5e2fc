/*
 * Checks the prompt shown when a permission request comes from a window with no activity. The
 * request starts a separate activity whose dialog offers a settings button and a cancel button.
 * Each test builds the prompt through prompt(), clicks one button, then checks where it leads and
 * that the prompt finishes.
 */
package com.evrovan.bu.permission.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The keyboard has no activity: the prompt comes up as its own page over the app. */
    private PermissionDialogActivity prompt() {
        // Passing the application and two nulls makes the strategy start the prompt activity
        // itself, and the shadow records that start so the next line can pick it up.
        new ActivityStrategy("Storage", "Turn on storage in Settings").requestFromWindow(app, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, which puts the dialog on
        // screen for ShadowDialog to find.
        return Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup().get();
    }

    @Test
    public void promptFromTheKeyboardLeadsToTheAppsSettingsPage() {
        PermissionDialogActivity a = prompt();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Storage", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Turn on storage in Settings",
                ((TextView) dialog.findViewById(R.id.permission_tv_content)).getText().toString());

        dialog.findViewById(R.id.permission_btn_right).performClick();
        // The click can post work to the main looper, so idling runs that work before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelClosesThePromptWithoutOpeningSettings() {
        PermissionDialogActivity a = prompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // prompt() already took the prompt's own start off the shadow's list, so null here means
        // the cancel click started nothing further.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
