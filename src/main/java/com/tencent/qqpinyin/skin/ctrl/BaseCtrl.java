/*
 * Layout item that resolves its style level by registering the portrait key's shape and resolves a
 * font id from a label string. Bounds, label and padding stay null until loadLayout or their
 * setters run, so callers should load before reading them.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * Layout item filled from StateLayout data by load().
 */
public class BaseCtrl implements LayoutItem {
    protected boolean visible = true;
    protected boolean enabled = true;

    protected int paddingLeft;
    protected int paddingTop;
    protected int styleId;
    protected int colorId;
    protected int align;
    private String label;
    private RectF padding;
    protected int marginLeft;
    protected int marginTop;
    protected SkinComponents host;
    protected int fontId;
    protected RectF pressBounds;
    protected RectF clipBounds;
    private Rect bounds;
    protected boolean scrollable;

    public BaseCtrl(SkinComponents host) {
        this.host = host;
        align = 0;
    }

    public void loadLayout(StateLayout data) {

        // The id returned by registering the shape becomes the value that getLevel reports.
        this.styleId = new StyleResolver(host).registerShape(data.getPortraitKey());
        // Fixed to all bits set (-1 as an int) and not read from the layout data.
        this.colorId = 0xffffffff;
        this.label = data.getFirstLabelText();

        this.padding = data.getFirstLabelBounds();
        this.marginLeft = data.getMarginLeft();
        this.marginTop = data.getMarginTop();
        this.clipBounds = data.getClipBounds();
        this.visible = data.isVisible();
        this.paddingLeft = data.getPaddingLeft();
        this.paddingTop = data.getPaddingTop();
        this.pressBounds = data.getPressBounds();
        this.enabled = data.isEnabled();
        this.scrollable = data.isScrollable();
        this.bounds = data.getBounds();
    }

    @Override
    public int getLevel() {
        return styleId;
    }

    int getColorId() {
        return colorId;
    }

    @Override
    public int getOrder() {
        return align;
    }

    @Override
    public Rect getBounds() {
        return this.bounds;
    }

    public String getLabel() {
        return label;
    }

    public RectF getPadding() {
        return padding;
    }

    public void setPadding(RectF padding) {
        this.padding = padding;
    }

    public void setLabelText(String label) {
        this.label = label;
    }

    @Override
    public void setLabel(String label) {
        // Leaves label unchanged and only resolves fontId from the key-value store. Null or empty
        // input skips the lookup and keeps the previous fontId. setLabelText is the method that
        // replaces label.
        if (!TextUtils.isEmpty(label)) {
            fontId = host.getComponentRegistry().getKeyValueStore().getInt(label);
        }
    }

}
