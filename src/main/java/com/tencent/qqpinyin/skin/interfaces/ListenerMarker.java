/*
 * Declares no members; it serves only as a type that classes can implement.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface ListenerMarker {}
