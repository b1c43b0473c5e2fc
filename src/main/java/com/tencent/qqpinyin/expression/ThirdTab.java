/*
 * Shows one expression tab of the toolboard as a grid of images, and handles taps, long-press
 * previews, multi-select sending, a share footer and empty states on that grid. getView fills the
 * shared items list from expInfo, either from its expItems or from a picList JSON filtered to
 * files that exist, and inflates a small or large grid. onModeChanged later builds the
 * header/footer adapter once (or refreshes it), attaches the touch listener and scrolls to the
 * top. One RecyclerView.OnItemTouchListener turns raw touches into clicks, delayed long presses
 * and drag-to-preview, sharing the pressedPosition, hoverPosition, moved and longPressed fields
 * with the click and long-click handlers. Each ExpItem's isHidden and isPinned flags carry the
 * selection state that toggleSelection, onTipsConfirm, the multi-select button and onRelease flip,
 * and that the bind methods draw as a CommendTipDrawable overlay; getView must run before
 * onModeChanged, since only it creates recyclerView.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.exp.EmotionGalleryActivity;
import com.tencent.qqpinyin.activity.exp.EmotionTextActivity;
import com.tencent.qqpinyin.activity.exp.EmotionWordCloudActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportCollector;
import com.tencent.qqpinyin.report.sogou.ReportCounter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.recycler.BaseRecyclerAdapter;
import com.tencent.qqpinyin.skinstore.adapter.recycler.GridSpacingItemDecoration;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.ItemViewDelegate;
import com.tencent.qqpinyin.skinstore.adapter.recycler.wrapper.HeaderFooterAdapter;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.view.SquaredBgColorTransformation;
import com.tencent.qqpinyin.skinstore.view.ExpImageTransform;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, footer and word-cloud empty views, and as the panel's
 * TipsListener, so the panel can switch the grid into selection mode through onTipsConfirm.
 */
public class ThirdTab extends BaseExpressionController implements android.view.View.OnClickListener, ExpressionPanel.TipsListener {

    /**
     * Minimum screen scale from ScreenScaler, refreshed in onHide and onModeChanged; every icon
     * size and corner radius is multiplied by it, so at 2.0 the 108-unit list icon is 216 px and
     * the corner radius is 8 px.
     */
    protected float density = 1.0F;
    /**
     * Bound to the main looper, so the posted long-press task and the delayed board refresh run on
     * the UI thread; onDismiss clears everything queued on it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Highlight set as a cell's background while a long press holds it; onHide reloads it and
     * applies the night-mode color filter once, so the cells need no per-cell tinting.
     */
    protected Drawable pressedDrawable;
    protected HeaderFooterAdapter<ExpItem> adapter;
    /**
     * Working list that loadItems, bindInfo and onModeChanged clear and refill in place; the
     * adapter is built over it and later re-fed with setItems.
     */
    protected List<ExpItem> items = new ArrayList<ExpItem>();
    /**
     * Tab data: its expType chooses the layout and the binder, sendType enables the multi-select
     * header, and its expItems or picList feed items. The list constructor leaves it null.
     */
    protected ExpInfo expInfo = null;
    protected RecyclerView recyclerView;
    /**
     * Compared against fixed values throughout to choose empty texts, pingbacks, footers and the
     * click route.
     */
    protected int tabType;
    /**
     * Set only through setMode; onModeChanged reads this field, not its own argument, and shows
     * the word-cloud empty state for tabType 7 while it is 0.
     */
    protected int mode;
    /**
     * Filled only by the list constructor; nothing else in this class reads it.
     */
    protected List<ExpInfo> expInfoList = null;
    private ExpRepository expManager = null;
    /**
     * Square of the tap tolerance in pixels: 900 is a 30 px radius around the down point, compared
     * in isInTouchRadius without taking a square root.
     */
    private int touchRadiusSq = 900;
    /**
     * Created once by attachTouchListener and re-registered on each call, so the RecyclerView
     * never holds two copies of it.
     */
    private RecyclerView.OnItemTouchListener touchListener;
    private View headerView;
    private TextView multiSelectView;
    private TextView sendView;
    /**
     * Adapter position of the cell hit on ACTION_DOWN, or -1 when none; only a value other than -1
     * lets ACTION_UP produce a click.
     */
    private int pressedPosition = -1;
    /**
     * Set when the finger moves more than a twentieth of the list height from the down point; a
     * set flag blocks the click on release.
     */
    private boolean moved;
    /**
     * Set by the delayed long-press task; while true, MOVE events slide the preview from cell to
     * cell and the listener intercepts the rest of the gesture.
     */
    private boolean longPressed;
    /**
     * Normal/pressed text colors for the header and share views, built in onEditConfirm before
     * updateMultiSelectText reads its default and pressed colors.
     */
    private ColorStateList selectColors;
    private View footerView;
    /**
     * Position of the cell currently highlighted or previewed, -1 between gestures; a child at
     * that position is skipped, so dragging within one cell does not restart its preview.
     */
    private int hoverPosition = -1;
    private TextView emptyView;
    private View wordCloudEmptyLayout;
    private ImageView wordCloudImage;
    private TextView wordCloudText;
    /**
     * Single refresh runnable created on demand; keeping one instance lets removeCallbacks cancel
     * every copy posted at the end of earlier gestures.
     */
    private Runnable pendingRunnable;
    /**
     * Recomputed in onModeChanged from the current editor package; the send button only dispatches
     * shares while it is true.
     */
    private boolean shareEnabled;
    /**
     * Set to null in onHide, so restoring a cell's background with it clears that background.
     */
    private Drawable normalDrawable;
    /**
     * Placeholder for small-grid cells, a rounded rectangle under a centered loading bitmap; built
     * only when expInfo.expType is 4 and null otherwise.
     */
    private Drawable layerDrawable;
    protected SkinComponents skinHost;
    protected ToolboardSkin skin;

    /**
     * Single-package tab: stores the info and tab type, passes the type to setState, reads the
     * toolboard skin and calls onHide so density, the pressed highlight and the repository are
     * ready before getView.
     */
    public ThirdTab(SkinComponents skinHost, ExpInfo expInfo, int tabType) {
        super(skinHost);
        this.skinHost = skinHost;
        this.expInfo = expInfo;
        this.tabType = tabType;
        setState(tabType);
        skin = SkinManager.getInstance().getToolboardConfig();
        onHide();
    }

    /**
     * Multi-package variant: copies the given infos into expInfoList and leaves expInfo unset, so
     * expInfo has to arrive through bindInfo before getView reads it; setState is not called here.
     */
    public ThirdTab(SkinComponents skinHost, List<ExpInfo> expInfos, int tabType) {
        super(skinHost);
        this.tabType = tabType;
        this.skinHost = skinHost;
        if (expInfoList == null) {
            expInfoList = new ArrayList<ExpInfo>();
        }
        expInfoList.addAll(expInfos);
        skin = SkinManager.getInstance().getToolboardConfig();
        onHide();
    }

