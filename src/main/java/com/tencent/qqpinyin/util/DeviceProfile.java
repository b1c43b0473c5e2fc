/*
 * Provides device identifiers and build properties through one lazily created instance obtained
 * via Holder.get. Most getters first consult the privacy check and return an empty or fixed value
 * when it fails. Otherwise they read the value once, store it in the "mmkv_phone_info" preference
 * store through loadCached, and keep it in a volatile field guarded by its own lock. Later calls,
 * and later loads of a new instance, reuse the stored value instead of reading the system again.
 * IMSI and MAC are fixed strings, and getDeviceId combines the IMEI and Android ID into one
 * fixed-width string.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.evrovan.prefs.ContextHolder;
import com.evrovan.prefs.mmkv.Preferences;
import com.evrovan.qmethod.pandoraex.monitor.DeviceInfoMonitor;

/**
 * 公版设备信息收集类
 */
public class DeviceProfile {

    /**
     * There is one lock per cached property, so loading one value does not block the lookup of
     * another.
     */
    private static final Object modelLock = new Object();
    private static final Object androidIdLock = new Object();
    private static final Object manufacturerLock = new Object();
    private static final Object brandLock = new Object();
    private static final Object reservedLock = new Object();
    private static final Object productLock = new Object();
    private static final Object boardLock = new Object();
    /**
     * Supplies a freshly read value to loadCached when the preference store has none.
     */
    interface DeviceInfoProvider {
        String getDeviceInfo();
    }
    // 初始化默认值
    private String imei = null;
    private String imsi = null;
    /**
     * These fields are volatile so the unlocked null check in the double-checked getters sees a
     * fully published value.
     */
    private volatile String androidId = null;
    private volatile String model;          // 机型信息
    private volatile String manufacturer;   // 生产厂家
    private volatile String brand;          // 品牌信息
    private volatile String product;        // 产品名称
    private volatile String board;          // 主板
    private String deviceName;

    private boolean unusedFlag = false;

    /**
     * Holding the application context means this long-lived instance keeps no Activity or other
     * short-lived context reachable.
     */
    private final Context appContext;

    private DeviceProfile(Context context) {
        appContext = context.getApplicationContext();
    }

    // ==================== Holder ====================
    public static class Holder {
        private static volatile DeviceProfile instance;

        /**
         * Creation uses double-checked locking. The first caller's context sets appContext, and
         * contexts passed on later calls are ignored.
         */
        public static DeviceProfile get(Context ctx) {
            if (instance == null) {
                synchronized (Holder.class) {
                    if (instance == null) {
                        instance = new DeviceProfile(ctx);
                    }
                }
            }
            return instance;
        }
    }

