// Stand-in for the passport SDK's unified sign-in screen (QQ, WeChat, Weibo and phone sign-in in
// one panel), which can't be had: showing it ends the sign-in at once as cancelled by the user
// (ERR_CODE_LOGIN_CANCEL) through the caller's listener, on the main thread. Its hide and resume
// state is kept for real.
package com.evrovan.passportsdk;

import android.os.Handler;
import android.os.Looper;

public class UnionLoginUiController {

    private final IResponseUIListener listener;
    private boolean shown;
    private boolean hidden;

    public UnionLoginUiController(IResponseUIListener listener) {
        this.listener = listener;
    }

    public void showLoginUi() {
        shown = true;
        hidden = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown = false;
                if (listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "login cancelled");
                }
            }
        });
    }

    /** Hides the screen while a result is worked on; resumeLoginUi brings it back. */
    public void hideLoginUi() {
        if (shown) {
            hidden = true;
        }
    }

    public void resumeLoginUi() {
        hidden = false;
    }
}
