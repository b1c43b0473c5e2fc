/*
 * Shows a static privacy-information layout and reports each user interaction to
 * SilentCallMonitor.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;

public class PrivacyInfoActivity extends CustomTitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_info);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
