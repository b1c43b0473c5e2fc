/*
 * Follows a banner click from AppProcessLauncher.reportSkinClick to AppProcessService. The intent
 * the launcher started is taken from the shadow application and handed to a service built by
 * Robolectric. That service must record the click in ThemeStatistics and stop itself.
 */
package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.qqpinyin.report.sogou.ThemeStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProcessServiceTest {

    /** A banner click reported through the launcher is counted, and the service stops itself. */
    @Test
    public void bannerClickIsCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppProcessLauncher.reportSkinClick(app, "77", "spring");
        // reportSkinClick starts the service rather than counting the click itself, so the intent
        // is read back here.
        Intent intent = shadowOf(app).getNextStartedService();

        AppProcessService service = Robolectric.buildService(AppProcessService.class, intent)
                .create().startCommand(0, 1).get();
        // The banner id 77 passed to the launcher should appear in the home banner JSON.
        assertTrue(ThemeStatistics.getInstance().homeBannerJson().toString().contains("\"id\":\"77\""));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
