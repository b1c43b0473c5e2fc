/*
 * Posts and cancels status-bar notifications keyed by id only; the tag argument is accepted but
 * not used. Before posting, it probes for a request code that does not already hold a matching
 * PendingIntent.
 */
package com.tencent.qqpinyin.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * SDK版本小于5的 Notify Manager，通知只按 id 区分。
 */
public class NotifyManagerBelowAPI5 extends NotifyManager {

	@Override
	public void showNotification(Context cx, int _requestCode, String tag, int id,
			int iconId, String tickerTxt, String contentTitle,
			Intent action) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(iconId, tickerTxt, when);

		// 最多尝试10次，找一个尚未被占用的requestCode
		int count = 0;
		// Each PendingIntent that already exists (non-null under FLAG_NO_CREATE) moves the code up
		// by one. For example, start 10 with 10 taken gives 11; after ten taken codes the result
		// is start + 10.
		while (count++ < 10) {
			PendingIntent pending = PendingIntent.getActivity(cx,
					_requestCode, action, PendingIntent.FLAG_NO_CREATE);
			if (pending == null) {
				break;
			} else {
				_requestCode += 1;
			}
		}

		PendingIntent contentIntent = PendingIntent.getActivity(cx,
				_requestCode, action, PendingIntent.FLAG_UPDATE_CURRENT);
		notification
				.setLatestEventInfo(cx, contentTitle, tickerTxt, contentIntent);
		// Without a tag, posting an id that is already showing replaces that notification.
		mng.notify(id, notification);
	}

	@Override
	public void cancelNotification(Context cx, String tag, int infoId) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag is ignored, so any notification with this id is removed.
		mng.cancel(infoId);
	}


}
