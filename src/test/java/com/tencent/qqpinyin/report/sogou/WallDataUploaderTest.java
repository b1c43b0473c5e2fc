/*
 * Checks that WallDataUploader writes the ReportCounter and UsageRecorder singletons to a file and
 * reads them back. Each test records into the singletons and saves, then clears them so that only
 * the file holds the data. It then loads and reads the package entry's count. Clearing again after
 * reading keeps the shared state from leaking into other tests.
 */
package com.tencent.qqpinyin.report.sogou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallDataUploaderTest {

    /** An expression package's counter, saved with the others and not yet sent, is loaded back. */
    @Test
    public void savedExpressionCounterIsLoadedBack() {
        WallDataUploader uploader = new WallDataUploader(RuntimeEnvironment.getApplication());
        ReportCounter.getInstance().record("pkg1", "cats", 3);
        // A usage record is saved alongside, so the counter is checked among other saved data.
        UsageRecorder.getInstance().recordById(1, "text");
        uploader.saveToFile();
        ReportCounter.getInstance().clear();
        UsageRecorder.getInstance().clear();

        uploader.loadFromFile();
        StatEntry loaded = ReportCounter.getInstance().getEntries().get("pkg1");
        ReportCounter.getInstance().clear();
        UsageRecorder.getInstance().clear();
        assertNotNull(loaded);
        // The recorded count of 3 comes back unchanged after the in-memory copy was cleared.
        assertEquals(3, loaded.count);
    }

    /** A save whose only change is an expression package's counter still writes the file. */
    @Test
    public void anExpressionCounterAloneIsSaved() {
        WallDataUploader uploader = new WallDataUploader(RuntimeEnvironment.getApplication());
        // Only the counter is recorded here, with no usage record, so the save must still write
        // it.
        ReportCounter.getInstance().record("pkg2", "dogs", 2);
        uploader.saveToFile();
        ReportCounter.getInstance().clear();

        uploader.loadFromFile();
        StatEntry loaded = ReportCounter.getInstance().getEntries().get("pkg2");
        ReportCounter.getInstance().clear();
        assertNotNull(loaded);
        assertEquals(2, loaded.count);
    }
}
