/*
 * Collects device, network, account and input-method settings into a query string of numbered
 * "aN=" parameters for a statistics report, and offers assorted identity, network and directory
 * getters. One instance is created lazily by getInstance. Its constructor caches a
 * ConnectivityManager, the default SharedPreferences with an editor, and a DeviceProfile.
 * buildReportParams is the main path: it calls the public getters and private encoders in a fixed
 * order, and most of them read the SettingsManager, SkinManager and UserManager singletons.
 * Several getters return "" or "unknown" until the privacy agreement passes, and getUniqueId
 * caches its hash both in a field and in the settings.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedbackManager;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.chat_bubble.module.BubbleCategory;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.plugin.contacts.ContactCache;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.ZipCommentReader;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.voice.VoiceSessionManager;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ReportParamBuilder {
    /**
     * Process-wide instance. It is assigned once, inside the synchronized getInstance.
     */
    private static ReportParamBuilder instance;
    private ConnectivityManager connectivityManager;
    /**
     * Optional accessibility source set through setListener. It stays null until then, and while
     * it is null isAccessibilityOn reports false.
     */
    private AccessibilityFeedbackManager listener;

    /**
     * Synchronized so that concurrent first calls build only one instance. After that, the context
     * passed to later calls is ignored.
     */
    public static synchronized ReportParamBuilder getInstance(Context applictionContext) {
        if (instance == null) {
            instance = new ReportParamBuilder(applictionContext);
        }
        return instance;
    }

    /**
     * The context must be stored first, because every later step here reads it. The fields are
     * declared further down the class, and their initializers, including deviceInfo = null, run
     * before this body, so the DeviceProfile assigned here is the value that sticks.
     */
    private ReportParamBuilder(Context applicationContext) {
        this.context = applicationContext;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        deviceInfo = DeviceProfile.Holder.get(context);
    }

    /**
     * Returns the app version name from AppVersionUtil, not a device identifier. buildReportParams
     * sends it as a2.
     */
    public String getImei() {
        return AppVersionUtil.getVersionName(context);
    }

    /**
     * Returns the SDK level as a decimal string, but only once PrivacyStateUtils confirms the
     * agreement. Before that it returns "".
     */
    public String getMemoryInfo() {
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return "";
        }
        return String.valueOf(SystemPropertyReader.getSdkVersion());
    }

    /**
     * Device model from the cached DeviceProfile, sent as a5.
     */
    public String getSdkInfo() {
        return deviceInfo.getModel();
    }

    /**
     * Network type code from NetworkUtils. getFirstInstallChannel also persists this value on its
     * first call.
     */
    public String getOperatorCode() {
        return NetworkUtils.getNetworkTypeCode(context);
    }

    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getChannel(Context context) {
        return ZipCommentReader.getApkComment(context);
    }

    /**
     * Gives the same result as isConnected().
     */
    public boolean isConnectedAgain() {
        return isConnected();
    }

    public static boolean isDisconnected(Context context) {
        return !isConnected(context);
    }

    /**
     * Returns DeviceProfile's IMEI. It is sent as a1 and also forms the second half of the key
     * that getUniqueId hashes.
     */
    public String getSoftwareVersion() {
        return deviceInfo.getImei();
    }

    /**
     * Returns DeviceProfile's device id, which forms the first half of the key that getUniqueId
     * hashes.
     */
    public String getAppVersionCode() {
        return deviceInfo.getDeviceId();
    }

    public String getProductId() {
        return deviceInfo.getAndroidId();
    }

    public String getPlatform() {
        return deviceInfo.getImsi();
    }

    public String getDeviceBrand() {
        return deviceInfo.getManufacturer();
    }

    /**
     * When the preference is absent, this persists the current getOperatorCode() value under the
     * first_install_channel key. Later calls then return that saved value even if the network type
     * has changed since.
     */
    public String getFirstInstallChannel() {
        String firstChannel = preferences.getString(
                context.getString(R.string.first_install_channel),
                null);

        if (firstChannel == null) {
            editor.putString(context.getString(R.string.first_install_channel), this.getOperatorCode());
            // commit writes synchronously, so the value is on disk before this method returns.
            editor.commit();
            firstChannel = this.getOperatorCode();
        }

        return firstChannel;
    }


    /**
     * Instance state set by the constructor and shared by the getters below. The editor is reused
     * for every write.
     */
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private DeviceProfile deviceInfo = null;

    /**
     * Yields -1 when there is no ConnectivityManager, when there is no active network, or when any
     * exception is thrown. Otherwise it yields the type that NetworkMonitor.getType reports for
     * the active NetworkInfo.
     */
    public int getNetworkType() {
        int networkType = -1;

        try {
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                networkType = info == null ? -1 : NetworkMonitor.getType(connectivityManager.getActiveNetworkInfo());
            }

        } catch (Exception e) {
            networkType = -1;
        }


        return networkType;
    }

    /**
     * With TYPE_WIFI the result is "wifi". With TYPE_MOBILE it is "mobile-0", because
     * getMobileSubtype always returns 0. A result of -1 or any other type gives "unknown".
     */
    public String getNetworkName() {
        int networkType = getNetworkType();

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            return "mobile-" + getMobileSubtype();
        }

        return "unknown";
    }

    /**
     * Free bytes on the data partition, computed as block size times available blocks. For
     * example, 4096 * 1,000,000 = 4,096,000,000. Both factors are held in long, so the product is
     * computed in 64 bits.
     */
    public static long getAvailableStorage() {
        StatFs roodDir = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = roodDir.getBlockSize();
        long availableBlocks = roodDir.getAvailableBlocks();
        long availableSize = blockSize * availableBlocks;
        return availableSize;
    }


    public static float getDisplayDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Returns DeviceProfile's default MAC address, whatever the method name says.
     */
    public String getCarrierName() {
        return DeviceProfile.getDefaultMacAddress(context);
    }

    /**
     * Writes the two entries of the size array as "AxB". In landscape the entries are written in
     * reverse order. For example, the array {1080, 2340} gives "1080x2340" in portrait and
     * "2340x1080" in landscape.
     */
    public static String getScreenResolution(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        int[] screenSize = ScreenAspectChecker.getScreenSize(context, true);
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return screenSize[1] + "x" + screenSize[0];
        }
        return screenSize[0] + "x" + screenSize[1];
    }


    // Builds the query string of settings and device statistics for the report.
    public String buildReportParams() {
        // Values are appended as they come, with no encoding. Keys with no data still appear,
        // often as 0, "" or "0".
        StringBuilder sb = new StringBuilder();

        // a1 carries DeviceProfile's IMEI, a2 the app version name, a3 the SDK level ("" before the
        // privacy agreement), and a5 the device model.
        sb.append("a1=").append(getSoftwareVersion());


        sb.append("&a2=").append(getImei());


        sb.append("&a3=").append(getMemoryInfo());


        // a4 is the orientation-aware resolution from getScreenResolution.
        sb.append("&a4=").append(getScreenResolution(context));


        sb.append("&a5=").append(getSdkInfo());


        SettingsManager manager = SettingsManager.getInstance();
        // Logged in means the current user has a non-empty sgid. AccountApi is queried only in
        // that case, so a6 stays 0 for anyone not logged in.
        final boolean isLogin = isLoggedIn();

        int cloudLevel = 0;

        if (isLogin) {
            cloudLevel = AccountApi.Holder.getInstance(context).getAccountConfig().getLevel();
        }

        sb.append("&a6=").append(cloudLevel);

        sb.append("&a7=").append(manager.getUseCloudPinyin() ? 1 : 0);

        sb.append("&a10=").append(manager.isSmartInputOn() ? 1 : 0);

        // a12 and a13 are index encodings derived from resource arrays. See getSkinSizeIndex and
        // getCandSizeIndex.
        sb.append("&a12=").append(getSkinSizeIndex());

        sb.append("&a13=").append(getCandSizeIndex());

        sb.append("&a14=").append(manager.isVibrateHint() ? 1 : 0);

        sb.append("&a15=").append(manager.getCandidateCount());

        sb.append("&a16=").append(getVibrateIndex());

        sb.append("&a17=").append(getToolbarItems());

        // a18 is 1 only when the trad/simp setting equals 2. a22 further down instead compares the
        // same setting against the resource default.
        sb.append("&a18=").append(manager.getTradSimpConf() == 2 ? 1 : 0);

        sb.append("&a19=").append(getInputStyle());

        sb.append("&a20=").append(getKeyboardFlag());


        sb.append("&a21=").append(getSkinName());


        sb.append("&a22=").append(manager.getTradSimpConf() == context.getResources().getInteger(R.integer.default_tradsimp_conf) ? 1 : 0);

        // getFlagA and getFlagB are unboxed through booleanValue before being turned into 1 or 0.
        sb.append("&a23=").append(manager.getFlagA().booleanValue() ? 1 : 0);

        sb.append("&a24=").append(manager.getFlagB().booleanValue() ? 1 : 0);

        sb.append("&a25=").append(manager.getInputLanguage());

        sb.append("&a26=").append(manager.isBallonHint() ? 1 : 0);

        sb.append("&a27=").append(manager.isSymbolOn() ? 1 : 0);

        sb.append("&a28=").append(manager.getUserExpCandidate() ? 1 : 0);

        sb.append("&a29=").append(manager.isEnglishOn() ? 1 : 0);

        sb.append("&a31=").append(manager.isVoiceEnabled() ? 1 : 0);

        sb.append("&a32=").append(getSoundFlag());

        sb.append("&a33=").append(manager.isCustomPhraseOn() ? 1 : 0);


        sb.append("&a34=").append(manager.isEmojiPanelOn() ? 1 : 0);

        sb.append("&a35=").append(manager.isAutoAddSpace() ? 1 : 0);


        // a36 lists the other enabled input methods, and a37 is the coarse network name, which is
        // "unknown" before the privacy agreement.
        sb.append("&a36=").append(getEnabledImeNames());

        sb.append("&a37=").append(getNetworkTypeName());


        // a38 is Runtime.totalMemory(): the bytes of heap currently held by this process's VM, not
        // the device's RAM.
        sb.append("&a38=").append(getTotalMemory());

        sb.append("&a39=").append(boolToInt(isSystemApp()));

        // The mapCode parameters all share one scheme: a value of 0 is sent as 2, 2 as 3, and
        // everything else as 1.
        sb.append("&a40=").append(mapCode(manager.getVoiceStyle()));

        sb.append("&a41=").append(mapCode(manager.getCandPageSize()));

        sb.append("&a42=").append(boolToInt(isAccessibilityOn()));

        // a44 and a98 shift zero-based language indexes so that the first one is reported as 1.
        sb.append("&a44=").append(manager.getLanguageIndex() + 1);

        // a45 is 2 for keyboard handwriting and 1 otherwise. a63 sends the same setting again as 1
        // or 0.
        sb.append("&a45=").append(manager.isKeyboardHandwriting() ? 2 : 1);

        sb.append("&a46=").append(getCurrentFontName());

        sb.append("&a47=").append(getThirdFontList());

        sb.append("&a48=").append(mapCode(manager.getLanguageFlag()));


        sb.append("&a49=").append(mapCode(manager.getCloudSwitch()));


        sb.append("&a50=").append(getThirdExpCount());

        sb.append("&a51=").append(getVoiceEnabledFlag());

        sb.append("&a52=").append(getVoiceMode());

        sb.append("&a53=").append(boolToInt(manager.isSoundHint()));

        sb.append("&a54=").append(boolToInt(manager.isVibrateHint()));

        // The fuzzy setting is narrowed to int before mapping, so only an exact 0 or 2 gets a
        // special code.
        sb.append("&a55=").append(mapCode((int) manager.getFuzzySetting()));

        sb.append("&a56=").append(boolToInt(isSpeedupActive()));

        sb.append("&a57=").append(getEnabledWidgets());

        sb.append("&a58=").append(getCustomSkinPart1());

        sb.append("&a59=").append(getCustomSkinPart2());

        sb.append("&a60=").append(getCustomSkinPart3());

        sb.append("&a61=").append(getCustomSkinPart4());

        sb.append("&a62=").append(boolToInt(manager.isClipOpen()));

        sb.append("&a63=").append(boolToInt(manager.isKeyboardHandwriting()));

        sb.append("&a64=").append(boolToInt(manager.isPhoneticHandwriting()));

        sb.append("&a66=").append(manager.getAppLaunchCount());

        sb.append("&a67=").append(mapCode(manager.getShareCount()));

        sb.append("&a68=").append(mapCode(manager.getDictType()));

        sb.append("&a69=").append(mapCode(manager.getLastDictType()));

        sb.append("&a70=").append(mapCode(manager.getLanguageMode()));

        sb.append("&a71=").append(mapCode(manager.getCustomPhraseCount()));

        sb.append("&a72=").append(manager.getSessionCount());

        sb.append("&a73=").append(manager.getSessionDays());

        sb.append("&a74=").append(manager.getLaunchTimes());

        sb.append("&a75=").append(manager.getInputCount());

        sb.append("&a76=").append(getFontSizeLevel());

        sb.append("&a77=").append(getCandidateSizeLevel());

        sb.append("&a78=").append(getFontSizeIndex());

        sb.append("&a79=").append(getVoiceState());

        SkinManager skinManager = SkinManager.getInstance();
        // a80 and a81 are counts taken directly from SkinManager.
        sb.append("&a80=").append(skinManager.getSkinCount());

        sb.append("&a81=").append(skinManager.getSkinRecordCount());

        sb.append("&a82=").append(boolToInt(manager.isHwFullOpen()));

        sb.append("&a84=").append(manager.getSkinId());

        sb.append("&a86=").append(mapCode(manager.getStarMode()));

        sb.append("&a87=").append(mapCode(manager.getSpeedTotal()));

        sb.append("&a88=").append(mapCode(manager.getSpeedLevel()));


        sb.append("&a91=").append(boolToInt(ThirdExpressionManager.isEmotionHelperEnabled()));

        sb.append("&a92=").append(getSpecialCandLevel());

        sb.append("&a93=").append(boolToInt(ShareUtils.isQqInstalled(context)));

        sb.append("&a94=").append(boolToInt(manager.isLeftSideOn()));

        sb.append("&a95=").append(getOnlineExpTypes());



        // a97 is the recommendation-popup show count kept by SkinStoreManager.
        long popShowCount = SkinStoreManager.popRecommendShowCount(context);
        sb.append("&a97=").append(popShowCount);

        sb.append("&a98=").append(manager.getLanguageIndex2() + 1);

        sb.append("&a99=").append(manager.getPhraseTotal());

        sb.append("&a100=").append(manager.isCloudPhrase() ? 1 : 0);

        ContactCache contactCacheStore = ContactCacheStore.getInstance();
        // a101 is 1 only when the contact cache holds at least one entry and the custom phrase
        // setting is on.
        boolean loadPhoneBook = contactCacheStore.size() > 0 && SettingsManager.getInstance().isCustomPhraseOn() ? true : false;
        sb.append("&a101=").append(loadPhoneBook ? 1 : 0);


        final User currentUser = UserManager.getInstance().getCurrentUser();
        // Default 4 covers a user who has a portrait and a login type other than 2, 4 or 5. For
        // example, login type 3 with a portrait reports 4, while no user or an empty portrait
        // reports 0.
        int a103 = 4;
        if (currentUser == null || TextUtils.isEmpty(currentUser.getPortraitUrl())) {
            a103 = 0;
        } else if (currentUser.getLoginType() == 2) {
            a103 = 1;
        } else if (currentUser.getLoginType() == 4) {
            a103 = 2;
        } else if (currentUser.getLoginType() == 5) {
            a103 = 3;
        }

        sb.append("&a103=").append(a103);

        int a104 = 0;

        if (currentUser != null) {
            // a104 is the user's gender value, or 0 when there is no current user.
            a104 = currentUser.getGender();
        }

        sb.append("&a104=").append(a104);

        String a105 = "0";

        if (currentUser != null && !TextUtils.isEmpty(currentUser.getBirthday())) {
            // Sends the text before the first hyphen of the birthday. A birthday with no hyphen is
            // sent whole, and no user or an empty birthday leaves "0".
            a105 = currentUser.getBirthday().split("-")[0];
        }


        sb.append("&a105=").append(a105);

        int a106 = 2;

        // a106 is 1 when the account mode equals 2, and 2 for any other mode.
        if (manager.getAccountMode() == 2) {
            a106 = 1;
        }

        sb.append("&a106=").append(a106);

        sb.append("&a107=").append(mapCode(manager.getStyleIndex()));

        // a108 is 2 for keyboard handwriting, 3 for other active handwriting, and 1 otherwise.
        sb.append("&a108=").append(getInputModeCode());

        sb.append("&a109=").append((manager.getInputTypeIndex() == 1) ? 1 : 2);



        // a112 is the skin use count plus one, so a count of 0 is reported as 1.
        sb.append("&a112=").append((manager.getSkinUseCount() + 1));

        sb.append("&a113=").append(manager.isOneHandPortOpen() ? 1 : 2);


        // a115 and a116 are appended only when a current user exists, so with no user both keys
        // are left out of the string entirely.
        if (currentUser != null) {
            sb.append("&a115=").append(getLoginTypeCode(currentUser));

            sb.append("&a116=").append(TextUtils.isEmpty(currentUser.getSignature()) ? 1 : 2);
        }

        // a117 takes only the first element of the skin stats pair.
        sb.append("&a117=").append(SkinManager.getInstance().getSkinStats().first);


        sb.append("&a121=").append(manager.isUseCustomSkin() ? 1 : 0);

        // a122 is the number of details in the favourite bubble category, or 0 when there is no
        // such category.
        BubbleCategory category = BubbleManager.getInstance().getFavoriteCategory();
        int bubbleStlyeSize = 0;

        if (category != null) {
            bubbleStlyeSize = category.getDetails().size();
        }

        sb.append("&a122=").append(bubbleStlyeSize);

        sb.append("&a123=").append(manager.isAutoCorrect() ? 1 : 0);

        sb.append("&a124=").append(manager.getPinyinCorrection() ? 1 : 0);


        // Several later flags use 1 for true and 2 for false, unlike the 1/0 encoding used by most
        // earlier keys.
        sb.append("&a126=").append(manager.isFullCandidate() ? 1 : 2);

        sb.append("&a127=").append(manager.isTip() ? 1 : 2);

        sb.append("&a129=").append(manager.isCandidateEnabled() ? 1 : 2);


        return sb.toString();
    }

    private int getInputModeCode() {
        return SettingsManager.getInstance().isKeyboardHandwriting() ? 2 : SettingsManager.getInstance().isHandwritingActive() ? 3 : 1;
    }

    /**
     * The code depends on the login type and on whether the union id is empty. Types 1 and 2 give
     * 1 with a union id and 6 without. Type 3 gives 5 without one and keeps 4 with one. Type 4
     * gives 2 or 7, type 5 gives 3 or 8, and any other type gives 4. For example, type 4 with an
     * empty union id gives 7.
     */
    private int getLoginTypeCode(User currentUser) {
        int code = 4;
        switch (currentUser.getLoginType()) {
            case 1:
            case 2:
                if (TextUtils.isEmpty(currentUser.getUnionId())) {
                    code = 6;
                } else {
                    code = 1;
                }
                break;
            case 3:
                if (TextUtils.isEmpty(currentUser.getUnionId())) {
                    code = 5;
                }
                break;
            case 4:
                if (TextUtils.isEmpty(currentUser.getUnionId())) {
                    code = 7;
                } else {
                    code = 2;
                }
                break;
            case 5:
                if (TextUtils.isEmpty(currentUser.getUnionId())) {
                    code = 8;
                } else {
                    code = 3;
                }
                break;
        }
        return code;
    }

    /**
     * Returns 3 when both counts are positive, 2 when only the offline count is positive, and 1
     * when only the online count is positive. It returns 0 when both are zero, and also when a
     * negative count keeps every test from matching.
     */
    private int getOnlineExpTypes() {
        final SettingsManager manager = SettingsManager.getInstance();
        int expressionCount = manager.getOnlineExpCount();

        int otherExpressionCount = manager.getOfflineExpCount();

        int expressionTypesValue = 0;

        if (expressionCount > 0 && otherExpressionCount > 0) {
            return 3;
        }

        if (expressionCount == 0 && otherExpressionCount > 0) {
            return 2;
        }

        if (expressionCount > 0 && otherExpressionCount == 0) {
            return 1;
        }

        return expressionTypesValue;
    }

    /**
     * Reads the backspace mode, whatever the name says: 0 becomes 1, 1 becomes 2, and any other
     * mode becomes 0. buildReportParams sends it as a78.
     */
    public int getFontSizeIndex() {
        int size = 0;
        int mode = SettingsManager.getInstance().getBackspaceMode();
        switch (mode) {
            case 0:
                size = 1;
                break;
            case 1:
                size = 2;
                break;
        }

        return size;
    }

    /**
     * Integer division groups levels in tens: levels 1 to 10 give 0, 11 to 20 give 1, and 25 gives
     * 2. Because Java truncates toward zero, a level of 0 also gives 0.
     */
    private int getFontSizeLevel() {
        int candSize = SettingsManager.getInstance().getCandidateFontLevel();
        return (candSize - 1) / 10;
    }

    /**
     * Steps of 30 starting from 301. For example, 361 gives (361 - 301) / 30 = 2. Because of
     * truncation toward zero, heights from 272 to 330 all give 0, and 271 gives -1.
     */
    private int getCandidateSizeLevel() {
        int keyHeight = SettingsManager.getInstance().getKeyHeight();
        return (keyHeight - 301) / 30;
    }


    /**
     * Returns 0 unless offline voice data or an offline model is present. Only then is the stored
     * pinyin mode reported.
     */
    private int getVoiceMode() {
        int pinyinMode = 0;

        boolean enableFlag = VoiceSessionManager.hasOfflineVoice() || VoiceSessionManager.isOfflineModelInstalled();

        if (!enableFlag) {
            return pinyinMode;
        }

        return SettingsManager.getInstance().getPinyinMode();
    }

    /**
     * Runs the same offline voice test as getVoiceMode but encodes it as 1 for available and 2 for
     * not available.
     */
    private int getVoiceEnabledFlag() {
        int enableFlag = 0;

        boolean enableFlagBuf = (VoiceSessionManager.hasOfflineVoice() || VoiceSessionManager.isOfflineModelInstalled());

        if (enableFlagBuf) {
            enableFlag = 1;
        }

        return enableFlag == 0 ? 2 : 1;
    }


    private int getThirdExpCount() {
        return ExpRepository
                .getInstance()
                .getExpCount();
    }

    /**
     * Appends a fixed ASCII tag for each of four recognised font file names, in list order, and
     * skips every other font. For example, two recognised fonts yield "yaya|kai" after the leading
     * '|' is stripped, and no recognised font yields "".
     */
    private String getThirdFontList() {
        FontManager fontManager = FontManager.getInstance();
        List<FontItem> fontItems = fontManager.getFontItems();
        String outFontsText = "";
        for (FontItem item : fontItems) {
            if ("丫丫体".equals(item.fileName)) {
                outFontsText += "|yaya";
            } else if ("楷体".equals(item.fileName)) {
                outFontsText += "|kai";
            } else if ("小隶书".equals(item.fileName)) {
                outFontsText += "|xiaolishu";
            } else if ("优圆".equals(item.fileName)) {
                outFontsText += "|youyuan";
            }
        }

        if (outFontsText.startsWith("|")) {
            outFontsText = outFontsText.substring(1);
        }

        return outFontsText;
    }

    public void setListener(AccessibilityFeedbackManager listener) {
        this.listener = listener;
    }

    /**
     * Returns "moren" both when no font is selected and when the selected font's file name is not
     * one of the four recognised ones.
     */
    private String getCurrentFontName() {

        FontManager fontManager = FontManager.getInstance();
        FontItem currentFontItem = fontManager.getCurrentFontItem();

        if (currentFontItem == null) {
            return "moren";
        } else if ("丫丫体".equals(currentFontItem.fileName)) {
            return "yaya";
        } else if ("楷体".equals(currentFontItem.fileName)) {
            return "kai";
        } else if ("小隶书".equals(currentFontItem.fileName)) {
            return "xiaolishu";
        } else if ("优圆".equals(currentFontItem.fileName)) {
            return "youyuan";

        }

        return "moren";
    }

    /**
     * A null user is treated like an empty sgid, so the result is true only for a non-empty sgid.
     */
    private boolean isLoggedIn() {

        final User user = UserManager.getInstance().getCurrentUser();

        String sgid = user == null ? "" : user.getSgid();

        return !(sgid == null || sgid.equals(""));
    }

    /**
     * With no current user this is false. Otherwise it is the user's speedup status.
     */
    private boolean isSpeedupActive() {
        User user = UserManager.getInstance().getCurrentUser();
        return user == null ? false : user.isSpeedup_status();
    }

    /**
     * Asks ToolBarConfig for the weight of slots 0 through 10 inclusive, 11 slots in all, and
     * appends one tag per known weight. Weights 25 and 26 share a tag, and unknown weights add
     * nothing. For example, weights 8 and 2 followed by unknown weights give "ckgl|jpqh". If
     * nothing matches, the result is "0".
     */
    private String getToolbarItems() {
        int weight;
        String items = "";
        for (int i = 0; i <= 10; i++) {
            weight = ToolBarConfig.getItemWeight(i);
            switch (weight) {
                case 8:
                    items += "|ckgl";
                    break;
                case 9:
                    items += "|gdsz";
                    break;
                case 2:
                    items += "|jpqh";
                    break;
                case 3:
                    items += "|cyy";
                    break;
                case 16:
                    items += "|jtb";
                    break;
                case 10:
                    items += "|fdjp";
                    break;
                case 5:
                    items += "|yysr";
                    break;
                case 7:
                    items += "|jfqh";
                    break;
                case 14:
                    items += "|hxzt";
                    break;
                case 6:
                    items += "|pfsz";
                    break;
                case 21:
                    items += "|sdmy";
                    break;

                case 24:
                    items += "|spt";
                    break;
                case 15:
                    items += "|jpsx";
                    break;
                case 25:
                case 26:
                    items += "|ltqp";
                    break;

                case 27:
                    items += "|srql";
                    break;

                case 11:
                    items += "|jpdx";
                    break;
                case 19:
                    items += "|wzjp";
                    break;


                case 20:
                    items += "|kjfy";
                    break;


                case 28:
                    items += "|moyin";
                    break;

                case 18:
                    items += "|yjms";
                    break;

                case 4:
                    items += "|srbj";
                    break;

                case 12:
                    items += "|yxsz";
                    break;

                case 13:
                    items += "|dtbq";
                    break;
            }
        }
        if (items.startsWith("|")) {
            items = items.substring(1);
        }

        if (TextUtils.isEmpty(items)) {
            items = "0";
        }

        return items;
    }


    /**
     * For example, state 0x0201 has mode (0x0201 & 0xFF00) >> 8 = 2 and low bit 1, so it gives 1.
     * State 0x0200 gives 2, 0x0400 gives 6, and any unlisted mode stays 1.
     */
    public int getInputStyle() {

        int state = SettingsManager.getInstance().getInputState();
        boolean isConfigOffline;
        int result = 1;

        // The second byte holds the input mode, the low bit an extra flag.
        switch ((state & 0x0000FF00) >> 8) {
            case 2:
                isConfigOffline = (state & 1) != 0;
                result = isConfigOffline ? 1 : 2;
                break;
            case 4:
                result = 6;
                break;
            case 5:
                result = 4;
                break;
            case 30:
                result = 5;
                break;
            case 31:
                result = 3;
                break;

        }

        return result;
    }

    /**
     * Parses the vibrate_conf_array_value strings as ints, assumes they are in ascending order,
     * and buckets the setting. A value at or below the first entry gives 0, and one at or above
     * the last gives the last index. Anything else gets i + 1 for the first interval (values[i],
     * values[i+1]] that contains it. For example, {0, 20, 50, 100} with 30 gives 2. The array must
     * be non-empty and contain only integers.
     */
    private int getVibrateIndex() {
        int value = SettingsManager.getInstance().getVibrateHintValue();
        String[] vibrateConfValues = context.getResources().getStringArray(R.array.vibrate_conf_array_value);
        int[] values = new int[vibrateConfValues.length];
        for (int i = 0; i < vibrateConfValues.length; i++) {
            values[i] = Integer.parseInt(vibrateConfValues[i]);
        }

        int index = 0;

        if (value <= values[0]) {
            index = 0;
        } else if (value >= values[values.length - 1]) {
            index = values.length - 1;
        } else {
            for (int i = 0; i < values.length; i++) {
                if (i < values.length - 1
                        && value > values[i]
                        && value <= values[i + 1]) {
                    index = i + 1;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Uses only the array length, not its contents. For example, 5 entries and a skin size of 2
     * give 5 + 1 - 2 = 4.
     */
    private int getSkinSizeIndex() {

        SettingsManager manager = SettingsManager.getInstance();
        String[] skinSizeValues = context.getResources().getStringArray(R.array.skin_size_array_value);

        int skinSize = manager.getSkinSize();

        return (skinSizeValues.length + 1 - skinSize);
    }

    /**
     * Uses the same bucketing as getVibrateIndex, but on floats, and shifts the result by one so
     * it runs from 1 to the array length. For example, {0.8, 1.0, 1.2} with a scale of 1.1 gives
     * index 2, which is returned as 3.
     */
    private int getCandSizeIndex() {
        SettingsManager manager = SettingsManager.getInstance();
        String[] sizeValues = context.getResources().getStringArray(R.array.cand_size_array_value1);
        float[] values = new float[sizeValues.length];
        for (int i = 0; i < sizeValues.length; i++) {
            values[i] = Float.parseFloat(sizeValues[i]);
        }

        int index = 0;
        float value = manager.getCandidateFontScale();

        if (value <= values[0]) {
            index = 0;
        } else if (value >= values[values.length - 1]) {
            index = values.length - 1;
        } else {
            for (int i = 0; i < values.length; i++) {
                if (i < values.length - 1
                        && value > values[i]
                        && value <= values[i + 1]) {
                    index = i + 1;
                    break;
                }
            }
        }

        return index + 1;
    }

    /**
     * Reads only the lowest bit of the second input state: a set bit gives 1 and a clear bit gives
     * 2.
     */
    private int getKeyboardFlag() {

        return (SettingsManager.getInstance().getInputState2() & 0x000000FF & 1) == 0 ? 2 : 1;

    }

    /**
     * The first branch describes the selected skin. It is taken when there is no custom upload
     * type, when the skin type is 0, 7, 8, 9 or 10, or when the skin is a custom type. A null
     * selected skin has skinType 0, so it takes this branch and yields "". isCustomType is reached
     * only when skinType is non-zero, which means skinInfo is non-null at that point. Types 11 and
     * 12 get fixed labels that depend on isPaid. Other skins give their name with '&' replaced by
     * '_', followed by the id in parentheses, so "A&B" with id 12 gives "A_B(12)".
     */
    public String getSkinName() {
        String result = "";

        int type = getCustomSkinType();

        SkinInfo skinInfo = SkinManager.getInstance().getSelectedSkin();

        StringBuilder sb = new StringBuilder();

        int skinType = skinInfo != null ? skinInfo.skinType : 0;

        if (type == 0
                || skinType == 0
                || skinType == 7
                || skinType == 8
                || skinType == 9
                || skinType == 10
                || skinInfo.isCustomType()
        ) {
            if (skinInfo != null && !TextUtils.isEmpty(skinInfo.skinName)) {
                if (skinType == 11) {
                    if (skinInfo.isPaid) {
                        result = "UGC壁纸皮肤";
                    } else {
                        result = "UGC壁纸皮肤未上传";
                    }
                } else if (skinType == 12) {
                    if (skinInfo.isPaid) {
                        result = "UGC多彩皮肤";
                    } else {
                        result = "UGC多彩皮肤未上传";
                    }
                } else {
                    result = sb.append(skinInfo.skinName.replace("&", "_")).append("(").append(skinInfo.skinId).append(")").toString();
                }
            }
        } else {
            // Custom upload type 1 gets one fixed label, and every other non-zero type gets the
            // second label.
            if (type == 1) {
                result = "自定义壁纸";
            } else {
                result = "自定义多彩";
            }
        }
        return result;
    }

    /**
     * Sends the same cloud pinyin setting as a7, but encoded as 1 or 2 instead of 1 or 0.
     */
    private int getSoundFlag() {
        return SettingsManager.getInstance().getUseCloudPinyin().booleanValue() ? 1 : 2;
    }

    /**
     * Returns "" when cloud pinyin is off. Otherwise it appends a letter plus '|' for each online
     * option and trims the final '|'. For example, "W|G|" becomes "W|G", and no enabled option
     * leaves "".
     */
    private String getEnabledWidgets() {
        String wordItems = "";
        SettingsManager settings = SettingsManager.getInstance();
        if (settings.getUseCloudPinyin()) {

            if (settings.isWordOnline()) {
                wordItems += "W|";
            }

            if (settings.isFuzzyOnline()) {
                wordItems += "G|";
            }
            if (settings.isSymbolOnline()) {
                wordItems += "A|";
            }

            int len = wordItems.length();
            if (len > 1) {
                wordItems = wordItems.substring(0, len - 1);
            }

        }
        return wordItems;
    }

    /**
     * Null package names and this app's own package are skipped. The substring tests run in order,
     * so a package that matches several of them takes the first label. Unmatched packages are
     * reported by their raw package name, and the leading '|' is stripped at the end.
     */
    private String getEnabledImeNames() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputs = imm.getEnabledInputMethodList();
        String enabledIME = "";

        for (InputMethodInfo input : inputs) {
            String pkg = input.getPackageName();
            if (pkg == null || context.getPackageName().equals(pkg)) {
                continue;
            }

            if (pkg.contains("baidu")) {
                enabledIME += "|百度";
            } else if (pkg.contains("sogou")) {
                enabledIME += "|搜狗";
            } else if (pkg.contains("iflytek")) {
                enabledIME += "|讯飞";
            } else if (pkg.contains("cootek")) {
                enabledIME += "|触宝";
            } else if (pkg.contains("goime")) {
                enabledIME += "|GO";
            } else if (pkg.contains("google.android.inputmethod.pinyin")) {
                enabledIME += "|谷歌";
            } else if (pkg.contains("xinshuru")) {
                enabledIME += "|手心";
            } else if (pkg.contains("tomato")) {
                enabledIME += "|番茄";
            } else if (pkg.contains("komoxo")) {
                enabledIME += "|章鱼";
            } else {
                enabledIME += "|" + pkg;
            }

        }

        if (enabledIME.startsWith("|")) {
            enabledIME = enabledIME.substring(1);
        }
        return enabledIME;
    }

    /**
     * The result is "wifi" only for an active Wi-Fi network. Before the privacy agreement, with no
     * ConnectivityManager, with no active network, or on mobile, it is "unknown".
     */
    private String getNetworkTypeName() {
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return "unknown";
        }
        String networkName = "unknown";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null)
            return networkName;
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return networkName;
        }
        if (NetworkMonitor.getType(info) == ConnectivityManager.TYPE_MOBILE) {
            networkName = "unknown";
        } else if (NetworkMonitor.getType(info) == ConnectivityManager.TYPE_WIFI) {
            networkName = "wifi";
        }
        return networkName;
    }

    /**
     * Tests the FLAG_SYSTEM bit of this app's own ApplicationInfo. If the lookup fails, the stack
     * trace is printed and the result is false.
     */
    private boolean isSystemApp() {
        String packName = context.getPackageName();
        boolean flag = false;
        ApplicationInfo appInfo = null;
        PackageManager mgr = context.getPackageManager();

        try {
            appInfo = mgr.getApplicationInfo(packName, 0);
            int temp = appInfo.flags;
            if ((temp & ApplicationInfo.FLAG_SYSTEM) != 0) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * True only on API level 14 or later, once a listener has been set, and only if that listener
     * reports accessibility as active.
     */
    private boolean isAccessibilityOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && listener != null) {
            return listener.isAccessibilityActive();
        }
        return false;
    }

    /**
     * Buckets the special candidate count: up to 1000 gives 0, 1001 to 2000 gives 1, 2001 to 6000
     * gives 2, 6001 to 60000 gives 3, and anything above gives 4. For example, 5000 gives 2.
     */
    private int getSpecialCandLevel() {
        int num = IMProxy.GetInstance().getSpecialCandNum();
        if (1000 < num && num <= 2000) {
            return 1;
        } else if (2000 < num && num <= 6000) {
            return 2;
        } else if (6000 < num && num <= 60000) {
            return 3;
        } else if (num > 60000) {
            return 4;
        }
        return 0;
    }

    private long getTotalMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory();
    }

    /**
     * Returns 0 when there is no custom skin config or its skin type is 9 or 10. Otherwise it
     * returns the upload type. getSkinName treats 0 as "use the selected skin's own name".
     */
    public int getCustomSkinType() {
        SkinConfigManager custconfig = SkinManager.getInstance().getCustomSkinConfig();
        if (custconfig == null || custconfig.getSkinType() == 9 || custconfig.getSkinType() == 10) {
            return 0;
        }

        return custconfig.getUploadType();
    }

    /**
     * This method and the next three each return 0 without a custom skin config. Otherwise each
     * returns one upload attribute, sent as a58 to a61.
     */
    public int getCustomSkinPart1() {
        int a58 = 0;
        SkinConfigManager custconfig = SkinManager.getInstance().getCustomSkinConfig();
        if (custconfig == null) {
            return 0;
        }

        a58 = custconfig.getUploadShapeType();
        return a58;
    }

    public int getCustomSkinPart2() {
        int a59 = 0;
        SkinConfigManager custconfig = SkinManager.getInstance().getCustomSkinConfig();
        if (custconfig == null) {
            return 0;
        }

        a59 = custconfig.getUploadStyleType();
        return a59;
    }

    public int getCustomSkinPart3() {
        int a60 = 0;
        SkinConfigManager custconfig = SkinManager.getInstance().getCustomSkinConfig();
        if (custconfig == null) {
            return 0;
        }

        a60 = custconfig.getUploadColorBgType();
        return a60;
    }

    public int getCustomSkinPart4() {
        int a61 = 0;
        SkinConfigManager custconfig = SkinManager.getInstance().getCustomSkinConfig();
        if (custconfig == null) {
            return 0;
        }

        a61 = custconfig.getUploadColorBtType();
        return a61;
    }


    /**
     * Always 0, so getNetworkName's mobile result is always "mobile-0".
     */
    public int getMobileSubtype() {
        return 0;
    }

    public String getOsType() {
        return "2";
    }

    /**
     * Ignores the stored context and builds a DeviceProfile from the application context, then
     * returns its brand.
     */
    public String getDeviceIdFromApp() {
        DeviceProfile info2 = DeviceProfile.Holder.get(QQPYInputMethodApplication.getApplictionContext());
        return info2.getBrand();
    }


    /**
     * This and the next three paths sit under the app's files directory and end with '/'. Nothing
     * here creates the directories.
     */
    public static String getUserDictDir() {
        return FileUtils.getFilesDirPath(QQPYInputMethodApplication.getApplictionContext()) + "/.dict/";
    }

    public static String getDictDir() {
        return FileUtils.getFilesDirPath(QQPYInputMethodApplication.getApplictionContext()) + "/dict/";
    }

    public static String getScelCellDir() {
        return FileUtils.getFilesDirPath(QQPYInputMethodApplication.getApplictionContext()) + "/scelcell/";
    }

    public static String getHotCellDir() {
        return FileUtils.getFilesDirPath(QQPYInputMethodApplication.getApplictionContext()) + "/hotcell/";
    }

    /**
     * Returns 1 if either voice model is installed, otherwise 2 if the offline service is
     * installed, otherwise 0. buildReportParams sends it as a79.
     */
    public static int getVoiceState() {
        int state = 0;

        if (VoiceSessionManager.isModelInstalled() || VoiceSessionManager.isOfflineModelInstalled()) {
            state = 1;
        } else if (VoiceSessionManager.isOfflineServiceInstalled()) {
            state = 2;
        }

        return state;
    }

    /**
     * Stays null until getUniqueId first obtains an id, either from the settings or by hashing.
     */
    private String cachedUid = null;

    // MD5 of the device identifiers, cached in memory and in the settings.
    public String getUniqueId() {
        // The privacy check runs on every call, so "" is returned even when an id is already
        // cached.
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return "";
        }
        SettingsManager manager = SettingsManager.getInstance();

        if (cachedUid == null) {
            // An id already stored in the settings is returned and kept in the field, so no hash
            // is computed and later calls skip this block.
            cachedUid = manager.getStoredUid();
            if (cachedUid != null)
                return cachedUid;

            // The key is getAppVersionCode() followed by getSoftwareVersion(), which here are
            // DeviceProfile's device id and IMEI. Changing either getter or their order changes
            // every newly generated id.
            String key = getAppVersionCode() + getSoftwareVersion();
            try {
                cachedUid = Md5HexUtil.md5Text(key);
                manager.setStoredUid(cachedUid);
            } catch (NoSuchAlgorithmException e) {
                // On failure the cache is reset to null and "" is returned, so the next call tries
                // again.
                cachedUid = null;
                return "";
            }
        }
        return cachedUid;
    }

    // Maps a setting value to its report code: 0 -> 2, 2 -> 3, anything else -> 1.
    private int mapCode(int code) {
        int mappedCode = 1;

        switch (code) {
            case 0:
                mappedCode = 2;
                break;
            case 2:
                mappedCode = 3;
                break;
        }



        return mappedCode;
    }

    /**
     * Encodes true as 1 and false as 0, as used by many of the report keys.
     */
    private int boolToInt(boolean flag) {
        return flag ? 1 : 0;
    }


    /**
     * This and the next two getters always return "".
     */
    public String getEmpty1() {
        return "";
    }

    public String getEmpty2() {
        return "";
    }

    public String getEmpty3() {
        return "";
    }

}
