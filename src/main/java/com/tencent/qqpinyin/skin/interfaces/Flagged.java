/*
 * Declares no methods; implementing it only marks a type.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Flagged {
}
