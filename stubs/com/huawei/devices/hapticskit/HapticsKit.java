// Stand-in for the vendor haptics kit's entry point: it hands out the adapter backed by the
// extended vibrator service (hapticskit.a), which itself reports what the device supports.
package com.huawei.devices.hapticskit;

import android.content.Context;

public class HapticsKit {

    public HapticsKit(Context context) {
    }

    /** No handler is given: nothing here listens to the adapter's call reports. */
    public HapticsKitAdapter initialize(int type) {
        return new a(null);
    }
}
