/*
 * Recycles StringBuilder and CandidateInfo objects through two last-in-first-out lists so callers
 * can reuse them instead of allocating. The obtain methods take the newest pooled object or
 * allocate one and count it in createdCount. The recycle methods move StringBuilder and
 * CandidateInfo items out of the caller's lists into the pools. A recycled object can be handed
 * out again, so callers must stop using it once recycled, and no method uses locking.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.composition.CandidateInfo;

import java.util.LinkedList;
import java.util.List;

public final class ObjectPool {


    /**
     * Typed as CharSequence, but every add checks instanceof StringBuilder, so the cast in
     * obtainStringBuilder holds.
     */
    private List<CharSequence> stringBuilderPool = new LinkedList<CharSequence>();

    /**
     * Counts allocations across both pools and is only ever incremented.
     */
    private int createdCount = 0;

    public final StringBuilder obtainStringBuilder() {
        int poolSize = stringBuilderPool.size();
        StringBuilder stringBuilder ;
        if (poolSize > 0) {
            // Reuses the most recently recycled builder, and setLength(0) clears its old text
            // while keeping its capacity.
            stringBuilder = (StringBuilder)stringBuilderPool.remove(poolSize - 1);
            stringBuilder.setLength(0);
        } else {
            stringBuilder = new StringBuilder(32);
            ++createdCount;
        }
        return stringBuilder;
    }

    /**
     * buffer[i] holds a length and the next length chars hold the text, so {3,'a','b','c'} at i=0
     * gives "abc". A length of 0 gives null rather than an empty builder.
     */
    public final StringBuilder readPrefixedString(char[] buffer, int i) {
        int length = buffer[i++];
        StringBuilder stringBuilder = null;
        if (length > 0) {
            stringBuilder = obtainStringBuilder();
            stringBuilder.append(buffer, i, length);
        }
        return stringBuilder;
    }

    /**
     * Returns the list's original size, not the number pooled, because i always ends at 0:
     * [StringBuilder, String, null] returns 3 while pooling one.
     */
    public final int recycleStrings(List<CharSequence> strList) {
        int removedCount = strList.size();
        CharSequence str;
        int i;
        for (i = removedCount; i > 0; --i) {
            str = strList.get(i - 1);
            if (str == null || !(str instanceof StringBuilder))
                continue;
            stringBuilderPool.add(str);
        }
        strList.clear();
        return removedCount - i;
    }

    /**
     * Removes [fromIndex, toIndex) by removing at fromIndex repeatedly as later items shift down,
     * and returns how many StringBuilders were pooled. An invalid range changes nothing and
     * returns 0.
     */
    public final int recycleStringRange(List<CharSequence> strList, int fromIndex, int toIndex) {
        int removedCount = 0;
        if (fromIndex >= 0 && fromIndex < toIndex && toIndex <= strList.size()) {
            CharSequence str;
            for (int i = fromIndex; i < toIndex; ++i) {
                str = strList.get(fromIndex);
                if (str != null && str instanceof StringBuilder) {
                    stringBuilderPool.add(str);
                    ++removedCount;
                }
                strList.remove(fromIndex);
            }
        }
        return removedCount;
    }

    /**
     * Like recycleStrings it returns strList's original size, since both loops leave i at 0. Null
     * candidates are skipped, and both lists end up empty.
     */
    public final int recycleStringsAndEntries(List<CharSequence> strList, List<CandidateInfo> candidateList) {
        int removedCount = strList.size();
        CharSequence str;
        int i;
        for (i = removedCount; i > 0; --i) {
            str = strList.get(i - 1);
            if (str == null || !(str instanceof StringBuilder))
                continue;
            stringBuilderPool.add(str);
        }
        strList.clear();
        if (candidateList != null) {
            CandidateInfo candidate;
            for (i = candidateList.size(); i > 0; --i) {
                candidate = candidateList.get(i - 1);
                if (candidate == null || !(candidate instanceof CandidateInfo))
                    continue;
                entryPool.add(candidate);
            }
            candidateList.clear();
        }
        return removedCount - i;
    }

    public final int recycleStringsAndEntriesRange(List<CharSequence> strList, List<CandidateInfo> candidateList, int fromIndex, int toIndex) {
        int removedCount = 0;
        if (fromIndex >= 0 && fromIndex < toIndex && toIndex <= strList.size() && fromIndex < strList.size()) {
            CharSequence str;
            for (int i = fromIndex; i < toIndex; ++i) {
                str = (CharSequence)strList.get(fromIndex);
                if (str != null && str instanceof StringBuilder) {
                    stringBuilderPool.add(str);
                    ++removedCount;
                }
                strList.remove(fromIndex);
                // Candidates are removed at the same index in step with strings, but only while
                // candidateList still has an element there.
                if (candidateList != null && fromIndex < candidateList.size()) {
                    CandidateInfo candidate = (CandidateInfo)candidateList.get(fromIndex);
                    if (candidate != null && candidate instanceof CandidateInfo)
                        entryPool.add(candidate);
                    candidateList.remove(fromIndex);
                }
            }
        }
        return removedCount;
    }

    /**
     * Filled only by the two recycle methods that take a candidate list.
     */
    private List<CandidateInfo> entryPool = new LinkedList<CandidateInfo>();

    public final CandidateInfo obtainEntry() {
        CandidateInfo entry;
        int poolSize = entryPool.size();
        if (poolSize > 0) {
            // Pooled entries come back with the field values they had when recycled, so callers
            // set whatever they read.
            entry = entryPool.remove(poolSize - 1);
        } else {
            entry = new CandidateInfo();
            ++createdCount;
        }
        return entry;
    }

}
