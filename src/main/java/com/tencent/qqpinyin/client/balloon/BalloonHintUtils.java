/*
 * Builds two fixed tables of balloon hint data at class load, one full-width and one half-width,
 * and answers lookups through getHint. Each entry pairs short-press data (an up symbol, a center
 * letter and a down form) with long-press candidate arrays and the index of the cell selected
 * first. buildHint fills one entry, and createHint is buildHint with no third candidate array.
 * getHint first rejects two widthFlags values, then uses a settings value to pick the table and
 * uses widthFlags and the bfType bits to pick a key prefix ("_", "14_" or none). The tables are
 * filled once in the static initializer, only read afterwards, and their entry objects are handed
 * out as they are.
 */
package com.tencent.qqpinyin.client.balloon;

import com.tencent.qqpinyin.settings.SettingsManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static tables and static methods; nothing here needs an instance.
 */
public class BalloonHintUtils {
    /**
     * The object getHint returns. Its two public parts are set in the constructor and read
     * directly by callers. Both nested types are Serializable too, so a whole hint can be
     * serialized.
     */
    public static class BalloonHintData implements java.io.Serializable,
            Cloneable {

        /**
         * A fixed serialVersionUID stops Java serialization from computing one from the class
         * shape. Each of the three classes uses its own constant.
         */
        private static final long serialVersionUID = 1001L;

        /**
         * Never null for entries built here, because buildHint always creates it, even when every
         * field inside it stays null.
         */
        public ShortPressData shortPressData;
        /**
         * Never null for entries built here, even for the half-width plain-digit entries whose
         * arrays are all null.
         */
        public LongPressData longPressData;

        public BalloonHintData(ShortPressData shortPressData,
                LongPressData longPressData) {
            this.shortPressData = shortPressData;
            this.longPressData = longPressData;
        }
    }

    /**
     * Each text (shown) has a value (committed) twin. buildHint always sets both to the same
     * value, so they differ only if something changes one after construction.
     */
    static class ShortPressData implements java.io.Serializable {
        private static final long serialVersionUID = 1003L;

        /**
         * Receives buildHint's symbol argument, so it is null in every half-width entry.
         */
        public String upText;
        /**
         * Receives the letter argument, which is null for every digit and special-key entry.
         */
        public String centerText;
        /**
         * Receives the upper argument; every letter entry passes the same string as letter, e.g.
         * "A" and "A".
         */
        public String downText;
        public String currentText;

        public String upValue;
        public String centerValue;
        public String downValue;
        public String currentValue;

        /**
         * Leaves all eight fields null; buildHint assigns them right after construction.
         */
        public ShortPressData() {
        }
    }

    /**
     * altTexts is null for every entry made through createHint; only the letter
     * entries built with buildHint directly have extra arrays.
     */
    static class LongPressData implements java.io.Serializable {
        private static final long serialVersionUID = 1002L;

        /**
         * Holds the pressCandidates argument, e.g. {"7","P","Q","R","S"} for full-width "_7". It
         * is null for the half-width "0" to "9" entries.
         */
        public String[] lowerTexts;
        public String[] lowerValues;
        /**
         * In every entry of these tables this has the same contents as lowerTexts, but it is a
         * separate array object because each call passes two literals.
         */
        public String[] upperTexts;
        public String[] upperValues;
        /**
         * In full-width letter entries this can differ from lowerTexts, and only in the
         * selectedIndex cell. For example, "e" has {"E","[","e"} where lowerTexts has
         * {"E","3","e"}.
         */
        public String[] altTexts;
        public String[] altValues;
        /**
         * The long-press cell selected first. This default of 0 matches what every digit and
         * half-width entry passes.
         */
        public int selectedIndex = 0;
    }

