package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.util.AccountApi;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests of deleting an account: the SMS code to the account's phone (with the captcha the
 * passport server may ask for first), the check of the typed code, which signs in that phone's
 * account, and the deletion of that account. Every result comes back on the main thread through
 * an HttpCallback; with setShowLoading a progress dialog covers each request.
 */
public class AccountDeleteController {

    /** One request's result: onSuccess gets its values (the verified User), onFailure the reason. */
    public interface HttpCallback {
        void onSuccess(Object... objects);

        void onFailure(Object... objects);
    }

    /** The passport answers this code when a captcha has to be typed before a code is sent. */
    private static final int ERROR_NEED_CHECK_CODE = 20257;
    static final String ACCOUNT_CANCEL_URL = AccountApi.BASE_URL + "/api/user/account_cancel";

    private final Activity activity;
    private boolean showLoading;
    private ProgressDialog loadingDialog;
    private String checkCode;
    private String token;

    public AccountDeleteController(Activity activity) {
        this.activity = activity;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /** The captcha answer typed for the last SMS request, or null. */
    public String getCheckCode() {
        return checkCode;
    }

    /** The timestamp of the captcha the last answer belongs to, or null. */
    public String getToken() {
        return token;
    }

    public void showSoftInput(final EditText editText) {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300L);
    }

    /**
     * Sends the SMS code to phoneNumber. When the server asks for a captcha, its picture is shown
     * and the request is sent again with the typed answer.
     */
    public void requestSmsCode(final String phoneNumber, final HttpCallback callback, String checkCode, String token) {
        this.checkCode = checkCode;
        this.token = token;
        showLoading();
        passport().sendSmsCode(phoneNumber, checkCode, token, new IResponseUIListener() {
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                callback.onSuccess(jsonObject);
            }

            public void onFail(int code, String message) {
                hideLoading();
                if (code == ERROR_NEED_CHECK_CODE) {
                    showCheckCode(phoneNumber, callback, Long.toString(System.currentTimeMillis()));
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    callback.onFailure(code, message);
                }
            }
        });
    }

    private void showCheckCode(final String phoneNumber, final HttpCallback callback, final String timestamp) {
        passport().getCheckCode(timestamp, new ImageDownloaderListener() {
            public void onSucc(Object object) {
                if (activity.isFinishing()) {
                    return;
                }
                final Dialog dialog = new Dialog(activity, R.style.accountCustomDialogStyle);
                View view = LayoutInflater.from(activity).inflate(R.layout.user_check_dialog, null);
                final EditText edit = (EditText) view.findViewById(R.id.edit);
                ImageView image = (ImageView) view.findViewById(R.id.img);
                image.setImageDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) object));
                view.findViewById(R.id.right_bt).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestSmsCode(phoneNumber, callback, edit.getText().toString(), timestamp);
                    }
                });
                view.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.onFailure(ERROR_NEED_CHECK_CODE);
                    }
                });
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        showCheckCode(phoneNumber, callback, Long.toString(System.currentTimeMillis()));
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                showSoftInput(edit);
            }

            public void onFail(int code, String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * Checks the SMS code by signing in with it; success hands on the User of that phone's
     * account (user id and sgid), which deleteAccount needs. checkCode and token are the captcha
     * pair the code was sent with; the sign-in takes only the number and the code.
     */
    public void verifySmsCode(final String phoneNumber, String smsCode, String checkCode, String token, final HttpCallback callback) {
        showLoading();
        passport().loginBySmsCode(phoneNumber, smsCode, null, null, new IResponseUIListener() {
            public void onSuccess(JSONObject jsonObject) {
                hideLoading();
                User user = new User();
                user.setUserId(jsonObject.optString("userid"));
                user.setSgid(jsonObject.optString("sgid"));
                user.setPhoneNumber(phoneNumber);
                callback.onSuccess(user);
            }

            public void onFail(int code, String message) {
                hideLoading();
                callback.onFailure(code, message);
            }
        });
    }

    /** Asks the account server to delete the account signed in with this phone. */
    public void deleteAccount(final String phoneNumber, final String passportId, final String sgid, final HttpCallback callback) {
        if (RequestManager.getInstance().hasTag(ACCOUNT_CANCEL_URL)) {
            RequestManager.getInstance().cancelByTag(ACCOUNT_CANCEL_URL);
        }
        showLoading();
        RequestWrapper<StringEntity> request = new RequestWrapper<StringEntity>(activity, ACCOUNT_CANCEL_URL, null,
                Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        request.setCacheEnabled(false);
        request.setTag(ACCOUNT_CANCEL_URL);
        request.setCharset("UTF-8");
        request.setCallback(new JsonEntityParser<StringEntity>() {
            @Override
            public List<KeyValue> getParams() {
                List<KeyValue> params = new ArrayList<KeyValue>();
                params.add(new KeyValue("mobile", phoneNumber));
                params.add(new KeyValue("mobilePassportId", passportId));
                params.add(new KeyValue("mobileSgid", sgid));
                return params;
            }

            @Override
            public void onResult(StringEntity entity) {
                super.onResult(entity);
                hideLoading();
                callback.onSuccess(entity);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                hideLoading();
                callback.onFailure(e);
            }
        });
        RequestManager.getInstance().addRequest(request.getRequest());
    }

    private PassportLoginManager passport() {
        return PassportLoginManager.getInstance(activity, "YOUR_PASSPORT_APP_ID", "YOUR_PASSPORT_APP_KEY");
    }

    private void showLoading() {
        if (showLoading && !activity.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
