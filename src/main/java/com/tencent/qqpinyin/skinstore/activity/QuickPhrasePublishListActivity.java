/*
 * Shows the user's published quick-phrase categories in a drag-sortable list where items can be
 * checked, bulk-selected, removed and reordered, then saves those edits to the server. loadData
 * fetches the list and pre-checks the category passed in the launching intent. Taps, drags and
 * deletes change only local state: item checked flags, selectedCount, deletedIds and hasEdits.
 * saveAndFinish sends that state to the server: it deletes the removed ids, then submits the
 * remaining order, asks the quick-phrase interface to update, and closes the screen.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseMineDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseMineItem;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.screenstyle.QQShadowRelativeLayout;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.CustomNoTitleDialog;
import com.tencent.qqpinyin.widget.DeleteConfirmBottomDialogFragment;
import com.tencent.qqpinyin.widget.OnDeleteConfirmListener;
import com.tencent.qqpinyin.widget.draglistview.DragSortListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class QuickPhrasePublishListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnDeleteConfirmListener {
    /**
     * Drag-sortable list; its drop listener reorders the adapter and marks the screen edited.
     */
    private DragSortListView dragListView;
    private QuickAdapter<QuickPhraseMineItem> adapter;
    private LoadingAndRetryManager loadRetryHelper;
    /**
     * Category ids removed in this session, sent in one delete request on save; a set, so the same
     * id is only stored once.
     */
    private Collection<String> deletedIds = new HashSet<>();
    /**
     * Set by a real reorder or by any delete; it makes Back ask before leaving and makes
     * saveAndFinish contact the server.
     */
    private boolean hasEdits;
    /**
     * Set once a save request starts, so repeated taps on Complete or Save cannot send a second
     * request.
     */
    private boolean submitting;

    private View contentView;
    private View bottomLine;
    private View bottomBar;
    private TextView selectAllView;
    private TextView deleteView;

    /**
     * Number of checked items, updated by hand on every toggle, select-all and delete so it stays
     * equal to the count of items whose checked flag is set.
     */
    private int selectedCount;
    /**
     * Category id from the launching intent; the loaded item with this id starts out checked.
     */
    private String typeId;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_publish_list);
        typeId = getIntent().getStringExtra("typeId");
        initCompleteButton();
        initListView();
        initBottomBar();
        loadData();
    }

    private void initCompleteButton() {
        TextView completeView = (TextView) $(R.id.tv_quick_phrase_complete);
        // Complete text is opaque blue normally and the same blue at about half alpha for the
        // other state of the colour list.
        completeView.setTextColor(DrawableFactory.createPressedColorList(0xFF0084FF, 0x7F0084FF));
        completeView.setOnClickListener(this);
    }

    private void initListView() {
        contentView = $(R.id.ll_quick_phrase_publish_content);
        initLoadRetryView();
        dragListView = (DragSortListView) $(R.id.drag_list);
        // Binds each row's category name, first phrase and check mark; the check ImageView's
        // selected state mirrors item.checked, so a change to the flag shows up once
        // notifyDataSetChanged runs.
        adapter = new QuickAdapter<QuickPhraseMineItem>(this, R.layout.item_quick_phrase_publish_word) {
            private int cornerRadius;
            private float shadowRadius;
            private float shadowDx;
            private float shadowDy;
            private int shadowColor;
            private int selectedFill;

            @Override
            protected void init() {
                super.init();
                cornerRadius = AutoLayoutScaler.scaleWidth(15f);
                // Pressed fill is 10% black laid over opaque white, giving a light grey.
                selectedFill = ColorUtils.compositeColors(0x1a000000, 0xFFFFFFFF);
                shadowColor = 0x14000000;
                shadowRadius = AutoLayoutScaler.scaleWidth(15f);
                shadowDx = 0f;
                shadowDy = AutoLayoutScaler.scaleWidth(6f);
            }

            @Override
            protected void convert(AdapterHelper helper, QuickPhraseMineItem item, int position) {
                View itemView = helper.getConvertView();
                AutoLayoutScaler.applyScale(itemView);
                helper.setText(R.id.tv_quick_mine_cate_name, item.typeName);
                helper.setText(R.id.tv_quick_mine_word_name, item.firstWordContent);
                ImageView checkView = (ImageView) helper.getView(R.id.cb_quick_mine_word);
                checkView.setSelected(item.checked);
                QQShadowRelativeLayout layout = (QQShadowRelativeLayout) helper.getView(R.id.sl_quick_mine_word);
                layout.setShadow(shadowColor, shadowRadius, shadowDx, shadowDy);
                // A new two-state rounded background with a 1px grey stroke is built on every
                // bind, white normally and grey when pressed.
                StateListDrawable background = DrawableFactory.createPressedSelector(
                        DrawableFactory.createRoundedRectWithStroke(0xFFFFFFFF, (float) cornerRadius, 0xFFD5D7D8, 1),
                        DrawableFactory.createRoundedRectWithStroke(selectedFill, (float) cornerRadius, 0xFFD5D7D8, 1));
                View cateLayout = helper.getView(R.id.ll_quick_mine_cate);
                ViewUtils.setBackground(cateLayout, background);
            }
        };

        dragListView.setAdapter(adapter);
        dragListView.setOnItemClickListener(this);
        dragListView.setDragEnabled(true);
        dragListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                adapter.move(from, to);
                if (adapter.getCount() <= 1 || from == to) {
                    return;
                }
                hasEdits = true;
            }
        });
        dragListView.setDragScrollProfile(new DragSortListView.DragScrollProfile() {
            @Override
            public float getSpeed(float w, long t) {
                if (w > 0.8f) {
                    return adapter.getCount() / 0.001f;
                }
                return 10.0f * w;
            }
        });
    }

    private void initLoadRetryView() {
        // Swaps contentView with loading, empty or retry layouts; empty and retry share one layout
        // and differ only in the tip text.
        loadRetryHelper = new LoadingAndRetryManager(contentView, new LoadingAndRetryCallback() {

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                showTip(view, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View view) {
                showTip(view, R.string.skin_tip_retry);
            }

            // Scales the tip views and gives the button a blue rounded background that darkens
            // when pressed. The button reloads the list, so tapping it on the empty view also
            // triggers a new load.
            private void showTip(View view, int tipResId) {
                ImageView img = (ImageView) $(view, R.id.iv_empty);
                TextView tv = (TextView) $(view, R.id.tv_empty);
                TextView ok = (TextView) $(view, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(img);
                AutoLayoutResolver.applyScaled(tv);
                AutoLayoutResolver.applyScaled(ok);
                tv.setText(tipResId);
                //draw button
                int radius = AutoLayoutResolver.scaleHeight(6.0f);
                int normalColor = 0xFF3399FF;
                // Pressed colour is the base blue with 10% black composited over it.
                int pressColor = ColorBlendUtils.compositeOver(0xFF3399FF, 0x1a000000);
                Drawable nor = DrawableFactory.createRoundedRect(normalColor, radius);
                Drawable pre = DrawableFactory.createRoundedRect(pressColor, radius);
                Drawable bg = DrawableFactory.createPressedSelector(nor, pre);
                ViewUtils.setBackground(ok, bg);
                Glide.with(view.getContext())
                        .load(Integer.valueOf(R.drawable.ic_skin_detail_error))
                        .into(img);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }
        });
    }

    private void initBottomBar() {
        bottomLine = $(R.id.v_quick_public_bottom_line);
        bottomBar = $(R.id.ll_quick_public_bottom);
        selectAllView = (TextView) $(R.id.tv_select_all);
        deleteView = (TextView) $(R.id.tv_delete);

        // Both bottom buttons use white with a 10%-black pressed overlay.
        int pressColor = ColorUtils.compositeColors(0x1a000000, 0xFFFFFFFF);
        Drawable selectAllBg = DrawableFactory.createPressedSelector(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(pressColor));
        Drawable deleteBg = DrawableFactory.createPressedSelector(new ColorDrawable(0xFFFFFFFF), new ColorDrawable(pressColor));
        // The third delete colour is the same red at reduced alpha, used for another state of the
        // list alongside the two opaque ones.
        ColorStateList deleteColor = DrawableFactory.createEnabledPressedColorList(0xFFF03939,
                0xFFF03939, 0x4DF03939);
        deleteView.setTextColor(deleteColor);
        ViewUtils.setBackground(selectAllView, selectAllBg);
        ViewUtils.setBackground(deleteView, deleteBg);

        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // No data is loaded yet, so selectedCount is 0 and Delete starts disabled.
        deleteView.setEnabled(selectedCount > 0);
    }

    private void loadData() {
        // Callbacks drive the load view: onStart shows loading, a non-empty result shows content,
        // an empty result shows the empty tip, and an error shows the retry tip.
        SkinStoreManager.loadMineQuickPhrases(new JsonDataParser<QuickPhraseMineDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadRetryHelper != null) {
                    loadRetryHelper.showLoading();
                }
            }

            @Override
            public QuickPhraseMineDetail parseResult(QuickPhraseMineDetail qpMine) throws AppException {
                // Runs before onResult and checks only the first item whose non-empty typeId
                // equals the intent's typeId. Items without a typeId are skipped.
                if (qpMine != null && CollectionUtils.isNotEmpty(qpMine.items)) {
                    for (QuickPhraseMineItem p : qpMine.items) {
                        if (TextUtils.isEmpty(p.typeId)) {
                            continue;
                        }

                        if (!p.typeId.equals(typeId)) {
                            continue;
                        }

                        p.checked = true;
                        break;
                    }
                }

                return super.parseResult(qpMine);
            }

            @Override
            public void onResult(QuickPhraseMineDetail qpMine) {
                super.onResult(qpMine);
                if (qpMine != null && CollectionUtils.isNotEmpty(qpMine.items)) {
                    if (loadRetryHelper != null) {
                        loadRetryHelper.showContent();
                    }
                    // The count is set to one before the adapter receives the items, the single
                    // item parseResult may have checked.
                    selectedCount = 1;
                    adapter.replaceAll(qpMine.items);
                    updateSelectionState(selectedCount);
                } else {
                    if (loadRetryHelper != null) {
                        loadRetryHelper.showEmpty();
                    }
                }
            }


            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (loadRetryHelper != null) {
                    loadRetryHelper.showRetry();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three buttons this activity registers as click listener.
        switch (v.getId()) {
            case R.id.tv_quick_phrase_complete:
                saveAndFinish();
                break;
            case R.id.tv_select_all:
                toggleSelectAll();
                break;
            case R.id.tv_delete:
                // Removing every item goes through a confirmation dialog first; a partial
                // selection is removed at once. With 3 of 3 checked the dialog opens; with 2 of 3
                // the items are removed directly.
                if (selectedCount > 0 && selectedCount == adapter.getCount()) {
                    showDeleteConfirm();
                } else {
                    confirmDelete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used once the list becomes empty, since select-all and delete have nothing to act on.
     */
    private void hideBottomBar() {
        if (bottomLine != null) {
            bottomLine.setVisibility(View.GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there are unsaved edits; otherwise it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasEdits) {
            showSaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The left button drops the edits and closes; the right button goes through saveAndFinish,
     * which still closes the screen when the save fails.
     */
    private void showSaveDialog() {
        final CustomNoTitleDialog dialog = new CustomNoTitleDialog(this);
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveAndFinish();
            }
        });
        dialog.getContentText().setText("保存此次编辑内容？");
        dialog.getLeftBtn().setText("不保存");
        dialog.getRightBtn().setText("保存");
        dialog.show();
    }

    private void saveAndFinish() {
        // Ignores the call while a save is running. Because hasEdits is cleared below, a later
        // call with no new edits just closes the screen.
        if (submitting) {
            return;
        }

        if (!hasEdits) {
            finish();
            return;
        }

        hasEdits = false;
        submitting = true;
        // The current adapter order becomes the submitted sort order. It holds only items still
        // present, because deleted ones were removed from the adapter data.
        List<QuickPhraseMineItem> items = adapter.getData();
        final Collection<String> typeIds = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(items)) {
            for (QuickPhraseMineItem item : items) {
                typeIds.add(item.typeId);
            }
        }

        // With both deletions and remaining items, the delete runs first and the sort request is
        // chained from its success callback. A failure at either step hides progress and closes
        // without calling update.
        if (CollectionUtils.isNotEmpty(deletedIds) && CollectionUtils.isNotEmpty(typeIds)) {
            showProgress();
            SkinStoreManager.deleteUserTypes(deletedIds, new JsonDataParser<QuickPhraseMineDetail>() {
                @Override
                public void onResult(QuickPhraseMineDetail result) {
                    super.onResult(result);
                    SkinStoreManager.sortUserTypes(typeIds,
                            new JsonDataParser<QuickPhraseMineDetail>() {
                                @Override
                                public void onResult(QuickPhraseMineDetail result) {
                                    super.onResult(result);
                                    hideProgress();
                                    // The quick-phrase interface is told to update only after both
                                    // requests succeed.
                                    IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(QuickPhrasePublishListActivity.this).update();
                                    finish();
                                }

                                @Override
                                public void onError(AppException e) {
                                    super.onError(e);
                                    hideProgress();
                                    finish();
                                }
                            });
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    hideProgress();
                    finish();
                }
            });
        } else if (CollectionUtils.isNotEmpty(deletedIds)) {
            showProgress();
            SkinStoreManager.deleteUserTypes(deletedIds, new JsonDataParser<QuickPhraseMineDetail>() {
                @Override
                public void onResult(QuickPhraseMineDetail qpMine) {
                    super.onResult(qpMine);
                    hideProgress();
                    IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(QuickPhrasePublishListActivity.this).update();
                    finish();
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    hideProgress();
                    finish();
                }
            });
        } else if (CollectionUtils.isNotEmpty(typeIds)) {
            showProgress();
            SkinStoreManager.sortUserTypes(typeIds,
                    new JsonDataParser<QuickPhraseMineDetail>() {
                        @Override
                        public void onResult(QuickPhraseMineDetail result) {
                            super.onResult(result);
                            hideProgress();
                            IQuickPhraseInterface.QuickPhraseInterfaceProvider.get(QuickPhrasePublishListActivity.this).update();
                            finish();
                        }

                        @Override
                        public void onError(AppException e) {
                            super.onError(e);
                            hideProgress();
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    private void toggleSelectAll() {
        if (adapter == null) {
            return;
        }

        boolean selectedAll = false;
        // The list counts as fully selected only when it is non-empty and every item is checked.
        // An empty list is never fully selected, and selecting it sets the count to 0.
        if (selectedCount > 0 && selectedCount == adapter.getCount()) {
            selectedAll = true;
        }

        List<QuickPhraseMineItem> items = adapter.getData();
        if (CollectionUtils.isNotEmpty(items)) {
            for (QuickPhraseMineItem item : items) {
                // Every item gets the same flag: with 2 of 4 checked, all four become checked and
                // the count becomes 4. With 4 of 4 checked, all are cleared and the count becomes
                // 0.
                item.checked = !selectedAll;
            }
        }

        if (selectedAll) {
            selectedCount = 0;
        } else {
            selectedCount = adapter.getCount();
        }

        adapter.notifyDataSetChanged();
        updateSelectionState(selectedCount);
    }

    private void showDeleteConfirm() {
        // The dialog is created by class name. Any failure to create or show it is only printed,
        // so the delete silently does not happen.
        try {
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(this,
                    DeleteConfirmBottomDialogFragment.class.getName(), null);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmDelete() {
        // Set even when nothing is checked, so Back will still offer the save dialog afterwards.
        hasEdits = true;
        if (adapter != null) {
            List<QuickPhraseMineItem> items = adapter.getData();
            if (CollectionUtils.isNotEmpty(items)) {
                // Removal goes through the iterator, so the list is not changed out from under the
                // loop.
                Iterator<QuickPhraseMineItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    QuickPhraseMineItem item = iterator.next();
                    if (item.checked) {
                        deletedIds.add(item.typeId);
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                // Every checked item was removed, so nothing remains selected.
                selectedCount = 0;
                updateSelectionState(selectedCount);
            }
            if (adapter.getCount() == 0) {
                hideBottomBar();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter, found by clicked position, and is then
        // matched by typeId in the activity's adapter data.
        QuickPhraseMineItem item = (QuickPhraseMineItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }

        List<QuickPhraseMineItem> items = adapter.getData();
        if (CollectionUtils.isNotEmpty(items)) {
            for (QuickPhraseMineItem i : items) {
                // Items without a typeId can never match, so tapping one toggles nothing but still
                // refreshes the list.
                if (TextUtils.isEmpty(i.typeId)) {
                    continue;
                }

                if (!i.typeId.equals(item.typeId)) {
                    continue;
                }

                // Only the first item with a matching typeId is toggled; the count moves with it,
                // one per check and minus one per uncheck.
                i.checked = !i.checked;
                if (i.checked) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionState(selectedCount);
    }

    private void updateSelectionState(int count) {
        if (selectAllView != null) {
            // The label shows the cancel-all text when every item is checked, and the select-all
            // text otherwise.
            selectAllView.setText(count > 0 && count == adapter.getCount() ?
                    R.string.quick_phrase_cancel_all : R.string.quick_phrase_selected_all);
        }
        if (deleteView != null) {
            // Delete is enabled only while at least one item is checked.
            deleteView.setEnabled(count > 0);
        }
    }

    private void showProgress() {
        // The dialog is created once and reused; it cannot be dismissed by touch or Back, so it
        // stays until a request callback hides it.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_quickphrase_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }

        // Not shown twice, and not at all while the activity is finishing, since a dialog cannot
        // be shown for a finishing window.
        if (progressDialog.isShowing() || isFinishing()) {
            return;
        }

        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        if (progressDialog == null) {
            return;
        }

        // Skipped while finishing. Callbacks call finish right after this, so the dialog goes away
        // with the activity.
        if (isFinishing()) {
            return;
        }

        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the normal handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
