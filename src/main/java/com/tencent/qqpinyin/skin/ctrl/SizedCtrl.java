package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Plain item that keeps only its shape, margins, paddings and bounds from the layout (order 256,
 * a panel part such as a decoration line).
 */
public class SizedCtrl extends BaseCtrl {

    public SizedCtrl(SkinComponents host) {
        super(host);
        this.align = 256;
    }
}
