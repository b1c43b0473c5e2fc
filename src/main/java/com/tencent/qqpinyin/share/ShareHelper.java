/*
 * Sends share content to WeChat, QQ, QZone and Weibo. WeChat and QQ shares copy fields from a
 * WXMediaMessage or a Bundle into a share object. That object goes to a share manager created for
 * that one call. A wrapping listener passes the result on to the optional callback and then
 * destroys that manager. From Android N on, local image paths become content URIs. Weibo sharing
 * instead finds the Weibo send activity and launches an explicit ACTION_SEND intent for it.
 */
package com.tencent.qqpinyin.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.qqpinyin.provider.FileProviderUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享工具类
 *
 * 1. 分享到微信
 * 2. 分享到QQ
 *
 */
public class ShareHelper {

    /**
     * 分享到微信
     */
    public static void shareToWeiXin(final Context context, final int scene, WXMediaMessage message, final IResponseUIListener callback) {
        AppidObject appidObject = new AppidObject();
        appidObject.appid = "YOUR_WECHAT_APP_ID";
        final IShareManager shareManager = ShareManagerFactory.getInstance(context).createShareManager(appidObject, ShareManagerFactory.ProviderType.WECHAT);
        WeChatShareObject obj = new WeChatShareObject();
        // The flag is true only when scene is exactly 1; any other value, such as 0 or 2, gives
        // false.
        obj.scene = (1 == scene);
        obj.title = message.title;
        obj.description = message.description;
        obj.thumbByte = message.thumbData;
        // 消息类型: 1 文本, 5 网页, 8 表情, 2 图片
        switch (message.getType()){
            case 1:
                obj.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_TEXT;
                obj.text = ((WXTextObject) message.mediaObject).text;
                break;
            case 5:
                obj.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
                obj.webpageUrl = ((WXWebpageObject) message.mediaObject).webpageUrl;
                break;
            case 8:
                obj.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_EMOJI;
                obj.emojiPath = ((WXEmojiObject) message.mediaObject).emojiPath;
                break;
            case 2:
                obj.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE;
                obj.imageLocalPath = ((WXImageObject) message.mediaObject).imagePath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Uri uri = FileProviderUtils.getUri(context, obj.imageLocalPath);
                    context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    obj.imageLocalPath = uri.toString();
                }
                Log.d("share","shareToWeiXin: obj.imageLocalPath : " + obj.imageLocalPath);
                break;
        }
        // The manager is destroyed after either outcome, so each call builds and releases its own
        // manager, and this one must not be used once a result has arrived.
        shareManager.share(obj, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
                shareManager.destroy();


            }

