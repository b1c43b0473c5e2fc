/*
 * Data holder for a section: title, description, text items, image and share URLs.
 */
package com.tencent.qqpinyin.quickphrase.category;

import java.util.ArrayList;

public class Section {
    public String title;
    public String description;
    public ArrayList<String> items = new ArrayList<>();
    public String imageUrl;
    public String shareUrl;
}
