/*
 * Marker type: a SkinLayer that adds no methods of its own.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinLayerOverlay extends SkinLayer
{
}
