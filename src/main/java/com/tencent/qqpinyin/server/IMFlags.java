/*
 * Gathers the integer constants the input-method code shares: key codes, method ids, keyboard and
 * window types, state ids, option bit flags and event codes. The class has no state and no
 * methods. Callers compare most groups with ==, while the option and flag groups are combined with
 * | and tested with &. Virtual digit and letter keys are defined as the logical key values, so the
 * two numbering schemes agree for those keys.
 */
package com.tencent.qqpinyin.server;

public class IMFlags
{
	// virtual-keycode
	public static final int KEYCODE_RETURN							= 13;
	/**
	 * These are not android.view.KeyEvent codes: KEYCODE_BACK here is 8, while the platform's
	 * KeyEvent.KEYCODE_BACK is 4, so a platform code must be mapped before it is compared with
	 * these. RETURN, BACK and TAB use the ASCII control values 13, 8 and 9, and SPACE is the ASCII
	 * space, 32.
	 */
	public static final int KEYCODE_SPACE								= 32;
	public static final int KEYCODE_BACK								= 8;
	public static final int KEYCODE_TAB 								= 9;
	/**
	 * END and HOME are 0x23 and 0x24, followed by LEFT, UP, RIGHT and DOWN as 0x25 to 0x28 (37 to
	 * 40), so an arrow test can be a range check from KEYCODE_LEFT to KEYCODE_DOWN. DEL (0x2E, 46)
	 * and BACKQUOTE (0xC0, 192) lie outside that range.
	 */
	public static final int KEYCODE_HOME								= 0x24;
	public static final int KEYCODE_DEL								= 0x2E;
	public static final int KEYCODE_END								= 0x23;
	public static final int KEYCODE_LEFT								= 0x25;
	public static final int KEYCODE_UP									= 0x26;
	public static final int KEYCODE_RIGHT								= 0x27;
	public static final int KEYCODE_DOWN								= 0x28;
	public static final int KEYCODE_BACKQUOTE							= 0xC0;

	// method-id
	public static final int IM_NONE_METHOD_ID							= 0;
	/**
	 * Method ids run from 0 to 33 with no gaps. Because 0 is taken by IM_NONE_METHOD_ID, the first
	 * real method id is 1.
	 */
	public static final int IM_PINYIN_METHOD_ID							= 1;
	public static final int IM_WUBI_METHOD_ID							= 2;
	public static final int IM_STROKE_METHOD_ID						= 3;
	public static final int IM_ZHUYIN_METHOD_ID						= 4;
	public static final int IM_RADICAL_METHOD_ID						= 5;
	public static final int IM_CANGJIE_METHOD_ID						= 6;
	public static final int IM_JIANYI_METHOD_ID						= 7;
	public static final int IM_ABC_LOWER_METHOD_ID						= 8;
	public static final int IM_ABC_UPPER_METHOD_ID						= 9;
	public static final int IM_DIGIT_METHOD_ID							= 10;
	public static final int IM_RUSSIAN_METHOD_ID						= 11;
	public static final int IM_ENGLISH_METHOD_ID						= 12;
	public static final int IM_VIETNAM_METHOD_ID						= 13;
	public static final int IM_INDO_METHOD_ID							= 14;
	public static final int IM_FRENCH_METHOD_ID						= 15;
	public static final int IM_HINDI_METHOD_ID							= 16;
	public static final int IM_GERMAN_METHOD_ID						= 17;
	public static final int IM_THAI_METHOD_ID							= 18;
	public static final int IM_MALAY_METHOD_ID							= 19;
	public static final int IM_SPANISH_METHOD_ID						= 20;
	public static final int IM_ARABIC_METHOD_ID						= 21;
	public static final int IM_MULTITAP_METHOD_ID						= 22;
	public static final int IM_QUICKSYMBOL_METHOD_ID					= 23;
	public static final int IM_WEB_ADDRESS_ENGLISH_METHOD_ID			= 24;
	public static final int IM_WEB_ADDRESS_ABC_LOWER_METHOD_ID			= 25;
	public static final int IM_WEB_ADDRESS_ABC_UPPER_METHOD_ID			= 26;
	public static final int IM_EMAIL_ADDRESS_ENGLISH_METHOD_ID			= 27;
	public static final int IM_EMAIL_ADDRESS_ABC_LOWER_METHOD_ID		= 28;
	public static final int IM_EMAIL_ADDRESS_ABC_UPPER_METHOD_ID		= 29;
	public static final int IM_PHONE_ABC_LOWER_METHOD_ID				= 30;
	public static final int IM_UTILITY_METHOD_ID						= 31;
	public static final int IM_HW_METHOD_ID								= 32;
	public static final int IM_CAND_EXTEND_METHOD_ID					= 33;

