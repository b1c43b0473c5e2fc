package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.common.api.util.DensityUtils;

public class CommonApiWrapper extends DensityUtils {
}
