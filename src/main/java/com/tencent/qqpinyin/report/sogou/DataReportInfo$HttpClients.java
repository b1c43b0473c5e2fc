/*
 * Wraps one Apache HttpClient POST and GET pair for a report. setURL points both requests at a
 * cleaned URI, openConnection executes the POST and stores the response, disConnect aborts both
 * requests, and getResponseCode reads the result afterwards. The response stays stored after
 * disConnect, so its status can still be read then. Network failures become the codes 33 and 38
 * instead of exceptions.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataReportInfo$HttpClients
{
  public static final int CONN_TIMEOUT = 33;
  public static final int UNKNOWNHOST_ERROR = 38;
  final DataReportInfo reportInfo;
  private HttpClient mHc;
  private HttpPost mPost;
  private Context mContext;
  private HttpGet mGet;
  private HttpResponse mResponse;
  /**
   * Starts at -1 and is set only by openConnection's host and timeout catches. Later calls do not
   * reset it.
   */
  private int code;

  public DataReportInfo$HttpClients(DataReportInfo info, Context context)
  {
    this.reportInfo = info;
    this.code = -1;
    this.mContext = context;
    this.mPost = new HttpPost();
    this.mGet = new HttpGet();
  }

  public void disConnect()
  {
    // Checking isAborted first skips requests that are already aborted. setURL later swaps aborted
    // requests for new ones.
    if (!this.mPost.isAborted())
      this.mPost.abort();
    if (!this.mGet.isAborted())
      this.mGet.abort();
  }

  public int getResponseCode()
  {
    int i = -1;
    // A stored response wins over code. A call that got a response reports its HTTP status, and
    // one without reports code, which is -1 if no failure code was ever set.
    if (this.code != i)
      i = this.code;
    if (this.mResponse != null)
      i = this.mResponse.getStatusLine().getStatusCode();
    return i;
  }

  /**
   * Only the POST is executed, with params, headers and entity from SogouRequestBuilder.
   * Every exception leaves mResponse null, and only host and timeout failures set code.
   */
  public HttpResponse openConnection(int start)
  {
    // A new client is built on every call from the builder's HTTP parameters, while the POST
    // object persists across calls.
    this.mHc = new DefaultHttpClient(SogouRequestBuilder.getInstance(this.mContext).createHttpParams());
    SogouRequestBuilder.getInstance(this.mContext).setHeaders(this.mPost);
    SogouRequestBuilder.getInstance(this.mContext).setBody(this.mPost);
    if (start > 0)
      this.mGet.addHeader("Range", "bytes=" + start + "-");
    try
    {
      this.mResponse = this.mHc.execute(this.mPost);
    }
    catch (UnknownHostException e)
    {
      e.printStackTrace();
      this.code = 38;
      this.mResponse = null;
    }
    catch (HttpHostConnectException e)
    {
      e.printStackTrace();
      this.code = 38;
      this.mResponse = null;
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
      this.code = 33;
      this.mResponse = null;
    }
    catch (ConnectTimeoutException e)
    {
      e.printStackTrace();
      this.code = 33;
      this.mResponse = null;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    catch (AbstractMethodError e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.mResponse = null;
    }
    return this.mResponse;
  }

  public void setURL(String url)
  {
    try
    {
      // Spaces and tabs are removed and newlines become '*', so "a b\nc" turns into "ab*c" before
      // parsing.
      String cleaned = url.replace(" ", "").replace("\n", "*").replace("\t", "");
      URI uri = new URI(cleaned);
      // Aborted requests are replaced so that a URL set after disConnect gives requests that can
      // run again. A URISyntaxException leaves both requests on their old URI.
      if (this.mPost.isAborted())
        this.mPost = new HttpPost();
      if (this.mGet.isAborted())
        this.mGet = new HttpGet();
      this.mPost.setURI(uri);
      this.mGet.setURI(uri);
    }
    catch (URISyntaxException e)
    {
      e.printStackTrace();
    }
  }
}
