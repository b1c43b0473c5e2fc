/*
 * Lists the user's custom phrases held by the input engine, grouped under a letter, a digit
 * heading or a symbol heading, and lets the user add, edit and delete them. On create, initData
 * reads every entry from the engine through IMProxy into two maps: one keyed by phrase and code
 * for lookups, and one sorted map of groups for display. initPreference then turns those groups
 * into one preference row per entry. Clicks, long presses and context menu items record the chosen
 * row and its phrase in shared fields, and one reused dialog checks the input and writes changes
 * to the engine and both maps. Leaving the screen saves the engine's dictionary, and returning
 * reopens it.
 */
package com.tencent.qqpinyin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.server.IMSCDictItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Screen of custom phrases that handles row clicks itself; a phrase is stored under a code (the
 * letters the user types) and a candidate position.
 */
public class CustomPhraseMgrActivity extends CustomTitleBarPrefActivity implements
        Preference.OnPreferenceClickListener {

    /**
     * Keyboard flag bit; it is ORed with SUPPORT_DIGIT into an item's mKBType, giving 3 when both
     * are set.
     */
    public static final int SUPPORT_QWERTY = 1;

    public static final int SUPPORT_DIGIT = 2;

    /**
     * Separator placed between phrase, code and position in each preference key; keys are later
     * cut apart with String.split on this same value.
     */
    public static final String SPLIT_STRING = " \u30ba ";

    public static final String KEY_SYMBOL = "符号";

    public static final String KEY_DIGIT = "数字";
    /**
     * Context menu item ids; onContextItemSelected matches on them.
     */
    public static final int MENU_ITEM_ID_EDIT = 100;
    public static final int MENU_ITEM_ID_DEL = 101;

    /**
     * One custom phrase as held in memory; instances live in both maps and are edited in place
     * when only the phrase or position changes.
     */
    static class CustomPhrase implements Comparable {

        /**
         * Owning activity; set once in the constructor and not read by the class itself.
         */
        final CustomPhraseMgrActivity activity;

        String phrase;

        String inputString;

        /**
         * Candidate position of the phrase under its code; starts at 1 unless the caller sets it.
         */
        int candPostion;

        CustomPhrase(CustomPhraseMgrActivity activity) {
            this.activity = activity;
            candPostion = 1;
        }

        /**
         * Orders phrases by code only, so Collections.sort in initPreference puts a group's rows
         * in code order. A null argument, or one with a null code, sorts this phrase after it; a
         * null phrase on this side sorts it first.
         */
        public int compareTo(CustomPhrase other) {
            if (other == null || other.inputString == null) {
                return 1;
            }
            if (phrase == null) {
                return -1;
            }
            return inputString.compareTo(other.inputString);
        }

        @Override
        public int compareTo(Object o) {
            return compareTo((CustomPhrase) o);
        }

        /**
         * Two phrases are equal only when code, phrase and position all match; the List.remove
         * call in removeCustomPhraseFromMap relies on this to find the exact object.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = true;
            if (this == obj)
                ret = true;
            else if (obj == null)
                ret = false;
            else if (getClass() != obj.getClass())
                ret = false;
            else {
                CustomPhrase other = (CustomPhrase) obj;
                if (candPostion != other.candPostion)
                    ret = false;
                else {
                    if (inputString == null) {
                        if (other.inputString != null)
                            return false;
                    } else if (!inputString.equals(other.inputString))
                        return false;
                    if (phrase == null) {
                        if (other.phrase != null)
                            ret = false;
                    } else if (!phrase.equals(other.phrase))
                        ret = false;
                }
            }
            return ret;
        }

        /**
         * Mixes the same three fields that equals compares, so equal phrases give equal hashes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + candPostion;
            result = prime * result + ((inputString == null) ? 0 : inputString.hashCode());
            result = prime * result + ((phrase == null) ? 0 : phrase.hashCode());
            return result;
        }

    }

    /**
     * Preference screen of this activity; every phrase row is added to it directly, with no
     * category in between.
     */
    PreferenceScreen mRootScreen;

    /**
     * Group key to list of CustomPhrase; a TreeMap keeps the groups in key order, so letter groups
     * "A".."Z" come before the two Chinese headings, whose characters have higher code values.
     */
    private Map mPrefSortMap = new TreeMap();

    /**
     * Key phrase + "_" + code to its CustomPhrase; putToMap keeps at most one entry for each such
     * pair.
     */
    Map mPrefContainerMap = new HashMap();

    /**
     * Add/edit dialog; built on the first showDialog call and then reused.
     */
    private AlertDialog mDialog;

    private Button mAddButton;

    EditText mCustomPhrase;

    EditText mInputString;

    EditText mCandPosition;

    /**
     * True after confirm is pressed until the save succeeds or is cancelled; while true, the add
     * button keeps the last typed text instead of clearing it.
     */
    boolean isAddFail = false;

    /**
     * Row and phrase being worked on; set by clicks and long presses and read by the dialog and
     * context menu. A null mCurCustomPhrase makes the dialog act as "add"; dismissing the dialog
     * clears both.
     */
    Preference mCurPreference;

    CustomPhrase mCurCustomPhrase;

    IMProxy mIMProxy;

    /**
     * Handle returned when the dictionary manager is opened in initData.
     */
    int mEngineHandle;

    private View mDialogContentView;

    /**
     * Reflective handle to a field named "mShowing" in the dialog's superclass, looked up once in
     * showDialog and written by updateDialogShowingValue.
     */
    private Field field;

    private ListView mPerferenceListView;

    private TextView mCustomPhraseCountLabel;

    /**
     * Builds one clickable row whose key identifies the entry and whose title reads "code=phrase";
     * initPreference passes the code as value and the phrase as title.
     */
    private Preference createPreference(String key, String value, String title) {
        Paint paint = new Paint();
        paint.setTextSize(16);
        Preference pref = new Preference(this);
        pref.setLayoutResource(R.layout.custom_input_setting_text_pref);
        pref.setKey(key);
        pref.setTitle(value + "=" + title);
        pref.setOnPreferenceClickListener(this);
        return pref;
    }

    private PreferenceCategory createPreferenceCategory(String key, String title) {
        PreferenceCategory result = new PreferenceCategory(this);
        result.setKey(key);
        result.setTitle(title);
        return result;
    }

    /**
     * Fills the dialog fields from the current phrase and opens the dialog. If no phrase was
     * stored yet, it is found from the row key's first two parts, which are phrase and code, as in
     * "你好_nh". If nothing is found, the dialog does not open.
     */
    private void editPreference() {
        if (mCurCustomPhrase == null) {
            String key = mCurPreference.getKey();
            String[] keyStr = key.split(SPLIT_STRING);
            mCurCustomPhrase = (CustomPhrase) mPrefContainerMap.get(keyStr[0] + "_" + keyStr[1]);
        }
        if (mCurCustomPhrase != null) {
            mCustomPhrase.setText(mCurCustomPhrase.phrase);
            mInputString.setText(mCurCustomPhrase.inputString);
            mCandPosition.setText("" + mCurCustomPhrase.candPostion);
            showDialog();
        }
    }

    /**
     * 通过词条生成Preference的key
     */
    private String getPrefKey(String phrase, String inputString, int candPostion) {
        // Example: phrase "你好", code "nh" and position 2 give "你好", the separator, "nh", the
        // separator and "2". onPreferenceClick and removePreference split the key back into these
        // three parts.
        final StringBuilder builder = new StringBuilder();
        builder.append(phrase);
        builder.append(SPLIT_STRING);
        builder.append(inputString);
        builder.append(SPLIT_STRING);
        builder.append(candPostion);
        return builder.toString();
    }

    /**
     * Same layout as the int overload; the dialog uses it with the raw position text so
     * findPreference can match an existing row key.
     */
    private String getPrefKey(String phrase, String inputString, String candPostion) {
        final StringBuilder builder = new StringBuilder();
        builder.append(phrase);
        builder.append(SPLIT_STRING);
        builder.append(inputString);
        builder.append(SPLIT_STRING);
        builder.append(candPostion);
        return builder.toString();
    }

    /**
     * 映射表的key值,字母对应其大写字母,数字对应"数字",其他对应"符号"
     */
    private String getSortMapKey(String editString) {
        // Looks only at the first character after trimming; isEmpty has already ruled out blank
        // text, so substring(0, 1) always has a character. Examples: " nh" gives "N", "2ab" gives
        // KEY_DIGIT, "_x" gives KEY_SYMBOL; null or blank input gives null.
        String result = null;
        if (!isEmpty(editString) && editString.length() > 0) {
            editString = editString.trim().substring(0, 1).toLowerCase();
            if (editString.charAt(0) >= 'a' && editString.charAt(0) <= 'z') {
                result = editString.toUpperCase();
            } else if (editString.charAt(0) >= '0' && editString.charAt(0) <= '9') {
                result = KEY_DIGIT;
            } else {
                result = KEY_SYMBOL;
            }
        }
        return result;
    }

    private void init() {
        initData();
        initPreference();
    }

    /**
     * Opens the dictionary manager and loads every entry that the engine holds into both maps.
     */
    private void initData() {
        // Without a proxy nothing loads and the screen stays empty.
        if (mIMProxy != null) {
            final String path = getString(R.string.sc_path);
            mEngineHandle = mIMProxy.IMInitSCDictMgr(path);
            int total = mIMProxy.getSpecialCandNum();
            // The engine hands out every entry at once: codes and phrases back to back, each
            // written twice and ended by '\0', 128 chars reserved an entry (as in
            // CustomPhraseEditActivity.loadSpecialCands).
            char[] codes = new char[total * 128];
            short[] positions = new short[total];
            char[] phrases = new char[total * 128];
            // The returned count replaces the earlier one and bounds the loop.
            total = mIMProxy.getAllSpecialCand(codes, positions, phrases);
            StringPool pool = new StringPool();
            int codeAt = 0;
            int phraseAt = 0;
            IMSCDictItem item = new IMSCDictItem();
            for (int i = 0; i < total; ++i) {
                StringBuilder code = pool.readString(codes, codeAt);
                StringBuilder phrase = pool.readString(phrases, phraseAt);
                // Stops at the first entry that can't be read, keeping the entries read before it.
                if (code == null || phrase == null) {
                    break;
                }
                // Moves past the string and its '\0' terminator; for example, a code read as
                // "abab" moves the offset on by 5.
                codeAt += code.length() + 1;
                phraseAt += phrase.length() + 1;
                // Keeps the first half of the doubled text, so "abab" becomes "ab".
                item.mEncode = code.substring(0, code.length() / 2);
                item.mPhrase = phrase.substring(0, phrase.length() / 2);
                item.mFixPos = positions[i];
                // putToMap skips a phrase and code pair that was already loaded, so duplicates
                // from the engine appear once.
                CustomPhrase customPhrase = new CustomPhrase(this);
                customPhrase.phrase = item.mPhrase;
                customPhrase.inputString = item.mEncode;
                customPhrase.candPostion = item.mFixPos;
                putToMap(customPhrase);
            }
        }
    }

    /**
     * Adds one row per phrase to the root screen, group by group in TreeMap order and by code
     * within a group. Each group's list is sorted in place, so the maps keep that order. Callers
     * that rebuild the screen call removeAll first, or rows would be doubled.
     */
    final void initPreference() {
        Preference pref;
        Set<Map.Entry> entrySet = mPrefSortMap.entrySet();
        for (Map.Entry entry : entrySet) {
            List list = (List) entry.getValue();
            if (list.size() > 0) {
                Collections.sort(list);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    CustomPhrase cp = (CustomPhrase) iterator.next();
                    pref = createPreference(getPrefKey(cp.phrase, cp.inputString, cp.candPostion),
                            cp.inputString, cp.phrase);
                    mRootScreen.addPreference(pref);
                }
            }
        }
    }

    /**
     * Accepts only lowercase a-z and digits 2-9, so "ab1" and "a b" are rejected; null or empty
     * text counts as valid here, because the dialog checks for empty input first. The dialog
     * lowercases the code before calling this.
     */
    final boolean isContainInvalidChar(String s) {
        boolean ret = false;
        if (s != null && s.length() > 0) {
            for (int i = 0; i < s.length(); ++i) {
                char ch = s.charAt(i);
                if (!((ch >= 'a' && ch <= 'z') || (ch >= '2' && ch <= '9'))) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Text that is only spaces counts as empty.
     */
    final boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Registers a phrase in both maps and returns true only when it was newly placed in a group.
     * It returns false for null, for a phrase and code pair already present (the stored entry is
     * not replaced), and for a blank code; in that last case the phrase still goes into the lookup
     * map but not into any group.
     */
    final boolean putToMap(CustomPhrase cp) {
        boolean ret = false;
        if (cp != null) {
            String idx = "" + cp.phrase + "_" + cp.inputString;
            if (mPrefContainerMap.get(idx) == null) {
                mPrefContainerMap.put(idx, cp);
                String key = getSortMapKey(cp.inputString);
                if (key != null) {
                    List list = (List) mPrefSortMap.get(key);
                    if (list == null) {
                        list = new ArrayList();
                        mPrefSortMap.put(key, list);
                    }
                    list.add(cp);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Looks the phrase up by its current phrase and code, so callers must run this before changing
     * those fields; the list removal then uses equals, which also compares the position.
     */
    final void removeCustomPhraseFromMap(CustomPhrase cp) {
        if (mPrefContainerMap.get("" + cp.phrase + "_" + cp.inputString) != null) {
            mPrefContainerMap.remove("" + cp.phrase + "_" + cp.inputString);
            String key = getSortMapKey(cp.inputString);
            if (key != null && mPrefSortMap.get(key) != null) {
                ((List) mPrefSortMap.get(key)).remove(cp);
            }
        }
    }

    /**
     * Deletes the row held in mCurPreference. It reads that field rather than the argument. A full
     * three-part key with a non-empty code is first deleted from the engine by code and phrase,
     * and the row is removed only if the engine reports success. Other keys are removed from the
     * screen only. The in-memory phrase is dropped from the maps only when the row was removed.
     */
    final boolean removePreference(Preference pref) {
        boolean ret = false;
        String key = mCurPreference.getKey();
        String[] keyStr = key.split(SPLIT_STRING);
        if (keyStr.length > 2 && keyStr[1].length() > 0) {
            IMSCDictItem item = new IMSCDictItem();
            item.mPhrase = keyStr[0];
            item.mEncode = keyStr[1];
            if (mIMProxy != null && mIMProxy.deleteSpecialCand(item.mEncode, item.mPhrase)) {
                ret = mRootScreen.removePreference(mCurPreference);
            }
        } else {
            ret = mRootScreen.removePreference(mCurPreference);
        }
        if (ret == true && mCurCustomPhrase != null) {
            removeCustomPhraseFromMap(mCurCustomPhrase);
        }

        return ret;
    }

    /**
     * Wires the list's long press to record the pressed row and its phrase, and gives it a context
     * menu with edit and delete.
     */
    private void setListViewListener() {

        mPerferenceListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.define_fix_phrase_title);
                menu.add(0, MENU_ITEM_ID_EDIT, 0, getString(R.string.fix_phrase_edit));
                menu.add(0, MENU_ITEM_ID_DEL, 1, getString(R.string.fix_phrase_del));
            }
        });

        mPerferenceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position,
                    long id) {
                // The position comes from the root adapter, so it is mapped to the preference
                // shown at that place in the list.
                mCurPreference = (Preference) mRootScreen.getRootAdapter().getItem(position);
                if (mCurPreference != null) {
                    String key = mCurPreference.getKey();
                    String[] keyStr = key.split(SPLIT_STRING);
                    mCurCustomPhrase = (CustomPhrase) mPrefContainerMap.get(keyStr[0] + "_"
                            + keyStr[1]);
                }
                // return false交给onCreateContextMenu处理
                return false;
            }
        });
    }

    /** 显示、编辑、添加自定义短语用的对话框共用 */
    final void showDialog() {
        // The dialog is built and its listeners attached only once; later calls reuse it and show
        // it again if it is hidden.
        if (mDialog == null) {
            mDialog = new QAlertDialog(this)
                    .setTitle(R.string.custom_phrase_dialog_title)
                    // 取消
                    .setNegativeButton(R.string.cancel_btn_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel clears the failure flag, so the next add starts with
                                    // empty fields.
                                    isAddFail = false;
                                    updateDialogShowingValue(true);
                                }
                            })
                    // 确定
                    .setPositiveButton(R.string.confirm_btn_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stays true on every early return below, so the typed text
                                    // survives for the next add attempt.
                                    isAddFail = true;

                                    // The code is lowercased before any check, so "NH" is stored
                                    // as "nh".
                                    String strInputString = mInputString.getText().toString()
                                            .toLowerCase();
                                    if (isEmpty(strInputString)) {
                                        showMsg(getString(R.string.input_code_cannot_empty));
                                        return;
                                    }
                                    if (strInputString.length() > 20) {
                                        showMsg(getString(R.string.input_code_too_length));
                                        return;
                                    }

                                    if (isContainInvalidChar(strInputString)) {
                                        showMsg(getString(R.string.input_code_contains_invalid_characters));
                                        return;
                                    }
                                    String strCustomPhrase = mCustomPhrase.getText().toString();
                                    if (isEmpty(strCustomPhrase)) {
                                        showMsg(getString(R.string.custom_phrase_cannot_empty));
                                        return;
                                    }

                                    if (strCustomPhrase.length() > 20) {
                                        showMsg(getString(R.string.custom_phrase_too_length));
                                        return;
                                    }
                                    String strCandPosition = mCandPosition.getText().toString();
                                    // Position "0" is rejected, but an empty position falls back
                                    // to "1"; the text is only parsed to a number later.
                                    if ("0".equals(strCandPosition.trim())) {
                                        showMsg(getString(R.string.custom_phrase_position_cannot_0));
                                        return;
                                    }
                                    if (isEmpty(strCandPosition)) {
                                        strCandPosition = "1";
                                    }

                                    // Input has passed validation; the showing flag is set back to
                                    // true before any save or duplicate check that follows.
                                    updateDialogShowingValue(true);

                                    IMSCDictItem item = null;
                                    if (mCurCustomPhrase != null) {
                                        // 这里表示进行的是编辑操作
                                        isAddFail = false;
                                        // Editing with nothing changed shows the success message
                                        // without touching the engine.
                                        if (strCustomPhrase.equals(mCurCustomPhrase.phrase)
                                                && strInputString.equals(mCurCustomPhrase.inputString)
                                                && strCandPosition.equals(String.valueOf(mCurCustomPhrase.candPostion))) {
                                            showMsg(getString(
                                                    R.string.edit_success_message,
                                                    strCustomPhrase));
                                            return;
                                        }
                                        // 检查要插入的词条是否会与已有的词条重复
                                        Iterator iterator = mPrefContainerMap.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry element = (Map.Entry) iterator.next();
                                            CustomPhrase cp = (CustomPhrase) element.getValue();
                                            if (!mCurCustomPhrase.equals(cp)) {
                                                if (strInputString.equals(cp.inputString)
                                                        && strCandPosition.equals(String.valueOf(cp.candPostion))
                                                        && !strCustomPhrase.equals(cp.phrase)) {
                                                    showTipDialog(getString(
                                                            R.string.duplicate_prompt,
                                                            cp.phrase, "编辑不成功"));
                                                    return;
                                                } else if (strInputString.equals(cp.inputString)
                                                        && !strCandPosition.equals(String.valueOf(cp.candPostion))
                                                        && strCustomPhrase.equals(cp.phrase)) {
                                                    showTipDialog(getString(
                                                            R.string.duplicate_prompt,
                                                            cp.phrase, "编辑不成功"));
                                                    return;
                                                } else if (strInputString.equals(cp.inputString)
                                                        && strCandPosition.equals(String.valueOf(cp.candPostion))
                                                        && strCustomPhrase.equals(cp.phrase)) {
                                                    showTipDialog(getString(
                                                            R.string.duplicate_prompt,
                                                            cp.phrase, "编辑不成功"));
                                                    return;
                                                }
                                            }
                                        }
                                        // Item holds the old phrase and code, which the delete
                                        // call below needs.
                                        item = new IMSCDictItem();
                                        item.mPhrase = mCurCustomPhrase.phrase;
                                        item.mEncode = mCurCustomPhrase.inputString;
                                        item.mKBType |= SUPPORT_DIGIT;
                                        item.mKBType |= SUPPORT_QWERTY;
                                    } else {
                                        // 这里表示进行的是添加操作
                                        // 先检查要插入的词条是否会与已有的词条重复
                                        // 如果有重复，则弹出对话框提示用户，不允许插入
                                        Preference prefinput = mRootScreen.findPreference(getPrefKey(strCustomPhrase, strInputString, strCandPosition));
                                        if (prefinput != null) {
                                            showTipDialog(getString(R.string.duplicate_prompt,
                                                    strCustomPhrase, "无法添加"));
                                            return;
                                        }
                                        if (mPrefContainerMap.get(strCustomPhrase + "_"
                                                + strInputString) != null) {
                                            showTipDialog(getString(R.string.duplicate_prompt,
                                                    strCustomPhrase, "无法添加"));
                                            return;
                                        }
                                        Iterator iterator = mPrefContainerMap.entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry element = (Map.Entry) iterator.next();
                                            CustomPhrase cp = (CustomPhrase) element.getValue();
                                            if (strInputString.equals(cp.inputString)
                                                    && strCandPosition.equals(String.valueOf(cp.candPostion))) {
                                                showTipDialog(getString(
                                                        R.string.duplicate_prompt,
                                                        cp.phrase, "无法添加"));
                                                return;
                                            }
                                        }
                                    }
                                    // An edit that keeps the code (compared ignoring case) updates
                                    // the entry in place. Its group and its order among rows stay
                                    // the same because both depend only on the code, so only the
                                    // row's key and title change. Any other case goes to the
                                    // delete-then-add path below.
                                    if (mCurCustomPhrase != null
                                            && strInputString.equalsIgnoreCase(mCurCustomPhrase.inputString)) {
                                        // The old entry is deleted from the engine first; on
                                        // failure the maps and the row are left unchanged.
                                        if (!mIMProxy.deleteSpecialCand(item.mEncode, item.mPhrase)) {
                                            showMsg(getString(R.string.database_write_error));
                                        } else {
                                            // Must run before the fields change, because the
                                            // lookup key is built from the old phrase and code.
                                            removeCustomPhraseFromMap(mCurCustomPhrase);
                                            mCurCustomPhrase.phrase = strCustomPhrase;
                                            mCurCustomPhrase.inputString = strInputString;
                                            try {
                                                // Text that does not parse as a number, such as
                                                // "abc", gives position 1.
                                                mCurCustomPhrase.candPostion = Integer.parseInt(strCandPosition);
                                            } catch (Exception ex) {
                                                mCurCustomPhrase.candPostion = 1;
                                            }
                                            item.mPhrase = strCustomPhrase;
                                            item.mEncode = strInputString;
                                            try {
                                                item.mFixPos = (short) Integer.parseInt(strCandPosition);
                                            } catch (Exception ex) {
                                                item.mFixPos = 1;
                                            }
                                            item.mKBType |= SUPPORT_DIGIT;
                                            item.mKBType |= SUPPORT_QWERTY;
                                            // Both the engine write and putToMap must succeed;
                                            // putToMap fails if another entry already uses the new
                                            // phrase and code pair.
                                            if (mIMProxy.addSpecialCand(item.mEncode, item.mPhrase, item.mFixPos, true)
                                                    && putToMap(mCurCustomPhrase)) {
                                                if (mCurPreference != null) {
                                                    mCurPreference.setKey(getPrefKey(strCustomPhrase,
                                                            strInputString, strCandPosition));
                                                    mCurPreference.setTitle(strInputString + "="
                                                            + strCustomPhrase);
                                                }
                                                showMsg(getString(R.string.edit_success_message,
                                                        strCustomPhrase));
                                            } else {
                                                showMsg(getString(R.string.database_write_error));
                                            }
                                        }
                                    } else {

                                        // Handles an add, or an edit whose code changed: any old
                                        // entry is deleted from the engine and maps first, then
                                        // the new one is written.
                                        IMSCDictItem dictItem = new IMSCDictItem();
                                        boolean isAppend = true;
                                        // edit a new input
                                        if (mCurCustomPhrase != null) {
                                            isAppend = false;
                                            dictItem.mPhrase = mCurCustomPhrase.phrase;
                                            dictItem.mEncode = mCurCustomPhrase.inputString;
                                            // When the old entry can't be deleted, the whole save
                                            // stops and nothing new is written.
                                            if (mIMProxy != null
                                                    && mIMProxy.deleteSpecialCand(dictItem.mEncode, dictItem.mPhrase)) {
                                                removeCustomPhraseFromMap(mCurCustomPhrase);
                                                mCurCustomPhrase = null;
                                            } else {
                                                showMsg(getString(R.string.database_write_error));
                                                return;
                                            }
                                        }
                                        if (mIMProxy != null) {
                                            dictItem.mPhrase = strCustomPhrase;
                                            dictItem.mEncode = strInputString;
                                            try {
                                                dictItem.mFixPos = (short) Integer.parseInt(strCandPosition);
                                            } catch (Exception ex) {
                                                dictItem.mFixPos = 1;
                                            }
                                            dictItem.mKBType |= SUPPORT_DIGIT;
                                            dictItem.mKBType |= SUPPORT_QWERTY;
                                            if (!mIMProxy.addSpecialCand(dictItem.mEncode, dictItem.mPhrase, dictItem.mFixPos, true)) {
                                                showMsg(getString(R.string.database_read_error));
                                            } else {

                                                CustomPhrase customPhrase = new CustomPhrase(
                                                        CustomPhraseMgrActivity.this);
                                                customPhrase.phrase = strCustomPhrase;
                                                customPhrase.inputString = strInputString;
                                                try {
                                                    customPhrase.candPostion = Integer.parseInt(strCandPosition);
                                                } catch (Exception ex) {
                                                    customPhrase.candPostion = 0;
                                                }
                                                // The whole screen is rebuilt so the new row lands
                                                // in its group and code order; onContentChanged then
                                                // refreshes the views.
                                                putToMap(customPhrase);

                                                mRootScreen.removeAll();
                                                initPreference();
                                                onContentChanged();
                                                if (!isAppend) {
                                                    showMsg(getString(
                                                            R.string.edit_success_message,
                                                            customPhrase.phrase));
                                                } else {
                                                    showMsg(getString(R.string.add_phrase_message,
                                                            customPhrase.phrase));
                                                }
                                                isAddFail = false;
                                            }
                                        }
                                    }
                                    updateCount();
                                }
                            })
                    .create();
            // The dialog shows the single content view inflated in onCreate, so its fields keep
            // their text between openings.
            mDialog.setView(mDialogContentView);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        // The back key sets the showing flag to true, the same as cancel does, and
                        // returns false so the key is still handled as usual.
                        updateDialogShowingValue(true);
                    }

                    return false;
                }
            });

            mDialog.show();

            // Dismissing the dialog clears the selection, so the next add-button press starts in
            // add mode.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCurPreference = null;
                    mCurCustomPhrase = null;
                }
            });
        } else {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        // The title switches between edit ("编辑") and add ("添加") each time, because the dialog
        // object is shared by both modes.
        if (mDialog != null) {
            if (mCurCustomPhrase != null) {
                mDialog.setTitle(getString(R.string.custom_phrase_dialog_title, "编辑"));
            } else {
                mDialog.setTitle(getString(R.string.custom_phrase_dialog_title, "添加"));
            }
        }

        // The field lookup is tried only once it is still unset; if reflection fails, the stack
        // trace is printed and updateDialogShowingValue does nothing.
        if (mDialog != null && field == null) {
            try {
                Class cls = mDialog.getClass().getSuperclass();
                field = cls.getDeclaredField("mShowing");
                // 允许访问
                field.setAccessible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Writes false to the showing field as soon as the dialog is up; only cancel, back and
        // input that passes validation write true again.
        updateDialogShowingValue(false);

        if (mInputString != null) {
            // Focuses the code field and puts the cursor after any text already there.
            mInputString.requestFocus();
            if (mInputString.getText().toString() != null) {
                mInputString.setSelection(mInputString.getText().toString().length());
            }
        }
    }

    /**
     * Blank messages are not shown.
     */
    final void showMsg(String msg) {
        if (!isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Modal notice with one OK button that only closes it; used for duplicate-entry refusals.
     */
    final void showTipDialog(String msg) {
        new QAlertDialog(this).setTitle(R.string.dialog_tip_title).setMessage(msg).setNegativeButton(
                R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void updateCount() {
    }

    /**
     * Writes the given value into the reflected field of mDialog; reflection errors are printed,
     * not thrown.
     */
    final void updateDialogShowingValue(boolean value) {
        if (field != null && mDialog != null) {
            try {
                field.setBoolean(mDialog, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Edit and delete run only when a long press has recorded a row; otherwise, and for unknown
     * ids, the superclass handles the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        if (mCurPreference != null && mRootScreen != null) {
            switch (item.getItemId()) {
                case MENU_ITEM_ID_EDIT: {
                    editPreference();
                }
                    break;
                case MENU_ITEM_ID_DEL: {
                    // Delete asks for confirmation first; on OK it removes the row and phrase,
                    // shows the result and clears the selection.
                    new QAlertDialog(this).setTitle(R.string.delete_custom_phrase_title).setMessage(
                            R.string.delete_custom_phrase_message).setNegativeButton(
                            R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton(R.string.ok_btn_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mCurPreference != null) {
                                        if (removePreference(mCurPreference)) {
                                            showMsg(getString(R.string.ok_prompt));
                                        } else {
                                            showMsg(getString(R.string.delete_fail_prompt));
                                        }
                                        updateCount();
                                        mCurPreference = null;
                                        mCurCustomPhrase = null;
                                    }
                                }
                            }).show();
                }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sends a broadcast with action "com.tencent.qqpinyin.userdict_change" and type 1 before
     * building the screen. The proxy and root screen must be assigned before init, because
     * initData reads the proxy and initPreference adds rows to the screen. The dialog's content
     * view is inflated once here and later shown by showDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.userdict_change");
        intent.putExtra("userDictChangeType", 1);
        sendBroadcast(intent);
        addPreferencesFromResource(R.xml.custom_phrase_screen);
        setContentView(R.layout.custom_phrase_screen);
        mAddButton = (Button) findViewById(R.id.add);

        mRootScreen = this.getPreferenceScreen();
        mIMProxy = IMProxy.GetInstance();

        init();

        mRootScreen.setOnPreferenceClickListener(this);
        mPerferenceListView = (ListView) findViewById(android.R.id.list);
        setListViewListener();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogContentView = inflater.inflate(R.layout.custom_phrase_dialog, null);

        mCustomPhrase = (EditText) mDialogContentView.findViewById(R.id.cbcpEditText);
        mInputString = (EditText) mDialogContentView.findViewById(R.id.cbcpEditText00);
        mCandPosition = (EditText) mDialogContentView.findViewById(R.id.cbcpEditText1);

        // When the phrase or code field gains focus, the cursor is moved to the end of any text.
        mCustomPhrase.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean H) {
                if (H) {
                    if (H && !TextUtils.isEmpty(mCustomPhrase.getText().toString())) {
                        int iLen = mCustomPhrase.getText().toString().length();
                        mCustomPhrase.setSelection(iLen, iLen);
                    }
                }
            }
        });
        mInputString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean H) {
                if (H) {
                    if (H && !TextUtils.isEmpty(mInputString.getText().toString())) {
                        int iLen = mInputString.getText().toString().length();
                        mInputString.setSelection(iLen, iLen);
                    }
                }
            }
        });

        // Selecting the whole position text on focus lets typing replace it.
        mCandPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCandPosition.selectAll();
                }
            }
        });

        // Clears the current phrase so the dialog runs in add mode; the fields are reset to empty
        // with position "1" unless the last confirm did not save.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCurCustomPhrase = null;
                if (!isAddFail) {
                    mCustomPhrase.setText("");
                    mInputString.setText("");
                    mCandPosition.setText("1");
                }
                showDialog();
            }
        });
        updateCount();
    }

    /**
     * Has the engine save its phrases whenever the screen leaves the foreground. Also flags the
     * settings as changed and needing a restart before writing them back.
     */
    @Override
    protected void onPause() {
        // The engine save is skipped when no proxy was obtained.
        super.onPause();
        if (mIMProxy != null) {
            mIMProxy.SaveUserDict("QQ-CustomPhraseMgrActivity", false);
        }
        ConfigSetting setting = ConfigSetting.getInstance();
        setting.setNeedRestart(true);
        setting.setIsChanged(true);
        setting.writeBack();
    }

    /**
     * Records the clicked row and its phrase from the key's first two parts, then opens the edit
     * dialog; returns true to mark the click handled.
     */
    @Override
    public boolean onPreferenceClick(Preference pref) {
        mCurPreference = pref;
        if (mCurPreference != null) {
            String key = mCurPreference.getKey();
            String[] keyStr = key.split(SPLIT_STRING);
            mCurCustomPhrase = (CustomPhrase) mPrefContainerMap.get(keyStr[0] + "_" + keyStr[1]);
        }
        editPreference();
        return true;
    }

    @Override
    protected void onResume() {
        // Reopens the dictionary manager with the same path each time the screen returns to the
        // foreground, after onPause saved it.
        super.onResume();
        if (mIMProxy != null) {
            final String path = getString(R.string.sc_path);
            mIMProxy.IMInitSCDictMgr(path);
        }
    }

}
