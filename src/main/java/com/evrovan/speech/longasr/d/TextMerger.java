/*
 * Turns successive partial recognition results into newly stable text. The previous partial and
 * the emitted length live in static fields shared by all callers until reset() clears them. A
 * partial loses its last ten characters and is compared with the previous partial. The common
 * prefix, up to its last full-width mark (。！，？), counts as stable, and only the part beyond what
 * was already emitted is returned. A final result is returned whole.
 */
package com.evrovan.speech.longasr.d;

import android.text.TextUtils;

import com.evrovan.speech.utils.SpeechLog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextMerger {
    private static final int TRAIL_DISCARD_NUM = 10;

    static int translatedLength = 0;

    static String lastPart = "";

    public static void reset() {
        lastPart = "";
        translatedLength = 0;
    }

    public static String mergeResult(String curPart, boolean isLast) {
        String result = "";
        // curPart replaces the stored previous part before any check, so even empty or short
        // inputs overwrite it.
        String lastPart = TextMerger.lastPart;
        TextMerger.lastPart = curPart;

        SpeechLog.debug("curPart:"+curPart+",lastPart:"+lastPart+",end:"+isLast);
        if (TextUtils.isEmpty(curPart)) {
            return result;
        }
        if (!isLast) {
            // Ten characters or fewer would leave nothing once the unstable tail is trimmed.
            if (curPart.length() <= TRAIL_DISCARD_NUM) {
                SpeechLog.debug("less than TRAIL_DISCARD_NUM:" + TRAIL_DISCARD_NUM);
                return result;
            }

            // 去除最后不稳定的文本
            String partSub = curPart.substring(0, curPart.length() - TRAIL_DISCARD_NUM);
            // Compares the trimmed current text with the whole, untrimmed previous part.
            String commPres = commonPrefix(partSub, lastPart);
            if (TextUtils.isEmpty(commPres)) {
                return result;
            }
            Pattern pattern = Pattern.compile("[。！，？]");
            Matcher matcher = pattern.matcher(commPres);
            if (!matcher.find()) {
                return result;
            }

            // Cuts just after the last mark. For example, the prefix "ab，cd" becomes "ab，". With
            // translatedLength 0 the call returns "ab，" and sets translatedLength to 3, so later
            // calls only return text past index 3.
            commPres = commPres.substring(0, lastPunctuationEnd(commPres));
            if (TextUtils.isEmpty(commPres)) {
                return result;
            }
            // If the stable prefix has not grown past what was already emitted, nothing is
            // returned and the mismatch is logged.
            if (translatedLength < commPres.length()) {
                result = commPres.substring(translatedLength);
                translatedLength = commPres.length();
                SpeechLog.debug("to translate content:" + result);
            } else {
                SpeechLog.error(String.format(Locale.getDefault(),
                        "handlePartResultTranslation, mTransIndex:%d >= commPres.length():%d",
                        translatedLength, commPres.length()));
            }
        } else {
            // The whole final text is returned, and translatedLength is left unchanged.
            result = curPart;
        }

        return result;
    }

    /**
     * Returns the longest shared leading run of chars, or an empty string when either input is
     * empty.
     */
    private static String commonPrefix(String curPart, String lastPart) {
        if (TextUtils.isEmpty(curPart) || TextUtils.isEmpty(lastPart)) {
            return "";
        }
        char a;
        char b;
        StringBuilder builder = new StringBuilder();
        int minLen = Math.min(curPart.length(), lastPart.length());
        for (int i = 0; i < minLen; i++) {
            a = curPart.charAt(i);
            b = lastPart.charAt(i);
            if (a == b) {
                builder.append(a);
            } else {
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Returns the length up to and including the last of the four marks, or 0 when none occurs;
     * for example, "ab，cd" gives 3.
     */
    private static int lastPunctuationEnd(String word) {
        int index = word.length();
        while (index > 0) {
            char character = word.charAt(index - 1);
            boolean flag = character == '，' || character == '！' || character == '？' || character == '。';
            if (flag) {
                return index;
            }
            index -= 1;
        }
        return 0;
    }
}
