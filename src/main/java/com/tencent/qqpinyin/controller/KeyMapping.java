/*
 * Turns skin action strings, a backslash prefix followed by names, into a typed result.
 * findResource lowercases the string and picks the prefix to set the type. For the key, method and
 * switch prefixes it looks up the remaining name parts in small string-to-code tables with
 * lookupCode. The tables are built once in the constructor and dropped by release, after which
 * findResource can no longer run because it reads prefixKeys.length.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.ResourceLookup;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * 按键映射表
 */
public class KeyMapping implements ResourceLookup {

    protected KeyEntry[] emptyKeys;

    protected SkinComponents host;

    protected KeyEntry[] actionKeys;

    protected KeyEntry[] modeKeys;

    protected KeyEntry[] inputModeKeys;

    protected KeyEntry[] layoutKeys;

    protected KeyEntry[] prefixKeys;

    /**
     * One name and its code. Names are compared after findResource has lowercased the input, so
     * each table key must be lowercase to be found.
     */
    static class KeyEntry {
        public String key;

        int keyCode;

        public KeyEntry(String key, int keyCode) {
            this.key = key;
            this.keyCode = keyCode;
        }
    }

    /**
     * Result of findResource. type comes from the prefix table, or is 4 for a string without a
     * usable backslash prefix and 0 for an unknown prefix. The symbol prefix also yields type 4
     * but leaves code at 0, while the bare case sets -1.
     */
    public class ParseResult {
        public int type = -1;

        public int code;

        public Object payload;
    }

    public KeyMapping(SkinComponents host) {
        this.host = host;

        // Looked up by the text after the key prefix. Several names share a code: next and
        // pagedown, previous and pageup, split and digitsplit, audio and showvoice.
        actionKeys = new KeyEntry[] {
                new KeyEntry("abc", 237),
                new KeyEntry("alt", 0),
                new KeyEntry("audio", 4353),
                new KeyEntry("backspace", 8),
                new KeyEntry("bottom", 40),
                new KeyEntry("cap", 20),
                new KeyEntry("character", 236),
                new KeyEntry("clear", 12),
                new KeyEntry("clearall", 4105),
                new KeyEntry("copy", 48),
                new KeyEntry("ctrl", 17),
                new KeyEntry("cut", 49),
                new KeyEntry("delete", 46),
                new KeyEntry("digitsplit", 230), // 分割数词
                new KeyEntry("end", 35),
                new KeyEntry("enter", 13),
                new KeyEntry("expand", 226),
                new KeyEntry("firstupper", 235),
                new KeyEntry("fn", 224),
                new KeyEntry("hide", 227),
                new KeyEntry("home", 36),
                new KeyEntry("insert", 45),
                new KeyEntry("left", 37),
                new KeyEntry("lock", 254),
                new KeyEntry("lower", 233),
                new KeyEntry("next", 34), // 翻页下
                new KeyEntry("nextitem", 53),
                new KeyEntry("notselect", 54),
                new KeyEntry("pagecycle", 55),
                new KeyEntry("pagedown", 34), // 翻页下
                new KeyEntry("pageup", 33), // 翻页上
                new KeyEntry("paste", 50),
                new KeyEntry("personal_center", 4610),
                new KeyEntry("phraseword", 232),
                new KeyEntry("previous", 33), // 翻页上
                new KeyEntry("previtem", 52),
                new KeyEntry("quickface", 4107),
                new KeyEntry("quicksymbol", 4098),
                new KeyEntry("right", 39),
                new KeyEntry("select", 41),
                new KeyEntry("selectall", 51),
                new KeyEntry("shift", 16),
                new KeyEntry("showmenu", 4099),
                new KeyEntry("showphrases", 4106),
                new KeyEntry("showsetting", 4101),
                new KeyEntry("showskin", 4100),
                new KeyEntry("showtoolkit", 4103),
                new KeyEntry("showutility", 4104),
                new KeyEntry("showvoice", 4353),
                new KeyEntry("shrink", 225),
                new KeyEntry("singleword", 231),
                new KeyEntry("space", 32),
                new KeyEntry("split", 230),
                new KeyEntry("symbol", 56),
                new KeyEntry("tab", 9),
                new KeyEntry("top", 38),
                new KeyEntry("unlock", 255),
                new KeyEntry("upper", 234),
                new KeyEntry("urlmanage", 4102),
        };

        // The mode name after the last underscore of a method string lands in the result's payload
        // as a boxed code. This table is not in alphabetical order, so lookupCode may need its
        // linear pass here.
        modeKeys = new KeyEntry[] {
                new KeyEntry("digit", 12), // 数词
                new KeyEntry("english", 14),
                new KeyEntry("handwrite", 30),
                new KeyEntry("fullhandwrite",
                        34),
                new KeyEntry("lower", 10),
                new KeyEntry("pinyin", 2),
                new KeyEntry("stroke", 5),
                new KeyEntry("symbol", 1000), // 符号
                new KeyEntry("utility", 29),
                new KeyEntry("wubi", 4),
                new KeyEntry("zhuyin", 6),
                new KeyEntry("shuangpin", 31),
                new KeyEntry("voice", 32),
        };

        // Input-mode names: the part between a method prefix and its last underscore, or the whole
        // tail when there is no later underscore.
        inputModeKeys = new KeyEntry[] {
                new KeyEntry("digit", 1),
                new KeyEntry("none", 16),
                new KeyEntry("qwerty", 2),
        };

        // Layout names for switch strings; anything after the last underscore is kept as raw text
        // in payload.
        layoutKeys = new KeyEntry[] {
                new KeyEntry("digit", 4),
                new KeyEntry("expand", 8),
                new KeyEntry("last", 7),
                new KeyEntry("next", 2),
                new KeyEntry("previous", 3),
                new KeyEntry("qwerty", 5),
                new KeyEntry("symbol", 6),
                new KeyEntry("system", 1),
        };

        // Checked in order with startsWith. The matched entry's code becomes the result type, and
        // its length marks where the name part begins.
        prefixKeys = new KeyEntry[] {
                new KeyEntry("\\key_", 1),
                new KeyEntry("\\method_", 3),
                new KeyEntry("\\switch_", 2),
                new KeyEntry("\\symbol_", 4),
        };
    }

