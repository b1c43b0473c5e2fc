/*
 * Accepts only file names that end in .json, which lets EmojiZipHandler pick out the unpacked
 * recommendation file.
 */
package com.tencent.qqpinyin.expression;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class EmojiJsonFilter implements FilenameFilter {

	final EmojiZipHandler owner;

	EmojiJsonFilter(EmojiZipHandler owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File dir, String filename) {
		// Null or empty names are rejected before endsWith is called.
		return !TextUtils.isEmpty(filename) && filename.endsWith(".json");
	}
}
