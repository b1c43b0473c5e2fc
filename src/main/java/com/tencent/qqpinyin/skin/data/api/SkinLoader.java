/*
 * Loads a skin: it gives the SkinInfo metadata, the layer nodes by name, as a whole map, or as a
 * count, and builds a page panel.
 */
package com.tencent.qqpinyin.skin.data.api;

import java.io.IOException;
import java.util.HashMap;

import com.tencent.qqpinyin.skin.data.impl.SkinInfo;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

import org.xmlpull.v1.XmlPullParserException;

public interface SkinLoader {

	public SkinInfo getInfo();

	public LayerNode getElementByName(String key);

	public int getCount();

	public HashMap<String, LayerNode> getElements();

    /**
     * Both checked exceptions are declared, so callers must handle read and XML pull parse
     * failures.
     */
    public SkinPanelBase loadPage(int index, int page) throws IOException,
            XmlPullParserException;
}
