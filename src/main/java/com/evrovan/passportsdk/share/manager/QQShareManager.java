/*
 * Sends a QQ or Qzone share through the Tencent SDK instance built in the constructor and turns
 * the SDK's callbacks into the caller's IResponseUIListener. share checks the network, copies the
 * QQShareObject fields into a Bundle under the keys the SDK reads, picks QQ or Qzone by share
 * type, and starts the share from the activity the share object carries. A completed share is also
 * recorded through markShareSuccess in the shared preferences. destroy clears the Tencent instance
 * and the context that share needs, so share must come before destroy.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares to QQ and Qzone through the QQ connect SDK. Success answers {"ret": -4000}; a cancel
 * fails with -4001, as the WeWork share does.
 */
public class QQShareManager extends ShareManagerImpl {

    private static final String TAG = "QQShareManager";

    private Context context;
    private Tencent tencent;

    public QQShareManager(Context context, String appId) {
        // checkArgs throws IllegalArgumentException for a null or empty appId, so no manager is
        // built without an app id.
        ConfigUtils.checkArgs("[QQShareManager] appId", appId);
        // The application context is kept instead of the given one, so the manager holds no
        // activity; the network check and markShareSuccess use it.
        this.context = context.getApplicationContext();
        tencent = Tencent.createInstance(appId, this.context);
    }

    @Override
    public void share(BaseShareObject shareObject, final IResponseUIListener listener) {
        // Without a connection the no-network code is reported and nothing reaches the SDK.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "network error");
            return;
        }
        // The cast expects a QQShareObject; any other BaseShareObject subclass throws
        // ClassCastException here.
        QQShareObject obj = (QQShareObject) shareObject;
        Bundle params = new Bundle();
        // reqType turns the share type into the SDK's numeric req_type, e.g.
        // SHARE_TO_QQ_TYPE_IMAGE gives 5.
        params.putInt("req_type", reqType(obj.shareType));
        params.putString("title", obj.title);
        params.putString("summary", obj.summary);
        params.putString("targetUrl", obj.targetUrl);
        // A null or empty imageUrl adds no image key at all.
        if (!TextUtils.isEmpty(obj.imageUrl)) {
            // Web images go by address, anything else as a local image.
            params.putString(obj.imageUrl.startsWith("http") ? "imageUrl" : "imageLocalUrl", obj.imageUrl);
        }
        Logger.i(TAG, "[share] type=" + obj.shareType);
        IUiListener qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                markShareSuccess(context, ShareManagerFactory.ProviderType.QQ.name());
                // A response that is not a JSONObject is replaced by an empty one, so the caller
                // gets a JSONObject either way.
                JSONObject result = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                try {
                    // Overwrites any ret value the SDK's own response carried.
                    result.put("ret", -4000);
                } catch (JSONException ignored) {
                }
                listener.onSuccess(result);
            }

            @Override
            public void onError(UiError error) {
                // The SDK's error code and message are passed on unchanged.
                listener.onFail(error.errorCode, error.errorMessage);
            }

            @Override
            public void onCancel() {
                listener.onFail(-4001, "share cancel");
            }
        };
        // Only the two Qzone types go to shareToQzone; every other type, including the QQ app
        // type, goes to shareToQQ.
        if (obj.shareType == ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT || obj.shareType == ShareType.SHARE_TO_QZONE_TYPE_APP) {
            tencent.shareToQzone(obj.activity, params, qqListener);
        } else {
            tencent.shareToQQ(obj.activity, params, qqListener);
        }
    }

    /**
     * The QQ connect SDK's req_type: 1 image and text, 2 audio, 5 image only, 6 app.
     */
    private static int reqType(ShareType type) {
        // SHARE_TO_QZONE_TYPE_IMAGE_TEXT and any type not tested here fall through to 1; both app
        // types give 6.
        if (type == ShareType.SHARE_TO_QQ_TYPE_AUDIO) {
            return 2;
        } else if (type == ShareType.SHARE_TO_QQ_TYPE_IMAGE) {
            return 5;
        } else if (type == ShareType.SHARE_TO_QQ_TYPE_APP || type == ShareType.SHARE_TO_QZONE_TYPE_APP) {
            return 6;
        }
        return 1;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Asks the package manager for the QQ package name rather than the SDK.
        return CommonUtil.isInstalledApp(activity, "com.tencent.mobileqq");
    }

    @Override
    public void destroy() {
        tencent = null;
        context = null;
    }
}
