/*
 * Holds what a permission request needs: the source, the permissions, the strategy, the request
 * code and a RequestListener. BridgeReceiver reads it to choose a path. BridgeAction reports the
 * outcome through notifyGranted or notifyDenied.
 */
package com.evrovan.base.permission.bridge;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.source.PermissionSource;

public class PermissionRequest {
    private PermissionHandler strategy;
    private PermissionSource source;
    private String[] permissions;
    private RequestListener listener;
    /**
     * Defaults to 0, which makes BridgeReceiver.handleRequest launch the bridge activity.
     */
    private int requestCode;

    public PermissionHandler getStrategy() {
        return strategy;
    }

    public void setStrategy(PermissionHandler strategy) {
        this.strategy = strategy;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionSource getSource() {
        return source;
    }

    public void setSource(PermissionSource source) {
        this.source = source;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }


    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener directly, so setListener must be called before either notify method.
     */
    public void notifyGranted() {
        listener.onGranted();
    }

    public void notifyDenied() {
        listener.onDenied();
    }

    public interface RequestListener {

        void onGranted();

        void onDenied();
    }
}
