/*
 * Exchanges length-prefixed binary messages over a plain socket to the host and port of the stored
 * URL. open stores the URL and connects at once, and it clears the stored state if connecting
 * fails. With a proxy, open first opens an HttpURLConnection through that proxy and then still
 * opens the direct socket. send writes the request in 1024-byte chunks and reads a reply whose
 * first four bytes give the body length. It then closes the socket streams, which closes the
 * socket, so each connection carries one exchange before close and a new open.
 */
package com.tencent.qqpinyin.network.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

public class TCPConnection extends AbstractConnection
{
  private static final String TAG = "TCPConnection";
  private InputStream mInStream = null;
  private OutputStream mOutStream = null;
  private Socket mSocket = null;
  private HttpURLConnection proxyConnection = null;

  // Reads a 4-byte little-endian length header.
  private int ParserTcpHeader(byte[] header)
  {
    // Each byte is shifted into place and masked to drop the sign bits Java adds to negative
    // bytes; {0x10, 0x02, 0x00, 0x00} gives 0x0210 = 528, and a last byte of 0x80 or more yields a
    // negative length.
    if (header.length != 4)
      return -1;
    return 0xFF & header[0] | (0xFF00 & header[1] << 8) | (0xFF0000 & header[2] << 16) | (~0xFFFFFF & header[3] << 24);
  }

  private int connect()
  {
    int result = 5;
    try
    {
      // mUrl needs a protocol that java.net.URL knows, or this throws MalformedURLException and
      // returns 5; it also needs an explicit port, since getPort returns -1 without one.
      URL url = new URL(this.mUrl);
      String host = url.getHost();
      int port = url.getPort();
      this.mSocket = new Socket();
      InetSocketAddress address = new InetSocketAddress(host, port);
      this.mSocket.connect(address, 15000);
      this.mSocket.setSoTimeout(15000);
      result = 0;
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  private int connectProxy()
  {
    URL url;
    try
    {
      url = new URL(this.mUrl);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      return 5;
    }
    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.mProxyIP, this.mProxyPort));
    int result;
    try
    {
      // Connects through the HTTP proxy to mUrl itself; the socket that connect opens afterwards
      // does not use this proxy.
      this.proxyConnection = ((HttpURLConnection)url.openConnection(proxy));
      this.proxyConnection.connect();
      result = 0;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      result = 5;
    }
    return result;
  }

  public int cancel()
  {
    try
    {
      // Not synchronized, so it can run while send blocks; closing a socket stream closes the
      // socket, and a blocked read then fails with code 5.
      if (this.mInStream != null)
      {
        this.mInStream.close();
        this.mInStream = null;
      }
      if (this.mOutStream != null)
      {
        this.mOutStream.close();
        this.mOutStream = null;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return 0;
  }

  public synchronized int close()
  {
    super.close();
    try
    {
      if (this.mInStream != null)
      {
        this.mInStream.close();
        this.mInStream = null;
      }
      if (this.mOutStream != null)
      {
        this.mOutStream.close();
        this.mOutStream = null;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if ((this.mSocket != null) && (!this.mSocket.isClosed()))
    {
      try
      {
        this.mSocket.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (this.proxyConnection != null)
    {
      this.proxyConnection.disconnect();
      this.proxyConnection = null;
    }
    this.mSocket = null;
    return 0;
  }

  public synchronized InputStream getInputStream()
    throws ConnectionException
  {
    if (this.mUrl == null)
      throw new ConnectionException(3);
    // If the socket is not connected, connect replaces mSocket with a new one before the stream is
    // taken.
    if ((!this.mSocket.isConnected()) && (connect() != 0))
      throw new ConnectionException(5);
    try
    {
      this.mInStream = this.mSocket.getInputStream();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new ConnectionException(5);
    }
    return this.mInStream;
  }

  public synchronized OutputStream getOutputStream()
    throws ConnectionException
  {
    if (this.mUrl == null)
      throw new ConnectionException(3);
    if ((!this.mSocket.isConnected()) && (connect() != 0))
      throw new ConnectionException(5);
    try
    {
      this.mOutStream = this.mSocket.getOutputStream();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new ConnectionException(5);
    }
    return this.mOutStream;
  }

  public synchronized int open(String url)
  {
    int result;
    if (this.mUrl != null)
      result = 1;
    else
    {
      result = super.open(url);
      if (result == 0)
      {
        result = connect();
        // On failure super.close clears mUrl, so a failed open returns code 5 and leaves the
        // object ready for another open.
        if (result != 0)
          super.close();
        else
          result = 0;
      }
    }
    return result;
  }

  public synchronized int open(String url, String proxyIP, int proxyPort)
  {
    int result;
    if (this.mUrl != null)
      result = 1;
    else
    {
      result = super.open(url, proxyIP, proxyPort);
      if (result == 0)
      {
        result = connectProxy();
        if (result != 0)
        {
          super.close();
        }
        else
        {
          result = connect();
          if (result != 0)
            super.close();
          else
            result = 0;
        }
      }
    }
    return result;
  }

  public byte[] send(byte[] data)
    throws ConnectionException
  {
    OutputStream out = null;
    int offset = 0;
    if (data == null)
      throw new ConnectionException(2);
    InputStream in = null;
    try
    {
      in = this.mSocket.getInputStream();
      out = this.mSocket.getOutputStream();
      // A 2500-byte request is written as 1024, 1024 and 452 bytes, with each chunk flushed.
      int remaining = data.length;
      while (remaining > 0)
      {
        System.out.println(remaining);
        if (remaining > 1024)
        {
          out.write(data, offset, 1024);
          offset += 1024;
          remaining -= 1024;
        }
        else
        {
          out.write(data, offset, remaining);
          offset += remaining;
          remaining -= remaining;
        }
        out.flush();
      }
      System.out.println("Before Flush~~~~");
      out.flush();
      System.out.println("After Flush~~~~");
    }
    catch (IOException e)
    {
      System.out.println("Socket Send Error!");
      throw new ConnectionException(5);
    }
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    try
    {
      byte[] header = new byte[4];
      // The header must arrive in one read call; a read that returns fewer than 4 bytes fails with
      // code 5, even if the rest would follow.
      int read = in.read(header);
      if (read != 4)
      {
        System.out.println("Recv Len Error!");
        throw new ConnectionException(5);
      }
      int expectedLength = ParserTcpHeader(header);
      System.out.println("After Recving Head~~~~");
      System.out.println("Before Recving Content~~~~");
      byte[] buffer = new byte[1024];
      // read starts at 0, so the first pass writes nothing and checks the length; an expected
      // length of 0 therefore returns an empty array without reading.
      read = 0;
      while (read != -1)
      {
        response.write(buffer, 0, read);
        response.flush();
        int missing = expectedLength - response.size();
        if (response.size() == expectedLength)
          break;
        // The last read asks for at most the missing byte count, so bytes of a following message
        // are not consumed; if the stream ends first, the size check below fails with code 5.
        if (missing > 1024)
          read = in.read(buffer);
        else
          read = in.read(buffer, 0, missing);
      }
      System.out.println("After Recving Content~~~~");
      if (response.size() == expectedLength)
      {
        in.close();
        out.close();
      }
      else
      {
        System.out.println("Recv Content Error!");
        throw new ConnectionException(5);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw new ConnectionException(5);
    }
    return response.toByteArray();
  }

  public int sendAsync(byte[] data, IConnectionListener listener)
  {
    return 0;
  }
}
