/*
 * Lets the user pick clips of type local from the clipboard provider and either delete them from
 * the device or upload them to the cloud. Loading goes through queryHandler with token 0 and
 * returns in onClipsLoaded. Deletion runs in sequence: one provider delete at a time, with
 * deleteNextClip moving on to the next ticked clip until the last one is done. Upload fans out
 * instead: one query with token 8 per clip, results gathered in onUploadItemFinished, then one
 * ClipSyncTask in mode 0 whose reply lands on uploadHandler. A single busy flag guards both entry
 * points, so a delete and an upload never start while the other is running.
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
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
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

public class SelectLocalClipActivity extends BaseActivity {
    /**
     * Backing list; the adapter copies it, so changes need adapter.refreshData before they show.
     */
    private List<ClipItem> dataList = new ArrayList<ClipItem>();
    private SelectLocalClipAdapter adapter;
    private ClipQueryHandler queryHandler;
    private ListView listView;
    private View backButton;
    private View selectAllButton;
    private TextView deleteButton;
    private TextView uploadButton;
    private TextView selectAllText;
    private ImageView selectAllImage;
    /**
     * Ticked clips in tick order; deletion walks this list by index.
     */
    private LinkedList<ClipItem> selectedClips;
    /**
     * Clips gathered by onUploadItemFinished during one upload run; passed as is to ClipSyncTask.
     */
    private LinkedList<ClipItem> uploadingClips;
    private WaitingDialog progressDialog = null;
    /**
     * Clip whose delete is in progress; deleteNextClip finds its index in selectedClips to pick
     * the next one.
     */
    private ClipItem currentDeleteClip;
    private boolean allSelected = false;
    private View loadingView;
    /**
     * True while a delete or upload run is active; both entry points return early while it is set.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_local_clip);
        initLists();
        // initViews must run before loadLocalClips, because the load result calls setPanelState
        // and the adapter.
        initViews();
        loadLocalClips();
    }

    private void initLists() {
        selectedClips = new LinkedList<ClipItem>();
        uploadingClips = new LinkedList<ClipItem>();
        queryHandler = new ClipQueryHandler(getContentResolver());
    }

    private void loadLocalClips() {
        // Token 0 load of type local rows, pinned rows first by stickTime, then by time, both
        // newest first.
        queryHandler.startQuery(0, this,
                ClipBoardProvider.CONTENT_URI, null, "type = ? " , new String[]{"local"},
                "stickTime desc,time desc");
    }
    /**
     * 加载完成
     */
    public void onClipsLoaded(List<ClipItem> items){
        setPanelState(11);
        dataList.clear();
        dataList.addAll(items);
        adapter.refreshData(dataList);
        // true also resets the select-all label and the button colors before leaving on an empty
        // result.
        updateEmptyState(true);
    }

    private void setPanelState(int state){
        // 12 shows loading and 11 shows the list; other values change nothing.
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

    private void initViews() {
        backButton = findViewById(R.id.select_local_clip_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backToFullScreen();
            }
        });
        selectAllButton = findViewById(R.id.select_local_clip_selectall);
        selectAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        deleteButton = (TextView) findViewById(R.id.select_local_clip_delete);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        uploadButton = (TextView) findViewById(R.id.select_local_clip_upload);
        uploadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap during a run is ignored; uploadSelected clears busy on every early
                // exit.
                if(busy){
                    return;
                }
                busy = true;
                uploadSelected();
            }
        });
        listView = (ListView) findViewById(R.id.select_local_clip_listview);
        adapter = new SelectLocalClipAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleItemSelect(position);
            }
        });
        selectAllImage = (ImageView) findViewById(R.id.select_local_clip_selectall_img);
        selectAllText = (TextView) findViewById(R.id.select_local_clip_selectall_text);
        loadingView = findViewById(R.id.select_cloud_loading);
    }
    /**
     * Leaves for the local view when nothing is left; cancelSelect false skips resetting controls
     * the caller already reset.
     */
    private void updateEmptyState(boolean cancelSelect){
        if(dataList == null || dataList.isEmpty()){
            if(cancelSelect){
                setSelectAllState(false);
                updateButtonColors();
            }
            backToFullScreen();
        }
    }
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
     * Delete and upload share one color rule: one color with no ticks, another once any clip is
     * ticked.
     */
    private void updateButtonColors(){
        if(selectedClips.isEmpty()){
            deleteButton.setTextColor(0xFF9CA8BC);
            uploadButton.setTextColor(0xFF9CA8BC);
        }else{
            deleteButton.setTextColor(0xFF4791F5);
            uploadButton.setTextColor(0xFF4791F5);
        }
    }

    /**
     * Opens FullScreenClipActivity on its local view and finishes this activity with a fade.
     */
    private void backToFullScreen(){
        Intent intent = new Intent();
        intent.setClass(this, FullScreenClipActivity.class);
        intent.putExtra("action", "local");
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Ticks everything when the list has items and not all are ticked; otherwise, including on an
     * empty list, it clears the selection.
     */
    private void toggleSelectAll() {
        if (dataList != null && !dataList.isEmpty() && !allSelected) {
            selectedClips.clear();
            selectedClips.addAll(dataList);
            adapter.setAllSelectState();
            setSelectAllState(true);
            updateButtonColors();
        } else {
            selectedClips.clear();
            adapter.resetSelectState();
            setSelectAllState(false);
            updateButtonColors();
        }
    }

    /**
     * Unticking clears select-all, and ticking the last remaining row sets it. Example: with 5
     * rows and 4 ticked, the fifth tick makes size 5 equal to getCount 5.
     */
    private void toggleItemSelect(int position) {
        ClipItem item = (ClipItem) adapter.getItem(position);
        if (selectedClips.contains(item)) {
            if (allSelected) {
                setSelectAllState(false);
            }
            selectedClips.remove(item);
            adapter.cancelSelectState(position);
            updateButtonColors();
        } else {
            selectedClips.add(item);
            if (selectedClips.size() == adapter.getCount()) {
                setSelectAllState(true);
            }
            adapter.setSelectState(position);
            updateButtonColors();
        }
    }

    /**
     * No dialog when nothing is ticked; confirming sets busy and starts the sequential delete.
     */
    private void confirmDelete() {
        if (selectedClips.isEmpty()) {
            return;
        }
        PersonalCenterConfirmDialog dialog = PersonalCenterConfirmDialog.createDialog(this);
        dialog.setMessage("您确定要删除选定的内容吗？");
        dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setRightButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(busy){
                    return;
                }
                busy = true;
                startDeleteSelected();
            }
        });
        dialog.show();
    }

    private void startDeleteSelected() {
        showProgress(getString(R.string.deleting_text));
        if (selectedClips == null || selectedClips.size() <= 0) {
            return;
        }
        // Starts with the first ticked clip; the rest follow one by one through deleteNextClip.
        currentDeleteClip = selectedClips.get(0);
        deleteClip(currentDeleteClip);
    }

    private void deleteClip(ClipItem item){
        // A clip with id -1 gets no provider delete and goes straight to deleteNextClip, which
        // still drops it from dataList.
        if (item.id == -1) {
            deleteNextClip();
            return;
        }
        // Issues the provider delete for this id; deleteNextClip relies on currentDeleteClip still
        // pointing at this clip.
        queryHandler.startDelete(0, this, ClipBoardProvider.CONTENT_URI, "id = ? ", new String[]{String.valueOf(item.id)});
    }



    public void deleteNextClip(){
        //删除后，从本地移除
        int currentPosition = selectedClips.indexOf(currentDeleteClip);
        // Removed from dataList only; the adapter keeps showing the clip until the final
        // refreshData.
        dataList.remove(currentDeleteClip);
        if(currentPosition == selectedClips.size()-1){
            dismissProgress();
            // Selection positions would point at shifted rows after removal, so they are reset
            // before the new data.
            adapter.resetSelectState();
            adapter.refreshData(dataList);
            selectedClips.clear();
            if (allSelected) {
                setSelectAllState(false);
            }
            updateButtonColors();
            // false, because the controls were just reset; if nothing remains, the activity
            // leaves.
            updateEmptyState(false);
            // busy is cleared only after the last clip, so the whole chain counts as one run.
            busy = false;
        }else{
            currentDeleteClip = selectedClips.get(currentPosition+1);
            deleteClip(currentDeleteClip);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * One WaitingDialog is reused; if it is already showing, the new message is not applied.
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
     * Checks run in order: a non-empty selection, network, a signed-in sgid, then clip content;
     * only after all of them pass are queries issued.
     */
    private void uploadSelected() {
        if (selectedClips.isEmpty()) {
            busy = false;
            return;
        }
        if (DictConfigClient.isNetworkAvailable(this)) {
            User user = UserManager.getInstance().getCurrentUser();
            // A missing user counts as an empty sgid; either way nothing is uploaded and the user
            // is sent to the cloud view.
            String sgid = user == null ? "" : user.getSgid();
            if (sgid == null || "".equals(sgid)) {
                returnToCloud();
                return;
            }
            // Content is checked before any query; one flagged clip stops the whole upload and is
            // marked in the adapter.
            if (checkNoSensitiveWords()) {
                showProgress(getString(R.string.uploading_text));
                SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 71);
                // Reset for each run so clips from an earlier run do not count toward the new
                // total.
                uploadingClips.clear();
                for (ClipItem item : selectedClips) {
                    if(item.id == -1){
                        //异常类型，不进行同步
                        continue;
                    }
                    // Token 8 query per clip by id; each result comes back through
                    // onUploadItemFinished.
                    queryHandler.startQuery(8, this,
                            ClipBoardProvider.CONTENT_URI, null, "id = ?",
                            new String[]{String.valueOf(item.id)}, null);
                }
                // When every ticked clip has id -1, no query went out and the sync would never
                // start, so the run ends here.
                if (countSyncableClips() == 0) {
                    dismissProgress();
                    busy = false;
                }
            } else {
                busy = false;
                ToastUtil.showToast(this, R.string.upload_emoji_content, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtil.showToast(this, R.string.network_error_toast_text,
                    Toast.LENGTH_SHORT);
            busy = false;
        }
    }

    /**
     * Receives the ClipSyncTask mode 0 result: 0 marks the ticked clips uploaded; 15 shows the
     * overdue toast and goes to the cloud view; 16 and 14 show the same_info and out_of_limit
     * toasts; anything else shows the upload error toast. Only code 0 clears the selection.
     */
    private Handler uploadHandler = new Handler(){
        public void handleMessage(Message msg) {
            dismissProgress();
            busy = false;
            if (msg.what == 0) {
                for (ClipItem item : selectedClips) {
                    int i = dataList.indexOf(item);
                    // The item is flagged in place and written back at its own index in dataList,
                    // so the refreshed adapter shows the new state.
                    item.uploaded = true;
                    dataList.set(i, item);
                }
                adapter.resetSelectState();
                adapter.refreshData(dataList);
                selectedClips.clear();
                if (allSelected) {
                    setSelectAllState(false);
                }
                updateButtonColors();
                ToastUtil.showToast(SelectLocalClipActivity.this, R.string.succ_upload_toast_text,
                        Toast.LENGTH_SHORT);
            } else if (msg.what == 15) {
                ToastUtil.showToast(SelectLocalClipActivity.this, R.string.overdue_toast_text,
                        Toast.LENGTH_SHORT);
                returnToCloud();
            } else if (msg.what == 16) {
                ToastUtil.showToast(SelectLocalClipActivity.this, R.string.same_info_toast_text,
                        Toast.LENGTH_SHORT);
            } else if (msg.what == 14) {
                ToastUtil.showToast(SelectLocalClipActivity.this, R.string.out_of_limit_upload_toast_text,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(SelectLocalClipActivity.this, R.string.error_upload_toast_text,
                        Toast.LENGTH_SHORT);
            }
        }
    };

    public void onUploadItemFinished(ClipItem item){
        uploadingClips.add(item);
        // Same count rule as the cloud delete. The upload sync (mode 0) starts once one callback
        // per selected clip with a valid id has arrived.
        if(uploadingClips.size() == countSyncableClips()){
            TaskExecutor.submit(new ClipSyncTask(this, uploadHandler, uploadingClips, 0));
        }
    }

    /**
     * Counts ticked clips whose id is not -1; it is recomputed on each call, so it follows
     * selectedClips as it stands at that moment.
     */
    private int countSyncableClips() {
        int count = 0;
        for (ClipItem item : selectedClips) {
            if (item.id != -1) {
                count++;
            }
        }
        return count;
    }

    private boolean checkNoSensitiveWords() {
        boolean noSensitiveWords = true;
        // Every clip is checked, with no early exit, so every flagged clip gets marked in the
        // adapter. hasInvalidXmlChar returning true counts as flagged.
        for (ClipItem item : selectedClips) {
            if(FullScreenLocalClipFragment.hasInvalidXmlChar(item.content)){
                adapter.addAlarmState(item);
                noSensitiveWords = false;
            }
        }
        return noSensitiveWords;
    }

    /**
     * Clears busy before leaving, since this is also an exit path of an upload run.
     */
    private void returnToCloud(){
        busy = false;
        Intent intent = new Intent();
        intent.setClass(this, FullScreenClipActivity.class);
        intent.putExtra("action", "cloud");
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending upload results so handleMessage cannot update views after the activity is
        // destroyed.
        if(uploadHandler!=null){
            uploadHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the normal Activity handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
