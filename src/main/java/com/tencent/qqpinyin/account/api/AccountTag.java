/*
 * An empty interface that declares a type with no methods.
 */
package com.tencent.qqpinyin.account.api;

public interface AccountTag {
}
