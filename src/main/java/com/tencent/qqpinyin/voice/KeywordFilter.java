/*
 * Finds dictionary words inside a text with an Aho-Corasick double-array trie. build must run
 * first: until it has, contains returns false and extractKeywords returns an empty string.
 */
package com.tencent.qqpinyin.voice;

import android.text.TextUtils;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 关键词过滤器
 */
public class KeywordFilter {
    /**
     * Null until build runs; each word is stored as both key and value, so a hit's value is the
     * matched word itself.
     */
    private AhoCorasickDoubleArrayTrie<String> trie;
    private boolean ready = false;

    /**
     * 构造Trie
     * @param dict   词典
     */
    public void build(Set<String> dict){
        TreeMap<String, String> map = new TreeMap<>();
        for(String key : dict){
            map.put(key, key);
        }
        trie = new AhoCorasickDoubleArrayTrie<>();
        trie.build(map);
        ready = true;
    }

    /**
     * True when parseText yields at least one hit; a filter not yet built, null or empty text, or
     * an exception while parsing all give false.
     */
    public boolean contains(String text){
        if(!ready){
            return false;
        }
        if(trie == null){
            return false;
        }
        if(TextUtils.isEmpty(text)){
            return false;
        }
        final List<AhoCorasickDoubleArrayTrie.Hit<String>> wordList;
        try {
            wordList = trie.parseText(text);
        } catch (Exception e){
            return false;
        }
        if(wordList.size() > 0){
            return true;
        }else{
            return false;
        }
    }

    public String extractKeywords(String text){
        if(!ready){
            return "";
        }
        if(trie == null){
            return "";
        }
        if(TextUtils.isEmpty(text)){
            return "";
        }
        // Hit values are joined with no separator in the order parseText returns them, so a word
        // matched twice appears twice; any exception discards the partial result.
        StringBuilder sb = new StringBuilder();
        final List<AhoCorasickDoubleArrayTrie.Hit<String>> wordList;
        try {
            wordList = trie.parseText(text);
            for(AhoCorasickDoubleArrayTrie.Hit<String> hit : wordList){
                sb.append(hit.value);
            }
        } catch (Exception e){
            return "";
        }
        return sb.toString();
    }
}