	/**
	 * One more than the highest id (33), so an array indexed by method id needs IM_METHOD_LAST_ID
	 * slots, and a valid id satisfies id < IM_METHOD_LAST_ID.
	 */
	public static final int IM_METHOD_LAST_ID							= 34;

	/**
	 * Fixed at 23 rather than computed from the ids above, which number 34 counting
	 * IM_NONE_METHOD_ID; adding or removing an id leaves it unchanged.
	 */
	public static final int IM_METHOD_NUM_TOTAL							= 23;

	// hardkey-type
	public static final int IM_HARD_KEYBOARD_DIGITAL 					= 0;
	/**
	 * Hardware types use 0 and 2, and software types continue at 3 to 5, so one int can hold
	 * either kind without the two sets overlapping. No type is assigned the value 1.
	 */
	public static final int IM_HARD_KEYBOARD_QWERTY 					= 2;

	// softkey-type
	public  static final int IM_SOFT_KEYBOARD_DIGITAL 					= 3;
	public  static final int IM_SOFT_KEYBOARD_QWERTY 					= 4;
	public  static final int IM_SOFT_KEYBOARD_HANDWRITING 				= 5;

	// switch-editor-reason
	public static final int IM_SWITCH_EDITOR 							= 1;
	/**
	 * Switch reasons are 1 to 3, so 0 never matches any of them.
	 */
	public static final int IM_SWITCH_USER 								= 2;
	public static final int IM_SWITCH_SYSTEM 							= 3;

