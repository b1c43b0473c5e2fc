/*
 * Fetches expression data over HTTP on a BaseTask and reports the outcome to the handler as a
 * single Message. run picks a URL from ExpUrlBuilder by requestType and sends a GET, going through
 * a proxy when one is detected. It then turns the body into a server time, an ExpInfo, or a list
 * placed in the Bundle under exp_list. Message.what is 0 on success, -2 when the body parses but
 * holds no usable data, -7 on an empty response or any caught exception, and -1 when no URL was
 * built. For details, the icon image is also cached before the message is sent.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 获得表情数据的接口
 */
public class ExpFetchTask extends BaseTask {
    
    private int requestType = 1;//1:检查更新 2:获得数据    4：获取列表数据
    private String requestParam = "";

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
    
    /**
     * Used only by type 2, where it becomes the id in the detail URL.
     */
    public void setRequestParam(String param) {
        this.requestParam = param;
    }
    
    public ExpFetchTask(Context context, Handler handler) {
        super(context, handler);
        init();
    }

    private void init() {
        
    }
    
    @Override
    public void run() {
        ExpUrlBuilder urlBuilder = new ExpUrlBuilder(context);
        String url = "";
        // A type other than 1, 2 or 4 keeps the empty string, which is not null, so it still goes
        // through the request branch.
        switch (requestType) {
        case 1:
            url = urlBuilder.getLastExpUrl();
            break;
        case 2:
            url = urlBuilder.getDetailUrl(requestParam);
            break;
        case 4:
            url = urlBuilder.getListUrl();
            break;
            default:
                break;
        }
        
        message = new Message();
        if(url == null){
            message.what = -1;
            dispatchMessage(message);
        }else{
            
            HttpTransport ht =  new HttpTransport();
            String[] proxyInfo = UpdateService.detectProxy();
            // detectProxy yields the host and the port as strings; the port is parsed here, before
            // the try, so a non-numeric port is not turned into -7.
            if (proxyInfo != null) {
                ht.configure(url, proxyInfo[0], Integer.parseInt(proxyInfo[1]));
            } else {
                ht.setUrl(url);
            }
            HttpEntity t = null;
            try {
                t = ht.request("GET", 1, null, null);
                if (t != null) {
                    Bundle b = new Bundle();
                    byte[] data = EntityUtils.toByteArray(t);
                    switch (requestType) {
                    case 1://检查更新
                        if (t != null) {
                            String dataStr = new String(data);
                            JSONObject aJsonObj = new JSONObject(dataStr);
                            // org.json's get throws when the key is absent, so a missing
                            // serverTime ends in the catch and reports -7; a value that is not a
                            // string fails the cast the same way.
                            String serverTime = (String)aJsonObj.get("serverTime");
                            if (serverTime != null) {
                                message.what = 0;
                                message.obj = serverTime;
                            } else {
                                message.what = -2;
                            }
                            
                        }
                        break;
                        
                    case 2://请求详情
                        String result = new String(data);
                        ExpInfo expinfo = ExpUrlBuilder.parseExpDetail(result);
                        if(expinfo != null){
                            // The icon is cached using the same file naming that
                            // ExpImageUtils.getCachedImagePath later looks up.
                            cacheImage(expinfo);
                            message.what = 0;
                            message.obj = expinfo;
                        }else{
                            message.what = -2;
                        }

                        break;
                    case 4:
                        result = new String(data);
                        ArrayList<ExpInfo> expInfoArray = ExpUrlBuilder.parseExpList(result);
                        // A null or empty result from parseExpList (a nonzero code, no entries, or
                        // every entry filtered out) is reported as -2.
                        if (CollectionUtils.isEmpty(expInfoArray)) {
                            message.what = -2;
                        } else{
                            b = new Bundle();
                            b.putParcelableArrayList("exp_list", expInfoArray);
                            message.setData(b);
                            message.what = 0;
                        }

                        
                    default:
                        break;
                    }
                }else{
                    message.what = -7;
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
                message.what = -7;
            }
            catch (Exception e) {
                e.printStackTrace();
                message.what = -7;

            }
            dispatchMessage(message);
        }
        
    }
    
    private void cacheImage(ExpInfo info){
        ScreenScaler.getMinScale();
        String iconPath = info.iconUrl2;
        if (!TextUtils.isEmpty(iconPath) && iconPath.startsWith("http")) {
            String localPath = StorageUtil.getStorageRoot() + "/ExampleVendor/ImeApp/Exp/imageCache/";
            String tipIconName = info.iconUrl2;
            int index = tipIconName.substring(0,tipIconName.lastIndexOf("/")).lastIndexOf("/");
            if(index!= -1){
                tipIconName = info.iconUrl2.substring(index); 
            }
            tipIconName = tipIconName.replaceAll("/", "_");
            String names = localPath + tipIconName;
            HttpConnector.requestFile(context, iconPath, names);
        }
    }
    

}
