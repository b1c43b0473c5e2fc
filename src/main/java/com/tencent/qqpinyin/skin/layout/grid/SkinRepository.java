/*
 * Supplies named SkinLayer objects, their count, the SkinHead theme, and AbstractPanel layouts by
 * layer type and code; getLayout declares IOException and XmlPullParserException.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.ctrldata.SkinHead;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public interface SkinRepository
{
    AbstractPanel getLayout(int layerType, int code) throws IOException, XmlPullParserException;

    SkinLayer getLayer(String name);

    HashMap<String, SkinLayer> getLayers();

    int getLayerCount();

    SkinHead getTheme();
}
