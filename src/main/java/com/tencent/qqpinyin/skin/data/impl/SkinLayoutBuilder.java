/*
 * Collects, through chained setters and adders, the image styles, color labels and background
 * specs for a button's up, down and disabled states, and for a parallel alternate set of the same
 * three states. build then turns each set into a SkinLayout. It stores the three main layouts with
 * putState and the three alternate ones with putAltState on a single ButtonStateSpec. Every
 * background helper builds a StyleSpec named roundRect with draw type normal that wraps one
 * ImageSpec. The corner radius chosen at construction feeds every spec built with a destination
 * Rect. Nothing is produced until build runs, and build reads whatever the lists and fields hold
 * at that moment.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;

import java.util.ArrayList;
import java.util.List;

public class SkinLayoutBuilder {

    /**
     * Background specs per state; null means no background was set, which createState treats as an
     * empty part.
     */
    private StyleSpec upBackground;
    private StyleSpec downBackground;
    private StyleSpec disabledBackground;
    /**
     * Only the up state has an overlay; build passes null as the overlay for every other state.
     */
    private StyleSpec upOverlay;
    /**
     * Image style lists filled by the add...Item methods, one list per state. Each add appends, so
     * repeated calls stack several items in call order.
     */
    private List<TextStyleInfo> upImages = new ArrayList<>();
    private List<TextStyleInfo> downImages = new ArrayList<>();
    private List<TextStyleInfo> disabledImages = new ArrayList<>();
    /**
     * Color label lists filled by the add...Color methods, again one per state and in call order.
     */
    private List<Label> upColors = new ArrayList<>();
    private List<Label> downColors = new ArrayList<>();
    private List<Label> disabledColors = new ArrayList<>();
    private List<TextStyleInfo> altUpImages = new ArrayList<>();
    private List<TextStyleInfo> altDownImages = new ArrayList<>();
    private List<TextStyleInfo> altDisabledImages = new ArrayList<>();
    private List<Label> altUpColors = new ArrayList<>();
    private List<Label> altDownColors = new ArrayList<>();
    private List<Label> altDisabledColors = new ArrayList<>();
    private StyleSpec altUpBackground;
    private StyleSpec altDownBackground;
    private StyleSpec altDisabledBackground;
    /**
     * Passed as the last argument of the six-argument createStyleSpec whenever a destination Rect
     * is given; it stays 7 unless the int constructor replaces it.
     */
    private int cornerRadius = 7;

    public SkinLayoutBuilder() {
    }

    public SkinLayoutBuilder(int radius) {
        cornerRadius = radius;
    }

    /**
     * States are created and stored in a fixed order (up, down, disable), first for the main set
     * and then for the alternate set. A state with no content becomes null and is still passed to
     * putState or putAltState.
     */
    public ButtonStateSpec build() {
        SkinLayout upState = createState("up", upImages, upColors, upBackground, upOverlay);
        SkinLayout downState = createState("down", downImages, downColors, downBackground, null);
        SkinLayout disabledState = createState("disable", disabledImages, disabledColors, disabledBackground, null);
        SkinLayout altUpState = createState("up", altUpImages, altUpColors, altUpBackground, null);
        SkinLayout altDownState = createState("down", altDownImages, altDownColors, altDownBackground, null);
        SkinLayout altDisabledState = createState("disable", altDisabledImages, altDisabledColors, altDisabledBackground, null);
        ButtonStateSpec spec = new ButtonStateSpec();
        spec.putState(upState);
        spec.putState(downState);
        spec.putState(disabledState);
        spec.putAltState(altUpState);
        spec.putAltState(altDownState);
        spec.putAltState(altDisabledState);
        return spec;
    }

    /**
     * Returns null only when images, labels, background and overlay are all empty or null; a
     * single label is enough to create the layout. The background goes to setPortraitKey and the
     * overlay to setLandscapeKey.
     */
    private SkinLayout createState(String name, List<TextStyleInfo> images, List<Label> labels,
                                   StyleSpec background, StyleSpec overlay) {
        if (images.isEmpty() && background == null && labels.isEmpty() && overlay == null) {
            return null;
        }

        SkinLayout layout = new SkinLayout(name);
        layout.setPortraitKey(background);
        layout.setLandscapeKey(overlay);
        layout.setStyles(images);
        layout.setLabels(labels);
        return layout;
    }

    /**
     * Each add...Item call builds a fresh TextStyle via createItem and appends it, returning this
     * so calls can be chained before build.
     */
    public SkinLayoutBuilder addUpItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = createItem(textName, fontSize, drawWidth, drawHeight);
        upImages.add(ts);
        return this;
    }

    public SkinLayoutBuilder addDownItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = createItem(textName, fontSize, drawWidth, drawHeight);
        downImages.add(ts);
        return this;
    }

    public SkinLayoutBuilder addDisabledItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = createItem(textName, fontSize, drawWidth, drawHeight);
        disabledImages.add(ts);
        return this;
    }

    public SkinLayoutBuilder addAltUpItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = createItem(textName, fontSize, drawWidth, drawHeight);
        altUpImages.add(ts);
        return this;
    }

    public SkinLayoutBuilder addAltDownItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = createItem(textName, fontSize, drawWidth, drawHeight);
        altDownImages.add(ts);
        return this;
    }

    /**
     * Arguments map onto TextStyle as follows: drawHeight becomes the color, textName the font
     * name, fontSize the text size and drawWidth the text weight. The two sizes are stored as
     * decimal strings, and italic is always "false". For example, fontSize 14 and drawWidth 400
     * give text size "14" and weight "400".
     */
    private TextStyle createItem(String textName, int fontSize, int drawWidth, int drawHeight) {
        TextStyle ts = new TextStyle();
        ts.setColor(drawHeight);
        ts.setFontName(textName);
        ts.setItalic("false");
        ts.setTextSize(fontSize + "");
        ts.setTextWeight(drawWidth + "");
        return ts;
    }

    /**
     * Shorthand that passes -1 as alpha, so the ImageSpec from every one-string background setter
     * gets a layer of -1.
     */
    private StyleSpec createStyleSpec(String name, String imageName, String drawType) {
        return createStyleSpec(name, imageName, drawType, -1);
    }

    /**
     * Builds a spec with an all-zero source rect and no destination bounds; the alpha argument is
     * stored through setLayer.
     */
    private StyleSpec createStyleSpec(String name, String imageName, String drawType, int alpha) {
        StyleSpec ss = new StyleSpec();
        ss.setName(name);
        ImageSpec is = new ImageSpec();
        is.setDrawType(drawType);
        is.setName(imageName);
        is.setSourceRect("0", "0", "0", "0");
        is.setLayer(alpha);
        ss.setImageData(is);
        return ss;
    }

    /**
     * Adds the builder's cornerRadius as the sixth argument, so every Rect-taking setter uses the
     * radius fixed at construction.
     */
    private StyleSpec createStyleSpec(String name, String imageName, String drawType, int alpha, Rect destRect) {
        return createStyleSpec(name, imageName, drawType, alpha, destRect, cornerRadius);
    }

    /**
     * Like the four-argument form, but it also sets the ImageSpec bounds to destRect. Here alpha
     * goes to setLayer and the sixth argument to setAlpha, so with the default radius an alpha of
     * 255 is stored as layer 255 and alpha 7.
     */
    private StyleSpec createStyleSpec(String name, String imageName, String drawType, int alpha, Rect destRect, int layer) {
        StyleSpec ss = new StyleSpec();
        ss.setName(name);
        ImageSpec is = new ImageSpec();
        is.setDrawType(drawType);
        is.setName(imageName);
        is.setSourceRect("0", "0", "0", "0");
        is.setLayer(alpha);
        is.setBounds(destRect);
        is.setAlpha(layer);
        ss.setImageData(is);
        return ss;
    }

    /**
     * Sets the up-state overlay with alpha 255 and the given destination Rect; it is stored next
     * to the background, not in place of it.
     */
    public SkinLayoutBuilder setUpOverlay(String imageName, Rect destRect) {
        upOverlay = createStyleSpec("roundRect", imageName, "normal", 255, destRect);
        return this;
    }

    /**
     * The setUpBackground overloads all replace the same field, so the last call wins. A plain
     * name gives alpha -1, a Rect gives alpha 255 plus bounds, an int gives that alpha, and a
     * StyleSpec is stored as given.
     */
    public SkinLayoutBuilder setUpBackground(String imageName) {
        upBackground = createStyleSpec("roundRect", imageName, "normal");
        return this;
    }

    public SkinLayoutBuilder setUpBackground(String styleName, Rect destRect) {
        upBackground = createStyleSpec("roundRect", styleName, "normal", 255, destRect);
        return this;
    }

    public SkinLayoutBuilder setUpBackground(String styleName, int alpha) {
        upBackground = createStyleSpec("roundRect", styleName, "normal", alpha);
        return this;
    }

    public SkinLayoutBuilder setUpBackground(StyleSpec background) {
        this.upBackground = background;
        return this;
    }

    /**
     * The down and alternate background setters follow the same pattern as setUpBackground, each
     * overload overwriting the single field of its state.
     */
    public SkinLayoutBuilder setDownBackground(String imageName) {
        downBackground = createStyleSpec("roundRect", imageName, "normal");
        return this;
    }

    public SkinLayoutBuilder setDownBackground(String styleName, Rect destRect) {
        downBackground = createStyleSpec("roundRect", styleName, "normal", 255, destRect);
        return this;
    }

    public SkinLayoutBuilder setDownBackground(String styleName, int alpha) {
        downBackground = createStyleSpec("roundRect", styleName, "normal", alpha);
        return this;
    }

    public SkinLayoutBuilder setDownBackground(StyleSpec background) {
        this.downBackground = background;
        return this;
    }

    public SkinLayoutBuilder setAltDownBackground(String imageName) {
        altDownBackground = createStyleSpec("roundRect", imageName, "normal");
        return this;
    }

    /**
     * The main disabled background takes a name with either an alpha or a Rect, while the
     * alternate disabled one only accepts a name with an alpha.
     */
    public SkinLayoutBuilder setDisabledBackground(String styleName, int alpha) {
        disabledBackground = createStyleSpec("roundRect", styleName, "normal", alpha);
        return this;
    }

    public SkinLayoutBuilder setAltUpBackground(StyleSpec background) {
        this.altUpBackground = background;
        return this;
    }

    public SkinLayoutBuilder setDisabledBackground(String styleName, Rect destRect) {
        disabledBackground = createStyleSpec("roundRect", styleName, "normal", 255, destRect);
        return this;
    }

    public SkinLayoutBuilder setAltUpBackground(String styleName, int alpha) {
        altUpBackground = createStyleSpec("roundRect", styleName, "normal", alpha);
        return this;
    }

    public SkinLayoutBuilder setAltDownBackground(StyleSpec background) {
        altDownBackground = background;
        return this;
    }

    public SkinLayoutBuilder setAltUpBackground(String styleName, Rect destRect) {
        altUpBackground = createStyleSpec("roundRect", styleName, "normal", 255, destRect);
        return this;
    }

    public SkinLayoutBuilder setAltDownBackground(String styleName, int alpha) {
        altDownBackground = createStyleSpec("roundRect", styleName, "normal", alpha);
        return this;
    }

    public SkinLayoutBuilder setAltDownBackground(String styleName, Rect destRect) {
        altDownBackground = createStyleSpec("roundRect", styleName, "normal", 255, destRect);
        return this;
    }

    public SkinLayoutBuilder setAltDisabledBackground(String s, int alpha) {
        altDisabledBackground = createStyleSpec("roundRect", s, "normal", alpha);
        return this;
    }

    /**
     * Builds a color label in which rect[0] becomes the width and rect[1] the height. rect
     * therefore needs at least two elements, or an ArrayIndexOutOfBoundsException is thrown.
     * fontSize is stored as depth, color as source and textName as name.
     */
    private TextStyleSpec createColorItem(int[] rect, String color, int fontSize, String textName) {
        TextStyleSpec ts = new TextStyleSpec();
        ts.setDepth(fontSize);
        ts.setName(textName);
        ts.setSource(color);
        ts.setHeight(rect[1]);
        ts.setWidth(rect[0]);
        return ts;
    }

    /**
     * The add...Color methods pass their textColor argument on as the label's name and append the
     * result to that state's color list.
     */
    public SkinLayoutBuilder addUpColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        upColors.add(ts);
        return this;
    }

    public SkinLayoutBuilder addDownColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        downColors.add(ts);
        return this;
    }

    public SkinLayoutBuilder addDisabledColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        disabledColors.add(ts);
        return this;
    }

    public SkinLayoutBuilder addAltUpColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        altUpColors.add(ts);
        return this;
    }

    public SkinLayoutBuilder addAltDownColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        altDownColors.add(ts);
        return this;
    }

    public SkinLayoutBuilder addAltDisabledColor(int[] rect, String color, int fontSize, String textColor) {
        TextStyleSpec ts = createColorItem(rect, color, fontSize, textColor);
        altDisabledColors.add(ts);
        return this;
    }

}
