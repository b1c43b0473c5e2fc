/*
 * Runs on its own thread to send one closing request for a recognition session: a single-byte
 * voice body with the given sequence number, posted to the supplied address. run builds an
 * encrypted query string through formatQueryParam, then takes one of two branches on
 * mOnlineAsrMode. Mode 2 sends only the S-COOKIE header and decodes the reply as UTF-8. Any other
 * mode adds an X-COOKIE header built from the input and device data and decodes the reply as GBK.
 * The reply is only logged; errors are caught and logged, and nothing is reported back to the
 * caller.
 */
package com.evrovan.speech.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.evrovan.speech.utils.DeviceUtil;
import com.evrovan.speech.utils.EncryptUtil;
import com.evrovan.speech.utils.IOStreamUtil;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SendEndPacketTask extends Thread {
    private static final String TAG = "SendEndPacketTask";
    /**
     * The value 2 selects the long-recognition format in both run and formatQueryParam; every
     * other value uses the short format.
     */
    private int mOnlineAsrMode;
    private boolean isNeededTranslate;
    private boolean isNeededTraditionalChinese;
    private DeviceInfo mDeviceInfo;
    private ImeInputData mImeInputData;
    private Context mContext;
    private int mOnlineAsrAccent;
    /**
     * Sent as start_time in both formats; the constructor replaces 0 with the current time.
     */
    private long mStartAsrTimeStamp;
    /**
     * Sent as sequence_no; in the short format a negative value also adds stop_flag=1.
     */
    private int seqNo;

    private String mHttpAddress;

    public SendEndPacketTask(Context context, int onlineAsrMode, DeviceInfo deviceInfo, ImeInputData imeInputData, boolean isNeededTranslate, boolean isNeededTraditionalChinese, int onlineAsrAccent, long startAsrTimeStamp, int seqNo, String httpAddress) {
        mContext = context;
        mOnlineAsrMode = onlineAsrMode;
        mDeviceInfo = deviceInfo;
        mImeInputData = imeInputData;
        this.isNeededTranslate = isNeededTranslate;
        this.isNeededTraditionalChinese = isNeededTraditionalChinese;
        mOnlineAsrAccent = onlineAsrAccent;

        // A zero start timestamp falls back to construction time, not to the moment run executes.
        if (startAsrTimeStamp == 0) {
            mStartAsrTimeStamp = System.currentTimeMillis();
        } else {
            mStartAsrTimeStamp = startAsrTimeStamp;
        }
        this.seqNo = seqNo;
        this.mHttpAddress = httpAddress;
    }


    @Override
    public void run() {
        DataOutputStream outputStream = null;
        InputStream inputStream = null;

        // A one-byte, zero-filled array is the whole payload, so voice_length in the query is
        // always 1.
        byte[] data = new byte[1];
        int isPartial = 0;

        // The query is built once before branching, because formatQueryParam itself switches on
        // the same mode.
        String queryParam = formatQueryParam(seqNo, data.length, isPartial);
        // 2为长时识别模式
        if (mOnlineAsrMode == 2) {
            // The encrypted query follows "?*" rather than a plain "?".
            String ptUrl = mHttpAddress + "?*" + queryParam;
            LogUtil.log(TAG, "长时postURI:" + ptUrl);
            HttpURLConnection connection = null;
            try {
                URL realUrl = new URL(ptUrl);

                connection = (HttpURLConnection) realUrl.openConnection();
                connection.setDoOutput(true); // 允许输出
                connection.setDoInput(true); // 允许输入
                connection.setRequestMethod("POST"); // 请求方式为POST
                connection.setConnectTimeout(5000); //连接超时5秒
                connection.setReadTimeout(5000); // 读取超时5秒

                connection.setUseCaches(false); // POST请求不使用缓存
                connection.setInstanceFollowRedirects(false);// 不自动重定向
                connection.addRequestProperty("Accept-Charset", "gbk");// 设置响应编码
                // Long mode sends only S-COOKIE; unlike the short branch, it adds no X-COOKIE
                // header.
                connection.addRequestProperty("S-COOKIE", EncryptUtil.getEncryptedCookie(mContext));

                // 连接
                connection.connect();

                outputStream = new DataOutputStream(connection.getOutputStream());

                outputStream.writeBytes("voice_content=");
                outputStream.write(data);
                outputStream.flush();

                int code = connection.getResponseCode();

                // A non-200 status is dropped without logging or retry, because the task has no
                // result to return.
                if (code == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    String replyContent = IOStreamUtil.inputStream2String(inputStream, "utf-8");
                    LogUtil.log(TAG, "长时replyContent：" + replyContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.loge(TAG, "openConnection Exception e:" + e.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            String ptUrl = mHttpAddress + "?*" + queryParam;
            LogUtil.log(TAG, "短时postURI:" + mHttpAddress);
            HttpURLConnection connection = null;
            try {
                URL realUrl = new URL(ptUrl);

                connection = (HttpURLConnection) realUrl.openConnection();
                connection.setDoOutput(true); // 允许输出
                connection.setDoInput(true); // 允许输入
                connection.setRequestMethod("POST"); // 请求方式为POST
                connection.setConnectTimeout(5000); //连接超时5秒
                connection.setReadTimeout(5000); // 读取超时5秒

                connection.setUseCaches(false); // POST请求不使用缓存
                connection.setInstanceFollowRedirects(false);// 不自动重定向
                connection.addRequestProperty("Accept-Charset", "gbk");// 设置响应编码
                connection.addRequestProperty("S-COOKIE", EncryptUtil.getEncryptedCookie(mContext));
                // Only the short branch adds X-COOKIE, derived from the host input data and device
                // info held by this task.
                connection.addRequestProperty("X-COOKIE", EncryptUtil.getEncryptedXCookie(mImeInputData, mDeviceInfo));

                // 连接
                connection.connect();

                outputStream = new DataOutputStream(connection.getOutputStream());

                outputStream.writeBytes("voice_content=");
                outputStream.write(data);
                outputStream.flush();

                int code = connection.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // Short-mode replies are decoded as GBK, while the long branch uses UTF-8.
                    String replyContent = IOStreamUtil.inputStream2String(inputStream, "GBK");
                    LogUtil.log(TAG, "短时replyContent：" + replyContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.loge(TAG, "openConnection Exception e:" + e.getMessage());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Builds the plain query for the chosen mode, logs it, and returns it encrypted through
     * EncryptUtil.getEncryptString.
     */
    private String formatQueryParam(int sequenceNo, int voiceLength, int isPartial) {
        String imei_reference = "";
        String android_id = "";
        String mac_address = "";
        String imsi = "";
        String imei_no = "";
        if (mDeviceInfo != null) {
            imei_reference = mDeviceInfo.imeImei;
            android_id = mDeviceInfo.imeAndroidId;
            mac_address = mDeviceInfo.imeMacAddress;
            imsi = mDeviceInfo.imeImsi;
            imei_no = mDeviceInfo.getUuid();
        }

        // Without input data, the host app fields default to an empty package name, input type 0
        // and action type -1; only the short format sends them.
        String package_name = "";
        int inputType = 0;
        int actionType = -1;
        if (mImeInputData != null) {
            package_name = mImeInputData.getHostAppName();
            inputType = mImeInputData.getHostAppInputType();
            actionType = mImeInputData.getHostAppActionType();
        }

        // Each identifier still empty after reading DeviceInfo is fetched from DeviceUtil on its
        // own.
        if (TextUtils.isEmpty(imei_reference)) {
            imei_reference = DeviceUtil.getImei(mContext);
        }
        if (TextUtils.isEmpty(android_id)) {
            android_id = DeviceUtil.getAndroidId(mContext);
        }
        if (TextUtils.isEmpty(mac_address)) {
            mac_address = DeviceUtil.getMac(mContext);
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceUtil.getImsi(mContext);
        }
        if (TextUtils.isEmpty(imei_no)) {
            imei_no = DeviceUtil.getUuid(mContext);
        }
        String uriSuffix;
        // The long format uses String.format under Locale.US, so %d digits stay ASCII whatever the
        // device locale. It fixes package name and input type rather than using the host app
        // values, and it sends the translate flag as si and the isPartial argument as token.
        if (mOnlineAsrMode == 2) {

            int isTranslate = 0;
            if (isNeededTranslate) {
                isTranslate = 1;
            }
            String text_lang;
            // Traditional Chinese output selects zh-cmn-hant, otherwise zh-cmn-hans; the short
            // format repeats the same rule.
            if (isNeededTraditionalChinese) {
                text_lang = "zh-cmn-hant";
            } else {
                text_lang = "zh-cmn-hans";
            }

            // action_time is the moment the query is built, kept apart from start_time, which
            // carries the session start.
            String action_time = System.currentTimeMillis() + "";
            uriSuffix = String.format(Locale.US, "imei_no=%s&type_no=%s&area=%d&base_no=&start_time=%s&sequence_no=%d&voice_length=%d&result_amount=5&cancel=0&v=%d&net_type=%s&partial=1&package_name=com.sohu.inputmethod.sogou&input_type=1&action_type=0&token=%d&si=%d&action_time=%s&android_id=%s&imei_reference=%s&mac_address=%s&imsi=%s&text_lang=%s",
                    imei_no, 16416, mOnlineAsrAccent, (mStartAsrTimeStamp + ""), sequenceNo, voiceLength, 1051, NetworkUtil.getNetworkType(mContext), isPartial, isTranslate, action_time,
                    android_id, imei_reference, mac_address, imsi, text_lang);

            LogUtil.log(TAG, "长时uriSuffix:" + uriSuffix);

            uriSuffix = EncryptUtil.getEncryptString(uriSuffix);
        } else {
            // The short format is plain concatenation with cmd=speechreco and version 1361, and it
            // carries the host app's package name, input type and action type; values are not
            // URL-encoded.
            uriSuffix = "cmd=speechreco&imei_no=" + imei_no + "&type_no=" + 16416 + "&area=" + mOnlineAsrAccent +
                    "&base_no=" + "&start_time=" + (mStartAsrTimeStamp + "") + "&sequence_no=" + sequenceNo +
                    "&voice_length=" + voiceLength + "&result_amount=5&cancel=0&v=" + 1361 + "&package_name=" + package_name + "&input_type=" + inputType + "&action_type=" + actionType +
                    "&net_type=" + NetworkUtil.getNetworkType(mContext) + "&f=0&ctime=1459849504905";

            uriSuffix = uriSuffix + "&android_id=" + android_id + "&imei_reference=" + imei_reference + "&mac_address=" + mac_address + "&imsi=" + imsi;

            String textLang;
            if (isNeededTraditionalChinese) {
                textLang = "zh-cmn-hant";
            } else {
                textLang = "zh-cmn-hans";
            }
            uriSuffix = uriSuffix + "&text_lang=" + textLang;


            // stop_flag is added only for negative sequence numbers: -5 gives stop_flag=1, while 5
            // sends no stop_flag. partial=1 follows in every case.
            if (sequenceNo < 0) {
                uriSuffix = uriSuffix + "&stop_flag=" + 1;
            }
            uriSuffix = uriSuffix + "&partial=" + 1;
            LogUtil.log(TAG, "短时uriSuffix：" + uriSuffix);
            uriSuffix = EncryptUtil.getEncryptString(uriSuffix);
        }
        return uriSuffix;
    }
}
