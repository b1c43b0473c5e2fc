/*
 * Checks that the installed app is signed with an accepted key. It reads the package's signatures,
 * hashes each one, and asks SecurityProxy whether any hash is allowed. When none is, it reports
 * the signatures and the package info to CrashHandler as a debug exception. It returns false only
 * when the check completes without an allowed signature; a missing key list or any thrown error
 * yields true.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.network.SecurityProxy;

public class TSTCheckZipSignByPassBug {

	private static TSTCheckZipSignByPassBug instance;

	public static boolean check() {
		Context context = QQPYInputMethodApplication.getApplictionContext();
		try {
			PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_SIGNATURES);
			String[] signatureKeys = SignatureUtils.getSignatureKeys(packageInfo);
			if (null == signatureKeys) {
				return true;
			}
			int length = signatureKeys.length;
			boolean isAllowedSignature = false;
			for (int i = 0; i < length; i++) {
				// Newlines are stripped from each key before it is hashed to an MD5 hex string,
				// and the OR keeps the result true once any key matches.
				String signature = Md5HexUtil.md5(signatureKeys[i].replaceAll("\n", "").getBytes());
				isAllowedSignature |= SecurityProxy.getInstance().isAllowedSignature(signature);
			}
			if (!isAllowedSignature) {
				StringBuilder buffer = new StringBuilder();
				for (String obj : signatureKeys) {
					buffer.append("\n " + obj);
				}
				buffer.append("\n " + packageInfo.toString());
				CrashHandler.reportDebugEngine(new Exception(buffer.toString()));
			}
			return isAllowedSignature;
		} catch (Throwable th) {
			th.printStackTrace();
			return true;
		}
	}
}
