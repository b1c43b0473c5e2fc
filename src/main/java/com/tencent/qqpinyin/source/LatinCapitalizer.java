/*
 * Produces lower-case, capitalized and upper-case copies of a source word list on demand, caching
 * each copy until setSource or resetPool. The copies are StringBuilders taken from a shared
 * StringPool and handed back to the pool whenever a cache is reset or refilled. The source list is
 * kept by reference, not copied.
 */
package com.tencent.qqpinyin.source;

import android.util.Log;

import com.tencent.qqpinyin.util.StringPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉丁字母的大小写转换器
 * 
 */
public class LatinCapitalizer {

    private List<CharSequence> sourceWords;

    private List<CharSequence> upperWords;

    private List<CharSequence> capitalizedWords;

    private List<CharSequence> lowerWords;

    private StringPool stringPool;

    public LatinCapitalizer(StringPool stringPool) {
        // A null pool is only logged; construction goes on and stores it.
        if (stringPool == null) {
            Log.e("LatinCapitalizer", "Invalid String pool!");
        }

        this.stringPool = stringPool;
        this.upperWords = new ArrayList<CharSequence>();
        this.capitalizedWords = new ArrayList<CharSequence>();
        this.lowerWords = new ArrayList<CharSequence>();
    }

    public void resetPool() {
        stringPool.recycle(upperWords);
        stringPool.recycle(capitalizedWords);
        stringPool.recycle(lowerWords);
    }

    public void setSource(List<CharSequence> source) {
        this.resetPool();

        sourceWords = source;
    }

    /**
     * Mode 1 gives lower case, mode 2 capitalized and mode 3 upper case, and any other mode
     * returns the source list itself. A cache is filled only while it is empty, so an empty source
     * is reconverted on every call.
     */
    public List<CharSequence> getWordsByMode(int mode) {
        switch (mode) {
        case 1:
            if (lowerWords.size() == 0) {
                this.fillLowerCase(sourceWords, lowerWords);
            }
            return lowerWords;
        case 2:
            if (capitalizedWords.size() == 0) {
                this.fillCapitalized(sourceWords, capitalizedWords);
            }
            return capitalizedWords;
        case 3:
            if (upperWords.size() == 0) {
                this.fillUpperCase(sourceWords, upperWords);
            }
            return upperWords;
        default:
            return sourceWords;
        }
    }

    private void fillUpperCase(List<CharSequence> source, List<CharSequence> target) {
        stringPool.recycle(target);

        for (CharSequence word : source) {
            // Pooled builders may still hold earlier text, so each one is emptied before use. Case
            // conversion follows the default locale.
            StringBuilder sb = stringPool.obtain();
            String str = word.toString().toUpperCase();
            sb.setLength(0);
            sb.append(str);
            target.add(sb);
        }
    }

    private void fillLowerCase(List<CharSequence> source, List<CharSequence> target) {
        stringPool.recycle(target);

        for (CharSequence word : source) {
            StringBuilder sb = stringPool.obtain();
            String str = word.toString().toLowerCase();
            sb.setLength(0);
            sb.append(str);
            target.add(sb);
        }
    }

    private void fillCapitalized(List<CharSequence> source, List<CharSequence> target) {
        stringPool.recycle(target);

        for (CharSequence word : source) {
            StringBuilder sb = stringPool.obtain();
            // The whole word is lowered before the first char is raised, so "iPHONE" becomes
            // "Iphone". Every word must be non-empty, because charAt(0) is read.
            CharSequence str = word.toString().toLowerCase();
            sb.setLength(0);
            sb.append(str);
            sb.setCharAt(0, Character.toUpperCase(str.charAt(0)));
            target.add(sb);
        }
    }
}
