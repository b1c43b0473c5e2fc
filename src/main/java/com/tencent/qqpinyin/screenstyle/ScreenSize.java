package com.tencent.qqpinyin.screenstyle;

 /**
  * Ordered largest first. ScreenScaler.getScreenSize picks one by dp thresholds.
  */
 public enum ScreenSize
{
    /**
     * 平板
     */
    xlarge,

    /**
     * 宽屏手机 hvga
     */
    large,

    /**
     * 手机 hvga3
     */
    normal,

    /**
     * 小屏手机 qvga
     */
    small

}
