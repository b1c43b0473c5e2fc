/*
 * Uploads, deletes or downloads clipboard phrases on a remote service. One setter picks the
 * operation and its data and returns the task for chaining. run then builds a request package with
 * ClipboardProtocol, posts it through HttpConnection, via a detected proxy when there is one, and
 * parses the reply for the same operation. The dispatched message always carries a Bundle with the
 * operation under "option", and what is one of the ERRORCODE values.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.ClipboardProtocol;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 短语任务相关。
 * 
 */
public class ClipboardTask extends BaseTask
{
    private final String TAG = "Clipboard";
    public static final int OPTION_ADD = 100;
    public static final int OPTION_DEL = 101;
    public static final int OPTION_DOWN = 102;
    public static final int OPTION_DEL_ALL = 103;
    public static final String BUNDLE_OPTION = "option";
    
    private String[] mContents;
    private String[] mIds;
    private int mDownCount;
    /**
     * Stays -1 until a setter runs, in which case run builds no package and reports
     * ERRORCODE_FAIL_CONFIG. Each setter overwrites it, so the last one called decides the
     * operation.
     */
    private int mOption = -1;
    
    public static final int ERRORCODE_SUCCESS = 0;
    public static final int ERRORCODE_FAIL_NETWORK = 1;
    public static final int ERRORCODE_FAIL_CONFIG = 2;
    
    public ClipboardTask(Context context, Handler handler)
    {
        super(context, handler);
    }
        
    public void run()
    {
        HttpConnection hc = null;
        String url = "http://api.example/clipboard";
        ClipboardProtocol cp = new ClipboardProtocol(context);
        byte[] reqPK = null;
        Bundle rspData = null;
        
        // A null mContents or mIds also leaves reqPK null and ends in the same configuration
        // failure.
        if(mOption == OPTION_ADD) { // 添加短语上传
            if(mContents != null) {
                reqPK = cp.buildPackage_upload(mContents);
            }
        } else if(mOption == OPTION_DEL || mOption == OPTION_DEL_ALL) { // 删除短语
            if(mIds != null) {
                reqPK = cp.buildPackage_delete(mIds);
            }
        } else if(mOption == OPTION_DOWN) { // 下载短语
            reqPK = cp.buildPackage_download(mDownCount);
        }
        
        message = new Message();
        // 创建"请求包"失败
        if(reqPK == null) {
            message.what = ERRORCODE_FAIL_CONFIG;
            rspData = new Bundle();
            rspData.putInt(BUNDLE_OPTION, mOption);
            message.obj = rspData;
            dispatchMessage(message);
        } else {
            boolean isUsedProxy = false;
            hc = new HttpConnection();
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            // proxy[0] is used as the host and proxy[1] as a decimal port string, which is parsed
            // again at each use.
            String[] proxy = UpdateService.detectProxy();
            if (proxy != null) {
                HttpHost proxyHost = new HttpHost(proxy[0], Integer
                        .parseInt(proxy[1]));
                mHttpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxyHost);
                isUsedProxy = true;
            }
            
            if(!isUsedProxy) {
                hc.open(url);
            } else {
                hc.open(url, proxy[0], Integer.parseInt(proxy[1]));
            }
            
            try {
                ByteArrayEntity entity = new ByteArrayEntity(reqPK);
                HttpEntity httpentity = hc.request("POST",
                        1, null, entity);
                if (httpentity != null) {
                    byte[] rspPK = EntityUtils.toByteArray(httpentity);
                    if(mOption == OPTION_ADD) { // 添加短语上传
                        rspData = cp.parsePackage_upload(rspPK);
                    } else if(mOption == OPTION_DEL || mOption == OPTION_DEL_ALL) { // 删除短语
                        rspData = new Bundle();
                        int del = cp.parsePackage_delete(rspPK);
                        rspData.putInt("ErrCode", del);
                    } else if(mOption == OPTION_DOWN) { // 下载短语
                        rspData = cp.parsePackage_download(rspPK);
                    }
                    message.what = ERRORCODE_SUCCESS;
                    rspData.putInt(BUNDLE_OPTION, mOption);
                    message.obj = rspData;
                } else {
                    message.what = ERRORCODE_FAIL_NETWORK;
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
                message.what = ERRORCODE_FAIL_NETWORK;
            } catch (Exception e) {
                e.printStackTrace();
                message.what = ERRORCODE_FAIL_NETWORK;
            }
            // On failure no Bundle is attached yet, so one holding just the option is added and
            // the receiver can always read "option".
            if (message.obj == null) {
                rspData = new Bundle();
                rspData.putInt(BUNDLE_OPTION, mOption);
                message.obj = rspData;
            }
            dispatchMessage(message);
        }
    }
    
    /**
     * 清空短语
     * 
     * @param ids
     * @return
     */
    public ClipboardTask setDelAll(String[] ids) {
        mOption = OPTION_DEL_ALL;
        mIds = ids;
        return this;
    }
    
    /**
     * 删除短语
     * 
     * @param id 短语的ID
     * @return
     */
    public ClipboardTask setDelId(String id) {
        mOption = OPTION_DEL;
        // A single id is wrapped in a one-element array so it takes the same delete path as
        // setDelAll.
        mIds = new String[1];
        mIds[0] = id;
        return this;
    }
    
    /**
     * 下载短语
     * 
     * @param count 下载的短语数量
     * @return
     */
    public ClipboardTask setDownCount(int count) {
        mOption = OPTION_DOWN;
        // Counts outside 1 to 5 fall back to 5: 0 or 7 become 5, while 3 stays 3.
        if(count <= 0 || count > 5) {
            count = 5;
        }
        mDownCount = count;
        return this;
    }
    
    /**
     * 上传短语
     * 
     * @param contents 短语方块数据
     * @return
     */
    public ClipboardTask setUploadContent(String[] contents) {
        mOption = OPTION_ADD;
        mContents = contents;
        return this;
    }
}
