/*
 * Builds skin drawables from style ids and keeps the resolved style data in static maps shared by
 * all callers. getStyleInfoByStyleId and its Phrase twin walk a style to its background render,
 * then to that render's brush and pen, and then collect fonts, text colors and a control's display
 * text into a QSStyleInfo. They cache the result by style id. createGradientDrawable turns one
 * QSStyleInfo into a top-to-bottom QSGradientDrawable, and createStateListDrawableByStyleInfo
 * combines several of them by state. dip2px and px2dip convert sizes using the display density.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

import java.util.HashMap;
import java.util.Map;

public class DrawableUtils {
    /**
     * Maps a style id to the QSStyleInfo built by getStyleInfoByStyleId. Ids whose style is not
     * found are never stored, so they are looked up in the pool again on each call.
     */
    private static Map mStyleCacheMap = new HashMap();
    /**
     * Separate cache filled only by getStyleInfoByStyleIdPhrase, so one style id can have a
     * different entry here than in mStyleCacheMap.
     */
    private static Map mStyleCacheMapPhrase = new HashMap();

    /**
     * Empties mStyleCacheMap so the next getStyleInfoByStyleId call rebuilds entries from the
     * pools; mStyleCacheMapPhrase keeps its entries.
     */
    public static void clearCache() {
        mStyleCacheMap.clear();
    }

    /**
     * A null info gives the no-argument QSGradientDrawable. Null or empty colors give a gradient
     * of two transparent stops, so corners and stroke can still be applied to it.
     */
    public static QSGradientDrawable createGradientDrawable(QSStyleInfo p_StyleInfo) {
        QSGradientDrawable drawable;
        if (p_StyleInfo != null) {
            if (p_StyleInfo.colors == null || p_StyleInfo.colors.length <= 0) {
                // Both stops are 0, which is fully transparent ARGB, so only the corners and
                // stroke from the info remain visible.
                drawable = new QSGradientDrawable(QSGradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
            } else {
                drawable = new QSGradientDrawable(QSGradientDrawable.Orientation.TOP_BOTTOM, p_StyleInfo.colors);
                drawable.setPositions(p_StyleInfo.positions);
            }
            if (p_StyleInfo.corners != null) {
                drawable.setCornerRadii(p_StyleInfo.corners);
            }
            // only draw a stroke when the stroke color has a non-zero alpha
            if ((p_StyleInfo.strokeColor & -16777216) != 0) {
                // A pen width of 0 or less falls back to 1, so an opaque stroke color with width 0
                // still draws a 1-wide outline.
                drawable.setStroke(p_StyleInfo.strokeWidth > 0 ? p_StyleInfo.strokeWidth : 1, p_StyleInfo.strokeColor);
            }
        } else {
            drawable = new QSGradientDrawable();
        }
        return drawable;
    }

    /**
     * Same rules as the QSStyleInfo overload, except that null or empty colors give the
     * no-argument QSGradientDrawable rather than two transparent stops; positions are applied only
     * together with colors.
     */
    public static QSGradientDrawable createGradientDrawable(int[] p_iColors, float[] p_fPositions, float[] p_fCorners, int p_iStrokeWidth, int p_iStrokeColor) {
        QSGradientDrawable drawable;
        if (p_iColors == null || p_iColors.length <= 0) {
            drawable = new QSGradientDrawable();
        } else {
            drawable = new QSGradientDrawable(QSGradientDrawable.Orientation.TOP_BOTTOM, p_iColors);
            drawable.setPositions(p_fPositions);
        }
        if (p_fCorners != null) {
            drawable.setCornerRadii(p_fCorners);
        }
        if ((p_iStrokeColor & -16777216) != 0) {
            drawable.setStroke(p_iStrokeWidth > 0 ? p_iStrokeWidth : 1, p_iStrokeColor);
        }
        return drawable;
    }

    /**
     * Goes through the style cache; an unknown style id yields a null info and so the default
     * QSGradientDrawable.
     */
    public static QSGradientDrawable createGradientDrawableByQSStyle(IQSParam iqc, IQSCtrl ctrl, int nStyleId) {
        return createGradientDrawable(getStyleInfoByStyleId(iqc, ctrl, nStyleId));
    }

    public static QSGradientDrawable createGradientDrawableByQSStyle(IQSParam iqc, IQSCtrl ctrl, int nStyleIdSet, int nState) {
        // nStyleIdSet names a set of styles, and nState picks which member style id is drawn.
        QSStylePool$StyleSet styleSet = iqc.getPoolMgr().getStylePool().getStyleSetById(nStyleIdSet);
        if (styleSet != null) {
            return createGradientDrawableByQSStyle(iqc, ctrl, styleSet.getStyleIdByState(nState));
        }
        // An empty, uncached QSStyleInfo: null colors give the transparent two-stop gradient, null
        // corners are skipped, and strokeColor 0 draws no stroke.
        return createGradientDrawable(new QSStyleInfo());
    }

    /**
     * Pairs entries by index and stops at the shorter array, so 3 state sets with 2 drawables add
     * 2 entries. StateListDrawable uses the first matching state set, so the default (empty) state
     * must come last.
     */
    public static StateListDrawable createStateListDrawable(int[][] p_StateList, Drawable[] p_DrawableList) {
        StateListDrawable drawable = new StateListDrawable();
        int i = 0;
        while (i < p_StateList.length && i < p_DrawableList.length) {
            drawable.addState(p_StateList[i], p_DrawableList[i]);
            i++;
        }
        return drawable;
    }

    /**
     * Builds one gradient per info, with null entries giving default drawables; any surplus in
     * statesList is dropped by createStateListDrawable.
     */
    public static StateListDrawable createStateListDrawableByStyleInfo(int[][] statesList, QSStyleInfo[] drawableList) {
        Drawable[] drawables = new Drawable[drawableList.length];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = createGradientDrawable(drawableList[i]);
        }
        return createStateListDrawable(statesList, drawables);
    }

    public static int dip2px(Context p_Context, float p_fDipValue) {
        // Adding 0.5 before the int cast rounds non-negative results to nearest: density 2.0 and
        // 10.3 dip give 20.6 + 0.5 = 21.1, returned as 21.
        return (int) ((p_Context.getResources().getDisplayMetrics().density * p_fDipValue) + 0.5f);
    }

    /**
     * Resolves nStyleId from the style pool and reads the background render, then that render's
     * brush and pen from the render pool, and fonts from the font pool. It stores the result in
     * mStyleCacheMap, and returns null when no style exists for the id.
     */
    public static QSStyleInfo getStyleInfoByStyleId(IQSParam iqc, IQSCtrl ctrl, int nStyleId) {
        QSStyleInfo p_info = null;
        if (mStyleCacheMap.get(nStyleId) == null) {
            IQSStyle style = iqc.getPoolMgr().getStylePool().getStyleById(nStyleId);
            if (style != null) {
                p_info = new QSStyleInfo();
                int nRenderId = style.getBkgId();
                IQSRender render = iqc.getPoolMgr().getRenderPool().getRenderById(nRenderId);
                // Colors, corners and stroke are filled only when the background is render type 4,
                // which is cast to QSRoundRect; any other type leaves them null or 0.
                if (!(render == null || render.getRenderType() != 4)) {
                    QSRoundRect roundRenderRect = (QSRoundRect) render;
                    int nRenderGradientId = roundRenderRect.getBrushId();
                    IQSRender renderG = iqc.getPoolMgr().getRenderPool().getRenderById(nRenderGradientId);
                    // The brush must be render type 1 (QSGradientBrush); otherwise colors stay
                    // null and createGradientDrawable draws transparent stops.
                    if (!(renderG == null || renderG.getRenderType() != 1)) {
                        QSGradientBrush pGradientRender = (QSGradientBrush) renderG;
                        p_info.colors = pGradientRender.getColorInfor();
                        p_info.positions = pGradientRender.getRatioInfor();
                    }
                    float nCorner = roundRenderRect.getRadiusX();
                    float bCorner = roundRenderRect.getRadiusY();
                    // The same radiusX/radiusY pair is repeated four times to make the eight-value
                    // corner array.
                    p_info.corners = new float[]{nCorner, bCorner, nCorner, bCorner, nCorner, bCorner, nCorner, bCorner};
                    int nPen = roundRenderRect.getPenId();
                    IQSRender renderPen = iqc.getPoolMgr().getRenderPool().getRenderById(nPen);
                    // The outline comes only from a type-2 render (QSPen); otherwise strokeColor
                    // stays 0 and no stroke is drawn.
                    if (!(renderPen == null || renderPen.getRenderType() != 2)) {
                        QSPen pen = (QSPen) renderPen;
                        p_info.strokeWidth = pen.getWidth();
                        p_info.strokeColor = pen.getColor();
                    }
                }
                if (style instanceof QSMultiButtonStyle) {
                    IQSFont iFont;
                    QSMultiButtonStyle qsStyle = (QSMultiButtonStyle) style;
                    int[] fonts = qsStyle.getTextFontArray();
                    if (fonts != null && fonts.length > 0) {
                        // Holds one slot per font id, in the same order, so fonts[i] pairs with
                        // textIds[i] in getTextSizeByTextId; each slot holds whatever getFontById
                        // returns.
                        p_info.fonts = new IQSFont[fonts.length];
                        for (int i = 0; i < fonts.length; i++) {
                            iFont = iqc.getPoolMgr().getFontPool().getFontById(fonts[i]);
                            p_info.fonts[i] = iFont;
                        }
                    }
                    p_info.textColor = qsStyle.getTextColorArray();
                }
                // textIds come from the control, not the style. Because the entry is keyed by
                // nStyleId alone, later calls with another ctrl get the textIds captured on the
                // first call.
                if (!(ctrl == null || !(ctrl instanceof QSMultiButtonCtrl))) {
                    QSMultiButtonCtrl btn = (QSMultiButtonCtrl) ctrl;
                    p_info.textIds = btn.getDisplayText();
                }
                // Stored only when a style was found, so a missing style is retried on every call.
                mStyleCacheMap.put(nStyleId, p_info);
            }
        } else {
            p_info = (QSStyleInfo) mStyleCacheMap.get(nStyleId);
        }
        return p_info;
    }

    /**
     * Performs the same steps as getStyleInfoByStyleId but reads and writes mStyleCacheMapPhrase,
     * which clearCache does not empty.
     */
    public static QSStyleInfo getStyleInfoByStyleIdPhrase(IQSParam iqc, IQSCtrl ctrl, int nStyleId) {
        QSStyleInfo p_info = null;
        if (mStyleCacheMapPhrase.get(nStyleId) == null) {
            IQSStyle style = iqc.getPoolMgr().getStylePool().getStyleById(nStyleId);
            if (style != null) {
                p_info = new QSStyleInfo();
                int nRenderId = style.getBkgId();
                IQSRender render = iqc.getPoolMgr().getRenderPool().getRenderById(nRenderId);
                if (!(render == null || render.getRenderType() != 4)) {
                    QSRoundRect roundRenderRect = (QSRoundRect) render;
                    int nRenderGradientId = roundRenderRect.getBrushId();
                    IQSRender renderG = iqc.getPoolMgr().getRenderPool().getRenderById(nRenderGradientId);
                    if (!(renderG == null || renderG.getRenderType() != 1)) {
                        QSGradientBrush pGradientRender = (QSGradientBrush) renderG;
                        p_info.colors = pGradientRender.getColorInfor();
                        p_info.positions = pGradientRender.getRatioInfor();
                    }
                    float nCorner = roundRenderRect.getRadiusX();
                    float bCorner = roundRenderRect.getRadiusY();
                    p_info.corners = new float[]{nCorner, bCorner, nCorner, bCorner, nCorner, bCorner, nCorner, bCorner};
                    int nPen = roundRenderRect.getPenId();
                    IQSRender renderPen = iqc.getPoolMgr().getRenderPool().getRenderById(nPen);
                    if (!(renderPen == null || renderPen.getRenderType() != 2)) {
                        QSPen pen = (QSPen) renderPen;
                        p_info.strokeWidth = pen.getWidth();
                        p_info.strokeColor = pen.getColor();
                    }
                }
                if (style instanceof QSMultiButtonStyle) {
                    IQSFont iFont;
                    QSMultiButtonStyle qsStyle = (QSMultiButtonStyle) style;
                    int[] fonts = qsStyle.getTextFontArray();
                    if (fonts != null && fonts.length > 0) {
                        p_info.fonts = new IQSFont[fonts.length];
                        for (int i = 0; i < fonts.length; i++) {
                            iFont = iqc.getPoolMgr().getFontPool().getFontById(fonts[i]);
                            p_info.fonts[i] = iFont;
                        }
                    }
                    p_info.textColor = qsStyle.getTextColorArray();
                }
                if (!(ctrl == null || !(ctrl instanceof QSMultiButtonCtrl))) {
                    QSMultiButtonCtrl btn = (QSMultiButtonCtrl) ctrl;
                    p_info.textIds = btn.getDisplayText();
                }
                mStyleCacheMapPhrase.put(nStyleId, p_info);
            }
        } else {
            p_info = (QSStyleInfo) mStyleCacheMapPhrase.get(nStyleId);
        }
        return p_info;
    }

    /**
     * Returns the first text color, or 0 when the info or its color array is null or empty.
     */
    public static int getTextColor(QSStyleInfo p_StyleInfo) {
        if (p_StyleInfo == null || p_StyleInfo.textColor == null || p_StyleInfo.textColor.length <= 0) {
            return 0;
        }
        return p_StyleInfo.textColor[0];
    }

    public static int px2dip(Context p_Context, float p_fPxValue) {
        // Rounds like dip2px: 45 px at density 3.0 gives 15.0 + 0.5, cast to 15.
        return (int) ((p_fPxValue / p_Context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Public holder filled by getStyleInfoByStyleId. Index i of fonts, textColor and textIds
     * describe the same text slot, and strokeColor 0 means createGradientDrawable adds no stroke.
     */
    public static class QSStyleInfo {
        public int[] colors;
        public float[] corners;
        public IQSFont[] fonts;
        public float[] positions;
        public int strokeColor;
        public int strokeWidth;
        public int[] textColor;
        public String[] textIds;

        /**
         * Returns the height of the font paired with id. There is no break, so with duplicate ids
         * the last match wins. With no match it returns fonts[0]'s height, and -1 when there are
         * no fonts. For example, textIds {"a","b"} and id "b" read fonts[1].
         */
        public int getTextSizeByTextId(String id) {
            int result = -1;
            if (!(this.textIds == null || this.textIds.length <= 0 || TextUtils.isEmpty(id))) {
                for (int i = 0; i < this.textIds.length; i++) {
                    if (id.equals(this.textIds[i]) && this.fonts != null && this.fonts.length > i) {
                        result = (int) this.fonts[i].getHeight();
                    }
                }
            }
            // fall back to the first font when no text id matched
            if (result == -1 && this.fonts != null && this.fonts.length > 0) {
                result = (int) this.fonts[0].getHeight();
            }
            return result;
        }
    }
}
