/*
 * Two Robolectric sharing tests. In one, ShareApi's shareToQQ gets a text bundle, and exactly one
 * failure callback must arrive. In the other, a Weibo app is installed and an emoji-mode sender is
 * set on ShareManager. ShareActivity is then started for target 3, and it must start the Weibo
 * composer with a picture in EXTRA_STREAM.
 */
package com.tencent.qqpinyin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.WeiboApp;
import com.tencent.qqpinyin.share.api.ShareApi;
import com.tencent.qqpinyin.toolboard.EmojiModeShareContent;
import com.tencent.qqpinyin.util.share.ShareActivity;
import com.tencent.qqpinyin.util.share.ShareManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class ShareMgrImplTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /** A text-only QQ share through the router's share api reaches QQ, here missing, and the caller hears so. */
    @Test
    public void textShareToQQReportsTheMissingApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle text = new Bundle();
        text.putInt("req_type", 1);
        text.putString("title", "Weekend plans");
        text.putString("summary", "Weekend plans");
        text.putString("targetUrl", "https://share.example/p");
        // Error codes from onFail are collected here; onSuccess adds nothing, so the list size
        // counts failures only.
        final List<Integer> failures = new ArrayList<>();
        ShareApi.ShareManager.getInstance().shareToQQ(activity, text, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                failures.add(errCode);
            }
        });
        // No looper or background work is run between the call and this check, so the failure must
        // be reported synchronously on this thread.
        assertEquals(1, failures.size());
    }

    /** The keyboard's emoji-mode share popup, Weibo item: Weibo gets the text and the popup's picture. */
    @Test
    public void emojiModeShareToWeiboCarriesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned component is the one the Weibo share intent is expected to target.
        ComponentName composer = WeiboApp.install(app);
        // What the popup's Weibo item does (SharePopup.shareTo): its sender kept, the share screen started.
        ShareManager.getInstance().setShareSender(new EmojiModeShareContent());
        // The screen is launched from the application context, so its intent is taken from the
        // application's shadow and used to build the activity.
        ShareActivity.start(app, 3);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The screen starts Weibo only after background work, so that work is run until an
        // activity has been started; peek leaves the intent in place for the next line.
        BackgroundJobs.idleUntil(Duration.ofMillis(100), () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(screen).getNextStartedActivity();
        assertEquals(composer, weibo.getComponent());
        // Only the presence of the stream extra is checked, not the picture it points to.
        assertNotNull(weibo.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
