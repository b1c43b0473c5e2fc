package com.tencent.qqpinyin.pingback.jsonclass;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JsonClassContentProviderTest {

    @Test
    public void loggedEntriesAreGroupedByKeyAndSavedOncePerInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonClassLogger logger = new JsonClassLogger();
        logger.initContext(app);
        logger.log("exp", new JSONObject("{\"id\":1}"));
        logger.log("exp", new JSONObject("{\"id\":2}"));
        logger.log("font", new JSONObject("{\"n\":\"a\"}"));
        logger.save(60000);

        File log = new File(app.getApplicationInfo().dataDir, "json_class.log");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals(2, saved.getJSONArray("exp").length());
        assertEquals(2, saved.getJSONArray("exp").getJSONObject(1).getInt("id"));
        assertEquals(1, saved.getJSONArray("font").length());

        logger.log("exp", new JSONObject("{\"id\":3}"));
        logger.save(60000);
        saved = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals(2, saved.getJSONArray("exp").length());
    }
}
