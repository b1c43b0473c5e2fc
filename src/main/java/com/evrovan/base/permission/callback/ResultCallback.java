/*
 * Generic callback that hands one result value of type T to its receiver.
 */
package com.evrovan.base.permission.callback;

public interface ResultCallback<T> {
    void onAction(T result);
}
