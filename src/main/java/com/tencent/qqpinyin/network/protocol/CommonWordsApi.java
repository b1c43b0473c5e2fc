/*
 * Builds the URLs and POST bodies for the common-words sync service and parses its replies. The
 * URL and body builders take the current user's SGID, using an empty value when no user is logged
 * in. They return null when the object was built with a null context. Replies are split on NUL
 * characters: the first field is a status, and the second holds the payload. The three parsers
 * differ only in how they read that payload and in what they return on failure.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;

import java.net.URLEncoder;

public class CommonWordsApi {
	// 云同步的URL名称
	public final String versionKey = "V";
	private final String sgidKey = "SGID";
	private final String uinKey = "UIN";
	private final String xmlKey = "XML";
	private final String retKey = "ret";
	private final String verKey = "ver";
	private final String xmlFieldKey = "xml";

	private final String charset = "UTF-8";

	private Context context = null;
	public final String baseUrl = "https://config.android.ime.example/commonwords/";
	public final String getcwordsPath = "getcwords";
	public final String uploadCwordsPath = "upload_cwords";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文，不可为空
	 */
	public CommonWordsApi(Context context) {
		this.context = context;
	}

	/**
	 * 构建通用接口的基地址
	 * @param path 通用接口路径
	 * @return 通用接口的基地址
	 */
	public String buildCommonWordsUrl(String path) {
		if (context == null) {
			return null;
		}
		try {
			// For example, path "getcwords" yields baseUrl + "getcwords?SGID=<sgid>", the same
			// string that getCwordsUrl builds.
			StringBuilder builder = new StringBuilder(baseUrl + path);
			User user = UserManager.getInstance().getCurrentUser();
			String sgid = user == null ? "" : user.getSgid();
			builder.append("?" + sgidKey + "=" + sgid);
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 构建通用接口的数据包体。
	 * @param csds 需要同步的数据
	 * @return 包体内容的字节数组
	 */
	public byte[] buildUploadBody(String csds) {
		// 构造POST传递值
		if (context == null) {
			return null;
		}
		String sgid = "";
		try {
			User user = UserManager.getInstance().getCurrentUser();
			sgid = user == null ? "" : user.getSgid();
			StringBuilder sgidbuilder = new StringBuilder(sgidKey);
			// The body becomes "SGID=<sgid>&XML=<csds>". Only the XML value is URL-encoded, as
			// UTF-8.
			sgidbuilder.append("=" + sgid + "&");
			String sgidParam = sgidbuilder.toString();

			StringBuilder xmlbuilder = new StringBuilder(xmlKey);
			String cwordParam = xmlbuilder.append(
					"=" + URLEncoder.encode(csds, charset)).toString();
			String result = sgidParam + cwordParam;
			return result.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获取返回结果的内容
	 * @param content 返回结果字符串
	 * @return 返回内容，失败时为null
	 */
	public String parseStringResponse(String content) {
		
		String retContent = "";
		
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		
		try {
			// For example, "0\0hello" returns "hello". A nonzero or non-numeric status returns
			// null. A reply with no second field also returns null, because the array index
			// exception is caught.
			String[] retStrs = content.split("\0");
			
			if (Integer.valueOf(retStrs[0]) != 0) {
				return null;
			}
			retContent = retStrs[1];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return retContent;
	}
	
	/**
	 * 获取返回结果的状态码
	 * @param content 返回结果字符串
	 * @return 错误码，负数表示同步失败
	 */
	public long parseLongResponse(String content) {
		
		// -101 is returned for empty input, an unparseable reply, or any nonzero status except 4,
		// which maps to -104.
		long retCode = -101;
		
		if (content == null || content.trim().length() == 0) {
			return retCode;
		}
		
		try {
			String[] retStrs = content.split("\0");
			
			if (Integer.valueOf(retStrs[0]) != 0) {
				if (Integer.valueOf(retStrs[0]) == 4) {
					retCode = -104;
				}
				
				return retCode;
			}
			
			// For example, "0\042" returns 42. A payload that is not a number falls into the catch
			// block and returns -101.
			retCode = Long.valueOf(retStrs[1]);
		} catch (Exception e) {
			e.printStackTrace();
			return retCode;
		}
		
		return retCode;
	}
	
	/**
	 * 获取服务器返回的版本号
	 * @param content 返回结果字符串
	 * @return 返回结果，负数表示同步失败
	 */
	public long parseVersionResponse(String content) {
		
		long ver = -101;
		
		if (content == null || content.trim().length() == 0) {
			return ver;
		}
		
		try {
			String[] retStrs = content.split("\0");
			
			if (Integer.valueOf(retStrs[0]) != 0) {
				if (Integer.valueOf(retStrs[0]) == 4) {
					ver = -104;
				}
				
				return ver;
			}
			
			// Only the first line of the payload is read as the version. For example, "0\07\nrest"
			// gives 7.
			ver = Long.valueOf(retStrs[1].split("\n")[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return ver;
		}
		
		return ver;
	}

	/**
	 * 构建获取常用词链接地址
	 * @return url地址
	 */
	public String getCwordsUrl() {
		if (context == null) {
			return null;
		}
		try {
			User user = UserManager.getInstance().getCurrentUser();
			String sgid = user == null ? "" : user.getSgid();
			String getCWords = "?" + sgidKey + "=" + sgid;
			return baseUrl + getcwordsPath + getCWords;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 构建获取推送词链接地址
	 * @return url地址
	 */
	public String getPushWordsUrl() {
		if (context == null) {
			return null;
		}
		try {
			// Unlike getCwordsUrl, no SGID query is appended to this URL.
			return baseUrl + "getpushwords";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
