/*
 * Builds client identity strings for network requests: a fixed-width device key from the device ID
 * and Android ID, the app version name, and a user-agent that is built once and cached. DictItem
 * holds string fields for a dictionary entry; all start empty except fixed brand and platform
 * codes.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;

public final class ClientInfo {
	
	public final static class DictItem
	{
		public String brand;
		public String platform;
		public String  hid;
		public String md5;
		public String uptime; 
		public String url;
		public String extra;
		
		public DictItem(){
			brand = String.valueOf(2);
			platform = String.valueOf(5);
			hid = "";
			md5 = "";
			uptime = "";
			url = "";
			extra = "";
		}
	}
	
	private static String userAgentCache = null;
	
	/**
	 * Always returns 32 characters. The device ID is cut or zero-padded to 15, then the Android ID
	 * is cut or zero-padded to 17, and a null ID counts as empty. For example, a 14-character
	 * device ID gets one "0" appended.
	 */
	public static String getDeviceKey(Context ctx)
	{
		String imei = DeviceInfoReporter.getInstance(ctx).getDeviceId();
		if (imei == null)
			imei = "";
		
		String zeros = "00000000000000000000";
		int ilen = imei.length();
		if (ilen > 15)
			imei = imei.substring(0, 15);
		else if (ilen < 15) 
			imei += zeros.substring(0, 15 - ilen);
		
		String cuid = DeviceInfoReporter.getInstance(ctx).getAndroidId();
		if (cuid == null)
			cuid = "";
		
		int cuidLen = cuid.length();
		if (cuidLen > 17)
			cuid = cuid.substring(0, 17);
		else if (cuidLen < 17) 
			cuid += zeros.substring(0, 17 - cuidLen);

		return imei + cuid;
	}
	
	/**
	 * Returns null when the package lookup throws.
	 */
	public static String getVersionName(Context ctx) {
		String versionName = null;
		try {
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getUserAgent(Context ctx)
	{
		// The static cache means only the first call reads ctx. If that version lookup fails,
		// append writes the text "null", and that string stays cached.
		if (userAgentCache == null)
		{
			String versionName = null;
			try {
				versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append("qqandroid_ime");
			buf.append("/");
			buf.append(versionName);
			
			userAgentCache = buf.toString();
		}
		
		return userAgentCache;
	}
}
