/*
 * Builds the request URLs for the expression service, turns its JSON replies into ExpInfo objects,
 * and maps a package's remote picture URLs onto files in that package's directory on external
 * storage. The constructor stores the application context in a static field. getDetailUrl,
 * getListUrl, getExpDir and both localize methods read that field, so an ExpApi must be
 * constructed before any of them runs. parseExpList and parseExpInfo accept a reply only when its
 * code is 0, and they pass each item object to parseExpItem, which fills one ExpInfo.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public final class ExpApi
{
  /**
   * Static and shared by every instance; each construction overwrites it, and the static path
   * helpers below read it without a null check.
   */
  private static Context appContext = null;
  private final String fromIndexKey;
  private final String expNumKey;
  private final String versionKey;
  
  public ExpApi(Context paramContext)
  {
    this.fromIndexKey = "fromIndex";
    this.expNumKey = "expNum";
    this.versionKey = "version";
    // Holding the application context, rather than the passed one, keeps the static field from
    // pinning a short-lived context such as an Activity.
    appContext = paramContext.getApplicationContext();
  }
  
  public static String getLastExpUrl()
  {
    return "http://exp.example/QQinput/android/exp/exp_last";
  }
  
  /**
   * The query comes from ConfigApiClient.buildQuery for the current user; the request is queued on
   * the shared RequestManager and this method returns at once, with the result delivered to the
   * callback.
   */
  public static void requestAds(Context paramContext, HttpCallback<ExpAdsData> paramHttpCallback)
  {
    User localUser = SettingsManager.getInstance().getUserInfo();
    ConfigApiClient.getInstance();
    String query = ConfigApiClient.buildQuery(paramContext, localUser, null);
    Request<ExpAdsData> localRequest = new Request<ExpAdsData>(paramContext, "http://exp.example/QQinput/android/exp/exp_ads?q=" + query);
    localRequest.callback = paramHttpCallback;
    RequestManager.getInstance().addRequest(localRequest);
  }
  
  /**
   * The id is appended as given, without encoding; any exception while reading the app version
   * makes the result null, which ExpTask reports as -1.
   */
  public final String getDetailUrl(String paramString)
  {
    String result;
    try
    {
      String idPart = "?id=" + paramString;
      String str = this.versionKey + "=" + AppVersionUtil.getVersion(appContext);
      result = "http://exp.example/QQinput/android/exp/exp_detail" + idPart + "&" + str;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      result = null;
    }
    return result;
  }
  
  /**
   * Always asks for 200 items starting at index 0, e.g. "?fromIndex=0&expNum=200&version="
   * followed by the app version; returns null on failure, as getDetailUrl does.
   */
  public final String getListUrl()
  {
    String result;
    try
    {
      String str1 = this.fromIndexKey + "=" + 0;
      String str2 = this.expNumKey + "=" + 200;
      String str3 = this.versionKey + "=" + AppVersionUtil.getVersion(appContext);
      result = "http://exp.example/QQinput/android/exp/exp_list_1805" + "?" + str1 + "&" + str2 + "&" + str3;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      result = null;
    }
    return result;
  }
  
  /**
   * Returns null for null or blank input, and when code is missing or not 0 (optInt defaults to
   * -1); otherwise returns a list, which may be empty, and a parse failure partway through keeps
   * the items added before it.
   */
  public static ArrayList<ExpInfo> parseExpList(String paramString)
  {
    ArrayList<ExpInfo> result = null;
    if ((paramString != null) && (paramString.trim().length() != 0))
    {
      ArrayList<ExpInfo> localArrayList = new ArrayList<ExpInfo>();
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        if (localJSONObject.optInt("code", -1) != 0) {
          return result;
        }
        JSONArray localJSONArray = localJSONObject.optJSONArray("expList");
        if ((localJSONArray != null) && (localJSONArray.length() > 0))
        {
          int j = localJSONArray.length();
          for (int i = 0; i < j; i++)
          {
            ExpInfo localExpInfo = parseExpItem(localJSONArray.optJSONObject(i));
            if (localExpInfo != null) {
              // Items of expType 2 are kept only on API level 14 or higher; items of any other
              // type are kept whenever parseExpItem returns non-null.
              if (localExpInfo.expType == 2)
              {
                if (Build.VERSION.SDK_INT >= 14) {
                  localArrayList.add(localExpInfo);
                }
              }
              else {
                localArrayList.add(localExpInfo);
              }
            }
          }
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      result = localArrayList;
    }
    return result;
  }
  
  /**
   * Unlike parseExpList, code is read with getInt, so a missing code throws and yields null;
   * "expList" is read here as a single object, not an array.
   */
  public static ExpInfo parseExpInfo(String paramString)
  {
    ExpInfo localExpInfo = null;
    if ((!TextUtils.isEmpty(paramString)) && (!TextUtils.isEmpty(paramString.trim()))) {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        if (localJSONObject.getInt("code") == 0) {
          localExpInfo = parseExpItem(localJSONObject.optJSONObject("expList"));
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return localExpInfo;
  }
  
  /**
   * optString and optInt return "" and 0 for missing keys, so absent fields never fail; null comes
   * back only for null input or an unexpected exception.
   */
  private static ExpInfo parseExpItem(JSONObject paramJSONObject)
  {
    if (paramJSONObject == null) {
      return null;
    }
    ExpInfo localExpInfo;
    try
    {
      localExpInfo = new ExpInfo();
      localExpInfo.expPkgId = paramJSONObject.optString("expPkgId");
      localExpInfo.iconUrl = paramJSONObject.optString("expIconUrl");
      localExpInfo.expName = paramJSONObject.optString("expName");
      localExpInfo.isNew = paramJSONObject.optInt("expIsNew") == 1;
      localExpInfo.expSize = paramJSONObject.optInt("expSize");
      localExpInfo.downloadTime = paramJSONObject.optString("expDownloadTime");
      localExpInfo.longDesc = paramJSONObject.optString("expLongDis");
      localExpInfo.zipUrl = paramJSONObject.optString("expZipUrl");
      localExpInfo.isGif = paramJSONObject.optInt("expIsGif") == 1;
      localExpInfo.author = paramJSONObject.optString("expAuthor");
      localExpInfo.producer = paramJSONObject.optString("expProducer");
      localExpInfo.picList = paramJSONObject.optString("picList");
      localExpInfo.qqPkgId = paramJSONObject.optInt("qqPkgId");
      localExpInfo.expType = paramJSONObject.optInt("expType");
      localExpInfo.apkPackageVersion = paramJSONObject.optString("apkPackageVersion");
      localExpInfo.apkPackageName = paramJSONObject.optString("apkPackageName");
      localExpInfo.apkDownloadUrl = paramJSONObject.optString("apkDownloadUrl");
      // For expType 2 the zipUrl slot takes apkConfigUrl, and the size read from expSize moves to
      // apkSize; e.g. expSize 5120 ends as apkSize 5120 with expSize 0.
      if (2 == localExpInfo.expType)
      {
        localExpInfo.zipUrl = paramJSONObject.optString("apkConfigUrl");
        localExpInfo.apkSize = paramJSONObject.optInt("expSize");
        localExpInfo.expSize = 0;
      }
      localExpInfo.sendType = paramJSONObject.optInt("isOneKeySend");
      localExpInfo.isVip = paramJSONObject.optInt("isVIP") == 1;
      localExpInfo.needLogin = paramJSONObject.optInt("isNeedLogin") == 1;
      localExpInfo.extraInfo2 = paramJSONObject.optString("category");
      localExpInfo.extraInfo1 = paramJSONObject.optString("extras");
      localExpInfo.downloadType = paramJSONObject.optInt("downloadType");
      localExpInfo.iconUrl = paramJSONObject.optString("expIconUrl");
      localExpInfo.isShare = paramJSONObject.optInt("expIsShare") == 1;
      localExpInfo.shareTitle = paramJSONObject.optString("expShareTitle");
      localExpInfo.shareText = paramJSONObject.optString("expShareText");
      localExpInfo.sharePic = paramJSONObject.optString("expSharePic");
      localExpInfo.shareUrl = paramJSONObject.optString("expShareUrl");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return null;
    }
    return localExpInfo;
  }
  
  /**
   * Creates the package directory (sdcard path, exp path resource, "/", expPkgId) if missing, and
   * returns the icon file inside it, using iconUrl's last segment with its slash; e.g. an iconUrl
   * ending "/img/icon.png" gives the directory plus "/icon.png". Returns the bare directory when
   * iconUrl is empty or has no slash.
   */
  public static String getExpDir(ExpInfo paramExpInfo)
  {
    String str = StorageUtils.getSdcardPath() + appContext.getResources().getString(R.string.sdcard_exp_path) + "/" + paramExpInfo.expPkgId;
    File localFile = new File(str);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    if ((!TextUtils.isEmpty(paramExpInfo.iconUrl)) && (paramExpInfo.iconUrl.lastIndexOf("/") != -1)) {
      return str + paramExpInfo.iconUrl.substring(paramExpInfo.iconUrl.lastIndexOf("/"));
    }
    return str;
  }
  
  /**
   * Rewrites each entry's expPicGifUrl and expPicUrl in place to the same file name inside the
   * package directory; values without a slash are left unchanged. Returns the array as a string,
   * or null when picList is empty or not an array. A missing key throws, and the caught exception
   * leaves earlier entries rewritten and later ones untouched.
   */
  public static String localizePicUrls(ExpInfo paramExpInfo)
  {
    String str = StorageUtils.getSdcardPath() + appContext.getResources().getString(R.string.sdcard_exp_path) + "/" + paramExpInfo.expPkgId;
    JSONArray localJSONArray = null;
    if ((paramExpInfo.picList != null) && (paramExpInfo.picList.length() > 0)) {
      try
      {
        localJSONArray = new JSONArray(paramExpInfo.picList);
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          JSONObject localJSONObject = localJSONArray.optJSONObject(i);
          String gifUrl = localJSONObject.getString("expPicGifUrl");
          if (gifUrl.lastIndexOf("/") != -1) {
            gifUrl = str + gifUrl.substring(gifUrl.lastIndexOf("/"));
          }
          localJSONObject.put("expPicGifUrl", gifUrl);
          String picUrl = localJSONObject.getString("expPicUrl");
          if (picUrl.lastIndexOf("/") != -1) {
            picUrl = str + picUrl.substring(picUrl.lastIndexOf("/"));
          }
          localJSONObject.put("expPicUrl", picUrl);
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
    return localJSONArray != null ? localJSONArray.toString() : null;
  }
  
  /**
   * Same rewrite, but the package id and JSON come from the arguments, and a value without a slash
   * is appended whole after "/"; e.g. "a.gif" becomes the directory plus "/a.gif".
   */
  public static String localizePicUrlsForId(String paramString1, String paramString2)
  {
    String str = StorageUtils.getSdcardPath() + appContext.getResources().getString(R.string.sdcard_exp_path) + "/" + paramString1;
    JSONArray localJSONArray = null;
    if (!TextUtils.isEmpty(paramString2)) {
      try
      {
        localJSONArray = new JSONArray(paramString2);
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          JSONObject localJSONObject = localJSONArray.optJSONObject(i);
          String gifUrl = localJSONObject.getString("expPicGifUrl");
          localJSONObject.put("expPicGifUrl",
              gifUrl.lastIndexOf("/") != -1 ? str + gifUrl.substring(gifUrl.lastIndexOf("/")) : str + "/" + gifUrl);
          String picUrl = localJSONObject.getString("expPicUrl");
          localJSONObject.put("expPicUrl",
              picUrl.lastIndexOf("/") != -1 ? str + picUrl.substring(picUrl.lastIndexOf("/")) : str + "/" + picUrl);
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
    }
    return localJSONArray != null ? localJSONArray.toString() : null;
  }
}
