/*
 * Turns a caller's text or local image path into the payload each network expects, then passes it
 * to com.tencent.qqpinyin.share.ShareHelper. WeChat payloads are WXMediaMessage objects built by
 * shareWebpage or imageMessage and sent with a scene number. QQ and QZone payloads are Bundles
 * from textBundle or imageBundle, keyed by req_type. Weibo gets the text and an image path, or
 * null for text only. Every method is static and keeps no state, so the public methods differ only
 * in target, scene and the builder they call.
 */
package com.tencent.qqpinyin.easter;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.passportsdk.IResponseUIListener;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares an easter egg's (or a skin's) message or image to WeChat, QQ, QZone or Weibo, through
 * the share managers of com.tencent.qqpinyin.share.ShareHelper.
 */
public class ShareHelper {

    /** WeChat scenes as share.ShareHelper takes them: 1 is the timeline, anything else a chat. */
    private static final int SCENE_SESSION = 0;
    private static final int SCENE_TIMELINE = 1;

    /** QQ request types read by share.ShareHelper: 1 image and text, 5 image only. */
    private static final int QQ_IMAGE_TEXT = 1;
    private static final int QQ_IMAGE = 5;

    public static void shareWebpageToWeChatSession(Activity activity, String message) {
        // A chat share uses scene 0. Only the timeline passes 1.
        shareWebpage(activity, message, SCENE_SESSION);
    }

    public static void shareWebpageToWeChatTimeline(Activity activity, String message) {
        shareWebpage(activity, message, SCENE_TIMELINE);
    }

    public static void shareImageToWeChatSession(Activity activity, String imagePath) {
        // No listener is passed here, unlike shareImage, which forwards one.
        com.tencent.qqpinyin.share.ShareHelper.shareToWeiXin(activity, SCENE_SESSION, imageMessage(imagePath));
    }

    public static void shareImageToWeChatTimeline(Activity activity, String imagePath) {
        com.tencent.qqpinyin.share.ShareHelper.shareToWeiXin(activity, SCENE_TIMELINE, imageMessage(imagePath));
    }

    /**
     * index 0 shares to a WeChat chat and 1 to the timeline.
     */
    public static void shareImage(Activity activity, String imagePath, int index, IResponseUIListener listener) {
        // Any index other than 1, negative ones included, goes to a chat. For example, index 2
        // shares to a chat.
        com.tencent.qqpinyin.share.ShareHelper.shareToWeiXin(activity, index == 1 ? SCENE_TIMELINE : SCENE_SESSION,
                imageMessage(imagePath), listener);
    }

    /** Weibo, with the image attached. */
    public static void shareText(Activity activity, String imagePath, String message) {
        // The path goes as the third argument. shareTextWithoutTitle passes null in the same place
        // to drop the image.
        com.tencent.qqpinyin.share.ShareHelper.shareToWeibo(activity, message, imagePath);
    }

    /** Weibo, text only. */
    public static void shareTextWithoutTitle(Activity activity, String message) {
        com.tencent.qqpinyin.share.ShareHelper.shareToWeibo(activity, message, null);
    }

    public static void shareAppToQq(Activity activity, String message) {
        com.tencent.qqpinyin.share.ShareHelper.shareToQQ(activity, textBundle(message));
    }

    public static void shareLocalImage(Activity activity, String imagePath) {
        // Same as shareLocalImageToQq with a null listener.
        shareLocalImageToQq(activity, imagePath, null);
    }

    public static void shareLocalImageToQq(Activity activity, String imagePath, IResponseUIListener listener) {
        com.tencent.qqpinyin.share.ShareHelper.shareToQQ(activity, imageBundle(imagePath), listener);
    }

    public static void shareAppToQzone(Activity activity, String message) {
        // Uses the same text bundle as shareAppToQq, so QQ and QZone receive identical keys.
        com.tencent.qqpinyin.share.ShareHelper.shareToQZone(activity, textBundle(message));
    }

    public static void shareLocalImageToQzoneDefault(Activity activity, String imagePath) {
        com.tencent.qqpinyin.share.ShareHelper.shareToQZone(activity, imageBundle(imagePath));
    }

    private static void shareWebpage(Activity activity, String message, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        // The one string fills the link, the title and the description alike. No thumbnail is set.
        page.webpageUrl = message;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = message;
        msg.description = message;
        com.tencent.qqpinyin.share.ShareHelper.shareToWeiXin(activity, scene, msg);
    }

    private static WXMediaMessage imageMessage(String imagePath) {
        WXImageObject image = new WXImageObject();
        image.imagePath = imagePath;
        return new WXMediaMessage(image);
    }

    private static Bundle textBundle(String message) {
        Bundle bundle = new Bundle();
        // Type 1 with title, summary and targetUrl all set to the same message.
        bundle.putInt("req_type", QQ_IMAGE_TEXT);
        bundle.putString("title", message);
        bundle.putString("summary", message);
        bundle.putString("targetUrl", message);
        return bundle;
    }

    private static Bundle imageBundle(String imagePath) {
        Bundle bundle = new Bundle();
        // Type 5 carries only the local image path, with no title or link.
        bundle.putInt("req_type", QQ_IMAGE);
        bundle.putString("imageLocalUrl", imagePath);
        return bundle;
    }
}
