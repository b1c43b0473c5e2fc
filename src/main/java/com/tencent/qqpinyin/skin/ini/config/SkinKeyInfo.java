/*
 * Holds one key.ini section's parsed image name, layouts and flags.
 */
package com.tencent.qqpinyin.skin.ini.config;

public class SkinKeyInfo {
	public String keyName;
	public String foreName;
	public String titleHidden;
	public int[] horizontalLayout;
	public int[] verticalLayout;
}
