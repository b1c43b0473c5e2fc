/*
 * A bottom-sheet dialog that records a voice reply to one post and uploads it. onViewCreated reads
 * the target id from the "replyPID" argument and registers the fragment as the voice provider's
 * record listener. onReceiveContent stores the recorded path, the recognised text and the
 * duration. onClick maps control ids to VoiceReplyView actions, and the publish control wraps the
 * stored fields in a VoiceItem for CommentUploader. onStart clears the stored fields. Pausing or
 * pressing back stops any recording in progress.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.bean.VoiceItem;
import com.tencent.qqpinyin.home.media_selector.data.CommentUploader;
import com.tencent.qqpinyin.home.model.EmptyModel;
import com.tencent.qqpinyin.home.model.PidRequest;
import com.tencent.qqpinyin.home.view.VoiceReplyView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseDialogFragment;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.model.VoiceRecordListener;

import org.greenrobot.eventbus.EventBus;

public class VoiceReplyDialogFragment extends BaseDialogFragment implements View.OnClickListener, VoiceRecordListener {

    private VoiceReplyView replyView;
    /**
     * Handed to CommentUploader as its reply listener when publishing. It stays null unless
     * setListener is called before a publish.
     */
    private PidRequest listener;
    /**
     * Id of the post being replied to, read from the arguments and passed to the uploader as its
     * tag.
     */
    String replyPid;
    private String audioPath;
    private long recordDuration;
    private String text;
    private VoiceItem voiceItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is discarded, and a new dialog in the NormalBottomDialog style is
        // returned, pinned to the bottom at full width.
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(getActivity(), R.style.NormalBottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_reply_dialog, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View layoutAll = $(view, R.id.ll_all_container);
        float radius = AutoLayoutScaler.scaleWidth(30.0F);
        // Of the eight radii, the first four are set and the last four are zero. In the usual
        // x/y-per-corner order starting top-left, this rounds only the top two corners.
        ViewUtils.setBackground(layoutAll, DrawableFactory.createRoundedRectRadii(Color.WHITE, new float[] {radius, radius, radius, radius, 0, 0, 0, 0}));
        replyView = (VoiceReplyView) view.findViewById(R.id.voice_reply_view);
        AutoLayoutScaler.applyScale(replyView);
        // The listener returns false, so after recording stops the dialog still handles back in
        // its usual way.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (replyView != null) {
                        replyView.stopRecordingAndReset(true);
                    }
                }
                return false;
            }
        });
        replyView.setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            replyPid = arguments.getString("replyPID");
            // The listener is set only when arguments exist. Without them no recording result
            // reaches onReceiveContent, and only an error tip is shown.
            IMagicVoiceInterface.MagicVoiceProvider2.getInstance(getContext()).setOriginalVoiceRecordListener(this);
        } else {
            showTip(getString(R.string.voice_reply_error_tip), R.layout.home_send_fail_layout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width and bottom gravity are applied again each time the dialog starts, and then
        // any stored recording data is cleared.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        resetContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops recording and closes the dialog, so a half-finished recording
        // does not survive a pause.
        replyView.stopRecordingAndReset(true);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_voice_record) {
            // When a permission request has to be launched, this click does nothing, and the user
            // must tap record again after granting.
            if (!checkRecordPermission()) {
                return;
            }
            replyView.startRecording();
            // 点击录音按钮
            EventBus.getDefault().post(new EmptyModel());
        } else if (id == R.id.ll_voice_finish) {
            replyView.finishRecording();
        } else if (id == R.id.iv_voice_rerecord) {
            replyView.resetState(true);
        } else if (id == R.id.tv_voice_play_time) {
            // After resetContent, audioPath is "" until onReceiveContent delivers a path, so play
            // shows an error tip instead.
            if (TextUtils.isEmpty(audioPath)) {
                showPlayErrorTip();
                return;
            }
            replyView.startPlayback(audioPath);
        } else if (id == R.id.iv_voice_play_anim) {
            replyView.stopPlayback(audioPath);
        } else if (id == R.id.ll_voice_publish) {
            replyView.showPublishing();
            // The item is built from whatever onReceiveContent last stored. If nothing arrived
            // since onStart, those values are "", "" and 0.
            voiceItem =  new VoiceItem(this.recordDuration, audioPath, text);
            if (voiceItem != null) {
                publishVoice();
            }
        }
    }

    @Override
    public void onReceiveContent(String content, String path) {
        this.audioPath = path;
        this.text = content;
        this.recordDuration = replyView.getRecordTime();
        // Any item from an earlier publish is dropped. The publish click always builds a new one
        // from these fields.
        this.voiceItem = null;
    }

    @Override
    public void onError(int code, String message) {
        replyView.resetState(false);
        // The code is added in parentheses. For example, message "timeout" with code 3 becomes
        // "timeout(3)".
        message += "(" + code + ")";
        if (getActivity() != null) {
            Toast toast = ToastUtil.makeToast(getActivity(), message, Toast.LENGTH_SHORT, R.layout.home_send_fail_layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void setListener(PidRequest listener) {
        this.listener = listener;
    }

    private void resetContent() {
        this.audioPath = "";
        this.text = "";
        this.recordDuration = 0;
    }

    private boolean checkRecordPermission() {
        // Before API 23 (M), permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String recordPermission = "android.permission.RECORD_AUDIO";
        // 申请录音权限
        if (!PermissionUtils.hasPermission(AppContext.getAppContext(), recordPermission)) {
            // The request carries two title/message pairs, one for the fallback strategy and one
            // for the activity strategy.
            PermissionManager.from(AppContext.getAppContext())
                    .request(new String[]{recordPermission})
                    .setFallbackStrategy(new DelegatingStrategy("\u6743\u9650\u7533\u8bf7", "\u7528\u4e8e\u5f55\u5236\u97f3\u9891\u8fdb\u884c\u8bed\u97f3\u8f93\u5165\u3001\u8bed\u97f3\u53d8\u58f0\u3002"))
                    .setStrategy(new ActivityStrategy("\u6743\u9650\u7533\u8bf7", "\u8bf7\u5728\u8bbe\u7f6e-\u5e94\u7528-QQ\u8f93\u5165\u6cd5\u4e2d\u5f00\u542f\u201c\u9ea6\u514b\u98ce\u201d\u6743\u9650\u3002"))
                    .execute();
            // Returns false right after starting the request. The result is not awaited.
            return false;
        }
        return true;
    }

    private void showPlayErrorTip() {
        String tip = getString(R.string.voice_play_error_toast);
        showTip(tip, R.layout.home_send_fail_layout);
    }

    private void showPublishSuccessTip() {
        String tip = getString(R.string.voice_reply_publish_suc);
        showTip(tip, R.layout.home_send_complete_layout);
    }

    private void showPublishFailTip(String errMsg) {
        String tip = getString(R.string.voice_reply_publish_fail);
        // A non-empty message from the upload takes priority over the default failure text.
        tip = !TextUtils.isEmpty(errMsg) ? errMsg : tip;
        showTip(tip, R.layout.home_send_fail_layout);
    }
    private void showTip(String tip, int layout) {
        Toast toast = ToastUtil.makeToast(getActivity(), tip, Toast.LENGTH_SHORT, layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void publishVoice() {
        new CommentUploader()
                .setVoice(voiceItem)
                .setTag(this.replyPid)
                .setReplyListener(this.listener)
                .start(mContext, new CommentUploader.CommentCallback() {
                    @Override
                    public void onResult(final boolean success, final String msg) {
                        // The callback returns early if the fragment is no longer attached to an
                        // activity.
                        Activity activity = getActivity();
                        // the fragment may already be detached when the upload finishes
                        if (activity == null) {
                            return;
                        }
                        // The result is handed to the UI thread because it touches views and shows
                        // toasts.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    replyView.showPublishReady();
                                    showPublishSuccessTip();
                                    dismiss();
                                } else {
                                    // On failure the dialog stays open with the publish control
                                    // ready again, so the user can retry.
                                    replyView.showPublishReady();
                                    showPublishFailTip(msg);
                                }
                            }
                        });
                    }
                });
    }
}
