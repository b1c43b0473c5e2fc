/*
 * Manages category dictionaries through a summary list, a per-entry detail dialog with update and
 * delete actions, a download button and an options-menu import from storage. The list view shows
 * dictList through a DictSummaryAdapter that is also handed to DictSettingsManager. List positions
 * are used directly as indices into DictManager, so dictList and DictManager's dictionaries must
 * stay in the same order. Import goes through FileGridActivity with request code 3 and comes back
 * in onActivityResult, which derives the target file and calls importDict. On pause each
 * dictionary counted by DictManager is enabled in settings, the keyboard state is reset and the
 * helper's pending tasks are cancelled.
 */
package com.tencent.qqpinyin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.DictSummaryAdapter;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.DictSummary;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.util.ArrayList;

public class CateDictActivity extends CustomTitleBarActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    /**
     * Created per activity with this context; it performs import, download and update work, and
     * its pending tasks are cancelled in onPause.
     */
    private DictSettingsManager cateDictHelper;

    private SettingsManager settingsManager;

    private Context context;

    private Button downloadButton = null;

    /**
     * Same list instance the adapter displays, so removing an element here and then calling
     * notifyDataSetChanged updates the view.
     */
    public ArrayList<DictSummary> dictList = null;

    DictSummaryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cate_dict);

        // 初始化设置管理类
        settingsManager = SettingsManager.getInstance();
        context = this;
        cateDictHelper = new DictSettingsManager(context);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.dict_mgr_category_dict_set_title);
        // dictList为加入词库
        listView = (ListView) this.findViewById(R.id.cate_dict_cata_list);
        // Starts empty; this class only removes entries, and the adapter over it is the one given
        // to the helper below.
        dictList = new ArrayList<>();
        adapter = new DictSummaryAdapter(this, dictList);
        cateDictHelper.setDictSummaryAdapter(adapter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        downloadButton = (Button) this.findViewById(R.id.cate_dict_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                downloadDicts();
            }
        });
        // Called again in onResume, so the list is redrawn each time the activity returns to the
        // foreground.
        refreshList();
    }

    public void refreshList() {
        // 刷新加入词库列表
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // The tapped list position is used as the DictManager index.
        showDictDetail(position);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is matched in onOptionsItemSelected to start the import.
        menu.add(0, 1, 0, R.string.user_dict_menu_item_import);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == 1) {
            importDictFile();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loops to DictManager's count but reads dictList, so dictList must hold at least that
        // many entries, in the same order, or get(i) throws.
        int dictCount = DictManager.getInstance(context).getDictCount();
        for (int i = 0; i < dictCount; i++) {
            settingsManager.enableDict((dictList.get(i)).value);
        }
        settingsManager.resetKeyboardState();
        // Cancels the helper's pending work when the screen leaves the foreground.
        cateDictHelper.cancelTasks();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled; in that case data must be non-null and carry the
        // "selectFileName" extra.
        switch (resultCode) {
        case RESULT_OK:
            final Bundle bundle = data.getExtras();
            final String temp = bundle.getString("selectFileName");
            String dictName = "";
            switch (requestCode) {
            case 3:
                // Keeps the text after the last '/' and drops the last five characters, as many as
                // a ".qpyd" extension: "/sdcard/dicts/food.qpyd" gives "food".
                dictName = temp.substring(temp.lastIndexOf('/') + 1, temp.length() - 5);

                String dictFilePath = "";
                // This one name is stored under the fixed file from cate_lib1_file; any other name
                // becomes appDataDir + "/" + name + ".dic", so "food" maps to ".../food.dic".
                if (dictName.equals("最新流行词(手机版)")) {
                    dictFilePath = FileUtils.getAppDataDir(context) + context.getString(R.string.cate_lib1_file);
                } else {
                    dictFilePath = FileUtils.getAppDataDir(context) + "/" + dictName + ".dic";
                }
                // The fifth argument is true only for that special name, matching the path choice
                // above.
                cateDictHelper.importDict(temp, dictFilePath, true, null, dictName.equals("最新流行词(手机版)"), null);
                break;
            default:
                break;
            }
            break;
        }
    }

    /**
     * 显示词库信息
     */
    private void showDictDetail(final int index) {
        final IMDict dict;
        // Indexes DictManager, so that index must match the list position that was tapped.
        dict = DictManager.getInstance(context).getDict(index);
        final View detailDlgView = LayoutInflater.from(context).inflate(R.layout.cate_dict_detail, null);
        final TextView nameView = (TextView) detailDlgView.findViewById(R.id.name);
        final TextView authorView = (TextView) detailDlgView.findViewById(R.id.author);
        final TextView wordNumberView = (TextView) detailDlgView.findViewById(R.id.wordNumber);
        final TextView updateTimeView = (TextView) detailDlgView.findViewById(R.id.updateTime);

        nameView.setText(getString(R.string.category_detail_dict_name) + "  " + dict.dictName);
        authorView.setText(getString(R.string.category_detail_dict_author) + "  "+ getString(R.string.category_detail_dict_author_qqpinyin));
        wordNumberView.setText(getString(R.string.category_detail_dict_word_number) + "  " + String.valueOf(dict.dictItemNum));
        String uptime = dict.updateTime.trim();
        updateTimeView.setText(getString(R.string.category_detail_dict_update_time) + "  " + uptime);

        final QAlertDialog dlg = new QAlertDialog(context);

        // Not cancelable, so the user leaves it through its buttons.
        dlg
            .setCancelable(false)
            .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // 类型3的词库走同步更新
                    if (dict.type == 3) {
                        syncDicts();
                    } else {
                        // Non-type-3 dictionaries are not fetched here: with a network the user is
                        // told there is no update, and without one they get the no-network
                        // message.
                        if (DictConfigClient.isNetworkAvailable(context)) {
                            QAlertDialog lDlg = new QAlertDialog(context, context.getString(R.string.update_dict_title),
                                    context.getString(R.string.update_dict_no_update), 1);
                            lDlg.show();
                        } else {
                            QAlertDialog lDlg = new QAlertDialog(context, context.getString(R.string.update_dict_title),
                                    context.getString(R.string.no_network_message), 1);
                            lDlg.show();
                        }
                    }
                }
            })
            .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            })
            .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Opens a confirmation dialog; nothing is removed until it is accepted.
                    deleteDict(index);
                }
            });
        dlg.setTitle(R.string.category_detail_title);
        dlg.setView(detailDlgView);

        // Buttons are enabled or disabled only after show(), because AlertDialog.getButton returns
        // null before the dialog is created.
        final AlertDialog alertDialog = dlg.create();
        alertDialog.show();

        if (dict.type == 3) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        // 类型2和类型3的词库不可删除
        if (dict.type != 2 && dict.type != 3) {
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
        }
    }

    private void deleteDict(final int pos) {
        final QAlertDialog alert = new QAlertDialog(this, getString(R.string.delete_dict_title),
                getString(R.string.delete_dict_message), 2);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The dictionary is looked up again at the same position when the user confirms.
                IMDict dict = DictManager.getInstance(context).getDict(pos);
                String dictFilename = dict.fileName;
                String dictName = dict.dictName;
                final File file = new File(dictFilename);

                // The list, settings and adapter change only when the file is actually deleted; on
                // failure they are left as they are and an error dialog is shown.
                if (file.delete()) {
                    dictList.remove(pos);
                    settingsManager.removeDict(dictName);
                    final String msg = getString(R.string.delete_dict_success_message);
                    adapter.notifyDataSetChanged();
                } else {
                    final String msg = getString(R.string.delete_dict_fail_message);
                    final QAlertDialog alert = new QAlertDialog(context, getString(R.string.delete_dict_title), msg,
                            1);
                    alert.show();
                }
            }
        });

        alert.show();
    }

    private boolean downloadDicts() {
        // Passes a null View and reports true whatever the helper does.
        cateDictHelper.downloadCategoryDict((View) null);
        return true;
    }

    private boolean importDictFile() {
        int dictCount = DictManager.getInstance(context).getDictCount();
        // The limit comes from the default_cate_max_num integer resource: with a limit of 10 and
        // 10 dictionaries present, import is refused.
        if (dictCount >= context.getResources().getInteger(R.integer.default_cate_max_num)) {
            new QAlertDialog(this, getString(R.string.import_dict), getString(R.string.too_much_catelib_message),
                    1).show();
            return false;
        }
        if (StorageUtil.isStorageAvailable()) {
            final Intent intent = new Intent();
            intent.setClass(context, FileGridActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(R.string.dict_mgr_file_type),
                    context.getString(R.string.dict_mgr_file_type_file));
            // Restricts the picker to files matching the qpyd filter, starting at the storage
            // root, in import mode.
            bundle.putString(context.getString(R.string.dict_mgr_file_filter), "qpyd");
            bundle.putString(context.getString(R.string.dict_mgr_file_root_path), StorageUtil.getStorageRoot());
            bundle.putString("viewType", "import");
            intent.putExtras(bundle);
            // Request code 3 is the case handled in onActivityResult.
            startActivityForResult(intent, 3);
            return true;
        }
        new QAlertDialog(this, getString(R.string.import_dict), getString(R.string.no_sdcard_message),
                1).show();
        return false;
    }

    private boolean syncDicts() {
        // Passes null for both the view and the IMContext and always returns true.
        cateDictHelper.updateDict((View) null, (IMContext) null);
        return true;
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
