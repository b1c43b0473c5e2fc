/*
 * Coordinates account login for the whole app through one shared instance. It opens login screens
 * through a LoginUiHelper built on first use, and turns the helper's success JSON into a stored
 * passport. Then, on a TaskExecutor thread, it fetches the user profile and Sogou data before
 * reporting the outcome. Results travel as a package-scoped LOGIN_ACTION broadcast posted on the
 * main thread; the receiver registered in the constructor hands them to the waiting listeners and
 * then clears them, so each listener hears one result at most. A second broadcast under another
 * action reports the state to the rest of the app: 1 success, 0 failure, 2 logout.
 */
package com.tencent.qqpinyin.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.UnionLoginUiController;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.api.LoginParams;
import com.tencent.qqpinyin.account.activity.UserCenterLoginActivity;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.response.AccountInfoResponse;
import com.tencent.qqpinyin.account.response.IntervalResponse;
import com.tencent.qqpinyin.account.response.ThirdPartyUser;
import com.tencent.qqpinyin.account.response.UserProfileResponse;
import com.tencent.qqpinyin.account.util.AccountApi;
import com.tencent.qqpinyin.account.util.AccountTypeStore;
import com.tencent.qqpinyin.account.util.LoginUiHelper;
import com.tencent.qqpinyin.app.api.words.count.WordsCountManager;
import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.RawStringParser;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LoginCallback;
import com.tencent.qqpinyin.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的用户管理类
 */
public class LoginManager {
    private static final String TAG = "b";
    /**
     * Build.VERSION_CODES.TIRAMISU
     */
    private static final int SDK_TIRAMISU = 33;
    /**
     * Context.RECEIVER_NOT_EXPORTED
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile LoginManager sInstance = null;
    /**
     * Built once by getLoginHelper; logout calls its clear but keeps the reference, so later
     * logins reuse the same helper.
     */
    private volatile LoginUiHelper loginHelper;// 登录页面帮助类
    /**
     * Linked login UI taken from the helper in init; the receivers and result paths hide it
     * through this reference and skip that step while it is null.
     */
    private UnionLoginUiController unionLoginUi;
    /**
     * Set by init; its CloseManually flag decides whether a finished login hides the linked UI.
     */
    private LoginParams loginParams;
    /**
     * Weak so the process-wide singleton does not keep a finished login screen from being
     * collected; set by create.
     */
    private WeakReference<Activity> loginActivity;
    /**
     * Listeners waiting for the next result. Both dispatch paths empty the set after notifying, so
     * each is called once at most, and adding the same listener twice registers it once.
     */
    private HashSet<LoginListener> listeners = new HashSet<>();

