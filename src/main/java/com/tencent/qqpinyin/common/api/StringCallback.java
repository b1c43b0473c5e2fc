/*
 * Plain local callback receiving one string result, without binder or RemoteException.
 */
package com.tencent.qqpinyin.common.api;

public interface StringCallback {
    void onResult(String str);
}
