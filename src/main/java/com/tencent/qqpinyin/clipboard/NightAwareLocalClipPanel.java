/*
 * Builds and drives the clipboard panel that lists locally saved clips in a staggered grid and
 * lets the user open, star, upload or delete them. A long press on a card records its item in
 * currentItem, highlights the card and shows the embedded LocalClipDialog, whose callbacks
 * (onStick, onDelete, onUpload) issue asynchronous content-provider operations through
 * queryHandler while a loading overlay is shown. The success hooks hide the overlay and refresh
 * the grid through reloadClips, which queries every clip of type local, and updateList applies the
 * rows that come back. The loading flag is shared by the reload and upload paths so neither starts
 * while one is running. init must run, with the clipboard setting enabled, before any path that
 * uses queryHandler.
 */
package com.tencent.qqpinyin.clipboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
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
import com.tencent.qqpinyin.adapter.BaseListAdapter;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.ThrottledToast;
import com.tencent.qqpinyin.util.TimeLogger;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

@SuppressWarnings("deprecation")
public final class NightAwareLocalClipPanel
    implements LocalClipDialog.ClipDialogListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Handles messages from the ClipSyncTask that uploadItem creates with this handler. Whatever
     * the code, the overlay is hidden and loading cleared first; msg.what then selects the toast:
     * 0 the success text, 14 the out-of-limit text, 15 the overdue text plus a switch to the cloud
     * tab, 16 the same-info text, and any other value the generic upload error text.
     */
    @SuppressLint("HandlerLeak")
    private Handler                        handler      = new Handler() {
                                                            @Override
                                                            public final void handleMessage(
                                                                Message msg) {
                                                                resetLoadingState();
                                                                loading = false;
                                                                if (msg.what == 0) {
                                                                    ThrottledToast
                                                                        .showThrottled(
                                                                            context,
                                                                            R.string.succ_upload_toast_text,
                                                                            Toast.LENGTH_SHORT);
                                                                } else if (msg.what == 15) {
                                                                    ThrottledToast
                                                                        .showThrottled(
                                                                            context,
                                                                            R.string.overdue_toast_text,
                                                                            Toast.LENGTH_SHORT);
                                                                    panelCallback.showCloudTab();
                                                                } else if (msg.what == 16) {
                                                                    ThrottledToast
                                                                        .showThrottled(
                                                                            context,
                                                                            R.string.same_info_toast_text,
                                                                            Toast.LENGTH_SHORT);
                                                                } else if (msg.what == 14) {
                                                                    ThrottledToast
                                                                        .showThrottled(
                                                                            context,
                                                                            R.string.out_of_limit_upload_toast_text,
                                                                            Toast.LENGTH_SHORT);
                                                                } else {
                                                                    ThrottledToast
                                                                        .showThrottled(
                                                                            context,
                                                                            R.string.error_upload_toast_text,
                                                                            Toast.LENGTH_SHORT);
                                                                }
                                                            }
                                                        };
    private View                           rootView;
    private RecyclerView             recyclerView;
    private BaseListAdapter<ClipItem>    adapter;
    /**
     * Popup menu whose buttons call back into this panel through ClipDialogListener.
     */
    private LocalClipDialog              popupMenu;
    private View                           popupView;
    private RelativeLayout                 listContainer;
    private View                           noDataView;
    private TextView                       emptyText;
    private View                           loadingLayout;
    private ImageView                      loadingImage;
    private TextView                       loadingText;
    private TextView                       deleteText;
    /**
     * Card view highlighted by the last long press; most completion and cancel paths clear its
     * selected state again.
     */
    private View                           selectedView;
    /**
     * Item whose card was long-pressed last; onUpload, onStick and onDelete act on this item.
     */
    private ClipItem             currentItem;
    /**
     * Created only in init, and only when the clipboard setting is on; all provider queries,
     * updates and deletes go through it.
     */
    private ClipQueryHandler               queryHandler;
    private LayoutInflater                 inflater;
    private SkinHost                       skinHost;
    private boolean                        hidden       = false;
    /**
     * Last confirmation dialog built by showDeleteDialog; dismissDetailDialog closes it.
     */
    private Dialog                         detailDialog;
    /**
     * Application-wide context rather than an activity, so showDeleteDialog themes it and supplies
     * a window token itself.
     */
    private Context                        context      = QQPYInputMethodApplication.getInstance();
    private ClipBoardPanel                 panelCallback;
    private View                           loadingView;
    /**
     * True while a list reload or an upload is in flight; reloadClips and uploadItem do nothing
     * while it is set, and updateList, resetLoadingState and the upload handler clear it.
     */
    private boolean                        loading;

    @SuppressLint("InflateParams")
    public NightAwareLocalClipPanel(SkinHost skinHost, ClipBoardPanel panelCallback) {
        this.skinHost = skinHost;
        this.panelCallback = panelCallback;
        this.inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Night skins use a separate layout; both layouts must contain every view id looked up
        // below.
        if (SkinPanelState.isNightSkin()) {
            this.rootView = this.inflater.inflate(R.layout.half_screen_local_clip_layout_night,
                null);
        } else {
            this.rootView = this.inflater.inflate(R.layout.half_screen_local_clip_layout, null);
        }
        this.listContainer = (RelativeLayout) rootView.findViewById(R.id.half_screen_local_clip_layout);
        this.noDataView = this.rootView.findViewById(R.id.half_screen_local_clip_nodata);
        this.loadingView = this.rootView.findViewById(R.id.half_screen_local_clip_loading);
        // The popup's content view is laid over the list, filling listContainer and hidden until a
        // long press makes it visible; the panel itself receives its button callbacks.
        this.popupMenu = new LocalClipDialog(context);
        this.popupMenu.setListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        popupView = this.popupMenu.getRootView();
        if (popupView != null) {
            this.popupView.setVisibility(View.INVISIBLE);
            this.listContainer.addView(popupView, lp);
        }
        this.emptyText = (TextView) this.rootView.findViewById(R.id.text_clip_nodata);
        this.loadingLayout = this.rootView.findViewById(R.id.clip_loading_layout);
        this.deleteText = (TextView) this.rootView.findViewById(R.id.tv_clip_delete);
        this.deleteText.setTypeface(panelCallback.getTypeface());
        this.deleteText.setText(SkinStoreConstants.IconGlyphs.iconGlyph20);
        int textColor;
        // Delete icon colour is a dark grey on night skins and white otherwise, each passed
        // through NightMode so the current night filter also applies.
        if (SkinPanelState.isNightSkin()) {
            textColor = NightMode.applyToColor(Color.parseColor("#505763"));
        } else {
            textColor = NightMode.applyToColor(Color.WHITE);
        }
        this.deleteText.setTextColor(textColor);
        this.deleteText.getBackground().setColorFilter(NightMode.getColorFilter());
        // The delete icon asks for confirmation before clearing all local clips.
        this.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showDeleteDialog();
            }
        });
        // An empty listener makes the loading overlay clickable, so taps on it are consumed
        // instead of reaching the cards underneath.
        this.loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

            }
        });
        this.loadingImage = (ImageView) this.rootView.findViewById(R.id.progress_dialog_waiting_image);
        // The spinner animation is started once here; later code only toggles the visibility of
        // loadingLayout.
        Animation operatingAnim = AnimationUtils.loadAnimation(this.context,
            R.anim.progress_dialog_waiting);
        this.loadingImage.startAnimation(operatingAnim);
        this.loadingText = (TextView) this.rootView.findViewById(R.id.progress_dialog_text_msg);

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.mlv_clip_layout);


        // Column count: portrait or a floating keyboard gives 2 columns, landscape full keyboard
        // gives 3; it is computed only in the constructor.
        boolean isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isFloatingEnabled = FloatingKeyboardController.isFloatingEnabled();

        int spanCount;
        if(isPortrait || isFloatingEnabled){ // 竖屏和浮动键盘是2列
            spanCount = 2;
        }else { // 横屏 和全屏是3刻
            spanCount = 3;
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Each card shows the clip text, a skin-dependent background and a pin marker when the
        // item is stuck.
        adapter = new BaseListAdapter<ClipItem>() {
            @Override
            public void bindItem(BaseListAdapter.BaseViewHolder holder, ClipItem item, int position) {
                // Colours and drawable are recomputed on every bind, so a skin or night-mode
                // change shows on cards bound afterwards.
                int contentTextColor = NightMode.applyToColor(SkinPanelState.isNightSkin() ? 0xFFD5D8DD : 0xFF9499AC);
                TextView contentView = (TextView) holder.findView(R.id.tv_content);
                contentView.setTextColor(contentTextColor);
                contentView.setText(item.content);

                View contentBgView = holder.findView(R.id.fl_yan_photo_bg);
                int bg = SkinPanelState.isNightSkin() ? R.drawable.clip_text_halfscreen_bg_night : R.drawable.clip_text_halfscreen_bg;
                Drawable contentBgHalfDrawable = context.getResources().getDrawable(bg);
                contentBgHalfDrawable.setColorFilter(NightMode.getColorFilter());
                contentBgView.setBackgroundDrawable(contentBgHalfDrawable);
                // The item is stored as a tag keyed by this view id; onClick and onLongClick read
                // it back with the same key to know which clip was touched.
                contentBgView.setTag(R.id.fl_yan_photo_bg, item);
                contentBgView.setOnClickListener(NightAwareLocalClipPanel.this);
                contentBgView.setOnLongClickListener(NightAwareLocalClipPanel.this);

                View stickHintView = holder.findView(R.id.v_stick);
                // Recycled holders may have shown the marker before, so it is set explicitly for
                // both states.
                stickHintView.setVisibility(item.stuck ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.panel_local_clipboard_item_view;
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }
        };
        recyclerView.setAdapter(adapter);

        // Tint the loading overlay's background, spinner and text with the night filter to match
        // the rest of the panel.
        this.loadingLayout.findViewById(R.id.clip_loading).getBackground()
            .setColorFilter(NightMode.getColorFilter());
        ((ImageView) this.loadingLayout.findViewById(R.id.progress_dialog_waiting_image))
            .setColorFilter(NightMode.getColorFilter());
        ((TextView) this.loadingLayout.findViewById(R.id.progress_dialog_text_msg))
            .setTextColor(NightMode.applyToColor(0xFF9499AC));
    }

    /**
     * Upload flow for currentItem: without network it toasts and stops; without a stored sgid it
     * opens the cloud tab instead; content failing hasInvalidXmlChar is rejected with a toast.
     * Otherwise it shows the overlay and re-reads the row by id with query token 6, distinct from
     * token 0 for reloads and token 1 for card clicks.
     */
    @Override
    public final void onUpload() {
        hidePopupMenu();
        // Checked before the account so an offline user gets the network toast rather than the
        // cloud tab.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            ThrottledToast.showThrottled(context, R.string.network_error_toast_text,
                Toast.LENGTH_SHORT);
            this.loading = false;
            return;
        }
        User user = SettingsManager.getInstance().getUserInfo();
        String sgid = "";
        // A missing user and a null or empty sgid are treated alike and both lead to the cloud
        // tab.
        if (user == null) {
            sgid = "";
        } else {
            sgid = user.getSgid();
        }
        if (sgid == null || sgid.equals("")) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            panelCallback.showCloudTab();
        } else {
            // Returning here leaves no overlay up, since showLoading comes only after the checks.
            if (this.currentItem == null) {
                return;
            }
            if (FullScreenLocalClipFragment.hasInvalidXmlChar(this.currentItem.content)) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                ThrottledToast.showThrottled(context, R.string.upload_emoji_content,
                    Toast.LENGTH_LONG);
                return;
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b226");
            showLoading(this.context.getString(R.string.uploading_text));
            // The id is bound as a selection argument instead of being concatenated into the where
            // clause.
            String id = String.valueOf(this.currentItem.id);
            String where = "id = ?";
            String[] selectionArgs = {id};
            this.queryHandler.startQuery(6, this,
                ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, null);
        }
    }

    /**
     * Queues a ClipSyncTask for a single item; the loading guard drops the call while another
     * reload or upload is pending, and handler, given to the task, clears loading when it gets a
     * message.
     */
    public final void uploadItem(ClipItem item) {
        if (!this.loading) {
            this.loading = true;
            final List<ClipItem> list = new ArrayList<ClipItem>();
            list.add(item);
            QTaskService
                .enqueue(new ClipSyncTask(context, handler, list, 0));
        }
    }


    /**
     * Switches between list states: 10 shows only the no-data view, 11 shows the grid and delete
     * icon, 13 hides everything while a reload runs; other values leave visibility unchanged. The
     * delete icon uses INVISIBLE so its space stays reserved.
     */
    private void updateViewState(int state){
        switch(state) {
            case 10:
            {
                this.recyclerView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.noDataView.setVisibility(View.VISIBLE);
                this.deleteText.setVisibility(View.INVISIBLE);
                break;
            }
            case 11:
            {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.noDataView.setVisibility(View.GONE);
                this.deleteText.setVisibility(View.VISIBLE);
                break;
            }
            case 13:
            {
                this.recyclerView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.noDataView.setVisibility(View.GONE);
                this.deleteText.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * Shows the blocking overlay with the given text; resetLoadingState is its counterpart.
     */
    private void showLoading(final String msg) {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText(msg);
    }

    /**
     * Ends any loading phase: clears the flag, hides the overlay and unhighlights the selected
     * card.
     */
    private void resetLoadingState() {
        this.loading = false;
        this.loadingLayout.setVisibility(View.GONE);
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
    }

    /**
     * Hides the popup and calls setBusy(false) on the dialog; each dialog action calls this first
     * so the menu is gone before the overlay appears.
     */
    private void hidePopupMenu() {
        if (this.popupView != null) {
            this.popupView.setVisibility(View.INVISIBLE);
        }
        if (this.popupMenu != null) {
            this.popupMenu.setBusy(false);
        }
    }

    public final void setTitleColor(final int color) {
        this.emptyText.setTextColor(color);
    }

    /**
     * Completion hook for starring; the reload re-sorts the grid by stickTime so the new order
     * shows.
     */
    public final void onStickSucceeded() {

        resetLoadingState();
        ThrottledToast.showThrottled(context, R.string.stick_toast_text,
            Toast.LENGTH_SHORT);
        this.selectedView.setSelected(false);
        reloadClips();
    }

    public final void onCancelStickSucceeded() {
        resetLoadingState();
        this.selectedView.setSelected(false);
        ThrottledToast.showThrottled(context, R.string.cancel_stick_toast_text,
            Toast.LENGTH_SHORT);
        reloadClips();
    }

    /**
     * Toggles the star on currentItem. A copy is edited so currentItem stays unchanged until the
     * reload replaces the list. Starring passes the current timestamp as the last
     * buildContentValues argument and uses update token 0; unstarring passes 0L and uses token 1.
     */
    @Override
    public final void onStick() {
        hidePopupMenu();
        if (this.currentItem != null) {
            ClipItem newClip = new ClipItem();
            ClipItem.copyFrom(this.currentItem, newClip);
            if (!newClip.stuck) {
                showLoading(this.context.getString(R.string.sticking_text));
                newClip.stuck = true;
                String id = String.valueOf(newClip.id);
                String where = "id = ?";
                String[] selectionArgs = {id};
                ContentValues values = ClipQueryHandler.buildContentValues(newClip.content,
                    newClip.serverId, newClip.time, newClip.uploaded, newClip.type,
                    TimeLogger.currentTimestamp());
                this.queryHandler.startUpdate(0, this,
                    ClipBoardProvider.CONTENT_URI, values, where, selectionArgs);
            } else {
                showLoading(this.context.getString(R.string.cancel_sticking_text));
                newClip.stuck = false;
                String id = String.valueOf(newClip.id);
                String where = "id = ?";
                String[] selectionArgs = {id};
                ContentValues values = ClipQueryHandler.buildContentValues(newClip.content,
                    newClip.serverId, newClip.time, newClip.uploaded, newClip.type, 0L);
                this.queryHandler.startUpdate(1, this,
                    ClipBoardProvider.CONTENT_URI, values, where, selectionArgs);
            }
        }
    }

    /**
     * Deletes the single row of currentItem with delete token 0. The overlay is shown first and
     * taken down right away when there is no item or its id is -1, so no delete is issued in those
     * cases.
     */
    @Override
    public final void onDelete() {
        hidePopupMenu();
        showLoading(this.context.getString(R.string.deleting_text));
        if (this.currentItem == null || this.currentItem.id == -1) {
            resetLoadingState();
            return;
        }
        String id = String.valueOf(this.currentItem.id);
        String where = "id = ? ";
        String[] selectionArgs = {id};
        this.queryHandler.startDelete(0, this,
            ClipBoardProvider.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Completion hook for a delete; unhighlights the card and reloads the list.
     */
    public final void onDeleteSucceeded() {
        resetLoadingState();
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
        reloadClips();
    }

    /**
     * Dialog dismissed without an action: drop the highlight and hide the popup, leaving
     * currentItem as it was.
     */
    @Override
    public final void onDismiss() {
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
        this.popupView.setVisibility(View.INVISIBLE);
        this.popupMenu.setBusy(false);
    }

    /**
     * Reloads every clip of type local ordered by stickTime desc, then time desc; e.g. stickTime
     * values 200, 100, 0, 0 come in that order, the two zeros ordered by their time. Skipped while
     * loading is set, so two reloads never overlap; state 13 hides the grid until updateList shows
     * it again.
     */
    private void reloadClips() {
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
        if (!this.loading) {
            this.loading = true;
            updateViewState(13);
            String where = "type = ? ";
            String sortOrder = "stickTime desc,time desc";
            String[] selectionArgs = {"local"};
            this.queryHandler.startQuery(0, this,
                ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, sortOrder);
        }
    }

    /**
     * Applies a query result: clears loading, shows the no-data view for an empty list, otherwise
     * the grid with the new items.
     */
    public final void updateList(List<ClipItem> list) {
        this.loading = false;
        if (ListUtils.isEmpty(list)) {
            updateViewState(10);
        } else {
            updateViewState(11);
            this.adapter.setItems(list);
            // Posted so item decorations are recomputed after the grid lays out the new items.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.invalidateItemDecorations();
                }
            });
        }

    }

    public final void hidePopupIfShowing() {
        if (this.popupMenu != null) {
            this.popupView.setVisibility(View.INVISIBLE);
            this.popupMenu.setBusy(false);
        }
    }

    /**
     * Creates queryHandler and loads the list; with the clipboard setting off neither happens.
     */
    public final void init() {
        if (SettingsManager.getInstance().isClipOpen()) {
            this.queryHandler = new ClipQueryHandler(this.context.getContentResolver());
            reloadClips();
        }
    }

    public final View getRootView() {
        return this.rootView;
    }

    public final void showMessage(String msg) {
        this.skinHost.getRenderContext().showToast(msg);
    }

    /**
     * Long press selects a card: remembers its item and view, shows the popup and labels popup
     * button 1 with the star or unstar text for the item's current state. Returning true consumes
     * the press so onClick is not also fired.
     */
    @Override
    public final boolean onLongClick(View v) {
        Object o = v.getTag(R.id.fl_yan_photo_bg);
        if (o != null && o instanceof ClipItem) {
            this.currentItem = (ClipItem ) o;
            v.setSelected(true);
            this.selectedView = v;
            if (popupView != null) {
                popupView.setVisibility(View.VISIBLE);
            }
            if (!this.currentItem.stuck) {
                this.popupMenu.setButtonText("标星置顶", 1);
            } else {
                this.popupMenu.setButtonText("取消置顶", 1);
            }
        }
        return true;
    }

    /**
     * A tap looks the clip up by id with query token 1, passing the panel as the cookie for the
     * completion.
     */
    @Override
    public final void onClick(View v) {
        Object o = v.getTag(R.id.fl_yan_photo_bg);
        if (o != null && o instanceof ClipItem) {
            ClipItem item = (ClipItem) o;
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b242");
            String id = String.valueOf(item.id);
            String where = "id = ?";
            String[] selectionArgs = {id};
            queryHandler.startQuery(1, this,
                    ClipBoardProvider.CONTENT_URI, null, where, selectionArgs, null);
        }
    }
    /**
     * 删除提示
     */
    public void showDeleteDialog() {
        // The application context is wrapped in a dialog theme before the AlertDialog is built.
        Context dialogContext = new ContextThemeWrapper(context,
            R.style.ExpTagAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.clip_tag_delete_title);
        builder.setMessage(R.string.clip_tag_delete_msg);
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteLocalClips();
                }
            });
        builder.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        detailDialog = builder.create();
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 127);
        Window win = detailDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // The keyboard's anchor view supplies the window token and the window type attaches the
        // dialog to that window, since the application context has no activity window to show it
        // in.
        IBinder token = skinHost.getViewManager().getAnchorView().getWindowToken();
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // Dim what lies behind the dialog by half.
        params.dimAmount = 0.5f;
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        detailDialog.show();
    }

    /**
     * Does nothing when no dialog was built or it is already closed.
     */
    public void dismissDetailDialog() {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
    }

    /**
     * Deletes every row of type local, the same filter reloadClips lists, so confirming clears the
     * whole grid; delete token 0 is shared with the single-item delete in onDelete.
     */
    public void deleteLocalClips() {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b580");
        showLoading(this.context.getString(R.string.deleting_text));
        String where = "type = ? ";
        String[] selectionArgs = {"local"};
        queryHandler.startDelete(0, NightAwareLocalClipPanel.this,
            ClipBoardProvider.CONTENT_URI, where, selectionArgs);
    }
}
