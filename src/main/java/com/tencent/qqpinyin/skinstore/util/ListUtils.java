/*
 * isEmpty and size hold the only logic; the other three methods forward to them, so all of them
 * agree for any collection.
 */
package com.tencent.qqpinyin.skinstore.util;

import java.util.Collection;

/**
 * Null-safe checks on lists: a null list counts as empty, with size 0.
 */
public class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        // The null test comes first, so isEmpty is never called on null.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasItems(Collection<?> list) {
        return !isEmpty(list);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int count(Collection<?> list) {
        return size(list);
    }
}
