/*
 * Reads a skin XML document and keeps only its key mappings. Each keyboard, keyboard_sym or
 * AssemblyStyle element under a map element becomes a table from key to KeyMapping, stored in maps
 * under the element's id or name. parseSkin walks the top level and passes each such element to
 * its own method, which loops over the property children through parseKeyMapping. The keyboardId
 * field is state shared between those methods and parseKeyMapping: the keyboard methods set it
 * before their children are read and parseAssemblyStyle clears it, so only keys inside keyboards
 * get the keyboard id as a prefix.
 */
package com.tencent.qqpinyin.skin.xml;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分解整个样式 xml 文件
 * 只分解Map
 */
public final class MapParser extends BaseSkinParser {

    /**
     * Name attribute of the root skin element, recorded by parseSkin.
     */
    private String skinName;
    /**
     * Id of the keyboard section whose properties are being read, or null inside an AssemblyStyle;
     * parseKeyMapping reads it to prefix keys, so it must be set before a section's children are
     * parsed.
     */
    private String keyboardId;
    /**
     * Result table from section id or style name to that section's mappings by key; a later
     * section with the same id or name replaces an earlier one.
     */
    private HashMap<String, HashMap<String, KeyMapping>> maps = new HashMap<String, HashMap<String, KeyMapping>>();

    public MapParser(SkinHost skinHost) {
        super(skinHost);
    }

    public MapParser() {
        super(null);
    }

    /**
     * Returns the table itself, not a copy, so it is complete only once parsing has finished.
     */
    public final HashMap<String, HashMap<String, KeyMapping>> getMaps() {
        return maps;
    }

