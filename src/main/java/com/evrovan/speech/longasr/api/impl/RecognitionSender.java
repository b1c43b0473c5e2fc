/*
 * Uploads one chunk of recorded audio per call as an HTTP POST to a speech-recognition endpoint
 * and wraps the outcome in a RetryPolicy Result. execute builds a query string from the packet's
 * part number, timestamp, token and data length plus a device identifier, encrypts it with
 * VoiceEncryptor and puts it after "?*" on the base URL. A second encrypted string of device
 * details from RequestParams goes in the S-COOKIE header. The body is "voice_content=" followed by
 * the raw packet bytes, and the reply is read as UTF-8. Each request reuses the constructor's
 * sequence and creation time.
 */
package com.evrovan.speech.longasr.api.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.speech.longasr.request.RequestPacket;
import com.evrovan.speech.longasr.request.RetryPolicy;
import com.evrovan.speech.utils.SpeechLog;
import com.sohu.inputmethod.voice.encrypt.VoiceEncryptor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 语音分包发送
 */
public final class RecognitionSender implements RetryPolicy{

    private String uri;
    private String appId;
    private int chunkSize;
    private Context context;
    private TelephonyManager tm;
    private ConnectivityManager cm;
    private int sequence = 0;
    /**
     * Connect timeout is 20 s; execute picks the 20 s read timeout for the last packet (negative
     * sequence number) and 8 s for all others.
     */
    private static int connectTimeout = 1000 * 20;
    private static int shortReadTimeout = 1000 * 8;
    private static int longReadTimeout = 1000 * 20;
    private long startTimeMillis = 0;
    //发送类型
    public final int typeStart = 0;
    public final int typeContinue = 1;
    public final int typeEnd = 2;
    boolean started = false;
    /**
     * errorHttpCode (1021) is also sent as the v query parameter; errorHttpResponse marks a
     * non-200 reply and errorException a thrown exception in the Result status.
     */
    private static int errorNetworkCode = 1025;
    private static int errorHttpCode = 1021;
    private static int errorHttpResponse = -2004;
    private static int errorException = -2005;
    private long sessionId;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public RecognitionSender(long sessionId, String url, Context context, int sequence) {
        this.sessionId = sessionId;
        this.uri = url;
        this.context = context;
        // appId is the decimal string "16416"; chunkSize is fixed at 1500 and is what
        // getRetryCount reports.
        this.appId = Integer.toString(16416,10);
        this.chunkSize = 1500;
        this.sequence = sequence;
        // Captured once here and sent as action_time on every request from this instance.
        this.startTimeMillis = System.currentTimeMillis();
        // System services are fetched once and handed to RequestParams on each request.
        tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Reads in blocks of 2600 chars until read returns -1 or 0, then closes the reader, which also
     * closes the wrapped stream.
     */
    private static String readStream(InputStream is, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(is, charset);
        char[] cbuf = new char[1300 * 2];
        int readLine = -1;
        while (true) {
            readLine = isr.read(cbuf);
            if (readLine <= 0)
                break;
            sb.append(cbuf, 0, readLine);
        }
        isr.close();
        return sb.toString();
    }

    /**
     * Never throws. success is true whenever the exchange finished, even with a non-200 code.
     * status is -1 with the reply text on HTTP 200, errorHttpResponse with empty text on other
     * codes, and errorException with the caught exception if any step threw. In that case
     * responseCode stays -1 unless the code was already read.
     */
    @Override
    public final Result execute(RequestPacket packet) {
        boolean success = false;
        String result = "";
        Exception excption = null;
        int status = 0;
        int sequenceNo = packet.getPartSeq();
        // The last packet is marked by a negative sequence number, e.g. part 7 becomes -7. A last
        // packet with part 0 stays 0 and so gets the short read timeout.
        if (packet.isLast()) {
            sequenceNo = -1 * Math.abs(sequenceNo);
        }
        String postUri = null;
        byte[] postData = null;
        postData = packet.getData();
        HttpURLConnection con = null;
        int responseCode = -1;
        DataOutputStream dos = null;
        try {
            // area 0, empty base_no, result_amount 5 and cancel 0 are constants. si carries the
            // constructor's sequence, while sequence_no carries the packet's part number.
            // voice_length reads getData().length, so null data throws here and ends as
            // errorException.
            String postSend = String.format(Locale.US,
                    "imei_no=%s&type_no=%s&area=%d&base_no=%s" + "&start_time=%s"
                            + "&sequence_no=%d&voice_length=%d" + "&result_amount=%d&cancel=%d&v=%d"
                            + "&net_type=wifi&partial=1&package_name=com.sohu.inputmethod.sogou&input_type=1&action_type=0" + "&token=%d&si=%d&action_time=%s", getImei(), appId, 0,
                    "", String.valueOf(packet.getTimestamp()), (sequenceNo), packet.getData().length, 5, 0, errorHttpCode, packet.getToken(), sequence,
                    startTimeMillis);
            String encryptString = VoiceEncryptor.encrypt(postSend);
            // The whole parameter set travels as one encrypted token after the "?*" marker rather
            // than as name=value pairs.
            postUri = uri + "?*" + encryptString;

            SpeechLog.debug("postUri:" + postUri);
            URL url = new URL(postUri);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true); // 允许输出
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setConnectTimeout(connectTimeout);
            if (sequenceNo < 0) {
                con.setReadTimeout(longReadTimeout);
            } else {
                con.setReadTimeout(shortReadTimeout);
            }
            con.setUseCaches(false); // 不允许使用缓存
            // Redirects are not followed, so a 3xx reply lands in the non-200 branch.
            con.setInstanceFollowRedirects(false);
            con.addRequestProperty("Accept-Charset", "GBK");
            // Device parameters are rebuilt for every request, each with a new r value.
            con.addRequestProperty("S-COOKIE", VoiceEncryptor.encrypt(RequestParams.buildRequestParams(context, tm, cm)));
            con.connect();
            dos = new DataOutputStream(con.getOutputStream());
            // The prefix is written even when there is no audio, so an empty packet sends just
            // "voice_content=".
            dos.writeBytes("voice_content=");
            if (postData != null && postData.length > 0) {
                dos.write(postData);
            }
            dos.flush();
            dos.close();
            dos = null;
            responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                String reply = readStream(is, "utf-8");
                SpeechLog.debug("sequenceNo:" + sequenceNo + ",replycontent:" + reply);
                result = reply;
                is.close();
                // -1 is the status that marks a usable reply.
                status = -1;
            } else {
                status = errorHttpResponse;
                result = "";
            }
            // 请求已完成（无论响应码如何）
            success = true;
        } catch (Exception e) {
            status = errorException;
            excption = e;
            e.printStackTrace();
            SpeechLog.error("Exception:" + e.getMessage());
        } finally {
            // Runs on every path, including after an exception, so the connection is released each
            // time.
            if (con != null) {
                con.disconnect();
            }
        }

