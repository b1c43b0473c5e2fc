/*
 * Shows the recently used emoji as a seven-column grid and lets the user send them or delete them.
 * The list itself lives in the shared EmojiRecentsManager singleton. onModeChanged copies the
 * entries that can be shown right now into visibleItems, and RecentAdapter draws them through
 * createItemView. A tap sends the emoji, or toggles its selection while in edit mode. A long press
 * enters edit mode and registers this tab as the toolboard's delete listener, so onDeleteConfirm
 * or getMode later ends it. getView must run before onModeChanged, because getView creates
 * adapter2 and onModeChanged uses it without a null check.
 */
package com.tencent.qqpinyin.expression;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.EmojiStatsCollector;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class EmojiRecentTab extends EmojiTab implements ExpressionPanel.DeleteListener {

    /** The emoji base path. */
    private final String emojiBasePath= "expression/emoji";
    /**
     * A new grid is created by each getView call. onHide does nothing until the first grid exists.
     */
    GridView gridView2;
    /**
     * Pixel size of each emoji cell, set once in the constructor from the skin scale. Both the
     * icon view and the check view use it.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Holds the entries from recentsManager that passed the file and support checks in the last
     * onModeChanged. The adapter and the deletion code work on this list, not on the manager.
     */
    private List<PhraseItem> visibleItems;

    private EmojiRecentsManager recentsManager;
    private EmojiRecentTab.RecentAdapter adapter2;
    /**
     * Selects the night variants of the check and background drawables in createItemView.
     */
    private boolean nightMode2;

    /** The selected items. */
    private List<PhraseItem> selectedItems;

    /** The edit mode. */
    private int editMode;
    /**
     * How much taller a cell is than a 64-unit icon. getView subtracts it from the row spacing so
     * that the taller cells don't push the rows further apart.
     */
    private int gridOffset;

    /**
     * Every cell shares these listeners. Each cell carries its PhraseItem as its view tag, and
     * both listeners read it from there.
     */
    private View.OnClickListener itemClickListener2;
    private View.OnLongClickListener itemLongClickListener2;

    /**
     * Instantiates a new tab emoji recent.
     *
     * @param skinHost the skin host
     */
    public EmojiRecentTab(SkinComponents skinHost) {
        super(skinHost);
        selectedItems= new ArrayList<PhraseItem>();
        editMode= 0;
        gridOffset= 0;
        itemWidth= 0;
        itemHeight= 0;
        visibleItems = new ArrayList<PhraseItem>();
        // In normal mode (0) a tap commits the emoji and reports it. In edit mode (1) a tap
        // toggles the item in selectedItems and redraws the grid so the check image updates. Items
        // are matched by PhraseItem equality.
        itemClickListener2 = new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                PhraseItem item = (PhraseItem) view.getTag();
                if (editMode==0) {
                    skinProvider.getExpressionPanel().commitExp(item);
                    EmojiManager.logEmojiShowing(true);
                    skinProvider.getMessageHandler().handleCallback(5041, null, null);
                    EmojiStatsCollector.getInstance().recordCategory();
                } else {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
            }
        };
        // A long press acts only in normal mode. It switches to edit mode, hands this tab to the
        // toolboard manager as its delete listener, and starts the selection with the pressed
        // item. It always returns true, which consumes the event, so no click follows the long
        // press.
        itemLongClickListener2 = new View.OnLongClickListener() {

            @Override
            public final boolean onLongClick(View view) {
                if (editMode==0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b258");
                    editMode= 1;
                    skinProvider.getAnimator().getToolbar().getToolboardManager().setDeleteListener(EmojiRecentTab.this);
                    PhraseItem item = (PhraseItem) view.getTag();
                    selectedItems.clear();
                    selectedItems.add(item);
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                return true;
            }
        };
        recentsManager = EmojiRecentsManager.getInstance(context);
        loadIconTypeface();
        // Dividing by 1.12 and then multiplying by 1.12 leaves about min(scale)×66 by
        // min(scale)×75 pixels. With both scales at 1.0, a cell is about 66 by 75 pixels, and the
        // int cast truncates.
        final float f= Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight)/ 1.12f;
        itemHeight= (int)(f * 66.0F * 1.12F);
        itemWidth= (int)(f * 75.0F * 1.12F);
    }

    @Override
    public final View getView() {
        float f= Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight)/ 1.12f;
        adapter2= new EmojiRecentTab.RecentAdapter();
        // A floating keyboard always uses the portrait spacing, whatever the device orientation.
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
        boolean x = FloatingKeyboardController.isFloatingEnabled();
        mIsPortrait = context.getResources().getConfiguration().orientation == 1 || x;
        gridView2= new GridView(context);
        gridView2.setCacheColorHint(0);
        gridView2.setNumColumns(7);
        // 17 is Gravity.CENTER.
        gridView2.setGravity(17);
        // Falls back to 0 when no skin or panel is loaded, which takes the keyboard-view branch
        // below.
        int item6LayoutId = skinProvider == null || skinProvider.getThemeLoader().getCurrentPanel() == null ? 0 : skinProvider.getThemeLoader().getCurrentPanel().getKeyboardType();
        int rowSpacing = 0;
        int topPadding = 0;
        // Keyboard type 34 measures from the panel view's height, and other types measure from the
        // keyboard view's height. In every branch, 55 scaled units are subtracted from a share of
        // that height. topPadding uses a larger divisor than rowSpacing, so it comes out a little
        // smaller.
        if (item6LayoutId == 34) {
            if (mIsPortrait) {
                rowSpacing= (int)(skinProvider.getAnimator().getPanelView().getHeight() * 4.3F / 5F - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
                topPadding= (int)(skinProvider.getAnimator().getPanelView().getHeight() * 4.3F / 5.5f - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
            } else {
                rowSpacing= (int)((float)(skinProvider.getAnimator().getPanelView().getHeight() * 3) / 5F - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
                topPadding= (int)((float)(skinProvider.getAnimator().getPanelView().getHeight() * 3) / 5.5f - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
            }
        } else
        if (mIsPortrait) {
            // getHeight()*1/6 is integer division, done before the float subtraction. For example,
            // a 600-pixel keyboard at scale 1 gives 100 - 55 = 45.
            rowSpacing= (int)(skinProvider.getAnimator().getKeyboardView().getHeight() * 1 / 6 - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
            topPadding= (int)((float)(1 * skinProvider.getAnimator().getKeyboardView().getHeight()) / 6.5f - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
        } else {
            rowSpacing= (int)((float)(1 * skinProvider.getAnimator().getKeyboardView().getHeight()) / 6.2f - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
            topPadding= (int)((float)(1 * skinProvider.getAnimator().getKeyboardView().getHeight()) / 7F - 55F * Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight));
        }
        // With both scales at 1.0, itemHeight is about 66 and f×64 is about 57.1, so gridOffset is
        // about 8.
        gridOffset= (int)(itemHeight - f * 64.0F);
        // Rows may draw into the top padding while scrolling instead of being cut off at its edge.
        gridView2.setClipToPadding(false);
        gridView2.setPadding(0, topPadding, 0, 0);
        // Continuing the example, 45 - 8 = 37 pixels between rows. Any result of zero or less
        // becomes 2, so the spacing stays positive.
        rowSpacing = (rowSpacing -gridOffset);
        if (rowSpacing <= 0) {
            rowSpacing= 2;
        }
        gridView2.setVerticalSpacing(rowSpacing);
        gridView2.setAdapter(adapter2);
        // The transparent selector hides the grid's default press highlight, because the cells
        // draw their own backgrounds.
        gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView2;
    }

    @Override
    public final void onModeChanged(int index) {
        // When the recents list is empty, nothing is rebuilt, so visibleItems, the stored size and
        // the empty hint keep their previous state.
        if (!ListUtils.isEmpty(recentsManager)) {
            final AssetManager assets = context.getAssets();

            // The editor checks and the SDK level are read once and passed to isEmojiSupported for
            // every entry that reaches it.
            final boolean checkChat = ExpressionInputController.isWeixinEditor();
            final boolean isChatEditor = ExpressionInputController.isQqEditor();
            final int SDK_INT = Build.VERSION.SDK_INT;
            visibleItems.clear();
            for (PhraseItem item : recentsManager) {
                // order 1 means the image lives in the emoji folder on disk. Any other value
                // means it is a bundled asset under expression/emoji.
                boolean desktopEmoji = item.order == 1;
                if (desktopEmoji) {
                    String filePath = ExpressionInputController.getExpFolder() + item.code;
                    File file = new File(filePath);
                    // When the disk copy is gone, the entry falls back to the bundled asset of the
                    // same name. order is reset to 0 so that createItemView loads it from
                    // assets. If neither exists, the entry is hidden but stays in the recents
                    // list.
                    if (!file.exists()) {
                        desktopEmoji = false;
                        if (assetExists(assets, emojiBasePath + "/" + item.code)) {
                            desktopEmoji = true;
                            // This change is made on the shared recents entry, so a later
                            // saveRecents writes order 0 for it.
                            item.order = 0;
                        }
                        if (!desktopEmoji) {
                            continue;
                        }
                    }
                }
                // Entries whose order is not 1 reach this check without any file or asset lookup.
                if (isEmojiSupported(SDK_INT, checkChat, isChatEditor, item)) {
                    visibleItems.add(item);
                }
            }
            final int size = visibleItems.size();
            // Stores the visible count, so isShowEmpty reports empty when entries exist but none
            // can be shown.
            recentsManager.setSize(size);
            adapter2.notifyDataSetChanged();

            // Scrolls back to the first row whenever there is something to show.
            if (size > 0) {
                onHide();
            }

            BaseBoardPanel currentBoard = ToolboardManager.getCurrentBoard();
            if (currentBoard != null && currentBoard instanceof ExpressionPanel) {
                ((ExpressionPanel) currentBoard).updateEmptyHint(0);
            }
        }
    }

    /**
     * AssetExists.
     *
     * @param assets  AssetManager
     * @param fileName file name
     * @return if asset exists return true, else return false
     */
    public static boolean assetExists(AssetManager assets, String fileName) {
        // Existence is tested by opening the asset. A missing name throws IOException, which is
        // printed and yields false. A stream that opened is always closed.
        InputStream is = null;
        boolean isExist = false;
        try {
            is = assets.open(fileName);
            if (is != null) {
                isExist = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

    /**
     * Builds a new cell on every call: an icon view and a check view of the same cell size inside
     * a RelativeLayout, tagged with the entry for the listeners.
     */
    private View createItemView(PhraseItem entry) {
        RelativeLayout itemLayout= new RelativeLayout(context);
        ImageView iconView= new ImageView(context);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageView checkView= new ImageView(context);
        ViewGroup.LayoutParams checkLayoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        checkView.setLayoutParams(checkLayoutParams);
        checkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        try {
            // The cache key is the load path, so an asset and a disk file with the same name are
            // cached separately.
            String path = emojiBasePath + "/" + entry.code;
            if (entry.order == 1) {
                String filePath = ExpressionInputController.getExpFolder() + entry.code;
                path = filePath;
            }
            Bitmap cacheBm = ExpImageCache.getInstance().getBitmap(path);
            if (cacheBm == null) {
                try {
                    Bitmap srcBitmap;
                    // Bitmaps are scaled by min(scale)/1.12, so the source is used unscaled only
                    // when the smaller scale is exactly 1.12. Otherwise the scaled copy is cached
                    // and the source bitmap is recycled.
                    float f1 = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) / 1.12F;
                    if (entry.order == 1) {
                        srcBitmap = BitmapFactory.decodeFile(path);
                    } else {
                        InputStream is = this.context.getAssets().open(path);
                        srcBitmap = BitmapFactory.decodeStream(is);
                    }
                    if (f1 == 1.0F) {
                        cacheBm = srcBitmap;
                    } else {
                        cacheBm = ExpImageCache.scaleBitmap(srcBitmap, f1);
                        if (srcBitmap != null){
                            srcBitmap.recycle();
                        }
                    }
                    // When no bitmap results, nothing is cached, and a later call decodes the
                    // image again.
                    if (cacheBm != null){
                        ExpImageCache.getInstance().putBitmap(path, cacheBm);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            iconView.setImageBitmap(cacheBm);
            // In edit mode, the check image is chosen by night mode and by selection, and it is
            // drawn as the check view's background. In normal mode, the check view is hidden and
            // the cell gets the item background instead.
            if (editMode==1) {
                int index = (nightMode2 ? (selectedItems.contains(entry) ? R.drawable.emoji_delete_item_selected_night : R.drawable.emoji_delete_item_unselected_night) : (selectedItems.contains(entry) ? R.drawable.emoji_delete_item_selected_normal : R.drawable.emoji_delete_item_unselected_normal));
                checkView.setVisibility(View.VISIBLE);
                Drawable checkDrawable = context.getResources().getDrawable(index);
                checkDrawable.setColorFilter(NightMode.getColorFilter());
                ViewUtils.setBackground(checkView, checkDrawable);
            } else {
                checkView.setVisibility(View.GONE);
            }
            if (editMode==0) {
                int backgroundRes = nightMode2 ? R.drawable.panel_expression_emoji_item_bg_night : R.drawable.panel_expression_emoji_item_bg;
                Drawable background = context.getResources().getDrawable(backgroundRes);
                background.setColorFilter(NightMode.getColorFilter());
                ViewUtils.setBackground(itemLayout, background);
            } else {
                itemLayout.setBackgroundDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemLayout.setGravity(17);
        itemLayout.setTag(entry);
        itemLayout.setClickable(true);
        itemLayout.setOnClickListener(itemClickListener2);
        itemLayout.setOnLongClickListener(itemLongClickListener2);
        checkView.setColorFilter(NightMode.getColorFilter());
        iconView.setColorFilter(NightMode.getColorFilter());
        // The icon is added after the check view, so it draws on top of it.
        itemLayout.addView(checkView);
        itemLayout.addView(iconView);
        itemLayout.setSoundEffectsEnabled(false);
        return itemLayout;
    }

    @Override
    public final void onDeleteConfirm() {
        // Records whether anything was selected before the loop. The list is saved and the toast
        // shown only in that case.
        boolean b1= ListUtils.isNotEmpty(selectedItems);
        for (PhraseItem item : selectedItems) {
            // Removes the item from both the shared recents and the shown list, so neither keeps a
            // deleted entry.
            recentsManager.remove(item);
            visibleItems.remove(item);
        }
        // Storing the new visible count lets onDismiss detect an emptied list and return the panel
        // to its first page.
        recentsManager.setSize(visibleItems.size());
        onDismiss();
        if (b1) {
            recentsManager.saveRecents();
            ToastUtil.getInstance(skinProvider).show((CharSequence) context.getString(R.string.exp_del_success), 0);
        }
        // Set even when nothing was selected.
        recentsManager.setChanged(true);
    }

    /**
     * Leaves edit mode without deleting: the panel's cancel.
     */
    @Override
    public final void getMode() {
        onDismiss();
    }

    @Override
    public final void onDismiss() {
        // The common exit from edit mode, used by both confirm and cancel.
        selectedItems.clear();
        editMode= 0;
        // When nothing is left to show, the expression panel switches to page 0 instead of
        // redrawing an empty grid.
        if (recentsManager.isShowEmpty()) {
            BaseBoardPanel board = ToolboardManager.getCurrentBoard();
            if (board != null && board instanceof ExpressionPanel) {
                ((ExpressionPanel) board).selectPage(0);
            }
        } else if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public final void onHide() {
        if (gridView2 != null) {
            // Posted, so the jump to row 0 runs later on the UI thread instead of during the
            // current call.
            gridView2.post(new Runnable() {
                @Override
                public final void run() {
                    gridView2.setSelection(0);
                }
            });
        }

    }

    /**
     * Reads visibleItems directly, so each change to that list must be followed by
     * notifyDataSetChanged, as the callers here do.
     */
    final class RecentAdapter extends BaseAdapter {

        RecentAdapter() {
        }

        @Override
        public final int getCount() {
            return visibleItems.size();
        }

        @Override
        public final Object getItem(int location) {
            return visibleItems.get(location);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PhraseItem item = (PhraseItem) getItem(position);
            return createItemView(item);
        }
    }

}
