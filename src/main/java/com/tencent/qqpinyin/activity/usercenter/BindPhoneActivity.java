/*
 * Lets the current user bind a phone number to their account, or replace a bound number with a new
 * one, by checking the number with a captcha and an SMS code. onCreate reads the launch extras and
 * picks a layout. In the form layout, the check-code button starts a 59-second countdown and
 * downloads a captcha image. The captcha dialog then posts the SMS request, reusing the token
 * created for that image. The OK button calls bindPhone or replacePhone, and both share
 * bindCallback, which stores the new number and returns RESULT_OK. The text watchers and the timer
 * share countingDown and the 11-character length check to decide when each button is enabled.
 */
package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.AccountBindHelper;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.quickphrase.StringEntity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.widget.CustomActivityDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Launched with extras NUMBER, BIND_TYPE, isFromUGC, isFromLogin and hasSkip. It reports back
 * through setResult, either cancelled or RESULT_OK carrying UnionId and PhoneNumber.
 */
public class BindPhoneActivity extends Activity {
    /**
     * Values expected in the BIND_TYPE extra. A missing extra reads as 0, which onCreate answers
     * by finishing at once.
     */
    public static final int BIND_TYPE_ACCOUNT = 1;
    public static final int BIND_TYPE_SECONDARY = 2;
    public static final int BIND_TYPE_NEW_NUMBER = 3;
    private Context mContext;

    /**
     * Origin flags taken from the intent. They choose which pingback is logged and, for account
     * binding, whether a close or a skip button is shown.
     */
    boolean fromUgc;
    boolean fromLogin;
    boolean hasSkip;

    int bindType;
    /**
     * Number passed in the NUMBER extra. The new-number screen displays it, and replacePhone sends
     * it as the old "mobile" value.
     */
    String phoneNumber;
    User user;
    EditText phoneEdit;
    EditText codeEdit;
    TextView okButton;
    TextView checkCodeButton;
    ImageView clearImage;
    /**
     * Phone text captured when the check-code or OK button is tapped. The captcha dialog and the
     * retry dialog reuse this captured value, so edits made afterwards are not sent.
     */
    String inputPhone;
    Dialog captchaDialog;
    /**
     * captchaToken holds the millisecond timestamp string made by the latest requestCaptcha. The
     * SMS request must send that same value with the typed captcha.
     */
    String captchaText;
    String captchaToken;
    /**
     * Number sent by the latest bind or replace request. bindCallback writes it to the user and
     * the account on success.
     */
    String bindPhone;

    private final String smsUrl = "https://passport.example/sms?";
    private final String bindUrl = "https://config.example/input/android/user_profile/bindMobile?q=";
    private final String replaceUrl = "https://config.example/input/android/user_profile/replaceBindRelationship?q=";
    private final String captchaUrl = "https://passport.example/captcha?";

