// Stand-in for the passport SDK's phone sign-in (SMS code, captcha image, sign-in with the code),
// which talks to the passport server that can't be had: every call ends on the main thread as a
// request that could not reach the server (ERR_CODE_NO_NETWORK). Nothing ever succeeds.
package com.evrovan.passportsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.http.ImageDownloaderListener;

public class PassportLoginManager {

    private static PassportLoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PassportLoginManager() {
    }

    /** clientId and clientSecret would sign the requests; the first call's ids are kept. */
    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportLoginManager();
        }
        return instance;
    }

    /** checkCode and timestamp answer a captcha the server asked for; both may be null. */
    public void sendSmsCode(String phoneNumber, String checkCode, String timestamp, IResponseUIListener listener) {
        unreachable(listener);
    }

    public void loginBySmsCode(String phoneNumber, String smsCode, String pwdHash, String imei, IResponseUIListener listener) {
        unreachable(listener);
    }

    public void getCheckCode(String timestamp, final ImageDownloaderListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "passport server unreachable");
            }
        });
    }

    private void unreachable(final IResponseUIListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "passport server unreachable");
            }
        });
    }
}
