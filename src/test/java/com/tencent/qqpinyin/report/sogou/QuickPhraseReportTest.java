/*
 * Checks that QuickPhraseReport's per-app count of DIY phrase packages survives a round trip
 * through JSON and keeps adding up after it.
 */
package com.tencent.qqpinyin.report.sogou;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseReportTest {

    /** A phrase package's use in an app is saved, loaded back, and counted on. */
    @Test
    public void diyPackageCountSurvivesASaveAndLoad() throws Exception {
        QuickPhraseReport report = QuickPhraseReport.getInstance();
        // The report is a shared singleton, so it is cleared before and after use to keep other
        // tests' counts out.
        report.clear();
        report.addDiyPackageCount("com.example.chat", 2);
        JSONObject json = new JSONObject();
        report.saveToJson(json);

        report.clear();
        report.loadFromJson(json);
        report.addDiyPackageCount("com.example.chat", 1);
        JSONObject again = new JSONObject();
        report.saveToJson(again);
        report.clear();

        // The 2 saved and loaded back, plus 1 more, gives 3 in the first entry of
        // quickphrase_diy_package.
        assertEquals(3, again.getJSONArray("quickphrase_diy_package").getJSONObject(0).getInt("count"));
    }
}
