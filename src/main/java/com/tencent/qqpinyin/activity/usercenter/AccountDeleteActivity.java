/*
 * Runs the SMS-verification step of account deletion. The user sees the bound phone number or
 * types one, asks AccountDeleteController for an SMS code, enters it, and confirms. Confirming
 * hands the phone number, SMS code, and the controller's check code and token to
 * AccountDeleteResultActivity. One TextWatcher on both edit fields recomputes which buttons are
 * enabled and whether the clear icon shows. The countingDown flag, driven by a 59-second timer,
 * keeps the resend button disabled during a countdown. With no current user the screen finishes in
 * onCreate, and no view field is ever assigned.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.activity.usercenter.AccountDeleteController.HttpCallback;

public class AccountDeleteActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneNumberEdit;
    EditText smsEdit;
    ImageView clearImage;
    TextView okButton;
    TextView smsCodeButton;
    InputMethodManager inputMethodManager;
    User user;
    AccountDeleteController controller;
    /**
     * Set true on every timer tick and false in onFinish. afterTextChanged reads it, so editing
     * the fields cannot re-enable the SMS button while a countdown is running.
     */
    boolean countingDown = false;

    /**
     * Counts 59000 ms in 1000 ms steps. The label adds 1 to the whole seconds left, so 58999 ms
     * remaining shows 58 + 1 = 59. Because + evaluates left to right, the sum is computed as a
     * long before the suffix is appended.
     */
    CountDownTimer countDownTimer = new CountDownTimer(59000, 1000) {
        @Override
        public void onTick(long l) {
            countingDown = true;
            smsCodeButton.setText(l / 1000 + 1 + "s后重发");
        }

        @Override
        public void onFinish() {
            countingDown = false;
            smsCodeButton.setText("重发验证码");
            // A masked bound number keeps its length (prefix + four stars + last four), so an
            // 11-digit bound number passes this check just like a typed one.
            if (phoneNumberEdit.length() == 11) {
                smsCodeButton.setEnabled(true);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after any edit to either field. The SMS button needs exactly 11 characters and
            // no running countdown.
            if (phoneNumberEdit.length() == 11 && !countingDown) {
                smsCodeButton.setEnabled(true);
            } else {
                smsCodeButton.setEnabled(false);
            }
            // The clear icon appears only when no number is bound and the field has text. With a
            // bound number the field is locked, so the icon stays hidden.
            if (TextUtils.isEmpty(phoneNumber) && phoneNumberEdit.length() > 0) {
                clearImage.setVisibility(View.VISIBLE);
            } else {
                clearImage.setVisibility(View.GONE);
            }
            // Confirm needs at least one SMS character and an 11-character phone field, whether
            // typed or masked.
            if (smsEdit.length() >= 1 && phoneNumberEdit.length() == 11) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * On a successful request the countdown starts and the button is disabled. On failure the
     * timer is stopped and the button gets its resend label back, enabled only if the number is
     * complete.
     */
    HttpCallback smsCallback = new HttpCallback() {
        @Override
        public void onSuccess(Object... objects) {
            countDownTimer.start();
            smsCodeButton.setEnabled(false);
        }

        @Override
        public void onFailure(Object... objects) {
            countDownTimer.cancel();
            smsCodeButton.setText("重发验证码");
            if (phoneNumberEdit.length() == 11) {
                smsCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * The current user's bound number, unmasked. Empty or null means the user types the number
     * instead. onClick uses it to decide which number to send.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_delete);
        DensityUtils.adaptView(findViewById(R.id.container));

        inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);

        controller = new AccountDeleteController(this);
        controller.setShowLoading(true);
        user = UserManager.getInstance().getCurrentUser();
        // Finishing before setUpViews means the listeners and view fields stay unset for this
        // instance.
        if (user == null) {
            finish();
        } else {
            setUpViews();
        }
    }

    private void setUpViews() {

        smsCodeButton = (TextView) findViewById(R.id.get_smscode_btn);
        smsCodeButton.setOnClickListener(this);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
        smsEdit = (EditText) findViewById(R.id.sms_edit);
        phoneNumber = user.getPhoneNumber();
        // The result keeps everything except the last eight characters, then four stars, then the
        // last four. For 11 digits that is the first 3 and last 4, still 11 characters long.
        if (!TextUtils.isEmpty(phoneNumber)) {
            // show the bound number with its middle digits masked
            String s = phoneNumber.substring(0, phoneNumber.length() - 8) + "****"
                    + phoneNumber.substring(phoneNumber.length() - 4);
            phoneNumberEdit.setText(s);
            // The watchers are attached only after this setText, so filling in the masked number
            // does not run afterTextChanged. The buttons' initial states are set explicitly below.
            phoneNumberEdit.setEnabled(false);
        } else {
            controller.showSoftInput(phoneNumberEdit);
        }

        smsEdit.addTextChangedListener(textWatcher);
        phoneNumberEdit.addTextChangedListener(textWatcher);

        StateListDrawable stateListDrawable = DrawableFactory.createPressedEnabledSelector(DrawableFactory.createRoundedRectWithStroke(0xfff0f3f5,
                DensityUtils.dp2px(48), 0xfff0f3f5, 1), DrawableFactory.createRoundedRectWithStroke(0xffa9acb2,
                DensityUtils.dp2px(48), 0xffa9acb2, 1), DrawableFactory.createRoundedRectWithStroke(0xfff0f3f5,
                DensityUtils.dp2px(48), 0xfff0f3f5, 1));
        ViewUtils.setBackground(smsCodeButton, stateListDrawable);
        smsCodeButton.setTextColor(ColorBlendUtils.createEnabledColorStateList(0xff3c4048, 0xff95999e));
        // With a bound number the SMS button starts enabled. Otherwise it waits until the watcher
        // sees 11 typed characters.
        if (TextUtils.isEmpty(phoneNumber)) {
            smsCodeButton.setEnabled(false);
        }

        clearImage = (ImageView) findViewById(R.id.clear_img);
        clearImage.setOnClickListener(this);

        TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        ViewUtils.setBackground(cancelButton, DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRect(0xff0084ff, DensityUtils.dp2px(15)),
                DrawableFactory.createRoundedRect(0xff0076e5, DensityUtils.dp2px(15))));

        okButton = (TextView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        GradientDrawable pressed = DrawableFactory.createRoundedRectWithStroke(0xffffffff, DensityUtils.dp2px(15),
                ColorBlendUtils.applyAlpha(0xff969ca6, 0.6f), DensityUtils.dp2px(2));
        GradientDrawable focus = DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.applyAlpha(0xff000000, 0.1f),
                DensityUtils.dp2px(15), ColorBlendUtils.applyAlpha(0xff969ca6, 0.6f), DensityUtils.dp2px(2));
        GradientDrawable normal = DrawableFactory.createRoundedRectWithStroke(0xffffffff, DensityUtils.dp2px(15),
                ColorBlendUtils.applyAlpha(0xff969ca6, 0.3f), DensityUtils.dp2px(2));
        StateListDrawable stateListDrawable1 = DrawableFactory.createPressedEnabledSelector(pressed, focus, normal);
        ViewUtils.setBackground(okButton, stateListDrawable1);
        okButton.setTextColor(ColorBlendUtils.createEnabledColorStateList(0xff202020, ColorBlendUtils.applyAlpha(0xff202020, 0.3f)));

        // Starts disabled. Only afterTextChanged enables it, once an SMS code and a full phone
        // number are present.
        okButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_img:
                // Clearing the text fires the watcher, which disables the SMS and confirm buttons
                // and hides the clear icon again.
                phoneNumberEdit.setText("");
                phoneNumberEdit.requestFocusFromTouch();
                controller.showSoftInput(phoneNumberEdit);
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.ok_btn:
                Intent intent = new Intent(this, AccountDeleteResultActivity.class);
                // The field holds only masked text when a number is bound, so the unmasked field
                // value is sent in that case. The typed text is sent only when no number is bound.
                if (TextUtils.isEmpty(phoneNumber)) {
                    intent.putExtra(AccountDeleteResultActivity.KEY_PHONE_NUMBER, phoneNumberEdit.getEditableText().toString());
                } else {
                    intent.putExtra(AccountDeleteResultActivity.KEY_PHONE_NUMBER, phoneNumber);
                }
                intent.putExtra(AccountDeleteResultActivity.KEY_SMS_CODE, smsEdit.getEditableText().toString());
                // The controller's check code and token travel with the SMS code, so the result
                // screen can verify them together.
                intent.putExtra(AccountDeleteResultActivity.KEY_CHECK_CODE, controller.getCheckCode());
                intent.putExtra(AccountDeleteResultActivity.KEY_TOKEN, controller.getToken());
                startActivity(intent);
                // Finishing here means pressing back from the result screen does not return to
                // this form.
                finish();
                break;
            case R.id.get_smscode_btn:
                // Uses the same number choice as the confirm branch: typed text when unbound, the
                // stored bound number otherwise.
                if (TextUtils.isEmpty(phoneNumber)) {
                    controller.requestSmsCode(phoneNumberEdit.getEditableText().toString(), smsCallback, null, null);
                } else {
                    controller.requestSmsCode(phoneNumber, smsCallback, null, null);
                }
                break;
            default:
                break;
        }
    }
}
