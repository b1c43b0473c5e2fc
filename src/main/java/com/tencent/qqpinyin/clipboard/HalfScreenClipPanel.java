/*
 * Builds and drives a half-screen panel that lists cloud clipboard entries in a staggered grid
 * inside an input-method view. start checks the clip setting, creates the content query handler,
 * then either shows a sign-in view when the user has no sgid or runs a background ClipSyncTask
 * whose result arrives on a Handler and leads to a local query of rows of type cloud. Tapping an
 * item queries that row by id with token 1; long-pressing selects it and opens a floating action
 * panel whose delete callback queries the row with token 9. The loading flag keeps at most one
 * sync or upload task in flight and is cleared by showClips, by the failure branches, and by
 * results that arrive while paused.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter.CommonViewHolder;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HalfScreenClipPanel implements View.OnClickListener, View.OnLongClickListener,
        CloudClipHalfScreenView.ActionListener {
    /**
     * Assigned only in startCloudSync, which runs only for a signed-in user with network; results
     * of both sync and upload tasks are posted to it.
     */
    private Handler handler;
    /**
     * Created in start only when the clip setting is on; the list, item-click and delete queries
     * all go through it, so start must run first.
     */
    private ClipQueryHandler queryHandler;
    private View retryView;
    /**
     * Clip chosen by the most recent long press; onDeleteClicked acts on it and nothing here
     * clears it.
     */
    private ClipItem selectedItem;
    /**
     * Grid cell shown as selected for that clip; hideLoading and resetActions unselect it.
     */
    private View selectedView;
    private RelativeLayout container;
    private LayoutInflater inflater;
    private CloudClipHalfScreenView floatingPanel;
    private ClipLoginView dataPanel;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<ClipItem> adapter;
    private View noDataView;
    private TextView noDataText;
    private TextView loadingText;
    private TextView cloudLoadingText;
    private View loadingView;
    private View actionPanelView;
    private int textColor;
    /**
     * True while a ClipSyncTask is outstanding; startCloudSync and uploadClip submit only when it
     * is false.
     */
    private boolean loading;
    private SkinComponents host;
    private Context context;
    private View rootView;
    private View loadingLayout;
    private ImageView loadingImage;
    private boolean paused = false;

    /**
     * Views are inflated with the application context, while initViews reads orientation from the
     * host's context; nothing loads until start is called.
     */
    public HalfScreenClipPanel(SkinComponents skinComponents) {
        context = QQPYInputMethodApplication.getApplictionContext();
        this.host = skinComponents;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.half_screen_cloud_clip_layout, null);
        initViews();
    }

    /**
     * When the clip setting is off nothing is queried, queryHandler stays null and the views keep
     * their inflated visibility.
     */
    public void start() {
        if (SettingsManager.getInstance().isClipOpen()) {
            queryHandler = new ClipQueryHandler(context.getContentResolver());
            loadClips();
        }
    }

    /**
     * A missing user and a null or empty sgid both end at the sign-in view. Otherwise the list
     * state is shown first; with network the sync switches it to the loading view, and without
     * network a toast is shown and the stored cloud rows are queried directly.
     */
    private void loadClips() {
        User currentUser = UserManager.getInstance().getCurrentUser();
        String str = "";
        String sgid = currentUser == null ? str : currentUser.getSgid();
        if (sgid == null || "".equals(sgid)) {
            showState(12);
            loading = false;
            return;
        }
        showState(11);
        if (DictConfigClient.isNetworkAvailable(context)) {
            startCloudSync();
        } else {
            ToastUtil.showToast(context, R.string.network_error_local_toast_text, 0);
            queryCloudClips();
        }
    }

    /**
     * Does nothing if floatingPanel is null; the action panel becomes INVISIBLE here, whereas
     * resetActions makes it GONE.
     */
    public void dismissFloatingPanel() {
        CloudClipHalfScreenView cloudClipHalfScreenView = floatingPanel;
        if (cloudClipHalfScreenView == null) {
            return;
        }
        cloudClipHalfScreenView.setActionPending(false);
        actionPanelView.setVisibility(View.INVISIBLE);
    }

    /**
     * A new Handler replaces the old one on each call; tasks already running keep posting to the
     * one they were given, which reads the same fields. The loading view is shown even when a task
     * is outstanding, but a second type-10 task is submitted only if none is.
     */
    private void startCloudSync() {
        createHandler();
        if (handler != null) {
            showState(13);
            if (!loading) {
                loading = true;
                TaskExecutor.submit(new ClipSyncTask(context, handler, null, 10));
            }
        }
    }

    // 10: empty, 11: clip list, 12: sign-in view, 13: loading
    private void showState(int i) {
        // Each known state makes exactly one of the four views visible; any other value leaves all
        // visibilities untouched.
        switch (i) {
            case 10:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                return;
            case 11:
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                return;
            case 12:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                return;
            case 13:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * message.obj carries the task type as text (10 for sync, 1 for upload) and message.what the
     * outcome; other obj values are ignored.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // While paused, results are dropped and only loading is cleared here.
                if (paused) {
                    loading = false;
                    return;
                }
                int parseInt = Integer.parseInt(String.valueOf(message.obj));
                if (parseInt != 1) {
                    if (parseInt != 10) {
                        return;
                    }
                    // For a sync, what 0 or 2 reloads the list; 15 shows the expired toast and the
                    // sign-in view; any other code reports a network error but still shows the
                    // locally stored rows.
                    if (message.what == 0 || message.what == 2) {
                        queryCloudClips();
                    } else if (message.what == 15) {
                        ToastUtil.showToast(context, R.string.overdue_toast_text, 0);
                        showState(12);
                        loading = false;
                    } else {
                        ToastUtil.showToast(context, R.string.network_error_local_toast_text, 0);
                        queryCloudClips();
                    }
                } else {
                    // For an upload the overlay is hidden in every outcome; what 0 reloads the
                    // list, 15 moves to sign-in, and other codes only toast and release the
                    // loading flag.
                    hideLoading();
                    if (message.what == 0) {
                        queryCloudClips();
                        ToastUtil.showToast(context, R.string.succ_delete_toast_text, 0);
                    } else if (message.what == 15) {
                        ToastUtil.showToast(context, R.string.overdue_toast_text, 0);
                        showState(12);
                        loading = false;
                    } else {
                        ToastUtil.showToast(context, R.string.error_delete_toast_text, 0);
                        loading = false;
                    }
                }
            }
        };
    }

    /**
     * While true the Handler drops task results; running tasks and queries are not cancelled.
     */
    public void setPaused(boolean z) {
        this.paused = z;
    }

    /**
     * Token 0 with this as cookie; rows come back with stuck entries first by stickTime, then
     * newest first by time, so index 0 is the top entry.
     */
    private void queryCloudClips() {
        String[] strArr = {"cloud"};
        queryHandler.startQuery(0, this, ClipBoardProvider.CONTENT_URI, null, "type = ? ", strArr, "stickTime desc,time desc");
    }

    /**
     * loading is cleared even for an empty list, so a later sync can be submitted.
     */
    public void showClips(List<ClipItem> list) {
        loading = false;
        if (CollectionUtils.isEmpty(list)) {
            showState(10);
            return;
        }
        showState(11);

        adapter.setData(list);

        // Posted so the scroll is queued behind the adapter update; it brings the first row in
        // query order into view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    private void initViews() {
        container = (RelativeLayout) rootView.findViewById(R.id.half_screen_cloud_clip_layout);
        noDataView = rootView.findViewById(R.id.half_screen_cloud_clip_nodata);
        loadingView = rootView.findViewById(R.id.half_screen_cloud_clip_loading);
        noDataText = (TextView) rootView.findViewById(R.id.text_clip_nodata);
        floatingPanel = new CloudClipHalfScreenView(host, context);
        floatingPanel.setActionListener(this);
        // -1 is MATCH_PARENT for both sides, so the action panel and, below, the sign-in view each
        // cover the whole container; both start GONE.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        actionPanelView = floatingPanel.getRootView();
        actionPanelView.setVisibility(View.GONE);
        container.addView(actionPanelView, layoutParams);
        dataPanel = new ClipLoginView(context, host);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
        retryView = dataPanel.getRootView();
        retryView.setVisibility(View.GONE);
        container.addView(retryView, layoutParams2);
        loadingLayout = rootView.findViewById(R.id.clip_loading_layout);
        // The empty listener makes the loading overlay consume taps, so cells underneath cannot be
        // clicked while a delete runs.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        loadingImage = (ImageView) rootView.findViewById(R.id.progress_dialog_waiting_image);
        // The spinner animation is started once here; showDeletingMessage and hideLoading only
        // toggle loadingLayout's visibility.
        loadingImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_dialog_waiting));
        loadingText = (TextView) rootView.findViewById(R.id.progress_dialog_text_msg);
        cloudLoadingText = (TextView) rootView.findViewById(R.id.tv_clip_cloud_board_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mlv_clip_layout);
        Configuration configuration = host.getContext().getResources().getConfiguration();

        // Portrait and floating keyboard use two columns, otherwise three
        int spaceCount = 0;
        // Portrait gives 2 columns; landscape gives 2 with the floating keyboard and 3 otherwise.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spaceCount = 2;
        } else {
            if (FloatingKeyboardController.isFloatingEnabled()) {
                spaceCount = 2;
            } else {
                spaceCount = 3;
            }
        }

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spaceCount, StaggeredGridLayoutManager.VERTICAL));

        // Stored once and applied to every cell on bind.
        textColor = NightModeFilter.tintColor(0xFF3C4048);

        adapter = new BaseRecyclerAdapter<ClipItem>() {
            @Override
            public void convert(CommonViewHolder holder, ClipItem item, int position) {
                TextView tv_content = (TextView) holder.findView(R.id.tv_content);
                tv_content.setTextColor(textColor);
                tv_content.setText(item.content);

                // The ClipItem is stored as a tag under this view's own id; onClick and
                // onLongClick read it back under the same key. A new background is built on each
                // bind, so a rebound cell picks up the current skin and night-mode colors.
                View vBg = holder.findView(R.id.fl_yan_photo_bg);
                DeprecatedViewHelper.setBackground(vBg, createItemBackground(context));
                vBg.setTag(R.id.fl_yan_photo_bg, item);
                vBg.setOnClickListener(HalfScreenClipPanel.this);
                vBg.setOnLongClickListener(HalfScreenClipPanel.this);

                //置顶
                holder.findView(R.id.v_stick).setVisibility(item.stuck ? View.VISIBLE : View.GONE);
            }

            // Adds nothing to the base class; every item uses the single layout from getLayoutId.
            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.panel_local_clipboard_item_view;
            }
        };
        recyclerView.setAdapter(adapter);
        applyTheme();

    }

    /**
     * Corner radius is 4 scaled by ScreenScaler.getMinScale, e.g. 4 × 1.5 = 6. The default skin
     * gets an opaque white cell with a gray overlay composited on white for the selected look;
     * other skins get a translucent white with a slight dark overlay. Both states share one
     * stroke, the gray passed through multiplyAlpha with 0.5.
     */
    private StateListDrawable createItemBackground(Context context) {
        float px = 4.0f * ScreenScaler.getMinScale();

        int mSelectedBgColor;
        int mNormalBgColor;
        if (BoardSwitches.isDefaultSkinActive()) {
            mNormalBgColor = NightModeFilter.tintColor(Color.WHITE);
            mSelectedBgColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(Color.WHITE, 0x7FCCD0D7));
        } else {
            mNormalBgColor = NightModeFilter.tintColor(0x99FFFFFF);
            mSelectedBgColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(0x99FFFFFF, 0x1A000000));
        }

        int strokeColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFF969CA6, 0.5f));

        return DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRectWithStroke(mNormalBgColor, px, strokeColor, 1),
                DrawableFactory.createRoundedRectWithStroke(mSelectedBgColor, px, strokeColor, 1));
    }


    private void applyTheme() {
        applyThemeColors();
    }

    /**
     * Tints the loading overlay's background and spinner with the night-mode color filter.
     */
    private void applyThemeColors() {

        View viewClip = loadingLayout.findViewById(R.id.clip_loading);
        viewClip.getBackground().setColorFilter(NightModeFilter.getColorFilter());
        ImageView clip_iv = (ImageView) loadingLayout.findViewById(R.id.progress_dialog_waiting_image);
        clip_iv.setColorFilter(NightModeFilter.getColorFilter());
    }

    /**
     * noDataText is looked up in initViews and used without a check; the two loading texts are
     * null-checked.
     */
    public void setTextColor(int i) {
        noDataText.setTextColor(i);
        TextView textView = loadingText;
        if (textView != null) {
            textView.setTextColor(i);
        }
        TextView textView3 = cloudLoadingText;
        if (textView3 != null) {
            textView3.setTextColor(i);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void insertText(String _clip) {
        ExpressionInputController.commitText(host, _clip);
    }

    /**
     * Closes the actions and shows the blocking overlay with the given text; hideLoading removes
     * it when an upload result arrives.
     */
    private void showDeletingMessage(String str) {
        actionPanelView.setVisibility(View.GONE);
        floatingPanel.setActionPending(false);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(str);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        View view = selectedView;
        if (view != null) {
            view.setSelected(false);
        }
    }

    /**
     * Each reference is null-checked, so this can be called from any callback to close the actions
     * and clear the highlight.
     */
    private void resetActions() {
        View view = actionPanelView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        View view2 = selectedView;
        if (view2 != null) {
            view2.setSelected(false);
        }
        CloudClipHalfScreenView cloudClipHalfScreenView = floatingPanel;
        if (cloudClipHalfScreenView != null) {
            cloudClipHalfScreenView.setActionPending(false);
        }
    }

    /**
     * Network is checked first. With a selected clip, the overlay is shown and the row is queried
     * by id with token 9 and this as cookie; what happens next depends on the query handler's
     * result callback. Without network or without a selection the actions are just closed.
     */
    @Override
    public void onDeleteClicked() {
        if (DictConfigClient.isNetworkAvailable(context)) {
            if (selectedItem != null) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b236");
                showDeletingMessage(context.getString(R.string.deleting_text));
                String[] strArr = {String.valueOf(selectedItem.id)};
                queryHandler.startQuery(9, this, ClipBoardProvider.CONTENT_URI, null, "id = ?", strArr, null);
                return;
            }
            resetActions();
            return;
        }
        resetActions();
        ToastUtil.showToast(context, R.string.network_error_toast_text, 0);
    }

    /**
     * Wraps one clip in a list for a type-1 ClipSyncTask whose result comes back through handler
     * with obj 1; while another task is outstanding the request is dropped, not queued.
     */
    public void uploadClip(ClipItem clipItem) {
        List<ClipItem> arrayList = new ArrayList<>();
        arrayList.add(clipItem);
        if (!loading) {
            loading = true;
            TaskExecutor.submit(new ClipSyncTask(context, handler, arrayList, 1));
        }
    }

    /**
     * Closes the action panel and clears the selection highlight.
     */
    @Override
    public void onItemClicked() {
        resetActions();
    }

    /**
     * Returns true even without a ClipItem tag, consuming the long press so onClick does not also
     * fire for the same touch.
     */
    @Override
    public boolean onLongClick(View view) {
        Object tag = view.getTag(R.id.fl_yan_photo_bg);
        if (!(tag == null || !(tag instanceof ClipItem))) {
            selectedItem = (ClipItem) tag;
            selectedView = view;
            View view2 = actionPanelView;
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
            }
            floatingPanel.setClipEntry(selectedItem);
            selectedView.setSelected(true);
        }
        return true;
    }

    /**
     * Logs the tap, then queries the tapped row by id with token 1 and this as cookie; the query
     * handler deals with the result.
     */
    @Override
    public void onClick(View view) {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b243");
        Object tag = view.getTag(R.id.fl_yan_photo_bg);
        if (!(tag == null || !(tag instanceof ClipItem))) {
            ClipItem clipItem = (ClipItem) tag;
            String[] strArr = {String.valueOf(clipItem.id)};
            queryHandler.startQuery(1, this, ClipBoardProvider.CONTENT_URI, null, "id = ?", strArr, null);
        }
    }
}
