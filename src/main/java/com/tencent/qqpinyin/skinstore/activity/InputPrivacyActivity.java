/*
 * Hosts a privacy dialog fragment over a white, full-screen bar style and closes itself when the
 * dialog reports agree or cancel through PrivacyListener. Back presses are swallowed, so only one
 * of the dialog's two choices can leave the screen.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.callback.PrivacyListener;
import com.tencent.qqpinyin.skinstore.fragment.PrivacyBaseModeFragment;

@RouterSchema("privacy://InputPrivacyActivity")
public class InputPrivacyActivity extends BaseFragmentActivity implements PrivacyListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White bars need dark status text and dark navigation icons to stay readable.
        ImmersionBar.with(this).barColorInt(Color.WHITE).navigationBarDarkIcon(true).statusBarDarkFont(true).init();
        // After a re-creation the fragment manager restores the dialog, so it is added only on a
        // fresh start to avoid showing it twice.
        if (savedInstanceState == null) {
            // Created with null arguments, so PrivacyBaseModeFragment gets no extras from this
            // activity.
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(
                    InputPrivacyActivity.this.getApplicationContext(), PrivacyBaseModeFragment.class.getName(), null);
            // The dialog is shown without a tag, so it cannot be looked up again by tag.
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // The dialog hands its choice to the host activity; either choice closes this screen.
    @Override
    public void onPrivacyAgreeClick() {
        finish();
    }

    @Override
    public void onPrivacyCancelClick() {
        finish();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();

        super.onUserInteraction();
    }

}
