package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.StyleResolver;

/**
 * Item with one text style per frame (order 560): every style of the layout is registered in
 * order, so frame i is drawn with the i-th registered style.
 */
public class FrameSequenceCtrl extends BaseCtrl {
    private int[] frameStyles = new int[0];
    private int[] frameSizes = new int[0];

    public FrameSequenceCtrl(SkinComponents host) {
        super(host);
        this.align = 560;
    }

    @Override
    public void loadLayout(StateLayout layout) {
        super.loadLayout(layout);
        StyleResolver resolver = new StyleResolver(this.host);
        int count = layout.getStyleCount();
        this.frameStyles = new int[count];
        this.frameSizes = new int[count];
        for (int i = 0; i < count; i++) {
            this.frameStyles[i] = resolver.registerTexture(layout.getStyle(i));
            this.frameSizes[i] = layout.getStyle(i).getTextSize();
        }
    }

    /**
     * The text size of each state's style, in style order.
     */
    public int[] getCodes() {
        return this.frameSizes;
    }

    /**
     * The registered text style of each state, in style order.
     */
    public int[] getValues() {
        return this.frameStyles;
    }
}
