package com.tencent.qqpinyin.skin.interfaces;

/**
 * Declares no methods; it only labels a type.
 */
public interface Tagged {
}
