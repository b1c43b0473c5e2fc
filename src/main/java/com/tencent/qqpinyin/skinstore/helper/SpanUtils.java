/*
 * Static helpers that copy a string into a SpannableStringBuilder and attach spans where a regex
 * matches. Every pattern string goes through Pattern.compile, so labels containing regex
 * metacharacters are read as patterns, and an invalid one throws PatternSyntaxException.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {
    public static SpannableStringBuilder setColorSpan(String content, String pattern, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(content);
        // Each match gets a fresh ForegroundColorSpan, so every occurrence is coloured.
        while (matcher.find()) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableStringBuilder.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder setClickSpan(String content, String pattern, ClickableSpan clickableSpan) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(content);
        while (matcher.find()) {
            spannableStringBuilder.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Each label marks only its first match, and a null or empty list returns the text with no
     * spans. Matching always runs on the original content, so labels may overlap.
     */
    public static SpannableStringBuilder setClickSpans(String content, List<Pair<String, ClickableSpan>> clickableLabels) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        if (CollectionUtils.isEmpty(clickableLabels)) {
            return spannableStringBuilder;
        }
        for (Pair<String, ClickableSpan> label :
                clickableLabels) {
            Pattern compile = Pattern.compile(label.first);
            Matcher matcher = compile.matcher(content);
            if (matcher.find()) {
                spannableStringBuilder.setSpan(label.second, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Uses the same first-match rule as setClickSpans; sizes are absolute pixels because the dip
     * flag is false. Example: a pair of a label and 24 sets that label's first match to 24 px.
     */
    public static SpannableStringBuilder setSizeSpans(String content, List<Pair<String, Integer>> relativeSizes) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        if (CollectionUtils.isEmpty(relativeSizes)) {
            return spannableStringBuilder;
        }
        for (Pair<String, Integer> label :
                relativeSizes) {
            Pattern compile = Pattern.compile(label.first);
            Matcher matcher = compile.matcher(content);
            if (matcher.find()) {
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(label.second, false), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }
}
