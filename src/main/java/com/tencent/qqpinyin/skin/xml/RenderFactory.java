/*
 * Turns parsed skin layout nodes into render and style objects, registers each with a registry
 * owned by the SkinHost's control manager and returns the index it assigns. A null node or an
 * unhandled kind returns -1 instead. buildDrawMap combines items already created into a MaskRule
 * whose rows pair a slot key with an item's layout-manager index; CandidateCacheImpl later reads
 * the KEY_BG_LEFT row. The static helpers return fixed asset paths and panel image names chosen by
 * input type and panel flags.
 */
package com.tencent.qqpinyin.skin.xml;

import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayout;
import com.tencent.qqpinyin.skin.layout.grid.SkinMetrics;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextList;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;
import com.tencent.qqpinyin.skin.render.FontStyle;
import com.tencent.qqpinyin.skin.render.GeometryState;
import com.tencent.qqpinyin.skin.render.GradientRender;
import com.tencent.qqpinyin.skin.render.ImageRender;
import com.tencent.qqpinyin.skin.render.QSPath;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;

public final class RenderFactory {
    /**
     * Slot keys written into MaskRule rows; the six values are distinct, so a row's key alone
     * tells which slot it came from.
     */
    public static int KEY_BG_LEFT = 2621440*16;
    public static int KEY_BG_MIDDLE = 1572864*16;
    public static int KEY_BG_RIGHT = 4718592*16;
    public static int KEY_FG_LEFT = 2625536*16;
    public static int KEY_FG_MIDDLE = 1576960*16;
    public static int KEY_FG_RIGHT = 4722688*16;
    private SkinHost skinHost;

    public RenderFactory(SkinHost skinHost) {
        this.skinHost = skinHost;
    }

    /**
     * The render reads the node before its index is requested; -1 is the shared "nothing
     * registered" result of every register method.
     */
    public final int registerImage(SkinTextStyle imageLayout) {
        if (imageLayout == null) {
            return -1;
        }
        ImageRender render = new ImageRender(this.skinHost);
        render.load(imageLayout);
        return this.skinHost.getCtrlManager().getLayoutManager().indexOfItem(render);
    }

    public final int registerPen(SkinMetrics penLayout) {
        if (penLayout == null) {
            return -1;
        }
        QSPen pen = new QSPen(this.skinHost);
        pen.load(penLayout);
        return this.skinHost.getCtrlManager().getLayoutManager().indexOfItem(pen);
    }

    public final int registerGradient(SkinTextList gradientLayout) {
        // Only a node named exactly gradient is accepted; any other name returns -1.
        if (gradientLayout == null || !"gradient".equals(gradientLayout.getName())) {
            return -1;
        }
        GradientRender render = new GradientRender(this.skinHost);
        render.loadStops(gradientLayout);
        return this.skinHost.getCtrlManager().getLayoutManager().indexOfItem(render);
    }

    public final int registerShape(SkinLayout Layout) {
        if (Layout == null) {
            return -1;
        }
        // Two shape kinds are handled: path yields a QSPath and roundRect a QSRoundRect; any other
        // name returns -1.
        if ("path".equals(Layout.getName())) {
            QSPath pathLayout = new QSPath(this.skinHost);
            pathLayout.load(Layout);
            return this.skinHost.getCtrlManager().getLayoutManager().indexOfItem(pathLayout);
        }
        if (!"roundRect".equals(Layout.getName())) {
            return -1;
        }
        QSRoundRect render = new QSRoundRect(this.skinHost);
        render.load(Layout);
        return this.skinHost.getCtrlManager().getLayoutManager().indexOfItem(render);
    }

    // Each row pairs a slot key with the layout index of the non-null item in that slot.
    public final SkinTable.MaskRule buildDrawMap(SkinItem[] background, SkinItem[] foreground) {
        int i;
        SkinItemTable mapper = this.skinHost.getCtrlManager().getLayoutManager();
        SkinTable.MaskRule rule = ((SkinTable) mapper).new MaskRule();
        // Rows are sized to the non-null pieces and filled without gaps, so a row's position is
        // not its slot: background {a, null, c} with foreground null gives two rows, {KEY_BG_LEFT,
        // index of a} and {KEY_BG_RIGHT, index of c}.
        rule.count = countNonNull(background) + countNonNull(foreground);
        rule.masks = new int[rule.count][2];
        if (background != null) {
            int i2 = 0;
            if (background.length > 0 && background[0] != null) {
                rule.masks[0][0] = KEY_BG_LEFT;
                rule.masks[0][1] = mapper.indexOfItem(background[0]);
                i2 = 0 + 1;
            }
            if (background.length >= 2 && background[1] != null) {
                rule.masks[i2][0] = KEY_BG_MIDDLE;
                rule.masks[i2][1] = mapper.indexOfItem(background[1]);
                i2++;
            }
            if (background.length >= 3 && background[2] != null) {
                rule.masks[i2][0] = KEY_BG_RIGHT;
                rule.masks[i2][1] = mapper.indexOfItem(background[2]);
                i2++;
            }
            i = i2;
        } else {
            i = 0;
        }
        // i carries on from the background rows, so foreground rows follow them in left, middle,
        // right order.
        if (foreground != null) {
            if (foreground.length > 0 && foreground[0] != null) {
                rule.masks[i][0] = KEY_FG_LEFT;
                rule.masks[i][1] = mapper.indexOfItem(foreground[0]);
                i++;
            }
            if (foreground.length >= 2 && foreground[1] != null) {
                rule.masks[i][0] = KEY_FG_MIDDLE;
                rule.masks[i][1] = mapper.indexOfItem(foreground[1]);
                i++;
            }
            if (foreground.length >= 3 && foreground[2] != null) {
                rule.masks[i][0] = KEY_FG_RIGHT;
                rule.masks[i][1] = mapper.indexOfItem(foreground[2]);
            }
        }
        return rule;
    }

