/*
 * Posts and cancels status-bar notifications keyed by both tag and id, so notifications that share
 * an id but have different tags coexist. Before posting, it probes for a request code that does
 * not already hold a matching PendingIntent.
 */
package com.tencent.qqpinyin.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * SDK版本大于等于5的 Notify Manager，通知按 tag 和 id 区分。
 */
public class NotifyManagerAboveAPI5 extends NotifyManager {

	@Override
	public void showNotification(Context cx, int _requestCode, String tag,
			int id, int iconId, String tickerTxt, String contentTitle,
			Intent action) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(iconId, tickerTxt, when);
		// 最多尝试10次，找一个尚未被占用的requestCode
		int count = 0;
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists. For example, starting
		// at 10 with 10 and 11 taken, the loop stops at 12. If all ten probes are taken, the code
		// ends at start + 10.
		while (count++ < 10) {
			PendingIntent pending = PendingIntent.getActivity(cx, _requestCode,
					action, PendingIntent.FLAG_NO_CREATE);
			if (pending == null) {
				break;
			} else {
				_requestCode += 1;
			}
		}
		// FLAG_UPDATE_CURRENT reuses any match at the chosen code and replaces its extras with
		// this Intent's.
		PendingIntent contentIntent = PendingIntent.getActivity(cx,
				_requestCode, action, PendingIntent.FLAG_UPDATE_CURRENT);
		notification
				.setLatestEventInfo(cx, contentTitle, tickerTxt, contentIntent);
		mng.notify(tag, id, notification);
	}

	@Override
	public void cancelNotification(Context cx, String tag, int infoId) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a notification whose tag and id both match is removed.
		mng.cancel(tag, infoId);
	}

}
