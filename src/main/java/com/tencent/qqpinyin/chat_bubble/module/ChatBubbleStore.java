/*
 * Holds the one BubbleItem in use and keeps it as JSON in SettingsManager. load parses the stored
 * JSON, save writes the item back, and clear blanks the stored JSON. setBubble swaps the in-memory
 * item and posts a BubbleLayer on the default EventBus so that subscribers re-read the bubble.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import android.text.TextUtils;

import com.tencent.qqpinyin.anim.json.AnimJsonUtil;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleLayer;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.greenrobot.eventbus.EventBus;

public class ChatBubbleStore {

    private BubbleItem bubble;

    public static ChatBubbleStore create() {
        return new ChatBubbleStore();
    }

    public void load() {
        String json = SettingsManager.getInstance().getUsingBubbleJson();
        // A null or empty stored string leaves the current bubble unchanged, so a store that was
        // never saved keeps bubble null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        bubble = AnimJsonUtil.fromJson(json, BubbleItem.class);
    }

    public void setBubble(BubbleItem bubble) {
        this.bubble = bubble;
        EventBus.getDefault().post(new BubbleLayer());
    }

    public BubbleItem getBubble() {
        return bubble;
    }

    public void save() {
        if (bubble == null) {
            return;
        }
        String json = AnimJsonUtil.toJson(bubble);
        SettingsManager.getInstance().setUsingBubbleJson(json);
    }

    public void clear() {
        // Storage is blanked only when an item is held, and the in-memory item itself is kept.
        if (bubble == null) {
            return;
        }
        SettingsManager.getInstance().setUsingBubbleJson("");
    }
}
