package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.source.CandidateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the StringBuilders and candidate items made while reading the engine's result buffers.
 * The buffers hold strings one after another, each ended by a '\0' char.
 */
public class StringPool {

    private static final int MAX_POOLED = 256;

    private final ArrayList<StringBuilder> mBuilders = new ArrayList<StringBuilder>();
    private final ArrayList<CandidateItem> mItems = new ArrayList<CandidateItem>();

    /** An empty builder, reused when one is free. */
    public StringBuilder obtain() {
        int last = mBuilders.size() - 1;
        if (last >= 0) {
            StringBuilder sb = mBuilders.remove(last);
            sb.setLength(0);
            return sb;
        }
        return new StringBuilder();
    }

    /**
     * The string that starts at offset and ends before the next '\0' (or the buffer's end), or
     * null when offset lies outside the buffer.
     */
    public StringBuilder readString(char[] buffer, int offset) {
        if (buffer == null || offset < 0 || offset >= buffer.length) {
            return null;
        }
        int end = offset;
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        StringBuilder sb = obtain();
        sb.append(buffer, offset, end - offset);
        return sb;
    }

    public StringBuilder obtainString(char[] buffer, int offset) {
        return readString(buffer, offset);
    }

    public StringBuilder readSegment(char[] buffer, int offset) {
        return readString(buffer, offset);
    }

    /** A candidate item with every field reset. */
    public CandidateItem obtainItem() {
        int last = mItems.size() - 1;
        if (last < 0) {
            return new CandidateItem();
        }
        CandidateItem item = mItems.remove(last);
        item.text = null;
        item.offset = 0;
        item.startPos = 0;
        item.extra = 0;
        item.pinyinLength = 0;
        item.flags = 0;
        item.code = 0;
        item.score = 0;
        item.weight = 0;
        return item;
    }

    private void recycle(CharSequence text) {
        if (text instanceof StringBuilder && mBuilders.size() < MAX_POOLED) {
            mBuilders.add((StringBuilder) text);
        }
    }

    private void recycle(CandidateItem item) {
        if (item != null && mItems.size() < MAX_POOLED) {
            mItems.add(item);
        }
    }

    /** Takes back the list's builders and empties it. */
    public void recycle(List<? extends CharSequence> list) {
        if (list == null) {
            return;
        }
        for (CharSequence text : list) {
            recycle(text);
        }
        list.clear();
    }

    /**
     * Removes the candidates (and their items) from start up to end, taking them back, and returns
     * how many were removed. The range is clipped to the lists.
     */
    public int removeCandidates(List<CharSequence> candidates, List<CandidateItem> items, int start, int end) {
        int removed = 0;
        if (candidates != null) {
            int to = Math.min(end, candidates.size());
            for (int i = to - 1; i >= Math.max(start, 0); i--) {
                recycle(candidates.remove(i));
                removed++;
            }
        }
        if (items != null) {
            int to = Math.min(end, items.size());
            for (int i = to - 1; i >= Math.max(start, 0); i--) {
                recycle(items.remove(i));
            }
        }
        return removed;
    }

    public void removeCodes(List<CharSequence> codes, int start, int end) {
        if (codes == null) {
            return;
        }
        int to = Math.min(end, codes.size());
        for (int i = to - 1; i >= Math.max(start, 0); i--) {
            recycle(codes.remove(i));
        }
    }

    public void clearCandidates(List<CharSequence> candidates, List<CandidateItem> items) {
        recycle(candidates);
        if (items != null) {
            for (CandidateItem item : items) {
                recycle(item);
            }
            items.clear();
        }
    }

    public void clearCodes(List<CharSequence> codes) {
        recycle(codes);
    }
}
