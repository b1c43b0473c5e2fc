/*
 * Builds request URLs and upload bodies for the common-words service and parses its text
 * responses. The builders return null when the client was given a null Context. All of them except
 * the push URL add the signed-in user's SGID from SettingsManager, using an empty SGID when there
 * is no user. Responses are read as a status number, a NUL character, then a payload. The static
 * parsers return the payload as XML text or a long when the status is 0, and otherwise return null
 * or a negative value.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.net.URLEncoder;

public final class CommonWordsClient {
	private final String charset = "UTF-8";
	public final String baseUrl = "https://config.example/commonwords/";
	public final String getWordsPath = "getcwords";
	public final String uploadPath = "upload_cwords";
	//参数
	public final String versionParam = "V";
	private final String sgidParam    = "SGID";
	private final String uinParam     = "UIN";
	private final String xmlParam     = "XML";
	//返回数据字段
	private final String retParam     = "ret";
	private final String verParam     = "ver";
	private final String xmlFileParam = "xml";
	
	//成员变量
	private Context context = null;
	
	public CommonWordsClient(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * fileName is appended to the base URL unencoded, then "?SGID=" and the SGID. For example,
	 * "a.xml" gives base + "a.xml?SGID=" + sgid. Any exception gives null.
	 */
	public final String getCommonWordsUrl(String fileName) {
		String strUrl = null;
		if (context != null) {
			try {
				User user = SettingsManager.getInstance().getUserInfo();
				
				StringBuilder url = new StringBuilder();
				String sgid = user == null ? "" : user.getSgid();
				url.append(baseUrl + fileName);
				url.append("?" + sgidParam + "=" + sgid);
				
				strUrl = url.toString();
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		return strUrl;
	}
	
	/**
	 * Same as getCommonWordsUrl, but the fixed getcwords path replaces the file name.
	 */
	public final String getWordsQueryUrl() { // GetCwords接口url
		String strUrl = null;
		if (context != null) {
			try {
				User user = SettingsManager.getInstance().getUserInfo();
				
				StringBuilder url = new StringBuilder();
				String sgid = user == null ? "" : user.getSgid();
				url.append("?" + sgidParam + "=" + sgid);
				strUrl = baseUrl + getWordsPath + url.toString();
				
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		return strUrl;
	}
	
	public final String getPushWordsUrl() { // GetPushCwords接口 url
		String strUrl = null;
		if (context != null) {
			strUrl = baseUrl + "getpushwords";
		}
		return strUrl;
	}
	
	/**
	 * Produces the form body "SGID=<sgid>&XML=<xml>". Only the XML is URL-encoded as UTF-8, while
	 * the final getBytes uses the platform default charset. Any exception gives null.
	 */
	public final byte[]  buildUploadBody(String xmlContent) {
		byte[] strUpload = null;
		if (context != null) {
			try {
				User user = SettingsManager.getInstance().getUserInfo();
				
				StringBuilder upload = new StringBuilder();
				String sgid = user == null ? "" : user.getSgid();
				upload.append(sgidParam + "=" + sgid + "&");
				upload.append(xmlParam + "=" + URLEncoder.encode(xmlContent, charset));
				
				strUpload = upload.toString().getBytes();
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		return strUpload;
	}
	

	/**
	 * Status 0 returns the first line of the text after the NUL as a long, and status 4 returns
	 * -104. Any other status, blank input or parse failure returns -101. For example, "0\0" +
	 * "42\nrest" gives 42.
	 */
	public static long  parseFirstLineLong(String  strResp) {
		long value = -101;
		if (strResp != null && strResp.trim().length() != 0) {
			try {
				String[] params = strResp.split("\0");
				if (Integer.valueOf(params[0]) == 0) {
					String[] strs = params[1].split("\n");
					value = Long.valueOf(strs[0]);
				} else  if (Integer.valueOf(params[0]) == 4) {
					value = -104;
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * With input "0\0", split drops the trailing empty part, so split[1] throws and null is
	 * returned.
	 */
	public static String parseWordsResult(String strResp) {
		String xml = null;
		if (strResp != null && strResp.trim().length() != 0) {
			try {
				String[] split = strResp.split("\0");
				if (Integer.valueOf(split[0]) == 0) {
					xml = split[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return xml;
	}
	
	/**
	 * Unlike parseFirstLineLong, the whole payload must parse as a long. So "0\0" + "42\n" throws
	 * in Long.valueOf and gives -101.
	 */
	public static long  parseLongResult(String  strResp) {
		long value = -101;
		if (strResp != null && strResp.trim().length() != 0) {
			try {
				String[] params = strResp.split("\0");
				if (Integer.valueOf(params[0]) == 0) {
					value = Long.valueOf(params[1]);
				} else  if (Integer.valueOf(params[0]) == 4) {
					value = -104;
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		return value;
	}
	
}
