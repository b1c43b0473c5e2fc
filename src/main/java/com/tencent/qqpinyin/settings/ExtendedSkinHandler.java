/*
 * Installs like its parent, then copies the qis file from the zip's folder into the skin folder
 * once more and returns the parent's result.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExtendedSkinHandler extends CustomSkinHandler {

	public ExtendedSkinHandler(Context context, SkinData skinData) {
		super(context, skinData);
	}

	@Override
	public final boolean applySkin(SkinData s) {
		// The parent runs first because it empties the skin folder before copying.
		final boolean success = super.applySkin(s);
		final String zipDir = s.zipPath.substring(0, s.zipPath.lastIndexOf(File.separator));
		final String qisName = s.qisPath.substring(s.qisPath.lastIndexOf(File.separator) + 1, s.qisPath.length());
		final List<String> files = new ArrayList<String>();
		files.add(qisName);
		FileUtils.copyFiles(getSkinFolder(), zipDir, files);
		return success;
	}
}
