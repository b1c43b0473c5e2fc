/*
 * Exercises the handwriting settings screen through its preference list: the recognize mode
 * dialog, the stroke colour row with its swatch and colour picker, and the stroke width seek bar.
 * Each test acts as a user would, by clicking rows with PreferenceRows.click or by building row
 * views from the list adapter. The tests read SettingsManager only after the activity pauses,
 * because the values are expected to be stored on leaving.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandwriteSettingActivityTest {

    @Test
    public void recognizeModeChosenInTheDialogIsStoredOnLeaving() {
        SettingsManager settings = SettingsManager.getInstance();
        // Starting from mode 3 fixes the summary the row shows before the dialog is used.
        settings.setHwRecognizePort(3);
        ActivityController<HandwriteSettingActivity> controller =
                Robolectric.buildActivity(HandwriteSettingActivity.class).setup();
        // Mode 3 is shown as Overlapping, so the summary reflects the stored value from the moment
        // the screen opens.
        assertEquals("Overlapping", controller.get().getPreferenceScreen()
                .findPreference(controller.get().getString(R.string.hw_recognize_mode_port_key)).getSummary());

        PreferenceRows.click(controller.get(), R.string.hw_recognize_mode_port_key);
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Modes 1 single, 3 overlapping, 4 line by line, 5 free writing.
        modes.performItemClick(null, 3, modes.getItemIdAtPosition(3));
        // Idling the main looper lets the dialog's click handling run before the pause that stores
        // the value.
        ShadowLooper.idleMainLooper();
        controller.pause();

        assertEquals(5, settings.getHwRecognizePort());
    }

    @Test
    public void strokeColourRowShowsItsSwatchAndOpensThePicker() {
        HandwriteSettingActivity activity = Robolectric.buildActivity(HandwriteSettingActivity.class).setup().get();
        ListView list = activity.getListView();
        String key = activity.getString(R.string.hw_stroke_color_key);
        // The adapter is scanned instead of indexed, because the row's position depends on the
        // rows around it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                // A screen tall enough to show the row builds its view, swatch included.
                View view = list.getAdapter().getView(i, null, list);
                // The swatch is the icon view's background, and it must be a GradientDrawable.
                assertTrue(view.findViewById(R.id.icon).getBackground() instanceof GradientDrawable);
            }
        }

        // Clicking the same row opens a dialog whose title is the pick_color string.
        PreferenceRows.click(activity, R.string.hw_stroke_color_key);
        assertEquals(activity.getString(R.string.pick_color),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void strokeWidthSetOnTheBarSurvivesLeavingAndComingBack() {
        SettingsManager settings = SettingsManager.getInstance();
        // The current width is kept so the finally block can restore it, since the SettingsManager
        // instance is also read by later tests.
        int saved = settings.getHwStrokeWidth();
        try {
            ActivityController<HandwriteSettingActivity> controller =
                    Robolectric.buildActivity(HandwriteSettingActivity.class).setup();
            ListView list = controller.get().getListView();
            String key = controller.get().getString(R.string.hw_stroke_width_key);
            SeekBar bar = null;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                    // The row's view is built from the adapter and its seek bar is found by id;
                    // bar stays null if no row has the key, and then the setProgress call below
                    // fails.
                    bar = list.getAdapter().getView(i, null, list).findViewById(R.id.seek_bar);
                }
            }
            // Setting the progress directly takes the place of a drag on the bar.
            bar.setProgress(50);
            // Pausing, resuming and pausing again checks that the value is neither lost nor reset
            // when the screen comes back before it is left a second time.
            controller.pause().resume().pause();

            assertEquals(50, settings.getHwStrokeWidth());
        } finally {
            settings.setHwStrokeWidth(saved);
        }
    }
}
