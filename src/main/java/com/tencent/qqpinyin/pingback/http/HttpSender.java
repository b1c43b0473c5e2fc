/*
 * Posts report payloads over HTTP. sendString turns text into bytes, sendBytes encodes them with
 * ReportEncoder into a form body, and postForm sends that body to one fixed endpoint. A send
 * counts as done only when the server answers 200.
 */
package com.tencent.qqpinyin.pingback.http;

import android.text.TextUtils;

import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.report.sogou.ReportEncoder;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpSender {

    /**
     * 发送数据到指定接口
     */
    public static boolean sendString(String content, String url) {

        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Text is converted with the platform default charset.
        return sendBytes(content.getBytes(), url);
    }

    /**
     * 发送数据到指定接口
     */
    public static boolean sendBytes(byte[] bytes, String cacheFileName) {
        if (bytes == null) {
            return false;
        }

        boolean sent = false;
        String bytesContent;

        // The second parameter, named cacheFileName, is what callers pass as a URL. It goes into
        // the encoded query string, not into the request target.
        bytesContent = new ReportEncoder().buildQueryString(cacheFileName, "", bytes);

        String res = postForm("https://collect.example/q", bytesContent);
        // True means a 200 reply arrived, even with an empty body; any other status or an
        // exception gives false.
        sent = res != null;
        return sent;
    }

    /**
     * POST a string to given URL
     */
    private static String postForm(String resource, String data) {
        String rq = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpClientConfigurer.configure(httpClient);
            // Both the connect and the read timeout are 3,000 ms, so a stalled server fails the
            // send after about three seconds in either phase.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 1000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3 * 1000);
            HttpPost post = new HttpPost(resource);

            StringEntity postContent = new StringEntity(data);
            postContent.setContentType("application/x-www-form-urlencoded");

            post.setEntity(postContent);

            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                StringBuilder sb = new StringBuilder();
                int ch = -1;
                byte[] buf = new byte[1024];
                // Reads the body in 1,024-byte chunks until read returns zero or -1.
                while ((ch = is.read(buf)) > 0) {
                    sb.append(new String(buf, 0, ch));
                }
                rq = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rq;
    }
}
