/*
 * Base for bridge activities that send the local broadcast a BridgeReceiver registered for
 * "com.evrovan.permission_action" is waiting on.
 */
package com.evrovan.base.permission.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbsBridgeActivity extends Activity {
    /**
     * The receiver reports a grant only when keyValue is "KEY_INTENT_VALUE"; any other value just
     * makes it unregister.
     */
    public void sendPermissionBroadcast(Activity activity, String keyValue) {
        Intent intent = new Intent("com.evrovan.permission_action");
        intent.putExtra("KEY_INTENT_KEY", keyValue);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }
}
