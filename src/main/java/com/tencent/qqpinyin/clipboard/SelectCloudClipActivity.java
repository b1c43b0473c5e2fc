/*
 * Lets the user pick clips of type cloud from the clipboard provider and delete them. onCreate
 * wires the views, then an asynchronous query on queryHandler fills dataList through
 * onClipsLoaded. Selection is kept in two places that must stay in step: selectedClips holds the
 * ClipItem objects and the adapter holds their row positions, while allSelected mirrors the
 * select-all label. A delete issues one query with token 7 per clip, gathers the results in
 * onItemDeleted, and hands the gathered list to ClipSyncTask in mode 1, whose reply arrives on
 * deleteHandler. An empty list after a load or after a successful delete sends the user back to
 * FullScreenClipActivity with action cloud.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterConfirmDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectCloudClipActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter at construction; the adapter copies it, so every change
     * here needs adapter.refreshData before it shows.
     */
    private List<ClipItem> dataList = new ArrayList<ClipItem>();
    private SelectCloudClipAdapter adapter;
    private ClipQueryHandler queryHandler;
    private ListView listView;
    private View backButton;
    private View selectAllButton;
    private TextView deleteButton;
    private TextView selectAllText;
    private ImageView selectAllImage;
    /**
     * Clips the user has ticked, in tick order; cleared after a successful delete or when
     * select-all is turned off.
     */
    private LinkedList<ClipItem> selectedClips;
    private WaitingDialog progressDialog = null;
    /**
     * Clips gathered by onItemDeleted during one delete run; its size is compared with
     * expectedDeleteCount to decide when the sync starts.
     */
    private LinkedList<ClipItem> pendingDeleteClips;
    private boolean allSelected = false;
    private View loadingView;
    /**
     * Set when the user confirms a delete and cleared when the run ends, so a second confirm tap
     * during a run is ignored.
     */
    private boolean deleting = false;
    /**
     * Number of ticked clips whose id is not -1, which is the number of id queries issued in the
     * current delete run.
     */
    private int expectedDeleteCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_cloud_clip);
        // initData must run before loadClips because loadClips uses queryHandler; initViews must
        // also run first because setPanelState touches listView and loadingView.
        initData();
        initViews();
        loadClips();
    }

    private void initData() {
        queryHandler = new ClipQueryHandler(getContentResolver());
        selectedClips = new LinkedList<ClipItem>();
        pendingDeleteClips = new LinkedList<ClipItem>();
    }

    private void loadClips(){
        // The loading view stays up until onClipsLoaded switches back to the list.
        setPanelState(12);
        // Token 0 marks a list load of type cloud rows, pinned rows first by stickTime, then by
        // time, both newest first.
        queryHandler.startQuery(0, this,
                ClipBoardProvider.CONTENT_URI, null, "type = ? " , new String[]{"cloud"},
                "stickTime desc,time desc");
    }

    private void setPanelState(int state){
        // 12 shows the loading view and 11 shows the list; any other value leaves both views
        // unchanged.
        switch (state) {
            case 12:
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 11:
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 加载完成
     */
    public void onClipsLoaded(List<ClipItem> items){
        setPanelState(11);
        // The whole list is replaced, so clips from an earlier load never stay alongside the new
        // ones.
        dataList.clear();
        dataList.addAll(items);
        adapter.refreshData(dataList);
        // Passing true also resets the select-all label and the delete button color before leaving
        // when the result is empty.
        updateEmptyState(true);
    }
    /**
     * 根据数据长度，判断是否退出当前界面
     */
    private void updateEmptyState(boolean cancelSelect){
        if(dataList == null || dataList.isEmpty()){
            // After a delete the caller has already reset the selection controls, so it passes
            // false to skip doing it twice.
            if(cancelSelect){
                setSelectAllState(false);
                updateDeleteButton();
            }
            backToClipboard();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.select_cloud_clip_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToClipboard();
            }
        });
        selectAllButton = findViewById(R.id.select_cloud_clip_selectall);
        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        deleteButton = (TextView) findViewById(R.id.select_cloud_clip_delete);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        listView = (ListView) findViewById(R.id.select_cloud_clip_listview);
        adapter = new SelectCloudClipAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleItemSelect(position);
            }

        });
        selectAllImage = (ImageView) findViewById(R.id.select_cloud_clip_selectall_img);
        selectAllText = (TextView)findViewById(R.id.select_cloud_clip_selectall_text);
        loadingView = findViewById(R.id.select_local_loading);
    }

    /**
     * Receives the result of ClipSyncTask mode 1: what 0 is success, 15 shows the overdue toast
     * and returns to the clipboard, and any other value shows the error toast and keeps the
     * selection so the user can retry.
     */
    private Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog and the deleting flag are cleared first, whatever the result.
            dismissProgress();
            deleting = false;
            if (msg.what == 0) {
                // Deleted clips are removed locally instead of by a new query.
                for (ClipItem item : selectedClips) {
                    dataList.remove(item);
                }
                // Adapter selection is stored as positions in the old order, so it is reset before
                // the shortened data goes in.
                adapter.resetSelectState();
                adapter.refreshData(dataList);
                selectedClips.clear();
                if (allSelected) {
                    setSelectAllState(false);
                }
                updateDeleteButton();
                // false, because the controls were reset just above; if no clips remain, the
                // activity leaves.
                updateEmptyState(false);
                ToastUtil.showToast(SelectCloudClipActivity.this, R.string.succ_delete_toast_text, Toast.LENGTH_SHORT);
            } else if (msg.what == 15) {
                ToastUtil.showToast(SelectCloudClipActivity.this, R.string.overdue_toast_text, Toast.LENGTH_SHORT);
                backToClipboardAfterDelete();
            } else {
                ToastUtil.showToast(SelectCloudClipActivity.this, R.string.error_delete_toast_text, Toast.LENGTH_SHORT);
            }
        };
    };

    /**
     * The only place that writes allSelected, which keeps it in step with the select-all icon and
     * label.
     */
    private void setSelectAllState(boolean select) {
        if (select) {
            selectAllImage.setImageResource(R.drawable.multi_select);
            selectAllText.setText("取消全选");
            allSelected = true;
        } else {
            selectAllImage.setImageResource(R.drawable.multi_unselect);
            selectAllText.setText("全选");
            allSelected = false;
        }
    }

    /**
     * Colors the delete button by whether any clip is ticked; the button stays clickable either
     * way, and showDeleteConfirm does the empty check.
     */
    private void updateDeleteButton() {
        if (selectedClips.isEmpty()) {
            deleteButton.setTextColor(0xFF9CA8BC);
        } else {
            deleteButton.setTextColor(0xFF4791F5);
        }
    }

    private void showDeleteConfirm() {
        if (selectedClips.isEmpty()) {
            return;
        }
        PersonalCenterConfirmDialog dialog = PersonalCenterConfirmDialog.createDialog(this);
        dialog.setMessage(getResources().getString(R.string.cloud_detail_delete));
        // Cancel only closes the dialog and leaves the selection as it was.
        dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setRightButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleting) {
                    return;
                }
                deleting = true;
                deleteSelected();
            }
        });
        dialog.show();
    }

    /**
     * Opens FullScreenClipActivity on its cloud view and finishes this activity;
     * overridePendingTransition after finish sets the fade for the switch.
     */
    private void backToClipboard() {
        Intent intent = new Intent();
        intent.setClass(this, FullScreenClipActivity.class);
        intent.putExtra("action", "cloud");
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void deleteSelected() {
        // Without network nothing is queried, and deleting is cleared at once so the user can try
        // again.
        if (DictConfigClient.isNetworkAvailable(this)) {
            showProgress(getString(R.string.deleting_text));
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 73);
            // Reset for each run so results from an earlier run are not counted again.
            pendingDeleteClips.clear();
            expectedDeleteCount = 0;
            for (ClipItem item : selectedClips) {
                // Clips with id -1 get no query and are not counted.
                if(item.id == -1){
                    continue;
                }
                expectedDeleteCount++;
                queryHandler.startQuery(7, this,
                        ClipBoardProvider.CONTENT_URI, null, "id = ?",
                        new String[]{String.valueOf(item.id)}, null);
            }
            // If every ticked clip had id -1, nothing was queried and onItemDeleted never reaches
            // the count, so the run ends here. Example: 2 ticked clips, both with id -1, leave the
            // count at 0.
            if (expectedDeleteCount == 0) {
                dismissProgress();
                deleting = false;
            }
        } else {
            deleting = false;
            ToastUtil.showToast(this, R.string.network_error_toast_text,
                    Toast.LENGTH_SHORT);
        }
    }


    /**
     * Each call adds one queried clip; the pendingDeleteClips list itself is what goes to
     * ClipSyncTask.
     */
    public void onItemDeleted(ClipItem item) {
        pendingDeleteClips.add(item);
        // The sync task (mode 1) starts only when the count of collected clips equals the number
        // queried. With 3 queried, it starts on the third call.
        if(pendingDeleteClips.size() == expectedDeleteCount){
            TaskExecutor.submit(new ClipSyncTask(this, deleteHandler, pendingDeleteClips, 1));
        }
    }

    /**
     * One WaitingDialog is reused per activity; if it is already showing, the new message is not
     * applied.
     */
    private void showProgress(String msg) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        } else {
            progressDialog = WaitingDialog.createDialog(this);
            progressDialog.hideButtonBar(true);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Toggles one row. Unticking any row clears select-all, and ticking the last unticked row sets
     * it. Example: with 4 rows and 3 ticked, the fourth tick makes the size 4, equal to getCount
     * 4.
     */
    private void toggleItemSelect(int position) {
        ClipItem item = (ClipItem) adapter.getItem(position);
        if (selectedClips.contains(item)) {
            if (allSelected) {
                setSelectAllState(false);
            }
            selectedClips.remove(item);
            adapter.cancelSelectState(position);
            updateDeleteButton();
        } else {
            selectedClips.add(item);
            if (selectedClips.size() == adapter.getCount()) {
                setSelectAllState(true);
            }
            adapter.setSelectState(position);
            updateDeleteButton();
        }
    }

    /**
     * Selects every clip when the list has items and not all are selected; otherwise, including
     * when the list is empty, it clears the selection.
     */
    private void toggleSelectAll() {
        if (dataList != null && !dataList.isEmpty() && !allSelected) {
            selectedClips.clear();
            selectedClips.addAll(dataList);
            adapter.setAllSelectState();
            setSelectAllState(true);
            updateDeleteButton();
        } else {
            selectedClips.clear();
            adapter.resetSelectState();
            setSelectAllState(false);
            updateDeleteButton();
        }
    }

    /**
     * Same navigation as backToClipboard; deleteHandler uses it for code 15.
     */
    private void backToClipboardAfterDelete() {
        Intent intent = new Intent();
        intent.setClass(this, FullScreenClipActivity.class);
        intent.putExtra("action", "cloud");
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the normal Activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
