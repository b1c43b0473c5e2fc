/*
 * Fetches one kind of expression data, chosen by requestType, and posts a single Message with the
 * outcome through MessageTask's postMessage. Type 1 reads serverTime from the latest-expression
 * URL, type 2 fetches one package's details for the id in query, and type 4 fetches the package
 * list. The message's what is 0 on success, -1 when no URL could be built, -2 when the reply lacks
 * the expected data, and -7 for a missing body or any exception.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.MessageTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class ExpTask
  extends MessageTask
{
  /**
   * Defaults to 1; query is read only by type 2, as the package id.
   */
  private int requestType = 1;
  private String query = "";
  
  public ExpTask(Context paramContext, Handler paramHandler)
  {
    super(paramContext, paramHandler);
  }
  
  public final void setRequestType(int paramInt)
  {
    this.requestType = paramInt;
  }
  
  public final void setQuery(String paramString)
  {
    this.query = paramString;
  }
  
  public final void run()
  {
    ExpApi localExpApi = new ExpApi(this.context);
    String str = "";
    switch (this.requestType)
    {
    case 1: 
      str = ExpApi.getLastExpUrl();
      break;
    case 2: 
      str = localExpApi.getDetailUrl(this.query);
      break;
    case 4: 
      str = localExpApi.getListUrl();
      break;
    default: 
      break;
    }
    message = new Message();
    // getDetailUrl and getListUrl return null when building the URL throws; that case posts -1
    // without any network call.
    if (str == null)
    {
      message.what = -1;
      postMessage(message);
    }
    else
    {
      HttpTransport localHttpTransport = new HttpTransport();
      String[] arrayOfString = UpdateService.detectProxy();
      // When detectProxy finds a proxy, its host and port string route the request; otherwise the
      // URL is used directly.
      if (arrayOfString != null) {
        localHttpTransport.configure(str, arrayOfString[0], Integer.parseInt(arrayOfString[1]));
      } else {
        localHttpTransport.setUrl(str);
      }
      try
      {
        HttpEntity localHttpEntity = localHttpTransport.request("GET", 1, null, null);
        if (localHttpEntity != null)
        {
          Bundle localBundle = new Bundle();
          byte[] arrayOfByte = EntityUtils.toByteArray(localHttpEntity);
          switch (this.requestType)
          {
          case 1: 
            if (localHttpEntity != null)
            {
              // A missing serverTime key makes get throw, and the catch below turns that into -7
              // rather than -2.
              String serverTime = (String)new JSONObject(new String(arrayOfByte)).get("serverTime");
              if (serverTime != null)
              {
                message.what = 0;
                message.obj = serverTime;
                break;
              }
              message.what = -2;
            }
            break;
          case 2: 
            ExpInfo localExpInfo = ExpApi.parseExpInfo(new String(arrayOfByte));
            if (localExpInfo != null)
            {
              // The icon is prefetched at 110 px scaled by the smaller skin scale; e.g. scales 0.8
              // and 1.0 give an 88 by 88 request, and only URLs starting with "http" are fetched.
              double d = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
              String iconUrl = localExpInfo.iconUrl;
              if ((!TextUtils.isEmpty(iconUrl)) && (iconUrl.startsWith("http")))
              {
                int i = (int)(d * 110.0D);
                ImageCache.getInstance().downloadBitmap(iconUrl, i, i);
              }
              message.what = 0;
              message.obj = localExpInfo;
              break;
            }
            message.what = -2;
            break;
          case 4: 
            ArrayList<ExpInfo> localArrayList = ExpApi.parseExpList(new String(arrayOfByte));
            // A null list (reply code not 0) and an empty list both give -2; otherwise the list
            // travels in the data bundle under "exp_list".
            if (ListUtils.isEmpty(localArrayList))
            {
              message.what = -2;
              break;
            }
            localBundle.putParcelableArrayList("exp_list", localArrayList);
            message.setData(localBundle);
            message.what = 0;
            break;
          default: 
            break;
          }
        }
        else
        {
          message.what = -7;
        }
      }
      catch (ConnectionException localConnectionException)
      {
        localConnectionException.printStackTrace();
        message.what = -7;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        message.what = -7;
      }
      // Posted exactly once per run whichever branch was taken.
      postMessage(message);
    }
  }
}
