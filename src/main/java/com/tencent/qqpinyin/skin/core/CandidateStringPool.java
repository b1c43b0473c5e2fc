/*
 * Stores candidate strings in several lists and hands out integer handles that encode both the
 * list and the position. Each list has a fixed base added to the position: 0 for plain candidates,
 * then 30000, 60000, 70000, 80000, 90000, 100000 and 110000. getIntValue appends a string and
 * returns its handle, getStringValue decodes a handle back, and removeValue or clearValues empties
 * lists. One plain-candidate slot holding a special glyph is remembered, so hasKey can rewrite it
 * later.
 */
package com.tencent.qqpinyin.skin.core;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;

import java.util.ArrayList;
import java.util.List;

public final class CandidateStringPool implements KeyMapper {
    private List<String> phrases;
    private List<String> symbols;
    private List<String> emoji;
    private List<String> englishWords;
    private List<String> pinyinCodes;
    private List<String> quickCodes;
    private List<String> candidates;
    private List<Integer> candidateFlags;
    private Token token;
    private List<String> userWords;
    private List<Integer> userFlags;
    /**
     * Position in candidates of the last stored special glyph. It is -1 when none has been stored
     * since construction or clearValues.
     */
    private int singleCandIndex;

    public CandidateStringPool() {
        phrases = new ArrayList<>();
        symbols = new ArrayList<>();
        emoji = new ArrayList<>();
        englishWords = new ArrayList<>(2);
        pinyinCodes = new ArrayList<>();
        quickCodes = new ArrayList<>();
        candidates = new ArrayList<>();
        candidateFlags = new ArrayList<>();
        token = new Token();
        userWords = new ArrayList<>();
        userFlags = new ArrayList<>();
        singleCandIndex = -1;
    }

    /**
     * 获取KEY的Index，如果为新增key，则进行新增
     *
     * @param key Key字符串
     * @return index or -1
     */
    @Override
    public final int indexOfKey(String key) {
        // Plain candidates are deduplicated: an equal stored string returns its existing index. A
        // null or empty key gives -1 and stores nothing.
        if (!TextUtils.isEmpty(key)) {
            int size = candidates.size();
            for (int i = 0; i < size; i++) {
                if (candidates.get(i).equals(key)) return i;
            }

            // Remember where the special key is stored; swap in its alternate glyph when the setting is off
            if (key.length() == 1 && key.charAt(0) == '\ue00d') {
                singleCandIndex = candidates.size();
                if (!SettingsManager.getInstance().isLongPress()) key = "\ue012";
            }

            candidates.add(key);
            return candidates.size() - 1;
        }
        return -1;
    }

    @Override
    public final String getStringValue(int index) {
        String result = null;
        if (index >= 0) {
            // Bases are tested from the highest down, so a handle lands in the first range it
            // reaches. Example: 60003 is below 70000 but at least 60000, so it reads phrases[3]. A
            // position beyond its list, or a negative handle, returns null. A handle decodes back
            // to its list only while that list stays shorter than the gap to the next base.
            if (index >= 110000) {
                int i = index - 110000;
                if (i < englishWords.size()) result = englishWords.get(i);
            } else if (index >= 100000) {
                int i = index - 100000;
                if (i < pinyinCodes.size()) result = pinyinCodes.get(i);
            } else if (index >= 90000) {
                int i = index - 90000;
                if (i < quickCodes.size()) result = quickCodes.get(i);
            } else if (index >= 80000) {
                int i = index - 80000;
                if (i < emoji.size()) result = emoji.get(i);
            } else if (index >= 70000) {
                int i = index - 70000;
                if (i < symbols.size()) result = symbols.get(i);
            } else if (index >= 60000) {
                int i = index - 60000;
                if (i < phrases.size()) result = phrases.get(i);
            } else if (index >= 30000) {
                int i = index - 30000;
                if (i < userWords.size()) result = userWords.get(i);
            } else if (index < candidates.size()) {
                result = candidates.get(index);
            }
        }
        return result;
    }

    @Override
    public final int getIntValue(String string, int valueType) {
        int result = -1;
        // Only type 1 deduplicates, through indexOfKey. Types 2 to 7 and 110000 always append, so
        // the same string added twice gets two handles. Any other type returns -1 and stores
        // nothing.
        switch (valueType) {
            case 1:
                result = indexOfKey(string);
                break;
            case 2:
                result = 60000 + appendTo(phrases, string);
                break;
            case 3:
                result = 70000 + appendTo(symbols, string);
                break;
            case 4:
                result = 30000 + appendTo(userWords, string);
                break;
            case 5:
                result = 80000 + appendTo(emoji, string);
                break;
            case 6:
                result = 90000 + appendTo(quickCodes, string);
                break;
            case 7:
                result = 100000 + appendTo(pinyinCodes, string);
                break;
            case 110000:
                result = 110000 + appendTo(englishWords, string);
                break;
        }
        return result;
    }

    private static int appendTo(List<String> list, String value) {
        list.add(value);
        return list.size() - 1;
    }

    @Override
    public final void removeValue(int valueType) {
        switch (valueType) {
            case 2:
                phrases.clear();
                return;
            case 3:
                symbols.clear();
                return;
            case 4:
                userWords.clear();
                return;
            case 5:
                emoji.clear();
                return;
            case 6:
                quickCodes.clear();
                return;
            case 7:
                pinyinCodes.clear();
                return;
        }
    }

    @Override
    public final void clearValues() {
        if (phrases != null) phrases.clear();
        if (symbols != null) symbols.clear();
        if (quickCodes != null) quickCodes.clear();
        if (emoji != null) emoji.clear();
        if (pinyinCodes != null) pinyinCodes.clear();
        if (candidates != null) candidates.clear();
        // Forgetting the slot makes hasKey return false until indexOfKey stores the glyph again.
        singleCandIndex = -1;
        if (candidateFlags != null) candidateFlags.clear();
        token = null;
        if (userWords != null) userWords.clear();
        if (userFlags != null) userFlags.clear();
    }

    @Override
    public final boolean hasKey(String key) {
        // Returns false when no slot is remembered or the slot lies past the end of candidates.
        // Otherwise it returns true. If the slot holds a different string, that string is
        // overwritten with key, so getStringValue then returns key for that index.
        if (singleCandIndex < 0 || singleCandIndex >= candidates.size()) return false;
        if (candidates.get(singleCandIndex).equals(key)) return true;
        if (singleCandIndex != -1) {
            candidates.set(singleCandIndex, key);
            return true;
        }
        return false;
    }

    public final class Token {
    }
}
