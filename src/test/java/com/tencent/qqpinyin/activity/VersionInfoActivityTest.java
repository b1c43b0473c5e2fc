/*
 * Checks that the version screen, once created, shows "Version 6.0.0" in its versionNo text view.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        // setup() runs the full start-up lifecycle, so the label is filled in before it is read.
        VersionInfoActivity activity = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        assertEquals("Version 6.0.0", ((TextView) activity.findViewById(R.id.versionNo)).getText().toString());
    }
}
