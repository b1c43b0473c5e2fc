/*
 * Holds integer codes shared across the skin engine: return results, invalid markers,
 * keyboard-switch ids, input-method ids, and bit flags for a keyboard's kind and screen mode.
 * Nothing is computed here; callers compare or combine these values, so changing one changes every
 * test against it.
 */
package com.tencent.qqpinyin.skin.qstypedef;

public class QSMacroDef {
	/**
	 * Plain outcomes are 0 and 1; the finer results sit at 0x100 to 0x102 (256 to 258), clear of
	 * them.
	 */
	public static final int QS_RET_SUCCESS = 0;
	public static final int QS_RET_FAIL = 1;

	public static final int QS_RET_INVALID_PARAM = 0x100;
	public static final int QS_RET_DISPOSE = 0x101;
	public static final int QS_RET_UNDISPOSE = 0x102;

	/**
	 * -1 marks no valid position or index, because real ones start at 0.
	 */
	public static final int QS_INVALID_POS = -1;

	public static final int QS_INVALID_INDEX = -1;

	public static final int QS_LAST_KEYBOARD_PINYIN = 1;
	public static final int QS_LAST_KEYBOARD_ENGLISH = 2;

	/**
	 * Switch ids run from 0 to 8 and are not declared in numeric order; QS_SWITCH_NUM_TOTAL is 7.
	 */
	public static final int QS_NONE_SWITCH_ID = 0;
	public static final int QS_SYSTEM_SWITCH_ID = 1;
	public static final int QS_DIGIT_SWITCH_ID = 4;
	public static final int QS_NEXT_SWITCH_ID = 2;
	public static final int QS_PREVIOUS_SWITCH_ID = 3;
	public static final int QS_QWERTY_SWITCH_ID = 5;
	public static final int QS_SYMBOL_SWITCH_ID = 6;
	public static final int QS_SWITCH_LAST_ID = 7;
	public static final int QS_SWITCH_EXPAND_ID = 8;
	public static final int QS_SWITCH_NUM_TOTAL = 7;

	/**
	 * Method ids 0 to 34 are consecutive; special modes use a separate range from 1000 up.
	 */
	public static final int QS_NONE_METHOD_ID = 0;
	public static final int QS_PINYIN_METHOD_ID = 1;
	public static final int QS_PY3_METHOD_ID = 2;
	public static final int QS_PY4_METHOD_ID = 3;
	public static final int QS_WUBI_METHOD_ID = 4;
	public static final int QS_STROKE_METHOD_ID = 5;
	public static final int QS_ZHUYIN_METHOD_ID = 6;
	public static final int QS_RADICAL_METHOD_ID = 7;
	public static final int QS_CANGJIE_METHOD_ID = 8;
	public static final int QS_JIANYI_METHOD_ID = 9;
	public static final int QS_ABC_LOWER_METHOD_ID = 10;
	public static final int QS_ABC_UPPER_METHOD_ID = 11;
	public static final int QS_DIGIT_METHOD_ID = 12;
	public static final int QS_RUSSIAN_METHOD_ID = 13;
	public static final int QS_ENGLISH_METHOD_ID = 14;
	public static final int QS_VIETNAM_METHOD_ID = 15;
	public static final int QS_INDO_METHOD_ID = 16;
	public static final int QS_FRENCH_METHOD_ID = 17;
	public static final int QS_HINDI_METHOD_ID = 18;
	public static final int QS_GERMAN_METHOD_ID = 19;
	public static final int QS_THAI_METHOD_ID = 20;
	public static final int QS_MALAY_METHOD_ID = 21;
	public static final int QS_SPANISH_METHOD_ID = 22;
	public static final int QS_ARABIC_METHOD_ID = 23;
	public static final int QS_MULTITAP_METHOD_ID = 24;
	public static final int QS_QUICKSYMBOL_METHOD_ID = 25;
	public static final int QS_URL_METHOD_ID = 26;
	
	public static final int QS_EMAIL_ADDRESS_METHOD_ID = 27;
	public static final int QS_PHONE_METHOD_ID = 28;
	public static final int QS_UTILITY_METHOD_ID = 29;
	
	public static final int QS_HW_METHOD_ID = 30;
	public static final int QS_SHUANGPIN_METHOD_ID = 31;
	public static final int QS_VOICE_METHOD_ID = 32;
	public static final int QS_DIGIT_ENGLISH_METHOD_ID = 33;
    public static final int QS_FULL_HW_METHOD_ID = 34;
    
	/**
	 * QS_ENGLISH_NOCAND_METHOD_ID and QS_PASSWORD_SIMPLE_METHOD_ID share 1002, so a comparison
	 * against either one matches both.
	 */
	public static final int QS_ENGLISH_NOCAND_METHOD_ID = 1002;
	public static final int QS_PASSWORD_SIMPLE_METHOD_ID = 1002;
	public static final int QS_NUMBER_METHOD_ID = 1003;
	
	public static final int QS_SYMBOL_HALF_HW_METHOD_ID = 1001;
	public static final int QS_SYMBOL_METHOD_ID = 1000;
		
	/**
	 * Kind values are single bits meant to be ORed together. Bits 0 to 3 hold the keyboard type,
	 * bit 4 (16) means none, and bits 16 to 18 hold the screen mode.
	 */
	public static final int QS_KIND_NONE = (1 << 4);

	public static final int QS_KIND_DIGIT = (1);
	public static final int QS_KIND_QWERTY = (1 << 1);
	public static final int QS_KIND_HARDKEYBOARD_DIGIT = (1 << 2);
	public static final int QS_KIND_HARDKEYBOARD_QWERTY = (1 << 3);
	/**
	 * QSPlatform.getScreenOrientation returns one of these two bits.
	 */
	public static final int QS_KIND_PORTRAIT = (1 << 16);
	public static final int QS_KIND_LANDSCAPE = (1 << 17);

	public static final int QS_KIND_FULLSCREEN = (1 << 18);
	/**
	 * 0xF << 16 is 0xF0000, covering bits 16 to 19. For example, QS_KIND_QWERTY |
	 * QS_KIND_LANDSCAPE is 0x20002, and masking it gives 0x20000.
	 */
	public static final int QS_KIND_SCREEN_MASK = (0xF << 16);

}
