/*
 * Static helpers for an input method. They pair bracket labels and inspect the text a Composer
 * returns to decide sentence or input ends. They also classify EditorInfo inputType bits, label
 * the editor-action key, and retune the symbol keys and the English association setting for the
 * focused field. refreshActionLabel, updateSkinForInput and getKeyboardType share mEditorInfo, the
 * last non-null EditorInfo they were given, so a later call with null reuses it; the last two also
 * share mSkinWindow. putMapping must fill the icon and text maps before refreshActionLabel can
 * change the key, because only labels found there are applied. autoCapEnabled and bSettingSaved
 * keep the user's English association value while email and password fields override it, so a
 * later ordinary field can put it back.
 */
package com.tencent.qqpinyin.util;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.util.HashMap;
import java.util.Map;

public final class InputEditorUtil {

	private static Map<String, String> pairMap = new HashMap<String, String>();
	static {
		pairMap.put("( )", "()");
        pairMap.put("[ ]", "[]");
        pairMap.put("< >", "<>");
        pairMap.put("{ }", "{}");
	}
	
	/** 
	 * public static方法getPairedBracket(String str)
	 * 
	 * @param str 括号中间为空格的括号字符串
	 * @return 括号字符串
	 */
	public static String getPairedBracket(String str) {
		// Any string other than the four spaced keys yields null, including an already joined
		// "()".
		String ret = pairMap.get(str);
		if(ret == null) {
			return null;
		}
		return ret;
	}
	/**
	 * 判断是否光标处在句末
	 */
	public static boolean isAtSentenceEnd(Composer composer) {
		if (composer == null) {
			return false;
		}
		// The first checks look only at the final character of the returned text. Null or empty
		// counts as a sentence end, a final non-whitespace character never does, and a final line
		// break always does.
		String textAfterCursor = composer.getTextAt(1024);
		if (textAfterCursor == null || "".equals(textAfterCursor)) {
			return true;
		}
		char lastChar = textAfterCursor.charAt(textAfterCursor.length() - 1);
		if (!Character.isWhitespace(lastChar)) {
			return false;
		}
		// 段首
		if (lastChar == '\n' || lastChar == '\r') {
			return true;
		}
		// Walks back over whitespace other than line breaks and judges the first other character:
		// ?, ., ! or a line break means a sentence end. For "Hi. " the space is skipped and '.' is
		// found, giving true; for "Hi " the 'i' gives false; "Hi." already returned false above
		// because '.' is not whitespace.
		for (int i = textAfterCursor.length() - 1; i >= 0; i--) {
			char c = textAfterCursor.charAt(i);
			if (c != '\n' && c != '\r' && Character.isWhitespace(c)) {
				continue;
			}
			String tmp = Character.toString(c);
			if (tmp == null
					|| "".equals(tmp)
					|| "?".equals(tmp)
					|| ".".equals(tmp)
					|| "!".equals(tmp)
					|| c == '\r'
					|| c == '\n') {
				return true;
			} else {
				return false;
			}
		}
		// Reached only when every character is whitespace other than a line break, e.g. "   ",
		// which also counts as a sentence end.
		return true;
	}

