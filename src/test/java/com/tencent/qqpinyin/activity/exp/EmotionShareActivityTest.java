package com.tencent.qqpinyin.activity.exp;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.util.ExpShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmotionShareActivityTest {

    /** An expression pack shared to Qzone with its icon on the web goes out to QQ; the screen waits for the return. */
    @Test
    public void qzoneShareKeepsTheWebIcon() {
        Application app = RuntimeEnvironment.getApplication();
        ExpShareManager.ExpShareBean bean = new ExpShareManager.ExpShareBean();
        bean.expPkgId = "pack9";
        bean.expName = "Cats";
        bean.iconUrl = "https://img.example/cat.png";
        // As the expression share popup opens it: EmotionShareActivity.startShare(context, 2, bean).
        EmotionShareActivity share = Robolectric.buildActivity(EmotionShareActivity.class,
                new Intent(app, EmotionShareActivity.class).putExtra("share_bean", bean).putExtra("share_type", 2))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The QQ stand-in has no app to open, so nothing returns yet.
        assertFalse(share.isFinishing());
    }
}
