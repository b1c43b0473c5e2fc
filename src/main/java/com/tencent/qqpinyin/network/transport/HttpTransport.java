/*
 * Runs one HTTP request through Apache HttpClient against the URL stored in the base transport and
 * returns the response entity. request checks that a URL and a method are present, then calls
 * executeRequest. executeRequest builds the method object, adds an optional proxy, 15-second
 * timeouts and the caller's headers, and executes. It checks the shared cancelled flag three times
 * and returns null if it is set. Failures go through handleError, which throws when throwExp is
 * true; request always passes true, so it throws.
 */
package com.tencent.qqpinyin.network.transport;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.tencent.qqpinyin.network.HttpClientConfigurer;

public class HttpTransport extends BaseTransport {
    /**
     * When throwExp is false, this notifies the listener if one is set and then returns normally,
     * so the caller carries on after the error.
     */
    private void handleError(boolean throwExp, int errorcode) throws ConnectionException {
        if (throwExp) {
            throw new ConnectionException(errorcode);
        } else if (this.listener != null) {
            this.listener.onError(this, errorcode);
        }
    }

    /**
     * The error codes it uses are 2 for an unknown method or a missing POST/PUT body, 4 for an I/O
     * failure, and otherwise the HTTP status. Method names are matched by exact case, so "post" is
     * rejected with 2. A follow value of 2 returns null right after execution, without reading the
     * status or the body.
     */
    private HttpEntity executeRequest(String method, int follow, Header[] headers, HttpEntity postEntity, boolean throwExp) throws ConnectionException {
        HttpRequestBase req = null;
       if (method.equals("POST")) {
           if (postEntity == null) {
               handleError(throwExp, 2);
           }
          req = new HttpPost(this.url);
           ((HttpPost) req).setEntity(postEntity);
       } else if (method.equals("PUT")) {
           if (postEntity == null) {
               handleError(throwExp, 2);
           }
           req = new HttpPut(this.url);
          ((HttpPut) req).setEntity(postEntity);
       } else if (method.equals("HEAD")) {
          req = new HttpHead(this.url);
       } else if (method.equals("GET")) {
           req = new HttpGet(this.url);
       } else if (method.equals("DELETE")) {
           req = new HttpDelete(this.url);
       } else {
           handleError(throwExp, 2);
       }
        // A null return means the request was cancelled. The flag is checked before the client is
        // built, before execution and after the response arrives.
        if (this.cancelled.get()) {
            return null;
        }
        HttpClient httpClient = new DefaultHttpClient();
        if (this.proxyHost != null) {
            // The proxy is set as the client's default route, using proxyPort as stored; configure
            // guarantees the port is at least 0.
            httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(this.proxyHost, this.proxyPort));
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        // Turning off expect-continue sends a POST or PUT body at once instead of waiting for the
        // server's interim reply. Both the connect and read timeouts are 15000 ms.
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        req.setParams(httpParams);
        if (headers != null) {
            for (Header header : headers) {
                req.addHeader(header);
            }
        }
        if (this.cancelled.get()) {
            return null;
        }
        HttpClientConfigurer.configure(httpClient);
        HttpResponse resp = null;
        try {
            resp = httpClient.execute(req);
        } catch (IOException e) {
            e.printStackTrace();
            handleError(throwExp, 4);
        }
        if (follow == 2) {
            return null;
        }
        if (this.cancelled.get()) {
            return null;
        }
        int status = resp.getStatusLine().getStatusCode();
        // Any status other than exactly 200 counts as an error, including 201 and 204. For
        // example, a 404 throws ConnectionException with code 404 and the message "Not Found".
        if (status != 200) {
            handleError(throwExp, status);
        }
        return resp.getEntity();
    }

    /**
     * setUrl or configure must have succeeded first; otherwise this throws code 3. A blank method
     * throws code 2. The redirect argument is passed on as follow, where only the value 2 changes
     * the behaviour.
     */
    public HttpEntity request(String method, int redirect, Header[] headers, HttpEntity post) throws ConnectionException {
        if (this.url == null) {
            throw new ConnectionException(3);
        } else if (method == null || method.trim().length() == 0) {
            throw new ConnectionException(2);
        } else {
            return executeRequest(method, redirect, headers, post, true);
        }
    }
}
