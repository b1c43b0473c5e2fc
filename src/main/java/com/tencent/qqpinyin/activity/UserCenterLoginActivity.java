/*
 * Login screen that offers four sign-in entries plus a phone-number-and-SMS-code form, and hands
 * the outcome back through LoginListener. onCreate picks one of two layouts from the "from" extra,
 * wires the buttons to clickListener and registers the activity as the LoginManager listener, so
 * login results arrive in handleLoginSuccess or handleLoginError. The entry-based logins go
 * through startLogin, which shows a progress dialog and calls LoginManager.login, and
 * onActivityResult relays results from other activities. The phone form sends an SMS code through
 * the passport SDK, may first require an image captcha shown in checkDialog, starts a countdown
 * that gates resending, and finally calls loginByPhone with the number, code, captcha text and
 * captcha timestamp. Field loginType is shared state: the click handlers set it and
 * handleLoginSuccess reads it to choose which event to log.
 */
package com.tencent.qqpinyin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.plus.SogouPlus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.util.DrawableUtil;
import com.tencent.qqpinyin.toolboard.QuickPhraseBoard;
import com.tencent.qqpinyin.util.BitmapUtil;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

import org.json.JSONObject;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Implements LoginListener so LoginManager reports login results back to this screen, which then
 * either forwards them to the listener it replaced or routes to the next screen itself.
 */
public class UserCenterLoginActivity extends BaseActivity implements LoginListener {

    private Context context;
    private LoginManager loginManager = null;
    private PersonalCenterProgressDialog progressDialog = null;
    /**
     * When true, as with diyMode, a result is only reported to the earlier listener and the screen
     * closes, instead of opening the user center.
     */
    private boolean fastLogin = false;

    /**
     * Each flag makes its text watcher log its event once, on the first non-empty text in that
     * field.
     */
    private boolean numberEntered = false;
    private boolean codeEntered = false;

    /**
     * True while the phone form is showing; back then returns to the login chooser instead of
     * leaving the screen.
     */
    boolean phoneLoginMode = false;

    private View loginContainer;
    private View emptyContainer;
    private View phoneLoginContainer;

    TextView titleView;
    TextView smsCodeButton;
    TextView okButton;
    TextView userAgreementView;
    TextView privateAgreementView;

    private View qqLoginView;
    private View phoneLoginView;
    private View weixinLoginView;
    private View weiboLoginView;

    ImageView weixinIcon;
    ImageView phoneIcon;
    ImageView qqIcon;
    ImageView weiboIcon;
    ImageView clearImage;

    EditText numberEdit;
    EditText codeEdit;

    private boolean quickPhraseMode;//从短语组合过来的
    public static final String FROM_QUICK_PHRASE_EXTRA = "from_quick_phrase";

    public static final String FROM_MY_BOARD_EXTRA = "from_my_board";

    public static final String AGREEMENT_URL = "file:///android_asset/agreement.html";
    public static final String PRIVATE_URL = "file:///android_asset/private.html";

    private boolean diyMode;
    private View rootView;
    /**
     * Listener that was registered on LoginManager before this screen replaced it; results are
     * forwarded to it in fast or diy mode.
     */
    private LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        Intent intent = getIntent();
        String action = intent.getAction();
        // The origin marker is carried by the intent action here, not by an extra.
        if (action != null && action.equals(FROM_QUICK_PHRASE_EXTRA)) {
            quickPhraseMode = true;
            ToastUtil.makeText(context,
                    R.string.quick_phrase_egg_str3, Toast.LENGTH_SHORT).show();
        }
        loginManager = LoginManager.create(this);
        fastLogin = intent.getBooleanExtra("fastLogin", false);
        // diyMode chooses the dialog-style layout and also changes the logged events, the close
        // animation and the hand-off on success.
        diyMode = "diy".equals(intent.getStringExtra("from"));
        setContentView(diyMode ? R.layout.activity_user_login_dialog : R.layout.activity_user_login);