    private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only login-state intents pass; postLoginSuccess and postLoginError send them with
            // this app's package.
            if ("com.tencent.qqpinyin.account.LOGIN_ACTION".equals(intent.getAction())) {
                // A missing state extra reads as -1 and, like any value other than 0 or 1, is
                // ignored; a missing code also reads as -1.
                int state = intent.getIntExtra("QQ_USER_LOGIN_STATE", -1);
                if (state == 1) {
                    onLoginSuccess();
                } else if (state == 0) {
                    int errorState = intent.getIntExtra("code", -1);
                    String errorMsg = intent.getStringExtra("msg");
                    onLoginError(errorState, errorMsg);
                }
            }
        }
    };

    /**
     * 联动登录：收到广播后隐藏登录界面
     */
    BroadcastReceiver hideLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing extra counts as false, so only an explicit hideLoginUi of true closes the
            // linked UI.
            boolean hideLoginUi = intent.getBooleanExtra("hideLoginUi", false);
            if (hideLoginUi) {
                if (unionLoginUi != null) {
                    unionLoginUi.hideLoginUi();
                }
            }
        }
    };

    private Context context;

    private Handler mainHandler;

    /**
     * 非外部调用，单例
     */
    private LoginManager(Context context) {
        // Keeps the application context, because the singleton outlives any activity passed here.
        this.context = context.getApplicationContext();
        IntentFilter loginFilter = new IntentFilter("com.tencent.qqpinyin.account.LOGIN_ACTION");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; earlier releases use the plain call.
        if (Build.VERSION.SDK_INT >= SDK_TIRAMISU) {
            this.context.registerReceiver(loginStateReceiver, loginFilter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(loginStateReceiver, loginFilter);
        }
        // Result broadcasts are posted through this handler because results are often produced on
        // TaskExecutor threads.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * 单例模式获取对象
     */
    public static LoginManager getInstance(Context context) {
        // Double-checked locking: the context of the first call decides the application context
        // kept, and later arguments are ignored.
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加登录侦听
     */
    public void addListener(LoginListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 清除登录侦听
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 登录成功直接调用此方法
     */
    public void onLoginSuccess() {
        // Notifies the listeners at once on the caller's thread, without the broadcasts that
        // postLoginSuccess sends.
        dispatchLoginSuccess();
    }

    /**
     * 登录失败直接调用此方法
     */
    public void onLoginError(int state, String errorMsg) {
        dispatchLoginError(state, errorMsg);
    }

    /**
     * Sends two broadcasts from the main thread: the package-scoped LOGIN_ACTION, which comes back
     * to loginStateReceiver and through it to the listeners, and the state broadcast with value 1.
     */
    public void postLoginSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.tencent.qqpinyin.account.LOGIN_ACTION");
                intent.setPackage(context.getPackageName());
                intent.putExtra("QQ_USER_LOGIN_STATE", 1);
                context.sendBroadcast(intent);
                sendLoginStateBroadcast(context, 1);
            }
        });
    }

    /**
     * Calls each waiting listener, then empties the set so that a later result does not reach them
     * again.
     */
    private void dispatchLoginSuccess() {
        Iterator<LoginListener> it = listeners.iterator();
        while (it.hasNext()) {
            LoginListener listener = it.next();
            if (listener != null) {
                listener.handleLoginSuccess();
            }
        }
        clearListeners();
    }

    /**
     * Same path as postLoginSuccess with state 0; the code and message travel in the code and msg
     * extras, which loginStateReceiver reads back.
     */
    public void postLoginError(final int state, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.tencent.qqpinyin.account.LOGIN_ACTION");
                intent.setPackage(context.getPackageName());
                intent.putExtra("QQ_USER_LOGIN_STATE", 0);
                intent.putExtra("code", state);
                intent.putExtra("msg", errorMsg);
                context.sendBroadcast(intent);
                sendLoginStateBroadcast(context, 0);
            }
        });
    }

    private void dispatchLoginError(int state, String errorMsg) {
        Iterator<LoginListener> it = listeners.iterator();
        while (it.hasNext()) {
            LoginListener listener = it.next();
            if (listener != null) {
                listener.handleLoginError(state, errorMsg);
            }
        }
        clearListeners();
    }

    /**
     * Reports the state under a separate action: 1 success, 0 failure, 2 logout. Unlike
     * LOGIN_ACTION, this intent has no package set.
     */
    private void sendLoginStateBroadcast(Context context, int state) {
        Intent intentt = new Intent("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
        intentt.putExtra("QQ_USER_LOGIN_STATE", state);
        context.sendBroadcast(intentt);
    }

    /**
     * 退出,清除用户登录数据
     */
    public void logout() {
        // Reads the user id and login type before clearAccountInfo below empties the account; the
        // cache deletion itself runs later on a TaskExecutor thread.
        persistUserAsync(AccountManager.getInstance(context).getAccountInfo().getSogouId(), AccountManager.getInstance
                (context).getAccountInfo().getLoginType());
        // 清空AccountInfo
        AccountManager.getInstance(context).clearAccountInfo();
        if (loginHelper != null)
            loginHelper.clear();
        // State 0 marks the user as signed out, the same value that failed logins store.
        new AccountTypeStore(context).setLoginState(0);
        sendLoginStateBroadcast(context, 2);// 通知QQ用户退出
    }

    /**
     * 在后台线程处理该账号的本地数据
     */
    private void persistUserAsync(final String userId, final int loginType) {
        // Returns at once; the deletion of this user's cached data for the given login type
        // finishes later.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                AccountApi.deleteUserCache(context, userId, loginType);
            }
        });
    }

    /**
     * 初始化登录参数与联动登录界面
     */
    public void init(Activity activity, LoginParams params) {
        // Needed before any result is handled, since the success and failure paths read
        // loginParams whenever unionLoginUi is set.
        loginParams = params;
        // The first call builds the helper with this activity and registers hideLoginReceiver.
        unionLoginUi = getLoginHelper(activity).getUnionLoginUi();// 联动登录用
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /**
     * The manager for a login screen: login(int) starts its logins from that activity.
     */
    public static LoginManager create(Activity activity) {
        // Returns the shared singleton, so a second create replaces the activity an earlier screen
        // stored.
        LoginManager manager = getInstance(activity);
        manager.loginActivity = new WeakReference<Activity>(activity);
        return manager;
    }

    /**
     * Makes listener the only one told of the next login result.
     */
    public void setLoginListener(LoginListener listener) {
        clearListeners();
        addListener(listener);
    }

    /**
     * One of the listeners waiting for a login result, or null.
     */
    public LoginListener getLoginListener() {
        Iterator<LoginListener> it = listeners.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /**
     * Makes callback the only one told of the next login result; it hears the code of a failure.
     */
    public void setLoginCallback(final LoginCallback callback) {
        setLoginListener(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                callback.handleLoginSuccess();
            }

            @Override
            public void handleLoginError(int errorCode, String errorMsg) {
                callback.handleLoginError(errorCode);
            }
        });
    }

    /**
     * Opens the login screen.
     */
    public void login() {
        openLoginActivity();
    }

    /**
     * Starts a login of the given type from the activity passed to create; does nothing once that
     * activity is gone.
     */
    public void login(int loginType) {
        Activity activity = loginActivity != null ? loginActivity.get() : null;
        if (activity != null) {
            getLoginHelper(activity).login(loginType, activity);
        }
    }

    /**
     * Signs in with the SMS code sent to phoneNumber; checkCode and timestamp answer a captcha.
     */
    public void loginByPhone(String phoneNumber, String smsCode, String checkCode, String timestamp) {
        // Passes the application context, so if no helper exists yet it is created with that
        // context rather than with an activity.
        getLoginHelper(context).loginByPhone(phoneNumber, smsCode, checkCode, timestamp);
    }

    /**
     * The login screen hands on the results of activities started for a login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the helper; if none was built yet, one is created here with the application
        // context.
        getLoginHelper(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用户登录界面的显示
     */
    public void login(int loginType, Activity activity, final LoginListener loginListener) {
        // Adds rather than replaces, unlike setLoginListener, so listeners already waiting also
        // hear this result.
        if (loginListener != null) {
            listeners.add(loginListener);
        }
        getLoginHelper(activity).login(loginType, activity);
    }

    /**
     * Codes -13, -14 and -15 become the network-failure tip with the code between hashes; for
     * example, -14 gives the tip followed by #-14#. Any other code returns errorMessage unchanged,
     * null included.
     */
    private String mapErrorMessage(int errorCode, String errorMessage) {
        String tip = errorMessage;
        switch (errorCode) {
            case -15:
            case -14:
            case -13:
                tip = "网络连接失败，请检查后再登录" + "#" + errorCode + "#";
                break;
            default:
                break;
        }
        return tip;
    }

    private LoginUiHelper getLoginHelper(Context context) {
        // Checked twice under this instance's lock, so hideLoginReceiver is registered once and
        // only one helper is built; the helper keeps the context of the first call.
        if (loginHelper == null) {
            synchronized (this) {
                if (loginHelper == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.tencent.qqpinyin.loginAction");
                    if (Build.VERSION.SDK_INT >= SDK_TIRAMISU) {
                        // Registered on the application context so that it stays valid after the
                        // activity that triggered creation is gone.
                        context.getApplicationContext().registerReceiver(hideLoginReceiver, filter,
                                FLAG_RECEIVER_NOT_EXPORTED);
                    } else {
                        context.getApplicationContext().registerReceiver(hideLoginReceiver, filter);
                    }
                    loginHelper = new LoginUiHelper(context, new IResponseUIListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // Tags the result with the last login type recorded by the
                                // passport SDK before it is parsed; a failed put is only printed,
                                // and parsing goes on without the tag.
                                jsonObject.put("type", PreferenceUtil.getLastLoginType(context));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handleLoginResult(jsonObject);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // Code -1 gets no toast; any other failure shows the message with its
                            // code, for example msg(-14).
                            if (errorCode != -1) {
                                showToast(errorMsg + "(" + errorCode + ")");
                            }
                            // Listeners get the mapped message, not the raw one shown in the
                            // toast.
                            String message = mapErrorMessage(errorCode, errorMsg);
                            postLoginError(errorCode, message);
                            // Hides the linked UI unless the caller chose to close it manually;
                            // the same rule ends every outcome of handleLoginResult.
                            if (unionLoginUi != null && !loginParams.isCloseManually())
                                unionLoginUi.hideLoginUi();
                        }
                    });
                }
            }
        }
        return loginHelper;
    }

    /**
     * 打开用户中心登录界面
     */
    public void openLoginActivity() {
        // Passes the application context, which the NEW_TASK flag set in openUserCenter allows for
        // starting an activity.
        openUserCenter(context, null);
    }

    /**
     * 打开个人中心
     */
    public void openUserCenter(Context activityContext, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activityContext, UserCenterLoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP together with
        // SINGLE_TOP brings an existing instance forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activityContext.startActivity(intent);
    }

    /**
     * 平台信息处理
     */
    public void refreshUserInfoAsync() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                syncSogouData();
            }
        });
    }

    /**
     * 请求并保存搜狗账号数据
     */
    public boolean syncSogouData() {
        // Runs the request on the calling thread and reports whether the response was saved;
        // refreshUserInfoAsync and handleLoginResult call it from TaskExecutor threads.
        String info = AccountApi.fetchCwInfo(context, new RawStringParser());
        return saveSogouData(info);
    }

    /**
     * 处理登录成功的通信,解析数据，控制登录页面显示与广播
     */
    public void handleLoginResult(JSONObject jsonObject) {
        // Parsing also records the login state and stores the passport, so both already hold the
        // new account when the profile request below runs.
        ThirdPartyUser user = parseLoginResult(jsonObject);
        if (user == null) {
            // Code 32 reports a passport result that could not be parsed.
            postLoginError(32, "获取用户数据失败");
            if (unionLoginUi != null && !loginParams.isCloseManually())
                unionLoginUi.hideLoginUi();
            return;
        }
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String profile = AccountApi.getUserProfile(context, "");
                // No profile (the request failed) clears the account, so no half-finished login
                // remains, and reports 80001.
                UserProfileResponse rsp = TextUtils.isEmpty(profile) ? null : UserProfileResponse.fromJson(profile);
                if (rsp == null) {
                    AccountManager.getInstance(context).clearAccountInfo();// 清除用户信息
                    new AccountTypeStore(context).setLoginState(0);
                    postLoginError(80001, "无法获取服务端数据");
                } else if (rsp.getCode() == 0) {
                    AccountManager.getInstance(context).updateQqUser(profile);// 保存body数据
                    // Stored as UserManager.saveUser does, for the screens and syncs that read
                    // the user from the "UserInfo" setting.
                    SettingsManager.getInstance().setUserInfo(UserManager.getInstance().getCurrentUser());
                    // The portrait and the Sogou data are fetched before success is posted; the
                    // sync's result is ignored, so a failed Sogou sync still ends in success.
                    downloadPortrait();// 下载用户头像
                    syncSogouData();// 同步搜狗账号数据
                    postLoginSuccess();
                } else {
                    AccountManager.getInstance(context).clearAccountInfo();// 清除用户信息
                    new AccountTypeStore(context).setLoginState(0);
                    // Any other non-zero server code is passed on with the server's message.
                    postLoginError(rsp.getCode(), rsp.getMsg());
                }
                // Runs after every outcome of the task, success or failure.
                if (unionLoginUi != null && !loginParams.isCloseManually())
                    unionLoginUi.hideLoginUi();
            }
        });
    }

    public void downloadPortrait() {
        // A fixed path, so each download replaces the previous portrait file.
        String bitmapPath = FileUtils.getAppDataDir(context) + "/resource/user_face.bmp";
        // 下载用户头像到本地
        String figureUrl = AccountManager.getInstance(context).getAccountInfo().getPortraitUrl();
        // With no portrait URL nothing is downloaded, and any earlier file stays.
        if (!TextUtils.isEmpty(figureUrl))
            AccountApi.downloadImage(context, figureUrl, bitmapPath);
    }

    /**
     * 手机用户刷新信息
     */
    public boolean refreshPhoneUser() {
        // Runs synchronously; the profile is requested for the stored phone number.
        String phoneNum = AccountManager.getInstance(context).getAccountInfo().getPhoneNumber();
        String userProfileJsonStr = AccountApi.getUserProfile(context, phoneNum);

        if (!TextUtils.isEmpty(userProfileJsonStr)) {
            UserProfileResponse rsp = UserProfileResponse.fromJson(userProfileJsonStr);
            if (rsp != null && rsp.getCode() == 0) {
                UserProfileResponse.UserProfile data = rsp.getData();
                // Read before updateQqUser replaces the stored account, so the old URL can be
                // compared with the new one.
                String currentFigUrl = AccountManager.getInstance(context).getAccountInfo().getPortraitUrl();
                AccountManager.getInstance(context).updateQqUser(userProfileJsonStr);// 保存数据
                // Downloads again when there was no URL before or when it changed; the same URL
                // skips the download.
                if (currentFigUrl == null || !currentFigUrl.equals(data.getFigureUrl())) {
                    downloadPortrait();
                }
                // True whenever the server answered with code 0, whether or not a download
                // happened.
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the word counts synchronously. Code 0 stores today's count locally as a string and
     * returns the server's interval in seconds; any other outcome returns 0.
     */
    public long syncCommitWords() {
        String wordInfo = AccountApi.uploadWordsInfo(context, new RawStringParser());
        if (!TextUtils.isEmpty(wordInfo)) {
            IntervalResponse d = JsonUtils.fromJsonOrNew(wordInfo, IntervalResponse.class);
            if (d.getCode() == 0) {
                long interval = d.getRequestIntervalSeconds();
                AccountManager.getInstance(context).updateWordsLocal("" + WordsCountManager.getInstance(context)
                        .getToadayWordsCount());
                return interval;
            }
        }
        return 0L;
    }

    private boolean saveSogouData(String info) {
        // Empty or null text counts as a failed fetch.
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        AccountInfoResponse rsp = JsonUtils.fromJsonOrNew(info, AccountInfoResponse.class);
        if (rsp != null && rsp.getCode() == 0) {
            // Stores the raw response text, not the parsed object.
            AccountManager.getInstance(context).updateExtData(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 联动登录返回数据解析
     */
    public ThirdPartyUser parseLoginResult(JSONObject jsonObject) {
        try {
            // Any exception while parsing or storing yields null, which handleLoginResult reports
            // as error 32.
            ThirdPartyUser thirdPartyUser = ThirdPartyUser.fromJson(jsonObject.toString());
            // Platforms 2, 5 and 4 each log their own pingback event; every other platform logs
            // one shared event.
            if (thirdPartyUser.getPlatform() == 2) {
                PingbackLogger.getInstance(context).log("b589");
            } else if (thirdPartyUser.getPlatform() == 5) {
                PingbackLogger.getInstance(context).log("b593");
            } else if (thirdPartyUser.getPlatform() == 4) {
                PingbackLogger.getInstance(context).log("b591");
            } else {
                PingbackLogger.getInstance(context).log("b601");
            }
            // Stores the user's login type as the login state before the profile is fetched;
            // handleLoginResult resets it to 0 if that step fails.
            new AccountTypeStore(context).setLoginState(thirdPartyUser.getLoginType());
            AccountManager.getInstance(context).updatePassport(jsonObject.toString(), thirdPartyUser.getPlatform
                    ());

            return thirdPartyUser;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 控制登录显示Toast
     */
    public void showToast(CharSequence tt) {
        // Duration 0 is Toast.LENGTH_SHORT; the toast uses this module's login layout and shows
        // centred.
        Toast toast = ToastUtil.makeToast(context, tt, 0, R.layout.toast_user_login_new);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
