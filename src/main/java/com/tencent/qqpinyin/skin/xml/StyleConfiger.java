/*
 * Builds the skin's style mask rules. Construction parses a style-map file and a style XML, using
 * the default path or a given one, into reference and definition tables. getBitmaps turns each
 * definition into a MaskRule from six state items on first use, registers it with the style
 * manager, and then binds each mapped name to a rule. The bound rules are kept in styles and
 * returned again as long as that map is non-empty.
 */
package com.tencent.qqpinyin.skin.xml;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.core.SkinTable.MaskRule;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinStateSet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public final class StyleConfiger extends BaseSkinFactory
{
    public StyleConfiger(SkinHost host) throws IOException,
			XmlPullParserException
    {
        super(host);
        parseConfig(RenderFactory.getStyleXmlPath());
    }

    public StyleConfiger(SkinHost host, String styleXmlPath) throws IOException,
			XmlPullParserException
    {
        super(host);
        parseConfig(styleXmlPath);
    }

    /** 解析配置文件 */
    private void parseConfig(String styleXmlPath) throws IOException,
			XmlPullParserException
    {
        // 解析样式映射
        MapParser sh = new MapParser(skinContext);
        // Both files are parsed inside the constructor, so the reference and definition tables are
        // ready before getBitmaps runs.
        sh.load(RenderFactory.getStyleMapPath());
        styleRefs = sh.getMaps();
        // 解析样式
        layoutParser = new StyleParser(skinContext);
        layoutParser.load(styleXmlPath);
        styleDefs = layoutParser.getStyles();
    }

    /** 应用配置 */
    private void resolveStyles(Map<String, MaskRule> maps)
    {
        // For each mapping, the name is tried first, then the target, then the default value, and
        // the first one present in maps wins. For example, if "a" is missing but its target "b"
        // exists, styles gets "a" mapped to the rule of "b". If none exists, the name stays
        // absent, and a later mapping with the same name overwrites an earlier one.
        for (Map<String, MapParser.KeyMapping> mapDef : styleRefs.values())
        {
            for (Map.Entry<String, MapParser.KeyMapping> entry : mapDef
					.entrySet())
            {
                MapParser.KeyMapping mapper = entry.getValue();
                String name = mapper.getKey();
                String current = mapper.getTarget();
                String defaultOne = mapper.getDefaultValue();
                if (maps.containsKey(name))
                {
                    styles.put(name, maps.get(name));
                }
                else if (maps.containsKey(current))
                {
                    styles.put(name, maps.get(current));
                }
                else if (maps.containsKey(defaultOne))
                {
                    styles.put(name, maps.get(defaultOne));
                }
            }
        }
    }

    @Override
    public final void resize(int latinFlag, int layerId)
    {}

    @Override
    public final Map<String, MaskRule> getBitmaps()
    {
        // The build runs while styles is empty, so if no mapping resolves, every call repeats it.
        if (styles.isEmpty())
        {
            Map<String, MaskRule> ids = new HashMap<String, MaskRule>();
            for (Map.Entry<String, SkinStateSet> entry : styleDefs.entrySet())
            {
                String id = entry.getKey();
                SkinStateSet styleDef = entry.getValue();
                MaskRule map = null;
                // An empty id never produces a rule, so its definition is skipped.
                if (!TextUtils.isEmpty(id))
                {
                    // 一般样式
                    SkinItem[] normals = { createStyle(styleDef.getNormal(),
                            id), // 普通
                            createStyle(styleDef.getPressed(), id), // 按下
                            createStyle(styleDef.getDisabled(), id) }; // 禁用
                    // 选择样式
                    SkinItem[] checkeds = { createStyle(styleDef.getNormalOn(),
                            id), // 普通
                            createStyle(styleDef.getPressedOn(), id), // 按下
                            createStyle(styleDef.getFocused(), id) }; // 获取焦点
                    // The item order must match: normal, pressed and disabled, then normalOn,
                    // pressedOn and focused. Items can be null when the id has an unknown prefix.
                    map = layoutHelper.buildDrawMap(normals, checkeds);
                    if (map != null)
                    {
                        map.name = id;
                    }
                }
                if (map != null)
                {
                    // Every built rule is registered with the style manager. ids only serves as
                    // the lookup table for resolveStyles.
                    skinContext.getCtrlManager().getStyleManager().registerMaskRule(map);
                    ids.put(id, map);
                }
            }
            resolveStyles(ids);
        }
        return styles;
    }

    /** 创建样式 */
    private SkinItem createStyle(SkinControl skinStyle, String name)
    {
        SkinItem result = null;
        // The id prefix selects the factory method. For example, "panelStyle#top" goes to
        // createToolbar. An unknown prefix returns null, and no label is set.
        if (name.startsWith("decorateLineStyle#"))
        {
            // 分界线
            result = createControl(skinStyle);
        }
        else if (name.startsWith("dualTextBtnStyle#"))
        {
            // 双文字
            result = createTextControl(skinStyle);
        }
        else if (name.startsWith("singleTextBtnStyle#"))
        {
            // 单文字
            result = createIndicator(skinStyle);
        }
        else if (name.startsWith("multiTextBtnStyle#"))
        {
            // 多文字
            result = createKeyArea(skinStyle);
        }
        else if (name.startsWith("panelStyle#"))
        {
            // 面板
            result = createToolbar(skinStyle);
        }
        else if (name.startsWith("staticTextStyle#"))
        {
            // 静态文字
            result = createPanel(skinStyle);
        }
        if (result != null)
        {
            result.setLabel(name);
        }
        return result;
    }

    // 样式引用
    private HashMap<String, HashMap<String, MapParser.KeyMapping>> styleRefs;
    // 样式定义
    private HashMap<String, SkinStateSet> styleDefs;
    // 样式
    private Map<String, MaskRule> styles;
    // 样式解析器
    private StyleParser layoutParser;

    {
        /** 样式集合 */
        styles = new HashMap<String, MaskRule>();
    }
}
