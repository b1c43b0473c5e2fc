/*
 * Filename filter that accepts only names ending in lowercase ".json"; neither the directory nor
 * the stored manager affects the result.
 */
package com.tencent.qqpinyin.expression;

import java.io.File;
import java.io.FilenameFilter;

final class JsonFileFilter implements FilenameFilter {
    final ExpressionManager manager;

    JsonFileFilter(ExpressionManager expressionManager) {
        this.manager = expressionManager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".json");
    }
}
