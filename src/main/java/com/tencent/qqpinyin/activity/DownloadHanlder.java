/*
 * Drives one ongoing status-bar notification for a download from messages posted to this Handler.
 * updateId chooses the notification id, the texts and the tap intent: 100 for the app update, 101
 * for offline voice. A show message builds and posts the notification, an init message stores the
 * total size, update messages rewrite its custom view, and a hide message cancels it. The total
 * size should arrive before updates, or the total reads 0.0M. Updates received while no
 * notification exists are dropped. After each message, an optional listener is called.
 */
package com.tencent.qqpinyin.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.settings.ConfigSetting;

public class DownloadHanlder extends Handler {

    //显示下载的提示信息
    public static final int MESSAGE_SHOW_NOTIFICATION = 1;
    //隐藏下载的提示信息
    public static final int MESSAGE_HIDE_NOTIFICATION = 2;
    //更新下载的提示信息
    public static final int MESSAGE_UPDATE_NOTIFICATION = 3;
    //获取下载文件的大小
    public static final int MESSAGE_INIT_FILE_SIZE = 4;

    /**
     * Serves as both the notification id and the PendingIntent request code, so input and voice
     * downloads keep separate notifications.
     */
    public static final int UPDATE_INPUT_ID = 100;

    public static final int UPDATE_VOICE_ID = 101;

    //本地通知管理器
    private NotificationManager manager;
    //上下文
    private Context mContext;
    //下载的文件资源总大小
    private int fileSize = 0;
    //下载的通知
    private Notification notification;
    //点击通知栏后启动的intent
    private Intent intent;

    /**
     * Ticker and title are filled by setMessage and stay null for an id other than 100 or 101.
     */
    private String tickerMessage;

    private String titleMessage;

    private int updateId = UPDATE_INPUT_ID;

    /**
     * Called after every handled message, whatever its what value, including unknown ones.
     */
    public interface OnHandleMessageFinishListener {
        void onFinish();
    }

    private OnHandleMessageFinishListener onHandleMessageFinishListener = null;

    /**
     * The three constructors without a Context leave mContext null, but show and hide both need
     * it.
     */
    public DownloadHanlder(Callback callback) {
        super(callback);
    }

    public DownloadHanlder(Looper looper) {
        super(looper);
    }

    public DownloadHanlder(Looper looper, Callback callback) {
        super(looper, callback);
    }

    /**
     * Binds to the main looper, so notification work runs on the main thread whichever thread
     * sends the messages.
     */
    public DownloadHanlder(Context context) {
        super(context.getMainLooper());
        mContext = context;
    }

    public DownloadHanlder(Context context, int id) {
        super(context.getMainLooper());
        mContext = context;
        updateId = id;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MESSAGE_SHOW_NOTIFICATION:
                setMessage();
                setIntent();
                showNotification();
                break;

            case MESSAGE_HIDE_NOTIFICATION:
                hideNotification();
                break;

            case MESSAGE_UPDATE_NOTIFICATION: {
                // arg1 carries bytes downloaded so far, and arg2 carries a percentage on the
                // progress bar's 0–100 scale.
                int downSize = msg.arg1;
                int progress = msg.arg2;
                updateNotification(downSize, progress);
                break;
            }
            case MESSAGE_INIT_FILE_SIZE:
                fileSize = msg.arg1;
                break;
        }
        if (null != onHandleMessageFinishListener) {
            onHandleMessageFinishListener.onFinish();
        }
    }

    /**
     * 提供隐藏通知的方法
     */
    private void hideNotification() {
        // Hide can arrive before any show, so the manager is fetched here if needed. Clearing
        // notification makes later update messages no-ops.
        if (null == manager) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.cancel(updateId);
        notification = null;
    }

    /**
     * For the input update, the tap intent opens SettingsActivity with the download category
     * added. For voice, only flags are set. Any other id leaves the previous intent in place.
     */
    private void setIntent() {
        switch (updateId) {
            /**输入法更新*/
            case UPDATE_INPUT_ID:
                intent = new Intent();
                intent.setClass(mContext, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory("com.tencent.qqpinyin.service.download");
                break;
            /**离线语音更新*/
            case UPDATE_VOICE_ID:
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
    }

    private void setMessage() {
        switch (updateId) {
            /**输入法更新*/
            case UPDATE_INPUT_ID:
                tickerMessage = "QQ输入法正在下载...";
                titleMessage = "QQ输入法正在下载";
                break;
            /**离线语音更新*/
            case UPDATE_VOICE_ID:
                tickerMessage = "离线语音正在下载...";
                titleMessage = "离线语音正在下载";
                break;
        }
    }

    /**
     * 提供显示通知的方法
     */
    private void showNotification() {
        // Each show builds a fresh notification. FLAG_UPDATE_CURRENT with updateId as request code
        // replaces the earlier PendingIntent for the same id instead of stacking a new one.
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new Notification(R.drawable.small_icon, tickerMessage,
                System.currentTimeMillis());

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, updateId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;

        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_qqpinyin_download);
        view.setTextViewText(R.id.tv_ticker, titleMessage);
        // Voice downloads show their total from the configured APK size straight away; for
        // example, 5,242,880 bytes renders as "0.0M/5.0M".
        if (updateId == UPDATE_VOICE_ID) {
            view.setTextViewText(R.id.download_file_size,
                    String.format("%.1fM/%.1fM", 0.0d, ConfigSetting.getInstance().getOffVoiceApkSize() / 1024.0d / 1024));
        }
        notification.contentView = view;
        // The ongoing flag keeps the user from swiping it away, so only the hide message removes
        // it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        manager.notify(updateId, notification);
    }

    /**
     * 提供更新通知的方法
     *
     * @param downSize
     * @param progress
     */
    private void updateNotification(int downSize, int progress) {
        // Example: downSize 1,572,864, fileSize 3,145,728 and progress 50 render "50%" and
        // "1.5M/3.0M", and the bar is set to 50 of 100.
        if (null != notification) {
            RemoteViews view = notification.contentView;
            view.setTextViewText(R.id.tv_progress, String.format("%d%%", progress));
            view.setTextViewText(
                    R.id.download_file_size,
                    String.format(
                            "%.1fM/%.1fM",
                            (double) downSize / 1024 / 1024,
                            (double) fileSize/ 1024/ 1024
                    )
            );
            view.setProgressBar(R.id.pb_notification_progress, 100, progress, false);

            manager.notify(updateId, notification);
        }
    }

    public void setOnHandleMessageFinishListener(OnHandleMessageFinishListener onHandleMessageFinishListener) {
        this.onHandleMessageFinishListener = onHandleMessageFinishListener;
    }

    /**
     * Should be set before the show message; changing it later makes hide and update target a
     * different notification id.
     */
    public void setUpdateId(int id) {
        this.updateId = id;
    }
}
