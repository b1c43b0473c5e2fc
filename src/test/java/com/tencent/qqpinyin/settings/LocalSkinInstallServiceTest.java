package com.tencent.qqpinyin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalSkinInstallServiceTest {

    /** A skin id from the skin store opens the try page, here for a skin that isn't stored. */
    @Test
    public void skinIdOpensTheTryPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocalSkinInstallService.class).putExtra("skin_id", "4321");
        Robolectric.buildService(LocalSkinInstallService.class, intent).create().startCommand(0, 1);

        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SkinHaveATryActivity.class.getName(), started.getComponent().getClassName());
    }
}
