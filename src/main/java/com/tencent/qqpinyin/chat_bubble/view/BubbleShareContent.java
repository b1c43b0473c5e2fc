/*
 * Supplies the text, images and links that the ShareSender superclass uses when a chat bubble is
 * shared, and adds event logging to every share target. Each share method first lets the
 * superclass perform the share, then logs one of two event keys depending on whether the bound
 * bubble counts as unlocked, and finally reports the bubble id. The bubble is fixed at
 * construction and may be null, in which case every share is logged as locked and no id is
 * reported.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.share.ShareSender;

import java.util.Random;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public class BubbleShareContent extends ShareSender{
    /**
     * May be null; isUnlocked and reportBubbleClick both check for that before touching it.
     */
    private BubbleItem bubble;
    public BubbleShareContent(BubbleItem bubble) {
        this.bubble = bubble;
    }

    /**
     * Picks one template at random from the string array and fills its format slot with
     * getTargetUrl(); with three entries, nextInt(3) yields 0, 1 or 2. Falls back to the default
     * description when no activity is attached or the array is empty.
     */
    @Override
    public String getFileTitle() {
        String text = "";
        if (activity != null) {
            String[] arr = activity.getResources().getStringArray(R.array.chat_bubble_weibo_content);
            if (arr != null && arr.length > 0) {
                int index = new Random().nextInt(arr.length);
                text = String.format(arr[index], getTargetUrl());
            } else {
                text = getDefaultDescription();
            }
        } else {
            text = getDefaultDescription();
        }
        return text;
    }

    /**
     * The description, summary and space title all reuse the default description text.
     */
    @Override
    public String getDescription() {
        return getDefaultDescription();
    }

    @Override
    public String getSummary() {
        return getDefaultDescription();
    }

    @Override
    public String getQzoneTitle() {
        return getDefaultDescription();
    }

    /**
     * Decodes the bundled logo, places it on a white background and squares it; a new bitmap is
     * decoded on every call.
     */
    @Override
    public Bitmap getThumbnail() {
        Context ctx = QQPYInputMethodApplication.getApplictionContext();
        Bitmap thumb = ExpImageUtils.whiteBackground(
                BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_chat_bubble_share_logo));
        thumb = ShareUtils.makeSquareThumbnail(thumb);
        return thumb;
    }

    /**
     * Logging runs after the superclass share call returns, and the key is chosen by isUnlocked at
     * that moment.
     */
    @Override
    public void shareToWeixinFriends() {
        super.shareToWeixinFriends();
        if (!isUnlocked()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b940");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b945");
        }
        reportBubbleClick();
    }

    /**
     * Sends the bubble id under a fixed key only when a bubble is bound and its id is non-empty;
     * otherwise nothing is reported.
     */
    private void reportBubbleClick() {
        BubbleItem bubble = null == this.bubble ? null : this.bubble;
        if (!TextUtils.isEmpty(null == bubble ? null : bubble.getId())) {
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue("c111", this.bubble.getId());
        }
    }

    /**
     * Same sequence as the other targets: superclass share, the locked or unlocked key, then the
     * id report.
     */
    @Override
    public void shareToWeixinTimeline() {
        super.shareToWeixinTimeline();
        if (!isUnlocked()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b941");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b946");
        }
        reportBubbleClick();
    }

    @Override
    public void shareBubbleImage() {
        super.shareBubbleImage();
        if (!isUnlocked()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b943");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b948");
        }
        reportBubbleClick();
    }

    @Override
    public void shareToQq() {
        super.shareToQq();
        if (!isUnlocked()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b939");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b944");
        }
        reportBubbleClick();
    }

    /**
     * A bubble is unlocked when it is flagged for forced sharing or its id is in the manager's
     * favorite set; a null bubble is never unlocked.
     */
    private boolean isUnlocked() {
        return bubble != null
                && (bubble.isForceShare() || BubbleManager.getInstance().getFavoriteIds().contains(bubble.getId()));
    }

    @Override
    public void shareToQzone() {
        super.shareToQzone();
        if (!isUnlocked()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b942");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b947");
        }
        reportBubbleClick();
    }

    @Override
    public String getTitle() {
        return "趣味聊天气泡，炫出多彩个性";
    }

    /**
     * getImagePath and getImageUrl return the same address.
     */
    @Override
    public String getImagePath() {
        return "https://cdn.share-assets.example/liaotianqipao.png";
    }

    @Override
    public String getImageUrl() {
        return "https://cdn.share-assets.example/liaotianqipao.png";
    }

    @Override
    public String getTargetUrl() {
        return "https://share.topic-pages.example/topic/update/bubble/";
    }

    /**
     * Shared fallback text for getFileTitle and the three text getters above.
     */
    public String getDefaultDescription() {
        return "海量高颜值的聊天气泡，让你做聊天中最靓的崽";
    }
}
