/*
 * Posts an update notification under notifyID, so a later call with the same ID replaces the one
 * shown. On Android 8.0 and later it first registers a high-importance channel with a fixed ID and
 * posts a platform Notification on that channel. Earlier versions build the notification through
 * NotificationCompat with default priority. In both branches the tickerText argument is shown as
 * the content text.
 */
package com.tencent.qqpinyin.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/** 
 * 显示版本更新通知；Android 8.0及以上通过通知渠道发送
 */
public class UpdateNotifier extends Analytics{
	@Override
	public void showUpdateNotification(Context context, String channelId, int notifyID, int iconRes, String tickerText, String contentTitle, PendingIntent pendNotification){
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		// Registering a channel whose ID already exists does not create a second one, so this
    		// runs on every notification. On these versions the channel importance, not the
    		// builder priority, controls how the notification is shown.
    		manager.createNotificationChannel(new NotificationChannel("com.tencent.qqpinyin.version_update", "QQ输入法更新", NotificationManager.IMPORTANCE_HIGH));
            manager.notify(notifyID, new Notification.Builder(context, "com.tencent.qqpinyin.version_update")
            	.setSmallIcon(iconRes)
            	.setContentTitle(contentTitle)
            	.setContentText(tickerText)
            	.setPriority(4)
            	.setContentIntent(pendNotification)
            	.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            	.setSmallIcon(iconRes)
                .setContentTitle(contentTitle)
                .setContentText(tickerText)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendNotification);
            manager.notify(notifyID, builder.build());
        }
    }
	
}
