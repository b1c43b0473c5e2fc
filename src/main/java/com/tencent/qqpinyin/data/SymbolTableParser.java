/*
 * Loads a symbol table from XML into an ordered list of category names, a map from each name to
 * its SymbolCategory, and per-symbol hints. load tries a file first and falls back to a supplied
 * parser. Every parse clears all previous state and re-seeds two fixed lookup maps before reading.
 * saveUserCategory writes one user category back in the same Symbols, Category and Symbol tag
 * layout that parse reads. Getters return the live internal collections, so a later parse changes
 * what callers already hold.
 */
package com.tencent.qqpinyin.data;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.util.FastXmlSerializer;
import com.tencent.qqpinyin.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class SymbolTableParser {
    /**
     * Paired by index with CHINESE_NUMERALS, both ten long. The doubled backslash makes each key
     * literal escape text, so getEmojiNumeral matches only input spelled that way.
     */
    private static final String[] EMOJI_NUMBER_CODES = {"\\ue343", "\\ue344", "\\ue345", "\\ue34a", "\\ue34b", "\\ue34c", "\\ue351", "\\ue352", "\\ue353", "\\ue358"};
    private static final String[] CHINESE_NUMERALS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Each entry gets the same fixed label "英" in symbolLabelMap, including the bracket pairs such
     * as "()".
     */
    private static final String[] PUNCTUATION_SYMBOLS = {",", "?", "!", "\"", "'", ":", ";", "~", "(", ")", "[", "]", "{", "}", "<", ">", "()", "[]", "{}", "<>", "`"};
    /**
     * Parallel to ZHUYIN_PINYIN, with 37 entries each; parse loops over this array's length, so
     * the two must stay the same length.
     */
    private static final String[] ZHUYIN_SYMBOLS = {"ㄅ", "ㄆ", "ㄇ", "ㄈ", "ㄉ", "ㄊ", "ㄋ", "ㄌ", "ㄍ", "ㄎ", "ㄏ", "ㄐ", "ㄑ", "ㄒ", "ㄓ", "ㄔ", "ㄕ", "ㄖ", "ㄗ", "ㄘ", "ㄙ", "ㄚ", "ㄛ", "ㄜ", "ㄝ", "ㄧ", "ㄨ", "ㄩ", "ㄞ", "ㄟ", "ㄠ", "ㄡ", "ㄢ", "ㄣ", "ㄤ", "ㄥ", "ㄦ"};
    private static final String[] ZHUYIN_PINYIN = {"b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x", "zh", "ch", "sh", "r", "z", "c", "s", "a", "o", "e", "ê", "i", "u", "ü", "ai", "ei", "ao", "ou", "an", "en", "ang", "eng", "er"};
    private boolean modified = false;
    private boolean enabled = true;
    private HashMap<CharSequence, SymbolCategory> categories = new HashMap<>();
    /**
     * Keeps categories in file order; categories itself is an unordered HashMap, so index-based
     * access goes through this list.
     */
    private ArrayList<CharSequence> categoryNames = new ArrayList<>();
    /**
     * Keyed by symbol text; a later Symbol with the same text replaces the earlier hint.
     */
    private HashMap<CharSequence, SymbolHint> symbolHints = new HashMap<>();
    private HashMap<String, String> emojiNumeralMap = new HashMap<>();
    private HashMap<String, String> symbolLabelMap = new HashMap<>();

    public final class SymbolHint {
        public String left;
        public String right;
        public String comment;

        public SymbolHint(String str, String str2, String str3) {
            this.left = str;
            this.right = str2;
            this.comment = str3;
        }
    }

    public static final class SymbolCategory {
        public String name;
        public boolean selected = false;
        public boolean isUser = false;
        public boolean isHidden = false;
        public boolean isLocked = false;
        /**
         * parse overwrites columnCount from the column attribute of every Category it creates.
         */
        public int columnCount = 1;
        public int categoryClass = 0;
        public List<CharSequence> symbols = new ArrayList<>();
        public List<CharSequence> extraSymbols = new ArrayList<>();
    }

    /**
     * Indexes categoryNames, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public final List<CharSequence> getSymbolsAt(int i) {
        return getSymbols(this.categoryNames.get(i));
    }

    public final List<CharSequence> getSymbols(CharSequence charSequence) {
        SymbolCategory symbolCategory = this.categories.get(charSequence);
        // Returns the category's live list, or null when no category has that name.
        return symbolCategory != null ? symbolCategory.symbols : null;
    }

    public final String getEmojiNumeral(CharSequence charSequence) {
        // Null or empty input returns null without touching the map.
        if (TextUtils.isEmpty(charSequence)) {
            return null;
        }
        return this.emojiNumeralMap.get(charSequence);
    }

    public final String getSymbolLabel(CharSequence charSequence) {
        return this.symbolLabelMap.get(charSequence);
    }

    public final List<CharSequence> getCategoryNames() {
        return this.categoryNames;
    }

    public final Map<CharSequence, SymbolCategory> getCategories() {
        return this.categories;
    }

    // Falls back to the given parser when the file cannot be loaded.
    public final boolean load(String str, XmlPullParser xmlPullParser) {
        if (loadFromFile(str)) {
            return true;
        }
        return parse(xmlPullParser);
    }

    /**
     * Returns false when the path is not an existing regular file or when any exception occurs. A
     * failed parse may leave state partly rebuilt, which load's fallback then clears again.
     */
    public final boolean loadFromFile(String str) {
        boolean z = false;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(str);
            if (file.exists() && file.isFile()) {
                fileInputStream = new FileInputStream(file);
                XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                newInstance.setNamespaceAware(true);
                XmlPullParser newPullParser = newInstance.newPullParser();
                newPullParser.setInput(fileInputStream, null);
                z = parse(newPullParser);
            }
        } catch (Exception e) {
            return z;
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return z;
    }

    public final boolean parse(XmlPullParser xmlPullParser) {
        boolean z = true;
        if (xmlPullParser == null) {
            z = false;
        } else {
            try {
                HashMap<CharSequence, SymbolCategory> hashMap = this.categories;
                // Each old symbol list is emptied before the map is cleared, so lists returned
                // earlier by getSymbols become empty too.
                Object[] toArray = hashMap.keySet().toArray();
                for (int i = 0; i < hashMap.size(); i++) {
                    hashMap.get(toArray[i]).symbols.clear();
                }
                hashMap.clear();
                this.categoryNames.clear();
                this.symbolHints.clear();
                this.emojiNumeralMap.clear();
                this.symbolLabelMap.clear();
                for (int i = 0; i < EMOJI_NUMBER_CODES.length; i++) {
                    this.emojiNumeralMap.put(EMOJI_NUMBER_CODES[i], CHINESE_NUMERALS[i]);
                }
                for (int i = 0; i < ZHUYIN_SYMBOLS.length; i++) {
                    this.symbolLabelMap.put(ZHUYIN_SYMBOLS[i], ZHUYIN_PINYIN[i]);
                }
                for (int i = 0; i < PUNCTUATION_SYMBOLS.length; i++) {
                    this.symbolLabelMap.put(PUNCTUATION_SYMBOLS[i], "英");
                }
                boolean inSymbol = false;
                boolean inCategory = false;
                SymbolCategory symbolCategory = null;
                String categoryName = null;
                while (true) {
                    // Event codes are XmlPullParser constants: 1 (END_DOCUMENT) ends the loop with
                    // true, while 2 (START_TAG) and 3 (END_TAG) drive the state below. Text and
                    // other events are ignored.
                    int next = xmlPullParser.next();
                    if (next == 1) {
                        return z;
                    }
                    if (next == 2) {
                        String name = xmlPullParser.getName();
                        if ("Category".equals(name)) {
                            categoryName = xmlPullParser.getAttributeValue(null, "name");
                            symbolCategory = new SymbolCategory();
                            // Boolean.valueOf(null) is false, so absent hidden, lock or user
                            // attributes mean false. column has no default, and a missing one
                            // makes parseInt throw, which fails the whole parse.
                            symbolCategory.isHidden = Boolean.valueOf(xmlPullParser.getAttributeValue(null, "hidden")).booleanValue();
                            symbolCategory.columnCount = Integer.parseInt(xmlPullParser.getAttributeValue(null, "column"));
                            symbolCategory.isLocked = Boolean.valueOf(xmlPullParser.getAttributeValue(null, "lock")).booleanValue();
                            symbolCategory.isUser = Boolean.valueOf(xmlPullParser.getAttributeValue(null, "user")).booleanValue();
                            String attributeValue = xmlPullParser.getAttributeValue(null, "class");
                            symbolCategory.categoryClass = TextUtils.isEmpty(attributeValue) ? 0 : Integer.parseInt(attributeValue);
                            inCategory = true;
                        } else if ("Symbol".equals(name)) {
                            String text = xmlPullParser.getAttributeValue(null, "text");
                            // Adds to the category opened most recently. A Symbol before any
                            // Category has a null category, and the resulting exception makes
                            // parse return false.
                            symbolCategory.symbols.add(text);
                            String attributeValue2 = xmlPullParser.getAttributeValue(null, "left");
                            String attributeValue3 = xmlPullParser.getAttributeValue(null, "right");
                            String attributeValue4 = xmlPullParser.getAttributeValue(null, "comment");
                            // A hint is stored only when at least one of left, right or comment is
                            // present.
                            if (!(attributeValue2 == null && attributeValue3 == null && attributeValue4 == null)) {
                                this.symbolHints.put(text, new SymbolHint(attributeValue2, attributeValue3, attributeValue4));
                            }
                            inSymbol = true;
                        }
                    } else if (next == 3) {
                        // The inSymbol flag tells a closing Symbol from a closing Category; other
                        // end tags, such as the root, change nothing once both flags are clear.
                        if (inSymbol) {
                            inSymbol = false;
                        } else if (inCategory) {
                            // A category is registered only if it has a name, at least one symbol
                            // and no earlier category of the same name. For two categories named
                            // "A", the first one wins.
                            if (!(this.categoryNames.contains(categoryName) || this.categories.containsKey(categoryName) || categoryName == null || symbolCategory.symbols.size() <= 0)) {
                                this.categoryNames.add(categoryName);
                                this.categories.put(categoryName, symbolCategory);
                            }
                            inCategory = false;
                        }
                    }
                }
            } catch (Exception e) {
                // On failure, entries read before the error stay in the maps while the method
                // returns false.
                Log.e("SogouSymbolsQQ", "Parse error:" + e);
                e.printStackTrace();
                z = false;
            }
        }
        return z;
    }

    public static void saveUserCategory(String str, String str2, List<CharSequence> list) {
        FileOutputStream fileOutputStream = null;
        try {
            // Opens with append set to false, so the file is replaced and ends up holding only
            // this one category.
            fileOutputStream = new FileOutputStream(str, false);
            XmlSerializer fastXmlSerializer = new FastXmlSerializer();
            fastXmlSerializer.setOutput(fileOutputStream, "utf-8");
            fastXmlSerializer.startDocument(null, Boolean.valueOf(true));
            fastXmlSerializer.startTag(null, "Symbols");
            // No hidden, lock or class attribute is written, so loading this file yields a
            // visible, unlocked user category with class 0 and one column.
            fastXmlSerializer.startTag(null, "Category");
            fastXmlSerializer.attribute(null, "name", str2);
            fastXmlSerializer.attribute(null, "column", Integer.toString(1));
            fastXmlSerializer.attribute(null, "comment", "");
            fastXmlSerializer.attribute(null, "user", "true");
            int size = list.size();
            for (int i = 0; i < size; i++) {
                fastXmlSerializer.startTag(null, "Symbol");
                fastXmlSerializer.attribute(null, "text", list.get(i).toString());
                fastXmlSerializer.endTag(null, "Symbol");
            }
            fastXmlSerializer.endTag(null, "Category");
            fastXmlSerializer.endTag(null, "Symbols");
            fastXmlSerializer.endDocument();
        } catch (IOException e) {
            return;
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }
    }
}
