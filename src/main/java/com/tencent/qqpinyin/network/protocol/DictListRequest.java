/*
 * Builds the download URL and headers for the dictionary server, and parses its JSON list reply
 * into DictItem records. The constructor captures the device key, the version name and the current
 * user's SGID once. A later change of user is therefore not seen until a new instance is made.
 * buildDownloadUrl and buildHeaders read those fields; parseDictList does not use them.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.protocol.DictClientInfo.DictItem;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictListRequest {
	private final String dictUrl = "https://android.profile.ime.example/get_dict.php";	//词库下载服务器地址
	
	private Context context = null;
	private String deviceKey = null;
	private String version = null;	
	private String sgid = null;	
	
	/**
	 * 构造函数
	 * @param context 上下文，不可为空
	 */
	public DictListRequest(Context context) {
		this.context = context;
		deviceKey = DictClientInfo.buildDeviceKey(context);
		version = DictClientInfo.getVersionName(context);
        User user = UserManager.getInstance().getCurrentUser();
        sgid = (user == null) ? "" : user.getSgid();
	}	
	
	/**
	 * 构建下载链接地址
	 * @param filename 词典文件名
	 * @param isBin 是否是bin词库文件
	 * @param isAuto 是否是自动下载
	 * @param isCommonHid 下载共享hid词库时使用
	 * @return 下载链接地址
	 */
	public String buildDownloadUrl(String filename, boolean isBin, boolean isAuto, boolean isCommonHid) {
		String fullUrl = null;
		
		try {
			StringBuilder builder = new StringBuilder();
			
			// Example result:
			// "v=<version>&brand=2&platform=5&hid=<key>&filename=a.txt&type=1&ifmobile=1&ifauto=0".
			builder.append("v").append("=").append(version).append("&");
			builder.append("brand").append("=").append(2).append("&");
			builder.append("platform").append("=").append(5);
			if (isCommonHid) {
				// A shared hid value replaces the per-device key, so every device asks for the
				// same download.
				builder.append("&").append("hid").append("=").append("qq_android_common");
			} else {
				builder.append("&").append("hid").append("=").append(deviceKey);
			}
			builder.append("&").append("filename").append("=").append(filename).append("&");
			// type is 2 for bin dictionary files and 1 otherwise.
			builder.append("type").append("=").append(isBin ? 2 : 1).append("&");
			builder.append("ifmobile").append("=").append(1).append("&");
			builder.append("ifauto").append("=").append(isAuto ? 1 : 0);
			
			// Decoding with the same charset undoes the encoding, so the parameters, including
			// filename, are sent exactly as built.
			String params = URLEncoder.encode(builder.toString(), "UTF-8");
			params = URLDecoder.decode(params, "UTF-8");

			fullUrl = dictUrl + "?" + params;
		} catch (Exception e) {
			e.printStackTrace();
		}
					
		// If building fails, the method returns null.
		return fullUrl;
	}
	
	public Header[] buildHeaders()
	{
	    // The SGID is sent as the XSPU cookie. With no logged-in user, the header becomes "XSPU=".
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
		// a JSON error, including a missing key. Any other value is the server's error_code,
		// passed through unchanged.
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
			
			// Parsed items are appended to the caller's list, which is never cleared.
			dictArray = resultObject.getJSONArray("data");
			int length = dictArray.length();				
			if (length > 0) {
				JSONObject itemObject = null;
				DictItem item = null;
				
				// A missing key in any item throws JSONException and returns -7. Items parsed
				// before it stay in the caller's list.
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
