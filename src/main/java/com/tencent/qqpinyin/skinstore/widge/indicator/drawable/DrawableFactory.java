/*
 * Builds Android drawables and colour state lists in code, so that views can get shapes, gradients
 * and state-dependent looks without XML resources. ShapeDrawable helpers paint a RoundRectShape or
 * OvalShape with a solid colour or a LinearGradient, and GradientDrawable helpers set fill, corner
 * radii and an optional stroke. Selector and ColorStateList helpers take drawables or colours,
 * often from the shape helpers, and map them to view states. Android uses the first entry whose
 * state set matches, so the order of addState calls and of the arrays decides the result. The
 * empty state set matches everything and is therefore always placed last.
 */
package com.tencent.qqpinyin.skinstore.widge.indicator.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Stateless holder of static factory methods; every call builds new objects, so results are not
 * shared between callers.
 */
public class DrawableFactory {
    
    /**
     * Draws only the outline of an oval, resized to a square of the given diameter, with a stroke
     * centred on that outline so half of strokeWidth falls outside the diameter.
     */
    public static ShapeDrawable createCircleStroke(int color, int diameter, int strokeWidth) {
        OvalShape shape = new OvalShape();
        shape.resize(diameter, diameter);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStrokeWidth(strokeWidth);
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        return drawable;
    }
    