    /**
     * True from the first timer tick until onFinish. While it is set, phoneWatcher keeps the
     * check-code button disabled.
     */
    boolean countingDown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is called further down in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        // The user is read once here. bindCallback later writes the new number into this same
        // object.
        user = UserManager.getInstance().getCurrentUser();
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("NUMBER");
        bindType = intent.getIntExtra("BIND_TYPE", 0);
        fromUgc = intent.getBooleanExtra("isFromUGC", false);
        fromLogin = intent.getBooleanExtra("isFromLogin", false);
        hasSkip = intent.getBooleanExtra("hasSkip",false);
        // Only one pingback is logged: fromLogin wins over fromUgc, which wins over a secondary
        // bind; other cases log nothing here.
        if(fromLogin)
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b802");
        else if(fromUgc)
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b804");
        else if(bindType == BIND_TYPE_SECONDARY){
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b807");
        }
        // A BIND_TYPE of 0 means the extra was absent. finish() does not return, but no layout is
        // set on this path, so nothing else runs.
        if(bindType == 0) {
            finish();
        }else if(bindType == BIND_TYPE_NEW_NUMBER){
            this.setContentView(R.layout.activity_user_bind_phone);
            TextView numberText = (TextView) findViewById(R.id.phone_number);
            numberText.setText(phoneNumber);
            View backBtn = findViewById(R.id.back);
            backBtn.setOnClickListener(clickListener);
        }else {
            // BIND_TYPE_ACCOUNT, BIND_TYPE_SECONDARY and any other non-zero value use the editable
            // form, and the keyboard opens on the phone field.
            this.setContentView(R.layout.bind_phone_layout);
            initViews(bindType);
            showKeyboardFor(phoneEdit);
        }

    }

    /**
     * Finds the form views and routes every button through clickListener. Both action buttons
     * start disabled, so only the text watchers attached at the end can enable them.
     */
    private void initViews(int bindType){
        View rootLayout = findViewById(R.id.content);
        DensityUtils.scaleView(rootLayout);

        View backBtn = findViewById(R.id.back);
        TextView skipBtn = (TextView) findViewById(R.id.skin_btn);
        View closeBtn = findViewById(R.id.close_btn);
        View tipsLayout = findViewById(R.id.tip_container);
        TextView bindTitile = (TextView) findViewById(R.id.title);
        TextView tipText = (TextView)findViewById(R.id.tip_text);
        checkCodeButton = (TextView) findViewById(R.id.check_code_btn);
        okButton = (TextView) findViewById(R.id.ok_btn);
        phoneEdit = (EditText) findViewById(R.id.edit1);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        clearImage = (ImageView) findViewById(R.id.clear_img);
        ImageView tip_icon  = (ImageView) findViewById(R.id.tip_icon);
        ImageView tip_icon2 = (ImageView) findViewById(R.id.tip_icon2);
        backBtn.setOnClickListener(clickListener);
        clearImage.setOnClickListener(clickListener);
        checkCodeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        skipBtn.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        // Back-button background is a state drawable built from two fixed colour values. The same
        // pair is used for the close and skip buttons.
        ViewUtils.setBackground(backBtn, BitmapUtil.getStateDrawable(getApplicationContext(), R.drawable.button_back, -10855846, 2140576934));
        okButton.setEnabled(false);
        tip_icon.setImageResource(R.drawable.bind_phone_img);
        phoneEdit.setHint(R.string.bind_phone_hint);
        checkCodeButton.setEnabled(false);
        // Account binding shows the tips area. When the screen is opened from UGC, a close button
        // replaces the back button; when it comes from login, a skip button is added.
        if(bindType == BIND_TYPE_ACCOUNT) {
            tipsLayout.setVisibility(View.VISIBLE);
            bindTitile.setText(R.string.bind_account);
            tipText.setText(R.string.bind_phone_tip);
            if (fromUgc) {
                tipText.setText(R.string.bind_phone_tip2);
                tip_icon.setVisibility(View.GONE);
                tip_icon2.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(closeBtn, BitmapUtil.getStateDrawable(getApplicationContext(), R.drawable.ic_skin_detail_close, -10855846, 2140576934));
                backBtn.setVisibility(View.GONE);
            } else if (fromLogin) {
                skipBtn.setTextColor(ColorBlendUtils.createColorStateList(-10855846, 2140576934));
                skipBtn.setVisibility(View.VISIBLE);
            }
        }else{
            bindTitile.setText(R.string.new_number);
            skipBtn.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
        }
        // Watchers are attached after the buttons are disabled, so from here on typing alone
        // drives their enabled state.
        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    /**
     * The focus and keyboard request runs on the view's thread 300 ms later instead of at once.
     * Repeated calls each queue their own request.
     */
    private void showKeyboardFor(final View editText){
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                ((InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED before super finishes the activity means the caller sees a
        // cancel. The back button uses this same path.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Dispatches on view id for the buttons and the clear icon set up in initViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.back) {
                onBackPressed();
            } else if (i == R.id.check_code_btn) {
                // Starts the countdown and disables the button before the captcha download. If the
                // download fails, only the button is re-enabled and the timer keeps running.
                inputPhone = phoneEdit.getText().toString();
                countDownTimer.start();
                checkCodeButton.setEnabled(false);
                requestCaptcha();
            } else if (i == R.id.clear_img) {
                phoneEdit.setText("");
                phoneEdit.requestFocusFromTouch();
                showKeyboardFor(phoneEdit);
            } else if (i == R.id.skin_btn || i == R.id.close_btn) {
                finish();
            } else if (i == R.id.ok_btn) {
                // Account binding sends the typed number. Any other type replaces phoneNumber with
                // the typed number. The first attempt passes true, which sends confirm=0.
                inputPhone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                if (bindType == BIND_TYPE_ACCOUNT)
                    bindPhone(inputPhone, code, true);
                else
                    replacePhone(phoneNumber, inputPhone, code, true);

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One-button dialog with the given message, with the first button highlighted. It is used for
     * status 30003.
     */
    private void showAlert(String msg) {
        final CustomActivityDialog dialog = new CustomActivityDialog(mContext);
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setButtons(mContext.getString(R.string.i_kown), onClickListener1);
        dialog.setHighLight(0xFF2C95FF, 0);
        dialog.setTitleContent(mContext.getString(R.string.alert), msg);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
    }

    /**
     * Two-button dialog whose text comes from the bind_error_30020 resource. The second button
     * resends the same request with confirm=1, using the current code field and the phone captured
     * earlier.
     */
    private void showRetryDialog(String msg){
        final CustomActivityDialog dialog = new CustomActivityDialog(mContext);
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bindType == BIND_TYPE_ACCOUNT) {
                    String code = codeEdit.getText().toString();
                    bindPhone(inputPhone, code, false);
                }else{
                    String code = codeEdit.getText().toString();
                    replacePhone(phoneNumber, inputPhone, code, false);
                }
                dialog.dismiss();
            }
        };
        dialog.setButtons(mContext.getString(R.string.thick_about), onClickListener1, mContext.getString(R.string.ok), onClickListener2);
        dialog.setHighLight(0xFF2C95FF, 1);
        dialog.setTitleContent(mContext.getString(R.string.alert), mContext.getString(R.string.bind_error_30020));
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
    }

    /**
     * On a decoded bitmap, opens the captcha dialog if none is showing and swallows any exception
     * from that. Otherwise it sets the bitmap as the background of the open dialog's image view,
     * unless the activity is finishing.
     */
    ImageDownloaderListener imageListener = new ImageDownloaderListener() {
        @Override
        public void onSucc(Object res) {
            Bitmap bitmap = (Bitmap) res;
            if (captchaDialog == null || !captchaDialog.isShowing()) {
                try {
                    showCaptchaDialog(bitmap);
                } catch(Exception e) {

                }
            } else {
                if (!isFinishing()) {
                    View skinImageView = captchaDialog.getWindow().getDecorView().findViewById(R.id.img);
                    ViewUtils.setBackground(skinImageView, new BitmapDrawable(mContext.getResources(), bitmap));
                }
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            ToastUtil.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Runs for 59 s with a 1 s interval. The label shows l/1000 + 1 seconds, so l = 58995 gives 59
     * and l = 999 gives 1.
     */
    CountDownTimer countDownTimer = new CountDownTimer(59*1000,1000) {
        @Override
        public void onTick(long l) {
            countingDown = true;
            checkCodeButton.setText(l/1000 + 1 +"s后重发");
        }

        @Override
        public void onFinish() {
            // At the end, the resend label appears and the button is enabled again only if the
            // phone field holds exactly 11 characters.
            countingDown = false;
            checkCodeButton.setText("重发验证码");
            if(phoneEdit.length() == 11)
                checkCodeButton.setEnabled(true);
        }
    };
    /**
     * OK is enabled only when the code field is non-empty and the phone field holds exactly 11
     * characters.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() < 1 || phoneEdit.length() != 11)
                okButton.setEnabled(false);
            else
                okButton.setEnabled(true);

        }
    };

    /**
     * Shows the clear icon for any non-empty text. With 11 characters and no countdown, check-code
     * is enabled, and OK is enabled if a code is present. Any other case disables both, including
     * 11 characters during the countdown.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() > 0)
                clearImage.setVisibility(View.VISIBLE);
            else
                clearImage.setVisibility(View.GONE);
            if (editable.length() == 11 && !countingDown) {
                checkCodeButton.setEnabled(true);
                if(codeEdit.length() > 0)
                    okButton.setEnabled(true);
            } else {
                checkCodeButton.setEnabled(false);
                okButton.setEnabled(false);
            }
        }
    };
    private void showCaptchaDialog(Bitmap bitmap) {
        // When a captcha dialog is already showing, only the image inside it is replaced.
        if (captchaDialog == null || !captchaDialog.isShowing()) {
            // A new dialog is built only when none is showing. It uses the custom style and is
            // owned by this activity.
            captchaDialog = new Dialog(mContext, R.style.customDialogStyle);
            captchaDialog.setOwnerActivity(this);
            Window dialogWindow = captchaDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            View captchaView=LayoutInflater.from(mContext).inflate(R.layout.user_check_dialog, null);
            TextView positiveButton = (TextView) captchaView.findViewById(R.id.right_bt);
            TextView negativeButton = (TextView) captchaView.findViewById(R.id.left_bt);
            final EditText editText = (EditText) captchaView.findViewById(R.id.edit);
            final ImageView imageView = (ImageView) captchaView.findViewById(R.id.img);
            View.OnClickListener onCaptchaClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the image fetches a fresh captcha, which also makes a new token.
                    // Confirm sends the SMS request for inputPhone and moves the keyboard to the
                    // code field. Cancel returns the cursor to the end of the phone field.
                    switch (view.getId()) {
                        case R.id.img:
                            requestCaptcha();
                            break;
                        case R.id.right_bt:
                            captchaText = editText.getText().toString();
                            requestSmsCode(inputPhone, captchaText, captchaToken);
                            captchaDialog.dismiss();
                            // Setting TYPE_NULL and then the raw numeric class keeps the numeric
                            // content type on the phone field after focus leaves it.
                            phoneEdit.setInputType(InputType.TYPE_NULL);
                            phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                            showKeyboardFor(codeEdit);
                            break;
                        case R.id.left_bt:
                            captchaDialog.dismiss();
                            phoneEdit.setSelection(phoneEdit.length());
                            phoneEdit.requestFocusFromTouch();
                            showKeyboardFor(phoneEdit);
                            break;
                    }
                }
            };
            positiveButton.setOnClickListener(onCaptchaClick);
            negativeButton.setOnClickListener(onCaptchaClick);
            imageView.setOnClickListener(onCaptchaClick);
            captchaDialog.setContentView(captchaView);
            imageView.setImageBitmap(bitmap);
            // The dialog is not shown for an activity that is finishing. The window attributes
            // below are still applied.
            if (!isFinishing()) {
                captchaDialog.show();
            }
            // Padding is cleared and the size set to wrap content after show(), so the dialog fits
            // the inflated layout.
            android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
            dialogWindow.getDecorView().setPadding(0,0,0,0);
            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
            showKeyboardFor(editText);
        } else {
            ((ImageView) captchaDialog.findViewById(R.id.img)).setImageBitmap(bitmap);
        }
    }
    /**
     * Posts the phone, captcha and token as query parameters. The token in the query is the
     * captchaToken field, the value from the latest requestCaptcha.
     */
    private void requestSmsCode(String phoneNum, String captcha, String token) {
        HttpCallback<StringEntity> responseCallback = new HttpCallback<StringEntity>() {
            @Override
            public void onSuccess(StringEntity stringEntity) {
                // Responses are ignored when no JSON was parsed or the activity is finishing.
                if (stringEntity.json == null || isFinishing()) return;

                try {
                    int status = stringEntity.json.getInt("status");
                    String msg = stringEntity.json.getString("statusText");
                    // Status 20229 goes to onTokenExpired. Another non-zero status is shown as the
                    // text plus its code, for example "msg(30001)", and status 0 shows the text
                    // alone.
                    if(status == 20229)
                        onTokenExpired();
                    else if (status != 0) {
                        ToastUtil.makeText(mContext, msg + "(" + status + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtil.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(AppException e) {
                if (isFinishing()) return;
                ToastUtil.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected StringEntity parseString(String s) throws AppException {
                return parseEntity(s);
            }

            // Wraps the raw string and fills the entity from its JSON. On a parse error the trace
            // is printed and the entity is still returned.
            protected StringEntity parseEntity(String s) throws AppException {
                StringEntity stringEntity = new StringEntity(s);
                try {
                    JSONObject json = new JSONObject(s);
                    stringEntity.readFromJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return stringEntity;
            }
        };
        // The IP address from NetworkUtils is what is sent as the ip parameter.
        String deviceID = NetworkUtils.getIpAddress(mContext);

        String body = "mobile=" + phoneNum + "&token=" + captchaToken + "&client_id=YOUR_CLIENT_ID&captcha=" + captcha +
                "&ip=" + deviceID + "&sgid=" + UserManager.getInstance().getCurrentUser().getSgid();
        // Everything is in the URL and postContent is empty. Reading from cache is off, so each
        // confirm reaches the network.
        com.tencent.qqpinyin.skinstore.http.Request<StringEntity> request = new com.tencent.qqpinyin.skinstore.http.Request<StringEntity>(mContext, com.tencent.qqpinyin.skinstore.http.Request.RequestMethod.POST, smsUrl + body);
        request.setTag(smsUrl);
        request.setFromCache(false);
        request.setCallback(responseCallback);
        request.postContent = "";
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Shared by bindPhone and replacePhone. Its results are ignored once the activity is
     * finishing.
     */
    HttpCallback<StringEntity> bindCallback = new HttpCallback<StringEntity>() {
        @Override
        public void onSuccess(StringEntity stringEntity) {
            if (isFinishing()) return;
            // A null json field gets a fixed retry toast and no further handling.
            if(stringEntity.json == null) {
                ToastUtil.makeText(mContext, "请求失败，请稍候重试", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                int status = stringEntity.json.getInt("status");
                // The message text comes from "msg", decoded through BytesUtil before use.
                String statusText = BytesUtil.decode(stringEntity.json.getString("msg"));
                // On status 0 the pingback is chosen by origin. The last branch covers account
                // binding that did not come from login or UGC.
                if(status == 0) {
                    if (fromLogin) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b803");
                    } else if (fromUgc) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b805");
                    } else if(bindType == BIND_TYPE_SECONDARY){
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b808");
                    }else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b806");
                    }
                    // The "data" string is returned to the caller as UnionId, with the number sent
                    // as PhoneNumber.
                    String unionId = stringEntity.json.getString("data");
                    ToastUtil.makeText(mContext, "绑定手机号成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("UnionId", unionId);
                    intent.putExtra("PhoneNumber",bindPhone);
                    // The stored account is updated before the result is returned, so the caller
                    // sees the new number; AccountBindHelper hands the success to its bind listener.
                    user.setPhoneNumber(bindPhone);
                    AccountManager.getInstance(mContext).updateMobile(bindPhone);
                    AccountBindHelper.getInstance(mContext).broadcastStatus(AccountBindHelper.STATUS_SUCCESS);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    // For status 30003, "data" is decoded and formatted into the bind_error_30003
                    // text. For 30020, the retry dialog is offered. Any other status is shown as
                    // the text plus the code.
                    if (status == 30003){
                        String msg = BytesUtil.decode(stringEntity.json.getString("data"));
                        showAlert(String.format(mContext.getString(R.string.bind_error_30003),msg));
                    } else if(status == 30020){
                        showRetryDialog(statusText);
                    } else {
                        ToastUtil.makeText(mContext, statusText + "(" + status + ")", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.makeText(mContext, "json解析失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(AppException e) {
            if(isFinishing())
                return;
            // Network errors show the network error string followed by the exception type in
            // parentheses.
            String errorStr = mContext.getString(R.string.exp_search_net_error);
            ToastUtil.makeText(mContext, errorStr + "(" + e.type + ")", Toast.LENGTH_LONG).show();
        }

        @Override
        protected StringEntity parseString(String s) throws AppException {
            return parseEntity(s);
        }

        // Same parsing as the SMS callback: the entity is returned even when the JSON cannot be
        // read.
        protected StringEntity parseEntity(String s) throws AppException {
            StringEntity stringEntity = new StringEntity(s);
            try {
                JSONObject json = new JSONObject(s);
                stringEntity.readFromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return stringEntity;
        }
    };
    /**
     * Records the number for bindCallback, then sends mobile, smscode and confirm. confirm is 0
     * from the OK button and 1 from the retry dialog.
     */
    private void bindPhone(String phoneNum,String smsCode,boolean isDialogWindow){
        bindPhone = phoneNum;
        List<KeyValue> params = new ArrayList<KeyValue>();
        KeyValue param = new KeyValue();
        param.setKey("mobile");
        param.setValue(phoneNum);
        params.add(param);
        param = new KeyValue();
        param.setKey("smscode");
        param.setValue(smsCode);
        params.add(param);

        param = new KeyValue();
        param.setKey("confirm");
        param.setValue(isDialogWindow ? 0 : 1);
        params.add(param);

        // Form request posted to bindUrl. Caching is switched on both on the inner request and on
        // the wrapper.
        RequestWrapper<StringEntity> formRequest = new RequestWrapper<StringEntity>(mContext, bindUrl, params, Request.RequestMethod.POST);
        formRequest.getRequest().setFromCache(true);
        // The account and the fields go in the URL's q, as for the other "?q=" requests.
        formRequest.setEncryptedPost(true);
        formRequest.setCallback(bindCallback);
        formRequest.setCacheEnabled(true);
        RequestManager.getInstance().addRequest(formRequest.getRequest());
    }

    /**
     * mobile carries the old number and new_mobile the typed one. bindPhone is set to the new
     * number, so success stores that number.
     */
    private void replacePhone(String oldPhone,String newPhone,String smsCode, boolean isDialogWindow){
        bindPhone = newPhone;
        List<KeyValue> params = new ArrayList<KeyValue>();
        KeyValue param = new KeyValue();
        param.setKey("mobile");
        param.setValue(oldPhone);
        params.add(param);
        param = new KeyValue();
        param.setKey("smscode");
        param.setValue(smsCode);
        params.add(param);
        param = new KeyValue();
        param.setKey("new_mobile");
        param.setValue(newPhone);
        params.add(param);
        param = new KeyValue();
        param.setKey("confirm");
        param.setValue(isDialogWindow ? 0 : 1);
        params.add(param);
        // Built and sent like bindPhone, to replaceUrl, and answered by the same bindCallback.
        RequestWrapper<StringEntity> formRequest = new RequestWrapper<StringEntity>(mContext, replaceUrl, params, Request.RequestMethod.POST);
        formRequest.getRequest().setFromCache(true);
        // The account and the fields go in the URL's q, as for the other "?q=" requests.
        formRequest.setEncryptedPost(true);
        formRequest.setCallback(bindCallback);
        formRequest.setCacheEnabled(true);
        RequestManager.getInstance().addRequest(formRequest.getRequest());
    }

    /**
     * Downloads the captcha to a timestamp-named file next to temp.png, then renames it to
     * temp.png and decodes it into the dialog.
     */
    private void requestCaptcha() {
        final String path = StorageUtils.getSdCardPath() + mContext.getString(R.string.sdcard_temp_path) + "/temp.png";
        File file = new File(path);
        // mkdir creates only the last directory level. The SD card path and the temp path resource
        // are joined as plain strings.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        final String tempPath = file.getParent() + "/" + System.currentTimeMillis();
        HttpCallback<FileEntity> fileCallback = new HttpCallback<FileEntity>() {

            @Override
            public void onSuccess(FileEntity fileEntity) {
                FileUtils.renameFile(tempPath, path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                showCaptchaDialog(bitmap);
            }

            @Override
            public void onError(AppException e) {
                // A failed download re-enables the check-code button only when the phone field
                // still holds 11 characters.
                if (phoneEdit.length() == 11) {
                    checkCodeButton.setEnabled(true);
                }
            }
        };
        fileCallback.setDownloadPath(tempPath);
        // Each captcha fetch gets a new token. Once a new image is requested, the token of an
        // older image is no longer sent.
        captchaToken = "" + System.currentTimeMillis();
        String body = "token=" + captchaToken + "&client_id=YOUR_CLIENT_ID";
        com.tencent.qqpinyin.skinstore.http.Request<FileEntity> request = new com.tencent.qqpinyin.skinstore.http.Request<FileEntity>(mContext, captchaUrl + body);
        request.setTag(captchaUrl);
        request.setFromCache(false);
        request.setCallback(fileCallback);
        RequestManager.getInstance().addRequest(request);
    }
    /**
     * Shows the expiry toast and opens the user center with FLAG_ACTIVITY_CLEAR_TASK. This
     * activity does not call finish itself here.
     */
    public void onTokenExpired(){
        ToastUtil.makeText(mContext, R.string.sync_token_expiration_msg, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, UserCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
