/*
 * Reuses every CtrlDataRect field (labels, values, hints, font bounds, padding, alignment, font
 * name) but overrides layout to build a DualGridCtrl bound to this data instead of a GridPanel.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.DualGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinButton;

/**
 * 双重网格
 *
 */
public final class CtrlDataFrame extends CtrlDataRect implements SkinButton {
    @Override
    public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
        DualGridCtrl ctrl = new DualGridCtrl(parent, host);
        ctrl.bindItem(this);
        return ctrl;
    }
}
