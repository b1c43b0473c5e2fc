/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.qqpinyin.skin.core;

public class SkinPlaceholder
{
}
