/*
 * Maps items to view types and layout ids for multi-layout adapters.
 */
package com.tencent.qqpinyin.skinstore.adapter;

/**
 * 多类型布局的支持
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType, T data);
    int getItemViewType(int position, T data);
    int getViewTypeCount();
}
