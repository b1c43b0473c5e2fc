/*
 * A single toolbar cell that shows an icon, a divider, a "new" tip badge and a red dot, with
 * colors taken from the skin. bindData stores the config and skin, reads the text colors, then
 * setupItem picks one of two drawing paths: refreshIcon draws a tinted tool icon, and
 * applyIconLayout draws a user portrait built by loadIconBitmap. Only landscape, selected items
 * subscribe to EventBus; their user, gift and keyboard events clear the cached bitmap and redraw,
 * and onDetachedFromWindow unsubscribes. The static sharedIconSize is the portrait base size for
 * every instance. onFinishInflate must bind the child views before any bindData or
 * setOnTouchListener call.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.event.GiftStateEvent;
import com.tencent.qqpinyin.event.StatusEvent;
import com.tencent.qqpinyin.event.UserEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工具栏item容器
 *
 */
public class ToolbarItemView extends RelativeLayout implements ToolbarViewNew.ToolbarCallback, NightModeListener {
    /**
     * Shared by every instance because it is static. updateIconSize and resetIconSize write it,
     * and getCurrentIconSize reads it. It is 66 by default, 88 while a cached gift is active, and
     * otherwise the skin's configured height.
     */
    private static int sharedIconSize = 66;
    private ImageView iconView;
    private View dividerView;
    private ImageView newTipView;
    private ImageView redDotView;
    private ToolbarItemConfig itemData;
    private SkinComponents skinContext;
    /**
     * Defaults are black, and black at 40% alpha for the selected color. applySkinColors
     * overwrites them when the skin defines them. They are only read through the night-mode-tinted
     * getters, so the raw values are never drawn directly.
     */
    private int normalColor = Color.BLACK;
    private int selectedColor = SkinColorUtils.withAlpha(normalColor, 0.4f);
    private boolean userIconEnabled;
    /**
     * Starts at -1, so the first StatusEvent whose code is not -1 reloads the icon while the gift
     * is active.
     */
    private int lastKeyboardId = -1;

    public ToolbarItemView(Context context) {
        super(context);
    }