    @Override
    protected final void parseSkin(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "skin");
        this.skinName = parser.getAttributeValue(namespace, "name");
        // Walks the root's children up to the skin end tag; non-start events are ignored and every
        // child other than map is skipped whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("map".equals(parser.getName())) {
                    parser.require(XmlPullParser.START_TAG, namespace, "map");
                    // This loop stops on the map end tag, and the outer loop then goes on with
                    // map's next sibling.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            String subMapName = parser.getName();
                            if ("keyboard".equals(subMapName)) {
                                String keyboard_id = parser.getAttributeValue(namespace, "id");
                                HashMap<String, KeyMapping> mappings = parseKeyboard(
                                        parser);
                                // A missing id attribute gives a null key, which HashMap accepts.
                                maps.put(keyboard_id, mappings);
                            } else if ("keyboard_sym".equals(subMapName)) {
                                String keyboard_id = parser.getAttributeValue(namespace, "id");
                                HashMap<String, KeyMapping> mappings = parseKeyboardSym(
                                        parser);
                                maps.put(keyboard_id, mappings);
                            } else if ("AssemblyStyle".equals(subMapName)) {
                                String styleName = parser.getAttributeValue(namespace, "name");
                                HashMap<String, KeyMapping> mappings = parseAssemblyStyle(
                                        parser);
                                // Styles share the table with keyboards, so a style name equal to
                                // a keyboard id overwrites that entry.
                                maps.put(styleName, mappings);
                            } else {
                                skip(parser);
                            }
                        }
                    }
                } else {
                    skip(parser);
                }
            }
        }
    }

    private HashMap<String, KeyMapping> parseAssemblyStyle(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "AssemblyStyle");
        // Clearing the id keeps style keys as the raw src values; otherwise the previous
        // keyboard's id would be prefixed onto them.
        this.keyboardId = null;
        HashMap<String, KeyMapping> mapping = new HashMap<String, KeyMapping>();
        // Every child start tag must be a property element or parseKeyMapping's require throws; a
        // repeated key keeps the last mapping.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                KeyMapping km = parseKeyMapping(parser);
                mapping.put(km.getKey(), km);
            }
        }
        return mapping;
    }


    private HashMap<String, KeyMapping> parseKeyboard(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "keyboard");
        String keyboard_id = parser.getAttributeValue(namespace, "id");
        // Set before the children are read so that parseKeyMapping prefixes every key in this
        // keyboard with its id.
        this.keyboardId = keyboard_id;
        HashMap<String, KeyMapping> mapping = new HashMap<String, KeyMapping>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                KeyMapping km = parseKeyMapping(parser);
                mapping.put(km.getKey(), km);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "keyboard");
        return mapping;
    }

    private HashMap<String, KeyMapping> parseKeyboardSym(
            XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "keyboard_sym");
        String keyboardSym = parser.getAttributeValue(namespace, "id");
        // Same role as in parseKeyboard: the symbol keyboard's id becomes the prefix of each key
        // read below.
        this.keyboardId = keyboardSym;
        HashMap<String, KeyMapping> mappings = new HashMap<String, KeyMapping>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                KeyMapping mapping = parseKeyMapping(parser);
                mappings.put(mapping.getKey(), mapping);
            }
        }
        return mappings;
    }

    private KeyMapping parseKeyMapping(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        String src = parser.getAttributeValue(namespace, "src");
        String target = parser.getAttributeValue(namespace, "target");
        String defaultV = parser.getAttributeValue(namespace, "default");
        // Example: inside keyboard id qwerty, src a becomes key qwerty#a; inside an AssemblyStyle,
        // or when the id is empty, the key stays a.
        if (!TextUtils.isEmpty(this.keyboardId)) {
            src = this.keyboardId + "#" + src;
        }
        KeyMapping mapping = new KeyMapping(src, target, defaultV);
        // Each child element becomes one attribute, named by its name attribute, with its text as
        // the value; a repeated name keeps the last value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getAttributeValue(namespace, "name");
                // An FG_STYLE child also supplies the label and minor label style names, and is
                // still stored as an attribute like any other child.
                if ("FG_STYLE".equals(name)) {
                    String labelStyle = parser.getAttributeValue(namespace, "LABEL_STYLE");
                    String minorLabel = parser.getAttributeValue(namespace, "MINOR_LABEL_STYLE");
                    mapping.setLabelStyle(labelStyle);
                    mapping.setMinorLabelStyle(minorLabel);
                }
                // Stays empty when the child has no text, because next then returns the child's
                // end tag directly.
                String value = "";
                if (parser.next() == XmlPullParser.TEXT) {
                    value = parser.getText();
                    // After the text, nextTag moves onto the child's end tag, so the loop's next
                    // call moves past that child.
                    parser.nextTag();
                }
                mapping.putAttribute(name, value);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
        return mapping;
    }

    /**
     * One property of a section: its key (src, possibly prefixed with the keyboard id), target,
     * default value, optional label styles from an FG_STYLE child, and the name-to-text attributes
     * of its children.
     */
    public static final class KeyMapping {
        private String key;
        private String target;
        private String defaultValue;
        private String labelStyle;
        private String minorLabelStyle;
        private Map<String, String> attributes = new HashMap<String, String>();

        public KeyMapping(String key, String target, String defaultValue) {
            this.key = key;
            this.target = target;
            this.defaultValue = defaultValue;
        }

        public final void setLabelStyle(String name) {
            this.labelStyle = name;
        }

        public final String getLabelStyle() {
            return this.labelStyle;
        }

        public final void setMinorLabelStyle(String name) {
            this.minorLabelStyle = name;
        }

        public final String getMinorLabelStyle() {
            return this.minorLabelStyle;
        }

        public final String getKey() {
            return key;
        }

        public final String getTarget() {
            return target;
        }

        public final String getDefaultValue() {
            return defaultValue;
        }

        public final void putAttribute(String key, String value) {
            attributes.put(key, value);
        }

        /**
         * Returns the internal map itself, so changes made by callers alter this mapping.
         */
        public final Map<String, String> getAttributes() {
            return attributes;
        }
    }

}
