/*
 * Keeps two indexed registries, one of skin items and one of mask rules. Each is appended to under
 * a lock on its own list and read back by position. A separate name map of mask rules is replaced
 * by loadRules and added to by setItemName. MaskRule maps an int to a value through its first
 * matching bit mask, and getNextItem copies a rule's masks.
 */
package com.tencent.qqpinyin.skin.core;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.SkinItemTable;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SkinTable implements SkinItemTable {
    private List<SkinItem> skins;
    private Map<String, SkinItem> skinsByName;
    private List<MaskRule> rules;
    private Map<String, MaskRule> rulesByName;
    private SkinHost host;

    public SkinTable(SkinHost host) {
        skins = new ArrayList<>();
        skinsByName = new HashMap<>();
        rules = new ArrayList<>();
        rulesByName = new HashMap<>();
        this.host = host;
    }

    @Override
    public final MaskRule getNextItem(MaskRule source) {
        // Returns a deep copy of the mask rows, with count set to the row count. The name is not
        // copied, and a null source gives null.
        if (source == null) return null;
        MaskRule copy = new MaskRule();
        copy.masks = new int[source.masks.length][];
        // The loop has no condition; it ends only through the return once every row has been
        // copied.
        for (int i = 0; ; i++) {
            if (i >= source.masks.length) {
                copy.count = copy.masks.length;
                return copy;
            }
            copy.masks[i] = new int[source.masks[i].length];
            for (int j = 0; j < source.masks[i].length; j++) {
                copy.masks[i][j] = source.masks[i][j];
            }
        }
    }

    @Override
    public final SkinItem getItemAt(int i) {
        // -1 or an index past the end gives null.
        if (i == -1 || skins.size() <= i) {
            return null;
        }
        return skins.get(i);
    }

    public final void loadRules(BaseSkinFactory factory) {
        // Replaces the whole name map with the factory's map, dropping any names added earlier
        // through setItemName.
        this.rulesByName = factory.getMaskRules();
    }

    @Override
    public final int indexOfItem(SkinItem skinItem) {
        int i;
        synchronized (skins) {
            // Items are appended without a duplicate check, so the same item added twice gets two
            // indices.
            skins.add(skinItem);
            i = skins.size() - 1;
        }
        return i;
    }

    @Override
    public final int getItemIndex(MaskRule rule) {
        int i;
        synchronized (rules) {
            rules.add(rule);
            i = rules.size() - 1;
        }
        return i;
    }

    @Override
    public final void clearItems() {
        // Only the indexed lists are emptied; the name map keeps its rules.
        if (this.skins != null) {
            this.skins.clear();
        }
        if (this.rules != null) {
            this.rules.clear();
        }
    }

    @Override
    public final MaskRule getItemByName(String name) {
        return TextUtils.isEmpty(name) ? null : this.rulesByName.get(name);
    }

    @Override
    public final void setItemName(MaskRule rule, String name) {
        rulesByName.put(name, rule);
    }

    public final class MaskRule {
        public int count = 0;
        public int[][] masks;
        public String name;

        public final int matchValue(int value) {
            for (int i = 0; i < masks.length; i++) {
                // Rows are tried in order, and the first whose mask shares a bit with value wins;
                // each row needs at least two elements. Example: with masks {{4, 7}, {1, 9}},
                // value 5 gives 7 because 5 & 4 is 4, and value 2 gives -1.
                if ((value & masks[i][0]) > 0) return masks[i][1];
            }
            return -1;
        }
    }
}
