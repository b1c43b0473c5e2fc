package com.evrovan.base.permission.request;

import android.os.Handler;
import android.os.Looper;

import com.evrovan.base.permission.action.BridgeAction;
import com.evrovan.base.permission.bridge.PermissionRequest;

/**
 * Sends a request straight to the system through the bridge, on the main thread, where the
 * bridge's broadcast answer also arrives.
 */
public class PermissionDispatcher {

    private static final PermissionDispatcher INSTANCE = new PermissionDispatcher();

    private PermissionDispatcher() {
    }

    public static PermissionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(PermissionRequest request) {
        BridgeAction action = new BridgeAction(request);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
