package com.tencent.qqpinyin.skin.impl;

/**
 * 皮肤信息基类
 *
 */
public class SkinBase {

}
