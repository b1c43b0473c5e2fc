// Stand-in for the passport SDK's Weibo share, which hands the share to the Weibo app (client
// share) or to Weibo's web page: neither can be had here, so a share request ends as a failed
// share (Weibo code 2) through callback. The share in progress registers itself as
// sWeiboShareManager for SogouWBAssistActivity; mWeiboShareAPI stays null, as without the app.
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.util.CommonUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareManager {

    /** Weibo's answer codes. */
    private static final int WEIBO_OK = 0;
    private static final int WEIBO_CANCEL = 1;
    private static final int WEIBO_FAIL = 2;

    public static WeiboShareManager sWeiboShareManager;
    public static IWeiboShareAPI mWeiboShareAPI;

    private final Activity activity;
    private IResponseUIListener listener;

    public WeiboShareManager(Activity activity, IResponseUIListener listener) {
        this.activity = activity;
        this.listener = listener;
        sWeiboShareManager = this;
    }

    public boolean isSupportClientShare() {
        return mWeiboShareAPI != null && CommonUtil.isInstalledApp(activity, "com.sina.weibo");
    }

    /** activity is the assist activity the share runs in; it closes with the failure. */
    public void sendAppRequest(Activity activity) {
        callback(WEIBO_FAIL, "weibo client share unavailable");
        activity.finish();
    }

    public void sendWapRequest(Activity activity) {
        callback(WEIBO_FAIL, "weibo web share unavailable");
        activity.finish();
    }

    /**
     * Reports Weibo's answer once: 0 succeeds with {"ret": -4000}, 1 is a cancel (-4001), any
     * other code a failure (-4002).
     */
    public void callback(int code, String msg) {
        IResponseUIListener l = listener;
        listener = null;
        sWeiboShareManager = null;
        if (l == null) {
            return;
        }
        if (code == WEIBO_OK) {
            JSONObject result = new JSONObject();
            try {
                result.put("ret", -4000);
            } catch (JSONException ignored) {
            }
            l.onSuccess(result);
        } else if (code == WEIBO_CANCEL) {
            l.onFail(-4001, msg);
        } else {
            l.onFail(-4002, msg);
        }
    }
}
