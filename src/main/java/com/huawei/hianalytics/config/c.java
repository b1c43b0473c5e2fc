/*
 * Finds an entry by config tag and item name, then reads one field from it with a default when the
 * lookup misses.
 */
package com.huawei.hianalytics.config;

import com.huawei.hianalytics.d.e;

public abstract class c {
    public static String a(String configTag, String itemName) {
        com.huawei.hianalytics.d.c cVar = b(configTag, itemName);
        return cVar != null ? cVar.c : "";
    }

    public static com.huawei.hianalytics.d.c b(String configTag, String itemName) {
        e eVar = com.huawei.hianalytics.d.a.a().a(configTag);
        return eVar != null ? eVar.a(itemName) : null;
    }

    public static boolean c(String configTag, String itemName) {
        com.huawei.hianalytics.d.c item = b(configTag, itemName);
        // A missing entry gives true here, while a gives "".
        return item != null ? item.l : true;
    }
}
