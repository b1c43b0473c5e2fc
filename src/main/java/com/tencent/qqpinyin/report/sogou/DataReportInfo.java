/*
 * Sends one report request through DataReportInfo$HttpClients and returns its status.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

public class DataReportInfo
{
  private Context mContext;
  protected DataReportInfo$HttpClients mHc;

  public DataReportInfo(Context context)
  {
    this.mContext = context;
    this.mHc = new DataReportInfo$HttpClients(this, this.mContext);
  }

  public int dataReportInfo()
  {
    // Type 33 selects which URL SogouRequestBuilder supplies.
    return processInternetByType(33);
  }

  private int processInternetByType(int type)
  {
    int responseCode;
    try
    {
      this.mHc.setURL(SogouRequestBuilder.getInstance(this.mContext).buildUrl(type));
      this.mHc.openConnection(0);
      // The code is read after disConnect, which works because the response object stays stored. A
      // NoClassDefFoundError is reported as 200.
      this.mHc.disConnect();
      responseCode = this.mHc.getResponseCode();
    }
    catch (NoClassDefFoundError e)
    {
      e.printStackTrace();
      responseCode = 200;
    }
    return responseCode;
  }
}
