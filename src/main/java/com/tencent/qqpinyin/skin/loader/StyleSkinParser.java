/*
 * Reads the styles section of a skin XML document into a map from style name to ButtonStateSpec,
 * returned by getStyles. Parsing descends skin → styles → style → state → category → layer →
 * property. Each method checks its own start tag with require and returns with the parser on the
 * matching end tag, so the caller's next() loop can continue. Background, text and icon layers
 * become StyleSpec, TextStyle and TextStyleSpec objects on a SkinLayout, which is stored as the
 * normal or alternate state of its style. Colors come either as a hex string in a color attribute
 * or as separate a, r, g, b attributes that parseColor packs with Color.argb.
 */
package com.tencent.qqpinyin.skin.loader;

import com.tencent.qqpinyin.skin.xml.BaseSkinParser;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.impl.ButtonStateSpec;
import com.tencent.qqpinyin.skin.data.impl.GradientBrushSpec;
import com.tencent.qqpinyin.skin.data.impl.ImageSpec;
import com.tencent.qqpinyin.skin.data.impl.PenStyleSpec;
import com.tencent.qqpinyin.skin.data.impl.ShadowSpec;
import com.tencent.qqpinyin.skin.data.impl.SkinGeometry;
import com.tencent.qqpinyin.skin.data.impl.SkinLayout;
import com.tencent.qqpinyin.skin.data.impl.StyleSpec;
import com.tencent.qqpinyin.skin.data.impl.TextStyleSpec;
import com.tencent.qqpinyin.skin.data.impl.TextStyle;
import com.tencent.qqpinyin.skin.data.api.LayoutSet;
import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StyleSkinParser extends BaseSkinParser {
    
    private String skinName;
    /**
     * Style name to its parsed ButtonStateSpec; a repeated name replaces the earlier style.
     */
    private HashMap<String, LayoutSet> styles = new HashMap<>();

    public StyleSkinParser(SkinComponents skinComponents) {
        super(skinComponents);
    }

    @Override
    protected void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parseSkin(parser);
    }

    /**
     * Returns the live map rather than a copy; it is filled only while parse runs.
     */
    public HashMap<String, LayoutSet> getStyles() {
        return styles;
    }

    private void parseSkin(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "skin");
        skinName = parser.getAttributeValue(namespace, "name");
        // Any child other than styles is skipped, so only style data is read from the document.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("styles".equals(parser.getName())) {
                parseStyles(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseStyles(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "styles");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("style".equals(parser.getName())) {
                ButtonStateSpec style = new ButtonStateSpec();
                parseStyle(parser, style);
                // The key is read from the spec after parseStyle has set the name from the style
                // element.
                styles.put(style.getName(), style);
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace ,"styles");
    }

    private void parseStyle(XmlPullParser parser, ButtonStateSpec style) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "style");
        style.setName(parser.getAttributeValue(namespace, "name"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("state".equals(parser.getName())) {
                parseState(parser, style);
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace ,"style");
    }

    private void parseState(XmlPullParser parser, ButtonStateSpec style) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "state");
        // Read before the loop because the attribute belongs to the state start tag, which next()
        // leaves.
        String stateName = parser.getAttributeValue(namespace, "name");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
               continue;
            }
            if ("category".equals(parser.getName())) {
                // A new SkinLayout is built for each category, so each category in a state is
                // handed on separately.
                SkinLayout skinLayout = new SkinLayout();
                parseCategory(parser, skinLayout);
                // A category under normalState goes to putState and one under focusState goes to
                // putAltState. Under any other state name it is parsed and then dropped, which
                // still consumes its XML.
                if ("normalState".equals(stateName)) {
                    style.putState(skinLayout);
                } else if ("focusState".equals(stateName)) {
                    style.putAltState(skinLayout);
                }
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace , "state");
    }

    private void parseCategory(XmlPullParser parser, SkinLayout layout) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "category");
        layout.setName(parser.getAttributeValue(namespace, "name"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
               continue;
            }
            if ("layer".equals(parser.getName())) {
                parseLayer(parser, layout);
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace ,"category");
    }

    private void parseLayer(XmlPullParser parser, SkinLayout layout) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        String layerName = parser.getAttributeValue(namespace, "name");
        // Background goes through addStyle with a single StyleSpec, while text and icon hand over
        // a whole list built from the layer's property children.
        if ("background".equals(layerName)) {
            layout.addStyle(parseBackground(parser));
        } else if ("text".equals(layerName)) {
            layout.setStyles(parseTexts(parser));
        } else if ("icon".equals(layerName)) {
            layout.setLabels(parseIcons(parser));
        }
        else {
            skipElement(parser);
        }
        // Each of the background, text and icon parsers returns with the parser on the layer's
        // END_TAG, which this require checks.
        parser.require(XmlPullParser.END_TAG, namespace ,"layer");
    }
    
    private List<Label> parseIcons(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Label> labels = new ArrayList<>();
        // Re-checks the layer start tag that parseLayer left. Each property named iconInfo yields
        // one label, and any other child is skipped.
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("iconInfo".equals(propertyName)) {
                    labels.add(parseIconInfo(parser));
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return labels;
    }
    
    private TextStyleSpec parseIconInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        TextStyleSpec style = new TextStyleSpec();
        // The iconName attribute becomes the spec's name; size, color and src children fill in the
        // rest.
        String iconName = parser.getAttributeValue(namespace, "iconName");
        style.setName(iconName);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
               continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("size".equals(propertyName)) {
                    String widthStr = parser.getAttributeValue(namespace, "width");
                    String heightStr = parser.getAttributeValue(namespace, "height");
                    // Example: width "48" and height "32" give 48 and 32; both strings go through
                    // UiUtils.parseIntOrZero.
                    style.setHeight(UiUtils.parseIntOrZero(heightStr));
                    style.setWidth(UiUtils.parseIntOrZero(widthStr));
                    // The size element carries only attributes, so nextTag moves to its END_TAG
                    // and the loop's next() goes on to the following sibling.
                    parser.nextTag();
                }
                else if ("color".equals(propertyName)) {
                    String hexColor = parser.getAttributeValue(namespace, "color");
                    // A non-empty color attribute wins; otherwise the color is built from separate
                    // a, r, g, b attributes on the same element. Here the hex string goes through
                    // ColorBlendUtils.parseHexColor, while font, shadow, brush and pen pass it on
                    // unchanged.
                    if (TextUtils.isEmpty(hexColor)) {
                        style.setDepth(parseColor(parser));
                    } else {
                        style.setDepth(ColorBlendUtils.parseHexColor(hexColor));
                    }
                    parser.nextTag();
                }
                else if ("src".equals(propertyName)) {
                    // Only the srcName attribute is read; any body of the element is not.
                    String src = parser.getAttributeValue(namespace, "srcName");
                    style.setSource(src);
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return style;
    }

    private List<TextStyleInfo> parseTexts(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TextStyleInfo> texts = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("font".equals(propertyName)) {
                    texts.add(parseFont(parser));
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return texts;
    }

    private TextStyle parseFont(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        TextStyle textStyle = new TextStyle();
        // Font name, size, weight and italic are passed to TextStyle as the raw attribute strings,
        // which are null when an attribute is missing.
        String fontName = parser.getAttributeValue(namespace, "fontName");
        String textSize = parser.getAttributeValue(namespace, "size");
        String textWeight = parser.getAttributeValue(namespace, "weight");
        String italic = parser.getAttributeValue(namespace, "italic");
        textStyle.setFontName(fontName);
        textStyle.setTextSize(textSize);
        textStyle.setTextWeight(textWeight);
        textStyle.setItalic(italic);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                // parseShadow returns on the shadow property's END_TAG itself, so no nextTag
                // follows here, unlike the color branch.
                if ("shadow".equals(propertyName)) {
                    textStyle.setShadow(parseShadow(parser));
                } else if ("color".equals(propertyName)) {
                    // A non-empty hex string is stored as given; otherwise parseColor packs the a,
                    // r, g, b attributes into an int. TextStyle therefore receives one form or the
                    // other.
                    String hexColor = parser.getAttributeValue(namespace, "color");
                    if (TextUtils.isEmpty(hexColor)) {
                        textStyle.setColor(parseColor(parser));
                    } else {
                        textStyle.setColor(hexColor);
                    }
                    // Moves from the attribute-only color element to its END_TAG so the loop
                    // continues with the next sibling.
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return textStyle;
    }

    /**
     * Used both for a font's shadow child and for a background shadow property. It starts on the
     * shadow property's START_TAG and returns once the loop reaches that property's END_TAG.
     */
    private ShadowSpec parseShadow(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        ShadowSpec spec = new ShadowSpec();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("offset".equals(propertyName)) {
                    // Offset x and y are passed on as the raw attribute strings, as are blur and a
                    // hex color; only an a/r/g/b color becomes an int.
                    spec.setOffset(parser.getAttributeValue(namespace, "x"),
                    parser.getAttributeValue(namespace, "y"));
                    parser.nextTag();
                }
                else if ("blur".equals(propertyName)) {
                    spec.setBlue(parser.getAttributeValue(namespace, "blur"));
                    parser.nextTag();
                }
                else if ("color".equals(propertyName)) {
                    String hexColor = parser.getAttributeValue(namespace, "color");
                    if (TextUtils.isEmpty(hexColor)) {
                        spec.setColor(parseColor(parser));
                    } else {
                        spec.setColor(hexColor);
                    }
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        return spec;
    }

    /**
     * Packs the a, r, g, b attributes of the current element with Color.argb, each first passed
     * through UiUtils.parseIntOrZero. Example: a=255, r=0, g=128, b=0 gives 0xFF008000. It reads
     * attributes only and does not move the parser, so callers call nextTag themselves.
     */
    private int parseColor(XmlPullParser parser) {
        String alpha = parser.getAttributeValue(namespace, "a");
        String red = parser.getAttributeValue(namespace, "r");
        String green = parser.getAttributeValue(namespace, "g");
        String blue = parser.getAttributeValue(namespace, "b");
        return Color.argb(UiUtils.parseIntOrZero(alpha), UiUtils.parseIntOrZero(red),
                UiUtils.parseIntOrZero(green), UiUtils.parseIntOrZero(blue));
    }

    private StyleSpec parseBackground(XmlPullParser parser) throws XmlPullParserException, IOException {
        StyleSpec styleSpec = new StyleSpec();
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        // The layer's style attribute names the StyleSpec. Each property child goes to
        // parseProperty, which adds one piece to the same spec; any other child is skipped.
        String styleName = parser.getAttributeValue(namespace, "style");
        styleSpec.setName(styleName);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                parseProperty(parser, styleSpec);
            } else {
                skipElement(parser);
            }
            
        }
        parser.require(XmlPullParser.END_TAG, namespace ,"layer");
        return styleSpec;
    }

    /**
     * Branches whose parser reads only attributes (pen, corner, focusbg) call nextTag() to reach
     * this property's END_TAG. The image, pathData, brush and shadow parsers already stop there, so
     * another nextTag would move past it and fail the require at the end.
     */
    private void parseProperty(XmlPullParser parser, StyleSpec styleSpec) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        String propertyName = parser.getAttributeValue(namespace, "name");
        if ("pen".equals(propertyName)) {
            styleSpec.setPenData(parsePen(parser));
            parser.nextTag();
        } else if ("corner".equals(propertyName)) {
            // ellipseWidth and ellipseHeight are passed on as raw strings.
            styleSpec.setCorner(parser.getAttributeValue(namespace, "ellipseWidth"),
                    parser.getAttributeValue(namespace, "ellipseHeight"));
            parser.nextTag();
        } else if ("focusbg".equals(propertyName)) {
            // The focusbg element's color attribute is stored through setThickness as the raw
            // string.
            styleSpec.setThickness(parser.getAttributeValue(namespace, "color"));
            parser.nextTag();
        } else if ("image".equals(propertyName)) {
            styleSpec.setImageData(parseImage(parser));
        } else if ("pathData".equals(propertyName)) {
            styleSpec.setFillData(parsePath(parser));
        } else if ("brush".equals(propertyName)) {
            styleSpec.setBrushData(parseBrush(parser));
        } else if ("shadow".equals(propertyName)) {
            styleSpec.setShadowData(parseShadow(parser));
        } else {
            skipElement(parser);
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
    }

    /**
     * Type, style and name come from the brush element. Each point child adds one color stop with
     * its ratio string, in document order.
     */
    private GradientBrushSpec parseBrush(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        GradientBrushSpec brushSpec = new GradientBrushSpec();
        String type = parser.getAttributeValue(namespace, "type");
        String style = parser.getAttributeValue(namespace, "style");
        String name = parser.getAttributeValue(namespace, "name");
        brushSpec.setType(type);
        brushSpec.setStyle(style);
        brushSpec.setName(name);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("point".equals(propertyName)) {
                    String ratio = parser.getAttributeValue(namespace, "ratio");
                    String hex = parser.getAttributeValue(namespace, "color");
                    // As with font colors, a non-empty hex string wins, and the a, r, g, b
                    // attributes are the fallback.
                    if (TextUtils.isEmpty(hex)) {
                        brushSpec.addPoint(parseColor(parser), ratio);
                    } else {
                        brushSpec.addPoint(hex, ratio);
                    }
                    parser.nextTag();
                }
                else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
        return brushSpec;
    }

    /**
     * Only line children are read: x1, y1 go to setSize, x2, y2 go to setOffset, and the
     * geometry's name becomes "line". Several line children call these setters on the same
     * geometry object.
     */
    private SkinGeometry parsePath(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        SkinGeometry geometry = new SkinGeometry();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String name = parser.getAttributeValue(namespace, "name");
                if (("line".equals(name))) {
                    String x1 = parser.getAttributeValue(namespace, "x1");
                    String y1 = parser.getAttributeValue(namespace, "y1");
                    String x2 = parser.getAttributeValue(namespace, "x2");
                    String y2 = parser.getAttributeValue(namespace, "y2");
                    geometry.setSize(x1, y1);
                    geometry.setOffset(x2, y2);
                    geometry.setName(name);
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
        return geometry;
    }

    private ImageSpec parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        ImageSpec imageSpec = new ImageSpec();
        // imageName and drawType come from the image element; a sourceRect child gives x, y, width
        // and height as strings.
        String name = parser.getAttributeValue(namespace, "imageName");
        String type = parser.getAttributeValue(namespace, "drawType");
        imageSpec.setDrawType(type);
        imageSpec.setName(name);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("property".equals(parser.getName())) {
                String propertyName = parser.getAttributeValue(namespace, "name");
                if ("sourceRect".equals(propertyName)) {
                    imageSpec.setSourceRect(parser.getAttributeValue(namespace, "x"),
                            parser.getAttributeValue(namespace, "y"),
                            parser.getAttributeValue(namespace, "width"),
                            parser.getAttributeValue(namespace, "height"));
                    parser.nextTag();
                } else {
                    skipElement(parser);
                }
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
        return imageSpec;
    }

    /**
     * Reads every value from the pen property's own attributes and leaves the parser on its
     * START_TAG; parseProperty then calls nextTag to reach the END_TAG.
     */
    private PenStyleSpec parsePen(XmlPullParser parser) {
        PenStyleSpec penStyleSpec = new PenStyleSpec();
        String style = parser.getAttributeValue(namespace, "style");
        String width = parser.getAttributeValue(namespace, "width");
        String hex = parser.getAttributeValue(namespace, "color");
        // A non-empty hex string is stored as given; otherwise the a, r, g, b attributes on the
        // same pen element are packed by parseColor.
        if (TextUtils.isEmpty(hex)) {
            penStyleSpec.setColor(parseColor(parser));
        } else {
            penStyleSpec.setColor(hex);
        }
        penStyleSpec.setStyle(style);
        penStyleSpec.setWidth(width);
        return penStyleSpec;
    }

}
