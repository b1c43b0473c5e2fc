/*
 * Adds no members to LayerNode and only gives control layers a separate type.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface ControlLayer extends LayerNode {
}
