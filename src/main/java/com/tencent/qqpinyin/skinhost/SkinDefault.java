package com.tencent.qqpinyin.skinhost;

import com.tencent.qqpinyin.skin.interfaces.Marked;

/**
 * 皮肤库缺省实现
 * 
 */
public final class SkinDefault implements Marked {

}
