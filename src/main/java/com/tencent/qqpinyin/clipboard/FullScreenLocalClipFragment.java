/*
 * Shows the clipboard entries stored with type "local" in a full-screen list and lets the user
 * pin, unpin, delete, upload or open each one. Provider work is started through a ClipQueryHandler
 * with this fragment as the cookie, and distinct tokens per operation; the public methods
 * updateList, onStickDone, onUnstickDone and onDeleteDone apply each outcome to the adapter. Stick
 * and delete park their item in selectedItem until the matching done method clears it, while
 * uploads run as a ClipSyncTask that reports back through uiHandler and act on currentItem. The
 * host activity must implement ClipPanelStyle, which is told when selection becomes possible and
 * when to switch to login.
 */
package com.tencent.qqpinyin.clipboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseLazyFrament;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.TimeLogger;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FullScreenLocalClipFragment extends BaseLazyFrament implements
        FullScreenLocalClipAdapter.ClipItemListener, ClipDetailDialog.ClipDetailListener {
    private Context context;
    private ClipPanelStyle host;
    /**
     * The adapter is built over this same list object in onCreate, so updateList must refill it in
     * place rather than replace it.
     */
    private List<ClipItem> clipList = new ArrayList<ClipItem>();
    private ClipQueryHandler queryHelper;

    private ClipDetailDialog actionDialog;

    // views
    private ListView listView;
    private View loadingView;
    private View noDataView;

    // adapter
    private FullScreenLocalClipAdapter adapter;

    // data
    private ClipItem currentItem;
    /**
     * Holds the item of the stick, unstick or delete in progress; the matching done method reads
     * it and resets it to null, and a null value makes that method only hide the progress dialog.
     */
    private ClipItem selectedItem;

    private WaitingDialog progressDialog = null;

    /**
     * Receives the result code of the sync task started in startSync. Progress is always hidden
     * first; codes 0 and 16 both refresh currentItem in the adapter, 15 also opens the login
     * prompt, 14 only shows the limit toast, and every other code falls through to the generic
     * upload error.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            if (msg.what == 0) {
                adapter.updateData(currentItem);
                ToastUtil.showToast(context,R.string.succ_upload_toast_text, Toast.LENGTH_LONG);
            } else if (msg.what == 15) {
                ToastUtil.showToast(context,R.string.overdue_toast_text, Toast.LENGTH_LONG);
                showLoginPrompt();
            } else if (msg.what == 16) {
                adapter.updateData(currentItem);
                ToastUtil.showToast(context,R.string.same_info_toast_text, Toast.LENGTH_LONG);
            } else if (msg.what == 14) {
                ToastUtil.showToast(context,R.string.out_of_limit_upload_toast_text, Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(context,R.string.error_upload_toast_text, Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ClipPanelStyle.
        host = (ClipPanelStyle) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();

        // The list, query handler and adapter are all built here, so initData and the callbacks
        // must not run before onCreate.
        this.clipList = new ArrayList<ClipItem>();
        this.queryHelper = new ClipQueryHandler(context.getContentResolver());
        this.adapter = new FullScreenLocalClipAdapter(context, this.clipList);
        this.adapter.setListener(this);
    }

    private void bindViews(View v) {
        listView = (ListView) v.findViewById(R.id.full_screen_listview);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);

        loadingView = v.findViewById(R.id.full_screen_loading);
        noDataView = v.findViewById(R.id.full_screen_nodata);
        AutoLayoutResolver.applyScaled(noDataView);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_local_clip_full_screen, viewgroup, false);
        bindViews(v);
        return v;
    }

    @Override
    protected void initData() {
        // The loading state stays until updateList receives the query result. Token 0 asks only
        // for rows of type "local", with pinned rows first (larger stickTime) and then newest
        // first.
        showState(12);
        String selectionArgs[] = new String[]{"local"};
        this.queryHelper.startQuery(0, this,
                ClipBoardProvider.CONTENT_URI, null,
                "type = ? ", selectionArgs,
                "stickTime desc,time desc");
    }

    /**
     * Passing null fails at addAll. For an empty result the content state is not set, and
     * refreshEmptyState switches to the no-data view instead.
     */
    public void updateList(List<ClipItem> clips) {
        this.clipList.clear();
        this.clipList.addAll(clips);
        if (this.clipList != null && !this.clipList.isEmpty()) {
            showState(11);
            this.adapter.refreshData(this.clipList);
        }
        refreshEmptyState();
    }

    /**
     * Exactly one of list, no-data view and spinner is visible afterwards: 11 shows the list, 10
     * the no-data view, 12 the spinner; any other value changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            // content
            case 11: {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            }
            // no data
            case 10: {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            }
            // loading
            case 12: {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public boolean hasNoData() {
        // Reports false before onCreate has created the adapter.
        return adapter == null ? false : adapter.isEmpty();
    }

    // show action dialog
    private void showActionDialog(ClipItem item) {
        dismissActionDialog();
        actionDialog = new ClipDetailDialog(context, item);
        this.currentItem = item;
        this.actionDialog.setListener(this);
        this.actionDialog.show();
    }

    @Override
    public void onStick(ClipItem clip) {
        dismissActionDialog();
        showProgress(this.context.getString(R.string.sticking_text));
        this.selectedItem = clip;
        if (clip.stuck) {
            String selectionArgs[] = new String[]{String.valueOf(clip.id)};
            ContentValues values = ClipQueryHandler.buildContentValues(
                    clip.content,
                    clip.serverId,
                    clip.time,
                    clip.uploaded,
                    clip.type,
                    0L);
            this.queryHelper.startUpdate(1, this,
                    ClipBoardProvider.CONTENT_URI, values,
                    "id = ?",
                    selectionArgs);
        } else {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 76);
            String selectionArgs[] = new String[]{String.valueOf(clip.id)};
            ContentValues values = ClipQueryHandler.buildContentValues(
                    clip.content,
                    clip.serverId,
                    clip.time,
                    clip.uploaded,
                    clip.type,
                    TimeLogger.currentTimestamp());
            this.queryHelper.startUpdate(0, this,
                    ClipBoardProvider.CONTENT_URI, values,
                    "id = ?",
                    selectionArgs);
        }
    }


    public void onStickDone() {
        hideProgress();
        // A null selectedItem means no operation is pending, so nothing is changed in the adapter.
        if (this.selectedItem == null) return;
        this.adapter.stickData(this.selectedItem);
        ToastUtil.showToast(context, R.string.stick_toast_text, Toast.LENGTH_LONG);
        this.selectedItem = null;
    }

    public void onUnstickDone() {
        hideProgress();
        if (this.selectedItem == null) return;
        this.adapter.removeStickData(this.selectedItem);
        ToastUtil.showToast(context, R.string.cancel_stick_toast_text, Toast.LENGTH_LONG);
        this.selectedItem = null;
    }

    @Override
    public void onDelete(ClipItem clip) {
        dismissActionDialog();
        selectedItem = clip;
        showProgress(this.context.getString(R.string.deleting_text));
        // An item with id -1 has no provider row to delete, so it is removed from the list at
        // once.
        if (clip.id == -1) {
            onDeleteDone();
            return;
        }
        String selectionArgs[] = new String[]{String.valueOf(clip.id)};
        this.queryHelper.startDelete(0, this,
                ClipBoardProvider.CONTENT_URI,
                "id = ? ",
                selectionArgs);
    }

    public void onDeleteDone() {
        hideProgress();
        if (this.selectedItem == null) return;
        this.adapter.removeData(this.selectedItem);
        refreshEmptyState();
        this.selectedItem = null;
    }

    /**
     * Without an attached host nothing changes. The no-data view is shown when the adapter is
     * empty, but a non-empty adapter does not switch back to the list; updateList does that.
     * Selection is only toggled when the host style is 0.
     */
    private void refreshEmptyState() {
        if (this.host == null) return;
        boolean isStandalone = this.host.getStyle() == 0;
        boolean isEmpty = adapter.isEmpty();
        if (isEmpty) {
            showState(10);
            if (isStandalone) {
                this.host.setSelectEnabled(false);
            }
        } else {
            if (isStandalone) {
                this.host.setSelectEnabled(true);
            }
        }
    }

    @Override
    public void onUpload(ClipItem clip) {
        if (clip == null) return;
        uploadItem(clip, false);
    }

    /**
     * Stops early without network, without a logged-in user (null or empty Sgid) or when the
     * content fails hasInvalidXmlChar. Otherwise it shows progress, sends broadcast 72 for an
     * already uploaded clip or 70 for a new one, and queries the row by id under token 5;
     * fastUpload, used by the mark button, leaves the action dialog open.
     */
    private void uploadItem(ClipItem clip, boolean fastUpload) {
        if (!DictConfigClient.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.network_error_toast_text, Toast.LENGTH_LONG);
            return;
        }
        User userInfo = UserManager.getInstance().getCurrentUser();
        String currentUser = userInfo == null ? "" : userInfo.getSgid();
        // not login
        if (currentUser == null || "".equals(currentUser)) {
            showLoginPrompt();
        } else if (clip != null) {
            if (!fastUpload)
                dismissActionDialog();
            String content = clip.content;
            if (hasInvalidXmlChar(content) == true) {
                ToastUtil.showToast(context, R.string.upload_emoji_content, Toast.LENGTH_LONG);
                return;
            }
            showProgress(this.context.getString(R.string.uploading_text));
            if (clip.uploaded)
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 72);
            else
                SettingProcessBroadcastReceiver.sendSettingBroadcast(context, 70);

            String selectionArgs[] = new String[]{String.valueOf(clip.id)};
            this.queryHelper.startQuery(5, this,
                    ClipBoardProvider.CONTENT_URI, null,
                    "id = ?", selectionArgs, null);
        }
    }

    /**
     * True when content holds a character the clip sync cannot carry: controls other than tab,
     * line feed and carriage return, U+FFFE, U+FFFF, and surrogates, which emoji are made of.
     */
    public static boolean hasInvalidXmlChar(String content) {
        if (content == null) {
            return false;
        }
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // Any char outside these ranges makes the whole text rejected; for example a single
            // surrogate char such as 0xD83D falls in the 0xD800–0xDFFF gap and returns true, while
            // 'a' (0x61) passes.
            boolean valid = c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD);
            if (!valid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps one clip in a list and runs it on the task executor; the result arrives as a message
     * on uiHandler.
     */
    public void startSync(ClipItem clip) {
        List<ClipItem> uploadItems = new ArrayList<ClipItem>();
        uploadItems.add(clip);
        // sync clip
        ClipSyncTask clipSyncTask = new ClipSyncTask(context, uiHandler, uploadItems, 0);
        TaskExecutor.submit(clipSyncTask);
    }

    private void showProgress(String msg) {
        // While the dialog is already showing, the new message is ignored. The dialog is created
        // once and reused for every later operation.
        if (this.progressDialog != null && this.progressDialog.isShowing()) return;
        if (this.progressDialog == null) {
            this.progressDialog = WaitingDialog.createDialog(this.context);
            this.progressDialog.hideButtonBar(true);
        }
        this.progressDialog.setMessage(msg);
        this.progressDialog.show();
    }

    private void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }

    /**
     * Closes the action dialog and asks the host to switch to style 1; with no host only the
     * dialog closes.
     */
    private void showLoginPrompt() {
        dismissActionDialog();

        if (this.host == null) return;
        this.host.setStyle(1);
    }

    private void dismissActionDialog() {
        if (this.actionDialog != null && this.actionDialog.isShowing())
            this.actionDialog.dismiss();
    }

    @Override
    public void onMarkClick(ClipItem item) {
        if (item == null) return;
        uploadItem(item, true);
        // currentItem is set after the upload has only been started, and uiHandler reads it when
        // the sync result arrives, so it must still name this item then.
        this.currentItem = item;
    }

    @Override
    public void onContentClick(ClipItem clip) {
        if (clip == null) return;
        // Items with id -1 have no stored row to look up, so the tap does nothing.
        if (clip.id == -1) {
            return;
        }
        String selectionArgs[] = new String[]{String.valueOf(clip.id)};
        // Looks up the row by id under token 4.
        this.queryHelper.startQuery(4, this,
                ClipBoardProvider.CONTENT_URI, null,
                "id = ?", selectionArgs, null);
    }

    public void editItem(ClipItem clip) {
        // showActionDialog also makes clip the currentItem used by later upload results.
        showActionDialog(clip);
    }
}
