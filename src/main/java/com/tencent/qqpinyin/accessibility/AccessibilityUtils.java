/*
 * Turns keyboard controls and candidate words into text for accessibility announcements. One
 * shared instance holds two lookup tables that init fills: a description table keyed by skin
 * string names, letter groups and punctuation, and a symbol table holding only punctuation and
 * brackets. The control methods resolve a control's name, commit or display string id through the
 * string pool of the stored IQSParam, then look the resulting string up in a table.
 * getAccessibilityDis asks the input engine for a reading of words that are not plain English.
 * init must run first, since it stores the params and context and loads both tables; before that
 * the lookups find nothing.
 */
package com.tencent.qqpinyin.accessibility;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.TextCorrectUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 键盘上控件的无障碍描述工具类
 */
public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";
    /**
     * Gives access to the string pool that turns control string ids into text; while it is null,
     * every getCtrlText lookup returns empty text.
     */
    private IQSParam mParams;
    private IQSKeyboard mCurKeyboard;
    /**
     * Set only by init, which uses it to load the localized strings into both tables.
     */
    private Context mContext = null;
    /**
     * Maps a pool string, exactly as stored, to the text to announce; it is filled only in init
     * and read by get and the getCtrlText methods.
     */
    private Map accessibilityUtilsDataMap = new HashMap();
    /**
     * Holds only the punctuation and bracket entries, so getSymbol gets null for any other key
     * text.
     */
    private Map accessibilityUtilsSymbolMap = new HashMap();
    private static AccessibilityUtils mInstance = null;
    /**
     * Words with more characters than this are spoken as the word itself followed by its reading
     * in getAccessibilityDis; words of one or two characters get only the reading.
     */
    private static final int NEED_EXPLAIN_LENGHT = 2;

    private AccessibilityUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; its tables
     * stay empty until init runs.
     */
    public static AccessibilityUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AccessibilityUtils();
        }
        return mInstance;
    }

    /**
     * Plain lookup in the description table; it returns null when the key is absent, whereas the
     * getCtrlText methods return empty text.
     */
    public String get(String s) {
        return (String) accessibilityUtilsDataMap.get(s);
    }

    /**
     * Replaces the params used to reach the string pool without reloading the tables, which keep
     * whatever init put in them.
     */
    public void setParams(IQSParam params){
    	mParams = params;
    }
    
    /**
     * 获取词的无障碍描述
     */
    public String getAccessibilityDis(String word) {
        // Null or empty input yields empty text, so this method never returns null.
        if (word == null || "".equals(word)) {
            return "";
        }
        // 是否包含中文
        boolean isContainsChinese = !TextCorrectUtil.strIsEnglish(word);
        // Text that the utility reports as English is returned unchanged, with no engine call.
        if (!isContainsChinese) {
            return word;
        }
        // 表情
        if (ExpDataUtil.isExpCode(word)) {
            // Expression codes become their text code followed by the word for expression (表情), so
            // they are announced by name instead of being read character by character.
            word = ExpDataUtil.getTextCode(word) + "表情";
        } else { // 中文词
            char[] dstData = new char[512];
            // The engine writes the reading's length in slot 0 and the reading after it.
            IMProxy.GetInstance().getBlindReadString(word, null, dstData, dstData.length, -1);
            int len = dstData[0];
            String toastString = word;
            // When the engine reports no reading (length 0 or less), the word itself serves as the
            // reading; otherwise slots 1 through len are copied, so len 3 copies slots 1, 2 and 3.
            if (len > 0) {
                toastString = new String(Arrays.copyOfRange(dstData, 1, len + 1));
            }
            // Every '|' is removed from the reading; replaceAll takes a regex, so the bar is
            // escaped to match it literally.
            toastString = toastString.replaceAll("\\|", "");
            // A word longer than NEED_EXPLAIN_LENGHT becomes the word, the fixed separator
            // "：●：●：●：●：" and then the reading, so a three-character word is spoken twice in two
            // forms, while a two-character word becomes just its reading.
            if (word != null && word.length() > NEED_EXPLAIN_LENGHT) {
                word = word + "：●：●：●：●：" + toastString;
            } else {
                word = toastString;
            }
        }
        return word;
    }

    /**
     * Picks a control's text in priority order. A description found by name string id wins
     * outright; otherwise the display-text result is used, unless it is non-English and the commit
     * string also has a description, in which case the commit description replaces it. For
     * example, a key with no name entry whose display text is not in the table keeps that raw
     * display text, unless that text contains non-English characters and the commit string has an
     * entry.
     */
    public String getCtrlText(QSCtrl ctrl) {
        String result = getCtrlTextByNameStrId(ctrl);
        if (result == null || "".equals(result)) {
            // Computed before the display text so that it is ready for the override check below;
            // it is empty whenever the commit string has no description.
            String nameText = getCtrlTextByCommitString(ctrl);
            result = getCtrlTextByDisplayTextId(ctrl);
            // strIsEnglish decides the override: a result that the utility calls English is kept
            // even when the commit string has a description.
            boolean isContainsChinese = !TextCorrectUtil.strIsEnglish(result);
            if (isContainsChinese && nameText != null && !"".equals(nameText)) {
                result = nameText;
            }
        }
        return result;
    }


    /**
     * Resolves the control's commit string through the pool and the description table; every miss,
     * including a null control or missing params, yields empty text, never null.
     */
    public String getCtrlTextByCommitString(QSCtrl ctrl) {
        if (ctrl == null) {
            return "";
        }
        if (mParams == null) {
            return "";
        }
        int stringPoolId = ctrl.getCommitString(1);
        String string = mParams.getPoolMgr().getStringPool().getStringPtr(stringPoolId);
        if (string == null) {
            return "";
        }
        // The pool string itself is the key, so text that differs by even a space or by full-
        // versus half-width form finds no description.
        String result = (String) accessibilityUtilsDataMap.get(string);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Returns the raw display string with no table lookup. Single buttons use their display text
     * id and dual buttons their left text id; any other control type, missing params or a missing
     * pool entry gives empty text.
     */
    public String getCtrlTextByDisplayText(QSCtrl ctrl) {
        if (ctrl == null) {
            return "";
        }
        int textId = -1;
        if (ctrl instanceof QSSingleButtonCtrl) {
            textId = ((QSSingleButtonCtrl) ctrl).getDisplayTextId();
        } else if (ctrl instanceof QSDualButtonCtrl) {
            textId = ((QSDualButtonCtrl) ctrl).getLeftTextId();
        }
        if (textId == -1) {
            return "";
        }
        if (mParams == null) {
            return "";
        }
        String string = mParams.getPoolMgr().getStringPool().getStringPtr(textId);
        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * Looks the raw display text up in the symbol table only, so the result is null for anything
     * except the punctuation and bracket keys registered in init, and for empty display text.
     */
    public String getSymbol(QSCtrl ctrl) {
        String text = getCtrlTextByDisplayText(ctrl);
        text = (String) accessibilityUtilsSymbolMap.get(text);
        return text;
    }

    /**
     * Chooses the id the same way as getCtrlTextByDisplayText, then maps the string through the
     * description table. When there is no mapping, the raw display string is returned instead of
     * empty text, so "ABC" gives "2" while "Q" gives "Q".
     */
    public String getCtrlTextByDisplayTextId(QSCtrl ctrl) {
        if (ctrl == null) {
            return "";
        }
        int stringId = -1;
        if (ctrl instanceof QSSingleButtonCtrl) {
            stringId = ((QSSingleButtonCtrl) ctrl).getDisplayTextId();
        } else if (ctrl instanceof QSDualButtonCtrl) {
            stringId = ((QSDualButtonCtrl) ctrl).getLeftTextId();
        }
        if (stringId == -1) {
            return "";
        }
        if (mParams == null) {
            return "";
        }
        String displayStr = mParams.getPoolMgr().getStringPool().getStringPtr(stringId);
        // A missing pool entry becomes empty text, which the check below returns unchanged.
        if (displayStr == null) {
            displayStr = "";
        }
        String result = (String) accessibilityUtilsDataMap.get(displayStr);

        // Empty display text is returned as empty; otherwise a string without a mapping falls back
        // to itself.
        if (result == null || "".equals(displayStr)) {
            return displayStr;
        }
        return result;
    }

    /**
     * Looks up the control's name string id. Unlike the display variant, a name without a mapping
     * gives empty text, which makes getCtrlText fall back to the commit and display strings.
     */
    public String getCtrlTextByNameStrId(QSCtrl ctrl) {
        if (ctrl == null) {
            return "";
        }
        if (mParams == null) {
            return "";
        }
        int stringId = ctrl.getNameStrId();
        String displayStr = mParams.getPoolMgr().getStringPool().getStringPtr(stringId);
        if (displayStr == null) {
            return "";
        }
        String result = (String) accessibilityUtilsDataMap.get(displayStr);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * Stores params and context, then fills both tables. The context is dereferenced at once, so a
     * null context throws NullPointerException. Calling init again rewrites the same keys, because
     * put replaces existing values.
     */
    public void init(IQSParam params, Context context) {
    	mParams = params;
        mContext = context;
        // Nine-key letter groups map to the digit on their key, from ABC to 2 through WXYZ to 9,
        // as on a phone keypad.
        accessibilityUtilsDataMap.put("ABC", "2");
        accessibilityUtilsDataMap.put("DEF", "3");
        accessibilityUtilsDataMap.put("GHI", "4");
        accessibilityUtilsDataMap.put("JKL", "5");
        accessibilityUtilsDataMap.put("MNO", "6");
        accessibilityUtilsDataMap.put("PQRS", "7");
        accessibilityUtilsDataMap.put("TUV", "8");
        accessibilityUtilsDataMap.put("WXYZ", "9");

        // Skin control names map to localized strings; each key must match its pool string
        // exactly, prefix included.
        accessibilityUtilsDataMap.put("s_i_split", mContext.getString(R.string.i_split));
        accessibilityUtilsDataMap.put("s_a_split", mContext.getString(R.string.a_split));
        accessibilityUtilsDataMap.put("s_e_split", mContext.getString(R.string.e_split));
        accessibilityUtilsDataMap.put("s_lower", mContext.getString(R.string.lower));
        accessibilityUtilsDataMap.put("s_capsTemp", mContext.getString(R.string.capsTemp));
        accessibilityUtilsDataMap.put("s_capsLock", mContext.getString(R.string.capsLock));
        accessibilityUtilsDataMap.put("s_expend_word", mContext.getString(R.string.expend_word));
        accessibilityUtilsDataMap.put("s_expend_phrase", mContext.getString(R.string.expend_phrase));
        // The doubled backslash in these literals is an escape for one backslash, so the matching
        // pool string begins with a single backslash character followed by the name.
        accessibilityUtilsDataMap.put("\\key_navigation_left",
                mContext.getString(R.string.keyboard_navigation_left));
        accessibilityUtilsDataMap.put("s_switch_digit", mContext.getString(R.string.switch_digit));
        accessibilityUtilsDataMap.put("btn_en2cn", mContext.getString(R.string.btn_en2cn));
        accessibilityUtilsDataMap.put("btn_expend_pageup",
                mContext.getString(R.string.btn_expend_pageup));
        accessibilityUtilsDataMap.put("btn_expend_pagedown",
                mContext.getString(R.string.btn_expend_pagedown));
        accessibilityUtilsDataMap.put("s_i_close", mContext.getString(R.string.i_close));
        accessibilityUtilsDataMap.put("s_a_close", mContext.getString(R.string.a_close));
        accessibilityUtilsDataMap.put("s_e_expand", mContext.getString(R.string.e_expand));
        accessibilityUtilsDataMap.put("key_expand_no", mContext.getString(R.string.key_expand_no));
        accessibilityUtilsDataMap.put("btn_tofullscreen",
                mContext.getString(R.string.btn_tofullscreen));
        accessibilityUtilsDataMap.put("btn_tohalfscreen",
                mContext.getString(R.string.btn_tohalfscreen));
        accessibilityUtilsDataMap.put("s_switch_split", mContext.getString(R.string.switch_split));
        accessibilityUtilsDataMap.put("\\key_backspace", mContext.getString(R.string.key_backspace));
        accessibilityUtilsDataMap.put("\\key_quickface", mContext.getString(R.string.key_quickface));
        accessibilityUtilsDataMap.put("\\key_quicksymbol",
                mContext.getString(R.string.key_quicksymbol));
        accessibilityUtilsDataMap.put("\\key_shrink", mContext.getString(R.string.key_shrink));
        accessibilityUtilsDataMap.put("\\switch_symbol_常用",
                mContext.getString(R.string.keyboard_switch_left));
        accessibilityUtilsDataMap.put("\\key_split", mContext.getString(R.string.key_split));

        // A control whose string is one of the five strokes 一 丨 丿 丶 乛 is announced with the
        // matching *_square punctuation string.
        accessibilityUtilsDataMap.put("一", mContext.getString(R.string.comma_square));
        accessibilityUtilsDataMap.put("丨", mContext.getString(R.string.period_square));
        accessibilityUtilsDataMap.put("丿", mContext.getString(R.string.question_square));
        accessibilityUtilsDataMap.put("丶", mContext.getString(R.string.exclamation_square));
        accessibilityUtilsDataMap.put("乛", mContext.getString(R.string.semicolon_square));
        accessibilityUtilsDataMap.put("xin", mContext.getString(R.string.heart));
        accessibilityUtilsDataMap.put("semicolons", mContext.getString(R.string.semicolon));

        // The digit and English mode names with a leading backslash reuse the switch_digit and
        // switch_english strings of their s_ counterparts, so both spellings are announced the
        // same way.
        accessibilityUtilsDataMap.put("method_digit_digit_edit_fail",
                mContext.getString(R.string.method_digit_digit_edit_fail));
        accessibilityUtilsDataMap.put("method_digit_digit_edit_success",
                mContext.getString(R.string.method_digit_digit_edit_success));
        accessibilityUtilsDataMap.put("method_digit_digit_edit_back",
                mContext.getString(R.string.method_digit_digit_edit_back));
        accessibilityUtilsDataMap.put("\\method_digit_digit",
                mContext.getString(R.string.switch_digit));

        accessibilityUtilsDataMap.put("s_switch_english",
                mContext.getString(R.string.switch_english));
        accessibilityUtilsDataMap.put("method_qwerty_english_edit",
                mContext.getString(R.string.method_qwerty_english_edit));
        accessibilityUtilsDataMap.put("method_qwerty_english_edit_back",
                mContext.getString(R.string.method_qwerty_english_edit_back));
        accessibilityUtilsDataMap.put("\\method_qwerty_english",
                mContext.getString(R.string.switch_english));
        accessibilityUtilsDataMap.put("onclickdisable", mContext.getString(R.string.onclickdisable));

        accessibilityUtilsDataMap.put("btn_hybrid_input",
                mContext.getString(R.string.btn_hybrid_input));
        accessibilityUtilsDataMap.put("btn_hybrid_input_edit",
                mContext.getString(R.string.btn_hybrid_input_edit));
        accessibilityUtilsDataMap.put("\\key_enter", mContext.getString(R.string.key_enter));
        accessibilityUtilsDataMap.put("key_enter_edit", mContext.getString(R.string.key_enter_edit));
        accessibilityUtilsDataMap.put("\\key_space", mContext.getString(R.string.key_space));
        accessibilityUtilsDataMap.put("key_space_edit", mContext.getString(R.string.key_space_edit));
        accessibilityUtilsDataMap.put("key_space_associate",
                mContext.getString(R.string.key_space_associate));
        accessibilityUtilsDataMap.put("\\key_unlock", mContext.getString(R.string.key_unlock));
        accessibilityUtilsDataMap.put("\\key_lock", mContext.getString(R.string.key_lock));
        accessibilityUtilsDataMap.put("\\switch_previous",
                mContext.getString(R.string.keyboard_switch_right));
        accessibilityUtilsDataMap.put("\\key_abc", mContext.getString(R.string.key_abc));
        accessibilityUtilsDataMap.put("\\key_character",
                mContext.getString(R.string.key_character));

        // Full-width and half-width forms of the same mark are separate keys with their own
        // strings; for example, "，" uses comma_quanJiao and "," uses comma_banJiao.
        accessibilityUtilsDataMap.put("，", mContext.getString(R.string.comma_quanJiao));
        accessibilityUtilsDataMap.put(",", mContext.getString(R.string.comma_banJiao));
        accessibilityUtilsDataMap.put("。", mContext.getString(R.string.period_quanJiao));
        accessibilityUtilsDataMap.put(".", mContext.getString(R.string.period_banJiao));
        accessibilityUtilsDataMap.put("？", mContext.getString(R.string.question_quanJiao));
        accessibilityUtilsDataMap.put("?", mContext.getString(R.string.question_banJiao));
        accessibilityUtilsDataMap.put("！", mContext.getString(R.string.exclamation_quanJiao));
        accessibilityUtilsDataMap.put("!", mContext.getString(R.string.exclamation_banJiao));
        accessibilityUtilsDataMap.put("；", mContext.getString(R.string.semicolon_quanJiao));
        accessibilityUtilsDataMap.put(";", mContext.getString(R.string.semicolon_banJiao));
        accessibilityUtilsDataMap.put("+", mContext.getString(R.string.add));
        accessibilityUtilsDataMap.put("－", mContext.getString(R.string.subtract_quanJiao));
        accessibilityUtilsDataMap.put("-", mContext.getString(R.string.h_line));
        accessibilityUtilsDataMap.put("×", mContext.getString(R.string.multiply));
        accessibilityUtilsDataMap.put("÷", mContext.getString(R.string.devision));
        accessibilityUtilsDataMap.put("、", mContext.getString(R.string.split));
        accessibilityUtilsDataMap.put("（", mContext.getString(R.string.open_bracket_quanJiao));
        accessibilityUtilsDataMap.put("）", mContext.getString(R.string.close_bracket_quanJiao));
        // Paired brackets are keys of their own and must match exactly, spacing included:
        // half-width pairs such as "( )" contain a space, while full-width pairs such as "（）" do
        // not.
        accessibilityUtilsDataMap.put("（）", mContext.getString(R.string.double_bracket_quanjiao));
        accessibilityUtilsDataMap.put("(", mContext.getString(R.string.open_bracket_banJiao));
        accessibilityUtilsDataMap.put(")", mContext.getString(R.string.close_bracket_banJiao));
        accessibilityUtilsDataMap.put("( )", mContext.getString(R.string.double_bracket_banjiao));
        accessibilityUtilsDataMap.put("<", mContext.getString(R.string.less));
        accessibilityUtilsDataMap.put(">", mContext.getString(R.string.over));
        accessibilityUtilsDataMap.put("< >", mContext.getString(R.string.double_less_over));
        accessibilityUtilsDataMap.put("{", mContext.getString(R.string.open_delimiter));
        accessibilityUtilsDataMap.put("}", mContext.getString(R.string.close_delimiter));
        accessibilityUtilsDataMap.put("{ }", mContext.getString(R.string.double_delimiter));
        accessibilityUtilsDataMap
                .put("《》", mContext.getString(R.string.double_angle_bracket_quanJiao));
        accessibilityUtilsDataMap.put("《", mContext.getString(R.string.open_angle_bracket_quanjiao));
        accessibilityUtilsDataMap
                .put("》", mContext.getString(R.string.close_angle_bracket_quanjiao));
        accessibilityUtilsDataMap.put("[ ]", mContext.getString(R.string.double_square_bracket));
        accessibilityUtilsDataMap.put("[", mContext.getString(R.string.open_square_bracket));
        accessibilityUtilsDataMap.put("]", mContext.getString(R.string.close_square_bracket));
        accessibilityUtilsDataMap
                .put("［］", mContext.getString(R.string.chinese_double_square_bracket));
        accessibilityUtilsDataMap.put("［", mContext.getString(R.string.chinese_open_square_bracket));
        accessibilityUtilsDataMap.put("］",
                mContext.getString(R.string.chinese_close_square_bracket));
        accessibilityUtilsDataMap.put("｛", mContext.getString(R.string.chinese_open_delimiter));
        accessibilityUtilsDataMap.put("｝", mContext.getString(R.string.chinese_close_delimiter));
        accessibilityUtilsDataMap
                .put("｛｝", mContext.getString(R.string.chinese_double_delimiter));

        // The symbol table repeats the punctuation and bracket entries above with the same
        // resource strings, so an entry added to only one table makes getSymbol and the
        // getCtrlText methods report different text.
        accessibilityUtilsSymbolMap.put("，", mContext.getString(R.string.comma_quanJiao));
        accessibilityUtilsSymbolMap.put(",", mContext.getString(R.string.comma_banJiao));
        accessibilityUtilsSymbolMap.put("。", mContext.getString(R.string.period_quanJiao));
        accessibilityUtilsSymbolMap.put(".", mContext.getString(R.string.period_banJiao));
        accessibilityUtilsSymbolMap.put("？", mContext.getString(R.string.question_quanJiao));
        accessibilityUtilsSymbolMap.put("?", mContext.getString(R.string.question_banJiao));
        accessibilityUtilsSymbolMap.put("！", mContext.getString(R.string.exclamation_quanJiao));
        accessibilityUtilsSymbolMap.put("!", mContext.getString(R.string.exclamation_banJiao));
        accessibilityUtilsSymbolMap.put("；", mContext.getString(R.string.semicolon_quanJiao));
        accessibilityUtilsSymbolMap.put(";", mContext.getString(R.string.semicolon_banJiao));
        accessibilityUtilsSymbolMap.put("+", mContext.getString(R.string.add));
        accessibilityUtilsSymbolMap.put("－", mContext.getString(R.string.subtract_quanJiao));
        accessibilityUtilsSymbolMap.put("-", mContext.getString(R.string.h_line));
        accessibilityUtilsSymbolMap.put("×", mContext.getString(R.string.multiply));
        accessibilityUtilsSymbolMap.put("÷", mContext.getString(R.string.devision));
        accessibilityUtilsSymbolMap.put("、", mContext.getString(R.string.split));
        accessibilityUtilsSymbolMap.put("（", mContext.getString(R.string.open_bracket_quanJiao));
        accessibilityUtilsSymbolMap.put("）", mContext.getString(R.string.close_bracket_quanJiao));
        accessibilityUtilsSymbolMap.put("（）", mContext.getString(R.string.double_bracket_quanjiao));
        accessibilityUtilsSymbolMap.put("(", mContext.getString(R.string.open_bracket_banJiao));
        accessibilityUtilsSymbolMap.put(")", mContext.getString(R.string.close_bracket_banJiao));
        accessibilityUtilsSymbolMap.put("( )", mContext.getString(R.string.double_bracket_banjiao));
        accessibilityUtilsSymbolMap.put("<", mContext.getString(R.string.less));
        accessibilityUtilsSymbolMap.put(">", mContext.getString(R.string.over));
        accessibilityUtilsSymbolMap.put("< >", mContext.getString(R.string.double_less_over));
        accessibilityUtilsSymbolMap.put("{", mContext.getString(R.string.open_delimiter));
        accessibilityUtilsSymbolMap.put("}", mContext.getString(R.string.close_delimiter));
        accessibilityUtilsSymbolMap.put("{ }", mContext.getString(R.string.double_delimiter));
        accessibilityUtilsSymbolMap.put("《》", mContext.getString(R.string.double_angle_bracket_quanJiao));
        accessibilityUtilsSymbolMap.put("《", mContext.getString(R.string.open_angle_bracket_quanjiao));
        accessibilityUtilsSymbolMap.put("》", mContext.getString(R.string.close_angle_bracket_quanjiao));
        accessibilityUtilsSymbolMap.put("[ ]", mContext.getString(R.string.double_square_bracket));
        accessibilityUtilsSymbolMap.put("[", mContext.getString(R.string.open_square_bracket));
        accessibilityUtilsSymbolMap.put("]", mContext.getString(R.string.close_square_bracket));
        accessibilityUtilsSymbolMap.put("［］", mContext.getString(R.string.chinese_double_square_bracket));
        accessibilityUtilsSymbolMap.put("［", mContext.getString(R.string.chinese_open_square_bracket));
        accessibilityUtilsSymbolMap.put("］", mContext.getString(R.string.chinese_close_square_bracket));
        accessibilityUtilsSymbolMap.put("｛", mContext.getString(R.string.chinese_open_delimiter));
        accessibilityUtilsSymbolMap.put("｝", mContext.getString(R.string.chinese_close_delimiter));
        accessibilityUtilsSymbolMap.put("｛｝", mContext.getString(R.string.chinese_double_delimiter));
    }

}
