/*
 * Holds a file path and length, starting as empty and zero.
 */
package com.tencent.qqpinyin.settings;

public final class FileInfo {
	public String path;
	public long length;

	public FileInfo() {
		path = "";
		length = 0;
	}
}