	public static boolean isAlphabetic(String text) {
		// Only ASCII A–Z and a–z pass: "abc" gives true, while "a1", "é", null and empty give
		// false.
		if (text == null || "".equals(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) < 'A' || text.charAt(i) > 'Z')
					&& (text.charAt(i) < 'a' || text.charAt(i) > 'z')) {
				return false;
			}
		}
		return true;
	}

	/**
	 *  如果自动首字母大写，则将内容转换为小写
	 */
	public static String lowerCaseIfAutoCap(AbstractPanel panel, String commitText) {
		// Lowercases only when flag value 2 of the panel is set and the text is exactly one ASCII
		// capital: "A" becomes "a", while "AB", "É" or null come back unchanged.
		if (panel != null
				&& (panel.getFlags() & 2) != 0
				&& commitText != null && commitText.length() == 1
				&& (commitText.charAt(0) >= 'A' && commitText.charAt(0) <= 'Z')) {
			return commitText.toLowerCase();
		}
		return commitText;
	}

	private static Map<String, Integer> actionIconMap = new HashMap<String, Integer>();
	private static Map<String, Integer> actionTextMap = new HashMap<String, Integer>();

	/**
	 * Keys are the label strings chosen in refreshActionLabel, meaning the Chinese action words or
	 * the single-character default label. A later call for the same action replaces both values,
	 * and null values are stored but skipped when applied.
	 */
	public static void putMapping(String action, Integer icon, Integer text) {
		actionIconMap.put(action, icon);
		actionTextMap.put(action, text);
	}

	/**
	 * The flag passed to the last refreshActionLabel call that got past its guards; a new flag
	 * sharing no bit with it is ignored unless a panel condition or a host text change holds.
	 */
	private static int lastFlags = 2;
	/**
	 * Reset to empty whenever the host text changes; the final label update runs only when the new
	 * label differs from it.
	 */
	private static String lastActionText = "";

	public static void refreshActionLabel(EditorInfo editorInfo, SkinHost host,
			int flag, boolean bHostTextChange) {
		if (host == null) {
			return;
		}
		if (bHostTextChange) {
			lastActionText = "";
		}
		// With a current panel the call proceeds if the panel has flag 1 and state 14, or flag 2
		// and state 2, or if flag shares a bit with lastFlags, or if the host text changed.
		// Without a panel only the last two conditions count. For example, lastFlags 2 and flag 4
		// share no bit, so the call returns early.
		if (host.getLayoutManager() != null
				&& host.getLayoutManager().getCurrentPanel() != null) {
			int panelFlags = host.getLayoutManager().getCurrentPanel().getFlags();
			int panelStatus = host.getLayoutManager().getCurrentPanel().getState();
			if (((panelFlags & 1) == 0 || panelStatus != 14)
					&& ((panelFlags & 2) == 0 || panelStatus != 2)
					&& (lastFlags & flag) == 0 && !bHostTextChange) {
				return;
			}
		} else if ((lastFlags & flag) == 0 && !bHostTextChange) {
			return;
		}
		lastFlags = flag;
		String text = null;
		// Once lastFlags has taken the new flag, a flag with value 2 set but neither 1 nor 4,
		// outside a host text change, forces the default label and skips the imeOptions lookup.
		if ((lastFlags & 4) == 0 && (lastFlags & 1) == 0
				&& (lastFlags & 2) != 0 && !bHostTextChange) {
			text = String.valueOf('\ue002');
		}
		if (editorInfo == null && mEditorInfo == null) {// 两个都为空，退出
			return;
		} else if (editorInfo != null) {
			mEditorInfo = editorInfo;// 刷新外加记忆
		}
		if (text == null) {
			switch (mEditorInfo.imeOptions
					& (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {

			case EditorInfo.IME_ACTION_GO:
				text = "前往";
				break;
			case EditorInfo.IME_ACTION_NEXT:
				text = "下一项";
				break;
			case EditorInfo.IME_ACTION_DONE:
				text = "完成";
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				text = "搜索";
				break;
			case EditorInfo.IME_ACTION_SEND:
				text = "发送";
				break;
			case EditorInfo.IME_ACTION_PREVIOUS:
				text = "上一项";
				break;
			default:
				text = String.valueOf('\ue002');
				break;
			}
		}
		if (host.getLayoutManager() == null
				|| host.getLayoutManager().getCurrentPanel() == null) {// 如果是键盘不存在，则直接返回。
			return;
		}
		IQSCtrl panel = null;
		IQSCtrl parent = null;
		// The key to relabel is the parent control of the current panel; the casts below assume it
		// is a SingleButtonCtrl and throw ClassCastException otherwise.
		panel = host.getLayoutManager().getCurrentPanel().getParentControl();
		parent = (IQSCtrl) panel;
		if (parent == (IQSCtrl) null) {
			return;
		}
		if (!lastActionText.equals(text)) {
			// Icon index and override text are looked up separately by the label, so a label
			// mapped with only one of them changes only that part; hitTest(null) follows either
			// way.
			if (actionIconMap.get((text + "")) != null) {
				((SingleButtonCtrl) parent).setIndex2(actionIconMap.get((text + "")));
			}
			if (actionTextMap.get((text + "")) != null) {
				((SingleButtonCtrl) parent).setOverrideValue(actionTextMap.get((text + "")));
			}
			if (((SingleButtonCtrl) parent) != null) {
				((SingleButtonCtrl) parent).hitTest(null);
			}
		}
	}

	public static void performEditorAction(EditorInfo editorInfo, Composer composer) {
		if (editorInfo == null) {
			return;
		}
		if (composer == null) {
			return;
		}
		// Uses the same mask as refreshActionLabel, so a field with IME_FLAG_NO_ENTER_ACTION or
		// with no action takes the Enter branch instead of passing its action id.
		switch (editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			composer.setSelectionStart(EditorInfo.IME_ACTION_GO);
			break;
		case EditorInfo.IME_ACTION_NEXT:
			composer.setSelectionStart(EditorInfo.IME_ACTION_NEXT);
			break;
		case EditorInfo.IME_ACTION_DONE:
			composer.setSelectionStart(EditorInfo.IME_ACTION_DONE);
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			composer.setSelectionStart(EditorInfo.IME_ACTION_SEARCH);
			break;
		case EditorInfo.IME_ACTION_SEND:
			composer.setSelectionStart(EditorInfo.IME_ACTION_SEND);
			break;
		case EditorInfo.IME_ACTION_PREVIOUS:
			composer.setSelectionStart(EditorInfo.IME_ACTION_PREVIOUS);
			break;
		default:// enter
			// The array spells "enter" followed by a zero terminator for endSuccessiveInput; the
			// Enter key code goes through setSelection first.
			char[] input = new char[] { 'e', 'n', 't', 'e', 'r', 0 };
			composer.setSelection(KeyEvent.KEYCODE_ENTER, 0);
			IMAdaptSogou.getInstance().endSuccessiveInput(input);
		}
	}

	/**
	 * Last non-null EditorInfo given to refreshActionLabel, updateSkinForInput or getKeyboardType;
	 * calls made with null fall back to it.
	 */
	private static EditorInfo mEditorInfo = null;

	/**
	 * Child controls of the current panel, reread on each updateSkinForInput that passes its
	 * guards.
	 */
	private static IQSCtrl[] childCtrl = null; // 独立符号钮

	/**
	 * Filled from the first two child controls; both receive the same symbol index at the end of
	 * updateSkinForInput.
	 */
	private static QSDualButtonCtrl[] keyCtrl = new QSDualButtonCtrl[2]; // 左右2个“符号”独立符号钮

	/**
	 * Holds the English association setting as it stood before an email or password field overrode
	 * it; first read from SettingsManager when the class loads.
	 */
	public static boolean autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();

	/**
	 * Picks a symbol for the two symbol keys from the field's input type: "/" for URI fields, "@"
	 * for email fields and "," for all others. It also forces English association on for email
	 * fields and off for password fields, and restores it elsewhere.
	 */
	public static void updateSkinForInput(EditorInfo editorInfo, SkinHost host) {
		if (editorInfo == null && mEditorInfo == null) {// 两个都为空，退出
			return;
		} else if (editorInfo != null) {
			mEditorInfo = editorInfo;// 刷新外加记忆
		}
		if (host != null) {
			mSkinWindow = host;
		}
		if (mSkinWindow == null) {
			return;
		}
		if (mSkinWindow.getLayoutManager() == null
				|| mSkinWindow.getLayoutManager().getCurrentPanel() == null) {// 如果是键盘不存在，则直接返回。
			return;
		}
		childCtrl = mSkinWindow.getLayoutManager().getCurrentPanel().getChildControls();

		// Without child controls nothing is updated, whatever the panel state.
		if (childCtrl == null) {
			if (mSkinWindow.getLayoutManager().getCurrentPanel().getState() == 14
					|| mSkinWindow.getLayoutManager().getCurrentPanel().getState() == 1002) {
				return;
			}
			return;
		}

		// Requires at least two child controls, both QSDualButtonCtrl; fewer throws
		// ArrayIndexOutOfBoundsException and another type throws ClassCastException.
		keyCtrl[0] = (QSDualButtonCtrl) childCtrl[0];
		keyCtrl[1] = (QSDualButtonCtrl) childCtrl[1];

		int type = 0;
		int variation = 0;

		if (mEditorInfo != null) {
			type = (mEditorInfo.inputType & InputType.TYPE_MASK_CLASS);
			variation = (mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
		}
		int actionIndex = 0;
		switch (type) {
		case InputType.TYPE_CLASS_TEXT:
			switch (variation) {
			case InputType.TYPE_TEXT_VARIATION_URI: // url
				// With editorInfo null, so that only the remembered field is known, the URI, email
				// and password cases return without touching the keys or the setting.
				if (editorInfo != null) {
					actionIndex = mSkinWindow.getCtrlManager().getKeyMapper().indexOfKey("/");
					break;
				} else {
					return;
				}
			case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS: // email
			case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS: // email
				if (editorInfo != null) {
					actionIndex = mSkinWindow.getCtrlManager().getKeyMapper().indexOfKey("@");
					// The current setting is copied into autoCapEnabled only if no override is
					// active yet, so going from a password field straight to an email field keeps
					// the user's original value. The dictionary categories are then reloaded, and
					// the panel gets event 501 with a value chosen by the new setting.
					if (!SettingsManager.getInstance().isEnglishAssociation()) {
						if (!bSettingSaved) {
							autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
						}
						SettingsManager.getInstance().setEnglishAssociationAndCommit(true);
						SettingsManager.getInstance().initDictCategories();
						if (SettingsManager.getInstance().isEnglishAssociation()) {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 33554432, Boolean.valueOf(true));
						} else {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 16777216, Boolean.valueOf(true));
						}
						bSettingSaved = true;
					}
					break;
				} else {
					return;
				}
			case InputType.TYPE_TEXT_VARIATION_PASSWORD:
			case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
			case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD: {
				if (editorInfo != null) {
					actionIndex = mSkinWindow.getCtrlManager().getKeyMapper().indexOfKey(",");

					// Mirrors the email case: association is forced off, and only when it is
					// currently on.
					if (SettingsManager.getInstance().isEnglishAssociation()) {
						if (!bSettingSaved) {
							autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
						}
						SettingsManager.getInstance().setEnglishAssociationAndCommit(
								false);
						SettingsManager.getInstance().initDictCategories();
						if (SettingsManager.getInstance().isEnglishAssociation()) {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 33554432, Boolean.valueOf(true));
						} else {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 16777216, Boolean.valueOf(true));
						}
						bSettingSaved = true;
					}
					break;
				} else {
					return;
				}
			}
			default:
				actionIndex = mSkinWindow.getCtrlManager().getKeyMapper().indexOfKey(",");
				// The saved value is written back only while an override is active; the setting is
				// then reread into autoCapEnabled. With no editorInfo, the current setting simply
				// becomes the new baseline. Example: with the setting on, a password field forces
				// it off while autoCapEnabled stays true; the next plain text field sees false !=
				// true and writes true back.
				if (SettingsManager.getInstance().isEnglishAssociation() != autoCapEnabled) {
					if (editorInfo != null) {
						if (bSettingSaved) {
							SettingsManager.getInstance()
									.setEnglishAssociationAndCommit(autoCapEnabled);
						}
						bSettingSaved = false;
						autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
						SettingsManager.getInstance().initDictCategories();
						if (SettingsManager.getInstance().isEnglishAssociation()) {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 33554432, Boolean.valueOf(true));
						} else {
							mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
									0, 501, 16777216, Boolean.valueOf(true));
						}
					} else {
						autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
					}
				}
				break;
			}
			break;
		default:
			// Non-text classes, such as numbers, get "," and the same restore step as ordinary
			// text fields.
			actionIndex = mSkinWindow.getCtrlManager().getKeyMapper().indexOfKey(",");
			if (SettingsManager.getInstance().isEnglishAssociation() != autoCapEnabled) {
				if (editorInfo != null) {
					if (bSettingSaved) {
						SettingsManager.getInstance()
								.setEnglishAssociationAndCommit(autoCapEnabled);
					}
					bSettingSaved = false;
					autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
					SettingsManager.getInstance().initDictCategories();
					if (SettingsManager.getInstance().isEnglishAssociation()) {
						mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
								0, 501, 33554432, Boolean.valueOf(true));
					} else {
						mSkinWindow.getLayoutManager().getCurrentPanel().dispatchEvent(
								0, 501, 16777216, Boolean.valueOf(true));
					}
				} else {
					autoCapEnabled = SettingsManager.getInstance().isEnglishAssociation();
				}
			}
			break;
		}

		// Both symbol keys select and show the chosen index and redraw; the result of indexOfKey
		// is passed on unchanged.
		if (keyCtrl[0] != null) {
			keyCtrl[0].selectSymbol(actionIndex);
			keyCtrl[0].setSymbol(actionIndex, 1);
			keyCtrl[0].refresh();
		}

		if (keyCtrl[1] != null) {
			keyCtrl[1].selectSymbol(actionIndex);
			keyCtrl[1].setSymbol(actionIndex, 1);
			keyCtrl[1].refresh();
		}
	}

	/**
	 * True while an email or password override of the English association setting is active;
	 * cleared when an ordinary field restores it.
	 */
	private static boolean bSettingSaved = false;
	
	// 返回值：1 网址，2 邮箱，3 密码，4 其他
	public static int getKeyboardType(EditorInfo editorInfo, SkinHost host) {
		// Like updateSkinForInput, it records editorInfo and host; with no host ever remembered it
		// answers 4, even for a known field type.
		if (editorInfo == null && mEditorInfo == null) {// 两个都为空，退出
			return 4;
		} else if (editorInfo != null) {
			mEditorInfo = editorInfo;// 刷新外加记忆
		}
		if (host != null) {
			mSkinWindow = host;
		}
		if (mSkinWindow == null) {
			return 4;
		}

		int type = 0;
		int variation = 0;
		if (mEditorInfo != null) {
			type = (mEditorInfo.inputType & InputType.TYPE_MASK_CLASS);
			variation = (mEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
		}
		// Only TYPE_TEXT_VARIATION_EMAIL_ADDRESS counts as email here, and only PASSWORD and
		// VISIBLE_PASSWORD as password, so web email and web password fields answer 4. Other text
		// variations fall through the inner switch to the outer default.
		switch (type) {
		case InputType.TYPE_CLASS_TEXT:
			switch (variation) {
			case InputType.TYPE_TEXT_VARIATION_URI: // url
				return 1;

			case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS: // email
				return 2;

			case InputType.TYPE_TEXT_VARIATION_PASSWORD: {
				return 3;
			}
			case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: {
				return 3;
			}
			}
		default:
			return 4;
		}
	}

	/**
	 * Last non-null SkinHost given to updateSkinForInput or getKeyboardType.
	 */
	private static SkinHost mSkinWindow = null;

	public static boolean isEndOfInput(Composer composer) {
		if (composer == null) {
			return false;
		}
		// Only the final character of the text from getTextAt(50) matters: null or empty text, ?,
		// ., ! or any whitespace means end. For example, "ok?" gives true and "ok" gives false.
		String textAfterCursor = composer.getTextAt(50);
		if (textAfterCursor == null || "".equals(textAfterCursor)) {
			return true;
		}
		char lastChar = textAfterCursor.charAt(textAfterCursor.length() - 1);
		String tmp = Character.toString(lastChar);
		if (tmp == null
				|| "".equals(tmp)
				|| "?".equals(tmp)
				|| ".".equals(tmp)
				|| "!".equals(tmp)
				|| Character.isWhitespace(lastChar)
				|| lastChar == '\n' || lastChar == '\r') {
			return true;
		}
		return false;
	}

	public static boolean isSpecialTextInput(EditorInfo attribute) {
		if (attribute != null) {

			// Applies only to text-class fields whose inputType is not the bare TYPE_CLASS_TEXT,
			// and the whole flag field must equal TYPE_TEXT_FLAG_CAP_CHARACTERS. Adding any other
			// flag, such as NO_SUGGESTIONS, gives false.
			int variation = (attribute.inputType & InputType.TYPE_MASK_CLASS);
			if (variation == InputType.TYPE_CLASS_TEXT
					&& attribute.inputType != InputType.TYPE_CLASS_TEXT) {
				switch (attribute.inputType
						& InputType.TYPE_MASK_FLAGS) {
				case InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS: {
					return true;
				}
				}
			}
		}
		return false;
	}

	public static boolean isAutoCorrectInput(EditorInfo attribute) {
		if (attribute != null) {

			// Same test as isSpecialTextInput, except that the flag field must be exactly
			// TYPE_TEXT_FLAG_CAP_WORDS.
			int variation = (attribute.inputType & InputType.TYPE_MASK_CLASS);
			if (variation == InputType.TYPE_CLASS_TEXT
					&& attribute.inputType != InputType.TYPE_CLASS_TEXT) {
				switch (attribute.inputType
						& InputType.TYPE_MASK_FLAGS) {
				case InputType.TYPE_TEXT_FLAG_CAP_WORDS: {
					return true;
				}
				}
			}
		}
		return false;
	}

	public static boolean isNoSuggestionsInput(EditorInfo attribute) {
		if (attribute != null) {

			int variation = (attribute.inputType & InputType.TYPE_MASK_CLASS);
			if (variation == InputType.TYPE_CLASS_TEXT
					&& attribute.inputType != InputType.TYPE_CLASS_TEXT) {
				// Decides on the whole flag field: exactly one of the first listed flags gives
				// false, while exactly CAP_SENTENCES, MULTI_LINE or IME_MULTI_LINE gives true.
				switch (attribute.inputType
						& InputType.TYPE_MASK_FLAGS) {
				case 0x00000001:
				case InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS:
				case InputType.TYPE_TEXT_FLAG_CAP_WORDS:
				case InputType.TYPE_TEXT_FLAG_AUTO_CORRECT:
				case InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE:
				case InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS: {
					break;
				}
				case InputType.TYPE_TEXT_FLAG_CAP_SENTENCES: {
					return true;
				}
				case InputType.TYPE_TEXT_FLAG_MULTI_LINE: {
					return true;
				}
				case InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE: {
					return true;
				}
				// Combined flags or no flags land here. Any of the three true flags still gives
				// true, e.g. CAP_SENTENCES plus AUTO_CORRECT; failing that, only the listed raw
				// variation values give true.
				default: {// 未知情况
					if ((attribute.inputType
							& InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0) {
						return true;
					}
					if ((attribute.inputType
							& InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
						return true;
					}
					if ((attribute.inputType
							& InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0) {
						return true;
					}
					switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
					case 0x00000030: {
						return true;
					}
					case 0x00000040: {
						return true;
					}
					case 0x00000050: {
						return true;
					}
					case 0x00000060: {
						return true;
					}
					case 0x00000070: {
						return true;
					}
					case 0x000000a0: {
						return true;
					}
					default: {
						break;
					}
					}
					break;
				}
				}
			}
		}
		return false;
	}

	public static boolean isSameInputType(EditorInfo large, EditorInfo short_info) {
		if (large != null && short_info != null) {
			if (large != null) {
				// Compares the class, flag and variation fields separately and ignores bits
				// outside the three masks. One extra flag, such as NO_SUGGESTIONS, makes otherwise
				// equal types differ, and a null argument gives false.
				int type = (large.inputType & InputType.TYPE_MASK_CLASS);
				int value = (large.inputType & InputType.TYPE_MASK_FLAGS);
				int variation = (large.inputType & InputType.TYPE_MASK_VARIATION);

				if (short_info != null) {
					if ((type == (short_info.inputType & InputType.TYPE_MASK_CLASS) &&
							value == (short_info.inputType & InputType.TYPE_MASK_FLAGS) && variation == (short_info.inputType & InputType.TYPE_MASK_VARIATION))) {
						return true;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}
}
