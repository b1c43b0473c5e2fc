package com.tencent.qqpinyin.probe;

import android.app.Application;
import android.content.Intent;

import com.tencent.qqpinyin.skinstore.activity.SkinDIYMyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class DiyMyProbeTest {
    @Rule
    public final StandInRule server = new StandInRule();

    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SkinDIYMyActivity.class, new Intent(app, SkinDIYMyActivity.class)).setup().get();
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.err.println("PROBE done");
    }
}
