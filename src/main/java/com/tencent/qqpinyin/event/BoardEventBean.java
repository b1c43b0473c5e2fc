/*
 * Board activity event that adds a title, picture, open mode, show count, duration and process
 * flag to EventBean.
 */
package com.tencent.qqpinyin.event;

import java.io.Serializable;

public class BoardEventBean extends EventBean implements Serializable {
    private static final long serialVersionUID = 1;

    public String actTitle = ""; // 活动的title

    public String actPicUrl = ""; // 图片url

    public static final int URL_OUTSIDE = 0;// 外部URL

    public static final int URL_INNER = 1;// 内部URL

    public int urlType = URL_OUTSIDE; // URL打开方式

    /**
     * Stays -1 unless set; EasterEventManager fills it from the reply.
     */
    public int actTimes = -1;// 展示次数

    public String actDuration = ""; // 持续时间

    public boolean isBrowserProcess = false; // 是否在独立进程打开
}
