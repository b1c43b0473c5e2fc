/*
 * Extends the web host with EventBus subscribers that receive events only between onStart and
 * onStop. ThemeConfig events restyle the bars, ShareInfo and ActionInfo events open share or
 * report dialogs, and PidRequest events open a voice reply dialog. A voice reply first passes
 * login and phone-binding checks. On API 23 to 28 it also needs microphone and storage
 * permissions. While permissions are requested, the request is parked in mJsData so that
 * onRequestPermissionsResult with code 227 can open the dialog once every result is granted.
 */
package com.tencent.qqpinyin.home.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.home.model.EmptyModel;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.home.event.ThemeConfig;
import com.tencent.qqpinyin.home.fragment.ReportPopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogSingleJs;
import com.tencent.qqpinyin.home.fragment.VoiceReplyDialogFragment;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterSchema(value = {"home://CommonWebActivity"})
public class CommonWebActivity  extends AbstractWebActivity {
    // Voice-reply request pending across a permission request. It is set just before requesting,
    // cleared when the dialog opens directly, and read back in onRequestPermissionsResult.
    private PidRequest mJsData;
    // The last share or report dialog shown; onStart dismisses it if it is still visible.
    private BaseDialogFragment mPopupDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registration here is paired with unregistration in onStop, so the subscribers run only
        // while the activity is started and are never registered twice.
        EventBus.getDefault().register(this);

        // A share or report dialog left visible is dismissed when the activity comes back to the
        // foreground.
        if (mPopupDialog != null) {
            if (mPopupDialog.isVisible()) {
                mPopupDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, an EmptyModel is posted for other subscribers; this
        // activity is still registered at that point.
        EventBus.getDefault().post(new EmptyModel());
    }

    // Theme 0 gives a light status-bar font and any other value a dark one. Transparent makes the
    // status bar transparent; otherwise the status bar is padded with the toolbar color. Unlike
    // the host's onCreate, the navigation bar is left unchanged.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigEvent(ThemeConfig event) {
        if (event != null) {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            if (event.getTheme() == 0) {
                immersionBar.statusBarDarkFont(false);
            } else {
                immersionBar.statusBarDarkFont(true);
            }
            if(event.getTransparent()){
                immersionBar.transparentStatusBar();
            }else {
                immersionBar.fitsSystemWindowsInt(true, event.getToolbarColor());
            }
            immersionBar.init();
        }
    }


