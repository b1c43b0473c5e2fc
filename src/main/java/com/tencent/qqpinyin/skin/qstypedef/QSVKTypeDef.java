/*
 * Key and command codes for the skin engine. Values up to 0xFF are single-byte key codes: control,
 * navigation, keypad, function, browser, media and punctuation keys, mixed with engine commands in
 * 0x30–0x39 and 0xE0–0xED. Values from 0x1001 up are command ids grouped by their high byte (0x10,
 * 0x11, 0x12, 0x13). Because they exceed 0xFF, they can never equal a single-byte key.
 */
package com.tencent.qqpinyin.skin.qstypedef;

public class QSVKTypeDef {
	/**
	 * Control keys sit in 0x08–0x2F with gaps. 0x0A, 0x0B, 0x0E, 0x0F, 0x15 to 0x1A, 0x1E and 0x1F
	 * are unassigned, and 0x1C and 0x1D are declared further down.
	 */
	public static final int QS_VK_BACK = 0X08;

	public static final int QS_VK_TAB = 0X09;

	public static final int QS_VK_CLEAR = 0X0C;


	public static final int QS_VK_RETURN = 0X0D;

	public static final int QS_VK_SHIFT = 0X10;

	public static final int QS_VK_CONTROL = 0X11;

	public static final int QS_VK_MENU = 0X12;

	public static final int QS_VK_PAUSE = 0X13;

	public static final int QS_VK_CAPITAL = 0X14;

	public static final int QS_VK_ESCAPE = 0X1B;

	public static final int QS_VK_SPACE = 0X20;

	public static final int QS_VK_PRIOR = 0X21;

	public static final int QS_VK_NEXT = 0X22;

	public static final int QS_VK_END = 0X23;

	public static final int QS_VK_HOME = 0X24;

	public static final int QS_VK_LEFT = 0X25;

	public static final int QS_VK_UP = 0X26;

	public static final int QS_VK_RIGHT = 0X27;

	public static final int QS_VK_DOWN = 0X28;

	public static final int QS_VK_SELECT = 0X29;

	public static final int QS_VK_PRINT = 0X2A;

	public static final int QS_VK_EXECUTE = 0X2B;

	public static final int QS_VK_SNAPSHOT = 0X2C;

	public static final int QS_VK_INSERT = 0X2D;

	public static final int QS_VK_DELETE = 0X2E;

	public static final int QS_VK_HELP = 0X2F;

	public static final int QS_VK_LWIN = 0X5B;

	public static final int QS_VK_RWIN = 0X5C;

	public static final int QS_VK_APPS = 0X5D;

	public static final int QS_VK_SLEEP = 0X5F;

	/**
	 * Keypad digits follow 0x60 + n, so QS_VK_NUMPAD7 is 0x67; the keypad operators continue from
	 * 0x6A to 0x6F.
	 */
	public static final int QS_VK_NUMPAD0 = 0X60;

	public static final int QS_VK_NUMPAD1 = 0X61;

	public static final int QS_VK_NUMPAD2 = 0X62;

	public static final int QS_VK_NUMPAD3 = 0X63;

	public static final int QS_VK_NUMPAD4 = 0X64;

	public static final int QS_VK_NUMPAD5 = 0X65;

	public static final int QS_VK_NUMPAD6 = 0X66;

	public static final int QS_VK_NUMPAD7 = 0X67;

	public static final int QS_VK_NUMPAD8 = 0X68;

	public static final int QS_VK_NUMPAD9 = 0X69;

	public static final int QS_VK_MULTIPLY = 0X6A;

	public static final int QS_VK_ADD = 0X6B;

	public static final int QS_VK_SEPARATOR = 0X6C;

	public static final int QS_VK_SUBTRACT = 0X6D;

	public static final int QS_VK_DECIMAL = 0X6E;

	public static final int QS_VK_DIVIDE = 0X6F;

	/**
	 * Function keys follow 0x6F + n: F1 is 0x70, F16 is 0x7F and F24 is 0x87.
	 */
	public static final int QS_VK_F1 = 0X70;

	public static final int QS_VK_F2 = 0X71;

	public static final int QS_VK_F3 = 0X72;

