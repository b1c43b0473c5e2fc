package com.evrovan.speech.utils;

import android.content.Context;

import com.evrovan.speech.entity.DeviceInfo;
import com.tencent.qqpinyin.util.DeviceProfile;

/**
 * Device identifiers for requests whose DeviceInfo left them empty. They come from the host's
 * DeviceProfile, which returns empty values until the user has agreed to the privacy terms.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getImei(Context context) {
        return DeviceProfile.Holder.get(context).getImei();
    }

    public static String getAndroidId(Context context) {
        return DeviceProfile.Holder.get(context).getAndroidId();
    }

    public static String getImsi(Context context) {
        return DeviceProfile.Holder.get(context).getImsi();
    }

    public static String getMac(Context context) {
        return DeviceProfile.getMacAddress(context);
    }

    /**
     * The same id DeviceInfo.getUuid derives, from the values read here.
     */
    public static String getUuid(Context context) {
        return DeviceInfo.uuidOf(getImei(context), getAndroidId(context), getMac(context));
    }
}
