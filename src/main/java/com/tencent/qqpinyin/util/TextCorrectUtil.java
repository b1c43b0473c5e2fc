package com.tencent.qqpinyin.util;

import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Text checks for the keyboard: what kind of field is being edited (its "scene": web address,
 * e-mail, English-only), how its first letters are capitalised, what its Enter key does, and a
 * few string tests.
 */
public final class TextCorrectUtil {

    /** Scenes returned by {@link #getKeyboardScene}. */
    public static final int SCENE_NORMAL = 0;
    public static final int SCENE_URL = 1;
    public static final int SCENE_EMAIL = 2;
    public static final int SCENE_NUMBER = 3;
    public static final int SCENE_ENGLISH = 4;

    /** The English association setting as it was before the last toggle. */
    public static boolean preEnAssociation;

    /** The Enter key labels ("发送", "搜索", …) with their string and font pool indexes. */
    private static final Map<String, int[]> sEnterTexts = new HashMap<String, int[]>();

    /** The scene and Enter action of the field last seen by editorScene / keyboardScene. */
    private static int sCurrentScene = SCENE_NORMAL;
    private static int sCurrentAction = EditorInfo.IME_ACTION_UNSPECIFIED;

    private TextCorrectUtil() {
    }

    // ---- the edited field ----

    public static int getKeyboardScene(EditorInfo info, IQSParam param) {
        if (info == null) {
            return SCENE_NORMAL;
        }
        int type = info.inputType;
        int klass = type & InputType.TYPE_MASK_CLASS;
        int variation = type & InputType.TYPE_MASK_VARIATION;
        if (klass == InputType.TYPE_CLASS_NUMBER || klass == InputType.TYPE_CLASS_PHONE
                || klass == InputType.TYPE_CLASS_DATETIME) {
            return SCENE_NUMBER;
        }
        if (klass != InputType.TYPE_CLASS_TEXT) {
            return SCENE_NORMAL;
        }
        switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_URI:
                return SCENE_URL;
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                return SCENE_EMAIL;
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                return SCENE_ENGLISH;
            default:
                return SCENE_NORMAL;
        }
    }

    /** Records the field's scene; called whenever the keyboard is shown for a field. */
    public static void keyboardScene(EditorInfo info, IQSParam param) {
        sCurrentScene = getKeyboardScene(info, param);
    }

    /**
     * Records the Enter action of the field. With force, the action is taken again even for the
     * field seen before.
     */
    public static void editorScene(EditorInfo info, IQSParam param, int state, boolean force) {
        int action = info == null ? EditorInfo.IME_ACTION_UNSPECIFIED : enterAction(info);
        if (force || action != sCurrentAction) {
            sCurrentAction = action;
        }
        if (info != null) {
            sCurrentScene = getKeyboardScene(info, param);
        }
    }

    private static int enterAction(EditorInfo info) {
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return info.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /** Registers one Enter key label with its string and font pool indexes. */
    public static void addTextEnter(String text, int stringIndex, int fontIndex) {
        if (text != null) {
            sEnterTexts.put(text, new int[]{stringIndex, fontIndex});
        }
    }

    /** Presses Enter in the field: its editor action when it has one, else a plain Enter key. */
    public static void editorEnter(EditorInfo info, IQSPlatform platform) {
        int action = info == null ? EditorInfo.IME_ACTION_NONE : enterAction(info);
        if (action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            platform.performEditorAction(action);
        } else {
            platform.simulateKey(KeyEvent.KEYCODE_ENTER, 0, 3);
        }
    }

    public static boolean isSameEditor(EditorInfo a, EditorInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.fieldId == b.fieldId && a.inputType == b.inputType && a.imeOptions == b.imeOptions
                && TextUtils.equals(a.packageName, b.packageName);
    }

    // ---- capitalisation ----

    /** A text field whose sentences start with a capital. */
    public static boolean isNormalKeyboard(EditorInfo info) {
        return info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0;
    }

    public static boolean isCapCharacters(EditorInfo info) {
        return info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
    }

    public static boolean isCapWords(EditorInfo info) {
        return info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0;
    }

    /** Nothing typed yet, or the text before the cursor ends a sentence (". ", "!", "?", "。"). */
    public static boolean isSentenceEnd(IQSPlatform platform) {
        String before = platform == null ? null : platform.getTextBeforeCursor(3);
        if (before == null) {
            return false;
        }
        String trimmed = before.replaceAll("\\s+$", "");
        if (trimmed.length() == 0) {
            return true;
        }
        char last = trimmed.charAt(trimmed.length() - 1);
        boolean endMark = last == '.' || last == '!' || last == '?' || last == '\u3002' || last == '\uff01' || last == '\uff1f';
        return endMark && (trimmed.length() < before.length() || last > 0x7f);
    }

    /** Nothing typed yet, or the cursor follows a space or line break. */
    public static boolean isWordEnd(IQSPlatform platform) {
        String before = platform == null ? null : platform.getTextBeforeCursor(1);
        if (before == null) {
            return false;
        }
        return before.length() == 0 || Character.isWhitespace(before.charAt(before.length() - 1));
    }

    // ---- strings ----

    /** The text without spaces at either end, or null when nothing else is left. */
    public static String offBlankText(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /** Only the digits 0-9, at least one of them. */
    public static boolean strIsDigit(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Only ASCII characters: no Chinese or other wide characters. */
    public static boolean strIsEnglish(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }
}
