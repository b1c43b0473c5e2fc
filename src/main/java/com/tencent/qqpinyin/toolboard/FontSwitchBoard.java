/*
 * Builds a toolboard panel for the candidate font. It shows a swipeable pager of the fonts listed
 * by FontManager. A custom-drawn dot indicator sits under the pager. Three buttons lower, raise or
 * reset a candidate font level kept in ConfigSetting. A preview drawable redraws a fixed label at
 * the current candidate scale and typeface. The constructor builds the listeners and both
 * drawables first, then inflates the layout, wires the views in init(), and only then applies
 * colorful and wallpaper skin colours. mNowPos and mSizeTypeface are written by the listeners and
 * setFontSizeImage and read back by the drawables' draw methods.
 */
package com.tencent.qqpinyin.toolboard;

import android.app.Service;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinColorCenter;
import com.tencent.qqpinyin.custom_skin.util.CustomerSkinUtil;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.thirdfont.FontPagerAdapter;
import com.tencent.qqpinyin.thirdfont.FontViewPager;

import java.util.List;

public class FontSwitchBoard extends BaseBoard {
    /**
     * Typeface the preview drawable draws with; null when the candidate font is
     * FontManager.defFont, so the Paint falls back to its default typeface.
     */
    protected Typeface mSizeTypeface;
    FontManager mFontManager;
    TextView mPageIndex;
    TextView fontMinify;
    TextView fontGreaten;
    private TextView fontDefault;
    ImageView fontSize;
    private FontViewPager mViewPager;
    Drawable mDefFont;
    FontPagerAdapter mAdapter;
    /**
     * Index of the selected indicator dot, kept in 0..getDotCount()-1 by the modulo in
     * onPageSelected and compared against each dot in mSkinPage.draw.
     */
    int mNowPos;
    /**
     * Background of mPageIndex; it draws the row of page dots rather than a plain image.
     */
    Drawable mSkinPage;
    private String mMinifyText;
    private String mGreatenText;
    private OnClickListener mFontMinifyListener;
    private OnClickListener mFontGreatenListener;
    private OnClickListener mFontDefaultListener;
    private OnClickListener mFontSizeListener;
    private OnPageChangeListener mPageChangeListener;

