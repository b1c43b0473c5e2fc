/*
 * Builds the request for the user dictionary list and reads its reply. The constructor reads the
 * device hid, the version and the current user's sgid once, so a user who signs in later is only
 * seen by a new instance. buildDownloadDictHeader and buildDownloadDictURL turn these values into
 * the Cookie and User-Agent headers and the query string. parseDownloadDictResponse turns the JSON
 * reply into DictProtocol.DictItemInfo entries appended to the caller's list.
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
 * 下载用户词典列表的协议类: the request names the dictionary and what to list, the reply is the
 * same JSON as the upload's ({"error_code":0,"data":[{brand, platform, hid, md5, uptime, url}]}).
 */
public class DownloadDictProtocol {
    /** 下载用户词典的URL. */
    private final String URL_DOWNLOAD_DICT = "http://android.profile.qqpy.example/download.php";
    private String mStrHid = null;
    private String mStrVersion = null;
    private String mSgid = null;
    private Context mContext = null;

    public DownloadDictProtocol(Context context) {
        mContext = context;
        mStrHid = DictProtocol.getHid(context);
        mStrVersion = DictProtocol.getVersion(context);

        // With no current user the sgid is "", so the Cookie header is still sent, as PARAM_USERID
        // with an empty value.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            mSgid = user.getSgid();
        } else {
            mSgid = "";
        }
    }

    /**
     * Cookie: 将SGID写入到Cookie中; User-Agent: 自定义USER-AGENT.
     */
    public Header[] buildDownloadDictHeader() {
        Header[] headerArray = new Header[2];
        headerArray[0] = new BasicHeader("Cookie", DictProtocol.PARAM_USERID + "=" + mSgid);
        headerArray[1] = new BasicHeader(DictProtocol.PARAM_USERAGENT, DictProtocol.getUserAgent(mContext));
        return headerArray;
    }

    /**
     * @param fileName 词典名(filename参数)
     * @param isDownloadAll true 列出全部词典(type=2), false 列出用于恢复的词典(type=1)
     * @param isAuto ifauto参数
     * @param isCommonHid 为true时使用公共的hid
     */
    public String buildDownloadDictURL(String fileName, boolean isDownloadAll, boolean isAuto, boolean isCommonHid) {
        // The parameters always come in this order, ending with filename; isAuto true adds the
        // ifauto value 1, false adds 0.
        StringBuilder url = new StringBuilder(URL_DOWNLOAD_DICT);
        url.append("?" + DictProtocol.PARAM_VERSION + "=" + mStrVersion);
        url.append("&" + DictProtocol.PARAM_BRAND + "=" + DictProtocol.BRAND_QQ);
        url.append("&" + DictProtocol.PARAM_PLATFORM + "=" + DictProtocol.PLATFORM_ANDROID);
        // isCommonHid swaps this device's hid for the shared DictProtocol.COMMON_HID and leaves
        // every other parameter the same.
        url.append("&" + DictProtocol.PARAM_HID + "=" + (isCommonHid ? DictProtocol.COMMON_HID : mStrHid));
        url.append("&" + DictProtocol.PARAM_DOWNLOAD_DICT_TYPE + "="
                + (isDownloadAll ? DictProtocol.DOWNLOAD_DICT_ALL : DictProtocol.DOWNLOAD_DICT_RESTORE));
        url.append("&" + DictProtocol.PARAM_IFMOBILE + "=" + DictProtocol.IFMOBILE_YES);
        url.append("&" + DictProtocol.PARAM_IFAUTO + "=" + (isAuto ? 1 : 0));
        url.append("&" + DictProtocol.PARAM_FILENAME + "=" + fileName);
        return url.toString();
    }

    /**
     * 解析下载用户词典列表的返回, 每个词典一项 DictProtocol.DictItemInfo 放入 retList.
     *
     * @return 成功返回0; 服务器的错误号; 返回不是JSON时-7; 空返回时-8
     */
    public int parseDownloadDictResponse(String response, ArrayList retList) {
        // A null, empty or whitespace-only reply gives -8 before any parsing.
        if (response == null || response.trim().equals("")) {
            return -8;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without an integer error_code throws JSONException and gives -7, as does a
            // missing data array or a missing item field.
            int iRet = jsonObject.getInt("error_code");
            // A nonzero server code is returned as is with retList untouched; a server code of -7
            // or -8 cannot be told apart from the local ones.
            if (iRet != 0) {
                return iRet;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Items are added one at a time, so if item 3 lacks a field, items 0 to 2 stay in
            // retList although the method returns -7; check the return value before using the
            // list.
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject obj = jsonArray.getJSONObject(index);
                DictProtocol.DictItemInfo dictItemInfo = new DictProtocol.DictItemInfo();
                dictItemInfo.mBrand = obj.getString(DictProtocol.PARAM_BRAND);
                dictItemInfo.mPlatform = obj.getString(DictProtocol.PARAM_PLATFORM);
                dictItemInfo.mHid = obj.getString(DictProtocol.PARAM_HID);
                dictItemInfo.mMd5 = obj.getString(DictProtocol.PARAM_MD5);
                dictItemInfo.mUploadTime = obj.getString(DictProtocol.PARAM_UPTIME);
                dictItemInfo.mUrl = obj.getString(DictProtocol.PARAM_URL);
                retList.add(dictItemInfo);
            }
            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return -7;
        }
    }
}
