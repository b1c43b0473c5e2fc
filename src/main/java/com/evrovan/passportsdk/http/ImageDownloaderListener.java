package com.evrovan.passportsdk.http;

/**
 * Result of an image download (such as a captcha): the decoded image, or an error code and
 * message.
 */
public interface ImageDownloaderListener {

    void onSucc(Object image);

    void onFail(int errCode, String errMsg);
}
