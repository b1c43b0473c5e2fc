/*
 * Reuses the parent browser activity, first reporting each user interaction to the monitor.
 */
package com.tencent.qqpinyin.activity;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;

public class QQBrowserOuterProcessActivity extends QQBrowserActivity {

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
