// Stand-in for the Weibo SDK's single sign-on handler. The Weibo app is never installed here, so
// a sign-in ends at once in onCancel, as when the user backs out, and there is no result to take.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Takes the Weibo app's activity result; none is ever started, so nothing arrives. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
