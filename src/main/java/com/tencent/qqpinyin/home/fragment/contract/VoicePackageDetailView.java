/*
 * Callbacks a voice package detail screen implements: show detail data, show loading, shake
 * download, and share with height and visibility.
 */
package com.tencent.qqpinyin.home.fragment.contract;

import com.tencent.qqpinyin.home.bean.VoicePackageCategoryDetail;

public interface VoicePackageDetailView {

    void updateDetailInfo(VoicePackageCategoryDetail detail);

    void showLoadingView();

    void shakeDownloadButton();

    void shareDetail(int height, boolean visible);
}