    public ToolbarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only items that setupItem registered are on the bus, so the check lets every detached
        // item pass through safely.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        // The child views are looked up here. refreshIcon, applyIconLayout and setOnTouchListener
        // dereference them without a null check.
        bindViews();
        super.onFinishInflate();
    }

    public void bindData(ToolbarItemConfig data, SkinComponents skin) {
        itemData = data;
        skinContext = skin;
        // Colors are read before setupItem because every drawing path calls getNormalColor or
        // getSelectedColor.
        applySkinColors();
        setupItem();
    }

    private void applySkinColors() {
        // Returns early and keeps the default colors when the toolbar panel is absent or the
        // "btn_q" button has no registry entry.
        PanelCtrl panel = skinContext.getSkinInfo().findControl("all_p_all_toolbar");
        ElementRegistry registry = skinContext.getComponentRegistry().getElementRegistry();
        if (panel == null) {
            return;
        }
        SingleButtonCtrl button = (SingleButtonCtrl) panel.findChildByName("btn_q");
        if (registry.lookup(button.getName()) == null) {
            return;
        }
        // The entry for key 0x01000000 supplies selectedColor and the entry for 0x02000000
        // supplies normalColor. Each is applied only when it resolves to a ButtonStateCtrl.
        LayoutItem layoutItem = registry.get(registry.lookup(button.getName()).findValue(0x01000000));
        if (layoutItem != null && layoutItem instanceof ButtonStateCtrl) {
            selectedColor = ((ButtonStateCtrl) layoutItem).getTextColor();
        }
        LayoutItem layoutItem1 = registry.get(registry.lookup(button.getName()).findValue(0x02000000));
        if (layoutItem1 != null && layoutItem1 instanceof ButtonStateCtrl) {
            normalColor = ((ButtonStateCtrl) layoutItem1).getTextColor();
        }
    }

    private void setupItem() {
        // getWidth() doubles as the item id here. getItemId returns it, refreshIcon tests it
        // against 5, and isUserPortraitItem tests it against 1.
        setId(itemData.getWidth());
        // userIconEnabled chooses the path in refreshLayout: applyIconLayout when true,
        // refreshIcon when false. The bus subscription happens only when getLandscape() and getSelected() are both
        // true.
        userIconEnabled = false;
        if (itemData.getLandscape()) {
            userIconEnabled = true;
            if (itemData.getSelected()) {
                showUserItem();
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            } else if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } else {
            userIconEnabled = false;
        }
        refreshLayout();
    }

    private void refreshIcon() {
        if (itemData == null) {
            return;
        }
        // The divider is hidden on this path. showUserItem is the only place that makes it
        // visible.
        dividerView.setVisibility(View.GONE);
        Bitmap bitmap = itemData.createBitmap(getContext(), getNormalColor());
        // If there is no bitmap, the method returns before it touches padding, size or badges, so
        // those keep their previous state.
        if (bitmap == null) {
            return;
        }
        // Worked example at scale 2: when getEnabled() is true, the left padding of 18*scale is 36 px. That
        // replaces the getTextOffset()-based padding set just before it, and the icon width becomes getItemWidth() + 36.
        float scale = UiUtils.getScreenStyleScale(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Active items show the bitmap as is. Other items get a drawable built from both the
        // normal and selected tint colors.
        if (itemData.getActive()) {
            iconView.setImageBitmap(bitmap);
        } else {
            Drawable drawable = BitmapHelper.createStatefulTintDrawable(getContext(), bitmap, getNormalColor(), getSelectedColor());
            iconView.setImageDrawable(drawable);
        }
        iconView.setContentDescription(itemData.getLabel());
        iconView.setPadding((int) (itemData.getTextOffset() * scale), 0, 0, 0);
        if (itemData.getEnabled()) {
            iconView.setPadding((int) (18 * scale), 0, 0, 0);
        }
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        // The icon gets the full cell size: getItemWidth() by getPanelHeight(), plus 18*scale of
        // width when getEnabled() is true.
        if (layoutParams.width != itemData.getItemWidth() || layoutParams.height != itemData.getPanelHeight()) {
            layoutParams.width = itemData.getItemWidth();
            layoutParams.height = itemData.getPanelHeight();
            if (itemData.getEnabled()) {
                layoutParams.width = itemData.getItemWidth() + (int) (18 * scale);
            }
            iconView.setLayoutParams(layoutParams);
        }
        boolean checkNewTip = false;
        boolean checkRedDot = false;
        // Badges are considered in the three listed editors for every item. For any other editor
        // they are considered for every item except id 5.
        if (ExpressionInputController.isChatEditor() || ExpressionInputController.isSogouExpressionEditor()
                || ExpressionInputController.isDingTalkEditor() || itemData.getWidth() != 5) {
            checkNewTip = true;
            checkRedDot = true;
        }
        // The new-tip badge takes priority over the red dot. It needs getPressed() and a stored
        // new-tip count of exactly 1 for this id. At scale 2 it is sized 108 by 64 px.
        if (checkNewTip && itemData.getPressed() && SettingsManager.getInstance().getNewTipCount(itemData.getWidth()) == 1) {
            ViewGroup.LayoutParams newTipParams = newTipView.getLayoutParams();
            if (newTipParams.width != 54 * scale || newTipParams.height != 32 * scale) {
                newTipParams.width = (int) (54 * scale);
                newTipParams.height = (int) (32 * scale);
                newTipView.setLayoutParams(newTipParams);
            }
            newTipView.setColorFilter(NightModeFilter.getColorFilter());
            newTipView.setVisibility(VISIBLE);
            redDotView.setVisibility(GONE);
        } else if (checkRedDot && SettingsManager.getInstance().hasNewFeatureDot(itemData.getWidth())) {
            redDotView.setColorFilter(NightModeFilter.getColorFilter());
            LayoutParams redDotLayoutParams = (LayoutParams) redDotView.getLayoutParams();
            if (redDotLayoutParams.width != 14 * scale || redDotLayoutParams.height != 14 * scale) {
                redDotLayoutParams.height = redDotLayoutParams.width = (int) (14 * scale);
                redDotLayoutParams.rightMargin = redDotLayoutParams.topMargin = (int) (18 * scale);
                redDotLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
                redDotLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());
                redDotView.setLayoutParams(redDotLayoutParams);
            }
            redDotView.setVisibility(VISIBLE);
            newTipView.setVisibility(GONE);
        } else {
            redDotView.setVisibility(GONE);
            newTipView.setVisibility(GONE);
        }
        if (itemData.getEnabled()) {
            iconView.invalidate();
        }
    }

    private void showUserItem() {
        // The shared size is refreshed and saved to settings before loadIconBitmap, because
        // getIconSize reads it.
        updateIconSize();
        SettingsManager.getInstance().setIconSize(getCurrentIconSize());
        // The divider color is the night-tinted normal color at 20% alpha.
        dividerView.setBackgroundColor(getDividerColor());
        dividerView.setVisibility(VISIBLE);
        // loadIconBitmap(false) reuses a cached bitmap if one exists, so a rebind does not reload
        // the portrait.
        iconView.setImageBitmap(loadIconBitmap(false));
        iconView.setContentDescription(itemData.getLabel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventChange(UserEvent event) {
        // A UserEvent without a user resets the gift icon type to 0 before the icon is rebuilt.
        if (event != null && event.getUser() == null) {
            SettingsManager.getInstance().setGiftIconType(0);
        }
        // Resetting to 66 and then recomputing keeps a stale 88 from surviving a change of account
        // or gift state.
        resetIconSize();
        updateIconSize();
        itemData.setStoredBitmap(null);
        // The highlight is cleared before the forced reload, so the reload recomputes it and the
        // size that depends on it.
        itemData.setHighlighted(false);
        loadIconBitmap(true);
        refreshLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEventChange(GiftStateEvent event) {
        // Only the size and the stored bitmap are cleared here. refreshLayout then reaches
        // loadIconBitmap(false) through applyIconLayout.
        resetIconSize();
        updateIconSize();
        itemData.setStoredBitmap(null);
        refreshLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardChange(StatusEvent event) {
        // Reloads only while the gift setting is on and the keyboard code differs from the last
        // one handled. Repeated events with the same code do nothing, and the code is not recorded
        // while the gift is off.
        if (SettingsManager.getInstance().isGiftActive() && event.getCode() != lastKeyboardId) {
            lastKeyboardId = event.getCode();
            loadIconBitmap(true);
            refreshLayout();
        }
    }

    /**
     * Returns the cached bitmap unless force is set. Otherwise it chooses a source. With no user,
     * it uses the skin icon. With a user but no portrait path, it uses the skin icon as a
     * placeholder and starts loadPortrait asynchronously. With a path, it decodes the portrait and
     * falls back to the skin icon if decoding fails. getEnabled() records which kind of bitmap was
     * chosen, and refreshIcon uses it for the 18*scale padding.
     */
    private Bitmap loadIconBitmap(boolean force) {
        Bitmap oldBtmp = itemData.getBitmap(getNormalColor());
        if (oldBtmp != null && !force) {
            return itemData.getBitmap(getNormalColor());
        }
        User user = UserManager.getInstance().getCurrentUser();
        boolean isCurImageCustom = isCustomPortrait(user);
        // This is set before any getIconSize call, because the highlight adds 12*scale to the
        // computed size.
        itemData.setHighlighted(isCurImageCustom);
        ToolboardSkin skin = UiUtils.getToolBoardView(QQPYInputMethodApplication.getApplictionContext());
        if (user == null) {
            itemData.setEnabled(true);
            Bitmap bitmap = skin.getIconBitmap(getIconSize());
            itemData.setStoredBitmap(bitmap);
        } else if (TextUtils.isEmpty(user.getPortraitFilePath())) {
            itemData.setEnabled(true);
            itemData.setStoredBitmap(skin.getIconBitmap(getIconSize()));
            loadPortrait(user);
        } else {
            Bitmap bitmap = decodePortrait(user);
            if (bitmap == null) {
                itemData.setEnabled(true);
                itemData.setStoredBitmap(skin.getIconBitmap(getIconSize()));
            } else {
                itemData.setEnabled(false);
                applyPortrait(isCurImageCustom, bitmap);
            }
        }

        // A final fallback: if no branch left a bitmap for the current normal color, the skin icon
        // is stored instead.
        if (itemData.getBitmap(getNormalColor()) == null) {
            itemData.setEnabled(true);
            itemData.setStoredBitmap(skin.getIconBitmap(getIconSize()));
        }
        return itemData.getBitmap(getNormalColor());
    }

    private Bitmap decodePortrait(User user) {
        float iconSize = getIconSize();
        // The portrait is decoded to a square bound of getIconSize truncated to an int, for
        // example 150 by 150 at scale 2.
        return HandwriteBitmapUtils.decodeBitmap(user.getPortraitFilePath(), (int) iconSize, (int) iconSize);
    }

    /**
     * Worked example at scale 2, no gift, base size 66, getHighlighted() true: 66*2 + 24*(66/66) - 6 = 150.
     * With base size 88: 176 + 24*(88/66) - 6 = 202. While a gift is active, the result is exactly
     * 66*scale or 88*scale, with no -6.
     */
    private float getIconSize() {
        // Uses the screen width ratio, while applyIconLayout uses the screen style scale, so the
        // two sizes can differ. applyIconLayout rescales to its own size.
        float scale = UiUtils.getScreenWidthRatio();
        if (GiftEventManager.getInstance().isActive()) {
            // While a gift is active, an unselected landscape item uses base 66 and every other
            // item uses 88. The highlight does not affect the size in this case.
            if (!itemData.getSelected() && itemData.getLandscape()) {
                return 66 * scale;
            } else {
                return 88 * scale;
            }
        }
        float base = itemData.getHighlighted() ? 12 * scale : 0.0f;
        // Tablets always use base 66 and ignore the shared size.
        int giftIconSize = itemData.getTablet() ? 66 : getCurrentIconSize();
        return giftIconSize * scale + base * (1.0f * giftIconSize / 66) - 6;
    }

    private void applyPortrait(boolean isUserPortrait, Bitmap portrait) {
        float iconSize = getIconSize();
        float ratioWidth = iconSize / portrait.getWidth();
        float ratioHeight = iconSize / portrait.getHeight();
        // Uses the larger ratio so the shorter side reaches iconSize and the portrait covers the
        // square. For example, with iconSize 150 and a 300x200 portrait, the ratios are 0.5 and
        // 0.75, so the portrait is scaled by 0.75 to 225x150.
        float maxRatio = Math.max(ratioWidth, ratioHeight);
        Bitmap iconBitmap = HandwriteBitmapUtils.scaleBitmap(portrait, (int) (portrait.getWidth() * maxRatio),
                (int) (portrait.getHeight() * maxRatio));
        Bitmap resultBmp = BitmapHelper.toCircleAvatarWithBadge(iconBitmap, isUserPortrait, true);
        try {
            if (GiftEventManager.getInstance().isActive()) {
                // Gift icon type 14 chooses the true variant of the scaled circle avatar, and
                // every other type chooses false.
                Bitmap giftBmp = SettingsManager.getInstance().getGiftIconType() == 14 ?
                        BitmapHelper.createScaledCircleAvatar(QQPYInputMethodApplication.getApplictionContext(),
                                resultBmp, true) :
                        BitmapHelper.createScaledCircleAvatar(QQPYInputMethodApplication.getApplictionContext(),
                                resultBmp, false);
                // The plain circle is recycled only after the gift version has been built from it.
                resultBmp.recycle();
                resultBmp = giftBmp;
            }
        } catch (FileNotFoundException e) {
            reportPortraitError();
            e.printStackTrace();
        }
        itemData.setStoredBitmap(resultBmp);
    }

    private void loadPortrait(final User user) {
        // An empty level only calls addHandler(null) and returns, so the skin placeholder set by
        // loadIconBitmap stays.
        if (TextUtils.isEmpty(user.getLevel())) {
            UserManager.getInstance().addHandler(null);
            return;
        }
        BitmapImageViewTarget imageTarget = new BitmapImageViewTarget(iconView) {
            @Override
            protected void setResource(Bitmap resource) {
                // For a non-null resource, applyPortrait stores the circle portrait first.
                // setIconBitmap then stores the given bitmap and redraws.
                Bitmap portrait;
                if (resource != null) {
                    itemData.setEnabled(false);
                    final boolean isUserPortrait = isCustomPortrait(user);
                    portrait = resource;
                    applyPortrait(isUserPortrait, portrait);
                } else {
                    itemData.setEnabled(true);
                    portrait = BitmapFactory.decodeResource(getResources(),
                            R.drawable.user_center_default_portrait);
                }
                setIconBitmap(portrait);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The night color filter is applied before the fallback image is set.
                iconView.setColorFilter(NightModeFilter.getColorFilter());
                Bitmap portrait;
                // Login type 2 gets the default user-center portrait and sets setEnabled(true). Every other
                // login type gets portrait_detail.
                if (user.getLoginType() != 2) {
                    portrait = BitmapFactory.decodeResource(getResources(), R.drawable.portrait_detail);
                } else {
                    portrait = BitmapFactory.decodeResource(getResources(),
                            R.drawable.user_center_default_portrait);
                    itemData.setEnabled(true);
                }
                setIconBitmap(portrait);
            }
        };
        Context applicationContext = QQPYInputMethodApplication.getApplictionContext();
        // There are three sources in order: a local file loaded by Glide without its memory cache,
        // then a download from the portrait URL, then the bundled default portrait.
        if (!TextUtils.isEmpty(user.getPortraitFilePath())) {
            itemData.setEnabled(false);
            String path = user.getPortraitFilePath();
            RequestBuilder file = Glide.with(applicationContext).asBitmap().load(new File(path));
            RequestBuilder skipMemory = (RequestBuilder) file.skipMemoryCache(true);
            RequestBuilder skipMemory1 = (RequestBuilder) skipMemory.dontAnimate();
            skipMemory1.into(imageTarget);
        } else if (!TextUtils.isEmpty(user.getPortraitUrl())) {
            // The Handler is created without a Looper argument, so it uses the calling thread's
            // looper and handleMessage runs on that thread.
            UserManager.getInstance().downloadIcon(false, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // When what is 0, a fallback image is shown. Any other value forces a full
                    // reload, which rechecks the user's portrait path.
                    if (msg.what == 0) {
                        Bitmap portraitFrome = null;
                        if (user.getLoginType() != 2) {
                            portraitFrome = BitmapFactory.decodeResource(getResources(), R.drawable.portrait_detail);
                        } else {
                            portraitFrome = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.user_center_default_portrait);
                            itemData.setEnabled(true);
                        }
                        setIconBitmap(portraitFrome);
                    } else {
                        loadIconBitmap(true);
                        refreshLayout();
                    }
                }
            });
        } else {
            itemData.setEnabled(true);
            Bitmap portraitCache = null;
            try {
                portraitCache = BitmapFactory.decodeResource(getResources(), R.drawable.user_center_default_portrait);
                setIconBitmap(portraitCache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isCustomPortrait(User user) {
        return false;
    }

    private void reportPortraitError() {
        // Asks GiftEventManager to preload everything. The reply handler does nothing beyond
        // Handler's default handling.
        GiftEventManager.getInstance().preloadAll(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        });
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.iv_icon);
        dividerView = findViewById(R.id.divider);
        newTipView = (ImageView) findViewById(R.id.iv_new_tip);
        redDotView = (ImageView) findViewById(R.id.iv_red_dot);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The same listener goes on the container and on the icon child, so touches on either
        // reach it. iconView must already be bound.
        super.setOnTouchListener(l);
        iconView.setOnTouchListener(l);
    }

    public int getNormalColor() {
        // Tinted on every call, so a night mode switch changes the result without a rebind.
        return NightModeFilter.tintColor(normalColor);
    }

    private int getSelectedColor() {
        return NightModeFilter.tintColor(selectedColor);
    }

    private int getDividerColor() {
        return SkinColorUtils.withAlpha(getNormalColor(), 0.2f);
    }

    public void refreshLayout() {
        float scale = UiUtils.getScreenStyleScale(getContext());
        // userIconEnabled is set by setupItem, so calling this before bindData dereferences an
        // unbound itemData.
        if (userIconEnabled) {
            applyIconLayout(scale);
        } else {
            refreshIcon();
        }
    }

    public Bitmap getIcon() {
        if (itemData != null) {
            return loadIconBitmap(false);
        }
        return null;
    }

    public void setIconBitmap(Bitmap bitmap) {
        // Null bitmaps and unbound items are ignored. Otherwise the bitmap is stored and the item
        // redraws immediately.
        if (itemData == null || bitmap == null) {
            return;
        }

        itemData.setBitmap(bitmap);
        refreshLayout();
    }

    private void applyIconLayout(float scale) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) iconView.getLayoutParams();
        final float base = itemData.getHighlighted() ? 12 * scale : 0;
        final int w = itemData.getItemWidth();
        final int h = itemData.getPanelHeight();
        // The ImageView fills the cell, and ScaleType CENTER draws the bitmap at its own size. The
        // size computed below is therefore the visible icon size.
        layoutParams.width = w;
        layoutParams.height = h;
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        Bitmap resultBmp;
        try {
            int baseSize = getCurrentIconSize();
            // An unselected landscape item uses 66. A tablet uses 66, or 88 while a gift is
            // active. Any other item uses the shared size.
            if (itemData.getLandscape() && !itemData.getSelected()) {
                baseSize = 66;
            } else if (itemData.getTablet()) {
                baseSize = 66;
                if (GiftEventManager.getInstance().isActive()) {
                    baseSize = 88;
                }
            }
            // Worked example at scale 2, base size 66, getHighlighted() true: size is 132 + 24 = 156.
            // getIconSize subtracts 6, so a portrait built there at 150 px is rescaled here to
            // 156.
            int size = (int) (baseSize * scale + base * (1.0f * baseSize / 66));
            resultBmp = loadIconBitmap(false);
            // Rescales to a size-by-size square only when the width is off by at least one pixel,
            // which avoids rescaling on every refresh.
            int diff = Math.abs(resultBmp.getWidth() - size);
            if (diff >= 1) {
                resultBmp = HandwriteBitmapUtils.scaleBitmap(resultBmp, size, size);
            }
        } catch (Exception e) {
            resultBmp = loadIconBitmap(false);
        }
        iconView.setColorFilter(NightModeFilter.getColorFilter());
        iconView.setImageBitmap(resultBmp);
        // The divider height follows getRowHeight() only while the divider is visible.
        if (dividerView.getVisibility() == VISIBLE) {
            ((MarginLayoutParams) dividerView.getLayoutParams()).height = itemData.getRowHeight();
        }
        iconView.requestLayout();
    }

    public static void resetIconSize() {
        // Affects every instance. The event handlers follow it with updateIconSize to compute the
        // real size.
        sharedIconSize = 66;
    }

    private int getCurrentIconSize() {
        int iconSize = sharedIconSize;
        // Non-positive values fall back to 66, so sizes computed from this are never zero or
        // negative.
        if (iconSize <= 0) {
            iconSize = 66;
        }
        return iconSize;
    }

    private void updateIconSize() {
        // 88 is used only when the gift setting is on, the gift is active and its icon is
        // cached. Otherwise the skin's size applies, with 66 as the fallback.
        if (SettingsManager.getInstance().isGiftActive() && GiftEventManager.getInstance().isActive()) {
            if (GiftEventManager.getInstance().isCached()) {
                sharedIconSize = 88;
                return;
            }
        }
        // The skin config height is used as the icon base size, with 66 as the fallback.
        sharedIconSize = SkinManager.getInstance().getSkinConfig().getHeight();
        if (sharedIconSize <= 0) {
            sharedIconSize = 66;
        }
    }

    public ToolbarItemConfig getViewData() {
        return itemData;
    }

    public boolean getHaveUserIcon() {
        // An unbound item reports no user icon. A bound item reports getSelected().
        if (itemData == null) {
            return false;
        }

        return itemData.getSelected();
    }

    public int getItemId() {
        if (itemData == null) {
            // Returns -1 when unbound. Otherwise it returns the same id that setupItem passed to
            // setId.
            return -1;
        }

        return itemData.getWidth();
    }

    public void redraw() {
        // Always takes the plain-icon path, whatever userIconEnabled is.
        refreshIcon();
    }

    private boolean isUserPortraitItem() {
        // closeToolboard leaves the selection of this item (getSelected() true and id 1) untouched.
        return itemData != null && itemData.getSelected() && itemData.getWidth() == 1;
    }

    public void setSelectedState() {
        iconView.setSelected(true);
    }

    @Override
    public void refreshToolbarState() {
        // getHeight() 0 selects the icon without redrawing. Values 1 and 2 deselect the icon and
        // redraw it. Any other value leaves the item unchanged.
        switch (itemData.getHeight()) {
            case 0:
                iconView.setSelected(true);
                break;
            case 1:
            case 2:
                iconView.setSelected(false);
                refreshIcon();
                break;
        }
    }

    @Override
    public void reloadToolbarState() {
        // Deselects the icon without redrawing it.
        iconView.setSelected(false);
    }

    @Override
    public void closeToolboard() {
        // Every other item is deselected and redrawn.
        if (!isUserPortraitItem()) {
            iconView.setSelected(false);
            refreshIcon();
        }
    }

    @Override
    public void onNightModeChanged() {
        // When getChecked() is true, only the color filter changes and the icon is not redrawn.
        if (itemData.getChecked()) {
            iconView.setColorFilter(NightModeFilter.getColorFilter());
        } else {
            refreshIcon();
        }
    }
}
