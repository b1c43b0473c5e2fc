/*
 * Runs the keyboard's expression-search panel: a tag page of recent-search and saved tags, and a
 * paged result grid for a keyword, both shown inside one FrameLayout that is kept for the panel's
 * life. showTagPage and openSearch each call bindHost first, which supplies the host, inflater,
 * density and skin colours that every later step reads, then swap their own inflated view into the
 * root layout. Searches go through loadPage, which fetches a page and fills the grid, and
 * onLoadMore, which asks for the next page as the user pulls up. Taps on grid items send an
 * expression, long presses show a preview, and a selection mode lets the user check up to 9 items
 * to add to favourites. pageIndex, checkedCount and the press-tracking fields are shared between
 * the network callbacks and the touch listener, and all of them run on the main thread.
 */
package com.tencent.qqpinyin.client;

import android.animation.Animator;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.KeyEasterFeedBackActivity;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.ExpPreviewPopup;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.expression.ThirdTab;
import com.tencent.qqpinyin.expression.db.ExpSearchDb;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportCollector;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.adapter.recycler.GridSpacingItemDecoration;
import com.tencent.qqpinyin.skinstore.adapter.recycler.SingleLayoutAdapter;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.wrapper.HeaderFooterAdapter;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.FlowLayout;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagAdapter;
import com.tencent.qqpinyin.skinstore.widge.flowlayout.TagFlowLayout;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.BGARefreshLayout;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.RefreshViewHolder;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the refresh layout's delegate so that pulling up at the end of the result grid calls
 * onLoadMore; pull-down refresh is turned off when the grid is built.
 */
public class ExpSearchPanel implements BGARefreshLayout.RefreshDelegate {

    /**
     * Keyboard components set by bindHost; they supply the animator, input and panel views, the
     * image manager and the expression controller, so any method that uses them needs showTagPage
     * or openSearch to have run first.
     */
    private SkinComponents host;
    private FrameLayout rootLayout;

    /**
     * Told after the search history in the database changes: when a page-1 search records its
     * keyword and when the user clears the history.
     */
    private ExpSearchPanelListener listener;
    private ScrollView tagScrollView;
    private View recentContainer;
    private View hotContainer;
    private TagFlowLayout historyTagLayout;
    private TagFlowLayout hotTagLayout;
    private TagAdapter<DouTuManager.SearchTagItem> tagAdapter;
    private TextView recentLabel;
    private TextView hotLabel;
    private ImageView expandIcon;
    private ToolboardSkin skinSettings;

    /**
     * True when the current results came from a tag (a tag tap, or openSearch with a tag item) and
     * false for a typed keyword; reportItemClick uses it to pick the report key.
     */
    private boolean isSearching;

    /**
     * Bound to the main looper, so long-press and reset runnables posted here run on the UI
     * thread; release clears everything queued on it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Made once by getResetRunnable and reused, so each touch end posts the same object.
     */
    private Runnable resetRunnable;
    private LayoutInflater inflater;
    /**
     * Scale from ScreenScaler.getMinScale, read again in bindHost; tag radii, stroke widths, grid
     * spacing and image sizes are multiplied by it.
     */
    private float density = 1f;
    private Context context;
    /**
     * Adapter of the current result grid, wrapping the item adapter with a footer; it is rebuilt
     * each time initSearchResultView runs, and selection, favourites and the touch listener all
     * read its items.
     */
    private HeaderFooterAdapter<DouTuManager.DouTuExpItem> expAdapter;

    private ColorStateList tagTextColor;
    private int tagTextColorInt;
    /**
     * Last confirm dialog shown for clearing history; kept so release can dismiss it if it is
     * still open.
     */
    private Dialog deleteDialog;

    /**
     * 热门标签数据
     */
    private List<DouTuManager.SearchTagItem> recentTags = new ArrayList<>();

    /**
     * 最近搜索标签数据
     */
    private List<DouTuManager.SearchTagItem> recentTagCache = new ArrayList<>();

    /**
     * 1-based page number of the last page asked for; loadPage callbacks read this field rather
     * than their argument, and failed or empty later pages step it back by one.
     */
    private int pageIndex;
    /**
     * Number of items now checked in selection mode; toggleItemSelection and checkLimitReached
     * keep it at 9 or fewer.
     */
    private int checkedCount;
    /**
     * Click handler shared by every tag view in both tag layouts; it is built once and then reused
     * across showTagPage calls.
     */
    private View.OnClickListener tagClickListener;

    /**
     * Copies the enabled flag of the tag that started the search; it picks between the two
     * tag-search report keys.
     */
    private boolean isPresetTag;

    //Description:客户端当前发搜索关键词
    public String currentKeyword;
    /**
     * "No more results" footer with a feedback link; it stays hidden until a later page comes back
     * empty.
     */
    private View footerView;

    private View emptyView;
    private View progressBar;
    private BGARefreshLayout refreshLayout;

    private RecyclerView resultRecycler;
    private RecyclerView.OnItemTouchListener touchListener;
    /**
     * Adapter position under the finger at ACTION_DOWN, or -1 when no item is pressed; ACTION_UP
     * sends this item on a tap.
     */
    private int pressedPosition = -1;
    /**
     * Position last highlighted or previewed, or -1; skipping a child at this position keeps a
     * slide within one item from previewing it again.
     */
    private int lastPosition = -1;

    private Drawable pressedItemDrawable;
    /**
     * Left null, so restoring an item's background with it removes the pressed highlight entirely.
     */
    private Drawable normalItemDrawable;

    /**
     * Squared radius of 30 px, so comparing squared distances needs no square root.
     */
    private int longPressDistanceSq = 30 * 30;
    /**
     * Set when the long-press runnable fires; after that, moving the finger previews other items
     * and lifting it sends nothing.
     */
    private boolean longPressTriggered;
    /**
     * Set when the finger strays more than one twentieth of the list height from the down point; a
     * lifted finger then does not count as a tap.
     */
    private boolean touchMoved;

