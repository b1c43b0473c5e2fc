/*
 * Adds nothing to SkinNode and only marks such nodes with their own type.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface Marker extends SkinNode {
}
