package com.tencent.qqpinyin.toolboard;

/**
 * The text modes of the emoji mode bar: the "poem" layout, which sets the text in vertical
 * columns read from right to left, and the reversed text.
 */
public class TextModeConverter {
    private static final int COLUMN_LENGTH = 7;
    private static final char FULL_WIDTH_SPACE = '\u3000';

    /**
     * Puts the text into columns of at most seven characters, the first column on the right.
     * Short columns are padded with full-width spaces; for QQ, whose proportional font would
     * shift the padding, the gaps between columns are full-width too.
     */
    public static String toPoem(String text, boolean isQQ) {
        if (text == null || text.length() == 0) {
            return "";
        }
        int[] all = new int[text.length()];
        int n = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp != '\n' && cp != '\r') {
                all[n++] = cp;
            }
        }
        if (n == 0) {
            return "";
        }
        int[] cps = java.util.Arrays.copyOf(all, n);
        int rows = Math.min(cps.length, COLUMN_LENGTH);
        int columns = (cps.length + rows - 1) / rows;
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            if (r > 0) {
                sb.append('\n');
            }
            for (int c = columns - 1; c >= 0; c--) {
                int i = c * rows + r;
                if (i < cps.length) {
                    sb.appendCodePoint(cps[i]);
                } else {
                    sb.append(FULL_WIDTH_SPACE);
                }
                if (c > 0) {
                    sb.append(isQQ ? FULL_WIDTH_SPACE : ' ');
                }
            }
        }
        return sb.toString();
    }

    /**
     * The text backwards, keeping surrogate pairs (emoji) whole.
     */
    public static String reverse(String text) {
        if (text == null) {
            return "";
        }
        return new StringBuilder(text).reverse().toString();
    }
}
