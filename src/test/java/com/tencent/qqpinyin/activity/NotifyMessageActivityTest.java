package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.notifymessage.NotifyMessageItem;
import com.tencent.qqpinyin.notifymessage.NotifyMessageManager;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyMessageActivityTest {

    @Test
    public void listsStoredMessagesAndOpeningOneMarksItRead() {
        NotifyMessageStore store = NotifyMessageStore.getInstance(RuntimeEnvironment.getApplication());
        store.saveMessage(new NotifyMessageItem(7, 1, 0, 0, 1, "Welcome", "Hello there", null, null, 0,
                System.currentTimeMillis(), ""));

        NotifyMessageActivity activity = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_notify_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());

        row.findViewById(R.id.message_click_container).performClick();

        assertEquals(0, store.countUnread(false));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyMessageSingleActivity.class.getName(), opened.getComponent().getClassName());
        NotifyMessageSingleActivity single = Robolectric.buildActivity(NotifyMessageSingleActivity.class, opened)
                .setup().get();
        assertEquals("Welcome", ((TextView) single.findViewById(R.id.tv_MessageTitle)).getText().toString());
        assertEquals("Hello there", ((TextView) single.findViewById(R.id.tv_MessageContent)).getText().toString());
    }

    /**
     * Once the keyboard runs (privacy terms agreed) it joins the push client; a notice its handler
     * hands on (the broadcast PushMessageHandler sends for each pushed notice) is stored and
     * listed in the message centre.
     */
    @Test
    public void noticePushedToTheRunningKeyboardIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        IMProxy.releaseInstance();
        ReflectionHelpers.setStaticField(SkinManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotifyMessageManager.class, "instance", null);
        Robolectric.buildService(QQPYInputMethodService.class).create();
        Intent push = new Intent("com.tencent.qqpinyin.notifymessage").putExtra("msg_type", 4)
                .putExtra("msg_id", 31).putExtra("msg_mode", 1)
                .putExtra("msg_content", "{\"title\":\"New skins\",\"type\":1,\"content\":\"Ten new skins.\"}");
        for (int i = 0; i < 100 && shadowOf(app).getReceiversForIntent(push).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotifyMessageStore store = NotifyMessageStore.getInstance(app);
        for (int i = 0; i < 100 && store.countUnread(false) == 0; i++) {
            Thread.sleep(20);
        }

        NotifyMessageActivity activity = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_notify_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // A type 4 notice answers the user's feedback.
        assertEquals("You have a reply to your feedback.Ten new skins.",
                ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
    }
}