	public static final int QS_VK_F4 = 0X73;

	public static final int QS_VK_F5 = 0X74;

	public static final int QS_VK_F6 = 0X75;

	public static final int QS_VK_F7 = 0X76;

	public static final int QS_VK_F8 = 0X77;

	public static final int QS_VK_F9 = 0X78;

	public static final int QS_VK_F10 = 0X79;

	public static final int QS_VK_F11 = 0X7A;

	public static final int QS_VK_F12 = 0X7B;

	public static final int QS_VK_F13 = 0X7C;

	public static final int QS_VK_F14 = 0X7D;

	public static final int QS_VK_F15 = 0X7E;

	public static final int QS_VK_F16 = 0X7F;

	public static final int QS_VK_F17 = 0X80;

	public static final int QS_VK_F18 = 0X81;

	public static final int QS_VK_F19 = 0X82;

	public static final int QS_VK_F20 = 0X83;

	public static final int QS_VK_F21 = 0X84;

	public static final int QS_VK_F22 = 0X85;

	public static final int QS_VK_F23 = 0X86;

	public static final int QS_VK_F24 = 0X87;

	public static final int QS_VK_NUMLOCK = 0X90;

	public static final int QS_VK_SCROLL = 0X91;

	/**
	 * Left and right variants of shift, control and menu form adjacent pairs with left on the even
	 * value: 0xA0/0xA1, 0xA2/0xA3, 0xA4/0xA5.
	 */
	public static final int QS_VK_LSHIFT = 0Xa0;

	public static final int QS_VK_RSHIFT = 0Xa1;

	public static final int QS_VK_LCONTROL = 0Xa2;

	public static final int QS_VK_RCONTROL = 0Xa3;

	public static final int QS_VK_LMENU = 0Xa4;

	public static final int QS_VK_RMENU = 0Xa5;

	public static final int QS_VK_BROWSER_BACK = 0Xa6;

	public static final int QS_VK_BROWSER_FORWARD = 0Xa7;

	public static final int QS_VK_BROWSER_REFRESH = 0Xa8;

	public static final int QS_VK_BROWSER_STOP = 0Xa9;

	public static final int QS_VK_BROWSER_SEARCH = 0Xaa;

	public static final int QS_VK_BROWSER_FAVORITES = 0Xab;

	public static final int QS_VK_BROWSER_HOME = 0Xac;

	public static final int QS_VK_VOLUME_MUTE = 0Xad;

	public static final int QS_VK_VOLUME_DOWN = 0Xae;

	public static final int QS_VK_VOLUME_UP = 0Xaf;

	/**
	 * Punctuation keys run from 0xBA to 0xC0 in this order: semicolon, equal, comma, hyphen,
	 * period, slash, backquote.
	 */
	public static final int QS_VK_SEMICOLON = 0XBA;

	public static final int QS_VK_EQUAL = 0XBB;

	public static final int QS_VK_COMMA = 0XBC;

	public static final int QS_VK_HYPHEN = 0XBD;

	public static final int QS_VK_PERIOD = 0XBE;

	public static final int QS_VK_SLASH = 0XBF;

	public static final int QS_VK_BACKQUOTE = 0XC0;

	/**
	 * Audio commands form the 0x11xx group, 0x1101 to 0x1103.
	 */
	public static final int QS_VK_AUDIO_OPEN = 0x1101;

	public static final int QS_VK_AUDIO_CLOSE = 0x1102;

	public static final int QS_VK_AUDIO_RELEASE = 0x1103;
	/**
	 * Written in decimal: 237 is 0xED and 236 is 0xEC, continuing right after the 0xE9–0xEB
	 * letter-case codes declared below.
	 */
	public static final int QS_VK_ENG_WORD = 237;

	public static final int QS_VK_ENG_AB = 236;

	/**
	 * 0xFC to 0xFF are all taken; LOCK is 0xFE and UNLOCK 0xFF, the reverse of their declaration
	 * order.
	 */
	public static final int QS_VK_NONAME = 0Xfc;

	public static final int QS_VK_PA1 = 0Xfd;

	public static final int QS_VK_UNLOCK = 0Xff;

