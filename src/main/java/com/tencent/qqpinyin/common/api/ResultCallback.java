/*
 * Binder-style callback with three outcomes: success, an error code with text, or a plain message.
 */
package com.tencent.qqpinyin.common.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onSuccess() throws RemoteException;
    void onError(int code, String error) throws RemoteException;
    void onMessage(String message) throws RemoteException;
}