	// virtual-mid
	public static final int IM_VK_NONE 								= 0;
	/**
	 * The IMFlags. qualifier is what lets these refer to the IM_LK_ fields declared further down;
	 * a bare name there would be an illegal forward reference. Because those fields are
	 * compile-time constants, each virtual key gets the real logical value, for example IM_VK_A =
	 * IM_LK_A = 12, and IM_VK_0 is 1, which keeps it distinct from IM_VK_NONE (0).
	 */
	public static final int IM_VK_0 									= IMFlags.IM_LK_0;
	public static final int IM_VK_1 									= IMFlags.IM_LK_1;
	public static final int IM_VK_2 									= IMFlags.IM_LK_2;
	public static final int IM_VK_3 									= IMFlags.IM_LK_3;
	public static final int IM_VK_4 									= IMFlags.IM_LK_4;
	public static final int IM_VK_5 									= IMFlags.IM_LK_5;
	public static final int IM_VK_6 									= IMFlags.IM_LK_6;
	public static final int IM_VK_7 									= IMFlags.IM_LK_7;
	public static final int IM_VK_8 									= IMFlags.IM_LK_8;
	public static final int IM_VK_9 									= IMFlags.IM_LK_9;
	public static final int IM_VK_A 									= IMFlags.IM_LK_A;
	public static final int IM_VK_B 									= IMFlags.IM_LK_B;
	public static final int IM_VK_C 									= IMFlags.IM_LK_C;
	public static final int IM_VK_D 									= IMFlags.IM_LK_D;
	public static final int IM_VK_E 									= IMFlags.IM_LK_E;
	public static final int IM_VK_F 									= IMFlags.IM_LK_F;
	public static final int IM_VK_G 									= IMFlags.IM_LK_G;
	public static final int IM_VK_H 									= IMFlags.IM_LK_H;
	public static final int IM_VK_I 									= IMFlags.IM_LK_I;
	public static final int IM_VK_J 									= IMFlags.IM_LK_J;
	public static final int IM_VK_K 									= IMFlags.IM_LK_K;
	public static final int IM_VK_L 									= IMFlags.IM_LK_L;
	public static final int IM_VK_M 									= IMFlags.IM_LK_M;
	public static final int IM_VK_N 									= IMFlags.IM_LK_N;
	public static final int IM_VK_O 									= IMFlags.IM_LK_O;
	public static final int IM_VK_P 									= IMFlags.IM_LK_P;
	public static final int IM_VK_Q 									= IMFlags.IM_LK_Q;
	public static final int IM_VK_R 									= IMFlags.IM_LK_R;
	public static final int IM_VK_S 									= IMFlags.IM_LK_S;
	public static final int IM_VK_T 									= IMFlags.IM_LK_T;
	public static final int IM_VK_U 									= IMFlags.IM_LK_U;
	public static final int IM_VK_V 									= IMFlags.IM_LK_V;
	public static final int IM_VK_W 									= IMFlags.IM_LK_W;
	public static final int IM_VK_X 									= IMFlags.IM_LK_X;
	public static final int IM_VK_Y 									= IMFlags.IM_LK_Y;
	public static final int IM_VK_Z 									= IMFlags.IM_LK_Z;
	/**
	 * Non-character virtual keys take 53 to 59, above the last letter (IM_VK_Z is 37). RETURN is
	 * 58 and BACKSPACE is 59, even though BACKSPACE is declared first.
	 */
	public static final int IM_VK_SELECT 								= 53;
	public static final int IM_VK_LEFT 								= 54;
	public static final int IM_VK_UP 									= 55;
	public static final int IM_VK_RIGHT 								= 56;
	public static final int IM_VK_DOWN 								= 57;
	public static final int IM_VK_BACKSPACE 							= 59;
	public static final int IM_VK_RETURN 								= 58;
	public static final int IM_VK_SPLIT 								= 82;

