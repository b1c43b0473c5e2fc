package com.tencent.qqpinyin.skinhost;

import com.tencent.qqpinyin.skin.interfaces.SkinProvider;

/**
 * 皮肤库缺省实现
 * 
 */
public final class SkinDefault implements SkinProvider {

}
