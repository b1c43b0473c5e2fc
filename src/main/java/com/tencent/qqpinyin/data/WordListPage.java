/*
 * Parses a JSON page with a required total, an optional date and a required words array, turning
 * each array element into a WordListEntry. Null or empty input leaves words and date null.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WordListPage {
    private List<WordListEntry> words = null;
    private int total;
    private String date = null;

    public WordListPage() {
    }

    public WordListPage(String str) {
        if (str != null && str.length() > 0) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                // The list is created before any field is read. A missing total or words key
                // therefore leaves an empty list, while an error midway keeps the entries already
                // added.
                if (this.words == null) {
                    this.words = new ArrayList<>();
                }
                this.total = jSONObject.getInt("total");
                // optString gives an empty string, not null, when date is absent.
                this.date = jSONObject.optString("date");
                JSONArray jSONArray = jSONObject.getJSONArray("words");
                for (int i = 0; i < jSONArray.length(); i++) {
                    this.words.add(new WordListEntry(jSONArray.optJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
            }
        }
    }

    public final List<WordListEntry> getWords() {
        return this.words;
    }

    public final String getDate() {
        return this.date;
    }
}
