/*
 * Builds the upload URL and headers for the dictionary server, and parses a JSON reply in the same
 * format as the dictionary list. The constructor takes one snapshot of the device key, version
 * name and SGID, which buildUploadUrl and buildHeaders then read. The parser fills DictItem
 * records into a list supplied by the caller.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.protocol.DictClientInfo.DictItem;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictUploadRequest {
	private final String uploadUrl = "https://android.profile.ime.example/upload.php";	//词库上传服务器地址
	
	private Context context = null;
	private String deviceKey = null;
	private String version = null;	
	private String sgid = null;	
	
	/**
	 * 构造函数
	 * @param context 上下文，不可为空
	 */
	public DictUploadRequest(Context context) {
		this.context = context;
		deviceKey = DictClientInfo.buildDeviceKey(context);
		version = DictClientInfo.getVersionName(context);
        User user = UserManager.getInstance().getCurrentUser();
        sgid = (user == null) ? "" : user.getSgid();
	}
	
	/**
	 * 构建上传链接地址
	 * @param filename 词库文件名
	 * @param isBackup 备份词库上传标识
	 * @param isAuto 是否自动上传
	 * @param isCommonHid 上传到共享hid词库中
	 * @return 上传链接地址
	 */
	public String buildUploadUrl(String filename, boolean isBackup, boolean isAuto, boolean isCommonHid) {
		String fullUrl = null;
		
		try {
			StringBuilder builder = new StringBuilder(uploadUrl);
			
			// Example: uploadUrl +
			// "?v=<version>&brand=2&platform=5&hid=<key>&ifbak=0&ifmobile=1&ifauto=1&filename=a.bin".
			builder.append("?v=" + version);
			builder.append("&brand=2");
			builder.append("&platform=5");
			if (isCommonHid) {
				builder.append("&hid=qq_android_common");
			} else {
				// deviceKey is the 32-character key from DictClientInfo.buildDeviceKey.
				builder.append("&hid=" + deviceKey);
			}
			// ifbak 1 marks the upload as a backup dictionary.
			builder.append("&ifbak=" + (isBackup ? 1 : 0));
			builder.append("&ifmobile=1");
			builder.append("&ifauto=" + (isAuto ? 1 : 0));
			// filename is appended last and is not encoded.
			builder.append("&filename=" + filename);
			
			fullUrl = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fullUrl;
	}	
	
	public Header[] buildHeaders()
    {
        // These are the same Cookie and User-Agent headers that DictListRequest sends.
        BasicHeader cookie = new BasicHeader("Cookie", "XSPU=" + sgid);
        BasicHeader agent = new BasicHeader("User-Agent", DictClientInfo.getUserAgent(context));

        Header[] headers = new Header[2];

        headers[0] = cookie;
        headers[1] = agent;

        return headers;
    }
	
	/**
	 * 解析词库列表
	 * @param content 词库列表文本
	 * @param items 词库列表内容容器
	 * @return 解析结果
	 */
	public int parseDictList(String content, ArrayList<DictItem> items) {
		// Return codes: 0 means success. -8 means empty content or a non-JSON exception. -7 means
		// a JSON error. Any other value is the server's error_code.
		int retCode = -8;
		JSONObject resultObject = null;
		JSONArray dictArray = null;		
				
		if (content == null || content.trim().equals("")) {
			return -8;
		}
		
		try {	
			resultObject = new JSONObject(content);
			int errorCode = resultObject.getInt("error_code");
			
			if (errorCode != 0) 
				return errorCode;
			
			dictArray = resultObject.getJSONArray("data");
			int length = dictArray.length();				
			if (length > 0) {
				JSONObject itemObject = null;
				DictItem item = null;
				
				// Items are appended to the caller's list. A missing key stops parsing with -7 and
				// keeps the earlier items.
				for (int i = 0; i < length; i++) {
					itemObject = dictArray.getJSONObject(i);
					item = new DictItem();
					item.brand = itemObject.getString("brand");
					item.platform = itemObject.getString("platform");
					item.hid = itemObject.getString("hid");
					item.md5 = itemObject.getString("md5");
					item.uptime = itemObject.getString("uptime");
					item.url = itemObject.getString("url");
					
					items.add(item);
				}
			}
			
			retCode = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			retCode = -7;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retCode;
	}
	
}
