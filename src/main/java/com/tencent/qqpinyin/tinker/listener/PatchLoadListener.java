/*
 * Receives patch-loading callbacks from the Tinker library, passes each one to the base listener,
 * and reports it through PatchReporter. Exceptions, receive failures and package-check failures
 * also go to CrashHandler. The callback that carries a mode and a cost time schedules a one-time
 * idle check for whether Tinker is loaded, then turns CrashHandler off.
 */
package com.tencent.qqpinyin.tinker.listener;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.qqpinyin.log.CrashHandler;

import java.io.File;

public class PatchLoadListener extends com.tencent.tinker.lib.c.a {

	public PatchLoadListener(Context context) {
		super(context);
	}

	@Override
	public void a(File patchFile, int resultCode) {
		super.a(patchFile, resultCode);
		PatchReporter.reportLoadPatchListenerReceiveFail(resultCode);

		CrashHandler.reportTinkerFailure("onLoadPatchListenerReceiveFail : " + resultCode);
	}

	@Override
	public void a(File patchFile, int mode, long costTime) {
		super.a(patchFile, mode, costTime);
		// Load cost is reported only for mode 0.
		if (mode == 0) PatchReporter.reportLoadCost(costTime);

		// 注册监听器
		Looper mainLooper = Looper.getMainLooper();
		// Looper.myQueue() is the calling thread's queue, not the main one, so this callback must
		// run on a thread that has a Looper.
		MessageQueue queue = Looper.myQueue();
		queue.addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				if (com.tencent.tinker.lib.e.c.a(a_4).a()) {
					PatchReporter.reportTinkerLoaded();
				}

				// Returning false removes the handler after its first run, so the loaded check is
				// reported at most once per callback.
				return false;
			}
		});

		// CrashHandler is turned off each time this callback runs, whatever the mode.
		CrashHandler.setEnabled(false);
	}

	@Override
	public void a(Throwable throwable, int resultCode) {
		super.a(throwable, resultCode);
		PatchReporter.reportLoadException(throwable, resultCode);
		throwable.printStackTrace();

		CrashHandler.reportThrowable(throwable);
	}

	@Override
	public void b(File directory, int errorCode) {
		super.b(directory, errorCode);
		PatchReporter.reportLoadFileCheckFail(errorCode);
	}

	@Override
	public void a(File patchFile, int resultCode, boolean isUpgradePatch) {
		super.a(patchFile, resultCode, isUpgradePatch);
		PatchReporter.reportLoadFileFail(resultCode);
	}

	@Override
	public void c(File patchFile, int errorCode) {
		super.c(patchFile, errorCode);
		PatchReporter.reportLoadPackageCheckFail(errorCode);
		CrashHandler.reportTinkerFailure("onLoadPackageCheckFail >> errorCode : " + errorCode);
	}

	@Override
	public void a(String path, String newMd5, File copyResult) {
		super.a(path, newMd5, copyResult);
		PatchReporter.reportLoadPatchInfoError();
	}

	@Override
	public void a(int resultCode, Throwable t) {
		super.a(resultCode, t);
		PatchReporter.reportLoadTypeException(resultCode, t);
		t.printStackTrace();

		CrashHandler.reportThrowable(t);
	}

	@Override
	public void a(String tag, String msg, File copyResult, String newMd5) {
		super.a(tag, msg, copyResult, newMd5);
	}
}