    /**
     * outerRadii takes RoundRectShape's format: eight values, an x and y radius for each corner,
     * going clockwise from the top left; no inner rectangle is cut out.
     */
    public static ShapeDrawable createRoundRectShape(int color, float[] outerRadii) { 
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    
    /**
     * Fills a rectangle with the same radius on all four corners, for example radius 6 gives eight
     * entries of 6.
     */
    public static ShapeDrawable createRoundRect(int color, float radius) {
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Same fill as createRoundRect, but also reports the given padding on every side, which a view
     * using this as its background takes as its content padding.
     */
    public static ShapeDrawable createRoundRectWithPadding(int color, float radius, int padding) {
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.setPadding(new Rect(padding, padding, padding, padding));
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    
    /**
     * Expands one radius into the eight-value array and hands off to createGradientRoundRectRadii.
     */
    public static ShapeDrawable createGradientRoundRect(int fromColor, int toColor, float width, float height, float radius) {
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        return createGradientRoundRectRadii(fromColor, toColor, width, height, radii);
    }
    
    /**
     * The gradient is fixed in pixels from (0,0) to (width,height), the diagonal from top left to
     * bottom right, instead of following the drawable's bounds, so width and height should match
     * the size the drawable is drawn at.
     */
    public static ShapeDrawable createGradientRoundRectRadii(int fromColor, int toColor, float width, float height, float[] radii) {
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        // CLAMP repeats the end colours beyond the gradient line, so a drawable larger than width
        // by height shows flat toColor past that corner.
        LinearGradient shader = new LinearGradient(0,
                0,
                width,
                height,
                fromColor,
                toColor,
                Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    
    /**
     * Builds the same diagonal gradient round rectangle as createGradientRoundRectRadii.
     */
    public static ShapeDrawable createGradientShape(int fromColor, int toColor, float width, float height, float[] radii) {
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        LinearGradient shader = new LinearGradient(0, 0, width, height,
                fromColor, toColor, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * The gradient line runs from (0,0) to (0,height), so colour changes only from top to bottom
     * and width does not affect it.
     */
    public static ShapeDrawable createVerticalGradientShape(int fromColor, int toColor, float width, float height, float[] radii) {
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        LinearGradient shader = new LinearGradient(0, 0, 0, height,
                fromColor, toColor, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(shader);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    
    /**
     * Width and height set the oval's own size, so unequal values give an ellipse, not a circle.
     */
    public static ShapeDrawable createCircleFill(int color, int width, int height) {
        OvalShape shape = new OvalShape();
        shape.resize(width, height);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }
    
    /**
     * GradientDrawable takes one radius for all corners and draws a stroke of strokeWidth pixels
     * in strokeColor around the fill.
     */
    public static GradientDrawable createRoundedRectWithStroke(int fillColor, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
    
    /**
     * colors are spread evenly from top to bottom; GradientDrawable needs at least two colours for
     * the gradient.
     */
    public static GradientDrawable createVerticalGradientWithStroke(int[] colors, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
    
    /**
     * Same as createVerticalGradientWithStroke, but the colours run from left to right.
     */
    public static GradientDrawable createHorizontalGradientWithStroke(int[] colors, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
    
    /**
     * Left-to-right gradient with one corner radius and no stroke.
     */
    public static GradientDrawable createHorizontalGradient(int[] colors, float radius) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(radius);
        return gd;
    }
    
    public static GradientDrawable createRoundedRect(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(radius);
        return gd;
    }
    
    /**
     * radii follows GradientDrawable's eight-value format, an x and y radius per corner from the
     * top left clockwise, which lets corners differ.
     */
    public static GradientDrawable createRoundedRectRadii(int color, float[] radii) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadii(radii);
        return gd;
    }
    
    public static GradientDrawable createHorizontalGradientRadii(int[] colors, float[] radiusList) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadii(radiusList);
        return gd;
    }
    
    public static GradientDrawable createRoundedRectRadiiWithStroke(int fillColor, float[] radiiList, int strokeColor, int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadii(radiiList);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }
    
    /**
     * TL_BR runs the colours from the top left corner to the bottom right.
     */
    public static GradientDrawable createDiagonalGradient(int[] colors, float radius) {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(radius);
        return gd;
    }
    
    /**
     * Pressed wins over everything; any other state falls through to normalDrawable.
     */
    public static StateListDrawable createPressedSelector(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);
        // An empty state set matches any state, so it must be added last or it would hide the
        // pressed entry.
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * Pressed needs only state_pressed, so a view that is pressed while disabled still shows
     * pressedDrawable; an enabled view that is not pressed gets normalDrawable, and only the
     * remaining case, not enabled, reaches disableDrawable.
     */
    public static StateListDrawable createPressedEnabledSelector(Drawable normalDrawable, Drawable pressedDrawable, Drawable disableDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_enabled
        }, normalDrawable);
        bg.addState(new int[0], disableDrawable);

        return bg;
    }
    
    /**
     * Two-entry list: selectedDrawable while selected, normalDrawable otherwise.
     */
    public static StateListDrawable createSelectedSelector(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, selectedDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * If a view is both pressed and selected, pressedDrawable wins because its entry comes first.
     */
    public static StateListDrawable createPressedSelectedSelector(Drawable normalDrawable, Drawable pressedDrawable, Drawable selectedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, selectedDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * Entries are checked in array order, and colors lines up with states index by index.
     */
    public static ColorStateList createTextColorList(int normal, int pressed, int selectedAndFocused, int selected) {
        // selectedAndFocused appears twice because it serves both the enabled-and-focused entry
        // and the focused-only entry.
        int[] colors = {pressed, selectedAndFocused, selectedAndFocused, selected, normal};
        // Example: an enabled view that is focused and selected matches the second entry first, so
        // it gets selectedAndFocused and never reaches selected.
        int[][] states = {{android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_enabled, android.R.attr.state_focused}, {android.R.attr.state_focused},
                {android.R.attr.state_selected}, {}};
        return new ColorStateList(states, colors);
    }
    
    /**
     * Pressed takes priority over checked, and normal is used when neither holds.
     */
    public static ColorStateList createCheckedColorList(int normal, int pressed, int checked) {
        int[] colors = {pressed, checked, normal};
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_checked}, {}};
        return new ColorStateList(states, colors);
    }
    
    public static ColorStateList createSelectedColorList(int normal, int selected) {
        int[] colors = {selected, normal};
        int[][] states = {{android.R.attr.state_selected}, {}};
        return new ColorStateList(states, colors);
    }
    
    /**
     * A negative attribute matches only when that state is absent, so the second entry applies to
     * any view that is not enabled.
     */
    public static ColorStateList createEnabledPressedColorList(int normal, int pressed, int disabled) {
        int[] colors = {pressed, disabled, normal};
        // A pressed view that is disabled does not match the first entry, which needs enabled too,
        // so it gets disabled.
        int[][] states = {{android.R.attr.state_enabled, android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}};
        return new ColorStateList(states, colors);
    }
    
    /**
     * Pressed and selected both map to the same colour; everything else is normal.
     */
    public static ColorStateList createPressedSelectedColorList(int normal, int pressedAndSelected) {
        int[] colors = {pressedAndSelected, pressedAndSelected, normal};
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        return new ColorStateList(states, colors);
    }
    
    /**
     * An id of -1 means no resource, and that entry receives a null drawable instead of a loaded
     * one.
     */
    public static StateListDrawable createDrawableSelector(Context context, int normalDrawableId, int pressedDrawableId, int selectedDrawableId, int windowFocusedDrawableId) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = normalDrawableId == -1 ? null : ContextCompat.getDrawable(context, normalDrawableId);
        Drawable pressed = pressedDrawableId == -1 ? null : ContextCompat.getDrawable(context, pressedDrawableId);
        Drawable selected = selectedDrawableId == -1 ? null : ContextCompat.getDrawable(context, selectedDrawableId);
        Drawable windowFocused = windowFocusedDrawableId == -1 ? null : ContextCompat.getDrawable(context, windowFocusedDrawableId);
        bg.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, pressed);
        bg.addState(new int[] {
                android.R.attr.state_enabled, android.R.attr.state_focused
        }, selected);
        // Every enabled view matches this entry, so the focused-only and window-focused entries
        // below are reached only by views that are not enabled.
        bg.addState(new int[] {
                android.R.attr.state_enabled
        }, normal);
        bg.addState(new int[] {
                android.R.attr.state_focused
        }, selected);
        bg.addState(new int[] {
                android.R.attr.state_window_focused
        }, windowFocused);
        // Catch-all for a view that is neither enabled, focused nor window-focused.
        bg.addState(new int[] {}, normal);

        return bg;
    }
    
    /**
     * Passes -1 for the selected and window-focused ids, so only the pressed and normal drawables
     * are loaded.
     */
    public static StateListDrawable createDrawableSelectorSimple(Context context, int normalDrawableId,
            int pressedDrawableId) {
        return createDrawableSelector(context, normalDrawableId, pressedDrawableId, -1, -1);
    }
    
    /**
     * Pressed and enabled maps to a null drawable, and that entry comes before the checked
     * entries, so a pressed enabled view never reaches checkedDrawable.
     */
    public static StateListDrawable createCheckedSelector(Drawable normalDrawable, Drawable checkedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_enabled
        }, null);
        // Must come before the plain enabled entry; otherwise every enabled view would show
        // normalDrawable, checked or not.
        bg.addState(new int[] {
                android.R.attr.state_enabled, android.R.attr.state_checked
        }, checkedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_enabled
        }, normalDrawable);
        // Reached only by views that are not enabled, as every enabled view matched an entry
        // above.
        bg.addState(new int[] {
                android.R.attr.state_checked
        }, checkedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_window_focused,
        }, null);
        bg.addState(new int[] {}, normalDrawable);

        return bg;
    }
    
    /**
     * Any of pressed, selected or checked shows pressedDrawable; only the default entry shows
     * normalDrawable.
     */
    public static StateListDrawable createPressedSelectedCheckedSelector(Drawable normalDrawable,
    Drawable pressedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, pressedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_checked
        }, pressedDrawable);
        bg.addState(new int[] {}, normalDrawable);

