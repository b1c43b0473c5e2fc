/*
 * Callback invoked when a permission request is granted.
 */
package com.evrovan.base.permission.callback;

public interface GrantCallback {

    void onGranted();

}
