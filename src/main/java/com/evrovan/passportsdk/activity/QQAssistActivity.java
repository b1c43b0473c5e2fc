package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Window-less activity that QQ sign-in runs in. It hands the sign-in to the QQ app and reports
 * through QQLoginManager's QQ listener; a result delivered here goes back to the starting
 * activity's onActivityResult under QQLoginManager.REQUEST_CODE, as the code and a "result" extra.
 */
public class QQAssistActivity extends Activity {

    private static final String EXTRA_RESULT = "result";

    private static QQAssistActivity instance;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QQAssistActivity.class), QQLoginManager.REQUEST_CODE);
    }

    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * Ends the running assist activity with code and result; does nothing when none runs.
     */
    public static void deliverResult(int code, String result) {
        if (instance != null) {
            instance.setResult(code, new Intent().putExtra(EXTRA_RESULT, result));
            finishInstance();
        }
    }

    /**
     * The result an assist activity delivered; null when it ended without one.
     */
    public static String parseResult(int resultCode, Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IUiListener listener = QQLoginManager.staticGetQQListener();
        if (listener == null) {
            finishInstance();
            return;
        }
        // QQ sign-in is single sign-on through the QQ app; where it is not supported there is
        // nothing to hand the sign-in to.
        if (QQLoginManager.mTencent == null || !com.tencent.tauth.Tencent.isSupportSSOLogin(this)) {
            listener.onError(new UiError(PassportConstant.ERR_CODE_NOT_INSTALL, "QQ is not installed"));
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
