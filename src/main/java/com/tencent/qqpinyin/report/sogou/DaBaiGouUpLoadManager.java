/*
 * Decides when the collected log is uploaded and cleans up afterwards. upLoadDaBaiGou starts an
 * UpLoadDaBaiGouTask only when every gate holds. That task calls back into getHeader, getTail and
 * onPostHttpRequest to build and send the payload, then into dealUpload when it finishes.
 * mUpLoadDaBaiGouTask blocks a second task while one is in flight, and the last failure time in
 * ConfigSetting spaces out retries. The single instance keeps the Context of its first getInstance
 * call.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.PhoneUtil;
import com.tencent.qqpinyin.util.QFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DaBaiGouUpLoadManager
{
  private static final String DABAIGOU_ENCRYPT_FILE_PATH = "/data/data/com.tencent.qqpinyin/gougou_ecr.log";
  private static final String DABAIGOU_URL = "http://config.example/ime/android/data_receiver";
  private static final String DABAIGOU_ZIP_FILE = "/data/data/com.tencent.qqpinyin/gougou.zip";
  private static DaBaiGouUpLoadManager instance = null;
  /**
   * These bounds match the literal sizes checked in upLoadDaBaiGou (30720 to start an upload) and
   * in dealUpload (40960 to drop the log after a failure).
   */
  private final int MAX_UPLOAD_SIZE = 40960;
  private final int MIN_UPLOAD_SIZE = 30720;
  private Context mContext = null;
  private PhoneUtil mPhoneUtil = null;
  private DeviceInfoReporter mSettingManager = null;
  DaBaiGouUpLoadManager$UpLoadDaBaiGouTask mUpLoadDaBaiGouTask = null;

  private DaBaiGouUpLoadManager(Context context)
  {
    this.mContext = context;
    this.mPhoneUtil = new PhoneUtil(this.mContext);
    this.mSettingManager = DeviceInfoReporter.getInstance(this.mContext);
  }

  public static DaBaiGouUpLoadManager getInstance(Context context)
  {
    if (instance == null)
      instance = new DaBaiGouUpLoadManager(context);
    return instance;
  }

  private String getDefaultSkinId()
  {
    return "" + ConfigSetting.getInstance().getSkinStyle();
  }

  private String getFromCode()
  {
    return "" + this.mContext.getResources().getInteger(2131492891);
  }

  private String getIp()
  {
    return "" + UpdateService.getInstance(this.mContext).getDeviceId();
  }

  // Formats the current time as yyyy-MM-dd HH:mm:ss.
  private String getUpLoadTimeInfo()
  {
    Calendar calendar = Calendar.getInstance();
    // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
    // and SECOND. MONTH counts from 0, so March (2) is written as 03.
    int year = calendar.get(1);
    int month = calendar.get(2) + 1;
    int day = calendar.get(5);
    int hour = calendar.get(11);
    int minute = calendar.get(12);
    int second = calendar.get(13);
    return new StringBuilder().append(year).append("-").append(month < 10 ? "0" + month : "" + month).append("-")
        .append(day < 10 ? "0" + day : "" + day).append(" ").append(hour < 10 ? "0" + hour : "" + hour)
        .append(":").append(minute < 10 ? "0" + minute : "" + minute).append(":")
        .append(second < 10 ? "0" + second : "" + second).toString();
  }

  private String getVersionCode()
  {
    return "" + ConfigSetting.getInstance().getSoftVersionName();
  }

  // An upload may be retried if none failed yet or the last failure is more than an hour old.
  private boolean isReUploadFailed()
  {
    long failedTime = ConfigSetting.getInstance().getDaBaiGouFailedTime();
    // A stored 0 means no pending failure. dealUpload writes 0 when it discards an oversized log,
    // so the next check passes at once.
    return failedTime == 0L || System.currentTimeMillis() - failedTime > 3600000L;
  }

  final void dealUpload(boolean success)
  {
    if (!success)
    {
      // A failed upload of a log that is not yet too large keeps the log for a later retry.
      if (QFile.getFileLength("/data/data/com.tencent.qqpinyin/gougou.log") <= 40960)
      {
        ConfigSetting.getInstance().setDaBaiGouFailedTime(System.currentTimeMillis());
        QFile.delete("/data/data/com.tencent.qqpinyin/gougou_ecr.log");
        QFile.delete("/data/data/com.tencent.qqpinyin/gougou.zip");
        return;
      }
      // Example: a 35000-byte log that fails to upload is kept and retried no sooner than an hour
      // later. Once it has grown past 40960 bytes, a failure clears the failure time and falls
      // through to discard the log as a success would.
      ConfigSetting.getInstance().setDaBaiGouFailedTime(0L);
    }
    // Success, or failure with an oversized log, removes all three files and resets the logger so
    // collection starts over.
    QFile.delete("/data/data/com.tencent.qqpinyin/gougou_ecr.log");
    QFile.delete("/data/data/com.tencent.qqpinyin/gougou.zip");
    QFile.delete("/data/data/com.tencent.qqpinyin/gougou.log");
    DaBaiGouLogger.getInstance().reset();
  }

  final String getHeader()
  {
    // The header opens a log-style line with the upload time and screen density, with fields
    // separated by |||.
    return "[INFO ] " + getUpLoadTimeInfo() + " - sohupassport=null|||screenDensity=" + this.mPhoneUtil.getDensityDpi() + "|||";
  }

  final String getTail()
  {
    // The tail is a query-string-like list of device and app fields ending in a newline. Fields
    // with no source are sent as the text null, and the ip field carries UpdateService's device
    // id.
    return "&imei=" + this.mSettingManager.getDeviceId() + "&version=" + getVersionCode() + "&platform=Android" + "&build=null" + "&fr=" + getFromCode() + "&machine=" + this.mPhoneUtil.getMachine() + "&type=null" + "&ip=" + getIp() + "&resolution=" + this.mPhoneUtil.getScreenSize() + "&imsi=" + this.mSettingManager.getSubscriberId() + "&rdm=null" + "&userid=null" + "&defaultskin=" + getDefaultSkinId() + "\n";
  }

  final HttpResponse onPostHttpRequest(String url, HttpEntity entity)
  {
    HttpResponse response = null;
    if (url != null)
    {
      // A new client is made per call. A null url or any exception returns null, which the upload
      // task treats as failure.
      HttpClient client = new DefaultHttpClient();
      try
      {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        response = client.execute(post);
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      catch (ClientProtocolException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
        // Any other failure leaves the response null.
      }
    }
    return response;
  }

  public void upLoadDaBaiGou()
  {
    // The gates run in order: participation enabled, log at least 30720 bytes, network type WIFI,
    // retry delay passed, and no task in flight. The && chain stops at the first one that fails.
    if ((DaBaiGouLogger.isParticipate()) && (QFile.getFileLength("/data/data/com.tencent.qqpinyin/gougou.log") >= 30720) && ("WIFI".equals(DictConfigClient.getNetworkType(this.mContext))) && (isReUploadFailed()) && (this.mUpLoadDaBaiGouTask == null))
    {
      this.mUpLoadDaBaiGouTask = new DaBaiGouUpLoadManager$UpLoadDaBaiGouTask(this);
      this.mUpLoadDaBaiGouTask.execute(new Void[0]);
    }
  }
}
