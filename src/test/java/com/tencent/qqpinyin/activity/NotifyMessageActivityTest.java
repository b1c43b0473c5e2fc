/*
 * Stores one notification message and checks three things: the message list shows it, tapping its
 * row marks it read and opens the single message screen, and that screen shows the message's title
 * and text.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.notifymessage.NotifyMessageItem;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyMessageActivityTest {

    @Test
    public void listsStoredMessagesAndOpeningOneMarksItRead() {
        NotifyMessageStore store = NotifyMessageStore.getInstance(RuntimeEnvironment.getApplication());
        // The item carries the title Welcome and the body Hello there, which both the list row and
        // the single message screen must show.
        store.saveMessage(new NotifyMessageItem(7, 1, 0, 0, 1, "Welcome", "Hello there", null, null, 0,
                System.currentTimeMillis(), ""));

        NotifyMessageActivity activity = Robolectric.buildActivity(NotifyMessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_notify_list);
        // A count of one shows that the list holds only this message when it is built.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());

        // The click goes to the row's inner container view, which is the view that takes the tap.
        row.findViewById(R.id.message_click_container).performClick();

        // The unread count falls to zero, so opening the only stored message is what marks it
        // read.
        assertEquals(0, store.countUnread(false));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyMessageSingleActivity.class.getName(), opened.getComponent().getClassName());
        // Building the single message screen from the captured intent checks that the intent
        // carries the message itself.
        NotifyMessageSingleActivity single = Robolectric.buildActivity(NotifyMessageSingleActivity.class, opened)
                .setup().get();
        assertEquals("Welcome", ((TextView) single.findViewById(R.id.tv_MessageTitle)).getText().toString());
        assertEquals("Hello there", ((TextView) single.findViewById(R.id.tv_MessageContent)).getText().toString());
    }
}
