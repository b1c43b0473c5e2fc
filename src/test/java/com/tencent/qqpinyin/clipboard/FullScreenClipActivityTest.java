/*
 * Tests the clipboard screens with the server rule in three cases. A copy is recorded by the
 * running keyboard; the cloud tab lists a clip after a phone sign-in started from the clip login
 * screen; and the selection screen omits the cloud mark on a clip that was never uploaded. Work
 * finishes asynchronously, so each test polls before asserting. The count helper counts local rows
 * in the clipboard provider.
 */
package com.tencent.qqpinyin.clipboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class FullScreenClipActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * Once the user agrees to the privacy protocol, the keyboard service listens to the clipboard
     * and records a copy; the full-screen clipboard lists it.
     */
    @Test
    public void copiedTextIsRecordedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningKeyboard.start();
        // The user agrees to the privacy protocol while the keyboard runs.
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // Runs the main-thread work queued by the agreement, so the keyboard is listening before
        // the copy is made.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService("clipboard");
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied words"));
        // Polls up to 250 times at 20 ms, about 5 seconds, for the copy to be recorded.
        for (int i = 0; i < 250 && count(app) == 0; i++) {
            Thread.sleep(20);
        }
        // Exactly one row means the copy was recorded once.
        assertEquals(1, count(app));

        FullScreenClipActivity activity = Robolectric.buildActivity(FullScreenClipActivity.class,
                new Intent(app, FullScreenClipActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.full_screen_listview);
        // Uses the same bound, idling the main looper so the list's load can post its result.
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("copied words", ((ClipItem) list.getAdapter().getItem(0)).content);
    }

    /**
     * The keyboard's cloud-clip login opens ClipLoginActivity, which starts a sign-in; after a phone
     * sign-in the cloud tab opens signed in and lists the clip the user's other phone uploaded.
     */
    @Test
    public void afterSignInTheCloudTabListsAClipUploadedFromAnotherPhone() throws Exception {
        // Called here and again at the end of the test, around the sign-in.
        SignedOutAccount.forgetEarlierApplications();
        Application app = RuntimeEnvironment.getApplication();
        // The action marks the request as coming from the half-screen keyboard.
        Intent intent = new Intent(app, ClipLoginActivity.class).setAction("from_half_screen");
        final ClipLoginActivity login = Robolectric.buildActivity(ClipLoginActivity.class, intent).setup().get();
        // Lets 300 ms of main-thread work pass, so the sign-in panel is up before it is used.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        SignedOutAccount.signInOnThePanel("13800138000");
        // The login screen finishes once the sign-in succeeds.
        SignedOutAccount.idleUntil(() -> login.isFinishing());

        // The same account's other phone uploads a clip.
        ClipItem copied = new ClipItem();
        copied.content = "copied on the other phone";
        copied.time = 20240601120000L;
        // run executes the sync inline, with a handler that posts to the main looper.
        new ClipSyncTask(app, new Handler(Looper.getMainLooper()), Collections.singletonList(copied), 0).run();

        // After finishing, the login screen has started the full-screen clipboard with action
        // cloud.
        Intent cloud = shadowOf(login).getNextStartedActivity();
        assertEquals("cloud", cloud.getStringExtra("action"));
        FullScreenClipActivity activity = Robolectric.buildActivity(FullScreenClipActivity.class, cloud).setup().get();
        View tab = null;
        // Finds the cloud fragment among the activity's fragments; tab stays null if none matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FullScreenCloudClipFragment) {
                tab = fragment.getView();
            }
        }
        final ListAdapter clips = ((ListView) tab.findViewById(R.id.full_screen_listview)).getAdapter();
        // Waits for more than one item, because a single item would be only the header.
        SignedOutAccount.idleUntil(() -> clips.getCount() > 1);
        // The sign-in prompt is hidden, because the account is signed in.
        assertEquals(View.GONE, tab.findViewById(R.id.full_screen_loginout).getVisibility());
        // The list's first row is its pull-to-refresh header.
        assertEquals("copied on the other phone", ((ClipItem) clips.getItem(1)).content);
        SignedOutAccount.forgetEarlierApplications();
    }

    /**
     * The select screen marks only uploaded clips with the cloud mark: a clip not uploaded shows none.
     */
    @Test
    public void selectScreenShowsNoCloudMarkOnAClipNotUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("content", "not uploaded");
        row.put("type", "local");
        row.put("time", 20240601120000L);
        // An upload value of 0 marks the clip as not uploaded.
        row.put("upload", 0);
        app.getContentResolver().insert(ClipBoardProvider.CONTENT_URI, row);

        SelectLocalClipActivity activity = Robolectric.buildActivity(SelectLocalClipActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.select_local_clip_listview);
        SignedOutAccount.idleUntil(() -> list.getAdapter().getCount() > 0);
        // getView builds the first row directly, without waiting for the list to lay itself out.
        View rowView = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, rowView.findViewById(R.id.select_local_cloud_mark).getVisibility());
    }

    private static int count(Application app) {
        // try-with-resources closes the cursor once the rows are counted.
        try (Cursor c = app.getContentResolver().query(ClipBoardProvider.CONTENT_URI, null, "type = ?", new String[]{"local"}, null)) {
            return c.getCount();
        }
    }
}
