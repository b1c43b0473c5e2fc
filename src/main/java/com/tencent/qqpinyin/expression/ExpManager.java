/*
 * Launches and checks external expression apps. It builds the local path for a downloaded APK, and
 * it opens a package's activity for a category with a JSON extras string. It also tells whether a
 * server version is newer than the installed one. launchActivity builds the intent first. When the
 * extras JSON has type 1, it then reads and clears a per-package first-launch flag in settings and
 * sends the value read as isFirst. A lazily created singleton keeps the application context for
 * the instance method.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpManager {

	private Context context;

	private ExpManager() {
		context = QQPYInputMethodApplication.getApplictionContext();
	}

	public static ExpManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Returns null when there is no storage root. Otherwise it joins the root, the configured APK
	 * folder string and packageName plus ".apk", for example root + folder +
	 * "/com.example.app.apk".
	 */
	public String getApkPath(String packageName) {
		String apkPath;
		String storageRoot = StorageUtil.getStorageRoot();
		if (storageRoot != null) {
			apkPath = storageRoot + this.context.getResources().getString(R.string.sdcard_apk_path) + File.separator + packageName + ".apk";
		} else {
			apkPath = null;
		}
		return apkPath;
	}

	/**
	 * Any failure while adding extras or starting the activity, such as no matching activity, is
	 * caught and shown as a short failure toast instead of propagating.
	 */
	public static void launchActivity(Context context, String packageName, String category, String extras) {
		Intent intent = buildViewIntent(packageName, category);
		try {
			if (isFirstType(extras)) {
				intent.putExtra("isFirst", checkAndClearFirst(packageName));
			}
			intent.putExtra("extras", extras);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.makeText(context, "打开失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only when extras parse as a JSON object whose "type" is 1. Empty or malformed extras,
	 * or a missing type, keep -1 and give false.
	 */
	private static boolean isFirstType(String extras) {
	    int type = -1;
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject json = new JSONObject(extras);
				type = json.optInt("type", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type == 1;
	}

	/**
	 * Returns the stored first-launch flag and clears it when it was set, so the next call for the
	 * same package reads false.
	 */
	private static boolean checkAndClearFirst(String packageName) {

		boolean b = SettingsManager.getInstance().isFirstLaunch(packageName);
		if (b) {
			SettingsManager.getInstance().setFirstLaunch(packageName, false);
			SettingsManager.getInstance().hasPendingWrites(16);
		}
		return b;
	}

	/**
	 * Targets the given package and category with a new task. FLAG_ACTIVITY_CLEAR_TASK exists only
	 * from Honeycomb, so older devices get CLEAR_TOP instead.
	 */
	private static Intent buildViewIntent(String packageName, String category) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(packageName);
		intent.addCategory(category);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	/**
	 * Drops every dot and compares the digits as longs. For example, installed "1.2.3" gives 123
	 * and server "1.3.0" gives 130, so an update is needed. A missing or unparsable version counts
	 * as 0, so a package with no installed version name needs an update whenever the server number
	 * is positive.
	 */
	public static boolean needsUpdate(Context context, ExpInfo expInfo) {
		long currentVersion = 0;
		String current = AppPackageUtil.getVersionName(context, expInfo.apkPackageName);
		if (!TextUtils.isEmpty(current)) {
			current = current.replace(".", "");
			try {
				currentVersion = Long.parseLong(current);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		long serverVersion = 0;
		String server = expInfo.apkPackageVersion;
		if (!TextUtils.isEmpty(server)) {
			server = server.replace(".", "");
			try {
				serverVersion = Long.parseLong(server);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return currentVersion < serverVersion;
	}

	/**
	 * Class initialization creates the singleton lazily on the first getInstance call, and the JVM
	 * runs it only once even under concurrent calls.
	 */
	private static class InstanceHolder {
		private static final ExpManager instance = new ExpManager();
	}
}
