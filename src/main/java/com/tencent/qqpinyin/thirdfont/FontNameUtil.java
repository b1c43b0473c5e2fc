/*
 * Pairs each built-in font's ASCII key with its Chinese display name; every key constant has a
 * counterpart ending in NAME.
 */
package com.tencent.qqpinyin.thirdfont;

public class FontNameUtil {
    public final static String XIAOLISHU = "xiaolishu";
    public final static String YOUYUAN = "youyuan";
    public final static String YAYA = "yaya";
    public final static String KAI = "kai";

    public final static String XIAOLISHUNAME = "小隶书";
    public final static String YOUYUANNAME = "优圆";
    public final static String YAYANAME = "丫丫体";
    public final static String KAINAME = "楷体";
}
