// Stand-in for the passport SDK's unified sign-in screen (QQ, WeChat, Weibo and phone sign-in in
// one panel), which can't be had. showLoginUi opens a plain panel for phone sign-in only
// (UnionLoginActivity); the QQ, WeChat and Weibo entries are left out, as those apps are absent.
// The panel's sign-in answers the caller's listener through PassportLoginManager; backing out of
// it ends the sign-in as cancelled (ERR_CODE_LOGIN_CANCEL), on the main thread. hideLoginUi closes
// the panel while a result is worked on; resumeLoginUi opens it again.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UnionLoginUiController {

    /** The controller that opened the panel last; the panel answers its listener. */
    private static UnionLoginUiController current;

    private final Context context;
    final IResponseUIListener listener;
    private Activity panel;
    private boolean hidden;

    public UnionLoginUiController(Context context, IResponseUIListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void showLoginUi() {
        current = this;
        hidden = false;
        Intent intent = new Intent(context, UnionLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** May be called from any thread; the panel closes on the main thread. */
    public void hideLoginUi() {
        hidden = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.finish();
                    panel = null;
                }
            }
        });
    }

    public void resumeLoginUi() {
        if (hidden) {
            showLoginUi();
        }
    }

    /** The panel being created takes the controller that opened it. */
    static UnionLoginUiController attach(Activity panel) {
        current.panel = panel;
        return current;
    }
}
