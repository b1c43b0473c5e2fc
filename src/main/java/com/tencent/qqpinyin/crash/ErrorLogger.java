/*
 * Appends error records to a file per day, but only when enabled is set and storage is available;
 * otherwise writeError does nothing. Each record holds the message, a timestamp and the stack
 * trace, followed by a blank line.
 */
package com.tencent.qqpinyin.crash;

import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ErrorLogger
{
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
  /**
   * Starts false, so nothing is written until another class sets it.
   */
  public static boolean enabled = false;

  public static void writeError(Throwable throwable, String message)
  {
    if ((enabled) && (StorageUtils.isStorageAvailable()))
    {
      String logDir = StorageUtils.getExternalStoragePath() + "/Tencent/QQInput/Log/";
      // dayFormat yields eight digits, year then month then day, so each calendar day gets its own
      // error file under logDir.
      String logPath = String.format("%serror%s.txt", logDir, dayFormat.format(new Date()));
      try {
          File dir = new File(logDir);
          if (!dir.exists())
            dir.mkdir();
          File logFile = new File(logPath);
          if (!logFile.exists())
            logFile.createNewFile();
          // Append mode lets every record from the same day build up in one file.
          FileWriter writer = new FileWriter(logPath, true);
          PrintWriter printWriter = new PrintWriter(writer);
          // The message is turned into bytes in the platform charset and those bytes are decoded
          // again as UTF-8.
          writer.write(new String(message.getBytes(), "UTF-8"));
          writer.write("\r\n");
          writer.write(timeFormat.format(new Date()));
          writer.write("\r\n");
          throwable.printStackTrace(printWriter);
          writer.write("\r\n");
          writer.write("\r\n");
          writer.close();
          printWriter.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
    }
  }
}
