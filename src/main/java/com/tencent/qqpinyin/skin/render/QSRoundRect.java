/*
 * A rounded-rectangle drawing element for key backgrounds. applyParams resolves brush, pen,
 * texture and effect ids and copies the corner radii. draw applies the effect dimensions, then
 * lets a texture element draw the whole shape. If no texture draws, it layers a brush stroke, a
 * pen outline and up to two gradient fills. registerStyleRefs creates the gradient ids lazily from
 * a glow renderer's secondary and tertiary colors. drawWithAlpha follows the same steps but merges
 * a given alpha into the glow's primary colors. setState stores the alpha handed to the texture,
 * and setPosition scales both radii.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.Dimensions;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

public class QSRoundRect implements DrawElement {
    protected int brushId;
    protected int penId;
    protected float radiusX;
    protected float radiusY;
    /**
     * Holds the count value until applyParams sets the round-rect code, and it is compared in
     * equals.
     */
    protected int shape;

    /*
     * 画刷纹理
     */
    protected int secondaryGradientId;
    /**
     * Index of the secondary-color gradient. It stays -1 until registerStyleRefs sets it, and draw
     * checks it to decide whether to call registerStyleRefs.
     */
    protected int gradientId;
    protected int textureId;
    protected int styleId;
    protected int lineWidth;
    protected int type;

    // 内部变量
    protected SkinComponents context;
    private FloatRect bounds = new FloatRect();
    /**
     * Alpha handed to the texture element before it draws. setState replaces it, and the default
     * is 255.
     */
    private int alpha = 255;


    public static enum QSRoundRectStyle {
        QS_SHAPE_ROUNDRECT(0), // 圆角矩形 0
        QS_SHAPE_ELLIPSE(1), // 椭圆 1
        QS_SHAPE_COUNT(2); // 个数 2

        public final int value;

        QSRoundRectStyle(int value) {
            this.value = value;
        }
    }

    public QSRoundRect(SkinComponents context) {
        this.type = 4;
        this.context = context;
        this.brushId = -1;
        this.penId = -1;
        this.secondaryGradientId = -1;
        this.gradientId = -1;
        this.textureId = -1;
        this.shape = (short) QSRoundRectStyle.QS_SHAPE_COUNT.value;
    }

    // Getters
    public int getBrushId() {
        return this.brushId;
    }

    public int getPenId() {
        return this.penId;
    }

    public float getRadiusX() {
        return this.radiusX;
    }

    public float getRadiusY() {
        return this.radiusY;
    }

    public boolean hasTexture() {
        // True when the element registry has an entry for textureId. draw looks the texture up in
        // the item pool instead.
        return this.context.getComponentRegistry().getElementRegistry().get(textureId) != null;
    }

    @Override
    public int getHeight() {
        return this.styleId;
    }

    public int getTextureId() {
        return this.textureId;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void applyParams(KeyInfo keyInfo) {
        // Each register call returns an id that draw later looks up in its item pool.
        final StyleResolver registry = new StyleResolver(this.context);
        this.brushId = registry.registerGradient(keyInfo.getShape());
        this.penId = registry.registerPen(keyInfo.getTextStyle());
        this.textureId = registry.registerDrawable(keyInfo.getBorder());
        this.styleId = registry.registerEffect(keyInfo.getSkinInfo());
        this.lineWidth = keyInfo.getId();
        // Padding supplies the radii: index 0 is x and index 1 is y, so the array needs at least
        // two entries.
        final int[] radii = keyInfo.getPadding();
        this.radiusX = radii[0];
        this.radiusY = radii[1];
        this.shape = QSRoundRectStyle.QS_SHAPE_ROUNDRECT.value;
    }

    /**
     * 绘制信息
     *
     * @param canvas 画布
     * @param dwRect   绘制区域
     * @param target 绘制队列
     */
    @Override
    public boolean draw(final IQSCanvas canvas, final FloatRect dwRect, final Object target) {
        boolean outlineDrawn = false;
        // Effect dimensions for styleId, when found, are applied before anything is drawn.
        Dimensions clipDims = this.context.getComponentRegistry().getFontHelper().getDimension((short) styleId);

        if (clipDims != null) {
            canvas.drawLine(clipDims.getWidth(), clipDims.getHeight(), clipDims.getCount(), clipDims.getSpacing());
        }
        final ItemList itemPool = (ItemList) target;

        // Check for texture fill
        final DrawElement textureElem = itemPool.getItem(this.textureId);
        if (textureElem != null) {
            textureElem.setState(alpha);
            // The texture draws with the registry's own item list as target, not the pool passed
            // in.
            outlineDrawn = textureElem.draw(canvas, dwRect, this.context.getComponentRegistry().getItemList());
        }

        if (outlineDrawn) {
            return true;
        } else {
            final DrawElement brushElem = itemPool.getItem(this.brushId);
            if (brushElem != null) {
                // Brush code 0 applies the plain brush's offset and then the rounded rect. Code 1
                // is a glow renderer whose primary colors stroke it.
                if (brushElem.getWidth() == 0) {
                    final QSBrush solidBrush = (QSBrush) brushElem;
                    if (solidBrush != null) {
                        canvas.setOffset(solidBrush.getOffsetX(), solidBrush.getOffsetY());
                        canvas.strokeRectAt(dwRect, this.radiusX, this.radiusY);
                    }
                } else if (brushElem.getWidth() == 1) {
                    final GroupedRenderer glowBrush = (GroupedRenderer) brushElem;
                    if (glowBrush != null) {
                        // The first glow draw registers the gradient layers. A glow without
                        // secondary colors leaves gradientId at -1, so registration is retried on
                        // every draw.
                        if (gradientId == -1) {
                            registerStyleRefs(glowBrush);
                        }
                        int[] colors = glowBrush.getPrimaryCodes();
                        // Weights are used only when the colors are not a solid pair.
                        float[] weights = glowBrush.getPrimaryWeights();
                        if (colors != null) {
                            // Two equal stops such as {c, c} are drawn as one solid color instead
                            // of a gradient.
                            if (colors.length == 2 && colors[0] == colors[1]) {
                                canvas.setColor(colors[0]);
                                canvas.strokeRectAt(dwRect, radiusX, radiusY);
                            } else {
                                canvas.strokeGradientRect(dwRect,
                                        colors, weights, radiusX, radiusY);
                            }
                        }
                    }
                }
            }

            // The pen outline is drawn after the brush layer.
            final QSPen pen = (QSPen) itemPool.getItem(this.penId);
            if (pen != null) {
                canvas.fillColorRect(pen.getStyle(), pen.getColor(),
                        pen.getStrokeWidth());
                canvas.drawRectAt(dwRect, this.radiusX, this.radiusY);
            }

            // gradientId points to the glow's secondary colors as wrapped by registerStyleRefs.
            final CodedRenderer gradient1 = (CodedRenderer) itemPool.getItem(this.gradientId);
            if (gradient1 != null) {
                canvas.fillGradientRect(dwRect, gradient1.getCodes(),
                        gradient1.getWeights(), this.radiusX, this.radiusY);
            }

            final CodedRenderer gradient2 = (CodedRenderer) itemPool
                    .getItem(this.secondaryGradientId);
            if (gradient2 != null) {
                // Fewer than two codes, or two equal codes, draw a single-color bordered rect from
                // codes[0]. Any other set draws as a gradient.
                if ((gradient2.getCodes().length < 2)
                        || (gradient2.getCodes().length == 2 && gradient2
                        .getCodes()[0] == gradient2.getCodes()[1])) {
                    canvas.drawBorderedRect(dwRect, gradient2.getCodes()[0], this.radiusX, this.radiusY);
                } else {
                    // The last argument is 9 scaled by the skin width scale and truncated, e.g. 9
                    // × 1.5 gives 13.
                    canvas.fillGradientRectAlpha(dwRect,
                            gradient2.getCodes(), gradient2.getWeights(), this.radiusX, this.radiusY,
                            (int) (9.0f * ImeSkinController.scaleWidth));
                }
            }
        }
        return true;
    }

    /**
     * Same layering as draw, except the texture gets no setState call and alpha is merged into the
     * glow's primary colors before use.
     */
    public boolean drawWithAlpha(final IQSCanvas canvas, final FloatRect dwRect, final Object target, final int alpha) {
        boolean outlineDrawn = false;
        Dimensions clipDims = this.context.getComponentRegistry().getFontHelper().getDimension((short) styleId);

        if (clipDims != null) {
            canvas.drawLine(clipDims.getWidth(), clipDims.getHeight(), clipDims.getCount(), clipDims.getSpacing());
        }
        final ItemList itemPool = (ItemList) target;

        // Check for texture fill
        final DrawElement textureElem = itemPool.getItem(this.textureId);
        if (textureElem != null) {
            outlineDrawn = textureElem.draw(canvas, dwRect, this.context.getComponentRegistry().getItemList());
        }

        if (outlineDrawn) {
            return true;
        } else {
            final DrawElement brushElem = itemPool.getItem(this.brushId);
            if (brushElem != null) {
                if (brushElem.getWidth() == 0) {
                    final QSBrush solidBrush = (QSBrush) brushElem;
                    if (solidBrush != null) {
                        canvas.setOffset(solidBrush.getOffsetX(), solidBrush.getOffsetY());
                        canvas.strokeRectAt(dwRect, this.radiusX, this.radiusY);
                    }
                } else if (brushElem.getWidth() == 1) {
                    final GroupedRenderer glowBrush = (GroupedRenderer) brushElem;
                    if (glowBrush != null) {
                        if (gradientId == -1) {
                            registerStyleRefs(glowBrush);
                        }
                        int[] colors = glowBrush.getPrimaryCodes();

                        for (int i = 0; colors != null && i < colors.length; i++) {
                            // Keeps the low 24 color bits and ORs in alpha, so alpha must already
                            // sit in the top byte. For example, 0x80000000 with 0xFF336699 gives
                            // 0x80336699.
                            colors[i] = (colors[i] & 0xffffff) | alpha;
                        }
                        float[] weights = glowBrush.getPrimaryWeights();
                        if (colors != null) {
                            if (colors.length == 2 && colors[0] == colors[1]) {
                                // Here the single solid color passes through the night-mode tint
                                // before it is set.
                                canvas.setColor(NightModeFilter.tintColor(colors[0]));
                                canvas.strokeRectAt(dwRect, radiusX, radiusY);
                            } else {
                                canvas.strokeGradientRect(dwRect,
                                        colors, weights, radiusX, radiusY);
                            }
                        }
                    }
                }
            }

            final QSPen pen = (QSPen) itemPool.getItem(this.penId);
            if (pen != null) {
                canvas.fillColorRect(pen.getStyle(), pen.getColor(),
                        pen.getStrokeWidth());
                canvas.drawRectAt(dwRect, this.radiusX, this.radiusY);
            }

            // The gradient layers follow, as in draw. The merged alpha affects only the glow's
            // primary colors.
            final CodedRenderer gradient1 = (CodedRenderer) itemPool.getItem(this.gradientId);
            if (gradient1 != null) {
                canvas.fillGradientRect(dwRect, gradient1.getCodes(),
                        gradient1.getWeights(), this.radiusX, this.radiusY);
            }

            final CodedRenderer gradient2 = (CodedRenderer) itemPool
                    .getItem(this.secondaryGradientId);
            if (gradient2 != null) {
                if ((gradient2.getCodes().length < 2)
                        || (gradient2.getCodes().length == 2 && gradient2
                        .getCodes()[0] == gradient2.getCodes()[1])) {
                    canvas.drawBorderedRect(dwRect, gradient2.getCodes()[0], this.radiusX, this.radiusY);
                } else {
                    canvas.fillGradientRectAlpha(dwRect,
                            gradient2.getCodes(), gradient2.getWeights(), this.radiusX, this.radiusY,
                            (int) (9.0f * ImeSkinController.scaleWidth));
                }
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QSRoundRect)) {
            return false;
        }

        final QSRoundRect qsRoundRect = (QSRoundRect) o;
        // Gradient ids, styleId, lineWidth and alpha are left out of equality.
        if (this.brushId != qsRoundRect.brushId || this.penId != qsRoundRect.penId || this.radiusY != qsRoundRect.radiusY || this.radiusX != qsRoundRect.radiusX || this.shape != qsRoundRect.shape || this.textureId != qsRoundRect.textureId || this.type != qsRoundRect.type) {
            return false;
        }
        return true;
    }

    @Override
    public void setPosition(final float paramFloat1, final float paramFloat2) {
        // Both radii are multiplied by the second factor, e.g. 8 × 1.5 = 12.
        radiusY *= paramFloat2;
        radiusX *= paramFloat2;
    }

    /**
     * Wraps each glow color and weight set that is present in a CodedRenderer. It stores the index
     * the registry's item list reports for it, and a set left null keeps its id at -1.
     */
    private void registerStyleRefs(final GroupedRenderer glow) {
        if (glow.getSecondaryCodes() != null && glow.getSecondaryWeights() != null) {
            final CodedRenderer grad1 = new CodedRenderer(context);
            grad1.setData(glow.getSecondaryCodes(), glow.getSecondaryWeights());
            this.gradientId =
                    context.getComponentRegistry().getItemList().indexOfItem(grad1);
        }
        if (glow.getTertiaryCodes() != null && glow.getTertiaryWeights() != null) {
            final CodedRenderer grad2 = new CodedRenderer(context);
            grad2.setData(glow.getTertiaryCodes(),
                    glow.getTertiaryWeights());
            this.secondaryGradientId = context.getComponentRegistry().getItemList().indexOfItem(grad2);
        }
    }

    @Override
    public void setState(final int paramInt) {
        // Stored as the alpha that draw passes to the texture element's setState.
        this.alpha = paramInt;
    }

    /**
     * 取得数据类型
     *
     * @return 返回数据类型
     */
    @Override
    public int getWidth() {
        // Type code 4 marks this element.
        return 4;
    }
}
