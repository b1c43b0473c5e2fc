/*
 * Checks that an AidTokenResponse parsed from aid and token JSON answers its SoundConfig callback
 * on sendResponse(1) with one JSON string: the value under data, and the parsed token beside it.
 */
package com.tencent.qqpinyin.home.model;

import static org.junit.Assert.assertEquals;

import com.tencent.qqpinyin.base.web.callback.SoundConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AidTokenResponseTest {

    @Test
    public void parsedResponseAnswersWithItsToken() {
        AidTokenResponse response = AidTokenResponse.fromJson("{\"aid\":\"a1\",\"token\":\"t1\"}");
        // Locals the anonymous callback captures must be effectively final, so it writes into a
        // one-element array that the assertion reads.
        final String[] sent = new String[1];
        response.setCallback(new SoundConfig() {
            @Override
            public void respond(String data) {
                sent[0] = data;
            }
        });
        response.sendResponse(1);
        assertEquals("{\"data\":{\"value\":1},\"token\":\"t1\"}", sent[0]);
    }
}
