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
import com.tencent.qqpinyin.skinstore.fragment.PrivacyDialogFragment;

@RouterSchema("privacy://InputPrivacyActivity")
public class InputPrivacyActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).barColorInt(Color.WHITE).navigationBarDarkIcon(true).statusBarDarkFont(true).init();
        // Shown only on first creation. After recreation the fragment manager restores the
        // existing dialog, so a second one is not added.
        if (savedInstanceState == null) {
            // Created with null arguments, so PrivacyDialogFragment gets no extras from this
            // activity.
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(
                    InputPrivacyActivity.this.getApplicationContext(), PrivacyDialogFragment.class.getName(), null);
            fragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the activity cannot be left with the back key. All other keys
        // get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();

        super.onUserInteraction();
    }

}
