/*
 * Checks that the red slider on the night mode settings screen sets NightModeFilter's red scale.
 * Progress 50, reported as a user change, must give 0.5 in the first entry of the filter matrix
 * and the text 0.5 in the first row's edit field.
 */
package com.tencent.qqpinyin.night;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;

import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightModeSettingsActivityTest {

    @Test
    public void redSliderTunesTheMatrixTheKeyboardTintsWith() {
        // redScale is static and shared across tests, so its value is saved here and put back in
        // finally.
        float red = NightModeFilter.redScale;
        try {
            NightModeSettingsActivity activity = Robolectric.buildActivity(NightModeSettingsActivity.class).setup().get();
            SeekBar bar = activity.findViewById(R.id.seekBar_r);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);

            assertEquals(0.5f, NightModeFilter.getMatrix()[0], 0.001f);
            assertEquals("0.5", ((EditText) activity.findViewById(R.id.line1_editText1)).getText().toString());
        } finally {
            NightModeFilter.redScale = red;
        }
    }
}
