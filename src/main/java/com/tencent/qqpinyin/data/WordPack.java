/*
 * Holds a word list parsed from JSON with a required int "total", an optional "date" and a
 * required "words" array. Each array element becomes a WordEntry. The String constructor parses
 * only non-empty input and ignores whether the parse succeeded. When no parse has run, getWords
 * returns null.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPack {
    private int total;

    private List<WordEntry> words= null;

    private String date= null;

    public WordPack() {
    }


    public WordPack(String jsonStr) {
        if (jsonStr != null && jsonStr.length() > 0) {
            // The return value is discarded, so a failed parse leaves whatever fields were set
            // before the error.
            this.parseJson(jsonStr);
        }
    }

    public List<WordEntry> getWords() {
        return words;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public WordPack parseJson(String jsonStr) {
        try {
            JSONObject root= new JSONObject(jsonStr);
            JSONArray jarr= null;
            JSONObject jobj= null;

            // The list is created once and then appended to, so a second parseJson call adds to
            // the earlier words rather than replacing them.
            if(words == null){
            	words = new ArrayList<WordEntry>();
            }

            setTotal(root.getInt("total"));
            // optString gives "" when "date" is absent, while a missing "total" or "words" throws
            // and returns null. For {"total":2,"words":[{},{}]}, total is 2, date is "" and two
            // entries are added.
            setDate(root.optString("date"));
            jarr= root.getJSONArray("words");
            for (int i= 0; i < jarr.length(); i++) {
                // optJSONObject yields null for a non-object element, and that null goes straight
                // to the WordEntry constructor.
                jobj= jarr.optJSONObject(i);
                WordEntry word = new WordEntry(jobj);
                words.add(word);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null on failure, but entries added before the error stay in words.
            return null;
        } catch(Exception e){
        	return null;
        }
        return this;
    }

}
