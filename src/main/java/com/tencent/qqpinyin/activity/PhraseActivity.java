/*
 * Shows a full-screen manager for the phrases of the first category, where the user can add,
 * delete, drag to reorder and sync them. Every read and write goes through the
 * UsefulExpressionTask, which also posts sync results to syncHandler. Local edits post codes to
 * updateHandler, which reloads the current category into phraseList and the adapter. Delete mode
 * is a UI state: the bottom bar is swapped for done and back buttons, the list and adapter are
 * switched into delete mode, and item clicks test whether delDoneButton is visible to tell the two
 * modes apart. A sync needs a network and a user with a non-empty sgid; otherwise login runs
 * first, and handleLoginSuccess resumes the sync.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.adapter.PhraseAdapter;
import com.tencent.qqpinyin.client.KeyboardDialog;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.client.TouchInterceptor;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.LoginHelper;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterAlertDialog;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.util.ArrayList;

/**
 * Implements LoginListener so that the account login started from startSync reports back through
 * handleLoginSuccess and handleLoginError.
 */
public class PhraseActivity extends CustomTitleBarActivity implements LoginListener {

    private RelativeLayout delBottomBar;
    private View bottomBar1;
    /**
     * Both tab arrays have four slots, but onCreate binds only index 0 of each.
     */
    private TextView[] categoryTabs;
    private TextView[] tagTabs;
    /**
     * Slot order is new, delete, sync, back, matching the listeners set in onCreate.
     */
    private TextView[] bottomButtons;
    private TouchInterceptor listView;
    private Button delDoneButton;
    private Button delBackButton;
    private PhraseAdapter adapter = null;
    private UsefulExpressionTask taskManager;
    private User user;
    private ArrayList<Bundle> categoryList;
    private ArrayList<Bundle> phraseList;
    /**
     * Set once in onCreate from the first category and passed to every taskManager call that reads
     * or changes phrases.
     */
    private int currentCid;//记录当前选中的分类
    /**
     * Index into categoryList used to read the category name for the rename and new-item dialogs;
     * it stays 0.
     */
    private int categoryIndex;
    /**
     * Tids of the rows checked when the done button was pressed; the delete dialog removes exactly
     * these.
     */
    private ArrayList<Long> selectedIds = new ArrayList<Long>();

    /**
     * Type codes passed to showPhraseDialog to choose which layout and handlers it builds.
     */
    private final int deleteDialogType = 1;
    private final int renameDialogType = 2;
    private final int newItemDialogType = 4;
    /**
     * Message codes for updateHandler; any other code, such as the 0 sent after a delete, only
     * reloads the list.
     */
    private final int refreshDeleteMessage = 6;
    private final int scrollToEndMessage = 5;

    /**
     * True while a sync request is outstanding; the sync button ignores taps until syncHandler
     * clears it.
     */
    private boolean syncing = false;

    WaitingDialog syncProgressDialog;
    PersonalCenterAlertDialog phraseAlertDialog;


