/*
 * Implements Tagged by holding the SkinComponents given at construction, exposed to subclasses.
 */
package com.tencent.qqpinyin.skinbase;

import com.tencent.qqpinyin.skin.interfaces.Tagged;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class SkinWrapper implements Tagged {
    protected SkinComponents skin;
    public SkinWrapper(SkinComponents skin) {
        this.skin = skin;
    }
}
