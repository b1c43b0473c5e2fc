/*
 * Holds one transport's target URL, optional proxy, cancel flag and error listener. setUrl and
 * configure accept settings only while no URL is stored: they return 0 on success, 2 for blank or
 * invalid input, and 1 once a URL is set, until reset clears it.
 */
package com.tencent.qqpinyin.network.transport;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTransport {
    String proxyHost = null;
    int proxyPort = -1;
    private String requestId = null;
    String url = null;
    AtomicBoolean cancelled = null;
    TransportErrorListener listener = null;

    public BaseTransport() {
        // The request id is the construction time in milliseconds, so transports built in the same
        // millisecond get the same id.
        this.requestId = String.valueOf(System.currentTimeMillis());
        this.cancelled = new AtomicBoolean(false);
    }

    public synchronized int setUrl(String url) {
        int status;
        if (this.url != null) {
            status = 1;
        } else if (url != null && url.trim().length() != 0) {
            this.url = url;
            status = 0;
        } else {
            status = 2;
        }
        return status;
    }

    public synchronized int configure(String url, String proxyHost, int proxyPort) {
        int status;
        if (this.url != null) {
            status = 1;
        } else if (url != null && url.trim().length() != 0 && proxyHost != null && proxyHost.trim().length() != 0 && proxyPort >= 0) {
            this.url = url;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
            status = 0;
        } else {
            status = 2;
        }
        return status;
    }

    /**
     * reset leaves cancelled and requestId unchanged, so a cancelled transport stays cancelled
     * after reset.
     */
    public synchronized int reset() {
        this.proxyHost = null;
        this.url = null;
        this.proxyPort = -1;
        this.listener = null;
        return 0;
    }
}
