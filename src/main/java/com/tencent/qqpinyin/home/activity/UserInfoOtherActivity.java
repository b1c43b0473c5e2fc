/*
 * Hosts a profile fragment for one uid and handles events posted on the default EventBus: voice
 * replies, share sheets and report dialogs. A voice reply passes a login check and then a
 * phone-binding check through RemoteServiceProxy. When either fails, replyWhenPermitted runs the
 * login or binding flow and re-enters handleVoiceReply on the main thread once it succeeds. Only
 * after both pass does the RECORD_AUDIO and WRITE_EXTERNAL_STORAGE check choose between showing
 * VoiceReplyDialogFragment and requesting the missing permissions. The share and report handlers
 * keep the dialog they open in currentDialog, and onStart dismisses it if it is still visible.
 */
package com.tencent.qqpinyin.home.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.model.ActionInfo;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.model.ShareInfo;
import com.tencent.qqpinyin.home.model.UserInfo;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.home.fragment.ReportPopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogJs;
import com.tencent.qqpinyin.home.fragment.SharePopupDialogSingleJs;
import com.tencent.qqpinyin.home.fragment.UserInfoOtherFragment;
import com.tencent.qqpinyin.home.fragment.VoiceReplyDialogFragment;
import com.tencent.qqpinyin.skinstore.activity.base.BaseAppCompatActivity;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.home.module.PostManager;
import com.tencent.qqpinyin.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoOtherActivity extends BaseAppCompatActivity implements HomeListener{
    /**
     * Last share or report dialog opened by an EventBus handler; each new event overwrites it, and
     * onStart dismisses it if it is still visible.
     */
    private BaseDialogFragment currentDialog;
    /**
     * Reply that onRequestPermissionsResult shows after a grant; handleVoiceReply clears it before
     * it opens a dialog directly.
     */
    private PidRequest pendingReply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_other);
        String uid = getIntent().getStringExtra("uid");
        String to=getIntent().getStringExtra("key_to");
        // With no uid extra, the uid comes from the UserInfo parsed out of the "param" extra; a
        // failed parse or missing data leaves uid null.
        if (TextUtils.isEmpty(uid)){
            ResponseWrapper param = ResponseWrapper.parse(getIntent().getStringExtra("param"),UserInfo.class);
            UserInfo userInfo = param == null ? null : (UserInfo) param.getData();
            uid = userInfo == null ? null : userInfo.getUid();
        }

        // Without a uid there is nothing to show, so the activity closes before any fragment is
        // added.
        if (TextUtils.isEmpty(uid)){
            finish();
            return;
        }
        Bundle arg = new Bundle();
        arg.putString("uid", uid);
        arg.putString("key_to", to);
        // The fragment gets the uid and the key_to extra, which may be null.
        Fragment fragment = Fragment.instantiate(getApplicationContext(),UserInfoOtherFragment.class.getName(),arg);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_user_info_other,fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the activity is started;
        // EventBus throws if the same subscriber is registered twice, so the two calls must stay
        // balanced.
        EventBus.getDefault().register(this);
        // A share or report dialog left over from before the stop is dismissed on return.
        if (currentDialog!=null&&currentDialog.isVisible()){
            currentDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isShowBaseModeWarmTip() {
        return false;
    }

    @Override
    public void gotoMessageFragment() {

    }

    @Override
    public void gotoCommunityWebFragment() {

    }

    @Override
    public boolean requestSDCardPermission(int resultCode) {
        return false;
    }

    @Override
    public void gotoMineFragment(int frompage) {

    }

    @Override
    public void hideDynamicPopupWindow() {

    }

    /**
     * Runs on the main thread and ignores requests without a pid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsReplyVoice(PidRequest replyBean) {
        String pid=replyBean.getPid();
        if (replyBean == null||TextUtils.isEmpty(pid)){
            return;
        }
        handleVoiceReply(replyBean);
    }

    /**
     * Applies three gates in order: login (hasRecordPermission), phone binding
     * (hasStoragePermission), then runtime permissions. A failure at either of the first two hands
     * off to replyWhenPermitted, which calls back here after success, so this method can run
     * several times for one request.
     */
    private void handleVoiceReply(PidRequest replyBean) {
        if (!hasRecordPermission()){
            replyWhenPermitted(replyBean);
            return;
        }
        if(!hasStoragePermission()){
            replyWhenPermitted(replyBean);
            return;
        }
        boolean haspermission;
        try {
            // From API 23, haspermission is true when either runtime permission is missing;
            // despite its name, true means a request is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                haspermission = !PermissionUtils.hasPermission(AppContext.getAppContext(),
                        Manifest.permission.RECORD_AUDIO) || !PermissionUtils.hasPermission(AppContext.getAppContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                haspermission = false;
            }
            // Reached below API 23, or when both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are
            // held.
            if (!haspermission) {
                pendingReply=null;
                showVoiceReplyDialog(replyBean);
            } else {
                boolean hasRecordAudio = PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.RECORD_AUDIO");
                boolean hasWriteStorage = PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                if (hasRecordAudio && hasWriteStorage) {
                    return;
                }
                // request only the permissions that are still missing
                String explain;
                String[] deviceName;
                String settingorsave;
                // For example, with the microphone granted and storage denied, only
                // WRITE_EXTERNAL_STORAGE is requested with the storage texts; with both denied,
                // both are requested with the combined texts.
                if (hasRecordAudio && !hasWriteStorage) {
                    deviceName = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    explain = "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。";
                    settingorsave = "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。";
                }else if (!hasRecordAudio && hasWriteStorage) {
                    deviceName = new String[]{Manifest.permission.RECORD_AUDIO};
                    explain = "用于录制音频进行语音输入、语音变声。";
                    settingorsave = "请在设置-应用-QQ输入法中开启“麦克风”权限。";
                } else {
                    deviceName = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    explain = "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用；用于录制音频进行语音输入、语音变声。。";
                    settingorsave = "请在设置-应用-QQ输入法中开启“麦克风”和“存储”权限，以正常使用相关功能。";
                }
                // The explain text goes to the fallback DelegatingStrategy and the settings hint
                // to the ActivityStrategy, under the same heading; nothing here retries the reply
                // after the request.
                PermissionManager.from(AppContext.getAppContext()).request(deviceName).setFallbackStrategy(new DelegatingStrategy("权限申请", explain)).setStrategy(new ActivityStrategy("权限申请", settingorsave)).execute();
            }
        } catch (Exception e) {
            // A failure in the check or the request is only logged, and no dialog is shown.
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the user is logged in through the remote service, not a runtime permission;
     * handleVoiceReply uses it as its first gate.
     */
    private boolean hasRecordPermission(){
        return RemoteServiceProxy.getInstance(this).isLogin();
    }

    /**
     * Reports whether the account has a bound phone; this is the second gate after login.
     */
    private boolean hasStoragePermission(){
        return RemoteServiceProxy.getInstance(this).isBindPhone();
    }

    /**
     * Returns false and shows the manager's message as a long toast when PostManager.isSuccess()
     * is true; otherwise the voice reply dialog may open.
     */
    private boolean checkModuleAvailable(){
        if (PostManager.getInstance().isSuccess()){
            ToastUtil.makeText(this, PostManager.getInstance().getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int length = grantResults.length;
        // Only request code 227 is handled; the dialog opens when every result of a one- or
        // two-permission request is 0 (PERMISSION_GRANTED), and a denial does nothing.
        if (grantResults != null && length != 0 && permissions.length != 0) {
            if (requestCode == 227) {
                if (length == 1 && grantResults[0] == 0) {
                    showVoiceReplyDialog(pendingReply);
                } else if (length == 2 && grantResults[0] == 0 && grantResults[1] == 0) {
                    showVoiceReplyDialog(pendingReply);
                }
            }
        }
    }

    /**
     * Opens VoiceReplyDialogFragment with the reply's pid under "replyPID" and the request itself
     * as its listener; a null request, or a false result from checkModuleAvailable, shows nothing.
     */
    public void showVoiceReplyDialog(PidRequest replyBean){
        if (replyBean==null){
            return;
        }
        if (checkModuleAvailable()){
            Bundle bundle = new Bundle();
            bundle.putString("replyPID",replyBean.getPid());
            VoiceReplyDialogFragment fragment = (VoiceReplyDialogFragment) VoiceReplyDialogFragment.instantiate(this,VoiceReplyDialogFragment.class.getName(),bundle);
            fragment.setListener(replyBean);
            fragment.show(getSupportFragmentManager(),"dialog");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareInfo shareInfo){
        if (shareInfo == null){
            return;
        }
        // Target 1 opens the report dialog with the topic unchanged, and target 2 opens it after
        // forcing action to 0. Any other target opens a share dialog: SharePopupDialogJs for
        // action 1 or 2, SharePopupDialogSingleJs otherwise. For example, target 0 with action 3
        // gets the single-share dialog.
        if(shareInfo.getTarget() == 1){
            currentDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this,ReportPopupDialogJs.class.getName(),null);
            ((ReportPopupDialogJs)currentDialog).setTopic(shareInfo);
        }else if(shareInfo.getTarget() == 2){
            currentDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this,ReportPopupDialogJs.class.getName(),null);
            shareInfo.setAction(0);
            ((ReportPopupDialogJs)currentDialog).setTopic(shareInfo);
        }else {
            if (shareInfo.getAction() == 1 || shareInfo.getAction() == 2){
                currentDialog = (SharePopupDialogJs) SharePopupDialogJs.instantiate(this,SharePopupDialogJs.class.getName(),new Bundle());
                ((SharePopupDialogJs)currentDialog).setShareInfo(shareInfo);
            }else {
                currentDialog = (SharePopupDialogSingleJs) SharePopupDialogSingleJs.instantiate(this,SharePopupDialogSingleJs.class.getName(),new Bundle());
                ((SharePopupDialogSingleJs)currentDialog).setShareInfo(shareInfo);
            }
        }
        // Every branch assigns currentDialog, so it is non-null here.
        currentDialog.show(getSupportFragmentManager(),"dialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ActionInfo actionInfo){
        if (actionInfo == null){
            return;
        }
        // An ActionInfo event always opens the report dialog, filled through setDynamic instead of
        // setTopic.
        currentDialog = (ReportPopupDialogJs) ReportPopupDialogJs.instantiate(this,ReportPopupDialogJs.class.getName(),null);
        ((ReportPopupDialogJs)currentDialog).setDynamic(actionInfo);
        currentDialog.show(getSupportFragmentManager(),"dialog");
    }

    /**
     * Runs the missing account steps and re-runs handleVoiceReply once they succeed. The
     * callback's onSuccess checks phone binding: if the phone is bound it posts the retry,
     * otherwise it starts loginBindPhone with an inner callback that posts the retry without
     * checking again.
     */
    private void replyWhenPermitted(final PidRequest replyBean) {
        LoginCallbackInterface callback = new LoginCallbackInterface.LoginCallbackStub() {
            @Override
            public void onSuccess() throws RemoteException {
                // Retries go through a main-looper Handler, so handleVoiceReply, which shows
                // dialogs, runs on the UI thread whatever thread the callback arrives on.
                if (UserInfoOtherActivity.this.hasStoragePermission()) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            UserInfoOtherActivity.this.handleVoiceReply(replyBean);
                        }
                    });
                } else {
                    LoginCallbackInterface.LoginCallbackStub callback = new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    UserInfoOtherActivity.this.handleVoiceReply(replyBean);
                                }
                            });
                        }

                        // A failed phone binding is ignored, and the reply is dropped without
                        // feedback.
                        @Override
                        public void onError(int errorCode, String message) throws RemoteException {
                        }
                    };
                    RemoteServiceProxy.getInstance(UserInfoOtherActivity.this).loginBindPhone(UserInfoOtherActivity.this, callback);
                }

            }

            // A failed login is ignored in the same way.
            @Override
            public void onError(int errorCode, String message) throws RemoteException {
            }
        };
        // When logged out, login runs first and the callback then checks binding. When logged in
        // but not bound, the callback is invoked directly and goes straight to the binding branch.
        // When both checks hold, nothing happens here.
        if (!this.hasRecordPermission()) {
            RemoteServiceProxy.getInstance(this).login(this, callback, false);
        } else if (!this.hasStoragePermission()) {
            try {
                callback.onSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is told of each user interaction before the framework handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
