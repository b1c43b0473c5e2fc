/*
 * Requests a dictionary list from a URL built by DownloadDictProtocol and parses the reply into a
 * list that the caller reads after the task finishes. executeTask builds the URL from the
 * dictionary name and three flags and adds the protocol's headers. It sets the same 30-second
 * timeouts and proxy detection as the file download, then hands the response body to
 * parseDownloadDictResponse, whose return value becomes the result code. run stores that code in a
 * message and dispatches it. setUseCommonHid only affects the URL if it is called before the task
 * runs.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DownloadDictProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadRestoreDictTask extends BaseTask {

    private boolean mIfDownloadAll = true;

    private boolean mIfAuto = true;

    /**
     * Starts as false and changes only through setUseCommonHid.
     */
    private boolean mUseCommonHid = false;
    
    private String mDictFileName = null;

    /**
     * A fresh list is created on each 200 response and filled by the protocol parser; it stays
     * null if the request never reached a 200.
     */
    private ArrayList mSyncDictList = null;

    public DownloadRestoreDictTask(Context context, Handler handler, String newDictName, boolean ifDownloadAll,
            boolean ifAuto) {
        super(context, handler);

        mIfDownloadAll = ifDownloadAll;
        mIfAuto = ifAuto;

        mDictFileName = newDictName;
    }

    public int executeTask() {
        int resultCode = 0;

        DownloadDictProtocol dp = new DownloadDictProtocol(context);

        String strUrl = dp.buildDownloadDictURL(mDictFileName, mIfDownloadAll, mIfAuto, mUseCommonHid);
        HttpGet httpGet = new HttpGet(strUrl);
        Header header[] = dp.buildDownloadDictHeader();
        // The protocol may return no headers, in which case the request is sent without any extra
        // ones.
        if (header != null) {
            for (int i = 0; i < header.length; i++) {
                httpGet.addHeader(header[i]);
            }
        }

        // 初始化httpClient
        HttpClient httpClient = new DefaultHttpClient();
        HttpClientConfigurer.configure(httpClient);
        HttpParams clientParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(clientParams, 30000);
        HttpConnectionParams.setSoTimeout(clientParams, 30000);

        String[] wapProxy = UpdateService.detectProxy();
        if (wapProxy != null) {
            HttpHost proxy = new HttpHost(wapProxy[0], Integer.parseInt(wapProxy[1]));
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {
                // The reader uses the platform default charset, and readLine drops line
                // terminators, so the lines are joined without separators, e.g. "a\nb" becomes
                // "ab".
                BufferedReader r = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String s = "";
                while ((s = r.readLine()) != null) {
                    sb.append(s);
                }

                s = sb.toString();
                mSyncDictList = new ArrayList();

                // On a 200 response the result code is whatever the parser returns, so its meaning
                // is set by DownloadDictProtocol rather than by this class.
                resultCode = dp.parseDownloadDictResponse(s, mSyncDictList);
            } else {
                // Every non-200 status, 404 included, maps to -2 here.
                resultCode = -2;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (IOException e1) {
            e1.printStackTrace();
            // 下载失败
            resultCode = -2;
        } catch (Exception e) {
            // 系统出错
            resultCode = -6;
        }

        return resultCode;
    }

    /**
     * Read this only after run has completed; before then, or after a failed request, it may be
     * null or left over from an earlier run.
     */
    public ArrayList getDownloadDictList() {
        return mSyncDictList;
    }

    @Override
    public void run() {

        // When newMessage returns null, no request is made.
        Message msg = newMessage();
        if (msg != null) {
            msg.what = executeTask();
            dispatchMessage(msg);
        }
    }
    
    public void setUseCommonHid(boolean use){
        mUseCommonHid = use;
    }
}
