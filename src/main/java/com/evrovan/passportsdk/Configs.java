/*
 * Holds process-wide switches for the passport SDK in public static fields, plus a private
 * encryption flag read through isEncrypt(). Builder collects settings with chained setters, and
 * its init() copies them into those static fields in one step, passes the device-identifier
 * switches to DeviceConfigs, and reapplies the log level. The static initializer runs initLogLevel
 * once when the class loads. Because the log flag starts true, that first run changes nothing; the
 * level drops to 10 only after init() sets the flag to false.
 */
package com.evrovan.passportsdk;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.DeviceConfigs;
import com.evrovan.plus.util.LogUtils;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

/**
 * @function 全局开关配置
 */
public class Configs {

    public static boolean SOGOU_PLUS_ABLE = true; //使用sdk
    public static boolean SOGOU_PLUS_LOG_ABLE = true;
    public static boolean USE_HTTPS = false;//使用https
    public static boolean SOGOU_MULTILINGUAL_ABLE = false;//支持多语言
    public static boolean immersionBarAble = true; //支持沉浸式状态栏

    /**
     * Defaults to true, and only Builder.init changes it.
     */
    private static boolean encrypt = true;

    public static boolean isEncrypt() {
        return encrypt;
    }

    public final static int PASSPORT_LOG_LEVEL = 4;

    static {
        initLogLevel();
    }

    /**
     * Only ever lowers logging: when the flag is true it leaves LogUtils at whatever level was
     * last set, including 0 from openSdkLog.
     */
    private final static void initLogLevel() {
        if (!SOGOU_PLUS_LOG_ABLE) {
            LogUtils.setLevel(10);
        }
    }

    /**
     * The body is empty, but calling it forces class initialization, which runs the static block
     * if it has not run yet.
     */
    public final static void load(){
    }

    /**
     * @function 开启SDK日志
     */
    public final static void openSdkLog(Context context){
        // 设置SDK的日志级别
        LogUtils.setLevel(0);
        // 设置PASSPORT SDK的日志级别
        Logger.setLogLevel(0);
        // 设置移动的SDK的日志级别
        try {
            // Each third-party SDK call has its own catch of Throwable, so an error from one,
            // including a class that cannot be loaded, neither stops the remaining calls nor
            // reaches the caller.
            AuthnHelper.setDebugMode(true);
        } catch (Throwable e) {
        }
        // 设置联通的SDK的日志级别
        try {
            UniAccountHelper.getInstance().setLogEnable(true);
        } catch (Throwable e) {
        }
        // 设置微博的SDK的日志级别
        try {
            WBAPIFactory.createWBAPI(context).setLoggerEnable(true);
        } catch (Throwable e) {
        }
    }

    /**
     * Defaults differ from the static fields: plusLogAble starts false here, so init() with no
     * setters turns SDK logging off.
     */
    public static class Builder{
        boolean usePlus = true;//使用sdk
        boolean plusLogAble = false;
        boolean isEncrypt = true;//加密传输
        boolean useHttps = false;
        boolean multilingual = false;//支持多语言
        boolean isImmersionBarAble = true;//支持沉浸式

        /**
         * Device-identifier switches all start true; they live only in the builder and are handed
         * to DeviceConfigs by init().
         */
        boolean enableOAID = true;
        boolean enableIMEI = true;
        boolean enableIMSI = true;
        boolean enableAndroidId = true;
        boolean enableMAC = true;
        boolean enableCid = true;
        boolean enableBrand = true;

        public Builder enableBrand(boolean v) {
            enableBrand = v;
            return this;
        }

        public Builder enableOAID(boolean v) {
            enableOAID = v;
            return this;
        }

        public Builder enableIMEI(boolean v) {
            enableIMEI = v;
            return this;
        }

        public Builder enableIMSI(boolean v) {
            enableIMSI = v;
            return this;
        }

        public Builder enableAndroidId(boolean v) {
            enableAndroidId = v;
            return this;
        }

        public Builder enableMAC(boolean v) {
            enableMAC = v;
            return this;
        }

        public Builder enableCid(boolean v) {
            enableCid = v;
            return this;
        }

        public Builder setImmersionBarAble(boolean isImmersionBarAble){
            this.isImmersionBarAble = isImmersionBarAble;
            return this;
        }

        public Builder setMultilingual(boolean multilingual){
            this.multilingual = multilingual;
            return this;
        }

        public Builder setUsePlus(boolean usePlus){
            this.usePlus = usePlus;
            return this;
        }

        public Builder setPlusLogAble(boolean plusLogAble){
            this.plusLogAble = plusLogAble;
            return this;
        }

        public Builder setEncrypt(boolean isEncrypt){
            this.isEncrypt = isEncrypt;
            return this;
        }

        public Builder setUseHttps(boolean useHttps){
            this.useHttps = useHttps;
            return this;
        }

        public void init(Context context){
            // Overwrites every static flag at once, replacing values from any earlier init() or
            // direct field writes, so the last call wins.
            encrypt = isEncrypt;
            SOGOU_PLUS_ABLE = usePlus;
            SOGOU_PLUS_LOG_ABLE = plusLogAble;
            USE_HTTPS = useHttps;
            SOGOU_MULTILINGUAL_ABLE = multilingual;
            immersionBarAble = isImmersionBarAble;
            // The seven switches are passed by position in this order: OAID, IMEI, IMSI, Android
            // ID, MAC, cid, brand.
            DeviceConfigs.get().setAttr(enableOAID,enableIMEI,enableIMSI,enableAndroidId,enableMAC,enableCid,enableBrand);
            // Runs after the assignments above so that it sees the new plusLogAble value.
            initLogLevel();
        }
    }
}
