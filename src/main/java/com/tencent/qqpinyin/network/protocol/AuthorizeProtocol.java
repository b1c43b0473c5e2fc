/*
 * Builds the URLs and headers for querying and for saving a user's authorization status with a
 * profile service, and parses the JSON replies into status fields that the getters expose. Both
 * header builders send the stored sgid as an XSPU cookie, plus the user agent from DictProtocol.
 * Both parsers return 0 on success, the server's error_code when it is non-zero, -8 for an empty
 * body and -7 when the JSON is malformed or a required key is missing. Call a parse method before
 * the matching getter, since each status stays -1 until a successful reply has been parsed.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.settings.ConfigSetting;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeProtocol {
	private final String	URL_SAVE_AUTHORIZE	= "http://profile-service.example/auth.php";
	private final String	URL_QUERY_AUTHORIZE	= "http://profile-service.example/get_status.php";

	private Context			mContext			= null;

	public String			mSgId				= null;		// sgUserId

	private int				mAuthStatus			= -1;		// 0：表示尚未获取用户状态1：已授权2：不授权
	private int				mSyncStatus			= -1;		// 0：尚未同步(第一次同步) 1：已同步(重装同步)
	private int				mStatus				= -1;		// 0：保存授权时失败 1:保存授权时成功

	public AuthorizeProtocol(Context context) {
		mContext = context;
		User user = ConfigSetting.getInstance().getUser();
		// With no stored user the sgid is empty, so the cookie is sent as "XSPU=".
		mSgId = (null == user) ? "" : user.getSgid();
	}

	public Header[] buildQueryAuthorizeHeader() {
		BasicHeader[] headers = new BasicHeader[2];
		headers[0] = new BasicHeader("Cookie", "XSPU=" + mSgId);
		headers[1] = new BasicHeader("User-Agent", DictProtocol.getUserAgent(mContext));
		return headers;
	}

	public String buildQueryAuthorizeURL() {
		String result = null;
		try {
			StringBuilder sbURL = new StringBuilder();
			sbURL.append(URL_QUERY_AUTHORIZE);
			sbURL.append("?brand=" + Integer.toString(DictProtocol.BRAND_QQ));
			sbURL.append("&platform=" + Integer.toString(DictProtocol.PLATFORM_ANDROID));
			// The current time in milliseconds makes each query URL differ from the last one.
			sbURL.append("&r=" + Long.toString(System.currentTimeMillis()));
			result = sbURL.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Header[] buildSaveAuthorizeHeader() {
		BasicHeader[] headers = new BasicHeader[2];
		headers[0] = new BasicHeader("Cookie", "XSPU=" + mSgId);
		headers[1] = new BasicHeader("User-Agent", DictProtocol.getUserAgent(mContext));
		return headers;
	}

	/**
	 * true sends authstatus=1 and false sends 2, giving for example
	 * "?brand=2&platform=5&authstatus=1" after the base URL.
	 */
	public String buildSaveAuthorizeURL(boolean authorized) {
		String result = null;
		try {
			StringBuilder sbURL = new StringBuilder();
			sbURL.append(URL_SAVE_AUTHORIZE);
			sbURL.append("?brand=" + Integer.toString(DictProtocol.BRAND_QQ));
			sbURL.append("&platform=" + Integer.toString(DictProtocol.PLATFORM_ANDROID));
			if (authorized) {
				sbURL.append("&authstatus=" + Integer.toString(DictProtocol.AUTHORIZED));
			} else {
				sbURL.append("&authstatus=" + Integer.toString(DictProtocol.DENIED));
			}
			result = sbURL.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getAuthorizeStatus() {
		return mAuthStatus;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public int parseQueryAuthorizeResponse(String response) {
		int result = -8; // 返回内容为空
		if (null != response && !response.trim().equals("")) {
			try {
				JSONObject jObject = new JSONObject(response);
				// getInt throws JSONException when error_code is absent, which becomes -7.
				int errorCode = jObject.getInt("error_code");
				if (0 != errorCode) {
					result = errorCode;
				} else {
					JSONObject dataObject = jObject.getJSONObject("data");
					mAuthStatus = dataObject.getInt("authStatus");
					// If syncStatus is missing, mAuthStatus has already been overwritten by the
					// time the method returns -7.
					mSyncStatus = dataObject.getInt("syncStatus");
					result = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -7; // -7json解析异常
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public int parseSaveAuthorizeResponse(String response) {
		int result = -8; // 返回内容为空
		if (null != response && !response.trim().equals("")) {
			try {
				JSONObject jObject = new JSONObject(response);
				int errorCode = jObject.getInt("error_code");
				if (0 != errorCode) {
					result = errorCode;
				} else {
					JSONObject dataObject = jObject.getJSONObject("data");
					// mStatus changes only on error_code 0. On any failure it keeps its previous
					// value, which starts at -1.
					mStatus = dataObject.getInt("status");
					result = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -7; // -7json解析异常
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
