// Stand-in for the QQ connect SDK's result callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
