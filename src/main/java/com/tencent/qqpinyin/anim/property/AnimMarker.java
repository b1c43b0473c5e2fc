/*
 * Empty type that play declares as its return value.
 */
package com.tencent.qqpinyin.anim.property;

public class AnimMarker {
}
