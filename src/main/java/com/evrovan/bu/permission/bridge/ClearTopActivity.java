/*
 * Shows an empty full-screen page that finishes as soon as it is created. BridgeActivity launches
 * it with task-clearing flags. Like that page, it reports user interaction to SilentCallMonitor.
 */
package com.evrovan.bu.permission.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.evrovan.bu.permission.window.WindowHelper;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;

public class ClearTopActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.applyFullscreenWindow(this, Gravity.CENTER);
        finish();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
