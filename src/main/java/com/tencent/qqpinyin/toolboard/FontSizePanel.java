/*
 * Builds the toolboard panel where the user steps the candidate font level down, up or to a reset
 * value, and pages through available fonts in a preview pager. Each of the three button listeners
 * writes the level through SettingsManager, refreshes fontTypeface, redraws a sample-text Drawable
 * inside sizeImageView and updates which buttons are enabled. The pager adapter is fed from the
 * FontManager singleton; page changes record the index in selectedPage, which a second custom
 * Drawable reads to paint one indicator box per real page. Drawn sizes scale by the smaller of
 * ImeSkinController's width and height factors. The constructor inflates rootView and sets
 * maxVisiblePages before initViews, which needs both.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.thirdfont.FontItem;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.thirdfont.FontPagerAdapter;
import com.tencent.qqpinyin.thirdfont.FontViewPager;

import java.util.List;

public final class FontSizePanel extends ToolboardItem {

    /**
     * Typeface used by the size preview; null when the default font is selected, so the Paint
     * falls back to its default typeface.
     */
    protected Typeface fontTypeface;

    private FontViewPager fontPreviewPager;

    private TextView pageIndexView;

    private TextView minifyButton;

    private TextView greatenButton;

    private TextView defaultButton;

    private ImageView sizeImageView;

    private FontPagerAdapter pagerAdapter;

    /**
     * Index of the selected font page within the adapter's real page count, not the pager's raw
     * position; read by the indicator drawable.
     */
    private int selectedPage = 0;

    private FontManager fontManager = FontManager.getInstance();

    /**
     * Glyph strings shown on the minify and greaten buttons, which initViews renders with the
     * inherited typeface field.
     */
    private String minifyIcon = "\uee23";

    private String greatenIcon = "\uee24";

    /**
     * Pages shown at once; replaced in the constructor before initViews passes it to the adapter
     * and uses it for the scroll and indicator decisions.
     */
    public int maxVisiblePages = 4;
    
    public FontSizePanel(BoardManager manager, SkinHost skinHost) {
        super(14, manager, skinHost);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The night layout is chosen at construction only; a skin change after this does not swap
        // layouts.
        if (SkinPanelState.isNightSkin()) {
            rootView = inflater.inflate(R.layout.panel_font_night, null);
        } else {
            rootView = inflater.inflate(R.layout.panel_font, null);
        }

        int orientation = context.getResources().getConfiguration().orientation;
        boolean isVertical = (orientation == Configuration.ORIENTATION_PORTRAIT);
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        // Portrait or floating keyboards show 4 pages, landscape docked keyboards 6.
        maxVisiblePages = isVertical || isFloating ? 4 : 6;

        initViews();

        // Styling runs after initViews because the buttons and image view are only looked up
        // there; without a style the layout's own colors and backgrounds stay.
        if (toolboardStyle != null) {
            minifyButton.setTextColor(toolboardStyle.getTextColorStates());
            greatenButton.setTextColor(toolboardStyle.getSecondaryTextColorStates());
            defaultButton.setTextColor(toolboardStyle.getTintColorStates());

            Drawable sizeBg = toolboardStyle.getToolbarBackground();
            sizeImageView.setBackgroundDrawable(sizeBg);

            minifyButton.setBackgroundDrawable(toolboardStyle.getRoundDrawable());
            greatenButton.setBackgroundDrawable(toolboardStyle.getFrameDrawable());
            defaultButton.setBackgroundDrawable(toolboardStyle.getBorderDrawable());

            View line1 = rootView.findViewById(R.id.my_tv_line_1);
            line1.setBackgroundColor(toolboardStyle.getMainColor());
            View verticalLine = rootView.findViewById(R.id.cut_line);
            verticalLine.setBackgroundColor(toolboardStyle.getMainColor());
        }
    }

    @Override
    protected void setPanelBackground(Drawable mPanelBg) {
        rootView.setBackgroundDrawable(mPanelBg);
    }

    private View.OnClickListener minifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new level is one below the stored one; the button is disabled at level 0, so a
            // click normally starts from 1 or more.
            int fontLevel = SettingsManager.getInstance().getCandidateFontLevel() - 1;

            SettingsManager.getInstance().setCandidateFontLevel(fontLevel);

            SettingsManager.getInstance().hasPendingWrites(1);

            // The typeface is refreshed before the preview is invalidated so the redraw uses both
            // the new level's scale and the current font.
            updateTypeface();

            sizePreviewDrawable.invalidateSelf();
            sizeImageView.setImageDrawable(sizePreviewDrawable);

            // With a level count of 5, stepping down from 1 to 0 disables minify, and greaten is
            // re-enabled because 0 is below 5.
            if (fontLevel <= 0) {
                minifyButton.setEnabled(false);
            }
            if (fontLevel < SettingsManager.getInstance().getCandidateFontLevelCount()) {
                greatenButton.setEnabled(true);
            }

            onFontSizeChanged();
        }

    };

    private View.OnClickListener greatenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int fontLevel = SettingsManager.getInstance().getCandidateFontLevel() + 1;

            SettingsManager.getInstance().setCandidateFontLevel(fontLevel);

            SettingsManager.getInstance().hasPendingWrites(1);

            updateTypeface();

            sizePreviewDrawable.invalidateSelf();
            sizeImageView.setImageDrawable(sizePreviewDrawable);

            // The top level is count - 1; with a count of 5, stepping from 3 to 4 disables greaten
            // and keeps minify enabled.
            if (fontLevel >= SettingsManager.getInstance().getCandidateFontLevelCount() - 1) {
                greatenButton.setEnabled(false);
            }
            if (fontLevel > 0) {
                minifyButton.setEnabled(true);
            }

            onFontSizeChanged();
        }
    };

    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsManager.getInstance().getCandidateFontLevel();

            // Both buttons are re-enabled afterwards without checking the resulting level.
            SettingsManager.getInstance().setCandidateFontLevel(-100);

            SettingsManager.getInstance().hasPendingWrites(1);

            updateTypeface();

            sizePreviewDrawable.invalidateSelf();
            sizeImageView.setImageDrawable(sizePreviewDrawable);

            greatenButton.setEnabled(true);
            minifyButton.setEnabled(true);

            onFontSizeChanged();
        }
    };

    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position is folded back into the real range; with 3 real pages, position
            // 3001 gives selectedPage 1.
            selectedPage = position % pagerAdapter.getRealCount();
            // Clearing the background and setting the indicator again makes the view redraw it
            // with the new selectedPage.
            pageIndexView.setBackgroundDrawable(null);
            pageIndexView.setBackgroundDrawable(pageIndicatorDrawable);
            // The indicator is only revealed once there are at least maxVisiblePages fonts,
            // matching the rule in initViews.
            if (fontManager.refreshAndGetFontItems() != null
                    && fontManager.refreshAndGetFontItems().size() >= maxVisiblePages) {
                if (pageIndexView.getVisibility() == View.GONE) {
                    pageIndexView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void updateTypeface() {
        // use the selected font's typeface unless the default font is selected.
        if (!FontManager.defaultFontName.equals(SettingsManager.getInstance()
                .getCandFontFileName())) {
            fontTypeface = fontManager.getTypeface();
        } else {
            fontTypeface = null;
        }
    }

    /**
     * Reloads the adapter's font data, then re-reads the typeface and redraws the preview, in the
     * same order the button listeners use.
     */
    public final void refresh() {
        pagerAdapter.refreshData();
        updateTypeface();
        sizePreviewDrawable.invalidateSelf();
        sizeImageView.setImageDrawable(sizePreviewDrawable);
    }

    /**
     * draw preview sample with updated text size.
     */
    private Drawable sizePreviewDrawable = new Drawable() {
        private Paint textPaint = new Paint();
        @Override
        public void draw(Canvas canvas) {
            textPaint.setAntiAlias(true);

            // The base text size is 46 units scaled by the smaller scale factor; with factors 1.0
            // and 1.2 and a candidate font scale of 1.25, the size is 46 × 1.0 × 1.25 = 57.5.
            float base = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight) * 46.0F;

            float fontSize = base * SettingsManager.getInstance().getCandidateFontScale();

            textPaint.setTextSize(fontSize);
            if (toolboardStyle != null) {
                textPaint.setColor(toolboardStyle.getCheckedColor());
            }
            textPaint.setTypeface(fontTypeface);

            String sample = "\u5b57\u4f53\u5927\u5c0f";
            float textWidth = textPaint.measureText(sample);
            // The night-mode filter is applied inside draw itself, since setColorFilter on this
            // drawable does nothing.
            textPaint.setColorFilter(NightMode.getColorFilter());
            canvas.drawText(sample, getBounds().exactCenterX() - (textWidth / 2), getBounds().exactCenterY()
                    + fontSize / 3, textPaint);
        }

        // Alpha and external color filters are ignored; callers cannot fade or tint this drawable.
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    };

    /**
     * draw page indicator for the font preview viewpager.
     */
    private Drawable pageIndicatorDrawable = new Drawable() {
        private Paint fillPaint = new Paint();

        private Paint linePaint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            // All indicator dimensions are multiples of the smaller scale factor: boxes 18 wide
            // with gaps of 9 and a height of 4.5.
            float base = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
            float indicatorHeight = 4.5F * base;
            float shadowOffset = 1.8F * base;
            float boxWidth = 18.0F * base;
            float boxGap = 9.0F * base;
            int pageCount = pagerAdapter.getRealCount();
            // The row of boxes is centered in rootView; with base 1, 3 pages and a width of 300,
            // left = (300 − 54 − 18) / 2 = 114, so the boxes start at x 114, 141 and 168.
            float left = (rootView.getWidth() - pageCount * boxWidth - (pageCount - 1)
                    * boxGap) / 2;
            // Boxes are drawn flush against the bottom edge of pageIndexView, whatever its height.
            float top = pageIndexView.getHeight() - indicatorHeight;
            float right = left + boxWidth;
            float bottom = pageIndexView.getHeight();

            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            linePaint.setAntiAlias(true);

            int fillColor;
            int shadowColor;
            int innerShadowColor;
            for (int i = 0; i < pageCount; i++) {
                if (SkinPanelState.isNightSkin()) {
                    if (i == selectedPage) {
                        fillColor = context.getResources().getColor(R.color.page_selected_night);
                        shadowColor = context.getResources().getColor(R.color.page_shadow_selected_night);
                        innerShadowColor = context.getResources().getColor(R.color.page_inner_shadow_selected_night);
                    } else {
                        fillColor = context.getResources().getColor(R.color.page_unselected_night);
                        shadowColor = context.getResources().getColor(R.color.page_shadow_unselected_night);
                        innerShadowColor = context.getResources().getColor(R.color.page_inner_shadow_unselected_night);
                    }
                } else {
                    // In the day skin, a custom skin with a shadow replaces the resource fill
                    // color: special mode uses its night toolbar color, otherwise its panel style,
                    // and unselected boxes use that color at 0.4 alpha.
                    SkinConfig skin = SkinManager.getInstance().getCustomSkin();
                    if (i == selectedPage) {
                        fillColor = skin == null || !skin.hasShadow() ? context.getResources().getColor(R.color.page_selected) : skin.isSpecialMode() ? skin.getNightToolbarColor() : skin.getPanelStyle();
                        shadowColor = context.getResources().getColor(R.color.page_shadow_selected);
                        innerShadowColor = context.getResources().getColor(R.color.page_inner_shadow_selected);
                    } else {
                        fillColor = skin == null || !skin.hasShadow() ? context.getResources().getColor(R.color.page_unselected) : skin.isSpecialMode() ? SkinStyleUtils.withAlpha(skin.getNightToolbarColor(), 0.4f) : SkinStyleUtils.withAlpha(skin.getPanelStyle(), 0.4f);
                        shadowColor = context.getResources().getColor(R.color.page_shadow_unselected);
                        innerShadowColor = context.getResources().getColor(R.color.page_inner_shadow_unselected);
                    }
                }
                fillPaint.setColor(fillColor);
                // The shadow blur radius equals the box height and is offset down and right by 1.8
                // units.
                fillPaint.setShadowLayer(indicatorHeight, shadowOffset, shadowOffset, shadowColor);
                fillPaint.setColorFilter(NightMode.getColorFilter());
                linePaint.setColorFilter(NightMode.getColorFilter());
                linePaint.setColor(innerShadowColor);
                canvas.drawRoundRect(new RectF(left + (boxWidth + boxGap) * i, top, right
                        + (boxWidth + boxGap) * i, bottom), 1.0F, 1.0F, fillPaint);
                // A line along each box's bottom edge in the inner-shadow color gives the box its
                // lower border.
                canvas.drawLine(left + (boxWidth + boxGap) * i, bottom, right
                        + (boxWidth + boxGap) * i, bottom, linePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    };

    /**
     * Loads the layered panel background and tints the layer with id font_size_drawable, setting
     * both its fill and a 1-pixel stroke to the given color; a new drawable is loaded from
     * resources on each call.
     */
    public static LayerDrawable createSizeDrawable(int color, Context context) {
        LayerDrawable d = (LayerDrawable) context.getResources().getDrawable(R.drawable.panel_font_iv_bg);

        GradientDrawable layerDrawable = (GradientDrawable) d.findDrawableByLayerId(R.id.font_size_drawable);
        layerDrawable.setColor(color);
        layerDrawable.setStroke(1, color);

        return d;
    }

    @Override
    public void initViews() {
        super.initViews();

        fontPreviewPager = (FontViewPager) rootView.findViewById(R.id.font_preview);
        pageIndexView = (TextView) rootView.findViewById(R.id.pageindex);
        minifyButton = (TextView) rootView.findViewById(R.id.font_minify);
        greatenButton = (TextView) rootView.findViewById(R.id.font_greaten);
        defaultButton = (TextView) rootView.findViewById(R.id.font_default);
        sizeImageView = (ImageView) rootView.findViewById(R.id.font_size);

        minifyButton.setOnClickListener(minifyListener);
        greatenButton.setOnClickListener(greatenListener);
        defaultButton.setOnClickListener(defaultListener);

        minifyButton.setTypeface(typeface);
        minifyButton.setText(minifyIcon);
        greatenButton.setTypeface(typeface);
        greatenButton.setText(greatenIcon);

        // Initial button states follow the same bounds as the listeners: minify is off at level 0
        // or below, greaten is off at count - 1 or above.
        int fontLevel = SettingsManager.getInstance().getCandidateFontLevel();

        if (fontLevel <= 0) {
            minifyButton.setEnabled(false);
        }
        if (fontLevel >= SettingsManager.getInstance().getCandidateFontLevelCount() - 1) {
            greatenButton.setEnabled(false);
        }

        List<FontItem> fontInfos = fontManager.refreshAndGetFontItems();
        pagerAdapter = new FontPagerAdapter(skinHost.getContext(), skinHost,
                    fontInfos, skinState, maxVisiblePages);
        fontPreviewPager.setAdapter(pagerAdapter);
        pageIndexView.setBackgroundDrawable(pageIndicatorDrawable);
        fontPreviewPager.setOnPageChangeListener(pageChangeListener);
        // Starting at a multiple of the real count means position % realCount is 0, matching
        // selectedPage's initial value; with 3 pages the pager opens at item 3000.
        fontPreviewPager.setCurrentItem(pagerAdapter.getRealCount() * 1000);

        updateTypeface();

        sizeImageView.setImageDrawable(sizePreviewDrawable);

        // Landscape shrinks the pager's vertical padding by a fixed factor; in portrait with a
        // height factor of 2 the top and bottom padding are each 20 pixels.
        float scale; 
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale = 0.9350649F;
        } else {
            scale = 1.0f;
        }
        fontPreviewPager.setPadding(fontPreviewPager.getPaddingLeft(), (int)(ImeSkinController.scaleHeight * 10.0F * scale),
                fontPreviewPager.getPaddingRight(), (int)(scale * (ImeSkinController.scaleHeight * 10.0F)));

        // Scrolling is allowed once the font count plus 2 exceeds maxVisiblePages; with 4 visible
        // pages, 3 fonts scroll but show no indicator, and 2 fonts do not scroll.
        if (fontInfos != null && fontInfos.size() + 2 > maxVisiblePages) {
            fontPreviewPager.setScrollable(true);
            if (fontInfos.size() >= maxVisiblePages) {
                pageIndexView.setVisibility(View.VISIBLE);
            }
        } else {
            fontPreviewPager.setScrollable(false);
        }
    }

    /**
     * Only the FontManager cache is cleared; views and listeners stay attached to this panel.
     */
    @Override
    public void release() {
        fontManager.clearCache();
    }
}
