/*
 * Shows one-time tips and status-bar notifications. The tip helpers read a per-infoId counter from
 * the app's private shared preferences and show a toast or an attached dialog only while that
 * counter is 0 or below. They then write the counter, so each tip appears once, and cancelNotify
 * writes the same counter without showing anything. Status-bar notifications are built from an
 * icon, ticker text and title, plus a PendingIntent that wraps the caller's Intent. getInstance
 * picks a subclass by SDK level, and that subclass supplies the tag-aware show and cancel pair;
 * the static showNotification and cancelNotification key notifications by integer id alone.
 */
package com.tencent.qqpinyin.notify;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.widget.QAlertDialog;

/**
 * 消息管理器
 */
public abstract class NotifyManager {

	public static final int UPDATE_ID = 1;
	public static final int UPDATE_CATE_DICT_ID = 2;
	public static final int PUSH_NOTIFY_NEW_SKIN_ID = 100;
	public static final int PUSH_NOTIFY_ACTION_V294 = 200;
	public static final int PUSH_NOTIFY_USER_LEVEL = 300;
	public static final String TOOLTIP_METHOD_CHANGE_ID = "method_change_id";
	public static final String TOOLTIP_SYMBOL_SLIDEUP_ID = "symbol_slideup_id";
	public static final String TOOLTIP_AB_KEYBOARD_SLIDEUP_ID = "ab_keyboard_slideup_id";

