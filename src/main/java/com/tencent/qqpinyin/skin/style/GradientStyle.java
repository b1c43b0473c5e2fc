/*
 * Supplies the fill range list for a key background, named "gradient"; the list is either set
 * through setStops or built on first request from the ImageStyle color.
 */
package com.tencent.qqpinyin.skin.style;

import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;

import java.util.ArrayList;
import java.util.List;

public final class GradientStyle implements SkinTextList {
    private SkinIniReader.ImageStyle bgData;
    private List<Range> gradientStops;

    public GradientStyle(SkinIniReader.ImageStyle bgData) {
        this.bgData = bgData;
    }

    public GradientStyle() {
    }

    @Override
    public String getName() {
        return "gradient";
    }

    @Override
    public List<Range> getRanges() {
        if (gradientStops != null) {
            return gradientStops;
        }
        if (bgData == null) {
            return null;
        }
        // The built list is cached and reused: a fixed (2, -1) entry, then two entries that both
        // carry bgData.color, paired with 0 and 10000.
        gradientStops = new ArrayList<Range>();
        Range range0 = new Range(2, -1);
        Range range1 = new Range(bgData.color, 0);
        Range range2 = new Range(bgData.color, 10000);
        gradientStops.add(range0);
        gradientStops.add(range1);
        gradientStops.add(range2);
        return gradientStops;
    }

    public void setStops(List<Range> stops) {
        this.gradientStops = stops;
    }
}
