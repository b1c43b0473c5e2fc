/*
 * Reads a skin XML document into key-binding tables: one HashMap per keyboard id, mapping a src
 * key to a KeyBinding, returned by getKeyboards. parse walks skin → map → common, keyboard,
 * keyboard_sym or AssemblyStyle → property. The currentId field, set by each container parser,
 * decides whether parseKeyBinding prefixes keys with "id#". Common blocks go to a separate table
 * and are only reached through a keyboard's extend attribute; on a fold device, folded_extend
 * names other keyboards to pull bindings from. At the end of each map element, applyExtends copies
 * these inherited bindings into the keyboards without replacing keys a keyboard already has.
 */
package com.tencent.qqpinyin.skin.loader;

import com.tencent.qqpinyin.skin.xml.BaseSkinParser;
import android.text.TextUtils;

import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyboardSkinParser extends BaseSkinParser {
    
    private String skinName;
    
    /**
     * Keyboard id, or AssemblyStyle name, to its bindings. A later element with the same id
     * replaces the earlier table. Keys are "id#"-prefixed for keyboard and keyboard_sym tables but
     * bare for AssemblyStyle ones.
     */
    private HashMap<String, HashMap<String, KeyBinding>> keyboards = new HashMap<>();

    /**
     * Common block id to bindings keyed by the bare src value, because parseCommon clears
     * currentId; applyExtends adds the keyboard prefix when it copies them.
     */
    private HashMap<String, HashMap<String, KeyBinding>> commons = new HashMap<>();

    /**
     * Keyboard id to the common id from its non-empty extend attribute. It is kept across map
     * elements, so a later applyExtends revisits earlier keyboards; their keys are already
     * present, so nothing changes for them.
     */
    private HashMap<String, String> extendIds = new HashMap<>();

    /**
     * Keyboard id to its raw folded_extend value, which may be a comma-separated list of keyboard
     * ids. It is filled only when FoldDeviceDetector reports a fold device, so on other devices no
     * folded merge happens.
     */
    private HashMap<String, String> foldedExtendIds = new HashMap<>();
    
    /**
     * Key prefix while one container is parsed: the keyboard id, or null for common and
     * AssemblyStyle blocks. Each container parser sets it before its parseKeyBinding calls read
     * it.
     */
    private String currentId;
    public KeyboardSkinParser(SkinComponents skinComponents) {
        super(skinComponents);
    }

    public KeyboardSkinParser() {
        super(null);
    }
    
    
    /**
     * Returns the live table, not a copy. It is complete only after parse has run, because
     * inherited bindings are merged at the end of each map element.
     */
    public HashMap<String, HashMap<String, KeyBinding>> getKeyboards() {
        return keyboards;
    }
    
    @Override
    protected void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parseSkin(parser);
    }
    
    private void parseSkin(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "skin");
        skinName = parser.getAttributeValue(namespace, "name");
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            if ("map".equals(parser.getName())) {
                parseMap(parser);
            } else {
                skipElement(parser);
            }
        }
    }
    
    private void parseMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean isFoldDevice = FoldDeviceDetector.isFoldDevice();
        parser.require(XmlPullParser.START_TAG, namespace, "map");
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("common".equals(name)) {
                // Attributes are read here while the parser is still on the container's start tag;
                // the child parser then moves past it.
                String id = parser.getAttributeValue(namespace, "id");
                HashMap<String, KeyBinding> map = parseCommon(parser);
                commons.put(id, map);
            } else if ("keyboard".equals(name)) {
                String id = parser.getAttributeValue(namespace, "id");
                String extend = parser.getAttributeValue(namespace, "extend");
                String foldedExtend = parser.getAttributeValue(namespace, "folded_extend");
                HashMap<String, KeyBinding> map = parseKeyboard(parser);
                keyboards.put(id, map);
                if (!TextUtils.isEmpty(extend)) {
                    extendIds.put(id, extend);
                }
                if (isFoldDevice) {
                    if (!TextUtils.isEmpty(foldedExtend)) {
                        foldedExtendIds.put(id, foldedExtend);
                    }
                }
            } else if ("keyboard_sym".equals(name)) {
                String id = parser.getAttributeValue(namespace, "id");
                String extend = parser.getAttributeValue(namespace, "extend");
                String foldedExtend = parser.getAttributeValue(namespace, "folded_extend");
                HashMap<String, KeyBinding> map = parseKeyboardSym(parser);
                keyboards.put(id, map);
                if (!TextUtils.isEmpty(extend)) {
                    extendIds.put(id, extend);
                }
                if (isFoldDevice) {
                    if (!TextUtils.isEmpty(foldedExtend)) {
                        foldedExtendIds.put(id, foldedExtend);
                    }
                }
            } else if ("AssemblyStyle".equals(name)) {
                // AssemblyStyle tables are keyed by their name attribute and share the keyboards
                // table, so a name equal to a keyboard id replaces that table. They take no part
                // in extend.
                String id = parser.getAttributeValue(namespace, "name");
                HashMap<String, KeyBinding> map = parseAssembly(parser);
                keyboards.put(id, map);
            } else {
                skipElement(parser);
            }
        }
        // Runs only after the whole map is read, so an extend may name a common block or keyboard
        // declared later in the same map.
        applyExtends();
    }

    // Copies the bindings of the extended common maps into each keyboard, keyed "id#src",
    // then the bindings of the keyboards listed in folded_extend; existing keys are kept.
    private void applyExtends() {
        if (CollectionUtils.isNotEmpty(extendIds)) {
            for (Entry<String, String> entry : extendIds.entrySet()) {
                String src = entry.getKey();
                String target = entry.getValue();
                HashMap<String, KeyBinding> originMap = keyboards.get(src);
                HashMap<String, KeyBinding> ctxMap = commons.get(target);
                if (CollectionUtils.isNotEmpty(ctxMap)) {
                    for (Entry<String, KeyBinding> binding : ctxMap.entrySet()) {
                        String originSrc = binding.getKey();
                        KeyBinding value = binding.getValue();
                        // Example: keyboard "qwerty" extending common "base", which has key
                        // "shift", gains "qwerty#shift". The value is a copy made with
                        // copyWithSrc, so its getSrc matches the new key.
                        String keySrc = src + "#" + originSrc;
                        // A binding the keyboard defines itself, or one copied earlier, takes
                        // precedence over the common one.
                        if (!originMap.containsKey(keySrc)) {
                            originMap.put(keySrc, value.copyWithSrc(keySrc));
                        }
                    }
                }
            }
        }

        // Runs after the common pass, so when both passes yield the same key, the binding from the
        // common block is kept.
        if (CollectionUtils.isNotEmpty(foldedExtendIds)) {
            for (Entry<String, String> entry : foldedExtendIds.entrySet()) {
                String src = entry.getKey();
                String target = entry.getValue();
                if (TextUtils.isEmpty(target)) {
                    continue;
                }
                if (target.contains(",")) {
                    // Listed ids are merged in order, and existing keys are kept, so the first
                    // list entry that supplies a key wins.
                    String[] arr = target.split(",");
                    if (arr != null && arr.length > 0) {
                        for (String str : arr) {
                            mergeKeys(src, str);
                        }
                    }
                } else {
                    mergeKeys(src, target);
                }
            }
        }
    }

    // Copies the bindings of keyboard "target" into keyboard "src", swapping the id in each key.
    private void mergeKeys(String src, String target) {
        HashMap<String, KeyBinding> originMap = keyboards.get(src);
        HashMap<String, KeyBinding> intoMap = keyboards.get(target);
        if (CollectionUtils.isNotEmpty(intoMap)) {
            for (Entry<String, KeyBinding> binding : intoMap.entrySet()) {
                // replace removes every occurrence of the target id text from the key, and then
                // src is prefixed. Example: src "qwerty", target "t9", key "t9#shift" becomes
                // "#shift", then "qwerty#shift".
                String originSrc = binding.getKey().replace(target, "");
                KeyBinding value = binding.getValue();
                String keySrc = src + originSrc;
                if (!originMap.containsKey(keySrc)) {
                    originMap.put(keySrc, value.copyWithSrc(keySrc));
                }
            }
        }
    }


    private HashMap<String, KeyBinding> parseCommon(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "common");
        currentId = null;
        HashMap<String, KeyBinding> map = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Every child element must be a property, because parseKeyBinding requires that tag. A
            // repeated src overwrites the earlier binding in this table.
            KeyBinding keyBinding = parseKeyBinding(parser);
            map.put(keyBinding.getSrc(), keyBinding);
        }
        parser.require(XmlPullParser.END_TAG, namespace, "common");
        return map;
    }

    private HashMap<String, KeyBinding> parseAssembly(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "AssemblyStyle");
        currentId = null;
        HashMap<String, KeyBinding> map = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            KeyBinding keyBinding = parseKeyBinding(parser);
            map.put(keyBinding.getSrc(), keyBinding);
        }
        return map;
    }

    private HashMap<String, KeyBinding> parseKeyboardSym(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "keyboard_sym");
        // Set before the children are read so parseKeyBinding prefixes their keys with this id.
        currentId = parser.getAttributeValue(namespace, "id");
        HashMap<String, KeyBinding> keyboard = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            KeyBinding keyBinding = parseKeyBinding(parser);
            keyboard.put(keyBinding.getSrc(), keyBinding);
        }
        return keyboard;
    }

    private HashMap<String, KeyBinding> parseKeyboard(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "keyboard");
        currentId = parser.getAttributeValue(namespace, "id");
        HashMap<String, KeyBinding> keyboard = new HashMap<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            KeyBinding keyBinding = parseKeyBinding(parser);
            keyboard.put(keyBinding.getSrc(), keyBinding);
        }
        parser.require(XmlPullParser.END_TAG, namespace, "keyboard");
        return keyboard;
    }


    private KeyBinding parseKeyBinding(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, namespace, "property");
        String src = parser.getAttributeValue(namespace, "src");
        String target = parser.getAttributeValue(namespace, "target");
        String def = parser.getAttributeValue(namespace, "default");
        String defTwo = parser.getAttributeValue(namespace, "default_2");
        // Example: currentId "qwerty" and src "shift" give the key "qwerty#shift". A null or empty
        // currentId leaves src as read.
        if (!TextUtils.isEmpty(currentId)) {
            src = currentId + "#" + src;
        }
        KeyBinding keyBinding = new KeyBinding(src, target, def, defTwo);
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Each child element adds one extra: its name attribute is the key and its text is the
            // value. A repeated name overwrites the earlier extra.
            String name = parser.getAttributeValue(namespace, "name");
            // FG_STYLE children also carry the two label styles as attributes, read before
            // parseText moves off the start tag.
            if ("FG_STYLE".equals(name)) {
                String labelStyle = parser.getAttributeValue(namespace, "LABEL_STYLE");
                String minorLabelStyle = parser.getAttributeValue(namespace, "MINOR_LABEL_STYLE");
                keyBinding.setLabelStyle(labelStyle);
                keyBinding.setMinorLabelStyle(minorLabelStyle);
            }
            String text = parseText(parser);
            keyBinding.putExtra(name, text);
        }
        parser.require(XmlPullParser.END_TAG, namespace, "property");
        return keyBinding;
    }


    /**
     * Returns an element's text and leaves the parser on that element's END_TAG, so the caller's
     * next() steps to the following sibling. For an empty element next() already lands on the
     * END_TAG, and "" is returned.
     */
    private String parseText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        if(parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * One binding read from a property element: src is the table key, possibly "id#"-prefixed. It
     * also holds the target and the two default attributes as read, the label styles from an
     * FG_STYLE child, and a map from name to text of extras.
     */
    public static class KeyBinding {
        
        private String src;
        
        private String target;

        private String defaultValue;

        private String defaultValue2;

        private Map<String, String> extras = new HashMap<>();

        private String labelStyle;

        private String minorLabelStyle;

        public KeyBinding(String src, String target, String defaultValue, String defaultValue2) {
            this.src = src;
            this.target = target;
            this.defaultValue = defaultValue;
            this.defaultValue2 = defaultValue2;
        }

        /**
         * Builds a binding under a new src with the same fields. Extras are put into the copy's
         * own map, so later putExtra calls on either binding do not affect the other.
         */
        public KeyBinding copyWithSrc(String src) {
            KeyBinding binding = new KeyBinding(src, target, defaultValue, defaultValue2);
            binding.labelStyle = labelStyle;
            binding.minorLabelStyle = minorLabelStyle;
            for (Entry<String, String> ex: extras.entrySet()) {
                binding.putExtra(ex.getKey(), ex.getValue());
            }
            return binding;
        }

        public void setLabelStyle(String labelStyle) {
            this.labelStyle = labelStyle;
        }

        public String getLabelStyle() {
            return labelStyle;
        }

        public void setMinorLabelStyle(String minorLabelStyle) {
            this.minorLabelStyle = minorLabelStyle;
        }

        public String getMinorLabelStyle() {
            return minorLabelStyle;
        }

        public String getSrc() {
            return src;
        }

        public String getTarget() {
            return target;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getDefaultValue2() {
            return defaultValue2;
        }

        public void putExtra(String key, String value) {
            extras.put(key, value);
        }

        /**
         * Returns the binding's own map, so changes a caller makes also show up through getExtra.
         */
        public Map<String, String> getExtras() {
            return extras;
        }

        public String getExtra(String key) {
            return extras.get(key);
        }
    }
}
