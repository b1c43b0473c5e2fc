/*
 * Shows the last guide screen. The enter button opens settings and closes the guide. The login
 * button's label and destination depend on whether PassportLoginUtil reports a login. Each resume
 * runs a version update check that is given the version button. Back closes the screen.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.util.PassportLoginUtil;

public class GuideDialogActivityEnter extends Activity {

    private VersionUpdateHelper mVersionUpdateHelper = null;
    private Button mVersionBtn = null;
    private Button mLoginBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API levels above 13 get the device-default theme.
        if (Build.VERSION.SDK_INT > 13)
            setTheme(android.R.style.Theme_DeviceDefault);
        // The title bar must be removed before setContentView, or the window feature request
        // fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finish_guide);
        Button mEnterBtn = (Button)findViewById(R.id.enter_btn);

        mVersionBtn = (Button)findViewById(R.id.version_btn);

        mEnterBtn.setOnClickListener(mEnterBtnClicker);

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        // The layout might not contain a login button, so it is wired only when found.
        if (mLoginBtn != null) {
            mLoginBtn.setOnClickListener(mLoginBtnClicker);
            if (PassportLoginUtil.isLogin()) {
                mLoginBtn.setText(R.string.user_center_title);
            } else {
                mLoginBtn.setText(R.string.user_center_login);
            }
        }
    }

    private View.OnClickListener mEnterBtnClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(GuideDialogActivityEnter.this, SettingsActivity.class);
            GuideDialogActivityEnter.this.startActivity(intent);

            GuideDialogActivityEnter.this.finish();
        }
    };

    private View.OnClickListener mLoginBtnClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Login state is read again at click time, because the label set in onCreate may be
            // out of date.
            if (PassportLoginUtil.isLogin()) {
                Intent intent = new Intent(GuideDialogActivityEnter.this, UserCenterActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(GuideDialogActivityEnter.this, PersonalCenterLoginActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh helper is built on each resume, so the version check repeats whenever the screen
        // comes back to the foreground.
        mVersionUpdateHelper = new VersionUpdateHelper(this);
        mVersionUpdateHelper.checkUpdateByGuide(mVersionBtn);
    }
}
