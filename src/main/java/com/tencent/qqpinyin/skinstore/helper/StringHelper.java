/*
 * Static, stateless string helpers. They validate and strip names, measure and truncate text by a
 * width in which ASCII counts half, format counts in units of 万, and render ARGB colours as hex.
 * toHexColor, toHashColor and joinHexColors all go through formatColor, which prints alpha, red,
 * green and blue as two lowercase hex digits each after a prefix.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
@SuppressWarnings("ALL")
public class StringHelper {

    /**
     * 验证名字是否合法
     *
     * @param name 名字
     * @return 是否合法
     */
    public static boolean isValidName(CharSequence name) {
        // The whole name must use only CJK ideographs U+4E00–U+9FA5, ASCII letters and digits, and
        // the listed punctuation. An empty name fails because of the +, and a null name throws.
        // The pattern is compiled on every call.
        String regx = "^[\u4e00-\u9fa5A-Za-z0-9·—《》【】&「」.!,_\\-，。]+$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(name);

        return matcher.matches();
    }

    public static String stripInvalidChars(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        //中文、英文、符号
        return origin.replaceAll("[^\u4e00-\u9fa5A-Za-z0-9\\p{P}=+_<>\\s]", "");
    }

    /**
     * 计算显示长度：忽略空格，ASCII字符计0.5，其它字符计1，结果四舍五入
     */
    public static long getDisplayLength(CharSequence src) {
        double result = 0.0;
        char c;
        for (int i = 0; i < src.length(); i++) {
            c = src.charAt(i);
            c = src.charAt(i);
            // Example: "ab 中" totals 0.5 + 0.5 + 0 + 1 = 2.0, giving 2, and "a中" totals 1.5, which
            // rounds up to 2. NUL and DEL fall into the full-width branch.
            if (c == 0x0020 || c == 0x3000) {
                //空格不计算
            } else if (c > 0x0000 && c < 0x007F) {
                result = result + 0.5;//小s
            } else {
                result = result + 1;//全角大S
            }
        }
        return Math.round(result);
    }

    /**
     * 去掉空格
     */
    public static String removeWhitespace(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        // \s* also matches empty strings, but replacing those with "" has no effect, so only runs
        // of whitespace are removed.
        String afterReg = origin.replaceAll("\\s*", "");

        return afterReg;
    }

    /**
     * 1、不足1万原样显示
     * 2、1万到不足100万，显示到小数点后一位，如：12.5万（小数为0时不显示）
     * 3、100万及以上，只显示整数万，如：101万
     */
    public static String formatCount(int count) {
        if (count < 1 * 10000) {
            return String.valueOf(count);
        } else {
            // Example: 125,678 gives tempWan 12 and tempThousand 5, so "12.5万". The decimal is
            // truncated, not rounded, so 129,999 shows "12.9万", and 1,010,000 shows "101万".
            int tempWan = count / 10000;
            int tempThousand = (count % (10000)) / 1000;

            if (tempWan < 100) {
                //千位为0时不显示小数
                if (tempThousand == 0) {
                    return String.format("%d万", tempWan);
                } else {
                    return String.format("%d.%d万", tempWan, tempThousand);
                }
            } else {
                return String.format("%d万", tempWan);
            }
        }
    }

    /**
     * 判断字符串是否为空，长度为0，或者每个字符都是空格
     */
    public static boolean isBlank(CharSequence str) {
        // Uses Character.isWhitespace, so tabs, newlines and the full-width space U+3000 also
        // count as blank.
        if (str == null || str.length() == 0) {
            return true;
        } else {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 判断字符串是否不为空
     */
    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 色值由10进制转化到16进制
     */
    public static String toHexColor(int nColor) {
        String hexStr = formatColor(nColor, "0x");
        return hexStr;
    }

    /**
     * 拼接HexColor值（0xFFFFF）
     */
    public static String joinHexColors(int[] nColors) {
        StringBuilder sBuilder = new StringBuilder();
        // A comma follows each colour and the last one is deleted. Example: {0xFFFF0000,
        // 0x80000000} gives "0xffff0000,0x80000000". A null or empty array gives "".
        if (nColors != null && nColors.length > 0) {
            for (int i = 0, l = nColors.length; i < l; i++) {
                sBuilder.append(formatColor(nColors[i], "0x"));
                sBuilder.append(",");
            }
            sBuilder.deleteCharAt(sBuilder.length() - 1);
        }
        return sBuilder.toString();
    }

    /**
     * 删除前后空格
     */
    public static String trimOrEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str.trim();
    }

    /**
     * 色值由10进制转化到16进制
     */
    public static String toHashColor(int nColor) {
        String hexStr = formatColor(nColor, "#");
        return hexStr;
    }

    private static String formatColor(int nColor, String sPre) {
        String res = null;

        // Alpha comes first, so opaque red prints as "#ffff0000": eight digits in AARRGGBB order,
        // not the six-digit RRGGBB form.
        int nA = Color.alpha(nColor);
        int nR = Color.red(nColor);
        int nG = Color.green(nColor);
        int nB = Color.blue(nColor);

        String sA = toHexByte(nA);
        String sR = toHexByte(nR);
        String sG = toHexByte(nG);
        String sB = toHexByte(nB);

        StringBuilder sbRes = new StringBuilder(sPre);
        sbRes.append(sA);
        sbRes.append(sR);
        sbRes.append(sG);
        sbRes.append(sB);
        res = sbRes.toString();

        return res;
    }

    private static String toHexByte(int nNumber) {
        String res = Integer.toHexString(nNumber);
        // Left-pads with zeros and keeps the last two characters: 5 becomes "005", then "05", and
        // 255 becomes "00ff", then "ff". Inputs are 0–255 from the Color getters.
        res = "00" + res;
        int nLen = res.length();
        res = res.substring(nLen - 2, nLen);
        return res;
    }

    /**
     * 逗号分隔的字符串
     */
    public static String joinWithComma(Collection<String> strings) {
        StringBuilder sBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(strings)) {
            for (String s : strings) {
                sBuilder.append(s);
                sBuilder.append(",");
            }
            // Removes the separator added after the final element. This runs only inside the
            // non-empty branch, so an empty or null collection gives "".
            sBuilder.deleteCharAt(sBuilder.length() - 1);
        }

        return sBuilder.toString();
    }

    /**
     * 根据输入的宽度返回中英文混合数目限制的字符串
     */
    public static String truncateToWidth(CharSequence input, int displayWidthCountInBytes) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        int lenSrc = input.length();
        char chr;
        StringBuilder sBuild = new StringBuilder();
        // Input shorter than the limit is returned whole without measuring. Otherwise each
        // character is costed in half-units: 1 for ASCII, 2 for anything else, against a cap of
        // twice the limit.
        if (lenSrc < displayWidthCountInBytes) {
            sBuild.append(input);
            return sBuild.toString();
        }
        int byteLen = 0;
        for (int i = 0; i < input.length(); i++) {
            chr = input.charAt(i);
            chr = input.charAt(i);
            // Spaces are neither counted nor copied, so they are missing from a truncated result.
            if (chr == 0x0020 || chr == 0x3000) {
                //空格不当作字符
                continue;
            } else if (chr > 0x0000 && chr < 0x007F) {
                byteLen++;
            } else {
                byteLen = byteLen + 2;
            }

            //半角计0.5，全角计1.0
            if (byteLen > (2 * displayWidthCountInBytes)) {
                //超过最大长度后停止
                break;
            }
            // Appended only after passing the cap check. Example: with limit 3 the cap is 6;
            // "中文ab测试" reaches 2, 4, 5, 6, then 8 at "测", so "中文ab" is returned.
            sBuild.append(chr);
        }

        return sBuild.toString();
    }
}
