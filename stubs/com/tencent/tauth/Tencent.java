// Stand-in for the QQ connect SDK's entry class. The QQ app that it hands sign-in and sharing to
// is never installed here: SSO reads unsupported and each share ends in onError, as on a device
// without QQ. The session and the privacy-permission state it keeps are real.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {
    /** The error code a share reports: the QQ app is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static boolean sPermissionGranted;

    private String accessToken;
    private long expiresAtMillis;
    private String openId;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** authority names the app's file provider, through which images would be handed to QQ. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    /** Single sign-on needs the QQ app, which is not installed. */
    public static boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public static synchronized boolean isPermissionGranted() {
        return sPermissionGranted;
    }

    public static void setPermissionGranted(boolean granted) {
        setPermissionGranted(granted, null);
    }

    /** model is the device model the SDK could report once granted; nothing here reports it. */
    public static synchronized void setPermissionGranted(boolean granted, String model) {
        sPermissionGranted = granted;
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAtMillis = 0;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
            } catch (NumberFormatException e) {
                expiresAtMillis = 0;
            }
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAtMillis;
    }

    public void logout() {
        accessToken = null;
        openId = null;
        expiresAtMillis = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed"));
        }
    }
}
