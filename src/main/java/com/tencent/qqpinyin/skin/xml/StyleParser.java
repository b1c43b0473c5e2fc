/*
 * Reads a skin XML document and keeps only its styles: each style element under styles becomes a
 * StyleDef stored in styles by name. Parsing descends style, state, category, layer and property,
 * one method per level, and each method must return with the parser on its own element's end tag
 * so that the caller's loop and require checks line up. A category is attached to its StyleDef as
 * the normal or the focus category according to the name of its enclosing state, and its
 * background layer and text-layer fonts fill that category. Colors are given either as one color
 * attribute or as separate a, r, g, b attributes of the same element.
 */
package com.tencent.qqpinyin.skin.xml;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.qqpinyin.skin.ctrldata.BackgroundLayer;
import com.tencent.qqpinyin.skin.ctrldata.BorderData;
import com.tencent.qqpinyin.skin.ctrldata.BrushProperty;
import com.tencent.qqpinyin.skin.ctrldata.FontProperty;
import com.tencent.qqpinyin.skin.ctrldata.ImageData;
import com.tencent.qqpinyin.skin.ctrldata.PathDataProperty;
import com.tencent.qqpinyin.skin.ctrldata.ShadowData;
import com.tencent.qqpinyin.skin.ctrldata.StateCategory;
import com.tencent.qqpinyin.skin.ctrldata.StyleDef;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinStateSet;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分解整个样式 xml 文件
 * 只分解样式
 */
public final class StyleParser extends BaseSkinParser {

    /**
     * Name attribute of the root skin element, recorded by parseSkin.
     */
    private String skinName;
    /**
     * Result table from style name to its StyleDef, held as a SkinStateSet; a later style with the
     * same name replaces an earlier one.
     */
    private HashMap<String, SkinStateSet> styles = new HashMap<String, SkinStateSet>();

    public StyleParser(SkinHost skinHost) {
        super(skinHost);
    }

