/*
 * Builds an encrypted query string from device, host-app and sentence details, POSTs one voice
 * part to the partner URL and folds the outcome into an AsrResponse. getResponse first makes a
 * sentence-ending part's sequence number negative and passes it to formatQueryParam. It then opens
 * an HttpURLConnection whose body is the marker voice_content= followed by the raw audio bytes.
 * mOnlineAsrMode chooses between two request layouts: value 2 uses a fixed formatted parameter set
 * and UTF-8 reply decoding, while any other value uses concatenated parameters, an extra X-COOKIE
 * header and GBK reply decoding.
 */
package com.evrovan.speech.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.speech.entity.DeviceInfo;
import com.evrovan.speech.entity.ImeInputData;
import com.evrovan.speech.entity.VoiceSentence;
import com.evrovan.speech.utils.DeviceUtil;
import com.evrovan.speech.utils.EncryptUtil;
import com.evrovan.speech.utils.GeneralSetting;
import com.evrovan.speech.utils.IOStreamUtil;
import com.evrovan.speech.util.LogUtil;
import com.evrovan.speech.utils.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asr请求协议, 负责拼装请求参数并发送识别请求
 */
public class AsrRequestProtocol implements IAsrRequestProtocol {
    private static final String TAG = "AsrRequestProtocol";

    private final Context mContext;
    /**
     * Captured once at construction and sent as action_time with every long-mode request from this
     * instance.
     */
    private long mCurrentTime;

    /**
     * Returned unchanged as the part size, while maxPartCount counts one part per started second;
     * the two agree when this really is the audio byte rate.
     */
    private final int mBytesPerSecond;
    private String mHttpAddress;
    private DeviceInfo mDeviceInfo;
    private ImeInputData mImeInputData;
    private int mOnlineAsrMode;
    private int mOnlineAsrAccent;
    private boolean isNeededTraditionalChinese;
    private boolean isNeededTranslate;


    /**
     * 网络协议
     *
     * @param mode                     短时||长时识别, 2为长时
     * @param context                  用于获取设备信息和网络类型
     * @param bytesPerSecond           每个语音分片的字节数
     * @param isNeededTranslate        语音输入英文,1,若语音输入中文,0
     * @param isNeededTraditionalChinese 1,语音输入繁体中文,若语音输入简体中文,0
     */
    public AsrRequestProtocol(DeviceInfo deviceInfo, ImeInputData imeInputData, int mode,int onlineAsrAccent, GeneralSetting.PartnerType partnerType, Context context,
                              int bytesPerSecond, boolean isNeededTranslate, boolean isNeededTraditionalChinese) {
        this.mDeviceInfo = deviceInfo;
        this.mImeInputData = imeInputData;
        this.mOnlineAsrMode = mode;
        this.mOnlineAsrAccent = onlineAsrAccent;
        // The endpoint comes from the partner type and is not reassigned anywhere in this class.
        this.mHttpAddress = partnerType.getUrl();
        this.mContext = context;
        this.mBytesPerSecond = bytesPerSecond;
        this.isNeededTranslate = isNeededTranslate;
        this.isNeededTraditionalChinese = isNeededTraditionalChinese;
        this.mCurrentTime = System.currentTimeMillis();
    }

