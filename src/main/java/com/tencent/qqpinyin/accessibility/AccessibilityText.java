/*
 * Singleton that turns input candidates and keyboard controls into text for screen-reader speech.
 * Candidate strings go through getBlindText, which either returns them as is, names an emoji code,
 * or asks the input engine for a reading. Control labels come from an index taken from the
 * control, then a string from the skin's key-value store, then an optional lookup in the labels
 * table. init must run first: until it does, every control lookup returns "" because components is
 * null and the tables are empty. Both tables and the skin reference live in the one shared
 * instance.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.source.CandidateList;
import com.tencent.qqpinyin.util.InputEditorHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AccessibilityText
{
    /**
     * Created lazily by the first getInstance call and never replaced; the constructor is private,
     * so every caller shares this object and its tables.
     */
    private static AccessibilityText instance = null;
    /**
     * Stays null until init; each control-label method checks it and returns "" while it is null.
     */
    private SkinComponents components = null;
    private Context context = null;

    /**
     * Maps raw skin strings (key text, state names, punctuation) to the text to speak, filled by
     * init.
     */
    private Map<String, String> labels = new HashMap<String, String>();
    /**
     * Holds only the punctuation and bracket entries, with the same spoken text as in labels, so
     * getAltLabel resolves nothing but those keys.
     */
    private Map<String, String> altLabels = new HashMap<String, String>();

    private AccessibilityText()
    {
    }

    public static AccessibilityText getInstance()
    {
        if (instance == null)
        {
            instance = new AccessibilityText();
        }
        return instance;
    }
    
    /**
     * Returns "" for null or empty input. Letter-only input is returned unchanged. Otherwise the
     * engine fills a 1024-char buffer, and CodeIndex picks whether candidate details are passed
     * along.
     */
    public String getBlindText(String strCandBuffer, int CodeIndex)
    {
        String tmpStr = strCandBuffer;

        if (strCandBuffer != null && !"".equals(strCandBuffer))
        {
            // Letters need no reading help, so they skip the engine call entirely.
            boolean isLetter = InputEditorHelper.isLetters(strCandBuffer);
            if (isLetter)
            {
                return tmpStr;
            }

            // The emoji check comes before the engine call, so emoji candidates never reach the
            // reading buffer and get their code plus a fixed suffix instead.
            if (EmojiRepository.hasSoftBankCode(strCandBuffer))
            {
            	return EmojiRepository.getSoftBankCode(strCandBuffer) + "表情";
            }

            // The buffer is zeroed so that if the engine writes nothing, blindString[0] stays 0
            // and the input text is kept as the result.
            char[] blindString = new char[1024];
            Arrays.fill(blindString, (char) 0);

            // A negative index means there is no candidate slot to describe, so no description is
            // passed and -1 goes in place of a candidate code.
            if (CodeIndex < 0)
            {
                IMProxy.GetInstance().getBlindReadString(strCandBuffer, null, blindString,
                        blindString.length, -1);
            }
            else
            {
                CandidateList candidatesInfo = IMAdaptSogou.getInstance().getCandidatesInfo();
                // Looks up the code and description of the candidate at CodeIndex in the shared
                // candidate list; the index must be valid for that list.
                int key = candidatesInfo.getCandidateCode(CodeIndex);
                CharSequence desp = candidatesInfo.getDescription(CodeIndex);
                if (desp != null)
                {
                    int count = desp.length();
                    byte[] writedesp = new byte[count];
                    // Each char is narrowed to its low 8 bits by the byte cast, e.g. 'A' (0x41)
                    // stays 0x41, while a char of 0x4E2D becomes 0x2D.
                    for (int i = 0; i < count; ++i)
                    {
                        writedesp[i] = (byte) desp.charAt(i);
                    }

                    IMProxy.GetInstance().getBlindReadString(strCandBuffer, writedesp, blindString,
                            blindString.length, key);
                }
                else
                {
                    IMProxy.GetInstance().getBlindReadString(strCandBuffer, null, blindString,
                            blindString.length, -1);
                }

            }

            // The first char holds the length of the text that follows it
            if (blindString[0] > 0)
            {
                // Example: if the engine writes 3 into blindString[0], the result is the three
                // chars at positions 1 to 3 of the buffer.
                int count = blindString[0];
                tmpStr = new String(blindString, 1, count);
            }
            
            // Only inputs of three or more chars get the original text, a fixed separator and then
            // the reading; for "你好吗" the result starts with "你好吗" followed by the separator. A
            // two-char input yields the reading alone.
            if(strCandBuffer != null && strCandBuffer.length() > 2)
            {
                tmpStr = strCandBuffer + "：●：●：●：●：" + tmpStr;
            }
            return tmpStr;
        }

        return "";
    }

    /**
     * Returns the raw store string for a button, without the labels mapping; getAltLabel relies on
     * this raw form.
     */
    public String getCtrlText(IQSCtrl ctrl)
    {
        if (ctrl == null)
        {
            return "";
        }

        int textIndex = -1;
        // Single buttons supply their key id and dual buttons their string index; any other
        // control type keeps -1 and gets "".
        if (ctrl instanceof SingleButtonCtrl)
        {
            textIndex = ((SingleButtonCtrl) ctrl).getKeyId();
        }
        else if (ctrl instanceof DualButtonCtrl)
        {
            textIndex = ((DualButtonCtrl) ctrl).getStringIndex();
        }
        if (textIndex == -1)
        {
            return "";
        }

        if (components == null)
        {
            return "";
        }

        // The index found above is used as a position in the skin's key-value store; a missing
        // entry gives "".
        String str = components.getComponentRegistry().getKeyValueStore().getStringAt(textIndex);
        if (str == null)
        {
            return "";
        }
        return str;
    }
    
    /**
     * Same lookup as getCtrlText, but the raw string is then translated through labels, and the
     * raw string is the fallback. Example: store text "ABC" becomes "2", while text with no entry,
     * such as "q", is returned as "q".
     */
    public String getCtrlMappedText(IQSCtrl ctrl)
    {
        if (ctrl == null)
            return "";

        int textIndex = -1;
        if (ctrl instanceof SingleButtonCtrl)
        {
            textIndex = ((SingleButtonCtrl) ctrl).getKeyId();
        }
        else if (ctrl instanceof DualButtonCtrl)
        {
            textIndex = ((DualButtonCtrl) ctrl).getStringIndex();
        }
        if (textIndex == -1)
            return "";

        if (components == null)
            return "";

        String str = components.getComponentRegistry().getKeyValueStore().getStringAt(textIndex);
        // A null store entry becomes "", which the check below never maps, so the method returns
        // "".
        if (str == null)
            str = "";

        String mapped = labels.get(str);
        if(mapped != null && !"".equals(str))
            return mapped;
        return str;
    }
    
    /**
     * Speaks the control's current state: the state value is used as a store index, and only a
     * string with an entry in labels counts. Unlike getCtrlMappedText, it returns "" rather than
     * the raw string when there is no mapping, so getBestLabel can tell "no state label" apart.
     */
    public String getStateLabel(IQSCtrl ctrl)
    {
        if (ctrl == null)
        {
            return "";
        }

        if (components == null)
        {
            return "";
        }

        // The argument 1 is passed to getStateValue as given; the value it returns is used
        // directly as the store index.
        int state = ctrl.getStateValue(1);
        String str = components.getComponentRegistry().getKeyValueStore().getStringAt(state);
        if(str == null)
            return "";
        
        String mapped = labels.get(str);
        if(mapped == null)
            return "";
        
        return mapped;
    }

    /**
     * Uses the panel's column count as the store index and returns the mapped text, or "" when the
     * store entry or its mapping is missing.
     */
    public String getColumnLabel(IQSCtrl panel)
    {
        if (panel == null)
        {
            return "";
        }

        if (components == null)
        {
            return "";
        }

        int index = panel.getColumnCount();
        String str = components.getComponentRegistry().getKeyValueStore().getStringAt(index);
        if(str == null)
            return "";
        
        String mapped = labels.get(str);
        if(mapped == null)
            return "";
        
        return mapped;
    }

    /**
     * Picks one spoken label by priority: a non-empty column label wins; next a mapped control
     * text that isLetters accepts; then a non-empty state label; last the mapped control text,
     * which may be "". Calling through getInstance reaches this same object, since the constructor
     * is private.
     */
    public String getBestLabel(IQSCtrl ctrl)
    {
        String columnLabel = AccessibilityText.getInstance().getColumnLabel(ctrl);
        if (columnLabel != null && !"".equals(columnLabel))
        {
            return columnLabel;
        }

        String stateLabel = AccessibilityText.getInstance().getStateLabel(ctrl);
        String ctrlLabel = AccessibilityText.getInstance().getCtrlMappedText(ctrl);
        
        // Letter text is preferred over the state label. For example, key text "q" with no mapping
        // is returned even when the control has a state label.
        boolean isLetter = InputEditorHelper.isLetters(ctrlLabel);
        if(isLetter)
            return ctrlLabel;
        
        if (stateLabel != null && !"".equals(stateLabel))
        {
            return stateLabel;
        }

        return ctrlLabel;
    }

    /**
     * Returns null, not "", for content with no entry, so callers must handle null.
     */
    public String getMappedLabel(String content)
    {
        return labels.get(content);
    }
    
    /**
     * Looks up the raw, unmapped control text in altLabels. For any control that is not one of the
     * punctuation or bracket keys, this returns null.
     */
    public String getAltLabel(IQSCtrl ctrl)
    {
        String eng = getCtrlText(ctrl);
        return altLabels.get(eng);
    }
    
    /**
     * Stores the skin components and context, then fills both tables. It must run before any
     * control-label lookup gives a result. Calling it again overwrites the same keys, because
     * HashMap.put replaces existing values.
     */
    public void init(SkinComponents comp, Context ctx)
    {
        components = comp;
        context = ctx;

        // Keypad letter groups map to the digit on their key, so "PQRS" is spoken as "7".
        labels.put("ABC", "2");
        labels.put("DEF", "3");
        labels.put("GHI", "4");
        labels.put("JKL", "5");
        labels.put("MNO", "6");
        labels.put("PQRS", "7");
        labels.put("TUV", "8");
        labels.put("WXYZ", "9");
        labels.put("s_i_split", context.getString(R.string.s_i_split) + "");
        labels.put("s_a_split", context.getString(R.string.s_a_split) + "");
        labels.put("s_e_split", context.getString(R.string.s_e_split) + "");
        labels.put("s_lower_quanjian", context.getString(R.string.s_lower_quanjian) + "");
        labels.put("s_lower_wubi", context.getString(R.string.s_lower_wubi) + "");
        labels.put("s_lower", context.getString(R.string.s_lower) + "");
        labels.put("s_capsTemp", context.getString(R.string.s_capsTemp) + "");
        labels.put("s_capsLock_wubi", context.getString(R.string.s_capsLock_wubi) + "");
        labels.put("s_capsLock", context.getString(R.string.s_capsLock) + "");
        
        // The keypad state names reuse the same strings as their full-keyboard counterparts.
        labels.put("s_lower_9", context.getString(R.string.s_lower) + "");
        labels.put("s_capsTemp_9", context.getString(R.string.s_capsTemp) + "");
        labels.put("s_capsLock_9", context.getString(R.string.s_capsLock) + "");
        
        labels.put("s_expend_word", context.getString(R.string.s_expend_word) + "");
        labels.put("s_expend_phrase", context.getString(R.string.s_expend_phrase) + "");
        labels.put("s_expend_word_keyboard",  context.getString(R.string.s_expend_word) + "");
        labels.put("s_expend_phrase_keyboard", context.getString(R.string.s_expend_phrase) + "");
        labels.put("\\key_navigation_left", context.getString(R.string.s_navigation) + "");
        
        // Every key name in KeyboardPanel.digitSwitchKeys is given the same digit-mode text; the
        // same pattern is used below for englishSwitchKeys.
        for (String key : KeyboardPanel.digitSwitchKeys)
        {
            labels.put(key, context.getString(R.string.method_digit_digit) + "");
        }
        
        labels.put("btn_en2cn", context.getString(R.string.btn_en2cn) + "");
        labels.put("btn_expend_pageup", context.getString(R.string.btn_expend_pageup) + "");
        labels.put("btn_expend_pagedown", context.getString(R.string.btn_expend_pagedown) + "");
        labels.put("s_i_close", context.getString(R.string.s_i_close) + "");
        labels.put("s_a_close", context.getString(R.string.s_a_close) + "");
        labels.put("s_e_expand", context.getString(R.string.s_e_expand) + "");
        labels.put("key_expand_no", context.getString(R.string.key_expand_no) + "");
        labels.put("btn_tofullscreen", context.getString(R.string.btn_tofullscreen) + "");
        labels.put("btn_tohalfscreen", context.getString(R.string.btn_tohalfscreen) + "");
        labels.put("s_switch_split", context.getString(R.string.s_switch_split) + "");
        labels.put("\\key_backspace", context.getString(R.string.key_backspace) + "");
        labels.put("\\key_quickface", context.getString(R.string.key_quickface) + "");
        labels.put("\\key_quicksymbol", context.getString(R.string.key_quicksymbol) + "");
        labels.put("\\key_shrink", context.getString(R.string.key_shrink) + "");
        labels.put("\\switch_symbol_常用", context.getString(R.string.switch_symbol) + "");
        labels.put("\\key_split", context.getString(R.string.key_split) + "");
        
        // Single stroke characters map to their stroke names so that stroke keys are spoken by
        // name.
        labels.put("一", context.getString(R.string.heng) + "");
        labels.put("丨", context.getString(R.string.shu) + "");
        labels.put("丿", context.getString(R.string.pie) + "");
        labels.put("丶", context.getString(R.string.dian) + "");
        labels.put("乛", context.getString(R.string.gou) + "");
        
        labels.put("heng_cand2", context.getString(R.string.heng_cand2) + "");
        labels.put("shu_cand2", context.getString(R.string.shu_cand2) + "");
        labels.put("pie_cand2", context.getString(R.string.pie_cand2) + "");
        labels.put("dian_cand2", context.getString(R.string.dian_cand2) + "");
        labels.put("gou_cand2", context.getString(R.string.gou_cand2) + "");
        
        labels.put("xin", context.getString(R.string.xin) + "");
        labels.put("semicolons", context.getString(R.string.semicolons) + "");
        labels.put("method_digit_digit_edit_fail", context.getString(R.string.method_digit_digit_edit_fail) + "");
        labels.put("method_digit_digit_edit_success", context.getString(R.string.method_digit_digit_edit_success) + "");
        labels.put("method_digit_digit_edit_back", context.getString(R.string.method_digit_digit_edit_back) + "");
        labels.put("\\method_digit_digit", context.getString(R.string.method_digit_digit) + "");
        
        for (String key : KeyboardPanel.englishSwitchKeys)
        {
            labels.put(key, context.getString(R.string.method_qwerty_english) + "");
        }
        labels.put("method_qwerty_english_edit", context.getString(R.string.method_qwerty_english_edit) + "");
        labels.put("method_qwerty_english_edit_back", context.getString(R.string.method_qwerty_english_edit_back) + "");
        labels.put("\\method_qwerty_english", context.getString(R.string.method_qwerty_english) + "");
        labels.put("onclickdisable", context.getString(R.string.onclickdisable) + "");
        
        labels.put("btn_hybrid_input", context.getString(R.string.btn_hybrid_input) + "");
        labels.put("btn_hybrid_input_edit", context.getString(R.string.btn_hybrid_input_edit) + "");
        labels.put("\\key_enter", context.getString(R.string.key_enter) + "");
        labels.put("key_enter_edit", context.getString(R.string.key_enter_edit) + "");
        labels.put("\\key_space", context.getString(R.string.key_space) + "");
        labels.put("key_space_edit", context.getString(R.string.key_space_edit) + "");
        labels.put("key_space_associate", context.getString(R.string.key_space_associate) + "");
        labels.put("\\key_unlock", context.getString(R.string.s_unlockKb) + "");
        labels.put("\\key_lock", context.getString(R.string.s_lockKb) + "");
        labels.put("\\switch_previous", context.getString(R.string.switch_previous) + "");
        labels.put("\\temp_switch_en", context.getString(R.string.method_qwerty_english_edit) + "");
        labels.put("\\temp_switch_previous_chinese", context.getString(R.string.temp_switch_previous_chinese) + "");
        labels.put("\\temp_method_digit_stroke", context.getString(R.string.temp_method_digit_stroke) + "");
        
        labels.put("\\key_clear", context.getString(R.string.key_clear_chongshu) + "");
        labels.put("\\key_abc", context.getString(R.string.key_abc) + "");
        labels.put("\\key_character", context.getString(R.string.key_character) + "");
        
        // Full-width and half-width forms of the same mark get separate entries, so the spoken
        // text can tell, for example, "，" from ",".
        labels.put("，", context.getString(R.string.comma_ch) + "");
        labels.put(",", context.getString(R.string.comma_en) + "");
        labels.put("。", context.getString(R.string.period_ch) + "");
        labels.put(".", context.getString(R.string.period_en) + "");
        labels.put("？", context.getString(R.string.question_ch) + "");
        labels.put("?", context.getString(R.string.question_en) + "");
        labels.put("！", context.getString(R.string.exclamation_ch) + "");
        labels.put("!", context.getString(R.string.exclamation_en) + "");
        labels.put("；", context.getString(R.string.semicolons_ch) + "");
        labels.put(";", context.getString(R.string.semicolons_en) + "");
        labels.put("+", context.getString(R.string.plus) + "");
        labels.put("-", context.getString(R.string.dash) + "");
        labels.put("－", context.getString(R.string.minus) + "");
        labels.put("×", context.getString(R.string.multiple) + "");
        labels.put("÷", context.getString(R.string.division) + "");
        labels.put("、", context.getString(R.string.mark) + "");
        labels.put("（", context.getString(R.string.bracket_ch_left) + "");
        labels.put("）", context.getString(R.string.bracket_ch_right) + "");
        labels.put("（）", context.getString(R.string.bracket_ch_left_right) + "");
        labels.put("(", context.getString(R.string.bracket_eng_left) + "");
        labels.put(")", context.getString(R.string.bracket_eng_right) + "");
        labels.put("( )", context.getString(R.string.bracket_eng_left_right) + "");
        labels.put("<", context.getString(R.string.bracket_angle_eng_left) + "");
        labels.put(">", context.getString(R.string.bracket_angle_eng_right) + "");
        labels.put("< >", context.getString(R.string.bracket_angle_eng_left_right) + "");
        labels.put("{", context.getString(R.string.bracket_big_eng_left) + "");
        labels.put("}", context.getString(R.string.bracket_big_eng_right) + "");
        labels.put("{ }", context.getString(R.string.bracket_big_eng_left_right) + "");
        labels.put("《》", context.getString(R.string.bracket_angle_ch_left_right) + "");
        labels.put("《", context.getString(R.string.bracket_angle_ch_left) + "");
        labels.put("》", context.getString(R.string.bracket_angle_ch_right) + "");
        labels.put("[ ]", context.getString(R.string.bracket_square_eng_left_right) + "");
        labels.put("[", context.getString(R.string.bracket_square_eng_left) + "");
        labels.put("]", context.getString(R.string.bracket_square_eng_right) + "");
        labels.put("［］", context.getString(R.string.bracket_square_ch_left_right) + "");
        labels.put("［", context.getString(R.string.bracket_square_ch_left) + "");
        labels.put("］", context.getString(R.string.bracket_square_ch_right) + "");
        labels.put("｛", context.getString(R.string.bracket_big_ch_left) + "");
        labels.put("｝", context.getString(R.string.bracket_big_ch_right) + "");
        labels.put("｛｝", context.getString(R.string.bracket_big_ch_left_right) + "");
        
        // These entries repeat the punctuation part of labels and are keyed by raw control text
        // for getAltLabel.
        altLabels.put("，", context.getString(R.string.comma_ch) + "");
        altLabels.put(",", context.getString(R.string.comma_en) + "");
        altLabels.put("。", context.getString(R.string.period_ch) + "");
        altLabels.put(".", context.getString(R.string.period_en) + "");
        altLabels.put("？", context.getString(R.string.question_ch) + "");
        altLabels.put("?", context.getString(R.string.question_en) + "");
        altLabels.put("！", context.getString(R.string.exclamation_ch) + "");
        altLabels.put("!", context.getString(R.string.exclamation_en) + "");
        altLabels.put("；", context.getString(R.string.semicolons_ch) + "");
        altLabels.put(";", context.getString(R.string.semicolons_en) + "");
        altLabels.put("+", context.getString(R.string.plus) + "");
        altLabels.put("－", context.getString(R.string.minus) + "");
        altLabels.put("-", context.getString(R.string.dash) + "");
        altLabels.put("×", context.getString(R.string.multiple) + "");
        altLabels.put("÷", context.getString(R.string.division) + "");
        altLabels.put("、", context.getString(R.string.mark) + "");
        altLabels.put("（", context.getString(R.string.bracket_ch_left) + "");
        altLabels.put("）", context.getString(R.string.bracket_ch_right) + "");
        altLabels.put("（）", context.getString(R.string.bracket_ch_left_right) + "");
        altLabels.put("(", context.getString(R.string.bracket_eng_left) + "");
        altLabels.put(")", context.getString(R.string.bracket_eng_right) + "");
        altLabels.put("( )", context.getString(R.string.bracket_eng_left_right) + "");
        altLabels.put("<", context.getString(R.string.bracket_angle_eng_left) + "");
        altLabels.put(">", context.getString(R.string.bracket_angle_eng_right) + "");
        altLabels.put("< >", context.getString(R.string.bracket_angle_eng_left_right) + "");
        altLabels.put("{", context.getString(R.string.bracket_big_eng_left) + "");
        altLabels.put("}", context.getString(R.string.bracket_big_eng_right) + "");
        altLabels.put("{ }", context.getString(R.string.bracket_big_eng_left_right) + "");
        altLabels.put("《》", context.getString(R.string.bracket_angle_ch_left_right) + "");
        altLabels.put("《", context.getString(R.string.bracket_angle_ch_left) + "");
        altLabels.put("》", context.getString(R.string.bracket_angle_ch_right) + "");
        altLabels.put("[ ]", context.getString(R.string.bracket_square_eng_left_right) + "");
        altLabels.put("[", context.getString(R.string.bracket_square_eng_left) + "");
        altLabels.put("]", context.getString(R.string.bracket_square_eng_right) + "");
        altLabels.put("［］", context.getString(R.string.bracket_square_ch_left_right) + "");
        altLabels.put("［", context.getString(R.string.bracket_square_ch_left) + "");
        altLabels.put("］", context.getString(R.string.bracket_square_ch_right) + "");
        altLabels.put("｛", context.getString(R.string.bracket_big_ch_left) + "");
        altLabels.put("｝", context.getString(R.string.bracket_big_ch_right) + "");
        altLabels.put("｛｝", context.getString(R.string.bracket_big_ch_left_right) + "");

    }
}
