/*
 * Sends one GET request per report type and turns the outcome into an integer code. Each public
 * sendRequestNN method passes its number to executeRequest. That method returns -1 when the
 * privacy agreement check fails. Otherwise it asks SogouRequestBuilder for the URL of that type
 * and drives the inner RequestSession through setUrl, execute and abort, in that order. The
 * session keeps the last response and a local error code between calls. getStatusCode therefore
 * reports the HTTP status when a response exists and otherwise the code left by a failure.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestSender {
    /**
     * Context
     */
    private Context context;

    /**
     * 请求会话
     */
    protected RequestSession session;

    /**
     *
     * @param context
     *            Context
     */
    public RequestSender(Context context) {
        this.context = context;
        // Built once per sender and reused by every executeRequest call, so all requests on one
        // sender share the session's response and error-code fields.
        session = new RequestSession(this.context);
    }

    /**
     * The sendRequestNN methods differ only in the type number handed to executeRequest; the URL
     * for each type comes from SogouRequestBuilder.buildUrl.
     */
    public int sendRequest30() {
        return executeRequest(30);
    }

    public int sendRequest31() {
        return executeRequest(31);
    }

    /**
     * 发送一次请求
     * @return 远端服务返回的HTTP code,具体参见{@link org.apache.http.StatusLine} <br>
     *         {@link org.apache.http.StatusLine#getStatusCode()}
     */
    public int sendRequest32() {
        return executeRequest(32);
    }

    public int sendRequest34() {
        return executeRequest(34);
    }

    /**
     * 执行请求
     * @param type
     *            请求类型
     * @return 返回码
     */
    private int executeRequest(int type) {

        // Returns -1 without touching the network or the session when the agreement check fails.
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return -1;
        }

        SogouRequestBuilder builder = SogouRequestBuilder.getInstance(context);
        String url = builder.buildUrl(type);

        session.setUrl(url);
        // A start offset of 0 adds no Range header, so the whole resource is requested.
        session.execute(0);

        // Runs after execute returns to release the request. setUrl replaces aborted request
        // objects, so the same session can serve the next call. The stored response is not cleared
        // here, so the status can still be read afterwards.
        session.abort();

        // For example, a 200 reply returns 200, an unknown host returns 38 and a socket timeout
        // returns 33.
        return session.getStatusCode();
    }

    /**
     * 管理一次请求过程
     */
    public class RequestSession {

        /**
         * Context
         */
        private Context context;

        /**
         * POST请求
         */
        private HttpPost postRequest;

        /**
         * GET请求
         */
        private HttpGet getRequest;

        /**
         * HTTP Response
         */
        private HttpResponse response;

        /**
         * HTTP Client
         */
        private HttpClient client;

        /**
         * 初始化请求对象
         *
         * @param context
         */
        public RequestSession(Context context) {
            this.context = context;

            postRequest = new HttpPost();

            getRequest = new HttpGet();
        }

        /**
         * 设置请求地址
         *
         * @param url
         *            必须为绝对路径
         */
        public void setUrl(String url) {
            try {

                url = url.replace(" ", "");
                url = url.replace("\n", "*");
                url = url.replace("\t", "");

                URI uri = new URI(url);

                // An aborted request cannot be executed again, so a fresh object replaces it
                // before the new URI is set.
                if (postRequest.isAborted()) {
                    postRequest = new HttpPost();
                }
                if (getRequest.isAborted()) {
                    getRequest = new HttpGet();
                }

                postRequest.setURI(uri);
                getRequest.setURI(uri);
            } catch (URISyntaxException e) {
                // On a syntax error nothing is replaced or set, and only the stack trace is
                // printed.
                e.printStackTrace();
            }
        }

        /**
         *
         * @param from
         *            Range 请求的起始字节
         * @return 出错时为 null
         */
        public HttpResponse execute(int from) {
            // A new client is built on every call with parameters from the builder; headers are
            // applied to the GET request, which is the only one executed.
            client = new DefaultHttpClient(
                    SogouRequestBuilder.getInstance(context)
                            .createHttpParams());
            SogouRequestBuilder.getInstance(context).setHeaders(getRequest);

            // Adds the header only for a positive offset, e.g. 1024 gives "bytes=1024-".
            if (from > 0) {
                getRequest.addHeader("Range", "bytes=" + from + "-");
            }

            try {
                // Every catch sets response to null so getStatusCode falls back to statusCode.
                // Only host and connect failures (38) and timeouts (33) set a code. The subclass
                // catches must come before IOException and Exception or they would be unreachable.
                response = client.execute(getRequest);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                response = null; // 设置为null
                statusCode = 38; // 网络错误
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                response = null; // 设置为null
                statusCode = 38; // 网络错误
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                response = null; // 设置为null
                statusCode = 33; // 网络超时
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                response = null; // 设置为null
                statusCode = 33; // 网络超时
            } catch (IllegalStateException e) {
                e.printStackTrace();
                response = null; // 设置为null
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                response = null; // 设置为null
            } catch (AbstractMethodError e) {
                e.printStackTrace();
                response = null; // 设置为null
            } catch (IOException e) {
                e.printStackTrace();
                response = null; // 设置为null
            } catch (NullPointerException e) {
                e.printStackTrace();
                response = null; // 设置为null
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        /**
         * Each request is aborted only if it isn't already, so repeated calls are harmless.
         */
        public void abort() {
            if (!postRequest.isAborted()) {
                postRequest.abort();
            }

            if (!getRequest.isAborted()) {
                getRequest.abort();
            }
        }

        /**
         * 连接出错时记录的本地错误码
         */
        private int statusCode = -1;

        /**
         * A non-null response wins. Otherwise statusCode is returned; execute never resets it, so
         * a failure that sets no code returns the value from an earlier failure, or -1 if none
         * occurred.
         */
        public int getStatusCode() {
            /**
             * 网络不好的时候返回码为null,不为空时，返回网络状态码
             */

            if (response != null) {
                return response.getStatusLine().getStatusCode();
            }

            return statusCode;
        }
    }

}
