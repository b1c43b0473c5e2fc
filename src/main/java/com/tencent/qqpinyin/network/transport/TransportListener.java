/*
 * Empty marker type for the listener that AbstractTransport stores and reset clears.
 */
package com.tencent.qqpinyin.network.transport;

public interface TransportListener {
}