    /**
     * A null array counts as zero, so both arrays null give a rule with no rows.
     */
    private static int countNonNull(SkinItem[] pieces) {
        int n = 0;
        if (pieces != null) {
            for (SkinItem sd : pieces) {
                if (sd != null) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The index comes from the geometry registry, not the layout manager, so it only means
     * something to that registry.
     */
    public final int registerTextStyle(SkinPalette textLayout) {
        if (textLayout == null) {
            return -1;
        }
        GeometryState layout = new GeometryState(this.skinHost);
        layout.load(textLayout);
        return this.skinHost.getCtrlManager().getGeometryRegistry().register(layout);
    }

    /**
     * The returned index belongs to the font registry.
     */
    public final int registerLayer(SkinControlState layerLayout) {
        if (layerLayout == null) {
            return -1;
        }
        FontStyle layout = new FontStyle(this.skinHost);
        layout.load(layerLayout);
        return this.skinHost.getCtrlManager().getFontRegistry().register(layout);
    }

    public static String getStyleXmlPath() {
        return "skin_configer/config_qqxml/style/style.xml";
    }

    public static String getNightStyleXmlPath() {
        return "skin_configer/config_qqxml/style/style_night.xml";
    }

    public static String getStyleMapPath() {
        return "skin_configer/config_qqxml/style/map.xml";
    }

    public static String getSogouStyleMapPath() {
        return "skin_configer/config_sogouxml/style/map_sogou_01.xml";
    }

    public static String getSogouConfigPath(String skinName) {
        // Only skin name 1000 has a config path; any other name, null included, yields null.
        if ("1000".equals(skinName)) {
            return "skin_configer/config_sogouxml/style/map_config_01.xml";
        }
        return null;
    }

    /**
     * Branches are tested in order and the first match wins: type 14 with panel 3 gets d_p_english
     * and d_l_english because the panel-1 test comes first. Types 12, 1000 and 1001 ignore the
     * flags, and with no match both entries stay null.
     */
    public static String[] getPanelImageNames(int type, int panel) {
        String[] names = new String[2];
        if (type == 2 && (panel & 1) != 0) {
            names[0] = "d_p_pinyin";
            names[1] = "d_l_pinyin";
        } else if (type == 2 && (panel & 2) != 0) {
            names[0] = "q_p_pinyin";
            names[1] = "q_l_pinyin";
        } else if (type == 4 && (panel & 2) != 0) {
            names[0] = "q_p_wubi";
            names[1] = "q_l_wubi";
        } else if (type == 31 && (panel & 2) != 0) {
            names[0] = "q_p_shuangpin";
            names[1] = "q_l_shuangpin";
        } else if (type == 5 && (panel & 1) != 0) {
            names[0] = "d_p_stroke";
            names[1] = "d_l_stroke";
        } else if (type == 30 && (panel & 16) != 0) {
            // Types 30 and 34 share the same second name.
            names[0] = "none_p_handwrite";
            names[1] = "none_l_fullhandwrite";
        } else if (type == 34 && (panel & 16) != 0) {
            names[0] = "none_p_fullhandwrite";
            names[1] = "none_l_fullhandwrite";
        } else if (type == 14 && (panel & 1) != 0) {
            names[0] = "d_p_english";
            names[1] = "d_l_english";
        } else if (type == 14 && (panel & 2) != 0) {
            names[0] = "q_p_english";
            names[1] = "q_l_english";
        } else if (type == 12) {
            names[0] = "d_p_digit";
            names[1] = "d_l_digit";
        } else if (type == 1000) {
            names[0] = "none_p_symbol";
            names[1] = "none_l_symbol";
        } else if (type == 1001) {
            names[0] = "none_p_symbolhalfhw";
            names[1] = "none_l_symbol";
        }
        return names;
    }
}
