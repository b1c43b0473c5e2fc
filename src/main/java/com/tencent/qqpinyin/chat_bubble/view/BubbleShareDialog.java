/*
 * Share popup for a chat bubble: bindBubble stores the bubble, derives an unlocked flag and builds
 * a fresh BubbleShareContent carrying the callback, and the popup then reads its title, header
 * image and sender from that state.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.share.ShareCallback;
import com.tencent.qqpinyin.util.share.SharePopup;
import com.tencent.qqpinyin.util.share.ShareSender;

public class BubbleShareDialog extends SharePopup {
    private boolean unlocked = false;
    private BubbleItem bubble;
    private BubbleShareContent shareHelper;

    public BubbleShareDialog(Context context, SkinComponents skinComponent) {
        super(context, skinComponent);

        // Binding null here means getSender returns a sender even before a real bubble is bound.
        this.bindBubble(null, null);
    }

    public void bindBubble(BubbleItem bubble, ShareCallback shareCallback) {
        this.bubble = bubble;
        // Only the forced-share flag sets unlocked here; a null bubble stays locked.
        unlocked = this.bubble == null ? false : this.bubble.isForceShare();
        shareHelper = new BubbleShareContent(this.bubble);
        shareHelper.setCallback(shareCallback);
    }

    @Override
    protected String getTitle() {
        return unlocked ? context.getString(R.string.bubble_share_unlock_token)
                : context.getResources().getString(R.string.quick_phrase_share_hint);
    }

    @Override
    protected void onShareDone(int destType, boolean success) {

    }

    @Override
    protected boolean hasHeadImage() {
        return unlocked;
    }

    @Override
    protected ShareSender getSender() {
        return shareHelper;
    }
}
