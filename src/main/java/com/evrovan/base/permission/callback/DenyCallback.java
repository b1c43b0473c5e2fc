/*
 * Callback invoked when a permission request is refused.
 */
package com.evrovan.base.permission.callback;

public interface DenyCallback {

    void onDenied();

}
