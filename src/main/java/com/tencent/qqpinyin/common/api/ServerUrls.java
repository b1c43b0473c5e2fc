/*
 * Returns fixed base addresses, one for API requests and one for web pages, with no environment
 * switch.
 */
package com.tencent.qqpinyin.common.api;

public class ServerUrls {

    /**
     * 正式接口地址
     */
    public static String getApiUrl() {

        return "https://api.ime.example";
    }


    /**
     * 正式跳转到WEB地址
     */
    public static String getWebUrl() {
        return "https://ime.example";
    }

}
