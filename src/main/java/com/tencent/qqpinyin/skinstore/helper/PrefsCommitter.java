/*
 * Hands SharedPreferences editors to one lazily built EditorCommitter, which picks apply or commit
 * by API level once, when it is constructed. The apply path goes through ApplyCompat, which falls
 * back to a blocking commit if the editor implementation throws AbstractMethodError for apply.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * @desc SharedPreferences偏好设置工具类
 */

public class PrefsCommitter {

    /**
     * 提交数据的兼容处理（优先apply，不支持时改用commit）
     *
     */
    static class ApplyCompat {
        /**
         * Only AbstractMethodError triggers the commit fallback; any other exception from apply
         * reaches the caller.
         */
        public static void applyEditor(Editor editor) {
            try {
                editor.apply();
            } catch (AbstractMethodError e) {
                editor.commit();
            }
        }
    }

    public static class EditorCommitter {

        private final CommitPolicy strategy;

        private static EditorCommitter instance;

        private EditorCommitter() {
            // Chosen once in the constructor, so the API check is not repeated per write; below
            // GINGERBREAD every write blocks on commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                strategy = new ApplyStrategy();
            } else {
                strategy = new CommitStrategy();
            }
        }

        public static EditorCommitter getInstance() {
            if (instance == null) {
                instance = new EditorCommitter();
            }
            return instance;
        }

        /**
         * Delegates to the strategy fixed at construction; the editor's changes are written by
         * apply or commit, not returned.
         */
        public void commit(Editor editor) {
            strategy.commit(editor);
        }

        private interface CommitPolicy {
            void commit(Editor editor);
        }

        private static class CommitStrategy implements CommitPolicy {
            @Override
            public void commit(Editor editor) {
                editor.commit();
            }
        }

        private static class ApplyStrategy implements CommitPolicy {
            @Override
            public void commit(Editor editor) {
                ApplyCompat.applyEditor(editor);
            }
        }
    }
}
