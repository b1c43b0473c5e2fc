package com.evrovan.speech.utils;

import android.content.Context;

import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.sohu.inputmethod.voice.encrypt.VoiceEncryptor;

/**
 * Encrypts the query strings and the cookie headers sent with recognition requests.
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    public static String getEncryptString(String plain) {
        return VoiceEncryptor.encrypt(plain);
    }

    /**
     * The S-COOKIE header: this device's description as the old engine sent it.
     */
    public static String getEncryptedCookie(Context context) {
        android.telephony.TelephonyManager tm = null;
        android.net.ConnectivityManager cm = null;
        if (context != null) {
            cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        String info = com.evrovan.speech.utils.DeviceInfo.getDeviceInfo(context, tm, cm);
        return getEncryptString(com.evrovan.speech.utils.DeviceInfo.appendRandomId(info));
    }

    /**
     * The X-COOKIE header: the target editor and the device identifiers.
     */
    public static String getEncryptedXCookie(ImeInputData inputData, DeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        if (inputData != null) {
            sb.append(inputData.toString());
        }
        if (deviceInfo != null) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(deviceInfo.toString());
        }
        return getEncryptString(sb.toString());
    }
}
