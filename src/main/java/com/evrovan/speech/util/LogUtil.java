/*
 * Routes log lines to Android logging only when the global debug flag is on and the message is
 * non-empty. Every message is prefixed with a settable string, "-->" by default. The one-argument
 * forms use the fixed tag "SpeechEngine".
 */
package com.evrovan.speech.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evrovan.speech.utils.AppUtil;

public class LogUtil {
	/**
	 * Public and mutable, so it can be switched directly or through setDebug. It starts false,
	 * which makes every method here a no-op.
	 */
	public static boolean debug = false;
	
	/**
	 * Replaced by setFileter. A null value would be concatenated as the text "null" in front of
	 * each message.
	 */
	private static String prefix = "-->";
	
	public static void log(String msg)
	{
		if (!TextUtils.isEmpty(msg) && debug)
		{
			Log.d("SpeechEngine", prefix + msg);
		}
	}
	
	public static void loge(String msg)
	{
		if (!TextUtils.isEmpty(msg) && debug)
		{
			Log.e("SpeechEngine", prefix + msg);
		}
	}
	
	public static void log(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && debug) {
			Log.d(tag, prefix + msg);
		}
	}

	public static void loge(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && debug) {
			Log.e(tag, prefix + msg);
		}
	}

	public static void logw(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && debug) {
			Log.w(tag, prefix + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && debug) {
			Log.i(tag, prefix + msg);
		}
	}

	/**
	 * Shorthand that behaves exactly like loge(tag, msg).
	 */
	public static void e(String tag, String msg) {
		loge(tag, msg);
	}

	/**
	 * Debug aid: shows msg as a short toast on the main thread, through the context AppUtil holds.
	 */
	public static void toast(final String msg) {
		if (TextUtils.isEmpty(msg) || !debug) {
			return;
		}
		final android.content.Context context = AppUtil.getInstance().getAppContext();
		// Without an application context, the message goes to the log instead of a toast.
		if (context == null) {
			log(msg);
			return;
		}
		// Posting to the main looper lets this be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isDebug() {
		return debug;
	}
	
	public static String getFileter()
	{
		return prefix;
	}
	
	public static void setDebug(boolean debug) {
		LogUtil.debug = debug;
	}
	
	public static void setFileter(String filter) {
		LogUtil.prefix = filter;
	}
}
