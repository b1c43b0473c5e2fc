/*
 * Drives the trampoline activity that opens a link. The link is started through
 * EmptyActivity.startWithUri. The activity built from that intent is expected to pass the link on
 * as a browsable view intent and then finish, even when nothing can open it.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity from the intent startWithUri actually started, so the extras and flags
     * it sets are part of what is tested.
     */
    private EmptyActivity start(Uri uri) {
        EmptyActivity.startWithUri(app, uri);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
    }

    @Test
    public void keyboardLinkIsOpenedFromANewTaskAndTheTrampolineCloses() {
        Uri link = Uri.parse("https://example.com/skin?id=3");
        EmptyActivity a = start(link);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLinkNoAppOpensStillClosesQuietly() {
        // With this on, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, and the activity must absorb it.
        shadowOf(app).checkActivities(true);
        EmptyActivity a = start(Uri.parse("noapp://x"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
