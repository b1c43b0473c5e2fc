/*
 * Listener contract for one dictionary download's lifecycle, keyed by task id: start, analysis,
 * progress, and then success, cancel or failure with an error code.
 */
package com.tencent.qqpinyin.catedict;

public interface DictDownloaderCallback {
    public void handleDictDownloadStart(String Id);
    public void handleDictAnalysisStart(String Id);
    public void handleDictDownloadSuccess(String Id);
    public void handleDictDownloadCancel(String Id);
    public void handleDictDownloadFail(String Id, int errCode);
    public void handleDictDownloadProgress(String Id, long totalSize, long downladSize);
}
