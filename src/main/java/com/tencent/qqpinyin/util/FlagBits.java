/*
 * Converts between boolean arrays and bit masks, mapping each array index to one bit through a
 * table built inside the method. The long tables are not in plain bit order, so index i does not
 * mean bit i. packLongFlags and unpackLongFlags share one table and round-trip, while
 * unpackLongSubset uses a different order. The int variants use bits in ascending order, and
 * packIntFlags and unpackSmallIntFlags cover the low five bits.
 */
package com.tencent.qqpinyin.util;

/**
 * 标志位打包/解包工具类
 */
public class FlagBits {

    /**
     * For example, flags {true, true} set 0x10 | 0x08, giving 0x18. An array longer than 12 throws
     * ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining bits clear.
     */
    public static long packLongFlags(boolean[] flags) {
        long result = 0;
        long[] MXDirtyFlagBit = new long[]{
                0x10L, 0x08L, 0x20L, 0x40L, 0x01L, 0x02L, 0x04L,
                0x80L, 0x100L, 0x200L, 0x400L, 0x800L
        };

        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                // 使用位或赋值运算符 |= 简洁累加
                result |= MXDirtyFlagBit[i];
            }
        }
        return result;
    }

    public static boolean[] unpackLongFlags(long srcFlag) {
        long[] MXDirtyFlagBit = new long[]{
                0x10L, 0x08L, 0x20L, 0x40L, 0x01L, 0x02L,
                0x04L, 0x80L, 0x100L, 0x200L, 0x400L, 0x800L
        };
        // Always returns 12 entries, and bits above 0x800 are ignored. For example, 0x11 gives
        // true at index 0 (0x10) and index 4 (0x01).
        boolean[] flags = new boolean[12];
        for (int i = 0; i < flags.length; i++) {
            // 位与运算判断逻辑
            if ((MXDirtyFlagBit[i] & srcFlag) != 0) {
                flags[i] = true;
            } else {
                flags[i] = false;
            }
        }

        return flags;
    }

    public static boolean[] unpackLongSubset(long srcFlag) {
        // Unlike unpackLongFlags, index 0 reads 0x08 and index 1 reads 0x10. There are only 11
        // entries, ending at 0x400, so 0x800 is dropped. These results do not line up index for
        // index with what packLongFlags packs.
        long[] MXDirtyFlagBit = new long[]{0x08L, 0x10L, 0x20L, 0x01L, 0x02L, 0x04L, 0x40L, 0x80L, 0x100L, 0x200L, 0x400L};
        boolean flags[] = new boolean[11];
        for (int i = 0; i < flags.length; i++) {
            if ((MXDirtyFlagBit[i] & srcFlag) != 0) {
                flags[i] = true;
            } else {
                flags[i] = false;
            }
        }

        return flags;
    }

    /**
     * int解码
     */
    public static boolean[] unpackIntFlags(int srcFlag) {
        // Index i reads bit i, so 0x105 gives true at indexes 0, 2 and 8, and bits above 0x100 are
        // ignored.
        int[] MXDirtyFlagBit = new int[9];

        MXDirtyFlagBit[0] = 0x01;
        MXDirtyFlagBit[1] = 0x02;
        MXDirtyFlagBit[2] = 0x04;
        MXDirtyFlagBit[3] = 0x08;
        MXDirtyFlagBit[4] = 0x10;
        MXDirtyFlagBit[5] = 0x20;
        MXDirtyFlagBit[6] = 0x40;
        MXDirtyFlagBit[7] = 0x80;
        MXDirtyFlagBit[8] = 0x100;

        boolean flags[] = new boolean[MXDirtyFlagBit.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (MXDirtyFlagBit[i] & srcFlag) != 0;
        }

        return flags;
    }

    public static boolean[] unpackSmallIntFlags(int srcFlag) {
        int[] MXDirtyFlagBit = new int[5];
        MXDirtyFlagBit[0] = 0x01;
        MXDirtyFlagBit[1] = 0x02;
        MXDirtyFlagBit[2] = 0x04;
        MXDirtyFlagBit[3] = 0x08;
        MXDirtyFlagBit[4] = 0x10;

        boolean flags[] = new boolean[MXDirtyFlagBit.length];
        for (int i = 0; i < flags.length; i++) {
            if ((MXDirtyFlagBit[i] & srcFlag) != 0) {
                flags[i] = true;
            } else {
                flags[i] = false;
            }
        }

        return flags;
    }

    public static int packIntFlags(boolean[] flags) {
        int result = 0;
        int[] MXDirtyFlagBit = new int[5];
        MXDirtyFlagBit[0] = 0x01;
        MXDirtyFlagBit[1] = 0x02;
        MXDirtyFlagBit[2] = 0x04;
        MXDirtyFlagBit[3] = 0x08;
        MXDirtyFlagBit[4] = 0x10;
        // An array of more than five entries throws ArrayIndexOutOfBoundsException. The result
        // round-trips with unpackSmallIntFlags; for example, {false, true, true} packs to 0x06.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                result |= MXDirtyFlagBit[i];
            }
        }
        return result;
    }
}
