/*
 * Plain mutable record of one candidate's text and integer attributes, read by CandidateList's
 * index accessors.
 */
package com.tencent.qqpinyin.source;

/**
 * 候选词对象
 *
 */
public class  CandidateItem {

    public CharSequence text;
    public int offset;
    public int startPos;
    public int extra = 0;
    public int pinyinLength = 0;

    public int flags = 0;
    public int code = 0;
    public int score = 0;
    public int weight = 0;
}
