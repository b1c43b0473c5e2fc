/*
 * Runs one request against the online exp service and reports the outcome in a Message. setOption
 * must be called before run, and for GET_EXP_INFO so must setExpPkgId. run asks ExpOnlineProtocol
 * for the URL and issues a GET, through a detected proxy if there is one. It parses the body with
 * the matching protocol parser, fills message.what and message.obj, and passes the message to
 * dispatchMessage.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpConnection;
import com.tencent.qqpinyin.task.BaseTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * message.what uses this class's codes: 0 means success for the server-time, list and detail
 * options alike, and 1 means success for ads, so a receiver must know which option it set. These
 * codes differ from ExpOnlineProtocol's, where ERRORCODE_FAIL_OTHER is -3 rather than -7.
 */
public class ExpOnlineTask extends BaseTask {
    
    /** 成功后对应此值 */
    public static final int ERRORCODE_SUCCESS = 0;
    
    /** 参数出错了 */
    public static final int ERRORCODE_FAIL_PARAMETER = -1;
    
    /** 服务器出错 */
    public static final int ERRORCODE_FAIL_DATE = -2;
    
    /** 下载出错 */
    public static final int ERRORCODE_FAIL_DOWNLOAD = -4;
    
    /** 下载成功 */
    public static final int SUCCESS_DOWNLOAD = -5;
    
    /** 成功后对应此值 */
    public static final int ERRORCODE_AD_SUCCESS = 1;
    
    /** 服务器出错 */
    public static final int ERRORCODE_AD_FAIL_DATE = -6;
    
    /** 其他错误 */
    public static final int ERRORCODE_FAIL_OTHER = -7;
    
    /** 服务器的时间 */
    public static final int GET_SERVER_TIME = 0x01;
    
    /** 广告 */
    public static final int GET_AD = 0x03;
    
    /** 列表 */
    public static final int GET_EXP_LIST = 0x04;
    
    /** 特定的信息 */
    public static final int GET_EXP_INFO = 0x02;

    /* 默认时 GET_SERVER_TIME */
    private int mOption = GET_SERVER_TIME;
    
    /**
     * This value is sent as the id query of GET_EXP_INFO, and the other options ignore it.
     */
    private String expPkgId = "";

    /** 列表结果在Bundle中的键 */
    public static final String EXP_LIST = "exp_list";
    
    /**
     * This is the Bundle key of the parsed ad list, in the same way that EXP_LIST is the key of
     * the exp list.
     */
    public static final String EXP_AD_LIST = "exp_ad_list";
    
    public final static int DOWNLOAD_SUC_UPDATE = 0xFF;
    
    /**
     * 初始化函数
     */
    private void init() {
    }

    public ExpOnlineTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        String url = "";
        
        // Creating the protocol also replaces its shared static context with this task's context.
        ExpOnlineProtocol protocol = new ExpOnlineProtocol(context);
        switch(mOption) {
            case GET_EXP_LIST:
                url = protocol.buildProtocolOnlineList();                
                break;
            case GET_AD:
                url = protocol.buildProtocolAd();                
                break;
            case GET_SERVER_TIME:
                url = protocol.buildProtocolServerTime();
                break;
            case GET_EXP_INFO:
                url = protocol.buildProtocolExpInfo(expPkgId);
                break;
            default:
                break;
        }
        message = new Message();
        
        // A null URL from the protocol skips the request and dispatches ERRORCODE_FAIL_PARAMETER.
        if (url == null){
            message.what = ERRORCODE_FAIL_PARAMETER;
            dispatchMessage(message);
            return ;
        }
                    
        HttpConnection conn = new HttpConnection();

        // WAP代理
        String[] proxyhostandport = UpdateService.detectProxy();
        // The code reads the proxy host at index 0 and the port text at index 1. With no proxy,
        // the URL is opened directly.
        if (proxyhostandport != null){
            int proxyport = Integer.parseInt(proxyhostandport[1]);
            conn.open(url, proxyhostandport[0], proxyport);
        } else {
            conn.open(url);
        }
        
        try {
            HttpEntity entity = conn.request("GET", 1, null, null);
            // A null entity is reported as ERRORCODE_FAIL_OTHER.
            if (entity != null){
                Bundle bundle = new Bundle();
                // The body is read fully into bytes once, and each case decodes it with the
                // platform default charset.
                byte[] bytedata = EntityUtils.toByteArray(entity);
                JSONObject jsn;
                String serverTime;
                
                switch (mOption) {
                    case GET_SERVER_TIME:                        
                        if (entity != null) {
                            String reponsestr = new String(bytedata);
                            jsn = new JSONObject(reponsestr);
                            // JSONObject.get throws when serverTime is absent, and the cast throws
                            // for a non-string value; both reach the generic catch and give
                            // ERRORCODE_FAIL_OTHER. On success, obj is the time string itself.
                            serverTime = (String)jsn.get("serverTime");
                            
                            if (serverTime != null){
                                message.what = 0;
                                message.obj = serverTime;
                            } else {
                                message.what = ERRORCODE_FAIL_DATE;
                            }
                        }
                        
                        break;
                    case GET_AD:
                        if (entity != null){
                            ArrayList expsList = protocol.parseExpsAd(new String(bytedata));
                            boolean isFailed = expsList == null ? true : false;
                            // The list goes into the Bundle even when it is null, but the Bundle
                            // is attached to the message only on success. Its items are the
                            // Bundles built by parseExpsAd.
                            bundle.putParcelableArrayList(EXP_AD_LIST, expsList);
                            if (isFailed){
                                message.what = ERRORCODE_AD_FAIL_DATE;
                            } else {
                                message.what = ERRORCODE_AD_SUCCESS;
                                message.obj = bundle;
                            }
                        }
                        break;
                    case GET_EXP_LIST:
                        if (entity != null){
                            ArrayList expsList = protocol.parseExps(new String(bytedata));
                            boolean isFailed = expsList == null ? true : false;
                            bundle.putParcelableArrayList(EXP_LIST, expsList);
                            if (isFailed){
                                message.what = ERRORCODE_FAIL_DATE;
                            } else {
                                message.what = ERRORCODE_SUCCESS;
                                message.obj = bundle;
                            }
                        }
                        break;
                    case GET_EXP_INFO:
                        if (entity != null){
                            ExpInfo expInfo = protocol.parseExpsInfo(new String(bytedata));
                            
                            // On success, obj is the ExpInfo itself rather than a Bundle.
                            boolean isFailed = (expInfo == null) ? true : false;
                            
                            if (isFailed){
                                message.what = ERRORCODE_FAIL_DATE;
                            } else {
                                message.what = 0;
                                message.obj = expInfo;
                            }
                        }
                        break;
                }

            } else {
                message.what = ERRORCODE_FAIL_OTHER;
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
            message.what = ERRORCODE_FAIL_OTHER;
        } catch(Exception e){
        	e.printStackTrace();
            message.what = ERRORCODE_FAIL_OTHER;
        }
        
        dispatchMessage(message);
    }
    
    /**
     * 设置启动的功能
     * @param option
     */
    public void setOption(int option) {
        // Call this before run; when it is never called, run uses GET_SERVER_TIME.
        mOption = option;
    }
    
    /**
     * This is needed only for GET_EXP_INFO and must be set before run.
     */
    public void setExpPkgId(String pkgId){
        expPkgId = pkgId;
    }
}
