/*
 * Static lookup tables translate skin text names into numeric input-method ids, keyboard-kind
 * bits, screen-kind flags and candidate-type ids. A further table maps a numeric combination of
 * method, screen-plus-keyboard kind and candidate type to a skin candidate name. Every table is
 * filled once in the static initializer and read through the static helpers. getCandName goes from
 * numbers to a name by building the same methodId_kind_candType key the table uses, while
 * parseCandName goes the other way only in part, recovering the screen flag and candidate type
 * from a name into a QSCandNameMap$CandDataItem. getAllMethod and getAllKeyboardKind expose the
 * map values as lazily built lists.
 */
package com.tencent.qqpinyin.skin.cand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QSCandNameMap
{
    /**
     * Maps method name to id; "password" and "simplePassword" share 1002, so the id values are not
     * unique.
     */
    public static Map mMethodIDMap = new HashMap();
    public static Map mKeyboardKindMap = new HashMap();
    public static Map mScreenKindMap = new HashMap();
    /**
     * Maps a candidate-name suffix to a candidate-type id; every key is lowercase, which
     * parseCandName depends on after lowercasing its input.
     */
    public static Map mCandIDMap = new HashMap();
    /**
     * Maps a methodId_kind_candType key to a skin candidate name; it is assigned in the static
     * block, and a repeated put on the same key replaces the earlier value.
     */
    public static Map mCandNameMap;
    /**
     * Caches behind getAllMethod and getAllKeyboardKind, holding map values in HashMap iteration
     * order, which is unspecified.
     */
    private static List mMethodIdList = new ArrayList();
    private static List mKeyboardKindList = new ArrayList();
    
    static 
    {
        mMethodIDMap.put("pinyin", Integer.valueOf(2));   
        mMethodIDMap.put("stroke", Integer.valueOf(5));   
        mMethodIDMap.put("english", Integer.valueOf(14));   
        mMethodIDMap.put("wubi", Integer.valueOf(4));   
        mMethodIDMap.put("shuangpin", Integer.valueOf(31));
        mMethodIDMap.put("handwrite", Integer.valueOf(30));
        mMethodIDMap.put("lower", Integer.valueOf(10));    
        mMethodIDMap.put("url", Integer.valueOf(26));   
        mMethodIDMap.put("utility", Integer.valueOf(29));
        mMethodIDMap.put("digit", Integer.valueOf(12));
        mMethodIDMap.put("password", Integer.valueOf(1002));
        mMethodIDMap.put("simplePassword", Integer.valueOf(1002));
        mMethodIDMap.put("voice", Integer.valueOf(32));
        mMethodIDMap.put("fullhandwrite", Integer.valueOf(34));

        mScreenKindMap.put("l", Integer.valueOf(131072));
        mScreenKindMap.put("p", Integer.valueOf(65536));
        
        // Keyboard kinds are single bits (1, 2, 4, 8, 16) below the screen values, so adding one
        // to a screen value never collides with another combination.
        mKeyboardKindMap.put("q", Integer.valueOf(2));
        mKeyboardKindMap.put("d", Integer.valueOf(1));
        mKeyboardKindMap.put("hq", Integer.valueOf(8));
        mKeyboardKindMap.put("hd", Integer.valueOf(4));
        mKeyboardKindMap.put("none", Integer.valueOf(16));
        
        // The ids come from this table, not from the suffix digit: "singlecand4" maps to 3.
        mCandIDMap.put("singlecand1", Integer.valueOf(0));
        mCandIDMap.put("singlecand2", Integer.valueOf(1));
        mCandIDMap.put("multicand1", Integer.valueOf(4));
        mCandIDMap.put("multicand2", Integer.valueOf(5));
        mCandIDMap.put("singlecand4", Integer.valueOf(3));
        
        //键: 方法ID_屏幕类型与键盘类型_候选类型
        mCandNameMap = new HashMap();
        //竖屏的单候选
        mCandNameMap.put("29_65552_0", "q_p_english_singlecand1");
        // Worked key: 65552 is 65536 (p) plus 16 (none), so "29_65552_0" is method 29, screen p,
        // keyboard none, candidate type 0; likewise 65537, 65538 and 65544 are p plus d, q and hq,
        // and 131073, 131074, 131080 and 131088 are l plus d, q, hq and none.
        mCandNameMap.put("30_65552_0", "q_p_english_singlecand1");
        mCandNameMap.put("34_65552_0", "q_p_english_singlecand1");
        mCandNameMap.put("32_65552_0", "q_p_english_singlecand1");
        mCandNameMap.put("4_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("1003_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("12_65537_0", "q_p_english_singlecand1");
        mCandNameMap.put("5_65537_0", "q_p_english_singlecand1");
        mCandNameMap.put("2_65537_0", "q_p_english_singlecand1");
        mCandNameMap.put("2_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("31_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("26_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("14_65538_0", "q_p_english_singlecand1");
        mCandNameMap.put("14_65537_0", "q_p_english_singlecand1");
        
        
      //横屏的单候选
       
        mCandNameMap.put("1003_131074_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("32_131088_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("30_131088_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("34_131088_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("29_131088_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("31_131074_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("26_131074_0", "q|hq_l_english_singleCand1");        
        mCandNameMap.put("4_131074_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("2_131074_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("12_131073_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("2_131073_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("5_131073_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("14_131074_0", "q|hq_l_english_singleCand1");    
        mCandNameMap.put("14_131073_0", "q|hq_l_english_singleCand1");
        
        
      //横屏的多候选
       
        mCandNameMap.put("2_131080_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        // Candidate type 5 keys lead to multicand2 names and type 4 to multicand1 names, matching
        // mCandIDMap; the letter case of the names varies (multicand1, multiCand1), which
        // parseCandName absorbs by lowercasing.
        mCandNameMap.put("4_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("26_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("14_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("14_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        
        mCandNameMap.put("1003_131080_4", "all_l_all_multicand1");
        mCandNameMap.put("2_131080_4", "all_l_all|mixinput_multicand1");
        mCandNameMap.put("31_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("5_131080_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        
        //第二候选
        mCandNameMap.put("5_65537_1", "d_p_pinyin|stroke_singlecand2");
        mCandNameMap.put("2_65537_1", "d_p_pinyin|stroke_singlecand2");
        mCandNameMap.put("14_65537_1", "d_p_pinyin|stroke_singlecand2");
        mCandNameMap.put("2_131073_1", "d_l_pinyin|stroke_singlecand2");
        mCandNameMap.put("14_131073_1", "d_l_pinyin|stroke_singlecand2");
        mCandNameMap.put("5_131073_1", "d_l_pinyin|stroke_singlecand2");
        
      //横屏单候选
        
        mCandNameMap.put("14_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("26_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("31_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("4_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("2_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("5_131080_0", "q|hq_l_english_singleCand1");
        mCandNameMap.put("1003_131080_0", "q|hq_l_english_singleCand1");
        
        mCandNameMap.put("32_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("30_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("34_131088_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("29_131088_4", "all_l_all_multicand1");
        
        //竖屏的多候选
       
        mCandNameMap.put("1003_65544_4", "all_p_all_multicand1");
        mCandNameMap.put("2_65544_4", "all_p_all|mixinput_multicand1");
        mCandNameMap.put("31_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("5_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("2_65544_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        mCandNameMap.put("4_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("26_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("14_65544_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        
        //竖屏的单候选
        mCandNameMap.put("14_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("26_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("31_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("4_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("2_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("5_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("1003_65544_0", "q_p_english_singleCand1");
        mCandNameMap.put("10_65544_0", "q_p_english_singleCand1");
        
        //多候选2
        mCandNameMap.put("2_131074_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        mCandNameMap.put("14_65537_5", "d|q_p_pinyin|stroke|shuangpin_multicand2");
        mCandNameMap.put("2_65537_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        mCandNameMap.put("2_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin|mixinput_multicand2");
        mCandNameMap.put("14_131073_5", "d|q|hq_l_pinyin|stroke|shuangpin_multicand2");
        mCandNameMap.put("2_65538_5", "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2");
        
        //多候选1
        mCandNameMap.put("14_131073_4", "all_l_all_multiCand1");
        mCandNameMap.put("14_65537_4", "all_p_all_multiCand1");
        mCandNameMap.put("2_131074_4", "all_l_all|mixinput_multicand1");
        mCandNameMap.put("12_65537_4", "all_p_all_multicand1");
        mCandNameMap.put("5_65537_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("2_65537_4", "all_p_all|mixinput_multicand1");
        mCandNameMap.put("26_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("12_131073_4", "all_l_all_multicand1");
        mCandNameMap.put("2_131073_4", "all_l_all|mixinput_multicand1");
        mCandNameMap.put("5_131073_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("14_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("2_65538_4", "all_p_all|mixinput_multicand1");
        mCandNameMap.put("4_65538_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("29_65552_4", "all_p_all_multicand1");
        mCandNameMap.put("30_65552_4", "q|d|none_p_handwrite_multiCand1");
        mCandNameMap.put("34_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("32_65552_4", "q|d|none_p_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("1003_65538_4", "all_p_all_multicand1");
        mCandNameMap.put("31_65538_4", "q|d|none_p_wubi|handwrite|voice_multiCand1");
       
        mCandNameMap.put("31_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        mCandNameMap.put("1003_131074_4", "all_l_all_multicand1");
        mCandNameMap.put("4_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multicand1");
        mCandNameMap.put("26_131074_4", "q|d|none|hq_l_wubi|handwrite|voice_multiCand1");
        
        // Method 10, "lower" in mMethodIDMap, has only this key and "10_65544_0", both with
        // candidate type 0.
        mCandNameMap.put("10_131080_0", "q|hq_l_english_singleCand1");        
        
    }
    
    
    public static void clear()
    {
    }

    public static List getAllKeyboardKind()
    {
    	// The cache is rebuilt only when its size differs from the map's, so the first call fills
    	// it and later calls return the same shared static list; a caller that modifies the
    	// returned list changes the cache.
    	if (mKeyboardKindList.size() != mKeyboardKindMap.size())
        {
    		mKeyboardKindList.clear();
    		Iterator it = mKeyboardKindMap.entrySet().iterator();
    		while (it.hasNext())
    		{
    			Map.Entry item = (Map.Entry)it.next();
    			mKeyboardKindList.add(item.getValue());
    		}
        }
    	return mKeyboardKindList;
    }
    
    public static List getAllMethod()
    {
    	// Same lazy rebuild as getAllKeyboardKind; the list ends with 14 entries, one per method
    	// name, so 1002 appears twice.
    	if (mMethodIdList.size() != mMethodIDMap.size())
    	{
    		mMethodIdList.clear();
    		Iterator iter = mMethodIDMap.entrySet().iterator();
    		while (iter.hasNext())
    		{
    			Map.Entry item = (Map.Entry)iter.next();
    			mMethodIdList.add(item.getValue());
    		}
    	}
    	
    	return mMethodIdList;
    }
    
    public static int getMethodID(String convertID)
    {
        // Returns -1 when the name is absent; the lookup is case-sensitive, so "wubi" gives 4 but
        // "Wubi" gives -1.
        return (mMethodIDMap.get(convertID) != null) ? (Integer)mMethodIDMap.get(convertID) : -1;
    }
    
    public static int getCategory(String category)
    {
        // Reads mKeyboardKindMap, not the screen map: "hq" gives 8, while "l" gives -1.
        return (mKeyboardKindMap.get(category) != null) ? (Integer)mKeyboardKindMap.get(category) : -1;
    }
    
    /**
     * The argument order differs from the key order because the key puts kind before candType:
     * getCandName(2, 5, 65544) builds "2_65544_5" and returns
     * "d|q_p_pinyin|stroke|shuangpin|mixinput_multicand2"; a combination with no entry returns
     * null.
     */
    public static String getCandName(int methodId, int candType, int kind)
    {
        String result = null;
    
        //键: 方法ID_类型_候选类型
        String convertKey = String.valueOf(methodId) + "_" +
                            String.valueOf(kind) + "_" +
                            String.valueOf(candType);
                      
        result = (String)mCandNameMap.get(convertKey);
                
        return result;
    }
    
    public static QSCandNameMap$CandDataItem parseCandName(String argName)
    {
        QSCandNameMap$CandDataItem item = null;
        // A null name, or a name of three characters or fewer, gives null.
        if (argName == null || argName.length() <= 3)
            return item;
        
        // Lowercasing lets mixed-case table values such as "singleCand1" match the lowercase
        // mCandIDMap keys.
        String name = argName.toLowerCase();
        String[] items = name.split("_");
        // Needs exactly four underscore-separated parts, with a known screen kind second and a
        // known candidate id fourth; otherwise it returns null. The first and third parts are
        // never read.
        if (items.length == 4 && 
            mScreenKindMap.get(items[1]) != null && 
            mCandIDMap.get(items[3]) != null)
        {
            item = new QSCandNameMap$CandDataItem();
            // Only the screen flag is stored, with no keyboard bits, and mMethodId stays 0:
            // "q|hq_l_english_singleCand1" gives mCategory 131072 and mCandType 0.
            item.mCategory = (Integer)mScreenKindMap.get(items[1]);
            item.mCandType = (Integer)mCandIDMap.get(items[3]);
        }
        
        return item;
    }
}