    /**
     * 拼装请求参数
     *
     * @return 加密后的请求参数串
     */
    private String formatQueryParam(VoiceSentence voiceSentence, int seqNo) {
        // Values from mDeviceInfo are preferred. Any value left null or empty, including every
        // value when mDeviceInfo is null, is looked up again through DeviceUtil.
        String imei = "";
        String androidId = "";
        String macAddress = "";
        String imsi = "";
        String uuid = "";
        if (mDeviceInfo != null) {
            imei = mDeviceInfo.imeImei;
            androidId = mDeviceInfo.imeAndroidId;
            macAddress = mDeviceInfo.imeMacAddress;
            imsi = mDeviceInfo.imeImsi;
            uuid = mDeviceInfo.getUuid();
        }
        String packageName = "";
        // Defaults used when no host-app data is present: an empty package, input type 0 and
        // action type -1.
        int mHostAppInputType = 0;
        int hostAppActionType = -1;
        if (mImeInputData != null) {
            packageName = mImeInputData.getHostAppName();
            mHostAppInputType = mImeInputData.getHostAppInputType();
            hostAppActionType = mImeInputData.getHostAppActionType();
        }



        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getImei(mContext);
        }
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceUtil.getAndroidId(mContext);
        }
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = DeviceUtil.getMac(mContext);
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceUtil.getImsi(mContext);
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceUtil.getUuid(mContext);
        }
        // In mode 2 the local token below is sent as si, while token= carries the sentence's own
        // token.
        if (mOnlineAsrMode == 2) {
            //长时上传参数:input_type 1，action_type 0，若是中译英 si 为1，中译中为0  ，text_lang 为返回字体（不为null，默认是简体，也可设成繁体）
            /**************************************************长时*********************************************************/
            int token;
            if (isNeededTranslate) {
                token = 1;
            } else {
                token = 0;
            }
            String textLang;
            if (isNeededTraditionalChinese) {
                textLang = "zh-cmn-hant";
            } else {
                textLang = "zh-cmn-hans";
            }
            // Locale.US keeps the %d values in ASCII digits whatever the device locale is.
            // voice_length is the byte count of this part's audio, not a duration.
            String uriSuffix = String.format(Locale.US, "imei_no=%s&type_no=%s&area=%d&base_no=&start_time=%s&sequence_no=%d&voice_length=%d&result_amount=5&cancel=0&v=%d&net_type=%s&partial=1&package_name=com.sohu.inputmethod.sogou&input_type=1&action_type=0&token=%d&si=%d&action_time=%s&android_id=%s&imei_reference=%s&mac_address=%s&imsi=%s&text_lang=%s",
                    uuid, "16416", mOnlineAsrAccent,
                    String.valueOf(voiceSentence.getTimeStamp()), seqNo, voiceSentence.getVoiceData().length,
                    1051, NetworkUtil.getNetworkType(mContext), voiceSentence.getToken(),
                    token, mCurrentTime, androidId, imei, macAddress, imsi, textLang);

            LogUtil.log(TAG, "长时uriSuffix:" + uriSuffix);
            return EncryptUtil.getEncryptString(uriSuffix);
            /**************************************************长时*********************************************************/
        } else {
            // In the short-mode layout, area carries the accent setting and input_type/action_type
            // come from the host app instead of being fixed.
            String uriSuffix = "cmd=speechreco&imei_no=" + uuid + "&type_no=" + "16416"
                    + "&area=" + mOnlineAsrAccent + "&base_no=&start_time="
                    + String.valueOf(voiceSentence.getTimeStamp()) + "&sequence_no=" + seqNo
                    + "&voice_length=" + voiceSentence.getVoiceData().length
                    + "&result_amount=" + 5
                    + "&cancel=" + 0 + "&v=" + 1361
                    + "&package_name=" + packageName
                    + "&input_type=" + mHostAppInputType
                    + "&action_type=" + hostAppActionType
                    + "&net_type=" + NetworkUtil.getNetworkType(mContext)
                    + "&f=0"
                    + "&ctime=1459849504905";
            // 添加文本语言字段，默认中文
            uriSuffix += "&android_id=" + androidId + "&imei_reference=" + imei + "&mac_address=" + macAddress
                    + "&imsi=" + imsi + "&text_lang=" + (isNeededTraditionalChinese ? "zh-cmn-hant" : "zh-cmn-hans");
            // Only the end-of-sentence part, which has a negative seqNo, carries stop_flag: 1 when
            // input was ended manually, 0 otherwise.
            if (seqNo < 0) {
                if (voiceSentence.isManualEnd()) {
                    uriSuffix += "&stop_flag=1";
                } else {
                    uriSuffix += "&stop_flag=0";
                }
            }
            uriSuffix += "&partial=1";
            LogUtil.log(TAG, "短时uriSuffix：" + uriSuffix);
            // Both layouts are encrypted before use, and getResponse appends the result after
            // "?*".
            return EncryptUtil.getEncryptString(uriSuffix);
        }
    }

    @Override
    public AsrResponse getResponse(VoiceSentence voiceSentence) {
        int partSeq = voiceSentence.getPartSeq();
        // An end part is sent with a negative sequence so that formatQueryParam adds stop_flag.
        // For example, part 7 becomes -7, while part 0 stays 0 and gets no stop_flag.
        if (voiceSentence.isSentenceEnd()) {
            // 结尾分片以负序号标记
            partSeq = -Math.abs(partSeq);
        }

        byte[] voicePart = voiceSentence.getVoiceData();
        String uriSuffix = formatQueryParam(voiceSentence, partSeq);

        boolean succeed = false;
        String replyContent = "";
        // These are only starting values, because every branch below overwrites responseCode with
        // -1. Afterwards errorCode alone tells the outcomes apart: -1 for HTTP 200, 8200 for any
        // other status, 1009 for an exception.
        int responseCode = 1009;
        int errorCode = -1;
        Exception e = null;
        if (mOnlineAsrMode == 2) {
            /**************************************************长时*********************************************************/

            String postURI = mHttpAddress + "?*" + uriSuffix;
            LogUtil.log(TAG, "长时postURI:" + postURI);

            HttpURLConnection connect = null;
            DataOutputStream dos = null;
            InputStream is = null;

            try {

                // Both modes set up the connection the same way: POST with 5-second connect and
                // read timeouts, no caching, redirects not followed, and an encrypted S-COOKIE
                // header.
                connect = (HttpURLConnection) new URL(postURI).openConnection();
                connect.setDoOutput(true);
                connect.setDoInput(true);
                connect.setRequestMethod("POST");
                connect.setConnectTimeout(5000);
                connect.setReadTimeout(5000);
                connect.setUseCaches(false);
                connect.setInstanceFollowRedirects(false);
                connect.addRequestProperty("Accept-Charset", "gbk");
                connect.addRequestProperty("S-COOKIE", EncryptUtil.getEncryptedCookie(mContext));
                connect.connect();
                // The body is the ASCII text voice_content= followed directly by the raw audio
                // bytes, with no form encoding of the audio.
                dos = new DataOutputStream(connect.getOutputStream());
                dos.writeBytes("voice_content=");
                dos.write(voicePart);
                dos.flush();

                // Reading the status waits for the server's reply, so a slow server shows up here
                // as a timeout exception.
                responseCode = connect.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = connect.getInputStream();
                    // Long-mode replies are decoded as UTF-8.
                    replyContent = IOStreamUtil.inputStream2String(is, "utf-8");
                    LogUtil.log(TAG, "长时replyContent：" + replyContent);
                    succeed = true;
                    responseCode = -1; // 含义变更
                    errorCode = -1;
                    // Returning inside try still runs the finally block first, so the streams and
                    // the connection are closed before the caller sees the result.
                    return new AsrResponse(succeed, responseCode, errorCode, e, replyContent);
                } else {
                    responseCode = -1;
                    errorCode = 8200; // client 端自定义公共协议子错误号
                    return new AsrResponse(succeed, responseCode, errorCode, e, replyContent);
                }
            } catch (Exception e1) {
                // Any exception from URL parsing, connecting, writing or reading ends up here.
                // succeed stays false, and the exception travels in the response so the executor
                // can decide whether to retry.
                e = e1;
                e.printStackTrace();
                String message = e.getMessage();
                LogUtil.loge(TAG, "openConnection Exception e:" + message);
                responseCode = -1;
                errorCode = 1009;
                return new AsrResponse(succeed, responseCode, errorCode, e, replyContent);
            } finally {
                // Cleanup closes the output stream, then the input stream, then disconnects. Close
                // errors are only printed, so they cannot replace the response already chosen.
                if (dos != null) { // 关闭流
                    try {
                        dos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (connect != null) { // 关闭连接
                    connect.disconnect();
                }
            }
            /**************************************************长时*********************************************************/
        } else {
            /**************************************************短时*********************************************************/
            String postURI = mHttpAddress + "?*" + uriSuffix;
            LogUtil.log(TAG, "短时postURI:" + mHttpAddress);

            HttpURLConnection connect = null;
            DataOutputStream dos = null;
            InputStream is = null;

            try {
                connect = (HttpURLConnection) new URL(postURI).openConnection();
                connect.setDoOutput(true);
                connect.setDoInput(true);
                connect.setRequestMethod("POST");
                connect.setConnectTimeout(5000);
                connect.setReadTimeout(5000);
                connect.setUseCaches(false);
                connect.setInstanceFollowRedirects(false);
                connect.addRequestProperty("Accept-Charset", "gbk");
                connect.addRequestProperty("S-COOKIE", EncryptUtil.getEncryptedCookie(mContext));
                // Only short mode adds X-COOKIE, built from the host-app input data and device
                // info; either of these may be null here, as formatQueryParam allows.
                connect.addRequestProperty("X-COOKIE", EncryptUtil.getEncryptedXCookie(mImeInputData, mDeviceInfo));
                connect.connect();

                dos = new DataOutputStream(connect.getOutputStream());
                dos.writeBytes("voice_content=");
                dos.write(voicePart);
                dos.flush();

                responseCode = connect.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) { // 当响应成功
                    is = connect.getInputStream();
                    // Short-mode replies are decoded as GBK.
                    replyContent = IOStreamUtil.inputStream2String(is, "GBK");
                    LogUtil.log(TAG, "短时replyContent：" + replyContent);
                    succeed = true;
                    responseCode = -1; // 含义变更
                    errorCode = -1;
                } else {
                    responseCode = -1;
                    errorCode = 8200; // client自定义公共协议子错误号
                }
            } catch (Exception ex2) {
                e = ex2;
                e.printStackTrace();
                String message = e.getMessage();
                LogUtil.loge(TAG, "openConnection Exception e:" + message);
                responseCode = -1;
                errorCode = 1009;
                // Short mode records its outcome in locals and returns once after the finally
                // block, not from inside try.
                succeed = false;
            } finally {
                if (dos != null) { // 关闭流
                    try {
                        dos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (connect != null) { // 关闭连接
                    connect.disconnect();
                }
            }
            return new AsrResponse(succeed, responseCode, errorCode, e, replyContent);
            /**************************************************短时*********************************************************/
        }
    }

    @Override
    public int voicePartSizeInBytes() {
        return mBytesPerSecond;
    }

    @Override
    public int maxPartCount(long voiceLengthInMillis) {
        // This is ceiling division by 1000. 2500 ms gives 2499/1000+1 = 3 parts and 1000 ms gives
        // 1. 0 ms gives -1/1000+1 = 1, because integer division truncates toward zero.
        return (int) ((voiceLengthInMillis - 1) / 1000L + 1);
    }
}
