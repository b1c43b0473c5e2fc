package com.tencent.qqpinyin.skin.data.api;

/**
 * Declares no members. It only gives ControlElement a separate type.
 */
public interface ElementGroup extends ControlElement {
}