	// logic-mid
	public static final int IM_LK_0 									= 1;
	/**
	 * Digits are offset by one so that 0 stays free for IM_LK_NONE: IM_LK_0 is 1, IM_LK_9 is 10
	 * and IM_LK_10 is 11. Letters follow from 12 (A) to 37 (Z), so a letter's alphabet position is
	 * value - IM_LK_A.
	 */
	public static final int IM_LK_1 									= 2;
	public static final int IM_LK_2 									= 3;
	public static final int IM_LK_3 									= 4;
	public static final int IM_LK_4 									= 5;
	public static final int IM_LK_5 									= 6;
	public static final int IM_LK_6 									= 7;
	public static final int IM_LK_7 									= 8;
	public static final int IM_LK_8 									= 9;
	public static final int IM_LK_9 									= 10;
	public static final int IM_LK_10 									= 11;
	public static final int IM_LK_A 									= 12;
	public static final int IM_LK_B 									= 13;
	public static final int IM_LK_C 									= 14;
	public static final int IM_LK_D 									= 15;
	public static final int IM_LK_E 									= 16;
	public static final int IM_LK_F 									= 17;
	public static final int IM_LK_G 									= 18;
	public static final int IM_LK_H 									= 19;
	public static final int IM_LK_I 									= 20;
	public static final int IM_LK_J 									= 21;
	public static final int IM_LK_K 									= 22;
	public static final int IM_LK_L 									= 23;
	public static final int IM_LK_M 									= 24;
	public static final int IM_LK_N 									= 25;
	public static final int IM_LK_O 									= 26;
	public static final int IM_LK_P 									= 27;
	public static final int IM_LK_Q 									= 28;
	public static final int IM_LK_R 									= 29;
	public static final int IM_LK_S 									= 30;
	public static final int IM_LK_T 									= 31;
	public static final int IM_LK_U 									= 32;
	public static final int IM_LK_V 									= 33;
	public static final int IM_LK_W 									= 34;
	public static final int IM_LK_X 									= 35;
	public static final int IM_LK_Y 									= 36;
	public static final int IM_LK_Z 									= 37;
	/**
	 * The shape keys sit at 128 and 129, just above the highest state logic key (127), so they
	 * never collide with the 0 to 127 range used by the other logical keys.
	 */
	public static final int IM_LK_SET_FULL_SHAPE 						= 128;
	public static final int IM_LK_SET_HALF_SHAPE 						= 129;
	public static final int IM_LK_NONE 								= 0;
	/**
	 * Each value is IM_LK_10 plus its suffix. IM_LK_27 = 11 + 27 = 38, one past IM_LK_Z (37), and
	 * IM_LK_59 = 11 + 59 = 70. This run therefore fills 38 to 70 and ends just below
	 * IM_IDLE_LK_SYMBOL (71).
	 */
	public static final int IM_LK_27 									= IM_LK_10 + 27;
	public static final int IM_LK_28 									= IM_LK_10 + 28;
	public static final int IM_LK_29 									= IM_LK_10 + 29;
	public static final int IM_LK_30 									= IM_LK_10 + 30;
	public static final int IM_LK_31 									= IM_LK_10 + 31;
	public static final int IM_LK_32 									= IM_LK_10 + 32;
	public static final int IM_LK_33 									= IM_LK_10 + 33;
	public static final int IM_LK_34 									= IM_LK_10 + 34;
	public static final int IM_LK_35 									= IM_LK_10 + 35;
	public static final int IM_LK_36 									= IM_LK_10 + 36;
	public static final int IM_LK_37 									= IM_LK_10 + 37;
	public static final int IM_LK_38 									= IM_LK_10 + 38;
	public static final int IM_LK_39 									= IM_LK_10 + 39;
	public static final int IM_LK_40 									= IM_LK_10 + 40;
	public static final int IM_LK_41 									= IM_LK_10 + 41;
	public static final int IM_LK_42 									= IM_LK_10 + 42;
	public static final int IM_LK_43 									= IM_LK_10 + 43;
	public static final int IM_LK_44 									= IM_LK_10 + 44;
	public static final int IM_LK_45 									= IM_LK_10 + 45;
	public static final int IM_LK_46 									= IM_LK_10 + 46;
	public static final int IM_LK_47 									= IM_LK_10 + 47;
	public static final int IM_LK_48 									= IM_LK_10 + 48;
	public static final int IM_LK_49 									= IM_LK_10 + 49;
	public static final int IM_LK_50 									= IM_LK_10 + 50;
	public static final int IM_LK_51 									= IM_LK_10 + 51;
	public static final int IM_LK_52 									= IM_LK_10 + 52;
	public static final int IM_LK_53 									= IM_LK_10 + 53;
	public static final int IM_LK_54 									= IM_LK_10 + 54;
	public static final int IM_LK_55 									= IM_LK_10 + 55;
	public static final int IM_LK_56 									= IM_LK_10 + 56;
	public static final int IM_LK_57 									= IM_LK_10 + 57;
	public static final int IM_LK_58 									= IM_LK_10 + 58;
	public static final int IM_LK_59 									= IM_LK_10 + 59;