    public FontSwitchBoard(ToolboardManager _ctrl, IQSParam _param) {
        super(14, _ctrl,  _param);
        this.mNowPos = 0;
        this.mFontManager = FontManager.getInstance();
        this.mMinifyText = "\uee23";
        this.mGreatenText = "\uee24";
        this.mFontMinifyListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The level is lowered by one with no bound check here; the button is disabled
                // once the level reaches 0, and a disabled view gets no clicks, so further taps
                // cannot push it below zero.
                int tLevel = 0;
                tLevel = ConfigSetting.getInstance().getCandidateFontLevel();
                tLevel--;
                ConfigSetting.getInstance().setCandidateFontLevel(
                        tLevel);
                // The new level is committed before the preview is redrawn, because mDefFont.draw
                // reads the candidate font scale from ConfigSetting.
                ConfigSetting.getInstance().commit(1);
                setFontSizeImage();
                // invalidateSelf asks the drawable's callback to redraw, so the label is drawn
                // again at the new size and typeface.
                mDefFont.invalidateSelf();
                fontSize.setImageDrawable(mDefFont);
                if (tLevel <= 0) {
                    fontMinify.setEnabled(false);
                }
                int tLevelCount = ConfigSetting.getInstance()
                        .getCandidateFontValueArrayLength();
                // Any level below the count re-enables the plus button; e.g. with 5 levels, going
                // from 4 to 3 gives 3 < 5, so plus becomes clickable again.
                if (tLevel < tLevelCount) {
                    fontGreaten.setEnabled(true);
                }
                // Each of the three size handlers ends with this call, after the new level has
                // been stored.
                mFontManager.candIQCtrlClear();
            }

        };
        this.mFontGreatenListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int tLevel = 0;
                tLevel = ConfigSetting.getInstance().getCandidateFontLevel();
                tLevel++;
                ConfigSetting.getInstance().setCandidateFontLevel(
                        tLevel);
                ConfigSetting.getInstance().commit(1);
                setFontSizeImage();
                mDefFont.invalidateSelf();
                fontSize.setImageDrawable(mDefFont);
                int tLevelCount = ConfigSetting.getInstance()
                        .getCandidateFontValueArrayLength();
                // The top valid level is count - 1; e.g. with 5 levels, going from 3 to 4 gives 4
                // >= 4, so plus is disabled and no further raise is possible.
                if (tLevel >= tLevelCount - 1) {
                    fontGreaten.setEnabled(false);
                }
                // Leaving level 0, e.g. going from 0 to 1, re-enables the minus button.
                if (tLevel > 0) {
                    fontMinify.setEnabled(true);
                }
                mFontManager.candIQCtrlClear();
            }
        };
        this.mFontDefaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int tLevel = 0;
                tLevel = ConfigSetting.getInstance().getCandidateFontLevel();
                // -100 resets the candidate font to its default size
                ConfigSetting.getInstance().setCandidateFontLevel(
                        -100);
                ConfigSetting.getInstance().commit(1);
                setFontSizeImage();
                mDefFont.invalidateSelf();
                fontSize.setImageDrawable(mDefFont);
                // After a reset both buttons are re-enabled unconditionally, whatever level the
                // default maps to.
                fontGreaten.setEnabled(true);
                fontMinify.setEnabled(true);
                mFontManager.candIQCtrlClear();
            }
        };
        this.mFontSizeListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        this.mPageChangeListener = new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int _pos, float _offset,
                    int _pixel) {
            }

            @Override
            public void onPageSelected(int _pos) {
                // The adapter is driven with a very large position range, so the modulo folds the
                // raw pager position back to a dot index; e.g. with 3 dots, position 3001 gives 1.
                mNowPos = (_pos)
                        % mAdapter.getDotCount();
                // Clearing the background and setting the same drawable again makes the view take
                // it afresh, so the indicator redraws with the new mNowPos.
                mPageIndex.setBackgroundDrawable(null);
                mPageIndex.setBackgroundDrawable(mSkinPage);
                // The indicator is only ever made visible here when at least four fonts exist;
                // otherwise its visibility is left as it was.
                if (mFontManager.getExistData() != null
                        && mFontManager.getExistData().size() >= 4) {
                    if (mPageIndex.getVisibility() == View.GONE) {
                        mPageIndex.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Preview drawable: draws a fixed label centred in its bounds at the candidate font size,
        // in the typeface chosen by setFontSizeImage.
        this.mDefFont = new Drawable() {
            private Paint mPaint;

            {
                this.mPaint = new Paint();
            }

            @Override
            public void draw(Canvas canvas) {
                mPaint.setAntiAlias(true);
                // The base size 46 is scaled by the smaller of the two screen factors and by the
                // candidate scale; e.g. factors 1.0 and 0.8 with scale 1.25 give 46 * 0.8 * 1.25 =
                // 46.
                float fontSize = 46.0f * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY)
                        * ConfigSetting.getInstance().getCandidateFontScale();
                mPaint.setTextSize(fontSize);
                // The night/day colour is the default; a wallpaper skin or a colorful skin then
                // overrides it below.
                if (ToolboardConst.isNightSkin()) {
                    mPaint.setColor(0xFFcfd6e3);
                } else {
                    mPaint.setColor(0xFF000000);
                }
                if (isWallpaperSkin()) {
                    int color = getFontColor();
                    color = CustomerSkinUtil.checkWhiteColor(color);
                    mPaint.setColor(color);
                } else if (isColorfulSkin()) {
                    if (isColorfulSkinBorder()) {
                        int color = getKeyBackgroundColor();
                        mPaint.setColor(color);
                    } else {
                        int color = getSkinBackgroundColor();
                        mPaint.setColor(color);
                    }
                }
                mPaint.setTypeface(mSizeTypeface);
                // Centring works by starting half the measured text width left of the centre; the
                // baseline is put a third of the text size below the centre so the glyphs sit
                // roughly mid-height.
                float fontWidth = mPaint.measureText("\u5b57\u4f53\u5927\u5c0f");
                canvas.drawText("\u5b57\u4f53\u5927\u5c0f",
                        getBounds().exactCenterX() - fontWidth / 2,
                        getBounds().exactCenterY() + fontSize / 3, mPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
        // Page indicator drawable: one flat rounded bar per adapter dot along the bottom of
        // mPageIndex, with the bar at mNowPos drawn in the selected colours.
        this.mSkinPage = new Drawable() {
            private Paint mPainter;
            private Paint mLinePainter;

            {
                this.mPainter = new Paint();
                this.mLinePainter = new Paint();
            }

            @Override
            public void draw(Canvas canvas) {
                float tOffsetX = QSInputMgr.mAbsFactorX;
                float tOffsetY = QSInputMgr.mAbsFactorY;
                // Only the smaller of the two factors is used, so the bars keep their proportions
                // on non-uniform scaling.
                if (tOffsetX > tOffsetY) {
                    tOffsetX = tOffsetY;
                }
                float tDotSize = 4.5f * tOffsetX;
                float tShadowY = 1.8f * tOffsetX;
                float tPixelW = 18 * tOffsetX;
                float tPixelSpace = 9 * tOffsetX;
                int tCount = mAdapter.getDotCount();
                // The row is centred across the whole board width; e.g. factor 1 and 3 dots give 3
                // * 18 + 2 * 9 = 72 px, so on a 720 px view the row starts at 324.
                float tStartX = (mView.getWidth() - tCount
                        * tPixelW - (tCount - 1) * tPixelSpace) / 2;
                // Each bar is tDotSize tall and ends at the bottom edge of mPageIndex.
                float tStartY = mPageIndex.getHeight() - tDotSize;
                float tStopX = tStartX + tPixelW;
                float tStopY = mPageIndex.getHeight();
                mPainter.setAntiAlias(true);
                mPainter.setStyle(Style.FILL);
                mLinePainter.setAntiAlias(true);
                for (int i = 0; i < tCount; i++) {
                    int tColor;
                    int tLineColor;
                    int tShadowColor;
                    // The night skin takes all three colours from fixed resources; the day branch
                    // below lets a colorful skin supply the bar colour.
                    if (ToolboardConst.isNightSkin()) {
                        if (i == mNowPos) {
                            tColor = mContext.getResources().getColor(
                                     2131361859);
                            tShadowColor = mContext.getResources()
                                    .getColor(
                                             2131361861);
                            tLineColor = mContext.getResources()
                                    .getColor(
                                             2131361863);
                        } else {
                            tColor = mContext.getResources().getColor(
                                         2131361860);
                            tShadowColor = mContext.getResources()
                                    .getColor(
                                             2131361862);
                            tLineColor = mContext.getResources()
                                    .getColor(
                                             2131361864);
                        }
                    } else {
                        // On a colorful skin, a bordered skin takes its keyboard background colour
                        // and a borderless one takes its key font colour; other skins use the
                        // resource colours. The shadow and line colours always come from
                        // resources.
                        SkinColorCenter scc = SkinColorCenter.getInstence(mContext);
                        if (i == mNowPos) {
                            if (scc != null && scc.isColorfulSkin()) {
                                if (scc.isColorfulSkinborder()) {
                                    tColor = scc
                                            .getColorfulKeyboardBackgroundColor();
                                } else {
                                    tColor = scc.getKeyFontNormalColor();
                                }
                            } else {
                                tColor = mContext.getResources().getColor(
                                         R.color.fontswitchboard_dot_selected);
                            }
                            tShadowColor = mContext.getResources().getColor(
                                     R.color.fontswitchboard_dot_selected_line);
                            tLineColor = mContext.getResources().getColor(
                                     R.color.fontswitchboard_dot_selected_shadow);
                        } else {
                            if (scc != null && scc.isColorfulSkin()) {
                                if (scc.isColorfulSkinborder()) {
                                    // Unselected bars use the same colorful-skin colour as the
                                    // selected bar with its alpha scaled by 0.4, so only the
                                    // selected dot shows at full strength.
                                    tColor = CustomerSkinUtil
                                            .changeColorAlpha(
                                                    scc.getColorfulKeyboardBackgroundColor(),
                                                    0.4f);
                                } else {
                                    tColor = CustomerSkinUtil
                                            .changeColorAlpha(
                                                    scc.getKeyFontNormalColor(),
                                                    0.4f);
                                }
                            } else {
                                tColor = mContext.getResources().getColor(
                                         R.color.fontswitchboard_dot_deselected);
                            }
                            tShadowColor = mContext.getResources().getColor(
                                     R.color.fontswitchboard_dot_deselected_line);
                            tLineColor = mContext.getResources().getColor(
                                     R.color.fontswitchboard_dot_deselected_shadow);
                        }
                    }
                    mPainter.setColor(tColor);
                    // The shadow blur equals the bar height and is offset by tShadowY both right
                    // and down.
                    mPainter.setShadowLayer(tDotSize, tShadowY, tShadowY, tShadowColor);
                    mLinePainter.setColor(tLineColor);
                    // Bar i is shifted by i * (tPixelW + tPixelSpace); e.g. factor 1 gives a 27 px
                    // step, so bar 2 spans 54 to 72 past tStartX.
                    RectF tRectF = new RectF(tStartX + i
                            * (tPixelW + tPixelSpace), tStartY, tStopX
                            + i * (tPixelW + tPixelSpace), tStopY);
                    canvas.drawRoundRect(tRectF, 1, 1, mPainter);
                    // A line in tLineColor is drawn along the bottom edge of each bar.
                    canvas.drawLine(tStartX + i * (tPixelW + tPixelSpace), tStopY, tStopX + i
                            * (tPixelW + tPixelSpace), tStopY, mLinePainter);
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
                return 0;
            }
        };
        // The layout must be inflated before init(), since init() looks up every child view in
        // mView.
        LayoutInflater tInflater = (LayoutInflater) mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        if (ToolboardConst.isNightSkin()) {
            mView = tInflater.inflate(R.layout.fontswitchboard_night, null);
        } else {
            mView = tInflater.inflate(R.layout.fontswitchboard, null);
        }
        // This order matters: init() assigns fontMinify, fontGreaten, fontDefault and fontSize,
        // which the two skin updates then recolour.
        init();
        updateForColorfulSkin();
        updateForWallpaperSkin();
        initBackground();
    }

    /**
     * Builds a rounded-rectangle background that fills with pressedColor while pressed and
     * notPressedColor otherwise. The radii array holds one x and one y radius for each of the four
     * corners, all equal. Its two state sets are mutually exclusive, so the order of the addState
     * calls does not change which one matches.
     */
    private StateListDrawable getBackgroundDrawable(float cornerRadius, int pressedColor, int notPressedColor) {
        StateListDrawable tBgDrawable = new StateListDrawable();
        float[] tOuterRadii = new float[] { cornerRadius, cornerRadius, cornerRadius,
                                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius
                                          };
        int[][] states = new int[][] { { android.R.attr.state_pressed }, { -android.R.attr.state_pressed }, };
        ShapeDrawable tPressedDrawable = new ShapeDrawable(new RoundRectShape(tOuterRadii, null, null));
        tPressedDrawable.getPaint().setColor(pressedColor);
        ShapeDrawable tNotPressedDrawable = new ShapeDrawable(new RoundRectShape(tOuterRadii, null, null));
        tNotPressedDrawable.getPaint().setColor(notPressedColor);
        tBgDrawable.addState(states[1], tNotPressedDrawable);
        tBgDrawable.addState(states[0], tPressedDrawable);
        return tBgDrawable;
    }

    private ColorStateList getFontColorList(int fontColor) {
        // A ColorStateList uses the first matching row: pressed, then enabled and not pressed,
        // then disabled and not pressed.
        int tStates[][] = new int[][] { { android.R.attr.state_pressed },
                                        { -android.R.attr.state_pressed, android.R.attr.state_enabled },
                                        { -android.R.attr.state_pressed, -android.R.attr.state_enabled }};
        // Pressed text takes the key background colour on bordered colorful skins and the skin
        // background otherwise, which contrasts with the pressed fill of font colour set in
        // updateForColorfulSkin.
        int tPressedColor = getKeyBackgroundColor();
        if (isColorfulSkinBorder() == false) {
            tPressedColor = getSkinBackgroundColor();
        }
        int tNormalColor = fontColor;
        // Disabled text is the font colour with its alpha scaled by 0.6.
        int tDisableColor = CustomerSkinUtil.changeColorAlpha(fontColor, 0.6f);
        int[] tColors = new int[] { tPressedColor, tNormalColor, tDisableColor };
        ColorStateList tColorList = new ColorStateList(tStates, tColors);
        return tColorList;
    }

    /**
     * Loads the common settings layered background and recolours its layer with id color, setting
     * both its fill and a 1 px stroke to fontColor.
     */
    private LayerDrawable getFontSizeLayerDrawable(int fontColor) {
        LayerDrawable tSetting = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.keyboard_setting_bg_common);
        GradientDrawable tDrawable = (GradientDrawable) tSetting.findDrawableByLayerId(R.id.color);
        tDrawable.setColor(fontColor);
        tDrawable.setStroke(1, fontColor);
        return tSetting;
    }

    /**
     * The pager's top and bottom padding is 10 units scaled by the Y factor, and reduced by the
     * landscape factor in landscape; e.g. a Y factor of 2.0 in portrait gives 20 px.
     */
    private void resize() {
        Configuration mConfig = mContext.getResources().getConfiguration();
        float tScale = 1.0f;
        if (mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tScale = 0.9350649f;
        }
        mViewPager.setPadding(mViewPager.getPaddingLeft(), (int) (10f * QSInputMgr.mAbsFactorY * tScale),
                mViewPager.getPaddingRight(), (int) (10f * QSInputMgr.mAbsFactorY * tScale));
    }

    /**
     * Uses the current FontManager typeface only when a non-default candidate font is configured;
     * null makes the preview use the Paint's default typeface.
     */
    final void setFontSizeImage() {
        if (!FontManager.defFont.equals(ConfigSetting.getInstance().getCandFont())) {
            mSizeTypeface = mFontManager.getCurTypeface();
        } else {
            mSizeTypeface = null;
        }
    }

    /**
     * Runs only on colorful skins: it recolours button text with pressed/enabled/disabled states,
     * recolours the size preview background and the two divider views, and gives the buttons press
     * backgrounds.
     */
    private void updateForColorfulSkin() {
        if (isColorfulSkin()) {
            int fontColor = getFontColor();
            fontMinify.setTextColor(getFontColorList(fontColor));
            fontGreaten.setTextColor(getFontColorList(fontColor));
            fontDefault.setTextColor(getFontColorList(CustomerSkinUtil.changeColorAlpha(fontColor, 0.8f)));
            LayerDrawable tDrawable = getFontSizeLayerDrawable(fontColor);
            fontSize.setBackgroundDrawable(tDrawable);
            fontColor = getFontColor();
            // Buttons have a transparent (0) background at rest and fill with the font colour,
            // with 2 dp corners, while pressed.
            fontMinify.setBackgroundDrawable(getBackgroundDrawable(CustomerSkinUtil.dpToPx(mContext, 2), fontColor, 0));
            fontGreaten.setBackgroundDrawable(getBackgroundDrawable(CustomerSkinUtil.dpToPx(mContext, 2), fontColor, 0));
            fontDefault.setBackgroundDrawable(getBackgroundDrawable(CustomerSkinUtil.dpToPx(mContext, 2), fontColor, 0));
            mView.findViewById(R.id.view1).setBackgroundColor(getFontColor());
            mView.findViewById(R.id.view2).setBackgroundColor(getFontColor());
        }
    }

    /**
     * Runs only on wallpaper skins: the text colours here change between enabled and disabled
     * only, the default button keeps a single colour, and the size preview background is white
     * with alpha scaled by 0.8.
     */
    private void updateForWallpaperSkin() {
        if (isWallpaperSkin()) {
            int fontColor = getFontColor();
            int tStates[][] = new int[][] { {android.R.attr.state_enabled },
                                            {-android.R.attr.state_enabled }
                                          };
            int tNormalColor = fontColor;
            int tDisableColor = CustomerSkinUtil.changeColorAlpha(fontColor, 0.6f);
            int[] tColors = new int[] { tNormalColor, tDisableColor };
            ColorStateList tColorList = new ColorStateList(tStates, tColors);
            fontMinify.setTextColor(tColorList);
            fontGreaten.setTextColor(tColorList);
            fontDefault.setTextColor(fontColor);
            LayerDrawable tDrawable = getFontSizeLayerDrawable(CustomerSkinUtil.changeColorAlpha(0xFFFFFFFF, 0.8f));
            fontSize.setBackgroundDrawable(tDrawable);
            mView.findViewById(R.id.view1).setBackgroundColor(fontColor);
            mView.findViewById(R.id.view2).setBackgroundColor(fontColor);
        }
    }

    @Override
    public void init() {
        super.init();
        mViewPager = (FontViewPager)mView.findViewById(R.id.fontswitchviewpager);
        mPageIndex = (TextView) mView.findViewById(R.id.page);
        fontMinify = (TextView) mView.findViewById(R.id.fontsize_sub);
        fontGreaten = (TextView) mView.findViewById(R.id.fontsize_plus);
        fontDefault = (TextView) mView.findViewById(R.id.fontsize_default);
        fontSize = (ImageView) mView.findViewById(R.id.fontsize);
        fontMinify.setOnClickListener(mFontMinifyListener);
        fontGreaten.setOnClickListener(mFontGreatenListener);
        fontDefault.setOnClickListener(mFontDefaultListener);
        fontMinify.setTypeface(mTypeface);
        fontMinify.setText(mMinifyText);
        fontGreaten.setTypeface(mTypeface);
        fontGreaten.setText(mGreatenText);

        int tCurLevel = 0;

        tCurLevel = ConfigSetting.getInstance()
                .getCandidateFontLevel();

        // These bounds match the click handlers; e.g. with 5 levels, level 0 starts with minus
        // disabled and level 4 starts with plus disabled.
        if (tCurLevel <= 0) {
            fontMinify.setEnabled(false);
        }

        int tLevelCount = ConfigSetting.getInstance()
                .getCandidateFontValueArrayLength();

        if (tCurLevel >= tLevelCount - 1) {
            fontGreaten.setEnabled(false);
        }

        List<String> mExistData = mFontManager.getExistData();
        // The adapter gets FontManager's existing font list, which may be null; the null case is
        // checked further down.
        mAdapter = new FontPagerAdapter(
                mQSParam.getContext(), mQSParam, mExistData, mSoundManager);
        mViewPager.setAdapter(mAdapter);
        mPageIndex.setBackgroundDrawable(mSkinPage);
        // The listener is registered before the jump below, so the initial selection can set
        // mNowPos; e.g. 3 dots give item 3000 and 3000 % 3 = 0, the first dot.
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // start far into the page range so the pager can scroll both ways
        mViewPager.setCurrentItem(mAdapter.getDotCount() * 1000);
        setFontSizeImage();
        fontSize.setImageDrawable(mDefFont);
        resize();
        // Pager scrolling is turned on once size + 2 exceeds 4, i.e. from three fonts; the
        // indicator is only made visible from four fonts.
        if (mExistData != null && mExistData.size() + 2 > 4) {
            mViewPager.setScanScroll(true);
            if (mExistData.size() >= 4) {
                mPageIndex.setVisibility(View.VISIBLE);
            }
        } else {
            mViewPager.setScanScroll(false);
        }

    }

    @Override
    public void onWindowHidden() {
        // The cached typefaces are dropped whenever the window is hidden.
        mFontManager.clearTypeFaceMap();
    }

    /**
     * Refreshes the panel after the chosen font changes: the adapter's selection state first, then
     * the preview typeface, then a redraw of the preview.
     */
    public void updateFontSizeImgae() {
        mAdapter.setChoose();
        setFontSizeImage();
        mDefFont.invalidateSelf();
        fontSize.setImageDrawable(mDefFont);
    }
}
