/*
 * Gathers device, network and input-method settings data and joins it into one query string of
 * numbered keys (a1, a2, and so on) through buildQueryString, which calls the private helpers
 * further down for values that need mapping or bucketing. One shared instance from getInstance
 * holds the Context, telephony and connectivity services and the default preferences, so every
 * instance method reads through the Context given on the first call. The accessibility setters
 * must be called before buildQueryString for the a42 flag to see them. The nested CryptoUtils
 * class holds MD5, deflate, hex and AES helpers, and the static path getters build folders under
 * the application's files directory.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedbackManager;
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.plugin.contacts.ContactPhoneStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolbar.model.ToolbarManager;
import com.tencent.qqpinyin.util.HexCodec;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.util.ZipCommentReader;
import com.tencent.qqpinyin.voice.SpeechEngineManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceInfoReporter {

	/**
	 * Kept for the life of the singleton; every resource, service and preference lookup in the
	 * instance methods goes through it.
	 */
	private Context context;

	/** 电话管理器 */
	private TelephonyManager telephonyManager;

	/** 简单数据存储 */
	private SharedPreferences sharedPreferences;
	/**
	 * One editor made in the constructor and reused; getFirstInstallChannel writes through it and
	 * commits at once.
	 */
	private SharedPreferences.Editor prefsEditor;

	/** 用于访问网络状态 */
	private ConnectivityManager connectivityManager;

	/** 单例 */
	private static DeviceInfoReporter instance = null;

	/**
	 * Private so the only way in is getInstance; services and preferences are fetched once here
	 * rather than on each call.
	 */
	private DeviceInfoReporter(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		prefsEditor = sharedPreferences.edit();
	}

	/**
	 * 获取单例对象
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static DeviceInfoReporter getInstance(Context context) {
		// Lazy creation inside a synchronized method, so concurrent first callers get the same
		// object; a Context passed on later calls is ignored.
		if (instance == null) {
			instance = new DeviceInfoReporter(context);
		}
		return instance;
	}

	/**
	 * 返回软件版本号
	 * 
	 * @return
	 */
	public final String getVersionName() {
		// Stays null when the package manager cannot find this package, so callers such as a2 may
		// see the text "null".
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getPlatformType() {
		// Fixed platform code returned to the caller as is.
		return "2";
	}

	public static String getSdkVersionString() {
		return String.valueOf(SystemPropertyReader.getSdkVersion());
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 渠道号
	 * 
	 * @return
	 */
	public final String getChannel() {
		// The channel is read from the APK's comment on each call, not cached.
		return ZipCommentReader.getApkComment(context);
	}

	/**
	 * 获取手机的设备id,是个唯一标示（IMEI）
	 * 
	 * @return
	 */
	public final String getDeviceId() {
		// A SecurityException from the telephony lookup is logged and leaves deviceId null, which
		// leads to the Android ID fallback below.
		String deviceId = null;
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Set true for a null id or one made only of '0' characters, including an empty string,
		// because the loop then finds no other character; any non-'0' character clears it. For
		// example "000000" falls back, "000001" is kept.
		boolean isValid = false;
		if (deviceId == null) {
			isValid = true;
		} else {
			isValid = true;
			if (deviceId != null) {
				int len = deviceId.length();
				for (int i = 0; i < len; i++) {
					if (deviceId.charAt(i) != '0') {
						isValid = false;
						break;
					}
				}
			}
		}
		if (isValid) {
			deviceId = getAndroidId();
		}
		return deviceId;
	}

	/**
	 * android id
	 * 
	 * @return
	 */
	public final String getAndroidId() {
		// Can be null; the result goes back to the caller unchanged.
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * 获取手机的IMSI,该号码是用于移动网鉴别用户的唯一标识,在SIM卡上预置
	 * 
	 * @return
	 */
	public final String getSubscriberId() {
		// A SecurityException is logged and treated like a missing IMSI, so the fixed fallback
		// value below is returned and the result is never null.
		String imsi = null;
		try {
			imsi = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (imsi == null) {
			imsi = "310260000000000";
		}
		return imsi;
	}

	/**
	 * 返回首次安装时记录的渠道号，未记录时先记录当前渠道号
	 * 
	 * @return
	 */
	public final String getFirstInstallChannel() {
		// The preference key comes from a string resource, so the same resource must be used for
		// both read and write.
		String firstInstall = sharedPreferences.getString(
				context.getString(R.string.first_install_channel), null);
		// First call only: the current APK channel is stored and committed synchronously, so later
		// calls return the recorded value even after the channel changes.
		if (firstInstall == null) {
			prefsEditor.putString(
					context.getString(R.string.first_install_channel),
					ZipCommentReader.getApkComment(context));
			prefsEditor.commit();
			firstInstall = ZipCommentReader.getApkComment(context);
		}
		return firstInstall;
	}

	/**
	 * 返回当前网络的制式
	 * 
	 * @return
	 */
	public final int getActiveNetworkType() {
		// Returns the platform type constant of the active network; no manager, no active network
		// or any exception all give -1.
		try {
			if (null != connectivityManager) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (null != networkInfo) {
					return networkInfo.getType();
				}
			}
		} catch (Exception e) {
			// Return -1 by default.
		}
		return -1;
	}

	/**
	 * 获取联网方式
	 * 
	 * @return
	 */
	public final String getNetworkName() {
		// Yields "wifi", "mobile-" plus the telephony network type number, or "unknown" for -1 and
		// every other type; a mobile network of type 13 gives "mobile-13".
		int activeNetworkType = getActiveNetworkType();
		if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE) {
			return "mobile" + '-' + telephonyManager.getNetworkType();
		} else {
			return "unknown";
		}
	}

	/**
	 * 获取手机Mac地址,如果存在Wifi
	 * 
	 * @return
	 */
	public final String getMacAddress() {
		// Starts as the empty string so any failure, including a missing connection info or a null
		// address, returns "" rather than null.
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				macAddress = info.getMacAddress();
			}
		} catch (Exception excp) {

		} catch (ExceptionInInitializerError err) {

		}
		return macAddress;
	}

	/**
	 * 读取存储空间大小
	 */
	public static long getAvailableStorage() {
		// Measures free space on the data partition, not external storage.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long here, so the byte count is multiplied in 64 bits; 100000 blocks of
		// 4096 bytes give 409600000.
		return availableBlocks * blockSize;
	}

	/**
	 * 屏幕的密度
	 * 
	 * @param context
	 * @return
	 */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 屏幕分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getScreenResolution(final Context context) {
		// Reports width x height as seen in portrait: in landscape the pixel values are swapped
		// back.
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// For landscape metrics of 1920 wide and 1080 high the result is "1080x1920", the same as
		// in portrait.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return Integer.toString(metrics.heightPixels) + "x"
					+ Integer.toString(metrics.widthPixels);
		} else {
			return Integer.toString(metrics.widthPixels) + "x"
					+ Integer.toString(metrics.heightPixels);
		}
	}

	/**
	 * 拼装上报参数串
	 * 
	 * @return
	 */
	public final String buildQueryString() {

		// Builds the report by appending key=value pairs in a fixed order joined by '&'; booleans
		// become 1 or 0 except where a key uses 1 and 2, and each value is read at call time from
		// the singletons.
		StringBuilder sb = new StringBuilder();

		sb.append("a1=").append(getDeviceId());// 设备id
		sb.append("&a2=").append(getVersionName());// 软件版本号
		sb.append("&a3=").append(String.valueOf(SystemPropertyReader.getSdkVersion()));// 代码化版本号
		sb.append("&a4=").append(getScreenResolution(context));// 分辨率 String 宽x高
		sb.append("&a5=").append(Build.MODEL);// 机型
		sb.append("&a6=");
		// Login is judged only by a non-empty sgid; a null user or null sgid both give 0.
		SettingsManager mSettingsManager = SettingsManager.getInstance();
		User user = mSettingsManager.getUserInfo();
		String userSgid = "";
		if (user != null) {
			userSgid = user.getSgid();
		}
		if (userSgid != null && !userSgid.equals("")) {
			sb.append(1);// 用户登陆信息 int 1登陆，0 未登陆
		} else {
			sb.append(0);
		}
		sb.append("&a7=").append(mSettingsManager.isSoundHint() ? 1 : 0); // 是否启用声音提示;
																	// 1打开，0未打开
		sb.append("&a8=").append(mSettingsManager.isKeyHighlightEnabled() ? 1 : 0); // 是否按键高亮;
																	// 1打开，0未打开
		sb.append("&a10=").append(mSettingsManager.isFullPinyin() ? 1 : 0); // 是否是全拼;
																	// 1全拼，0双拼
		sb.append("&a11=").append(mSettingsManager.isReportFlagA11Set() ? 1 : 0);
		// Inverts the stored skin size against the size array: with five entries and a stored size
		// of 2, a12 is 5 + 1 - 2 = 4.
		sb.append("&a12=").append(
				context.getResources().getStringArray(R.array.skin_size_array_value).length + 1
						- SettingsManager.getInstance().getSkinSize());// 皮肤尺寸档
		sb.append("&a13=").append(getCandSizeLevel());// 候选区尺寸档
		sb.append("&a14=").append(mSettingsManager.isOrientationFontSizeSeparate() ? 1 : 0); // 是否横竖屏分字号设置;
																	// 1是，0否
		sb.append("&a15=").append(mSettingsManager.getVibrateHintValue());// 按键震动
		sb.append("&a16=").append(getVibrateLevel());// 按键震动档位
		sb.append("&a17=").append(getToolbarNames());// 工具栏上显示的功能
														// String
		sb.append("&a18=").append(mSettingsManager.getLandscapeKeyboardAlign() == 2 ? 1 : 0);// 横屏全键盘
		sb.append("&a19=").append(getFeedbackMode());// 反馈模式
		// Only the lowest bit of the layout value counts: odd values give 1, even values give 2.
		sb.append("&a20=").append(
				((SettingsManager.getInstance().getKeyboardLayoutValue()) & 0xFF & 0x1) != 0 ? 1
						: 2);// 键盘模式
		sb.append("&a21=").append(getSkinName());// 当前皮肤 String
		// 1 means the traditional/simplified setting still equals the default held in an integer
		// resource.
		sb.append("&a22=").append(
				mSettingsManager.getTradSimpConf() == context.getResources().getInteger(
						R.integer.default_tradsimp_conf) ? 1 : 0);
		sb.append("&a23=").append(mSettingsManager.isNewExpressionHintShown() ? 1 : 0);// 新表情反馈
		sb.append("&a24=").append(mSettingsManager.isNewExpressionTipShown() ? 1 : 0);// 新表情反馈
		sb.append("&a25=").append(mSettingsManager.getNightMode());// 夜间化
		sb.append("&a26=").append(mSettingsManager.isHistoryPredictionEnabled() ? 1 : 0); // 是否开启历史联想;
																	// 打开1，不打开0
		/*
		 * 词库上报
		 */
		sb.append("&a27=").append(mSettingsManager.isStandardDictEnabled() ? 1 : 0); // 是否开启标准词库
		sb.append("&a28=").append(mSettingsManager.isUserDictEnabled() ? 1 : 0); // 是否开启用户词库
		sb.append("&a29=").append(mSettingsManager.isCellDictEnabled() ? 1 : 0); // 是否开启细胞词库
		sb.append("&a31=").append(
				mSettingsManager.isKeySlideEnabled() ? 1 : 0);// 默认键盘的上下滑
		sb.append("&a32=").append(
				SettingsManager.getInstance().isExtraDictEnabled() ? 1 : 2);// 1开,2关
		sb.append("&a33=").append(mSettingsManager.isCustomPhraseOn() ? 1 : 0);// 自定义短语
		sb.append("&a34=").append(
				mSettingsManager.isReportFlagA34Set() ? 1 : 0);
		sb.append("&a35=").append(mSettingsManager.isReportFlagA35Set() ? 1 : 0);
		sb.append("&a36=").append(getInputMethodNames());// 安装的其他输入法名称
															// String
															// list
		sb.append("&a37=").append(getNetworkOperator(context));
		sb.append("&a38=").append(Runtime.getRuntime().totalMemory());
		sb.append("&a39=").append(isDebuggable() ? 1 : 0);
		sb.append("&a40=").append(
				SettingsManager.getInstance().isKeyboardAlignOnRotate() ? 1 : 0); // 转屏幕后,控制 软键盘
																// 置左 or 置右

		sb.append("&a41=").append(mSettingsManager.isReportFlagA41Set() ? 1 : 0);

		// The first manager is only consulted on SDK 14 and above; either manager reporting active
		// accessibility sets a42 to 1, and a null manager counts as inactive.
		sb.append("&a42=").append(
				(Build.VERSION.SDK_INT >= 14 && accessibilityService != null ? accessibilityService
						.isAccessibilityActive() : false)
						|| (accessibilityProvider != null && accessibilityProvider.isAccessibilityActive()) ? 1 : 0); // 读屏开关
		sb.append("&a44=").append(mSettingsManager.getKeyboardHeightAdjust() + 1); // 键盘高度调整
		sb.append("&a45=").append(mSettingsManager.isWifiAutoSkinDownload() ? 2 : 1); // 是否开启了在wifi状态下主动下载皮肤
																	// 1否，2是
		FontItem currentFont = FontManager.getInstance().getCurrentFontItem();
		String currentFontName = "moren";
		if (currentFont != null) {
			if ("丫丫体".equals(currentFont.fontName)) {
				currentFontName = "yaya";
			} else if ("楷体".equals(currentFont.fontName)) {
				currentFontName = "kai";
			} else if ("小隶书".equals(currentFont.fontName)) {
				currentFontName = "xiaolishu";
			} else if ("优圆".equals(currentFont.fontName)) {
				currentFontName = "youyuan";
			}
		}
		sb.append("&a46=").append(currentFontName); // 当前使用的字体
		sb.append("&a47=").append(getThirdFontNames()); // 第三方字体安装情况
		sb.append("&a48=").append(mSettingsManager.isKeyboardHandwriting() ? 1 : 0); // 手写是否打开
		sb.append("&a49=").append(mSettingsManager.hasInputWords() ? 1 : 0); // 是否输入了词条
		sb.append("&a50=").append(
				ExpRepository.getInstance().getExpCount()); // 安装第三方表情数量
		sb.append("&a51=").append(
				getVoiceState()); // 第三方语音引擎状态
		// Reports the voice-off scene only when an offline service or plugin model exists and the
		// third-party engine is enabled; otherwise 0.
		sb.append("&a52=").append(
				(SpeechEngineManager.checkOfflineServiceInstalled()
						|| SpeechEngineManager.checkPluginModelExists() ? 1 : 0) != 0
						&& SettingsManager.getInstance().isThirdVoiceEngineEnabled() ? SettingsManager
						.getInstance().getVoiceOffScene() : 0); // 第三方引擎下的语音输入场景
													// 0:未使用第三方引擎
		sb.append("&a53=").append(mSettingsManager.isCloudVoiceEditEnabled() ? 1 : 0); // 是否开启cloudinput
																	// 语音编辑功能
		sb.append("&a54=").append(mSettingsManager.isCloudOnomatopoeiaEnabled() ? 1 : 0); // 是否开启cloudinput
																	// 拟声词功能
		sb.append("&a55=").append(mSettingsManager.isVoiceDomainTabEnabled() ? 1 : 0); // 是否开启语言输入domain方面的tab
		// A null user reports 0 for the speed-up flag.
		User speedupUser = SettingsManager.getInstance().getUserInfo();
		sb.append("&a56=").append(
				speedupUser != null && speedupUser.isSpeedup_status() ? 1
						: 0); // 是否开启联网加速方面的内容
		sb.append("&a57=").append(getWordenginStatWords()); // 各个词库的开启情况
		// （a58-a61）一键美化参数调节，没有时返回0
		SkinConfigManager keyWidthConfig = SkinManager.getInstance().getCustomSkinConfig();
		sb.append("&a58=").append(
				keyWidthConfig == null ? 0 : keyWidthConfig.getKeyWidth()); // key_width
		SkinConfigManager keyMarginConfig = SkinManager.getInstance().getCustomSkinConfig();
		sb.append("&a59=").append(
				keyMarginConfig == null ? 0 : keyMarginConfig.getKeyMargin()); // key_margin
		SkinConfigManager keySpaceConfig = SkinManager.getInstance().getCustomSkinConfig();
		sb.append("&a60=").append(
				keySpaceConfig == null ? 0 : keySpaceConfig.getKeySpace()); // key_space
		SkinConfigManager keyArcConfig = SkinManager.getInstance().getCustomSkinConfig();
		sb.append("&a61=").append(
				keyArcConfig == null ? 0 : keyArcConfig.getKeyArc()); // key_arc
		sb.append("&a62=").append(
				SettingsManager.getInstance().isThirdSkinUpgraded() ? 1 : 0);// 三方皮肤下已无缝升级
		sb.append("&a63=").append(
				SettingsManager.getInstance().isVoiceBackgroundEnabled() ? 1 : 0);// 语音背景：1已开启0未开启
		sb.append("&a64=").append(
				SettingsManager.getInstance().isOneKeyBeautifyApplied() ? 1 : 0);// 一键美化，已应用：1
															// 自动：0
		sb.append("&a65=").append(
				SettingsManager.getInstance().isDoubleTapShiftEnabled() ? 1 : 0);// 键盘双击shift
		sb.append("&a66=").append(
				SettingsManager.getInstance().getKeyboardOffsetDirection());// 键盘向左和向右移动
		sb.append("&a67=").append(
				SettingsManager.getInstance().isVoiceWallpaperEnabled() ? 1 : 0);// 语音壁纸
		sb.append("&a68=").append(
				SettingsManager.getInstance().isSkinKeyLightEnabled() ? 1 : 0);// 皮肤自带键盘光
		sb.append("&a69=").append(
				SettingsManager.getInstance().isSoundSkin() ? 1 : 0);// 皮肤自带键盘声
		sb.append("&a70=").append(
				SettingsManager.getInstance().isCustomSkinColorEnabled() ? 1 : 0);// 自定义皮肤-选色
		sb.append("&a71=").append(
				SettingsManager.getInstance().isDomainCommitWhileInputEnabled() ? 1 : 0);// Domain输入_
															// 边输入边提交开关
		sb.append("&a72=").append(
				SettingsManager.getInstance().getPinyinPrediction());// 拼音连打拼音联想
		sb.append("&a73=").append(
				SettingsManager.getInstance().getDynamicKeys());// 拼音连打动态键
		sb.append("&a74=").append(
				SettingsManager.getInstance().getEnglishCommitMode());// 拼音连打英文上屏模式
		sb.append("&a75=").append(
				SettingsManager.getInstance().getNumberPosition());// 拼音连打数字位置调整
		// Integer division after subtracting 1: a stored order of 21 reports 2, and 1 through 10
		// all report 0.
		sb.append("&a76=").append(
				(SettingsManager.getInstance().getSubKeyLabelOrder() - 1) / 10);// 拼音连打子母键标签排序
		// Same scheme with an offset of 301 and a step of 30: 331 reports 1, 301 reports 0.
		sb.append("&a77=").append(
				(SettingsManager.getInstance().getCandidateSeparator() - 301) / 30);// 拼音连打候选上屏分隔符号
		// Stored states 0 and 1 report 1 and 2, while state 2 and any unknown value report 0.
		switch (SettingsManager.getInstance().getSymbolToNumberKeyboardState()) {
		case 0:
			sb.append("&a78=").append(1); // a78:从符号键盘切换到数字键盘再切回符号键盘时，键盘停留在哪里
			break;
		case 1:
			sb.append("&a78=").append(2); // a78:从符号键盘切换到数字键盘再切回符号键盘时，键盘停留在哪里
			break;
		case 2:
			sb.append("&a78=").append(0); // a78:从符号键盘切换到数字键盘再切回符号键盘时，键盘停留在哪里
			break;
		default:
			sb.append("&a78=").append(0); // a78:从符号键盘切换到数字键盘再切回符号键盘时，键盘停留在哪里
			break;
		}

		// The plugin model check runs last, so when both the offline service and the plugin model
		// exist the result is 1, not 2.
		int voicetype = 0;
		// 0表示第三方引擎没安装，1表示使用的是默认的引擎，2表示使用的是第三方引擎
		if (SpeechEngineManager.checkOfflineServiceInstalled()) {
			voicetype = 2;
		}
		if (SpeechEngineManager.checkPluginModelExists()) {
			voicetype = 1;
		}
		sb.append("&a79=").append(voicetype);// 是默认还是第三方引擎
		// This local is not read afterwards; the a80 check is a static call.
		SkinManager skinManager = SkinManager.getInstance(context);
		sb.append("&a80=").append(
				SkinManager.isNightUiMode(context) ? 1 : 0);// 系统皮肤
		sb.append("&a81=").append(
				SettingsManager.getInstance().isFollowSystemDarkMode() ? 1 : 0);// 跟随系统皮肤
		sb.append("&a82=").append(
				SettingsManager.getInstance().isReportFlagA82Set() ? 1 : 0);
		sb.append("&a84=").append(
				SettingsManager.getInstance().getKeyboardShowMode());// a84:键盘显示
		sb.append("&a85=").append(
				SettingsManager.getInstance().isPrivacyPageShown() ? 1 : 0);// a85:隐私设置
		sb.append("&a86=").append(
				SettingsManager.getInstance().isAdvancedSymbolPositionEnabled() ? 1 : 0);// a86:高级位置
																					// （符号键盘）
		sb.append("&a87=").append(
				SettingsManager.getInstance().isContinuousCommitEnabled() ? 1 : 0);// a87:连续上屏
		sb.append("&a88=").append(
				SettingsManager.getInstance().isCompatibleModeEnabled() ? 1 : 0);// a88:兼容性模式
																					// ，第三方软件时候的上屏模式
		sb.append("&a89=").append(
				SettingsManager.getInstance().getExpressionFrameStrategy());// a89:表情插帧策略
		sb.append("&a90=").append(
				SettingsManager.getInstance().getExpressionAnimationMode());// a90:表情动画效果
		sb.append("&a91=").append(
				ExpRepository.getInstance().hasLocalExp() ? 1 : 0);// a91:是否安装第三方表情
		// Buckets the special candidate count: 1500 reports "1", 2000 reports "1" since upper
		// bounds are inclusive, 2001 reports "2", 60001 reports "4", and 1000 or less, including
		// negatives, reports "0".
		int TotalWordNumTemp = IMProxy.GetInstance().getSpecialCandNum();
		String TotalWordNumA92 = "0";
		if (1000 < TotalWordNumTemp && TotalWordNumTemp <= 2000) {
			TotalWordNumA92 = "1"; // 0.1-0.2万
		} else if (2000 < TotalWordNumTemp && TotalWordNumTemp <= 6000) {
			TotalWordNumA92 = "2"; // 0.2-0.6万
		} else if (6000 < TotalWordNumTemp && TotalWordNumTemp <= 60000) {
			TotalWordNumA92 = "3"; // 0.6-6万
		} else if (TotalWordNumTemp > 60000) {
			TotalWordNumA92 = "4"; // 6万以上
		} else {
			TotalWordNumA92 = "0"; // 0.1万及以下
		}
		sb.append("&a92=").append(TotalWordNumA92);// a92:词库词总数
		sb.append("&a93=").append(ShareHelper.isQQInstalled(context) ? 1 : 0);// a93:分享QQ空间可用状态，1可用，0不可用
		sb.append("&a94=").append(
				SettingsManager.getInstance().isEnginePredictionEnabled() ? 1 : 0);// a94:底层联想 1: 打开 0：不打开
		int adjust_keyboardtemp = SettingsManager.getInstance()
				.getKeyboardSizeAdjust();
		int adjust_keyboardtemp2 = SettingsManager.getInstance()
				.getKeyboardPositionAdjust();
		// 3 when both size and position adjustments are positive, 2 for size 0 with position
		// positive, 1 for size positive with position 0; both zero, or any negative value, stays
		// 0.
		int adjust_keyboard = 0;
		if (adjust_keyboardtemp <= 0 || adjust_keyboardtemp2 <= 0) {
			if (adjust_keyboardtemp == 0 && adjust_keyboardtemp2 > 0) {
				adjust_keyboard = 2;
			} else if (adjust_keyboardtemp > 0 && adjust_keyboardtemp2 == 0) {
				adjust_keyboard = 1;
			}
		} else {
			adjust_keyboard = 3;
		}

		sb.append("&a95=").append(adjust_keyboard);// a95:大小键盘位置调整
		// Inverted flag: merged keys report 0, separate keys report 1.
		sb.append("&a96=").append(
				SettingsManager.getInstance().isVoiceKeyMerged() ? 0 : 1);// a96:拆键语音合并
		sb.append("&a97=").append(
				SettingsManager.getInstance().getSkinStyleMode());// a97:皮肤风格
		// The stored habit is zero-based, so 1 is added before reporting.
		sb.append("&a98=")
				.append(SettingsManager.getInstance()
						.getSmsInputHabit() + 1);// a98:短信输入习惯
		sb.append("&a99=").append(
				SettingsManager.getInstance().getWapComKeySetting());// a99:wap网址中的.com键
		sb.append("&a100=").append(
				SettingsManager.getInstance().isSmsAutoReadEnabled() ? 1 : 0);// a100:主动索取短信
		// 1:打开 0:关闭
		sb.append("&a101=").append(
				ContactPhoneStore.getInstance().size() > 0 && SettingsManager
						.getInstance().isContactAutoUpdate() ? 1 : 0);// a101:导入新手机通讯录记录
		sb.append("&a102=").append(SettingsManager.getInstance().isReportFlagA102Set() ? 1 : 0);

		return sb.toString();
	}

	/**
	 * @return 已安装的第三方字体名称，以|分隔
	 */
	private static String getThirdFontNames() {
		// Each recognised third-party font adds "|" plus a short code; fonts with other names are
		// skipped, and an empty list yields "".
		String names = "";
		List<FontItem> fontList = FontManager.getInstance().getFontItems();
		for (FontItem fontInfo : fontList) {
			if ("丫丫体".equals(fontInfo.fontName)) {
				names += "|yaya";
			} else if ("楷体".equals(fontInfo.fontName)) {
				names += "|kai";
			} else if ("小隶书".equals(fontInfo.fontName)) {
				names += "|xiaolishu";
			} else if ("优圆".equals(fontInfo.fontName)) {
				names += "|youyuan";
			}
		}

		// Drops the separator added before the first code, so two fonts give "yaya|kai" rather
		// than "|yaya|kai".
		if (names.startsWith("|")) {
			names = names.substring(1);
		}
		return names;
	}

	/**
	 * Both managers may stay null; buildQueryString treats null as inactive.
	 */
	private AccessibilityFeedbackManager accessibilityService;
	private AccessibilityFeedbackManager accessibilityProvider;

	public final void setAccessibilityService(
			AccessibilityFeedbackManager accessibilityService) {
		this.accessibilityService = accessibilityService;
	}

	public final void setAccessibilityProviderManager(
			AccessibilityFeedbackManager accessibilityProvider) {
		this.accessibilityProvider = accessibilityProvider;
	}

	/**
	 * 获取工具栏上安装的功能名称
	 * 
	 * @return String 工具栏上面安装的列表
	 */
	private static String getToolbarNames() {
		// Walks slots 0 to 10 inclusive, eleven in all, and adds a short code for each known slot
		// value; unknown values and empty slots are skipped, and an empty result becomes "0".
		String names = "";
		for (int i = 0; i <= 10; i++) {
			switch (ToolbarManager.getSlotValue(i)) {
			case 7:
				names += "|jfqh";
				break;
			case 2:
				names += "|jpqh";
				break;
			case 13:
				names += "|dtbq";
				break;
			case 3:
				names += "|cyy";
				break;
			case 4:
				names += "|srbj";
				break;
			case 9:
				names += "|gdsz";
				break;
			case 14:
				names += "|hxzt";
				break;
			case 6:
				names += "|pfsz";
				break;
			case 5:
				names += "|yysr";
				break;
			case 16:
				names += "|jtb";
				break;
			case 10:
				names += "|fdjp";
				break;
			case 12:
				names += "|yxsz";
				break;
			case 11:
				names += "|jpdx";
				break;
			case 15:
				names += "|jpsx";
				break;
			case 19:
				names += "|wzjp";
				break;
			case 18:
				names += "|yjms";
				break;
			case 8:
				names += "|ckgl";
				break;
			}
		}
		if (names.startsWith("|")) {
			names = names.substring(1);
		}

		if (TextUtils.isEmpty(names)) {
			names = "0";
		}
		return names;
	}

	private int getVibrateLevel() {
		// Maps the raw vibration value onto an index into the vibration array: at or below the
		// first entry gives 0, at or above the last gives the last index, and a value between two
		// entries takes the upper one's index. With entries 0, 20, 40, a value of 25 satisfies 20
		// < 25 <= 40 at i = 1 and returns 2.
		int current = SettingsManager.getInstance()
				.getVibrateHintValue();
		String[] vibratetimeValues = context.getResources().getStringArray(
				R.array.vibrate_conf_array_value);
		// Every entry must parse as an int and the array must not be empty, or parsing or the
		// item_value[0] read throws.
		int[] item_value = new int[vibratetimeValues.length];
		for (int i = 0; i < vibratetimeValues.length; i++) {
			item_value[i] = Integer.parseInt(vibratetimeValues[i]);
		}

		if (current <= item_value[0]) {
			return 0;
		} else if (current >= item_value[item_value.length - 1]) {
			return item_value.length - 1;
		} else {
			// 在两个之间，则为前者的下一个
			for (int i = 0; i < item_value.length; i++) {
				if (i < item_value.length - 1) {
					if (current > item_value[i] && current <= item_value[i + 1]) {
						return i + 1;
					}
				}
			}
		}
		return 0;
	}

	private int getCandSizeLevel() {
		// Like getVibrateLevel but one-based: at or below the first scale gives 1, at or above the
		// last gives the array length, and a scale between entries i and i + 1 gives i + 2. With
		// scales 0.8, 1.0, 1.2, a scale of 0.9 returns 2.
		SettingsManager instance = SettingsManager.getInstance();
		String[] candSize = context.getResources().getStringArray(R.array.cand_size_array_value1);
		float [] item_value = new float[candSize.length];
		for(int i=0;i < candSize.length;i++){
			item_value[i] = Float.parseFloat(candSize[i]);
		}
		float current = instance.getCandidateFontScale();
		if(current <= item_value[0]){
			return 1;
		}else if(current >= item_value[item_value.length-1]){
			return item_value.length;
		}else{
			for(int i = 0;i < item_value.length;i++){
				if(i < item_value.length-1){
					if(current > item_value[i] && current <= item_value[i+1]){
						return i + 1 + 1;
					}
				}
			}
		}
		return 1;
	}

	/**
	 * 返回检索到的输入法的名称
	 * 
	 * @return String 如果是list 以|为分割符号
	 */
	private String getInputMethodNames() {
		// Lists enabled input methods other than this app's own package; known package substrings
		// become fixed labels, checked in order so the first match wins, and any other package is
		// reported by its full name.
		String names = "";
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		final List<InputMethodInfo> inputMethodInfoList = imm
				.getEnabledInputMethodList();
		for (final InputMethodInfo info : inputMethodInfoList) {
			String packageName = info.getPackageName();
			if (packageName != null
					&& !context.getPackageName().equals(packageName)) {
				if (packageName.contains("baidu")) {
					names += "|百度";
				} else if (packageName.contains("sogou")) {
					names += "|搜狗";
				} else if (packageName.contains("iflytek")) {
					names += "|讯飞";
				} else if (packageName.contains("cootek")) {
					names += "|触宝";
				} else if (packageName.contains("goime")) {
					names += "|GO";
				} else if (packageName
						.contains("google.android.inputmethod.pinyin")) {
					names += "|谷歌";
				} else if (packageName.contains("xinshuru")) {
					names += "|手心";
				} else if (packageName.contains("tomato")) {
					names += "|番茄";
				} else if (packageName.contains("komoxo")) {
					names += "|章鱼";
				} else {
					names += "|";
					names += packageName;
				}

			}
		}

		// Removes only the leading separator; an empty list gives "", and two entries from one
		// package appear twice.
		if (names.startsWith("|")) {
			names = names.substring(1);
		}
		return names;
	}

	/**
	 * 当前皮肤名称，自定义皮肤时返回自定义类型
	 * 
	 * @return
	 */
	private String getSkinName() {
		// The custom mode is only read for configs whose skin type is neither 9 nor 10; otherwise
		// it counts as 0.
		SkinConfigManager skinConfig = SkinManager.getInstance().getCustomSkinConfig();
		int customMode;
		if (skinConfig != null && skinConfig.getSkinType() != 9
				&& skinConfig.getSkinType() != 10) {
			customMode = skinConfig.getCustomMode();
		} else {
			customMode = 0;
		}
		SkinData currentSkin = SkinManager.getInstance(context).getCurrentSkinRecord();
		// A non-zero mode on a custom skin id reports a fixed label, mode 1 for wallpaper and any
		// other value for the colourful type; all other skins report "name(id)". The current skin
		// record must not be null.
		if (customMode != 0 && SkinManager.getInstance().isCustomSkinId(currentSkin.id)) {
			return customMode == 1 ? "自定义壁纸" : "自定义多彩";
		}
		return currentSkin.skinName + "(" + currentSkin.id + ")";
	}

	private String getNetworkOperator(Context mContext) {
		// Uses its own service lookups through the given Context rather than the cached fields.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager mTelephonyManager = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					String simOperator = mTelephonyManager.getSimOperator();
					if (simOperator != null) {
						// A fixed set of SIM operator codes maps to three carrier labels; any
						// other code, a null code, a non-mobile non-wifi network or no active
						// network gives "unknown".
						if (simOperator.equals("46000")
								|| simOperator.equals("46002")
								|| simOperator.equals("46007")) {
							return "中国移动";
						} else if (simOperator.equals("46001")) {
							return "中国联通";
						} else if (simOperator.equals("46003")) {
							return "中国电信";
						} else {
							return "unknown";
						}
					} else {
						return "unknown";
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return "wifi";
				} else {
					return "unknown";
				}
			} else {
				return "unknown";
			}
		} else {
			return "unknown";
		}
	}

	/**
	 * 检查应用信息标志位 0x40000（安装在外部存储）
	 */
	private boolean isDebuggable() {
		// Tests only that bit of the application flags; a NameNotFoundException is logged and
		// gives false.
		boolean debuggable = false;
		final String MY_PACKAGE_NAME = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(MY_PACKAGE_NAME, 0);
			debuggable = (0 != (appinfo.flags & 0x40000));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return debuggable;
	}

	/**
	 * 高字节为键盘类型，低字节最低位区分模式
	 */
	private int getFeedbackMode() {
		// Splits the input mode: bits 8 to 15 select the keyboard type and bit 0 of the low byte
		// picks between 1 and 2 for type 2. A value of 0x0201 gives type 2 with bit 0 set, so 1;
		// unlisted types give 1.
		int thisvalue = SettingsManager.getInstance().getInputModeValue();
		int iNumber2 = (thisvalue & 0xFF00) >> 8;
		int imode = 0x000000FF & thisvalue;
		switch (iNumber2) {
		case 30:
			return 5;
		case 2:
			return (imode & 0x1) != 0 ? 1 : 2;
		case 31:
			return 3;
		case 5:
			return 4;
		case 4:
			return 6;
		}
		return 1;
	}


	/**
	 * 获取第三方语音引擎状态
	 * 
	 * @return 1:引擎不可用, 2:引擎可用且已开启, 3:引擎可用但未开启
	 */
	private int getVoiceState() {
		// Either engine source counts as available; the user setting then chooses 2 or 3, and with
		// neither the result is 1.
		boolean highAccuracyStatus = SpeechEngineManager
				.checkPluginModelExists();
		boolean available = SpeechEngineManager
				.checkOfflineServiceInstalled();

		int res = 1;
		if (available || highAccuracyStatus) {
			if (SettingsManager.getInstance().isThirdVoiceEngineEnabled())
				res = 2;
			else {
				res = 3;
			}
		}

		return res;
	}

	/**
	 * 获取各个词库的开启情况 a57
	 * 
	 * @return 已开启词库的标识（W、G、A），以|分隔
	 */
	private static String getWordenginStatWords() {
		// Only when extra dictionaries are on, appends "W|", "G|" and "A|" for each enabled one
		// and cuts the trailing bar: W and A on give "W|A"; extra dictionaries off, or none on,
		// gives "".
		String ret = "";
		SettingsManager Manager = SettingsManager
				.getInstance();
		if (Manager.isExtraDictEnabled()) {
			if (Manager.isWDictEnabled()) {
				ret += "W|";
			}
			if (Manager.isGDictEnabled()) {
				ret += "G|";
			}
			if (Manager.isADictEnabled()) {
				ret += "A|";
			}
			int length = ret.length();
			if (length > 1) {
				ret = ret.substring(0, length - 1);
			}
		}
		return ret;
	}

	/**
	 * MD5、压缩与AES工具
	 */
	public final static class CryptoUtils {

		/**
		 * 计算MD5值
		 */
		public static String md5(byte[] array) {
			// Builds a lowercase hex digest of 32 characters, adding a leading zero for bytes
			// below 0x10 so 0x0A becomes "0a"; any exception returns null.
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(array);
				byte result[] = md5.digest();
				String buzhi = "";
				for (int i = 0; i < result.length; i++) {
					int hex = result[i] & 0xFF;
					if (Integer.toHexString(hex).length() == 1) {
						buzhi = buzhi + "0" + Integer.toHexString(hex);
					} else {
						buzhi = buzhi + Integer.toHexString(hex);
					}
				}
				return buzhi.toUpperCase().toLowerCase();
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * 压缩数据，出错时返回原数据
		 */
		public static byte[] deflate(byte[] data) {
			// Starts as the input so that a failure while deflating returns the uncompressed
			// bytes.
			byte[] output = data;
			// Create the deflater.
			Deflater deflater = new Deflater();
			deflater.reset();

			// Set the data to be compressed by the Deflater.
			deflater.setInput(data);
			deflater.finish();

			// Sized to the input length as a first guess; the stream grows if compressed output is
			// larger.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);

			try {
				byte[] buffer = new byte[1024];
				// Drains the compressor in 1024-byte chunks until finish() has been fully
				// processed.
				while (!deflater.finished()) {
					int i = deflater.deflate(buffer);
					baos.write(buffer, 0, i);
				}
				output = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Frees the native compressor memory; it runs on both success and failure.
			deflater.end();

			return output;
		}

		/**
		 * 将一个二进制byte数组转化为字符串形式
		 */
		public static String bytesToString(byte[] data) {

			return HexCodec.toHexString(data);
		}

		/**
		 * 字节单位AES加密 UTF-8界码 ，ECB模式 ,PKCS5Padding填充
		 */
		public static byte[] encryptAes(byte[] srouce, String keys)
				throws Exception {

			// The UTF-8 bytes of the key are used directly, so they must be 16, 24 or 32 bytes
			// long or init throws.
			byte[] raw = keys.getBytes("UTF-8");
			SecretKeySpec key = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted_data = cipher.doFinal(srouce);

			return encrypted_data;

		}

		/**
		 * 字节单位AES解密 UTF-8界码 ，ECB模式 ,PKCS5Padding填充
		 */
		public static String decryptAes(String srouce, String keys)
				throws Exception {
			// Expects the ciphertext as a hex string; any failure, including bad hex, a wrong key
			// or bad padding, is swallowed and null is returned.
			String jiemi_data = null;
			try {
			byte[] raw = keys.getBytes("UTF-8");
			SecretKeySpec key = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] encrypted_data = hexToBytes(srouce.getBytes());
			byte[] jiemi_bys = cipher.doFinal(encrypted_data);
			String temp = new String(jiemi_bys);
			
			
				jiemi_data = new String(temp.getBytes(), "UTF-8");
			
			} catch (Exception e) {
			}
			
			return jiemi_data;
		}

		/**
		 * 进行HEX16转换
		 */
		private static byte[] hexToBytes(byte[] data) {
			// Each pair of characters becomes one byte, so an odd length cannot be decoded; "0aff"
			// yields the bytes 0x0A and 0xFF.
			if (data.length % 2 != 0) {
				throw new IllegalArgumentException("length is not even");
			}
			byte[] result = new byte[data.length / 2];
			for (int i = 0; i < data.length; i += 2) {
				String tmp = new String(data, i, 2);
				result[i / 2] = (byte) Integer.parseInt(tmp, 16);
			}
			return result;
		}
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Each path getter returns an absolute folder path ending in '/', built under the
	 * application's files directory on every call.
	 */
	public static String getDictPath()
	{
		return QQPYInputMethodApplication.getInstance().getFilesDir()
				.getAbsolutePath()
				+ "/.dict/";
	}

	public static String getDictDirectory()
	{
		return QQPYInputMethodApplication.getInstance().getFilesDir()
				.getAbsolutePath()
				+ "/dict/";
	}

	public static String getScelCellPath()
	{
		return QQPYInputMethodApplication.getInstance().getFilesDir()
				.getAbsolutePath()
				+ "/scelcell/";
	}

	public static String getHotCellPath()
	{
		return QQPYInputMethodApplication.getInstance().getFilesDir()
				.getAbsolutePath()
				+ "/hotcell/";
	}

}
