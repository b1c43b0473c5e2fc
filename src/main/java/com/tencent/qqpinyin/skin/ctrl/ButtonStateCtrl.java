/*
 * Holds a button state's look on top of BaseCtrl's. loadLayout registers the layout's first text
 * style through StyleResolver, keeping the returned id and that style's text size and colour, and
 * takes the first label's text and font name. copy duplicates both BaseCtrl's fields and these, so
 * a state can be restyled through the setters without changing its source.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.StyleResolver;

/**
 * One state of a single button (order 528): its shape (level), the registered text style (image
 * id), the text size (frame index) and text colour (frame count) of that style, and the label and
 * image names of its first label.
 */
public class ButtonStateCtrl extends BaseCtrl {
    /**
     * Stays -1 until loadLayout finds a style to register.
     */
    private int imageId = -1;
    /**
     * Holds the style's text size; frameCount holds its colour, which getTextColor returns.
     */
    private int frameIndex;
    private int frameCount;
    private String text;
    private String image;

    public ButtonStateCtrl(SkinComponents host) {
        super(host);
        // Fixed at 528 for every button state, copies included, since copy builds through this
        // constructor.
        this.align = 528;
    }

    /**
     * A copy that can be restyled without touching the source; null gives null.
     */
    public static ButtonStateCtrl copy(ButtonStateCtrl source) {
        if (source == null) {
            return null;
        }
        // The copy shares the source's host, so a later loadLayout on it resolves styles through
        // the same components.
        ButtonStateCtrl target = new ButtonStateCtrl(source.host);
        target.visible = source.visible;
        target.enabled = source.enabled;
        target.paddingLeft = source.paddingLeft;
        target.paddingTop = source.paddingTop;
        target.styleId = source.styleId;
        target.colorId = source.colorId;
        target.marginLeft = source.marginLeft;
        target.marginTop = source.marginTop;
        target.fontId = source.fontId;
        target.pressBounds = source.pressBounds;
        target.clipBounds = source.clipBounds;
        target.scrollable = source.scrollable;
        target.setPadding(source.getPadding());
        target.setLabelText(source.getLabel());
        target.imageId = source.imageId;
        target.frameIndex = source.frameIndex;
        target.frameCount = source.frameCount;
        target.text = source.text;
        target.image = source.image;
        return target;
    }

    @Override
    public void loadLayout(StateLayout layout) {
        // BaseCtrl's fields load first. When the layout has no style or label at index 0, the
        // matching fields here keep their earlier values: -1, 0, 0 and null on a fresh instance.
        super.loadLayout(layout);
        TextStyleInfo style = layout.getStyle(0);
        if (style != null) {
            this.imageId = new StyleResolver(this.host).registerTexture(style);
            this.frameIndex = style.getTextSize();
            this.frameCount = style.getColor();
        }
        Label label = layout.getLabel(0);
        if (label != null) {
            this.text = label.getText();
            // image receives the label's font name.
            this.image = label.getFontName();
        }
    }

    public int getImageId() {
        return this.imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getTextColor() {
        // Returns the colour loadLayout read from the style, unless setFrameCount has overwritten
        // it since.
        return this.frameCount;
    }

    public void setName(String text) {
        this.text = text;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