        rootView = findViewById(R.id.root_view);
        DensityUtils.adaptView(rootView);
        // The previous listener must be read before setLoginListener(this) below overwrites it, or
        // there would be nothing to forward the result to.
        if (fastLogin || diyMode) {
            loginListener = loginManager.getLoginListener();
        }
        if (diyMode) {
            final int bigRadius = DensityUtils.dpToPx(20);
            final int smallRadius = DensityUtils.dpToPx(10);
            View loginView = findViewById(R.id.rl_login_card);
            final TextView textView = (TextView) findViewById(R.id.tv_dialog_login_title);
            // The header image gets only its top corners rounded, with the small radius, to fit
            // the card outline drawn below.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(smallRadius, 0
                    , RoundedCornersTransformation.CornerType.TOP);
            Target target = new Target() {

                @Override
                public void onPrepareLoad(Drawable paramDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    ViewUtils.setBackground(textView, new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable paramDrawable) {

                }
            };
            // The target is stored as the view's tag so a strong reference lives until the load
            // finishes; Picasso holds targets weakly, so an unreferenced one could be collected
            // and the background never set.
            textView.setTag(target);
            Picasso.with(context).load(R.drawable.bg_dialog_login_bg).transform(transformation).into(target);
            // The eight radius values form x/y pairs, one pair per corner; the first four use the
            // 20 dp radius and the last four the 10 dp radius.
            ViewUtils.setBackground(loginView, DrawableUtil.createRoundRect(Color.WHITE,
                    new float[]{bigRadius, bigRadius, bigRadius, bigRadius, smallRadius, smallRadius, smallRadius, smallRadius}));

            ImageView loginClose = (ImageView) findViewById(R.id.iv_dialog_login_close);
            loginClose.setImageDrawable(BitmapUtil.getTintedDrawable(getApplicationContext(), R.drawable.close_btn, Color.WHITE, Integer.MAX_VALUE));
            loginClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b796");
                    UserCenterLoginActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b791");
        }
        // From here on, LoginManager results are delivered to this activity's handleLoginSuccess
        // and handleLoginError.
        loginManager.setLoginListener(this);

        findViewById(R.id.back).setOnClickListener(clickListener);
        loginContainer = findViewById(R.id.login_container);
        emptyContainer = findViewById(R.id.empty_container);
        phoneLoginContainer = findViewById(R.id.phone_login_container);
        titleView = (TextView) findViewById(R.id.title);

        smsCodeButton = (TextView) findViewById(R.id.get_smscode_btn);
        okButton = (TextView) findViewById(R.id.ok_btn);
        userAgreementView = (TextView) findViewById(R.id.user_agreement);
        privateAgreementView = (TextView) findViewById(R.id.private_agreement);
        qqLoginView = findViewById(R.id.qq_login);
        phoneLoginView = findViewById(R.id.phone_login);
        weixinLoginView = findViewById(R.id.weixin_login);
        weiboLoginView = findViewById(R.id.weibo_login);

        qqIcon = (ImageView) findViewById(R.id.qq_iv);
        phoneIcon = (ImageView) findViewById(R.id.phone_iv);
        weixinIcon = (ImageView) findViewById(R.id.weixin_iv);
        weiboIcon = (ImageView) findViewById(R.id.weibo_iv);
        clearImage = (ImageView) findViewById(R.id.clear_img);

        numberEdit = (EditText) findViewById(R.id.number_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);

        smsCodeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        userAgreementView.setOnClickListener(clickListener);
        privateAgreementView.setOnClickListener(clickListener);
        clearImage.setOnClickListener(clickListener);
        qqLoginView.setOnClickListener(clickListener);
        phoneLoginView.setOnClickListener(clickListener);
        weixinLoginView.setOnClickListener(clickListener);
        weiboLoginView.setOnClickListener(clickListener);

        // Pressed-state icon feedback is attached only for the full-screen layout.
        if (!diyMode) {
            qqLoginView.setOnTouchListener(touchListener);
            phoneLoginView.setOnTouchListener(touchListener);
            weixinLoginView.setOnTouchListener(touchListener);
            weiboLoginView.setOnTouchListener(touchListener);
        }

