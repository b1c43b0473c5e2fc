/*
 * Performs the deletion requested by AccountDeleteActivity. It reads the phone number, SMS code,
 * check code and token from the launching intent, shows a spinner, then chains two controller
 * calls: verifySmsCode, and on success deleteAccount for the User that verification returns. Each
 * callback shows either the success or the failed container and hides the loading one. Only a
 * successful deletion logs out of both AccountApi and UserManager. Both buttons simply close the
 * screen.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.translator.LoadingView;
import com.tencent.qqpinyin.activity.usercenter.AccountDeleteController.HttpCallback;
import com.tencent.qqpinyin.widget.AutoShadowLayout;

public class AccountDeleteResultActivity extends Activity implements View.OnClickListener {

    View loadingContainer;
    View successContainer;
    View failedContainer;
    AccountDeleteController controller;
    /**
     * These keys are shared with AccountDeleteActivity, which fills all four extras before
     * starting this screen.
     */
    public static final String KEY_PHONE_NUMBER = "KeyPhoneNumber";
    public static final String KEY_SMS_CODE = "KeySMSCode";
    public static final String KEY_CHECK_CODE = "KeyCheckCode";
    public static final String KEY_TOKEN = "KeyToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_delete_result);
        DensityUtils.adaptView(findViewById(R.id.container));
        Intent intent = getIntent();
        // The return matters: without it the code below would read extras from a null intent.
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra comes back as null and is passed to verifySmsCode as is.
        String phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
        String smsCode = intent.getStringExtra(KEY_SMS_CODE);
        String checkCode = intent.getStringExtra(KEY_CHECK_CODE);
        String token = intent.getStringExtra(KEY_TOKEN);
        loadingContainer = findViewById(R.id.loading_container);
        successContainer = findViewById(R.id.success_container);
        failedContainer = findViewById(R.id.failed_container);
        // Loading shows first. Exactly one container is made visible later by whichever callback
        // finishes the flow.
        loadingContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        failedContainer.setVisibility(View.GONE);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_animation);
        loadingView.setLoadingAnimation(rotateAnimation);

        TextView okButton = (TextView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        TextView backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        AutoShadowLayout backButtonShadow = (AutoShadowLayout) findViewById(R.id.back_btn_shadow);
        ViewUtils.setBackground(backButton, DrawableFactory.createPressedSelector(DrawableFactory.createGradientRoundRect(
                0xff0084ff, 0xff0e99ff, DensityUtils.dp2px(666), DensityUtils.dp2px(120), 15),
                DrawableFactory.createGradientRoundRect(0xff0b8ae5, 0xff0076e5, DensityUtils.dp2px(666), DensityUtils.dp2px(120), 15)));
        // Both buttons get the same gradient background and identical shadow settings.
        backButtonShadow.setShadowAngle(90);
        backButtonShadow.setInvalidateEachTime(true);
        backButtonShadow.setShadowColor(0x3d0084ff);
        backButtonShadow.setShadowDistance(DensityUtils.dp2px(6));
        backButtonShadow.setShadowRadius(DensityUtils.dp2px(18));

        AutoShadowLayout okButtonShadow = (AutoShadowLayout) findViewById(R.id.ok_btn_shadow);
        ViewUtils.setBackground(okButton, DrawableFactory.createPressedSelector(DrawableFactory.createGradientRoundRect(
                0xff0084ff, 0xff0e99ff, DensityUtils.dp2px(666), DensityUtils.dp2px(120), 15),
                DrawableFactory.createGradientRoundRect(0xff0b8ae5, 0xff0076e5, DensityUtils.dp2px(666), DensityUtils.dp2px(120), 15)));
        okButtonShadow.setShadowAngle(90);
        okButtonShadow.setInvalidateEachTime(true);
        okButtonShadow.setShadowColor(0x3d0084ff);
        okButtonShadow.setShadowDistance(DensityUtils.dp2px(6));
        okButtonShadow.setShadowRadius(DensityUtils.dp2px(18));

        // This controller is separate from the form screen's instance, with the same loading
        // display turned on.
        controller = new AccountDeleteController(this);
        controller.setShowLoading(true);

        // verify the SMS code first, then delete the account of the returned user
        controller.verifySmsCode(phoneNumber, smsCode, checkCode, token, new HttpCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Verification success supplies the User as its first argument. That user's phone
                // number, id and sgid drive the deletion, not the intent's phone number.
                User user = (User) objects[0];
                controller.deleteAccount(user.getPhoneNumber(), user.getUserId(), user.getSgid(), new HttpCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        successContainer.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                        // Both account layers are logged out, and only after the server confirms
                        // the deletion.
                        AccountApi.Holder.getInstance(AccountDeleteResultActivity.this).logout();
                        UserManager.getInstance().logout();
                    }

                    @Override
                    public void onFailure(Object... objects) {
                        failedContainer.setVisibility(View.VISIBLE);
                        loadingContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(Object... objects) {
                // A failed verification shows the same failed container as a failed deletion, so
                // the screen does not say which step failed.
                failedContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        });

        // setUpViews has an empty body and runs after the requests have already been started.
        setUpViews();
    }

    private void setUpViews() {

    }

    @Override
    public void onClick(View v) {
        // Any registered click, whether OK or back, just closes the screen, whatever the request
        // state.
        finish();
    }
}
