/*
 * Builds a WeChat media message from a WeChatShareObject and sends it through the IWXAPI
 * registered in the constructor. share runs its checks in order (network, WeChat installed,
 * supported share type) and reports the first failure to the listener before anything is sent.
 * When sendReq accepts the request, the listener is not called here. destroy detaches and drops
 * the api, after which isInstalled reports false.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat or moments through the WeChat open SDK. WeChat answers the app's own
 * WeChat entry activity, so this manager reports only what fails before the hand-over.
 */
public class WeChatShareManager extends ShareManagerImpl {

    private static final String TAG = "WeChatShareManager";

    private Context context;
    private IWXAPI api;

    public WeChatShareManager(Context context, String appId) {
        // checkArgs throws IllegalArgumentException for a null or empty appId.
        ConfigUtils.checkArgs("[WeChatShareManager] appId", appId);
        this.context = context.getApplicationContext();
        // The true argument asks the SDK to check the app signature; registerApp follows so the
        // app id is known to WeChat before any request.
        api = WXAPIFactory.createWXAPI(this.context, appId, true);
        api.registerApp(appId);
    }

    @Override
    public void share(BaseShareObject shareObject, IResponseUIListener listener) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "network error");
            return;
        }
        // Checked before the share object is cast or built, so a missing WeChat gives the
        // not-installed code even for an unsupported type.
        if (!api.isWXAppInstalled()) {
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "weixin not install");
            return;
        }
        WeChatShareObject obj = (WeChatShareObject) shareObject;
        // Stays null for any share type outside the four branches below, which ends in the
        // parameter error.
        WXMediaMessage.IMediaObject media = null;
        if (obj.shareType == ShareType.SHARE_TO_WECHAT_TYPE_TEXT) {
            media = new WXTextObject(obj.text);
        } else if (obj.shareType == ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE) {
            media = new WXWebpageObject(obj.webpageUrl);
        } else if (obj.shareType == ShareType.SHARE_TO_WECHAT_TYPE_EMOJI) {
            media = new WXEmojiObject(obj.emojiPath);
        } else if (obj.shareType == ShareType.SHARE_TO_WECHAT_TYPE_IMAGE) {
            // A bitmap takes precedence: with imageBmp set the path is not used, without it the
            // image is given by imageLocalPath.
            WXImageObject image = obj.imageBmp != null ? new WXImageObject(obj.imageBmp) : new WXImageObject();
            if (obj.imageBmp == null) {
                image.setImagePath(obj.imageLocalPath);
            }
            media = image;
        }
        if (media == null) {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "unsupported share type " + obj.shareType);
            return;
        }
        WXMediaMessage message = new WXMediaMessage(media);
        message.title = obj.title;
        message.description = obj.description;
        message.thumbData = obj.thumbByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds tags this request as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // scene true sends to moments (timeline), false to a chat (session).
        req.scene = obj.scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        Logger.i(TAG, "[share] type=" + obj.shareType + ", scene=" + req.scene);
        // A false return means WeChat did not take the request; a true return reports nothing from
        // this method.
        if (!api.sendReq(req)) {
            listener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "weixin refused the share");
        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // After destroy api is null, which reads as not installed.
        return api != null && api.isWXAppInstalled();
    }

    @Override
    public void destroy() {
        if (api != null) {
            // detach releases the SDK's link to the context before the reference is dropped.
            api.detach();
            api = null;
        }
        context = null;
    }
}
