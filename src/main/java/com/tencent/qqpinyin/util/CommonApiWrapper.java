/*
 * An empty subclass of DensityUtils, so that class's members can be reached through this name.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

public class CommonApiWrapper extends DensityUtils {
}
