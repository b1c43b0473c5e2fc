/*
 * Builds background style Bitmasks from two parsed XML files and resolves which Bitmask each key
 * binding uses. load parses a style map into per-keyboard KeyBindings and a style file into
 * LayoutSets by name. resolveAll turns every LayoutSet into a Bitmask and registers it in the
 * component registry, and resolveMap then matches the bindings against those names.
 * isBackgroundSkin runs that resolution lazily and returns the shared result map.
 */
package com.tencent.qqpinyin.skin.loader;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.LayoutSet;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SkinKeyboardLoader extends SkinControlFactory {

    private HashMap<String, LayoutSet> skinCache;
    /**
     * The outer key is a keyboard entry from the style map, and the inner map holds that
     * keyboard's KeyBindings.
     */
    private HashMap<String, HashMap<String, KeyboardSkinParser.KeyBinding>> skinMap;
    private StyleSkinParser skinLoader;

    /**
     * Maps a binding's source name to a Bitmask. resolveMap fills it and isBackgroundSkin returns
     * it directly, so callers see the live map.
     */
    private Map<String, ElementRegistryImpl.Bitmask> resolved = new HashMap<>();

    public SkinKeyboardLoader(SkinComponents skinContext) throws IOException, XmlPullParserException {
        super(skinContext);
        load(StyleResolver.getStylePath());
    }

    public SkinKeyboardLoader(SkinComponents skinContext, String file) throws IOException, XmlPullParserException {
        super(skinContext);
        load(file);
    }

    /**
     * The style map path always comes from StyleResolver; only the style file differs between the
     * two constructors.
     */
    private void load(String file) throws IOException, XmlPullParserException {
        KeyboardSkinParser loader = new KeyboardSkinParser(skinHost);
        loader.parseFile(StyleResolver.getStyleMapPath());
        skinMap = loader.getKeyboards();

        skinLoader = new StyleSkinParser(skinHost);
        skinLoader.parseFile(file);
        skinCache = skinLoader.getStyles();
    }

    public void resolveAll() {
        // This local map shadows the skinMap field: it maps style names to the Bitmasks built
        // here, while the field still holds the bindings that resolveMap reads.
        Map<String, ElementRegistryImpl.Bitmask> skinMap = new HashMap<>();
        for (Map.Entry<String, LayoutSet> entry : skinCache.entrySet()) {
            String name = entry.getKey();

            ElementRegistryImpl.Bitmask bitmask = buildBitmask(entry.getValue(), name);
            // A style with an empty name produces null, so it is neither registered nor matched.
            if (bitmask != null) {
                skinHost.getComponentRegistry().getRegistry().add(bitmask);
                skinMap.put(name, bitmask);
            }
        }

        resolveMap(skinMap);
    }

    private void resolveMap(Map<String, ElementRegistryImpl.Bitmask> bg) {
        for (Map.Entry<String, HashMap<String, KeyboardSkinParser.KeyBinding>> entry : skinMap.entrySet()) {
            HashMap<String, KeyboardSkinParser.KeyBinding> map = entry.getValue();

            for (Map.Entry<String, KeyboardSkinParser.KeyBinding> ent : map.entrySet()) {
                KeyboardSkinParser.KeyBinding binding = ent.getValue();
                String src = binding.getSrc();
                String def = binding.getTarget();
                String val = binding.getDefaultValue();

                // Lookup order is source, then target, then default value, and the result is
                // always stored under the source name. A binding whose three names all miss adds
                // nothing, and a later binding with the same source overwrites an earlier one. For
                // example, with source A and target B and only B built, A maps to B's Bitmask.
                if (bg.containsKey(src)) {
                    resolved.put(src, bg.get(src));
                } else if (bg.containsKey(def)) {
                    resolved.put(src, bg.get(def));
                } else if (bg.containsKey(val)) {
                    resolved.put(src, bg.get(val));
                }
            }
        }
    }

    @Override
    public Map<String, ElementRegistryImpl.Bitmask> isBackgroundSkin() {
        // Resolution runs while the map is empty, so the first call triggers resolveAll.
        if (resolved.isEmpty()) {
            resolveAll();
        }
        return resolved;
    }

    @Override
    public int getPrimaryColor() {
        return pendingValue;
    }

    public ElementRegistryImpl.Bitmask buildBitmask(LayoutSet key, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // Entries 0..2 of each array come from the up, down and disabled states; the second array
        // uses the alternate states.
        LayoutItem[] controls = buildStyles(key, name);
        LayoutItem[] styles = buildTextStyles(key, name);

        ElementRegistryImpl.Bitmask bitmask = bitmaskFactory.createBitmask(controls, styles);
        if (bitmask != null) {
            bitmask.name = name;
        }
        return bitmask;
    }

    @Override
    public void applyDimension(int width, int height) {

    }

    private LayoutItem[] buildStyles(LayoutSet key, String name) {
        LayoutItem p = buildStyle(key.getUpState(), name);
        LayoutItem l = buildStyle(key.getDownState(), name);
        LayoutItem f = buildStyle(key.getDisabledState(), name);
        return new LayoutItem[] {p, l, f};
    }

    private LayoutItem[] buildTextStyles(LayoutSet key, String name) {
        LayoutItem s1 = buildStyle(key.getAltUpState(), name);
        LayoutItem s2 = buildStyle(key.getAltDownState(), name);
        LayoutItem s3 = buildStyle(key.getAltDisabledState(), name);
        return new LayoutItem[] {s1, s2, s3};
    }

    /**
     * Chooses the builder by the name's prefix up to '#'. A name with no known prefix gives a null
     * entry, and each non-null result is labelled with the full style name.
     */
    private LayoutItem buildStyle(StateLayout key, String name) {
        LayoutItem ret = null;

        if (name.startsWith("decorateLineStyle#")) {
            ret = buildDecorateLineStyle(key);
        } else if (name.startsWith("dualTextBtnStyle#")) {
            ret = buildDualTextBtnStyle(key);
        } else if (name.startsWith("singleTextBtnStyle#")) {
            ret = buildSingleTextBtnStyle(key);
        } else if (name.startsWith("multiTextBtnStyle#")) {
            ret = buildMultiTextBtnStyle(key);
        } else if (name.startsWith("panelStyle#")) {
            ret = buildPanelStyle(key);
        } else if (name.startsWith("staticTextStyle#")) {
            ret = buildStaticTextStyle(key);
        }
        if(ret != null) ret.setLabel(name);
        return ret;
    }

}
