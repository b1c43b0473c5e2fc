/*
 * Declares no methods; it marks implementing types only.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Styled {
}
