/*
 * Checks that MagicVoiceStatistics keeps page-entry counts per app across saveToJson and
 * loadFromJson. enterIn sets the editor's package on ExpressionInputController before each
 * addPackageEnterCount call, and the test expects the count to go to the package set just before.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.expression.ExpressionInputController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicVoiceStatisticsTest {

    /** Page entries counted in two apps are saved, loaded back, and counted on per app. */
    @Test
    public void enterCountsPerAppSurviveASaveAndLoad() throws Exception {
        MagicVoiceStatistics saved = new MagicVoiceStatistics();
        // Before saving, chat has 2 entries and mail has 1.
        enterIn(saved, "com.example.chat", 2);
        enterIn(saved, "com.example.mail", 1);
        JSONObject json = new JSONObject();
        saved.saveToJson(json);

        MagicVoiceStatistics loaded = new MagicVoiceStatistics();
        loaded.loadFromJson(json);
        // One more chat entry after loading, so chat must read 2 + 1 = 3, mail must stay at 1, and
        // there are two entries in all.
        enterIn(loaded, "com.example.chat", 1);
        JSONObject again = new JSONObject();
        loaded.saveToJson(again);

        JSONArray enters = again.getJSONArray("magic_package_enter");
        assertEquals(2, enters.length());
        for (int i = 0; i < enters.length(); i++) {
            JSONObject entry = enters.getJSONObject(i);
            // Each entry is matched by its package_name suffix, so the order of the array does not
            // matter.
            assertEquals(entry.getString("package_name").endsWith("chat") ? 3 : 1, entry.getInt("count"));
        }
    }

    private static void enterIn(MagicVoiceStatistics statistics, String app, int count) {
        EditorInfo info = new EditorInfo();
        info.packageName = app;
        // addPackageEnterCount takes no package, so the app must be set on the controller first.
        ExpressionInputController.setEditorInfo(info);
        statistics.addPackageEnterCount(count);
    }
}
