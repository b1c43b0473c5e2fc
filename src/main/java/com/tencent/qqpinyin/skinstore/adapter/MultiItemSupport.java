package com.tencent.qqpinyin.skinstore.adapter;

/**
 * 提供多类型view支持
 */
public interface MultiItemSupport<T> {

  /**
   * The result must be 0 or 1, since the adapter reports two view types.
   */
  public int getItemViewType(T t);

  public int getLayoutId(T t);

  /** The number of distinct view types getItemViewType returns. */
  public int getItemTypeCount();
}
