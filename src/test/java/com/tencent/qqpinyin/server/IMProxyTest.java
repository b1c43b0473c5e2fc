package com.tencent.qqpinyin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMProxyTest {

    /**
     * Keys go in as the key handler sends them (event 1, the char as the key) on the 26-key pinyin
     * keyboard, and the space key commits the focused candidate (event 2, key 165, index, type 2).
     */
    @Test
    public void typedLettersComposeAndTheChosenCandidateCommits() {
        IMProxy proxy = IMProxy.GetInstance();
        IMAdaptSogou adapter = IMAdaptSogou.getInstance();
        adapter.setSogouIME(IMProxy.IME_KEYBOARD_QWERTY, IMProxy.IME_TYPE_PINYIN);
        adapter.reset();
        IMContext context = new IMContext();

        for (char key : "nihao".toCharArray()) {
            assertTrue(proxy.IMIsRequiredEvent(1, key, 0, 0));
            proxy.IMEventHandler(1, key, 0, 0, context, 0);
        }
        assertEquals("nihao", context.GetComp().mCompBuffer);
        assertEquals(3, proxy.IMGetCacheTotal(IMProxy.IME_CANDIDATE_WORD));
        IMCandItem item = new IMCandItem();
        assertTrue(proxy.IMGetCacheItem(IMProxy.IME_CANDIDATE_WORD, 1, item));
        assertEquals("Nihao", item.mCandBuffer);

        proxy.IMEventHandler(2, 165, 1, 2, context, -1);
        assertEquals("Nihao", context.GetCommit().getCommitBuffer());
        assertEquals("", context.GetComp().mCompBuffer);
    }
}
