// Stand-in for the OAID (MSA device identifier) SDK's entry point. It answers as a device without
// the identifier service: InitSdk returns the "device not supported" code at once and the
// listener is not called.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** The device offers no identifier service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
