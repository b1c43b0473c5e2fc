package com.tencent.qqpinyin.skin.data.api;

/**
 * Declares no members. It only gives Element2 a separate type.
 */
public interface ElementGroup extends Element2 {
}