        // Both buttons start disabled; the text watchers below enable them once the input is long
        // enough.
        smsCodeButton.setEnabled(false);
        okButton.setEnabled(false);
        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
                // Sending needs exactly 11 characters and no running countdown, so typing during
                // the countdown keeps the button disabled until onFinish re-enables it; for
                // example 10 characters disables it and 11 enables it.
                if (s.length() == 11 && !countingDown) {
                    smsCodeButton.setEnabled(true);
                } else {
                    smsCodeButton.setEnabled(false);
                }
                if (!numberEntered && s.length() > 0) {
                    numberEntered = true;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b594");
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirming needs at least one code character and an 11-character number; this
                // check runs only when the code field changes.
                if (s.length() >= 1 && numberEdit.length() == 11) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
                if (!codeEntered && s.length() > 0) {
                    codeEntered = true;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b599");
                }
            }
        });

        // No captcha has been requested yet, so a first loginByPhone passes a null timestamp
        // unless the captcha path has set one.
        imageCodeTimestamp = null;
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b587");

        if (action != null && action.equals(FROM_MY_BOARD_EXTRA)) {
            NotifyMessageStore mStore = NotifyMessageStore.getInstance(this);
            if (mStore.countUnread(false) > 0) {
                Toast toast = ToastUtil.makeText(context, R.string.check_notify_message_toast, Toast.LENGTH_SHORT);
                // The y offset lifts the toast from the bottom by 6/15 of the display height; on a
                // 1920-pixel-high display that is 1920 * 6 / 15 = 768 pixels.
                toast.setGravity(Gravity.BOTTOM, 0, (getWindowManager().getDefaultDisplay().getHeight()) * 6 / 15);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SogouPlus.onResume(this);
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
        SogouPlus.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Inside the phone form, back only swaps the containers and returns early, so no
        // cancellation is reported and the activity stays open.
        if (phoneLoginMode) {
            titleView.setText("账号登录");
            phoneLoginContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            phoneLoginMode = false;
            hideKeyboard();
            return;
        } else {
            if (quickPhraseMode) {
                ToastUtil.makeText(context, R.string.quick_phrase_egg_str4, Toast.LENGTH_SHORT).show();
            }
            // Leaving counts as a cancelled login: handleLoginError with -1 forwards the cancel to
            // the saved listener in fast or diy mode and finishes without a toast.
            super.onBackPressed();
        }
        if (diyMode) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        handleLoginError(-1, "取消登录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void handleLoginSuccess() {
        try {
            // isFinishing avoids touching the dialog of a closing activity, and cancel can throw
            // IllegalArgumentException when the dialog's window is no longer attached, which is
            // caught and printed.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (!diyMode) {
            // loginType was set by the click handler that started this login; 2, 4 and 5 match the
            // qq_login, weixin_login and weibo_login entries, and any other value, including 3
            // from the phone form, logs the generic event.
            if (loginType == 2) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b589");
            } else if (loginType == 4) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b591");
            } else if (loginType == 5) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b593");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b601");
            }
        }
        // In fast or diy mode the caller that opened this screen gets the result through the saved
        // listener, and this screen just closes.
        if (fastLogin || diyMode) {
            if (loginListener != null) {
                loginListener.handleLoginSuccess();
            }
            finish();
            if (diyMode) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            if (quickPhraseMode) {
                QuickPhraseBoard.startDiyThemeActivity(context);
                finish();
            } else {
                // The launching intent is reused and retargeted at UserCenterActivity, so its
                // extras such as giftid travel on with isFromLogin added; a new intent is built
                // only when there is none.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent(this, UserCenterActivity.class);
                } else {
                    handleGiftIntent(intent);
                    intent.setClass(this, UserCenterActivity.class);
                }
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finish();
                if (diyMode) {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }
    }

    private void handleGiftIntent(Intent intent) {
        // Only logs an event when the launching intent carries a non-empty giftid extra; the
        // intent itself is left unchanged.
        String giftId = intent.getStringExtra("giftid");
        if (!TextUtils.isEmpty(giftId)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b512");
        }
    }

    @Override
    public void handleLoginError(int error_code, String error_msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (fastLogin || diyMode) {
            if (loginListener != null) {
                loginListener.handleLoginError(error_code, error_msg);
            }
        }
        // Code -1 is the cancel path from onBackPressed and closes silently; any other code shows
        // error_msg centred first, so every error ends the activity.
        if (error_code == -1) {
            finish();
        } else {
            Toast toast = ToastUtil.makeText(this, error_msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In diy mode back finishes at once and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && diyMode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始登录
     */
    private void startLogin(int loginType) {
        // Without a network no progress dialog is shown and LoginManager is not called.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast toast = ToastUtil.makeText(this,
                    getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        progressDialog = PersonalCenterProgressDialog.createDialog(this);
        progressDialog.setMessage(getString(R.string.sync_login_wait_msg));
        progressDialog.setCancelButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        progressDialog.hideButtonBar(true);
        if (!isFinishing()) {
            // In diy mode the login card is hidden so only the progress dialog stays visible while
            // waiting.
            if (diyMode) {
                rootView.setVisibility(View.GONE);
            }
            progressDialog.show();
        }
        // The result arrives later through handleLoginSuccess or handleLoginError, since this
        // activity is the registered listener.
        loginManager.login(loginType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to LoginManager so that results of activities started
        // during a login reach it.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by the click handlers and by requestCheckCode, and read by handleLoginSuccess to pick
     * the event to log.
     */
    private int loginType;

    /**
     * checkCode and imageCodeTimestamp are null on the first send and carry the typed captcha and
     * its timestamp when resent from the captcha dialog.
     */
    public void sendSmsCode(String phoneNumber, String checkCode, String imageCodeTimestamp) {
        PassportLoginManager.getInstance(context, "YOUR_PASSPORT_CLIENT_ID", "YOUR_PASSPORT_CLIENT_SECRET").sendSmsCode(phoneNumber,
                checkCode, imageCodeTimestamp, new IResponseUIListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success the button stays disabled while the countdown runs, focus
                        // moves to the code field and the keyboard is opened there.
                        smsCodeButton.setEnabled(false);
                        smsCodeButton.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                        codeEdit.requestFocusFromTouch();
                        showKeyboardDelayed(codeEdit);
                        ToastUtil.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b598");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // 需要图片验证码时先获取验证码图片
                        if (errorCode == 20257) {
                            // A new millisecond timestamp keys the captcha image request; it is
                            // stored in the field so the next sendSmsCode and loginByPhone send
                            // the same key.
                            UserCenterLoginActivity.this.imageCodeTimestamp = Long.toString(System.currentTimeMillis());
                            requestCheckCode(UserCenterLoginActivity.this.imageCodeTimestamp, captchaListener);
                        } else {
                            // For 10002 the server message is replaced by a fixed prompt for a
                            // valid phone number; other failures show the server text unchanged.
                            if (errorCode == 10002) {
                                errorMessage = "请输入正确的手机号码";
                            }
                            ToastUtil.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the passport SDK for a captcha image keyed by the timestamp; the bitmap or the failure
     * comes back through the given listener, which every caller here sets to captchaListener.
     */
    public void requestCheckCode(String imageCodeTimestamp, ImageDownloaderListener fastLoginListener) {
        PassportLoginManager.getInstance(context, "YOUR_PASSPORT_CLIENT_ID", "YOUR_PASSPORT_CLIENT_SECRET").getCheckCode(
                imageCodeTimestamp, fastLoginListener);
        loginType = 3;
    }

    private String captchaCode;
    private String imageCodeTimestamp;

    // 显示验证码验证框
    Dialog checkDialog;

    /**
     * Receives captcha images: the first opens checkDialog, and later ones, fetched by tapping the
     * image, replace the picture in the dialog that is already showing.
     */
    ImageDownloaderListener captchaListener = new ImageDownloaderListener() {

        @Override
        public void onSucc(Object obj) {
            // The SDK hands the image over as an Object, which is cast to Bitmap.
            Bitmap bitmap = (Bitmap) obj;
            if (checkDialog == null || !checkDialog.isShowing()) {
                try {
                    showCheckDialog(bitmap);
                } catch (Exception e) {
                }
            } else {
                ViewUtils.setBackground(checkDialog.getWindow().getDecorView().findViewById(
                        R.id.img), new BitmapDrawable(context.getResources(),
                        bitmap));
            }
        }

        public void onFail(int code, String msg) {
            ToastUtil.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Builds the captcha dialog from user_check_dialog: right_bt resends the SMS request with the
     * typed captcha, left_bt closes it and returns focus to the number field, and tapping img
     * fetches a fresh image under a new timestamp.
     */
    private void showCheckDialog(Bitmap bitmap) {
        checkDialog = new Dialog(context, R.style.customDialogStyle);
        checkDialog.setOwnerActivity(this);
        Window win = checkDialog.getWindow();
        win.setGravity(Gravity.CENTER);
        View v = LayoutInflater.from(context).inflate(
                R.layout.user_check_dialog, null);
        TextView rightButton = (TextView) v.findViewById(R.id.right_bt);
        TextView leftButton = (TextView) v.findViewById(R.id.left_bt);
        final EditText editText = (EditText) v.findViewById(R.id.edit);
        final ImageView checkView = (ImageView) v.findViewById(R.id.img);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.right_bt:
                        // The typed captcha is kept in captchaCode so the later loginByPhone call
                        // sends it too.
                        captchaCode = editText.getText().toString();
                        sendSmsCode(phoneNumber, captchaCode, imageCodeTimestamp);
                        checkDialog.dismiss();
                        numberEdit.setInputType(InputType.TYPE_NULL);
                        numberEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case R.id.left_bt:
                        checkDialog.dismiss();
                        numberEdit.setSelection(numberEdit.length());
                        numberEdit.requestFocusFromTouch();
                        showKeyboardDelayed(numberEdit);
                        break;
                    case R.id.img:
                        imageCodeTimestamp = Long.toString(System.currentTimeMillis());
                        requestCheckCode(imageCodeTimestamp, captchaListener);
                        break;
                }
            }
        };
        rightButton.setOnClickListener(listener);
        leftButton.setOnClickListener(listener);
        checkView.setOnClickListener(listener);
        checkDialog.setContentView(v);
        ViewUtils.setBackground(checkView, new BitmapDrawable(context
                .getResources(), bitmap));
        if (!isFinishing()) {
            checkDialog.show();
        }
        // Window attributes are set after show; the decor padding is removed and both dimensions
        // wrap the content so the dialog takes the size of its layout.
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        win.getDecorView().setPadding(0, 0, 0, 0);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(layoutParams);
        // Opens the keyboard on the captcha field after the delay used by showKeyboardDelayed.
        showKeyboardDelayed(editText);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Posting with a 300 ms delay gives the target time to be attached and focused before the
     * keyboard is requested; flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    private void showKeyboardDelayed(final View target) {
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(target, 1);
            }
        }, 300);
    }

    /**
     * True while the resend countdown runs; the number watcher reads it so typing cannot re-enable
     * the send button early.
     */
    boolean countingDown = false;

    /**
     * Runs for 61000 - 2000 = 59000 ms, ticking once a second.
     */
    CountDownTimer countDownTimer = new CountDownTimer(61000 - 2000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            countingDown = true;
            // The label rounds up: with 58400 ms left, 58400 / 1000 + 1 = 59, so the button shows
            // 59 seconds.
            smsCodeButton.setText((millisUntilFinished / 1000 + 1) + "s后重发");
        }

        @Override
        public void onFinish() {
            countingDown = false;
            smsCodeButton.setText("重发验证码");
            // Sending is re-enabled only if the field still holds 11 characters; otherwise the
            // number watcher enables it once 11 are typed.
            if (numberEdit.length() == 11) {
                smsCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * 监听各button的OnClick事件
     */
    OnClickListener clickListener = new OnClickListener() {
        // Single handler for the clickable views, dispatching on the view id.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The back view behaves like the hardware back key, including leaving the
                    // phone form first.
                    onBackPressed();
                    break;
                case R.id.clear_img:
                    numberEdit.setText("");
                    numberEdit.requestFocusFromTouch();
                    showKeyboardDelayed(numberEdit);
                    break;
                case R.id.private_agreement:
                    Intent intent2 = new Intent();
                    intent2.putExtra("URL", PRIVATE_URL);
                    intent2.setClass(context, HtmlActivity.class);
                    startActivity(intent2);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b597");
                    break;
                case R.id.user_agreement:
                    Intent intent = new Intent();
                    intent.putExtra("URL", AGREEMENT_URL);
                    intent.setClass(context, HtmlActivity.class);
                    startActivity(intent);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b596");
                    break;
                case R.id.qq_login:
                    loginType = 2;
                    startLogin(loginType);
                    if (diyMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b792");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b588");
                    }
                    break;
                case R.id.phone_login:
                    // Choosing the phone entry only switches to the phone form; no login starts
                    // until ok_btn is pressed.
                    loginType = 3;
                    phoneLoginMode = true;
                    titleView.setText("手机登录");
                    phoneLoginContainer.setVisibility(View.VISIBLE);
                    loginContainer.setVisibility(View.GONE);
                    numberEdit.requestFocusFromTouch();
                    showKeyboardDelayed(numberEdit);
                    if (diyMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b793");
                    }
                    break;
                case R.id.weixin_login:
                    loginType = 4;
                    startLogin(loginType);
                    if (diyMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b794");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b590");
                    }
                    break;
                case R.id.weibo_login:
                    loginType = 5;
                    startLogin(loginType);
                    if (diyMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b795");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b592");
                    }
                    break;
                case R.id.ok_btn:
                    // The number is read again on confirm; captchaCode and imageCodeTimestamp stay
                    // null unless the captcha path ran, and the result comes back through the
                    // listener methods.
                    phoneNumber = numberEdit.getText().toString();
                    loginManager.loginByPhone(phoneNumber, codeEdit.getText().toString(), captchaCode,
                            imageCodeTimestamp);
                    if (!diyMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b600");
                    }
                    break;
                case R.id.get_smscode_btn:
                    phoneNumber = numberEdit.getText().toString();
                    // Confirm stays disabled until the code field changes again after this
                    // request.
                    okButton.setEnabled(false);
                    // The first send carries no captcha; if the server asks for one, the failure
                    // branch in sendSmsCode fetches the image.
                    sendSmsCode(phoneNumber, null, null);
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b595");
                    break;
            }
        }
    };

    private String phoneNumber;

    /**
     * Replaces the icon of a pressed entry with a colour-masked copy while it is held and restores
     * the plain bitmap on release or cancel.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView updateIv = null;
            int resId = 0;
            // Each entry id maps to its icon view and a drawable chosen by diyMode.
            switch (v.getId()) {
                case R.id.qq_login:
                    updateIv = qqIcon;
                    resId = diyMode ? (R.drawable.ic_share_qq) : R.drawable.login_qq_icon;
                    break;
                case R.id.phone_login:
                    updateIv = phoneIcon;
                    resId = diyMode ? (R.drawable.ic_dialog_login_phone) : R.drawable.login_phone_icon;
                    break;
                case R.id.weixin_login:
                    updateIv = weixinIcon;
                    resId = diyMode ? (R.drawable.ic_share_weixin) : R.drawable.login_weixin_icon;
                    break;
                case R.id.weibo_login:
                    updateIv = weiboIcon;
                    resId = diyMode ? (R.drawable.ic_share_weibo) : R.drawable.login_weibo_icon;
                    break;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateIv.setImageBitmap(BitmapUtil.addColorMask(BitmapFactory
                            .decodeResource(context.getResources(), resId),
                            0x1A000000));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    updateIv.setImageBitmap(BitmapFactory
                            .decodeResource(context.getResources(), resId));
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };
}
