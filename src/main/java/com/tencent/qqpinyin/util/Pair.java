/*
 * Holds two untyped values in final fields and compares them by value. Two pairs are equal when
 * their first components are equal and their second components are equal, and hashCode combines
 * the same two parts.
 */
package com.tencent.qqpinyin.util;

public class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Static factory that is equivalent to calling the constructor.
     */
    public static Pair create(Object first, Object second) {
        return new Pair(first, second);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof Pair))
            return false;
        try {
            Pair localPair = (Pair) other;
            // Equality calls equals on this pair's components, so both components of the receiver
            // must be non-null.
            return (this.first.equals(localPair.first))
                    && (this.second.equals(localPair.second));
        } catch (ClassCastException localClassCastException) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // This expands to 31*527 + 31*first.hashCode() + second.hashCode(). For component hashes 1
        // and 2, the result is 31*528 + 2 = 16370.
        return 31 * (527 + this.first.hashCode()) + this.second.hashCode();
    }
}
