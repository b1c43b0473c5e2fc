/*
 * A SkinComponent reporting row and column counts and a scrollable flag, with its children given
 * as ControlListData.StateItem entries.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.ctrldata.ControlListData;

import java.util.List;

public interface SkinPanel extends SkinComponent
{

    boolean isScrollable();

    int getColumnCount();

    int getRowCount();

    List<ControlListData.StateItem> getChildren();
}
