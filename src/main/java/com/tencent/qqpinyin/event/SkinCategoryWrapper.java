package com.tencent.qqpinyin.event;

import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;

import java.util.List;

/**
 * 皮肤分类列表wrapper
 */
public final class SkinCategoryWrapper {
    
    private List<SkinCategoryList.SkinCategoryTag> categories;
    
    public SkinCategoryWrapper() {
    }
    
    public SkinCategoryWrapper(List<SkinCategoryList.SkinCategoryTag>categories) {
        this.categories = categories;
    }
    
    public List<SkinCategoryList.SkinCategoryTag> getCategories() {
        return categories;
    }
}
