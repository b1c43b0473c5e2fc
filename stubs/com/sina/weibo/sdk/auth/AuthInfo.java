// Stand-in for the Weibo SDK's sign-in parameters (app key, redirect URL, scope). They would go to
// the Weibo app, which is never installed here, so nothing keeps them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
