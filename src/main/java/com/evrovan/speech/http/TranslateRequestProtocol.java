/*
 * Sends a translation request as an encrypted HTTP POST and turns the outcome into a
 * TranslationResponse instead of throwing. The Builder fixes the language pair from a mode
 * constant and the category from the long or short flag; key, domain, type and version have
 * defaults. translate builds the query parameters, lets the encryptor fold the URL, parameters and
 * form-encoded content into one string and posts it. On HTTP 200 it decrypts the body. Failures
 * are mapped to error codes 8000, 8200 or 1009.
 */
package com.evrovan.speech.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.encryptwall.SogouUrlEncrypt;
import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.utils.DeviceUtil;
import com.evrovan.speech.utils.IOStreamUtil;
import com.evrovan.speech.util.LogUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 实现具体的翻译协议
 */
public class TranslateRequestProtocol implements ITranslateRequestProtocol {

    private static final String TAG = "TranslateRequestProtocol";

    /**
     * May be null; formatQueryParam then takes the device ID from DeviceUtil.
     */
    private final DeviceInfo mDeviceInfo;
    private final Context mContext;
    /**
     * Fixed when the Builder is created and sent unchanged with every request from this instance.
     */
    private final String mTimestamp;
    private final String mCategory;
    private final String mVersion;
    private final String mKey;
    private final int mDomain;
    private final int mType;
    /**
     * One instance per protocol object, used both to encode request bodies and to decode
     * responses.
     */
    private SogouUrlEncrypt encryptor;
    public static final int ZH_TO_EN_MODE = 1; //中文到英语翻译模式
    public static final int EN_TO_ZH_MODE = 2; //英语到中文翻译模式
    public static final int ZH_TO_JAP_MODE = 3; //中文到日语翻译模式
    public static final int ZH_TO_KOR_MODE = 4; //中文到韩语翻译模式
    public static final int JAN_TO_ZH_MODE = 5; //日语到中文翻译模式
    public static final int KOR_TO_ZH_MODE = 6; //韩语到中文翻译模式
    /**
     * Set only by the constructor's switch on the translation mode.
     */
    private String mFrom;
    private String mTo;

    public static class Builder {
        private final int mTranslationMode;
        private final Context mContext;
        private final String mTimestamp;
        private final String mCategory;
        private final DeviceInfo mDeviceInfo;
        /**
         * Defaults used unless a setter is called: type 1, domain 0, empty key, version 1.2.0.
         */
        private int mType = 1;
        private int mDomain = 0;
        private String mKey = "";
        private String mVersion = "1.2.0";
        /**
         * Sent as the category parameter: long translation uses 20110 and short translation uses
         * 20100.
         */
        private final String SHORT_TRANSLATION_CATEGORY = "20100";
        private final String SIMULTANEOUS_INTERPRETATION_CATEGORY = "20110";

        /**
         * translationMode must be one of the six mode constants, or build throws
         * IllegalArgumentException.
         */
        public Builder(int translationMode, Context context,
                       String timestamp, boolean isLongTranslation,
                       DeviceInfo deviceInfo) {
            mTranslationMode = translationMode;
            mContext = context;
            mTimestamp = timestamp;
            mCategory = isLongTranslation ?
                    SIMULTANEOUS_INTERPRETATION_CATEGORY : SHORT_TRANSLATION_CATEGORY;
            mDeviceInfo = deviceInfo;
        }

        public Builder setVersion(String version) {
            mVersion = version;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setKey(String key) {
            mKey = key;
            return this;
        }

        public Builder setDomain(int domain) {
            mDomain = domain;
            return this;
        }

        public TranslateRequestProtocol build() {
            return new TranslateRequestProtocol(this);
        }
    }

    /**
     * Copies the builder's fields, then maps the mode to language codes; for example,
     * ZH_TO_JAP_MODE gives from=zh and to=ja.
     */
    public TranslateRequestProtocol(Builder builder) {
        mDeviceInfo = builder.mDeviceInfo;
        mKey = builder.mKey;
        mDomain = builder.mDomain;
        mType = builder.mType;
        mContext = builder.mContext;
        mTimestamp = builder.mTimestamp;
        mCategory = builder.mCategory;
        mVersion = builder.mVersion;
        encryptor = new SogouUrlEncrypt();
        //不同翻译模式对应的源语言和目标语言
        switch (builder.mTranslationMode) {
            case TranslateRequestProtocol.ZH_TO_EN_MODE:
                mFrom = "zh"; //中文
                mTo = "en"; //英语
                break;
            case TranslateRequestProtocol.EN_TO_ZH_MODE:
                mFrom = "en";
                mTo = "zh";
                break;
            case TranslateRequestProtocol.ZH_TO_JAP_MODE:
                mFrom = "zh";
                mTo = "ja";//日语
                break;
            case TranslateRequestProtocol.ZH_TO_KOR_MODE:
                mFrom = "zh";
                mTo = "ko";//韩语
                break;
            case TranslateRequestProtocol.JAN_TO_ZH_MODE:
                mFrom = "ja";
                mTo = "zh";
                break;
            case TranslateRequestProtocol.KOR_TO_ZH_MODE:
                mFrom = "ko";
                mTo = "zh";
                break;
            default:
                throw new IllegalArgumentException("translation mode not supported yet");
        }
    }

