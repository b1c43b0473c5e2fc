/*
 * Declares one callback that receives a raw map of image information.
 */
package com.tencent.qqpinyin.skin.transform;

import java.util.Map;

public interface IQSTransfer {
    public void transfer(Map imageinfo);
}
