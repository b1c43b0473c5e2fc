/*
 * Runs phone-number login against a passport service: it asks for an SMS code, handles a captcha
 * round when sending is refused with a specific code, logs in with the received code, and can post
 * an account-cancel request. sendSmsCode stores the number and callback in fields. When the server
 * answers 20257, a fresh timestamp is stored and a captcha image is fetched through
 * checkCodeListener, which opens or refreshes a dialog. That dialog's confirm button calls
 * sendSmsCode again with the typed text and the same timestamp. loginBySmsCode turns the passport
 * JSON reply into an AccountInfo for the caller, and every user message goes through showMessage.
 */
package com.tencent.qqpinyin.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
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

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.login.AccountInfo;
import com.tencent.qqpinyin.account.util.AccountApi;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.LoginCallback;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginHelper {

    /**
     * Host activity used for the passport manager, resource strings, the captcha dialog, the
     * keyboard service and toasts; every path reads it, so it must be non-null.
     */
    Activity activity;
    /**
     * Number from the latest sendSmsCode or loginBySmsCode call; the captcha dialog reuses it when
     * it sends the code again.
     */
    private String phoneNumber;
    /**
     * Timestamp of the latest captcha image request; it is set before each fetch and sent back
     * with the typed answer, so both must come from the same round.
     */
    private String captchaTimestamp;
    /**
     * Callback kept from sendSmsCode; a null argument leaves it unchanged.
     */
    LoginCallback callback;
    private String inputCode;
    /**
     * Created when the first captcha image arrives; while it is showing, later images are drawn
     * into it instead of opening a second dialog.
     */
    Dialog checkDialog;

    /**
     * Endpoint for account cancellation, also used as the request tag so a pending cancel can be
     * found and dropped.
     */
    public static String accountCancelUrl = AccountApi.BASE_URL + "/api/user/account_cancel";

    /**
     * Receives captcha images both for the first challenge and for refresh taps on the image; a
     * failed download only shows the server's message.
     */
    ImageDownloaderListener checkCodeListener = new ImageDownloaderListener() {

        @Override
        public void onSucc(Object object) {
            Bitmap bm = (Bitmap) object;

            if (checkDialog != null && checkDialog.isShowing()) {
                ImageView img = checkDialog.getWindow().getDecorView().findViewById(R.id.img);
                // The image view is looked up through the dialog's decor view because the inflated
                // layout is not kept in a field.
                ViewUtils.setBackground(img, new BitmapDrawable(activity.getResources(), bm));
            } else {
                try {
                    showCheckDialog(bm);
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onFail(int reason, String reasonMessage) {
            showMessage(reasonMessage);
        }

    };

    /**
     * Defaults to false, so showMessage uses the utility toast until setToastEnabled(true) is
     * called.
     */
    boolean toastEnabled;

    /**
     * Setter for property 'toastEnabled'.
     *
     * @param toastEnabled Value to set for property 'toastEnabled'.
     */
    public void setToastEnabled(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    public SmsLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logs in with an SMS code and hands an AccountInfo to loginCallback. The display name is a
     * label plus the tail of a number: with no number entered, the reply's sec_mobile is used and
     * its last 3 characters are appended; otherwise the entered number's last 4 are appended, so
     * 13812345678 gives the label followed by 5678. Any passport failure reaches the callback as a
     * SERVER-type AppException with a fixed message.
     */
    public void loginBySmsCode(String phoneNumber, String smsCode, String pwdHash, String imei, final LoginCallback loginCallback) {
        this.phoneNumber = phoneNumber;
        PassportLoginManager passportLoginManager = PassportLoginManager.getInstance(activity, "YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY");
        passportLoginManager.loginBySmsCode(phoneNumber, smsCode, pwdHash, imei, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String sgid = jsonObject.getString("sgid");
                    AccountInfo account = new AccountInfo();
                    account.setSgid(sgid);
                    account.setPortraitUrl(jsonObject.optString("large_avatar"));
                    account.setPortraitFilePath("");
                    account.setUserId(jsonObject.optString("userid"));
                    // Both ids come from userid and unionId stays empty, so AccountInfo.getUserId
                    // returns this value.
                    account.setOriginUserId(jsonObject.optString("userid"));
                    // Type 3 is positive, so AccountInfo.isLogin reports true for this account.
                    account.setLoginType(3);
                    String name;
                    String phone;
                    if (TextUtils.isEmpty(phoneNumber)) { //没有输入手机号，使用返回的sec_mobile
                        phone = jsonObject.optString("sec_mobile");
                        name = activity.getString(R.string.qq_user_mobile_label) + phone.substring(phone.length() - 3);
                    } else {
                        phone = phoneNumber;
                        name = activity.getString(R.string.qq_user_mobile_label) + phone.substring(phone.length() - 4);
                    }

                    account.setName(name);
                    account.setPhoneNumber(phone);
                    account.setThirdpartName("");
                    loginCallback.onSuccess(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int i, String s) {
                loginCallback.onFailure(new AppException(AppException.ErrorType.SERVER, "\u767b\u5f55\u5931\u8d25"));
            }
        });
    }

    /**
     * Asks the passport service to text a code to phoneNumber, sending checkCode and timestamp
     * along as the captcha answer. A non-null loginCallback replaces the stored callback, and both
     * result paths notify whichever callback is stored when the reply arrives.
     */
    public void sendSmsCode(String phoneNumber, final LoginCallback loginCallback, String checkCode, String timestamp) {
        this.phoneNumber = phoneNumber;
        if (loginCallback != null) {
            this.callback = loginCallback;
        }
        PassportLoginManager passportLoginManager = PassportLoginManager.getInstance(activity, "YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY");
        passportLoginManager.sendSmsCode(phoneNumber, checkCode, timestamp, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onCodeSent();
                }
                showMessage("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");


            }

            @Override
            public void onFail(int i, String s) {
                String msg;
                // This code starts a captcha round instead of an error: a new timestamp is stored,
                // the image goes to checkCodeListener, and the callback gets no onError.
                if (i == 20257) {
                    captchaTimestamp = Long.toString(System.currentTimeMillis());
                    fetchCheckCode(captchaTimestamp, checkCodeListener);
                    return;
                } else if (i == 10002) {
                    msg = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801";
                } else {
                    msg = s;
                }
                if (callback != null) {
                    callback.onError(i, msg);
                }
                showMessage(msg);
            }
        });
    }

    /**
     * Requests a captcha image tied to timestamp; the same timestamp must be passed to sendSmsCode
     * along with the answer.
     */
    public void fetchCheckCode(String timestamp, ImageDownloaderListener listener) {
        PassportLoginManager passportLoginManager = PassportLoginManager.getInstance(activity, "YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY");
        passportLoginManager.getCheckCode(timestamp, listener);
    }

    public String getInputCode() {
        return inputCode;
    }

    public String getCaptchaTimestamp() {
        return captchaTimestamp;
    }

    /**
     * Builds the captcha dialog. The right button sends the typed text with the current
     * captchaTimestamp and closes the dialog, the left button only closes it, and tapping the
     * image fetches a new one under a new timestamp. The window is set to wrap its content, and
     * the keyboard is then requested for the input field.
     */
    private void showCheckDialog(Bitmap bm) {

        checkDialog = new Dialog(activity, R.style.accountCustomDialogStyle);
        checkDialog.setOwnerActivity(activity);
        Window dialogWindow = checkDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        final View checkDialogView = LayoutInflater.from(activity).inflate(R.layout.user_check_dialog, null);
        final TextView firbt = (TextView) checkDialogView.findViewById(R.id.right_bt);
        final TextView secbt = (TextView) checkDialogView.findViewById(R.id.left_bt);
        final EditText editText = (EditText) checkDialogView.findViewById(R.id.edit);
        final ImageView img = (ImageView) checkDialogView.findViewById(R.id.img);


        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.right_bt) {
                    inputCode = editText.getText().toString();
                    // Passing null keeps the stored callback, so the original caller still gets
                    // onCodeSent or onError for this resend.
                    sendSmsCode(phoneNumber, null, inputCode, captchaTimestamp);
                    checkDialog.dismiss();
                } else if (id == R.id.left_bt) {
                    checkDialog.dismiss();
                } else if (id == R.id.img) {
                    captchaTimestamp = Long.toString(System.currentTimeMillis());
                    fetchCheckCode(captchaTimestamp, checkCodeListener);
                }
            }
        };
        firbt.setOnClickListener(listener);
        secbt.setOnClickListener(listener);
        img.setOnClickListener(listener);

        checkDialog.setContentView(checkDialogView);

        // Only the first image is set here; later ones arrive through checkCodeListener while the
        // dialog is showing.
        ViewUtils.setBackground(img, new BitmapDrawable(activity.getResources(), bm));

        // Skipped when the activity is finishing, since its window can no longer host a dialog;
        // the window setup below still runs.
        if (!activity.isFinishing()) {
            checkDialog.show();
        }

        WindowManager.LayoutParams l = dialogWindow.getAttributes();
        View contentView = dialogWindow.getDecorView();
        // Clears the decor view's default padding so the dialog's size comes from the inflated
        // layout alone.
        contentView.setPadding(0, 0, 0, 0);

        l.width = WindowManager.LayoutParams.WRAP_CONTENT;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(l);

        showKeyboardFor(editText);
    }

    /**
     * Requests the soft keyboard 300 ms later, after the dialog shown just before has had time to
     * appear; SHOW_IMPLICIT makes it a non-forced request.
     */
    public void showKeyboardFor(final View view) {
        view.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }

                },
                300L);

    }

    /**
     * Posts an account-cancel request with the number, passport id and sgid, then reports the
     * parsed entity or the error to loginCallback. A request still pending under the same tag is
     * cancelled first, so only the newest one runs. With no network it returns without calling the
     * callback.
     */
    public void cancelAccount(Context context, final String mobile, final String mobilePassportId, final String mobileSgid, final LoginCallback loginCallback) {
        if (RequestManager.getInstance().hasTag(accountCancelUrl)) {
            RequestManager.getInstance().cancelByTag(accountCancelUrl);
        }
        if (!NetworkUtils.isNetworkAvailable(activity))
            return;

        // The parameters from getParams below are carried in the POST body by this request method.
        RequestWrapper<StringEntity> requestWrapper = new RequestWrapper<>(context, accountCancelUrl, null, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        // Caching is off so each cancel reaches the server.
        requestWrapper.setCacheEnabled(false);
        requestWrapper.setTag(accountCancelUrl);
        requestWrapper.notifyProgress(4000, 4000);
        requestWrapper.setCharset("UTF-8");
        requestWrapper.setCallback(new JsonEntityParser<StringEntity>() {

            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> keyValues = new ArrayList<>();
                keyValues.add(new KeyValue("mobile", mobile));
                keyValues.add(new KeyValue("mobilePassportId", mobilePassportId));
                keyValues.add(new KeyValue("mobileSgid", mobileSgid));
                return keyValues;
            }


            @Override
            public void onResult(StringEntity entity) {
                super.onResult(entity);

                loginCallback.onSuccess(entity);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                loginCallback.onFailure(e);
                if (e.type == AppException.ErrorType.CANCEL) {

                }
            }

        });
        RequestManager.getInstance().addRequest(requestWrapper.getRequest());
    }

    /**
     * Custom toast views are deprecated from API level 30, hence the version check. The custom
     * view's padding, text size, height and corner radius are all scaled by AutoLayoutScaler, on a
     * black background at 0.7 alpha with a gray stroke of width 1.
     */
    private void showMessage(String msg) {
        // 低于 Android 11 且开启时使用自定义视图的 Toast
        if (toastEnabled && Build.VERSION.SDK_INT < 30) {
            Toast toast = new Toast(activity);
            TextView textView = new TextView(activity) ;
            textView.setText(msg);
            textView.setPadding(AutoLayoutScaler.scaleWidth(60.0f), AutoLayoutScaler.scaleWidth(42.0f),AutoLayoutScaler.scaleWidth(60.0f), AutoLayoutScaler.scaleWidth(42.0f));
            textView.setTextColor(Color.WHITE);
            // The size is given in pixels to match the scaled values used for padding and height.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutScaler.scaleWidth(48.0f));
            textView.setGravity(Gravity.CENTER);
            textView.setHeight(AutoLayoutScaler.scaleWidth(150.0f));
            ViewUtils.setBackground(textView, DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.withAlpha(Color.BLACK, 0.7f), AutoLayoutScaler.scaleWidth(15.0f), 0xFF979797, 1));
            toast.setView(textView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            ToastUtil.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
