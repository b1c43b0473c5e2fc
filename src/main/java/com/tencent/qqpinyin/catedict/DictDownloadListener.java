/*
 * Callbacks for one dictionary download, each keyed by a task id: it starts, reports byte
 * progress, enters the install and parsing stage, then ends in success, failure with an error
 * code, or cancellation.
 */
package com.tencent.qqpinyin.catedict;

/**
 * 分类词库下载监听
 *
 */
public interface DictDownloadListener {
    public void handleDictDownloadStart(String taskId);          // 开始下载
    public void handleDictDownloadProgress(String taskId, long total, long finished); // 下载中
    public void handleDictAnalysisStart(String taskId);          // 开始安装，解析
    public void handleDictDownloadSuccess(String taskId); // 下载成功
    public void handleDictDownloadFail(String taskId, int errorCode);     // 下载失败
    public void handleDictDownloadCancel(String taskId);         // 下载取消
}
