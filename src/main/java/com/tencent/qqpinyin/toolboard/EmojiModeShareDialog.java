/*
 * Share popup for the emoji modes that gives the SharePopup base its title and an
 * EmojiModeShareContent sender, and no head image. The constructor calls setShareListener(null) so
 * a sender exists from the start. onShareDone does nothing.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.share.ShareCallback;
import com.tencent.qqpinyin.util.share.ShareSender;
import com.tencent.qqpinyin.util.share.SharePopup;

public class EmojiModeShareDialog extends SharePopup {
    public EmojiModeShareDialog(Context contextIn, SkinComponents skinHost) {
        super(contextIn, skinHost);
        // shareContent has no initializer, so the sender set here during construction is kept.
        setShareListener(null);
    }

    private EmojiModeShareContent shareContent;

    public void setShareListener(ShareCallback listener) {
        // Each call replaces the sender with a new instance, so getSender returns the one bound to
        // the latest callback.
        shareContent = new EmojiModeShareContent();
        shareContent.setCallback(listener);
    }
    @Override
    protected String getTitle() {
        return context.getString(R.string.share_emoji_mode_title);
    }

    @Override
    protected boolean hasHeadImage() {
        return false;
    }

    @Override
    protected ShareSender getSender() {
        return shareContent;
    }

    @Override
    protected void onShareDone(int type, boolean succ) {

    }
}
