/*
 * Process-wide static maps; clear empties only cache and leaves spareCache as it is.
 */
package com.tencent.qqpinyin.util;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    private static Map<Integer,Object> cache    = new HashMap<Integer, Object>();
    private static Map<Integer, Object> spareCache = new HashMap<Integer, Object>();

    public static void clear(){
        cache.clear();
    }
}
