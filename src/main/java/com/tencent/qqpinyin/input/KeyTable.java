/*
 * Parses skin key strings of the form \prefix_name into numeric codes. getSkinFont lowercases the
 * text and matches one of four backslash prefixes by linear scan. It then resolves the remaining
 * name by binary search in that prefix's table. The result is a Match holding the prefix kind, the
 * code and, for switches and methods, an extra part taken after the last underscore. Every table
 * must stay sorted by String.compareTo and hold lowercase names, because lookup depends on that
 * order and the input is lowercased.
 */
package com.tencent.qqpinyin.input;

import com.tencent.qqpinyin.skin.interfaces.SkinFontProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class KeyTable implements SkinFontProvider {
    protected KeyEntry[] symbolTable;
    protected KeyEntry[] keyTable;
    protected KeyEntry[] modeTable;
    protected KeyEntry[] layoutTable;
    protected KeyEntry[] switchTable;
    protected KeyEntry[] prefixTable;
    protected SkinHost host;

    public KeyTable(SkinHost host) {
        this.host = host;
        
        // Tables are sorted by name for the binary search in lookup().
        keyTable = new KeyEntry[] {
                new KeyEntry("abc", 237), // 0xed
                new KeyEntry("alt", 0), // 0
                new KeyEntry("audio", 4353),
                new KeyEntry("backspace", 8),
                new KeyEntry("bottom", 40), // 0x28
                new KeyEntry("cap", 20), // 0x14
                new KeyEntry("character", 236), // 0xec
                new KeyEntry("clear", 12), // 0xc
                new KeyEntry("clearall", 4105),
                new KeyEntry("copy", 48), // 0x30
                new KeyEntry("ctrl", 17), // 0x11
                new KeyEntry("cut", 49), // 0x31
                new KeyEntry("delete", 46), // 0x2e
                new KeyEntry("digitsplit", 230), // 0xe6
                new KeyEntry("end", 35), // 0x23
                new KeyEntry("enter", 13), // 0xd
                new KeyEntry("expand", 226), // 0xe2
                new KeyEntry("firstupper", 235), // 0xeb
                new KeyEntry("fn", 224), // 0xe0
                new KeyEntry("hide", 227), // 0xe3
                new KeyEntry("home", 36), // 0x24
                new KeyEntry("insert", 45), // 0x2d
                new KeyEntry("left", 37), // 0x25
                new KeyEntry("lock", 254), // 0xfe
                new KeyEntry("lower", 233), // 0xe9
                new KeyEntry("next", 34), // 0x22
                new KeyEntry("nextitem", 53), // 0x35
                new KeyEntry("notselect", 54), // 0x36
                new KeyEntry("pagecycle", 55), // 0x37
                new KeyEntry("pagedown", 34), // 0x22
                new KeyEntry("pageup", 33), // 0x21
                new KeyEntry("paste", 50), // 0x32
                new KeyEntry("personal_center", 4610), // 0x1202
                new KeyEntry("phraseword", 232), // 0xe8
                new KeyEntry("previous", 33), // 0x21
                new KeyEntry("previtem", 52), // 0x34
                new KeyEntry("quickface", 4107), // 0x100b
                new KeyEntry("quicksymbol", 4098), // 0x1002
                new KeyEntry("right", 39), // 0x27
                new KeyEntry("select", 41), // 0x29
                new KeyEntry("selectall", 51), // 0x33
                new KeyEntry("shift", 16), // 0x10
                new KeyEntry("showmenu", 4099), // 0x1003
                new KeyEntry("showphrases", 4106), // 0x100a
                new KeyEntry("showsetting", 4101), // 0x1005
                new KeyEntry("showskin", 4100), // 0x1004
                new KeyEntry("showtoolkit", 4103), // 0x1007
                new KeyEntry("showutility", 4104), // 0x1008
                new KeyEntry("showvoice", 4353), // 0x1101
                new KeyEntry("shrink", 225), // 0xe1
                new KeyEntry("singleword", 231), // 0xe7
                new KeyEntry("space", 32), // 0x20
                new KeyEntry("split", 230), // 0xe6
                new KeyEntry("symbol", 56), // 0x38
                new KeyEntry("tab", 9), // 9
                new KeyEntry("top", 38), // 0x26
                new KeyEntry("unlock", 255), // 0xff
                new KeyEntry("upper", 234), // 0xea
                new KeyEntry("urlmanage", 4102), // 0x1006
        };
        // Input mode names read after the last underscore of a \method_ string; the code goes into
        // Match.extra.
        modeTable = new KeyEntry[] {
                new KeyEntry("digit", 12), // 12
                new KeyEntry("english", 14), // 14
                new KeyEntry("fullhandwrite", 34), // 0x22
                new KeyEntry("handwrite", 30), // 30, 0x1e
                new KeyEntry("lower", 10), // 10
                new KeyEntry("pinyin", 2), // 2
                new KeyEntry("shuangpin", 31), // 31, 0x1f
                new KeyEntry("stroke", 5), // 5
                new KeyEntry("symbol", 1000), // 1000
                new KeyEntry("utility", 29), // 29, 0x1d
                new KeyEntry("voice", 32), // 32, 0x20
                new KeyEntry("wubi", 4), // 4
                new KeyEntry("zhuyin", 6), // 6
        };
        // Layout names read between \method_ and the last underscore; the code goes into
        // Match.value.
        layoutTable = new KeyEntry[] {
                new KeyEntry("digit", 1),
                new KeyEntry("none", 16), // 16
                new KeyEntry("qwerty", 2),
        };
        // Names that follow \switch_, cut at the last underscore when one comes after the prefix.
        switchTable = new KeyEntry[] {
                new KeyEntry("digit", 4),
                new KeyEntry("expand", 8),
                new KeyEntry("last", 7),
                new KeyEntry("next", 2),
                new KeyEntry("previous", 3),
                new KeyEntry("qwerty", 5),
                new KeyEntry("symbol", 6),
                new KeyEntry("system", 1),
        };
        // Scanned in order with startsWith, not with lookup; the entries are lowercase because the
        // input is lowercased first.
        prefixTable = new KeyEntry[] {
                new KeyEntry("\\key_", 1),
                new KeyEntry("\\method_", 3),
                new KeyEntry("\\switch_", 2),
                new KeyEntry("\\symbol_", 4),
        };
    }

    @Override
    public final Match getSkinFont(String s) {
        // A null input becomes empty text and so comes back as plain text: kind 4, value -1.
        String name = s == null ? "" : s;
        String src = name.toLowerCase();
        Match match = new Match();
        // Text without a leading backslash, or only a backslash plus whitespace, is plain text,
        // e.g. "hello" gives kind 4, value -1.
        if(!(src.startsWith("\\")) || src.trim().equals("\\")) {
            match.kind = 4;
            match.value = -1;
            return match;
        }
        int param = 0;
        int type = 0;
        // param is set before the test, so after a break it holds the matched prefix's length,
        // e.g. 5 for \key_.
        for(type = 0; type < prefixTable.length; type++) {
            param = prefixTable[type].name.length();
            if(src.startsWith(prefixTable[type].name)) {
                match.kind = prefixTable[type].code;
                break;
            }
        }
        // A backslash with no known prefix, e.g. \foo, gives kind 0, with value left at 0 and
        // extra null.
        if(type == prefixTable.length) {
            match.kind = 0;
            return match;
        }
        int underscore;
        // Kind 4 from \symbol_ has no case here, so value stays 0.
        switch(match.kind) {
        case 1: // '\001'
            // For example, \Key_Enter becomes \key_enter, and the name enter looks up 13; an
            // unknown name gives -1.
            match.value = lookup(src.substring(param), keyTable);
            break;

        case 2: // '\002'
            // For example, with \switch_next_abc, param is 8 and the last underscore is at 12, so
            // value is lookup(next) = 2 and extra is "abc". With \switch_next the last underscore
            // is at 7 < 8, so the whole rest is looked up and extra stays null.
            underscore = src.lastIndexOf('_');
            if(underscore < param) {
                match.value = lookup(src.substring(param), switchTable);
                break;
            }
            match.value = lookup(src.substring(param, underscore), switchTable);
            match.extra = src.substring(underscore + 1);
            break;

        case 3: // '\003'
            // For example, with \method_qwerty_pinyin, param is 8 and the last underscore is at
            // 14, so value is lookup(qwerty) = 2 and extra is the boxed Integer 2 for pinyin.
            underscore = src.lastIndexOf('_');
            match.value = lookup(src.substring(param, underscore), layoutTable);
            match.extra = lookup(src.substring(underscore + 1), modeTable);
            break;
        }
        return match;
    }
    
    /**
     * Binary search over the half-open range [j, k) of a table sorted by String.compareTo. Returns
     * the entry's code, or -1 when the name is absent or either argument is null. For example,
     * searching next in switchTable: mid 4 (previous) moves k to 4, mid 2 (last) moves j to 3, and
     * mid 3 matches and returns 2.
     */
    private static int lookup(String name, KeyEntry[] table) {
        if(name == null || table == null) {
            return -1;
        }
        int j = 0;
        int k = table.length;
        do {
            int mid = (j + k) / 2;
            int comp = name.compareTo(table[mid].name);
            if(comp < 0) {
                k = mid;
            } else if(comp > 0) {
                j = mid + 1;
            } else {
                return table[mid].code;
            }
        } while(j != k);
        // The range has shrunk to empty without an exact match.
        return -1;
    }

    /**
     * Drops all table references; getSkinFont reads prefixTable with no null check, so it is not
     * to be called after this.
     */
    public final void release() {
        symbolTable = null;
        keyTable = null;
        modeTable = null;
        layoutTable = null;
        switchTable = null;
        prefixTable = null;
    }

    public final class Match {
        /**
         * Prefix kind: 1 key, 2 switch, 3 method, 4 plain text, 0 unknown prefix.
         */
        public int kind = -1;
        /**
         * Code looked up for the name, -1 if not found.
         */
        public int value;
        /**
         * Text after the last underscore for switches, mode code for methods.
         */
        public Object extra;
    }
    
    /**
     * Name-to-code pair; several names may share a code, e.g. next and pagedown both map to 34.
     */
    static final class KeyEntry {
        public String name;
        int code;
        
        public KeyEntry(String s, int i) {
            name = s;
            code = i;
        }
    }
}
