/*
 * Supplies fixed asset paths to BaseConfiger for one XML skin configuration: layout files split by
 * orientation, no night path, and a single cand.xml path.
 */
package com.tencent.qqpinyin.skin.style;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.xml.BaseConfiger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class SogouXmlSkinConfig extends BaseConfiger
{

    public SogouXmlSkinConfig(SkinHost host) throws IOException, XmlPullParserException
    {
        super(host);
    }

    @Override
    public final String buildPath(String path, boolean landscape)
    {
        // Example: buildPath with keys.xml and true gives
        // skin_configer/config_sogouxml/land/keys.xml, and false uses the portrait folder.
        if (landscape)
        {
            return "skin_configer/config_sogouxml/land/" + path;
        }
        return "skin_configer/config_sogouxml/portrait/" + path;
    }

    @Override
    public final String buildNightPath(String path, boolean landscape)
    {
        return null;
    }

    @Override
    public final String getCandPath()
    {
        return "skin_configer/config_sogouxml/assembly/cand.xml";
    }
}
