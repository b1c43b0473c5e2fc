/*
 * Shows one level of a downloadable category-dictionary catalog as a list and lets the user drill
 * into sub-categories, go back with the back key, fetch more entries, or download a dictionary. A
 * stack of CataLevel records the path from the starting catalog given in the intent. Each change
 * to that stack is followed by refreshCataList, which looks up cataNo in LexiconManager and
 * rebuilds the title and adapter. Downloads go through DictSettingsManager, and the "more" fetch
 * runs on a worker thread that reports back through a Handler.
 */
package com.tencent.qqpinyin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.DictCataAdapter;
import com.tencent.qqpinyin.dict.DictManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class CateDictFrtCataActivity extends CustomTitleBarActivity
        implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private LexiconManager cataManager;

    private DictSettingsManager dictDownloader;

    private DictConfigClient catalogRequester;

    private Context context;

    private TextView _title;

    private ListView _list;

    private Button _more;

    private String cataNo;

    private String cataTitle;

    private Stack<CataLevel> history;

    private LexiconNode currentCatalog;

    /**
     * One breadcrumb step, holding the catalog id and title that refreshCataList joins into the
     * header.
     */
    class CataLevel {
        String cataNo;

        String cataTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.setContentView(R.layout.cate_dict_update_catalog);
        this._list = (ListView) this.findViewById(R.id.cate_dict_cata_list);
        this._list.setOnItemClickListener(this);
        this._list.setOnKeyListener(this);
        this._title = (TextView) this.findViewById(R.id.cate_dict_cata_title);
        this._more = (Button) this.findViewById(R.id.more_dict);
        _more.setOnClickListener(this);
        Intent intent = getIntent();
        this.cataNo = intent.getStringExtra("dictCataNo");
        this.cataTitle = intent.getStringExtra("cataTitle");
        this.cataManager = LexiconManager.getInstance();
        this.catalogRequester = DictConfigClient.getInstance(context
                .getApplicationContext());
        this.dictDownloader = new DictSettingsManager(context);
        // The bottom entry is the catalog from the intent, so the stack never becomes empty and
        // onKey can treat a size of 1 as the root.
        this.history = new Stack<CataLevel>();
        CataLevel c = new CataLevel();
        c.cataNo = this.cataNo;
        c.cataTitle = this.cataTitle;
        this.history.push(c);
        refreshCataList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops downloads started through this field. The reimport path in onItemClick uses its
        // own DictSettingsManager, which this call does not reach.
        this.dictDownloader.cancelTasks();
        SettingsManager.getInstance().hasPendingWrites(0x11);
    }

    /**
     * Rebuilds the header and list for cataNo, which callers set to the top of history first.
     */
    private void refreshCataList() {
        if (this.cataManager == null)
            return;
        int size = this.history.size();
        String title = "";
        // Joins the titles from bottom to top, so a history of "A" then "B" shows "A>>B".
        for (int i = 0; i < size; i++) {
            if (i != 0)
                title += ">>";
            title += history.get(i).cataTitle;
        }
        this._title.setText(title);
        // currentCatalog is what onItemClick and the "more" fetch index into, so it must be
        // replaced before the adapter is.
        currentCatalog = this.cataManager.getLexicon(this.cataNo);
        if (currentCatalog == null) {
            // An unknown id leaves an empty list with the "more" button hidden, so no item or
            // "more" click can reach a null currentCatalog.
            this._list.setAdapter(null);
            _more.setVisibility(4);
            return;
        }
        DictCataAdapter listAdapter = new DictCataAdapter(context,
                currentCatalog.children);
        this._list.setAdapter(listAdapter);
        int visibility;
        // Stays 0 when children is null, so the button shows whenever the catalog reports any
        // entries at all.
        int dictLoadedSize = 0;
        if(currentCatalog.children != null) {
        	dictLoadedSize = currentCatalog.children.size();
        }
        // 4 is View.INVISIBLE and 0 is View.VISIBLE. With 20 children loaded and a number of
        // 20 the button hides, and with 20 of 35 it shows.
        if(dictLoadedSize >= currentCatalog.number) {
        	visibility = 4;
        } else {
        	visibility = 0;
        }
        _more.setVisibility(visibility);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int type = currentCatalog.children.get(position).type;
        // A category entry is a drill-down. The new level is pushed so the back key can return to
        // the current one.
        if (type == LexiconManager.TYPE_CATEGORY) {
            this.cataNo = currentCatalog.children.get(position).id;
            this.cataTitle = currentCatalog.children.get(position).name;
            CataLevel c = new CataLevel();
            c.cataNo = this.cataNo;
            c.cataTitle = this.cataTitle;
            this.history.push(c);
            this.refreshCataList();
        } else {
            final LexiconNode node = currentCatalog.children.get(position);
            LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View catalogDialog = factory.inflate(R.layout.cate_dict_detail, null);
            TextView tvDictName = (TextView) catalogDialog.findViewById(R.id.name);

            TextView tvAuthor = (TextView) catalogDialog.findViewById(R.id.author);
            TextView wordNumber = (TextView) catalogDialog.findViewById(R.id.wordNumber);
            TextView updateTime = (TextView) catalogDialog.findViewById(R.id.updateTime);

            tvDictName.setText(getString(R.string.category_detail_dict_name) + "  " + node.file.name);
            tvAuthor.setText(getString(R.string.category_detail_dict_author) + "  "
                    + getString(R.string.category_detail_dict_author_qqpinyin));
            wordNumber.setText(getString(R.string.category_detail_dict_word_number) + "  "
                    + String.valueOf(node.file.wordCount));
            // Keeps only the part before the first space (char 32): "abc def" becomes "abc". The
            // replace then has no spaces left to remove.
            String tempStr = node.file.updateTime.trim();
            tempStr = tempStr.indexOf(32) != -1 ? tempStr.substring(0, tempStr
                    .indexOf(32)) : tempStr;
            tempStr = tempStr.replace(" ", "");
            updateTime.setText(getString(R.string.category_detail_dict_update_time) + "  "
                    + tempStr);
            final String appDataDir = FileUtils.getAppDataDir(this.context);
            QAlertDialog dialog = new QAlertDialog(this);
            dialog.setCancelable(false).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    final String url = node.file.url;
                    // Files go to the app data directory unless an SD card is present. In that
                    // case the .qpyd goes under the SD card path plus the data-path resource,
                    // while the .dic always stays in the app data directory.
                    String downloadDirTmp = appDataDir;
                    String downloadPathTmp = appDataDir + "/" + node.file.name
                            + ".qpyd";
                    if (!StorageUtils.hasSdCard()) {
                    } else {
                        downloadDirTmp = StorageUtils.getSdCardPath()
                                + CateDictFrtCataActivity.this
                                .getString(R.string.sdcard_data_path);
                        downloadPathTmp = downloadDirTmp
                                + "/" + node.file.name + ".qpyd";
                    }
                    final String downloadPath = downloadPathTmp;
                    // Both target files must sit directly inside their directory after canonical
                    // resolution. A name such as "x/y" or one containing ".." gives a different
                    // parent, and the click then ends without any message.
                    if (!isDirectChild(downloadDirTmp, downloadPath)
                            || !isDirectChild(appDataDir, appDataDir + "/" + node.file.name + ".dic")) {
                        return;
                    }
                    // The checks run in order: no network, then an already installed dictionary,
                    // then the dictionary count limit. Only the first one that matches acts.
                    if (!DictConfigClient.isNetworkAvailable(CateDictFrtCataActivity.this.context)) {
                        QAlertDialog dialog_nonet = new QAlertDialog(
                                CateDictFrtCataActivity.this.context,
                                getString(R.string.download_dict_title),
                                CateDictFrtCataActivity.this.context
                                        .getString(R.string.no_network_message),
                                1);
                        dialog_nonet.show();
                    } else if (DictManager.getInstance(
                            CateDictFrtCataActivity.this.context).hasUserDict(
                            node.file.name)) {
                        String message = CateDictFrtCataActivity.this.context
                                .getString(R.string.have_install_dict)
                                + "\u3010"
                                + node.file.name
                                + "\u3011"
                                + CateDictFrtCataActivity.this.context
                                .getString(R.string.dict)
                                + "\uff0c"
                                + CateDictFrtCataActivity.this.context
                                .getString(R.string.reimport_cate_dict_msg);
                        QAlertDialog dialog = new QAlertDialog(
                                CateDictFrtCataActivity.this.context,
                                getString(R.string.download_dict_title),
                                message, 2);
                        dialog.setPositiveButton(CateDictFrtCataActivity.this.context
                                        .getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // A fresh DictSettingsManager is created here, not the
                                        // activity's field.
                                        DictSettingsManager dictDownloader =
                                            new DictSettingsManager(CateDictFrtCataActivity.this.context);
                                        // Strips the directory and the 5-character ".qpyd" suffix:
                                        // ".../foo.qpyd" gives "foo", so the installed file
                                        // becomes appDataDir/foo.dic.
                                        String dicName = downloadPath
                                                .substring(

                                                downloadPath
                                                        .lastIndexOf('/') + 1,
                                                downloadPath.length() - 5);

                                        String downloadFileDic =
                                            appDataDir + "/" + dicName + ".dic";
                                        dictDownloader.downloadDictFile(url, downloadPath,
                                                downloadFileDic, null, false, null);
                                        }
                                });
                        dialog.setNegativeButton(CateDictFrtCataActivity.this.context
                                .getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        dialog.show();
                    } else if (DictManager.getInstance(
                            CateDictFrtCataActivity.this.context)
                            .getDictCount() >= CateDictFrtCataActivity.this.context
                            .getResources().getInteger(
                            R.integer.default_cate_max_num)) {
                        QAlertDialog dialog = new QAlertDialog(
                                CateDictFrtCataActivity.this.context,
                                getString(R.string.download_dict_title),
                                getString(R.string.too_much_catelib_message),
                                1);
                        dialog.show();
                    } else {
                        String dicName =downloadPath.substring(
                                downloadPath.lastIndexOf('/') + 1,
                                downloadPath.length() - 5);
                        String downloadFileDic = appDataDir + "/" + dicName + ".dic";
                        dictDownloader.downloadDictFile(url, downloadPath,
                                downloadFileDic, null, false,
                                null);
                    }
                }
            }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setTitle(R.string.category_detail_title);
            dialog.setView(catalogDialog);
            dialog.create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // The next part of the catalog is written to this fixed file, then merged into
        // currentCatalog by LexiconManager.reload.
        final String catalogPath = FileUtils.getAppDataDir(context)
                + "/catalog_part.xml";
        if (!DictConfigClient.isNetworkAvailable(context)) {
            QAlertDialog dialog = new QAlertDialog(
                    context,
                    getString(R.string.download_category_dict_title),
                    context.getString(R.string.no_network_message),
                    1);
            dialog.show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog
                    .setTitle(context
                            .getString(R.string.download_category_dict_title));
            progressDialog.setMax(100);
            progressDialog
                    .setMessage(context
                            .getString(R.string.download_category_dict_wait_message));
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                    context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the requester's cancelled flag. The worker checks it after
                            // queryCatalog and then posts nothing, so no result dialog follows.
                            DictConfigClient.getInstance(context.getApplicationContext()).cancel();
                        }
                    });
            progressDialog.show();
            // Created in the click callback, so it handles messages on the UI thread and may touch
            // views. Message 1 means success, 2 a failed query, -1 no network, and 3 progress. The
            // worker below sends only 1 or 2; the others can come only from queryCatalog, which
            // receives this handler.
            final Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        progressDialog.cancel();
                        boolean re = cataManager.reload(catalogPath,
                                currentCatalog);
                        // A false reload leaves the list as it was and shows the failure dialog.
                        if (re) {
                            refreshCataList();
                        } else {
                            QAlertDialog dialog = new QAlertDialog(context,
                                    context.getString(R.string.download_category_dict_title),
                                    context.getString(R.string.download_category_dict_fail_message),
                                    1);
                            dialog.show();
                        }
                    } else if (msg.what == 2) {
                        progressDialog.cancel();
                        QAlertDialog dialog = new QAlertDialog(context, context
                                .getString(R.string.download_category_dict_title),
                                context.getString(R.string.download_category_dict_fail_message),
                                1);
                        dialog.show();
                    } else if (msg.what == -1) {
                        progressDialog.cancel();
                        QAlertDialog dialog = new QAlertDialog(context, context
                                .getString(R.string.download_category_dict_title),
                                context.getString(R.string.no_network_message),
                                1);
                        dialog.show();
                    } else if (msg.what == 3) {
                        Bundle bundle = msg.getData();
                        double temp = bundle.getDouble("finishPercent");
                        // finishPercent is a fraction: 0.42 becomes 42 on the 0–100 scale set
                        // above.
                        int progress = (int) ((temp) * 100);
                        progressDialog.setProgress(progress);
                    }
                    super.handleMessage(msg);
                }
            };
            java.lang.Runnable r = new java.lang.Runnable() {
                // Stays -1 when the reply is null or has no readable errno, and that sends message
                // 2.
                int errorNo = -1;

                int page = -1;
                public void run() {
                    // Blocks this worker thread until the query finishes. The handler is passed in
                    // so progress can reach the dialog while it runs.
                    JSONObject retJson = catalogRequester.queryCatalog(
                            currentCatalog.id, page, 1,catalogPath, handler,1.0,0.0);
                    
                    if(catalogRequester.isCancelled()) return;
                    if (retJson != null) {
                        try {
                            
                            String err = retJson.getString("errno");
                            if (null != err)
                                errorNo = Integer.parseInt(err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorNo = -1;
                        }
                    }
                    Message m = new Message();
                    // Only an errno of exactly 0 counts as success, for example "0" gives 1 and
                    // "5" gives 2.
                    m.what = (errorNo == 0) ? 1 : 2;
                    handler.sendMessage(m);
                }
            };

            Thread t = new Thread(r);
            t.setName("CateDictTask");
            t.start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the parent is compared. If resolution
     * throws, the answer is false, so the download is skipped.
     */
    private static boolean isDirectChild(String dir, String path) {
        try {
            File parent = new File(path).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(dir).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registered on the list only, so this runs just while the list has focus.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the root, the key is left to the activity's default handling, which can close the
            // screen.
            if (history.size() == 1)
                return false;
            else if (event.getAction() == KeyEvent.ACTION_UP) {
                history.pop();
                cataNo = history.lastElement().cataNo;
                cataTitle = history.lastElement().cataTitle;
                this.refreshCataList();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Notifies SilentCallMonitor before the normal activity handling of each user interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
