/*
 * Keeps a list of render bounds addressed by index. indexOfRender adds a geometry state only if no
 * equal item exists and returns its position. getRenderAt returns the item at a position, and
 * setRenderOffset rescales every stored item.
 */
package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.Bounds;
import com.tencent.qqpinyin.skin.interfaces.GlyphProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.render.GeometryState;

import java.util.ArrayList;
import java.util.List;

public final class RenderItemList implements GlyphProvider {
    List<Bounds> items = new ArrayList<>();
    SkinHost host;
    int index;
    /**
     * Width the stored coordinates were last scaled to; it starts at 1.
     */
    private float scale = 1;

    public RenderItemList(SkinHost skinHost) {
        host = skinHost;
        index = 0;
    }

    @Override
    public final Bounds getRenderAt(short i) {
        if (i != -1 && i < items.size() && items != null) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public final int indexOfRender(GeometryState geometryState) {
        if (geometryState != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i).equals(geometryState)) return i;
            }
            items.add(geometryState);
            return items.size() - 1;
        }
        return -1;
    }

    // Rescales every item by the ratio of the larger width to the previously applied one.
    @Override
    public final void setRenderOffset(float newWidth, float oldWidth) {
        // The width used never drops below oldWidth. Example: with scale 1, a call with (320, 300)
        // multiplies every x, y and width by 320. A later call with (640, 320) multiplies them by
        // 2. Heights are not scaled.
        if (!(newWidth > oldWidth)) newWidth = oldWidth;
        float factor = newWidth / scale;
        scale = newWidth;
        for (int i = 0; i < items.size(); i++) {
            float x = items.get(i).getX();
            float y = items.get(i).getY();
            float width = items.get(i).getWidth();
            items.get(i).setX(x * factor);
            items.get(i).setY(y * factor);
            items.get(i).setWidth(width * factor);
        }
    }

    @Override
    public final void clearRenders() {
        if (items != null) {
            // items becomes null, so no other method may be called on this instance afterwards.
            items.clear();
            items = null;
        }
    }
}
