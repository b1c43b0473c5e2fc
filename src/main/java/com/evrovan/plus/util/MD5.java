package com.evrovan.plus.util;

import com.tencent.qqpinyin.util.Md5HexUtil;

import java.nio.charset.Charset;

public class MD5 {

    /** The MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for null input. */
    public static String hexdigest(String text) {
        if (text == null) {
            return null;
        }
        return Md5HexUtil.md5(text.getBytes(Charset.forName("UTF-8")), false);
    }
}
