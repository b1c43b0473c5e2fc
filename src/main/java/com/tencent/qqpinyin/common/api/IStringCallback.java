/*
 * Binder-style callback that hands back a single string result.
 */
package com.tencent.qqpinyin.common.api;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStringCallback extends IInterface {

    void onResult(String s) throws RemoteException;
}
