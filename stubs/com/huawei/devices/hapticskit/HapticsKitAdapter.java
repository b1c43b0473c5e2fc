// Stand-in for the vendor haptics kit's adapter base. Subclasses post their calls to mHandler when
// one is given.
package com.huawei.devices.hapticskit;

import android.os.Handler;

public abstract class HapticsKitAdapter {
    protected Handler mHandler;

    protected HapticsKitAdapter(Handler handler) {
        mHandler = handler;
    }

    public abstract void setParameter(String value);

    public abstract String getParameter(String key);
}
