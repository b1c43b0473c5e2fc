/*
 * Receives patch-process callbacks from the Tinker library, passes each one to the base listener,
 * and records it through PatchReporter. The Intent callback that starts a patch creates a fresh
 * report buffer. The corrupted-info, package-check, type-extract and version-check callbacks each
 * append a line to that buffer, while exceptions go straight to CrashHandler. On the result
 * callback, a failure sends the collected report to CrashHandler and a success discards it. Only
 * the Intent callback creates the buffer, so it has to arrive before any callback that appends.
 */
package com.tencent.qqpinyin.tinker.listener;

import android.content.Context;
import android.content.Intent;

import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class PatchFailureListener extends com.tencent.tinker.lib.c.b {
	/**
	 * Failure details for the current patch attempt; null before the first start and after a
	 * success.
	 */
	private StringBuilder report = null;

	public PatchFailureListener(Context context) {
		super(context);
	}

	@Override
	public void a(Intent intent) {
		super.a(intent);
		PatchReporter.reportPatchStart();

		report = new StringBuilder();
	}

	@Override
	public void a(File patchFile, List<File> dir, Throwable throwable) {
		super.a(patchFile, dir, throwable);
		PatchReporter.reportPatchFilesException(throwable);
		throwable.printStackTrace();

		CrashHandler.reportThrowable(throwable);
	}

	@Override
	public void a(File directory, Throwable throwable) {
		super.a(directory, throwable);
		PatchReporter.reportPatchException(throwable);
		throwable.printStackTrace();

		CrashHandler.reportThrowable(throwable);
	}

	@Override
	public void a(File patchFile, String oldVersion, String newVersion) {
		super.a(patchFile, oldVersion, newVersion);
		PatchReporter.reportPatchInfoCorrupted();
		// Each entry is the callback name followed by "## key : value" fields and a newline, e.g.
		// "onPatchInfoCorrupted## pathFile : /p.apk## oldVersion : a## newVersion : b".
		report.append("onPatchInfoCorrupted").append("## pathFile : " + patchFile.getAbsolutePath()).append("## oldVersion : " + oldVersion)
				.append("## newVersion : " + newVersion).append("\n");
	}

	@Override
	public void a(File directory, int errorCode) {
		super.a(directory, errorCode);
		PatchReporter.reportPatchPackageCheckFail(errorCode);
		report.append("onPatchPackageCheckFail").append("## pathFile : " + directory.getAbsolutePath()).append("## errorCode : " + errorCode)
				.append("\n");
	}

	@Override
	public void a(File patchFile, boolean success, long timeCost) {
		super.a(patchFile, success, timeCost);
		PatchReporter.reportPatchResult(timeCost, success);

		if (success) {
			// With the buffer gone, a failed result that arrives before the next start finds null
			// and sends no report.
			report = null;
		}
		else {
			if (report != null) {
				CrashHandler.reportTinkerFailure(report.toString());
			}
		}
	}

	@Override
	public void a(File dir, File extractTo, String destPath, int type) {
		super.a(dir, extractTo, destPath, type);
		PatchReporter.reportPatchTypeExtractFail(type);
		report.append("onPatchTypeExtractFail").append("## pathFile : " + dir.getAbsolutePath()).append("## extractTo : " + extractTo)
				.append("## filename : " + destPath).append("## fileType : " + type).append("\n");
	}

	@Override
	public void a(File patchFile, SharePatchInfo oldInfo, String patchFileVersion) {
		super.a(patchFile, oldInfo, patchFileVersion);
		PatchReporter.reportPatchVersionCheckFail();
		report.append("onPatchTypeExtractFail").append("## pathFile : " + patchFile.getAbsolutePath()).append("## patchFileVersion : " + patchFileVersion)
				.append("\n");
	}
}
