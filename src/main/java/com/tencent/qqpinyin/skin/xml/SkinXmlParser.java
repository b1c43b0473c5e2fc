/*
 * Reads a skin XML document into keyboard, panel and control data objects that callers later look
 * up by key. parse walks the root skin element once and fills three things: the head, a map of
 * keyboards and a map of assembly controls. Nested ctrl elements are sent to a recursive group
 * reader, a grid reader, a text-button reader or a basic-control reader, chosen by their name
 * attribute. The keyboardPrefix field is parse state shared by these readers: it is set as each
 * keyboard starts and cleared for AssemblyCtrls, and every style name read in between is qualified
 * with it. The getters return whatever parse has stored so far.
 */
package com.tencent.qqpinyin.skin.xml;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.ctrldata.CandidatePanelData;
import com.tencent.qqpinyin.skin.ctrldata.ControlListData;
import com.tencent.qqpinyin.skin.ctrldata.CtrlData;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataButton;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataFrame;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataItem;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataList;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataRect;
import com.tencent.qqpinyin.skin.ctrldata.CtrlDataText;
import com.tencent.qqpinyin.skin.ctrldata.KeyboardData;
import com.tencent.qqpinyin.skin.ctrldata.PanelData;
import com.tencent.qqpinyin.skin.ctrldata.SkinHead;
import com.tencent.qqpinyin.skin.ctrldata.StaticTextData;
import com.tencent.qqpinyin.skin.ctrldata.SymbolPanelData;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SkinXmlParser extends BaseSkinParser {
    /**
     * Keyboards by key. A later keyboard element with an existing key merges its panel children
     * into the stored entry, while a keyboard_sym element with an existing key replaces the entry.
     */
    private HashMap<String, KeyboardData> keyboards = new HashMap<>();
    /**
     * Assembly panels by key, filled only from ctrl children of AssemblyCtrls; each PanelData is
     * stored here as a SkinLayer.
     */
    private HashMap<String, SkinLayer> assemblyCtrls = new HashMap<>();

    /**
     * Null until a head element is read; a second head element replaces it with a fresh SkinHead.
     */
    private SkinHead head;
    private String skinName;

    // parsing status
    private String keyboardPrefix;

    public SkinXmlParser(SkinHost host) {
        super(host);
    }

    /**
     * Counts distinct keys, so an inheriting keyboard that merges into an existing entry does not
     * raise the count.
     */
    public final int keyboardCount() {
        return this.keyboards.size();
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller are seen by
     * getAssemblyCtrl and by any further parsing.
     */
    public final HashMap<String, SkinLayer> getAssemblyCtrls() {
        return this.assemblyCtrls;
    }

    public final SkinLayer getAssemblyCtrl(String key) {
        return this.assemblyCtrls.get(key);
    }

    public final SkinHead getHead() {
        return this.head;
    }

    // Parser

    @Override
    protected final void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String elementName = null, name = null, group = null;

        // The document must start at a skin start tag in the parser's namespace; otherwise require
        // throws XmlPullParserException before anything is stored.
        parser.require(XmlPullParser.START_TAG, this.namespace, "skin");
        this.skinName = parser.getAttributeValue(null, "name");

        // Pull loop: next() advances until the end tag closing this level, and text, whitespace
        // and other non-start events are passed over. Each handled child must leave the parser on
        // its own end tag so that loop levels stay aligned.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            name = parser.getName();
            if ("head".equals(name)) {
                // A new SkinHead is made per head element, so values from an earlier head are
                // discarded.
                this.head = new SkinHead();
                parser.require(XmlPullParser.START_TAG, this.namespace, "head");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    elementName = parser.getName();
                    if ("property".equals(elementName)) {
                        String[] screen;
                        parser.require(XmlPullParser.START_TAG, this.namespace, "property");
                        // The property's name attribute picks which head field is set; the values
                        // come from other attributes of the same element, read without a
                        // namespace.
                        group = parser.getAttributeValue(null, "name");
                        if ("name".equals(group)) {
                            this.head.setName(parser.getAttributeValue(null, "string"));
                            // nextTag moves from the property start tag to its end tag. A
                            // recognised property that contains child elements would land nextTag
                            // on a start tag and make the require below throw.
                            parser.nextTag();
                        } else if ("version".equals(group)) {
                            this.head.setVersion(parser.getAttributeValue(null, "version"));
                            parser.nextTag();
                        } else if ("resolution".equals(group)) {
                            screen = new String []{
                                    parser.getAttributeValue(null, "width"),
                                    parser.getAttributeValue(null, "height"),
                            };
                            // Width and height are passed on as the raw attribute strings, or null
                            // when an attribute is absent.
                            this.head.setResolution(screen[0], screen[1]);
                            parser.nextTag();
                        } else if ("LScreen".equals(group)) {
                            // readScreens returns keyboardWidth, keyboardHeight, candidateWidth
                            // and candidateHeight in that order, matching the four setter
                            // arguments.
                            screen = readScreens(parser);
                            this.head.setLandscapeScreen(screen[0], screen[1], screen[2], screen[3]);
                            parser.nextTag();
                        } else if ("PScreen".equals(group)) {
                            screen = readScreens(parser);
                            this.head.setPortraitScreen(screen[0], screen[1], screen[2], screen[3]);
                            parser.nextTag();
                        } else if ("guid".equals(group)) {
                            this.head.setGuid(parser.getAttributeValue(null, "string"));
                            parser.nextTag();
                        } else if ("author".equals(group)) {
                            // The screen array is reused here for the four author attributes, read
                            // in the order the setter takes them.
                            screen = new String[] {
                                    parser.getAttributeValue(null, "authorName"),
                                    parser.getAttributeValue(null, "authorQQ"),
                                    parser.getAttributeValue(null, "authroEmail"),
                                    parser.getAttributeValue(null, "authroBlog"),
                            };
                            this.head.setAuthor(screen[0], screen[1], screen[2], screen[3]);
                            parser.nextTag();
                        } else
                            skip(parser);

                        // Every branch, including unknown property names, must end on the property
                        // end tag; otherwise require throws XmlPullParserException.
                        parser.require(XmlPullParser.END_TAG, this.namespace, "property");
                    } else
                        skip(parser);
                }

            } else if ("keyboards".equals(name)) {
                parser.require(XmlPullParser.START_TAG, this.namespace, "keyboards");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    elementName = parser.getName();
                    if ("keyboard".equals(elementName)) {
                        PanelData normalPanel;

                        KeyboardData keyboard = new KeyboardData();
                        parser.require(XmlPullParser.START_TAG, this.namespace, "keyboard");
                        parseKeyboardAttrs(parser, keyboard);
                        // The prefix is taken after the attributes are applied. Every style read
                        // until the next keyboard or AssemblyCtrls is qualified with it; for
                        // example, key qwerty and style enter become qwerty#enter.
                        this.keyboardPrefix = keyboard.getKey(); // for style prefix
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG)
                                continue;

                            elementName = parser.getName();
                            // Each ctrl child builds a new PanelData and hands it to setPanel, so
                            // with several ctrl children the panel from the last one is the one
                            // set last.
                            if ("ctrl".equals(elementName)) {
                                normalPanel = new PanelData();
                                parseControlGroup(parser, normalPanel);
                                keyboard.setPanel(normalPanel);
                            } else if ("property".equals(elementName))
                                parseControlProperty(parser, keyboard);
                            else
                                skip(parser);
                        } // end of keyboard

                        // Inheritance merge: only the new panel's children are copied into the
                        // stored keyboard's panel, overwriting children with equal keys. For
                        // example, stored {a, b} plus new {b, c} gives {a, new b, c}. The new
                        // keyboard's own attributes and properties are dropped.
                        if (this.keyboards.containsKey(keyboard.getKey())) { // keyboard inherited
                            KeyboardData oldKeyboard = this.keyboards.get(keyboard.getKey());
                            PanelData newPanelData = keyboard.getPanel();
                            PanelData oldPanelData = oldKeyboard.getPanel();
                            oldPanelData.getChildren().putAll(newPanelData.getChildren());
                        } else
                            this.keyboards.put(keyboard.getKey(), keyboard);

                    } else if ("keyboard_sym".equals(elementName)) {
                        KeyboardData keyboard = new KeyboardData();
                        parser.require(XmlPullParser.START_TAG, this.namespace, "keyboard_sym");
                        parseKeyboardAttrs(parser, keyboard);
                        this.keyboardPrefix = keyboard.getKey();
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG)
                                continue;

                            elementName = parser.getName();
                            if ("ctrl".equals(elementName)) {
                                // keyboard_sym differs from keyboard only in building a
                                // SymbolPanelData for its ctrl child.
                                SymbolPanelData symPanel = new SymbolPanelData();
                                parseControlGroup(parser, symPanel);
                                keyboard.setPanel(symPanel);
                            } else if ("property".equals(elementName))
                                parseControlProperty(parser, keyboard);
                            else
                                skip(parser);
                        } // end of keyboard_sym
                        // No merge here: a keyboard_sym with an existing key replaces the stored
                        // keyboard outright.
                        this.keyboards.put(keyboard.getKey(), keyboard);
                    } else
                        skip(parser);
                } // end of keyboards

            } else if ("AssemblyCtrls".equals(name)) {
                PanelData assemblyCtrl;
                parser.require(XmlPullParser.START_TAG, this.namespace, "AssemblyCtrls");
                // Clearing the prefix keeps style names inside assembly controls unqualified;
                // without it they would take the key of the last keyboard parsed.
                this.keyboardPrefix = null;
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    elementName = parser.getName();
                    if ("ctrl".equals(elementName)) {
                        assemblyCtrl = new PanelData();
                        parseControlGroup(parser, assemblyCtrl);
                        // Keyed by the panel's own key after parsing, so when two ctrl elements
                        // share a key only the later one remains.
                        this.assemblyCtrls.put(assemblyCtrl.getKey(), assemblyCtrl);
                    } else
                        skip(parser);
                } // end of AssemblyCtrls

            } else
                skip(parser);
        } // end of skin
    }

    /*
     * Helpers
     */

    private static void parseKeyboardAttrs(XmlPullParser parser, KeyboardData keyboard) {
        // getAttributeValue returns null for a missing attribute, and such nulls are passed to the
        // setters unchanged.
        String []attrs = new String [] {
                parser.getAttributeValue(namespace, "name"), // 0: name
                parser.getAttributeValue(namespace, "keyboardKind"), // 1: keyboardKind
                parser.getAttributeValue(namespace, "screenKind"), // 2: screenKind
                parser.getAttributeValue(namespace, "method"), // 3: method
                parser.getAttributeValue(namespace, "id"), // 4: id
                parser.getAttributeValue(namespace, "extends"), // 5: keyboard to extend
        };
        keyboard.setKeyboardName(attrs[0]);
        keyboard.setKeyboardKind(attrs[1]);
        keyboard.setScreenKind(attrs[2]);
        keyboard.setMethod(attrs[3]);
        keyboard.setId(attrs[4]);
        keyboard.setExtends(attrs[5]);
    }

    /**
     * Used by every control reader. It copies the name and id attributes of the current ctrl start
     * tag, so it must be called while the parser still sits on that tag.
     */
    private static void parseControlAttrs(XmlPullParser parser, CtrlData ctrl) {
        String name = parser.getAttributeValue(namespace, "name");
        String id = parser.getAttributeValue(namespace, "id");
        ctrl.setId(id);
        ctrl.setName(name);
    }

    /**
     * Handles the common bounds and style properties for any control. It expects the parser on a
     * property start tag and returns with it on that property's end tag; other property names are
     * passed to skip.
     */
    private void parseControlProperty(XmlPullParser parser, CtrlData ctrl) throws XmlPullParserException, IOException {
        String[] bounds, others;
        String name;
        parser.require(XmlPullParser.START_TAG, this.namespace, "property");
        name = parser.getAttributeValue(null, "name");
        if ("bounds".equals(name)) {
            bounds = readBounds(parser);
            ctrl.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            parser.nextTag();
        } else if ("style".equals(name)) {
            others = new String[] {
                    parser.getAttributeValue(this.namespace, "styleName"), // 0: style name
            };
            // The style name is qualified with the current keyboard prefix before it is stored.
            ctrl.setStyle(qualifyStyle(others[0]));
            parser.nextTag();
        } else
            skip(parser);

        parser.require(XmlPullParser.END_TAG, this.namespace, "property");
    }

    /**
     * Bounds stay strings in x, y, width, height order, and callers index them 0 to 3.
     */
    private static String[] readBounds(XmlPullParser parser) {
        return new String[] {
                parser.getAttributeValue(namespace, "x"), // 0: x
                parser.getAttributeValue(namespace, "y"), // 1: y
                parser.getAttributeValue(namespace, "width"), // 2: width
                parser.getAttributeValue(namespace, "height"), // 3: height
        };
    }

    /*
     * Read control group
     */

    private void parseControlGroup(XmlPullParser parser, PanelData ctrl) throws XmlPullParserException, IOException {
        String elementName = null, ctrlName = null;

        // Reads one ctrl element into a panel, recursing for nested panels. For each nested ctrl,
        // its name attribute, not its element name, picks the data class and the reader.
        parser.require(XmlPullParser.START_TAG, this.namespace, "ctrl");
        parseControlAttrs(parser, ctrl);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            elementName = parser.getName();
            if ("ctrl".equals(elementName)) {
                // The name is read here because each reader re-checks the same start tag and reads
                // its own attributes.
                ctrlName = parser.getAttributeValue(this.namespace, "name"); // ctrl name

                if ("normalPanel".equals(ctrlName)) {
                    PanelData normalPanel = new PanelData();
                    // Nested panels are parsed by this same method, so panel depth follows the XML
                    // nesting.
                    parseControlGroup(parser, normalPanel);
                    ctrl.addChild(normalPanel.getKey(), normalPanel);
                }
                else if ("symbolPanel".equals(ctrlName)) {
                    SymbolPanelData symbolPanel = new SymbolPanelData();
                    parseControlGroup(parser, symbolPanel);
                    ctrl.addChild(symbolPanel.getKey(), symbolPanel);
                }
                else if ("toolbar".equals(ctrlName)) {
                    CandidatePanelData candPanel = new CandidatePanelData();
                    parseControlGroup(parser, candPanel);
                    ctrl.addChild(candPanel.getKey(), candPanel);
                }
                else if ("grid".equals(ctrlName)) {
                    // Both grid kinds go through parseGrid; CtrlDataFrame is accepted there
                    // because it is a CtrlDataRect.
                    CtrlDataRect grid = new CtrlDataRect(); // Grid
                    parseGrid(parser, grid);
                    ctrl.addChild(grid.getKey(), grid);
                }
                else if ("dualGrid".equals(ctrlName)) {
                    CtrlDataFrame dualGrid = new CtrlDataFrame(); // Dual Grid
                    parseGrid(parser, dualGrid);
                    ctrl.addChild(dualGrid.getKey(), dualGrid);
                }
                else if ("decorateLine".equals(ctrlName)) {
                    CtrlDataButton leftLine = new CtrlDataButton(); // decorate line
                    // A decorate line keeps only name, id, bounds and style, since
                    // parseBasicControl reads nothing else.
                    parseBasicControl(parser, leftLine);
                    ctrl.addChild(leftLine.getKey(), leftLine);
                }
                else if ("singleTextBtn".equals(ctrlName)) {
                    // singleTextBtn, dualTextBtn and multiTextBtn share parseTextButton and differ
                    // only in the ControlListData subclass created.
                    ControlListData textBtn = new CtrlDataText(); // CtrlText
                    parseTextButton(parser, textBtn);
                    ctrl.addChild(textBtn.getKey(), textBtn);
                }
                else if ("dualTextBtn".equals(ctrlName)) {
                    CtrlDataItem dualTextBtn = new CtrlDataItem(); // Dual CtrlText
                    parseTextButton(parser, dualTextBtn);
                    ctrl.addChild(dualTextBtn.getKey(), dualTextBtn);
                }
                else if ("multiTextBtn".equals(ctrlName)) {
                    CtrlDataList multiTextBtn = new CtrlDataList(); // Multi CtrlText
                    parseTextButton(parser, multiTextBtn);
                    ctrl.addChild(multiTextBtn.getKey(), multiTextBtn);
                }
                else if ("staticText".equals(ctrlName)) {
                    StaticTextData staticText = new StaticTextData(); // static CtrlText
                    parseBasicControl(parser, staticText);
                    ctrl.addChild(staticText.getKey(), staticText);
                }
                else
                    skip(parser);

            } else if ("property".equals(elementName))
                parseControlProperty(parser, ctrl);
            else
                skip(parser);
        } // end ctrl
    }

    // Control that only carries the common attributes and bounds/style properties
    private void parseBasicControl(XmlPullParser parser, CtrlData ctrl) throws XmlPullParserException, IOException {
        String elementName;

        parser.require(XmlPullParser.START_TAG, this.namespace, "ctrl");
        parseControlAttrs(parser, ctrl);
        // Only property children are read; a nested ctrl here is skipped and not added.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            elementName = parser.getName();
            if ("property".equals(elementName))
                parseControlProperty(parser, ctrl);
            else
                skip(parser);
        }
    }

    private void parseTextButton(XmlPullParser parser, ControlListData button) throws XmlPullParserException,
            IOException {
        String elementName, perpose;
        String[] props;
        String attribute, value;

        // Unlike parseControlProperty, this reader also collects display and commit texts. These
        // can repeat, and each such property adds one entry.
        parser.require(XmlPullParser.START_TAG, this.namespace, "ctrl");
        parseControlAttrs(parser, button);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            elementName = parser.getName();
            if ("property".equals(elementName)) {
                parser.require(XmlPullParser.START_TAG, this.namespace, "property");
                perpose = parser.getAttributeValue(this.namespace, "name");
                attribute = parser.getAttributeValue(this.namespace, "visible");

                // visible is checked before the property name, so any property carrying visible
                // gone marks the whole button gone, and its other data is ignored.
                if ("gone".equals(attribute)) { // visible="gone"
                    button.setGone();
                    parser.nextTag();

                } else if ("displayText".equals(perpose)) { // property="displayText"
                    ControlListData.RectItem shCfg = new ControlListData.RectItem();

                    shCfg.text = parser.getAttributeValue(this.namespace, "string"); // string constant
                    props = readBounds(parser);
                    // Coordinates are converted to floats at once. A missing coordinate makes
                    // Float.parseFloat throw NullPointerException, and a non-numeric one throws
                    // NumberFormatException, ending the parse. For example, x 4, y 0, width 40,
                    // height 30 gives FloatRect(4.0, 0.0, 40.0, 30.0).
                    shCfg.rect = new FloatRect(Float.parseFloat(props[0]), Float.parseFloat(props[1]),
                            Float.parseFloat(props[2]), Float.parseFloat(props[3]));

                    button.addDisplayText(shCfg);
                    parser.nextTag();

                } else if ("commitText".equals(perpose)) {
                    // Each commitText adds one text and state pair. The state is kept as the raw
                    // attribute string, or null when absent.
                    ControlListData.StateItem state = new ControlListData.StateItem();
                    state.text = parser.getAttributeValue(this.namespace, "string");
                    state.state = parser.getAttributeValue(this.namespace, "state");
                    button.addCommitText(state);
                    parser.nextTag();

                } else if ("bounds".equals(perpose)) { // property="bounds"
                    props = readBounds(parser);
                    button.setBounds(props[0], props[1], props[2], props[3]);
                    parser.nextTag();

                } else if ("style".equals(perpose)) {
                    value = parser.getAttributeValue(this.namespace, "styleName"); // 0: style name
                    button.setStyle(qualifyStyle(value));
                    parser.nextTag();
                } else
                    skip(parser);

                // As in the other readers, every branch must finish on the property end tag.
                parser.require(XmlPullParser.END_TAG, this.namespace, "property");

            } else
                skip(parser);
        }
    }

    private void parseGrid(XmlPullParser parser, CtrlDataRect grid) throws XmlPullParserException, IOException {
        String elementName, attribute;
        String[] props;

        // Reads a grid ctrl. Besides bounds and style, it takes unit size, intervals, a foreground
        // rectangle, margins, a layout type and a button style, all passed on as raw attribute
        // strings.
        parser.require(XmlPullParser.START_TAG, this.namespace, "ctrl");
        parseControlAttrs(parser, grid);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            elementName = parser.getName();
            if ("property".equals(elementName)) {
                parser.require(XmlPullParser.START_TAG, this.namespace, "property");
                // The property name is read without a namespace, while its values use the parser
                // namespace, the same split as in parseControlProperty.
                attribute = parser.getAttributeValue(null, "name");

                if ("unitSize".equals(attribute)) {
                    props = new String[] {
                            parser.getAttributeValue(namespace, "width"), // 0: width
                            parser.getAttributeValue(namespace, "height"), // 1: height
                    };
                    grid.setUnitSize(props[0], props[1]);
                    parser.nextTag();

                } else if ("unitInterval".equals(attribute)) {
                    // unitInterval and textInterval share readIntervals, which yields xInterval
                    // then yInterval.
                    props = readIntervals(parser);
                    grid.setUnitInterval(props[0], props[1]);
                    parser.nextTag();

                } else if ("textInterval".equals(attribute)) {
                    props = readIntervals(parser);
                    grid.setTextInterval(props[0], props[1]);
                    parser.nextTag();

                } else if ("foregroundRect".equals(attribute)) {
                    props = readBounds(parser);
                    grid.setForegroundRect(props[0], props[1], props[2], props[3]);
                    parser.nextTag();

                } else if ("margin".equals(attribute)) {
                    // Margins are read in left, top, right, bottom order to match the setter.
                    props = new String[] {
                            parser.getAttributeValue(namespace, "left"), // 0: left
                            parser.getAttributeValue(namespace, "top"), // 1: top
                            parser.getAttributeValue(namespace, "right"), // 2: right
                            parser.getAttributeValue(namespace, "bottom"), // 3: bottom
                    };
                    grid.setMargin(props[0], props[1], props[2], props[3]);
                    parser.nextTag();

                } else if ("layout".equals(attribute)) {
                    String type = parser.getAttributeValue(namespace, "type");
                    grid.setLayoutType(type);
                    parser.nextTag();

                } else if ("buttonStyle".equals(attribute)) {
                    props = new String[] {
                            parser.getAttributeValue(this.namespace, "styleName"), // 0: styleName
                    };
                    // buttonStyle is qualified the same way as style, so both carry the keyboard
                    // prefix when one is set.
                    grid.setButtonStyle(qualifyStyle(props[0]));
                    parser.nextTag();

                } else if ("style".equals(attribute)) {
                    props = new String[] {
                            parser.getAttributeValue(this.namespace, "styleName"), // 0: styleName
                    };
                    grid.setStyle(qualifyStyle(props[0]));
                    parser.nextTag();

                } else if ("bounds".equals(attribute)) {
                    props = readBounds(parser);
                    grid.setBounds(props[0], props[1], props[2], props[3]);
                    parser.nextTag();
                } else
                    skip(parser);

                parser.require(XmlPullParser.END_TAG, this.namespace, "property");
            } else
                skip(parser);
        } // ctrl for grid
    }

    private static String[] readIntervals(XmlPullParser parser) {
        // Interval values use the parser namespace, like bounds.
        return new String[] {
                parser.getAttributeValue(namespace, "xInterval"), // 0: xInterval
                parser.getAttributeValue(namespace, "yInterval"), // 1: yInterval
        };
    }

    private static String[] readScreens(XmlPullParser parser) {
        // Head screen values are read without a namespace, unlike bounds and intervals, which use
        // the parser namespace.
        return new String[] {
                parser.getAttributeValue(null, "keyboardWidth"), // 0: keyboardWidth
                parser.getAttributeValue(null, "keyboardHeight"), // 1: keyboardHeight
                parser.getAttributeValue(null, "candidateWidth"), // 2: candidateWidth
                parser.getAttributeValue(null, "candidateHeight"), // 3: candidateHeight
        };
    }

    /*
     * API
     */

    public final KeyboardData getKeyboard(String name) {
        // Looks up by the same key the keyboards map was filled with, and returns null for a key
        // that was never parsed.
        return this.keyboards.get(name);
    }

    private String qualifyStyle(String style) {
        // A null or empty prefix, as inside AssemblyCtrls, leaves the style unchanged. Otherwise
        // the prefix and style are joined with '#'. A null style with a prefix qwerty becomes
        // qwerty#null through string concatenation.
        return (!TextUtils.isEmpty(keyboardPrefix)) ? (keyboardPrefix + "#" + style) : style;
    }

}
