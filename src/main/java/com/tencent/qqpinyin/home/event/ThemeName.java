/*
 * Event wrapping a name string that is fixed at construction and can only be read afterwards.
 */
package com.tencent.qqpinyin.home.event;

public class ThemeName {
    private String name;

    public ThemeName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
