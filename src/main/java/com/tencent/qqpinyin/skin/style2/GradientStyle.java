/*
 * Supplies a gradient shape for a key background, built lazily from an image spec's single color
 * unless a stop list was set directly.
 */
package com.tencent.qqpinyin.skin.style2;

import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;

import java.util.ArrayList;
import java.util.List;

public class GradientStyle implements Shape {

    private ImageSpec style;
    private List<Coordinate> stops;

    public GradientStyle(ImageSpec style) {
        this.style = style;
    }

    public GradientStyle(){
    }

    /**
     * The first call builds and caches a three-entry list: a leading (2, -1) entry, then
     * style.color at position 0 and again at 10000. Later calls, or a list passed to setStops,
     * return that cached list; with neither a list nor a spec the result is null and nothing is
     * cached.
     */
    @Override
    public List<Coordinate> getPoints() {
        if(stops != null) return stops;

        if (style == null)
            return null;

        stops = new ArrayList<>();
        Coordinate startStops = new Coordinate(2, -1);

        Coordinate firstStops = new Coordinate(style.color, 0);
        Coordinate secondStops = new Coordinate(style.color, 10000);

        stops.add(startStops);
        stops.add(firstStops);
        stops.add(secondStops);

        return stops;
    }

    public void setStops(List<Coordinate> stops) {
        this.stops = stops;
    }

    @Override
    public String getShapeName() {
        return "gradient";
    }
}