            @Override
            public void onFail(int i, String s) {
                if (callback != null) {
                    callback.onFail(i, s);
                }
                shareManager.destroy();
            }
        });

    }

    /**
     * Passes a null callback; the wrapping listener then skips forwarding but still destroys the
     * manager.
     */
    public static void shareToWeiXin(final Context context, final int scene, WXMediaMessage message) {
        ShareHelper.shareToWeiXin(context, scene, message, null);

    }

    /**
     * 分享到QQ
     */
    public static void shareToQQ(Activity activity, Bundle qqBundle) {
        ShareHelper.shareToQQ(activity, qqBundle, null);

    }

    /**
     * Bundle.getInt returns 0 for a missing "req_type", so shareType is assigned here only for
     * types 1 and 5; any other value leaves the field as QQShareObject sets it.
     */
    public static void shareToQQ(final Activity activity, Bundle qqBundle, final IResponseUIListener callback) {
        final IShareManager shareManager = createQQShareManager(activity);
        QQShareObject obj = new QQShareObject();
        int req_type = qqBundle.getInt("req_type");
        if (req_type == 1 || req_type == 5) {
            obj.shareType = getQQShareType(qqBundle);
        }
        obj.activity = activity;
        obj.title = qqBundle.getString("title");
        obj.summary = qqBundle.getString("summary");
        obj.targetUrl = qqBundle.getString("targetUrl");
        obj.imageUrl = qqBundle.getString("imageUrl");
        // With no remote image URL, the local path, when there is one, is used, turned into a
        // content URI from Android N on.
        if (TextUtils.isEmpty(obj.imageUrl)) {
            obj.imageUrl = qqBundle.getString("imageLocalUrl");
            if (!TextUtils.isEmpty(obj.imageUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri uri = FileProviderUtils.getUri(activity, obj.imageUrl);
                obj.imageUrl = uri.toString();
            }
        }
        shareManager.share(obj, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
                shareManager.destroy();
            }

            @Override
            public void onFail(int i, String s) {
                if (callback != null) {
                    callback.onFail(i, s);
                }
                shareManager.destroy();
            }
        });
    }

    /**
     * 分享QQ 的时候 创建 QQ 的manager
     */
    public static IShareManager createQQShareManager(final Context context) {
        // Every QQ and QZone share runs syncLoginState before its manager is built.
        DeviceProfile.Holder.get(context).syncLoginState();
        AppidObject appidObject = new AppidObject();
        appidObject.appid = "YOUR_QQ_APP_ID";
        return ShareManagerFactory.getInstance(context).createShareManager(appidObject, ShareManagerFactory.ProviderType.QQ);
    }

    /**
     * 分享到QQ空间
     */
    public static void shareToQZone(final Activity activity, Bundle qzoneBundle, final IResponseUIListener callback) {
        final IShareManager shareManager = createQQShareManager(activity);
        QQShareObject obj = new QQShareObject();
        // Unlike shareToQQ, the type is always assigned here; getQQShareType falls back to
        // image-text for unknown or missing types.
        obj.shareType = getQQShareType(qzoneBundle);
        obj.activity = activity;
        obj.title = qzoneBundle.getString("title");
        obj.summary = qzoneBundle.getString("summary");
        obj.targetUrl = qzoneBundle.getString("targetUrl");
        obj.imageUrl = qzoneBundle.getString("imageUrl");
        // As for QQ, a remote image URL is kept and only a local path becomes a content URI.
        if (TextUtils.isEmpty(obj.imageUrl)) {
            obj.imageUrl = qzoneBundle.getString("imageLocalUrl");
            if (!TextUtils.isEmpty(obj.imageUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri uri = FileProviderUtils.getUri(activity, obj.imageUrl);
                // Grants the QQ package read access to the content URI built from the local path.
                activity.grantUriPermission("com.tencent.mobileqq", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                obj.imageUrl = uri.toString();
            }
        }

        // From Android N on, the Tencent SDK receives the original qzoneBundle, not obj, along
        // with the provider authority packageName + ".provider". The image rewriting above
        // therefore changes only obj, which is used in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Tencent.createInstance("YOUR_QQ_APP_ID",activity,activity.getPackageName() + ".provider").shareToQzone(activity,qzoneBundle,new IUiListener() {

                @Override
                public void onWarning(int i) {

                }

                @Override
                public void onComplete(Object o) {
                    if (callback != null) {
                        // A JSONObject result passes through unchanged; any other result object
                        // reaches the callback as an empty JSONObject.
                        callback.onSuccess(o instanceof JSONObject ? (JSONObject) o : new JSONObject());
                    }
                }

                @Override
                public void onError(UiError e) {
                    if (callback != null) {
                        callback.onFail(e.errorCode, e.errorMessage);
                    }
                }

                // A cancel reaches neither onSuccess nor onFail of the callback.
                @Override
                public void onCancel() {

                }
            });
        }else {
            shareManager.share(obj, new IResponseUIListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (callback != null) {
                        callback.onSuccess(jsonObject);
                    }
                    shareManager.destroy();
                }

                @Override
                public void onFail(int i, String s) {
                    if (callback != null) {
                        callback.onFail(i, s);
                    }
                    shareManager.destroy();
                }
            });
        }

    }

    public static void shareToQZone(final Activity activity, Bundle qzoneBundle) {
        ShareHelper.shareToQZone(activity, qzoneBundle, null);
    }

    /**
     * Maps "req_type" to a share type, for example 2 to audio and 5 to image. Any other value,
     * including the 0 that a missing key gives, falls through to image-text.
     */
    private static IShareManager.ShareType getQQShareType(Bundle bundle) {
        int req_type = bundle.getInt("req_type");
        switch (req_type) {
            case 1:
                return IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT;
            case 2:
                return IShareManager.ShareType.SHARE_TO_QQ_TYPE_AUDIO;
            case 5:
                return IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE;
        }
        return IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT;
    }

    /**
     * 通过这个方法分享，将直接添加配图的分享方式
     *
     * @param shareText 分享到微博的文字
     * @param path      可选图片路径
     */
    public static void shareToWeibo(Context context, String shareText, String path) {
        // When no Weibo activity is found, the method returns without doing anything and without
        // telling the caller.
        Pair<String, String> weiboPackgeInfo = ShareHelper.findWeiboActivity(context);
        if (weiboPackgeInfo != null) {
            // Any exception thrown while building or starting the intent, such as the target
            // activity no longer existing, is caught and only printed.
            try {
                Intent i = new Intent();
                // An explicit component sends the intent straight to the found Weibo activity,
                // with no app chooser shown.
                ComponentName com = new ComponentName(weiboPackgeInfo.first,
                        weiboPackgeInfo.second);
                i.setComponent(com);
                i.setAction(Intent.ACTION_SEND);
                attachShareContent(context, i, shareText, path);
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Pair<String, String> findWeiboActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        List<ResolveInfo> appList =  InstalledAppListMonitor.queryIntentActivities(pm,intent,0);
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo info = appList.get(i);
                if ("com.sina.weibo".equals(info.activityInfo.packageName)) {
                    return Pair.create(
                            info.activityInfo.packageName,
                            info.activityInfo.name);
                }
            }
        }
        return null;
    }

    private static void attachShareContent(Context context, Intent intent, String shareText, String path) {
        intent.setType("image/*");
        Uri uri = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                File shareFile = new File(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.tencent.qqpinyin.provider", shareFile);
                }else {
                    uri = Uri.fromFile(shareFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } catch (Exception e) {
            // 图片无法附加时只分享文字
        }
        // The same text goes into both "sms_body" and EXTRA_TEXT, so a receiver reading either key
        // gets it.
        intent.putExtra("sms_body", shareText);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
