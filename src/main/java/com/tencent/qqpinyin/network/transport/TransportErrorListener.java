/*
 * A callback that HttpTransport uses in non-throwing mode; it receives the transport and the
 * integer error code.
 */
package com.tencent.qqpinyin.network.transport;

public interface TransportErrorListener {
    void onError(BaseTransport baseTransport, int i);
}
