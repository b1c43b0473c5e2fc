// Stand-in for the Weibo share SDK's API handle, which only exists with the Weibo app installed;
// it hands the Weibo app's answer in an intent to a Response.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
