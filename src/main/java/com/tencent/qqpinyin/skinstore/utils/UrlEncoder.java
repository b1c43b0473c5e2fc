package com.tencent.qqpinyin.skinstore.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes values that are passed on in router extras and URLs.
 */
public class UrlEncoder {

    /**
     * UTF-8 form encoding of value; null or empty gives "".
     */
    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
