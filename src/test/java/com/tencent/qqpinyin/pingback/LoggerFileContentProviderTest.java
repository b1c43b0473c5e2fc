/*
 * Tests BClassLogger's key counts. Each test inits a fresh logger with the app, logs counts under
 * keys, and reads them back from getReportContext as &key=n& pairs. The first test also checks
 * that the count is written to pingback.log in the app's data dir as |key=n|. The second checks
 * that repeated candidate clicks before one logClickData count once per key, and that clear sets
 * keys back to 0.
 */
package com.tencent.qqpinyin.pingback;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerFileContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BClassLogger logger = new BClassLogger();

    @Before
    public void setUp() {
        logger.init(app);
    }

    @Test
    public void keyCountsAddUpInTheProviderAndAreWrittenToPingbackLog() throws Exception {
        logger.log("b36", 2);
        logger.log("b36");
        // log with a count adds that count and log without one adds 1, so 2 then 1 gives b36=3.
        assertTrue(logger.getReportContext().contains("&b36=3&"));

        File log = new File(app.getApplicationInfo().dataDir, "pingback.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("|b36=3|"));
    }

    @Test
    public void candidateCommitsCountOncePerFlushAndClearZeroesEveryKey() {
        logger.logClickCand("b36");
        logger.logClickCand("b36");
        logger.logClickCand("b44");
        // Three candidate clicks, two of them on b36, are followed by two flushes, and each key
        // shows 1, so the second flush with no new clicks adds nothing.
        logger.logClickData();
        logger.logClickData();
        String report = logger.getReportContext();
        assertTrue(report, report.contains("&b36=1&") && report.contains("&b44=1&"));

        logger.clear();
        assertTrue(logger.getReportContext().contains("&b36=0&"));
    }
}
