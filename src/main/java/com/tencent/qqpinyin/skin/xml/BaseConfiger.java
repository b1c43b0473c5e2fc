/*
 * Loads keyboard layout XML for a skin host and serves the head, the layer controls and the
 * keyboard panels through SkinRepository. The constructor parses the header and candidate files
 * into one shared SkinXmlParser. getLayout picks an XML file from the panel id and flag bits,
 * loads it and then its night variant into that parser, and caches the parsed KeyboardData.
 * Subclasses decide the directories through the three abstract path builders.
 */
package com.tencent.qqpinyin.skin.xml;

import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.ctrldata.KeyboardData;
import com.tencent.qqpinyin.skin.ctrldata.SkinHead;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;
import com.tencent.qqpinyin.skin.layout.grid.SkinRepository;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseConfiger implements SkinRepository
{
    public BaseConfiger(SkinHost callback)
            throws IOException, XmlPullParserException
    {
        src = callback;
        theme = callback.getCtrlManager().getKeyMapper();
        loader = new SkinXmlParser(src);
        loader.load(buildPath("header.xml", false));
        loader.load(getCandPath());
    }

    @Override
    public final SkinHead getTheme()
    {
        return loader.getHead();
    }

    @Override
    public final int getLayerCount()
    {
        return loader.keyboardCount();
    }

    @Override
    public final HashMap<String, SkinLayer> getLayers()
    {
        return loader.getAssemblyCtrls();
    }

    @Override
    public final AbstractPanel getLayout(int id, int flags)
        throws IOException, XmlPullParserException
    {
        String pathName = null;
        String filename = null;
        // Index 0 is the normal image name and index 1 the full-width one. For example, flags
        // 0x20002 has bit 0x20000 set, so names[1] is used.
        String names[] = RenderFactory.getPanelImageNames(id, flags);
        filename = names[0];
        if (SkinConfigUtils.hasFullWidth(flags))
            filename = names[1];
		KeyboardData keybData = null;
        AbstractPanel layout;
        // The cache is keyed by image name, not by XML path. A hit skips parsing, but a new panel
        // is still built on every call.
        if (cache.containsKey(filename))
        {
            keybData = cache.get(filename);
            layout = (AbstractPanel)keybData.build(null, src);
        } else
        {
        	// Flag bit 1 selects the nine-key variant, 2 the full-key one and 0x10 handwriting.
        	// For example, id 2 with flags 0x20002 fails the bit-1 test, matches bit 2 and gives
        	// py_26.xml, which is then read from the landscape directory.
        	if (id == 2 && (flags & 1) != 0)//九宫拼音
            	pathName = "py_9.xml";
            else if (id == 2 && (flags & 2) != 0)//全键拼音
            	pathName = "py_26.xml";
            else if (id == 4 && (flags & 2) != 0)//五笔
            	pathName = "wubi.xml";
            else if (id == 31 && (flags & 2) != 0)//双拼
            	pathName = "shuangpin.xml";
            else if (id == 5 && (flags & 1) != 0)//九宫笔画
            	pathName = "bh.xml";
            else if (id == 30 && (flags & 0x10) != 0)//手写
                pathName = SkinConfigUtils.hasFullWidth(flags) ? "hw_full.xml" : "hw_half.xml";
            else if (id == 34 && (flags & 0x10) != 0)
                pathName = "hw_full.xml";
            else if (id == 14 && (flags & 1) != 0)//九宫英文
                pathName = "en_9.xml";
            else if (id == 14 && (flags & 2) != 0)//全键英文
                pathName = "en_26.xml";
            else if (id == 12)
                pathName = "d9.xml";
            else if (id == 1000)
            	pathName = "symbol.xml";
            else if (id == 1001)
                pathName = "symbol_hw.xml";
            boolean bFull = SkinConfigUtils.hasFullWidth(flags);
            loader.load(buildPath(pathName, bFull));
            // The night file is loaded after the base layout into the same parser, so its data is
            // added on top of the base data.
            loader.load(buildNightPath(pathName, bFull));
            // The keyboard is looked up by the image name chosen above, not by the XML file name.
            keybData = loader.getKeyboard(filename);
            cache.put(filename, keybData);
            layout = (AbstractPanel)keybData.build(null, src);
        }
        return layout;
    }

    @Override
    public final SkinLayer getLayer(String pathName)
    {
        return loader.getAssemblyCtrl(pathName);
    }

    public abstract String buildPath(String s, boolean s1);

    public abstract String buildNightPath(String s, boolean s1);

    public abstract String getCandPath();

    private SkinXmlParser loader;
    private SkinHost src;
    private HashMap<String, KeyboardData> cache = new HashMap<String, KeyboardData>();
    private KeyMapper theme;
}
