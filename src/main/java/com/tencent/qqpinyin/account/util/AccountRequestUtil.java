package com.tencent.qqpinyin.account.util;

import android.content.Context;

import com.tencent.qqpinyin.common.api.ServerUrls;
import com.tencent.qqpinyin.report.sogou.ReportEncoder;

/**
 * The account server's address and the encrypted query that names the signed-in user to it.
 */
public class AccountRequestUtil {

    public static final String BASE_URL = ServerUrls.getApiUrl();

    /**
     * The user id and a payload with the request type and login type, sealed by the report
     * encoder; null when there is no user.
     */
    public static String buildEncryptedQuery(Context context, int type, String userId, int loginType) {
        String payload = "type=" + type + "&login_type=" + loginType;
        return new ReportEncoder().buildQueryString(userId, null, payload.getBytes());
    }
}
