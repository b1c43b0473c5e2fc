/*
 * Expression-panel tab that shows the user's doutu images in a draggable grid. initViews loads the
 * items from CrazyDouTuCache, wires up the adapter, the drag helper and the touch listeners, and
 * switches between the grid and an empty prompt. updateMultiSelectText enters or leaves edit mode
 * by flagging every item and registering or clearing this tab as the toolboard's selection
 * listener. While editing, deletions and moves are recorded in deletedItems and dataChanged, and
 * onDeleteConfirm writes them to the cache. onModeChanged and getMode both leave edit mode, and
 * onModeChanged also reloads the items.
 */
package com.tencent.qqpinyin.expression;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.exp.EmotionGalleryActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.recycler.GridSpacingItemDecoration;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.CrazyDouTuCache;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.dragsort.DragSortAdapter;
import com.tencent.qqpinyin.widget.dragsort.DragSortCallback;
import com.tencent.qqpinyin.widget.dragsort.ItemGestureListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrazyDoutuTab extends ThirdTab
        implements View.OnClickListener, ExpressionPanel.CrazyDoutuListener {

    private RecyclerView listView;
    private DragSortAdapter<ExpItem> adapter2;
    private View emptyView2;

    public CrazyDoutuTab(SkinComponents skinProvider, ExpInfo info) {
        super(skinProvider, info, 9);
    }

    @Override
    public View getView() {
        // A null or empty expInfoList is replaced with a fresh list. buildView does not use it,
        // because the grid content always comes from CrazyDouTuCache.
        if (CollectionUtils.isEmpty(expInfoList)) {
            expInfoList = new ArrayList<>();
        }
        return buildView(expInfoList);
    }

    /**
     * Root view from the last buildView. onModeChanged posts to it and, if no adapter exists yet,
     * builds the grid again inside it.
     */
    private View panelView;

    @Override
    protected View buildView(List<ExpInfo> expInfoList) {
        // Inflated without a parent, so the caller attaches the returned view.
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_crazy_doutu_tab, null);
        initViews(panelView);
        return panelView;
    }

    private void initViews(View panel) {
        emptyView2 = panel.findViewById(R.id.rl_panel_crazy_doutu_empty);

        // 空白提示框背景
        View emptyTipBg = panel.findViewById(R.id.v_panel_crazy_doutu_bg);

        // 空白提示框图标
        ImageView emptyIcon = (ImageView) panel.findViewById(R.id.iv_panel_crazy_doutu_icon);
        emptyIcon.setColorFilter(NightModeFilter.getColorFilter());
        emptyIcon.setImageResource(R.drawable.ic_panel_crazy_doutu_icon);

        // 空白提示框文字
        TextView emptyDesc = (TextView) panel.findViewById(R.id.tv_panel_crazy_doutu_desc);

        // 空白提示框添加按钮及其背景
        ImageView plusIcon = (ImageView) panel.findViewById(R.id.iv_panel_crazy_doutu_add);
        View plusBackground = panel.findViewById(R.id.v_panel_crazy_doutu_add);

        float dpToPx = ScreenScaler.getMinScale();
        // 10 dp in pixels, for example 30.0 at a scale of 3.0.
        float r = 10f * dpToPx;
        DeprecatedViewHelper.setBackground(emptyTipBg, DrawableFactory.createRoundedRect(
                NightModeFilter.tintColor(-436207617), r));

        int startColor = NightModeFilter.tintColor(-7837441);
        int endColor = NightModeFilter.tintColor(-13395457);
        int startColorX = NightModeFilter.tintColor(-8757787);
        int endColorX = NightModeFilter.tintColor(-13792795);
        float cornerRound = dpToPx * 40f;
        int centerColor = NightModeFilter.tintColor(Integer.MAX_VALUE);

        DeprecatedViewHelper.setBackground(
                plusIcon,
                DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createHorizontalGradientWithStroke(
                                new int[]{startColor, endColor},
                                cornerRound,
                                centerColor,
                                0
                        ),
                        DrawableFactory.createHorizontalGradientWithStroke(
                                new int[]{startColorX, endColorX},
                                cornerRound,
                                centerColor,
                                0
                        )
                )
        );
        int tintColor = NightModeFilter.tintColor(-1);
        Drawable google = BitmapHelper.createScaledResourceDrawable(context, R.drawable.ic_panel_crazy_doutu_empty_add, tintColor, dpToPx, 48, 48);
        plusIcon.setImageDrawable(google);
        DeprecatedViewHelper.setBackground(
                plusBackground,
                DrawableFactory.createRoundedRect(centerColor, cornerRound));

        emptyDesc.setTextColor(NightModeFilter.tintColor(-12828600));

        plusIcon.setOnClickListener(this);

        listView = (RecyclerView) panel.findViewById(R.id.gv_panel_crazy_doutu_list);
        // The grid or empty prompt chosen here only checks for emptiness; updateMultiSelectText
        // later recomputes visibility with a size threshold of 2.
        List<ExpItem> items = CrazyDouTuCache.getInstance(context).loadItems(true);
        if (CollectionUtils.isEmpty(items)) {
            emptyView2.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView2.setVisibility(View.GONE);
        }

        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        int orientation = AppContext.getActiveContext().getResources().getConfiguration().orientation;
        // Portrait or a floating keyboard gives 4 columns and landscape gives 6, while a fold
        // layout overrides both with 8.
        int spanCount = orientation == Configuration.ORIENTATION_PORTRAIT || isFloating ? 4 : 6;
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            spanCount = 8;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter2 = new CrazyDoutuTab$1(this);

        listView.setHasFixedSize(true);
        // The scale is cast to int before the multiply, so a scale of 2.75 gives 2 * 12 = 24 px of
        // spacing.
        int space = (int) dpToPx * 12;
        GridSpacingItemDecoration itemDecoration = GridSpacingItemDecoration.builder()
                .verticalSpacing(space)
                .horizontalSpacing(space)
                .includeEdge(false)
                .build();
        listView.addItemDecoration(itemDecoration);
        // The same callback is handed to ItemTouchHelper and is also toggled on each long press
        // below.
        DragSortCallback mItemTouchListener = new DragSortCallback(adapter2);
        android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(mItemTouchListener);
        itemTouchHelper.attachToRecyclerView(listView);
        listView.addOnItemTouchListener(new ItemGestureListener(listView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // Dragging needs edit mode and a position past index 1, so a long press at
                // position 0 or 1 turns drag off. Paging is locked during the drag, and the
                // ACTION_UP handler below turns it back on.
                boolean canDrag = editMode && position > 1;
                mItemTouchListener.setDragEnabled(canDrag);
                if (canDrag) {
                    skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
                    itemTouchHelper.startDrag(vh);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up in edit mode, a pending change triggers a full rebind, and then
                // paging is restored. Returning false lets the RecyclerView still handle the
                // event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editMode) {
                        if (dataChanged) {
                            if (adapter2 != null) {
                                adapter2.notifyDataSetChanged();
                            }
                        }
                    }
                    skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                }
                return false;
            }
        });
        listView.setAdapter(adapter2);
        adapter2.setData(items);
    }

    @Override
    public void onModeChanged(int mode) {
        // editMode is cleared at once, but the items reload on a later pass of the panel's message
        // queue, and initViews first builds the grid if adapter2 is still null.
        editMode = false;
        if (panelView != null) {
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    List<ExpItem> items = CrazyDouTuCache.getInstance(context).loadItems(true);
                    if (adapter2 == null) {
                        initViews(panelView);
                    }
                    if (adapter2 != null) {
                        adapter2.setData(items);
                    }
                    // Passing false also clears the selection listener and empties deletedItems.
                    updateMultiSelectText(false);
                }
            });
        }
    }

    /**
     * Returns false when storage can't be used. On API 23 to 28 without write permission it starts
     * a permission request; otherwise it shows a toast if storage is unavailable. An exception
     * thrown during these checks is logged, and the method then returns true.
     */
    final boolean onEditConfirm() {
        try {
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29
                    && !PermissionUtils.hasPermission(AppContext.getAppContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "" +
                                "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                        .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                        .execute();
                return false;
            }
            if (!StorageUtil.isStorageAvailable()) {
                String message;
                if (Build.VERSION.SDK_INT >= 23) {
                    message = context.getResources().getString(R.string.exp_sdcard_not_found_send);
                } else {
                    message = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                }
                ToastUtil.getInstance(skinProvider).show((CharSequence) message, Toast.LENGTH_SHORT);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True while items are shown in delete and reorder mode. The adapter, its listeners and the
     * touch handlers read it.
     */
    boolean editMode;

    /**
     * Set by deletions and moves, and cleared only by onDeleteConfirm.
     */
    boolean dataChanged;

    void updateMultiSelectText(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            try {
                // While editing, this tab is registered as the toolboard's selection listener, so
                // it receives the CrazyDoutuListener callbacks.
                skinProvider.getAnimator().getToolbar().getToolboardManager().setBoardSelectionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                skinProvider.getAnimator().getToolbar().getToolboardManager()
                        .setBoardSelectionListener((ExpressionPanel.CrazyDoutuListener) null);
                // Leaving edit mode drops any queued deletions; onDeleteConfirm empties the list
                // itself after saving.
                deletedItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int size = 0;
        if (adapter2 != null) {
            List<ExpItem> items = adapter2.getData();
            if (CollectionUtils.isNotEmpty(items)) {
                Iterator<ExpItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ExpItem expItem = iterator.next();
                    // Every item, the fixed tiles included, gets isHidden equal to editMode, which
                    // convert uses for the badges, borders and overlay.
                    expItem.isHidden = editMode;
                }
                adapter2.notifyDataSetChanged();
            }
            size = CollectionUtils.size(items);
        }
        // A list of 2 or fewer items hides the grid and shows the empty prompt, while 3 items show
        // the grid.
        if (size <= 2) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (emptyView2 != null) {
                emptyView2.setVisibility(View.VISIBLE);
            }
        } else {
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (emptyView2 != null) {
                emptyView2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_panel_crazy_doutu_add) {
            // Same path as the fixed add tile in the adapter, used here for the empty prompt's
            // button.
            PingbackLogger.logEvent(new String[]{"c124"});
            if (onEditConfirm()) {
                EmotionGalleryActivity.startGalleryForDoutu(context);
                ToolboardManager.dismissBoard();
            }
        }
    }

    /**
     * Items removed in edit mode. They are held until onDeleteConfirm deletes them from the cache
     * or leaving edit mode clears them.
     */
    List<ExpItem> deletedItems = new ArrayList<>();

    @Override
    public void onDeleteConfirm() {
        // Deletions reach the cache first. The adapter's current order, which no longer holds the
        // removed items, is then saved and the list is flagged as changed in settings.
        if (dataChanged) {
            if (CollectionUtils.isNotEmpty(deletedItems)) {
                CrazyDouTuCache.getInstance(context).deleteItems(deletedItems);
                deletedItems.clear();
            }
            dataChanged = false;
            List<ExpItem> items = adapter2.getData();
            CrazyDouTuCache.getInstance(context).reorderItems(items);
            SettingsManager.getInstance().setCrazyDoutuListChanged(true);
        }
        updateMultiSelectText(false);
    }

    @Override
    public void getMode() {
        // Leaves edit mode without saving any pending changes.
        updateMultiSelectText(false);
    }
}
