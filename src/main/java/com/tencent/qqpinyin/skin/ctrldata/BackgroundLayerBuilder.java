/*
 * Assembles one BackgroundLayer through chained calls that each fill one part of it, while brush
 * ranges collect in a separate BrushProperty. build attaches that brush as the layer's regions and
 * returns the same layer instance every time, so calls made after build still modify the layer
 * already handed out.
 */
package com.tencent.qqpinyin.skin.ctrldata;

public final class BackgroundLayerBuilder
{
  BackgroundLayer layer = new BackgroundLayer();

  BrushProperty brush = new BrushProperty();

  public BackgroundLayerBuilder(String name)
  {
    this.layer.setName(name);
  }

  public final BackgroundLayer build()
  {
    this.layer.setRegions(this.brush);
    return this.layer;
  }

  public final BackgroundLayerBuilder addBorder(String name, int width)
  {
    BorderData border = new BorderData();
    // Each call replaces the layer's metrics, so only the last border added is kept.
    border.setWidth(String.valueOf(width));
    border.setName(name);
    border.applyDefaults();
    this.layer.setMetrics(border);
    return this;
  }

  public final BackgroundLayerBuilder setOffsets(int first, int second)
  {
    this.layer.setOffsets(first, second);
    return this;
  }

  public final BackgroundLayerBuilder setBrushProps(String type, String style, String name)
  {
    this.brush.setName(name);
    this.brush.setType(type);
    this.brush.setStyle(style);
    return this;
  }

  public final BackgroundLayerBuilder addRange(int color, int ratio)
  {
    this.brush.addRange(color, String.valueOf(ratio));
    return this;
  }

  public final BackgroundLayerBuilder addLine(int fx, int fy, int ex, int ey)
  {
    PathDataProperty path = new PathDataProperty();
    path.setName("line");
    path.setFirst(fx, fy);
    path.setSecond(ex, ey);
    this.layer.setSize(path);
    return this;
  }

  public final BackgroundLayerBuilder addShadow(int[] offsets)
  {
    ShadowData shadow = new ShadowData();
    shadow.enable();
    shadow.setColor(1711276032);
    // offsets must hold at least two values; a shorter array throws
    // ArrayIndexOutOfBoundsException.
    shadow.setOffset(offsets[0], offsets[1]);
    this.layer.setPalette(shadow);
    return this;
  }
}
