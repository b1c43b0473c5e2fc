/*
 * Local broadcast receiver that dispatches a PermissionRequest and, for request code 0, waits for
 * the bridge activity's answer. handleRequest registers it with LocalBroadcastManager and then
 * starts the activity. onReceive checks the broadcast's key, calls the BridgeCallback on a match
 * and then unregisters. register and unregister need the context from the one-argument
 * constructor.
 */
package com.evrovan.base.permission.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.base.permission.jump.RationaleJumper;
import com.evrovan.base.permission.setting.SettingGuide;

public class BridgeReceiver extends BroadcastReceiver {
    /**
     * Used only by register and unregister; it is null with the no-argument constructor, and both
     * methods then fail silently inside their try blocks.
     */
    private Context context;
    private BridgeCallback callback;

    public BridgeReceiver() {
    }

    public BridgeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String key = null;
            try {
                key = intent.getStringExtra("KEY_INTENT_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the exact value "KEY_INTENT_VALUE" counts as a grant; a null intent or a
            // missing or different key skips the callback.
            if (key != null && key.equals("KEY_INTENT_VALUE")) {
                if (callback != null) {
                    callback.onReceived();
                }
            }
        }
        // Unregistering after every delivery, whether it matched or not, means the receiver
        // answers at most one broadcast per registration.
        unregister();
    }

    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    public void register(String action) {
        try {
            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .registerReceiver(this, new IntentFilter(action));
        } catch (Exception e) {
        }
    }

    public void unregister() {
        try {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
        } catch (Exception e) {
        }
    }

    /**
     * Request code 0 launches the bridge activity and waits for its broadcast. Code 1 runs
     * RationaleJumper and code 2 runs SettingGuide. Any other code does nothing.
     */
    public void handleRequest(PermissionRequest request) {
        if (request == null) {
            return;
        }
        int requestCode = request.getRequestCode();
        if (requestCode == 2) {
            new SettingGuide(request.getSource()).start();
        } else if (requestCode == 0) {
            // Registering before the activity is started ensures its broadcast cannot arrive while
            // nothing is listening.
            register("com.evrovan.permission_action");
            Class<?> activity = null;
            try {
                // The activity class is looked up by name at runtime; if it cannot be found, the
                // method returns below with the receiver already registered.
                activity = Class.forName("com.evrovan.bu.permission.bridge.BridgeActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (activity == null) {
                return;
            }
            // The extras carry the permission array and, when a strategy is set, the strategy's
            // rationale as the title and its permission text as the description.
            Intent intent = new Intent(request.getSource().getContext().getApplicationContext(), activity);
            intent.putExtra("KEY_PERMISSIONS", request.getPermissions());
            if (request.getStrategy() != null) {
                intent.putExtra("KEY_PERMISSION_TITLE", request.getStrategy().rationale);
                intent.putExtra("KEY_PERMISSION_DES", request.getStrategy().permission);
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through the application
            // context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                request.getSource().getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else if (requestCode == 1) {
            new RationaleJumper(request.getSource()).start();
        }
    }

    /**
     * Called by onReceive when the matching key arrives, before the receiver unregisters itself.
     */
    public interface BridgeCallback {
        void onReceived();
    }
}
