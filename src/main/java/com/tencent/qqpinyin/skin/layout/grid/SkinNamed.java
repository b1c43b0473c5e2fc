/*
 * Read-only pair of a string key and a string value.
 */
package com.tencent.qqpinyin.skin.layout.grid;

public interface SkinNamed
{
    public String getKey();

    public String getValue();
}
