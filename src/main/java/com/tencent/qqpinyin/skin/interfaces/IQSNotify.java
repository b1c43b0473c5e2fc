/*
 * Declares a message processor and the bit flags for input state. Engine, shift, Fn, symbol,
 * utility, candidate and ENG states each sit in their own bit range, and some constants are masks
 * over a range.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSNotify {
	/**
	 * Each value doubles the last: DIGIT is 1, LATIN is 2 and CLOSE is 4.
	 */
	public static final int QS_BUTTON_TEMP_STATE_DIGIT = 1;
	public static final int QS_BUTTON_TEMP_STATE_LATIN = QS_BUTTON_TEMP_STATE_DIGIT + QS_BUTTON_TEMP_STATE_DIGIT;
	public static final int QS_BUTTON_TEMP_STATE_CLOSE = QS_BUTTON_TEMP_STATE_LATIN + QS_BUTTON_TEMP_STATE_LATIN;

	public static final int QS_INPUT_STATE_ENGINE_IDLE = 0x0001;
	public static final int QS_INPUT_STATE_ENGINE_EDIT = 0x0002;
	public static final int QS_INPUT_STATE_ENGINE_ASSN = 0x0004;
	/**
	 * Mask 0x000F covers IDLE 0x1, EDIT 0x2 and ASSN 0x4.
	 */
	public static final int QS_INPUT_STATE_ENGINE = 0x000F;

	/**
	 * Shifting by 8 gives 0x1000 and 0x2000, clear of the shift bits 0x0010 and 0x0020.
	 */
	public static final int QS_INPUT_STATE_CAND_1_SHOW = 0x0010 << 8;
	public static final int QS_INPUT_STATE_CAND_2_SHOW = 0x0020 << 8;

	public static final int QS_INPUT_STATE_SHIFT_LOWER = 0x0010;
	public static final int QS_INPUT_STATE_SHIFT_INITIAL = 0x0020;
	public static final int QS_INPUT_STATE_SHIFT_LOCK = 0x0040;
	public static final int QS_INPUT_STATE_SHIFT_UPPER = 0x0080;
	/**
	 * 0x80 | 0x40 | 0x20 gives 0xE0; QS_INPUT_STATE_SHIFT then adds LOWER 0x10 to give 0xF0.
	 */
	public static final int QS_INPUT_STATE_SHIFT_TEMP = (QS_INPUT_STATE_SHIFT_UPPER | QS_INPUT_STATE_SHIFT_LOCK | QS_INPUT_STATE_SHIFT_INITIAL);
	public static final int QS_INPUT_STATE_SHIFT = (QS_INPUT_STATE_SHIFT_TEMP | QS_INPUT_STATE_SHIFT_INITIAL | QS_INPUT_STATE_SHIFT_LOCK | QS_INPUT_STATE_SHIFT_LOWER);

	public static final int QS_INPUT_STATE_FN_DISABLE = 0x0100;
	public static final int QS_INPUT_STATE_FN_TEMP = 0x0200;
	public static final int QS_INPUT_STATE_FN_LOCK = 0x0400;

	public static final int QS_INPUT_STATE_UTILITY_SELECT = 0x00100000;
	public static final int QS_INPUT_STATE_UTILITY_UNSELECT = 0x00200000;
	/**
	 * Mask 0x00F00000 covers SELECT 0x00100000 and UNSELECT 0x00200000.
	 */
	public static final int QS_INPUT_STATE_UTILITY = 0x00F00000;

	public static final int QS_INPUT_STATE_SYMBOL_LOCK = 0x00010000;
	public static final int QS_INPUT_STATE_SYMBOL_UNLOCK = 0x00020000;

	public static final int QS_INPUT_STATE_ENG_AB = 0x01000000;
	public static final int QS_INPUT_STATE_ENG_WORD = 0x02000000;
	public static final int QS_INPUT_STATE_ENG = (QS_INPUT_STATE_ENG_AB | QS_INPUT_STATE_ENG_WORD);

	/**
	 * Every flag above lies below 0x0fffFFFF, so this value includes them all.
	 */
	public static final int QS_INPUT_STATE_ANY = 0x0fffFFFF;

	public abstract int msgProc(int msg, Object param1, Object param2);
}
