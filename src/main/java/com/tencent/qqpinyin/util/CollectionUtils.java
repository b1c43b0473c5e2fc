/*
 * Answers emptiness and size questions for collections, maps and arrays, with null treated as
 * empty. The negated checks and the count aliases all forward to the three isEmpty overloads or
 * the three size overloads, so changing the null rule in those six methods changes every other
 * method here.
 */
package com.tencent.qqpinyin.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness and size checks for collections, maps and arrays.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Null and a collection with no elements both count as empty; the other overloads follow the
     * same rule for maps and arrays.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean notEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Null gives 0 instead of throwing, so size(null) can be used directly in arithmetic.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * count and sizeOf are plain aliases of size(Collection) and share its null rule.
     */
    public static int count(Collection<?> collection) {
        return size(collection);
    }

    public static int sizeOf(Collection<?> collection) {
        return size(collection);
    }
}
