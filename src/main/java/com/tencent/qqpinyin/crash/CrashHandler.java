/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping the context and
 * the previous handler, and prepares a native log directory on external storage with three static
 * file paths inside it. When an exception goes uncaught, it asks CrashLogWriter to save the trace.
 * Only if that save reports a new trace does it restart the core service when it is absent and
 * open the exception tips screen. In every case it then kills its own process and exits. init must
 * run with a non-null context before any crash, because uncaughtException relies on the stored
 * context.
 */
package com.tencent.qqpinyin.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tencent.qqpinyin.CoreService;
import com.tencent.qqpinyin.activity.ExceptionTipsActivity;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.List;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private static CrashHandler instance = null;
  /**
   * These three paths stay null until init runs with a non-null context.
   */
  public static String nativeCrashPath;
  public static String anrLogPath;
  public static String crashTimePath;
  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;

  private CrashHandler()
  {
  }

  /**
   * The instance is built lazily on first call; later calls return the same object.
   */
  public static CrashHandler getInstance()
  {
    if (instance == null) {
      instance = new CrashHandler();
    }
    return instance;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    // reportCrash is false when the new trace has the same length as the stored one, or when
    // writing failed, so a repeated crash skips the restart and the tips screen and only ends the
    // process.
    if ((throwable != null) && 
      (reportCrash(throwable)))
    {
      ActivityManager activityManager = (ActivityManager)this.context.getSystemService("activity");
      int flag = 0;
      int i = 0;
      // Only the first 30 running services are checked; flag becomes 1 if any of them is
      // CoreService.
      for (List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(30); i < services.size(); i++)
        if (services.get(i).service.getClassName().equals("com.tencent.qqpinyin.CoreService"))
          flag = 1;
      // Restart the core service if it is no longer running
      if (flag == 0)
      {
        Intent serviceIntent = new Intent(this.context, CoreService.class);
        serviceIntent.setAction("com.tencent.qqpinyin.coreservice");
        this.context.startService(serviceIntent);
      }
      Intent tipsIntent = new Intent(this.context, ExceptionTipsActivity.class);
      tipsIntent.setFlags(268435456);
      this.context.startActivity(tipsIntent);
    }
    // Reached on every path, so the crashed process never continues after a report.
    Process.killProcess(Process.myPid());
    System.exit(0);
  }

  private boolean reportCrash(Throwable throwable)
  {
    boolean saved = false;
    try {
      saved = new CrashLogWriter(this.context).saveTrace(throwable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return saved;
  }

  public final void init(Context context)
  {
    if (context != null)
    {
      this.context = context;
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
      String logDir = StorageUtils.getExternalStoragePath() + "/Tencent/QQInput/Log/native/";
      File dir = new File(logDir);
      if (!dir.exists())
        dir.mkdirs();
      nativeCrashPath = logDir + "native_crash.txt";
      anrLogPath = logDir + "qqpinyin_anr.txt";
      crashTimePath = logDir + "crash_time.txt";
    }
  }
}
