/*
 * Runs binding, or replacing, of the account's phone number as a process-wide singleton.
 * startUnionLogin shows a login UI and parses its result into a ThirdPartyUser. It then calls
 * bindMobile for type 1, or replaceBindMobile with the stored phone number otherwise. Each of
 * these posts an encrypted request whose handler, built by createBindCallback, reads the server
 * code. On success it updates the account and calls onBindSuccess. Two codes open a tip activity
 * instead, and one of them arms pendingCallback to resend with confirmation once
 * notifyPendingCallback(true) arrives. Results go to bindListener and to an in-app broadcast that
 * the same instance receives. loginUi is dereferenced on result paths, so startUnionLogin must
 * have run first.
 */
package com.tencent.qqpinyin.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.UnionLoginUiController;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginCallback;
import com.tencent.qqpinyin.account.activity.BindPhoneTipActivity;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.response.ThirdPartyUser;
import com.tencent.qqpinyin.account.util.AccountRequestUtil;
import com.tencent.qqpinyin.account.util.LoginUiHelper;
import com.tencent.qqpinyin.activity.usercenter.BindPhoneActivity;
import com.tencent.qqpinyin.common.api.text.ResponseStrings;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.http.AbstractResponseHandler;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.skinstore.http.StringEntity;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindHelper implements LoginCallback {
    /**
     * Action of the status broadcast that this helper both sends and receives; EXTRA_STATUS
     * carries STATUS_SUCCESS or STATUS_FAIL.
     */
    private static final String ACTION = "com.tencent.qqpinyin.account.Bind";
    private static final String EXTRA_STATUS = "status";
    public static final int STATUS_SUCCESS = 1;
    private static final int STATUS_FAIL = 2;

    /**
     * Created lazily by getInstance, which keeps it to one helper, and so one registered receiver,
     * per process.
     */
    private static AccountBindHelper instance;
    /**
     * Application context, so the long-lived singleton holds no activity and can still start
     * activities and send broadcasts after a screen closes.
     */
    private Context appContext;

    /**
     * Single listener; each bindPhone or setBindListener call replaces the previous one.
     */
    private LoginCallback bindListener;

    public static String bindUrl = AccountRequestUtil.BASE_URL + "/api/user/mobile/bind"; // 绑定
    public static String replaceBindUrl = AccountRequestUtil.BASE_URL + "/api/user/mobile/replace_bind";
    /**
     * Set by startUnionLogin. onBindSuccess, the login failure callback and any non-zero server
     * code all call into it.
     */
    UnionLoginUiController loginUi;

    /**
     * Holds at most one pending retry: set when the server answers 30020, consumed by
     * notifyPendingCallback.
     */
    BindCallback pendingCallback;

    /**
     * Status values other than success and fail are ignored. onBindSuccess and onBindFail call
     * bindListener directly and also broadcast, so a set listener is notified once there and once
     * more here.
     */
    private BroadcastReceiver bindStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bindListener == null) {
                return;
            }
            int status = intent.getIntExtra(EXTRA_STATUS, 0);
            if (status == STATUS_SUCCESS) {
                bindListener.onBindSuccess();
            } else if (status == STATUS_FAIL) {
                bindListener.onBindFail(-1, "");
            }
        }
    };

    /**
     * Double-checked locking; whichever context arrives first supplies the application context for
     * the life of the process.
     */
    public static AccountBindHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountBindHelper.class) {
                if (instance == null) {
                    instance = new AccountBindHelper(context);
                }
            }
        }
        return instance;
    }

    private AccountBindHelper(Context context) {
        appContext = context.getApplicationContext();
        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts, which matches the package set
        // in broadcastStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(bindStatusReceiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(bindStatusReceiver, new IntentFilter(ACTION));
        }
    }

    public void setBindListener(LoginCallback bindListener) {
        this.bindListener = bindListener;
    }

    /**
     * The type is forwarded as the BIND_TYPE extra. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context.
     */
    public void bindPhone(int type, LoginCallback bindListener) {
        setBindListener(bindListener);
        Intent intent = new Intent(appContext, BindPhoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BIND_TYPE", type);
        appContext.startActivity(intent);
    }

    /**
     * Type 1 binds the phone number from the login result; any other value replaces the currently
     * stored number with it.
     */
    public void startUnionLogin(int type) {
        loginUi = LoginUiHelper.createLoginUi(appContext, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // The last login type is added to the JSON before it is parsed; if put throws,
                    // parsing goes ahead without it.
                    object.put("type", PreferenceUtil.getLastLoginType(appContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ThirdPartyUser data = ThirdPartyUser.fromJson(object.toString());
                if (type == 1) {
                    bindMobile(data.getMobile(), data.getUserId(), data.getSgid(), true);
                } else {

                    replaceBindMobile(AccountApi.Holder.getInstance(appContext).getPhoneNumber(), data.getMobile(), data.getUserId(), data.getSgid(), true);
                }
            }

            @Override
            public void onFail(int i, String s) {
                // The login SDK's code and message are reported as a bind failure, then the login
                // UI is closed.
                onBindFail(i, s);
                loginUi.hideLoginUi();
            }
        });
    }

    /**
     * One-shot: the callback is cleared after it runs, so a false result also discards the retry,
     * and a second call does nothing.
     */
    public void notifyPendingCallback(boolean success) {
        if (pendingCallback != null) {
            pendingCallback.onResult(success);
            pendingCallback = null;
        }
    }

    @Override
    public void onBindSuccess() {
        if (bindListener != null) {
            bindListener.onBindSuccess();
        }
        showToast("绑定手机号成功");
        loginUi.hideLoginUi();
        broadcastStatus(STATUS_SUCCESS);
    }

    @Override
    public void onBindFail(int code, String errMsg) {
        if (bindListener != null) {
            bindListener.onBindFail(code, errMsg);
        }
        // Code -1 shows no toast; every other code shows errMsg followed by the code, for example
        // "tip(-4)" for a network error.
        if (code != -1) {
            showToast(errMsg + "(" + code + ")");
        }
        broadcastStatus(STATUS_FAIL);
    }

    /**
     * setPackage keeps delivery inside this app, where bindStatusReceiver picks it up.
     */
    public void broadcastStatus(int status) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(EXTRA_STATUS, status);
        appContext.sendBroadcast(intent);
    }

    public void bindMobile(final String phoneNum, final String phonePassportId, final String phoneSgid, boolean validate) {
        // A bind request still queued under the bindUrl tag is cancelled first, so only the newest
        // bind reaches its handler.
        if (RequestManager.getInstance().hasTag((bindUrl))) {
            RequestManager.getInstance().cancelByTag((bindUrl));
        }

        // With no network the method returns without notifying a listener or broadcasting a
        // failure.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }
        final int type = 1;

        List<KeyValue> paramList = new ArrayList<KeyValue>();
        KeyValue phoneParam = new KeyValue();
        phoneParam.setKey("mobile");
        phoneParam.setValue(phoneNum);
        paramList.add(phoneParam);

        KeyValue mobileSgidParam = new KeyValue();
        mobileSgidParam.setKey("mobileSgid");
        mobileSgidParam.setValue(phoneSgid);
        paramList.add(mobileSgidParam);


        KeyValue boundParam = new KeyValue();
        // confirm is 0 when validate is true and 1 when it is false. The first attempt from
        // startUnionLogin sends 0, and the retry armed on code 30020 sends 1.
        int validateVaue = validate ? 0 : 1;
        boundParam.setKey("confirm");
        boundParam.setValue(validateVaue);
        paramList.add(boundParam);

        KeyValue mobileUserParam = new KeyValue();
        mobileUserParam.setKey("mobilePassportId");
        mobileUserParam.setValue(phonePassportId);
        paramList.add(mobileUserParam);


        RequestWrapper<StringEntity> requestWrapper = new RequestWrapper<StringEntity>(appContext, bindUrl, paramList, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        requestWrapper.setCacheEnabled(true);
        // Type 1 with no old phone makes the handler store phoneNum as the new number on success.
        requestWrapper.setCallback(createBindCallback(type, null, phoneNum, phonePassportId, phoneSgid));
        requestWrapper.setSilent(true);
        RequestManager.getInstance().addRequest(requestWrapper.getRequest());
    }

    /**
     * Unlike bindMobile, this neither cancels an earlier request nor checks the network. mobile
     * carries the old number, and the new-number fields carry the login result.
     */
    public void replaceBindMobile(String oldPhone, String newPhone, String phonePassportId, String phoneSgid, boolean validate) {
        final int type = 2;
        List<KeyValue> paramList = new ArrayList<KeyValue>();
        KeyValue phoneParam = new KeyValue();
        phoneParam.setKey("mobile");
        phoneParam.setValue(oldPhone);
        paramList.add(phoneParam);

        KeyValue userParam = new KeyValue();
        userParam.setKey("newMobilePassportId");
        userParam.setValue(phonePassportId);
        paramList.add(userParam);

        KeyValue mobileParam = new KeyValue();
        mobileParam.setKey("newMobile");
        mobileParam.setValue(newPhone);
        paramList.add(mobileParam);

        KeyValue validateParam = new KeyValue();
        // Same confirm mapping as bindMobile: validate true sends 0, false sends 1.
        int validateVaue = validate ? 0 : 1;
        validateParam.setKey("confirm");
        validateParam.setValue(validateVaue);
        paramList.add(validateParam);

        KeyValue mobileSgidParam = new KeyValue();
        mobileSgidParam.setKey("newMobileSgid");
        mobileSgidParam.setValue(phoneSgid);
        paramList.add(mobileSgidParam);

        RequestWrapper<StringEntity> requestWrapper = new RequestWrapper<StringEntity>(appContext, replaceBindUrl, paramList, Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY);
        requestWrapper.setCacheEnabled(true);
        requestWrapper.setCallback(createBindCallback(type, oldPhone, newPhone, phonePassportId, phoneSgid));
        requestWrapper.setSilent(true);
        RequestManager.getInstance().addRequest(requestWrapper.getRequest());
    }

    /**
     * The arguments are captured so that a confirmed retry can resend the same request; newPhone
     * is the number saved on success.
     */
    private AbstractResponseHandler<StringEntity> createBindCallback(final int type, final String oldPhone, final String newPhone, final String phonePassportId, final String phoneSgid) {
        return new AbstractResponseHandler<StringEntity>() {
            @Override
            public void onResult(StringEntity entity) {
                handleEntity(entity);
            }

            @Override
            public void onError(AppException exception) {
                // Transport errors become code -4 with a network error string, which onBindFail
                // shows as a toast.
                String tip = appContext.getString(R.string.account_exp_search_net_error);
                AccountBindHelper.getInstance(appContext).onBindFail(-4, tip);
            }

            @Override
            protected StringEntity parseString(String object) throws AppException {
                StringEntity result = new StringEntity();
                try {
                    // A parse error is only logged; the entity is returned as readFromJson left
                    // it, and handleEntity reports a missing json as -3.
                    result.readFromJson(new JSONObject(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            public void handleEntity(StringEntity entity) {
                if (entity.json == null) {
                    AccountBindHelper.getInstance(appContext).onBindFail(-3, "返回数据为空");
                    return;
                }

                try {
                    // Code 0 means success. A missing code, msg or data key throws JSONException,
                    // which ends in the -3 failure below.
                    int status = entity.json.getInt("code");
                    String msg = ResponseStrings.normalize(entity.json.getString("msg"));
                    if (status != 0) {
                        // Every non-zero code restores the login UI. Codes 30003 and 30020 then
                        // open a tip activity without calling onBindFail, so listeners get no
                        // result on those paths.
                        loginUi.resumeLoginUi();
                        if (status == 30003) {
                            String data = ResponseStrings.normalize(entity.json.getString("data"));
                            startBindTip(String.format(appContext.getString(R.string.account_bind_error_30003), data));
                        } else if (status == 30020) {
                            startBindErrorTip(msg);
                            // The retry resends with validate false, so confirm becomes 1; it runs
                            // only when notifyPendingCallback(true) is called.
                            pendingCallback = new BindCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        if (type == 1) {
                                            bindMobile(newPhone, phonePassportId, phoneSgid, false);
                                        } else {
                                            replaceBindMobile(oldPhone, newPhone, phonePassportId, phoneSgid, false);
                                        }
                                    }
                                }
                            };
                        } else {
                            AccountBindHelper.getInstance(appContext).onBindFail(status, msg);
                        }
                    } else {
                        if (type == 2) { //换绑成功
                            // Only a successful replacement, type 2, logs this pingback event.
                            PingbackLogger.getInstance(appContext).log("b808");
                        }
                        String data = entity.json.getString("data");
                        // The origin user id from data is stored first; the phone user and user
                        // info are refreshed only if the stored value then differs from data.
                        AccountManager.getInstance(appContext).setOriginUserId(data);
                        if (!AccountManager.getInstance(appContext).getAccountInfo().getOriginUserId().equals(data)) {
                            LoginManager.getInstance(appContext).refreshPhoneUser();
                            LoginManager.getInstance(appContext).refreshUserInfoAsync();
                        }
                        // The new number is saved before onBindSuccess, so listeners notified
                        // there read the updated phone.
                        AccountManager.getInstance(appContext).updateMobile(newPhone);
                        AccountBindHelper.getInstance(appContext).onBindSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AccountBindHelper.getInstance(appContext).onBindFail(-3, "json解析失败");
                }
            }
        };
    }


    public void showToast(CharSequence text) {
        // Short toast in the login toast layout, centered on screen.
        Toast tt = ToastUtil.makeToast(appContext, text, Toast.LENGTH_SHORT, R.layout.toast_user_login_new);
        tt.setGravity(Gravity.CENTER, 0, 0);
        tt.show();
    }


    /**
     * dialogType 0 is used for code 30003, and startBindErrorTip below uses 1 for code 30020;
     * NEW_TASK is needed because both start from the application context.
     */
    private void startBindTip(String msg) {
        Intent intent = new Intent(appContext, BindPhoneTipActivity.class);
        intent.putExtra("dialogType", 0);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    private void startBindErrorTip(String msg) {
        Intent intent = new Intent(appContext, BindPhoneTipActivity.class);
        intent.putExtra("dialogType", 1);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Type of pendingCallback; success is the value passed to notifyPendingCallback.
     */
    interface BindCallback {
        void onResult(boolean success);
    }

}
