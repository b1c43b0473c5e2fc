package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.StyleResolver;

/**
 * Panel background item with two shapes: the level is the normal shape (from the portrait key) and
 * the index the alternate one used by dark skins (from the landscape key), which falls back to the
 * normal shape when the layout has none.
 */
public class IndexedCtrl extends BaseCtrl {
    private int index = -1;

    public IndexedCtrl(SkinComponents host) {
        super(host);
        this.align = 1280;
    }

    @Override
    public void loadLayout(StateLayout layout) {
        super.loadLayout(layout);
        int alternate = new StyleResolver(this.host).registerShape(layout.getLandscapeKey());
        this.index = alternate != -1 ? alternate : this.styleId;
    }

    public int getIndex() {
        return this.index;
    }
}
