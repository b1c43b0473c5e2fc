/*
 * Filename filter that passes a name only if it ends exactly in ".json", so "data.JSON" is
 * rejected and the directory is ignored.
 */
package com.tencent.qqpinyin.expression;

import java.io.File;
import java.io.FilenameFilter;

final class JsonFileFilterAlt implements FilenameFilter {
    final ExpressionManager manager;

    JsonFileFilterAlt(ExpressionManager expressionManager) {
        this.manager = expressionManager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".json");
    }
}
