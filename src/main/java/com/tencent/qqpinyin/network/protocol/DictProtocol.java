/*
 * Holds shared request constants (brand 2, platform 5, parameter names, and authorization values 1
 * and 2) and helpers that derive device and app identifiers. getHid builds a fixed 32-character
 * hardware id. getUserAgent caches a fixed prefix plus the app's version name in a static field
 * shared by all callers. An instance captures the hid and the version name once, at construction.
 * DictItemInfo is a plain holder for one dictionary item's request fields and file path.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;

public class DictProtocol {
	public static final int	DOWNLOAD_DICT_RESTORE	= 1;
	public static final int	DOWNLOAD_DICT_ALL		= 2;

	public static final int	IFMOBILE_YES			= 1;
	public static final int	AUTHORIZED				= 1;
	public static final int	DENIED					= 2;

	public static final int	BRAND_QQ				= 2;
	public static final int	PLATFORM_ANDROID		= 5;
	public static final String COMMON_HID           =  "qq_android_common";

	public static final String	PARAM_BRAND			="brand";
	public static final String	PARAM_PLATFORM		="platform";
	public static final String	PARAM_HID			="hid";
	public static final String	PARAM_UPTIME		="uptime";
	public static final String	PARAM_DOWNLOAD_DICT_TYPE="type";
	public static final String	PARAM_IFMOBILE		="ifmobile";
	public static final String	PARAM_USERAGENT		="User-Agent";
	public static final String	PARAM_VERSION		="v";
	public static final String	PARAM_USERID		="XSPU";
	public static final String	PARAM_MD5			="md5";
	public static final String	PARAM_FILENAME		="filename";
	public static final String	PARAM_URL			="url";
	public static final String	PARAM_IFBAK         ="ifbak";
	public static final String	PARAM_IFAUTO         ="ifauto";

	/**
	 * Filled on the first getUserAgent call and reused afterwards, whatever context later callers
	 * pass.
	 */
	private static String mStrUserAgent = null;
	private String mStrHid = null;
	private String mStrVersion = null;

	private Context mContext = null;

	public DictProtocol(Context context) {
		mContext = context;
		mStrHid = getHid(context);
		mStrVersion = getVersion(context);
	}

	/**
	 * Brand and platform default to the strings "2" and "5".
	 */
	public static class DictItemInfo {
		public String	mBrand		= String.valueOf(DictProtocol.BRAND_QQ);		// 品牌
		public String	mPlatform	= String.valueOf(DictProtocol.PLATFORM_ANDROID);// 平台
		public String	mHid		= "";				// 硬件ID, 15位IMEI + 17位AndroidID
		public String	mMd5		= "";				// md5校验串
		public String	mUploadTime	= "";				// server上词库的更新时间
		public String	mUrl		= "";				// 升级词库项的下载URL
		public String	mFilePath	= "";				// 文件存储路径
	}

	/**
	 * Example: device id "12345" is padded with ten zeros to 15 characters, and a 16-character
	 * Android id gets one zero to reach 17. Longer values are cut, and a null value becomes all
	 * zeros, so the result is always 32 characters.
	 */
	public static String getHid(Context context) {
		// 15位IMEI + 17位AndroidID, 不足补0
		String imeiStr = DeviceInfoReporter.getInstance(context).getDeviceId();
		imeiStr = imeiStr == null ? "" : imeiStr;
		int imeiLen = imeiStr.length();
		if (imeiLen > 15) {
			imeiStr = imeiStr.substring(0, 15);
		} else if (imeiLen < 15) {
			// The 20-zero source is long enough because at most 15, or 17 below, padding
			// characters are needed.
			imeiStr = imeiStr + "00000000000000000000".substring(0, 15 - imeiLen);
		}

		String macStr = DeviceInfoReporter.getInstance(context).getAndroidId();
		macStr = macStr == null ? "" : macStr;
		int macLen = macStr.length();
		if (macLen > 17) {
			macStr = macStr.substring(0, 17);
		} else if (macLen < 17) {
			macStr = macStr + "00000000000000000000".substring(0, 17 - macLen);
		}

		return (imeiStr + macStr);
	}

	public static String getUserAgent(Context context) {
		if (null == mStrUserAgent) {
			PackageManager pm = context.getPackageManager();
			String version = null;
			try {
				PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
				version = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package lookup fails, version stays null, and the cached agent ends in the
			// text "null" for the rest of the process.
			mStrUserAgent = "qqandroid_ime/" + version;
		}
		return mStrUserAgent;
	}

	/**
	 * Unlike getUserAgent, this method queries the package manager on every call and returns null
	 * when the lookup fails.
	 */
	public static String getVersion(Context context) {
		String version = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getHid() {
		return mStrHid;
	}

	public String getVersion() {
		return mStrVersion;
	}

}
