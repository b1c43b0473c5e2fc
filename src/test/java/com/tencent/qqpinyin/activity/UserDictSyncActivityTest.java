/*
 * Drives the dictionary sync screen under Robolectric. Each test signs in by phone, reaches the
 * sync screen through the personal centre, taps one sync control and waits for the toast that
 * reports the result. The server rule keeps what earlier syncs uploaded, so a later sync in the
 * same test can read those uploads back. The phrase and dictionary tests depend on that. The last
 * test runs FileDownloadTask directly against a local HttpServer to check how a download is saved
 * when the header gives no file name.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.FileDownloadTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserDictSyncActivityTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule signedOut = SignedOutAccount.rule();

    /** Opens the dictionary sync screen from the signed-in user's personal centre. */
    private static UserDictSyncActivity openSync() {
        // setup() runs create, start and resume, so the centre's views exist before they are
        // searched.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertFalse(center.isFinishing());
        // The personal centre's entry for the dictionary sync.
        ArrayList<View> entry = new ArrayList<View>();
        // findViewsWithText fills entry with every view whose text matches the dictionary label,
        // and the first match is clicked. If the label is not on screen, get(0) fails with an
        // index error.
        center.getWindow().getDecorView().findViewsWithText(entry, center.getString(R.string.person_dict_name),
                View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        // The click only records the started intent. Building UserDictSyncActivity from that same
        // intent keeps whatever extras the centre passed.
        Intent intent = shadowOf(center).getNextStartedActivity();
        UserDictSyncActivity sync = Robolectric.buildActivity(UserDictSyncActivity.class, intent).setup().get();
        assertFalse(sync.isFinishing());
        return sync;
    }

    /** Taps the view and waits for the toast that ends the sync. */
    private static String syncBy(UserDictSyncActivity sync, int id) throws InterruptedException {
        // Resetting first makes the wait below end on this tap's toast, not on one left from an
        // earlier sync.
        ShadowToast.reset();
        sync.findViewById(id).performClick();
        // The sync finishes off the main thread, so idleUntil keeps running the looper until some
        // toast appears.
        SignedOutAccount.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void customPhrasesBackedUpFromOnePhoneAreRestoredOnAnother() throws Exception {
        SignedOutAccount.signInByPhone(null, "13800138000");
        IMProxy engine = IMProxy.GetInstance();
        // Clearing first leaves exactly one phrase, which is why the count check below expects 1.
        engine.clearAllSpecialCand();
        engine.addSpecialCand("dz", "地址", (short) 2, true);
        assertEquals("Custom phrases synced.", syncBy(openSync(), R.id.iv_syncCustomPhrase));

        // Another phone: its engine holds no phrases; the sync brings the account's back.
        engine.clearAllSpecialCand();
        // The engine was just emptied, so a phrase found after this sync can only have come from
        // the account's backup.
        assertEquals("Custom phrases synced.", syncBy(openSync(), R.id.iv_syncCustomPhrase));
        // Both buffers are far larger than the single two-character phrase. getAllSpecialCand
        // returns the phrase count, and words holds the phrase's characters from index 0.
        char[] codes = new char[128];
        char[] words = new char[128];
        assertEquals(1, engine.getAllSpecialCand(codes, new short[1], words));
        assertEquals("地址", new String(words, 0, 2));
    }

    @Test
    public void theUserDictionaryIsBackedUpAndTheMergedOneDownloadedOnTheNextSync() throws Exception {
        SignedOutAccount.signInByPhone(null, "13800138000");
        // The phone's words must go up (as after clearing the user dictionary).
        ConfigSetting.getInstance().setForceSyncCnUserDict(true);
        UserDictSyncActivity sync = openSync();
        assertEquals("Words downloaded.", syncBy(sync, R.id.iv_syncDict));
        List<String> kept = new ArrayList<String>();
        // Each stored entry in the server's "dicts" list carries a filename. kept is printed in
        // the failure message, so a miss shows what was actually stored.
        for (JSONObject backup : server.store().list("dicts")) {
            kept.add(backup.getString("filename"));
        }
        assertTrue(kept.toString(), kept.contains("uud_base.zip"));

        // The next sync finds the account's words merged from its backups and takes them in.
        assertEquals("Words downloaded.", syncBy(sync, R.id.iv_syncDict));
        // A non-empty combined dictionary MD5 shows that the second sync took in a merged file.
        assertFalse(ConfigSetting.getInstance().getCombinedDictFileMd5().isEmpty());
    }

    @Test
    public void settingsBackedUpAreRestored() throws Exception {
        SignedOutAccount.signInByPhone(null, "13800138000");
        UserDictSyncActivity sync = openSync();
        // Backup must run before restore, because restore reads what this backup stored on the
        // server.
        assertEquals("Settings backed up.", syncBy(sync, R.id.ll_backUpSetting));
        assertEquals("Settings restored.", syncBy(sync, R.id.ll_recoverSetting));
    }

    /** A backup download (FileDownloadTask) whose Content-Disposition names no file is still saved. */
    @Test
    public void aDownloadWhoseHeaderNamesNoFileIsSaved() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/uud_base.zip", exchange -> {
            // "attachment" with no filename parameter is the case under test, so the task has to
            // save to the path it was given.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment");
            // The declared length of 5 matches the five bytes of "words".
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("words".getBytes());
            exchange.close();
        });
        host.start();
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sync/uud_base.zip");
        // A one-element array lets the anonymous handler store the message code while the variable
        // stays effectively final. The value -1 means no message has arrived yet.
        final int[] result = {-1};
        new FileDownloadTask(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.what;
            }
        }, "http://127.0.0.1:" + host.getAddress().getPort() + "/uud_base.zip", saved.getPath()).run();
        host.stop(0);
        // Idling delivers the message the task posted. The test expects code 0 after the file is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
        assertEquals("words", new String(Files.readAllBytes(saved.toPath())));
    }
}
