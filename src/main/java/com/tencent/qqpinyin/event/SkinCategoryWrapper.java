/*
 * Wraps a list of skin categories so it can be passed as one object. The no-argument constructor
 * leaves the list null, and getCategories returns the held reference.
 */
package com.tencent.qqpinyin.event;

import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;

import java.util.List;

/**
 * 皮肤分类列表wrapper
 */
public final class SkinCategoryWrapper {
    
    private List<SkinCategoryList.Category> categories;
    
    public SkinCategoryWrapper() {
    }
    
    public SkinCategoryWrapper(List<SkinCategoryList.Category>categories) {
        this.categories = categories;
    }
    
    public List<SkinCategoryList.Category> getCategories() {
        return categories;
    }
}
