/*
 * Replaces spans of input text that sound like registered words with those words, comparing
 * Chinese characters by pinyin codes rather than by the characters themselves. match() builds one
 * shared NameReplacer on first use and loads the family-name character set. On every call it then
 * adds words, indexing each under every pinyin reading: words shorter than five characters as
 * packed long codes, longer ones as lists of short codes. replaceNames() scans text and starts
 * matching only at a family-name character, trying long lengths first and then lengths 4 down to
 * 2, and swaps in the stored word on a pinyin match. PinyinLexicon supplies each character's
 * readings from two parallel asset files.
 */
package com.tencent.qqpinyin.voice;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evrovan.speech.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactNameMatcher {

    /**
     * Shared by match() and replaceNames(); it stays null until match() runs, so replaceNames()
     * passes text through unchanged before then.
     */
    private static NameReplacer matcher;

    /**
     * Holds the pinyin indexes of added words and the family-name characters that decide where
     * matching may start.
     */
    public static class NameReplacer {
        final String familyNameAsset = "voice/CHN_family_name";

        PinyinLexicon pinyinLexicon;  /** 用于处理拼音 **/

        /**
         * Key is the word's pinyin codes packed 16 bits per character by encodeWord; a later word
         * with the same code overwrites the earlier one.
         */
        Map<Long, String> shortWordMap;  /** 长度小于5的姓名 **/

        /**
         * Holds one key per reading combination, so a word with two polyphonic characters of two
         * readings each gets four keys.
         */
        Map<List<Short>, String> longWordMap;  /** 长度大于或等于5的姓名 **/

        Set<Character> familyNameChars; /** 记录所有的姓 **/

        /**
         * Only these lengths are tried as long matches, so each family-name hit costs one lookup
         * round per distinct long length.
         */
        Set<Integer> wordLengths;  /** 记录词语总共包含的长度（长度大于或等于5） **/

        /**
         * If the lexicon assets throw IOException, it is logged and pinyinLexicon stays null; an
         * IllegalStateException from a malformed asset is not caught here.
         */
        private NameReplacer(Context context) {
           shortWordMap = new HashMap<>();
           longWordMap = new HashMap<>();
           familyNameChars = new HashSet<>();
           wordLengths = new HashSet<>();
            try {
                pinyinLexicon = PinyinLexicon.getInstance(context);
            } catch (IOException e) {
                LogUtil.loge("IOException in construct Lexicon:" + e.getMessage());
            }
        }

        /**
         * Five is the threshold because a long holds at most four 16-bit codes; longer words are
         * keyed by code lists instead. A word containing a character absent from the lexicon
         * yields no codes and so is never indexed.
         */
        void addWords(List<String> wordList) {
            int wordLength;
            for (String word : wordList) {
                wordLength = word.length();
                if(wordLength >= 5) {
                    wordLengths.add(wordLength);
                    List<List<Short>> pylists = pinyinLexicon.getPinyinSequences(word);
                    for(List<Short> list: pylists) {
                        longWordMap.put(list, word);
                    }
                }
                else {
                    List<Long> codes = pinyinLexicon.encodeWord(word);
                    for (long code : codes) {
                        shortWordMap.put(code, word);
                    }
                }
            }
        }

        /**
         * Keeps only the first character of each line; an empty line makes charAt(0) throw
         * StringIndexOutOfBoundsException, which ends loading with the set partly filled.
         */
        void loadFamilyNames(Context context) throws IOException {
            InputStream is = context.getAssets().open(familyNameAsset);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";  // 直接读取到的每一行的字符，index为0
                while ((line = br.readLine()) != null) {
                    familyNameChars.add(line.charAt(0));
                }
            br.close();
        }

        String replaceFamilyNames(String input) {
            // 以字符进行遍历，遇到匹配到姓氏的字符就先匹配长度大于或等于5的词语，再从4到2匹配较短的词语，
            // 匹配到相应的词则替换，如果不能匹配则进行下一个字符的匹配
            // 总体思路是分成两个长度层次词语，小于5的和大于或等于5的, 小于5的词语从长到短逐个长度匹配
            // 大于或等于5的词语是直接按照每一个词语的长度来分位匹配
            if(TextUtils.isEmpty(input)) {
                return "";
            }
            String result = input;
            int maxLength;
            int matchLength;
            String replacedStr;
            boolean replaceFlag;
            for(int i = 0; i < result.length(); i++) {
                Character c = result.charAt(i);
                //首先以字符进行遍历进行家族姓氏的匹配
                if (!familyNameChars.contains(c)) {
                    continue;
                }
                //预定义的值，matchLength和replacedStr都有可能重新赋值，取决于下面的逻辑是否进入
                replacedStr = "";
                replaceFlag = false;
                matchLength = 0;
                // 先按记录的每个长度（大于或等于5）尝试匹配长词语
                for (Integer wordLen : wordLengths) {
                    if (replaceFlag) {
                        break;
                    }
                    matchLength = wordLen;
                    if (i + matchLength > result.length()) {
                        continue;
                    }
                    String substring = result.substring(i, i + matchLength);
                    List<List<Short>> codes = pinyinLexicon.getPinyinSequences(substring);
                    for (List<Short> list : codes) {
                        replaceFlag = longWordMap.containsKey(list);
                        if (replaceFlag) {
                            replacedStr = longWordMap.get(list);
                            break;
                        }
                    }
                }
                //长词语没有匹配到时，从最大的4个字往小的方向进行匹配，长度至少为2
                maxLength = Math.min(4, result.length() - i);
                // Stops at the longest short length that matches; matchLength keeps that length
                // because it is set before the decrement.
                while (!replaceFlag && maxLength >= 2) {
                    matchLength = maxLength;
                    if (i + maxLength <= result.length()) {
                        String substring = result.substring(i, i + maxLength);
                        List<Long> codes = pinyinLexicon.encodeWord(substring);
                        for (long code : codes) {
                            if (shortWordMap.containsKey(code)) {
                                replaceFlag = true;
                                replacedStr = shortWordMap.get(code);
                                break;
                            }
                        }
                    }
                    maxLength--;
                }
                //进行字符串的替换
                if (replaceFlag) {
                    //如果i+matchLength超出了字符串要跳出，此时的result已经不为空
                    int limit = i + matchLength;
                    if(limit > result.length()) {
                        break;
                    }
                    String source = result.substring(i, limit);
                    // String.replace swaps every occurrence of the matched span in the text, not
                    // only the one starting at i.
                    result = result.replace(source, replacedStr);
                    // Together with the loop's i++, this moves past the matched span, e.g. i = 1
                    // with matchLength 3 resumes scanning at index 4.
                    i += matchLength - 1;
                }
            }
            return result;
        }

    }

    /**
     * Called repeatedly to add words; family names load only on the first call, and if that load
     * fails the error is logged while the replacer is still kept and used.
     */
    public static NameReplacer match(Context context, List<String> wordsList) {
        if (matcher == null) {
            matcher = new NameReplacer(context);
            //读取姓氏并记录
            try {
                matcher.loadFamilyNames(context);
            } catch (Exception e) {
                LogUtil.loge("exception in matchNameFromContacts(), e:" + e.getMessage());
                e.printStackTrace();
            }
        }
        matcher.addWords(wordsList);
        return matcher;
    }

    public static String replaceNames(String input) {
        if (matcher == null) {
            return input;
        }
        return matcher.replaceFamilyNames(input);
    }

    /**
     * Maps each character to its pinyin codes using two parallel assets: a string of characters
     * and a space-separated list of numeric codes with the same count.
     */
    private static class PinyinLexicon {

        final String charactersAsset = "voice/characters";
        final String pinyinAsset = "voice/numbered_pinyin";

        private int characterCount;
        private String characters;
        List<Short> pinyins;

        /**
         * Created once and then reused by every NameReplacer.
         */
        private static PinyinLexicon instance;

        public static PinyinLexicon getInstance(Context context) throws IOException {
            if (instance == null) {
                synchronized (PinyinLexicon.class) {
                    if (instance == null) {
                        instance = new PinyinLexicon(context);
                    }
                }
            }
            return instance;
        }

        /**
         * Reads each asset in a single read of available() bytes and decodes it with the platform
         * default charset. The characters string must be sorted, since getPinyins binary-searches
         * it, and code i belongs to character i. A token that is not a valid short makes
         * parseShort throw NumberFormatException.
         */
        private PinyinLexicon(Context context) throws IOException {
            AssetManager am = context.getAssets();
            InputStream in = am.open(charactersAsset);
            if (in.available() > 0) {
                byte[] buffer = new byte[in.available()];
                int len = in.read(buffer);
                characters = new String(Arrays.copyOfRange(buffer,0, len));
                characterCount = characters.length();
            }
            else {
                throw new IllegalStateException("cannot open character file");
            }

            InputStream candidate = am.open(pinyinAsset);
            if(candidate.available() >= 0) {
                pinyins = new ArrayList<>();
                byte[] buffer = new byte[candidate.available()];
                int len = candidate.read(buffer);
                String pinyin = new String(Arrays.copyOfRange(buffer, 0, len));
                String[] pinyinIndex = pinyin.split(" ");

                // Counts are compared in Java chars, so each code must line up with one UTF-16
                // unit of the characters string.
                if (pinyinIndex.length == characterCount) {
                    for (int i = 0; i < characterCount; i++) {
                        short py = Short.parseShort(pinyinIndex[i]);
                        pinyins.add(py);
                    }
                }
                else {
                    throw new IllegalStateException("pinyin num is not equal to character length");
                }
            } else {
                throw new IllegalStateException("cannot open pinyin file");
            }
        }

        /**
         * Returns every code for a polyphonic character: a character listed several times in the
         * sorted string occupies a run, and the binary search may land anywhere inside it, so the
         * run is widened both ways. An unknown character gives an empty list.
         */
        List<Short> getPinyins(char c) {
            List<Short> res = new ArrayList<>();
            char[] chars = characters.toCharArray();
            int index = Arrays.binarySearch(chars, c);  //返回已经排好序列的数组中值是c的下标
            if (index < 0 || index >= chars.length || chars[index] != c) {
                return res;
            }
            int left = index;
            while (left > 0 && chars[left - 1] == c) {
                left--;
            }
            int right = index;
            while (right + 1 < chars.length && chars[right + 1] == c) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                res.add(pinyins.get(i));
            }
            return res;
        }

        /**
         * Appends one character's readings to every code built so far by shifting the old code 16
         * bits left and OR-ing in the new one. Results are reading-major: old [1, 2] with readings
         * [3, 4] gives [65539, 131075, 65540, 131076].
         */
        static List<Long> combineCodes(List<Long> oldCodes, List<Short> pinyins) {
            List<Long> res = new ArrayList<>();
            if(oldCodes == null || oldCodes.size() == 0) {
                for(int i = 0; i < pinyins.size(); i++) {
                    res.add((long)pinyins.get(i));
                }
                return res;
            }

            int oldSize = oldCodes.size();
            List<Long> newCodes = new ArrayList<>();
            // Fills the list with nulls to its final size so set() can place each result by index.
            newCodes.addAll(Arrays.asList(new Long[pinyins.size()*oldSize]));

            for (int i = 0; i < oldSize; i++) {
                for (int j = 0; j < pinyins.size(); j++) {
                    long py = pinyins.get(j);
                    long newPy = oldCodes.get(i) << 16;
                    newCodes.set(j*oldSize+i, (newPy | py));
                }
            }
            return newCodes;
        }

        /**
         * Limited to four characters because four 16-bit codes fill a 64-bit long. count is the
         * number of reading combinations; if any character has no reading it becomes zero and the
         * result stays empty.
         */
        List<Long> encodeWord(String word) {
            List<Long> res = new ArrayList<>();
            if(TextUtils.isEmpty(word))
                return res;
            else if(word.length() > 4)
                throw new IllegalStateException("illegal length of param String");
            List<List<Short>> wordPinyins = new ArrayList<>();
            long count = 1;
            for (int i = 0; i< word.length(); i++) {
                char c = word.charAt(i);
                wordPinyins.add(getPinyins(c));
                count *= wordPinyins.get(i).size();
            }
            if (count > 0) {
                for (int i = 0; i < word.length(); i++) {
                    res = combineCodes(res, wordPinyins.get(i));
                }
            }
            return res;
        }

        /**
         * Works like encodeWord but keeps each combination as a list of codes, so any length
         * works; the number of sequences is the product of each character's reading count.
         */
        List<List<Short>> getPinyinSequences(String word) {
            List<List<Short>> res = new ArrayList<>();
            if(TextUtils.isEmpty(word))
                return res;
            List<List<Short>> wordPinyins = new ArrayList<>();
            long count = 1;
            for (int i = 0; i< word.length(); i++) {
                char c = word.charAt(i);
                wordPinyins.add(getPinyins(c));
                count *= wordPinyins.get(i).size();
            }
            if (count > 0) {
                for (int i = 0; i < word.length(); i++) {
                    res = cartesianProduct(res, wordPinyins.get(i));
                }
            }
            return res;
        }
    }

    /**
     * Extends every partial sequence with each reading, old-major: [[1],[2]] with [3, 4] gives
     * [[1,3],[1,4],[2,3],[2,4]]. An empty reading list returns oldWords itself, and an empty
     * oldWords starts one single-element list per reading.
     */
    private static <T> List<List<T>> cartesianProduct(List<List<T>> oldWords, List<T> pinyins) {
        List<List<T>> res = new ArrayList<>();
        if (pinyins == null || pinyins.size() == 0) {
            return oldWords;
        }
        else if (oldWords == null || oldWords.size() == 0) {
            for (T py: pinyins) {
                List<T> word = new ArrayList<>();
                word.add(py);
                res.add(word);
            }
            return res;
        }
        for (List<T> word: oldWords) {
            for (T py: pinyins) {
                List<T> newWord = new ArrayList<>(word);
                newWord.add(py);
                res.add(newWord);
            }
        }
        return res;
    }
}