    /**
     * Runs on the UI thread. Each message first reloads currentCid's phrases, so scroll and
     * delete-mode resets act on the fresh list.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            loadPhrases(currentCid);
            if (msgCode == scrollToEndMessage) {
                // Passing the list size, one past the last index, moves the view to the end so a
                // newly added phrase is brought into view.
                listView.setSelection(phraseList.size());
            }
            if (msgCode == refreshDeleteMessage) {
                // Leaves the adapter's delete mode after a rename.
                adapter.setDele(false, currentCid);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the results of the sync thread started in startSyncTask, because taskManager was
     * built with this handler. It closes the progress dialog, clears syncing and shows a toast for
     * each outcome, except the relogin codes.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String sync_phrase_result_fail = getString(R.string.sync_phrase_result_fail);
            // Created lazily here as well as in startSyncWithCheck, since either may run first.
            if (phraseAlertDialog == null) {
                phraseAlertDialog = PersonalCenterAlertDialog.createDialog(PhraseActivity.this);
            }
            switch (msg.what) {
                case 0:
                    Bundle result = (Bundle) msg.obj;
                    int nOption = result.getInt("option");
                    // With what 0, only an option of 108 counts as success; any other option takes
                    // the failure branch.
                    if (nOption == 108) {

                        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                            syncProgressDialog.cancel();
                        }

                        String msgStr = getString(R.string.sync_phrase_result_success);
                        int showrecommend = result.getInt("showrecommend");

                        // A new recommendation was fetched with the sync; its red point is cleared
                        // here, where the phrases are shown, before they are reloaded.
                        if (showrecommend == 0) {
                            taskManager.deleteRecFlagFile();
                        }
                        // Local data is reset and then reloaded, so the list shows the synced
                        // phrases.
                        taskManager.resetExpressions();
                        loadPhrases(currentCid);
                        syncing = false;
                        Toast strToast = ToastUtil.makeText(PhraseActivity.this, msgStr, Toast.LENGTH_SHORT);
                        strToast.setGravity(Gravity.CENTER, 0, 0);
                        strToast.show();
                    } else {
                        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                            syncProgressDialog.cancel();
                        }
                        syncing = false;
                        Toast toast = ToastUtil.makeText(PhraseActivity.this, getString(R.string.sync_phrase_result_fail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Posted by the -104 case below. It starts a relogin whose success handler
                // restarts the sync.
                case -105:
                    startLogin();
                    break;
                case -104: {
                    if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                        syncProgressDialog.cancel();
                    }
                    ToastUtil.makeText(
                            PhraseActivity.this,
                            getString(R.string.sync_token_expiration_msg),
                            Toast.LENGTH_SHORT).show();
                    // The relogin runs 100 ms later, through case -105 of this same handler, after
                    // the expiry toast has been shown.
                    Message sendMsg = new Message();
                    sendMsg.what = -105;
                    sendMessageDelayed(sendMsg, 100);
                }
                break;
                // Handled like a failed option: close the dialog, show the failure toast, allow a
                // new sync.
                case 65536:
                    if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                        syncProgressDialog.cancel();
                    }
                    Toast toast = ToastUtil.makeText(PhraseActivity.this, sync_phrase_result_fail, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    syncing = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Logs in again through LoginHelper and forwards both outcomes to the same handlers the
     * account login uses, so a successful relogin shows the progress dialog and starts the sync
     * task.
     */
    public void startLogin() {
        LoginHelper.getInstance(this).relogin(new LoginHelper.LoginListener() {
            @Override
            public void onSuccess() {
                handleLoginSuccess();
            }

            @Override
            public void onError(int errorCode, String msg) {
                handleLoginError(errorCode, msg);
            }
        });
    }

