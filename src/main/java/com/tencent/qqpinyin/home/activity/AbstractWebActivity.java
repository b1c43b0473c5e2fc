/*
 * Hosts a web page fragment in an activity with no title bar, and styles the status and navigation
 * bars through ImmersionBar from the intent extras. onCreate reads a "param" string. When it is
 * empty, the "url" extra is loaded directly under a white status bar with dark font. Otherwise it
 * is parsed into a ResponseWrapper<UrlResponse>, whose config drives the bar styling and whose
 * data supplies the URL. addFragment obtains the page fragment through RouterBus and places it in
 * the fl_content container.
 */
package com.tencent.qqpinyin.home.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.net.UrlResponse;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;

public class AbstractWebActivity extends FragmentActivity {

    private static final String TAG = "web";
    private static final boolean debug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        // The extras bundle is dereferenced without a check, so every launch must carry extras.
        Bundle param = getIntent().getExtras();
        String param_str = param.getString("param");
        ImmersionBar immersionBar = ImmersionBar.with(this);
        if (TextUtils.isEmpty(param_str)) {
            immersionBar.statusBarDarkFont(true);
            immersionBar.statusBarColor(R.color.white);
            addFragment(param.getString("url"));
        } else {
            ResponseWrapper<UrlResponse> urlResponseResponseWrapper = ResponseWrapper.parse(param_str, UrlResponse.class);
            if (urlResponseResponseWrapper.getConfig() != null) {
                boolean theme = urlResponseResponseWrapper.getConfig().getTheme();
                boolean fullScreen = urlResponseResponseWrapper.getConfig().isFullScreen();
                // A transparent value of 0 selects a light status-bar font, and any other value
                // selects a dark font.
                if (urlResponseResponseWrapper.getConfig().getTransparent() == 0) {
                    immersionBar.statusBarDarkFont(false);
                } else {
                    immersionBar.statusBarDarkFont(true);
                }
                // If either flag is set, the status bar turns transparent so the page draws
                // beneath it. Otherwise the toolbar color pads the content and fills the
                // navigation bar.
                if (fullScreen || theme) {
                    immersionBar.transparentStatusBar();
                } else {
                    int color = urlResponseResponseWrapper.getConfig().getToolbarColor();
                    immersionBar.fitsSystemWindowsInt(true, color);
                    immersionBar.navigationBarColorInt(color);
                }
            } else {
                // With no config, the result is a dark font on a white, padded status bar.
                immersionBar.statusBarDarkFont(true);
                immersionBar.fitsSystemWindowsInt(true, Color.WHITE);
            }
            immersionBar.init();
            addFragment(urlResponseResponseWrapper.getData().getUrl());
        }
    }

    private void addFragment(String url) {
        Fragment fragment = RouterBus.getInstance()
                .build("home/SubWebFragment")
                .with("url", url)
                .getFragment();
        // commitAllowingStateLoss commits even after the activity state is saved, instead of
        // throwing; the added fragment may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitAllowingStateLoss();
    }


    @Override
    public void onUserInteraction() {
        // Each touch is reported to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
