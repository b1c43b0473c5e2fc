/*
 * Turns the "list" array of a JSON object into two emoji strings: emojiText is built with
 * EmojiManager's boolean argument false, and emojiTextAlt with it true. The array's JSON text is
 * kept in rawList. Each object entry goes to EmojiManager.buildEmojiText when its "emoji" value
 * contains "|", and to EmojiManager.getEmojiText otherwise; both calls also get the entry's "text"
 * value.
 */
package com.tencent.qqpinyin.toolboard.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiModeBean implements IEntity {
    public String emojiText;
    public String emojiTextAlt;
    public String rawList;


    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException {
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        StringBuilder emojiTextStringBuilder = new StringBuilder();
        StringBuilder emojiTextStringBuilderAlt = new StringBuilder();
        // When "list" is missing or empty, both strings end as "" and rawList keeps its prior
        // value, which is null on a new instance.
        if (jsonArray != null && jsonArray.length() > 0) {
            rawList = jsonArray.toString();
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    String hexUnicode = object.optString("emoji");
                    String text = object.optString("text");
                    String unicode;
                    String unicodeAlt;

                    // Example: an "emoji" value of "a|b|c" splits into three codes. A value
                    // without "|" is passed whole, and it is "" when the key is absent because
                    // optString returns that.
                    if (!TextUtils.isEmpty(hexUnicode) && hexUnicode.contains("|")) {
                        String[] codes = hexUnicode.split("\\|");
                        unicode = EmojiManager.buildEmojiText(codes, text, false);
                        unicodeAlt = EmojiManager.buildEmojiText(codes, text, true);
                    } else {
                        unicode = EmojiManager.getEmojiText(hexUnicode, text, false);
                        unicodeAlt = EmojiManager.getEmojiText(hexUnicode, text, true);
                    }

                    // Empty results add nothing to either string, and array entries that are not
                    // JSON objects are skipped entirely.
                    if (!TextUtils.isEmpty(unicode)) {
                        emojiTextStringBuilder.append(unicode);
                    }
                    if (!TextUtils.isEmpty(unicodeAlt)) {
                        emojiTextStringBuilderAlt.append(unicodeAlt);
                    }
                }
            }
        }

        emojiText = emojiTextStringBuilder.toString();
        emojiTextAlt = emojiTextStringBuilderAlt.toString();
    }
}
