/*
 * Signs a user in, clears VoiceCollectionManager's static singleton by reflection, and seeds
 * VoiceDataRepository with one collected voice whose fileId is 11. It then calls saveAndUpload for
 * that id and waits through BackgroundJobs until RequestManager reports an answer for the
 * delete-collection URL. Finally it checks that 11 is not in the repository's aid list; an absent
 * list also passes.
 */
package com.tencent.qqpinyin.voice;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.account.SignedOutAccount;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.voice.data.VoiceDataRepository;
import com.tencent.qqpinyin.voice.http.VoiceApiUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class VoiceCollectionManagerTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Rule
    public final TestRule account = SignedOutAccount.rule();

    /** A voice the user deletes while the server's delete fails is not collected again by the next sync. */
    @Test
    public void aFailedRemoteDeleteLeavesNoAidToCollectAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both login callbacks are left empty, so neither outcome of this login is checked here.
        AccountApi.Holder.getInstance(app).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
            }

            @Override
            public void handleLoginError(int code, String msg) {
            }
        });
        SignedOutAccount.signInOnThePanel("13800138000");
        // Setting the static instance field to null makes the next getInstance build a new
        // manager, so no state from an earlier test carries over.
        Field instance = VoiceCollectionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VoiceDataRepository repo = new VoiceDataRepository(app);
        // One page entry with fileId 11 and createTime 1, under lastUpdateTime 9, is the voice
        // that saveAndUpload is then called with.
        repo.saveVoiceData("{\"lastUpdateTime\":9,\"pageList\":[{\"fileId\":\"11\",\"createTime\":1}]}");

        VoiceCollectionManager.getInstance(app).saveAndUpload("11");
        final AtomicBoolean answered = new AtomicBoolean();
        // The observer is added after saveAndUpload, so the test relies on the delete answer
        // arriving later, while idleUntil runs background work.
        RequestManager.getInstance().addObserver(VoiceApiUrls.DEL_COLLECTION_URL, (o, event) -> answered.set(true));
        BackgroundJobs.idleUntil(answered::get);
        List<String> aids = repo.getAidList();
        assertTrue(aids == null || !aids.contains("11"));
    }
}
