package com.evrovan.passportsdk;

import android.app.Activity;

/**
 * A sign-in provider of the passport SDK.
 */
public interface ILoginManager {

    /**
     * scope may be null for the provider's default; getThirdUser asks the server for the
     * third-party user as well.
     */
    void login(Activity activity, String scope, IResponseUIListener listener, boolean getThirdUser);

    void logout();

    /** The session id of the signed-in user, or null. */
    String getSgid();

    void destroy();
}
