/*
 * Marker type: a SkinTextItem that adds no methods of its own.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinButton extends SkinTextItem
{
}
