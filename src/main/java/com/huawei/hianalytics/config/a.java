/*
 * Reads settings of one config item in two steps: the singleton from d.a.a() finds a group by
 * config tag, then that group finds an entry by value name. If either lookup misses, a returns "",
 * b returns false and c returns null.
 */
package com.huawei.hianalytics.config;

import com.huawei.hianalytics.d.e;

public abstract class a {

    public static String a(String configTag, String valueName) {
        com.huawei.hianalytics.d.b bVar = c(configTag, valueName);
        // a gives the g field of the object found by c, or "" when c finds nothing.
        return bVar != null ? bVar.g : "";
    }

    public static boolean b(String configTag, String valueName) {
        e eVar = com.huawei.hianalytics.d.a.a().a(configTag);
        if (eVar != null) {
            com.huawei.hianalytics.d.c cVar = eVar.a(valueName);
            if (cVar != null) {
                return cVar.b;
            }
        }
        return false;
    }

    public static com.huawei.hianalytics.d.b c(String configTag, String valueName) {
        e eVar = com.huawei.hianalytics.d.a.a().a(configTag);
        if (eVar != null) {
            com.huawei.hianalytics.d.c cVar = eVar.a(valueName);
            if (cVar != null) {
                return cVar.g;
            }
        }
        return null;
    }
}
