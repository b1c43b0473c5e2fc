/*
 * Exposes a single BaseCtrl through getHandler.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface SkinLayout {
    BaseCtrl getHandler();
}
