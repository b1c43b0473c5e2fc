/*
 * Holds the style for a DualButtonCtrl. loadLayout reads text styles 0 and 1 into sizes and
 * registered texture ids, and up to two labels into parallel icon arrays. DualButtonCtrl uses
 * firstId and size1 for the primary text, secondId and size2 for the secondary text and the
 * status-icon tint, and the arrays for its two icon slots.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.loader.StyleResolver;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class DualButtonItem extends BaseCtrl {
    private int firstId;
    private boolean hasFirst;
    private int secondId;
    private boolean hasSecond;
    private int size1;
    private int size2;
    /**
     * Parallel two-slot arrays. A slot with no label keeps a null name, rect and path, and id 0.
     */
    private String[] names = new String[2];
    private FloatRect[] rects = new FloatRect[2];
    private int[] ids = new int[2];
    private String[] paths = new String[2];

    public DualButtonItem(SkinComponents components) {
        super(components);
        this.align = 544;
    }

    public String[] getNames() {
        return this.names;
    }

    public FloatRect[] getRects() {
        return this.rects;
    }

    public int[] getIds() {
        return this.ids;
    }

    public String[] getPaths() {
        return this.paths;
    }

    public int getFirstId() {
        return this.firstId;
    }

    public int getSecondId() {
        return this.secondId;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public int getSize1() {
        return this.size1;
    }

    public int getSize2() {
        return this.size2;
    }

    @Override
    public int getOrder() {
        return this.align;
    }

    @Override
    public void loadLayout(StateLayout layout) {
        super.loadLayout(layout);
        StyleResolver resolver = new StyleResolver(this.host);
        TextStyleInfo firstStyle = layout.getStyle(0);
        if (firstStyle != null) {
            this.size1 = firstStyle.getTextSize();
            this.hasFirst = true;
            this.firstId = resolver.registerTexture(firstStyle);
        }

        TextStyleInfo secondStyle = layout.getStyle(1);
        if (secondStyle != null) {
            this.size2 = secondStyle.getTextSize();
            this.hasSecond = true;
            this.secondId = resolver.registerTexture(secondStyle);
        }

        for (int index = 0; index < 2; ++index) {
            Label label = layout.getLabel(index);
            if (label != null) {
                this.ids[index] = label.getFontSize();
                this.names[index] = label.getText();
                this.rects[index] = new FloatRect(0.0F, 0.0F, label.getWidth(), label.getHeight());
                this.paths[index] = label.getFontName();
            }
        }

    }
}
