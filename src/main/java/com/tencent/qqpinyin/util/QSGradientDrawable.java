/*
 * A Drawable that paints a rectangle, rounded rectangle, oval, line or ring, filled with a linear,
 * radial or sweep gradient and optionally stroked or dashed. All settings live in a GradientState,
 * which is also the ConstantState handed out for cloning; mutate copies it so later changes stop
 * affecting drawables that share it. Setters and bound or level changes only mark shaderDirty or
 * ringPathDirty. draw first calls updateShader, which lazily recomputes the inset drawing
 * rectangle and the fill shader, and then picks the shape from state.shape. applyState copies the
 * solid colour, padding and stroke settings from the state into the paints, and it must run again
 * whenever those state fields change.
 */
package com.tencent.qqpinyin.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QSGradientDrawable extends Drawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint strokePaint;           // created from the state when stroking is enabled
    private ColorFilter colorFilter;     // optional, set by the caller
    private boolean dither;              // optional, set by the caller
    private int alpha = 0xFF;            // modulates the alpha layer in the paints

    /**
     * Reused for rounded rectangles with per-corner radii, so draw does not allocate a path on
     * each frame.
     */
    private final Path rectPath = new Path();
    /**
     * getBounds inset by half the stroke width, set in updateShader. All shapes and gradient
     * coordinates are computed from it, so a stroke centred on the outline stays inside the
     * bounds.
     */
    private final RectF drawBounds = new RectF();
    private QSGradientDrawable.GradientState state;
    /**
     * Copied from the state by applyState and returned by getPadding; null falls back to the
     * default Drawable padding.
     */
    private Rect padding;
    /**
     * Set when the bounds, level, positions or stroke change; cleared by updateShader once it has
     * rebuilt drawBounds and the shader.
     */
    private boolean shaderDirty;

    private Paint layerPaint;            // internal, used if we use saveLayer()
    /**
     * Guards mutate so the state is copied at most once.
     */
    private boolean mutated;

    // Cached ring outline, rebuilt when the bounds or the level change
    private Path ringPath;
    /**
     * Set on bounds and level changes. buildRingPath rebuilds when ringPath is null, or when this
     * flag is up and levelScalesRing is set.
     */
    private boolean ringPathDirty;

    /**
     * Shares the given state rather than copying it. Drawables made by ConstantState.newDrawable
     * therefore keep sharing settings until one of them is mutated.
     */
    private QSGradientDrawable(QSGradientDrawable.GradientState state) {
        this.state = state;
        applyState(state);
        shaderDirty = true;
    }

    public QSGradientDrawable() {
        // With null colours updateShader installs no shader, so the fill paint keeps its plain
        // colour.
        this(new QSGradientDrawable.GradientState(QSGradientDrawable.Orientation.TOP_BOTTOM, null));
    }

    /** A gradient through the colours in the given direction. */
    public QSGradientDrawable(QSGradientDrawable.Orientation orientation, int[] colors) {
        // The colours array is stored in the state as given, not copied.
        this(new QSGradientDrawable.GradientState(orientation, colors));
    }

    /** Relative positions (0..1) of the colours along the gradient; null spreads them evenly. */
    public void setPositions(float[] positions) {
        // The array is kept by reference and is used only by the linear gradient. The radial
        // branch passes null, and the sweep branch builds its own stops.
        state.positions = positions;
        shaderDirty = true;
        invalidateSelf();
    }

    /** Radii of the four corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. */
    public void setCornerRadii(float[] radii) {
        // In draw, per-corner radii take precedence over cornerRadius. The bounds are unchanged,
        // so the shader stays valid and only a redraw is requested.
        state.cornerRadii = radii;
        invalidateSelf();
    }

    /** Outlines the shape with a stroke of the given width and colour. */
    public void setStroke(int width, int color) {
        // applyState builds a fresh stroke paint from these values. shaderDirty is set because
        // drawBounds depends on the stroke width: a width of 4 insets every side by 2.
        state.strokeWidth = width;
        state.strokeColor = color;
        applyState(state);
        shaderDirty = true;
        invalidateSelf();
    }

    @Override public boolean getPadding(Rect padding) {
        if (this.padding != null) {
            padding.set(this.padding);
            return true;
        } else {
            return super.getPadding(padding);
        }
    }

    /**
     * Scales a paint alpha by the drawable's alpha.
     *
     * @param pixels the paint alpha to scale
     * @return the scaled alpha
     */
    private int scaleFromDensity(int pixels) {
        // alpha + (alpha >> 7) maps 0..255 onto 0..256, so a shift by 8 divides exactly. With
        // alpha 255 the factor is 256 and 200 stays 200; with alpha 128 the factor is 129 and 200
        // becomes 100.
        return pixels * (alpha + (alpha >> 7)) >> 8;
    }

    @Override
    public void draw(Canvas canvas) {
        // updateShader returns false when the inset drawing rectangle is empty, for example when
        // the bounds are narrower than the stroke width; nothing is drawn then.
        if (!updateShader()) {
            return;
        }

        // The paint alphas are saved so the per-frame scaling below can be undone at the end.
        // Otherwise each draw would compound the drawable alpha into them.
        int prevFillAlpha = fillPaint.getAlpha();
        Paint strokePaint = this.strokePaint;
        int prevStrokeAlpha = 0;
        if (strokePaint != null) {
            prevStrokeAlpha = strokePaint.getAlpha();
        }

        final int currFillAlpha = scaleFromDensity(prevFillAlpha);
        final int currStrokeAlpha = scaleFromDensity(prevStrokeAlpha);
        // A stroke is drawn only if both its scaled alpha and its width are positive.
        // prevStrokeAlpha stays 0 when there is no stroke paint, so the short-circuit keeps
        // strokePaint from being read in that case.
        final boolean haveStroke = currStrokeAlpha > 0 &&
                strokePaint.getStrokeWidth() > 0;
        final boolean haveFill = currFillAlpha > 0;
        final GradientState st = state;
        /*
         *  A translucent stroke over a fill is drawn into a layer, except for lines
         */

        final boolean useLayer =
                haveStroke && haveFill && st.shape != 2
                        && (currStrokeAlpha < 255);


        // In a layer, the overlapping fill and stroke are composited once with the drawable alpha
        // and colour filter, so the fill does not show through a translucent stroke. The paints
        // keep their unscaled alpha here because layerPaint applies it.
        if (useLayer) {
            if (layerPaint == null) {
                layerPaint = new Paint();
            }
            layerPaint.setDither(dither);
            layerPaint.setAlpha(alpha);
            layerPaint.setColorFilter(colorFilter);

            // The layer reaches one full stroke width past drawBounds on each side, so the stroke,
            // which straddles the edge, is not clipped.
            float rad = strokePaint.getStrokeWidth();
            canvas.saveLayer(drawBounds.left - rad, drawBounds.top - rad,
                    drawBounds.right + rad, drawBounds.bottom + rad,
                    layerPaint, Canvas.ALL_SAVE_FLAG);

            // don't perform the filter in our individual paints
            // since the layer will do it for us
            fillPaint.setColorFilter(null);
            strokePaint.setColorFilter(null);
        } else {
            // we don't use a layer, so make sure we set the color & filter
            fillPaint.setAlpha(currFillAlpha);

            fillPaint.setDither(dither);
            fillPaint.setColorFilter(colorFilter);

            if (haveStroke) {
                strokePaint.setAlpha(currStrokeAlpha);
                strokePaint.setDither(dither);
                strokePaint.setColorFilter(colorFilter);
            }
        }

        // Shape codes follow GradientState.shape: 0 rectangle, 1 oval, 2 line, 3 ring. Any other
        // value draws nothing.
        switch (st.shape) {
            case 0: // rectangle
                if (st.cornerRadii != null) {
                    rectPath.reset();
                    rectPath.addRoundRect(drawBounds, st.cornerRadii, Path.Direction.CW);
                    canvas.drawPath(rectPath, fillPaint);
                    if (haveStroke) {
                        canvas.drawPath(rectPath, strokePaint);
                    }
                } else {
                    // The single radius is clamped to half the shorter side: a 100 by 40 rectangle
                    // caps it at 20, which gives fully rounded ends.
                    float radius = st.cornerRadius;
                    // clamp the radius based on width & height
                    float r = Math.min(drawBounds.width(), drawBounds.height()) * 0.5f;
                    if (radius > r) {
                        radius = r;
                    }
                    canvas.drawRoundRect(drawBounds, radius, radius, fillPaint);
                    if (haveStroke) {
                        canvas.drawRoundRect(drawBounds, radius, radius, strokePaint);
                    }
                }
                break;
            case 1: // oval
                canvas.drawOval(drawBounds, fillPaint);
                if (haveStroke) {
                    canvas.drawOval(drawBounds, strokePaint);
                }
                break;
            case 2: // line
                // A line uses only the stroke paint and ignores the fill; it runs horizontally
                // through the vertical centre of drawBounds.
                RectF r = drawBounds;
                float y = r.centerY();
                canvas.drawLine(r.left, y, r.right, y, strokePaint);
                break;
            case 3: // ring
                // The ring outline is cached, and buildRingPath reuses it until the bounds or, for
                // a level-driven ring, the level change.
                Path path = buildRingPath(st);
                canvas.drawPath(path, fillPaint);
                if (haveStroke) {
                    canvas.drawPath(path, strokePaint);
                }
                break;
        }

        // restore
        if (useLayer) {
            // restore pops the layer and composites it with layerPaint's alpha and filter. Without
            // a layer, the saved paint alphas are put back instead.
            canvas.restore();
        } else {
            fillPaint.setAlpha(prevFillAlpha);
            if (haveStroke) {
                strokePaint.setAlpha(prevStrokeAlpha);
            }
        }
    }

    private Path buildRingPath(QSGradientDrawable.GradientState st) {
        // ringPath is null after onBoundsChange, which forces a rebuild. Otherwise the path is
        // rebuilt only when the ring follows the level and the level changed.
        if (ringPath == null || (st.levelScalesRing && ringPathDirty)) {
            ringPathDirty = false;

            // The level runs from 0 to 10000, so level 2500 gives a 90-degree sweep. Without
            // levelScalesRing the ring is a full circle.
            float sweep = st.levelScalesRing
                    ? (360.0f * getLevel() / 10000.0f)
                    : 360f;
            RectF bounds = new RectF(drawBounds);

            // center of the bounds
            float x = bounds.width() / 2.0f;
            float y = bounds.height() / 2.0f;

            // explicit sizes win over the ratios of the width
            float thickness;
            // -1 marks an unset size, and the width is then divided by the ratio: width 120 with
            // thicknessRatio 3 gives a thickness of 40.
            if (st.thickness != -1) {
                thickness = st.thickness;
            } else {
                thickness = bounds.width() / st.thicknessRatio;
            }
            float radius;
            if (st.innerRadius != -1) {
                radius = st.innerRadius;
            } else {
                radius = bounds.width() / st.innerRadiusRatio;
            }
            // now construct the dest bounds rect so we can inset it differently
            RectF innerBounds = new RectF(bounds);
            // Insetting by the gap between half the size and the radius leaves a box of side
            // 2*radius about the centre. A 120 by 120 bounds with radius 30 is inset by 30 per
            // side, leaving a 60 by 60 box.
            innerBounds.inset(x - radius, y - radius);

            RectF outerBounds = new RectF(innerBounds);

            // A negative inset grows the box by thickness on every side, so the outer edge sits
            // thickness beyond the inner edge.
            outerBounds.inset(-thickness, -thickness);

            final Path ringPath = this.ringPath;
            if (ringPath == null) {
                this.ringPath = new Path();
            } else {
                ringPath.reset();
            }

            final Path path = this.ringPath;
            // A full sweep is two ovals wound in opposite directions, so under the default winding
            // fill the inner oval cuts a hole.
            if (sweep >= 360.0f || sweep <= -360.0f) {
                path.addOval(outerBounds, Path.Direction.CW);
                path.addOval(innerBounds, Path.Direction.CCW);
            } else {
                // A partial ring runs out along angle 0, sweeps around the outer arc, comes back
                // along the inner arc in reverse, and closes, forming a single band segment.
                path.setFillType(Path.FillType.EVEN_ODD);
                // arcTo treats the sweep angle mod 360, so check for that, since we
                // think 360 means full oval
                path.moveTo(x + radius, y);
                path.lineTo(x + radius + thickness, y);
                path.arcTo(outerBounds, 0, sweep, false);
                path.arcTo(innerBounds, sweep, -sweep, false);
                path.close();
            }
        }
        return ringPath;
    }

    @Override public int getChangingConfigurations() {
        // Combines the drawable's own flags with those recorded in the state by getConstantState.
        return super.getChangingConfigurations() | state.changingConfigs;
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is only stored here. The next draw applies it through scaleFromDensity or
        // through layerPaint.
        if (alpha != this.alpha) {
            this.alpha = alpha;
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (dither != this.dither) {
            this.dither = dither;
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Applied in draw, either to the individual paints or, when a layer is used, to layerPaint
        // alone.
        if (colorFilter != this.colorFilter) {
            this.colorFilter = colorFilter;
        }
    }

    @Override protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        // Dropping ringPath forces buildRingPath to rebuild even when the ring ignores the level.
        // shaderDirty makes updateShader recompute drawBounds and the gradient coordinates for the
        // new size.
        ringPath = null;
        ringPathDirty = true;
        shaderDirty = true;
    }

    @Override protected boolean onLevelChange(int level) {
        super.onLevelChange(level);
        // The level drives both the gradient extent and the ring sweep, so both caches are marked
        // stale. Returning true reports that the appearance may have changed.
        shaderDirty = true;
        ringPathDirty = true;
        invalidateSelf();
        return true;
    }

    private boolean updateShader() {
        if (shaderDirty) {
            shaderDirty = false;

            final Rect bounds = getBounds();
            // Half the stroke width, because a stroke straddles the outline: a 6 px stroke on
            // bounds 0,0,100,100 gives drawBounds 3,3,97,97.
            float inset = 0;
            if (strokePaint != null) {
                inset = strokePaint.getStrokeWidth() * 0.5f;
            }

            final QSGradientDrawable.GradientState st = state;

            drawBounds.set(bounds.left + inset, bounds.top + inset,
                    bounds.right - inset, bounds.bottom - inset);

            final int[] colors = st.colors;
            // Without colours no shader is set, and the fill paint keeps whatever shader or colour
            // it already has.
            if (colors != null) {

                final RectF r = drawBounds;
                float x0, x1, y0, y1;

                if (st.gradientKind == 0) {
                    // linear gradient
                    final float level = st.levelScalesGradient ? getLevel() / 10000f : 1f;
                    // Each orientation starts at one edge or corner of drawBounds and ends at the
                    // opposite one. At level 1, for example, TL_BR runs from left,top to
                    // right,bottom.
                    switch (st.orientation) {
                        case TOP_BOTTOM:
                            x0 = r.left; y0 = r.top;
                            x1 = x0;     y1 = level * r.bottom;
                            break;
                        case TR_BL:
                            x0 = r.right;     y0 = r.top;
                            x1 = level * r.left; y1 = level * r.bottom;
                            break;
                        case RIGHT_LEFT:
                            x0 = r.right;     y0 = r.top;
                            x1 = level * r.left; y1 = y0;
                            break;
                        case BR_TL:
                            x0 = r.right;     y0 = r.bottom;
                            x1 = level * r.left; y1 = level * r.top;
                            break;
                        case BOTTOM_TOP:
                            x0 = r.left; y0 = r.bottom;
                            x1 = x0;     y1 = level * r.top;
                            break;
                        case BL_TR:
                            x0 = r.left;     y0 = r.bottom;
                            x1 = r.right * level; y1 = level * r.top;
                            break;
                        case LEFT_RIGHT:
                            x0 = r.left;     y0 = r.top;
                            x1 = r.right * level; y1 = y0;
                            break;
                        default:  // TL_BR
                            x0 = r.left;     y0 = r.top;
                            x1 = level * r.right; y1 = level * r.bottom;
                            break;
                    }

                    fillPaint.setShader(
                            new LinearGradient(x0, y0, x1, y1, colors, st.positions, Shader.TileMode.CLAMP));

                } else if (st.gradientKind == 1) {
                    // radial gradient

                    x0 = r.left + (r.right - r.left) * st.centerX;
                    // centerX and centerY are fractions of drawBounds, used for x0 above and y0
                    // here. The default 0.5 on left 0 and right 100 gives x0 = 50.
                    y0 = r.top + (r.bottom - r.top) * st.centerY;

                    // A 0..1 factor, the level fraction or 1, that multiplies gradientRadius to
                    // give the pixel radius passed to RadialGradient.
                    final float radius = st.levelScalesGradient ? getLevel() / 10000f : 1f;

                    fillPaint.setShader(
                            new RadialGradient(x0, y0, radius * st.gradientRadius, colors, null, Shader.TileMode.CLAMP));
                } else if (st.gradientKind == 2) {
                    // sweep gradient

                    x0 = r.left + (r.right - r.left) * st.centerX;
                    y0 = r.top + (r.bottom - r.top) * st.centerY;

                    int[] sweepColors = colors;
                    float[] sweepPositions = null;

                    if (st.levelScalesGradient) {
                        // repeat the last color and squeeze the stops into the level's share of the circle
                        int[] tempColors = st.cachedColors;
                        // With n colours both arrays hold n+1 entries, and the last colour is
                        // repeated at position 1 so the arc past the level keeps that colour. The
                        // arrays are cached in the state and reused while the colour count stays
                        // the same.
                        final int length = colors.length;
                        if (tempColors == null || tempColors.length != length + 1) {
                            tempColors = new int[length + 1];
                            st.cachedColors = tempColors;
                        }
                        System.arraycopy(colors, 0, tempColors, 0, length);
                        tempColors[length] = colors[length - 1];

                        sweepPositions = st.cachedPositions;
                        // Stops are spread evenly and then scaled by the level: 3 colours at level
                        // 5000 give positions 0, 0.25 and 0.5, followed by the final 1.0.
                        final float fraction = 1.0f / (length - 1);
                        if (sweepPositions == null || sweepPositions.length != length + 1) {
                            sweepPositions = new float[length + 1];
                            st.cachedPositions = sweepPositions;
                        }

                        final float level = getLevel() / 10000f;
                        for (int i = 0; i < length; i++) {
                            sweepPositions[i] = i * fraction * level;
                        }
                        sweepPositions[length] = 1.0f;

                        sweepColors = tempColors;
                    }

                    // When the gradient ignores the level, sweepPositions stays null and
                    // SweepGradient spaces the colours evenly around the full circle.
                    fillPaint.setShader(new SweepGradient(x0, y0, sweepColors, sweepPositions));
                }

            }
        }
        // An empty rectangle, with zero or negative width or height, makes draw skip the frame.
        return !drawBounds.isEmpty();
    }

    @Override
    public int getIntrinsicWidth() {
        return state.intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.intrinsicHeight;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        // Records the drawable's current changing configurations in the state before sharing it,
        // so drawables created from the state report them too.
        state.changingConfigs = super.getChangingConfigurations();
        return state;
    }

    @Override public Drawable mutate() {
        // Drawable.mutate returns this. The state is then copied once so later setters change only
        // this instance, and applyState rebuilds the stroke paint from the copy.
        if (!mutated && super.mutate() == this) {
            state = new QSGradientDrawable.GradientState(state);
            applyState(state);
            mutated = true;
        }
        return this;
    }

    private void applyState(QSGradientDrawable.GradientState s) {
        // The solid colour is applied only when hasSolidFill is set; otherwise the fill paint
        // keeps its current colour.
        if (s.hasSolidFill) {
            fillPaint.setColor(s.extraInt);
        }
        padding = s.padding;
        // A negative strokeWidth means no stroke. Any value of 0 or more replaces strokePaint with
        // a new paint, dashed when dashLength is non-zero, with dashGap as the space between
        // dashes.
        if (s.strokeWidth >= 0) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(s.strokeWidth);
            strokePaint.setColor(s.strokeColor);
            if (s.dashLength != 0) {
                DashPathEffect e = new DashPathEffect(new float[] { s.dashLength, s.dashGap }, 0);
                strokePaint.setPathEffect(e);
            }
        }
    }

    @Override public int getOpacity() {
        // Reported as translucent whatever the colours, so callers do not treat the bounds as
        // fully covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
            throws XmlPullParserException, IOException {

    }


    /**
     * Controls how the gradient is oriented relative to the drawable's bounds
     */
    public enum Orientation {
        /** draw the gradient from the top to the bottom */
        TOP_BOTTOM,
        /** draw the gradient from the top-right to the bottom-left */
        TR_BL,
        /** draw the gradient from the right to the left */
        RIGHT_LEFT,
        /** draw the gradient from the bottom-right to the top-left */
        BR_TL,
        /** draw the gradient from the bottom to the top */
        BOTTOM_TOP,
        /** draw the gradient from the bottom-left to the top-right */
        BL_TR,
        /** draw the gradient from the left to the right */
        LEFT_RIGHT,
        /** draw the gradient from the top-left to the bottom-right */
        TL_BR,
    }

    /**
     * Holds every setting of the drawable and is shared by all drawables made through newDrawable.
     * cachedColors and cachedPositions are scratch arrays for the sweep gradient.
     */
    static final class GradientState extends ConstantState {
        /**
         * Configuration flags recorded by getConstantState and returned by
         * getChangingConfigurations.
         */
        public int changingConfigs;

        public int shape = 0;          // 0 rectangle, 1 oval, 2 line, 3 ring
        public int gradientKind = 0;   // 0 linear, 1 radial, 2 sweep
        public QSGradientDrawable.Orientation orientation;
        public int[] colors;
        public float[] positions;
        public boolean hasSolidFill;   // If the gradient has a solid base fill color
        public int extraInt;           // solid fill color, used when hasSolidFill is set
        public int strokeWidth = -1;   // if >= 0, use stroking.
        public int strokeColor;
        public float dashLength;
        public float dashGap;
        public float cornerRadius;
        public float[] cornerRadii;
        public Rect padding;
        public int intrinsicWidth = -1;
        public int intrinsicHeight = -1;
        /**
         * In buildRingPath, a thickness or innerRadius of -1 switches to the width divided by
         * thicknessRatio or innerRadiusRatio.
         */
        public int thickness;       // for rings

        public int innerRadius;

        public float innerRadiusRatio;
        public float thicknessRatio;
        /**
         * Gradient centre as fractions of drawBounds, used by the radial and sweep gradients.
         */
        private float centerX = 0.5f;
        private float centerY = 0.5f;
        /**
         * Pixel radius of the radial gradient before the level factor is applied.
         */
        private float gradientRadius = 0.5f;

        public int[] cachedColors;
        public float[] cachedPositions;

        /**
         * When set, the level limits the ring's sweep or the gradient's extent.
         */
        private boolean levelScalesRing;
        private boolean levelScalesGradient;

        GradientState() {
            this.orientation = QSGradientDrawable.Orientation.TOP_BOTTOM;
        }

        GradientState(QSGradientDrawable.Orientation orientation, int[] colors) {
            this.orientation = orientation;
            this.colors = colors;
        }

        /**
         * Used by mutate. Scalar settings are copied by value, while the colour, position and
         * corner arrays and the padding are cloned so that edits on one drawable do not reach
         * another. The cached sweep arrays are left out.
         */
        public GradientState(QSGradientDrawable.GradientState state) {
            changingConfigs = state.changingConfigs;
            shape = state.shape;
            gradientKind = state.gradientKind;
            orientation = state.orientation;
            if (state.colors != null) {
                colors = state.colors.clone();
            }
            if (state.positions != null) {
                positions = state.positions.clone();
            }
            hasSolidFill = state.hasSolidFill;
            strokeWidth = state.strokeWidth;
            strokeColor = state.strokeColor;
            dashLength = state.dashLength;
            dashGap = state.dashGap;
            cornerRadius = state.cornerRadius;
            if (state.cornerRadii != null) {
                cornerRadii = state.cornerRadii.clone();
            }
            if (state.padding != null) {
                padding = new Rect(state.padding);
            }
            intrinsicWidth = state.intrinsicWidth;
            intrinsicHeight = state.intrinsicHeight;
            innerRadiusRatio = state.innerRadiusRatio;
            thicknessRatio = state.thicknessRatio;
            innerRadius = state.innerRadius;
            thickness = state.thickness;

            centerX = state.centerX;
            centerY = state.centerY;
            gradientRadius = state.gradientRadius;

            levelScalesGradient = state.levelScalesGradient;
            levelScalesRing = state.levelScalesRing;
        }

        @Override
        public Drawable newDrawable() {
            // Both overloads wrap this same state without copying it, so the new drawable shares
            // its settings until it is mutated.
            return new QSGradientDrawable(this);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new QSGradientDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs;
        }
    }
}
