package com.tencent.qqpinyin.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Shares a local image file through ShareHelper.
 */
public class ImageShareHelper {

    /** req_type of a QQ share that carries only an image. */
    private static final int QQ_TYPE_IMAGE = 5;

    /**
     * scene 0 shares to a WeChat chat, 1 to Moments.
     */
    public static void shareToWeChat(Activity activity, String imagePath, int scene) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        ShareHelper.shareToWeiXin(activity, scene, new WXMediaMessage(image));
    }

    public static void shareToQQ(Activity activity, String imagePath) {
        ShareHelper.shareToQQ(activity, imageBundle(imagePath));
    }

    public static void shareToQZone(Activity activity, String imagePath) {
        ShareHelper.shareToQZone(activity, imageBundle(imagePath));
    }

    private static Bundle imageBundle(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", QQ_TYPE_IMAGE);
        bundle.putString("imageLocalUrl", imagePath);
        return bundle;
    }
}