    /** 获取 IMEI。未同意隐私协议返回空，若不可用则降级取 AndroidId */
    public String getImei() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (!TextUtils.isEmpty(imei)) {
            // An IMEI made only of '0' characters is treated as unusable and falls back to the
            // Android ID. While imei is unset, the Android ID is returned at the final line
            // instead.
            if (isAllChar(imei, '0')) return getAndroidId();
            return imei;
        }
        return getAndroidId();
    }

    /** 获取 AndroidId（懒加载 + 双重检查加锁，未同意隐私协议返回空） */
    public String getAndroidId() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (androidId == null) {
            synchronized (androidIdLock) {
                if (androidId == null) {
                    // The lambda defers the settings read, so it runs only when the preference
                    // store has no value.
                    androidId = loadCached("mmkv_key_android_id", () -> readAndroidId());
                }
            }
        }
        return androidId;
    }

    private String readAndroidId() {
        return DeviceInfoMonitor.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** 获取 IMSI。未同意隐私协议返回空 */
    public String getImsi() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";

        if (TextUtils.isEmpty(imsi)) {
            // A fixed IMSI is used whenever none is set, and it is kept in the field after the
            // first call.
            imsi = "310260" + "000000000";
        }

        return imsi;
    }

    /**
     * Returns true for null and also for the empty string, since the loop then finds no mismatch.
     */
    private boolean isAllChar(String s, char ch) {
        if (s == null) return true;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) != ch) return false;
        }
        return true;
    }

    public String getDeviceModel() {
        return getModel();
    }

    /** 获取组合的设备 ID（IMEI+AndroidId）。未同意隐私协议返回 "0.0.0.0" */
    public String getDeviceId() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "0.0.0.0";
        String deviceId = "";
        try {
            // While imei is unset, getImei itself returns the Android ID, so the result is that ID
            // fitted to 15 characters followed by the same ID fitted to 17. For a 16-character ID,
            // that means the first 15 characters plus the ID with one '0' appended, 32 characters
            // in all.
            deviceId = padOrTrim(getImei(), 15) + padOrTrim(getAndroidId(), 17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Null yields `length` zeros. A shorter value is right-padded with '0', and a longer one is
     * truncated to its first `length` characters. For example, ("abc", 5) gives "abc00".
     */
    private String padOrTrim(String value, int length) {
        if (value == null) {
            String zeros = "";
            for (int i = 0; i < length; i++) zeros += "0";
            return zeros;
        }
        int curLen = value.length();
        if (curLen == length) return value;
        if (curLen < length) {
            for (int i = 0; i < length - curLen; i++) value = value + "0";
            return value;
        }
        if (curLen > length) return value.substring(0, length);
        return value;
    }

    /**
     * Static alias returning the same fixed value as getDefaultMacAddress.
     */
    public static String getMacAddress(Context context) {
        return getDefaultMacAddress(context);
    }

    /** 根据 IMSI 判断运营商类型。未同意隐私协议返回类型 9（未知） */
    public int getSimOperatorType(Context context) {
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) return 9;
        // 9 is also the result when the IMSI matches none of the listed prefixes.
        int mobileType = 9;
        String Imsi = getImsi();

        if (TextUtils.isEmpty(Imsi))
            return mobileType;

        // The prefix checks map the IMSI to type 1, 2 or 3. The fixed IMSI from getImsi matches
        // none of them, so that path ends at 9.
        if (Imsi.startsWith("46000") ||
            Imsi.startsWith("46002") ||
            Imsi.startsWith("46007")) {
            mobileType = 1;
        } else if (Imsi.startsWith("46001") ||
                Imsi.startsWith("46006")) {
            mobileType = 2;
        } else if (Imsi.startsWith("46003") ||
                Imsi.startsWith("46005")) {
            mobileType = 3;
        }
        return mobileType;
    }


    public String getModel() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (model == null) {
            synchronized (modelLock) {
                if (model == null) {
                    model = loadCached("mmkv_key_model", () -> readModel());
                }
            }
        }
        return model;
    }

    private static String readModel() {
        return DeviceInfoMonitor.getModel();
    }

    public String getManufacturer() {
        // Unlike the other build getters, this one has no privacy check, so the value is loaded
        // and returned in every case.
        if (manufacturer == null) {
            synchronized (manufacturerLock) {
                if (manufacturer == null) {
                    manufacturer = loadCached("mmkv_key_manufacturer", () -> readManufacturer());
                }
            }
        }
        return manufacturer;
    }

    private static String readManufacturer() {
        return Build.MANUFACTURER;
    }


    public String getBrand() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (brand == null) {
            synchronized (brandLock) {
                if (brand == null) {
                    brand = loadCached("mmkv_key_brand", () -> readBrand());
                }
            }
        }
        return brand;
    }

    private static String readBrand() {
        return Build.BRAND;
    }

    public String getProduct() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (product == null) {
            synchronized (productLock) {
                if (product == null) {
                    product = loadCached("mmkv_key_product", () -> readProduct());
                }
            }
        }
        return product;
    }

    private static String readProduct() {
        return Build.PRODUCT;
    }

    public String getBoard() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) return "";
        if (board == null) {
            synchronized (boardLock) {
                if (board == null) {
                    board = loadCached("mmkv_key_board", () -> readBoard());
                }
            }
        }
        return board;
    }

    private static String readBoard() {
        return Build.BOARD;
    }

    /** 缓存读取（已在同步块内调用，无需再加锁） */
    private String loadCached(String cacheKey, DeviceInfoProvider provider) {
        // Values live under cacheKey in the "mmkv_phone_info" store. A missing or empty stored
        // value triggers a fresh read that is written back. An empty read is therefore retried on
        // the next load rather than kept.
        Preferences pref = ContextHolder.getPrefs("mmkv_phone_info").setAsync(true);
        String value = pref.getString(cacheKey, null);
        if (TextUtils.isEmpty(value)) {
            value = provider.getDeviceInfo();
            pref.putString(cacheKey, value);
        }
        return value;
    }

    public String getDeviceName(final Context context) {

        // The field is tested with isEmpty, so an empty name from every source leads to another
        // loadCached call on each invocation.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = loadCached("mmkv_key_device_name", new DeviceInfoProvider() {
                @Override
                public String getDeviceInfo() {
                    String deviceName = "";
                    String MIUI_DEVICE_NAME = "device_name";

                    try {
                        // Lookup order is the "bluetooth_name" setting, then the global
                        // "device_name" setting, then the device model. A read exception is
                        // swallowed so that the next source is tried.
                        deviceName = DeviceInfoMonitor.getString(context.getContentResolver(), "bluetooth_name");
                    } catch (Exception e) {
                    }
                    // The constant is never empty, so this step runs whenever the first lookup
                    // produced nothing.
                    if (TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(MIUI_DEVICE_NAME)) {
                        deviceName = "";
                        try {
                            deviceName = Settings.Global.getString(context.getContentResolver(), MIUI_DEVICE_NAME);
                        } catch (Exception e) {
                        }
                    }
                    if (TextUtils.isEmpty(deviceName)) {
                        // The model is fetched through the singleton, which applies the privacy
                        // check and can therefore return "".
                        deviceName = DeviceProfile.Holder.get(context).getModel();
                    }
                    return deviceName;
                }
            });
        }
        return deviceName;
    }

    /** 同步 TAuth 状态 */
    public void syncLoginState() {
        // Only two combinations act. When privacy is agreed and permission is granted, the grant
        // is asserted again, passing the model when it is non-empty. When neither holds,
        // permission is set to false with an empty model. The mixed cases leave the SDK state
        // unchanged.
        boolean privacyAgreed = PrivacyStateUtils.checkAndReportAgreement(appContext);
        boolean loggedIn = com.tencent.tauth.Tencent.isPermissionGranted();
        if (privacyAgreed && loggedIn) {
            String model = getModel();
            if (TextUtils.isEmpty(model)) {
                com.tencent.tauth.Tencent.setPermissionGranted(true);
            } else {
                com.tencent.tauth.Tencent.setPermissionGranted(true, model);
            }
        } else if (!privacyAgreed && !loggedIn) {
            com.tencent.tauth.Tencent.setPermissionGranted(false, "");
        }
    }

    /** 固定返回占位 MAC 地址 */
    public static String getDefaultMacAddress(Context ctx) {
        // The context argument is not read; the same constant is returned for every caller.
        return "02:00:00:00:00:00";
    }
}