	// state-logic-keys
	public static final int IM_IDLE_LK_SYMBOL 							= 71;
	/**
	 * State keys are grouped in blocks by the state they act in: idle at 71, composition at 72 to
	 * 82, first candidate row at 94 to 103 and second row at 115 to 123. The values 83 to 93 and
	 * 104 to 114 are not assigned, so a block can be recognised by a range check.
	 */
	public static final int IM_COMP_LK_LEFT 							= 72;
	public static final int IM_COMP_LK_UP 								= 73;
	public static final int IM_COMP_LK_RIGHT 							= 74;
	public static final int IM_COMP_LK_DOWN 							= 75;
	public static final int IM_COMP_LK_SELECT 							= 76;
	public static final int IM_COMP_LK_BACKSPACE 						= 77;
	public static final int IM_COMP_LK_DELETE 							= 78;
	public static final int IM_COMP_LK_SPLIT 							= 79;
	public static final int IM_COMP_LK_SUBMIT 							= 80;
	public static final int IM_COMP_LK_ACTIVE_CAND1 					= 81;
	public static final int IM_COMP_LK_ACTIVE_CAND2 					= 82;
	public static final int IM_CAND1_LK_PREV_PAGE 						= 94;
	public static final int IM_CAND1_LK_NEXT_PAGE 						= 95;
	public static final int IM_CAND1_LK_PREV_ITEM 						= 96;
	public static final int IM_CAND1_LK_NEXT_ITEM 						= 97;
	public static final int IM_CAND1_LK_SELECT 						= 98;
	public static final int IM_CAND1_LK_SUBMIT 						= 99;
	public static final int IM_CAND1_LK_BACKSPACE 						= 100;
	public static final int IM_CAND1_LK_DELETE 						= 101;
	public static final int IM_CAND1_LK_ACTIVE_COMP 					= 102;
	public static final int IM_CAND1_LK_ACTIVE_CAND2 					= 103;
	public static final int IM_CAND2_LK_PREV_PAGE 						= 115;
	public static final int IM_CAND2_LK_NEXT_PAGE 						= 116;
	public static final int IM_CAND2_LK_PREV_ITEM 						= 117;
	public static final int IM_CAND2_LK_NEXT_ITEM 						= 118;
	public static final int IM_CAND2_LK_SELECT 						= 119;
	public static final int IM_CAND2_LK_BACKSPACE 						= 120;
	public static final int IM_CAND2_LK_DELETE 						= 121;
	public static final int IM_CAND2_LK_ACTIVE_COMP 					= 122;
	public static final int IM_CAND2_LK_ACTIVE_CAND1 					= 123;
	/**
	 * Extend and shrink for both candidate rows occupy 124 to 127. The CAND1 pair has higher
	 * values than the CAND2 pair, so these four fall outside the per-row ranges above.
	 */
	public static final int IM_CAND2_LK_EXTEND 						= 124;
	public static final int IM_CAND2_LK_SHRINK 						= 125;
	public static final int IM_CAND1_LK_EXTEND 						= 126;
	public static final int IM_CAND1_LK_SHRINK 						= 127;

	// virtual-wid
	public static final int IM_WINDOW_TYPE_IDLE 						= 0;
	/**
	 * Window types are 0 to 3.
	 */
	public static final int IM_WINDOW_TYPE_COMP 						= 1;
	public static final int IM_WINDOW_TYPE_CAND1 						= 2;
	public static final int IM_WINDOW_TYPE_CAND2 						= 3;

	// state-id
	public static final int IM_STATE_IDLE 								= 0;
	/**
	 * The first four state ids share their numbers with the window types: idle 0, edit and
	 * composition 1, and the two candidate states 2 and 3. ASSN (4) and DEL (5) have no matching
	 * window type.
	 */
	public static final int IM_STATE_EDIT 								= 1;
	public static final int IM_STATE_SELECT_CAND1 						= 2;
	public static final int IM_STATE_SELECT_CAND2 						= 3;
	public static final int IM_STATE_ASSN 								= 4;
	public static final int IM_STATE_DEL 								= 5;

	// lt-cand-state-id
	public static final int LT_CAND_STATE_LOWER 						= 1;
	/**
	 * States start at 1, and TOTAL equals the highest value (4). An array indexed directly by
	 * state value therefore needs TOTAL + 1 slots, while an array indexed by value - 1 needs
	 * TOTAL.
	 */
	public static final int LT_CAND_STATE_UPPER 						= 2;
	public static final int LT_CAND_STATE_INITIAL 						= 3;
	public static final int LT_CAND_STATE_ORIGIN 						= 4;
	public static final int LT_CAND_STATE_TOTAL 						= 4;

