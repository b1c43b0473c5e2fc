/*
 * Process-wide holder of one toolbar ad that decides how a tap on it navigates and that reports
 * display and click tracking. A tap goes through showAd: the input view is hidden, click tracking
 * fires, then a deeplink is tried, and if no app can take it an in-app or external web page opens.
 * onAdShown lowers a stored show count and fires display tracking. Each tracking URL is expanded
 * by replaceMacros with device and network values before it is pinged, and a local pingback is
 * logged. Navigation and tracking read the shared adBean field and do nothing while it is null;
 * the show count is lowered even then.
 */
package com.tencent.qqpinyin.toolbar.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.activity.EmptyActivity;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.UrlPinger;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.Md5HexUtil;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.greenrobot.eventbus.EventBus;

// loadAdBitmap：获取 adBean.iconPath 对应的Bitmap
public class ToolBarAdManager {
    /**
     * This is double-checked locking: volatile makes a fully built instance visible to other
     * threads before they skip the lock.
     */
    private static volatile ToolBarAdManager instance;
    private static final String configUrl = CommunityUrls.apiHost + "/api/ad/config/toolbar";
    private Context context;
    /**
     * The single ad acted on; clearAdOnNetworkLoss sets it to null.
     */
    private ToolBarAdBean adBean;
    private ToolBarAdDbHelper dbHelper;

    private ToolBarAdManager() {
    }

    private ToolBarAdManager(Context appContext) {
        // Only the application context is kept, so the singleton holds no Activity; for the same
        // reason, intents started from it need FLAG_ACTIVITY_NEW_TASK.
        this.context = appContext.getApplicationContext();
        // Uses the database file toolbar_ad.db at schema version 3028; SQLiteOpenHelper opens or
        // creates the file on first database access, not in this constructor.
        dbHelper = new ToolBarAdDbHelper(this.context, "toolbar_ad.db", null, 3028);
    }

