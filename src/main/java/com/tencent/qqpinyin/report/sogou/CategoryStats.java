/*
 * Counts category activity in two maps keyed by a numeric category id held as a string.
 * recordCategoryVisit stores the label and bumps secondaryCounts. recordCategoryClick reuses the
 * stored label and bumps primaryCounts, so a click is credited to the category of the most recent
 * visit. Both methods turn the label into an id through the shared categoryIndex field. One lazily
 * created instance holds the maps; clear empties both, and the getters return the maps themselves.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public final class CategoryStats {

    /**
     * The instance is created on the first call, and the same object is returned afterwards.
     */
    public final static CategoryStats getInstance() {
        if (instance == null)
            instance = new CategoryStats();
        return instance;
    }

    private static CategoryStats instance = null;

    /**
     * Keys are "0" to "24" or "100". Each StatEntry carries that id, the label that first created
     * it and a running count.
     */
    private Map<String, StatEntry> primaryCounts = new HashMap<String, StatEntry>();

    private Map<String, StatEntry> secondaryCounts = new HashMap<String, StatEntry>();

    /**
     * Starts empty, so a click before any visit resolves to index 100 and is stored under "100"
     * with an empty name.
     */
    private String category = "";
    private int categoryIndex = -1;

    /**
     * The label is stored before it is resolved. A null label makes equals in resolveCategoryIndex
     * throw NullPointerException and leaves category null, so later clicks throw too.
     */
    public final void recordCategoryVisit(String label) {
        category = label;
        resolveCategoryIndex();
        String id = String.valueOf(categoryIndex);
        String name = category;

        if (secondaryCounts == null)
            return;

        // An existing entry keeps its first name. Example: unknown labels X and then Y both
        // resolve to "100", so the entry stays named X with count 2.
        if (secondaryCounts.containsKey(id)) {
            StatEntry entry = secondaryCounts.get(id);
            entry.count++;
            secondaryCounts.put(id, entry);
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = 1;
            secondaryCounts.put(id, entry);
        }
    }

    public final void recordCategoryClick() {
        // No label is passed here; the index is re-resolved from the label of the last visit. Two
        // clicks after a visit whose label resolves to 3 give entry "3" a count of 2.
        resolveCategoryIndex();
        String id = String.valueOf(categoryIndex);
        String name = category;

        if (primaryCounts == null)
            return;

        if (primaryCounts.containsKey(id)) {
            StatEntry entry = primaryCounts.get(id);
            entry.count++;
            primaryCounts.put(id, entry);
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = 1;
            primaryCounts.put(id, entry);
        }
    }

    public final void clear() {
        primaryCounts.clear();
        secondaryCounts.clear();
    }

    /**
     * The map is returned directly, so later record or clear calls change what the caller holds.
     */
    public final Map<String, StatEntry> getPrimaryCounts() {
        return primaryCounts;
    }

    public final Map<String, StatEntry> getSecondaryCounts() {
        return secondaryCounts;
    }

    // 按分类名称得到分类编号，未知分类为 100
    private void resolveCategoryIndex() {
        // Exact equals against 25 fixed labels gives 0 to 24, and the first match wins. Any
        // variation in spacing or characters falls through to 100.
        if (category.equals("\u6700\u8fd1"))
            categoryIndex = 0;
        else if (category.equals("\u63a8\u8350"))
            categoryIndex = 1;
        else if (category.equals("\u5730\u7403\u4eba"))
            categoryIndex = 2;
        else if (category.equals("\u5446\u840c"))
            categoryIndex = 3;
        else if (category.equals("\u5143\u6c14"))
            categoryIndex = 4;
        else if (category.equals("\u5410\u69fd"))
            categoryIndex = 5;
        else if (category.equals("\u50b2\u5a07"))
            categoryIndex = 6;
        else if (category.equals("\u4e2d\u4e8c"))
            categoryIndex = 7;
        else if (category.equals("\u840c\u5ba0"))
            categoryIndex = 8;
        else if (category.equals("\u7279\u6280"))
            categoryIndex = 9;
        else if (category.equals("\u5446\u61f5"))
            categoryIndex = 10;
        else if (category.equals("\u9738\u5c4f"))
            categoryIndex = 11;
        else if (category.equals("\u8d31\u840c"))
            categoryIndex = 12;
        else if (category.equals("\u5f39\u5e55"))
            categoryIndex = 13;
        else if (category.equals("\u6b8b\u5ff5"))
            categoryIndex = 14;
        else if (category.equals("\u6536\u85cf"))
            categoryIndex = 15;
        else if (category.equals("\u65e5\u5e38"))
            categoryIndex = 16;
        else if (category.equals("\u5356\u840c"))
            categoryIndex = 17;
        else if (category.equals("\u60ca\u5413"))
            categoryIndex = 18;
        else if (category.equals("\u7231\u60c5"))
            categoryIndex = 19;
        else if (category.equals("\u8eba\u5012"))
            categoryIndex = 20;
        else if (category.equals("\u4f24\u5fc3"))
            categoryIndex = 21;
        else if (category.equals("\u641e\u602a"))
            categoryIndex = 22;
        else if (category.equals("\u65e0\u5948"))
            categoryIndex = 23;
        else if (category.equals("\u751f\u6c14"))
            categoryIndex = 24;
        else
            categoryIndex = 100;

    }
}
