/*
 * Works VoiceDataRepository's store of collected voice pages and pending aids, and checks that
 * getTotalCount adds the two together. voice builds a VoiceCollectionItem with Gson from a fileId
 * and a createTime.
 */
package com.tencent.qqpinyin.voice.provider;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.tencent.qqpinyin.voice.api.model.VoiceCollectionItem;
import com.tencent.qqpinyin.voice.data.VoiceDataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceContentProviderTest {

    private static VoiceCollectionItem voice(String fileId, long time) {
        return new Gson().fromJson("{\"fileId\":\"" + fileId + "\",\"createTime\":" + time + "}",
                VoiceCollectionItem.class);
    }

    @Test
    public void collectedVoicesAndPendingAidsMakeTheTotal() {
        VoiceDataRepository repo = new VoiceDataRepository(RuntimeEnvironment.getApplication());
        // Cleared first so that only what this test saves is counted.
        repo.clearVoiceData();
        repo.saveVoiceData("{\"lastUpdateTime\":9,\"pageList\":[{\"fileId\":\"11\",\"createTime\":1}]}");
        // Saving fileId 12 twice leaves a single page for it, the later one with createTime 3,
        // next to 11: two pages in all.
        repo.saveCollection(voice("12", 2));
        repo.saveCollection(voice("12", 3));
        assertEquals(2, repo.fetchPages().size());
        assertEquals(3, repo.fetchPages().get(1).getCreateTime());

        repo.addAid("77");
        assertEquals(Arrays.asList("77"), repo.getAidList());
        // Total = 2 pages + 1 aid = 3.
        assertEquals(3, repo.getTotalCount());

        // Removing page 11 and aid 77 leaves page 12 first and a total of 1 + 0 = 1.
        repo.removeVoiceData("11");
        repo.deleteAid("77");
        assertEquals("12", repo.fetchPages().get(0).getFileId());
        assertEquals(1, repo.getTotalCount());
    }
}
