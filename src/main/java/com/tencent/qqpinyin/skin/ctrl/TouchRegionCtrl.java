package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.StyleResolver;

/**
 * Static text region (order 768). Its layers, back to front: the shape (level), the image of the
 * shape's border (image id) and the alternate shape from the landscape key (layer id). x is the
 * text colour and y the registered text style of the first style; ids are -1 where the layout has
 * no such part.
 */
public class TouchRegionCtrl extends BaseCtrl {
    private int x;
    private int y = -1;
    private int imageId = -1;
    private int layerId = -1;

    public TouchRegionCtrl(SkinComponents host) {
        super(host);
        this.align = 768;
    }

    @Override
    public void loadLayout(StateLayout layout) {
        super.loadLayout(layout);
        StyleResolver resolver = new StyleResolver(this.host);
        KeyInfo key = layout.getPortraitKey();
        if (key != null) {
            this.imageId = resolver.registerDrawable(key.getBorder());
        }
        this.layerId = resolver.registerShape(layout.getLandscapeKey());
        TextStyleInfo style = layout.getStyle(0);
        if (style != null) {
            this.x = style.getColor();
            this.y = resolver.registerTexture(style);
        }
    }

    public int getIndex() {
        return this.x;
    }

    public int getLayer() {
        return this.y;
    }

    public int getImageId() {
        return this.imageId;
    }

    public int getLayerId() {
        return this.layerId;
    }
}
