/*
 * Shows the contact dictionary and offers two actions: importing contacts into it, or clearing it.
 * DictSettingsManager loads the entries, binds them to the list view and performs the import.
 * Clearing, after a confirmation, resets the engine's contact words, saves an emptied contact
 * cache and deletes the dictionary file.
 */
package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;

public class ContactDictActivity extends CustomTitleBarActivity {
    private DictSettingsManager dictSettings;

    private ListView contactList;

    private Button clearButton;

    private Button updateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first because initList and bindViews both look up views in this
        // layout.
        this.setContentView(R.layout.contact_mgr_dict_display);
        initList();
        this.bindViews();
    }

    private View.OnClickListener clearListener = new View.OnClickListener() {
        public void onClick(View v) {
            clearContactDict();
        }
    };

    private View.OnClickListener updateListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ignores a tap that DebounceChecker reports as repeated, so one burst of taps starts
            // only one import.
            if (DebounceChecker.isRepeatedCall())
                return;
            // Reports through the list view and the wait dialog opened just before.
            dictSettings.setListView(contactList);
            dictSettings.showWaitDialog(getString(R.string.updatecontact),
                    getString(R.string.operation_update_message));
            // Clear is enabled as soon as the import starts, without waiting for it to finish.
            dictSettings.importContacts((Handler) null);
            clearButton.setEnabled(true);
        }
    };

    /**
     * Confirms, then has the engine forget the contact words, empties the contact cache and
     * deletes the dictionary file. Always returns true.
     */
    private boolean clearContactDict() {
        QAlertDialog dialog = new QAlertDialog( this,
                                                getString(R.string.clear_title),
                                                getString(R.string.clear_contact_dict_msg),
                                                2);
        dialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,
                            int button) {
                        File f = new File(FileUtils.getFilesDirPath(getApplicationContext()) +
                                getString(R.string.contact_lib_file));
                        // Becomes 1 if the file was deleted and 0 if deletion failed. It stays -1
                        // if there was no file.
                        int ret = -1;

                        // The engine forgets the contact words, as before an import.
                        IMProxy.GetInstance().callCoreFromDiffThread(IMProxy.CLEAR_PARAMETER_CONTACT,
                                null, null, null, -1, false);
                        // The cache is emptied and saved whether or not the dictionary file
                        // exists.
                        ContactCacheStore.getInstance().clear();
                        ContactCacheStore.getInstance().save(
                             FileUtils.getAppDataDir(getApplicationContext()) +
                                                         getString(R.string.contact_buffer_file));

                        if (f.exists()) {
                            ret = f.delete() ? 1 : 0;
                        }

                        // Only a successful deletion refreshes the list and disables Clear. A
                        // missing file or a failed delete leaves both unchanged.
                        if (ret == 1) {
                            dictSettings.resetContactList();
                            dictSettings.bindContactAdapter();
                            clearButton.setEnabled(false);
                        }
                    }
                });
        dialog.show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        SettingsManager.getInstance().hasPendingWrites(0x11);
    }

    private void bindViews() {
        clearButton = (Button) findViewById(R.id.buttonContactClear);
        updateButton = (Button) findViewById(R.id.buttonContactUpdate);

        clearButton.setOnClickListener(clearListener);
        updateButton.setOnClickListener(updateListener);
    }

    /**
     * Loads the contact entries before binding them to the list, so the adapter starts out filled.
     */
    private void initList() {
        dictSettings = new DictSettingsManager(this);
        dictSettings.loadContacts();
        contactList = (ListView) findViewById(R.id.listViewContact);
        dictSettings.setListView(contactList);
        dictSettings.bindContactAdapter();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