    /**
     * Builds the background selector for the add cell: two rounded rectangles with a 1 px stroke
     * and a 4 × density corner radius, the pressed one filled with a translucent color. All three
     * colors pass through NightModeFilter, so night mode tints them.
     */
    private StateListDrawable onDeleteConfirm() {
        float cornerRadius = density * 4.0F;
        int strokeWidth = 1;

        int bgColor = NightModeFilter.tintColor(-1);
        int bgPressedColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-3354409, 0.3F));
        int strokeColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-6906714, 0.5F));
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(bgColor,
                cornerRadius, strokeColor, strokeWidth);

        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(bgPressedColor,
                cornerRadius, strokeColor, strokeWidth);

        return DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
    }

    /**
     * Tint for the add icon: the fixed tinted color under the default skin, otherwise the skin
     * color composited with a translucent tinted overlay, and the fixed color again when no skin
     * is loaded. The icon is scaled to 48 × 48 units times density.
     */
    protected Drawable createAddIcon() {
        int defaultColor = NightModeFilter.tintColor(-11049607);
        int iconColor;
        if (BoardSwitches.defaultSkinActive) {
            iconColor = NightModeFilter.tintColor(-11049607);
        } else if (skin != null) {
            iconColor = ColorBlendUtils.compositeOver(skin.getColor(), NightModeFilter.tintColor(1275068416));
        } else {
            iconColor = defaultColor;
        }
        return BitmapHelper.createScaledResourceDrawable(context, R.drawable.ic_face_panel_add_doutu, iconColor,
                density, 48, 48);
    }

    @Override
    protected void onHide() {
        super.onHide();
        density = ScreenScaler.getMinScale();
        pressedDrawable = ContextCompat.getDrawable(context, R.drawable.panel_expression_emoji_item_pressed_style);
        pressedDrawable.setColorFilter(NightModeFilter.getColorFilter());
        normalDrawable = null;
        expManager = ExpRepository.getInstance();
    }

    @Override
    public View getView() {
        loadItems();
        return onEditConfirm();
    }

    @Override 
    public void bindInfo(ExpInfo expInfo) {
        if (expInfo != null) {
            this.expInfo = expInfo;
            loadItems();
        }
    }

    /**
     * Hook that returns null here; nothing in this class calls it.
     */
    protected View buildView(List<ExpInfo> mInfos) {
        return null;
    }

    /**
     * A non-empty expItems list is copied as it is. Otherwise each object in the picList JSON
     * array becomes an ExpItem, which is kept only when its local files exist and are non-empty
     * and isSpecialItem does not flag it. A JSONException stops parsing and keeps the items added
     * before it.
     */
    private void loadItems() {
        items.clear();
        if (CollectionUtils.isNotEmpty(expInfo.expItems)) {
            items.addAll(expInfo.expItems);
        } else {
            try {
                if (!TextUtils.isEmpty(expInfo.picList)) {
                    // Missing keys in an object come back from optString as empty strings, which
                    // then fail the file checks below.
                    JSONArray picLists = new JSONArray(expInfo.picList);
                    for (int i = 0; i < picLists.length(); i++) {
                        JSONObject picListItem = picLists.optJSONObject(i);
                        ExpItem picListViewItem = new ExpItem();
                        picListViewItem.expPicGifUrl = picListItem.optString("expPicGifUrl");
                        picListViewItem.expPicText = picListItem.optString("expPicText");
                        picListViewItem.expPicUrl = picListItem.optString("expPicUrl");
                        picListViewItem.qqExpId = picListItem.optString("qqExpId");
                        boolean isSpecialItem = isSpecialItem(picListViewItem);
                        // Every parsed item gets the tab-level isGif flag in its selected field.
                        picListViewItem.selected = expInfo.isGif;
                        // Case-insensitive suffix test: "a/B.GIF" lowercases to "a/b.gif" and
                        // counts as a GIF, while an empty gif path never does.
                        boolean isGif = !TextUtils.isEmpty(picListViewItem.expPicGifUrl)
                                && picListViewItem.expPicGifUrl.toLowerCase(Locale.CHINA).endsWith(".gif");
                        if (isGif) {
                            // A GIF entry needs both its animated file and its still file on disk;
                            // a still entry needs only expPicUrl.
                            if (FileUtils.existsNonEmpty(picListViewItem.expPicGifUrl) && FileUtils.existsNonEmpty(picListViewItem.expPicUrl)
                                    && !isSpecialItem) {
                                items.add(picListViewItem);
                            }
                        } else {
                            if (FileUtils.existsNonEmpty(picListViewItem.expPicUrl) && !isSpecialItem) {
                                items.add(picListViewItem);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the grid for this tab and sets spacing, column count, colors and the optional
     * header and footer. The header and footer are only inflated here; onModeChanged attaches them
     * when it first builds the adapter.
     */
    private View onEditConfirm() {
        float scale = ScreenScaler.getMinScale();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View rootView;
        // Seven columns for the small layout; the large branch and fold layouts override this
        // below.
        int spanNum = 7;
        int itemHorizontalSpacing;
        int itemVerticalSpacing;
        // expType 4 uses the small grid; at scale 1.5 the gaps come out as 37 px vertical (25 ×
        // 1.5 truncated) and 12 px horizontal.
        if (4 == expInfo.expType) {
            rootView = layoutInflater.inflate(R.layout.panel_thirdtab_grid_small, null, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.gv_thirdtab_small_view);
            itemVerticalSpacing = (int) (25 * scale);
            itemHorizontalSpacing = (int) (8 * scale);

            Drawable backgroundDrawable = DrawableFactory.createRoundedRect(-1, (int) (4 * scale));
            Bitmap bitmap = ExpressionBitmapCache.scaleBitmapToSize(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_panel_loading_q), scale, 32, 32);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            bitmapDrawable.setGravity(Gravity.CENTER);
            // Loading bitmap is scaled to 32 × 32 units and centered over a white rounded
            // rectangle; the layer gets the night-mode filter so the placeholder dims with the
            // theme.
            layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, bitmapDrawable});
            layerDrawable.setColorFilter(NightModeFilter.getColorFilter());
        } else {
            rootView = layoutInflater.inflate(R.layout.panel_thirdtab_grid_large, null, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.gv_thirdtab_large_grid);
            emptyView = (TextView) rootView.findViewById(R.id.tv_fav_empty);
            // Only tab types 6 and 7 look up the word-cloud empty views; updateWordCloudEmpty does
            // nothing when they were not found.
            if (this.tabType == 6 || this.tabType == 7) {
                wordCloudEmptyLayout = rootView.findViewById(R.id.ll_word_cloud_empty);

                wordCloudImage = (ImageView) rootView.findViewById(R.id.iv_word_cloud_empty);
                wordCloudText = (TextView) rootView.findViewById(R.id.tv_word_cloud_empty);
            }
            // A floating keyboard counts as portrait, giving four columns; landscape gives six,
            // and both use 16-unit vertical and 8-unit horizontal gaps.
            boolean isHalfScreenMode = FloatingKeyboardController.isFloatingEnabled();
            boolean isPortraitMode = (skinProvider.getContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) || isHalfScreenMode;
            if (isPortraitMode) {
                spanNum = 4;
                itemVerticalSpacing = (int) (16 * scale);
            } else {
                spanNum = 6;
                itemVerticalSpacing = (int) (16 * scale);
            }
            itemHorizontalSpacing = (int) (8 * scale);
        }

        GridSpacingItemDecoration decoration = GridSpacingItemDecoration.builder()
                .verticalSpacing(itemVerticalSpacing)
                .horizontalSpacing(itemHorizontalSpacing)
                .includeEdge(false)
                .build();
        // A new RecyclerView is inflated on each call, so each list gets exactly one decoration.
        recyclerView.addItemDecoration(decoration);
        // Fold layouts always get eight columns, replacing the 7, 4 or 6 chosen above.
        if (DisplayModeHelper.shouldUseFoldLayout(context)) {
            spanNum = 8;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanNum, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        // A positive sendType creates the multi-select header; isSharing creates the share footer.
        // needCompose only decides whether a custom skin's color replaces the default blue in the
        // text and background colors.
        boolean sendTypeMarked = expInfo.sendType > 0;
        boolean shareTypeEnable = isSharing();
        boolean needCompose = sendTypeMarked || shareTypeEnable;
        // Default accent color, tinted for night mode; the pressed text color keeps it at 60% of
        // its alpha and the send background at 15%.
        int selectColor = NightModeFilter.tintColor(Color.parseColor("#4f9dfd"));
        int pressedColor = ColorBlendUtils.multiplyAlpha(selectColor, 0.6f);
        selectColors = ColorBlendUtils.createPressedColorStateList(selectColor, pressedColor);
        int backgrounds = ColorBlendUtils.multiplyAlpha(selectColor, 0.15f);
        int wordCloudTips = NightModeFilter.tintColor(Color.parseColor("#994f5e72"));
        // Under a custom skin both the text color list and the send background switch to the skin
        // color; when no skin is loaded the defaults built above remain.
        if (needCompose) {
            if (BoardSwitches.defaultSkinActive) {
                selectColors = ColorBlendUtils.createPressedColorStateList(selectColor,
                        ColorBlendUtils.multiplyAlpha(selectColor, 0.6f));
                backgrounds = ColorBlendUtils.multiplyAlpha(selectColor, 0.15f);
            } else {
                if (skin != null) {
                    int color = skin.getColor();
                    backgrounds = ColorBlendUtils.multiplyAlpha(color, 0.15f);
                    selectColors = ColorBlendUtils.createPressedColorStateList(color, ColorBlendUtils.multiplyAlpha(color, 0.6f));
                }
            }
        } else if (tabType == 6) {
            if (BoardSwitches.defaultSkinActive) {
                wordCloudTips = NightModeFilter.tintColor(Color.parseColor("#994f5e72"));
            } else {
                if (skin != null) {
                    wordCloudTips = ColorBlendUtils.multiplyAlpha(skin.getColor(), 0.6f);
                }
            }
        }
        if (sendTypeMarked) {
            // The header holds the multi-select toggle and the send button; the send button only
            // gets a click listener once the toggle enters selection mode.
            headerView = layoutInflater.inflate(R.layout.panel_thirdtab_grid_middle_header, null, false);
            multiSelectView = (TextView) headerView.findViewById(R.id.tv_exp_multiSelect);
            sendView = (TextView) headerView.findViewById(R.id.tv_exp_send);
            multiSelectView.setTextColor(selectColors);
            Drawable sendBgDrawable;
            // The default skin gets a solid blue pressed selector with white text; custom skins
            // get a flat, translucent skin-colored background with the skin text colors.
            if (BoardSwitches.isDefaultSkinActive()) {
                int sendTextColor = NightModeFilter.tintColor(-1);

                int bgNormalColor = NightModeFilter.tintColor(-13395457);
                int bgPressedColor = NightModeFilter.tintColor(-13727259);

                Drawable normal = DrawableFactory.createRoundedRect(bgNormalColor, 6.0F);
                Drawable pressed = DrawableFactory.createRoundedRect(bgPressedColor, 6.0F);
                sendBgDrawable = DrawableFactory.createPressedSelector(normal, pressed);
                sendView.setTextColor(sendTextColor);
            } else {
                sendBgDrawable = DrawableFactory.createRoundedRect(backgrounds, 6.0F);
                sendView.setTextColor(selectColors);
            }
            DeprecatedViewHelper.setBackground(sendView, sendBgDrawable);
            // Starts with the label and icon for entering selection mode; the header stays GONE
            // until onModeChanged finds an editor package that supports it.
            updateMultiSelectText(true);
            multiSelectView.setOnClickListener(this);
            headerView.setVisibility(View.GONE);
        }

        if (shareTypeEnable) {
            // Share icon is tinted with the same color list as the text, so icon and label change
            // color together when pressed.
            Drawable shareDrawable = BitmapHelper.createScaledTintListDrawable(context,
                    R.drawable.ic_face_panel_share, selectColors, density, 48, 48);
            footerView = layoutInflater.inflate(R.layout.panel_thirdtab_grid_footer, null, false);
            TextView shareView = (TextView) footerView.findViewById(R.id.tv_exp_share_small);
            shareView.setTextColor(selectColors);
            shareView.setCompoundDrawablesWithIntrinsicBounds(shareDrawable, null, null, null);
            shareView.setOnClickListener(this);
        } else if (this.tabType == 6) {
            // Tab 6 without sharing gets a word-cloud footer whose text uses the tip color chosen
            // above.
            footerView = layoutInflater.inflate(R.layout.panel_word_cloud_footer, null, false);
            TextView footerText = (TextView) footerView.findViewById(R.id.tv_word_cloud_footer);
            footerText.setTextColor(wordCloudTips);
        }
        return rootView;
    }

    /**
     * True only for tabType 0 whose info is not expType 1, and only when the current board is an
     * ExpressionPanel whose hideBoard returns true; every other case yields false.
     */
    public boolean isSharing() {
        boolean needShare = false;
        if (0 == tabType && 1 != expInfo.expType) {
            BaseBoardPanel baseBoardPanel = ToolboardManager.getCurrentBoard();
            if (baseBoardPanel != null && baseBoardPanel instanceof ExpressionPanel) {
                needShare = ((ExpressionPanel) baseBoardPanel).hideBoard();
            }
        }
        return needShare;
    }

    /**
     * Compares the squared offset between the down point and this event with touchRadiusSq. For a
     * down at (100, 100) and an up at (120, 110): 20² + 10² = 500 < 900, so the up still counts as
     * a tap.
     */
    public boolean isInTouchRadius(PointF pointF, MotionEvent motionEvent) {
        int downUpX = (int) (motionEvent.getX() - pointF.x);
        int downUpY = (int) (motionEvent.getY() - pointF.y);
        if (downUpX * downUpX + downUpY * downUpY < touchRadiusSq) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns true after stopping the view pager from scrolling. expType 3 and 4 items get
     * a fixed-size preview and expType 1 and 2 get none. Other items notify the toolboard manager
     * when isMultiSelectAllowed holds, and expType 0 items then get a small preview in a
     * small-grid tab and a large one elsewhere.
     */
    public boolean onItemLongClick(HeaderFooterAdapter<ExpItem> recyclerAdapter, int itemPosition) {
        // Pager scrolling stays off until the gesture's UP or CANCEL branch turns it back on.
        skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
        ExpItem currentItem = recyclerAdapter.getItem(itemPosition);
        if (3 != currentItem.expType && 4 != currentItem.expType) {
            if (2 != currentItem.expType && 1 != currentItem.expType) {
                boolean multiSelectAllowed = isMultiSelectAllowed();
                if (multiSelectAllowed) {
                    if (handler != null) {
                        // Cancels the refresh queued at the end of the previous gesture, so it
                        // does not fire while this item is being reported.
                        handler.removeCallbacks(getHideToolboardRunnable());
                    }
                    skinProvider.getAnimator().getToolbar().getToolboardManager().onExpItemChanged(this, tabType, currentItem);
                }
                if (currentItem.expType == 0) {
                    if (expInfo != null && 4 == expInfo.expType) {
                        ExpPreviewPopup.showSmallPreview(skinHost, currentItem);
                    } else {
                        ExpPreviewPopup.showLargePreview(skinHost, currentItem);
                    }
                }
                return true;
            } else {
                return true;
            }
        } else {
            // dpToPx converts with the device density; at 3.0 the preview is 756 × 606 px.
            int width = DensityUtils.dpToPx(skinHost.getContext(), 252.0f);
            int height = DensityUtils.dpToPx(skinHost.getContext(), 202.0f);
            ExpPreviewPopup.showPreviewSized(skinHost, currentItem, width, height);
            return true;
        }
    }

    /**
     * Builds the item touch listener on first use. It finds the cell under the finger on DOWN and
     * schedules a long press after the system timeout. MOVE cancels that task once past the touch
     * slop, or moves the preview between cells after a long press. UP produces a click when
     * nothing else happened. Every gesture end resets the shared state.
     */
    private void attachTouchListener(RecyclerView recyclerView) {
        if (touchListener == null) {
            touchListener = new RecyclerView.OnItemTouchListener() {

                // Down point in RecyclerView coordinates, used only for the tap-radius test on
                // release.
                private PointF localDown = new PointF();

                private PointF localMove = new PointF();

                // Down point in screen coordinates; the move threshold and the slop distance are
                // measured from it.
                private PointF rawDown = new PointF();

                // Pending long-press runnable for the current gesture, removed on a large move or
                // at the end of the gesture.
                private Runnable longPressTask;

                // Cell whose background currently shows the pressed highlight; its background is
                // cleared whenever the highlight moves or the gesture ends.
                private View touchedView;

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            boolean isInCircle;
                            // A new gesture starts unmoved; hoverPosition was reset to -1 by the
                            // last UP or CANCEL, so any visible cell can match here.
                            moved = false;
                            rawDown.set(e.getRawX(), e.getRawY());
                            localDown.set(e.getX(), e.getY());
                            int childNum = rv.getChildCount();
                            // Scans the visible children for the one under the screen point;
                            // header and footer positions fail isNormalPosition and are skipped,
                            // and the scan stops at the first match.
                            for (int i = 0; i < childNum; i++) {
                                final View child = rv.getChildAt(i);
                                int rowAdapterPosition;
                                ExpItem currentItem;
                                isInCircle = isTouchInView(child, e);
                                rowAdapterPosition = rv.getChildAdapterPosition(child);
                                if (isInCircle && hoverPosition != rowAdapterPosition
                                        && adapter.isNormalPosition(rowAdapterPosition)) {
                                    currentItem = adapter.getItem(rowAdapterPosition);
                                    if (currentItem != null) {
                                        pressedPosition = rowAdapterPosition;
                                        touchedView = child;
                                        hoverPosition = rowAdapterPosition;
                                        final ExpItem item = currentItem;
                                        final int position = rowAdapterPosition;
                                        // Runs after the system long-press timeout unless a MOVE
                                        // past the touch slop, or the gesture's end, removes it
                                        // first.
                                        longPressTask = new Runnable() {
                                        
                                            @Override
                                            public void run() {
                                                longPressed = true;
                                                skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
                                                // Special items (expType 1 or 2) still set
                                                // longPressed but keep their background and show no
                                                // preview.
                                                if (!isSpecialItem(item)) {
                                                    DeprecatedViewHelper.setBackground(child, pressedDrawable);
                                                    onItemLongClick(adapter, position);
                                                }
                                            }
                                        };
                                        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                        break;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Threshold is a twentieth of the list height, using integer division;
                            // a 400 px list gives 20 px along either axis.
                            if (Math.abs(e.getRawY() - rawDown.y) > rv.getHeight() / 20
                                    || Math.abs(e.getRawX() - rawDown.x) > rv.getHeight() / 20) {
                                moved = true;
                            }
                            float rawMoveX = e.getRawX();
                            float rawMoveY = e.getRawY();
                            localMove.set(e.getX(), e.getY());
                            // Largest axis offset from the down point: moving 3 px right and 9 px
                            // down gives 9, which is compared with the scaled touch slop.
                            int movePointerDis =
                                (int) Math.max(Math.abs(rawDown.x - rawMoveX), Math.abs(rawDown.y - rawMoveY));
                            int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                            if (movePointerDis >= slop) {
                                if (longPressTask != null) {
                                    handler.removeCallbacks(longPressTask);
                                }
                                // After a long press the preview follows the finger: the first
                                // other normal cell under it takes the highlight and a new
                                // onItemLongClick, and the previous cell's background is cleared.
                                if (longPressed) {
                                    int childCount = rv.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = rv.getChildAt(i);
                                        isInCircle = isTouchInView(child, e);
                                        int rowAdapterPosition = rv.getChildAdapterPosition(child);
                                        if (isInCircle && hoverPosition != rowAdapterPosition
                                                && adapter.isNormalPosition(rowAdapterPosition)) {
                                            ExpItem currentItem = adapter.getItem(rowAdapterPosition);
                                            if (currentItem != null) {
                                                if (touchedView != null) {
                                                    DeprecatedViewHelper.setBackground(touchedView, normalDrawable);
                                                }
                                                // Reaching a special cell clears the old highlight
                                                // but leaves touchedView and hoverPosition
                                                // unchanged, so the preview stays on the previous
                                                // item.
                                                if (isSpecialItem(currentItem)) {
                                                    break;
                                                }
                                                touchedView = child;
                                                hoverPosition = rowAdapterPosition;
                                                DeprecatedViewHelper.setBackground(child, pressedDrawable);
                                                onItemLongClick(adapter, rowAdapterPosition);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (longPressed) {
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A click needs no long press, a cell hit on DOWN, an UP within 30 px
                            // of the down point and no move past the height threshold.
                            if (!longPressed && pressedPosition != -1 && isInTouchRadius(localDown, e)
                                    && !moved) {
                                onItemClick(adapter, pressedPosition);
                            }
                            // No break: UP falls through to the shared reset under CANCEL and
                            // OUTSIDE.
                            hoverPosition = -1;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            // Shared end of every gesture: clears the highlight, cancels the long
                            // press, closes the preview, queues a board refresh 3 s later, lets
                            // the pager scroll again and clears all gesture fields.
                            if (touchedView != null) {
                                DeprecatedViewHelper.setBackground(touchedView, normalDrawable);
                            }
                            if (longPressTask != null) {
                                handler.removeCallbacks(longPressTask);
                            }
                            ExpPreviewPopup.dismiss();
                            handler.postDelayed(getHideToolboardRunnable(), 3000L);
                            skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                            pressedPosition = -1;
                            hoverPosition = -1;
                            longPressed = false;
                            moved = false;
                            localDown.set(0, 0);
                            localMove.set(0, 0);
                            rawDown.set(0, 0);
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    boolean isInCircle;
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (Math.abs(e.getRawY() - rawDown.y) > rv.getHeight() / 20
                                    || Math.abs(e.getRawX() - rawDown.x) > rv.getHeight() / 20) {
                                moved = true;
                            }
                            float rawMoveX = e.getRawX();
                            float rawMoveY = e.getRawY();
                            localMove.set(e.getX(), e.getY());
                            int movePointerDis =
                                (int) Math.max(Math.abs(rawDown.x - rawMoveX), Math.abs(rawDown.y - rawMoveY));
                            int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                            if (movePointerDis >= slop) {
                                if (longPressTask != null) {
                                    handler.removeCallbacks(longPressTask);
                                }
                                if (longPressed) {
                                    int childCount = rv.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = rv.getChildAt(i);
                                        isInCircle = isTouchInView(child, e);
                                        int rowAdapterPosition = rv.getChildAdapterPosition(child);
                                        if (isInCircle && hoverPosition != rowAdapterPosition
                                                && adapter.isNormalPosition(rowAdapterPosition)) {
                                            ExpItem currentItem = adapter.getItem(rowAdapterPosition);
                                            if (currentItem != null) {
                                                if (touchedView != null) {
                                                    DeprecatedViewHelper.setBackground(touchedView, normalDrawable);
                                                }
                                                if (isSpecialItem(currentItem)) {
                                                    break;
                                                }
                                                touchedView = child;
                                                hoverPosition = rowAdapterPosition;
                                                DeprecatedViewHelper.setBackground(child, pressedDrawable);
                                                onItemLongClick(adapter, rowAdapterPosition);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            moved = false;
                            rawDown.set(e.getRawX(), e.getRawY());
                            localDown.set(e.getX(), e.getY());
                            int childNum = rv.getChildCount();
                            for (int i = 0; i < childNum; i++) {
                                final View child = rv.getChildAt(i);
                                int rowAdapterPosition;
                                ExpItem currentItem;
                                // Unlike the intercept variant, this DOWN first clears the
                                // background of every visible child, not just the matched one.
                                DeprecatedViewHelper.setBackground(child, normalDrawable);
                                isInCircle = isTouchInView(child, e);
                                rowAdapterPosition = rv.getChildAdapterPosition(child);
                                if (isInCircle && hoverPosition != rowAdapterPosition
                                        && adapter.isNormalPosition(rowAdapterPosition)) {
                                    currentItem = adapter.getItem(rowAdapterPosition);
                                    if (currentItem != null) {
                                        pressedPosition = rowAdapterPosition;
                                        touchedView = child;
                                        hoverPosition = rowAdapterPosition;
                                        final ExpItem item = currentItem;
                                        final int position = rowAdapterPosition;
                                        longPressTask = new Runnable() {
                                        
                                            @Override
                                            public void run() {
                                                longPressed = true;
                                                if (!isSpecialItem(item)) {
                                                    DeprecatedViewHelper.setBackground(child, pressedDrawable);
                                                    onItemLongClick(adapter, position);
                                                }
                                                // Here pager scrolling is disabled after the preview
                                                // call rather than before it.
                                                skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
                                            }
                                        };
                                        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                        break;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (!longPressed && pressedPosition != -1 && isInTouchRadius(localDown, e)
                                    && !moved) {
                                onItemClick(adapter, pressedPosition);
                            }
                            hoverPosition = -1;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (touchedView != null) {
                                DeprecatedViewHelper.setBackground(touchedView, normalDrawable);
                            }
                            if (longPressTask != null) {
                                handler.removeCallbacks(longPressTask);
                            }
                            ExpPreviewPopup.dismiss();
                            handler.postDelayed(getHideToolboardRunnable(), 3000L);
                            skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                            pressedPosition = -1;
                            hoverPosition = -1;
                            longPressed = false;
                            moved = false;
                            localDown.set(0, 0);
                            localMove.set(0, 0);
                            rawDown.set(0, 0);
                            break;
                    }
                }
            };
        }
        // Removing before adding keeps a single registration when onModeChanged runs repeatedly.
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener((RecyclerView.OnItemTouchListener) touchListener);
        }
    }
    
    /**
     * Routes a tap by tab and item type: tab 6 opens the word-cloud editor, expType 3 opens the
     * text editor, and otherwise toggleSelection gets the first chance. Only when it declines does
     * the tap show the invalid tip, open the gallery or send the item; the board is refreshed
     * afterwards.
     */
    public void onItemClick(HeaderFooterAdapter<ExpItem> recyclerAdapter, int itemPosition) {
        final ExpItem currentItem = recyclerAdapter.getItem(itemPosition);
        if (currentItem != null) {
            // Word-cloud tab: logs, prepares the editor field, hides the input view and launches
            // the editor with the template, the tab's font items and the current editor package,
            // or "" when there is no editor info.
            if (6 == tabType) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b498");

                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                String pkgName = editorInfo == null ? "" : editorInfo.packageName;
                getDisplayMode();
                skinProvider.getInputController().hideInputView();
                EmotionWordCloudActivity.launch(context, currentItem.templateItem, expInfo.fontItems, pkgName);
            } else if (currentItem.expType == 3) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b363");
                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                String pkgName = editorInfo == null ? "" : editorInfo.packageName;
                getDisplayMode();
                skinProvider.getInputController().hideInputView();
                EmotionTextActivity.start(context, currentItem.textItem, pkgName);
            } else if (!toggleSelection(currentItem)) {
                if (1 == currentItem.expType && !TextUtils.isEmpty(currentItem.category)) {
                    showInvalidTip(expInfo, currentItem);
                } else if (2 == currentItem.expType) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b361");
                    // More than 300 items (for example 301) shows the limit toast and re-feeds the
                    // adapter instead of opening the gallery.
                    if (CollectionUtils.size(items) > 300) {
                        ToastUtil.makeText(context, R.string.exp_fav_limit_tips, 0).show();
                        adapter.setItems(items);
                    } else {
                        EmotionGalleryActivity.startGallery(context);
                    }
                } else {
                    // Pingbacks differ by tab; tabs 1 and 2 also log the editor package through
                    // logSendPingback, and tab 2 records a recommendation click when the item has
                    // both a display URL and an id.
                    if (tabType == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b359");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b358");
                        logSendPingback();
                    } else if (tabType == 2) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b360");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b358");
                        logSendPingback();

                        // record recommend click
                        if (!TextUtils.isEmpty(currentItem.displayUrl) && !TextUtils.isEmpty(currentItem.expItemId)) {
                            ReportCollector.getInstance().recordPrimary(currentItem.expItemId, currentItem.displayUrl, 1);
                        }
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b110");

                        startsWithMagic(expInfo.expPkgId);
                        // Other tabs count the send against the package id and name through
                        // ReportCounter.
                        ReportCounter.getInstance().record(expInfo.expPkgId, expInfo.expName, 1);
                    }

                    // Every send path ends here, sharing the item through ThirdExpressionManager
                    // with the info's qqPkgId.
                    ThirdExpressionManager.shareExp(currentItem, skinProvider, expInfo.qqPkgId);
                }
                skinProvider.getAnimator().getToolbar().getToolboardManager().refreshBoard();
            }
        }
    }

    /**
     * Works only by side effect: in a chat editor whose text up to 1000 characters before and
     * after the cursor is empty, commits a single space before an editor activity is launched;
     * non-empty fields are left alone.
     */
    private void getDisplayMode() {
        if (ExpressionInputController.isChatEditor()) {
            String textBefore = skinProvider.getInputController().getTextBeforeCursorOrEmpty(1000);
            String textAfter = skinProvider.getInputController().getTextAfterCursorOrEmpty(1000);
            if (TextUtils.isEmpty(textBefore) && TextUtils.isEmpty(textAfter)) {
                skinProvider.getInputController().commitText(" ", 1);
            }
        }
    }

    @Override
    public void onDismiss() {
        if (handler != null) {
            handler.removeCallbacksAndMessages((Object) null);
        }
    }

    /**
     * Logs one of three pingbacks by editor package: one fixed package name, packages that
     * isQqPackage accepts, and everything else. With no editor info the name is empty and goes
     * through the same checks.
     */
    private void logSendPingback() {
        EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
        String pkgName = editorInfo == null ? "" : editorInfo.packageName;
        if ("com.tencent.mm".equals(pkgName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b375");
        } else if (ExpressionInputController.isQqPackage(pkgName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b374");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b376");
        }
    }

    /**
     * Hit test in screen coordinates with inclusive edges: a view at (10, 20) sized 100 × 50 spans
     * x 10–110 and y 20–70, so a raw x of 110 still counts. Null or hidden views never match.
     */
    public boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        if (view != null && view.isShown())
        {
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            // 判断view是否显示，是否touch到这个view上面
            if (event.getRawX() < left || event.getRawX() > right
                    || event.getRawY() < top || event.getRawY() > bottom)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Always hides the empty text first; when the flag is true, the text, color and icon are set
     * in a runnable posted to the view, so they apply after the current call returns.
     */
    protected void showEmptyView(boolean isGifEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            if (isGifEmpty) {
                emptyView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                        int color = emptyTextColor();
                        emptyView.setTextColor(color);
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        // Tab 7 and tab 2 get their own empty texts with no icon; every other tab
                        // gets the favorites text with a tinted icon 4 × scale px from it.
                        if (tabType == 7) {
                            emptyView.setText(R.string.recent_gif_empty);
                        } else if (tabType == 2) {
                            emptyView.setText(R.string.third_recomend_empty_tips);
                        } else {
                            emptyView.setText(R.string.third_fav_empty_tips);
                            String assetPath = "expression/emoji_cate/" + "hot" + ".png";
                            float scale = ScreenScaler.getMinScale();
                            Drawable drawable = BitmapHelper.createTintedDrawableFromAsset(context, assetPath, color, scale);
                            emptyView.setCompoundDrawablePadding((int) (4 * scale));
                            emptyView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Tinted resource color by default; under a custom skin with a loaded skin, the skin color
     * replaces it.
     */
    private int emptyTextColor() {
        int color = NightModeFilter.tintColor(ContextCompat.getColor(context, R.color.empty_recent_normal));
        if (!BoardSwitches.defaultSkinActive && skin != null) {
            color = skin.getColor();
        }
        return color;
    }
    
    /**
     * Shows or hides the word-cloud empty state; it does nothing for tabs whose layout had no
     * word-cloud views. When shown, the image is tinted and both the image and the text become
     * click targets handled in onClick.
     */
    protected void updateWordCloudEmpty(boolean isWordCloudEmpty) {
        if (wordCloudEmptyLayout == null) {
            return;
        }
        
        if (isWordCloudEmpty) {
            wordCloudEmptyLayout.setVisibility(View.VISIBLE);
            int foreColor = Color.WHITE;
            int textColor = Color.WHITE;
            
            if (BoardSwitches.isDefaultSkinActive()) {
                foreColor = Color.parseColor("#ff3399ff");
                textColor = Color.parseColor("#ffa1cefb");
            } else if (skin != null) {
                foreColor = skin.getColor();
                textColor = skin.getColor();
            }

            // Text colors for the empty tip: 80% of the chosen color's alpha normally and 50% when
            // pressed.
            int normalColor = ColorBlendUtils.multiplyAlpha(foreColor, 0.8f);
            int pressColor = ColorBlendUtils.multiplyAlpha(foreColor, 0.5f);
            ColorStateList colorStateList = ColorBlendUtils.createPressedColorStateList(normalColor, pressColor);
            
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_word_cloud_panel_empty);
            Bitmap dest = BitmapHelper.tintBitmap(src, textColor);
            // Recycles the decoded source only when tintBitmap returned a different bitmap, so the
            // bitmap handed to the ImageView is never recycled.
            if (src != null && src != dest) {
                BitmapHelper.recycleBitmap(src);
            }
            wordCloudImage.setImageBitmap(dest);
            wordCloudText.setTextColor(colorStateList);

            wordCloudImage.setOnClickListener(this);
            wordCloudText.setOnClickListener(this);
        } else {
            wordCloudEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        // Nothing can be bound until getView has created the list.
        if (recyclerView == null) {
            return;
        }
        density = ScreenScaler.getMinScale();

        // Tab types 3 and 9 refresh density but bind nothing here.
        if (3 == tabType || 9 == tabType) {
            return;
        }

        // An empty tab 2 keeps whatever the grid already shows.
        if (CollectionUtils.isEmpty(items) && 2 == tabType) {
            return;
        }

        // A pending update for tab 6 swaps in the panel's latest info and its items, then clears
        // the global flag so the swap happens only once.
        if (6 == tabType && DouTuManager.dataUpdated) {
            expInfo = skinProvider.getExpressionPanel().getDouTuInfo();
            items.clear();
            items.addAll(expInfo.expItems);
            DouTuManager.dataUpdated = false;
        }
        // Tab 6 with no items, or tab 7 with mode 0, shows the word-cloud empty state and skips
        // binding; every other path hides that state.
        if ((CollectionUtils.isEmpty(items) && 6 == tabType)
                || (7 == tabType && this.mode == 0)) {
            updateWordCloudEmpty(true);
            return;
        }
        updateWordCloudEmpty(false);
        // When ExpTextManager's flag is set, tab 5 reloads its text items from the database and
        // clears the flag, so the reload happens once.
        if (5 == tabType && ExpTextManager.debugEnabled) {
            expInfo.expItems = ExpTextManager.getInstance(context).loadItems();
            items.clear();
            items.addAll(expInfo.expItems);
            ExpTextManager.debugEnabled = false;
        }
        shareEnabled = false;
        // The header starts hidden. One editor package always shows it, a second shows it only
        // while isEmotionHelperEnabled holds, and shareEnabled follows the header in both cases.
        if (headerView != null) {
            if (expInfo.sendType > 0) {
                headerView.setVisibility(View.GONE);
                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                String pkgName = editorInfo == null ? "" : editorInfo.packageName;
                if ("com.tencent.mobileqq".equals(pkgName)) {
                    headerView.setVisibility(View.VISIBLE);
                    shareEnabled = true;
                } else if ("com.tencent.mm".equals(pkgName)) {
                    if (ThirdExpressionManager.isEmotionHelperEnabled()) {
                        headerView.setVisibility(View.VISIBLE);
                        shareEnabled = true;
                    }
                }
            }
        }
        // Layout id and context are captured as finals for the expression delegate created below.
        final int layoutId = getLayoutId(expInfo);
        final Context ctx = context;
        // Built only once: an add-cell delegate for expType 2 and an expression delegate for every
        // other type, wrapped so the header and footer take the outer positions. Later calls only
        // re-feed items and notify.
        if (this.adapter == null) {
            BaseRecyclerAdapter<ExpItem> baseRecyclerAdapter = new BaseRecyclerAdapter<ExpItem>(ctx, items);
            baseRecyclerAdapter.setHasStableIds(true);
            baseRecyclerAdapter.addItemDelegate(new ItemViewDelegate<ExpItem>() {
                
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.panel_thirdtab_grid_large_add;
                }
                
                @Override
                public boolean isForViewType(ExpItem item, int position) {
                    return item.expType == 2;
                }

                @Override
                public void convert(CommonViewHolder holder, ExpItem t, int position) {
                    // Add cell: tinted add icon on the pressed-state selector, with no overlay in
                    // the background slot.
                    holder.setImageDrawable(R.id.iv_exp_icon, createAddIcon());
                    holder.setBackground(R.id.iv_exp_icon, onDeleteConfirm());
                    holder.setImageDrawable(R.id.ll_background, (Drawable) null);
                }
                
            });

            // 表情item
            baseRecyclerAdapter.addItemDelegate(new ItemViewDelegate<ExpItem>() {

                @Override
                public int getItemViewLayoutId() {
                    return layoutId;
                }

                @Override
                public boolean isForViewType(ExpItem item, int position) {
                    return item.expType != 2;
                }

                @Override
                public void convert(CommonViewHolder holder, ExpItem ti, int position) {
                    // The binder is chosen by the tab's expType, not the item's: 1 and 3 use
                    // bindGridItem, 4 uses bindSmallItem and any other value uses bindListItem.
                    switch (expInfo.expType) {
                        case 1:
                        case 3:
                            bindGridItem(ctx, holder, ti);
                            break;
                        case 4:
                            bindSmallItem(ctx, holder, ti);
                            break;
                        default:
                            bindListItem(ctx, holder, ti);
                            break;
                    }
                }
            });
            adapter = new HeaderFooterAdapter<>(baseRecyclerAdapter);
            if (headerView != null) {
                adapter.addHeaderView(headerView);
            }
            if (footerView != null) {
                adapter.addFooterView(footerView);
            }

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        attachTouchListener(recyclerView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newSate) {
                super.onScrollStateChanged(recyclerView, newSate);
                // State 2 is RecyclerView.SCROLL_STATE_SETTLING, so Glide requests pause while a
                // fling settles and resume when the list is idle or being dragged.
                if (newSate != 2) {
                    Glide.with(context).resumeRequests();
                } else {
                    Glide.with(context).pauseRequests();
                }
            }
        });
        // onShow posts a scroll to the top and onRelease, so each rebind leaves selection mode.
        onShow();
    }

    /**
     * Binds a cell of the default layout at 108 × density px with a 4 × density corner radius. An
     * expType 1 item with a state image shows that image and no overlay; others load their picture
     * from a local file, or show the loading resource when no path is set, plus a selection
     * overlay when isHidden.
     */
    private void bindListItem(Context context, CommonViewHolder holder, ExpItem expItem) {
        int cornerRadius = (int) (density * 4);
        int iconSize = (int) (108 * density);

        // Default skin by day keeps black; night mode in either skin uses a tinted light gray; a
        // custom skin by day uses the skin color, or black when no skin is loaded.
        int textColor = Color.BLACK;
        boolean nightModeActive = BoardSwitches.isNightModeActive();
        if (nightModeActive || BoardSwitches.defaultSkinActive) {
            if (BoardSwitches.isNightModeActive()) {
                textColor = NightModeFilter.tintColor(Color.parseColor("#e1e4e7"));
            }
        } else if (skin != null) {
            textColor = skin.getColor();
        }
        holder.setTextColor(R.id.tv_exp_name, textColor);

        holder.setText(R.id.tv_exp_name, expItem.expPicText);
        String imgUrl;
        // The still image is preferred and the GIF path is the fallback when expPicUrl is empty.
        if (TextUtils.isEmpty(expItem.expPicUrl)) {
            imgUrl = expItem.expPicGifUrl;
        } else {
            imgUrl = expItem.expPicUrl;
        }

        if (expItem.expType == 1 && !TextUtils.isEmpty(expItem.expStateImgUrl)) {
            final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
            imageView.setColorFilter(NightModeFilter.getColorFilter());

            File file = new File(expItem.expStateImgUrl);
            RequestBuilder drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(file)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)).placeholder(R.drawable.picture_loading_panel))
                    .error(R.drawable.picture_loading_panel)).override(iconSize, iconSize)).transform(new RoundedCorners(cornerRadius));
            ((RequestBuilder) drawableGlideRequest.dontAnimate())
                    .into(imageView);
            holder.setImageDrawable(R.id.ll_background, (Drawable) null);
        } else {
            if (TextUtils.isEmpty(imgUrl)) {
                holder.setImageResource(R.id.iv_exp_icon, R.drawable.picture_loading_panel);
            } else {
                File file = new File(imgUrl);
                final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                imageView.setColorFilter(NightModeFilter.getColorFilter());
                RequestBuilder drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(file)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)).placeholder(R.drawable.picture_loading_panel))
                        .error(R.drawable.picture_loading_panel)).override(iconSize, iconSize)).transform(new RoundedCorners(cornerRadius));
                ((RequestBuilder) drawableGlideRequest.dontAnimate())
                    .into(imageView);
            }
            // The overlay is drawn only while the item is in selection mode; isPinned decides
            // whether it shows the highlighted corner.
            Drawable tipDrawable = expItem.isHidden ? new CommendTipDrawable(this.context, this.density, expItem.isPinned) : null;
            holder.setImageDrawable(R.id.ll_background, tipDrawable);
        }
    }

    /**
     * Binds a large-grid cell at 160 × density px. Apart from the expType 1 state-image case, the
     * item's expType picks the loader: text images with a custom target, expType 4 through
     * bindImageItem, expType 7 through the local favorites copy, and anything else as a
     * center-cropped URL or path; the selection overlay follows as in the list binder.
     */
    private void bindGridItem(final Context context, CommonViewHolder holder, final ExpItem viewItem) {
        final int cornerRadius = (int) (4 * density);
        String imgUrl;
        if (TextUtils.isEmpty(viewItem.expPicUrl)) {
            imgUrl = viewItem.expPicGifUrl;
        } else {
            imgUrl = viewItem.expPicUrl;
        }

        com.tencent.qqpinyin.skinstore.helper.FileUtils.isGifFile(imgUrl, context);

        int iconSize = (int) (160 * density);
        if (viewItem.expType == 1 && !TextUtils.isEmpty(viewItem.expStateImgUrl)) {
            final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
            imageView.setColorFilter(NightModeFilter.getColorFilter());

            File file = new File(viewItem.expStateImgUrl);
            RequestBuilder drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(file)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)).placeholder(R.drawable.picture_loading_panel))
                    .error(R.drawable.picture_loading_panel)).override(iconSize, iconSize)).transform(new RoundedCorners(cornerRadius));
            ((RequestBuilder) drawableGlideRequest.dontAnimate())
                    .into(imageView);
            holder.setBackground(R.id.ll_background, (Drawable) null);
        } else {
            if (TextUtils.isEmpty(imgUrl)) {
                holder.setImageResource(R.id.iv_exp_icon, R.drawable.picture_loading_panel);
            } else {
                if (viewItem.expType == 3) {

                    final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                    imageView.setColorFilter(NightModeFilter.getColorFilter());
                    RequestBuilder drawableGlideRequest;
                    // sourceType 1 loads the path as a local File; other sources pass the string
                    // to Glide as it is.
                    if (viewItem.textItem != null && 1 == viewItem.textItem.sourceType) {
                        drawableGlideRequest = (RequestBuilder) Glide.with(context)
                                .asBitmap()
                                .load(new File(imgUrl))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
                    } else {
                        drawableGlideRequest = (RequestBuilder) Glide.with(context)
                                .asBitmap()
                                .load(imgUrl)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
                    }
                    ((RequestBuilder) drawableGlideRequest.placeholder(R.drawable.picture_loading_panel))
                            .error(R.drawable.picture_loading_panel);

                    if (viewItem.expType == 3 && viewItem.textItem != null) {
                        // Target that draws the item's text onto the loaded bitmap with
                        // ExpImageTransform before showing it.
                        final com.bumptech.glide.request.target.CustomTarget target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // Results are applied only while this target is still the view's
                                // tag; a recycled cell has been re-tagged with a newer target, so
                                // stale loads are dropped.
                                if (imageView != null && this.equals(imageView.getTag())) {
                                    ExpImageTransform imageTransform = new ExpImageTransform(viewItem.textItem);
                                    Bitmap text = imageTransform.transform(resource);
                                    if (text != null) {
                                        imageView.setImageBitmap(text);
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                if (imageView != null && this.equals(imageView.getTag())) {
                                    imageView.setImageDrawable(placeholder);
                                }
                            }
                        };
                        imageView.setTag(target);
                        // The cache key includes the text item's id and content, so an edited text
                        // loads a fresh bitmap instead of the cached one for the same image.
                        RequestBuilder bitmapGlideRequest = (RequestBuilder) ((RequestBuilder) drawableGlideRequest
                                .signature(new com.bumptech.glide.signature.ObjectKey(viewItem.textItem.id + viewItem.textItem.content)))
                                .transform(new RoundedCorners(cornerRadius));
                        bitmapGlideRequest.into(target);
                    } else {
                        ((RequestBuilder) ((RequestBuilder) drawableGlideRequest.transform(new RoundedCorners(cornerRadius)))
                                .disallowHardwareConfig())
                                .into(imageView);
                    }
                } else if (viewItem.expType == 4) {
                    bindImageItem(context, holder, viewItem, imgUrl);
                } else if (viewItem.expType == 7) {

                    final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                    imageView.setColorFilter(NightModeFilter.getColorFilter());

                    // Local copies are named after the last '&' or '/' segment of the URL, as
                    // getFileName derives it.
                    final String fileName = getFileName(viewItem.expPicUrl);
                    holder.setVisible(R.id.iv_exp_icon, true);

                    // A favorite already copied locally loads from that path, and the item is
                    // repointed to it with visible set to false.
                    if (FavoriteExpManager.isFavoriteFileExists(this.context, fileName)) {
                        String path = FavoriteExpManager.getFavoriteFilePath(this.context, fileName);
                        ((RequestBuilder) ((RequestBuilder) Glide.with(this.context).load(path)
                                .apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                        new RoundedCorners(cornerRadius)))
                                .placeholder(R.drawable.picture_loading_panel))
                                .error(R.drawable.picture_loading_panel))
                                .into(imageView);
                        viewItem.expPicUrl = path;
                        viewItem.visible = false;
                    } else {
                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this.context).load(viewItem.expPicUrl)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                                .apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                        new RoundedCorners(cornerRadius)))
                                .placeholder(R.drawable.picture_loading_panel))
                                .error(R.drawable.picture_loading_panel))
                                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                        // Once the remote image shows, a background task downloads
                                        // the original through Glide, copies it into the favorites
                                        // folder and repoints the item; failures are only printed.
                                        TaskExecutor.submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    File file = (File) Glide.with(context).downloadOnly()
                                                            .load(viewItem.expPicUrl)
                                                            .submit()
                                                            .get();
                                                    String path = FavoriteExpManager.copyFavoriteFile(ThirdTab.this.context, file, fileName);
                                                    viewItem.expPicUrl = path;
                                                    viewItem.visible = false;
                                                } catch (ExecutionException e) {
                                                    e.printStackTrace();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Returning false lets Glide still put the drawable into
                                        // the ImageView.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(imageView);
                    }

                } else {
                    final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                    imageView.setColorFilter(NightModeFilter.getColorFilter());
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this.context).load(imgUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                            .placeholder(R.drawable.picture_loading_panel))
                            .error(R.drawable.picture_loading_panel))
                            .apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                    new RoundedCorners(cornerRadius)))
                            .into(imageView);
                }
            }
            Drawable tipDrawable = viewItem.isHidden ? new CommendTipDrawable(this.context, this.density, viewItem.isPinned) : null;
            holder.setImageDrawable(R.id.ll_background, tipDrawable);
        }
    }

    /**
     * Takes the part after the last '&' when there is one, else after the last '/': "a/b/c.png"
     * gives "c.png" and "x?id=1&f.gif" gives "f.gif". With neither character, lastIndexOf gives -1
     * and the whole string is returned.
     */
    private String getFileName(String expPicUrl) {
        if (expPicUrl.contains("&")) {
            return expPicUrl.substring(expPicUrl.lastIndexOf("&") + 1);
        } else {
            return expPicUrl.substring(expPicUrl.lastIndexOf("/") + 1);
        }
    }

    /**
     * Prefers the GIF file when its path is set, the file exists and storage is available, loading
     * it at 160 × density px; otherwise it falls back to imgUrl without a size override. Both
     * paths apply rounded corners followed by the white SquaredBgColorTransformation.
     */
    private void bindImageItem(Context context, CommonViewHolder holder, ExpItem viewItem, String imgUrl) {
        int cornerRadius = (int) (4 * density);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
        RequestBuilder drawableGlideRequest;
        int iconSize = (int) (160 * density);
        imageView.setColorFilter(NightModeFilter.getColorFilter());
        if (!TextUtils.isEmpty(viewItem.expPicGifUrl)) {
            File bigPic = new File(viewItem.expPicGifUrl);
            if (bigPic.exists()) {
                if (StorageUtil.isStorageAvailable(context)) {
                    drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                            .load(bigPic)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                            .placeholder(R.drawable.picture_loading_panel))
                            .error(R.drawable.picture_loading_panel))
                            .override(iconSize, iconSize))
                            .transform(new com.bumptech.glide.load.Transformation[]{new RoundedCorners(cornerRadius),
                                    new SquaredBgColorTransformation(Color.WHITE, imgUrl)});
                    drawableGlideRequest.into(imageView);
                    return;
                }
            }
        }
        drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.picture_loading_panel))
                .error(R.drawable.picture_loading_panel))
                .transform(new com.bumptech.glide.load.Transformation[]{new RoundedCorners(cornerRadius),
                        new SquaredBgColorTransformation(Color.WHITE, imgUrl)});
        drawableGlideRequest.into(imageView);
    }

    /**
     * Small-grid binder at 64 × density px, with the same state-image and overlay rules as the
     * list binder.
     */
    private void bindSmallItem(Context context, CommonViewHolder holder, ExpItem expItem) {
        int cornerRadius = (int) (4 * density);
        String imgUrl;
        if (TextUtils.isEmpty(expItem.expPicUrl)) {
            imgUrl = expItem.expPicGifUrl;
        } else {
            imgUrl = expItem.expPicUrl;
        }
        int iconSize = (int) (64 * density);
        if (expItem.expType == 1 && !TextUtils.isEmpty(expItem.expStateImgUrl)) {
            final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
            imageView.setColorFilter(NightModeFilter.getColorFilter());

            File file = new File(expItem.expStateImgUrl);
            RequestBuilder drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(file)
                    .placeholder(R.drawable.picture_loading_panel))
                    .error(R.drawable.picture_loading_panel))
                    .transform(new RoundedCorners(cornerRadius));
            ((RequestBuilder) drawableGlideRequest.dontAnimate())
                    .into(imageView);
            holder.setImageDrawable(R.id.ll_background, (Drawable) null);
        } else {
            if (TextUtils.isEmpty(imgUrl)) {
                holder.setImageResource(R.id.iv_exp_icon, R.drawable.picture_loading_panel);
            } else {
                final ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                imageView.setColorFilter(NightModeFilter.getColorFilter());
                File file = new File(imgUrl);
                RequestBuilder drawableGlideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(file)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE))
                        .override(iconSize, iconSize))
                        .transform(new RoundedCorners(cornerRadius)))
                        .dontAnimate();
                // The layered placeholder exists only when this tab was inflated with the small
                // layout; otherwise the plain loading resource serves as placeholder and error
                // image.
                if (layerDrawable == null) {
                    ((RequestBuilder) drawableGlideRequest.placeholder(R.drawable.picture_loading_panel))
                            .error(R.drawable.picture_loading_panel);
                } else {
                    ((RequestBuilder) drawableGlideRequest.placeholder(layerDrawable))
                            .error(layerDrawable);
                }
                drawableGlideRequest.into(imageView);
            }
            Drawable tipDrawable = expItem.isHidden ? new CommendTipDrawable(this.context, this.density, expItem.isPinned) : null;
            holder.setImageDrawable(R.id.ll_background, tipDrawable);
        }
    }

    /**
     * Row layout by the tab's expType: 4 gives the small item, 1 and 3 the large item, and
     * anything else, or a null info, the middle item.
     */
    private int getLayoutId(ExpInfo expInfo) {
        int layoutId = R.layout.panel_thirdtab_grid_middle_item;
        if (expInfo == null) {
            return layoutId;
        }

        switch (expInfo.expType) {
            case 4:
                layoutId = R.layout.panel_thirdtab_grid_small_item;
                break;
            case 1:
            case 3:
                layoutId = R.layout.panel_thirdtab_grid_large_item;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * Hook that returns false here, which skips the toolboard notification in onItemLongClick.
     */
    protected boolean isMultiSelectAllowed() {
        return false;
    }

    /**
     * Returns true, consuming the tap, only when the adapter has items and the tapped item is in
     * selection mode. It then flips isPinned on the first expType 0 item with the same non-null
     * expPicUrl and redraws the grid.
     */
    protected boolean toggleSelection(ExpItem currentItem) {
        if (adapter != null) {
            List<ExpItem> items = adapter.getItems();
            if (CollectionUtils.isEmpty(items)) {
                return false;
            }
            if (currentItem != null) {
                if (currentItem.isHidden) {
                    for (ExpItem ei : items) {
                        if (ei.expType == 0 && currentItem.expPicUrl != null
                                && currentItem.expPicUrl.equals(ei.expPicUrl)) {
                            ei.isPinned = !ei.isPinned;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created once and reused, so the postDelayed in each gesture's reset and the removeCallbacks
     * in onItemLongClick refer to the same instance.
     */
    protected Runnable getHideToolboardRunnable() {
        if (this.pendingRunnable == null) {
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    skinProvider.getAnimator().getToolbar().getToolboardManager().refreshBoard();
                }
            };
        }
        return this.pendingRunnable;
    }

    /**
     * Null-safe check for expType 1 or 2; such items are left out of loadItems and get no
     * highlight or preview in the touch listener.
     */
    private boolean isSpecialItem(ExpItem viewItem) {
        return (viewItem != null && (1 == viewItem.expType || 2 == viewItem.expType));
    }

    /**
     * Shows the invalid-expression toast through the skin host; a null info shows nothing.
     */
    private void showInvalidTip(ExpInfo expInfo, ExpItem item) {
        if (expInfo == null) {
            return;
        }
        ToastUtil.getInstance(skinHost).show((CharSequence) context.getResources().getString(R.string.expressme_is_invalide), 0);
    }

    @Override
    public void onTipsConfirm(int expType, ExpItem expItem) {
        if (1 == expType || 2 == expType || 7 == expType) {
            if (adapter == null) {
                return;
            }
            List<ExpItem> items = adapter.getItems();
            if (CollectionUtils.isNotEmpty(items)) {
                for (ExpItem item : items) {
                    if (item.expType == 0 || 7 == item.expType) {
                        item.isHidden = true;
                        if (expItem != null) {
                            item.isPinned = item.expItemId.equals(expItem.expItemId);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_word_cloud_empty:
            case R.id.tv_word_cloud_empty:
                if (tabType == 6) {
                    // Tab 6 registers a callback that re-runs onModeChanged when the panel reports
                    // it is done; tab 7 enables GIFs when a network is available and shows a toast
                    // otherwise.
                    skinProvider.getExpressionPanel().setDouTuCallback(new ExpressionInputController.Callback() {
                        @Override
                        public void onDone() {
                            onModeChanged(0);
                        }
                    });
                } else if (tabType == 7) {
                    if (DictConfigClient.isNetworkAvailable(context)) {
                        skinProvider.getExpressionPanel().setGifEnabled(true);
                    } else {
                        String error = context.getResources().getString(R.string.network_error_message);
                        ToastUtil.getInstance(skinHost).show((CharSequence) error, 0);
                    }
                }
                break;
            case R.id.tv_exp_multiSelect:
                if (adapter == null) {
                    return;
                }
                List<ExpItem> items = adapter.getItems();
                if (CollectionUtils.isEmpty(items)) {
                    return;
                }
                ExpItem firstItem = items.get(0);
                // The first item's isHidden flag stands for the whole grid's selection state;
                // pressing the toggle flips it.
                boolean allSelected = firstItem.isHidden;

                updateMultiSelectText(allSelected);
                // Entering selection mode shows the send button and gives it a listener; leaving
                // hides it and removes the listener.
                sendView.setVisibility(allSelected ? View.INVISIBLE : View.VISIBLE);
                sendView.setOnClickListener(allSelected ? null : this);
                // Flags change only when the first item is expType 0, and every item then gets
                // both flags set to the same value.
                for (ExpItem item : items) {
                    if (firstItem.expType == 0) {
                        item.isHidden = !allSelected;
                        item.isPinned = !allSelected;
                    }
                }
                // Setting the same adapter again rebinds every visible cell with the new flags.
                recyclerView.setAdapter(adapter);
                break;
            case R.id.tv_exp_send:
                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                String pkgName = editorInfo == null ? "" : editorInfo.packageName;
                // Sends only while shareEnabled and only in selection mode, on a copy of the
                // adapter's list so later changes to it do not affect the loop.
                if (shareEnabled) {
                    List<ExpItem> items2 = new ArrayList<ExpItem>(adapter.getItems());
                    if (CollectionUtils.isEmpty(items2)) {
                        return;
                    }
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b380");
                    ExpItem firstItem2 = items2.get(0);
                    if (firstItem2.isHidden) {
                        // Delay between sends: 500 ms for one fixed editor package, 1300 ms
                        // otherwise. With three pinned items in the default case the tasks sleep
                        // 0, 1300 and 1300 ms before sharing on the repository's executor.
                        long internalSleep = 1300L;
                        if ("com.tencent.mobileqq".equals(pkgName)) {
                            internalSleep = 500L;
                        }
                        int number = 0;
                        for (final ExpItem item : items2) {
                            if (item.isHidden && item.isPinned) {
                                number++;
                                final long finalSleep;
                                if (number == 1) { //第一条不做延时处理
                                    finalSleep = 0L;
                                } else {
                                    finalSleep = internalSleep;
                                }
                                expManager.getExecutor().execute(new Runnable() {
                                
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(finalSleep);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        ThirdExpressionManager.shareExp(item, skinProvider, expInfo.qqPkgId);
                                    }
                                });
                            }
                        }
                        // With nothing pinned, the tip toast is shown and the method returns
                        // without leaving selection mode.
                        if (number == 0) {
                            ToastUtil.makeText(context, R.string.exp_multiple_send_tips, 0).show();
                            return;
                        }
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b381", number);
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b110", number);
                    }
                }
                // performClick runs the multi-select branch above, which flips selection mode from
                // its current state.
                if (multiSelectView != null) {
                    multiSelectView.performClick();
                }
                break;
            case R.id.tv_exp_share_small:
                // Debounced, so a quick repeated tap does not hand the info to the panel twice.
                if (!DebounceChecker.isRepeatedCall()) {
                    BaseBoardPanel baseBoardPanel = ToolboardManager.getCurrentBoard();
                    if (baseBoardPanel != null && baseBoardPanel instanceof ExpressionPanel) {
                        baseBoardPanel.onExpItemClick(expInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * true shows the label and icon for entering selection mode, false those for leaving it. The
     * icon is tinted with selectColors' default and pressed colors and wrapped in a pressed
     * selector; with no header, nothing happens.
     */
    private void updateMultiSelectText(boolean allSelected) {
        if (multiSelectView != null) {
            int stringId = allSelected ? R.string.exp_multiple_select_enter : R.string.exp_multiple_select_quit;
            int iconId = allSelected ? R.drawable.ic_face_panel_multiselect : R.drawable.ic_face_panel_quit_select;
            multiSelectView.setText(stringId);
            int defaultColor = selectColors.getDefaultColor();
            int pressedColor = selectColors.getColorForState(new int[]{android.R.attr.state_pressed}, defaultColor);
            Drawable normal = BitmapHelper.createTintedDrawableFromResource(context,
                    iconId, defaultColor, density);
            Drawable pressed = BitmapHelper.createTintedDrawableFromResource(context,
                    iconId, pressedColor, density);
            StateListDrawable multiIconDrawable = DrawableFactory.createPressedSelector(normal, pressed);
            multiSelectView.setCompoundDrawablesWithIntrinsicBounds(multiIconDrawable, null,
                                                        null, null);
        }
    }

    @Override
    public void onShow() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                    onRelease();
                }
            });
        }
    }

    @Override
    public void onRelease() {
        if (adapter == null || recyclerView == null) {
            return;
        }
        List<ExpItem> items = adapter.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        ExpItem firstItem = items.get(0);
        boolean isHidden = firstItem.isHidden;
        if (isHidden) {
            updateMultiSelectText(true);
            if (sendView != null) {
                sendView.setVisibility(View.INVISIBLE);
            }
            for (ExpItem item : items) {
                if (firstItem.expType == 0) {
                    item.isHidden = false;
                    item.isPinned = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stored for onModeChanged, which treats mode 0 on tab 7 as the empty word-cloud state.
     */
    public void setMode(int mode) { 
        this.mode = mode;
    }

    /**
     * True only for a non-empty name starting with the fixed prefix; an empty or null name gives
     * false.
     */
    private static boolean startsWithMagic(String expPkgName) {
        return !TextUtils.isEmpty(expPkgName) && expPkgName.startsWith("comxptugele");
    }

    /**
     * Overlay for a cell in selection mode: a rounded stroke around the bounds and, when commend
     * is set, a filled bottom-right corner carrying the selected-tip bitmap.
     */
    public static class CommendTipDrawable extends Drawable {

        private RectF rect;

        private float strokeWidth;

        private Paint paint;

        private int strokeColor;

        private Path path;

        private Bitmap tipBitmap;

        private boolean commend;

        private int activeColor;

        private int inactiveColor;

        private float cornerRadius;

        private float tipWidth;

        private float tipHeight;

        /**
         * Only sets up the paint and colors; rect, path size and tip bitmap stay unset, so draw
         * needs the public constructor.
         */
        private CommendTipDrawable() {
            initPaint();
        }

        public CommendTipDrawable(Context context, float density, boolean commend) {
            this.commend = commend;
            initPaint();
            this.rect = new RectF();
            // A 2 px stroke in the active color marks a pinned cell; an unpinned one gets 1 px in
            // the inactive color.
            this.strokeWidth = commend ? 2F : 1F;
            this.cornerRadius  = 4 * density;
            this.tipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_exp_commend_tips_selected);
            this.tipWidth = this.tipBitmap.getWidth();
            this.tipHeight = this.tipBitmap.getHeight();
            // Must follow initPaint, which is where activeColor and inactiveColor receive their
            // values.
            this.strokeColor = commend ? activeColor : inactiveColor;
        }

        /**
         * Anti-aliased paint plus the two night-tinted stroke colors, which share a hue and differ
         * only in alpha.
         */
        private void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            activeColor = NightModeFilter.tintColor(Color.parseColor("#FF4F9DFD"));
            inactiveColor = NightModeFilter.tintColor(Color.parseColor("#7F4F9DFD"));
            paint.setColor(activeColor);
            path = new Path();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            if (commend) {
                // Square two corner radii wide in the bottom-right corner, whose arc closes the
                // rounded edge of the filled shape.
                RectF r = new RectF(rect.right - cornerRadius * 2, rect.bottom - cornerRadius * 2, rect.right,
                        rect.bottom);
                path.addArc(r, 0, 90);
                path.lineTo(rect.right - cornerRadius, rect.bottom);
                // The filled triangle's legs run 1.8 times the bitmap size; a 20 × 20 tip gives 36
                // px legs along the bottom and right edges.
                path.lineTo(rect.right - tipWidth * 1.8F, rect.bottom);
                path.lineTo(rect.right, rect.bottom - tipHeight * 1.8F);
                path.lineTo(rect.right, rect.bottom - cornerRadius);
                path.close();

                paint.setColor(activeColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);

                // The tip bitmap sits flush with the bottom-right corner of the bounds.
                canvas.drawBitmap(tipBitmap, rect.right - tipWidth, rect.bottom - tipHeight, paint);
            }

            // Insets the rectangle by half the stroke width, because a stroke is centered on its
            // path; a 2 px stroke moves each edge in by 1 px so the whole line stays inside the
            // bounds.
            rect.set(bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2, bounds.right - strokeWidth / 2,
                    bounds.bottom - strokeWidth / 2);

            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }


        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }


    }

}
