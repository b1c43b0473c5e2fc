package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.toolboard.bean.EmojiModeBean;

/**
 * Asks the emoji service for the emoji that stand for a typed text (the emoji mode bar). Each
 * request is tagged with its query, so that the next query can cancel one still running. The
 * parser supplies the request parameters and receives the result.
 */
public class EmojiModeRepository {
    private static final String URL = "https://config.ime.example/input/android/emoji/emojiMode";

    public static void request(Context context, String query, JsonDataParser<EmojiModeBean> parser) {
        RequestWrapper<EmojiModeBean> wrapper = new RequestWrapper<EmojiModeBean>(context, URL,
                parser.getParams());
        wrapper.setCacheEnabled(false);
        wrapper.setTag(tagOf(query));
        wrapper.setCallback(parser);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    public static void cancel(String query) {
        if (!TextUtils.isEmpty(query)) {
            RequestManager.getInstance().cancelByTag(tagOf(query));
        }
    }

    private static String tagOf(String query) {
        return URL + "?text=" + query;
    }
}
