/*
 * Serializes an object's public fields to JSON with JsonUtils and reads them back, and checks that
 * input which cannot be read yields a new default instance in place of null.
 */
package com.tencent.qqpinyin.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    public static class Item {
        public String name;
        public int count;
    }

    @Test
    public void roundTripsAndFallsBackToNewInstance() {
        Item item = new Item();
        item.name = "skin";
        item.count = 3;
        Item back = JsonUtils.fromJsonOrNew(JsonUtils.toJson(item), Item.class);
        assertEquals("skin", back.name);
        assertEquals(3, back.count);

        // An empty string and a truncated object both fall back to a fresh Item, so these callers
        // always get a non-null result.
        Item empty = JsonUtils.fromJsonOrNew("", Item.class);
        assertNotNull(empty);
        assertNotNull(JsonUtils.fromJsonOrNew("{not json", Item.class));
    }
}
