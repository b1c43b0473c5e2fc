/*
 * Sends one slice of recorded voice to a correction endpoint as an HTTP POST and wraps the outcome
 * in an AsrResponse. getResponse turns the sentence's part sequence into a signed sequence number
 * and passes it to formatQueryParam, which builds the query string appended to the partner URL. It
 * then writes the voice bytes after a "voice_content=" prefix and reads a UTF-8 reply on HTTP 200.
 * Device identifiers come from the DeviceInfo given at construction, with a DeviceUtil lookup for
 * any field that is empty. The text to correct is attached only to a request whose sequence number
 * has magnitude one.
 */
package com.evrovan.speech.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.speech.entity.DeviceInfo;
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
import java.net.URLEncoder;

/**
 * 纠错请求协议
 */
public class CorrectRequestProtocol implements IAsrRequestProtocol {
    private static final String TAG = "CorrectRequestProtocol";

    /**
     * Base URL taken from the partner type; each request appends its query string after '?'.
     */
    private String mHttpAddress;
    private Context mContext;
    /**
     * voicePartSizeInBytes returns this value as the slice size, so one slice matches the 1000 ms
     * duration assumed by maxPartCount.
     */
    private int mBytesPerSecond;
    private DeviceInfo mDeviceInfo;
    /**
     * Text sent along with the sentence's opening request; when it is empty, only a warning is
     * logged and nothing is appended.
     */
    private String mContentForCorrect;




    public CorrectRequestProtocol(Context context, GeneralSetting.PartnerType partnerType, DeviceInfo deviceInfo, String contentForCorrect, int bytesPerSecond) {
        this.mDeviceInfo = deviceInfo;
        mHttpAddress=partnerType.getUrl();
        this.mContext = context;
        mBytesPerSecond = bytesPerSecond;
        this.mContentForCorrect = contentForCorrect;
    }

    /**
     * Any non-200 status gives failure with code 8200, and any thrown error gives failure with
     * code 1009 plus the caught exception; errorCode stays -1 only on success.
     */
    @Override
    public AsrResponse getResponse(VoiceSentence sentence)  {

        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        boolean isSuccess = false;
        String replyContent = "";
        Exception exception = null;
        int errorCode = -1;

        int sequenceNo = sentence.getPartSeq();
        // The last slice is marked by a negative sequence number: part 3 ending a sentence becomes
        // -3, and because of abs a part number that is already negative stays negative.
        if (sentence.isSentenceEnd()) {
            sequenceNo = Math.abs(sequenceNo) * -1;
        }


        byte[] voiceData = sentence.getVoiceData();

        String queryParam = formatQueryParam(sentence, sequenceNo);
        String ptUrl = mHttpAddress + "?" + queryParam;

        LogUtil.log(TAG, "纠错postURI:" + mHttpAddress);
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

            // 连接
            connection.connect();

            outputStream = new DataOutputStream(connection.getOutputStream());

            // The body is the literal prefix followed by the raw voice bytes, with no URL encoding
            // of the audio.
            outputStream.writeBytes("voice_content=");
            outputStream.write(voiceData);
            outputStream.flush();

            // getResponseCode blocks until the server answers or the 5 s read timeout fires; a
            // timeout lands in the catch block as code 1009.
            int code = connection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                replyContent = IOStreamUtil.inputStream2String(inputStream, "utf-8");
                LogUtil.log(TAG, "纠错replyContent：" + replyContent);
                isSuccess = true;
            } else {
                errorCode = 8200;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.loge(TAG, "openConnection Exception e:" + e.getMessage());
            errorCode = 1009;
            exception = e;
            isSuccess = false;
        } finally {
            // Streams and the connection are released here whether the request succeeded, got a
            // non-200 status or threw.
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

        // The second argument is fixed at -1 for every response this protocol returns.
        return new AsrResponse(isSuccess,-1,errorCode,exception,replyContent);
    }

    @Override
    public int voicePartSizeInBytes() {
        return mBytesPerSecond;
    }

    /**
     * Ceiling division of the record time by 1000 ms: 3000 gives 2999/1000+1 = 3 slices and 3001
     * gives 4; a time of 0 gives -1/1000+1 = 1, since long division truncates toward zero.
     */
    @Override
    public int maxPartCount(long maxVoiceRecordTime) {
        //纠错单个分片的大小为1000ms
        int VOICE_PART_DURATION = 1000;
        //防止maxVoiceRecordTime是VOICE_PART_DURATION的整数倍时产生多余分片。
        return (int) ((maxVoiceRecordTime - 1) / VOICE_PART_DURATION + 1);
    }

    /**
     * Builds the query string; identifier values are concatenated as they are, and only the
     * correction text goes through URLEncoder.
     */
    private String formatQueryParam(VoiceSentence sentence, int sequenceNo) {
        String imei_reference = "";
        String android_id = "";
        String mac_address = "";
        String imsi = "";
        String imei_no = "";
        // Fields from DeviceInfo take priority; each one that is null or empty is then looked up
        // through DeviceUtil on its own.
        if (mDeviceInfo != null) {
            imei_reference = mDeviceInfo.imeImei;
            android_id = mDeviceInfo.imeAndroidId;
            mac_address = mDeviceInfo.imeMacAddress;
            imsi = mDeviceInfo.imeImsi;
            imei_no = mDeviceInfo.getUuid();
        }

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

        String uriSuffix = "imei_no=" + imei_no + "&type_no=20512" + "&area=" + 0 +
                "&base_no=" + "&start_time=" + String.valueOf(sentence.getTimeStamp()) + "&sequence_no=" + sequenceNo +
                "&voice_length=" + sentence.getVoiceData().length + "&result_amount=5&cancel=0&v=1300&package_name=com.evrovan.speech.SogouSpeechRecognize-Inc-Arc&input_type=0&action_type=0" +
                "&net_type=" + NetworkUtil.getNetworkType(mContext) + "&f=0&ctime=1459849504905"
                + "&android_id=" + android_id + "&imei_reference=" + imei_reference + "&mac_address=" + mac_address + "&imsi=" + imsi;


        // stop_flag is sent only on the final slice: 1 when the user ended recording manually, 0
        // otherwise.
        if (sequenceNo < 0) {
            if (sentence.isManualEnd()) {
                uriSuffix = uriSuffix + "&stop_flag=" + 1;
            } else {
                uriSuffix = uriSuffix + "&stop_flag=" + 0;
            }
        }

        // Magnitude 1 covers both +1 and -1, so a sentence made of a single part still carries the
        // text. If encoding fails, the text is dropped and the query goes out without it.
        if (Math.abs(sequenceNo) == 1) {
            if (!TextUtils.isEmpty(mContentForCorrect)) {
                try {
                    uriSuffix = uriSuffix + '&' + URLEncoder.encode(mContentForCorrect, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.loge(TAG, "Exception,URLEncoder encode mContentForCorrect Exception," + e.getMessage());
                }
            } else {
                LogUtil.logw(TAG, "mContentForCorrect is empty");
            }

        }

        LogUtil.log(TAG, "纠错uriSuffix：" + uriSuffix);
        return uriSuffix;
    }
}
