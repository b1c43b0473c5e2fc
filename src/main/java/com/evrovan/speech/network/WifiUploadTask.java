/*
 * Sends one voice part as an HTTP POST. The metadata go into the query string, and the body is
 * "voice_content=" followed by the raw bytes. The response code is read to finish the exchange and
 * is then discarded. Any exception is printed and swallowed, so the caller gets no report of
 * success or failure.
 */
package com.evrovan.speech.network;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * upload speex data to recognition server
 */
public final class WifiUploadTask implements Runnable {

    private String imei;
    private String startTime;
    private int sequenceNo;
    private int voiceLength;
    private byte[] voiceData;
    private int apiVersion;

    public WifiUploadTask(String imei, String startTime, int sequenceNo, int voiceLength, byte[] speexData, int apiVersion) {
        super();
        this.imei = imei;
        this.startTime = startTime;
        this.sequenceNo = sequenceNo;
        this.voiceLength = voiceLength;
        this.voiceData = speexData;
        this.apiVersion = apiVersion;
    }

    @Override
    public final void run() {
        try {
            String urlStr = "imei_no=" + imei + "&type_no=16416" + "&area=0" + "&base_no=" + "&start_time=" + startTime + "&sequence_no=" + sequenceNo + "&voice_length=" + voiceLength + "&result_amount=5&cancel=0" + "&v=1999" + "&net_type=wifi" + "&f=1" + "&api_version=" + apiVersion;
            // A negative sequence number marks the last part and adds stop_flag=1 to the query.
            if (sequenceNo < 0) {
                urlStr += "&stop_flag=1";
            }
            urlStr = "http://speech.vendor.example/index.cgi?" + urlStr;

            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            // Connecting and reading each time out after 8 seconds, and the timeout lands in the
            // catch block.
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            con.setUseCaches(false);
            // Redirects are not followed, so a redirect reply ends the upload without resending
            // the data.
            con.setInstanceFollowRedirects(false);
            con.addRequestProperty("Accept-Charset", "GBK");
            con.connect();

            // send voice Data
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes("voice_content=");
            // With null data only the field name is sent.
            if (voiceData != null)
                dos.write(voiceData);
            dos.flush();
            dos.close();

            // Reading the response code waits for the server's reply before the connection is
            // closed.
            con.getResponseCode();
            con.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
