/*
 * Mutable holder for a category's name, description and category text, plus a word list that
 * starts empty and is handed out by reference, so callers add entries through getWords.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public final class WordCategory {

    List<WordEntry> words = null;
    String name;
    String description;
    String category;

    public WordCategory() {
        // Field initializers run before the constructor body, so the list is always null here and
        // always created.
        if (words == null) {
            words = new ArrayList<WordEntry>();
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final List<WordEntry> getWords() {
        return words;
    }

}
