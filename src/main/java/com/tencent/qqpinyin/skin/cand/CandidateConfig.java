/*
 * Holds static tables that turn short configuration names into integer codes for candidate bars,
 * plus a table from numeric keys to compound skin-name strings. lookupName builds a
 * type_layout_style key and returns the matching name in lower case. parseKey reads such a name
 * back into a CandidateKey that carries the layout and style codes. All tables are filled once in
 * the static initializer, before any method can run. They are public, so a change made through
 * them is seen by every caller.
 */
package com.tencent.qqpinyin.skin.cand;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CandidateConfig {
    /**
     * Maps input-type names to numeric type codes. Two names share 1002, so the map cannot be
     * reversed.
     */
    public static Map<String, Integer> typeCodes = new HashMap<>();
    /**
     * Flag names map to distinct powers of two (1, 2, 4, 8, 16), so several can be ORed into one
     * int without overlapping.
     */
    public static Map<String, Integer> flagCodes = new HashMap<>();
    /**
     * Layout letters map to single high bits: "p" is 65536 (bit 16) and "l" is 131072 (bit 17).
     * This leaves the low bits free for flagCodes values.
     */
    public static Map<String, Integer> layoutCodes = new HashMap<>();
    /**
     * Style names are all lower case. parseKey lowercases its input, so mixed-case names such as
     * singleCand1 still match.
     */
    public static Map<String, Integer> styleCodes = new HashMap<>();
    private static List<Integer> pendingIds = new ArrayList<>();
    private static List<Integer> pendingFlags = new ArrayList<>();
    /**
     * Keys are "type_layout_style" strings. Values have four underscore-separated fields (flags,
     * layout letter, type names, style name) that parseKey can split. Several values differ only
     * in letter case, which lookupName removes.
     */
    public static Map<String, String> skinNames;

    static {
        typeCodes.put("pinyin", 2);
        typeCodes.put("stroke", 5);
        typeCodes.put("english", 14);
        typeCodes.put("wubi", 4);
        typeCodes.put("shuangpin", 31);
        typeCodes.put("handwrite", 30);
        typeCodes.put("lower", 10);
        typeCodes.put("url", 26);
        typeCodes.put("utility", 29);
        typeCodes.put("digit", 12);
        typeCodes.put("password", 1002);
        typeCodes.put("simplePassword", 1002);
        typeCodes.put("voice", 32);
        typeCodes.put("fullhandwrite", 34);
        layoutCodes.put("l", 131072);
        layoutCodes.put("p", 65536);
        flagCodes.put("q", 2);
        flagCodes.put("d", 1);
        flagCodes.put("hq", 8);
        flagCodes.put("hd", 4);
        flagCodes.put("none", 16);
        styleCodes.put("singlecand1", 0);
        styleCodes.put("singlecand2", 1);
        styleCodes.put("multicand1", 4);
        styleCodes.put("multicand2", 5);
        styleCodes.put("singlecand4", 3);
        // The middle number of each key equals a layout code plus one flag code. For example,
        // 65538 = 65536 ("p") + 2 ("q"), and 131088 = 131072 ("l") + 16 ("none").
        skinNames = new HashMap<>();
        skinNames.put("29_65552_0", "q_p_english_singlecand1");
        skinNames.put("30_65552_0", "q_p_english_singlecand1");
        skinNames.put("34_65552_0", "q_p_english_singlecand1");
        skinNames.put("32_65552_0", "q_p_english_singlecand1");
        skinNames.put("4_65538_0", "q_p_english_singlecand1");
        skinNames.put("1003_65538_0", "q_p_english_singlecand1");
        skinNames.put("12_65537_0", "q_p_english_singlecand1");
        skinNames.put("5_65537_0", "q_p_english_singlecand1");
        skinNames.put("2_65537_0", "q_p_english_singlecand1");
        skinNames.put("2_65538_0", "q_p_english_singlecand1");
        skinNames.put("31_65538_0", "q_p_english_singlecand1");
        skinNames.put("26_65538_0", "q_p_english_singlecand1");
        skinNames.put("14_65538_0", "q_p_english_singlecand1");
        skinNames.put("14_65537_0", "q_p_english_singlecand1");
        skinNames.put("1003_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("32_131088_0", "q|hq_l_english_singleCand1");
        skinNames.put("30_131088_0", "q|hq_l_english_singleCand1");
        skinNames.put("34_131088_0", "q|hq_l_english_singleCand1");
        skinNames.put("29_131088_0", "q|hq_l_english_singleCand1");
        skinNames.put("31_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("26_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("4_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("2_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("12_131073_0", "q|hq_l_english_singleCand1");
        skinNames.put("2_131073_0", "q|hq_l_english_singleCand1");
        skinNames.put("5_131073_0", "q|hq_l_english_singleCand1");
        skinNames.put("14_131074_0", "q|hq_l_english_singleCand1");
        skinNames.put("14_131073_0", "q|hq_l_english_singleCand1");
        skinNames.put("2_131080_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("4_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        skinNames.put("26_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("14_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("14_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("1003_131080_4", "all_l_all_multicand1");
        skinNames.put("2_131080_4", "all_l_all|mixinput_multicand1");
        skinNames.put("31_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("5_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("5_65537_1", "d_p_pinyin|stroke_singlecand2");
        skinNames.put("2_65537_1", "d_p_pinyin|stroke_singlecand2");
        skinNames.put("14_65537_1", "d_p_pinyin|stroke_singlecand2");
        skinNames.put("2_131073_1", "d_l_pinyin|stroke_singlecand2");
        skinNames.put("14_131073_1", "d_l_pinyin|stroke_singlecand2");
        skinNames.put("5_131073_1", "d_l_pinyin|stroke_singlecand2");
        skinNames.put("14_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("26_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("31_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("1003_65538_4", "all_p_all_multicand1");
        skinNames.put("31_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("31_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("1003_131074_4", "all_l_all_multicand1");
        skinNames.put("4_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("2_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("5_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("14_65537_4", "all_p_all_multiCand1");
        skinNames.put("14_131073_4", "all_l_all_multiCand1");
        skinNames.put("4_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        skinNames.put("2_131074_4", "all_l_all|mixinput_multicand1");
        skinNames.put("12_65537_4", "all_p_all_multicand1");
        skinNames.put("26_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("5_65537_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("2_65537_4", "all_p_all|mixinput_multicand1");
        skinNames.put("26_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("12_131073_4", "all_l_all_multicand1");
        skinNames.put("2_131073_4", "all_l_all|mixinput_multicand1");
        skinNames.put("5_131073_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        skinNames.put("14_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("2_65538_4", "all_p_all|mixinput_multicand1");
        skinNames.put("4_65538_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        skinNames.put("29_65552_4", "all_p_all_multicand1");
        skinNames.put("30_65552_4", "q|d|none_p_handwrite_multiCand1");
        skinNames.put("34_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        skinNames.put("32_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        skinNames.put("2_131074_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("14_65537_5", "d|q_p_pinyin|stroke|shuangpin_multicand2");
        skinNames.put("2_65537_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("2_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("14_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin_multicand2");
        skinNames.put("2_65538_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("1003_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("10_131080_0", "q|hq_l_english_singleCand1");
        skinNames.put("32_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        skinNames.put("30_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        skinNames.put("34_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        skinNames.put("29_131088_4", "all_l_all_multicand1");
        skinNames.put("1003_65544_4", "all_p_all_multicand1");
        skinNames.put("2_65544_4", "all_p_all|mixinput_multicand1");
        skinNames.put("31_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("5_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("2_65544_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        skinNames.put("4_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("26_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("14_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        skinNames.put("14_65544_0", "q_p_english_singleCand1");
        skinNames.put("26_65544_0", "q_p_english_singleCand1");
        skinNames.put("31_65544_0", "q_p_english_singleCand1");
        skinNames.put("4_65544_0", "q_p_english_singleCand1");
        skinNames.put("2_65544_0", "q_p_english_singleCand1");
        skinNames.put("5_65544_0", "q_p_english_singleCand1");
        skinNames.put("1003_65544_0", "q_p_english_singleCand1");
        skinNames.put("10_65544_0", "q_p_english_singleCand1");
    }

    /**
     * Reads a name of the form flags_layout_types_style and returns a key with layout and style
     * filled from layoutCodes and styleCodes; category stays 0. The flags and types fields are not
     * checked. Returns null for null input, input of three characters or fewer, a field count
     * other than four, or an unknown layout letter or style.
     */
    public static CandidateKey parseKey(String name) {
        if ((name == null) || (name.length() <= 3)) {
            return null;
        }
        // Lowercasing first lets "multiCand1" match the "multicand1" entry. Example:
        // "q|hq_l_english_singleCand1" splits into "q|hq", "l", "english" and "singlecand1",
        // giving layout 131072 and style 0.
        String[] parts = name.toLowerCase().split("_");
        if (parts.length != 4) {
            return null;
        }
        // Both lookups are checked before the assignments below, because unboxing a null Integer
        // there would throw.
        if ((layoutCodes.get(parts[1]) == null) || (styleCodes.get(parts[3]) == null)) {
            return null;
        }
        CandidateKey key = new CandidateKey();
        key.layout = layoutCodes.get(parts[1]);
        key.style = styleCodes.get(parts[3]);
        return key;
    }

    /**
     * The argument order (type, style, layout) differs from the key order type_layout_style.
     * Example: lookupName(2, 5, 131080) reads "2_131080_5" and returns
     * "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2". An absent key returns the empty
     * string, never null.
     */
    public static String lookupName(int type, int style, int layout) {
        String name = skinNames.get(type + "_" + layout + "_" + style);
        return TextUtils.isEmpty(name) ? "" : name.toLowerCase();
    }

    /**
     * Value key for a candidate configuration. Equality and hashing cover all three fields, so it
     * works as a map key.
     */
    public static final class CandidateKey {
        public int category;
        public int layout;
        public int style;

        @Override
        public final int hashCode() {
            int prime = 31;
            int result = 1;
            // Fields are folded in the order style, layout, category with multiplier 31. equals
            // compares the same three fields, which keeps the two consistent.
            result = prime * result + style;
            result = prime * result + layout;
            result = prime * result + category;
            return result;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) return true;
            if (other == null) return false;
            if (getClass() != other.getClass()) return false;
            CandidateKey that = (CandidateKey) other;
            if (style != that.style) return false;
            if (layout != that.layout) return false;
            if (category != that.category) return false;
            return true;
        }

        @Override
        public final String toString() {
            // Prints category_layout_style, the same format as the skinNames keys when category
            // holds a type code.
            return category + "_" + layout + "_" + style;
        }
    }
}
