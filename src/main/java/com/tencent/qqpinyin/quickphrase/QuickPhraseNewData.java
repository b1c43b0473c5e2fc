/*
 * Parses a quick-phrase download into three flat lists: categories, themes and words. Each nested
 * theme or words group carries cate_id (and theme_id), which is copied into every item built from
 * its "list", so items from all groups land in one shared list. When download_type is 0, each
 * item's orderVal is overwritten with its index in its own array, replacing the parsed order_val.
 * A missing or empty top-level array leaves the matching list null rather than empty.
 */
package com.tencent.qqpinyin.quickphrase;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickPhraseNewData implements IEntity {

    public long version;
    public int downloadType;
    public List<QuickPhraseCate> cates;
    public List<QuickPhraseTheme> themes;
    public List<QuickPhraseWords> words;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        // A null object leaves every field at its default and every list null.
        if (json == null) return;
        this.version = json.optLong("version");
        // optInt gives 0 when the key is missing, so a payload without download_type uses
        // positional ordering.
        downloadType = json.optInt("download_type");
        JSONArray cateArray = json.optJSONArray("cate_list");
        if (cateArray != null && cateArray.length() > 0) {
            int len = cateArray.length();
            cates = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject cateJson = cateArray.optJSONObject(i);
                // Skipped entries still advance i, so if entry 1 is not an object the next
                // category gets orderVal 2.
                if (cateJson == null) continue;

                QuickPhraseCate cate = new QuickPhraseCate();
                cate.readFromJson(cateJson);
                if (downloadType == 0) {
                    cate.orderVal = i;
                }
                cates.add(cate);
            }
        }
        JSONArray themeArray = json.optJSONArray("theme_list");
        if (themeArray != null && themeArray.length() > 0) {
            themes = new ArrayList<>();
            int len = themeArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject themeJson = themeArray.optJSONObject(i);
                // Every group appends to the same themes list; orderVal restarts at 0 within each
                // group.
                parseThemes(themes, themeJson, downloadType);
            }
        }
        JSONArray wordsArray = json.optJSONArray("words_list");
        if (wordsArray != null && wordsArray.length() > 0) {
            words = new ArrayList<>();
            int len = wordsArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject wordJson = wordsArray.optJSONObject(i);
                parseWords(words, wordJson, downloadType);
            }
        }
    }

    /**
     * Reads one group: its cate_id is stamped on each theme built from its "list" array.
     */
    private void parseThemes(List<QuickPhraseTheme> themes, JSONObject json, int downloadType) {
        if (json == null) return;
        int cateId = json.optInt("cate_id");
        JSONArray dataArray = json.optJSONArray("list");
        if (dataArray == null || dataArray.length() < 1) return;
        int len = dataArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = dataArray.optJSONObject(i);
            // A non-object entry gives a null jsonObject; readFromJson then returns early and a
            // theme holding only cateId is still added.
            QuickPhraseTheme theme = new QuickPhraseTheme(cateId);
            try {
                theme.readFromJson(jsonObject);
                if (downloadType == 0) {
                    theme.orderVal = i;
                }
            } catch (AppException e) {
                e.printStackTrace();
                theme = null;
            }
            if (theme != null) {
                themes.add(theme);
            }
        }
    }

    /**
     * Same pattern as parseThemes, with the group's cate_id and theme_id both stamped on each
     * words item.
     */
    private void parseWords(List<QuickPhraseWords> wordsList, JSONObject json, int downloadType) {
        if (json == null) return;
        int cateId = json.optInt("cate_id");
        int themeId = json.optInt("theme_id");
        JSONArray dataArray = json.optJSONArray("list");
        if (dataArray == null || dataArray.length() < 1) return;
        int len = dataArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = dataArray.optJSONObject(i);
            QuickPhraseWords words = new QuickPhraseWords(cateId, themeId);
            try {
                words.readFromJson(jsonObject);
                if (downloadType == 0) {
                    words.orderVal = i;
                }
            } catch (AppException e) {
                e.printStackTrace();
                words = null;
            }
            if (words != null) {
                wordsList.add(words);
            }
        }
    }

    /**
     * packList stays null when pack_list is missing or empty, and empty strings inside it are
     * skipped.
     */
    public static class QuickPhraseCate implements IEntity {
        public int cateId;
        public String cateName;
        public List<String> packList;
        public int state;
        public int orderVal;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            if (json == null) return;
            this.cateId = json.optInt("cate_id");
            this.cateName = json.optString("cate_name");
            JSONArray dataArray = json.optJSONArray("pack_list");
            if (dataArray != null && dataArray.length() > 0) {
                packList = new ArrayList<>();
                int len = dataArray.length();
                for (int i = 0; i < len; i++) {
                    String feature = dataArray.optString(i);
                    if (!TextUtils.isEmpty(feature)) {
                        packList.add(feature);
                    }
                }
            }
            this.state = json.optInt("state");
            this.orderVal = json.optInt("order_val");
        }
    }

    public static class QuickPhraseTheme implements IEntity {

        public int cateId;
        public int themeId;
        public String themeName;
        public int state;
        public int orderVal;
        public int ifShare;

        /**
         * The category id comes from the enclosing group, not from the theme's own JSON.
         */
        public QuickPhraseTheme(int cateId) {
            this.cateId = cateId;
        }

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            if (json == null) return;
            this.themeId = json.optInt("theme_id");
            this.themeName = json.optString("theme_name");
            // Defaults to -1 when if_share is absent, so a missing flag differs from an explicit
            // 0.
            this.ifShare = json.optInt("if_share", -1);
            this.state = json.optInt("state");
            this.orderVal = json.optInt("order_val");
        }
    }


    public static class QuickPhraseWords implements IEntity {

        public int cateId;
        public int themeId;
        public int wordsId;
        public String wordsName;
        public int state;
        public int orderVal;

        /**
         * Both ids come from the enclosing group rather than from the item's own JSON.
         */
        public QuickPhraseWords(int cateId, int themeId) {
            this.cateId = cateId;
            this.themeId = themeId;
        }

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            if (json == null) return;
            this.wordsId = json.optInt("words_id");
            this.wordsName = json.optString("words_name");
            this.state = json.optInt("state");
            this.orderVal = json.optInt("order_val");
        }
    }
}
