/*
 * Loads a skin's keyboard layouts through one shared SkinParser and hands out panels built from
 * them. Construction parses the header and the base file, then preloads three keyboards. Each
 * later loadPage call goes through createKeyboard, which reparses the base file, parses the layout
 * files only the first time a mode key is seen, and caches the parsed KeyboardSpec under that key.
 * Subclasses supply the land, portrait and base file paths, and the other SkinLoader getters read
 * whatever the parser has built up.
 */
package com.tencent.qqpinyin.skin.loader;

import com.tencent.mm.opensdk.utils.Log;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.data.api.SkinLoader;
import com.tencent.qqpinyin.skin.data.impl.KeyboardSpec;
import com.tencent.qqpinyin.skin.data.impl.SkinInfo;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseKeyboardLoader implements SkinLoader {

    private SkinComponents context;
    private SkinParser loader;
    /**
     * Parsed specs keyed by the name from KeyboardUtils.getFileForMode, so two index/flag pairs
     * that yield the same name share one spec.
     */
    private HashMap<String, KeyboardSpec> cache;
    private KeyValueStore settings;

    public BaseKeyboardLoader(SkinComponents context) throws IOException, XmlPullParserException {
        cache = new HashMap<String, KeyboardSpec>();

        this.context = context;
        this.settings = context.getComponentRegistry().getKeyValueStore();
        // init calls the abstract path methods while this constructor runs, so subclass overrides
        // execute before any subclass constructor body or field initializer.
        init();
    }

    private void init() throws IOException, XmlPullParserException {
        loader = new SkinParser(context);
        loader.parseFile(getLandPath("header.xml", false));

        loader.parseFile(getBasePath());

        // preload keyboards
        createKeyboard(14, 2);
        createKeyboard(2, 2);
        createKeyboard(2, 1);
    }

    public abstract String getLandPath(String name, boolean full);

    private SkinPanelBase createKeyboard(int index, int flag) throws IOException, XmlPullParserException {
        String name = KeyboardUtils.getFileForMode(index, flag);

        SkinPanelBase panel;
        if(cache.containsKey(name)) {
            // The base file is reparsed on a cache hit too, before the panel is built from the
            // cached spec.
            loader.parseFile(getBasePath());
            KeyboardSpec source = cache.get(name);
            panel = (SkinPanelBase)source.createControl(null, context);
        } else {
            loader.parseFile(getBasePath());
            String source = KeyboardUtils.getKeyboardFile(index, flag);
            boolean full = KeyboardUtils.hasFoldFlag(flag);
            // getPortraitPath may return null (DefaultKeyboardLoader does when its switch is
            // nonzero), and that value is passed to parseFile as is.
            loader.parseFile(getLandPath(source, full));
            loader.parseFile(getPortraitPath(source, full));

            KeyboardSpec k = loader.getKeyboard(name);
            // A missing spec is not cached, so the same mode is parsed again on the next request.
            if(k == null ) {
                Log.d("keyboard", "create keyboard error >> keyboard >> " + name);
                return null;
            }

            cache.put(name, k);
            panel = (SkinPanelBase)k.createControl(null, context);
        }

        if (panel != null) {
            // The item count comes from KeyboardUtils.getKeyboardFlag: -1 outside fold layout,
            // otherwise a display mode value or 0.
            panel.setItemCount(KeyboardUtils.getKeyboardFlag(index, flag));
        }
        return panel;
    }

    public abstract String getPortraitPath(String name, boolean full);
    public abstract String getBasePath();

    @Override
    public SkinInfo getInfo() {
        return loader.getHead();
    }

    @Override
    public int getCount() {
        return loader.getKeyboardCount();
    }

    @Override
    public HashMap<String, LayerNode> getElements() {
        return loader.getAssemblyCtrls();
    }

    @Override
    public SkinPanelBase loadPage(int index,  int state) throws IOException, XmlPullParserException {
        return createKeyboard(index, state);
    }

    @Override
    public LayerNode getElementByName(String name) {
        return loader.getAssemblyCtrl(name);
    }
}
