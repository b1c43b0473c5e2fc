/*
 * Tests and filters for CJK ideographs and symbol characters in strings, plus an integer check.
 * isChineseChar, filterNotChinese and isSymbol use the inclusive range U+4E00–U+9FFF, while
 * isAllChinese and containChinesePattern stop at U+9FA5. Characters U+9FA6–U+9FFF therefore count
 * in the first group but not the second.
 */
package com.tencent.qqpinyin.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串常用工具类
 *
 */
public class QStringUtil {
    
    /**
     * 判断汉字
     */
    public static boolean isChineseChar(char c) {
        boolean flag = false;
        // Inclusive range. A char is one UTF-16 unit, so ideographs outside the Basic Multilingual
        // Plane never match.
        if (c <= 0x9fff && c >= 0x4e00) {
            flag = true;
        }
        return flag;
    }
    
    private static Pattern allChinesePattern = Pattern.compile("^[\u4E00-\u9FA5]+$");
    /**
     * 是否全部为汉字
     */
    public static boolean isAllChinese(String text) {
		// Null or empty text gives false. The loop stops at the first char outside U+4E00–U+9FA5,
		// so two ideographs give true and an ideograph followed by 'a' gives false.
		boolean flag = false;
		if (!TextUtils.isEmpty(text)) {
			int count = text.length();
			for (int i = 0; i < count; i++) {
				char c = text.charAt(i);
				if (c < 0x4e00 || c > 0x9fa5) {
					flag = false;
					break;
				} else {
					flag = true;
				}
			}
		}
		return flag;
    }
    
    private static Pattern containChinesePattern = Pattern.compile("[\u4E00-\u9FA5]+");
    /**
     * 是否含有汉字
     */
    public static boolean isContainsChinese(String text) {
        // True if any char in U+4E00–U+9FA5 occurs anywhere; null text throws from matcher.
        Matcher matcher = containChinesePattern.matcher(text);
        return matcher.find();
    }
    
    /**只保留汉字,过滤掉其他字符
	 * 
	 * @param context
	 * @return
	 */
	public static String filterNotChinese(String context) {
		StringBuffer strB = new StringBuffer();
		// Null input gives an empty string. Otherwise only chars in U+4E00–U+9FFF are kept, in
		// order, so "ab" followed by one ideograph yields that ideograph alone.
		if (context == null) {
			return strB.toString();
		}
		int strlen = context.length();
		for (int i = 0; i < strlen; i++) {
			char c = context.charAt(i);
			if (c <= 0x9fff && c >= 0x4e00) {
				strB.append(c);
			}
		}
		return strB.toString();
	}
	
	/**
	 * 判断字符串在第一个汉字之前是否含有符号字符
	 * @param str 需要判断的字符串
	 * @return 含有符号字符时返回true，否则返回false
	 */
	public static boolean isSymbol(String str) {
		// Scans only up to the first ideograph and returns true at the first earlier char that is
		// not a Java letter or digit: "a,b" gives true, "ab" gives false. isJavaLetterOrDigit also
		// accepts '$' and '_', so "$x" gives false.
		boolean isSymbol = false;
		int strLen = str.length();

		for (int i = 0; i < strLen; i++) {
			char ch = str.charAt(i);

			if ((ch >= 0x4E00) && (ch <= 0x9FFF)) { //是汉字时
				break;
			}
			if (!Character.isJavaLetterOrDigit(ch)) {//如果不是英文，数字，返回true
				isSymbol = true;
				break;
			}
		}
		return isSymbol;
	}
	
    public static boolean isInteger(String inputString) {  
        // Follows Integer.parseInt: an optional sign and decimal digits within int range.
        // "2147483648", " 1" and null all give false.
        boolean isIntStr = true;
        try{
           Integer.parseInt(inputString);
        }catch (NumberFormatException e){
          isIntStr = false;
        } 
        return isIntStr;
      }  
}
