/*
 * Holds one process-wide set of on/off switches for the device identifiers. All seven start on,
 * setAttr replaces all of them at once, and only the IMEI and OAID switches can be read back
 * through the getters here. SogouPlus exposes the same instance as its configs field.
 */
package com.evrovan.plus;

/**
 * Switches for the device identifiers that the plus library may read; all are on until setAttr
 * turns some off.
 */
public class DeviceConfigs {

    /**
     * Created when the class loads; with the private constructor, get() is the only way to reach
     * it.
     */
    private static final DeviceConfigs INSTANCE = new DeviceConfigs();

    private boolean enableOAID = true;
    private boolean enableIMEI = true;
    private boolean enableIMSI = true;
    private boolean enableAndroidId = true;
    private boolean enableMAC = true;
    private boolean enableCid = true;
    private boolean enableBrand = true;

    private DeviceConfigs() {
    }

    public static DeviceConfigs get() {
        return INSTANCE;
    }

    /**
     * There is no setter for a single switch, so a caller that wants to change one must pass the
     * values it wants for the other six as well.
     */
    public void setAttr(boolean enableOAID, boolean enableIMEI, boolean enableIMSI, boolean enableAndroidId,
                        boolean enableMAC, boolean enableCid, boolean enableBrand) {
        this.enableOAID = enableOAID;
        this.enableIMEI = enableIMEI;
        this.enableIMSI = enableIMSI;
        this.enableAndroidId = enableAndroidId;
        this.enableMAC = enableMAC;
        this.enableCid = enableCid;
        this.enableBrand = enableBrand;
    }

    public boolean isEnablePlusIMEI() {
        return enableIMEI;
    }

    public boolean isEnablePlusOAID() {
        return enableOAID;
    }
}