	/**
	 * 当前系统的SDK版本号
	 */
	private static final int sdkVersion;
	static {
		// Read once when the class loads; getInstance compares it against 5 to choose the
		// subclass.
		sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * 消息最大显示次数
	 */
	private static final int SHOWMAXCOUNT = 1;
	/**
	 * 消息显示时间
	 */
	public static final int SHOW_TIME = 500;
	/**
	 * 请求码
	 */
	protected final int RETRY_REQUEST_CODE = 10;

	/**
	 * 显示Toast消息
	 * 
	 * @param ctx
	 * @param strMsg
	 * @param showTime
	 */
	public static void notify(Context ctx, String strMsg, int showTime) {
		// showTime goes straight to Toast.makeText as the duration, whose documented values are
		// Toast.LENGTH_SHORT and Toast.LENGTH_LONG rather than a millisecond count.
		Toast.makeText(ctx, strMsg,showTime).show();
	}
	
	/**
	 * 显示View形式的通知,同一个通知只显示一次
	 * 
	 * @param ctx
	 * @param infoId ,通知ID标记
	 * @param viewId
	 * @param showTime
	 */
    public static void notify(Context ctx,String infoId, int viewId, int showTime) {
        // A null context, a null id or a viewId of -1 makes the call a no-op, and the counter is
        // left untouched.
        if ((viewId == -1) || (infoId == null) || (ctx == null))
            return;
        SharedPreferences settings = ctx.getSharedPreferences(
                ctx.getResources().getString(R.string.shared_preferces_name),
                Context.MODE_PRIVATE);
        if (settings != null) {
            // An id never seen before reads as 0. The tip shows only while the count is 0 or
            // below, and afterwards count + 1 is stored, which is 1 after the first display, so
            // later calls skip it.
            int count = settings.getInt(infoId, 0);
            if (count <= 0) {
                // The toast is created with empty text and then given the inflated layout as its
                // view, which replaces the default message view; its duration is fixed at
                // LENGTH_SHORT here.
                Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
                LayoutInflater inflater = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(viewId, null);
                toast.setView(v);
                toast.show();
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(infoId, count + 1);
                // commit writes synchronously, so the count is stored before the method returns.
                editor.commit();
            }
        }
    }
    
	/**
	 * 显示对话框形式的通知,同一个通知只显示一次
	 * 
	 * @param context
	 * @param infoId
	 * @param viewId
	 * @param parentView
	 */
    public static void notifyByDialog(final Context context,
            final String infoId, int viewId, View parentView) {
    	if ((viewId == -1) || (infoId == null) || (context == null))
    		return;
    	final SharedPreferences settings = context.getSharedPreferences(
    			context.getResources().getString(R.string.shared_preferces_name),
    			Context.MODE_PRIVATE);
    	if (settings == null)
    		return;
    	// Same shown-once rule as the toast overload: a stored count above 0 ends the call before
    	// anything is inflated.
    	int count = settings.getInt(infoId, 0);
    	if (count > 0)
    		return;
    	// The dialog borrows parentView's window token, so it can be shown only while that view is
    	// on screen and attached; without a token the window manager would reject the window.
    	if ((parentView == null) || (!parentView.isShown())
    			|| (parentView.getWindowToken() == null))
    		return;
    	LayoutInflater inflater = (LayoutInflater) context
    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	QAlertDialog m_dialogBuilder = new QAlertDialog(context);
    	m_dialogBuilder.setCancelable(true);
    	m_dialogBuilder.setIcon(R.drawable.icon);
    	m_dialogBuilder.setNegativeButton(2131166230, null);
    	m_dialogBuilder.setTitle(context.getString(R.string.app_name));
    	View v = inflater.inflate(viewId, null);
    	m_dialogBuilder.setView(v);
    	
    	final AlertDialog m_dialog = m_dialogBuilder.create();
    	
    	// An attached application dialog under the parent's token does not need an activity
    	// context. FLAG_ALT_FOCUSABLE_IM keeps this focusable dialog from interacting with the
    	// input method.
    	Window window = m_dialog.getWindow();
    	WindowManager.LayoutParams lp = window.getAttributes();
    	lp.token = parentView.getWindowToken();
    	lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    	window.setAttributes(lp);
    	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	// The counter is written only on dismiss, which covers the button, the back key and any
    	// other dismissal, and not when the dialog is shown; if the dialog is never dismissed, the
    	// tip can appear again.
    	m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(infoId, 1);
				editor.commit();
			}
		});

    	m_dialog.show();
    }
    
    /**
     * 显示对话框形式的tooltip
     * @param context
     * @param infoId
     * @param infoStr
     * @param parentView
     */
    public static void notifyByDialog(final Context context,
            final String infoId, String infoStr, View parentView) {
        // Unlike the view-based overload, this one never reads or writes the preference counter,
        // so the message shows on every call; infoId only takes part in the null check.
        if ((infoStr == null) || (infoId == null) || (context == null)
                || (parentView == null) || (!parentView.isShown())
                || (parentView.getWindowToken() == null))
            return;

        QAlertDialog dialog = new QAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.icon);
        // The button has no listener; AlertDialog closes itself after any button click.
        dialog.setNegativeButton("确定", null);
        dialog.setTitle(context.getString(R.string.app_name));

        dialog.setMessage(infoStr);

        AlertDialog alertDialog = dialog.create();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = parentView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.show();
    }
	
	/**
	 * 启动一个定时器
	 * 
	 * @param context
	 * @param targetView
	 */
	public static void showGuideWithTimer(final Context context,
			final View targetView) {
		// 定时器设置成一次性的
		new CountDownTimer(1000, 1500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
			}
		}.start();
	}
	
	/**
	 * 取消当前指定id的通知
	 * 
	 * @param cx
	 * @param requestCode
	 */
	public static void cancelNotification(Context cx, int requestCode){
		// Cancels by id alone, which is the same as a null tag, so a notification that
		// NotifyManagerAboveAPI5 posted with a non-null tag is not matched.
		NotificationManager mng = (NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
		mng.cancel(requestCode);
	}
	
	/**
	 * 显示一个点击后启动Activity的通知
	 * 
	 * @param cx
	 * @param id
	 * @param iconId
	 * @param tickerTxt
	 * @param contentTitle
	 * @param action
	 */
	public static void showNotification(Context cx, int id,
			int iconId, String tickerTxt, String contentTitle,
			Intent action) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		// The ticker text is also used as the content text, so the expanded notification shows the
		// title above the ticker text.
		Notification notification = new Notification(iconId, tickerTxt, when);

		// With request code 0 and flags 0, a later call whose Intent matches this one (same
		// action, data, type, component and categories; extras are not compared) gets back the
		// existing PendingIntent with its old extras.
		PendingIntent contentIntent = PendingIntent.getActivity(cx,
		0, action, 0);
		notification
				.setLatestEventInfo(cx, contentTitle, tickerTxt, contentIntent);
		// Posting again with the same id replaces the earlier notification.
		mng.notify(id, notification);
	}
	
	/**
	 * 显示一个点击后发送广播的通知
	 * 
	 * @param cx
	 * @param id
	 * @param iconId
	 * @param tickerTxt
	 * @param contentTitle
	 * @param action
	 */
	public static void showNotificationBroadCast(Context cx, int id,
			int iconId, String tickerTxt, String contentTitle,
			Intent action) {
		NotificationManager mng = (NotificationManager) cx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(iconId, tickerTxt, when);

		// FLAG_CANCEL_CURRENT first cancels any matching PendingIntent, so the broadcast carries
		// this call's extras, and an older notification's intent stops working.
		PendingIntent contentIntent = PendingIntent.getBroadcast(cx,
		0, action, PendingIntent.FLAG_CANCEL_CURRENT);
		notification
				.setLatestEventInfo(cx, contentTitle, tickerTxt, contentIntent);
		mng.notify(id, notification);
	}

	/**
	 * 根据当前版本号获取该版本号对应的消息管理器
	 * 
	 * @return 如果当前SDK版本大于等于5，则返回NotifyManagerAboveAPI5,否则返回NotifyManagerBelowAPI5
	 */
	public static NotifyManager getInstance() {
		NotifyManager notifyMng;
		// For example, SDK_INT 4 gives NotifyManagerBelowAPI5, and 5 or above gives
		// NotifyManagerAboveAPI5. Each call builds a new object; neither subclass declares fields.
		if (sdkVersion >= 5) {
			notifyMng = new NotifyManagerAboveAPI5();
		} else {
			notifyMng = new NotifyManagerBelowAPI5();
		}
		return notifyMng;
	}
	
	/***
	 * 显示一个通知给用户
	 * @param cx
	 * @param requestCode
	 * @param tag
	 *            标签，用于标注当前通知的标签
	 * @param id
	 *            通知ID
	 * @param iconId
	 *            状态栏中显示的图标 id
	 * @param tickerTxt
	 *            初始时在状态栏显示的内容
	 * @param contentTitle
	 *            在显示的信息部分的标题
	 * @param action
	 *            单击Notification所触发的Intent
	 */
	public abstract void showNotification(Context cx, int requestCode,
			String tag, int id, int iconId, String tickerTxt,
			String contentTitle, Intent action);

	/**
	 * 取消tag和id对应的通知
	 * 
	 * @param cx
	 * @param tag
	 * @param id
	 */
	public abstract void cancelNotification(Context cx, String tag, int id);


	/**
	 * 将infoId对应的tooltip标记为已显示
	 * 
	 * @param cx
	 * @param infoId
	 */
	public static void cancelNotify(Context cx, final String infoId) {
		// Marks a tip as already shown without displaying it. The counter is set to SHOWMAXCOUNT
		// (1) only while it is still 0 or below, which makes later notify or view-based
		// notifyByDialog calls for that id return early.
		SharedPreferences settings = cx.getSharedPreferences(cx.getResources()
				.getString(R.string.shared_preferces_name), Context.MODE_PRIVATE);
		int count = settings.getInt(infoId, 0);
		if (count <= 0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(infoId, SHOWMAXCOUNT);
			editor.commit();
		}
	}

}
