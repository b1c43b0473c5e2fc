package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * What a sign-in provider tells about the device and the signed-in user.
 */
public interface IOtherSettingManager {

    boolean isSupportSSOLogin(Activity activity);

    boolean isInstalled(Activity activity);

    String getThirdPartOpenId();

    void getUserInfo(IResponseUIListener listener);
}
