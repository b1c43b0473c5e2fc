/*
 * Holds the state that the HTTP and TCP transports share: a target URL, an optional proxy host and
 * port, a listener and a cancel flag. open stores a target only when none is stored yet, and close
 * clears it. Calls therefore go open, use, close, then open again; a second open without close
 * returns ERROR_ALREADY_OPEN.
 */
package com.tencent.qqpinyin.network.transport;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractConnection
{
  public static final int ERROR_ALREADY_OPEN = 1;
  public static final int ERROR_INVALID_PARAMS = 2;
  public static final int ERROR_NON_OPEN = 3;
  public static final int ERROR_SOCKET = 5;
  public static final int ERROR_UNKNOWN = 4;
  public static final int SUCCESS = 0;
  private static final String TAG = "AbstractConnection";
  AtomicBoolean mCancel = null;
  IConnectionListener mConnectionLister = null;
  String mProxyIP = null;
  int mProxyPort = -1;
  private String mUID = null;
  String mUrl = null;

  public AbstractConnection()
  {
    // A millisecond timestamp, so two connections created within the same millisecond get the same
    // UID.
    this.mUID = String.valueOf(System.currentTimeMillis());
    this.mCancel = new AtomicBoolean(false);
  }

  public abstract int cancel();

  public synchronized int close()
  {
    this.mProxyIP = null;
    this.mUrl = null;
    this.mProxyPort = -1;
    this.mConnectionLister = null;
    return 0;
  }

  public String getUID()
  {
    return this.mUID;
  }

  public synchronized int open(String url)
  {
    int result;
    // mUrl doubles as the open marker, and close resets it to null.
    if (this.mUrl != null)
      result = 1;
    else if ((url != null) && (url.trim().length() != 0))
    {
      this.mUrl = url;
      result = 0;
    }
    else
      result = 2;
    return result;
  }

  /**
   * Port 0 is accepted, while a blank URL, a blank proxy IP or a negative port returns
   * ERROR_INVALID_PARAMS without storing anything.
   */
  public synchronized int open(String url, String proxyIP, int proxyPort)
  {
    int result;
    if (this.mUrl != null)
      result = 1;
    else if ((url != null) && (url.trim().length() != 0) && (proxyIP != null) && (proxyIP.trim().length() != 0) && (proxyPort >= 0))
    {
      this.mUrl = url;
      this.mProxyIP = proxyIP;
      this.mProxyPort = proxyPort;
      result = 0;
    }
    else
      result = 2;
    return result;
  }
}
