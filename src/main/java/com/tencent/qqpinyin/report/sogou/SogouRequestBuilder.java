/*
 * Builds the URLs, headers and bodies for requests to the statistics server, packing device and
 * account parameters into an encrypted string. buildUrl maps a request code to a cmd on the base
 * URL read from resources. setHeaders puts an encrypted cookie built from buildParams into
 * S-COOKIE, and setBody posts the encrypted report parameters plus pending pingback content.
 * encryptPayload wraps data in two layers of hash-derived masks and encryption. The static fields
 * version and buildId are written as side effects of building a payload and are read later by
 * setHeaders.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.pingback.action.PingbackLogger.PingbackLoggerHolder;
import com.tencent.qqpinyin.util.CryptoUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 搜狗数据统计请求封装类
 *
 */
public class SogouRequestBuilder {

    /**
     * Creates the instance on the first call and keeps that call's context; later contexts are
     * ignored.
     */
    public static SogouRequestBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new SogouRequestBuilder(context);
        }
        return instance;
    }

    private static SogouRequestBuilder instance = null;
    private final String baseUrl;
    private static Context context;
    private static String version;
    private static String buildId;
    private static String proxyHost;
    private static int proxyPort;

    private SogouRequestBuilder(Context context) {
        this.context = context;
        baseUrl = context.getString(R.string.sogou_base_url);
    }

    /**
     * Codes 30 to 34 choose the cmd, all on the same base URL; e.g. 32 yields the base URL
     * followed by "SogouServlet?cmd=alive".
     */
    public String buildUrl(int flag) {

        String cmd = null;
        String baseUrl = null;

        switch (flag) {
            case 30: {
                cmd = "input_alive";
                baseUrl = this.baseUrl;
                break;
            }
            case 31: {
                cmd = "app_alive";
                baseUrl = this.baseUrl;
                break;
            }
            case 32: {
                cmd = "alive";
                baseUrl = this.baseUrl;
                break;
            }
            case 33: {
                cmd = "qqinputkpi";
                baseUrl = this.baseUrl;
                break;
            }
            case 34: {
                cmd = "status";
                baseUrl = this.baseUrl;
                break;
            }
            default:
                break;
        }

        return baseUrl + "SogouServlet?cmd=" + cmd;
    }

    /**
     * 创建 HttpClient的http/https请求参数
     */
    @Deprecated
    public HttpParams createHttpParams() {
        // Sets 20 s connect and read timeouts and an 8 KB socket buffer.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // shouldUseProxy also refreshes the static proxyHost and proxyPort read on the next line,
        // so it must be evaluated first.
        if (shouldUseProxy()) {
            params.setParameter("http.route.default-proxy", new HttpHost(proxyHost, proxyPort, "http"));
        }
        return params;
    }

    /**
     * Wi-Fi clears the proxy, and other networks take the system default. A proxy is used only
     * when the host is non-empty and the port is non-zero. With no active network, or on an
     * exception, it returns false and leaves the last host and port in place.
     */
    private static boolean shouldUseProxy() {
        try {
            boolean netStatus = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) QQPYInputMethodApplication.getApplictionContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                int type = NetworkMonitor.getType(activeNetInfo);
                if (type == ConnectivityManager.TYPE_WIFI) {
                    proxyPort = 0;
                    proxyHost = null;
                } else {
                    proxyHost = Proxy.getDefaultHost();
                    proxyPort = Proxy.getDefaultPort();
                }
                // If the device has connected to an agent or access point (or
                // something similar), short connect through that.
                netStatus = !TextUtils.isEmpty(proxyHost) && (proxyPort != 0);
            }
            return netStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置请求header
     */
    @Deprecated
    public void setHeaders(HttpGet httpRequest) {
        // buildCookie runs first because it sets the static version (via buildParams) and buildId
        // (via encryptPayload) that the last two headers send; moving it down would send the
        // values from the previous payload.
        httpRequest.setHeader("S-COOKIE",
                buildCookie());
        httpRequest.setHeader("Content-Type", "text/plain");
        httpRequest.setHeader("Accept", "*/*");
        httpRequest.setHeader("SOGOU_PLATFORM", "Android");
        httpRequest.setHeader("SOGOU_VERSION", version);
        httpRequest.setHeader("SOGOU_BIULDID", buildId);
    }

    /**
     * 设置请求header
     */
    @Deprecated
    public void setHeaders(HttpPost httpRequest) {
        // Same order rule as the HttpGet overload: the cookie must be built before the version and
        // build id headers.
        httpRequest.setHeader("S-COOKIE",
                buildCookie());
        httpRequest.setHeader("Content-Type", "text/plain");
        httpRequest.setHeader("Accept", "*/*");
        httpRequest.setHeader("SOGOU_PLATFORM", "Android");
        httpRequest.setHeader("SOGOU_VERSION", version);
        httpRequest.setHeader("SOGOU_BIULDID", buildId);
    }

    /**
     * 设置请求Body
     */
    public void setBody(HttpPost httpRequest) {
        InputStream byteArrayInputStream;
        try {
            // available() on a ByteArrayInputStream is its full byte count, so the entity length
            // matches the body. Any failure, including a null result from encryptPayload, is
            // printed and leaves the request without an entity.
            byteArrayInputStream = new ByteArrayInputStream(
                    buildPingbackBody().getBytes());
            HttpEntity httpEntity = new InputStreamEntity(
                    byteArrayInputStream, byteArrayInputStream.available());
            httpRequest.setEntity(httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildParams() {

        Context context = QQPYInputMethodApplication.getApplictionContext();
        ReportParamBuilder builder = ReportParamBuilder.getInstance(context);
        // Stores builder.getImei() in the static version field; setHeaders later sends it as
        // SOGOU_VERSION, and it is also the c parameter below.
        version = builder.getImei();

        // Keys are appended in a fixed order; ab is a random UUID and ac is the current time in
        // milliseconds, so successive calls give different strings.
        StringBuilder sb = new StringBuilder();
        /* 软件包名 */
        sb.append("a=").append(context.getPackageName());
        /* 输入法名称 */
        sb.append("&b=").append("QQInput");
        /* IMEI */
        sb.append("&c=").append(version);
        /* 构建时间 */
        sb.append("&d=").append(UiUtils.getBuildTime(QQPYInputMethodApplication.getApplictionContext()));
        /* 操作系统 */
        sb.append("&e=").append("Android");
        /* 存储设备容量，单位MB */
        sb.append("&f=").append(builder.getMemoryInfo());
        /* 语言类型 */
        sb.append("&g=").append("zh_CN");
        /* Android ID */
        sb.append("&h=").append(builder.getProductId());
        /* 系统版本 */
        sb.append("&i=").append(builder.getSdkInfo());
        /* 分辨率 */
        sb.append("&j=").append(ReportParamBuilder.getScreenResolution(context));
        /* 软件版本 */
        sb.append("&k=").append(builder.getSoftwareVersion());
        /* 设备类型 */
        sb.append("&l=").append(builder.getPlatform());
        /* MCC */
        sb.append("&m=").append("460");
        /* MNC */
        sb.append("&n=").append("00");
        /* 下载渠道 */
        sb.append("&o=").append(builder.getFirstInstallChannel());
        /* 网络类型 */
        sb.append("&p=").append(builder.getNetworkType());
        /* Wifi名称 */
        sb.append("&q=").append(builder.getNetworkName());
        /* 安装渠道号 */
        sb.append("&r=").append(builder.getProductId());
        /* 运营商名称 */
        sb.append("&s=").append(builder.getCarrierName());
        /* 可用存储空间，存储设备容量，单位MB */
        sb.append("&t=").append(ReportParamBuilder.getAvailableStorage() / (1024 * 1024));
        /* 软键盘硬件高度 */
        sb.append("&u=").append(UiUtils.getKeyboardHeight(context));
        /* 品牌与产品型号 */
        sb.append("&v=").append(builder.getDeviceBrand());
        /* 渠道 */
        sb.append("&w=").append(builder.getEmpty1());
        /* 内网 IP 地址 */
        sb.append("&x=").append(NetworkStateBroadcastReceiver.getLocalIp());
        /* 输入模式 */
        int inputType = com.tencent.qqpinyin.settings.SettingsManager.getInstance().getLayoutStyle();
        // The key layout style (1 simple, 2 normal); 0 is reported as 1.
        if (inputType == 0) {
            inputType++;
        }
        sb.append("&y=").append(inputType);
        /* app包名 */
        sb.append("&z=").append(builder.getEmpty2());
        /* app UUID */
        sb.append("&ab=").append(UUID.randomUUID());
        /* app 时间戳 */
        sb.append("&ac=").append(System.currentTimeMillis());
        /* 用户id */
        sb.append("&ad=").append(AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getCommunityUid());
        sb.append("&ae=").append(AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getOriginUserId());
        return sb.toString();
    }

    public static String buildCookie() {
        // Each call encrypts freshly built params, so it also rewrites the static version and
        // buildId fields.
        return encryptPayload(buildParams());
    }

    public static String buildPingbackBody() {
        // The report parameters and the logger's report content are joined with no separator
        // before encryption.
        return encryptPayload(ReportParamBuilder.getInstance(QQPYInputMethodApplication.getApplictionContext()).buildReportParams() + PingbackLoggerHolder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getReportContext());
    }

    /**
     * In the inner layer, data plus "|" and a 10-character mask is compressed, encrypted with key2
     * and turned into text. The outer layer is buildId|suffix|inner text, encrypted with the fixed
     * system key. The same buildId and suffix feed both the mask hash and the key2 hash, and any
     * exception makes the method return null.
     */
    public static String encryptPayload(String data) {
        try {
            String subfix = randomSuffix();
            // Rewritten on every call, so the build id header matches the most recent payload.
            buildId = currentTimestamp();
            debugLog("================ begin encrypt the data ====================");

            // 取哈希值前10位作为rand_mask
            String inputToken = buildId + subfix + data;
            String validToken = CryptoUtils.hashHex(inputToken.getBytes());
            // hashHex must return at least 16 characters, or the substring calls throw and null is
            // returned.
            String randomMask = validToken.substring(0, 10);
            debugLog("     The rand_mask = " + randomMask);

            // 由系统密钥计算哈希，取末16位作为key2
            String systemKey = "SYSTEM_KEY_16CHR";
            inputToken = buildId + subfix + systemKey;
            String hexHashRes = CryptoUtils.hashHex(inputToken.getBytes());
            String key2 = hexHashRes.substring(hexHashRes.length() - 16, hexHashRes.length());
            debugLog("     The key2 used = " + key2);

            // 拼接rand_mask
            String rawData = data + "|" + randomMask;
            debugLog("     The upload raw data = " + rawData);

            byte[] encryptStep1 = CryptoUtils.compress(rawData.getBytes("UTF-8"));

            //使用系统key2进行加密
            byte[] encryptStep2 = DeviceInfoReporter.CryptoUtils.encryptAes(encryptStep1, key2);
            String dataStep2 = CryptoUtils.bytesToText(encryptStep2);
            debugLog("     The base 64 data = " + dataStep2);

            // 第四步添加build_id和rand_suffix
            String baseData = buildId + "|" + subfix + "|" + dataStep2;

            // 系统密钥加密
            byte[] step3 = DeviceInfoReporter.CryptoUtils.encryptAes(baseData.getBytes("UTF-8"), systemKey);
            String encryptData = CryptoUtils.bytesToText(step3);
            debugLog("     The real upload data = " + encryptData);
            debugLog("================ End encrypt the data ====================");
            return encryptData;
        } catch (Exception e) {
            debugLog(e.getMessage());
        }
        return null;
    }

    private static String randomSuffix() {
        // E.g. if abs gives 123456, then 123456 % 99999 = 23457, and adding 10000 gives 33457.
        int mask = new Random().nextInt();
        int res = java.lang.Math.abs(mask);
        res = res % 99999 + 10000;
        return String.valueOf(res);
    }

    private static String currentTimestamp() {
        // Fields are appended with no padding or separator, so the length of the result varies
        // with the time.
        Calendar time = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(time.get(Calendar.YEAR));
        sb.append(time.get(Calendar.MONTH));
        sb.append(time.get(Calendar.DATE));
        sb.append(time.get(Calendar.HOUR_OF_DAY));
        sb.append(time.get(Calendar.MINUTE));
        sb.append(time.get(Calendar.SECOND));
        debugLog("------ The Current tiem is = " + sb.toString() + " -------");
        return sb.toString();
    }

    private static void debugLog(String string) {
    }
}
