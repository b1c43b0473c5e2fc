package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.input.Match;

public interface SkinFontProvider {
    /**
     * Resolves a skin font Match from the focused input string.
     */
    Match getSkinFont(String focusedInput);
}