    @Override
    protected final void parseSkin(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "skin");
        this.skinName = parser.getAttributeValue(namespace, "name");
        // Only styles children of the root are parsed; every other child is skipped whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("styles".equals(parser.getName())) {
                    parseStyles(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Returns the table itself, filled by parseSkin.
     */
    public final HashMap<String, SkinStateSet> getStyles() {
        return styles;
    }
    
    private void parseStyles(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "styles");
        // Loops until the styles end tag, so several style elements are read in document order.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("style".equals(parser.getName())) {
                    parseStyle(parser);
                } else {
                    skip(parser);
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "styles");
    }

    private void parseStyle(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // A fresh StyleDef per element; it is only added to styles after its end tag has been
        // checked, so a malformed style throws before anything is stored.
        StyleDef style = new StyleDef();
        parser.require(XmlPullParser.START_TAG, namespace, "style");
        style.setName(parser
                .getAttributeValue(namespace, "name"));
        while (parser
                .next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("state".equals(parser.getName())) {
                    parseState(parser, style);
                } else {
                    skip(parser);
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, namespace, "style");

        this.styles.put(style.getName(), style);
    }

    /**
     * Reads one state element; the state's name is not stored itself but is passed to each
     * category to choose which slot of the StyleDef it fills.
     */
    private static void parseState(XmlPullParser parser, StyleDef def)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "state");
        String stateName = parser.getAttributeValue(namespace, "name");

        // Several categories in one state each write the same slot, so the last one wins.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("category".equals(parser.getName())) {
                    parseCategory(parser, stateName, def);
                } else {
                    skip(parser);
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, namespace, "state");
    }

    /**
     * Builds one StateCategory from its layer children and attaches it to the StyleDef once its
     * end tag has been checked.
     */
    private static void parseCategory(XmlPullParser parser, String stateName, StyleDef def)
            throws IOException, XmlPullParserException {
        StateCategory sc = new StateCategory();
        parser.require(XmlPullParser.START_TAG, namespace, "category");
        sc.setName(parser.getAttributeValue(namespace, "name"));

        while (parser
                .next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("layer".equals(parser.getName())) {
                    parser.require(XmlPullParser.START_TAG, namespace, "layer");
                    String name = parser.getAttributeValue(namespace, "name");
                    if ("background".equals(name)) {
                        BackgroundLayer background = new BackgroundLayer();
                        // parseBackground attaches the finished layer to sc itself, so nothing is
                        // set here.
                        parseBackground(parser, sc, background);
                    } else if ("text".equals(name)) {
                        // FontProperty values go into a SkinControlState list in document order; a
                        // second text layer replaces the first layer's list.
                        List<SkinControlState> properties = new ArrayList<SkinControlState>();
                        parseText(parser, properties);
                        sc.setFonts(properties);
                    } else {
                        skip(parser);
                    }
                    // Every branch must leave the parser on the layer end tag, which this check
                    // confirms.
                    parser.require(XmlPullParser.END_TAG, namespace, "layer");
                } else {
                    skip(parser);
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "category");

        // Categories under states other than normalState and focusState are parsed fully but then
        // dropped.
        if ("normalState".equals(stateName)) {
            def.setNormalCategory(sc);
        } else if ("focusState".equals(stateName)) {
            def.setFocusCategory(sc);
        }

    }

    /**
     * Fills background from the property children of a background layer and attaches it to the
     * category at the end; each branch must finish on its own property's end tag for the shared
     * check after the branches.
     */
    private static void parseBackground(XmlPullParser parser, StateCategory category, BackgroundLayer background)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        background.setStyle(parser.getAttributeValue(namespace, "style"));

        while (parser
                .next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("property".equals(parser.getName())) {
                    parser.require(XmlPullParser.START_TAG, namespace, "property");
                    String name = parser.getAttributeValue(namespace, "name");
                    if ("pen".equals(name)) {
                        BorderData borderData = new BorderData();
                        String style = parser.getAttributeValue(namespace, "style");
                        String borderWidth = parser.getAttributeValue(namespace, "width");
                        String borderColor = parser.getAttributeValue(namespace, "color");
                        // With no color attribute, the color is built from the a, r, g, b
                        // attributes of the same element.
                        if (TextUtils.isEmpty(borderColor)) {
                            borderData.setColorValue(parseColor(parser));
                        } else {
                            borderData.setColor(borderColor);
                        }
                        borderData.setStyle(style);
                        borderData.setWidth(borderWidth);
                        background.setBorder(borderData);
                        // nextTag reaches the pen's end tag, so pen may hold only whitespace; a
                        // child element would fail the end-tag check after the branches, and other
                        // text makes nextTag throw.
                        parser.nextTag();
                    } else if ("corner".equals(name)) {
                        String width = parser.getAttributeValue(namespace, "ellipseWidth");
                        String height = parser.getAttributeValue(namespace, "ellipseHeight");
                        background.setCorner(width, height);
                        // Same rule as pen: corner must hold no child elements.
                        parser.nextTag();
                    } else if ("image".equals(name)) {
                        parser.require(XmlPullParser.START_TAG, namespace, "property");
                        ImageData imageData = new ImageData();
                        String imageName = parser.getAttributeValue(namespace, "imageName");
                        String drawType = parser.getAttributeValue(namespace, "drawType");

                        imageData.setDrawType(drawType);
                        imageData.setImageName(imageName);
                        // Only a sourceRect child is used; since the parser is not moved past it,
                        // the next call returns the sourceRect's own end tag and ends this loop.
                        while (parser
                                .next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                if ("property".equals(parser.getName())) {
                                    String name1 = parser.getAttributeValue(namespace, "name");
                                    if ("sourceRect".equals(name1)) {
                                        String x = parser.getAttributeValue(namespace, "x");
                                        String y = parser.getAttributeValue(namespace, "y");
                                        String width = parser.getAttributeValue(namespace, "width");
                                        String height = parser.getAttributeValue(namespace, "height");

                                        imageData.setSourceRect(x, y, width, height);
                                    } else {
                                        skip(parser);
                                    }
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                        // The end tag checked here belongs to sourceRect, and the nextTag below
                        // then reaches the image end tag; so the image property is expected to end
                        // with an empty sourceRect child.
                        parser.require(XmlPullParser.END_TAG, namespace, "property");
                        background.setImage(imageData);
                        parser.nextTag();
                    } else if ("pathData".equals(name)) {
                        parser.require(XmlPullParser.START_TAG, namespace, "property");
                        PathDataProperty pathDataProperty = new PathDataProperty();
                        // The line child plays the part that sourceRect plays for image: its own
                        // end tag ends this loop and the nextTag below reaches the pathData end
                        // tag.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                if ("property".equals(parser.getName())) {
                                    String property_name = parser.getAttributeValue(namespace, "name");
                                    if ("line".equals(property_name)) {
                                        String x1 = parser.getAttributeValue(namespace, "x1");
                                        String y1 = parser.getAttributeValue(namespace, "y1");
                                        String x2 = parser.getAttributeValue(namespace, "x2");
                                        String y2 = parser.getAttributeValue(namespace, "y2");

                                        pathDataProperty.setStartPoint(x1, y1);
                                        pathDataProperty.setEndPoint(x2, y2);
                                        pathDataProperty.setName(property_name);
                                    } else {
                                        skip(parser);
                                    }
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, namespace, "property");
                        //塞入background对象
                        background.setPathData(pathDataProperty);

                        // Moves from the line's end tag onto the pathData end tag checked after
                        // the branches.
                        parser.nextTag();
                    } else if ("brush".equals(name)) {
                        parser.require(XmlPullParser.START_TAG, namespace, "property");
                        BrushProperty brushProperty = new BrushProperty();
                        String gradientType = parser.getAttributeValue(namespace, "type");
                        String brushStyle = parser.getAttributeValue(namespace, "style");
                        String style_name = parser.getAttributeValue(namespace, "name");
                        brushProperty.setType(gradientType);
                        brushProperty.setStyle(brushStyle);
                        brushProperty.setName(style_name);

                        // Each point calls nextTag to reach its own end tag, so any number of
                        // points can follow one another; this loop ends on the brush end tag
                        // itself, which is why no nextTag follows it.
                        while (parser
                                .next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                if ("property".equals(parser.getName())) {
                                    String property_name = parser.getAttributeValue(namespace, "name");
                                    if ("point".equals(property_name)) {
                                        String ratio = parser.getAttributeValue(namespace, "ratio");
                                        String color = parser.getAttributeValue(namespace, "color");
                                        if (TextUtils.isEmpty(color)) {
                                            // Points with no color attribute take their color from
                                            // a, r, g, b; either way the ratio string is kept as
                                            // given.
                                            brushProperty.addColorPoint(parseColor(parser), ratio);
                                        } else {
                                            brushProperty.addPoint(color, ratio);
                                        }
                                        parser.nextTag();
                                    } else {
                                        skip(parser);
                                    }
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                        parser.require(XmlPullParser.END_TAG, namespace,
                                "property");
                        //加入background对象
                        background.setBrush(brushProperty);
                    } else if ("shadow".equals(name)) {
                        // parseShadow returns on the shadow end tag, which satisfies the check
                        // below.
                        background.setShadow(parseShadow(parser));
                    } else {
                        skip(parser);
                    }
                    parser.require(XmlPullParser.END_TAG, namespace,
                            "property");
                } else {
                    skip(parser);
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "layer");
        category.setBackground(background);
    }

    /**
     * Builds one font from a font property: name, size, weight and italic come from its
     * attributes, shadow and color from child properties; it returns with the parser on the font
     * end tag.
     */
    private static FontProperty parseFont(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace,
                "property");
        FontProperty fp = new FontProperty();
        String fontName = parser.getAttributeValue(namespace, "fontName");
        String fontSize = parser.getAttributeValue(namespace, "size");
        String fontWeight = parser.getAttributeValue(namespace, "weight");
        String fontStyle = parser.getAttributeValue(namespace, "italic");

        fp.setFontName(fontName);
        fp.setSize(fontSize);
        fp.setWeight(fontWeight);
        fp.setItalic(fontStyle);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("property".equals(parser.getName())) {
                    String name = parser.getAttributeValue(namespace, "name");
                    if ("shadow".equals(name)) {
                        // parseShadow stops on the nested shadow end tag, so this loop goes on
                        // with the font's next child.
                        fp.setShadow(parseShadow(parser));
                    } else if ("color".equals(name)) {
                        String color = parser.getAttributeValue(namespace, "color");
                        if (TextUtils.isEmpty(color)) {
                            fp.setColorValue(parseColor(parser));
                        } else {
                            fp.setColor(color);
                        }
                        // Moves onto the color element's end tag, so the color must be an empty
                        // element.
                        parser.nextTag();
                    } else {
                        skip(parser);
                    }
                } else {
                    skip(parser);
                }
            }
        }
        
        return fp;
    }

    /**
     * Reads offset, blur and color children into a ShadowData; each leaf moves onto its own end
     * tag, so the children may come in any order and be repeated, with the last value written
     * winning, and the method returns on the shadow end tag.
     */
    private static ShadowData parseShadow(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        ShadowData shadowData = new ShadowData();

        while (parser
                .next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("property".equals(parser.getName())) {
                    String name = parser.getAttributeValue(namespace, "name");
                    if ("offset".equals(name)) {
                        String x = parser.getAttributeValue(namespace, "x");
                        String y = parser.getAttributeValue(namespace, "y");

                        shadowData.setOffset(x, y);
                        parser.nextTag();
                    } else if ("blur".equals(name)) {
                        shadowData.setBlur(parser.getAttributeValue(namespace, "blur"));
                        parser.nextTag();
                    } else if ("color".equals(name)) {
                        String color = parser.getAttributeValue(namespace, "color");
                        if (TextUtils.isEmpty(color)) {
                            shadowData.setColorValue(parseColor(parser));
                        } else {
                            shadowData.setColor(color);
                        }
                        parser.nextTag();
                    } else {
                        skip(parser);
                    }
                } else {
                    skip(parser);
                }
            }
        }

        return shadowData;
    }

    /**
     * Packs the a, r, g, b attributes of the current element into one ARGB int with Color.argb
     * without moving the parser; for example a=255, r=16, g=32, b=48 gives 0xFF102030.
     */
    private static int parseColor(XmlPullParser parser) {
        int alpha;
        int red;
        int green;
        int blue;

        String a_str = parser.getAttributeValue(namespace, "a");
        String r_str = parser.getAttributeValue(namespace, "r");
        String g_str = parser.getAttributeValue(namespace, "g");
        String b_str = parser.getAttributeValue(namespace, "b");

        // Each component string goes through AppUtils.parseIntOrZero before packing.
        alpha = AppUtils.parseIntOrZero(a_str);
        red = AppUtils.parseIntOrZero(r_str);
        green = AppUtils.parseIntOrZero(g_str);
        blue = AppUtils.parseIntOrZero(b_str);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Appends one FontProperty per font property of a text layer, in document order, and skips any
     * other child; it returns on the layer end tag, which parseCategory checks.
     */
    private static void parseText(XmlPullParser parser, List<SkinControlState> properties)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "layer");
        while (parser
                .next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("property".equals(parser.getName())) {
                    String name = parser.getAttributeValue(namespace, "name");
                    if ("font".equals(name)) {
                        properties.add(parseFont(parser));
                    } else {
                        skip(parser);
                    }
                } else {
                    skip(parser);
                }
            }
        }
    }


}
