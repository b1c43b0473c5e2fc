/*
 * Sends one report request and turns its outcome into an integer status. report passes request
 * type 33 to sendRequest, which returns -1 at once when the privacy agreement check fails;
 * otherwise it builds the URL, points the inner executor at it, posts once, aborts both request
 * objects and then reads the status. The executor keeps the last response and a fallback status
 * code between calls, so getStatusCode is read after execute.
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

public class ReportSender {

    private Context context;

    public ReportSender(Context context) {
        this.context = context;
        requester = new RequestExecutor(this.context);
    }


    protected RequestExecutor requester;

    public int report() {
        return sendRequest(33);
    }

    private int sendRequest(int requestType) {
        if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
            return -1;
        }
        int statusCode = -1;
        try {
            String url = SogouRequestBuilder.getInstance(context).buildUrl(requestType);
            requester.setUrl(url);
            requester.execute(0);
            // Aborting before reading the status is possible because the status line is already
            // held in the kept response.
            requester.abort();
            statusCode = requester.getStatusCode();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
            // HTTP classes missing: report as success
            statusCode = 200;
        }
        return statusCode;
    }

    public class RequestExecutor {
        private Context context;
        private HttpClient client;
        private HttpPost postRequest;
        private HttpGet getRequest;
        private HttpResponse response;

        private int statusCode = -1;

        public RequestExecutor(Context context) {
            this.context = context;
            this.postRequest = new HttpPost();
            this.getRequest = new HttpGet();
        }

        public void setUrl(String url) {
            try {
                // java.net.URI rejects raw whitespace, so spaces and tabs are stripped and
                // newlines become '*'; "a b\nc" becomes "ab*c". On a URISyntaxException both
                // requests keep their previous URI.
                url = url.replace(" ", "").replace("\n", "*").replace("\t", "");
                URI uri = new URI(url);
                // An aborted request cannot be executed again, so a fresh one is built before the
                // new URI is set; because sendRequest aborts after each send, this is the usual
                // path on the second and later calls.
                if (postRequest.isAborted()) {
                    postRequest = new HttpPost();
                }
                if (getRequest.isAborted()) {
                    getRequest = new HttpGet();
                }
                postRequest.setURI(uri);
                getRequest.setURI(uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        public HttpResponse execute(int downloadOffset) {
            // A new client is built on each call from the builder's parameters, and headers and
            // body are set on the POST request, which is the one executed.
            client = new DefaultHttpClient(SogouRequestBuilder.getInstance(context).createHttpParams());
            SogouRequestBuilder.getInstance(context).setHeaders(postRequest);
            SogouRequestBuilder.getInstance(context).setBody(postRequest);
            if (downloadOffset > 0) {//断点续传(没用)
                getRequest.addHeader("Range", "bytes=" + downloadOffset + "-");
            }

            // An unknown host or refused connection sets statusCode to 38 and a timeout sets it to
            // 33; every other failure keeps the previous statusCode, and all failures leave
            // response null.
            try {
                response = client.execute(postRequest);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                statusCode = 38;
                response = null;
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                statusCode = 38;
                response = null;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                statusCode = 33;
                response = null;
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                statusCode = 33;
                response = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                response = null;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                response = null;
            } catch (AbstractMethodError e) {
                e.printStackTrace();
                response = null;
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            } catch (java.lang.NullPointerException e) {
                e.printStackTrace();
                response = null;
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }

            return response;
        }

        public void abort() {
            if (!postRequest.isAborted()) {
                postRequest.abort();
            }
            if (!getRequest.isAborted()) {
                getRequest.abort();
            }
        }

        /**
         * A kept response always takes precedence over statusCode; without one, the code set by
         * the last failure, or -1, is returned. statusCode is not reset between calls, so after a
         * timeout a reused executor reports 33 until a response arrives.
         */
        public int getStatusCode() {
            int code = statusCode;
            if (statusCode == -1) {
                code = -1;
            }
            if (response != null) {
                code = response.getStatusLine().getStatusCode();
            }
            return code;
        }
    }
}
