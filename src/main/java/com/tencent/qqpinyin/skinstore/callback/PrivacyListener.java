/*
 * Callback pair invoked on agree or cancel of a privacy prompt.
 */
package com.tencent.qqpinyin.skinstore.callback;

/**
 * 用于隐私提示界面的回调监听
 */
public interface PrivacyListener {

    void onPrivacyAgreeClick();

    void onPrivacyCancelClick();
}