    /**
     * The root layout is the only view handed out; the tag page and result page are swapped inside
     * it, so the returned view stays the same.
     */
    public View getView() {
        return rootLayout;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears keyword and results, removes child views, closes the confirm dialog and drops
        // every queued runnable, including a pending long press or reset; any exception is printed
        // and swallowed.
        try {
            // 清空搜索状态
            resetSearchState();
            // 移除子视图
            if (rootLayout != null && rootLayout.getChildCount() > 0) {
                rootLayout.removeAllViews();
            }
            // 关闭Dialog
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            // 清除Handler消息
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ExpSearchPanelListener expSearchPanelListener) {
        listener = expSearchPanelListener;
    }

    /**
     * The context passed here is only used until bindHost swaps in the host's context.
     */
    public ExpSearchPanel(Context context) {
        this.context = context;
        this.rootLayout = new FrameLayout(context);
    }

    /**
     * Builds the tag page from scratch each time it is called and replaces whatever the root
     * layout showed before.
     */
    public void showTagPage(SkinComponents skinComponents) {
        bindHost(skinComponents);

        //加载搜索标签页
        View inflate = inflater.inflate(R.layout.include_exp_search_tag, rootLayout, false);
        tagScrollView = (ScrollView) inflate.findViewById(R.id.sl_exp_search_tag);
        recentContainer = inflate.findViewById(R.id.rl_exp_search_recent);
        hotContainer = inflate.findViewById(R.id.rl_exp_search_hot);
        expandIcon = (ImageView) inflate.findViewById(R.id.iv_search_tag_expand);
        View topLine = inflate.findViewById(R.id.v_exp_tag_top_line);
        // Divider colour: an opaque grey on the default skin, a mostly transparent black on other
        // skins, both passed through the night-mode tint.
        int color1;
        if (BoardSwitches.isDefaultSkinActive()) {
            color1 = 0xFFBFC5D1;
        } else {
            color1 = 0x26000000;
        }
        DeprecatedViewHelper.setBackground(topLine, new ColorDrawable(NightModeFilter.tintColor(color1)));
        historyTagLayout = (TagFlowLayout) inflate.findViewById(R.id.fl_history_tag_list);
        hotTagLayout = (TagFlowLayout) inflate.findViewById(R.id.fl_hot_tag_list);
        recentLabel = (TextView) inflate.findViewById(R.id.tv_search_recent_label);
        hotLabel = (TextView) inflate.findViewById(R.id.tv_search_hot_label);
        // The collapse icon is the skin's bitmap scaled to 60 by 60 at the minimum screen scale,
        // then tinted: fixed dark and blue for pressed on the default skin, the skin's tag text
        // colours otherwise.
        Bitmap bitmap = ExpressionBitmapCache.scaleBitmapToSize(skinComponents.getComponentRegistry().getImageManager().loadSkinBitmap("toolbar_expend_close.png"), ScreenScaler.getMinScale(), 60, 60);
        Drawable drawable;
        if (BoardSwitches.defaultSkinActive) {
            ColorStateList colorList = ColorBlendUtils.createPressedColorStateList(0xFF303030, 0xFF3399FF);
            drawable = BitmapHelper.createTintListDrawable(skinComponents.getContext(), bitmap, colorList);
        } else {
            drawable = BitmapHelper.createTintListDrawable(skinComponents.getContext(), bitmap, tagTextColor);
        }
        expandIcon.setImageDrawable(drawable);
        if (BoardSwitches.defaultSkinActive) {
            recentLabel.setTextColor(0xFF3C4048);
            hotLabel.setTextColor(0xFF3C4048);
        } else {
            recentLabel.setTextColor(tagTextColorInt);
            hotLabel.setTextColor(tagTextColorInt);
        }
        // Tapping the collapse icon asks the animator to reset, which closes the search panel from
        // the keyboard's side.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.getAnimator().onReset();
            }
        };
        expandIcon.setOnClickListener(click);
        // Only views whose tag is a SearchTagItem react; createTagAdapter sets that tag on every
        // tag view.
        if (tagClickListener == null) {
            tagClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof DouTuManager.SearchTagItem)) {
                        return;
                    }
                    onTagClick((DouTuManager.SearchTagItem) tag);
                }
            };
        }

        // History tags come from the search database; with none, the whole recent block is hidden
        // rather than showing an empty layout.
        List<DouTuManager.SearchTagItem> historyTags = ExpSearchDb.getInstance(context).getHistoryTags();
        if (CollectionUtils.isEmpty(historyTags)) {
            recentContainer.setVisibility(View.GONE);
        } else {
            recentContainer.setVisibility(View.VISIBLE);
            // recentTagCache is refilled instead of replaced, because the adapter keeps this list
            // and hideRecentTags clears both later.
            recentTagCache.clear();
            recentTagCache.addAll(historyTags);
            tagAdapter = createTagAdapter(recentTagCache, historyTagLayout);
            historyTagLayout.setAdapter(tagAdapter);
        }
        // The second tag layout shows the expression controller's saved list; without a controller
        // it keeps whatever recentTags held from the last call.
        ExpressionInputController controller = host.getExpressionPanel();
        if (controller != null) {
            recentTags.clear();
            List<DouTuManager.SearchTagItem> savedExpList = controller.getSavedExpList();
            recentTags.addAll(savedExpList);
        }
        TagAdapter<DouTuManager.SearchTagItem> adapter = createTagAdapter(recentTags, hotTagLayout);
        hotTagLayout.setAdapter(adapter);
        // The background is applied before the page is attached so the new view does not appear on
        // the previous background.
        if (inflate != null) {
            applyBackground();
            rootLayout.removeAllViews();
            rootLayout.addView(inflate);
        }
        // Leaving the result page this way clears the old keyword, result items and Glide's memory
        // cache.
        resetSearchState();

        scrollToTop();
    }

    /**
     * Posted so the scroll runs after the newly attached tags have been laid out; run at once, it
     * would act on a view with no height yet.
     */
    private void scrollToTop() {
        tagScrollView.post(new Runnable() {
            @Override
            public void run() {
                tagScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Must run before any inflation, since the inflater, density, skin settings, text colours and
     * pressed drawable are all set here from the host.
     */
    private void bindHost(SkinComponents skinComponents) {
        host = skinComponents;
        this.context = host.getContext();
        inflater = LayoutInflater.from(host.getContext());
        density = ScreenScaler.getMinScale();
        skinSettings = SkinManager.getInstance().getToolboardConfig();
        tagTextColor = DrawableFactory.createPressedSelectedColorList(skinSettings.getPrimaryColor(), skinSettings.getSecondaryColor());
        // Tag label colour: the unselected tab colour with night tint on the default skin, the
        // skin's primary colour otherwise.
        if (BoardSwitches.defaultSkinActive) {
            tagTextColorInt = NightModeFilter.tintColor(context.getResources().getColor(R.color.expression_top_tab_tv_unsel));
        } else if (skinSettings != null) {
            tagTextColorInt = skinSettings.getPrimaryColor();
        }
        // The pressed drawable gets the night-mode colour filter once here; the touch listener
        // then reuses this one instance for every highlighted item.
        pressedItemDrawable = ContextCompat.getDrawable(context, R.drawable.panel_expression_emoji_item_pressed_style);
        pressedItemDrawable.setColorFilter(NightModeFilter.getColorFilter());
        normalItemDrawable = null;
    }

    /**
     * Default skin gets a flat tinted colour; other skins use a background drawn to the keyboard's
     * size, and fall back to the skin bitmap with the night filter when none can be built.
     */
    private void applyBackground() {
        if (BoardSwitches.isDefaultSkinActive()) {
            ColorDrawable nightBg = new ColorDrawable(NightModeFilter.tintColor(0xFFF0F3F5));
            DeprecatedViewHelper.setBackground(rootLayout, nightBg);
        } else if (skinSettings != null) {
            Drawable background = buildTagBackground(skinSettings);
            if (background != null) {
                DeprecatedViewHelper.setBackground(rootLayout, background);
            } else {
                Bitmap skinBg = BitmapHelper.getSkinBackground(context, host.getComponentRegistry().getImageManager());
                if (skinBg != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), skinBg);
                    bitmapDrawable.setColorFilter(NightModeFilter.getColorFilter());
                    DeprecatedViewHelper.setBackground(rootLayout, bitmapDrawable);
                }
            }
        }
    }

    public boolean isSearchActive() {
        return isSearching;
    }

    /**
     * Works out the full height the skin background must cover so the panel matches the keyboard
     * area behind it.
     */
    private Drawable buildTagBackground(ToolboardSkin skin) {
        int inputHeight = host.getAnimator().getInputView().getHeight();
        int panelHeight = host.getAnimator().getPanelView().getHeight();
        int inputHeight2;
        // 键盘类型为34且硬键盘收起时，按键盘尺寸档位计算面板高度
        if ((host.getThemeLoader() != null && host.getThemeLoader().getCurrentPanel() != null ? host.getThemeLoader().getCurrentPanel().getKeyboardType() : 0) == 34 && host.getContext().getResources().getConfiguration().hardKeyboardHidden == 2) {
            int skinSize = SettingsManager.getInstance().getSkinSize();
            // Skin size setting 1 to 9 picks a scale factor from 1.2 down to 0.8 in 0.05 steps;
            // for example size 5 gives 1.0 × the portrait height, size 1 gives 1.2 ×.
            float[] fArr = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f};
            float f = ImeSkinController.portraitHeight;
            if (host.getContext().getResources().getConfiguration().orientation == 2) {
                f = ImeSkinController.landscapeHeight;
            }
            inputHeight2 = (int) (fArr[skinSize - 1] * f);
            // With the floating keyboard on, the one-hand height setting replaces the size table.
            if (FloatingKeyboardController.isFloatingEnabled()) {
                inputHeight2 = (int) (f * SettingsManager.getInstance().getOneHandPortHeight());
            }
        } else {
            // Otherwise the height is the input view plus the panel view plus the input view's
            // fullscreen padding, all read from current layout.
            inputHeight2 = inputHeight + panelHeight + host.getAnimator().getInputView().getFullscreenPadding();
        }
        // The computed height is passed for both height arguments, with the panel view's width.
        return skin.createBackground(host.getAnimator().getPanelView().getWidth(), inputHeight2, inputHeight2, host.getComponentRegistry().getImageManager());
    }

    /**
     * Default skin, and any case without skin settings, use the fixed blue style; other skins
     * derive every colour from the skin's primary and accent colours.
     */
    public Pair<ColorStateList, Drawable> createTagStyle(Context context, boolean isHot, boolean isPreset) {
        if (BoardSwitches.defaultSkinActive) {
            return createNightTagStyle(context, isHot, isPreset);
        }
        if (skinSettings != null) {
            return createSkinTagStyle(context, isHot, skinSettings.getPrimaryColor(), skinSettings.getPrimaryColor(), skinSettings.getAccentColor(), skinSettings.getPrimaryColor());
        }
        return createNightTagStyle(context, isHot, isPreset);
    }

    /**
     * Fixed blue styling, each colour run through the night-mode tint; tags marked hot get a
     * filled pill, other tags an outlined pill, both with a radius of 30 × density.
     */
    private Pair<ColorStateList, Drawable> createNightTagStyle(Context context, boolean isHot, boolean isPreset) {
        Drawable background;
        int radiusPx = (int) (30.0f * density);
        ColorStateList textColor = DrawableFactory.createPressedSelectedColorList(NightModeFilter.tintColor(Color.parseColor("#ff3399ff")), NightModeFilter.tintColor(Color.parseColor("#cc3399ff")));
        if (isHot) {
            int normal = NightModeFilter.tintColor(Color.parseColor("#1a3399ff"));
            float radius = radiusPx;
            background = DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRect(normal, radius),
                    DrawableFactory.createRoundedRect(NightModeFilter.tintColor(Color.parseColor("#403399ff")), radius)
            );
        } else {
            // Stroke width rounds 2 × density to the nearest pixel; for example density 1.3 gives
            // 2.6 + 0.5 = 3.1, so 3 px.
            int strokeWidth = (int) (2.0f * density + 0.5f);
            int normal = NightModeFilter.tintColor(Color.parseColor("#26ffffff"));
            int stroke = NightModeFilter.tintColor(Color.parseColor("#7f3399ff"));
            float radius = radiusPx;
            background = DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRectWithStroke(normal, radius, stroke, strokeWidth),
                    DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(Color.parseColor("#7fffffff")), radius, stroke, strokeWidth)
            );
        }
        return Pair.create(textColor, background);
    }

    /**
     * Skin version of the pill style: text is the primary colour, dimmed to 0.8 by multiplyAlpha
     * in the first state of the list, with fills and strokes made by scaling alpha of the given
     * colours.
     */
    private Pair<ColorStateList, Drawable> createSkinTagStyle(Context ctx, boolean isHot, int primary, int secondary, int fill, int stroke) {
        Drawable background;
        int radiusPx = (int) (30.0f * density);
        ColorStateList textColor = DrawableFactory.createPressedSelectedColorList(
                ColorBlendUtils.multiplyAlpha(primary, 0.8f),
                primary
        );
        // Hot tags are filled pills with the secondary colour scaled by 0.2, and 0.4 when pressed.
        if (isHot) {
            int normal = ColorBlendUtils.multiplyAlpha(secondary, 0.2f);
            float radius = radiusPx;
            background = DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRect(normal, radius),
                    DrawableFactory.createRoundedRect(ColorBlendUtils.multiplyAlpha(secondary, 0.4f), radius)
            );
        } else {
            // Other tags are outlined with the primary colour scaled by 0.5, filled with the
            // secondary scaled by 0.05 and by 0.2 when pressed.
            int strokeWidth = (int) ((double) (2.0f * density) + 0.5);
            int pressed = ColorBlendUtils.multiplyAlpha(primary, 0.5f);
            int normal = ColorBlendUtils.multiplyAlpha(secondary, 0.05f);
            float radius = radiusPx;
            Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normal, radius, pressed, strokeWidth);
            int pressedStroke = ColorBlendUtils.multiplyAlpha(primary, 0.5f);
            background = DrawableFactory.createPressedSelector(
                    normalDrawable,
                    DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(secondary, 0.2f), radius, pressedStroke, strokeWidth)
            );
        }
        return Pair.create(textColor, background);
    }


    /**
     * Entry point for a search started outside the tag page; it rebuilds the result grid and loads
     * page 1 for the keyword.
     */
    public void openSearch(SkinComponents skinComponents, String keyword, DouTuManager.SearchTagItem tagItem) {
        bindHost(skinComponents);
        currentKeyword = keyword;
        initSearchResultView();
        pageIndex = 1;
        // A tag item marks this as a tag search and keeps its enabled flag; a plain keyword is
        // recorded with the report collector instead.
        if (tagItem != null) {
            isSearching = true;
            isPresetTag = tagItem.enabled;
        } else {
            isSearching = false;
            //Description:记录关键字搜索
            ReportCollector.getInstance().recordThird(keyword, keyword);
        }
        loadPage(pageIndex);
    }

    /**
     * Empties the keyword, Glide's memory cache and the result adapter; the adapter itself stays
     * attached, so a later setItems refills it.
     */
    private void resetSearchState() {
        currentKeyword = "";
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        if (expAdapter != null) {
            expAdapter.clearItems();
            expAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tag view is inflated per item and tagged with its item so the shared click listener can
     * find it.
     */
    private TagAdapter<DouTuManager.SearchTagItem> createTagAdapter(List<DouTuManager.SearchTagItem> data, TagFlowLayout layout) {
        return new TagAdapter<DouTuManager.SearchTagItem>(data) {
            @Override
            public View getView(FlowLayout parent, int position, DouTuManager.SearchTagItem item) {
                View view = inflater.inflate(R.layout.item_doutu_category_tag, layout, false);
                view.setTag(item);
                view.setOnClickListener(tagClickListener);
                Pair<ColorStateList, Drawable> style = createTagStyle(context, item.hot, item.enabled);
                TextView textView = (TextView) view.findViewById(R.id.tv_doutu_tag);
                textView.setText(item.tag);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_doutu_tag_delete);
                // Items marked hot show only the delete icon and other items only their text; the
                // style background goes on whichever view is visible.
                textView.setVisibility(item.hot ? View.GONE : View.VISIBLE);
                imageView.setVisibility(item.hot ? View.VISIBLE : View.GONE);
                if (style != null) {
                    textView.setTextColor((ColorStateList) style.first);
                    if (item.hot) {
                        // The delete icon is tinted with the default colour of the tag text list
                        // and scaled to 60 by 60 at the current density.
                        imageView.setImageDrawable(BitmapHelper.createScaledResourceDrawable(
                                context,
                                R.drawable.ic_face_tag_del,
                                ((ColorStateList) style.first).getDefaultColor(),
                                density,
                                60,
                                60
                        ));
                        DeprecatedViewHelper.setBackground(imageView, (Drawable) style.second);
                    } else {
                        DeprecatedViewHelper.setBackground(textView, (Drawable) style.second);
                    }
                }
                return view;
            }
        };
    }

    /**
     * Hot items open the clear-history confirm instead of searching; other tags need a network
     * connection, otherwise only a toast is shown.
     */
    public void onTagClick(DouTuManager.SearchTagItem item) {
        if (item == null) {
            return;
        }
        if (item.hot) {
            showDeleteConfirm(context);
            return;
        }
        if (!DictConfigClient.isNetworkAvailable(context)) {
            ToastUtil.makeText(context, R.string.exp_search_net_error, 0).show();
            return;
        }

        // The pingback key depends on the expression-search setting and on whether the tag is
        // enabled, giving one of four keys.
        if (SettingsManager.getInstance().isExpSearch()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(item.enabled ? "b418" : "b417");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(item.enabled ? "b378" : "b373");
        }
        // The keyword is shown in the animator's status text before the grid is rebuilt and page 1
        // is requested.
        currentKeyword = item.tag;
        host.getAnimator().setStatusText(currentKeyword);
        isSearching = true;
        isPresetTag = item.enabled;
        initSearchResultView();
        pageIndex = 1;
        loadPage(pageIndex);
    }

    /**
     * 弹出清除搜索历史的确认对话框
     */
    private void showDeleteConfirm(Context context) {
        // The themed wrapper gives the dialog its tag-dialog style even though the context belongs
        // to the input method.
        Context dialogContext = new ContextThemeWrapper(context, R.style.ExpTagAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.exp_tag_delete_label);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears history in the database, tells the listener and then animates
                // the recent block away.
                ExpSearchDb.getInstance(context).clearHistoryTags();
                if (listener != null) {
                    listener.onDataChanged();
                }
                hideRecentTags();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 127);
        Window window = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Using the input view's window token and the attached-dialog type places the dialog over
        // the keyboard window.
        lp.token = host.getAnimator().getInputView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // With FLAG_ALT_FOCUSABLE_IM the dialog window does not take the input method's place as
        // the input target.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        deleteDialog.show();
    }

    /**
     * Builds a fresh result page: grid, adapter, footer, touch listener and scroll listener, then
     * swaps it into the root layout.
     */
    private void initSearchResultView() {
        Context activeContext = AppContext.getActiveContext();
        // Floating keyboard or portrait gives 4 columns, landscape 6, and a fold layout overrides
        // either with 8.
        boolean narrowGrid = FloatingKeyboardController.isFloatingEnabled() || activeContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int spanCount = narrowGrid ? 4 : 6;
        if (DisplayModeHelper.shouldUseFoldLayout(activeContext)) {
            spanCount = 8;
        }

        View inflatedView = inflater.inflate(R.layout.panel_doutu_tab_search_result, rootLayout, false);
        resultRecycler = (RecyclerView) inflatedView.findViewById(R.id.swipe_target);
        View divider = inflatedView.findViewById(R.id.v_top_exp_line);
        divider.setBackgroundColor(NightModeFilter.tintColor(
                BoardSwitches.isDefaultSkinActive() ? 0xFFBFC5D1 : 0x26000000
        ));
        refreshLayout = (BGARefreshLayout) inflatedView.findViewById(R.id.swipeToLoadLayout);
        // Pull-down refresh is off and this panel is the delegate, so only load-more reaches
        // onLoadMore.
        refreshLayout.init();
        refreshLayout.setPullDownRefreshEnable(false);
        refreshLayout.setRefreshViewHolder(new RefreshViewHolder(context, true));
        refreshLayout.setDelegate(this);
        bindViews(inflatedView);

        // Vertical grid with the chosen span count, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, 1, false);
        resultRecycler.setLayoutManager(layoutManager);
        GridSpacingItemDecoration decoration = GridSpacingItemDecoration.builder()
                .verticalSpacing((int) (16 * density))
                .horizontalSpacing((int) (8 * density))
                .includeEdge(false)
                .build();
        resultRecycler.addItemDecoration(decoration);

        SingleLayoutAdapter<DouTuManager.DouTuExpItem> singleAdapter = new SingleLayoutAdapter<DouTuManager.DouTuExpItem>(
                context, R.layout.panel_thirdtab_grid_large_item, new ArrayList<>()) {
            @Override
            public long getItemId(int position) {
                // Stable ids come from the item id when it parses as a number, for example "123"
                // gives 123.
                DouTuManager.DouTuExpItem item = getItem(position);
                long id;
                try {
                    id = Long.parseLong(item.id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Ids that are not numbers use the string's hash plus the position, so the
                    // same text at two positions still gets two ids.
                    id = item.id.hashCode() + position;
                }
                return id;
            }

            @Override
            protected void convert(CommonViewHolder holder, DouTuManager.DouTuExpItem item, int position) {
                // Each cell loads its image with Glide at 160 × density square with 4 × density
                // rounded corners; an empty url loads the loading placeholder itself so the cell
                // is never left with an old image.
                ImageView imageView = (ImageView) holder.getView(R.id.iv_exp_icon);
                imageView.setColorFilter(NightModeFilter.getColorFilter());
                int radius = (int) (4 * density);
                int size = (int) (160 * density);
                if (!TextUtils.isEmpty(item.url)) {
                    Glide.with(context).load(item.url).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.picture_loading_panel)
                            .error(R.drawable.picture_loading_panel)
                            .override(size, size)
                            .transform(new RoundedCorners(radius))
                            .disallowHardwareConfig()
                            .into(imageView);
                } else {
                    Glide.with(context).load(Integer.valueOf(R.drawable.picture_loading_panel)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.drawable.picture_loading_panel)
                            .error(R.drawable.picture_loading_panel)
                            .override(size, size)
                            .transform(new RoundedCorners(radius))
                            .disallowHardwareConfig()
                            .into(imageView);
                }
                // In selection mode each cell gets a tip drawable that shows its checked state;
                // outside selection mode the background is removed.
                holder.setBackground(R.id.ll_background, item.selected ?
                        new ThirdTab.CommendTipDrawable(context, density, item.checked) : null);
            }
        };

        // Stable ids must be set on the inner adapter before it is wrapped and attached.
        singleAdapter.setHasStableIds(true);
        expAdapter = new HeaderFooterAdapter<>(singleAdapter);
        footerView = createFooterView();
        footerView.setVisibility(View.GONE);
        expAdapter.addFooterView(footerView);
        ((SimpleItemAnimator) resultRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off just before this, so the many notifyDataSetChanged
        // calls rebind cells without a cross-fade.
        resultRecycler.setAdapter(expAdapter);
        attachTouchListener(resultRecycler);
        // Glide requests pause during a fling and resume on idle or drag, which keeps image loads
        // from competing with scrolling.
        resultRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 惯性滑动（状态2）时暂停图片加载，其余状态恢复
                if (newState != 2) {
                    Glide.with(ExpSearchPanel.this.context).resumeRequests();
                } else {
                    Glide.with(ExpSearchPanel.this.context).pauseRequests();
                }
            }
        });
        // The background is applied before the result page replaces the current content.
        if (inflatedView != null) {
            applyBackground();
            rootLayout.removeAllViews();
            rootLayout.addView(inflatedView);
        }
    }

    /**
     * The footer text holds a clickable span; tapping it opens the feedback screen.
     */
    private View createFooterView() {
        View footer = inflater.inflate(R.layout.panel_thirdtab_grid_footer, resultRecycler, false);
        TextView textView = (TextView) footer.findViewById(R.id.tv_exp_share_small);
        String text = context.getResources().getString(R.string.exp_search_end_lable);
        String target = context.getResources().getString(R.string.exp_search_end_target);
        textView.setTextColor(BoardSwitches.isDefaultSkinActive() ? 0xFF969CA6 : skinSettings.getPrimaryColor());
        textView.setText(SpanUtils.setClickSpan(text, target, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                KeyEasterFeedBackActivity.launchFromNotification(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF3399FF);
            }
        }));
        // A transparent highlight stops the span flashing when tapped, and LinkMovementMethod is
        // what lets a ClickableSpan get clicks at all.
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return footer;
    }

    /**
     * Left empty because pull-down refresh is turned off for this layout.
     */
    @Override
    public void onRefresh(BGARefreshLayout refreshLayout) {
    }

    /**
     * Moves to the next page before loading; if that page fails or is empty the callbacks step
     * pageIndex back, so the next pull asks for the same page again, for example 2 after a failed
     * 2.
     */
    @Override
    public boolean onLoadMore(BGARefreshLayout refreshLayout) {
        pageIndex++;
        loadPage(pageIndex);
        return true;
    }

    /**
     * Finds the spinner and empty view in the freshly inflated result page and styles the empty
     * view.
     */
    private void bindViews(View rootView) {
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyView = rootView.findViewById(R.id.ll_doutu_empty_view);
        bindEmptyView(emptyView);
    }

    /**
     * Called with false when page 1 starts loading: shows the root with the spinner and hides the
     * list and empty view.
     */
    private void setContentHidden(boolean hidden) {
        rootLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (resultRecycler != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list and hides the spinner and empty view; the result views are only touched once
     * a result page exists.
     */
    private void showResults() {
        rootLayout.setVisibility(View.VISIBLE);
        if (resultRecycler != null) {
            resultRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty view in place of the list and spinner, used when page 1 has no items or
     * fails.
     */
    private void showEmpty() {
        rootLayout.setVisibility(View.VISIBLE);
        if (resultRecycler != null) {
            emptyView.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view's title doubles as a bordered button that opens the feedback screen.
     */
    private void bindEmptyView(View emptyView) {
        TextView desc = (TextView) emptyView.findViewById(R.id.tv_exp_empty_desc);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_exp_empty);
        ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.iv_exp_empty_icon);
        emptyTitle.setText(R.string.exp_empty_label);
        desc.setText(R.string.exp_empty_desc);
        ToolboardSkin skinSettings = SkinManager.getInstance().getToolboardConfig();
        int borderWidthPx = DensityUtils.dpToPx(emptyView.getContext(), 1.0f);
        int bgColor = 0;
        int borderColor;
        int pressedColor;
        int iconTint;
        // Default skin uses fixed tinted colours, including a light fill; other skins draw the
        // border and text with the primary colour and leave the normal fill at 0.
        if (BoardSwitches.defaultSkinActive) {
            desc.setTextColor(NightModeFilter.tintColor(0xFF969CA6));
            emptyTitle.setTextColor(NightModeFilter.tintColor(0xFF3399FF));
            iconTint = NightModeFilter.tintColor(0x99969CA6);
            borderColor = NightModeFilter.tintColor(0xFF3399FF);
            bgColor = NightModeFilter.tintColor(0xFFEBF2F8);
            pressedColor = NightModeFilter.tintColor(0x264F9DFD);
        } else if (skinSettings != null) {
            int primaryColor = skinSettings.getPrimaryColor();
            ColorStateList primaryColorState = DrawableFactory.createPressedSelectedColorList(primaryColor, ColorBlendUtils.multiplyAlpha(primaryColor, 0.6f));
            desc.setTextColor(primaryColor);
            emptyTitle.setTextColor(primaryColorState);
            borderColor = skinSettings.getPrimaryColor();
            pressedColor = ColorBlendUtils.multiplyAlpha(borderColor, 0.15f);
            iconTint = skinSettings.getIconColor();
        } else {
            // Without skin settings all colours stay 0, so the border, pressed fill and icon tint
            // are all that value.
            borderColor = 0;
            pressedColor = 0;
            iconTint = 0;
        }
        float cornerRadius = 8;
        DeprecatedViewHelper.setBackground(emptyTitle, DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRectWithStroke(bgColor, cornerRadius, borderColor, borderWidthPx),
                DrawableFactory.createRoundedRectWithStroke(pressedColor, cornerRadius, borderColor, borderWidthPx)));
        // The empty icon is tinted with iconTint and scaled to 200 by 158 at the current density.
        emptyIcon.setImageDrawable(BitmapHelper.createScaledResourceDrawable(
                context,
                R.drawable.ic_exp_no_data,
                iconTint,
                density,
                200,
                158
        ));
        emptyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEasterFeedBackActivity.launchFromNotification(v.getContext());
            }
        });
    }

    /**
     * Fetches one page of results for currentKeyword and updates the grid, footer, load-more state
     * and pageIndex from the result.
     */
    private void loadPage(final int page) {
        // Page 1 turns load-more back on, since an earlier search may have turned it off after its
        // last page.
        if (page == 1) {
            refreshLayout.setLoadMoreEnable(true);
        }
        // Only a non-empty keyword on page 1 is added to search history, so loading more pages
        // never records it again.
        if (page == 1 && !TextUtils.isEmpty(currentKeyword)) {
            ExpSearchDb.getInstance(context).addHistoryTag(currentKeyword);
            if (listener != null) {
                listener.onDataChanged();
            }
        }
        DouTuManager.searchExp(currentKeyword, page, 1, new JsonEntityParser<DouTuManager.DouTuExpData>() {
            @Override
            public void onStart() {
                super.onStart();
                // The callbacks check the pageIndex field, not the page argument, so they see its
                // value at callback time.
                if (pageIndex == 1) {
                    setContentHidden(false);
                }
            }

            @Override
            public void onResult(DouTuManager.DouTuExpData data) {
                super.onResult(data);
                // Loading-more is ended before anything else so the layout's footer spinner stops
                // on every result.
                if (refreshLayout != null) {
                    refreshLayout.endLoadingMore();
                }
                showResults();
                if (data != null && CollectionUtils.isNotEmpty(data.items)) {
                    // Page 1 replaces the items, resets the checked count and scrolls back to the
                    // top after the grid has updated.
                    if (pageIndex == 1) {
                        checkedCount = 0;
                        expAdapter.setItems(data.items);
                        expAdapter.notifyDataSetChanged();
                        resultRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultRecycler.scrollToPosition(0);
                            }
                        });
                    } else {
                        // If the grid is in selection mode, judged by its first item, new items
                        // join that mode; otherwise the checked count is reset.
                        DouTuManager.DouTuExpItem firstItem = expAdapter.getItem(0);
                        if (firstItem != null && firstItem.selected) {
                            for (DouTuManager.DouTuExpItem item : data.items) {
                                item.selected = true;
                            }
                        } else {
                            checkedCount = 0;
                        }
                        // New items are appended after 300 ms, after the load-more footer has
                        // closed.
                        resultRecycler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expAdapter.addItems(data.items);
                                expAdapter.notifyDataSetChanged();
                            }
                        }, 300);
                    }
                } else {
                    // An empty later page shows the "no more" footer and toast and steps pageIndex
                    // back; an empty page 1 shows the empty view. Either way load-more is switched
                    // off.
                    if (pageIndex > 1) {
                        footerView.setVisibility(View.VISIBLE);
                        ToastUtil.makeText(context, R.string.exp_tip_no_more, 0).show();
                        showResults();
                        pageIndex--;
                    } else {
                        showEmpty();
                    }
                    refreshLayout.setLoadMoreEnable(false);
                }
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                if (refreshLayout != null) {
                    refreshLayout.endLoadingMore();
                }
                // On failure page 1 falls back to the empty view; later pages keep their results,
                // step pageIndex back and show a retry toast.
                if (pageIndex == 1) {
                    showEmpty();
                } else {
                    showResults();
                    pageIndex--;
                    ToastUtil.makeText(context, R.string.skin_tip_retry, 0).show();
                }
            }
        });
    }

    /**
     * Re-reads history first; if tags remain, the block just stays visible and no animation runs.
     */
    private void hideRecentTags() {
        List<DouTuManager.SearchTagItem> historyTags = ExpSearchDb.getInstance(context).getHistoryTags();
        if (CollectionUtils.isNotEmpty(historyTags)) {
            recentContainer.setVisibility(View.VISIBLE);
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            // The hot block slides up by the recent block's bottom edge, for example 0 to -180 px
            // when that edge is at 180 px.
            int translationY = -recentContainer.getBottom();
            // The recent block fades over 250 ms after 120 ms; the hot block starts sliding at 280
            // ms for 200 ms, so the slide begins once the fade is mostly done.
            ObjectAnimator recentAlpha = ObjectAnimator.ofFloat(recentContainer, "alpha", 1.0f, 0.0f);
            recentAlpha.setStartDelay(120);
            recentAlpha.setDuration(250);
            ObjectAnimator hotTranslationY = ObjectAnimator.ofFloat(hotContainer, "translationY", 0, translationY);
            hotTranslationY.setStartDelay(280);
            hotTranslationY.setDuration(200);
            hotTranslationY.setInterpolator(new AccelerateDecelerateInterpolator());
            // At the end the recent block is set to GONE and alpha and translation are put back,
            // so layout alone decides the final positions; the cached tags and adapter are emptied
            // too.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    recentContainer.setVisibility(View.GONE);
                    recentContainer.setAlpha(1.0f);
                    hotContainer.setTranslationY(0);
                    recentTagCache.clear();
                    if (tagAdapter != null) {
                        tagAdapter.clear();
                    }
                }
            });
            animatorSet.playTogether(recentAlpha, hotTranslationY);
            animatorSet.start();
        }
    }

    /**
     * One listener instance is created and kept; removing it before adding stops a rebuilt grid,
     * or the same grid again, from getting it twice.
     */
    private void attachTouchListener(RecyclerView recyclerView) {
        if (touchListener == null) {
            touchListener = new RecyclerView.OnItemTouchListener() {
                // Per-gesture state inside the listener: the pending long-press task, the down and
                // move points in view and screen space, and the currently highlighted child.
                private Runnable longPressRunnable;
                private PointF downPos = new PointF();
                private PointF movePos = new PointF();
                private PointF rawDownPos = new PointF();
                private View pressedView;

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }

                // Mirrors onTouchEvent; it returns true only after a long press has fired, which
                // makes the RecyclerView stop scrolling and send the rest of the gesture to
                // onTouchEvent.
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        // Finds the child whose screen rectangle holds the touch, records it as
                        // pressed, and schedules the long press after the system long-press
                        // timeout.
                        case MotionEvent.ACTION_DOWN:
                            touchMoved = false;
                            rawDownPos.set(event.getRawX(), event.getRawY());
                            downPos.set(event.getX(), event.getY());
                            int childCount = rv.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                final View childView = rv.getChildAt(i);
                                boolean touchInside = isTouchInside(childView, event);
                                final int position = rv.getChildAdapterPosition(childView);
                                // Footer and header positions are skipped by isNormalPosition, and
                                // a child equal to lastPosition is not pressed again.
                                if (touchInside && lastPosition != position && expAdapter.isNormalPosition(position) && expAdapter.getItem(position) != null) {
                                    pressedPosition = position;
                                    pressedView = childView;
                                    lastPosition = position;
                                    // The long press highlights the item and runs commitEmoticon,
                                    // which downloads the image and shows the large preview.
                                    longPressRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            longPressTriggered = true;
                                            DeprecatedViewHelper.setBackground(childView, pressedItemDrawable);
                                            commitEmoticon(expAdapter, position);
                                        }
                                    };
                                    mainHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                                    return false;
                                }
                            }
                            return false;
                        // A tap sends the item only if no long press fired, an item was pressed,
                        // the lift point is within 30 px of the down point and the finger never
                        // strayed.
                        case MotionEvent.ACTION_UP:
                            if (!longPressTriggered && pressedPosition != -1
                                    && isWithinLongPressSlop(downPos, event)
                                    && !touchMoved) {
                                downloadAndSend(expAdapter, pressedPosition);
                            }
                            // No break follows, so a lift also runs the cleanup shared with cancel
                            // and outside.
                            lastPosition = -1;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (pressedView != null) {
                                DeprecatedViewHelper.setBackground(pressedView, normalItemDrawable);
                            }
                            if (longPressRunnable != null) {
                                mainHandler.removeCallbacks(longPressRunnable);
                            }
                            ExpPreviewPopup.dismiss();
                            // After every gesture the animator is reset 3 s later, unless release
                            // clears the queue first.
                            mainHandler.postDelayed(getResetRunnable(), 3000);
                            pressedPosition = -1;
                            lastPosition = -1;
                            longPressTriggered = false;
                            touchMoved = false;
                            downPos.set(0, 0);
                            movePos.set(0, 0);
                            rawDownPos.set(0, 0);
                            return false;
                        // While moving, one check marks a stray movement and another cancels the
                        // long press once the finger passes the system touch slop.
                        case MotionEvent.ACTION_MOVE:
                            // The threshold is one twentieth of the list height by integer
                            // division; for example a 600 px list gives 30 px on either axis.
                            if ((Math.abs(event.getRawY() - rawDownPos.y) > rv.getHeight() / 20) || (Math.abs(event.getRawX() - rawDownPos.x) > rv.getHeight() / 20)) {
                                touchMoved = true;
                            }
                            float x = event.getRawX();
                            float y = event.getRawY();
                            movePos.set(event.getX(), event.getY());
                            int absScroll = (int) Math.max(
                                    Math.abs(rawDownPos.x - x),
                                    Math.abs(rawDownPos.y - y)
                            );
                            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                            if (absScroll >= touchSlop) {
                                if (longPressRunnable != null) {
                                    mainHandler.removeCallbacks(longPressRunnable);
                                }
                                // After a long press, sliding onto another item moves the
                                // highlight to it and previews it, so the user can scan previews
                                // without lifting.
                                if (longPressTriggered) {
                                    int count = rv.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        final View childView = rv.getChildAt(i);
                                        boolean touchInside = isTouchInside(childView, event);
                                        final int position = rv.getChildAdapterPosition(childView);
                                        if (touchInside && lastPosition != position && expAdapter.isNormalPosition(position) && expAdapter.getItem(position) != null) {
                                            if (pressedView != null) {
                                                DeprecatedViewHelper.setBackground(pressedView, normalItemDrawable);
                                            }
                                            pressedView = childView;
                                            lastPosition = position;
                                            DeprecatedViewHelper.setBackground(childView, pressedItemDrawable);
                                            commitEmoticon(expAdapter, position);
                                            return true;
                                        }
                                    }
                                }
                            }
                            // Once a long press has fired, every move is claimed so the list does
                            // not scroll under the finger.
                            if (longPressTriggered) {
                                return true;
                            }
                    }
                    return false;
                }

                // Same gesture handling as the intercept path, with one difference: on down every
                // visible child's background is reset first.
                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchMoved = false;
                            rawDownPos.set(event.getRawX(), event.getRawY());
                            downPos.set(event.getX(), event.getY());
                            int childCount = rv.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                final View childView = rv.getChildAt(i);
                                // Clearing all visible children at down removes any highlight left
                                // over from an earlier gesture.
                                DeprecatedViewHelper.setBackground(childView, normalItemDrawable);
                                boolean touchInside = isTouchInside(childView, event);
                                final int position = rv.getChildAdapterPosition(childView);
                                if (touchInside && lastPosition != position && expAdapter.isNormalPosition(position) && expAdapter.getItem(position) != null) {
                                    pressedPosition = position;
                                    pressedView = childView;
                                    lastPosition = position;
                                    longPressRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            longPressTriggered = true;
                                            DeprecatedViewHelper.setBackground(childView, pressedItemDrawable);
                                            commitEmoticon(expAdapter, position);
                                        }
                                    };
                                    mainHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                                    return;
                                }
                            }
                            return;
                        case MotionEvent.ACTION_UP:
                            if (!longPressTriggered && pressedPosition != -1
                                    && isWithinLongPressSlop(downPos, event)
                                    && !touchMoved) {
                                downloadAndSend(expAdapter, pressedPosition);
                            }
                            lastPosition = -1;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (pressedView != null) {
                                DeprecatedViewHelper.setBackground(pressedView, normalItemDrawable);
                            }
                            if (longPressRunnable != null) {
                                mainHandler.removeCallbacks(longPressRunnable);
                            }
                            ExpPreviewPopup.dismiss();
                            mainHandler.postDelayed(getResetRunnable(), 3000);
                            pressedPosition = -1;
                            lastPosition = -1;
                            longPressTriggered = false;
                            touchMoved = false;
                            downPos.set(0, 0);
                            movePos.set(0, 0);
                            rawDownPos.set(0, 0);
                            return;
                        case MotionEvent.ACTION_MOVE:
                            if ((Math.abs(event.getRawY() - rawDownPos.y) > rv.getHeight() / 20) || (Math.abs(event.getRawX() - rawDownPos.x) > rv.getHeight() / 20)) {
                                touchMoved = true;
                            }
                            float x = event.getRawX();
                            float y = event.getRawY();
                            movePos.set(event.getX(), event.getY());
                            int absScroll = (int) Math.max(
                                    Math.abs(rawDownPos.x - x),
                                    Math.abs(rawDownPos.y - y)
                            );
                            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                            if (absScroll >= touchSlop) {
                                if (longPressRunnable != null) {
                                    mainHandler.removeCallbacks(longPressRunnable);
                                }
                                if (longPressTriggered) {
                                    int count = rv.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        final View childView = rv.getChildAt(i);
                                        boolean touchInside = isTouchInside(childView, event);
                                        final int position = rv.getChildAdapterPosition(childView);
                                        if (touchInside && lastPosition != position && expAdapter.isNormalPosition(position) && expAdapter.getItem(position) != null) {
                                            if (pressedView != null) {
                                                DeprecatedViewHelper.setBackground(pressedView, normalItemDrawable);
                                            }
                                            pressedView = childView;
                                            lastPosition = position;
                                            DeprecatedViewHelper.setBackground(childView, pressedItemDrawable);
                                            commitEmoticon(expAdapter, position);
                                            return;
                                        }
                                    }
                                }
                            }
                            return;
                    }
                }
            };
        }
        if (touchListener != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    /**
     * Compares the event's raw screen point with the view's screen position, edges included; for
     * example a view at left 100 and 50 px wide covers raw x from 100 to 150. Views that are null
     * or not shown never match.
     */
    public boolean isTouchInside(View view, MotionEvent event) {
        int[] pos = new int[2];
        if (view == null || !view.isShown()) {
            return false;
        } else {
            view.getLocationOnScreen(pos);
            int left = pos[0];
            int top = pos[1];
            if ((event.getRawX() < left) || (event.getRawX() > (left + view.getWidth())) || (event.getRawY() < top) || (event.getRawY() > (top + view.getHeight()))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Distance check in view coordinates on truncated whole pixels; for example offsets 20 and 20
     * give 800, under 900, so true, while 20 and 25 give 1025, so false.
     */
    public boolean isWithinLongPressSlop(PointF pointF, MotionEvent event) {
        int x = (int) (event.getX() - pointF.x);
        int y = (int) (event.getY() - pointF.y);
        if ((x * x + y * y) < longPressDistanceSq) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the animator, downloads the item's image in the background through Glide's
     * download-only request, then either toggles its check in selection mode or sends it.
     */
    public void downloadAndSend(HeaderFooterAdapter<DouTuManager.DouTuExpItem> adapter, final int position) {
        final DouTuManager.DouTuExpItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        host.getAnimator().resetState();
        new HttpAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String url = strings[0];
                try {
                    // The Glide get() call blocks until the file is ready, which is why it runs in
                    // doInBackground; any failure returns null and the post step then does
                    // nothing.
                    return Glide.with(context).downloadOnly().load(url).submit().get().getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // The item's selected flag is read when the download finishes, so a switch in or
                // out of selection mode during the download decides the action.
                if (item.selected) {
                    toggleItemSelection(item);
                } else {
                    insertEmoticon(item, s);
                }
            }
        }.execute(item.url);
    }

    /**
     * Matches the item by id and flips its checked flag, moving checkedCount by one; a null or
     * unselected item only resets the count.
     */
    protected void toggleItemSelection(final DouTuManager.DouTuExpItem item) {
        if (expAdapter != null) {
            List<DouTuManager.DouTuExpItem> items = expAdapter.getItems();
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            if (item == null || !item.selected) {
                checkedCount = 0;
            } else {
                for (DouTuManager.DouTuExpItem current : items) {
                    if (!current.id.equals(item.id)) {
                        continue;
                    }
                    boolean newChecked = !current.checked;
                    // Checking is refused once 9 items are checked, while unchecking is always
                    // allowed; for example with 9 checked, a tenth tap only shows the limit toast.
                    if (newChecked && checkLimitReached()) {
                        return;
                    }
                    current.checked = newChecked;
                    checkedCount += current.checked ? 1 : -1;
                    break;
                }
                expAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the limit toast, with 9 filled into the message, whenever the count has reached 9.
     */
    private boolean checkLimitReached() {
        if (checkedCount >= 9) {
            String tip = context.getString(R.string.exp_max_check_tips, 9);
            ToastUtil.makeText(context, tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Copies the downloaded file to a temporary path and shares it through the third-party
     * expression manager, marking it as a GIF when the format is "gif" in any case.
     */
    private void insertEmoticon(DouTuManager.DouTuExpItem item, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String sharePath = ScreenshotHelper.copyFileToTemp(context, path);
        ExpItem expItem = new ExpItem();
        expItem.expItemId = item.id;
        expItem.expPicGifUrl = sharePath;
        expItem.expPicUrl = sharePath;
        expItem.isGif = !TextUtils.isEmpty(item.format) && item.format.toLowerCase(Locale.CHINA).equals("gif");
        ThirdExpressionManager.shareExp(expItem, host, 0);
        reportItemClick(item);
    }

    /**
     * Builds the preview item from the remote url, downloads the image in the background, then
     * shows it in the animator and the large preview popup; it returns true whenever it is called.
     */
    public boolean commitEmoticon(HeaderFooterAdapter<DouTuManager.DouTuExpItem> adapter, final int position) {
        final DouTuManager.DouTuExpItem item = adapter.getItem(position);
        if (item == null) {
            return true;
        }
        final ExpItem expItem = new ExpItem();
        expItem.expItemId = item.id;
        expItem.expPicGifUrl = item.url;
        expItem.expPicUrl = item.url;
        String format = item.format;
        expItem.isGif = !TextUtils.isEmpty(format) && format.toLowerCase(Locale.CHINA).equals("gif");
        new HttpAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String url = strings[0];
                try {
                    return Glide.with(context).downloadOnly().load(url).submit().get().getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                host.getAnimator().showExpItem(expItem);
                ExpPreviewPopup.showLargePreview(host, expItem);
            }
        }.execute(item.url);
        return true;
    }

    /**
     * The same runnable is always returned, so removeCallbacks on it would cancel a pending reset.
     */
    private Runnable getResetRunnable() {
        if (resetRunnable == null) {
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    host.getAnimator().resetState();
                }
            };
        }
        return resetRunnable;
    }

    /**
     * Puts every result into selection mode; with a current item, the result with the same id is
     * checked and checkedCount goes up by one for each match, on top of its current value.
     */
    public void restoreSelection(ExpItem currentItem) {
        if (expAdapter == null) {
            return;
        }
        List<DouTuManager.DouTuExpItem> data = expAdapter.getItems();
        if (CollectionUtils.isNotEmpty(data)) {
            for (DouTuManager.DouTuExpItem item : data) {
                item.selected = true;
                if (currentItem != null) {
                    item.checked = item.id.equals(currentItem.expItemId);
                    if (item.checked) {
                        checkedCount++;
                    }
                }
            }
            if (expAdapter != null) {
                expAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaves selection mode: every result is unselected and unchecked and the count goes back to
     * 0.
     */
    public void clearSelection() {
        checkedCount = 0;
        if (expAdapter != null) {
            List<DouTuManager.DouTuExpItem> items = expAdapter.getItems();
            if (CollectionUtils.isNotEmpty(items)) {
                for (DouTuManager.DouTuExpItem item : items) {
                    item.selected = false;
                    item.checked = false;
                }
                expAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects checked items in selection mode, downloads each one in the background, then adds
     * them to favourites and clears the selection.
     */
    public void favoriteSelected() {
        if (expAdapter == null) {
            return;
        }
        List<DouTuManager.DouTuExpItem> items = expAdapter.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        new HttpAsyncTask<List<DouTuManager.DouTuExpItem>, Integer, List<ExpItem>>() {
            @Override
            protected List<ExpItem> doInBackground(List<DouTuManager.DouTuExpItem>... args) {
                List<DouTuManager.DouTuExpItem> data = args[0];
                List<ExpItem> selection = new ArrayList<>();
                for (DouTuManager.DouTuExpItem item : data) {
                    // An item whose download fails is still added, with null paths.
                    if (item.selected && item.checked) {
                        ExpItem exp = new ExpItem();
                        exp.expItemId = item.id;
                        String path = null;
                        try {
                            path = Glide.with(context).downloadOnly().load(item.url).submit().get().getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        exp.expPicGifUrl = path;
                        exp.expPicUrl = path;
                        exp.isGif = !TextUtils.isEmpty(item.format) && item.format.toLowerCase(Locale.CHINA).equals("gif");
                        selection.add(exp);
                    }
                }
                return selection;
            }

            @Override
            protected void onPostExecute(List<ExpItem> expItems) {
                super.onPostExecute(expItems);
                if (CollectionUtils.isEmpty(expItems)) {
                    clearSelection();
                    return;
                }
                // The favourites result is taken before the storage check, and selection is
                // cleared in every outcome.
                boolean saved = FavoriteExpManager.getInstance(context).addFavorites(expItems);
                clearSelection();
                // Missing storage gives its own toast; otherwise success gives the success toast,
                // and failure gives a "full" toast when storage has space or a "not enough space"
                // toast when it does not.
                if (!StorageUtil.isStorageAvailable()) {
                    ToastUtil.getInstance(host).show((CharSequence) context.getString(R.string.exp_sdcard_not_found_fav), Toast.LENGTH_SHORT);
                    return;
                }
                if (saved) {
                    FavoriteExpManager.isDirty = true;
                    ToastUtil.getInstance(host).show((CharSequence) context.getString(R.string.third_fav_success), Toast.LENGTH_SHORT);
                } else if (StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
                    ToastUtil.getInstance(host).show((CharSequence) context.getString(R.string.third_fav_full), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.getInstance(host).show((CharSequence) context.getString(R.string.exp_sdcard_not_enough), Toast.LENGTH_SHORT);
                }
            }
        }.execute(items);
    }

    /**
     * Logs pingback keys for a sent result: the search kind, fixed keys, the search-key setting,
     * the item's source and the app being typed into.
     */
    private void reportItemClick(DouTuManager.DouTuExpItem item) {
        String reportKey = "b820";
        // Tag searches pick between two keys by isPresetTag; keyword searches keep the base key
        // and, if a keyword is set, record it with the report collector.
        if (isSearching) {
            reportKey = isPresetTag ? "b822" : "b821";
        } else {
            if (!TextUtils.isEmpty(currentKeyword)) {
                //Description:记录关键字搜索结果被选中
                ReportCollector.getInstance().recordFourth(currentKeyword, currentKeyword);
            }
        }
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(reportKey);
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b358");
        // With expression search on, the configured search key picks one more pingback key, and
        // unknown keys add none.
        if (SettingsManager.getInstance().isExpSearch()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b419");
            String key = SettingsManager.getInstance().getSmileSearchKey();
            if ("\\key_quickface".equals(key)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b453");
            }else if ("\\key_smile_search".equals(key)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b454");
            }else if ("\\key_smile_search_shuangpin".equals(key)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b455");
            }else if ("\\key_smile_search_wubi".equals(key)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b456");
            }else if ("\\key_smile_search_stroke".equals(key)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b508");
            }
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b367");
        }
        // The item's source name, compared ignoring case, picks one key; unknown sources log
        // nothing here.
        if ("hotpic".equalsIgnoreCase(item.from)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b368");
        } else if ("exppic".equalsIgnoreCase(item.from)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b369");
        } else if ("tugele".equalsIgnoreCase(item.from)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b370");
        } else if ("expme".equalsIgnoreCase(item.from)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b371");
        } else if ("weshine".equalsIgnoreCase(item.from)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b415");
        }
        // The editor's package name picks one of three keys; with no editor info the name is empty
        // and falls to the last key.
        EditorInfo attr = ExpressionInputController.getEditorInfo();
        String packageName = attr == null ? "" : attr.packageName;
        if ("com.tencent.mm".equals(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b375");
        } else if (ExpressionInputController.isQqPackage(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b374");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b376");
        }
    }

    /**
     * Lets the owner refresh whatever shows the search history when this panel changes it.
     */
    public interface ExpSearchPanelListener {
        void onDataChanged();
    }
}
