/*
 * Sends one HTTP request with Apache HttpClient to the URL stored by open, going through the proxy
 * if one was given. request runs on the caller's thread and throws a ConnectionException that
 * carries either an error code or the HTTP status. requestAsync runs the same requestBase on a new
 * thread and reports through the listener instead. The shared mCancel flag, set by cancel, is
 * checked before the client is built, before execute and after the response, so cancelling skips
 * whichever step comes next.
 */
package com.tencent.qqpinyin.network.transport;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.tencent.qqpinyin.network.HttpClientConfigurer;

public class HttpConnection extends AbstractConnection
{
  public static final String HTTP_METHOD_DELETE = "DELETE";
  public static final String HTTP_METHOD_GET = "GET";
  public static final String HTTP_METHOD_HEAD = "HEAD";
  public static final String HTTP_METHOD_POST = "POST";
  public static final String HTTP_METHOD_PUT = "PUT";
  /**
   * With this type requestBase skips the status check and the callbacks, and returns null even on
   * a 200 response.
   */
  public static final int HTTP_REQUEST_TYPE_NONNOTIFY = 2;
  public static final int HTTP_REQUEST_TYPE_NOTIFY = 1;
  private static final String TAG = "HttpConnection";

  // Throws in synchronous mode, otherwise reports the error to the listener.
  private void handleException(boolean throwOnError, int errorCode)
    throws ConnectionException
  {
    if (throwOnError)
      throw new ConnectionException(errorCode);
    if (this.mConnectionLister != null)
      this.mConnectionLister.onError(this, errorCode);
  }

  /**
   * Method names match case-sensitively, so "get" is rejected with code 2. With throwOnError false
   * this method only returns null or the entity and reports through the listener.
   */
  final HttpEntity requestBase(String method, int requestType, Header[] headers, HttpEntity body, boolean throwOnError)
    throws ConnectionException
  {
    HttpEntity result = null;
    Object request;
    if (method.equals("POST"))
    {
      // A POST or PUT needs a body: in synchronous mode a null body throws code 2 before any
      // request is built.
      if (body == null)
        handleException(throwOnError, 2);
      request = new HttpPost(this.mUrl);
      ((HttpPost)request).setEntity(body);
    }
    else if (method.equals("PUT"))
    {
      if (body == null)
        handleException(throwOnError, 2);
      request = new HttpPut(this.mUrl);
      ((HttpPut)request).setEntity(body);
    }
    else if (method.equals("HEAD"))
    {
      request = new HttpHead(this.mUrl);
    }
    else if (method.equals("GET"))
    {
      request = new HttpGet(this.mUrl);
    }
    else if (method.equals("DELETE"))
    {
      request = new HttpDelete(this.mUrl);
    }
    else
    {
      handleException(throwOnError, 2);
      request = null;
    }
    // Only an unknown method in asynchronous mode reaches here without a request.
    if (request == null)
      return null;
    if (!this.mCancel.get())
    {
      DefaultHttpClient client = new DefaultHttpClient();
      HttpClientConfigurer.configure(client);
      if (this.mProxyIP != null)
      {
        HttpHost proxyHost = new HttpHost(this.mProxyIP, this.mProxyPort);
        client.getParams().setParameter("http.route.default-proxy", proxyHost);
      }
      BasicHttpParams params = new BasicHttpParams();
      // Expect-continue is off, so a body is sent without waiting for a 100 response; both
      // timeouts are 15000 ms, the value of CONNECTION_TIMEOUT.
      params.setBooleanParameter("http.protocol.expect-continue", false);
      HttpConnectionParams.setConnectionTimeout(params, 15000);
      HttpConnectionParams.setSoTimeout(params, 15000);
      ((HttpRequestBase)request).setParams(params);
      if (headers != null)
      {
        for (int i = 0; i < headers.length; i++)
          ((HttpRequestBase)request).addHeader(headers[i]);
      }
      if (!this.mCancel.get())
      {
        HttpResponse response;
        try
        {
          response = client.execute((HttpUriRequest)request);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // Any I/O failure, including a timeout, maps to code 4.
          handleException(throwOnError, 4);
          response = null;
        }
        if ((requestType != 2) && (response != null) && (!this.mCancel.get()))
        {
          int statusCode = response.getStatusLine().getStatusCode();
          // A 404, for example, throws ConnectionException(404) in synchronous mode. In
          // asynchronous mode it calls onError with 404, then returns the entity without calling
          // onSuccess.
          if (statusCode != 200)
            handleException(throwOnError, statusCode);
          // In async mode a 200 response is handed to the listener's onSuccess.
          result = response.getEntity();
          if ((statusCode == 200) && (!throwOnError) && (this.mConnectionLister != null))
            this.mConnectionLister.onSuccess(this, result);
        }
      }
    }
    return result;
  }

  public int cancel()
  {
    this.mCancel.set(true);
    return 0;
  }

  public HttpEntity request(String method, int requestType, Header[] headers, HttpEntity body)
    throws ConnectionException
  {
    if (this.mUrl == null)
      throw new ConnectionException(3);
    if ((method == null) || (method.trim().length() == 0))
      throw new ConnectionException(2);
    return requestBase(method, requestType, headers, body, true);
  }

  public int requestAsync(String method, int requestType, Header[] headers, HttpEntity body, IConnectionListener listener)
  {
    if (this.mUrl == null)
      return 3;
    if ((method == null) || (method.trim().length() == 0))
      return 2;
    // The listener is stored on the connection, so a later requestAsync replaces it for requests
    // that are still running.
    this.mConnectionLister = listener;
    // Each call starts its own thread and returns 0 at once; results arrive only through the
    // listener.
    new Thread(new RequestRunnable(method, requestType, headers, body)).start();
    return 0;
  }

  class RequestRunnable
    implements Runnable
  {
    HttpEntity mBody = null;
    Header[] mHeaders = null;
    String mHttpMethod = null;
    int mRequestType = -1;

    RequestRunnable(String httpMethod, int requestType, Header[] headers, HttpEntity body)
    {
      this.mHttpMethod = httpMethod;
      this.mRequestType = requestType;
      this.mHeaders = headers;
      this.mBody = body;
    }

    public void run()
    {
      try
      {
        // throwOnError is false, so requestBase reports errors to the listener rather than
        // throwing; the catch exists because the call declares the checked exception.
        HttpConnection.this.requestBase(this.mHttpMethod, this.mRequestType, this.mHeaders, this.mBody, false);
      }
      catch (ConnectionException e)
      {
        e.printStackTrace();
      }
    }
  }
}
