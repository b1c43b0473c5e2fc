/*
 * Fills the public fields from a link string: the text after the first "//" is split into
 * "&"-separated key=value pairs, and url, text and pic_url are URL-decoded.
 */
package com.tencent.qqpinyin.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public final class LinkParams {
    public String id;
    
    public String url;
    
    public String isLocal;
    
    public String text;
    
    public String picUrl;
    

    /**
     * 解析 "//" 之后以 "&" 分隔的 key=value 参数
     */
    public final void parse(final String data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }

        // Data without "//" throws ArrayIndexOutOfBoundsException here. A pair without "=" maps to
        // "", a repeated key keeps its last value, and only the part between the first and second
        // "=" is kept.
        String body = data.split("//")[1];
        
        String[] paras = body.split("&");
        HashMap<String, String> map = new HashMap<String, String> ();
        for (String para : paras) {
            String[] kv = para.split("=");
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        id = map.get("id");
        // A missing key leaves id or isLocal null, but a missing decoded field becomes "".
        url = urlDecode(map.get("url"));
        isLocal = map.get("is_local");
        text = urlDecode(map.get("text"));
        picUrl = urlDecode(map.get("pic_url"));

    }
    
    /**
     * 简单判断
     */
    private static String urlDecode(String url) {
    	String uri = "";
    	// Null, empty or "null" in any case gives "". URLDecoder also turns '+' into a space, so
    	// "a%2Fb+c" becomes "a/b c".
    	if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
    		try {
    			uri = URLDecoder.decode(url, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
        return uri;
    }
    
}
