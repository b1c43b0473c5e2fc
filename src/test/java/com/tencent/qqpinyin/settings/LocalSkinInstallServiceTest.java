package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalSkinInstallServiceTest {

    private static Intent nextActivity(Application app, Intent intent) throws InterruptedException {
        Robolectric.buildService(LocalSkinInstallService.class, intent).create().startCommand(0, 1);
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    /** A skin id from the skin store opens the try page, here for a skin that isn't stored. */
    @Test
    public void skinIdOpensTheTryPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocalSkinInstallService.class).putExtra("skin_id", "4321");
        assertEquals(SkinHaveATryActivity.class.getName(), nextActivity(app, intent).getComponent().getClassName());
    }

    /** A skin file opened from another app that isn't a skin installs nothing and opens the skin store tab. */
    @Test
    public void brokenSkinFileOpensTheSkinStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "broken.qisx");
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a skin".getBytes("UTF-8"));
        out.close();
        long skin = SkinManager.getInstance().getCurrentSkinId();
        Intent intent = new Intent(app, LocalSkinInstallService.class).setData(Uri.fromFile(file));
        Intent home = nextActivity(app, intent);
        assertEquals("skin_store", home.getStringExtra("key_to"));
        assertEquals(1, home.getIntExtra("position", 0));
        assertEquals(skin, SkinManager.getInstance().getCurrentSkinId());
    }
}