        return new Result(success, responseCode, status, excption, result);
    }

    @Override
    public final int getRetryCount() {
        return this.chunkSize;
    }

    /**
     * From API 23 it returns the ANDROID_ID setting without further checks. Below 23 it tries the
     * telephony device id and falls back to Build.SERIAL, read by reflection, when that id is
     * missing or fails isValidImei. If the value is still null, empty or equal to one specific
     * constant, it is replaced by 15 random digits seeded from nanoTime, so the result can differ
     * between calls.
     */
    private String getImei() {
        String imei = "";
        // 获取imei
        if (Build.VERSION.SDK_INT >= 23) {
            imei = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } else {
            TelephonyManager tm = null;
            boolean failToGetImeiFromPhone = false;
            try {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tm != null) {
                imei = tm.getDeviceId();
            } else {
                failToGetImeiFromPhone = true;
            }

            if (failToGetImeiFromPhone || !isValidImei(imei)) {
                try {
                    Class<?> c = Class.forName("android.os.Build");
                    Field serial = c.getField("SERIAL");
                    imei = (String) serial.get(c);
                } catch (Exception e) {
                    e.printStackTrace();
                    imei = null;
                }
            }

            if (imei == null || imei.length() == 0 || imei.equalsIgnoreCase("9774d56d682e549c")) {
                Random random = new Random(System.nanoTime());
                StringBuffer tmpImei = new StringBuffer();
                for (int i = 0; i < 15; i++) {
                    int tmpInt = Math.abs(random.nextInt()) % 10;
                    tmpImei.append(String.valueOf(tmpInt));
                }
                imei = tmpImei.toString();
            }
        }
        return imei;
    }

    /**
     * Rejects empty input and strings made only of zeros or only of asterisks. It then accepts 15
     * decimal digits, 14 hex characters starting with A-F, 8 hex characters, or 11 digits,
     * ignoring case for hex. For example, "A1000012345678" passes, while "000000000000000" fails
     * the second check.
     */
    private boolean isValidImei(String imei) {
        boolean bValid = true;
        if (TextUtils.isEmpty(imei)) {
            bValid = false;

        } else if (Pattern.compile("0+|\\*+").matcher(imei).matches()) {
            bValid = false;

        } else if (imei != null) {
            bValid = Pattern.compile("\\d{15}").matcher(imei).matches();
            if (!bValid) {
                bValid = Pattern.compile("[A-F][0-9A-F]{13}", Pattern.CASE_INSENSITIVE).matcher(imei).matches();
            }
            if (!bValid) {
                bValid = Pattern.compile("([0-9A-F]{8})|\\d{11}", Pattern.CASE_INSENSITIVE).matcher(imei).matches();
            }
        } else {
            bValid = false;
        }

        return bValid;
    }
}