    /**
     * Keys are "_" plus the name for digit and special keys, "14_" plus a letter, or the bare
     * letter. It is created by its declaration, which runs before the static block below, so the
     * block's puts find a map.
     */
    private static Map<String, BalloonHintData> fullWidthHints = new HashMap<String, BalloonHintData>();
    /**
     * Assigned inside the static block before its first put. It has no "14_" keys and no
     * "_\\key_..." keys, so those lookups return null in half-width mode.
     */
    private static Map<String, BalloonHintData> halfWidthHints;

    static {
        // FULL WIDTH HINT
        fullWidthHints
                .put("_\\key_quicksymbol", createHint("1", null, null,
                        new String[] { "1" }, new String[] { "1" },
                        0));

        // Special keys are stored under "_" plus the hint name, so getHint reaches them only
        // through its first branch. For example, hintName "\\key_quickface" looks up
        // "_\\key_quickface".
        fullWidthHints
                .put("_\\key_quickface", createHint("0", null, null,
                        new String[] { "0" }, new String[] { "0" },
                        0));

        // Reached only through the "_" branch with bfType bit 1 set. Neither table has a bare
        // "\\key_digitsplit" key, so a plain lookup of that name gives null as well.
        fullWidthHints
                .put("_\\key_digitsplit", createHint("1", null, null,
                        new String[] { "1" }, new String[] { "1" },
                        0));

        // digits
        fullWidthHints
                .put("_0", createHint("0", null, null, new String[] { "0" },
                        new String[] { "0" }, 0));
        // Digit entries carry the digit as the up symbol, with letter and upper null. Their
        // long-press list starts with the digit itself.
        fullWidthHints
                .put("_1", createHint("1", null, null, new String[] { "1" },
                        new String[] { "1" }, 0));
        // Index 0 selects the digit first: full-width "_2" long-press gives "2", then "A", "B",
        // "C".
        fullWidthHints.put("_2", createHint("2", null, null, new String[] { "2",
                "A", "B", "C" }, new String[] { "2", "A", "B", "C" },
                0));
        fullWidthHints.put("_3", createHint("3", null, null, new String[] { "3",
                "D", "E", "F" }, new String[] { "3", "D", "E", "F" },
                0));
        fullWidthHints.put("_4", createHint("4", null, null, new String[] { "4",
                "G", "H", "I" }, new String[] { "4", "G", "H", "I" },
                0));
        fullWidthHints.put("_5", createHint("5", null, null, new String[] { "5",
                "J", "K", "L" }, new String[] { "5", "J", "K", "L" },
                0));
        fullWidthHints.put("_6", createHint("6", null, null, new String[] { "6",
                "M", "N", "O" }, new String[] { "6", "M", "N", "O" },
                0));
        fullWidthHints.put("_7", createHint("7", null, null, new String[] { "7",
                "P", "Q", "R", "S" }, new String[] { "7", "P", "Q", "R", "S" },
                0));
        fullWidthHints.put("_8", createHint("8", null, null, new String[] { "8",
                "T", "U", "V" }, new String[] { "8", "T", "U", "V" },
                0));
        // Two letter sets follow. The "14_" set is reached when widthFlags is 14 or 1002 with
        // bfType bit 2 in full-width mode, and the bare-letter set is reached by the final plain
        // lookup. They differ only in punctuation: the "14_" set uses ":", "?", ";", "!", "(" and
        // ")", where the bare set uses "：", "？", "；", "！", "（" and "）". The l, m, o, p, q and w
        // entries also change their symbol or alt cell.
        fullWidthHints.put("_9", createHint("9", null, null, new String[] { "9",
                "W", "X", "Y", "Z" }, new String[] { "9", "W", "X", "Y", "Z" },
                0));

        // a
        fullWidthHints.put("14_a", buildHint("~", "A", "A", new String[] { "~",
                "A", "a" }, new String[] { "~", "A", "a" }, new String[] { "~",
                "A", "a" }, 0));
        // b
        fullWidthHints.put("14_b", buildHint(":", "B", "B", new String[] { "B",
                ":", "b" }, new String[] { "B", ":", "b" }, new String[] { "B",
                ":", "b" }, 1));
        // c
        fullWidthHints.put("14_c", buildHint("?", "C", "C", new String[] { "C",
                "?", "c" }, new String[] { "C", "?", "c" }, new String[] { "C",
                "?", "c" }, 1));
        // d
        fullWidthHints.put("14_d", buildHint("#", "D", "D", new String[] { "D",
                "#", "d" }, new String[] { "D", "#", "d" }, new String[] { "D",
                "#", "d" }, 1));
        // e
        fullWidthHints.put("14_e", buildHint("3", "E", "E", new String[] { "E",
                "3", "e" }, new String[] { "E", "3", "e" }, new String[] { "E",
                "[", "e" }, 1));
        // f
        fullWidthHints.put("14_f", buildHint("%", "F", "F", new String[] { "F",
                "%", "f" }, new String[] { "F", "%", "f" }, new String[] { "F",
                "%", "f" }, 1));
        // g
        fullWidthHints.put("14_g", buildHint("*", "G", "G", new String[] { "G",
                "*", "g" }, new String[] { "G", "*", "g" }, new String[] { "G",
                "*", "g" }, 1));
        // h
        fullWidthHints.put("14_h", buildHint("-", "H", "H", new String[] { "H",
                "-", "h" }, new String[] { "H", "-", "h" }, new String[] { "H",
                "-", "h" }, 1));
        // i
        fullWidthHints.put("14_i", buildHint("8", "I", "I", new String[] { "I",
                "8", "i" }, new String[] { "I", "8", "i" }, new String[] { "I",
                "^", "i" }, 1));
        // j
        fullWidthHints.put("14_j", buildHint("_", "J", "J", new String[] { "J",
                "_", "j" }, new String[] { "J", "_", "j" }, new String[] { "J",
                "_", "j" }, 1));
        // k
        fullWidthHints.put("14_k", buildHint("/", "K", "K", new String[] { "K",
                "/", "k" }, new String[] { "K", "/", "k" }, new String[] { "K",
                "/", "k" }, 1));
        // l
        fullWidthHints.put("14_l", buildHint("'", "L", "L", new String[] { "L",
                "l", "'" }, new String[] { "L", "l", "'" }, new String[] { "L",
                "l", "'" }, 2));
        // m
        fullWidthHints.put("14_m", buildHint("\"", "M", "M", new String[] { "M",
                "m", "\"" }, new String[] { "M", "m", "\"" }, new String[] {
                "M", "m", "\"" }, 2));
        // n
        fullWidthHints.put("14_n", buildHint(";", "N", "N", new String[] { "N",
                ";", "n" }, new String[] { "N", ";", "n" }, new String[] { "N",
                ";", "n" }, 1));
        // o
        fullWidthHints.put("14_o", buildHint("9", "O", "O", new String[] { "O",
                "9", "o" }, new String[] { "O", "9", "o" }, new String[] { "O",
                "<", "o" }, 1));
        // p
        fullWidthHints.put("14_p", buildHint("0", "P", "P", new String[] { "P",
                "p", "0" }, new String[] { "P", "p", "0" }, new String[] { "P",
                "p", ">" }, 2));
        // q
        fullWidthHints.put("14_q", buildHint("1", "Q", "Q", new String[] { "1",
                "Q", "q" }, new String[] { "1", "Q", "q" }, new String[] { "+",
                "Q", "q" }, 0));
        // r
        fullWidthHints.put("14_r", buildHint("4", "R", "R", new String[] { "R",
                "4", "r" }, new String[] { "R", "4", "r" }, new String[] { "R",
                "]", "r" }, 1));
        // s
        fullWidthHints.put("14_s", buildHint("@", "S", "S", new String[] { "S",
                "@", "s" }, new String[] { "S", "@", "s" }, new String[] { "S",
                "@", "s" }, 1));
        // t
        fullWidthHints.put("14_t", buildHint("5", "T", "T", new String[] { "T",
                "5", "t" }, new String[] { "T", "5", "t" }, new String[] { "T",
                "&", "t" }, 1));
        // u
        fullWidthHints.put("14_u", buildHint("7", "U", "U", new String[] { "U",
                "7", "u" }, new String[] { "U", "7", "u" }, new String[] { "U",
                "…", "u" }, 1));
        // v
        fullWidthHints.put("14_v", buildHint("!", "V", "V", new String[] { "V",
                "!", "v" }, new String[] { "V", "!", "v" },
                new String[] { "V", "!", "v" }, 1));
        // w
        fullWidthHints.put("14_w", buildHint("2", "W", "W", new String[] { "W",
                "2", "w" }, new String[] { "W", "2", "w" }, new String[] { "W",
                "=", "w" }, 1));
        // x
        fullWidthHints.put("14_x", buildHint(")", "X", "X", new String[] { "X",
                ")", "x" }, new String[] { "X", ")", "x" }, new String[] { "X",
                ")", "x" }, 1));
        // y
        fullWidthHints.put("14_y", buildHint("6", "Y", "Y", new String[] { "Y",
                "6", "y" }, new String[] { "Y", "6", "y" }, new String[] { "Y",
                "$", "y" }, 1));
        // z
        fullWidthHints.put("14_z", buildHint("(", "Z", "Z", new String[] { "(",
                "Z", "z" }, new String[] { "(", "Z", "z" }, new String[] { "(",
                "Z", "z" }, 0));

        // a
        fullWidthHints.put("a", buildHint("~", "A", "A", new String[] { "~",
                "A", "a" }, new String[] { "~", "A", "a" }, new String[] { "~",
                "A", "a" }, 0));
        // b
        fullWidthHints.put("b", buildHint("：", "B", "B", new String[] { "B",
                "：", "b" }, new String[] { "B", "：", "b" }, new String[] { "B",
                "：", "b" }, 1));
        // c
        fullWidthHints.put("c", buildHint("？", "C", "C", new String[] { "C",
                "？", "c" }, new String[] { "C", "？", "c" }, new String[] { "C",
                "？", "c" }, 1));
        // d
        fullWidthHints.put("d", buildHint("#", "D", "D", new String[] { "D",
                "#", "d" }, new String[] { "D", "#", "d" }, new String[] { "D",
                "#", "d" }, 1));
        // e
        fullWidthHints.put("e", buildHint("3", "E", "E", new String[] { "E",
                "3", "e" }, new String[] { "E", "3", "e" }, new String[] { "E",
                "[", "e" }, 1));
        // f
        fullWidthHints.put("f", buildHint("%", "F", "F", new String[] { "F",
                "%", "f" }, new String[] { "F", "%", "f" }, new String[] { "F",
                "%", "f" }, 1));
        // g
        fullWidthHints.put("g", buildHint("*", "G", "G", new String[] { "G",
                "*", "g" }, new String[] { "G", "*", "g" }, new String[] { "G",
                "*", "g" }, 1));
        // h
        fullWidthHints.put("h", buildHint("-", "H", "H", new String[] { "H",
                "-", "h" }, new String[] { "H", "-", "h" }, new String[] { "H",
                "-", "h" }, 1));
        // i
        fullWidthHints.put("i", buildHint("8", "I", "I", new String[] { "I",
                "8", "i" }, new String[] { "I", "8", "i" }, new String[] { "I",
                "^", "i" }, 1));
        // j
        fullWidthHints.put("j", buildHint("_", "J", "J", new String[] { "J",
                "_", "j" }, new String[] { "J", "_", "j" }, new String[] { "J",
                "_", "j" }, 1));
        // k
        fullWidthHints.put("k", buildHint("/", "K", "K", new String[] { "K",
                "/", "k" }, new String[] { "K", "/", "k" }, new String[] { "K",
                "/", "k" }, 1));
        // l
        fullWidthHints.put("l", buildHint(".", "L", "L", new String[] { "L",
                "l", "." }, new String[] { "L", "l", "." }, new String[] { "L",
                "l", "." }, 2));
        // m
        fullWidthHints.put("m", buildHint("、", "M", "M", new String[] { "M",
                "m", "、" }, new String[] { "M", "m", "、" }, new String[] {
                "M", "m", "、" }, 2));
        // n
        fullWidthHints.put("n", buildHint("；", "N", "N", new String[] { "N",
                "；", "n" }, new String[] { "N", "；", "n" }, new String[] { "N",
                "；", "n" }, 1));
        // o
        fullWidthHints.put("o", buildHint("9", "O", "O", new String[] { "O",
                "9", "o" }, new String[] { "O", "9", "o" }, new String[] { "O",
                "《", "o" }, 1));
        // p
        fullWidthHints.put("p", buildHint("0", "P", "P", new String[] { "P",
                "p", "0" }, new String[] { "P", "p", "0" }, new String[] { "P",
                "p", "》" }, 2));
        // q
        fullWidthHints.put("q", buildHint("1", "Q", "Q", new String[] { "1",
                "Q", "q" }, new String[] { "1", "Q", "q" }, new String[] { "\"",
                "Q", "q" }, 0));
        // r
        fullWidthHints.put("r", buildHint("4", "R", "R", new String[] { "R",
                "4", "r" }, new String[] { "R", "4", "r" }, new String[] { "R",
                "]", "r" }, 1));
        // s
        fullWidthHints.put("s", buildHint("@", "S", "S", new String[] { "S",
                "@", "s" }, new String[] { "S", "@", "s" }, new String[] { "S",
                "@", "s" }, 1));
        // t
        fullWidthHints.put("t", buildHint("5", "T", "T", new String[] { "T",
                "5", "t" }, new String[] { "T", "5", "t" }, new String[] { "T",
                "&", "t" }, 1));
        // u
        fullWidthHints.put("u", buildHint("7", "U", "U", new String[] { "U",
                "7", "u" }, new String[] { "U", "7", "u" }, new String[] { "U",
                "…", "u" }, 1));
        // v
        fullWidthHints.put("v", buildHint("！", "V", "V", new String[] { "V",
                "！", "v" }, new String[] { "V", "！", "v" }, new String[] { "V",
                "！", "v" }, 1));
        // w
        fullWidthHints.put("w", buildHint("2", "W", "W", new String[] { "W",
                "2", "w" }, new String[] { "W", "2", "w" }, new String[] { "W",
                "\"", "w" }, 1));
        // x
        fullWidthHints.put("x", buildHint("）", "X", "X", new String[] { "X",
                "）", "x" }, new String[] { "X", "）", "x" }, new String[] { "X",
                "）", "x" }, 1));
        // y
        fullWidthHints.put("y", buildHint("6", "Y", "Y", new String[] { "Y",
                "6", "y" }, new String[] { "Y", "6", "y" }, new String[] { "Y",
                "$", "y" }, 1));
        // z
        fullWidthHints.put("z", buildHint("（", "Z", "Z", new String[] { "（",
                "Z", "z" }, new String[] { "（", "Z", "z" }, new String[] { "（",
                "Z", "z" }, 0));

        // HALF WIDTH HINT
        halfWidthHints = new HashMap<String, BalloonHintData>();

        // digits
        halfWidthHints
                .put("_0", createHint("0", null, null, new String[] { "0" },
                        new String[] { "0" }, 0));
        // "_0" and "_1" match their full-width entries, while "_2" to "_9" below drop the leading
        // digit.
        halfWidthHints
                .put("_1", createHint("1", null, null, new String[] { "1" },
                        new String[] { "1" }, 0));
        // With no up symbol and index 0, half-width "_2" selects "A" first from {"A","B","C"}.
        halfWidthHints.put("_2", createHint(null, null, null, new String[] {
                "A", "B", "C" }, new String[] { "A", "B", "C" },
                0));
        halfWidthHints.put("_3", createHint(null, null, null, new String[] {
                "D", "E", "F" }, new String[] { "D", "E", "F" },
                0));
        halfWidthHints.put("_4", createHint(null, null, null, new String[] {
                "G", "H", "I" }, new String[] { "G", "H", "I" },
                0));
        halfWidthHints.put("_5", createHint(null, null, null, new String[] {
                "J", "K", "L" }, new String[] { "J", "K", "L" },
                0));
        halfWidthHints.put("_6", createHint(null, null, null, new String[] {
                "M", "N", "O" }, new String[] { "M", "N", "O" },
                0));
        halfWidthHints.put("_7", createHint(null, null, null, new String[] {
                "P", "Q", "R", "S" }, new String[] { "P", "Q", "R", "S" },
                0));
        halfWidthHints.put("_8", createHint(null, null, null, new String[] {
                "T", "U", "V" }, new String[] { "T", "U", "V" },
                0));
        halfWidthHints.put("_9", createHint(null, null, null, new String[] {
                "W", "X", "Y", "Z" }, new String[] { "W", "X", "Y", "Z" },
                0));

        // Bare digit names map to hints whose every field is null. getHint returns that empty
        // object, not null, which differs from a name with no entry. The full-width table has no
        // bare digit keys, so the same lookup returns null there.
        halfWidthHints.put("0", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("1", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("2", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("3", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("4", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("5", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("6", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("7", createHint(null, null, null, null, null,
                0));
        halfWidthHints.put("8", createHint(null, null, null, null, null,
                0));
        // The half-width letter entries after this have no up symbol and a two-cell long press
        // {upper, lower}. Index 0 puts the upper-case form first. Since this table has no "14_"
        // keys, the widthFlags 14 or 1002 branch in half-width mode reads these bare-letter
        // entries.
        halfWidthHints.put("9", createHint(null, null, null, null, null,
                0));

        // a
        halfWidthHints.put("a", buildHint(null, "A", "A", new String[] { "A",
                "a" }, new String[] { "A", "a" }, new String[] { "A", "a" },
                0));
        // b
        halfWidthHints.put("b", buildHint(null, "B", "B", new String[] { "B",
                "b" }, new String[] { "B", "b" }, new String[] { "B", "b" },
                0));
        // c
        halfWidthHints.put("c", buildHint(null, "C", "C", new String[] { "C",
                "c" }, new String[] { "C", "c" }, new String[] { "C", "c" },
                0));
        // d
        halfWidthHints.put("d", buildHint(null, "D", "D", new String[] { "D",
                "d" }, new String[] { "D", "d" }, new String[] { "D", "d" },
                0));
        // e
        halfWidthHints.put("e", buildHint(null, "E", "E", new String[] { "E",
                "e" }, new String[] { "E", "e" }, new String[] { "E", "e" },
                0));
        // f
        halfWidthHints.put("f", buildHint(null, "F", "F", new String[] { "F",
                "f" }, new String[] { "F", "f" }, new String[] { "F", "f" },
                0));
        // g
        halfWidthHints.put("g", buildHint(null, "G", "G", new String[] { "G",
                "g" }, new String[] { "G", "g" }, new String[] { "G", "g" },
                0));
        // h
        halfWidthHints.put("h", buildHint(null, "H", "H", new String[] { "H",
                "h" }, new String[] { "H", "h" }, new String[] { "H", "h" },
                0));
        // i
        halfWidthHints.put("i", buildHint(null, "I", "I", new String[] { "I",
                "i" }, new String[] { "I", "i" }, new String[] { "I", "i" },
                0));
        // j
        halfWidthHints.put("j", buildHint(null, "J", "J", new String[] { "J",
                "j" }, new String[] { "J", "j" }, new String[] { "J", "j" },
                0));
        // k
        halfWidthHints.put("k", buildHint(null, "K", "K", new String[] { "K",
                "k" }, new String[] { "K", "k" }, new String[] { "K", "k" },
                0));
        // l
        halfWidthHints.put("l", buildHint(null, "L", "L", new String[] { "L",
                "l" }, new String[] { "L", "l" }, new String[] { "L", "l" },
                0));
        // m
        halfWidthHints.put("m", buildHint(null, "M", "M", new String[] { "M",
                "m" }, new String[] { "M", "m" }, new String[] { "M", "m" },
                0));
        // n
        halfWidthHints.put("n", buildHint(null, "N", "N", new String[] { "N",
                "n" }, new String[] { "N", "n" }, new String[] { "N", "n" },
                0));
        // o
        halfWidthHints.put("o", buildHint(null, "O", "O", new String[] { "O",
                "o" }, new String[] { "O", "o" }, new String[] { "O", "o" },
                0));
        // p
        halfWidthHints.put("p", buildHint(null, "P", "P", new String[] { "P",
                "p" }, new String[] { "P", "p" }, new String[] { "P", "p" },
                0));
        // q
        halfWidthHints.put("q", buildHint(null, "Q", "Q", new String[] { "Q",
                "q" }, new String[] { "Q", "q" }, new String[] { "Q", "q" },
                0));
        // r
        halfWidthHints.put("r", buildHint(null, "R", "R", new String[] { "R",
                "r" }, new String[] { "R", "r" }, new String[] { "R", "r" },
                0));
        // s
        halfWidthHints.put("s", buildHint(null, "S", "S", new String[] { "S",
                "s" }, new String[] { "S", "s" }, new String[] { "S", "s" },
                0));
        // t
        halfWidthHints.put("t", buildHint(null, "T", "T", new String[] { "T",
                "t" }, new String[] { "T", "t" }, new String[] { "T", "t" },
                0));
        // u
        halfWidthHints.put("u", buildHint(null, "U", "U", new String[] { "U",
                "u" }, new String[] { "U", "u" }, new String[] { "U", "u" },
                0));
        // v
        halfWidthHints.put("v", buildHint(null, "V", "V", new String[] { "V",
                "v" }, new String[] { "V", "v" }, new String[] { "V", "v" },
                0));
        // w
        halfWidthHints.put("w", buildHint(null, "W", "W", new String[] { "W",
                "w" }, new String[] { "W", "w" }, new String[] { "W", "w" },
                0));
        // x
        halfWidthHints.put("x", buildHint(null, "X", "X", new String[] { "X",
                "x" }, new String[] { "X", "x" }, new String[] { "X", "x" },
                0));
        // y
        halfWidthHints.put("y", buildHint(null, "Y", "Y", new String[] { "Y",
                "y" }, new String[] { "Y", "y" }, new String[] { "Y", "y" },
                0));
        // z
        halfWidthHints.put("z", buildHint(null, "Z", "Z", new String[] { "Z",
                "z" }, new String[] { "Z", "z" }, new String[] { "Z", "z" },
                0));
    }

    /**
     * Returns the stored table object itself, or null. It returns null when widthFlags is 12 or 5,
     * when the digit-split case below matches, or when the chosen table lacks the composed key.
     * The setting is read on every call, so a change applies to the next lookup without rebuilding
     * any table.
     */
    public static BalloonHintData getHint(int widthFlags, int bfType,
            String hintName) {
        // Checked before the settings read, so these two values never reach SettingsManager.
        if (widthFlags == 12 || widthFlags == 5) {
            return null;
        }

        // Set only when the third check matches the digit-split name. It makes the method skip the
        // plain lookup and return null.
        boolean mark_ZWF = false;
        // a setting value of 2 selects the full width hints
        int width = (SettingsManager.getInstance().getHintWidthMode() == 2) ? 1
                : 0;
        // Bit 1 is tested before bit 2, so with bfType 3 and widthFlags 14 this "_" branch wins
        // and the "14_" branch is never reached. For example, hintName "2" gives "_2", which holds
        // {"2","A","B","C"} in full-width mode and {"A","B","C"} in half-width mode.
        if ((bfType & 1) != 0
                && (widthFlags == 14 || widthFlags == 1002 || widthFlags == 2)) {
            // Special names such as "\\key_quicksymbol" have "_" entries only in the full-width
            // table, so in half-width mode this yields null.
            BalloonHintData balloonData = (width != 0) ? fullWidthHints
                    .get("_" + hintName) : halfWidthHints.get("_"
                    + hintName);
            return balloonData;
        }
        // Full-width mode adds the "14_" prefix, and half-width mode uses the bare name. For
        // example, "b" resolves to the "14_b" symbol ":" here, while the final plain lookup would
        // give "：".
        if ((widthFlags == 14 || widthFlags == 1002) && (bfType & 2) != 0) {
            BalloonHintData balloonData = (width != 0) ? fullWidthHints
                    .get("14_" + hintName) : halfWidthHints.get(hintName);
            return (BalloonHintData) balloonData;
        }
        // Reached only when no earlier branch returned. For widthFlags 2 that means bfType bit 1
        // was clear, while widthFlags 31 qualifies whatever bfType is.
        if ((widthFlags == 2 && (bfType & 2) != 0) || widthFlags == 31) {
            // Calling equals on the constant makes a null hintName give false instead of throwing.
            // The Java literal is the text with one backslash, the same suffix the "_" table key
            // uses.
            if ("\\key_digitsplit".equals(hintName)) {
                mark_ZWF = true;
            }
        }
        // Every remaining combination ends up here, including widthFlags 2 or 31 with other names
        // and any widthFlags not matched above. A null hintName finds no entry, because no null
        // key is stored.
        if (!mark_ZWF) {
            BalloonHintData balloonData = (width != 0) ? fullWidthHints
                    .get(hintName) : halfWidthHints.get(hintName);
            return balloonData;
        }
        // Reached only in the digit-split case.
        return null;
    }

    /** 创建浮动框 */
    private static BalloonHintData createHint(String symbol, String letter,
            String upper, String[] pressCandidates,
            String[] pressCandidatesShifted, int pressMode) {
        // Passes null as the third array, so every digit and special-key entry has null altTexts
        // and altValues.
        return buildHint(symbol, letter, upper, pressCandidates,
                pressCandidatesShifted, null, pressMode);
    }

    /**
     * Every value field gets the same reference as its text field, and the arrays are stored as
     * passed, not copied. So lowerTexts and lowerValues are one array, and writing
     * into it changes the table entry that getHint hands to every caller. currentText is filled
     * from letter, so for letter keys it holds the upper-case string, e.g. "A".
     */
    private static BalloonHintData buildHint(String symbol, String letter,
            String upper, String[] pressCandidates,
            String[] pressCandidatesShifted, String[] extraPressCandiates,
            int pressMode) {
        // Each call creates fresh ShortPressData and LongPressData objects, so entries never share
        // these holders, though they keep the caller's arrays.
        BalloonHintData hint = new BalloonHintData(new ShortPressData(),
                new LongPressData());
        // The up cell and its value come from symbol; digit entries pass the digit here and
        // half-width entries pass null.
        hint.shortPressData.upText = symbol;
        hint.shortPressData.upValue = symbol;
        hint.shortPressData.centerText = letter;
        hint.shortPressData.centerValue = letter;
        hint.shortPressData.downText = upper;
        hint.shortPressData.downValue = upper;
        hint.shortPressData.currentText = letter;
        hint.shortPressData.currentValue = letter;
        // Stored without copying, so the table entry holds the literal array written in the static
        // block.
        hint.longPressData.lowerTexts = pressCandidates;
        hint.longPressData.lowerValues = pressCandidates;
        hint.longPressData.upperTexts = pressCandidatesShifted;
        hint.longPressData.upperValues = pressCandidatesShifted;
        hint.longPressData.altTexts = extraPressCandiates;
        hint.longPressData.altValues = extraPressCandiates;
        // In each full-width letter entry, pressMode is the position of the symbol inside
        // pressCandidates. For example, "p" passes 2, and {"P","p","0"}[2] is "0", which matches
        // its upText.
        hint.longPressData.selectedIndex = pressMode;
        return hint;
    }
}
