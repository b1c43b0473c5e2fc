/*
 * Empty subclass that adds nothing; calls on it reach inherited ViewUtils members.
 */
package com.tencent.qqpinyin.skinstore.helper;

import com.tencent.qqpinyin.common.view.ViewUtils;

@Deprecated
public class DeprecatedViewHelper extends ViewUtils {
}
