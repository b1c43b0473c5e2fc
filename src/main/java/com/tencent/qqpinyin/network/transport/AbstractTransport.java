/*
 * Holds a transport's target URL, its optional proxy host and port, a listener and a cancel flag
 * for subclasses. The URL can be set only once, through either setter, until reset clears it. All
 * three mutators are synchronized, so the one-shot check and its assignment cannot interleave
 * across threads.
 */
package com.tencent.qqpinyin.network.transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base transport holding the target URL and optional proxy settings.
 * Setters return 0 on success, 1 if a URL is already set and 2 on invalid parameters.
 */
public abstract class AbstractTransport {

    private String sessionId = null;
    String url = null;
    String proxyHost = null;
    int proxyPort = -1;
    AtomicBoolean cancelled = null;
    TransportListener listener = null;

    public AbstractTransport() {
        sessionId = String.valueOf(System.currentTimeMillis());
        cancelled = new AtomicBoolean(false);
    }

    /**
     * Returns 1 before validating anything, so a blank argument on a transport whose URL is
     * already set yields 1, not 2.
     */
    public final synchronized int setUrl(String url) {
        if (null != this.url) return 1;
        
        if (null == url || 0 == url.trim().length()) return 2;
        
        this.url = url;
        return 0;
    }
    
    public final synchronized int setUrlAndProxy(String url, String proxy, int port) {
        if (null != this.url) return 1;
        
        if (null == url || 0 == url.trim().length()
            || null == proxy || 0 == proxy.trim().length()
            || port < 0) {
            return 2;
        }
        
        this.url = url;
        this.proxyHost = proxy;
        this.proxyPort = port;
        return 0;
    }
    
    public final synchronized int reset() {
        
        this.proxyHost = null;
        this.url = null;
        this.proxyPort = -1;
        this.listener = null;
        return 0;
    }
}
