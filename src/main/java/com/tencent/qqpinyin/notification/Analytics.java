package com.tencent.qqpinyin.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Posts and removes the app's status bar notifications. How one is drawn is left to the
 * subclass; UpdateNotifier is the one the app uses.
 */
public abstract class Analytics {
    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new UpdateNotifier();
        }
        return instance;
    }

    public abstract void showUpdateNotification(Context context, String channelId, int notifyID, int iconRes,
            String tickerText, String contentTitle, PendingIntent pendNotification);

    public void showNotification(Context context, String channelId, int notifyID, int iconRes,
            String tickerText, String contentTitle, PendingIntent pendNotification) {
        showUpdateNotification(context, channelId, notifyID, iconRes, tickerText, contentTitle, pendNotification);
    }

    /**
     * Removes the notification posted under notifyID, once the job it announced is being handled.
     */
    public static void record(Context context, int notifyID) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notifyID);
        }
    }
}
