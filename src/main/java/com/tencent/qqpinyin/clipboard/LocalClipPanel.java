/*
 * Builds and drives the half-screen panel that lists locally stored clips in a staggered grid and
 * lets the user upload, stick, delete or clear them. Rows of type "local" are read and changed
 * through a ClipQueryHandler against ClipBoardProvider, with this panel passed as the cookie and
 * an integer token telling the operations apart. A long press records the selected item and view
 * and shows the LocalClipDialog overlay, whose callbacks onUpload, onStick and onDelete act on
 * that selection. The public methods showItems, uploadItem, onActionDone, onStickDone and
 * onCancelStickDone finish the work by clearing the loading state and showing or reloading the
 * list. The shared busy flag keeps a reload or upload from starting while another is in flight,
 * and start must run before any query because it creates the handler.
 */
package com.tencent.qqpinyin.clipboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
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
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.TimeLogger;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel is the click and long-click listener for every grid cell and the listener of the popup
 * menu.
 */
public class LocalClipPanel
        implements View.OnClickListener, View.OnLongClickListener, LocalClipDialog.ClipDialogListener {
    /**
     * Its selectTab(1) is called when no login is found for an upload and when the upload result
     * code is 15.
     */
    private ClipBoardPanel callback;
    private BaseRecyclerAdapter<ClipItem> adapter;
    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout contentLayout;
    private View noDataView;
    private TextView noDataText;
    private LocalClipDialog popupMenu;

    /**
     * Set together with selectedItem by onLongClick. The finishing paths clear its selected state
     * so the cell stops looking highlighted.
     */
    private View selectedView;
    private ClipQueryHandler queryHandler;
    private RecyclerView recyclerView;
    private View loadingView;
    private View loadingLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private boolean isLoaded = false;
    /**
     * Night-mode tinted text colour, read by the adapter for each cell.
     */
    private int textColor;
    /**
     * Set true by reloadList and uploadItem. Cleared by showItems, hideLoading, uiHandler and the
     * no-network branch of onUpload.
     */
    private boolean busy;
    private View overlayView;
    private Context context;
    private SkinComponents host;
    private ClipItem selectedItem;
    private ImageView deleteIcon;
    /**
     * Holds the latest delete-all confirmation so dismissDialog can close it.
     */
    private Dialog dialog;

    /**
     * The application context is used for inflation and resources. host must already supply its
     * context and keyboard view, because initViews reads its orientation and showDeleteConfirm
     * reads the keyboard view's window token. The query handler is created later, in start.
     */
    public LocalClipPanel(SkinComponents host, ClipBoardPanel callback) {
        this.host = host;
        this.context = QQPYInputMethodApplication.getApplictionContext();
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.half_screen_local_clip_layout, null);
        initViews();
    }

    @Override
    public void onUpload() {
        // The popup closes first, so each exit path below leaves the overlay hidden.
        hidePopup();

        if (!DictConfigClient.isNetworkAvailable(context)) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            ToastUtil.showToast(context, R.string.network_error_toast_text, Toast.LENGTH_SHORT);
            busy = false;
            return;
        }

        User user = UserManager.getInstance().getCurrentUser();
        // A missing user counts as an empty sgid, so both cases send the user to tab 1 instead of
        // uploading.
        String sgid = user == null ? "" : user.getSgid();

        if (sgid == null || sgid.equals("")) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            callback.selectTab(1);
        } else {
            final ClipItem item = selectedItem;
            if (item != null) {

                String content = item.content;

                // Content that FullScreenLocalClipFragment.hasInvalidXmlChar flags is not uploaded. A long
                // toast is shown instead.
                if (FullScreenLocalClipFragment.hasInvalidXmlChar(content)) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    ToastUtil.showToast(context, R.string.upload_emoji_content, Toast.LENGTH_LONG);

                } else {
                    // Nothing is uploaded here: the row is looked up again by id with token 6.
                    // busy is not set at this point; uploadItem is what sets it.
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b226");
                    showLoading(context.getString(R.string.uploading_text));
                    String where = "id = ?";
                    String[] whereArgs = { item.id + "" };
                    queryHandler.startQuery(6, this,
                            ClipBoardProvider.CONTENT_URI, null, where, whereArgs, null);
                }

            }
        }
    }

    /**
     * Drops the call while another reload or upload holds busy. The single item is wrapped in a
     * list for ClipSyncTask, which is given uiHandler. busy stays true until uiHandler handles a
     * message or hideLoading runs.
     */
    public void uploadItem(ClipItem item) {
        if (busy) {
            return;
        }
        busy = true;
        List<ClipItem> list = new ArrayList<>();
        list.add(item);
        ClipSyncTask task = new ClipSyncTask(context, uiHandler, list, 0);
        TaskExecutor.submit(task);
    }

    /**
     * State 13 hides the list, the inline loading view and the empty view together; the spinner
     * shown during work is the separate loadingLayout. Any other value leaves the views unchanged.
     * deleteIcon becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setViewState(int state) {
        switch (state) {
            case 10:// STATE_NO_DATA:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.INVISIBLE);
                break;
            case 13:// STATE_LOADING:
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.INVISIBLE);
                break;
            case 11:// STATE_NORMAL:
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only shows the overlay. It does not set busy, so callers that must block other work set busy
     * themselves.
     */
    private void showLoading(String text) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(text);
    }

    /**
     * Clearing busy here lets the reload that the finishing methods start afterwards pass its busy
     * check.
     */
    private void hideLoading() {
        busy = false;
        loadingLayout.setVisibility(View.GONE);
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
    }

    private void hidePopup() {
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
        if (popupMenu != null) {
            popupMenu.setBusy(false);
        }
    }

    public void setNoDataColor(int color) {
        noDataText.setTextColor(color);
    }

    /**
     * hideLoading runs before reloadList, so busy is false and the reload is not skipped.
     */
    public void onStickDone() {
        hideLoading();
        ToastUtil.showToast(context, R.string.stick_toast_text, Toast.LENGTH_SHORT);
        selectedView.setSelected(false);
        reloadList();
    }

    public void onCancelStickDone() {
        hideLoading();
        selectedView.setSelected(false);
        ToastUtil.showToast(context, R.string.cancel_stick_toast_text, Toast.LENGTH_SHORT);
        reloadList();
    }

    /**
     * Works on a copy of selectedItem, so the item still bound in the list is unchanged until the
     * reload replaces it. Sticking writes the current timestamp as stickTime, which puts the clip
     * first under the "stickTime desc,time desc" order. Unsticking writes 0, so the clip falls
     * back to ordering by time. Token 0 marks a stick and token 1 a cancel, which lets the update
     * result tell the two apart.
     */
    @Override
    public void onStick() {
        hidePopup();
        if (selectedItem == null) {
            return;
        }
        ClipItem clone = new ClipItem();
        ClipItem.copyFrom(selectedItem, clone);
        if (!clone.stuck) {
            showLoading(context.getString(R.string.sticking_text));
            clone.stuck = true;
            // 置顶
            String where = "id = ?";
            String[] whereArgs = { clone.id + "" };
            ContentValues cv = ClipQueryHandler.buildContentValues(clone.content, clone.serverId,
                    clone.time, clone.uploaded, clone.type,
                    TimeLogger.currentTimestamp());
            int token = 0;
            queryHandler.startUpdate(token, this,
                    ClipBoardProvider.CONTENT_URI, cv, where, whereArgs);
        } else {
            showLoading(context.getString(R.string.cancel_sticking_text));
            clone.stuck = false;
            // 取消置顶
            String where = "id = ?";
            String[] whereArgs = { clone.id + "" };
            ContentValues cv = ClipQueryHandler.buildContentValues(clone.content, clone.serverId,
                    clone.time, clone.uploaded, clone.type, 0L);
            int token = 1;
            queryHandler.startUpdate(token, this,
                    ClipBoardProvider.CONTENT_URI, cv, where, whereArgs);
        }
    }

    @Override
    public void onDelete() {
        // The loading overlay is shown before the checks, so both early returns hide it again. An
        // id of -1 is never sent to the provider. The single-row delete uses token 0, the same
        // token deleteAll uses.
        hidePopup();
        showLoading(context.getString(R.string.deleting_text));
        final ClipItem item = selectedItem;
        if (item == null) {
            hideLoading();
            return;
        }
        if (item.id == -1) {
            hideLoading();
            return;
        }

        String where = "id = ? ";
        String[] whereArgs = { item.id + "" };
        queryHandler.startDelete(0, this, ClipBoardProvider.CONTENT_URI, where, whereArgs);
    }

    /**
     * Clears loading and busy before reloading, and that order lets reloadList pass its busy
     * check.
     */
    public void onActionDone() {
        hideLoading();

        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        reloadList();
    }

    /**
     * Runs when the popup closes and undoes what onLongClick set: it clears the cell highlight,
     * hides the overlay and resets the popup's busy state.
     */
    @Override
    public void onDismiss() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        overlayView.setVisibility(View.INVISIBLE);
        popupMenu.setBusy(false);
    }

    /**
     * The highlight is cleared even when the reload is skipped. While busy, the request is dropped
     * rather than queued. For example, a reload asked for during an upload does nothing, and the
     * list only refreshes on a later call. Token 0 marks the list query. Clips stuck most recently
     * come first, and unstuck clips (stickTime 0) follow, newest time first.
     */
    private void reloadList() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (busy) {
            return;
        }
        busy = true;
        setViewState(13);
        String where = "type = ? ";
        String[] whereArgs = { "local" };
        int token = 0;
        queryHandler.startQuery(token, this,
                ClipBoardProvider.CONTENT_URI, null, where, whereArgs,
                "stickTime desc,time desc");
    }

    /**
     * Clears busy whatever the list holds. A null or empty list shows the empty state (10).
     * Otherwise the data is set, and the scroll to the top is posted so it runs after the
     * RecyclerView has taken the new data.
     */
    public void showItems(List<ClipItem> clips) {
        busy = false;
        if (CollectionUtils.isEmpty(clips)) {
            setViewState(10);
        } else {
            setViewState(11);
            adapter.setData(clips);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            });
        }
    }

    /** Commits a tapped clip into the editor. */
    public void insertText(String content) {
        ExpressionInputController.commitText(host, content);
    }

    /**
     * Does nothing until initViews has created the popup.
     */
    public void hideOverlay() {
        if (popupMenu == null) {
            return;
        }
        overlayView.setVisibility(View.INVISIBLE);
        popupMenu.setBusy(false);
    }

    /**
     * When the clip setting is off, no handler is created and no list is loaded. Queries started
     * by other methods need the handler made here.
     */
    public void start() {
        if (!SettingsManager.getInstance().isClipOpen()) {
            return;
        }
        queryHandler = new ClipQueryHandler(context.getContentResolver());
        reloadList();
    }

    private void initViews() {

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.half_screen_local_clip_layout);
        noDataView = rootView.findViewById(R.id.half_screen_local_clip_nodata);
        loadingView = rootView.findViewById(R.id.half_screen_local_clip_loading);

        popupMenu = new LocalClipDialog(context);
        popupMenu.setListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The popup's root view is laid over the whole content area and stays hidden until a long
        // press shows it.
        overlayView = popupMenu.getRootView();
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
            contentLayout.addView(overlayView, lp);
        }

        noDataText = (TextView)rootView.findViewById(R.id.text_clip_nodata);
        loadingLayout = rootView.findViewById(R.id.clip_loading_layout);
        deleteIcon = (ImageView) rootView.findViewById(R.id.iv_clip_delete);
        float minScale = ScreenScaler.getMinScale();
        // This local colour, used for the delete icon, shadows the textColor field set further
        // down.
        int textColor = NightModeFilter.tintColor(0xffffffff);
        ExpressionPanel.IconDrawable closeDrawable =
                new ExpressionPanel.IconDrawable(context, R.drawable.ic_face_panel_del, textColor, minScale);
        deleteIcon.setImageDrawable(closeDrawable);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();

            }
        });

        // The empty click listener makes the loading overlay consume taps, so cells beneath it
        // cannot be clicked while work runs.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadingImage = (ImageView) rootView.findViewById(R.id.progress_dialog_waiting_image);
        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.progress_dialog_waiting);
        // The spinner animation is started once here, not each time loading is shown.
        loadingImage.startAnimation(loadingAnim);
        loadingText = (TextView) rootView.findViewById(R.id.progress_dialog_text_msg);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mlv_clip_layout);

        int orientation = host.getContext().getResources().getConfiguration().orientation;
        // isFullScreen holds the floating-keyboard state. Any orientation other than portrait
        // takes the landscape branch, and portrait always gives 2 columns.
        boolean isFullScreen = FloatingKeyboardController.isFloatingEnabled();
        // three columns in landscape unless the keyboard is floating
        int spanCount = orientation != Configuration.ORIENTATION_PORTRAIT && !isFullScreen ? 3 : 2;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        this.textColor = NightModeFilter.tintColor(0xff3c4048);
        adapter = new BaseRecyclerAdapter<ClipItem>() {

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.panel_local_clipboard_item_view;
            }

            // Each cell is tagged with its ClipItem under the fl_yan_photo_bg id, and that tag is
            // how onClick and onLongClick find the item. A fresh background is built on each bind,
            // so cells do not share one drawable's state.
            @Override
            public void convert(CommonViewHolder holder, ClipItem item, int position) {
                TextView textView = (TextView) holder.findView(R.id.tv_content);
                textView.setTextColor(LocalClipPanel.this.textColor);
                textView.setText(item.content);

                View buttonBg = holder.findView(R.id.fl_yan_photo_bg);
                DeprecatedViewHelper.setBackground(buttonBg,
                        createButtonBackground(context));
                buttonBg.setTag(R.id.fl_yan_photo_bg, item);
                buttonBg.setOnClickListener(LocalClipPanel.this);
                buttonBg.setOnLongClickListener(LocalClipPanel.this);
                View star = holder.findView(R.id.v_stick);
                star.setVisibility(item.stuck ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

        };
        recyclerView.setAdapter(adapter);
        applySkin();
    }

    /**
     * 创建一个按钮背景资源。
     *
     * @param context
     *            application context.
     * @return 创建的按钮背景资源。
     */
    private StateListDrawable createButtonBackground(Context context) {

        // The corner radius scales with the screen; for example, a min scale of 1.5 gives 4.0 ×
        // 1.5 = 6.0. The default skin and other skins use different fill and pressed colours. Both
        // drawables share the same border colour and stroke width 1, so only the fill differs
        // between them.
        float radius = ScreenScaler.getMinScale() * 4.0F;
        int defaultBgColor, pressedBgColor = 0;
        boolean isDefaultSkin = BoardSwitches.isDefaultSkinActive();
        if (isDefaultSkin) {
            defaultBgColor = NightModeFilter.tintColor(0xffffffff);
            pressedBgColor = NightModeFilter.tintColor(ColorBlendUtils
                    .compositeOver(0xffffffff, 0x7fccd0d7));
        } else {
            defaultBgColor = NightModeFilter.tintColor(0x99ffffff);
            pressedBgColor = NightModeFilter.tintColor(ColorBlendUtils
                    .compositeOver(0x99ffffff, 0x1a000000));
        }
        int defaultBorderColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xff969ca6, 0.5f));

        return DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRectWithStroke(defaultBgColor, radius, defaultBorderColor, 1),
                DrawableFactory.createRoundedRectWithStroke(pressedBgColor, radius, defaultBorderColor, 1));

    }

    private void applySkin() {
        applyLoadingSkin();
    }

    /**
     * Tints the loading overlay's background, spinner and message for night mode.
     */
    private void applyLoadingSkin() {
        loadingLayout.findViewById(R.id.clip_loading).getBackground().setColorFilter(
                NightModeFilter.getColorFilter());
        ((ImageView)loadingLayout.findViewById(R.id.progress_dialog_waiting_image))
                .setColorFilter(NightModeFilter.getColorFilter());
        ((TextView)loadingLayout.findViewById(R.id.progress_dialog_text_msg))
                .setTextColor(NightModeFilter.tintColor(0xff9499ac));
    }

    public View getRootView() {
        return rootView;
    }

    public void showTip(String msg) {
        ExpressionInputController.commitText(host, msg);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the panel. Loading and busy are cleared first, then msg.what picks the toast.
     * The values checked are numbers that ClipResponseParser.getStatus returns: 0 for server
     * status 0, 14 for 400, 15 for 700 and 16 for 500. Code 15 also opens tab 1, and any other
     * value, such as 1 or 2, gets the generic error toast.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            busy = false;
            if (msg.what == 0) {
                ToastUtil.showToast(context, R.string.succ_upload_toast_text, Toast.LENGTH_SHORT);
            } else if (msg.what == 15) {
                ToastUtil.showToast(context, R.string.overdue_toast_text, Toast.LENGTH_SHORT);
                callback.selectTab(1);
            } else if (msg.what == 16) {
                ToastUtil.showToast(context, R.string.same_info_toast_text, Toast.LENGTH_SHORT);
            } else if (msg.what == 14) {
                ToastUtil.showToast(context, R.string.out_of_limit_upload_toast_text, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(context, R.string.error_upload_toast_text, Toast.LENGTH_SHORT);
            }
        }

    };

    /**
     * Always returns true, which consumes the long press so no click follows, even when the view
     * carries no ClipItem. Button 1 of the popup is labelled by the item's stuck flag, matching
     * the branch onStick will take.
     */
    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag(R.id.fl_yan_photo_bg);
        if (tag == null || !(tag instanceof ClipItem)) {
            return true;
        }
        ClipItem item = (ClipItem) tag;
        selectedItem = item;
        v.setSelected(true);
        selectedView = v;
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        if (!item.stuck) {
            popupMenu.setButtonText("标星置顶", 1);
        } else {
            popupMenu.setButtonText("取消置顶", 1);
        }

        return true;
    }

    /**
     * The tapped item's content is not used directly. Its row is queried again by id with token 1.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.fl_yan_photo_bg);
        if (tag == null || !(tag instanceof ClipItem)) {
            return;
        }
        ClipItem item = (ClipItem) tag;
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b242");
        String where = "id = ?";
        String[] args = new String[] { item.id + "" };
        queryHandler.startQuery(1, this, ClipBoardProvider.CONTENT_URI, null, where, args, null);
    }

    /**
     * The dialog is built from the application context, so it is given the keyboard view's window
     * token and the attached-dialog window type in order to appear over the keyboard. Each call
     * creates a new dialog and replaces the field, and only the positive button runs deleteAll.
     */
    public void showDeleteConfirm() {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context
                , R.style.ExpTagAlertDialogStyle);

        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(R.string.clip_tag_delete_title);
        builder.setMessage(R.string.clip_tag_delete_msg);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAll();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 127);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.token = host.getAnimator().getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.dimAmount = 0.5f;
        w.setAttributes(lp);
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Deletes every row of type "local" with token 0, the same token a single delete uses. Unlike
     * reloadList and uploadItem, this does not set busy.
     */
    public void deleteAll() {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b580");
        showLoading(context.getString(R.string.deleting_text));

        String where = "type = ? ";
        String[] whereArgs = { "local" };
        queryHandler.startDelete(0, this, ClipBoardProvider.CONTENT_URI, where, whereArgs);

    }

}
