/*
 * Shows a SkinListFragment for the skin id passed in the intent, with a back button and a round
 * DIY button. A DIY tap that passes the debounce check logs a pingback event and opens
 * SkinDIYActivity with argument 3; the back button finishes the activity. The fragment is added
 * only on first creation. A permission result for request 212 either shows the denial explanation
 * or, when granted, opens the same DIY page. onDestroy closes and releases mPermissionDialog.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.fragment.SkinListFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CircleBitmapDrawable;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

public class SkinDIYOriginalActivity extends BaseFragmentActivity implements View.OnClickListener {

    private long mSkinId;
    private RequestPermissionDialog mPermissionDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_diy_original);
        AutoLayoutResolver.applyScaled($(R.id.ll_skin_diy_original_root));
        // The key "skinId" matches startAction below, not the "skin_id" key read by
        // SkinDIYListActivity; if the extra is missing the id is 0.
        mSkinId = getIntent().getLongExtra("skinId", 0L);
        initViews();
        addSkinListFragment(savedInstanceState);
    }

    private void addSkinListFragment(Bundle savedInstanceState) {
        // On recreation the FragmentManager restores the saved fragment into the container, so
        // replacing it again would discard that restored instance.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = SkinListFragment
                .newInstance(this, mSkinId, -1, -1);
        // Tagged with its class name so it can be found later with findFragmentByTag.
        transaction.replace(R.id.fl_skin_original_container, fragment,
                fragment.getClass().getName());
        transaction.commit();
    }

    public static void startAction(Activity activity,long skinId) {
        Intent intent = new Intent(activity, SkinDIYOriginalActivity.class);
        intent.putExtra("skinId",skinId);
        activity.startActivity(intent);
    }

    private void initViews() {
        View backBtn = $(R.id.v_skin_back);
        DeprecatedViewHelper.setBackground(backBtn, BitmapHelper
                .createTintListDrawableFromResource(this, R.drawable.button_back,
                        ColorBlendUtils.createPressedColorStateList(0xFF666A78, 0x7F666A78)));
        backBtn.setOnClickListener(this);

        View diyBtn = $(R.id.v_skin_diy);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_skin_diy_btn);
        CircleBitmapDrawable normal = new CircleBitmapDrawable(getResources(), bitmap);
        // Both drawables wrap the same bitmap, and only the pressed one gets alpha 127 (about half
        // opacity), so pressing dims the circle.
        BitmapDrawable pressed = new CircleBitmapDrawable(getResources(), bitmap);
        pressed.setAlpha(127);
        Drawable drawable = DrawableFactory.createPressedSelector(normal, pressed);
        DeprecatedViewHelper.setBackground(diyBtn, drawable);
        diyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_skin_back:
                finish();
                break;
            case R.id.v_skin_diy:
                // DebounceChecker drops rapid repeat taps, so a burst of taps opens only one DIY
                // page.
                if (!DebounceChecker.isRepeatedCall()) {
                    gotoDiyPage();
                }
                break;
            default:
                break;
        }
    }

    private void gotoDiyPage() {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                .log("b706");
        SkinDIYActivity.startAction(this, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty results when the request is interrupted; the page then finishes
        // instead of waiting.
        if (grantResults == null || grantResults.length == 0) {
            finish();
            return;
        }
        if (requestCode == 212) {
            // -1 is PackageManager.PERMISSION_DENIED; only the first permission's result is
            // checked.
            if (grantResults[0] == -1) {
                //用户点了拒绝请求授权
                mPermissionDialog.popupPermissiontoast(true,
                        R.string.request_permission_deny_storage_explain_skin_diy);
            } else {
                mPermissionDialog.popupPermissiontoast(false,
                        R.string.request_permission_deny_storage_explain_skin_diy);
                // On grant, navigation takes the same path as a DIY tap, including the pingback
                // log, but without the debounce check.
                gotoDiyPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a dialog that was never shown; clearing the field drops the
        // reference once the activity is gone.
        if (mPermissionDialog != null) {
            mPermissionDialog.closePermissionDialog();
            mPermissionDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
