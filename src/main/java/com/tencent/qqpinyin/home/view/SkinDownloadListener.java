package com.tencent.qqpinyin.home.view;

import com.tencent.qqpinyin.home.bean.SkinItem;

/**
 * What the editor's inputs hand on: an image (onDownloadStart), a voice clip with its text and
 * duration (onDownloadFinish), a gif (onDownloadError), a keyboard message code
 * (onDownloadProgress), and from the skin selector a chosen skin or a cancelled download.
 */
public interface SkinDownloadListener {

    void onDownloadStart(String url);

    void onDownloadFinish(String path, String label, long duration);

    void onDownloadError(String url);

    void onDownloadProgress(String message);

    void onDownloadCancel(String skinId);

    /** False when the skin was refused. */
    boolean onSkinSelected(SkinItem skin);
}
