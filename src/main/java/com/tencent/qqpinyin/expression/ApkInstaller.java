/*
 * Hands an APK file on disk to the system package installer through an ACTION_VIEW intent started
 * as a new task.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {

	private static ApkInstaller instance;


	public static void installApk(Context context, String apkPath) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apkFile = new File(apkPath);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.tencent.qqpinyin.provider", apkFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

}
