/*
 * Marker type: a SkinPanel that adds no methods of its own.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinFrame extends SkinPanel
{
}
