package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.qqpinyin.util.Md5HexUtil;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Request signing and app checks of the passport SDK.
 */
public class CommonUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null input is digested as the text "null".
     */
    public static String String2MD5(String input) {
        return Md5HexUtil.md5(String.valueOf(input).getBytes(Charset.forName("UTF-8")), false);
    }

    /**
     * Signs request parameters: the values in the map's iteration order, joined with no separator,
     * followed by the secret, then MD5. A null value adds nothing.
     */
    public static String getParamsMD5(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (String value : params.values()) {
            if (value != null) {
                sb.append(value);
            }
        }
        sb.append(secret);
        return String2MD5(sb.toString());
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
