/*
 * Base of the grid components: layout returns an IQSCtrl given a parent control and a SkinHost,
 * and each component also reports a color, text and name.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public interface SkinComponent
{
    IQSCtrl layout(IQSCtrl parent, SkinHost host);

    FloatRect getColor();

    String getText();

    String getName();
}
