/*
 * Writes crash reports to a java log directory on external storage. Each report starts with header
 * lines for app version, device, skin, identifiers and time, followed by the throwable's stack
 * trace and then each cause's trace. saveLog and saveTrace keep one file per name. A fresh report
 * goes to a .tmp sibling first and replaces the stored file only when its byte length differs. The
 * constructor resolves package info and the directory, and either may stay null.
 */
package com.tencent.qqpinyin.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashLogWriter
{
  private Context context = null;
  private PackageInfo packageInfo = null;
  private String logDir = null;

  /**
   * packageInfo stays null if the package lookup fails, and logDir stays null when storage is
   * unavailable.
   */
  public CrashLogWriter(Context context)
  {
    this.context = context;
    try
    {
      this.packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    if (StorageUtils.isStorageAvailable())
    {
      this.logDir = (StorageUtils.getExternalStoragePath() + "/Tencent/QQInput/Log/java/");
      try
      {
        File dir = new File(this.logDir);
        if (!dir.exists())
          dir.mkdirs();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Each call builds a new writer, so package info and the directory are resolved again every
   * time.
   */
  public static void logException(Throwable throwable, String name, Context context)
  {
    new CrashLogWriter(context).saveLog(throwable, name);
  }

  public final void saveLog(Throwable throwable, String name)
  {
    // For example, a name of "input" gives input.log and input.tmp inside logDir.
    String logPath = this.logDir + name + ".log";
    String tmpPath = this.logDir + name + ".tmp";
    try
    {
      File logFile = new File(logPath);
      if (!logFile.exists())
        writeReport(logPath, throwable);
      else
      {
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists())
          tmpFile.delete();
        writeReport(tmpPath, throwable);
        File oldFile = new File(logPath);
        File newFile = new File(tmpPath);
        // Only lengths are compared. The Time field has a fixed-width format, so two reports of
        // the same trace normally have equal lengths even though their timestamps differ, and the
        // newer copy is dropped.
        if (oldFile.length() == newFile.length())
          newFile.delete();
        else
        {
          oldFile.delete();
          // Deleting first clears the target name so the rename can take it.
          newFile.renameTo(oldFile);
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  // Returns false when an identical trace was already recorded or writing failed.
  public final boolean saveTrace(Throwable throwable)
  {
    boolean flag = true;
    String logPath = this.logDir + "trace.log";
    String tmpPath = this.logDir + "trace.tmp";
    try
    {
      if (!new File(logPath).exists())
      {
        writeReport(logPath, throwable);
      }
      else
      {
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists())
          tmpFile.delete();
        writeReport(tmpPath, throwable);
        File oldFile = new File(logPath);
        File newFile = new File(tmpPath);
        if (oldFile.length() == newFile.length())
        {
          newFile.delete();
          // A false result here is what makes CrashHandler skip the service restart and the tips
          // screen.
          flag = false;
        }
        else
        {
          oldFile.delete();
          newFile.renameTo(oldFile);
          flag = true;
        }
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A write failure is also reported as not saved.
      flag = false;
    }
    return flag;
  }

  /**
   * The target is truncated (append is false). Header lines end with CRLF, and stack traces go
   * through printWriter, which wraps the same FileWriter, so they land in the same file.
   */
  private void writeReport(String path, Throwable throwable)
    throws IOException
  {
    FileWriter writer = new FileWriter(path, false);
    PrintWriter printWriter = new PrintWriter(writer);
    // Without package info, the three version lines are left out of the header.
    if (this.packageInfo != null)
    {
      writer.write("VersionName : " + this.packageInfo.versionName);
      writer.write("\r\n");
      writer.write("VersionCode : " + this.packageInfo.versionCode);
      writer.write("\r\n");
      writer.write("OldVersionCode : " + SettingsManager.getInstance().getOldSoftVersionNo());
      writer.write("\r\n");
    }
    writer.write("Manufacturer : " + Build.MANUFACTURER);
    writer.write("\r\n");
    writer.write("Model : " + Build.MODEL + "_" + DeviceInfoReporter.getInstance(this.context).getChannel());
    writer.write("\r\n");
    writer.write("AndroidVersion : " + Build.VERSION.RELEASE);
    writer.write("\r\n");
    writer.write("SDKVersion : " + Build.VERSION.SDK);
    writer.write("\r\n");
    String skinLabel = "SkinName : ";
    SkinData skin = SkinManager.getInstance().getCurrentSkinRecord();
    String skinText;
    // With no current skin record, the line holds only its label.
    if (skin == null)
      skinText = "";
    else
      skinText = skin.skinName + " # " + skin.id;
    writer.write(skinLabel + skinText);
    writer.write("\r\n");
    writer.write("DeviceId : " + DeviceInfoReporter.getInstance(this.context).getDeviceId());
    // The system identifier from the telephony service is written next to the reporter's own
    // device id.
    TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
    writer.write("\r\n");
    writer.write("Imei : " + telephonyManager.getDeviceId());
    writer.write("\r\n");
    writer.write("Channel : " + DeviceInfoReporter.getInstance(this.context).getChannel());
    writer.write("\r\n");
    writer.write("Time : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    writer.write("\r\n");
    // Two extra CRLFs leave a blank gap between the header and the trace.
    writer.write("\r\n");
    writer.write("\r\n");
    throwable.printStackTrace(printWriter);
    writer.write("\r\n");
    // The loop walks getCause until null, printing each nested cause as a full trace of its own,
    // each followed by a CRLF.
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
    {
      cause.printStackTrace(printWriter);
      writer.write("\r\n");
    }
    writer.close();
    printWriter.close();
  }
}
