/*
 * Holds static switches, a log queue and a log path for debug output. The only method with a
 * visible effect is debug, which forwards to Android's Log.d when debugEnabled is true.
 * getInstance lazily builds a single instance, and its constructor prefixes the external storage
 * path onto the static logPath.
 */
package com.tencent.qqpinyin.crash;

import android.util.Log;

import com.tencent.qqpinyin.util.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DebugLogger
{
  private static boolean debugEnabled = false;
  private static boolean traceEnabled = false;
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
  private static String logPath = "/Tencent/QQInput/qqpylog.txt";
  private static DebugLogger instance = null;
  /**
   * The queue is public and static, so any class can add or read entries without going through the
   * instance.
   */
  public static ConcurrentLinkedQueue<String> logQueue = new ConcurrentLinkedQueue<String>();
  private boolean ready = false;
  private boolean started = false;
  private SimpleDateFormat lineFormat = new SimpleDateFormat("yyyy-MM-dd HH:MM:SS");

  protected DebugLogger()
  {
    logPath = StorageUtils.getExternalStoragePath() + logPath;
  }

  public static void debug(String tag, String msg)
  {
    // Appending an empty string turns a null msg into the text "null" before logging.
    if (debugEnabled)
      Log.d(tag, msg + "");
  }

  public static DebugLogger getInstance()
  {
    if (instance == null)
      instance = new DebugLogger();
    return instance;
  }
}
