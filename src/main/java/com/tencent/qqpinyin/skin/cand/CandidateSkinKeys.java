/*
 * Maps candidate-bar settings to skin name strings, and parses such names back into partial keys.
 * The settings are an input type id, a screen or state flag value and a candidate style id. A
 * static initializer fills the name-to-id tables and two string-keyed skin tables once, at class
 * load. getSkinName builds a lookup key with buildKey, tries primarySkinKeys only when
 * KeyboardUtils.isLandscapeMode agrees, and then falls back to fallbackSkinKeys. parseKey works
 * the other way: it splits an underscore-separated skin name and resolves its second and fourth
 * parts through screenFlags and candStyles into a CandKey, whose field-by-field equality lets it
 * act as a map key.
 */
package com.tencent.qqpinyin.skin.cand;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.loader.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and the maps are public and mutable, so any caller that puts into them
 * changes lookups for the whole process; nothing here synchronizes access.
 */
public class CandidateSkinKeys {
	/**
	 * Two names share id 1002, so a reverse lookup by id cannot tell password from simplePassword.
	 */
	public static Map<String, Integer> inputTypeIds;
	public static Map<String, Integer> stateFlags;
	/**
	 * Only l and p are defined; parseKey rejects any name whose second underscore part, after
	 * lowercasing, is not one of these two.
	 */
	public static Map<String, Integer> screenFlags;
	/**
	 * singlecand2 and singlecand2s both map to 1, so parsing cannot tell the s variant apart; keys
	 * here are lowercase because parseKey lowercases its input before looking them up.
	 */
	public static Map<String, Integer> candStyles;
	/**
	 * Read before fallbackSkinKeys, and only when KeyboardUtils.isLandscapeMode is true for the
	 * request. Each of its five keys also appears in fallbackSkinKeys with a value lacking the
	 * digit entry, so which table answers decides whether digit is in the returned name.
	 */
	public static Map<String, String> primarySkinKeys;
	/**
	 * Used when the primary lookup is skipped or finds nothing. Values mix multiCand1/multicand1
	 * and singleCand1/singlecand1 spellings, which getSkinName and parseKey both even out by
	 * lowercasing.
	 */
	public static Map<String, String> fallbackSkinKeys;
	private static List<Integer> candidateIdList = new ArrayList<Integer>();
	private static List<Integer> candidateIdBuffer = new ArrayList<Integer>();

