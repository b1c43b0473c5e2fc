/*
 * Night-mode configuration. It uses the same base layout directories and cand.xml as day mode, and
 * it adds a night overlay path for each layout file, which BaseConfiger loads after the base file.
 */
package com.tencent.qqpinyin.skin.xml;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class NightConfiger extends BaseConfiger
{

    public NightConfiger(SkinHost callback)
        throws IOException, XmlPullParserException
    {
        super(callback);
    }

    @Override
    public final String buildPath(String pathName, boolean full)
    {
        return SkinConfigUtils.getLayoutPath(pathName, full);
    }

    @Override
    public final String getCandPath()
    {
        return "skin_configer/config_qqxml/assembly/cand.xml";
    }

    @Override
    public final String buildNightPath(String pathName, boolean full)
    {
        // For example, ("py_9.xml", false) gives
        // skin_configer/config_qqxml/portrait_night/py_9.xml, while full=true switches to
        // land_night.
        return full ? "skin_configer/config_qqxml/land_night/" + pathName
            : "skin_configer/config_qqxml/portrait_night/" + pathName;
    }
}
