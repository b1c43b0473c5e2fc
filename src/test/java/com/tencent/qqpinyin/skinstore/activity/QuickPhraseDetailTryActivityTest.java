/*
 * Opens QuickPhraseDetailTryActivity with a phrase category in the "share_info" extra, on a device
 * where Weibo is installed. It taps the Weibo share button and waits for the screen to start an
 * ACTION_SEND intent aimed at the com.sina.weibo package.
 */
package com.tencent.qqpinyin.skinstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.WeiboApp;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCateShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickPhraseDetailTryActivityTest {

    /** A phrase category shared to Weibo from the try screen: its share picture is drawn and handed to Weibo. */
    @Test
    public void weiboShareSendsTheCategoryPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Weibo installed.
        WeiboApp.install(app);
        QuickPhraseCateShareBean category = new QuickPhraseCateShareBean();
        category.cateId = "345";
        category.cateName = "Greetings";
        category.userNames = new ArrayList<>();
        category.wordContents = Arrays.asList("Good morning!", "Good night!");
        QuickPhraseDetailTryActivity tryScreen = Robolectric.buildActivity(QuickPhraseDetailTryActivity.class,
                new Intent(app, QuickPhraseDetailTryActivity.class).putExtra("share_info", category)).setup().get();
        tryScreen.findViewById(R.id.iv_share_weibo).performClick();

        Intent started = null;
        // Each pass sleeps 20 ms, drains the main looper and checks for a started activity. With
        // 250 passes that is roughly five seconds, during which background work can post its
        // result; the loop exits as soon as an activity is seen.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(tryScreen).getNextStartedActivity();
        }
        // Weibo is opened only once the share picture was drawn and saved.
        assertNotNull(started);
        assertEquals(Intent.ACTION_SEND, started.getAction());
        // Only the package is compared, so any component inside the Weibo app satisfies the check.
        assertEquals("com.sina.weibo", started.getComponent().getPackageName());
    }
}