	public static final int QS_VK_LOCK = 0Xfe;
	
	/**
	 * Engine keys in 0xE0–0xED run FN to HIDE at 0xE0–0xE3, PROCESSKEY at 0xE5 and SPLIT through
	 * FIRSTUPPER at 0xE6–0xEB; 0xE4 is unused.
	 */
	public static final int QS_VK_FN = 0Xe0;

	public static final int QS_VK_SHRINK = 0Xe1;

	public static final int QS_VK_EXPAND = 0Xe2;

	public static final int QS_VK_HIDE = 0Xe3;

	public static final int QS_VK_SPLIT = 0Xe6;

	public static final int QS_VK_WORD = 0Xe7;

	public static final int QS_VK_PHRASE = 0Xe8;

	public static final int QS_VK_LOWER = 0Xe9;

	public static final int QS_VK_UPPER = 0Xea;

	public static final int QS_VK_FIRSTUPPER = 0Xeb;

	public static final int QS_VK_PROCESSKEY = 0Xe5;
	/**
	 * CONVERT and NOCONVERT take 0x1C and 0x1D, and ten editing, paging and symbol commands fill
	 * 0x30 to 0x39, one per value, declared out of order.
	 */
	public static final int QS_VK_CONVERT = 0X1C;
	public static final int QS_VK_PREVITEM = 0X34;
	public static final int QS_VK_NEXTITEM = 0X35;
	public static final int QS_VK_NOCONVERT = 0X1D;
	public static final int QS_VK_SYMBOL = 0X38;
	public static final int QS_VK_SYMBOL_BACK = 0X39;
	public static final int QS_VK_PAGECYCLE = 0X37;
	public static final int QS_VK_UNSELECT = 0X36;
	public static final int QS_VK_COPY = 0X30;
	public static final int QS_VK_PASTE = 0X32;
	public static final int QS_VK_SELECTALL = 0X33;
	public static final int QS_VK_CUT = 0X31;
	
	/**
	 * 0xF6 to 0xFB are all assigned but declared out of order: ATTN 0xF6, CRSEL 0xF7, EXSEL 0xF8,
	 * EREOF 0xF9, PLAY 0xFA, ZOOM 0xFB.
	 */
	public static final int QS_VK_CRSEL = 0Xf7;

	public static final int QS_VK_EXSEL = 0Xf8;

	public static final int QS_VK_ATTN = 0Xf6;

	public static final int QS_VK_ZOOM = 0Xfb;

	public static final int QS_VK_PLAY = 0Xfa;

	public static final int QS_VK_EREOF = 0Xf9;

	/**
	 * Panel commands fill 0x1001 to 0x100B with no gaps, spread across this block; SELECT_CAND
	 * 0x1001 and QUICKSYMBOL 0x1002 appear further down.
	 */
	public static final int QS_VK_QUICKFACE = 0x100b;

	public static final int QS_VK_SHOWPHRASES = 0x100a;
	public static final int QS_VK_CLEARALL = 0x1009;

	public static final int QS_VK_SHOWMENU = 0x1003;
	public static final int QS_VK_SHOWSKIN = 0x1004;
	public static final int QS_VK_URLMANAGE = 0x1006;
	public static final int QS_VK_SHOWTOOLKIT = 0x1007;
	public static final int QS_VK_SHOWUTILITY = 0x1008;

	public static final int QS_VK_SELECT_CAND = 0x1001;

	/**
	 * The 0x12xx group holds only 0x1202 and 0x1203; 0x1201 is not defined.
	 */
	public static final int QS_VK_Q_KEYBOARDADJUST = 0x1203;
	public static final int QS_VK_PERSONL_CENTER = 0x1202;

	public static final int QS_VK_SHOWSETTING = 0x1005;
	public static final int QS_VK_QUICKSYMBOL = 0x1002;

	/**
	 * The 0x13xx group holds three consecutive codes, 0x1301 to 0x1303.
	 */
	public static final int QS_VK_SHRINK_INVALIDATE = 0x1301;
	public static final int QS_VK_WORD_PHRASE_ABLE = 0x1302;
	public static final int QS_VK_WORD_PHRASE_NOTABLE = 0x1303;
}
