/*
 * A named list of integer ranges.
 */
package com.tencent.qqpinyin.skin.layout.grid;

import java.util.List;

public interface SkinTextList
{
    String getName();

    List<Range> getRanges();

    /**
     * Mutable pair of public ints; the no-argument constructor leaves both start and end at 0.
     */
    public static final class Range
    {
        public int start;
        public int end;

        public Range()
        {
        }

        public Range(int start, int end)
        {
            this.start = start;
            this.end = end;
        }
    }
}
