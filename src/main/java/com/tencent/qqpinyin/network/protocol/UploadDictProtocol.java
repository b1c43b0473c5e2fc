/*
 * Prepares an HTTP POST upload of a user dictionary, supplying the URL and the headers, and parses
 * the JSON reply into DictProtocol.DictItemInfo records. No networking happens here. The hid,
 * version and sgid are captured once in the constructor, so a user change after construction is
 * not seen until a new instance is made. The two builders share only that captured state and can
 * be called in any order.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传词典程序的协议类.
 * 
 */
public class UploadDictProtocol {
    /** 上传用户词典的URL. */
    private final String URL_UPLOAD_DICT = "http://android.profile.qqpy.evrovan.com/upload.php"; 
    /** HID. */
    private String mStrHid = null;
    /** 版本号. */
    private String mStrVersion = null;
    /** SGID. */
    private String mSgid = null;
    /** Context. */
    private Context mContext = null; 
    
    /** 构造器. */
    public UploadDictProtocol(Context context) {
        mContext = context; 
        mStrHid = DictProtocol.getHid(context);
        mStrVersion = DictProtocol.getVersion(context); 
        
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            mSgid = user.getSgid();
        } else {
            // With no current user the sgid is empty, so the Cookie header becomes "XSPU=" with no
            // value.
            mSgid = ""; 
        }
    }
    
    /**
     * 生成请求上传用户词典的HTTP POST请求的HEADER.<br/>
     * HEADER有:<br/>
     * Cookie: 将SGID写入到Cookie中. <br/>
     * User-Agent: 自定义USER-AGENT. <br/>
     * @return 请求上传用户词典的HTTP POST请求的HEADER. 
     */
    public Header[] buildUploadDictHeader() {
        // Always exactly two headers, Cookie first and User-Agent second.
        Header[] headerArray = new Header[2]; 
        headerArray[0] = new BasicHeader("Cookie", "XSPU=" + mSgid); 
        headerArray[1] = new BasicHeader("User-Agent", DictProtocol.getUserAgent(mContext)); 
        return headerArray; 
    }
    
    /**
     * 生成请求上传用户词典的HTTP POST请求的URL. <br/>
     * 
     * @param fileMd5 filename参数的值
     * @param isUpdateAlert ifbak参数
     * @param isDel ifauto参数
     * @param isCommonWord 为true时使用公共的hid
     * @return 请求上传用户词典的HTTP POST请求的URL. 
     */
    public String buildUploadDictURL(String fileMd5, boolean isUpdateAlert, boolean isDel, boolean isCommonWord) {
        StringBuilder url = null;
        
        try {
            // Values are appended unencoded. For example, version "5.0", hid "abc", isUpdateAlert
            // true, isDel false, isCommonWord false and fileMd5 "f1" give
            // upload.php?v=5.0&brand=2&platform=5&hid=abc&ifbak=1&ifmobile=1&ifauto=0&filename=f1.
            url = new StringBuilder(URL_UPLOAD_DICT);
            url.append("?v=" + mStrVersion); 
            url.append("&brand=2");
            url.append("&platform=5");
            // A common-word upload replaces the device's own hid with a fixed shared one; every
            // other parameter is unchanged.
            if (isCommonWord)
                url.append("&hid=qq_android_common"); 
            else
                url.append("&hid=" + mStrHid); 
            url.append("&ifbak=" + (isUpdateAlert?1:0));
            url.append("&ifmobile=1");
            url.append("&ifauto=" + (isDel?1:0));
            url.append("&filename=" + fileMd5);
            
        } catch (Exception e) {
            e.printStackTrace();
            // url becomes null only through this catch, and that null is what the method returns.
            url = null; 
        }

        if (url != null) {
            return url.toString();
        } else {
            return null;
        }
    }
    
    /**
     * 解析上传用户词典协议的返回.
     * 
     * @param response 服务器返回.
     * @param retList 成功后将URL放入到这个列表中
     * @return 成功返回0; 错误返回错误号. 
     */
    public int parseUploadDictResponse(String response, ArrayList retList) {
        // The result is 0 on success. Otherwise it is the server's nonzero error_code, -8 for
        // blank input or a non-JSON exception, or -7 for any JSON problem, including a missing
        // field in an entry.
        int iRet = 0; 
        
        do {
            if (response == null || response.trim().equals("")) {
                iRet = -8; 
                break; 
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                iRet = jsonObject.getInt("error_code"); 
                if (iRet != 0) {
                    break; 
                }
                
                // A missing data array throws and yields -7; an empty one leaves retList unchanged
                // and returns 0.
                JSONArray jsonArray = jsonObject.getJSONArray("data"); 
                int size = jsonArray.length();
                if (size > 0) {
                    JSONObject obj = null; 
                    DictProtocol.DictItemInfo dictItemInfo = null; 
                    for (int index = 0; index < size; ++index) {
                        // Entries that parsed before a failing one stay in retList even though -7
                        // is returned, so callers should not trust retList when the result is
                        // nonzero.
                        obj = jsonArray.getJSONObject(index); 
                        dictItemInfo = new DictProtocol.DictItemInfo(); 
                        
                        dictItemInfo.mBrand = obj.getString("brand"); 
                        dictItemInfo.mPlatform = obj.getString("platform"); 
                        dictItemInfo.mHid = obj.getString("hid"); 
                        dictItemInfo.mMd5 = obj.getString("md5"); 
                        dictItemInfo.mUploadTime = obj.getString("uptime"); 
                        dictItemInfo.mUrl = obj.getString("url");
                        
                        // Each DictItemInfo is added whole, and its mUrl field holds the URL
                        // string.
                        retList.add(dictItemInfo);
                        obj = null; 
                        dictItemInfo = null; 
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                iRet = -7; 
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -8; 
            }
            
        } while (false);
        
        return iRet; 
    }
    
}
