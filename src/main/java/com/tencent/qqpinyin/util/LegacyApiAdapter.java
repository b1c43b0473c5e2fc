/*
 * Deprecated alias of UriPathUtils that adds no members of its own.
 */
package com.tencent.qqpinyin.util;

import com.tencent.qqpinyin.common.api.util.UriPathUtils;

@Deprecated
public class LegacyApiAdapter extends UriPathUtils {
	
}
