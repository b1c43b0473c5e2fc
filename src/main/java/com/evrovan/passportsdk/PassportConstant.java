package com.evrovan.passportsdk;

/**
 * Result codes the passport SDK reports through IResponseUIListener.onFail. ERR_CODE_OK is the
 * result code of a successful assist activity.
 */
public class PassportConstant {

    public static final int ERR_CODE_OK = 0;
    /** The user backed out of the sign-in; callers show no message for it. */
    public static final int ERR_CODE_LOGIN_CANCEL = -1;
    public static final int ERR_CODE_NOT_INSTALL = -6;
    public static final int ERR_CODE_LOGIN_NOT_AUTH_APP = -7;
    public static final int ERR_CODE_QQ_INFO_NULL = -9;
    public static final int ERR_CODE_RESULT_FORMAT = -10;
    /** The passport server could not be reached. */
    public static final int ERR_CODE_NO_NETWORK = -13;
    public static final int ERR_CODE_USERINFO_NOT_LOGIN = -20;
    public static final int ERR_CODE_USERINFO_NO_CONTENT = -21;
    public static final int ERR_CODE_WECHAT_PARAM_ERR = -30;
    public static final int ERR_CODE_WEIBO_ASSIT_ERR = -31;
}
