/*
 * Callback fired when collected data changes, either after a remote sync or when the store's
 * content observer sees a provider change.
 */
package com.tencent.qqpinyin.exp.api.listener;

public interface DataChangeListener {

    void onDataChanged();

}
