/*
 * A SkinComponent with a z-order; layoutItems returns IQSCtrl controls for a host and a root
 * control.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.List;

public interface SkinLayer extends SkinComponent
{
    int getZOrder();

    List<IQSCtrl> layoutItems(SkinHost host, IQSCtrl root);
}
