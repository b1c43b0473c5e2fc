/*
 * Adapts a key's parsed styles to SkinControl for one visual state named by setState, such as
 * "up", "down" or "disable". Text cells drive getState and getType, the image data or an explicit
 * shape drives getLayout, and the three image names drive getIconName. Every size, visibility and
 * rectangle getter reads the ControlStyle set by setKeyStyle.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;

import java.util.ArrayList;
import java.util.List;

public final class KeyViewStyle implements SkinControl {
    private String state;
    private SkinIniReader.ImageStyle bgData;
    private SkinLayout shape;
    private List<SkinIniReader.TextStyle> cells;
    /**
     * -1 means unset; getType then counts the cells.
     */
    private int keyCount = -1;
    private Rect bounds;
    private String upImage, downImage, disableImage;
    /**
     * Starts as an empty ControlStyle so the delegating getters work before setKeyStyle runs.
     */
    private SkinIniReader.ControlStyle keyStyle = new SkinIniReader.ControlStyle();

    public KeyViewStyle(SkinIniReader.TextStyle cell) {
        cells = new ArrayList<SkinIniReader.TextStyle>();
        cells.add(cell);
    }

    public KeyViewStyle(List<SkinIniReader.TextStyle> cells, SkinIniReader.ImageStyle bgData) {
        this.cells = cells;
        // Null or empty cells are replaced by one default TextStyle, so cell 0 exists after this
        // constructor.
        if (this.cells == null || this.cells.isEmpty()) {
            this.cells = new ArrayList<SkinIniReader.TextStyle>();
            this.cells.add(new SkinIniReader.TextStyle());
        }
        this.bgData = bgData;
    }

    public KeyViewStyle() {
    }

    @Override
    public String getId() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public SkinLayout getLayout() {
        // An explicit shape wins over one derived from bgData; with neither, the result is null.
        return shape != null ? shape : bgData == null ? null : new KeyShapeStyle(bgData);
    }

    public void setShape(SkinLayout shape) {
        this.shape = shape;
    }

    public void setCells(List<SkinIniReader.TextStyle> cells) {
        this.cells = cells;
    }

    @Override
    public SkinControlState getState(int index) {
        // An index past the cells yields an info built from null. Otherwise "down" takes the
        // cell's pressedColor as the offset, and any other state, including null, takes its color;
        // the cell size becomes the type.
        QSIndicatorInfo state;
        if (index >= cells.size()) {
            state = new QSIndicatorInfo(null);
        } else {
            SkinIniReader.TextStyle style = cells.get(index);
            state = new QSIndicatorInfo(style);
            if ("up".equals(this.state)) {
                state.setOffset(style.color);
            } else if ("down".equals(this.state)) {
                state.setOffset(style.pressedColor);
            } else {
                state.setOffset(style.color);
            }
            state.setType(style.size);
        }
        return state;
    }

    @Override
    public int getType() {
        // The no-argument constructor leaves cells null, so without a positive keyCount this needs
        // setCells first.
        return keyCount > 0 ? keyCount : cells.size();
    }

    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    @Override
    public Rect getBounds() {
        // Returns a copy, so callers can change it without touching the stored bounds; null bounds
        // give an all-zero Rect.
        return bounds == null ? new Rect() : new Rect(bounds);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setImages(String upImage, String downImage, String disableImage) {
        this.upImage = upImage;
        this.downImage = downImage;
        this.disableImage = disableImage;
    }

    @Override
    public String getIconName() {
        // "disable" picks disableImage, "up" picks upImage, and anything else, "down" or null,
        // picks downImage; an empty pick falls back to upImage.
        String iconName;
        if ("disable".equals(state)) {
            iconName = disableImage;
        } else if ("up".equals(state)) {
            iconName = upImage;
        } else {
            iconName = downImage;
        }
        return TextUtils.isEmpty(iconName) ? upImage : iconName;
    }

    public void setKeyStyle(SkinIniReader.ControlStyle style) {
        this.keyStyle = style;
    }

    @Override
    public int getWidth() {
        return keyStyle.width;
    }

    @Override
    public int getHeight() {
        return keyStyle.height;
    }

    @Override
    public boolean isVisible() {
        return keyStyle.visible;
    }

    @Override
    public RectF getPressedBounds() {
        return keyStyle.pressedBounds;
    }

    @Override
    public int getX() {
        return keyStyle.x;
    }

    @Override
    public int getY() {
        return keyStyle.y;
    }

    @Override
    public boolean isEnabled() {
        return keyStyle.enabled;
    }

    @Override
    public RectF getMarginBounds() {
        return keyStyle.marginBounds;
    }

    @Override
    public RectF getTextBounds() {
        return keyStyle.iconRect;
    }

    @Override
    public boolean isPressed() {
        return keyStyle.pressed;
    }
}
