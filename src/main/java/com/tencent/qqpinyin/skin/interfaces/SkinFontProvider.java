/*
 * Maps a focused-input string to a KeyTable.Match value.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.input.KeyTable;

public interface SkinFontProvider {
    KeyTable.Match getSkinFont(String focusedInput);
}
