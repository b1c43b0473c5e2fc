/*
 * Marker type: a SkinComponent that adds no methods of its own.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinSpec extends SkinComponent
{

}