        return bg;
    }
    
    /**
     * Pressed, selected and checked come before the disabled entry, so a disabled view that is
     * checked still shows checkedDrawable.
     */
    public static StateListDrawable createCheckedTriStateSelector(Drawable normalDrawable, Drawable checkedDrawable,
            Drawable disabledDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_pressed
        }, checkedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, checkedDrawable);
        bg.addState(new int[] {
                android.R.attr.state_checked
        }, checkedDrawable);
        bg.addState(new int[] {
                -android.R.attr.state_enabled
        }, disabledDrawable);
        bg.addState(new int[] {}, normalDrawable);

        return bg;
    }

    /**
     * normalRes and pressedRes are used directly as colour ints by createRoundedRect, not looked
     * up as resources; both rectangles share the same corner radius.
     */
    public static StateListDrawable createColorSelector(int normalRes, int pressedRes, float radius) {
        GradientDrawable normalDrawable = createRoundedRect(normalRes, radius);
        GradientDrawable pressedDrawable = createRoundedRect(pressedRes, radius);
        return createPressedSelectedCheckedSelector(normalDrawable, pressedDrawable);
    }
    
    /**
     * Builds the same two-entry selected list as createSelectedSelector.
     */
    public static StateListDrawable createSelectedOnlySelector(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, selectedDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * The disabled entry comes first so that a view that is not enabled is matched before any
     * fallback.
     */
    public static StateListDrawable createEnabledSelector(Drawable enabledDrawable, Drawable disabledDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                -android.R.attr.state_enabled
        }, disabledDrawable);
        bg.addState(new int[] {
                android.R.attr.state_enabled
        }, enabledDrawable);
        bg.addState(new int[0], enabledDrawable);

        return bg;
    }
    
    /**
     * Builds the same two-entry selected list as createSelectedSelector.
     */
    public static StateListDrawable createSelectedStateSelector(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected
        }, selectedDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * checkedDrawable while checked, normalDrawable otherwise.
     */
    public static StateListDrawable createCheckedStateSelector(Drawable normalDrawable, Drawable checkedDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_checked
        }, checkedDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * Selected counts only while enabled; a disabled view shows disableDrawable even when
     * selected.
     */
    public static StateListDrawable createSelectedEnabledSelector(Drawable normalDrawable, Drawable selectedDrawable,
            Drawable disableDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {
                android.R.attr.state_selected, android.R.attr.state_enabled
        }, selectedDrawable);
        bg.addState(new int[] { 
                -android.R.attr.state_enabled
        }, disableDrawable);
        bg.addState(new int[] {
                android.R.attr.state_enabled
        }, normalDrawable);
        bg.addState(new int[0], normalDrawable);

        return bg;
    }
    
    /**
     * The caller must use the returned drawable, not d, since the tint list is set on the wrapper.
     */
    public static Drawable tintDrawable(Drawable d, int color, int pressedColor) {
        // mutate gives the wrapper its own state so that setting the tint does not change other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(d).mutate();
        DrawableCompat.setTintList(wrapped, createPressedColorList(color, pressedColor));
        return wrapped;
    }
    
    /**
     * Pressed first, then the empty set as the catch-all for every other state.
     */
    public static ColorStateList createPressedColorList(int normal, int pressed) {
        int[][] states = {{android.R.attr.state_pressed}, {}};
        int[] colors = {pressed, normal};
        return new ColorStateList(states, colors);
    }
}
