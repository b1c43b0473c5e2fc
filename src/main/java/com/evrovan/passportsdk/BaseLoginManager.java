package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of the sign-in providers: the client id and secret the passport server knows the
 * app by, and the sign-in state the SDK stores.
 */
public abstract class BaseLoginManager implements ILoginManager {

    protected String clientId;
    protected String clientSecret;
    protected Context context;

    protected BaseLoginManager(String clientId, String clientSecret, Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.context = context.getApplicationContext();
    }

    @Override
    public String getSgid() {
        return context == null ? null : PreferenceUtil.getSgid(context);
    }

    public String getThirdPartOpenId() {
        return context == null ? null : PreferenceUtil.getThirdPartOpenId(context);
    }

    /**
     * Answers with the stored user of the last sign-in.
     */
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = context == null ? null : PreferenceUtil.getUserinfo(context);
        if (TextUtils.isEmpty(userInfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "no user info");
            return;
        }
        try {
            listener.onSuccess(new JSONObject(userInfo));
        } catch (JSONException e) {
            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "user info is no JSON");
        }
    }

    /**
     * Forgets the local sign-in.
     */
    @Override
    public void logout() {
        if (context == null) {
            return;
        }
        LoginSessionManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        PreferenceUtil.removeLoginType(context);
    }
}
