/*
 * Drives one progress notification, identified by notifyId, on the main thread through the code in
 * msg.what. Code 1 picks the title and click intent for id 100 or 101 and posts an ongoing
 * notification at 0%. Code 4 stores the total size, and code 3 rebuilds the notification from the
 * saved builder with new progress. Code 2 cancels the notification and drops the builder, so later
 * code 3 messages do nothing until code 1 runs again. After every message, unknown codes included,
 * the optional listener is called.
 */
package com.tencent.qqpinyin.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.voice.SpeechEngineManager;

import java.util.Locale;

/**
 * 下载通知处理器。
 */
public final class DownloadNotificationHandler extends Handler {
	private Context context;
	private NotificationManager notificationManager;
	private Intent notifyIntent;
	private String title;
	private OnHandledListener listener = null;
	private int totalBytes = 0;
	private int notifyId = 100;
	/**
	 * Set by code 1 and cleared by code 2. A non-null builder is what code 3 checks, and it also
	 * means code 1 has already set notificationManager, title and notifyIntent.
	 */
	NotificationCompat.Builder notificationBuilder = null;

	/**
	 * 构造方法。
	 * 
	 * @param context
	 *            上下文，使用其主线程的Looper。
	 * @param notifyId
	 *            通知Id。
	 */
	public DownloadNotificationHandler (Context context, int notifyId) {
		super(context.getMainLooper());
		this.context = context;
		this.notifyId = notifyId;
	}

	@Override
	public final void handleMessage (Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: {
			// For ids other than 100 and 101, title and notifyIntent keep whatever value an
			// earlier message left in them.
			switch (notifyId) {
			case 100:
				title = "QQ输入法正在下载";
				break;
			case 101:
				if (SpeechEngineManager.checkOfflineServiceInstalled()) {
					title = "离线语音正在升级";
				} else {
					title = "离线语音正在下载";
				}
				break;
			default:
				break;
			}

			switch (notifyId) {
			case 100:
				notifyIntent = new Intent();
				notifyIntent.setClass(context, SettingsActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notifyIntent.addCategory("com.tencent.qqpinyin.service.download");
				break;
			case 101:
				notifyIntent = new Intent();
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			default:
				break;
			}
			
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The request code is notifyId, so ids 100 and 101 keep separate pending intents, and
			// FLAG_UPDATE_CURRENT reuses an existing one while replacing its extras.
			PendingIntent pendingIntent = 
					PendingIntent.getActivity(context, notifyId, notifyIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			
			notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setSmallIcon(R.drawable.icon).setTicker(title);
			notificationBuilder.setContentTitle(title);
			notificationBuilder.setProgress(100, 0, false);
			
			// 下载离线语音时，显示0和离线语音包的大小
			if (notifyId == 101) {
				// Shows 0 over the stored package size in MiB; for example, a size of 10485760
				// bytes gives "0.0M/10.0M".
				String contentText = null;
				contentText = String.format(Locale.CHINA, "%.1fM/%.1fM", (double) 0,
						(double) (SettingsManager.getInstance().getVoiceOffApkSize() / 1024.0 / 1024.0));
				notificationBuilder.setContentText(contentText);
			}
			
			Notification notification = notificationBuilder.build();
			// 用户不能再删除Notification
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = pendingIntent;
			notificationManager.notify(notifyId, notification);
			break;
		}
		case 2:
			if (notificationManager == null) {
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			
			notificationManager.cancel(notifyId);
			notificationBuilder = null;
			break;
		case 3: {
			// arg1 is the byte count shown before the slash and arg2 is the percent used for the
			// bar and the info text. With arg1 1572864, arg2 30 and totalBytes 5242880, the text
			// reads "1.5M/5.0M" and the info reads "30%". A code 4 message must come first, or the
			// total shows 0.0M.
			int total = msg.arg1;
			int current = msg.arg2;

			if (notificationBuilder != null) {
				String contentInfo = String.format(Locale.CHINA, "%d%%", current);
				String contentText = String.format(Locale.CHINA, "%.1fM/%.1fM", 
						(double) total / 1024.0 / 1024.0, (double) totalBytes / 1024.0 / 1024.0);
	
				notificationBuilder.setContentTitle(title);
				notificationBuilder.setProgress(100, current, false);
				notificationBuilder.setContentInfo(contentInfo);
				notificationBuilder.setContentText(contentText);
				
				Notification notification = notificationBuilder.build();
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentIntent = PendingIntent.getActivity(context,
						notifyId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notificationManager.notify(notifyId, notification);
			}

			break;
		}
		case 4:
			// Only stored here; the next code 3 message shows it.
			totalBytes = msg.arg1;
			break;
		default:
			break;
		}

		// after all the code is executed, notify the listener
		if (listener != null) {
			listener.onHandled();
		}
	}

	public final void setListener (OnHandledListener listener) {
		this.listener = listener;
	}

	/**
	 * 消息处理完成后的回调。
	 */
	public static interface OnHandledListener {
		void onHandled ();
	}
}
