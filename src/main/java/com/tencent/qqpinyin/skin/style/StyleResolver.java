/*
 * Turns a style name into a registry bitmask by building six layout items from a LayoutSet: three
 * from its up, down and disabled states and three from the alternate ones. Both groups go to the
 * inherited renderer's buildSlotLayout. A marker substring in the name decides which kind of item
 * is made for each state, and each non-null item, like the result, is labelled with the full name.
 */
package com.tencent.qqpinyin.skin.style;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.LayoutSet;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public abstract class StyleResolver extends SkinControlFactory {
    public StyleResolver(SkinComponents components) {
        super(components);
    }

    public ElementRegistryImpl.Bitmask resolve(LayoutSet layoutSet, String name) {
        // Empty or null names return null before any state is read.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        LayoutItem[] topStyles = buildTopStyles(layoutSet, name);
        LayoutItem[] bottomStyles = buildBottomStyles(layoutSet, name);
        ElementRegistryImpl.Bitmask style = renderer.buildSlotLayout(topStyles, bottomStyles);
        // A null from buildSlotLayout is returned as is, without a name.
        if (style != null) {
            style.name = name;
        }
        return style;
    }

    /**
     * Order is portrait, landscape, portraitFull. Entries reach buildSlotLayout in this order, so
     * reordering changes which layout lands in which slot.
     */
    private LayoutItem[] buildTopStyles(LayoutSet layoutSet, String name) {
        // Every entry is built with the same name, so all three states get the same kind of item.
        return new LayoutItem[]{
                createStyle(layoutSet.getUpState(), name),
                createStyle(layoutSet.getDownState(), name),
                createStyle(layoutSet.getDisabledState(), name)
        };
    }

    private LayoutItem[] buildBottomStyles(LayoutSet layoutSet, String name) {
        return new LayoutItem[]{
                createStyle(layoutSet.getAltUpState(), name),
                createStyle(layoutSet.getAltDownState(), name),
                createStyle(layoutSet.getAltDisabledState(), name)
        };
    }

    /**
     * Markers are checked in a fixed order and the first match wins; for example,
     * "panelStyle#staticTextStyle#x" yields createIndexed. A name with no marker gives null, and
     * such nulls stay in the arrays passed to buildSlotLayout.
     */
    private LayoutItem createStyle(StateLayout layout, String name) {
        LayoutItem item;
        if (name.contains("decorateLineStyle#")) {
            item = createSized(layout);
        } else if (name.contains("dualTextBtnStyle#")) {
            item = createDualButton(layout);
        } else if (name.contains("singleTextBtnStyle#")) {
            item = createButtonState(layout);
        } else if (name.contains("multiTextBtnStyle#")) {
            item = createFrameSequence(layout);
        } else if (name.contains("panelStyle#")) {
            item = createIndexed(layout);
        } else if (name.contains("staticTextStyle#")) {
            item = createTouchRegion(layout);
        } else {
            item = null;
        }
        if (item != null) {
            item.setLabel(name);
        }
        return item;
    }
}