	// option-id
	public static final int IM_OPTIONS_ASSN_ON 						= 1;
	/**
	 * Each option is a distinct power of two, from 1 up to 16384, so options combine into one int.
	 * For example, ASSN_ON | TRADITIONAL_CN = 1 | 2048 = 2049, and a single option is tested with
	 * (options & flag) != 0.
	 */
	public static final int IM_OPTIONS_COMP_WITH_DIGIT 				= 2;
	public static final int IM_OPTIONS_LTGROUP_WITH_G14A 				= 4;
	public static final int IM_OPTIONS_LT_ADD_WORD 					= 8;
	public static final int IM_OPTIONS_LT_ADD_HIFREQ_WORD 				= 16;
	public static final int IM_OPTIONS_LT_ADD_DEFAULT_WORD 			= 32;
	public static final int IM_OPTIONS_LT_DEFAULT_WORD_FIRST 			= 64;
	public static final int IM_OPTIONS_PY_INVALID_INPUT				= 128;
	public static final int IM_OPTIONS_WB_PHRASE						= 512;
	/**
	 * Declared after WB_PHRASE (512) but lower in value; the bit set has no gaps from 1 to 16384,
	 * so declaration order does not follow bit order.
	 */
	public static final int IM_OPTIONS_LT_SELECT_ADDSPACE				= 256;
	public static final int IM_OPTIONS_PREDICT_PHRASE					= 1024;
	public static final int IM_OPTIONS_TRADITIONAL_CN					= 2048;
	public static final int IM_OPTIONS_LT_WILDCARD_KEY				= 4096;
	public static final int IM_OPTIONS_FS_AUXCAND_ENABLED				= 8192;
	public static final int IM_OPTIONS_UNFREE_EDIT						= 16384;


	/// candidate-item-info-mask
	public static final int IM_CAND_ITEM_MAX_NUM						= 8;
	public static final int IM_CAND_ITEM_FLAG_SYS_PHRASE				= 0x01;
	public static final int IM_CAND_ITEM_FLAG_USER_PHRASE				= 0x02;


	/// im-context-item-info-mask
	public static final int IM_CONTEXT_FLAG_CAND_LABEL					= (0x01);
	public static final int IM_CONTEXT_FLAG_CAND_HOTSPOT				= (0x02);
	public static final int IM_CONTEXT_FLAG_ACTIVE						= (0x08);
	public static final int IM_CONTEXT_FLAG_VISIABLE					= (0x10);
	public static final int IM_CONTEXT_FLAG_CAND_PRIOR_PAGEMARK		= (0x20);
	public static final int IM_CONTEXT_FLAG_CAND_SUCCEED_PAGEMARK		= (0x40);

	// HTC input type variations
	public final static int CONTENT_TEXT_VARIATION_HTC_USERID			= 2320;
	public final static int CONTENT_TEXT_VARIATION_HTC_STOCK			= 2336;
	public final static int CONTENT_TEXT_VARIATION_HTC_URI_RETURN		= 2368;

	// for function key
	public static final int FUNC_NEW_WORD								= 1;
	/**
	 * Function keys are plain codes 1 to 5, compared with == rather than used as bits.
	 */
	public static final int FUNC_SWITCH								= 2;
	public static final int FUNC_TEMP_SWITCH							= 3;
	public static final int FUNC_SWITCH_PANEL							= 4;
	public static final int FUNC_UPDATE_CAND							= 5;

	//IMEvent
	public static final int IM_EVENT_KEY								= 1;
	/**
	 * Event codes are 1, 2, 4 and 5, with 3 unassigned. They must be compared with ==, not tested
	 * with &, because 5 (FUNCTION) has the same bits as KEY | SELECT (1 | 4).
	 */
	public static final int IM_EVENT_DELETE							= 2;
	public static final int IM_EVENT_SELECT							= 4;
	public static final int IM_EVENT_FUNCTION							= 5;


}
