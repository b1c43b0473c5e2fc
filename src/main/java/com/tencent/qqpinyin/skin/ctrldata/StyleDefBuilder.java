/*
 * Collects text items and backgrounds for six control states (up, down and disable, plus their
 * "on" counterparts) and turns them into a StyleDef. Text items become FontProperty objects. Image
 * backgrounds become BackgroundLayer objects named roundRect that wrap an ImageData with zero
 * insets. Both wait in per-state fields until build. build wraps each state's items and background
 * in a StateCategory, skips states that have neither, and hands the rest to StyleDef, which sorts
 * them into slots by id.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;

import java.util.ArrayList;
import java.util.List;

public final class StyleDefBuilder
{
  private BackgroundLayer disableBackground;

  private BackgroundLayer disableOnBackground;

  private List<SkinControlState> disableOnItems = new ArrayList();

  private List<SkinControlState> disableItems = new ArrayList();

  private BackgroundLayer downBackground;

  private BackgroundLayer downOnBackground;

  private List<SkinControlState> downOnItems = new ArrayList();

  private List<SkinControlState> downItems = new ArrayList();

  private BackgroundLayer upBackground;

  private BackgroundLayer upOnBackground;

  private List<SkinControlState> upOnItems = new ArrayList();

  private List<SkinControlState> upItems = new ArrayList();

  public final StyleDef build()
  {
    // Each on-state category reuses the id of its plain counterpart. StyleDef tells plain from on
    // by which add method receives the category, not by the id.
    StateCategory normal = buildCategory("up", this.upItems, this.upBackground);
    StateCategory pressed = buildCategory("down", this.downItems, this.downBackground);
    StateCategory disabled = buildCategory("disable", this.disableItems, this.disableBackground);
    StateCategory normalOn = buildCategory("up", this.upOnItems, this.upOnBackground);
    StateCategory pressedOn = buildCategory("down", this.downOnItems, this.downOnBackground);
    StateCategory disabledOn = buildCategory("disable", this.disableOnItems, this.disableOnBackground);
    StyleDef styleDef = new StyleDef();
    // A state with nothing in it arrives here as null, which addNormalState and addOnState ignore,
    // so that slot stays null.
    styleDef.addNormalState(normal);
    styleDef.addNormalState(pressed);
    styleDef.addNormalState(disabled);

    styleDef.addOnState(normalOn);
    styleDef.addOnState(pressedOn);
    styleDef.addOnState(disabledOn);
    return styleDef;
  }

  private static StateCategory buildCategory(String name, List<SkinControlState> items, BackgroundLayer layer)
  {
    // A state with no items and no background yields null. A state with only items gets a null
    // layout, and one with only a background gets the empty item list.
    if (items.isEmpty() && layer == null)
      return null;
    StateCategory state = new StateCategory(name);
    state.setLayout(layer);
    // The builder's own list is stored, not copied. Items added after build therefore also appear
    // in the built category, and a second build shares the same lists.
    state.setStates(items);
    return state;
  }

  public final StyleDefBuilder addDisableItem(String name, int textSize, int color)
  {
    FontProperty item = createFontProperty(name, textSize, color);
    this.disableItems.add(item);
    return this;
  }

  public final StyleDefBuilder addDownItem(String name, int textSize, int color)
  {
    FontProperty item = createFontProperty(name, textSize, color);
    this.downItems.add(item);
    return this;
  }

  public final StyleDefBuilder addDownOnItem(String name, int textSize, int color)
  {
    FontProperty item = createFontProperty(name, textSize, color);
    this.downOnItems.add(item);
    return this;
  }

  public final StyleDefBuilder addUpItem(String name, int textSize, int color)
  {
    FontProperty item = createFontProperty(name, textSize, color);
    this.upItems.add(item);
    return this;
  }

  public final StyleDefBuilder addUpOnItem(String name, int textSize, int color)
  {
    FontProperty item = createFontProperty(name, textSize, color);
    this.upOnItems.add(item);
    return this;
  }

  private static FontProperty createFontProperty(String name, int textSize, int color)
  {
    FontProperty fontProperty = new FontProperty();
    // Every item gets italic false and weight 0, and its size is passed as decimal text. So
    // textSize 18 is stored via "18" and read back as 18 through getX.
    fontProperty.setColor(color);
    fontProperty.setName(name);
    fontProperty.setItalic("false");
    fontProperty.setTextSize("" + textSize);
    fontProperty.setTextWeight("0");
    return fontProperty;
  }

  private static BackgroundLayer createBackground(String shape, String image, String style, int imageId)
  {
    BackgroundLayer layer = new BackgroundLayer();
    layer.setName(shape);
    ImageData background = new ImageData();
    background.setStyle(style);
    background.setImageName(image);
    // Sets zero insets on all four sides, passed as strings.
    background.setInsets("0", "0", "0", "0");
    background.setImageId(imageId);
    layer.setTextStyle(background);
    return layer;
  }

  public final StyleDefBuilder setDisableBackground(String name, int imageId)
  {
    this.disableBackground = createBackground("roundRect", name, "normal", imageId);
    return this;
  }

  public final StyleDefBuilder setDownBackground(String name)
  {
    // This overload passes -1 as the image id instead of a value supplied by the caller.
    this.downBackground = createBackground("roundRect", name, "normal", -1);
    return this;
  }

  public final StyleDefBuilder setDownBackground(String name, int imageId)
  {
    this.downBackground = createBackground("roundRect", name, "normal", imageId);
    return this;
  }

  /**
   * The given layer is used as is. A layer from BackgroundLayerBuilder can therefore carry a
   * border, shadow, brush and line, which createBackground does not set.
   */
  public final StyleDefBuilder setDownBackground(BackgroundLayer layer)
  {
    this.downBackground = layer;
    return this;
  }

  public final StyleDefBuilder setDownOnBackground(String name)
  {
    this.downOnBackground = createBackground("roundRect", name, "normal", -1);
    return this;
  }

  public final StyleDefBuilder setDownOnBackground(String name, int imageId)
  {
    this.downOnBackground = createBackground("roundRect", name, "normal", imageId);
    return this;
  }

  public final StyleDefBuilder setUpBackground(String name, int imageId)
  {
    this.upBackground = createBackground("roundRect", name, "normal", imageId);
    return this;
  }

  public final StyleDefBuilder setUpBackground(BackgroundLayer layer)
  {
    this.upBackground = layer;
    return this;
  }

  public final StyleDefBuilder setUpOnBackground(String name, int source)
  {
    this.upOnBackground = createBackground("roundRect", name, "normal", source);
    return this;
  }
}