    /**
     * The context from the first call builds the instance; later calls ignore their argument.
     */
    public static ToolBarAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ToolBarAdManager.class) {
                if (instance == null) {
                    instance = new ToolBarAdManager(context);
                }
            }
        }
        return instance;
    }

    public void clearAdOnNetworkLoss() {
        // The ad is dropped only when one is held and the agreement check returns false.
        // Subscribers then get AdEvent(false); nothing is posted when no ad is held.
        if (adBean != null && !PrivacyStateUtils.checkAndReportAgreement(context)) {
            adBean = null;
            EventBus.getDefault().post(new AdEvent(false));
        }
    }

    public Bitmap loadAdBitmap() {
        // There is no bitmap without a held ad and a non-empty local icon path; decodeFile itself
        // returns null when the file is missing or cannot be decoded.
        if (adBean == null || TextUtils.isEmpty(adBean.iconPath)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(adBean.iconPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showAd(SkinComponents skinComponents) {
        if (adBean == null) {
            return;
        }
        // Hiding is skipped when no components or input controller are given, and the rest of the
        // flow still runs.
        if (skinComponents != null && skinComponents.getInputController() != null) {
            skinComponents.getInputController().hideInputView();
        }
        // Click tracking is sent before navigation, so it is reported whether or not any page
        // opens.
        reportClickTrack();
        // The deeplink wins when some app can handle it; otherwise the H5 links are tried.
        boolean handled = tryOpenDeeplink(adBean.deeplink);
        if (!handled) {
            openAdLink();
        }
    }

    private void openAdLink() {
        if (adBean == null) {
            return;
        }
        // innerH5Url takes priority, and outerH5Url is used only when the inner one is empty; with
        // both empty, nothing opens.
        if (!TextUtils.isEmpty(adBean.innerH5Url)) {
            BoardEventBean eventBean = new BoardEventBean();
            eventBean.keyEasterTitle = adBean.adName;
            eventBean.actUrl = adBean.innerH5Url;
            eventBean.hasVersionCtrl = false;
            QQBrowserActivity.startWithBoard(context, eventBean, true);
        } else if (!TextUtils.isEmpty(adBean.outerH5Url)) {
            // 在外部浏览器打开：使用 Intent 打开系统浏览器
            try {
                Uri uri = Uri.parse(adBean.outerH5Url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保服务中也能启动 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Failures such as having no app for the URL are caught and only printed.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean tryOpenDeeplink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // This intent is built only to pass to canHandleIntent. The launch itself goes through
        // EmptyActivity with the bare URI, so these categories and flags do not travel with it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns true only after the URI is handed to EmptyActivity; false tells showAd to open
        // the H5 links instead.
        if (AppPackageUtil.canHandleIntent(context, intent)) {
            EmptyActivity.startWithUri(context, uri);
            return true;

        }
        return false;
    }

    public boolean hasPendingAd() {
        return false;
    }

    private void loadFromDatabase(Context context) {

    }

    public void refresh() {
        loadFromDatabase(context);
    }

    /** The keyboard shows: the held ad is read again. */
    public void onStart() {
        refresh();
    }

    /** The keyboard hides: an ad held without the agreement is dropped. */
    public void onStop() {
        clearAdOnNetworkLoss();
    }

    /**
     * Call this once per display: the count is lowered first, then tracking is sent.
     */
    public void onAdShown() {
        decrementShowCount();
        reportDisplayTrack();
    }

    private void decrementShowCount() {
        // The stored count is lowered by one but never below zero: 3 becomes 2, while 0 stays 0
        // and nothing is written.
        int count = PrefUtils.getInt(context, "toolbar_ad_show_current_count");
        if (count > 0) {
            count -= 1;
            PrefUtils.putInt(context, "toolbar_ad_show_current_count", count);
        }
    }

    /**
     * Static, because it needs only the given context, not the held ad. An empty or null URL is
     * returned unchanged. Each token is closed by double underscores, so a plain token such as
     * __IMEI__ never matches inside its MD5 or numbered variant like __IMEIMD5__ or __MAC1__.
     */
    public static String replaceMacros(Context context, String url, String serverIp) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // 设备信息
        DeviceProfile deviceInfo = DeviceProfile.Holder.get(context);
        String androidId = deviceInfo.getAndroidId();
        String androidIdMd5 = md5Of(androidId);
        String board = deviceInfo.getBoard();
        String model = deviceInfo.getModel();
        String imei = deviceInfo.getImei();
        String imeiMd5 = md5Of(imei);
        String macDefault = DeviceProfile.getDefaultMacAddress(context);
        // __MAC__ gets the address with its colons stripped (AA:BB:CC:DD:EE:FF becomes
        // AABBCCDDEEFF), while __MAC1__ below keeps the raw form.
        String mac = TextUtils.isEmpty(macDefault) ? "" : macDefault.replace(":", "");

        // 动态参数
        String ts = String.valueOf(System.currentTimeMillis());
        String ua = SkinStoreManager.getUserAgent(context);
        String nwkType = DictConfigClient.getNetworkType(context);
        String nwkVnd = String.valueOf(deviceInfo.getSimOperatorType(context));
        String oaid = ReportParamBuilder.getInstance(context).getEmpty2();
        String oaidMd5 = md5Of(oaid);
        String aaid = ReportParamBuilder.getInstance(context).getEmpty3();
        String aaidMd5 = md5Of(aaid);
        String ip = "";
        String ipMd5 = "";
        // Without a server IP, both __IP__ and __IPMD5__ become empty.
        if (!TextUtils.isEmpty(serverIp)) {
            ip = serverIp;
            ipMd5 = md5Of(serverIp);
        }
        String app = "com.tencent.qqpinyin";
        String os = "0";
        String mac1 = macDefault;
        String lbs = "";
        // Tokens for values not collected here (the iOS ids, the udid pair and location) are
        // replaced by empty strings rather than left in the URL.
        String idfa = ""; // iOS
        String idfaMd5 = "";
        String udid = "";
        String udidMd5 = "";
        String openudid = "";
        String openudidMd5 = "";

        // Spaces are stripped only from the template text; values inserted afterwards, such as the
        // user agent, keep their own spaces.
        return url
                .replace(" ", "")
                .replace("__AAID__", aaid)
                .replace("__AAIDMD5__", aaidMd5)
                .replace("__ANDROIDID__", androidId)
                .replace("__ANDROIDIDMD5__", androidIdMd5)
                .replace("__APP__", app)
                .replace("__DVCBRAND__", board)
                .replace("__DVCMODEL__", model)
                .replace("__IDFA__", idfa)
                .replace("__IDFAMD5__", idfaMd5)
                .replace("__IMEI__", imei)
                .replace("__IMEIMD5__", imeiMd5)
                .replace("__IP__", ip)
                .replace("__IPMD5__", ipMd5)
                .replace("__MAC__", mac)
                .replace("__MAC1__", mac1)
                .replace("__NWKTYPE__", nwkType)
                .replace("__NWKVND__", nwkVnd)
                .replace("__OAID__", oaid)
                .replace("__OAIDMD5__", oaidMd5)
                .replace("__OPENUDID__", openudid)
                .replace("__OPENUDIDMD5__", openudidMd5)
                .replace("__OS__", os)
                .replace("__TS__", ts)
                .replace("__UA__", ua)
                .replace("__UDID__", udid)
                .replace("__UDIDMD5__", udidMd5)
                .replace("__LBS__", lbs);
    }

    private static String md5Of(String value) {
        // Empty or null input maps to an empty string, not to a hash; the bytes are taken in the
        // platform's default charset.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Md5HexUtil.md5(value.getBytes());
    }

    private void reportClickTrack() {
        if (adBean == null) {
            return;
        }

        if (adBean != null) {
            // serverIp is copied into a final local because the anonymous mapper can capture only
            // final or effectively final values.
            final String serverIp = adBean != null ? adBean.serverIp : "";
            // Each click URL is passed through replaceMacros before it is pinged.
            UrlPinger.pingUrls(adBean.adClickTrackUrl, new AdUrlMapper() {
                @Override
                public String map(String url) {
                    return replaceMacros(context, url, serverIp);
                }
            });
        }

        // 本地 Pingback：广告名称-广告ID-监测平台-1-跳转类型
        String adName = adBean.adName;
        String adId = adBean.adId;
        String monitorPlatform = adBean.monitorPlatform;
        int adType = 1;
        int jumpType = adBean.jumpType;
        // For example, adName A, adId 9, monitorPlatform P and jumpType 2 log c257 with the value
        // A-9-P-1-2, where 1 is the fixed ad type.
        PingbackLogger.getInstance(context).logWithKeyValue("c257",
                adName + "-" + adId + "-" + monitorPlatform + "-" + adType + "-" + jumpType);
    }

    private void reportDisplayTrack() {
        if (adBean == null) {
            return;
        }
        // 1) 外链监测：对每个 URL 做宏替换后再上报
        if (adBean != null) {
            final String serverIp1 = adBean != null ? adBean.serverIp : "";
            // This is the same expansion as click tracking, applied to the display URLs.
            UrlPinger.pingUrls(adBean.displayTrackUrl, new AdUrlMapper() {
                @Override
                public String map(String url) {
                    return replaceMacros(context, url, serverIp1);
                }
            });
        }

        // 2) 本地 Pingback：广告名称-广告ID-监测平台-1
        String adName = adBean.adName;
        String adId = adBean.adId;
        String monitorPlatform = adBean.monitorPlatform;
        int adType = 1;
        // Logs c256 in the click format minus jumpType; for example, A-9-P-1.
        PingbackLogger.getInstance(context).logWithKeyValue("c256", adName + "-" + adId + "-" + monitorPlatform + "-" + adType);
    }
}
