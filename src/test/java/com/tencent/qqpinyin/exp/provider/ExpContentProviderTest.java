/*
 * Uses ExpDataStore directly with a saved full list, added expressions and pending aid ids. It
 * checks that the list holds one entry per id and that a later add of an id is the one kept. It
 * also checks that the collection count adds aids to expressions until clearAll.
 */
package com.tencent.qqpinyin.exp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.exp.data.ExpDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpContentProviderTest {

    private final ExpDataStore store = new ExpDataStore(RuntimeEnvironment.getApplication());

    /**
     * Builds an ExpData from JSON with the given id, a path made from that id, and the given
     * createTime.
     */
    private static ExpData exp(String id, long time) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"path\":\"/e/" + id + ".gif\",\"createTime\":" + time + "}",
                ExpData.class);
    }

    @Test
    public void collectedExpressionsAreListedOnceEachAndRemovedById() {
        store.saveExpAll("{\"lastUpdateTime\":5,\"pageList\":[{\"id\":\"a\"}]}");
        store.addExpData(exp("b", 1));
        store.addExpData(exp("b", 2));
        // The list holds "a" from the saved list and a single "b". The second add of "b" makes no
        // third entry, and the entry carries createTime 2.
        assertEquals(2, store.loadExpList().size());
        assertEquals(2, store.loadExpList().get(1).getCreateTime());

        store.remove("a");
        assertEquals("b", store.loadExpList().get(0).getId());
        assertEquals(1, store.loadExpList().size());
    }

    @Test
    public void pendingAidsCountTowardsTheCollectionUntilAllIsCleared() {
        store.addAid("x1");
        store.addAid("x1");
        store.addAid("x2");
        store.addExpData(exp("c", 1));
        assertEquals(Arrays.asList("x1", "x2"), store.getAidList());
        // The two distinct aids (x1 is not listed twice) plus one expression give 3.
        assertEquals(3, store.getCollectionCount());

        store.removeAid("x1");
        assertEquals(Arrays.asList("x2"), store.getAidList());
        store.clearAll();
        assertTrue(store.getAidList().isEmpty());
        assertEquals(0, store.getCollectionCount());
    }
}