    // Only requests with a non-empty pid open the dialog.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsReplyVoice(PidRequest jsData) {
        String pid = jsData.getPid();
        if (null != jsData && !TextUtils.isEmpty(pid)) {
            showVoiceReplyDialog(jsData);
        }
    }

    private void showVoiceReplyDialog(PidRequest jsData) {
        // If either check fails, control passes to the interceptor, which calls this method again
        // after login and binding succeed.
        if (!checkIsLogin() || !checkIsBindPhone()) {
            LoginBindPhoneInterceptor(jsData);
        } else {
            try {
                // Runtime permissions are checked only from API 23 (M) up to but excluding 29 (Q).
                // Outside that range the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO) ||
                            !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean hasRecord = PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO);
                        boolean hasStorage = PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (hasRecord && hasStorage) {
                            return;
                        }

                        String[] strings;
                        String title_desc;
                        String hint_desc;

                        // Each branch requests only the missing permissions, with matching
                        // rationale text: storage alone, microphone alone, or both together.
                        if (hasRecord && !hasStorage) {
                            strings = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            title_desc = "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。";
                            hint_desc = "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。";
                        } else if (!hasRecord && hasStorage) {
                            strings = new String[]{Manifest.permission.RECORD_AUDIO};
                            title_desc = "用于录制音频进行语音输入、语音变声。";
                            hint_desc = "请在设置-应用-QQ输入法中开启“麦克风”权限。";
                        } else {
                            strings = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            title_desc = "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用；用于录制音频进行语音输入、语音变声。。";
                            hint_desc = "请在设置-应用-QQ输入法中开启“麦克风”和“存储”权限，以正常使用相关功能。";
                        }

                        // Stashed before requesting so that the permission result can open the
                        // dialog for this pid.
                        mJsData = jsData;
                        // Both strategies use "permission request" as their title. The fallback
                        // strategy carries the purpose text, and the activity strategy carries the
                        // settings hint.
                        PermissionManager.from(AppContext.getAppContext()).
                                request(strings).
                                setFallbackStrategy(new DelegatingStrategy("权限申请", title_desc)).
                                setStrategy(new ActivityStrategy("权限申请", hint_desc)).
                                execute();
                        return;
                    }
                }
                // On the direct path, any stale pending request is cleared so that a later
                // permission result cannot reopen it.
                mJsData = null;
                voiceReplyDialog(jsData);

            } catch (Exception e) {
                // An exception from the checks or from opening the dialog is printed and
                // swallowed, and no dialog appears.
                e.printStackTrace();
            }
        }

    }

    /*
     * 显示语音回复弹窗
     * */
    public void voiceReplyDialog(PidRequest jsData) {
        // Null arrives when a permission result comes in with no request pending.
        if (jsData == null) {
            return;
        }
        // 检测是否被拉黑了
        boolean isNoBlack = isNotInBlackList();
        // When blocked, the toast has already been shown inside the check and no dialog opens.
        if (!isNoBlack) {
            return;
        }
        Bundle bundle = new Bundle();
        // The pid is passed as the "replyPID" argument, and the request object itself becomes the
        // dialog's listener.
        bundle.putString("replyPID", jsData.getPid());
        VoiceReplyDialogFragment mWebVoiceReplyDialog = (VoiceReplyDialogFragment)
                VoiceReplyDialogFragment.instantiate(this, VoiceReplyDialogFragment.class.getName(), bundle);
        mWebVoiceReplyDialog.setListener(jsData);
        mWebVoiceReplyDialog.show(getSupportFragmentManager(), "dialog");
    }

    /*
     * 检测是否登录
     * */
    private boolean checkIsLogin() {
        // The login state is asked of RemoteServiceProxy on every call; nothing is cached here.
        return RemoteServiceProxy.getInstance(this).isLogin();
    }

    /*
     * 检测绑定状态
     * */
    private boolean checkIsBindPhone() {
        return RemoteServiceProxy.getInstance(this).isBindPhone();
    }

    // 黑名单检测
    private boolean isNotInBlackList() {
        // If PostManager reports isSuccess as true, its message is toasted for a long duration and
        // the reply is refused. Any false result lets the reply proceed.
        boolean isSuccess = PostManager.getInstance().isSuccess();
        if (isSuccess) {
            String message = PostManager.getInstance().getMessage();
            Toast toast = ToastUtil.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * 分享
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(final ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        // Target 1 opens the report dialog with the topic. Target 2 does the same after forcing
        // the action to 0. Otherwise, action 1 or 2 opens SharePopupDialogJs, and any other action
        // opens SharePopupDialogSingleJs. For example, target 0 with action 2 opens
        // SharePopupDialogJs.
        if (shareInfo.getTarget() == 1) {
            mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
            ((ReportPopupDialogJs) mPopupDialog).setTopic(shareInfo);
        } else if (shareInfo.getTarget() == 2) {
            mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
            // The action is reset before setTopic, so the report dialog always receives 0 for
            // target 2.
            shareInfo.setAction(0);
            ((ReportPopupDialogJs) mPopupDialog).setTopic(shareInfo);
        } else if (shareInfo.getAction() == 1 || shareInfo.getAction() == 2) {
            mPopupDialog = (SharePopupDialogJs) SharePopupDialogJs.instantiate(this, SharePopupDialogJs.class.getName(), new Bundle());
            ((SharePopupDialogJs) mPopupDialog).setShareInfo(shareInfo);
        } else {
            mPopupDialog = (SharePopupDialogSingleJs) SharePopupDialogSingleJs.instantiate(this, SharePopupDialogSingleJs.class.getName(), new Bundle());
            ((SharePopupDialogSingleJs) mPopupDialog).setShareInfo(shareInfo);
        }
        // Every dialog uses the tag "dialog", shared with the voice reply dialog. It is kept in
        // mPopupDialog for the dismissal in onStart.
        mPopupDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ActionInfo actionInfo) {
        if (actionInfo == null) {
            return;
        }
        // Every ActionInfo opens the report dialog with the action data set as its dynamic.
        mPopupDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this, ReportPopupDialogJs.class.getName(), null);
        ((ReportPopupDialogJs) mPopupDialog).setDynamic(actionInfo);
        mPopupDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void LoginBindPhoneInterceptor(PidRequest jsData) {
        // A single callback handles both paths: after a fresh login it checks binding, and when
        // already logged in it is invoked directly to reach the binding branch.
        LoginCallbackInterface callback = new LoginCallbackInterface.LoginCallbackStub() {

            @Override
            public void onError(int status, String message) throws RemoteException {

            }

            @Override
            public void onSuccess() throws RemoteException {
                // 如果登录了，判断是否绑定手机
                if (checkIsBindPhone()) {
                    // 如果绑定了，开始操作
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Re-entering showVoiceReplyDialog repeats the login and
                                    // binding checks and then the permission step.
                                    showVoiceReplyDialog(jsData);
                                }
                            }
                    );
                } else {
                    // 绑定手机
                    LoginCallbackInterface.LoginCallbackStub loginCallbackInterface = new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showVoiceReplyDialog(jsData);
                                }
                            });
                        }

                        @Override
                        public void onError(int status, String msg) throws RemoteException {
                        }
                    };
                    RemoteServiceProxy.getInstance(CommonWebActivity.this).loginBindPhone(CommonWebActivity.this, loginCallbackInterface);
                }
            }


        };
        // Not logged in leads to the login flow. Logged in but unbound reuses the callback's
        // binding branch. If both checks now pass, nothing happens here.
        if (!checkIsLogin()) {
            // 如果没有登录，去登录
            RemoteServiceProxy.getInstance(this).login(this, callback, false);
        } else if (!checkIsBindPhone()) {
            // 如果登录了，但没有绑定手机
            try {
                callback.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int length = grantResults.length;
        if (grantResults == null || length == 0 || permissions.length == 0) {
            return;
        }
        // Request code 227 opens the dialog only when one permission or two permissions were all
        // granted. For example, [GRANTED, DENIED] gives neither b1 nor b2, and nothing opens.
        if (requestCode == 227) {
            // 如果一个权限
            boolean b1 = length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            //如果两个权限
            boolean b2 = length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (b1 || b2) {
                // mJsData may be null here, which voiceReplyDialog ignores.
                voiceReplyDialog(mJsData);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Touches are reported to SilentCallMonitor before the default handling, as in the host
        // activity.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