    /**
     * Order matters here: views are found before any loading, taskManager is created before
     * loadCategories, and the adapter is created before loadPhrases, because each step uses the
     * one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.phrease_panel_full_screen_mgr);

        user = UserManager.getInstance().getCurrentUser();

        bottomBar1 = findViewById(R.id.phrease_bottom_bar1_full_screen);

        bottomButtons = new TextView[4];
        bottomButtons[0] = (TextView) findViewById(R.id.ph_new);
        bottomButtons[1] = (TextView) findViewById(R.id.ph_del);
        bottomButtons[2] = (TextView) findViewById(R.id.ph_sync);
        bottomButtons[3] = (TextView) findViewById(R.id.ph_back);

        bottomButtons[0].setContentDescription(getString(R.string.phrase_add));
        bottomButtons[1].setContentDescription(getString(R.string.phrase_delete));
        bottomButtons[2].setContentDescription(getString(R.string.phrase_sync));
        bottomButtons[3].setContentDescription(getString(R.string.phrase_back));

        // These private-use characters appear as icons only through the QSIcon typeface applied in
        // the loop below.
        bottomButtons[0].setText("\ue0ef");
        bottomButtons[1].setText("\ue0f0");
        bottomButtons[2].setText("\ue0ee");
        bottomButtons[3].setText("\ue0ed");

        // Uses the typeface cached by TypefaceManager when there is one, and otherwise loads it
        // from the bundled font asset.
        Typeface type = TypefaceManager.getTypeface("QSIcon");
        if (type == null) {
            type = Typeface.createFromAsset(getAssets(), "fonts/QSIcon.ttf");
        }
        for (TextView tv : bottomButtons) {
            tv.setTypeface(type);
            tv.setIncludeFontPadding(false);
            tv.setTextSize(35);
            tv.setTextColor(Color.WHITE);
        }

        // Enters delete mode: hides the normal bar, shows done and back, and disables long-click
        // dragging. Done starts disabled until a row is checked.
        bottomButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                bottomBar1.setVisibility(View.GONE);
                delDoneButton.setVisibility(View.VISIBLE);
                delDoneButton.setEnabled(false);
                delBackButton.setVisibility(View.VISIBLE);
                delBottomBar.setVisibility(View.VISIBLE);
                listView.setDelete(true);
                listView.setLongClickable(false);
                adapter.setDele(true, currentCid);
            }
        });

        bottomButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                showPhraseDialog(newItemDialogType, false);
            }
        });

        bottomButtons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                // Stops a second tap from starting another sync while one is running.
                if (syncing) return;
                startSync();
                SettingProcessBroadcastReceiver.sendSettingBroadcast(PhraseActivity.this, 7);
            }
        });

        bottomButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                finish();
            }
        });

        categoryTabs = new TextView[4];
        categoryTabs[0] = (TextView) findViewById(R.id.usual_full_screen);

        tagTabs = new TextView[4];

        tagTabs[0] = (TextView) findViewById(R.id.usual_tag_full_screen);


        listView = (TouchInterceptor) findViewById(R.id.list_ph1_full_screen);
        // dropListener is a field initialised at construction, so it is already set when this
        // runs.
        listView.setDropViewListener(this.dropListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                PhraseAdapter.ViewHolder holder = (PhraseAdapter.ViewHolder) view.getTag();
                // 0 is View.VISIBLE; the done button is visible only in delete mode.
                if (delDoneButton.getVisibility() == 0) {
                    //为编辑状态
                    if (adapter.phraseCheckedList.get(position)) {
                        holder.checkBox.setChecked(false);
                        adapter.phraseCheckedList.set(position, false);
                    } else {
                        holder.checkBox.setChecked(true);
                        adapter.phraseCheckedList.set(position, true);
                    }
                    // Done is enabled as soon as any checked row is found. It is disabled only
                    // when the scan reaches the last row and that row is also unchecked. Example:
                    // for [false, true, false] the loop returns at i=1 with done enabled; for
                    // [false, false] it reaches i=1, the last row, finds it unchecked and disables
                    // done.
                    for (int i = 0; i < adapter.phraseCheckedList.size(); i++) {
                        if (adapter.phraseCheckedList.get(i)) {//有选中项时启用删除按钮
                            delDoneButton.setEnabled(true);
                            return;
                        } else if ((adapter.phraseCheckedList.size() - 1) == i) {
                            if (!adapter.phraseCheckedList.get(adapter.phraseCheckedList.size() - 1)) {
                                delDoneButton.setEnabled(false);
                            }
                        }
                    }
                } else {
                    // Outside delete mode, a tap opens the adapter's dialog for that phrase,
                    // passing its tid and position.
                    adapter.showAlertDialog(3, currentCid, phraseList.get(position).getLong("tid"), position);
                }
            }


        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                // Highlights the row, snapshots it from the drawing cache as the drag image, then
                // restores the normal colours. Only the bitmap carries the highlight.
                TextView txt = (TextView) view.findViewById(R.id.phrase_content);

                txt.setTextColor(Color.WHITE);
                txt.setBackgroundColor(Color.parseColor("#2373ae"));
                Bitmap bm = null;
                view.setDrawingCacheEnabled(true);
                bm = Bitmap.createBitmap(view.getDrawingCache());
                listView.startDrag(bm);
                view.setDrawingCacheEnabled(false);
                txt.setTextColor(Color.parseColor("#282a2f"));
                txt.setBackgroundColor(Color.parseColor("#00000000"));
                // The real row is hidden while its bitmap is dragged; dropListener then reorders
                // the data.
                view.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        // These views are looked up after the listeners that use them were created; those
        // listeners only run once onCreate has returned.
        delDoneButton = (Button) findViewById(R.id.phrase_del_done);
        delDoneButton.setEnabled(false);
        delBackButton = (Button) findViewById(R.id.phrase_del_back);
        delBottomBar = (RelativeLayout) findViewById(R.id.phrease_bottom_bar2_full_screen);
        delDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                // A fresh list each time, so tids from an earlier attempt never carry over. Tids
                // are collected in row order from the adapter's checked flags.
                selectedIds = new ArrayList<Long>();
                for (int i = 0; i < adapter.phraseCheckedList.size(); i++) {
                    if (adapter.phraseCheckedList.get(i)) {
                        selectedIds.add(phraseList.get(i).getLong("tid"));
                    }
                }
                // With nothing checked, done simply leaves delete mode instead of opening an empty
                // confirmation.
                if (selectedIds.size() > 0) {
                    showPhraseDialog(deleteDialogType, true);
                } else {
                    //取消删除模式
                    bottomBar1.setVisibility(View.VISIBLE);
                    delBackButton.setVisibility(View.GONE);
                    delDoneButton.setVisibility(View.GONE);
                    delBottomBar.setVisibility(View.GONE);
                    adapter.setDele(false, currentCid);
                }
            }
        });
        // Leaves delete mode without deleting anything and turns long-click dragging back on.
        delBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                listView.setDelete(false);
                listView.setLongClickable(true);
                bottomBar1.setVisibility(View.VISIBLE);
                delBackButton.setVisibility(View.GONE);
                delDoneButton.setVisibility(View.GONE);
                delBottomBar.setVisibility(View.GONE);
                adapter.setDele(false, currentCid);
            }
        });
        // The task must exist before loadCategories and the adapter, which both read from it.
        if (taskManager == null) {
            taskManager = new UsefulExpressionTask(this, syncHandler);
        }
        loadCategories();
        adapter = new PhraseAdapter(this, taskManager);
        // Assumes at least one category; the first one is both loaded and recorded as current.
        loadPhrases(categoryList.get(0).getInt("cid"));
        currentCid = categoryList.get(0).getInt("cid");
        categoryIndex = 0;
        SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 24);
    }

    /**
     * Reads the category list from the task's bundle under "list" and labels the single bound tab
     * with the first category's name.
     */
    private void loadCategories() {
        Bundle result = taskManager.getCategoriesBundle();
        categoryList = (ArrayList<Bundle>) result.get("list");
        // Runs once, because only categoryTabs[0] is bound to a view.
        for (int i = 0; i < 1; i++) {

            categoryTabs[i].setText(categoryList.get(i).getString("cname"));
            categoryTabs[i].setVisibility(View.VISIBLE);
        }

        categoryTabs[0].setSelected(true);
    }

