/*
 * Tinker logging hook that writes to Android's error log only the calls that carry a Throwable.
 */
package com.tencent.qqpinyin.tinker.Log;

import android.util.Log;

public class TinkerLogImpl implements com.tencent.tinker.lib.e.a.a_2 {
	private static int logLevel;

	// Only errors are written out; the other levels produce no output.
	@Override
	public void a(String tag, String msg, Object... obj) {
		int level = logLevel;
	}

	@Override
	public void b(String tag, String msg, Object... obj) {
		int level = logLevel;
	}

	@Override
	public void c(String tag, String msg, Object... obj) {
		int level = logLevel;
	}

	@Override
	public void a(String tag, Throwable tr, String msg, Object... obj) {
		if (obj != null && msg != null) {
			// Arguments are formatted only when both they and the message exist, so "code %d" with
			// 3 gives "code 3", followed by two spaces and the stack trace.
			msg = String.format(msg, obj);
		}
		Log.e(tag, (msg == null ? "" : msg) + "  " + Log.getStackTraceString(tr));
	}
}
