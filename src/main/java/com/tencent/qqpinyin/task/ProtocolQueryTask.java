/*
 * Fetches a dictionary list for a search query and keeps the parsed items for the caller.
 * DictListRequest builds the URL and headers and parses the reply. request() runs the GET with
 * 30-second timeouts and any detected proxy, and run() dispatches its result code as what in a new
 * message. setForceRefresh must be called before request() for it to reach the URL. getResults()
 * is null until a 200 response has been read.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DictClientInfo;
import com.tencent.qqpinyin.network.protocol.DictListRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ProtocolQueryTask extends BaseTask {

    private boolean exactMatch = true;
    private boolean fuzzy = true;
    /**
     * Passed to buildDownloadUrl; false unless setForceRefresh changes it.
     */
    private boolean forceRefresh = false;
    private String query = null;

    /**
     * Replaced by a fresh list on each 200 response, so a later failed request leaves the previous
     * list in place.
     */
    private ArrayList<DictClientInfo.DictItem> results = null;


    public ProtocolQueryTask(Context ctx, Handler handler, String query, boolean exactMatch, boolean fuzzy) {
        super(ctx, handler);

        this.exactMatch = exactMatch;
        this.fuzzy = fuzzy;
        this.query = query;
    }

    @Override
    public void run() {

        Message msg = newMessage();
        if (msg == null) {
            return;
        }
        // request() can also be called directly, which returns the same code without dispatching a
        // message.
        msg.what = request();
        dispatchMessage(msg);
    }

    public ArrayList<DictClientInfo.DictItem> getResults() {
        return results;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public int request() {

        // -2 covers non-200 statuses and IO/protocol errors, and -6 any other exception. On a 200
        // response the code is whatever parseDictList returns.
        int errno = -2; // error

        DictListRequest dlr = new DictListRequest(context);

        String fullUrl = dlr.buildDownloadUrl(query, exactMatch, fuzzy, forceRefresh);

        try{

            HttpGet httpGet = new HttpGet(fullUrl);
            HttpClient client = null;

            Header[] hds =	dlr.buildHeaders();
            if (hds != null){
                for (int i=0; i<hds.length; i++){
                    httpGet.addHeader(hds[i]);
                }
            }

            client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            HttpClientConfigurer.configure(client);

            int CONNECTION_TIMEOUT = 30000;
            int SO_TIMEOUT = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

            // add for proxy
            String proxyStr[] = UpdateService.detectProxy();
            if (proxyStr != null){
                // A malformed port throws NumberFormatException here, which the last catch turns
                // into -6.
                HttpHost proxyHost = new HttpHost(proxyStr[0], Integer.parseInt(proxyStr[1]));
                client.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxyHost);
            }

            HttpResponse response = null;

            response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            if(statusCode == 200){
                // Lines are joined without separators, so the parser sees the body with its
                // newlines removed; the reader uses the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }

                String consult = stringBuilder.toString();

                // A new list is created for each 200 response, and parseDictList fills it in
                // place.
                results = new ArrayList<DictClientInfo.DictItem>();
                errno = dlr.parseDictList(consult, results);

            }

        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(ClientProtocolException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception e) {
            errno = -6;
        }

        return errno;
    }
}
