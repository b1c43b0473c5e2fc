/*
 * Empty class with no fields or methods, so only its type can carry meaning.
 */
package com.tencent.qqpinyin.home.event;

public class ThemeSlotA {
}
