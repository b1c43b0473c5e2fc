/*
 * Declares a class with no fields or methods, so only its type tells it apart.
 */
package com.tencent.qqpinyin.event;

public class EmptyEventC {
}
