/*
 * An empty Marked implementation with no members of its own.
 */
package com.tencent.qqpinyin.skinbase;

import com.tencent.qqpinyin.skin.interfaces.Marked;

public class DefaultSkin implements Marked {
}
