package com.evrovan.speech.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Writes under the tag "SpeechEngine" with a settable prefix. Nothing is written unless debug is
 * true, and null or empty messages are always skipped.
 */
public class LogUtil {
	public static boolean debug = false;
	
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
	
	/**
	 * Replaces the prefix put before every message; getFileter returns it.
	 */
	public static void setFileter(String filter) {
		LogUtil.prefix = filter;
	}
}
