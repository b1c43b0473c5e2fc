/*
 * Manages the input method's dictionaries from one expandable menu of eight groups. Each tap
 * arrives in onClickExpandMenu, which dispatches by group position to a handler that compares the
 * tapped title with string resources. Custom phrases are exported to and imported from UTF-16LE
 * text files chosen in a file browser or, under scoped storage, a document picker. The chosen file
 * comes back through onActivityResult, where an import runs on a worker thread and reports to a
 * main-thread Handler. Account-bound actions log in first when there is no user or the sgid is
 * empty. The shared stopFlag lets later menu actions stop a running import.
 */
package com.tencent.qqpinyin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionFilter;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.clipboard.ClipSyncTask;
import com.tencent.qqpinyin.clipboard.FullScreenClipActivity;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.ConfigSyncManager;
import com.tencent.qqpinyin.data.CustomPhraseEntry;
import com.tencent.qqpinyin.data.CustomPhraseSync;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.data.PhraseSyncHelper;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.dict.HotWordUpdater;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.DocumentUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.widget.expand.ExpandListAdapter;
import com.tencent.qqpinyin.widget.expand.ExpandMenuGroup;
import com.tencent.qqpinyin.widget.expand.ExpandMenuItem;
import com.tencent.qqpinyin.widget.expand.ExpandMenuListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DictManagerFragment extends Fragment implements ExpandMenuListener {

    /**
     * Set in onCreateView and given its adapter in initExpandMenus, which runs later from
     * onActivityCreated.
     */
    private ListView   listView;
    /**
     * The adapter addresses groups by position in the order initExpandMenus adds them: 0 custom
     * phrase, 1 local dictionary, 2 contacts, 3 hot words, 4 clipboard, 5 setting sync, 6 phrase
     * sync, 7 candidate clip. The switch in onClickExpandMenu and every updateMenuItemView or
     * updateClearMenuState index depend on that order, so reordering the groups means renumbering
     * all of them.
     */
    private ExpandListAdapter expandAdapter;
    /**
     * Shared by the custom phrase import and the clipboard download. The import always creates a
     * new dialog, while downloadClipBoard reuses whatever is stored. onPause cancels it if it is
     * showing.
     */
    private WaitingDialog waitDialog;
    private Context        context;
    /**
     * Holds the most recent import thread. Starting another import overwrites the reference
     * without waiting for the earlier thread.
     */
    private Thread         workThread;
    private ImeSetup         userDictStore;
    private DictSettingsManager dictTransfer;
    private HotWordUpdater hotWordsManager;
    private SettingsManager appSettings;
    private IMProxy imProxy;
    /**
     * Used to read imported phrase files. encodingNameUtf16 is used to write exports, and both
     * hold the same charset, so an exported file can be imported again.
     */
    private final String   encodingName      = "UTF-16LE";
    private final String   encodingNameUtf16 = "UTF-16LE";
    /**
     * Written on the main thread by handleCustomPhraseMenu and polled by the import worker between
     * lines. Starting an import sets it to false. Export, edit and sync set it to true, so
     * starting any of them during an import makes the worker end with code 5.
     */
    private boolean        stopFlag          = false;
    private CustomPhraseSync customPhraseStore;
    private ConfigSyncManager syncHelper = null;
    private RequestPermissionDialog permissionDialog = null;

    private PhraseSyncHelper candClipHelper = null;

    /**
     * Creates every helper once, with the hosting activity as context. The menu handlers use these
     * fields without null checks, so they must be set before onActivityCreated builds the menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userDictStore = new ImeSetup(context);
        dictTransfer = new DictSettingsManager(context);
        hotWordsManager = new HotWordUpdater(context);
        appSettings = SettingsManager.getInstance();
        imProxy = IMProxy.GetInstance();
        customPhraseStore = new CustomPhraseSync(getActivity());
        syncHelper = ConfigSyncManager.create(getActivity());
        candClipHelper = PhraseSyncHelper.create(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is inflated, and listView then stays null.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragement_dict_manage, container, false);
        listView = (ListView)view.findViewById(R.id.lv_list);
        return view;
    }

    /**
     * Runs after onCreateView, so listView is already set when initExpandMenus attaches the
     * adapter to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initExpandMenus();
    }

    /**
     * An import worker is not stopped here. When it finishes, its handler finds the wait dialog no
     * longer showing and shows a toast only if the fragment is still added.
     */
    @Override
    public void onPause() {
        super.onPause();
        appSettings.resetKeyboardState();
        if (null != hotWordsManager) {
            hotWordsManager.dismissDialog();
        }
        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Closes any permission dialog and releases the custom phrase store before the superclass
        // tears the fragment down.
        if (null != permissionDialog) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }
        if (null != customPhraseStore) {
            customPhraseStore.release();
        }
        if (null != hotWordsManager) {
            hotWordsManager.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a permission dialog that is still showing when the screen returns, and clears the
        // reference so the dialog is not closed a second time.
        if (null != permissionDialog && permissionDialog.isPermissionDialogShowing()) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker does nothing. Request codes 4 and 5 are
        // the ones importUserDict and exportUserDict pass to the picker.
        switch (resultCode) {
        case Activity.RESULT_OK: {
            // If data or its extras are null, selectFile becomes null instead of throwing. Under
            // scoped storage the picker returns a Uri in data, so selectFile is normally null
            // there.
            Bundle extra = data == null? null : data.getExtras();
            String selectFile = extra == null? null : extra.getString("selectFileName");

            switch (requestCode) {
            // 导出用户词典
            case 1: {
                // The return value is treated as a word count. Zero or less means nothing was
                // written, so the file at selectFile is deleted and the failure toast is shown. A
                // positive count shows the success toast.
                int wordCount = userDictStore.findDictIndex(selectFile, true, 2);
                if (wordCount <= 0) {
                    File file = new File(selectFile);
                    file.delete();
                }
                String strMessage = (wordCount > 0) ?
                        getString(R.string.export_user_dict_success_message) :
                        getString(R.string.export_user_dict_fail_message);
                ToastUtil.getInstance(null).show(strMessage, Toast.LENGTH_SHORT);
            }
            break;

            // 导入用户词典
            case 2: {
                // The callback ignores what the message holds. It re-reads the user dictionary
                // word count and uses it to enable or disable the clear item of group 1.
                Handler callback = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        expandAdapter.updateClearMenuState(1, hasUserDictWords());
                    }
                };

                dictTransfer.importUserDict(selectFile, getActivity(), callback);
            }
            break;

            // 导入自定义短语
            case 4: {
                // Created on the main thread, so handleMessage runs there even though the worker
                // posts to it. Code 1 means every line was imported, 3 means some were, 4 means
                // the phrase cap was reached, 5 means the import was stopped, and anything else
                // (2) means failure. The dialog is cancelled before the isAdded check, so it
                // closes even when getString can no longer be used.
                final Handler msgHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.cancel();
                        }
                        if (!isAdded()) {
                            return;
                        }
                        String strMessage;
                        if (msg.what == 1) {
                            strMessage = getString(R.string.import_custom_user_dict_file_success_message);
                        } else if (msg.what == 3) {
                            strMessage = getString(R.string.import_custom_user_dict_file_fail_success_message);
                        } else if (msg.what == 4) {
                            strMessage = getString(R.string.import_custom_user_dict_file_big_message);
                        } else if (msg.what == 5) {
                            strMessage = getString(R.string.import_custom_user_dict_file_fail_stop_message);
                        } else {
                            strMessage = getString(R.string.import_custom_user_dict_file_fail_message);
                        }
                        ToastUtil.getInstance(null).show(strMessage, Toast.LENGTH_SHORT);
                    }
                };

                // Copies selectFile into a final local so the Runnable can capture it.
                final String file_name = selectFile;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // allPhraseItem counts every line read, rejected or not, and
                        // validPhraseItem counts only lines the core accepted. Comparing the two
                        // picks the final result code.
                        int validPhraseItem = 0;
                        int allPhraseItem = 0;
                        FileInputStream fs = null;
                        InputStreamReader isr = null;
                        BufferedReader in = null;
                        Message result = new Message();
                        try {
                            // Under scoped storage the file is read from the picker's Uri.
                            // Otherwise a missing path posts code 2 and returns at once. The
                            // finally block still runs in that case: it closes nothing and saves
                            // the dictionary and records.
                            if (DocumentUtil.isScopedStorage()) {
                                Uri uri = data.getData();
                                fs = DocumentUtil.openInputStream(context, uri);
                            } else {
                                File file = new File(file_name);
                                if (!file.exists()) {
                                    result.what = 2;
                                    if (msgHandler != null) {
                                        msgHandler.sendMessage(result);
                                    }
                                    return;
                                }
                                fs = new FileInputStream(file);
                            }
                            isr = new InputStreamReader(fs, encodingName);
                            in = new BufferedReader(isr);
                            // The first line is read before anything is cleared. The existing
                            // phrases (core table, log and stored records) are wiped only when the
                            // file has at least one line. An empty file therefore leaves them in
                            // place, and with both counters at zero it still ends with code 1.
                            String line = in.readLine();
                            // A stop seen at this point returns without posting a message, so the
                            // handler neither cancels the wait dialog nor shows a toast. The
                            // finally block still closes the streams and saves.
                            if (stopFlag) {
                                return;
                            }
                            if (line != null) {
                                imProxy.clearAllSpecialCand();
                                customPhraseStore.deleteLog();
                                customPhraseStore.clearRecords();
                            }
                            while (line != null) {
                                // the core holds at most 120000 custom phrases
                                if (imProxy.getSpecialCandNum() == 120000) {
                                    // Code 4 survives the result selection below unless stopFlag
                                    // is also set.
                                    result.what = 4;
                                    break;
                                }
                                final String LINE_DELIMITER = "=";
                                // Each line has the form input=position,phrase and is split at the
                                // first '=' and the first ','. For "abc=2,hello", nSplitCh is 3
                                // and nSplitNum is 5, giving input "abc", position "2" and phrase
                                // "hello". A line missing either char is counted and skipped. If
                                // ',' comes before '=', the substring call throws and the catch
                                // counts the line.
                                int nSplitCh = line.indexOf(LINE_DELIMITER);
                                int nSplitNum = line.indexOf(",");
                                if (stopFlag) {
                                    break;
                                }

                                if (nSplitCh != -1 && nSplitNum != -1) {
                                    try {
                                        String inputString;
                                        // Only the first line can carry the byte-order mark. The
                                        // UTF-16LE decoder passes a leading U+FEFF through as an
                                        // ordinary char, so it is stripped from the input string;
                                        // otherwise hasInvalidPhraseChars would reject the first
                                        // entry.
                                        if (allPhraseItem == 0) {
                                            inputString = stripBom(line.substring(0, nSplitCh));
                                        } else {
                                            inputString = line.substring(0, nSplitCh);
                                        }
                                        // A position that is not a number throws here. The catch
                                        // below counts that line without adding it and moves on
                                        // to the next line.
                                        short candPosition = Short.parseShort(line.substring(nSplitCh + 1, nSplitNum));
                                        // The phrase is everything after the first ',', so later
                                        // commas stay part of it: "ab=1,x,y" gives the phrase
                                        // "x,y".
                                        String phrase = line.substring(nSplitNum + 1);

                                        // A line is accepted only if the input and the phrase are
                                        // each 1 to 63 chars, the position is 1 to 9, and the
                                        // input uses only a–z, A–Z and 2–9. addSpecialCand is the
                                        // last test, so a line that fails an earlier test never
                                        // reaches the core. Lines rejected by the core are counted
                                        // too.
                                        if (inputString.length() > 63 || inputString.length() == 0 ||
                                                phrase.length() > 63 || phrase.length() == 0 ||
                                                candPosition > 9 || candPosition < 1 ||
                                                hasInvalidPhraseChars(inputString) ||
                                                !imProxy.addSpecialCand(inputString, phrase, candPosition, true)) {
                                            line = in.readLine();
                                            allPhraseItem++;
                                            continue;
                                        }

                                        // Each accepted entry is mirrored into customPhraseStore,
                                        // whose records were emptied before the loop, so the store
                                        // ends up matching the imported file.
                                        validPhraseItem++;
                                        CustomPhraseEntry record = new CustomPhraseEntry();
                                        record.setInputString(inputString);
                                        record.setPhrase(phrase);
                                        record.setCandPosition(candPosition);
                                        customPhraseStore.addRecord(record, 1);
                                        line = in.readLine();
                                        allPhraseItem++;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        line = in.readLine();
                                        allPhraseItem++;
                                    }
                                } else {
                                    line = in.readLine();
                                    allPhraseItem++;
                                }
                            }
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        } catch (OutOfMemoryError e3) {

                        } finally {
                            // Closes the streams and then saves the core dictionary and the phrase
                            // records, even after a stop or an error, so lines already added stay
                            // persisted.
                            try {
                                if (isr != null) isr.close();
                                if (in != null) in.close();
                                if (fs != null) fs.close();
                                imProxy.SaveUserDict("QQ-IMPORT_USER_CUSTOM_PHRASE", false);
                                customPhraseStore.saveRecords();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Examples: 10 lines with 10 accepted gives 1, with 7 accepted gives 3,
                        // and with none accepted gives 2. Code 4 from the cap is kept, and
                        // stopFlag overrides any outcome with 5.
                        if (result.what != 4 && !stopFlag) {
                            if (validPhraseItem == allPhraseItem) {
                                result.what = 1;
                            } else if (validPhraseItem > 0) {
                                result.what = 3;
                            } else {
                                result.what = 2;
                            }
                        } else if (stopFlag) {
                            result.what = 5;
                        }
                        if (msgHandler != null) {
                            msgHandler.sendMessage(result);
                        }
                    }
                };

                // Under scoped storage a null selectFile is expected, so the worker starts if
                // there is either a path or scoped storage. With neither, only the failure toast
                // is shown.
                if (selectFile != null || DocumentUtil.isScopedStorage()) {
                    waitDialog = WaitingDialog.createDialog(context);
                    waitDialog.setMessage(getString(R.string.import_user_dict_wait_message));
                    waitDialog.hideButtonBar(true);
                    waitDialog.show();

                    workThread = new Thread(task);
                    workThread.setName("DictManagerThread");
                    workThread.start();
                } else {
                    ToastUtil.getInstance(null).show(getString(R.string.import_custom_user_dict_file_fail_message), Toast.LENGTH_SHORT);
                }
            }
            break;

            // 导出自定义短语
            case 5: {
                // -1 selects the failure toast and a positive value the success toast. With no
                // phrases in the core the value stays -1.
                int bExportedCustomPhrase = -1;
                if (imProxy != null) {
                    int phraseCount = imProxy.getSpecialCandNum();
                    if (phraseCount > 0) {
                        // The flag is set before any file work and cleared again if writing
                        // fails. A null
                        // stream returns without any message.
                        bExportedCustomPhrase = 1;
                        // Each buffer holds phraseCount × 128 chars. getAllSpecialCand fills them
                        // and returns how many entries it wrote, and the loop uses that count
                        // instead of phraseCount.
                        char[] phraseArray = new char[phraseCount * 128];
                        short[] phrasePosArray = new short[phraseCount];
                        char[] phraseSymbolArray = new char[phraseCount * 128];
                        int realPhraseCount = imProxy.getAllSpecialCand(phraseArray, phrasePosArray, phraseSymbolArray);
                        try {
                            FileOutputStream os;
                            if (DocumentUtil.isScopedStorage()) {
                                Uri uri = data.getData();
                                os = DocumentUtil.openOutputStream(context, uri);
                            } else {
                                // Without scoped storage any file at the path is deleted before it
                                // is reopened. A null selectFile throws here, and the catch turns
                                // that into the failure toast.
                                File file = new File(selectFile);
                                file.delete();
                                os = new FileOutputStream(selectFile);
                            }
                            if (null == os) {
                                return;
                            }
                            OutputStreamWriter osw = new OutputStreamWriter(os, encodingNameUtf16);

                            // Writes U+FEFF as the first char. In UTF-16LE this is the mark
                            // stripBom removes on import, which lets the file round-trip.
                            osw.write(0xfeff);
                            StringPool strPool = new StringPool();
                            int iPhrasePos = 0;
                            int iPhraseLen = 0;
                            // Two cursors walk the flat buffers independently, and each read skips
                            // the string plus one more char. If the first entry read from
                            // phraseArray has length 6, the next read starts at offset 7. An entry
                            // with a null or empty string is not written, but the cursor for any
                            // non-null string still advances.
                            for (int i = 0; i < realPhraseCount; ++i) {
                                StringBuilder strWord = strPool.readString(phraseArray, iPhrasePos);
                                StringBuilder strPinYin = strPool.readString(phraseSymbolArray, iPhraseLen);
                                if (strWord != null) {
                                    iPhrasePos += strWord.length() + 1;
                                }
                                if (strPinYin != null) {
                                    iPhraseLen += strPinYin.length() + 1;
                                }
                                if (strWord == null || strWord.length() <= 0 ||
                                        strPinYin == null || strPinYin.length() <= 0) {
                                    continue;
                                }
                                // Lines follow the import layout. The phraseArray string fills the
                                // input column and the phraseSymbolArray string fills the phrase
                                // column, and only the first half of each is written: a string of
                                // length 6 contributes its first 3 chars. Lines end with CRLF.
                                String lineContent = strWord.substring(0, strWord.length() / 2) +
                                        "=" +
                                        phrasePosArray[i] +
                                        "," +
                                        strPinYin.substring(0, strPinYin.length() / 2) +
                                        "\r\n";
                                osw.write(lineContent);
                            }

                            osw.flush();
                            osw.close();
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while writing clears the success flag that was set
                            // before the file work began, so the failure toast is shown.
                            bExportedCustomPhrase = -1;
                        }
                    }
                }
                String message = bExportedCustomPhrase > 0 ? getString(R.string.export_custom_user_dict_success_message) :
                        getString(R.string.export_custom_user_dict_fail_message);
                ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
            }
            break;
            }
        }
        break;
        }
    }

    @Override
    public void onClickExpandMenu(int groupIndex, String subtitle) {
        // subtitle is the title of the tapped item and is passed to the group handler unchanged.
        // Group 7 has no case and falls through to the default.
        String title = subtitle;
        switch (groupIndex) {
        case 0: {
            handleCustomPhraseMenu(title);
            break;
        }
        case 1:
            handleDictMenu(title);
            break;
        case 2:
            handleContactsMenu(title);
            break;
        case 3:
            handleHotWordsMenu(title);
            break;
        case 4:
            handleClipMenu(title);
            break;
        case 5:
            handleSyncSettingMenu(title);
            break;
        case 6:
            syncCandClip();
            break;
        default:
            break;
        }
    }

    /**
     * Groups must be added in the order the dispatch indexes assume. Handlers recognise items by
     * comparing title text, so an item's title resource must match the one its handler checks. The
     * last two groups get empty item lists. The listener is set after the adapter is attached to
     * listView.
     */
    private void initExpandMenus() {
        ArrayList<ExpandMenuGroup> groups = new ArrayList<ExpandMenuGroup>();
        ExpandMenuGroup group;
        List<ExpandMenuItem> items;
        ExpandMenuItem item;

        // 自定义短语
        group = new ExpandMenuGroup(R.drawable.custom_phrase, getString(R.string.custom_phrase), false,
                1);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.edit);
        item.setTitle(getString(R.string.edit));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.sync);
        item.setTitle(getString(R.string.sync));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 本地词库
        group = new ExpandMenuGroup(R.drawable.local_thesaurus, getString(R.string.local_thesaurus), false,
                2);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.sync);
        item.setTitle(getString(R.string.sync));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.clear);
        item.setTitle(getString(R.string.clear));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.auto_update_checked);
        item.setTitle(getString(R.string.auto_update_dict));
        // Auto-update items always start with the opened subtitle and the checked icon. The
        // handlers later redraw them from the toggled setting.
        item.setSubtitle(getString(R.string.opened));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 通讯录
        group = new ExpandMenuGroup(R.drawable.address_book_thesaurus, getString(R.string.address_book_thesaurus), false,
                2);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.update);
        item.setTitle(getString(R.string.update));
        item.setSubtitle(getString(R.string.latest_update));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.clear);
        item.setTitle(getString(R.string.clear));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.auto_update_checked);
        item.setTitle(getString(R.string.auto_update));
        item.setSubtitle(getString(R.string.opened));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 热词更新
        group = new ExpandMenuGroup(R.drawable.hot_words, getString(R.string.hot_words_update), false,
                2);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.update);
        item.setTitle(getString(R.string.update));
        item.setSubtitle(getString(R.string.latest_update));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.auto_update_checked);
        item.setTitle(getString(R.string.auto_update));
        item.setSubtitle(getString(R.string.opened));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 剪贴板
        group = new ExpandMenuGroup(R.drawable.clip, getString(R.string.clip), false, 1);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.update);
        item.setTitle(getString(R.string.update));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.manager);
        item.setTitle(getString(R.string.manager));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 同步设置
        group = new ExpandMenuGroup(R.drawable.sync_setting, getString(R.string.sync_setting), false, 1);
        items = new ArrayList<>();
        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.sync_setting_to_server);
        item.setTitle(getString(R.string.sync_setting_to_server));
        items.add(item);

        item = new ExpandMenuItem();
        item.setIconRes(R.drawable.sync_setting_from_server);
        item.setTitle(getString(R.string.sync_setting_from_server));
        items.add(item);

        group.getItems().addAll(items);
        groups.add(group);

        // 候选词同步
        group = new ExpandMenuGroup(R.drawable.sync_common_phrase, getString(R.string.sync_phrase_dialog_title), false, 2);
        items = new ArrayList<>();
        group.getItems().addAll(items);
        groups.add(group);

        // 候选词剪贴
        group = new ExpandMenuGroup(R.drawable.cand_clip, getString(R.string.cand_clip), false, 1);
        items = new ArrayList<>();
        group.getItems().addAll(items);
        groups.add(group);

        expandAdapter = new ExpandListAdapter(groups, listView, getActivity());
        listView.setAdapter(expandAdapter);
        expandAdapter.setOnExpandMenuLisener(this);
    }

    /**
     * The auto-update title only redraws item group 3 with false and stores no setting. Any other
     * title writes the latest-update label into settings and onto the item before the request has
     * finished, then asks for hot words and maps reply codes 0 to 3 to toasts. Other codes show
     * nothing.
     */
    private void handleHotWordsMenu(String title) {
        if (getString(R.string.auto_update).equals(title)) {
            expandAdapter.updateMenuItemView(3, title, false);
        } else {
            String lastUpdateTips = buildLatestUpdateLabel();
            appSettings.setHotWordUpdateTime(lastUpdateTips);
            expandAdapter.updateMenuItemView(3, title, false, lastUpdateTips);

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int message = -1;
                    switch (msg.what) {
                    case 0:
                        message = R.string.hot_words_update_success;
                        break;

                    case 1:
                        message = R.string.hot_words_latest_update;
                        break;

                    case 2:
                        message = R.string.no_network_message;
                        break;

                    case 3:
                        message = R.string.network_error_message;
                        break;

                    default:
                        break;
                    }
                    if (message != -1) {
                        // Resolves the text through the application context rather than getString,
                        // so the lookup still works if the fragment has been detached by the time
                        // the reply arrives.
                        ToastUtil.getInstance(null).show(QQPYInputMethodApplication.getApplictionContext().getResources().getString(message), Toast.LENGTH_SHORT);
                    }

                }
            };

            hotWordsManager.requestHotWords(getActivity(), false, handler);
        }
    }

    /**
     * Update needs READ_CONTACTS. When it is granted, the update runs at once; otherwise
     * requestContactsPermission asks for it and runs the update after a grant. Auto-update negates
     * the stored value, redraws the item and then saves the new value.
     */
    private void handleContactsMenu(String title) {
        if (getString(R.string.update).equals(title)) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) {
                requestContactsPermission();
            } else {
                updateContacts(title);
            }
        } else if (getString(R.string.clear).equals(title)) {
            clearContactDict();
                        
        }else if (getString(R.string.auto_update).equals(title))
        {
            boolean needUpdate = !SettingsManager.getInstance().isContactAutoUpdate();
            expandAdapter.updateMenuItemView(2, title, needUpdate);
            SettingsManager.getInstance().setContactAutoUpdate(needUpdate);
        }
    }

    /**
     * Sync first marks the item as not ready (false), and syncUserDict later sets it back to true.
     * Auto-update toggles the stored dictionary flag the same way the contacts group does.
     */
    private void handleDictMenu(String title) {
        if (getString(R.string.sync).equals(title)) {
            expandAdapter.updateMenuItemView(1, title, false);
            syncUserDict();
        } else if (getString(R.string.clear).equals(title)) {
            clearUserDict();
        } else if (getString(R.string.auto_update_dict).equals(title)) {
            boolean needUpdate = !SettingsManager.getInstance().isDictAutoUpdate();
            expandAdapter.updateMenuItemView(1, title, needUpdate);
            SettingsManager.getInstance().setDictAutoUpdate(needUpdate);
        }
    }

    /**
     * Titles other than update and manager are ignored.
     */
    private void handleClipMenu(String title) {
        if (getString(R.string.update).equals(title)) {
            checkAndDownloadClip();
            return;
        }
        if (getString(R.string.manager).equals(title)) {
            openClipManager();
            return;
        }
    }

    private void handleSyncSettingMenu(String title) {
        if (getString(R.string.sync_setting_to_server).equals(title)) {
            syncSettingToServer();
            return;
        }
        if (getString(R.string.sync_setting_from_server).equals(title)) {
            syncSettingFromServer();
            return;
        }
    }

    /**
     * Broadcasts the action code first and then syncs phrases. With no user or an empty sgid, it
     * logs in first and syncs only if the activity still exists and is not finishing. Login errors
     * are ignored. After a successful login, addHandler(null) is called.
     */
    private void syncCandClip() {
        SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 12);
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        candClipHelper.syncPhrases();
                        UserManager.getInstance().addHandler(null);
                    } else {
                        return;
                    }
                }

                @Override
                public void handleLoginError(int errorCode, String errorMessage) {

                }
            });
        } else {
            candClipHelper.syncPhrases();
        }
    }

    /**
     * Reuses the stored wait dialog when there is one and creates one otherwise. ClipSyncTask runs
     * on its own thread and posts to this handler, which was created on the main thread. Codes 0
     * and 2 count as success, 15 gets its own toast, and any other code gets the network error
     * toast.
     */
    public void downloadClipBoard() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null != waitDialog && waitDialog.isShowing()) {
                    waitDialog.cancel();
                }
                if (msg.what == 0 || msg.what == 2) {
                    ToastUtil.showToast(context, R.string.succ_download_toast_text, Toast.LENGTH_SHORT);
                } else if (msg.what == 15) { // 剪贴板到期
                    ToastUtil.showToast(context, R.string.overdue_toast_text, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(context, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
                }
            }
        };

        if (waitDialog == null) {
            waitDialog = WaitingDialog.createDialog(context);
            waitDialog.hideButtonBar(true);
        }
        waitDialog.setMessage(context.getString(R.string.downloading_text));
        waitDialog.show();

        Thread th = new Thread(new ClipSyncTask(context, handler, null, 10));
        th.setName("ClipBoardTask");
        th.start();
    }

    private void checkAndDownloadClip() {
        // With no network, only the toast is shown and no login is attempted.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
        } else {
            User user = UserManager.getInstance().getCurrentUser();
            if (user == null || TextUtils.isEmpty(user.getSgid())) {
                AccountApi.Holder.getInstance(context).login(new LoginListener() {
                    @Override
                    public void handleLoginSuccess() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            downloadClipBoard();
                            UserManager.getInstance().addHandler(null);
                        } else {
                            return;
                        }
                    }

                    @Override
                    public void handleLoginError(int errorCode, String errorMessage) {

                    }
                });
            } else {
                downloadClipBoard();
            }
        }
    }

    private void openClipManager() {
        Intent intent = new Intent(getActivity(), FullScreenClipActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns early when detached, because getString needs an attached fragment. Only import sets
     * stopFlag to false. Every other action sets it to true, which stops an import already
     * running.
     */
    private void handleCustomPhraseMenu(String title) {
        if (!isAdded()) {
            return;
        }
        if (getString(R.string.import_).equals(title)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 51);
            stopFlag = false;
            importUserDict();
        } else if (getResources().getString(R.string.export).equals(title)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 52);
            stopFlag = true;
            exportUserDict();
        } else if (getString(R.string.edit).equals(title)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 53);
            stopFlag = true;
            Intent intent = new Intent(getActivity(), CustomPhraseEditActivity.class);
            startActivity(intent);
        } else if (getString(R.string.sync).equals(title)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 62);
            stopFlag = true;
            customPhraseStore.startSync();
        }
    }

    /**
     * With no network, shows a toast, sets the sync item back to true and returns without starting
     * anything.
     */
    private void syncUserDict() {
        if (!DictConfigClient.isNetworkAvailable(context)) {
            ToastUtil.getInstance(null).show(context.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            expandAdapter.updateMenuItemView(1, getString(R.string.sync), true);
            return;
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reacts only to code 1 when the user dictionary holds words. It then checks that
                // the fragment is still attached before calling getString, and enables the clear
                // item of group 1.
                if ((msg.what == 1)
                        && (IMProxy.GetInstance().getWordCountOfUserDict() > 0)) {
                    if (isDetached()) {
                        return;
                    }

                    if (!DictManagerFragment.this.isAdded()) {
                        return;
                    }

                    expandAdapter.updateMenuItemView(1,
                            getString(R.string.clear), true, null);
                }
            }
        };

        // The callback is set before the sync starts, so the result can reach the handler.
        syncHelper.setCallback(handler);
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    syncHelper.syncPhoneDict(getActivity());
                    UserManager.getInstance().addHandler(null);
                }

                @Override
                public void handleLoginError(int errorCode, String errorMessage) {
                }
            });
        } else {
            syncHelper.syncPhoneDict(getActivity());
        }

        // Runs right after the sync or the login has started, not when the sync finishes.
        // Completion is reported only through the handler.
        expandAdapter.updateMenuItemView(1, getString(R.string.sync), true);
    }

    /**
     * Always returns true, because it only shows the dialog. The cancel button does nothing. On
     * confirm, only a true result from applyParameters sets the clear flag, disables the clear
     * item and shows a toast.
     */
    private boolean clearUserDict() {
        PersonalCenterConfirmDialog dialog = PersonalCenterConfirmDialog.createDialog(getActivity());
        dialog.setMessage(getString(R.string.clear_user_dict_msg));
        dialog.setLeftButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setRightButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (userDictStore.applyParameters()) {
                    appSettings.setUserDictClearFlag(true);

                    expandAdapter.updateClearMenuState(1, false);
                    ToastUtil.getInstance(null).show("已清空", Toast.LENGTH_SHORT);
                }
            }
        });

        dialog.show();
        return true;
    }

    /**
     * Returns true as soon as the confirmation dialog is shown. The work happens only when the
     * user confirms.
     */
    private boolean clearContactDict() {
        PersonalCenterConfirmDialog dialog = PersonalCenterConfirmDialog.createDialog(getActivity());
        dialog.setMessage(getString(R.string.clear_contact_dict_msg));
        dialog.setLeftButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setRightButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A result of -1 is treated as failure, and nothing else is then changed.
                int nRet = IMProxy.GetInstance().callCoreFromDiffThread(8, null, null, null, -1, false);
                if (nRet != -1) {
                    expandAdapter.updateClearMenuState(2, false);
                    ToastUtil.getInstance(null).show("已清空", Toast.LENGTH_SHORT);

                    // If dictTransfer reports that it is still running, the thread handling the
                    // click waits 1500 ms before the contact cache is touched.
                    if (dictTransfer.isRunning()) {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Empties the contact cache and saves it to the buffer file, resets the
                    // contact list, and then deletes that same file.
                    ContactCacheStore.getInstance().clear();
                    ContactCacheStore.getInstance().save(FileUtils.getAppDataDir(context)
                                    + getString(R.string.contact_buffer_file));
                    dictTransfer.resetContactList();

                    FileUtils.deleteFileSafely(FileUtils.getAppDataDir(context)
                                    + getString(R.string.contact_buffer_file));
                }
            }
        });

        dialog.show();
        return true;
    }

    /**
     * 更新通讯录词库
     */
    public void updateContacts(String title) {
        // The callback enables the clear item of group 2 only for code 1. The date label is stored
        // and shown right away, before the import has finished.
        dictTransfer.setReloadOnResume(true);
        dictTransfer.showWaitDialog(getString(R.string.updatecontact),
                getString(R.string.operation_update_message));

        Handler callback = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    expandAdapter.updateClearMenuState(2, true);
                }
            }
        };
        dictTransfer.importContacts(callback);
        String date = buildLatestUpdateLabel();
        appSettings.setContactUpdateTime(date);
        expandAdapter.updateMenuItemView(2, title, false, date);
    }
    
    /**
     * Calendar months start at zero, hence the +1: March gives 2 + 1 = 3. There is no zero
     * padding, so single-digit months and days stay one digit after the label text.
     */
    private String buildLatestUpdateLabel() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return getString(R.string.latest_update) + year + "." + month + "." + day;
    }

    /**
     * If storage is unavailable, it asks for the write permission only on API 23 to 28 and only
     * when it is missing, and it returns false in every case. Otherwise it opens a picker that
     * returns to onActivityResult with code 4: the system document picker for plain text under
     * scoped storage, or the file browser limited to txt files below the storage root.
     */
    private boolean importUserDict() {
        if (!StorageUtil.isStorageAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionManager.from(AppContext.getAppContext())
                            .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                            .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                            .execute();
                }
            }
            return false;
        }

        if (DocumentUtil.isScopedStorage()) {
            DocumentUtil.openDocument(getActivity(), "text/plain", 4);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FileGridActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.dict_mgr_file_type), getString(R.string.dict_mgr_file_type_file));
            bundle.putString(getString(R.string.dict_mgr_file_filter), "txt");
            bundle.putString(getString(R.string.dict_mgr_file_root_path), StorageUtil.getStorageRoot());
            bundle.putString("viewType", "import");
            intent.putExtras(bundle);

            getActivity().startActivityForResult(intent, 4);
        }
        return true;
    }

    /**
     * Uses the same storage check as importUserDict. A target is picked only when the core holds
     * at least one phrase, and the result returns with code 5. The document picker suggests
     * "phrase.txt", and the folder browser receives the custom dictionary file name. With no
     * phrases, only the failure toast is shown.
     */
    private boolean exportUserDict() {
        if (!StorageUtil.isStorageAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionManager.from(AppContext.getAppContext())
                            .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                            .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                            .execute();
                }
            }
            return false;
        }

        if (imProxy.getSpecialCandNum() > 0) {
            if (DocumentUtil.isScopedStorage()) {
                DocumentUtil.createDocument(getActivity(), "text/plain", "phrase.txt", 5);
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FileGridActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.dict_mgr_file_type), getString(R.string.dict_mgr_file_type_folder));
                bundle.putString(context.getString(R.string.dict_mgr_file_filter), "");
                bundle.putString(getString(R.string.dict_mgr_file_root_path), StorageUtil.getStorageRoot());
                bundle.putString(getString(R.string.dict_file_name), getString(R.string.custom_userdict_file_name));
                bundle.putString("viewType", "export");
                intent.putExtras(bundle);

                getActivity().startActivityForResult(intent, 5);
            }
        } else {
            ToastUtil.getInstance(null).show(getString(R.string.export_custom_user_dict_fail_message), Toast.LENGTH_SHORT);
        }

        return true;
    }

    /**
     * Broadcasts the action code and backs up the configuration, logging in first when there is no
     * user or the sgid is empty. Nothing happens if the activity is gone or finishing when the
     * login succeeds.
     */
    private void syncSettingToServer() {
        SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 4);
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    syncHelper.backupConfig(getActivity());
                }

                @Override
                public void handleLoginError(int errorCode, String errorMessage) {
                }
            });
        } else {
            syncHelper.backupConfig(getActivity());
        }
    }

    /**
     * Follows the same login-first flow as syncSettingToServer but restores the configuration.
     * After a successful login it also calls addHandler(null).
     */
    private void syncSettingFromServer() {
        SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 5);
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    syncHelper.resumeConfig(getActivity());
                    UserManager.getInstance().addHandler(null);
                }

                @Override
                public void handleLoginError(int errorCode, String errorMessage) {
                }
            });
        } else {
            syncHelper.resumeConfig(getActivity());
        }
    }

    private boolean hasUserDictWords() {
        IMProxy imProxy = IMProxy.GetInstance();
        return imProxy.getWordCountOfUserDict() > 0;
    }

    private String stripBom(String srcVal) {
        if (srcVal == null || srcVal.length() <= 0) {
            return "";
        }

        char bom = srcVal.charAt(0);
        if (bom == 0xfeff) {
            return srcVal.substring(1);
        }

        return srcVal;
    }

    /**
     * Returns false for null or empty input; the import rejects empty inputs earlier through its
     * length check. Examples: "Nihao28" passes, "ab1" fails on '1', and "a b" fails on the space.
     */
    private boolean hasInvalidPhraseChars(String srcVal) {
        if (srcVal == null || srcVal.length() <= 0) {
            return false;
        }

        /**
         * 不能是除a~z,2~9,A~Z以外的字符，其中不包含0跟1
         */
        for (int i = 0; i < srcVal.length(); i++) {
            char chValue = srcVal.charAt(i);
            if (chValue >= 'a' && chValue <= 'z') {
                continue;
            }
            if (chValue >= '2' && chValue <= '9') {
                continue;
            }
            if (chValue >= 'A' && chValue <= 'Z') {
                continue;
            }

            return true;
        }
        return false;
    }

    private void requestContactsPermission() {
        // Below API 23 permissions are granted at install time, so the code goes straight to
        // updateContacts. From API 23 on, a missing permission is requested, and the result
        // callback runs the update only when it was allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                PermissionManager.from(this)
                        .request(new String[]{Manifest.permission.READ_CONTACTS})
                        .setFallbackStrategy(new DelegatingStrategy("通讯录权限申请", "用于读取您本地设备上的通讯录姓名，便于输入联系人姓名。"))
                        .setStrategy(new ActivityStrategy("通讯录权限申请", "请在设置-应用-QQ输入法中开启“通讯录”权限，以正常使用相关功能。"))
                        .setResultCallback(filter -> onContactsPermissionResult(Manifest.permission.READ_CONTACTS, filter))
                        .execute();
                return;
            }
        }
        updateContacts(getString(R.string.update));
    }

    private void onContactsPermissionResult(String permission, PermissionFilter filter) {
        if (filter.isAllowed(permission)) {
            updateContacts(getString(R.string.update));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Returns at once when no results came back. Only the first permission in the array is
        // examined.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateContacts(getString(R.string.update));
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(false, 0);
                }
                return;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_contact_toast);
                }
                return;
            }
        }
        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A storage grant re-runs the action that needed it: request code 205 re-runs the
                // import, and any other code re-runs the export.
                if (requestCode == 205) {
                    importUserDict();
                } else {
                    exportUserDict();
                }
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(false, 0);
                }
                return;
            } else {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_toast);
                }
                return;
            }
        }

    }
}
