/*
 * Render list: addRender takes a GeometryState and returns an int, and entries are read back as
 * Bounds by short index, offset or cleared.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.render.GeometryState;

public interface GlyphProvider {
    void clearRenders();

    void setRenderOffset(float x, float y);

    Bounds getRenderAt(short index);

    int addRender(GeometryState geometryState);
}