    static {
        // Runs once when the class loads, so every table is filled before getSkinName or parseKey
        // can read it.
        inputTypeIds = new HashMap<String, Integer>();
    	inputTypeIds.put("pinyin", 2);
    	inputTypeIds.put("stroke", 5);
    	inputTypeIds.put("english", 14);
    	inputTypeIds.put("wubi", 4);
    	inputTypeIds.put("shuangpin", 31);
    	inputTypeIds.put("handwrite", 30);
    	inputTypeIds.put("lower", 10);
    	inputTypeIds.put("url", 26);
    	inputTypeIds.put("utility", 29);
    	inputTypeIds.put("digit", 12);
    	inputTypeIds.put("password", 1002);
    	inputTypeIds.put("simplePassword", 1002);
    	inputTypeIds.put("voice", 32);
    	inputTypeIds.put("fullhandwrite", 34);
        
        screenFlags = new HashMap<String, Integer>();
    	screenFlags.put("l", 131072);
    	screenFlags.put("p", 65536);
        
        stateFlags = new HashMap<String, Integer>();
    	stateFlags.put("q", 2);
    	stateFlags.put("d", 1);
    	stateFlags.put("hq", 8);
    	stateFlags.put("hd", 4);
    	stateFlags.put("none", 16);
        
        candStyles = new HashMap<String, Integer>();
        candStyles.put("singlecand1", 0);
        candStyles.put("singlecand2", 1);
        candStyles.put("multicand1", 4);
        candStyles.put("multicand2", 5);
        candStyles.put("singlecand4", 3);
        candStyles.put("singlecand2s", 1);

        fallbackSkinKeys = new HashMap<String, String>();
        primarySkinKeys = new HashMap<String, String>();

        // Keys are built as inputType_flags_candStyle, optionally followed by "_s"
    	primarySkinKeys.put("2_65538_4", "all_p_all|mixinput|digit_multicand1");
    	primarySkinKeys.put("2_65538_5", "d|q_p_pinyin|stroke|shuangpin|mixinput|digit_multicand2");
    	primarySkinKeys.put("14_65538_4", "q|d|none_p_wubi|handwrite|voice|digit_multiCand1");
    	primarySkinKeys.put("31_65538_4", "q|d|none_p_wubi|handwrite|voice|digit_multiCand1");
    	primarySkinKeys.put("4_65538_4", "q|d|none_p_wubi|handwrite|voice|digit_multiCand1");

    	// Many keys here differ only in their first field and share one value, so several input
    	// types resolve to the same skin name.
    	fallbackSkinKeys.put("29_65552_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("30_65552_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("34_65552_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("32_65552_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("4_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("1003_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("12_65537_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("5_65537_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("2_65537_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("2_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("31_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("26_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("14_65538_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("14_65537_0", "q_p_english_singlecand1");
    	fallbackSkinKeys.put("1003_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("32_131088_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("30_131088_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("34_131088_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("29_131088_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("31_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("26_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("4_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("2_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("12_131073_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("2_131073_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("5_131073_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("14_131074_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("14_131073_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("2_131080_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("4_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("26_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("14_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("14_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("1003_131080_4", "all_l_all_multicand1");
    	fallbackSkinKeys.put("2_131080_4", "all_l_all|mixinput_multicand1");
    	fallbackSkinKeys.put("31_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("5_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("5_65537_1", "d_p_pinyin|stroke_singlecand2");
    	fallbackSkinKeys.put("2_65537_1", "d_p_pinyin|stroke_singlecand2");
    	fallbackSkinKeys.put("14_65537_1", "d_p_pinyin|stroke_singlecand2");
    	fallbackSkinKeys.put("2_131073_1", "d_l_pinyin|stroke_singlecand2");
    	fallbackSkinKeys.put("14_131073_1", "d_l_pinyin|stroke_singlecand2");
    	fallbackSkinKeys.put("5_131073_1", "d_l_pinyin|stroke_singlecand2");
    	// The _s keys are the form buildKey produces when KeyboardUtils.needsCandidate is true;
    	// they resolve to singlecand2s names, which parseKey turns into style 1, the same as their
    	// unsuffixed twins.
    	fallbackSkinKeys.put("5_65537_1_s", "d_p_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("2_65537_1_s", "d_p_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("14_65537_1_s", "d_p_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("2_131073_1_s", "d_l_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("14_131073_1_s", "d_l_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("5_131073_1_s", "d_l_pinyin|stroke_singlecand2s");
    	fallbackSkinKeys.put("14_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("26_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("31_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("1003_65538_4", "all_p_all_multicand1");
    	fallbackSkinKeys.put("31_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("31_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("1003_131074_4", "all_l_all_multicand1");
    	fallbackSkinKeys.put("4_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("2_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("5_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("14_65537_4", "all_p_all_multiCand1");
    	fallbackSkinKeys.put("14_131073_4", "all_l_all_multiCand1");
    	fallbackSkinKeys.put("4_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("2_131074_4", "all_l_all|mixinput_multicand1");
    	fallbackSkinKeys.put("12_65537_4", "all_p_all_multicand1");
    	fallbackSkinKeys.put("26_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("5_65537_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("2_65537_4", "all_p_all|mixinput_multicand1");
    	fallbackSkinKeys.put("26_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("12_131073_4", "all_l_all_multicand1");
    	fallbackSkinKeys.put("2_131073_4", "all_l_all|mixinput_multicand1");
    	fallbackSkinKeys.put("5_131073_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("14_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("2_65538_4", "all_p_all|mixinput_multicand1");
    	fallbackSkinKeys.put("4_65538_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("29_65552_4", "all_p_all_multicand1");
    	fallbackSkinKeys.put("30_65552_4", "q|d|none_p_handwrite_multiCand1");
    	fallbackSkinKeys.put("34_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("32_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("2_131074_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("14_65537_5", "d|q_p_pinyin|stroke|shuangpin_multicand2");
    	fallbackSkinKeys.put("2_65537_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("2_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("14_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin_multicand2");
    	fallbackSkinKeys.put("2_65538_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("1003_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("10_131080_0", "q|hq_l_english_singleCand1");
    	fallbackSkinKeys.put("32_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("30_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("34_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
    	fallbackSkinKeys.put("29_131088_4", "all_l_all_multicand1");
    	fallbackSkinKeys.put("1003_65544_4", "all_p_all_multicand1");
    	fallbackSkinKeys.put("2_65544_4", "all_p_all|mixinput_multicand1");
    	fallbackSkinKeys.put("31_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("5_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("2_65544_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
    	fallbackSkinKeys.put("4_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("26_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("14_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
    	fallbackSkinKeys.put("14_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("26_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("31_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("4_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("2_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("5_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("1003_65544_0", "q_p_english_singleCand1");
    	fallbackSkinKeys.put("10_65544_0", "q_p_english_singleCand1");
    }

    /**
     * Worked: inputType 2, screenFlag 65538 and candStyle 4 give key 2_4_65538, or 2_4_65538_s.
     * The primary table is read only if isLandscapeMode(2, 4) holds, and any non-empty value found
     * is lowercased, so multiCand1 comes back as multicand1. Returns an empty string, never null,
     * when neither table has a non-empty value for the key.
     */
    public static String getSkinName(int inputType, int screenFlag, int candStyle) {
        String skinKey = buildKey(inputType, screenFlag, candStyle);
        String skinName = null;
        if (KeyboardUtils.isLandscapeMode(inputType, candStyle)) {
            skinName = primarySkinKeys.get(skinKey);
        }
        // isEmpty covers both a missing key (null) and a stored empty value, so either one falls
        // through to the fallback table.
        if (TextUtils.isEmpty(skinName)) {
            skinName = fallbackSkinKeys.get(skinKey);
        }
        return TextUtils.isEmpty(skinName) ? "" : skinName.toLowerCase();
    }

	/**
	 * Joins the fields with underscores in the order inputType, candStyle, screenFlag; for
	 * example, (5, 65537, 1) becomes 5_1_65537. Reordering the appends here changes which table
	 * entries can match in getSkinName.
	 */
	private static String buildKey(int inputType, int screenFlag, int candStyle) {
        StringBuilder sb = new StringBuilder();
        sb.append(inputType).append("_").append(candStyle).append("_").append(screenFlag);
        if (KeyboardUtils.needsCandidate(inputType, candStyle, screenFlag)) {
            sb.append("_s");
        }
        return sb.toString();
    }

    /**
     * Mutable value holder compared field by field; changing a field after using an instance as a
     * HashMap or HashSet key changes its hash and strands that entry.
     */
    public static class CandKey {
        public int inputType;
        public int candStyle;
        public int screenFlag;

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier fold over candStyle, then screenFlag, then inputType.
            // For candStyle 0, screenFlag 65536 and inputType 0, the steps are 31, then
            // 31*31+65536 = 66497, then 31*66497 = 2061407.
            final int prime = 31;
            int result = 1;
            result = prime * result + candStyle;
            result = prime * result + screenFlag;
            result = prime * result + inputType;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing getClass means a subclass instance never equals a plain CandKey, which
            // keeps equals symmetric.
            if (getClass() != obj.getClass())
                return false;
            CandKey other = (CandKey) obj;
            if (candStyle != other.candStyle)
                return false;
            if (screenFlag != other.screenFlag)
                return false;
            if (inputType != other.inputType)
                return false;
            return true;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Orders the fields inputType, screenFlag, candStyle; a key from parseKey prints with
            // inputType 0, for example 0_65536_0.
            sb.append(this.inputType).append("_").append(this.screenFlag).append("_").append(this.candStyle);

            return sb.toString();
        }
    }

    /**
     * Returns null for null, for strings of three characters or fewer, for anything not splitting
     * into exactly four parts, and for an unknown screen or style name. Worked:
     * q|hq_l_english_singleCand1 lowercases and splits into q|hq, l, english and singlecand1,
     * giving screenFlag 131072 and candStyle 0. The first and third parts are not checked, and
     * inputType stays at its default 0.
     */
    public static CandKey parseKey(String key) {
        CandKey candKey = null;
        if (key != null && key.length() > 3) {
            // Lowercasing first lets mixed-case names such as multiCand1 match the lowercase
            // candStyles keys.
            key = key.toLowerCase();

            String[] key_combines = key.split("_");
            // split drops trailing empty strings, so a name ending in an underscore yields fewer
            // parts and is rejected. The null checks here come before the lookups are repeated
            // below, so unboxing an Integer cannot throw.
            if (key_combines.length == 4 && screenFlags.get(key_combines[1]) != null && candStyles.get(key_combines[3]) != null) {
                candKey = new CandKey();
                candKey.screenFlag = screenFlags.get(key_combines[1]);
                candKey.candStyle = candStyles.get(key_combines[3]);
            }
        }

        return candKey;
    }
}