    /**
     * Replaces phraseList with a fresh read for cid and sets the adapter on the list again, so the
     * rows are rebuilt from the new data.
     */
    private void loadPhrases(int cid) {
        Bundle result = taskManager.getContentsBundle(cid);
        phraseList = (ArrayList<Bundle>) result.get("list");
        adapter.setPhraseContentArray(phraseList);
        listView.setAdapter(adapter);
    }

    /**
     * Without a network it shows an alert and stops. Without a user or sgid it starts the account
     * login, and handleLoginSuccess later starts the task. Otherwise it syncs directly.
     */
    private void startSync() {
        if (!DictConfigClient.isNetworkAvailable(this)) {
            new QAlertDialog(this,
                    getString(R.string.alert),
                    getString(R.string.no_network_message),
                    1).show();
            return;
        }

        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(this).login(this);
        } else {
            // syncing is set after the call returns, on this path only.
            startSyncWithCheck();
            syncing = true;
        }
    }

    /**
     * Checks the network again and shows the reusable alert dialog if it is not already up, then
     * opens the progress dialog before the background task starts.
     */
    private void startSyncWithCheck() {
        if (phraseAlertDialog == null) {
            phraseAlertDialog = PersonalCenterAlertDialog.createDialog(this);
        }
        if (!DictConfigClient.isNetworkAvailable(this)) {
            if (!phraseAlertDialog.isShowing()) {
                phraseAlertDialog.setMessage(
                        getString(R.string.no_network_message)).show();
            }
            return;
        }

        showSyncDialog();
        startSyncTask();
    }

    /**
     * A new waiting dialog is created on every call and stored in syncProgressDialog, which
     * syncHandler cancels when a result arrives.
     */
    private void showSyncDialog() {
        syncProgressDialog = WaitingDialog.createDialog(PhraseActivity.this);
        syncProgressDialog.setMessage(getString(R.string.sync_phrase_dialog_sync_message));
        syncProgressDialog.setCancelButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                    }
                });
        syncProgressDialog.hideButtonBar(true);
        syncProgressDialog.show();
    }

    /**
     * Returns early without a user or sgid, leaving any progress dialog open.
     */
    private void startSyncTask() {
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            return;
        }
        // Expressions are saved before the sync thread is started from the runnable that
        // requestSync returns.
        taskManager.saveExpressions();
        Thread syncThread = new Thread(taskManager.requestSync());
        syncThread.setName("phraseTask");
        syncThread.start();
    }

    // 切换键盘开关
    private void toggleKeyboard(final EditText edt, final boolean show) {
        // The toggle is posted 100 ms later from a new handler. It forces the soft keyboard only
        // when show is true; with false the runnable does nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 100);
    }

    /**
     * Builds one dialog per call from the layout for the given type, wires its ok and cancel
     * buttons, and shows it. compact is passed to the KeyboardDialog constructor.
     */
    private void showPhraseDialog(int type, boolean compact) {

        final KeyboardDialog keyboardDialog = new KeyboardDialog(this, R.style.PhraseDialog, compact);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = null;

        switch (type) {
            case renameDialogType:
                view = layoutInflater.inflate(R.layout.phrase_alert_edit_tab_name, null);
                final EditText edtInput = (EditText) view.findViewById(R.id.edtInput);
                edtInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Caps the category name at 8 characters. Typing a 9th truncates the text
                        // back to 8 and moves the cursor to the end. Because setText fires this
                        // callback again with length 8, the callback does not repeat.
                        int MAX = 8;
                        if (edtInput.getText().length() > MAX) {
                            ToastUtil.makeText(PhraseActivity.this, "最多只能输入8个字", Toast.LENGTH_SHORT).show();
                            edtInput.setText(edtInput.getText().subSequence(0, MAX));
                            edtInput.setSelection(edtInput.getText().length());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edtInput.setFocusable(true); // 设置输入框可聚集
                edtInput.requestFocus();
                // Prefills the current category name with the cursor placed after it.
                edtInput.setText(categoryList.get(categoryIndex).getString("cname"));
                edtInput.setSelection(categoryList.get(categoryIndex).getString("cname").length());

                toggleKeyboard(edtInput, true);
                view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);

                        // Rejects empty or whitespace-only names with a toast and keeps the dialog
                        // open.
                        if (edtInput.getText().toString().length() <= 0
                                || edtInput.getText().toString().trim().equals("")) {
                            ToastUtil.makeText(PhraseActivity.this, "分类名不能为空",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        taskManager.renameCategory(currentCid, edtInput.getText().toString());
                        // The refresh message reloads the list and also resets the adapter's
                        // delete mode.
                        updateHandler.sendEmptyMessage(refreshDeleteMessage);
                        toggleKeyboard(edtInput, false);
                        keyboardDialog.dismiss();
                    }
                });
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                        toggleKeyboard(edtInput, false);
                        keyboardDialog.dismiss();
                    }
                });
                break;
            case newItemDialogType:
                view = layoutInflater.inflate(R.layout.phrase_alert_edit_or_new_item, null);
                TextView phraseDialogTitle = (TextView) view.findViewById(R.id.phrase_dialog_title);
                // The title is the current category name followed by a fixed suffix.
                phraseDialogTitle.setText(categoryList.get(categoryIndex).getString("cname") + "·新建内容");
                final EditText edtInput1 = (EditText) view.findViewById(R.id.edtInput);
                edtInput1.setFocusable(true); // 设置输入框可聚集
                edtInput1.requestFocus();
                toggleKeyboard(edtInput1, true);

                view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                        // Empty or whitespace-only content is rejected and the dialog stays open.
                        if (edtInput1.getText().toString().length() <= 0
                                || edtInput1.getText().toString().trim().equals("")) {
                            ToastUtil.makeText(PhraseActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A result of -2 means storage is full; in that case no reload is posted.
                        // Otherwise the list is reloaded and scrolled to the end.
                        if (taskManager.addContent(currentCid, edtInput1.getText().toString()) == -2) {
                            ToastUtil.makeText(PhraseActivity.this, "存储空间已满",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            updateHandler.sendEmptyMessage(scrollToEndMessage);
                        }
                        toggleKeyboard(edtInput1, true);
                        keyboardDialog.dismiss();
                    }
                });

                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                        toggleKeyboard(edtInput1, true);
                        keyboardDialog.dismiss();
                    }
                });
                break;

            case deleteDialogType:
                // A delete dialog is built only when rows were selected; the done button checks
                // this before calling.
                if (selectedIds.size() > 0) {
                    view = layoutInflater.inflate(R.layout.phrase_alert_delete, null);
                    view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                            int result;
                            // A result of 0 means success. In both cases the dialog closes and
                            // delete mode ends.
                            result = taskManager.deleteContents(currentCid, selectedIds);
                            if (result == 0) {
                                ToastUtil.makeText(PhraseActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtil.makeText(PhraseActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                            keyboardDialog.dismiss();

                            listView.setDelete(false);
                            listView.setLongClickable(true);

                            bottomBar1.setVisibility(View.VISIBLE);
                            delDoneButton.setVisibility(View.GONE);
                            delBackButton.setVisibility(View.GONE);
                            delBottomBar.setVisibility(View.GONE);
                            adapter.setDele(false, currentCid);
                            // Code 0 only reloads the current category, so the deleted rows
                            // disappear.
                            updateHandler.sendEmptyMessage(0);

                        }
                    });

                    view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundEffectManager.getInstance(PhraseActivity.this).playKeyFeedback(true, null, 5);
                            keyboardDialog.dismiss();
                        }
                    });
                }


                break;

        }

        // The chosen view becomes the dialog's content, and it is shown at once.
        keyboardDialog.setContentView(view);
        keyboardDialog.show();
    }

    /**
     * Called when a dragged row is dropped. The tids at the from and to positions are read before
     * the move, so they refer to the order the user saw.
     */
    private TouchInterceptor.DropListener dropListener = new TouchInterceptor.DropListener() {

        @Override
        public void onDrop(int from, int to) {
            taskManager.moveContent(currentCid,
                    phraseList.get(from).getLong("tid"),
                    phraseList.get(to).getLong("tid"));
            Bundle result = taskManager.getContentsBundle(currentCid);
            phraseList = (ArrayList<Bundle>) result.get("list");
            // The re-read list is handed to the existing adapter without setting it on the list
            // again, unlike loadPhrases.
            adapter.referenceData(phraseList);
        }


    };

    @Override
    protected void onPause() {
        super.onPause();

        // Saves pending phrase edits whenever the screen is left.
        taskManager.saveExpressions();
        SettingsManager.getInstance().hasPendingWrites(16);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 登录成功处理
     */
    @Override
    public void handleLoginSuccess() {
        // Refreshes the user so startSyncTask sees the new sgid. It reuses a hidden progress
        // dialog if one exists and creates one otherwise.
        user = UserManager.getInstance().getCurrentUser();
        if (syncProgressDialog != null && !syncProgressDialog.isShowing()) {
            syncProgressDialog.show();
        } else {
            showSyncDialog();
        }
        startSyncTask();
        UserManager.getInstance().addHandler(null);
    }

    /**
     * 登录失败处理
     */
    @Override
    public void handleLoginError(int errorCode, String msg) {
    }

    @Override
    public void onUserInteraction() {
        // Passes each interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