    /**
     * 加密url
     */
    private String getEncryptUrl(String url, String param, byte[] body) {
        // Returns one string combining the URL, the query parameters and the body; translate sends
        // it as the whole POST body.
        return encryptor.encode(url, param, body);
    }

    /**
     * 解密数据
     */
    private byte[] getDecodeData(byte[] pData) {
        return encryptor.decode(pData);
    }


    @Override
    public TranslationResponse translate(TranslationRequest request, int requestId) {
        // responseCode stays -1 when no response was read, and errorCode stays -1 only on success.
        HttpURLConnection connection = null;
        int responseCode = -1;
        int errorCode = -1;
        Exception exception = null;
        boolean success = false;
        String result = null;
        try {
            //请求结果是中文繁体还是中文简体
            String param = formatQueryParam(request.isSimpleChinese);
            URL url = new URL("https://gateway.example/q");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx status counts as a non-200 response.
            connection.setInstanceFollowRedirects(false);//不支持重定向
            connection.addRequestProperty("Accept-Charset", "utf-8");
            //调用connect连接服务器，此时还没有传输请求数据
            connection.connect();
            String urlPath = "https://translator.example/index.mt" + "uriSuffix";
            LogUtil.log(TAG, "TRANSLATION_URL" + urlPath);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The text is form-encoded as UTF-8 before encryption, and the encrypted string is
            // written as UTF-8 bytes.
            String content = "content=" + URLEncoder.encode(request.content, "utf-8");
            byte[] bytes = getEncryptUrl("https://translator.example/index.mt", param, content.getBytes("utf-8")).getBytes("utf-8");
            // An empty encrypted string writes no bytes, but the request is still sent and its
            // response read.
            if (bytes != null && bytes.length > 0) {
                out.write(bytes);
            }
            out.flush();
            out.close();
            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                // The body is read as UTF-8 text, then its bytes are decrypted and the result is
                // read back as UTF-8.
                String temp = IOStreamUtil.inputStream2String(in, "utf-8");
                byte[] decode = getDecodeData(temp.getBytes());
                temp = new String(decode, "utf-8");
                result = temp;
                success = true;
                in.close();
            } else {
                errorCode = 8200;
            }
            //得不到数据
            if (TextUtils.isEmpty(result)) {
                success = false;
                errorCode = 8000;
            }
        } catch (Exception e) {
            success = false;
            errorCode = 1009;
            exception = e;
        } finally {
            // Runs on success and on failure, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new TranslationResponse(success, responseCode, errorCode, exception, result);
    }

    /**
     * The imei parameter comes from DeviceInfo's UUID, and from DeviceUtil when DeviceInfo is null
     * or its UUID is empty.
     */
    private String formatQueryParam(boolean isSimpleChinese) {
        String imei = "";
        if (mDeviceInfo != null) {
            imei = mDeviceInfo.getUuid();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getUuid(mContext);
        }
        // convt_resp is added only when the target is zh: 0 for simplified and 1 for traditional.
        // EN_TO_ZH_MODE with isSimpleChinese false ends with convt_resp=1. Locale.US keeps the %d
        // digits ASCII.
        if (TextUtils.isEmpty(mFrom) || TextUtils.isEmpty(mTo) || !mTo.equals("zh")) {
            return String.format(Locale.US, "key=%s&from=%s&to=%s&domain=%d&type=%d&imei=%s&timestamp=%s&category=%s&v=%s",
                    mKey, mFrom, mTo, mDomain, mType, imei, mTimestamp, mCategory, mVersion);
        }
        return String.format(Locale.US, "key=%s&from=%s&to=%s&domain=%d&type=%d&imei=%s&timestamp=%s&category=%s&v=%s&convt_resp=%d",
                mKey, mFrom, mTo, mDomain, mType, imei, mTimestamp, mCategory, mVersion, (isSimpleChinese ? 0 : 1));
    }
}
