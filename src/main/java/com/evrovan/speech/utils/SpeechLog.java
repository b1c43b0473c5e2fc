/*
 * Gates Android's Log: each method writes at debug or error level, under a fixed or given tag with
 * a fixed prefix. It drops null or empty messages, and drops every message while the enabled flag
 * is false.
 */
package com.evrovan.speech.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 输出log的类
 *
 */
public final class SpeechLog {
	private static String prefix = "-->";
	/**
	 * Starts false, and nothing in this class sets it.
	 */
	private static boolean enabled = false;

	public static void debug(String msg) {
		if (!TextUtils.isEmpty(msg) && enabled)
			Log.d("Example_Speech", prefix + msg);
	}

	public static void debugWithTag(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && enabled)
			Log.d(tag, prefix + msg);
	}

	public static void error(String msg) {
		if (!TextUtils.isEmpty(msg) && enabled)
			Log.e("Example_Speech", prefix + msg);
	}

	public static void error(String tag, String msg) {
		if (!TextUtils.isEmpty(msg) && enabled)
			Log.e(tag, prefix + msg);
	}

}
