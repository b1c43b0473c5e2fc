package com.evrovan.speech.entity;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Identifiers of the device that the host hands to the speech engine, sent with each request.
 * Empty values are filled by the requests themselves from DeviceUtil.
 */
public class DeviceInfo {
    public final String imeAndroidId;
    public final String imeImei;
    public final String imeMacAddress;
    public final String imeImsi;
    private final int mVersionCode;
    private final String mModel;

    public DeviceInfo(String androidId, String imei, String macAddress, String imsi, int versionCode,
                      String model) {
        imeAndroidId = androidId;
        imeImei = imei;
        imeMacAddress = macAddress;
        imeImsi = imsi;
        mVersionCode = versionCode;
        mModel = model;
    }

    /**
     * A stable id derived from IMEI, Android id and MAC address, or "" when all three are empty.
     */
    public String getUuid() {
        return uuidOf(imeImei, imeAndroidId, imeMacAddress);
    }

    public static String uuidOf(String imei, String androidId, String mac) {
        String seed = (imei == null ? "" : imei) + (androidId == null ? "" : androidId)
                + (mac == null ? "" : mac);
        if (TextUtils.isEmpty(seed)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }

    @Override
    public String toString() {
        return "android_id=" + imeAndroidId + "&imei=" + imeImei + "&mac=" + imeMacAddress
                + "&imsi=" + imeImsi + "&v=" + mVersionCode + "&model=" + mModel;
    }
}
