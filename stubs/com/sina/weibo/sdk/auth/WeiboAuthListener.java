// Stand-in for the Weibo SDK's sign-in callback.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values holds the tokens the Weibo app granted. */
    void onComplete(Bundle values);

    void onCancel();
}