    @Override
    public ParseResult findResource(String id) {
        // A null id is treated as the empty string, which then gets type 4 with code -1 instead of
        // throwing.
        String s = (id == null) ? "" : id;
        s = s.toLowerCase();
        ParseResult res = new ParseResult();
        // Trimming makes a lone backslash followed only by whitespace count as bare too.
        if (!s.startsWith("\\") || s.trim().equals("\\")) {
            res.type = 4;
            res.code = -1;
        }
        else {
            int len = 0;
            int i = 0;
            // len is set on every pass, so after a match it holds the matched prefix's length.
            // When nothing matches it holds the last prefix's length, but that case does not read
            // it.
            for (; i < prefixKeys.length; i++) {
                len = prefixKeys[i].key.length();
                if (s.startsWith(prefixKeys[i].key)) {
                    res.type = prefixKeys[i].keyCode;
                    break;
                }
            }
            // Unknown prefix: type 0, and code keeps its default 0.
            if (i == prefixKeys.length) {
                res.type = 0;
            }
            else {
                int pos;
                // The symbol prefix (type 4) has no case, so its code stays 0 and payload null.
                switch (res.type) {
                    case 1:
                        res.code = lookupCode(s.substring(len), actionKeys);
                        break;
                    case 3:
                        // Example: "\method_qwerty_pinyin" has prefix length 8 and its last
                        // underscore at 14, giving code 2 for "qwerty" and payload 2 for "pinyin".
                        // For "\method_pinyin" the last underscore is the prefix's own at 7, below
                        // 8, so the whole tail is looked up in both tables: code -1, payload 2.
                        pos = s.lastIndexOf('_');
                        if (pos < len) {
                            res.code = lookupCode(s.substring(len), inputModeKeys);
                            res.payload = lookupCode(s.substring(len), modeKeys);
                        }
                        else {
                            res.code = lookupCode(s.substring(len, pos), inputModeKeys);
                            res.payload = lookupCode(s.substring(pos + 1),
                                    modeKeys);
                        }
                        break;
                    case 2:
                        // Example: "\switch_next_foo" gives code 2 for "next" and payload "foo".
                        // "\switch_next" has no later underscore, so code is 2 and payload stays
                        // null.
                        pos = s.lastIndexOf('_');
                        if (pos < len) {
                            res.code = lookupCode(s.substring(len), layoutKeys);
                        }
                        else {
                            res.code = lookupCode(s.substring(len, pos),
                                    layoutKeys);
                            res.payload = s.substring(pos + 1);
                        }
                        break;
                }
            }
        }
        return res;
    }

    /**
     * Returns -1 for null arguments or a name absent from the table. The binary pass reads keys[k]
     * before any bounds check, so the table must be non-empty.
     */
    protected int lookupCode(String key, KeyEntry[] keys ) {
        if (key == null || keys == null) {
            return -1;
        }

        // 二分查找
        int i, j, k;
        j = keys.length; // exclusive
        i = 0;
        int compareResult;
        do {
            // Example on layoutKeys for "next": k=4 "previous" is larger so j=4, then k=2 "last"
            // is smaller so i=3, then k=3 matches and returns 2.
            k = (i + j) / 2;
            compareResult = key.compareTo(keys[k].key);
            if (compareResult < 0) {
                j = k;
            }
            else if (compareResult > 0) {
                i = k + 1;
            }
            else {
                return keys[k].keyCode;
            }
        } while (i != j);

        // 未排序的表逐项查找
        for (KeyEntry entry : keys) {
            if (key.equals(entry.key)) {
                return entry.keyCode;
            }
        }

        return -1;
    }

    /**
     * Only the tables are cleared; host stays set.
     */
    public void release() {
        emptyKeys = null;
        actionKeys = null;
        modeKeys = null;
        inputModeKeys = null;
        layoutKeys = null;
        prefixKeys = null;
    }

}
