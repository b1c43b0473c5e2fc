/*
 * Loads symbol categories from an XML file, or from a fallback parser, into in-memory maps. It
 * also serves lookups of symbols, per-symbol details and short labels. parseXml is the only
 * loader. It first calls reset, then refills the icon-numeral and phonetic-label tables from the
 * static arrays. After that it streams Category and Symbol elements into Category objects. A
 * category is published only when its end tag is reached. writeUserSymbols writes a single user
 * category in the same element and attribute format, so parseXml can read the file back. Lookups
 * before a parse, or after reset, return null or empty results.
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

public class SymbolManager {

    /**
     * One parsed category. parseXml sets name-independent flags, column, classType and symbols
     * from the element's attributes. selected and extraSymbols are never set by the parser.
     */
    public static class Category {
        public String name;
        public boolean selected= false;
        public boolean userDefined= false;
        public boolean hidden= false;
        public boolean locked = false;
        
        /**
         * The default is always replaced, because parseXml reads the required "column" attribute.
         */
        public int column= 1;
        /**
         * Stays 0 when the "class" attribute is missing or empty. Otherwise it must parse as an
         * int, or the whole load fails.
         */
        public int classType = 0;
        
        // 符号缓存
        public List<CharSequence> symbols= new ArrayList<CharSequence>();
        public List<CharSequence> extraSymbols = new ArrayList<CharSequence>();
    }
    
    /**
     * Inner, non-static class, so an instance exists only through a SymbolManager. parseXml
     * creates these keyed by symbol text.
     */
    public class SymbolDetail {
    	public SymbolDetail(String left,String right,String comment) {
    		this.left = left;
    		this.right = right;
    		this.comment = comment;
    	}
    	/**
    	 * 左侧符号
    	 */
    	public String left;
    	/**
    	 * 右侧符号
    	 */
    	public String right;
    	/**
    	 * 符号注释
    	 */
    	public String comment;
    }
    
    private boolean loaded = false;
    
    private boolean enabled = true;
    
    //分类映射
    private HashMap<CharSequence, Category> categories= new HashMap<CharSequence, Category>();
    //分类名
    private ArrayList<CharSequence> categoryNames = new ArrayList<CharSequence>();
    
    /**
     * Holds entries only for symbols that have at least one of left, right or comment. A later
     * symbol with the same text replaces the earlier entry.
     */
    private HashMap<CharSequence, SymbolDetail> symbolDetails = new HashMap<CharSequence, SymbolDetail>();

    /**
     * 取分类
     */
    public List<CharSequence> getCategorySymbols(int category) {
        // Indexes categoryNames, which is in the order categories appeared in the document. An
        // index outside that list throws.
        CharSequence cateName = getCategoryNames().get(category);
        return getSymbols(cateName);
    }

    /**
     * 根据类别名取符号
     * @param name 类别名
     * @return 该类全部符号
     */
    public List<CharSequence> getSymbols(CharSequence name) {
    	// Returns null for an unknown name. Otherwise it returns the category's own list, which
    	// reset later empties in place.
    	final Category info = categories.get(name);
    	
    	return (info != null) ? info.symbols : null;
    }
    
    /**
     * 取分类名
     */
    public List<CharSequence> getCategoryNames() {
        return categoryNames;
    }

    /**
     * 取分类详细信息
     * @return 分类
     */
    public Map<CharSequence, Category> getCategories() {
        return categories;
    }
    
    /**
     * 从文件加载符号库，失败时从给定的解析器加载。
     * @param filePath 符号文件
     * @param xmp 备用解析器
     * @return 加载成功返回true.否则false。
     */
    public boolean loadSymbols(String filePath, XmlPullParser xmp) {
        // A missing file or any failure while reading it falls back to the given parser. A null
        // parser makes the result false.
        if (!loadFromFile(filePath)) {
            return parseXml(xmp, false);
        }
        return true;
    }

    /**
     * 从文件中加载符号库
     * @param filePath 文件路径+文件名
     * @return 成功加载返回true，否则返回false
     */
    public boolean loadFromFile(String filePath) {
        FileInputStream inputStream = null;
        boolean result = false;
        try {
            final File file = new File(filePath);

            // A missing path, or one that is a directory, returns false without touching the
            // loaded data.
            if (file.exists() && file.isFile()) {
                inputStream = new FileInputStream(file);

                final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

                factory.setNamespaceAware(true);
                final XmlPullParser xpp = factory.newPullParser();
                // A null encoding leaves the charset for the parser to detect from the stream.
                xpp.setInput(inputStream, null);

                result = parseXml(xpp, false);
            } else {
                return false;
            }
        } catch (Exception e) {
            // Catches failures while opening the file or creating the parser. parseXml handles its
            // own errors and returns false for them.
            return false;
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

        return result;
    }

    public boolean parseXml(XmlPullParser xpp, boolean packaged)  {
        if (xpp == null) {
            return false;
        }
        try {
            //清空原符号数据
            reset();
            // Pairs iconCodes and numerals by index, so the two arrays must stay the same length.
            for (int i = 0; i < iconCodes.length; i++){
            	iconNumerals.put(iconCodes[i], numerals[i]);
            }
            //注音
            for (int i = 0; i < phoneticSymbols.length; i++){
            	phonetciCode.put(phoneticSymbols[i], phoneticCodes[i]);
            }
            //标点
            for (String punctuation : punctuations) {
            	// Every punctuation string gets the same label as the others.
            	phonetciCode.put(punctuation, "\u82f1");
			}
            
            List<CharSequence> curSymbols= null;
            Category category= null;
            CharSequence categoryTag= null;

            String element;
            int event;

            boolean inSymbol= false;
            boolean inCategory= false;

            // inCategory and inSymbol track nesting, so each END_TAG can be matched to the Symbol
            // or Category it closes.
            while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT) {

                if (event == XmlPullParser.START_TAG) {
                    element= xpp.getName();
                    if("Category".equals(element)) {
                        // A Category without a name yields a null tag and is parsed but never
                        // registered.
                        categoryTag= xpp.getAttributeValue(null, "name");
                        category= new Category();
                        
                        curSymbols = category.symbols;
                        
                        String hidden = xpp.getAttributeValue(null, "hidden");
                        // Boolean.valueOf gives true only for "true" in any letter case. A missing
                        // attribute gives false.
                        category.hidden = Boolean.valueOf(hidden);
                        // "column" is required. If it is missing or not a number, parseInt throws
                        // and the whole parse returns false.
                        category.column = Integer.parseInt(xpp.getAttributeValue(null, "column"));
                        String locked = xpp.getAttributeValue(null, "lock");
                        category.locked = Boolean.valueOf(locked);
                        
                        
                        String userDefined = xpp.getAttributeValue(null, "user");
                        category.userDefined = Boolean.valueOf(userDefined);
                        
                        String classType = xpp.getAttributeValue(null, "class");
                        category.classType = TextUtils.isEmpty(classType) ? 0 : Integer.parseInt(classType);

                        inCategory= true;
                    } else if ("Symbol".equals(element)) {
                        // A Symbol must sit inside a Category; before the first one, curSymbols is
                        // still null and the parse ends with false. A missing text attribute adds
                        // null to the list.
                        final CharSequence symboltext= xpp.getAttributeValue(null, "text");
                        curSymbols.add(symboltext);
                        
                        String left = xpp.getAttributeValue(null, "left");
                        String right = xpp.getAttributeValue(null, "right");
                        String comment = xpp.getAttributeValue(null, "comment");
                        
                        if (left!=null ||right!=null || comment!=null){
                        	symbolDetails.put(symboltext, new SymbolDetail(left, right, comment));
                        }
                        
                        inSymbol= true;
                    }

                    // Start tags other than Category and Symbol, such as the Symbols root, are
                    // skipped.
                    continue;
                }

                if (event == XmlPullParser.END_TAG) {
                    // A Symbol's end tag only clears the flag. The next END_TAG is then taken as
                    // the Category's end.
                    if (inSymbol) {
                        inSymbol= false;
                        continue;
                    }

                    if (inCategory) {
                        // Registers the category only if it has a name, that name is new, and it
                        // has at least one symbol. With two categories named "A", the first is
                        // kept and the second is dropped.
                        if (!categoryNames.contains(categoryTag) && !categories.containsKey(categoryTag)
                                && categoryTag != null && category.symbols.size() > 0) {
                            categoryNames.add(categoryTag);
                            categories.put(categoryTag, category);
                        }
                        inCategory= false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SogouSymbolsQQ", "Parse error:" + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overwrites filePath with one Category marked user="true" and column 1. An empty list writes
     * a category that parseXml later skips because it has no symbols.
     */
    public void writeUserSymbols(String filePath, String categoryName, List<CharSequence> symbols) {
        FileOutputStream fout= null;

        try {
            fout= new FileOutputStream(filePath, false);

            final XmlSerializer serializer= new FastXmlSerializer();
            serializer.setOutput(fout, "utf-8");
            serializer.startDocument(null, true);
            serializer.startTag(null, "Symbols");

            serializer.startTag(null, "Category");
            serializer.attribute(null, "name", categoryName);
            serializer.attribute(null, "column", Integer.toString(1));
            serializer.attribute(null, "comment", "");
            serializer.attribute(null, "user", "true");
            // The loop writes one Symbol per entry, using its toString as the text attribute.
            int symbolcount= symbols.size();

            for (int i= 0; i < symbolcount; i++)
            {
                serializer.startTag(null, "Symbol");
                serializer.attribute(null, "text", symbols.get(i).toString());
                serializer.endTag(null, "Symbol");
            }
            serializer.endTag(null, "Category");
            serializer.endTag(null, "Symbols");
            serializer.endDocument();
        }catch (IOException e) {

        }finally {
            StreamUtils.closeQuietly(fout);
            fout= null;
        }
    }
    
    public void reset() {
        Map<CharSequence, Category> categories= this.categories;
        
        Object[] sets = categories.keySet().toArray();
        
        Category category;
        
        // Clears each category's symbol list before dropping the map. Lists that getSymbols handed
        // out earlier become empty too.
        for (int i = 0; i < categories.size(); i++){
            category= categories.get(sets[i]);
            category.symbols.clear();
        }
        
        categories.clear();
        categoryNames.clear();
        symbolDetails.clear();
        iconNumerals.clear();
        phonetciCode.clear();
    }
    
    
    /**
     * Each entry is a six-character string that starts with a backslash, not a single character.
     * Lookups through getIconNumeral must pass that same text. The entry maps to the numerals
     * element at the same index.
     */
    private final static String[] iconCodes = new String[]{"\\ue343", "\\ue344", "\\ue345", "\\ue34a", "\\ue34b", 
    													  "\\ue34c", "\\ue351", "\\ue352", "\\ue353", "\\ue358"};
    private final static String[] numerals = new String[]{"\u4E00", "\u4E8C", "\u4E09", "\u56DB", "\u4E94", 
    												      "\u516d", "\u4E03", "\u516B", "\u4E5D", "\u5341"};
    
    /**
     * Filled only by parseXml, so it is empty before any load.
     */
    private HashMap<String, String> iconNumerals = new HashMap<String, String>();
    
	public String getIconNumeral(CharSequence symbol){
		// Returns null for null or empty input, and for any symbol not in iconCodes.
		if (TextUtils.isEmpty(symbol))
			return null;
		return iconNumerals.get(symbol);
	}
	
	private HashMap<String, String> phonetciCode = new HashMap<String, String>();
	/**
	 * Pairs with phoneticSymbols by index; both hold 37 entries.
	 */
	private static final String[] phoneticCodes = new String[]{
		//注音
							"b","p","m","f","d","t","n","l",
		                    "g","k","h","j","q","x",
		                    "zh","ch","sh","r",
		                    "z","c","s",
		                    "a","o","e","\u00EA",
		                    "i","u","\u00FC",
		                    "ai","ei","ao","ou","an","en","ang","eng","er"};
	
	private static final String[] phoneticSymbols =  new String[]{
		"ㄅ","ㄆ","ㄇ","ㄈ","ㄉ","ㄊ","ㄋ","ㄌ",
	                    "ㄍ","ㄎ","ㄏ","ㄐ","ㄑ","ㄒ",
	                    "ㄓ","ㄔ","ㄕ","ㄖ",
	                    "ㄗ","ㄘ","ㄙ",
	                    "ㄚ","ㄛ","ㄜ","ㄝ",
	                    "ㄧ","ㄨ","ㄩ",
	                    "ㄞ","ㄟ","ㄠ","ㄡ","ㄢ","ㄣ","ㄤ","ㄥ","ㄦ"};
	/**
	 * Each entry, including paired brackets such as "()", maps to one shared label in parseXml.
	 */
	private static final String[] punctuations = new String[]{",","?","!",
		"\"", "\'", ":", ";", "~","(", ")", "[", "]", "{", "}", "<", ">", "()", "[]", "{}", "<>", "`"
	};
	
	/**
	 * 获取字符串代表的拼音
	 */
	public String getPhoneticLabel(CharSequence symbol){
		// Returns null for unknown symbols and before the first parse.
		return phonetciCode.get(symbol);
	}
	
}
