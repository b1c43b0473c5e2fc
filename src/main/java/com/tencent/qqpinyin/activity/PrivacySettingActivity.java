/*
 * Hosts the privacy-agreement dialog as a screen that returns a result. onCreate fetches a dialog
 * fragment from the router path with is_from_settings set and shows it. The agreement callbacks
 * turn the user's choice into RESULT_OK or RESULT_CANCELED and finish, and onDestroy dismisses the
 * dialog while allowing state loss.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.callback.PrivacyListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;

/**
 * 隐私协议设置页面
 */
public class PrivacySettingActivity extends BaseFragmentActivity implements PrivacyListener {

    BaseDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogFragment != null) {
            // Allowing state loss avoids an exception when the activity state has already been
            // saved.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    private void showPrivacyDialog() {
        Fragment fragment = RouterBus.getInstance().build("privacy://PrivacyBaseModeFragment").with("is_from_settings", true).anim(android.R.anim.fade_in, android.R.anim.fade_out)
                .getFragment();
        // If the router returns nothing or a fragment that is not a dialog, no dialog is shown.
        if (fragment != null && fragment instanceof BaseDialogFragment) {
            dialogFragment = (BaseDialogFragment) fragment;
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPrivacyCancelClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPrivacyAgreeClick() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The caller receives the choice in its onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PrivacySettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
