/*
 * Supplies the text, images and link for sharing the emoji modes, by overriding ShareSender
 * getters. getFileTitle picks a random entry from a string array and puts the target link into it.
 * It falls back to the default line when there is no activity or the array is empty. The
 * description, summary and Qzone title all return that default line. The shareTo methods and
 * shareBubbleImage only call the superclass.
 */
package com.tencent.qqpinyin.toolboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.share.ShareSender;

import java.util.Random;

public class EmojiModeShareContent extends ShareSender {
    @Override
    public String getFileTitle() {
        if (activity != null) {
            String[] array = activity.getResources().getStringArray(R.array.emoji_mode_weibo_content);
            if (array != null && array.length > 0) {
                Random random = new Random();
                // nextInt(length) returns 0 to length - 1, so with four entries any index from 0
                // to 3 can be picked, and a new Random is made on each call.
                int number = random.nextInt(array.length);

                // The chosen entry serves as the format string, with the target URL as its only
                // argument; an entry with no placeholder is returned with its text unchanged.
                return String.format(array[number], getTargetUrl());
            }
        }

        return getDefaultContent();
    }

    @Override
    public String getDescription() {
        return getDefaultContent();
    }

    @Override
    public String getSummary() {
        return getDefaultContent();
    }

    @Override
    public String getQzoneTitle() {
        return getDefaultContent();
    }

    @Override
    public String getTitle() {
        return "神人趣聊字字都是emoji";
    }

    @Override
    public String getImagePath() {
        return "https://cdn.ime.example/shenrenweibo.png";
    }

    @Override
    public String getImageUrl() {
        return "https://cdn.ime.example/shenrenquliao.png";
    }

    @Override
    public Bitmap getThumbnail() {
        // The logo is decoded through the application context rather than activity, so this does
        // not depend on activity being set. It is put on a white background and then made into a
        // square thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(QQPYInputMethodApplication.getApplictionContext().getResources(), R.drawable.ic_emoji_mode_share_logo);
        return ShareUtils.makeSquareThumbnail(ExpImageUtils.whiteBackground(bitmap));
    }

    @Override
    public String getTargetUrl() {
        return "https://share.ime.example/topic/update/srql/?q=7.0";
    }

    @Override
    public void shareToQq() {
        super.shareToQq();
    }

    @Override
    public void shareToWeixinFriends() {
        super.shareToWeixinFriends();
    }

    @Override
    public void shareToWeixinTimeline() {
        super.shareToWeixinTimeline();
    }

    @Override
    public void shareToQzone() {
        super.shareToQzone();
    }

    @Override
    public void shareBubbleImage() {
        super.shareBubbleImage();
    }

    public String getDefaultContent() {
        return "还有诗人、连发、倒序等模式，快来QQ输入法！让聊天更有神儿！";
    }
}
