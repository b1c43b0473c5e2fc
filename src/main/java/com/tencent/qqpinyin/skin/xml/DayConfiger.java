/*
 * Day-mode configuration. Layout files resolve under the portrait or land directory according to
 * the full-width flag, candidates come from the shared cand.xml, and no night layer is supplied
 * because buildNightPath returns null.
 */
package com.tencent.qqpinyin.skin.xml;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class DayConfiger extends BaseConfiger
{

    public DayConfiger(SkinHost callback)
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
        return null;
    }
}
