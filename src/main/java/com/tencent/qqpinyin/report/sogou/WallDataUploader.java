/*
 * Gathers the counters held by many singleton statistics holders into one JSON object, keeps a
 * copy of it in a log file, and sends it by HTTP POST. In upload, a privacy check runs first; then
 * buildPayload wraps the JSON from buildExpressionJson into a query string, ReportEncoder turns
 * that into the form body, and postForm sends it. A non-null reply, or any exception, clears every
 * holder and deletes the log file. saveToFile writes the same JSON to the file when any holder
 * reports a change, and loadFromFile reads that file back into the holders through parseEntry, so
 * the field names used when building and when loading must stay in step.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceStatistics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallDataUploader {

  /**
   * Passed as the first argument to ReportEncoder.buildQueryString; it has package access, so
   * other classes in this package can change it before upload runs.
   */
  String reportUrl = "https://report.example/pingback.gif";

  private Context context;

  public WallDataUploader(Context context) {
    this.context = context;
  }

  /**
   * Guard that saveToFile reads and sets so that a second save started while one is writing
   * returns at once; upload neither reads nor sets it.
   */
  private volatile boolean uploading;

  /**
   * Success means postForm returned a body, which it does only for HTTP 200. A null result keeps
   * all counters and the log file, so the next call sends them again. A thrown exception or
   * NoClassDefFoundError instead throws the collected data away.
   */
  public void upload() {
    if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
      // Without agreement the saved log file is removed and nothing is sent, but the in-memory
      // holders keep their counts.
      deleteLogFile();
      return;
    }

    try {
      byte[] data = buildPayload();
      // Null means every holder was empty, or the common parameters or the encoding failed; in
      // each of these cases nothing is sent and nothing is cleared.
      if (data != null) {
        StringBuilder url = new StringBuilder();
        url.append("https://upload.example/q");

        // The encoder gets reportUrl, an empty string and the payload bytes, and its return value
        // is posted unchanged as the form body.
        String encrypted = "";
        ReportEncoder encoder = new ReportEncoder();
        encrypted = encoder.buildQueryString(reportUrl, encrypted, data);

        String result = postForm(url.toString(), encrypted);
        if (result != null) {
          // Each holder is emptied and the log file is deleted, so a later loadFromFile cannot
          // bring back counts that were already sent. Any holder that is added to
          // buildExpressionJson must also be cleared here and in both catch blocks.
          ReportCounter.getInstance().clear();
          UsageRecorder.getInstance().clear();
          PageHitRecorder.getInstance().clear();
          ReportCollector.getInstance().clear();
          PairedEventReport.getInstance().clear();
          StatCache.getInstance().clear();
          ReportStats.getInstance().clear();
          EventCountReport.getInstance().clear();
          QuickPhraseReport.getInstance().clear();
          ThemeStatistics.getInstance().clearAll();

          ReportCache.getInstance().clear();

          MagicVoiceStatistics.getInstance().clearAll();

          QuickPhraseStats.getInstance().clear();
          deleteLogFile();
        }
      }
    } catch (Exception ex) {
      // Unlike a null reply, an exception drops all collected counts instead of keeping them for a
      // retry.
      ex.printStackTrace();
      ReportCounter.getInstance().clear();
      UsageRecorder.getInstance().clear();
      PageHitRecorder.getInstance().clear();
      ReportCollector.getInstance().clear();
      PairedEventReport.getInstance().clear();
      StatCache.getInstance().clear();
      ReportStats.getInstance().clear();
      EventCountReport.getInstance().clear();
      QuickPhraseReport.getInstance().clear();
      ThemeStatistics.getInstance().clearAll();

      ReportCache.getInstance().clear();

      MagicVoiceStatistics.getInstance().clearAll();

      QuickPhraseStats.getInstance().clear();
      deleteLogFile();
    } catch (java.lang.NoClassDefFoundError error) {
      error.printStackTrace();
      ReportCounter.getInstance().clear();
      UsageRecorder.getInstance().clear();
      PageHitRecorder.getInstance().clear();
      ReportCollector.getInstance().clear();
      PairedEventReport.getInstance().clear();
      StatCache.getInstance().clear();
      ReportStats.getInstance().clear();
      EventCountReport.getInstance().clear();
      QuickPhraseReport.getInstance().clear();
      ThemeStatistics.getInstance().clearAll();

      ReportCache.getInstance().clear();

      MagicVoiceStatistics.getInstance().clearAll();

      QuickPhraseStats.getInstance().clear();
      deleteLogFile();
    }
  }

  private String getBaseUrl() {
    return SogouRequestBuilder.buildParams();
  }

  /**
   * Returns the common parameters followed by "&expression=" and the URL-encoded JSON, for example
   * params + "&expression=%7B%22gif%22%3A..." for {"gif":...}. After encoding, the expression part
   * is plain ASCII, so getBytes with the default charset leaves it unchanged.
   */
  private byte[] buildPayload() {
    JSONObject expressionJson = buildExpressionJson();

    if (expressionJson == null) {
      return null;
    }

    String baseUrl;
    try {
      // Any exception while building the common parameters yields null, so upload sends nothing
      // and keeps the counters.
      baseUrl = getBaseUrl();
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }

    try {
      baseUrl =
          baseUrl + "&expression=" + URLEncoder.encode(expressionJson.toString(), "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return null;
    }

    return baseUrl.getBytes();
  }

  /**
   * The sized maps must not be null here, because size() is called on them without a check; an
   * exception from this call is caught by whichever of upload or saveToFile invoked it.
   */
  private JSONObject buildExpressionJson() {
    Map<String, StatEntry> map1 = ReportCounter.getInstance().getEntries();
    Map<String, StatEntry> map2 = UsageRecorder.getInstance().getEntries();
    Map<String, StatEntry> map3 = PageHitRecorder.getInstance().getEntries();
    Map<String, StatEntry> map4 = ReportCollector.getInstance().getPrimary();
    Map<String, StatEntry> map5 = ReportCollector.getInstance().getSecondary();
    Map<String, StatEntry> map6 = PairedEventReport.getInstance().getEntries();
    Map<String, StatEntry> map7 = StatCache.getInstance().getEntries();
    Map<String, StatEntry> map8 = ReportStats.getInstance().getPrimaryEntries();
    Map<String, StatEntry> map9 = ReportStats.getInstance().getSecondaryEntries();
    Map<String, StatEntry> map10 = EventCountReport.getInstance().getEntries();

    Map<String, StatEntry> map11 = ReportCache.getInstance().getPrimary();
    Map<String, StatEntry> map12 = ReportCache.getInstance().getSecondary();

    // When every holder is empty the method returns null, so upload sends nothing and saveToFile
    // leaves the log file empty. map4 and map5 are tested through ReportCollector.isEmpty, and the
    // holders that are not maps through their own empty checks.
    if (map1.size() == 0
        && map2.size() == 0
        && map3.size() == 0
        && ReportCollector.getInstance().isEmpty()
        && map6.size() == 0
        && map7.size() == 0
        && map8.size() == 0
        && map9.size() == 0
        && map10.size() == 0
        && QuickPhraseReport.getInstance().isEmpty()
        && ThemeStatistics.getInstance().isAllEmpty()
        && map11.size() == 0
        && map12.size() == 0
        && MagicVoiceStatistics.getInstance().isEmpty()
        && QuickPhraseStats.getInstance().isEmpty()) {
      return null;
    }

    // Each non-empty map becomes an array of {id, name, count} objects under a fixed key. For
    // example, StatCache holding id "a" with count 3 gives
    // "gif":[{"id":"a","name":...,"count":3}]. loadFromFile reads the same keys, so renaming a key
    // here loses saved data.
    JSONObject json = new JSONObject();
    JSONArray array;
    JSONObject obj;
    // i is used only by the first loop, which puts each entry at an explicit index; "exp" is added
    // only when at least one entry was written.
    int i = 0;
    try {
      array = new JSONArray();
      for (Entry<String, StatEntry> entry : map1.entrySet()) {
        obj = new JSONObject();
        StatEntry reportEntry = entry.getValue();
        obj.put("id", reportEntry.id);
        obj.put("name", reportEntry.name);
        obj.put("count", reportEntry.count);
        array.put(i++, obj);
      }
      if (i > 0) {
        json.put("exp", array);
      }

      if (map2 != null && !map2.isEmpty()) {
        array = new JSONArray();

        for (Entry<String, StatEntry> entry : map2.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("text", array);
      }

      if (map3 != null && !map3.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map3.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("landscape", array);
      }
      if (map4 != null && !map4.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map4.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("tuijian", array);
      }
      if (map5 != null && !map5.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map5.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("word_cloud", array);
      }
      // Promotion entries carry six separate counters and a package name instead of a single
      // count; parseEntry reads these same field names back.
      if (map6 != null && !map6.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map6.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("show_count", reportEntry.showCount);
          obj.put("click_count", reportEntry.clickCount);
          obj.put("download_count", reportEntry.downloadCount);
          obj.put("install_count", reportEntry.installCount);
          obj.put("cancel_count", reportEntry.cancelCount);
          obj.put("activate_count", reportEntry.activateCount);
          obj.put("package_name", reportEntry.packageName);
          array.put(obj);
        }
        json.put("promotion", array);
      }
      if (map7 != null && !map7.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map7.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("gif", array);
      }
      if (map8 != null && !map8.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map8.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("sogou_wallpaper_from_skin", array);
      }
      if (map9 != null && !map9.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map9.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("sogou_wallpaper_from_custom", array);
      }
      if (map10 != null && !map10.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map10.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("skin_share_count", array);
      }

      if (map11 != null && !map11.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map11.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("bubble", array);
      }
      if (map12 != null && !map12.isEmpty()) {
        array = new JSONArray();
        for (Entry<String, StatEntry> entry : map12.entrySet()) {
          obj = new JSONObject();
          StatEntry reportEntry = entry.getValue();
          obj.put("id", reportEntry.id);
          obj.put("name", reportEntry.name);
          obj.put("count", reportEntry.count);
          array.put(obj);
        }
        json.put("bubble_commit", array);
      }

      // Each ThemeStatistics getter's array is added only when non-null, so empty sections are
      // left out of the object. When loading, the whole object is passed to
      // ThemeStatistics.loadFromJson rather than read field by field here.
      array = ThemeStatistics.getInstance().homeBannerJson();
      if (array != null) {
        json.put("home_banner", array);
      }
      array = ThemeStatistics.getInstance().detailBannerJson();
      if (array != null) {
        json.put("detail_banner", array);
      }
      array = ThemeStatistics.getInstance().diyFilterJson();
      if (array != null) {
        json.put("diy_filter", array);
      }
      array = ThemeStatistics.getInstance().diyBgJson();
      if (array != null) {
        json.put("diy_bg", array);
      }
      array = ThemeStatistics.getInstance().diyKeyJson();
      if (array != null) {
        json.put("diy_key", array);
      }
      array = ThemeStatistics.getInstance().diyFontJson();
      if (array != null) {
        json.put("diy_font", array);
      }
      array = ThemeStatistics.getInstance().diySoundJson();
      if (array != null) {
        json.put("diy_sound", array);
      }
      array = ThemeStatistics.getInstance().diyTagJson();
      if (array != null) {
        json.put("diy_tag", array);
      }
      array = ThemeStatistics.getInstance().diyUserIdJson();
      if (array != null) {
        json.put("diy_user_id", array);
      }
      array = ThemeStatistics.getInstance().diyAnimJson();
      if (array != null) {
        json.put("diy_anim", array);
      }
      array = ThemeStatistics.getInstance().skinDetailJson();
      if (array != null) {
        json.put("skin_detail", array);
      }
      // The third and fourth ReportCollector sections arrive already as arrays; loadFromFile puts
      // them back with putThird and putFourth.
      array = ReportCollector.getInstance().getThirdJson();
      if (array != null) {
        json.put("exp_search", array);
      }

      array = ReportCollector.getInstance().getFourthJson();
      if (array != null) {
        json.put("exp_up", array);
      }
      array = ThemeStatistics.getInstance().productSourceJson();
      if (array != null) {
        json.put("ugc_product_source", array);
      }
      array = ThemeStatistics.getInstance().publishSourceJson();
      if (array != null) {
        json.put("ugc_publish_source", array);
      }
      array = ThemeStatistics.getInstance().skinSwitchJson();
      if (array != null) {
        json.put("skin_switch", array);
      }
      array = ThemeStatistics.getInstance().colorBgJson();
      if (array != null) {
        json.put("color_bg", array);
      }
      array = ThemeStatistics.getInstance().colorKeyJson();
      if (array != null) {
        json.put("color_key", array);
      }
      array = ThemeStatistics.getInstance().colorFontJson();
      if (array != null) {
        json.put("color_font", array);
      }
      // This array is stored under "color_sound" even though its getter is skinSoundJson.
      array = ThemeStatistics.getInstance().skinSoundJson();
      if (array != null) {
        json.put("color_sound", array);
      }
      array = ThemeStatistics.getInstance().colorAnimJson();
      if (array != null) {
        json.put("color_anim", array);
      }
      array = ThemeStatistics.getInstance().colorTagJson();
      if (array != null) {
        json.put("color_tag", array);
      }

      // These three holders write their own fields straight into the object, and each reads them
      // back in its own loadFromJson.
      QuickPhraseReport.getInstance().saveToJson(json);
      MagicVoiceStatistics.getInstance().saveToJson(json);
      QuickPhraseStats.getInstance().writeToJson(json);

    } catch (JSONException ex) {
      ex.printStackTrace();
      return null;
    }

    return json;
  }

  /**
   * Uses 3000 ms connection and socket timeouts and sends the data as an
   * application/x-www-form-urlencoded body. It returns the reply body only for status 200; any
   * other status or any exception gives null, which upload treats as "keep the data and try again
   * later".
   */
  public static String postForm(String url, String data) {
    InputStream responseStream = null;

    try {
      HttpClient httpClient = new DefaultHttpClient();
      HttpClientConfigurer.configure(httpClient);
      httpClient.getParams().setParameter("http.connection.timeout", 3000);
      httpClient.getParams().setParameter("http.socket.timeout", 3000);

      HttpPost postRequest = new HttpPost(url);
      StringEntity entity = new StringEntity(data);
      entity.setContentType("application/x-www-form-urlencoded");
      postRequest.setEntity(entity);

      HttpResponse response = httpClient.execute(postRequest);
      if (response.getStatusLine().getStatusCode() == 200) {

        responseStream = response.getEntity().getContent();
        // read the whole response body
        StringBuilder stringBuilder = new StringBuilder();
        byte[] buffer = new byte[1024];
        int length;

        // The loop reads until read returns -1. A 200 reply with an empty body returns "", which
        // is not null, so upload still counts it as a success and clears everything.
        while ((length = responseStream.read(buffer)) > 0) {
          stringBuilder.append(new String(buffer, 0, length));
        }
        return stringBuilder.toString();

      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // The stream is still null when the status was not 200 or the request threw; closeQuietly is
      // called in every case.
      IoUtils.closeQuietly(responseStream);
    }

    return null;
  }

  /**
   * The checks stop at the first holder that reports a change; when none has changed the file is
   * not rewritten.
   */
  public void saveToFile() {
    boolean needSava = false;
    if (UsageRecorder.getInstance().hasChanges()) {
      needSava = true;
    } else if (PageHitRecorder.getInstance().isChanged()) {
      needSava = true;
    } else if (ReportCollector.getInstance().isDirty()) {
      needSava = true;
    } else if (PairedEventReport.getInstance().isChanged()) {
      needSava = true;
    } else if (StatCache.getInstance().isChanged()) {
      needSava = true;
    } else if (ReportCache.getInstance().isDirty()) {
      needSava = true;
    } else if (ReportStats.getInstance().isChanged()) {
      needSava = true;
    } else if (EventCountReport.getInstance().isChanged()) {
      needSava = true;
    } else if (QuickPhraseReport.getInstance().isChanged()) {
      needSava = true;
    } else if (ThemeStatistics.getInstance().isChanged()) {
      needSava = true;

    } else if (MagicVoiceStatistics.getInstance().isDirty()) {
      needSava = true;
    } else if (QuickPhraseStats.getInstance().isChanged()) {
      needSava = true;
    } else if (ReportCounter.getInstance().isDirty()) {
      needSava = true;
    }

    if (!needSava) {
      return;
    }

    // A save already in progress makes this call return, and its changes are picked up by the next
    // call once the flags are set again.
    if (uploading) {
      return;
    }

    // All change flags are reset before writing, so if the write fails nothing is saved again
    // until some holder changes.
    uploading = true;
    UsageRecorder.getInstance().resetChanges();
    PageHitRecorder.getInstance().resetChanged();
    ReportCollector.getInstance().resetDirty();
    PairedEventReport.getInstance().resetChanged();
    StatCache.getInstance().resetChanged();
    ReportCache.getInstance().resetDirty();
    ReportStats.getInstance().resetChanged();
    EventCountReport.getInstance().resetChanged();
    QuickPhraseReport.getInstance().resetChanged();
    ThemeStatistics.getInstance().resetChanged();
    MagicVoiceStatistics.getInstance().clearDirty();
    QuickPhraseStats.getInstance().resetChanged();
    ReportCounter.getInstance().resetDirty();

    FileWriter writer = null;

    try {
      String logFile = getLogFilePath();
      // FileWriter empties the file first, so when buildExpressionJson returns null the file is
      // left empty, and loadFromFile then treats it as having nothing to load.
      writer = new FileWriter(logFile);
      JSONObject json = buildExpressionJson();
      if (json != null) {
        writer.write(json.toString());
      }
      writer.flush();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      IoUtils.closeQuietly(writer);
      // The guard is released in finally, so an exception while writing cannot block later saves.
      uploading = false;
    }
  }

  /**
   * The file sits in the app data directory; saveToFile, loadFromFile and deleteLogFile all use
   * this one path.
   */
  private String getLogFilePath() {
    String dir = FileUtils.getAppDataDir(QQPYInputMethodApplication.getApplictionContext());

    return dir + "/encrypt_wall_data.log";
  }

  private void deleteLogFile() {
    String logFilePath = getLogFilePath();
    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(logFilePath);
  }

  /**
   * Reads only the first line, which is enough because saveToFile writes JSONObject.toString()
   * output, and that output contains no raw line breaks. Loaded entries replace any in-memory
   * entry with the same id instead of adding the counts together. "exp" entries go straight into
   * the ReportCounter map, and StatCache.put does not raise its changed flag.
   */
  public void loadFromFile() {
    String logFile = getLogFilePath();

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(logFile));
      String data = reader.readLine();
      // An empty file or an empty first line ends the load early; finally still closes the reader.
      if (TextUtils.isEmpty(data)) {
        return;
      }

      JSONObject json = new JSONObject(data);

      JSONArray array = json.optJSONArray("exp");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCounter.getInstance().getEntries().put(reportEntry.id, reportEntry);
          }
        }
      }

      array = json.optJSONArray("text");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            UsageRecorder.getInstance().putEntry(reportEntry);
          }
        }
      }

      array = json.optJSONArray("landscape");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            PageHitRecorder.getInstance().putEntry(reportEntry);
          }
        }
      }

      array = json.optJSONArray("tuijian");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCollector.getInstance().putPrimary(reportEntry);
          }
        }
      }
      array = json.optJSONArray("word_cloud");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCollector.getInstance().putSecondary(reportEntry);
          }
        }
      }
      array = json.optJSONArray("exp_search");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCollector.getInstance().putThird(reportEntry);
          }
        }
      }
      array = json.optJSONArray("exp_up");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCollector.getInstance().putFourth(reportEntry);
          }
        }
      }
      array = json.optJSONArray("promotion");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            PairedEventReport.getInstance().addEntry(reportEntry);
          }
        }
      }

      array = json.optJSONArray("gif");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            StatCache.getInstance().put(reportEntry);
          }
        }
      }

      array = json.optJSONArray("bubble");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCache.getInstance().putPrimary(reportEntry);
          }
        }
      }
      array = json.optJSONArray("bubble_commit");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportCache.getInstance().putSecondary(reportEntry);
          }
        }
      }
      array = json.optJSONArray("sogou_wallpaper_from_skin");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportStats.getInstance().addPrimaryEntry(reportEntry);
          }
        }
      }
      array = json.optJSONArray("sogou_wallpaper_from_custom");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            ReportStats.getInstance().addSecondaryEntry(reportEntry);
          }
        }
      }
      array = json.optJSONArray("skin_share_count");
      if (array != null && array.length() > 0) {
        int count = array.length();
        for (int i = 0; i < count; ++i) {
          StatEntry reportEntry = parseEntry(array.optJSONObject(i));
          if (reportEntry != null) {
            EventCountReport.getInstance().addEntry(reportEntry);
          }
        }
      }
      QuickPhraseReport.getInstance().loadFromJson(json);
      MagicVoiceStatistics.getInstance().loadFromJson(json);
      ThemeStatistics.getInstance().loadFromJson(json);
      QuickPhraseStats.getInstance().loadFromJson(json);

    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      IoUtils.closeQuietly(reader);
    }
  }

  /**
   * Returns null for a null object or a missing or empty id, so the caller skips that element.
   * Missing strings become "" and missing numbers become 0, and a numeric string is converted, so
   * {"id":"x","count":"5"} gives count 5 with all promotion counters 0.
   */
  public static StatEntry parseEntry(JSONObject json) {
    if (json == null) {
      return null;
    }

    String id = json.optString("id");

    if (TextUtils.isEmpty(id)) {
      return null;
    }
    StatEntry entry = new StatEntry();
    entry.id = id;

    entry.name = json.optString("name");
    entry.count = json.optInt("count");

    entry.showCount = json.optInt("show_count");
    entry.clickCount = json.optInt("click_count");
    entry.downloadCount = json.optInt("download_count");
    entry.installCount = json.optInt("install_count");
    entry.cancelCount = json.optInt("cancel_count");
    entry.activateCount = json.optInt("activate_count");

    entry.packageName = json.optString("package_name");
    return entry;
  }
}
