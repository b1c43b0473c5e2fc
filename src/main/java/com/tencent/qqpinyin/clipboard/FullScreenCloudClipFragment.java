/*
 * Shows the signed-in user's cloud clipboard entries in a pull-to-refresh list and switches the
 * screen between five states: no data, data, network error, logged out and loading. A sync, delete
 * or update runs as a ClipSyncTask on TaskExecutor and reports back through messageHandler.
 * Provider lookups go through ClipQueryHandler, tagged with tokens 0, 2, 3 and 4 and with this
 * fragment as cookie. The host activity must implement ClipPanelStyle; when its style is 1, the
 * fragment turns its selection on or off as the list fills or empties. Login is delegated to
 * AccountApi, which calls back into handleLoginSuccess or handleLoginError.
 */
package com.tencent.qqpinyin.clipboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseLazyFrament;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FullScreenCloudClipFragment extends BaseLazyFrament implements LoginListener, com.tencent.qqpinyin.clipboard.RefreshListView.OnRefreshListener, ClipEditDialog.EditCallback {
    private FullScreenCloudClipAdapter adapter;//适配器
    private ClipQueryHandler queryHandler;//异步查询
    private RefreshListView listView;

    private View logoutView;
    private Button loginButton;
    private View noDataView;
    private View loadingView;
    private View errorView;

    /**
     * Replaced with a fresh list in initFields, which runs in onCreate before bindViews hands it
     * to the adapter; setItems only clears and refills this list, so the reference stays the same.
     */
    private List<ClipItem> items = new ArrayList<ClipItem>();
    private WaitingDialog loginDialog = null;
    private WaitingDialog progressDialog = null;
    private ClipEditDialog actionDialog;
    private FragmentActivity activity;

    /**
     * Taken from the action dialog in onDeleteConfirmed and removed from the adapter when a type 1
     * result reports success in messageHandler.
     */
    private ClipItem pendingItem;//待处理剪贴板条目
    private ClipPanelStyle hostCallback;

    private boolean hasPendingPage = false;

    /**
     * The stored pageId is read by initData: any value other than -1 makes it load from the
     * provider instead of starting a network sync.
     */
    public void setPendingPage(boolean hasPendingPage, int pageId) {
        this.hasPendingPage = hasPendingPage;
        this.pageId = pageId;
    }

    /**
     * Safe to call before the views exist, because listView stays null until bindViews runs.
     */
    public void stopRefresh() {
        if (listView != null) {
            listView.finishRefresh();
        }
    }

    /**
     * Called from initViews after onCreate, so activity and queryHandler are already set when the
     * adapter and listeners are built here.
     */
    private void bindViews(View view) {
        adapter = new FullScreenCloudClipAdapter(activity, items);
        listView = (RefreshListView) view.findViewById(R.id.full_screen_listview);
        listView.setFadingEdgeLength(0);//去除上下滑动时的边框
        listView.setonRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter positions, so position 0 is ignored and
                // position 3, for example, reads adapter item 2.
                if (position > 0) {
                    ClipItem item = (ClipItem) adapter.getItem(position - 1);
                    // An entry with id -1 has no provider row to look up, so the click does
                    // nothing.
                    if (item.id == -1)
                        return;
                    String where = "id = ?";
                    String[] selectionArgs = {String.valueOf(item.id)};
                    // Token 4 marks this lookup's result for ClipQueryHandler, apart from token 0
                    // (cloud list), 2 (page record) and 3 (delete lookup).
                    queryHandler.startQuery(4, FullScreenCloudClipFragment.this, ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, null);
                }
            }
        });

        //点击刷新
        errorView = view.findViewById(R.id.full_screen_network_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        logoutView = view.findViewById(R.id.full_screen_loginout);
        loginButton = (Button) view.findViewById(R.id.full_screen_clip_loginbtn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        noDataView = view.findViewById(R.id.full_screen_nodata);
        View noLoginImage = view.findViewById(R.id.iv_cloud_clip_no_login);
        AutoLayoutResolver.applyScaled(noDataView);
        AutoLayoutResolver.applyScaled(noLoginImage);

        loadingView = view.findViewById(R.id.full_screen_loading);
    }

    /**
     * Each case shows exactly one of the five views and hides the other four; any value other than
     * 10 to 14 leaves visibility unchanged.
     */
    private void showState(int state) {
        switch (state) {
            case 10://无数据
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                logoutView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case 11://有数据
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                logoutView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 12://网络异常
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                logoutView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case 13://登出
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                logoutView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 14://加载中
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                logoutView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * With no network this does nothing and the error view stays up; a sync starts only when the
     * current user has a non-null, non-empty sgid, otherwise the logged-out view is shown.
     */
    private void retryLoad() {
        if (DictConfigClient.isNetworkAvailable(activity)) {
            String sgid = "";
            User usr = UserManager.getInstance().getCurrentUser();

            if (usr == null) {
                sgid = "";
            } else {
                sgid = usr.getSgid();
            }
            if (sgid != null && !"".equals(sgid)) {
                startSyncTask();
            } else {
                showState(13);
            }
        }
    }

    /**
     * Returns false before bindViews has created the adapter, so callers never see "empty" for a
     * fragment whose views are not built.
     */
    public boolean isListEmpty() {
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEmpty();
        }
    }

    /**
     * When true, messageHandler still ends a pull refresh but ignores every other outcome of a
     * type 10 sync.
     */
    private boolean refreshSuppressed = false;

    public void setRefreshSuppressed(boolean suppressed) {
        this.refreshSuppressed = suppressed;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_cloud_clip_full_screen, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Set true only by onRefresh and reset by startSyncTask, so a sync result calls finishRefresh
     * only for a pull the user started.
     */
    private boolean pullRefreshing = false;

    /**
     * This follows the same sgid check as retryLoad, but also handles a missing network by showing
     * state 12, and turns selection off on a style 1 host in both failure branches.
     */
    @Override
    protected void initData() {
        if (pageId != -1) {
            // Both queries start together: token 0 loads the whole cloud list and token 2 loads
            // the single record named by pageId.
            queryCloudClips();//查询云剪贴板
            queryClipById(pageId);
        } else {
            if (DictConfigClient.isNetworkAvailable(activity)) {
                String sgid = "";
                User usr = UserManager.getInstance().getCurrentUser();

                if (usr == null) {
                    sgid = "";
                } else {
                    sgid = usr.getSgid();
                }
                if (sgid != null && !"".equals(sgid)) {
                    startSyncTask();
                } else {
                    showState(13);
                    if (hostCallback.getStyle() == 1)
                        hostCallback.setSelectEnabled(false);
                }
            } else {
                showState(12);
                if (hostCallback.getStyle() == 1)
                    hostCallback.setSelectEnabled(false);
            }
        }
    }

    /**
     * Session expiry reports the logged-out view; dismissDialog is true for delete and update
     * results, where an action dialog may still be open, and false for sync.
     */
    private void handleOverdue(boolean dismissDialog) {
        ToastUtil.showToast(activity, R.string.overdue_toast_text,
                Toast.LENGTH_SHORT);
        if (dismissDialog) {
            dismissActionDialog();
        }
        showState(13);
    }

    private void startSyncTask() {
        // Cleared here so that a sync started by login or retry does not call finishRefresh on the
        // list.
        pullRefreshing = false;
        // Null items with type 10 is the full sync; the 10 matches case 10 in messageHandler.
        TaskExecutor.submit(new ClipSyncTask(activity,
                messageHandler, null,
                10));
        showState(14);
    }

    private void queryCloudClips() {
        //查询云剪贴板
        String where = "type = ? ";
        String[] selectionArgs = {"cloud"};
        // Stickier entries come first: rows are ordered by stickTime descending, with ties ordered
        // by time descending.
        queryHandler.startQuery(0, FullScreenCloudClipFragment.this, ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, "stickTime desc,time desc");//按时间排序
    }

    /**
     * The caller's entries are copied into the fragment's own list, which the adapter was also
     * built with.
     */
    public void setItems(List<ClipItem> items) {
        this.items.clear();
        this.items.addAll(items);

        // An empty list skips showing state 11 and leaves the adapter untouched; updateEmptyState
        // then judges emptiness by the adapter's current contents.
        if (this.items != null && !this.items.isEmpty()) {
            showState(11);
            adapter.refreshData(this.items);
        }
        updateEmptyState();
    }

    /**
     * Without a network only a centred toast is shown; otherwise a waiting dialog is opened and
     * login is started with this fragment as the listener.
     */
    public void onLoginClick() {//云剪贴板验证登陆情况
        if (!DictConfigClient.isNetworkAvailable(activity)) {
            Toast toast = ToastUtil.makeText(activity, activity.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        loginDialog = WaitingDialog.createDialog(activity);
        loginDialog.setMessage(activity.getString(R.string.sync_login_wait_msg));
        // The button bar is hidden right after, so this no-op cancel handler is never reached by a
        // tap.
        loginDialog.setCancelButton(activity.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            }
        });
        loginDialog.hideButtonBar(true);
        // Showing a dialog on a finishing activity is skipped; the login request still goes out.
        if (!activity.isFinishing()) {
            loginDialog.show();
        }
        AccountApi.Holder.getInstance(activity).login(this);
    }

    /**
     * Any earlier dialog is dismissed first, so at most one action dialog is showing, and its
     * confirm callbacks come back to onDeleteConfirmed or onUpdateConfirmed.
     */
    private void showActionDialog(ClipItem item) {
        dismissActionDialog();
        actionDialog = new ClipEditDialog(activity, item);
        actionDialog.setCallback(FullScreenCloudClipFragment.this);
        actionDialog.show();
    }

    /**
     * -1 means no specific record is requested; messageHandler sets it back to -1 after a
     * successful update.
     */
    private int pageId = -1;

    private void queryClipById(int pageId) {
        //pageId其实就是剪贴版的recordId
        if (pageId == -1)
            return;
        String where = "id = ?";
        String[] selectionArgs = {String.valueOf(pageId)};
        queryHandler.startQuery(2, FullScreenCloudClipFragment.this, ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, null);
    }

    public void onItemLongPress(ClipItem item) {//弹出弹框
        if (item != null) {
            showActionDialog(item);
        }
    }

    /**
     * startEditing must follow showActionDialog, because that call replaces actionDialog with the
     * dialog for this item.
     */
    public void onItemEdit(ClipItem item) {
        if (item != null) {
            showActionDialog(item);
            actionDialog.startEditing();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ClipPanelStyle.
        hostCallback = (ClipPanelStyle) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
    }

    private void initFields() {
        activity = getActivity();
        queryHandler = new ClipQueryHandler(activity.getContentResolver());
        items = new ArrayList<ClipItem>();
    }


    @Override
    public void handleLoginSuccess() {
        // The dialog is only cancelled while it is still showing and the activity is alive.
        if (loginDialog != null && loginDialog.isShowing() && !activity.isFinishing()) {
            loginDialog.cancel();
        }
        // State 11 is replaced almost at once, because startSyncTask switches to the loading view.
        showState(11);
        startSyncTask();
        //登陆后 重新addHandler
        UserManager.getInstance().addHandler(null);
    }

    @Override
    public void handleLoginError(int errorCode, String msg) {
        if (loginDialog != null && loginDialog.isShowing() && !activity.isFinishing()) {
            loginDialog.cancel();
        }
        // Error code -1 closes the dialog without a toast; any other code shows the message
        // centred.
        if (errorCode != -1) {
            Toast toast = ToastUtil.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Only the empty case changes the visible state (to 10); a non-empty adapter keeps whatever
     * state is shown. The select toggle is touched only when the host style is 1.
     */
    private void updateEmptyState() {
        if (hostCallback == null)
            return;//防御空指针异常
        boolean ifPortrait = false;
        if (hostCallback.getStyle() == 1) {
            ifPortrait = true;
        } else {
            ifPortrait = false;
        }
        if (adapter.isEmpty()) {
            showState(10);
            if (ifPortrait) {
                hostCallback.setSelectEnabled(false);
            }
        } else {
            if (ifPortrait) {
                hostCallback.setSelectEnabled(true);
            }
        }
    }

    private void dismissActionDialog() {
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private ClipItem oldItem;
    private ClipItem newItem;
    /**
     * msg.obj must read as an integer naming the request type, which is 1, 2 or 10 as passed to
     * ClipSyncTask in requestDelete, onUpdateConfirmed and startSyncTask or onRefresh. msg.what
     * carries the outcome, where 0 is success and 15 is an expired session.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int wd = Integer.parseInt(String.valueOf(msg.obj));
            switch (wd) {
                case 1://删除中
                    dismissProgress();
                    //成功
                    if (msg.what == 0) {
                        // The adapter's remove falls back to matching by id when it does not hold
                        // the same object.
                        adapter.removeData(pendingItem);//移除改条目
                        updateEmptyState();
                        ToastUtil.showToast(activity, R.string.succ_delete_toast_text,
                                Toast.LENGTH_SHORT);
                    } else if (msg.what == 15) {
                        handleOverdue(true);
                    } else {
                        ToastUtil.showToast(activity, R.string.error_delete_toast_text,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                // A sync result is read as follows: 0 re-reads the cloud rows from the provider, 2
                // shows the no-data view, 15 handles expiry, and any other value shows the network
                // error view.
                case 10://同步中
                    if (pullRefreshing) {
                        listView.finishRefresh();
                    }
                    if (refreshSuppressed) {
                        break;
                    }
                    //同步成功
                    if (msg.what == 0) {
                        queryCloudClips();
                    } else if (msg.what == 2) {
                        showState(10);
                        boolean ifPortrait = (hostCallback.getStyle() == 1);
                        if (ifPortrait) {
                            hostCallback.setSelectEnabled(false);
                        }
                    } else if (msg.what == 15) {
                        if (hostCallback.getStyle() == 1) {
                            hostCallback.setSelectEnabled(false);
                        }
                        handleOverdue(false);
                    } else {
                        if (hostCallback.getStyle() == 1) {
                            hostCallback.setSelectEnabled(false);
                        }
                        showState(12);
                    }
                    break;
                case 2://更新中
                    dismissProgress();
                    if (msg.what == 0) {
                        // pageId is cleared before initData so that it takes the sync branch and
                        // refreshes every cloud entry instead of the single record again.
                        pageId = -1;//标示指定页号已经处理完成
                        initData();//重新查询所有云记录
                        ToastUtil.showToast(activity, R.string.succ_update_toast_text,
                                Toast.LENGTH_SHORT);
                        dismissActionDialog();
                    } else if (msg.what == 15) {
                        handleOverdue(true);
                    } else if (msg.what == 16) {
                        ToastUtil.showToast(activity, R.string.same_info_toast_text,
                                Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(activity, R.string.error_update_toast_text,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onDeleteConfirmed(ClipItem item) {
        // The dialog's item is kept for the later removal, while the id lookup below uses the
        // callback's item.
        pendingItem = actionDialog.getItem();
        dismissActionDialog();
        if (DictConfigClient.isNetworkAvailable(activity)) {
            //相关统计部分
            SettingProcessBroadcastReceiver.sendSettingBroadcast(activity, 75);
            // With id -1 the dialog is already closed and the statistics broadcast already sent,
            // but no lookup or progress dialog follows.
            if (item.id == -1)
                return;
            showProgress(activity.getString(R.string.deleting_text));//loading框弹出
            String where = "id = ?";
            String[] selectionArgs = {String.valueOf(item.id)};
            // Token 3 marks this row lookup as part of a delete; requestDelete submits the type 1
            // task whose result reaches case 1.
            queryHandler.startQuery(3, FullScreenCloudClipFragment.this, ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, null);
        } else {
            ToastUtil.showToast(activity, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The new local list shadows the field; the single item is sent as type 1.
     */
    public void requestDelete(ClipItem item) {
        //发送一条删除请求
        List<ClipItem> items = new ArrayList<ClipItem>();
        items.add(item);
        TaskExecutor.submit(new ClipSyncTask(activity,
                messageHandler,
                items,
                1));
    }

    /**
     * The dialog is created once and reused; while it is showing, a new message is ignored.
     */
    private void showProgress(String msg) {
        if (progressDialog == null || (!progressDialog.isShowing())) {
            if (progressDialog == null) {
                progressDialog = WaitingDialog.createDialog(activity);
                progressDialog.hideButtonBar(true);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    /**
     * The item passed to the callback is what gets uploaded, as a one-element list with type 2; a
     * result of 16 means the content was unchanged.
     */
    @Override
    public void onUpdateConfirmed(ClipItem item) {
        newItem = actionDialog.getItem();
        oldItem = actionDialog.getEditedItem();
        dismissActionDialog();
        if (DictConfigClient.isNetworkAvailable(activity)) {
            showProgress(activity.getString(R.string.updating_text));
            List<ClipItem> items = new ArrayList<ClipItem>();
            items.add(item);
            TaskExecutor.submit(new ClipSyncTask(activity,
                    messageHandler,
                    items,
                    2));
        } else {
            ToastUtil.showToast(activity, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Unlike startSyncTask, this leaves the list visible instead of showing the loading view.
     * Every failure path ends the pull animation at once.
     */
    @Override
    public void onRefresh() {//重新刷新
        // Set before the checks so that the sync result, handled in case 10, ends the pull
        // animation.
        pullRefreshing = true;
        if (DictConfigClient.isNetworkAvailable(activity)) {
            String sgid = "";
            User usr = UserManager.getInstance().getCurrentUser();

            if (usr == null) {
                sgid = "";
            } else {
                sgid = usr.getSgid();
            }
            if (sgid != null && !"".equals(sgid)) {
                TaskExecutor.submit(new ClipSyncTask(activity,
                        messageHandler, null,
                        10));
            } else {
                listView.finishRefresh();
                showState(13);
                if (hostCallback.getStyle() == 1)
                    hostCallback.setSelectEnabled(false);
            }
        } else {
            listView.finishRefresh();
            showState(12);
            if (hostCallback.getStyle() == 1)
                hostCallback.setSelectEnabled(false);
        }
    }
}
