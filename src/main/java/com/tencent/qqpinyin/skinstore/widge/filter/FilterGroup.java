package com.tencent.qqpinyin.skinstore.widge.filter;

import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies its filters one after the other, in the order they were added.
 */
public class FilterGroup extends ImageFilter {

    private final List<ImageFilter> filters = new ArrayList<ImageFilter>();

    public void addFilter(ImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public ColorMatrix getColorMatrix() {
        ColorMatrix result = new ColorMatrix();
        for (ImageFilter filter : filters) {
            // postConcat makes the filter act on the output of those before it.
            result.postConcat(filter.getColorMatrix());
        }
        return result;
    }
}
