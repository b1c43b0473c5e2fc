package com.tencent.qqpinyin.home.view;

import com.tencent.qqpinyin.home.bean.SkinItem;

/**
 * A SkinDownloadListener that ignores every input, for listeners that take only some of them; a
 * skin is refused unless onSkinSelected is overridden.
 */
public class SkinDownloadAdapter implements SkinDownloadListener {

    @Override
    public void onDownloadStart(String url) {
    }

    @Override
    public void onDownloadFinish(String path, String label, long duration) {
    }

    @Override
    public void onDownloadError(String url) {
    }

    @Override
    public void onDownloadProgress(String message) {
    }

    @Override
    public void onDownloadCancel(String skinId) {
    }

    @Override
    public boolean onSkinSelected(SkinItem skin) {
        return false;
    }
}
