/*
 * Launches login without showing a screen. On creation it syncs the stored login state and builds
 * LoginParams from the intent's extras, or defaults when there are none. It hands them to
 * LoginManager with this activity, then finishes at once.
 */
package com.tencent.qqpinyin.account.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.account.api.LoginParams;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.util.DeviceProfile;

public class UserCenterLoginActivity extends Activity{
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        DeviceProfile.Holder.get(this).syncLoginState();
        LoginParams loginParam = getIntent() != null && getIntent().getExtras() != null ? new LoginParams.Builder().withBundle(getIntent().getExtras()).build() : new LoginParams.Builder().build();
        LoginManager.getInstance(this).init(this, loginParam);

        //上报pingback统计
        PingbackLogger.getInstance(context).log("b587");

        // Finishing inside onCreate means the activity never becomes visible.
        finish();
    }



    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
