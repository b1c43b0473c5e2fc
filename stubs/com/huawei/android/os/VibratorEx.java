// Stand-in for the vendor's extended vibrator service. It answers as a device without the
// vendor's haptic motor: no effect is supported and no parameter has a value.
package com.huawei.android.os;

public class VibratorEx {

    public boolean isSupportHwVibrator(String type) {
        return false;
    }

    /** Only called after isSupportHwVibrator; with no motor there is nothing to set. */
    public void setHwVibrator(String type) {
    }

    public String getHwParameter(String key) {
        return null;
    }
}
