package com.tencent.qqpinyin.report.sogou;

/**
 * The input scene handed to the engine when an input method is activated.
 */
public class UseData {
    public static int mScene = 0;
}
