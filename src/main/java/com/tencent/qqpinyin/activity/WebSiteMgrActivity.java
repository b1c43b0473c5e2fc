/*
 * Manages a user list of site shortcuts, each a name and an address, that are stored as special
 * candidates in the input engine reached through IMProxy. At creation the candidates are read
 * back, grouped by name and address into SiteEntry objects in the sites list, and shown as one
 * Preference each, whose key packs name, address and primary code. Tapping an item, the context
 * menu, or the add button all lead to one reused dialog whose OK handler validates input, checks
 * for duplicates and then deletes and re-adds engine codes for the site. The list, the selected
 * preference and the selected entry are shared fields that these handlers set and clear in turn.
 */
package com.tencent.qqpinyin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.Preference;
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

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.server.IMSCDictItem;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebSiteMgrActivity extends CustomTitleBarPrefActivity implements
        Preference.OnPreferenceClickListener {

    /**
     * Root screen that holds one Preference per entry in sites; rebuilt from sites after an add,
     * patched in place after an edit.
     */
    private PreferenceScreen preferenceScreen;
    private ListView listView;
    /**
     * Preference picked by tap or long press; cleared when the edit dialog is dismissed or after a
     * delete.
     */
    private Preference selectedPreference;
    private Button addButton;
    private TextView countLabel;

    /**
     * Inflated once in onCreate and attached to the single dialog, so field text persists between
     * openings unless cleared.
     */
    private View dialogView;
    private EditText siteNameEdit;
    private EditText siteUrlEdit;
    private EditText inputEdit;
    /**
     * Entry being edited, taken from sites; null means the dialog's OK button adds a new site
     * instead of editing.
     */
    private SiteEntry selectedSite;
    private IMProxy imProxy;

    /**
     * In-memory model of all sites; the count label and a full preference rebuild both read it.
     */
    private List<SiteEntry> sites = new ArrayList<SiteEntry>();
    /**
     * Created lazily on the first showEditDialog call and reused afterwards.
     */
    private AlertDialog dialog = null;
    /**
     * Set true when OK is pressed and reset only on cancel, after the edit checks pass, or after a
     * successful add, so it stays true after a rejected input and tells the add button to keep the
     * typed text.
     */
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference XML must be loaded before getPreferenceScreen is read, and loadSites
        // needs both preferenceScreen and imProxy assigned first.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.customphrase);
        setContentView(R.layout.customwebsitelayout);
        addButton = (Button) findViewById(R.id.add_button);
        preferenceScreen = getPreferenceScreen();
        imProxy = IMProxy.GetInstance();

        loadSites();

        preferenceScreen.setOnPreferenceClickListener(this);

        listView = (ListView) findViewById(android.R.id.list);
        setupListListeners();

        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        dialogView = factory.inflate(R.layout.customwebsitedialog, null);
        siteNameEdit = (EditText) dialogView.findViewById(R.id.site_name);
        siteUrlEdit = (EditText) dialogView.findViewById(R.id.site_url);
        inputEdit = (EditText) dialogView.findViewById(R.id.input_string);

        // When a dialog field gains focus with text in it, the cursor moves to the end; for five
        // characters the selection becomes 5..5.
        siteNameEdit.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(siteNameEdit.getText().toString())) {
                    int length = siteNameEdit.getText().toString().length();
                    siteNameEdit.setSelection(length, length);
                }
            }
        });

        siteUrlEdit.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(siteUrlEdit.getText().toString())) {
                    int length = siteUrlEdit.getText().toString().length();
                    siteUrlEdit.setSelection(length, length);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing selectedSite routes the dialog's OK handler into the add branch and
                // sets the add-mode title.
                selectedSite = null;
                // Text is kept while editing is still true, that is after the last OK was
                // rejected, so the user can correct it.
                if (!editing) {
                    siteNameEdit.setText("");
                    siteUrlEdit.setText("");
                    inputEdit.setText("");
                }
                showEditDialog();
            }
        });

        // The label must be looked up before updateCountLabel, which writes to it without a null
        // check.
        countLabel = (TextView) findViewById(R.id.website_count_label);
        updateCountLabel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes by equals, which compares encode, name and address, so a copy with a different
     * encode is not removed.
     */
    private void removeSite(SiteEntry site) {
        if (sites.contains(site)) {
            sites.remove(site);
        }
    }

    private void setupListListeners() {

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // Item ids 100 and 101 are the ones onContextItemSelected switches on for edit and
                // delete.
                menu.setHeaderTitle(R.string.web_site_menu_title);
                menu.add(0, 100, 0, getString(R.string.web_site_menu_edit));
                menu.add(0, 101, 1, getString(R.string.web_site_menu_del));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the pressed item before the context menu opens, so the menu handlers
                // know their target.
                selectedPreference = (Preference) preferenceScreen.getRootAdapter().getItem(
                        position);
                if (selectedPreference != null) {
                    // Splits the key built by buildKey at its separator: the part before it is
                    // name:address, the part after is the primary code. The name is cut at the
                    // first colon, which works because names with a colon are rejected; for name
                    // ab and address cd:ef the part ab:cd:ef gives ab and cd:ef.
                    String[] strTmp = selectedPreference.getKey().split(" ズ ");
                    selectedSite = new SiteEntry();
                    selectedSite.encode = strTmp[1];
                    int index = strTmp[0].indexOf(":");
                    selectedSite.siteName = strTmp[0].substring(0, index);
                    selectedSite.siteUrl = strTmp[0].substring(index + 1);

                    // Replaces the parsed copy with the matching object from sites, or null if no
                    // entry has that name and address.
                    selectedSite = findSite(selectedSite);
                }
                // Returning false leaves the long press unhandled, so the list goes on to open the
                // context menu.
                return false;
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both fields are needed because every action works on the preference chosen by the
        // earlier long press.
        if (selectedPreference != null && preferenceScreen != null) {
            switch (item.getItemId()) {
                case 100: // edit
                    editSelectedSite();
                    return true;
                case 101: // delete
                    new QAlertDialog(WebSiteMgrActivity.this)
                            .setTitle(R.string.web_site_del_dialog_title)
                            .setMessage(R.string.web_site_del_dialog_msg)
                            .setNegativeButton(R.string.web_site_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                            .setPositiveButton(R.string.web_site_sure,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Checked again because the dialog runs later and
                                            // selectedPreference may have been cleared in between.
                                            if (selectedPreference != null) {
                                                // deleteSite removes the engine codes and the entry
                                                // from sites first, and removes the preference only
                                                // if that succeeded.
                                                if (deleteSite(selectedPreference)) {
                                                    showToast(getString(R.string.web_site_tip_site_del_succ));
                                                } else {
                                                    showToast(getString(R.string.web_site_tip_site_del_fail));
                                                }
                                                updateCountLabel();
                                                selectedPreference = null;
                                                selectedSite = null;
                                            }
                                        }
                                    }).show();
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reflective handle on the dialog's private showing flag, resolved once and reused by
     * setDialogShowing.
     */
    private Field mShowingField;

    /**
     * Opens the shared add/edit dialog, building it on first use. Callers prepare selectedSite and
     * the field text first, because the OK handler reads them when pressed. The handler validates,
     * rejects duplicates, then writes up to three engine codes for the site: the primary code from
     * the name, a name code, and an address code; the list, preference and count label are updated
     * to match.
     */
    private void showEditDialog() {
        if (dialog == null) {
            dialog = new QAlertDialog(this)
                    .setTitle(getString(R.string.web_site_dialog_title, "编辑"))
                    .setNegativeButton(R.string.web_site_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    editing = false;
                                    // Restores the real showing flag so this button's dismissal
                                    // closes the dialog.
                                    setDialogShowing(true);
                                }
                            })
                    .setPositiveButton(R.string.web_site_sure,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Marks that input was submitted; if a check below rejects it,
                                    // the flag stays true so the add button keeps the text.
                                    editing = true;
                                    String strSiteName = siteNameEdit.getText().toString();
                                    String strSiteUrl = null;
                                    String strEncode = null;

                                    if (isBlank(strSiteName)) {
                                        showToastById(R.string.web_site_tip_sitename_not_null);
                                        return;
                                    }

                                    // Names longer than 10 characters are rejected: 10 passes, 11
                                    // shows the too-long tip.
                                    if (strSiteName.length() > 10) {
                                        showToastById(R.string.web_site_tip_sitename_too_long);
                                        return;
                                    }

                                    // The name may not hold an ASCII or full-width colon, because
                                    // the phrase stored in the engine and the preference key both
                                    // split name from address at the first colon.
                                    if (strSiteName.indexOf(":") != -1
                                            || strSiteName.indexOf("：") != -1) {
                                        showToastById(R.string.web_site_tip_sitename_contain_invalid_char);
                                        return;
                                    }

                                    // The address is lower-cased before the checks and before it
                                    // is stored.
                                    strSiteUrl = siteUrlEdit.getText().toString().toLowerCase();

                                    if (isBlank(strSiteUrl)) {
                                        showToastById(R.string.web_site_tip_siteurl_note_null);
                                        return;
                                    }

                                    // Addresses longer than 45 characters are rejected; exactly 45
                                    // is accepted.
                                    if (strSiteUrl.length() > 45)
                                    {
                                        showToastById(R.string.web_site_tip_siteurl_too_long);
                                        return;
                                    }

                                    // Primary code from the name: lower-cased and capped at 15
                                    // characters by makeEncode.
                                    strEncode = makeEncode(strSiteName, 3);

                                    // Every validation return above leaves the flag false so the
                                    // dialog stays open; past this point the input passed, so the
                                    // dialog is allowed to close.
                                    setDialogShowing(true);

                                    if (selectedSite != null) {
                                        editing = false;
                                        // Comparison ignores case; an unchanged name and address
                                        // only shows the success toast and leaves engine and list
                                        // untouched.
                                        if (strSiteName.equalsIgnoreCase(selectedSite.siteName)
                                                && strSiteUrl
                                                        .equalsIgnoreCase(selectedSite.siteUrl)) {
                                            showToast(getString(R.string.web_site_tip_site_edit_succ,
                                                    strSiteName));
                                            return;
                                        }
                                        // Any other entry with the same name, whatever its
                                        // address, blocks the edit; both branches show the same
                                        // tip.
                                        for (SiteEntry site : sites) {
                                            if (!site.equals(selectedSite)) {
                                                if (strSiteName.equalsIgnoreCase(site.siteName)
                                                        && strSiteUrl
                                                                .equalsIgnoreCase(site.siteUrl)) {
                                                    showTip(getString(
                                                            R.string.web_site_tip_site_has_exist,
                                                            strSiteName, "无法编辑"));
                                                    return;
                                                } else if (strSiteName
                                                        .equalsIgnoreCase(site.siteName)
                                                        && !strSiteUrl
                                                                .equalsIgnoreCase(site.siteUrl)) {
                                                    showTip(getString(
                                                            R.string.web_site_tip_site_has_exist,
                                                            strSiteName, "无法编辑"));
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        // A preference with the exact same key means the same
                                        // name, address and code already exist.
                                        String key = buildKey(strSiteName, strSiteUrl, strEncode);
                                        Preference preference = preferenceScreen
                                                .findPreference(key);
                                        if (preference != null) {
                                            showTip(getString(R.string.web_site_tip_site_has_exist,
                                                    strSiteName, "无法添加"));
                                            return;
                                        }
                                        // A different address under the same name is also refused,
                                        // so names stay unique ignoring case.
                                        for (SiteEntry site : sites) {
                                            if (strSiteName.equalsIgnoreCase(site.siteName)
                                                    && !strSiteUrl
                                                            .equalsIgnoreCase(site.siteUrl)) {
                                                showTip(getString(
                                                        R.string.web_site_tip_site_has_exist,
                                                        strSiteName, "无法添加"));
                                                return;
                                            }
                                        }
                                    }

                                    if (selectedSite != null) {
                                        // Old engine codes are removed first; on success
                                        // deleteSpecialCands also takes selectedSite out of sites,
                                        // and it is re-added below after its fields change.
                                        if (!deleteSpecialCands(selectedSite)) {
                                            showToast(getString(R.string.web_site_tip_site_edit_fail));
                                        } else {
                                            selectedSite.siteName = strSiteName;
                                            selectedSite.siteUrl = strSiteUrl;
                                            selectedSite.encode = strEncode;
                                            IMSCDictItem dictItem = new IMSCDictItem();
                                            dictItem.mPhrase = strSiteName + ":" + strSiteUrl;
                                            dictItem.mEncode = strEncode;
                                            // Each added candidate uses fixed position 1.
                                            dictItem.mFixPos = 1;
                                            boolean res = imProxy.addSpecialCand(dictItem.mEncode,
                                                    dictItem.mPhrase, dictItem.mFixPos, true);
                                            // Edit fails if the engine rejects the new primary
                                            // code or the list add fails; the old codes were
                                            // already deleted at this point.
                                            if (!res || !sites.add(selectedSite)) {
                                                showToast(getString(R.string.web_site_tip_site_edit_fail));
                                            } else {
                                                // Builds the candidates string from the codes that
                                                // were accepted, joined by the enumeration comma,
                                                // which deleteSpecialCands later splits on.
                                                StringBuffer str = new StringBuffer();
                                                str.append(strEncode);
                                                // Code types 1 and 3 take the same branch in
                                                // makeEncode.
                                                String siteEncode = makeEncode(strSiteName, 1);
                                                boolean flag = false;

                                                if (siteEncode != null) {
                                                    dictItem.mEncode = siteEncode;
                                                    flag = imProxy.addSpecialCand(dictItem.mEncode,
                                                            dictItem.mPhrase, dictItem.mFixPos,
                                                            true);
                                                    if (flag) {
                                                        str.append("、" + siteEncode);
                                                    }
                                                }

                                                // Address code with the scheme and a leading www,
                                                // wap or 3g label removed; it is added only if it
                                                // differs from the name code.
                                                String urlEncode = makeEncode(strSiteUrl, 500);

                                                if (urlEncode != null) {
                                                    if (!urlEncode.equals(siteEncode)) {
                                                        dictItem.mEncode = urlEncode;
                                                        flag = imProxy.addSpecialCand(dictItem.mEncode,
                                                                dictItem.mPhrase, dictItem.mFixPos,
                                                                true);
                                                        if (flag) {
                                                            str.append("、" + urlEncode);
                                                        }
                                                    }
                                                }
                                                selectedSite.candidates = str.toString();
                                                // The preference is patched in place instead of
                                                // rebuilding the whole screen.
                                                if (selectedPreference != null) {
                                                    selectedPreference
                                                            .setKey(buildKey(strSiteName,
                                                                    strSiteUrl, strEncode));
                                                    selectedPreference.setTitle(strSiteName);
                                                    selectedPreference.setSummary(strSiteUrl);
                                                }

                                                showToast(getString(
                                                        R.string.web_site_tip_site_edit_succ,
                                                        strSiteName));
                                            }
                                        }
                                    } else {
                                        IMSCDictItem dictItem = new IMSCDictItem();
                                        // With no proxy nothing is added and no toast is shown,
                                        // but the count label is still refreshed.
                                        if (imProxy != null) {
                                            dictItem.mPhrase = strSiteName + ":" + strSiteUrl;
                                            dictItem.mEncode = strEncode;
                                            dictItem.mFixPos = 1;
                                            boolean res = imProxy.addSpecialCand(dictItem.mEncode,
                                                    dictItem.mPhrase, dictItem.mFixPos, true);

                                            if (!res) {
                                                showToast(getString(R.string.web_site_tip_site_add_fail));
                                            } else {
                                                SiteEntry newSite = new SiteEntry();
                                                newSite.siteName = strSiteName;
                                                newSite.siteUrl = strSiteUrl;
                                                newSite.encode = strEncode;
                                                // The entry joins sites only after the engine
                                                // accepted its primary code.
                                                sites.add(newSite);

                                                StringBuffer str = new StringBuffer();
                                                str.append(strEncode);
                                                String siteEncode = makeEncode(strSiteName, 1);
                                                boolean flag = false;

                                                if (siteEncode != null) {
                                                    dictItem.mEncode = siteEncode;
                                                    flag = imProxy.addSpecialCand(dictItem.mEncode,
                                                            dictItem.mPhrase, dictItem.mFixPos,
                                                            true);
                                                    if (flag) {
                                                        str.append("、" + siteEncode);
                                                    }
                                                }

                                                String urlEncode = makeEncode(strSiteUrl, 500);

                                                if (urlEncode != null) {
                                                    if (!urlEncode.equals(siteEncode)) {
                                                        dictItem.mEncode = urlEncode;
                                                        flag = imProxy.addSpecialCand(dictItem.mEncode,
                                                                dictItem.mPhrase, dictItem.mFixPos,
                                                                true);
                                                        if (flag) {
                                                            str.append("、" + urlEncode);
                                                        }
                                                    }
                                                }
                                                newSite.candidates = str.toString();

                                                // The whole screen is rebuilt from sites so the new
                                                // entry shows, and onContentChanged lets the
                                                // activity refresh its content.
                                                preferenceScreen.removeAll();
                                                populatePreferences();
                                                onContentChanged();

                                                editing = false;
                                                showToast(getString(
                                                        R.string.web_site_tip_site_add_succ,
                                                        strSiteName));
                                            }
                                        }
                                    }
                                    updateCountLabel();
                                }
                            })
                    .create();
            // Content view and key listener are set once, since the dialog object is reused on
            // each opening.
            dialog.setView(dialogView);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Back closes the dialog, so the real showing flag is restored first;
                    // returning false lets the normal back handling go on.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        setDialogShowing(true);
                    }
                    return false;
                }
            });
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any way of closing the dialog clears the selection, so the next add button
                    // press or tap starts fresh.
                    selectedPreference = null;
                    selectedSite = null;
                }
            });
            
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
        // The title is reset on every call because the dialog is reused: the format argument
        // depends on whether an entry is being edited.
        if (dialog != null) {
            if (selectedSite != null) {
                dialog.setTitle(getString(R.string.web_site_dialog_title, "编辑"));
            } else {
                dialog.setTitle(getString(R.string.web_site_dialog_title, "添加"));
            }
        }

        // Dialog's private "mShowing" flag is toggled to keep the dialog open after an invalid input
        if (dialog != null && mShowingField == null) {
            try {
                // The field is looked up on the superclass of the dialog's class; if that fails,
                // the trace is printed, mShowingField stays null and setDialogShowing does
                // nothing.
                mShowingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                mShowingField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks the just-shown dialog as not showing; only the cancel, back and passed-input paths
        // set it back to true.
        setDialogShowing(false);

        if (siteNameEdit != null) {
            // Focuses the name field with the cursor at the end of any preloaded text.
            siteNameEdit.requestFocus();
            if (siteNameEdit.getText().toString() != null) {
                int lenght = siteNameEdit.getText().toString().length();
                siteNameEdit.setSelection(lenght);
            }
        }
    }

    /**
     * Shows a modal notice with a single button that only closes it, used for duplicate-name
     * refusals.
     */
    private void showTip(String msg) {
        new QAlertDialog(WebSiteMgrActivity.this)
                .setTitle(R.string.web_site_tip_title)
                .setMessage(msg)
                .setNegativeButton(R.string.web_site_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Must run before the screen is used: the first step fills sites, the second adds one
     * preference per entry.
     */
    private void loadSites() {
        loadSpecialCands();
        populatePreferences();
    }

    /**
     * Reads every special candidate from the engine into caller-sized buffers: each code and
     * phrase may use up to 128 chars, so 4 candidates get 512-char arrays. Strings are packed one
     * after another, each followed by one separator char, which is why each index moves by length
     * + 1: a 5-char phrase at 0 puts the next at 6. Only phrases with a colon are taken as sites.
     */
    private void loadSpecialCands() {
        if (imProxy != null) {
            int specialCandNum = imProxy.getSpecialCandNum();
            final int tmpMaxChars = 128;
            char[] codes = new char[specialCandNum * tmpMaxChars];
            short[] encodeLens = new short[specialCandNum];
            char[] phrases = new char[specialCandNum * tmpMaxChars];
            int iIndex = 0;
            int iCodesIndex = 0;
            int num = imProxy.getAllSpecialCand(codes, encodeLens, phrases);
            StringPool pool = new StringPool();
            for (int i = 0; i < num; i++) {

                StringBuilder result = pool.readString(phrases, iIndex);
                StringBuilder encode = pool.readString(codes, iCodesIndex);

                if (result != null) {
                    iIndex += result.length() + 1;
                }
                if (encode != null) {
                    iCodesIndex += encode.length() + 1;
                }

                // Empty or unreadable entries are skipped, but their indexes have already moved
                // on.
                if (result == null || result.length() <= 0 || encode == null || encode.length() <= 0) {
                    continue;
                }
                // only the first half of each returned entry is used
                String phrase = result.substring(0, result.length() / 2);
                if (phrase != null) {
                    int index = phrase.indexOf(":");
                    if (index != -1) {
                        SiteEntry site = new SiteEntry();
                        site.siteName = phrase.substring(0, index);
                        site.siteUrl = phrase.substring(index + 1);
                        site.encode = encode.substring(0, encode.length() / 2);

                        String searchCode = site.encode;
                        // Candidates with the same name and address are merged: the first one seen
                        // sets encode and the others are added to candidates.
                        SiteEntry findSite = findSite(site);
                        if (findSite != null) {
                            if (findSite.candidates == null) {
                                findSite.candidates = searchCode;
                            } else if (("、" + findSite.candidates + "、").indexOf("、" + searchCode + "、") == -1) {
                                findSite.candidates += "、" + searchCode;
                            }
                        } else {
                            site.candidates = searchCode;
                            sites.add(site);
                        }
                    }
                }
            }
        }

    }

    /**
     * Finds the first entry whose name and address match exactly, case included, ignoring the
     * code; returns null if none does. Both names must be non-null.
     */
    private SiteEntry findSite(SiteEntry targetSite) {
        for (SiteEntry site : sites) {
            if (targetSite.siteName.equals(site.siteName)
                    && targetSite.siteUrl.equals(site.siteUrl)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Appends preferences in sites order without clearing the screen, so callers clear it first
     * when rebuilding.
     */
    private void populatePreferences() {
        for (SiteEntry site : sites) {
            Preference preference = createPreference(
                    buildKey(site.siteName, site.siteUrl, site.encode), site.siteName, site.siteUrl);
            preferenceScreen.addPreference(preference);
        }
    }

    /**
     * The separator after the address is what callers split on to recover the code, and the first
     * colon splits name from address.
     */
    private String buildKey(String siteName, String siteUrl, String encode) {
        return siteName + ":" + siteUrl + " ズ " + encode;
    }

    private Preference createPreference(String key, String title, String summary) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(16);
        Preference preference = new Preference(this);
        preference.setLayoutResource(R.layout.customwebsite_preference_item);
        // The key holds the name, address and code, which the tap and long-press handlers parse
        // back into a SiteEntry.
        preference.setKey(key);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setOnPreferenceClickListener(this);
        return preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A tap opens the edit dialog for that item, the same as the context menu's edit action.
        selectedPreference = preference;
        editSelectedSite();
        return true;
    }

    private void editSelectedSite() {
        // Parses the key the same way as the long-press handler; an item with no matching entry in
        // sites opens nothing.
        String[] strTmp = selectedPreference.getKey().split(" ズ ");
        selectedSite = new SiteEntry();
        selectedSite.encode = strTmp[1];
        int index = strTmp[0].indexOf(":");
        selectedSite.siteName = strTmp[0].substring(0, index);
        selectedSite.siteUrl = strTmp[0].substring(index + 1);

        selectedSite = findSite(selectedSite);
        if (selectedSite != null) {
            siteNameEdit.setText(selectedSite.siteName);
            siteUrlEdit.setText(selectedSite.siteUrl);
            // Preloading the fields is why the add button clears them when editing is false.
            inputEdit.setText(selectedSite.encode);
            showEditDialog();
        }
    }

    /**
     * Returns false without touching the screen when the engine delete fails.
     */
    private boolean deleteSite(Preference preference) {
        if (deleteSpecialCands(selectedSite)) {
            return preferenceScreen.removePreference(preference);
        }
        return false;
    }

    /**
     * Deletes the primary code first; only if the engine confirms it are the other codes in
     * candidates deleted, and their results are ignored. On success the entry in selectedSite, not
     * always the argument, is removed from sites. Returns false for a null entry, an empty name or
     * a missing proxy.
     */
    private boolean deleteSpecialCands(SiteEntry site) {
        boolean ret = false;
        if (site != null && !TextUtils.isEmpty(site.siteName)) {
            IMSCDictItem dictItem = new IMSCDictItem();
            dictItem.mPhrase = site.siteName + ":" + site.siteUrl;
            dictItem.mEncode = site.encode;
            if (imProxy != null) {
                ret = imProxy.deleteSpecialCand(dictItem.mEncode, dictItem.mPhrase);
                if (ret && !TextUtils.isEmpty(site.candidates)) {
                    // Splits on the same enumeration comma used when the codes were joined; the
                    // primary code is skipped since it was just deleted.
                    String[] candsArr = site.candidates.split("、");
                    for (String cands : candsArr) {
                        if (!cands.equals(site.encode)) {
                            dictItem.mEncode = cands;
                            imProxy.deleteSpecialCand(dictItem.mEncode,
                                    dictItem.mPhrase);
                        }
                    }
                }
            }
        }
        if (ret && selectedSite != null) {
            removeSite(selectedSite);
        }
        return ret;
    }

    /**
     * Whitespace-only text counts as blank, so a name of three spaces is refused.
     */
    private boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    private void showToast(String msg) {
        if (!isBlank(msg)) {
            ToastUtil.makeText(this, msg, 0).show();
        }
    }

    private void showToastById(int resId) {
        String msg = getString(resId);
        if (!isBlank(msg)) {
            ToastUtil.makeText(this, msg, 0).show();
        }
    }

    /**
     * Shows the size of sites, so it must be called after each add or delete to stay current.
     */
    private void updateCountLabel() {
        if (sites != null) {
            countLabel.setText("常用网站管理(共" + sites.size() + "个)");
        }
    }

    /**
     * One site: a name, an address, its primary engine code, and candidates, which joins every
     * code stored for it with the enumeration comma.
     */
    class SiteEntry {
        protected String siteName;
        protected String siteUrl;
        protected String encode;
        protected String candidates;

        /**
         * Hash and equality use code, name and address but not candidates, so two entries with the
         * same name and address but different codes are unequal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((encode == null) ? 0 : encode.hashCode());
            result = prime * result + ((siteName == null) ? 0 : siteName.hashCode());
            result = prime * result + ((siteUrl == null) ? 0 : siteUrl.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SiteEntry other = (SiteEntry) obj;
            if (encode == null) {
                if (other.encode != null) {
                    return false;
                }
            } else if (!encode.equals(other.encode)) {
                return false;
            }
            if (siteName == null) {
                if (other.siteName != null) {
                    return false;
                }
            } else if (!siteName.equals(other.siteName)) {
                return false;
            }
            if (siteUrl == null) {
                if (other.siteUrl != null) {
                    return false;
                }
            } else if (!siteUrl.equals(other.siteUrl)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Turns text into an engine code. Type 500 handles an address, types 1 and 3 handle a name and
     * need the proxy, and any other type yields null. The result is capped at 15 characters: a
     * 20-character code keeps its first 15.
     */
    private String makeEncode(String input, int iCodeType) {
        String encodeToReturn = null;
        // Lower-casing uses a fixed locale so the result does not depend on the device's language.
        encodeToReturn = input.toLowerCase(Locale.CHINA);
        if (!TextUtils.isEmpty(encodeToReturn)) {
            switch (iCodeType) {
                case 500:
                    // strip the scheme and a leading "www", "wap" or "3g" label from the address
                    int iIndex = encodeToReturn.indexOf("://");
                    if (iIndex != -1) {
                        encodeToReturn = encodeToReturn.substring(iIndex + 3);
                    }
                    if ((iIndex = encodeToReturn.indexOf(".")) != -1) {
                        String strTemp;
                        strTemp = encodeToReturn.substring(0, iIndex).trim();
                        if ("www".equals(strTemp) || "wap".equals(strTemp) || "3g".equals(strTemp)) {
                            encodeToReturn = encodeToReturn.substring(iIndex + 1);
                        }
                    }
                    break;
                case 3:
                case 1:
                    if (imProxy != null) {

                        char[] cChars;
                        // Leading and trailing spaces are trimmed before the characters are
                        // copied.
                        cChars = encodeToReturn.trim().toCharArray();

                        StringBuffer encodeBuffer = new StringBuffer();
                        for (char encodeChar : cChars) {
                            if (isChineseChar(encodeChar)) {
                                String strPy = "";
                                // strPy is empty here, so each character, Chinese or not, is
                                // appended unchanged.
                                if (!TextUtils.isEmpty(strPy)) {
                                    encodeBuffer.append(strPy.replaceAll(String.valueOf(';'), ""));
                                } else {
                                    encodeBuffer.append(encodeChar);
                                }
                            } else {
                                encodeBuffer.append(encodeChar);
                            }
                        }

                        encodeToReturn = encodeBuffer.toString();

                    } else {
                        encodeToReturn = null;

                    }
                    break;
                default:
                    encodeToReturn = null;
                    break;
            }

        } else {
            encodeToReturn = null;
        }

        return (encodeToReturn.length() > 15) ? encodeToReturn.substring(0,
                15) : encodeToReturn;
    }

    /**
     * Writes the dialog's private showing flag by reflection; it does nothing if the field was
     * never found or the dialog does not exist yet.
     */
    private void setDialogShowing(boolean showing) {
        if (mShowingField != null && dialog != null) {
            try {
                mShowingField.setBoolean(dialog, showing);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * True for characters in the CJK Unified Ideographs range U+4E00 to U+9FA5; 0x4E00 passes and
     * 0x9FA6 fails.
     */
    private boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    @Override
    public void onUserInteraction() {
        // SilentCallMonitor is told of every user interaction before the normal activity handling
        // runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
