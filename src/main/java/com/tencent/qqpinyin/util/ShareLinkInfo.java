/*
 * Parses a share link into id, url, is_local, text and pic_url fields: the segment after the first
 * "//" is split on "&" into key=value pairs, and url, text and pic_url are URL-decoded as UTF-8.
 */
package com.tencent.qqpinyin.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ShareLinkInfo {

	public String id;
	public String url;
	public String isLocal;
	public String text;
	public String picUrl;

	public void parse(String data) {

		if (data == null) {
			throw new IllegalArgumentException("data cannot be null.");
		}

		// The data must contain "//" followed by text, or fullDatas[1] throws; only the segment up
		// to any second "//" is read, a value holding a raw '=' keeps only its part before it, and
		// a repeated key keeps its last value.
		String[] fullDatas = data.split("//");

		String content = fullDatas[1];

		
		String seperator = "&";
		String[] datas = content.split(seperator);

		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0, len = datas.length; i < len; i++) {
			String[] oneData = datas[i].split("=");

			map.put(oneData[0], oneData.length > 1 ? oneData[1] : "");

		}

		id = map.get("id");

		url = decodeField(map.get("url"));

		isLocal = map.get("is_local");

		text = decodeField(map.get("text"));

		picUrl = decodeField(map.get("pic_url"));

	}

	private String decodeField(String field) {

		// Absent, empty or literal "null" values become ""; id and isLocal skip this step and stay
		// null when absent.
		if (TextUtils.isEmpty(field) || "null".equalsIgnoreCase(field)) {
			return "";
		}
		String url = "";
        try {
			url = URLDecoder.decode(field, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

}
