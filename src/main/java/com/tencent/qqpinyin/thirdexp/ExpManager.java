/*
 * Runs expression package zip downloads on a shared pool of three threads and keeps one
 * DownloadTask per expPkgId in a map. Through that map callers query progress, attach more
 * Handlers, flag, stop or drop a download. Methods that touch the map are synchronized on the
 * singleton, while the tasks run on pool threads and report results only as messages to their
 * Handlers. A finished task stays in the map until stopDownload or removeTask takes it out.
 * releaseAll stops everything and discards the singleton, so the next getInstance builds a fresh
 * one.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExpManager
{
  private static ExpManager sInstance = null;
  private ExecutorService executor;
  private ExpOnLineListAdapter listAdapter;
  private ExpOnlineFlowViewAdapter flowViewAdapter;
  /**
   * Keyed by expPkgId; holds at most one task per package, because startDownload skips ids already
   * present.
   */
  private Map<String, DownloadTask> tasks = new HashMap();
  
  private ExpManager() {}
  
  /**
   * Created on first call; after releaseAll clears sInstance, the next call returns a new manager
   * with an empty map and no executor.
   */
  public static ExpManager getInstance()
  {
    if (sInstance == null) {
      synchronized (ExpManager.class)
      {
        if (sInstance == null) {
          sInstance = new ExpManager();
        }
      }
    }
    return sInstance;
  }
  
  /**
   * The zip is saved as the exp directory plus expPkgId and ".zip". Null info, a path outside that
   * directory, or an id already in the map make this a no-op. The task is marked started right
   * after submission, so isDownloading is true even before a pool thread picks it up.
   */
  public final synchronized void startDownload(Context paramContext, ExpInfo paramExpInfo, Handler paramHandler)
  {
    if (paramExpInfo != null)
    {
      String fileName = paramExpInfo.expPkgId + ".zip";
      String str = StorageUtils.getSdcardPath() + paramContext.getResources().getString(R.string.sdcard_exp_path) + "/";
      // Skips ids that would leave the directory; e.g. an expPkgId of "../x" resolves to a file
      // beside the exp directory, so nothing is downloaded.
      if (!isInsideDir(str, str + fileName)) {
        return;
      }
      if (this.tasks.get(paramExpInfo.expPkgId) == null)
      {
        DownloadTask localDownloadTask = new DownloadTask(paramContext, paramHandler, paramExpInfo.zipUrl, str + fileName);
        this.tasks.put(paramExpInfo.expPkgId, localDownloadTask);
        Future localFuture = getExecutor().submit((Callable)localDownloadTask);
        localDownloadTask.setStarted(true);
        localDownloadTask.setFuture(localFuture);
      }
    }
  }
  
  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
   * separator is appended to the base so that a sibling directory such as "exp2" does not pass as
   * inside "exp". An IOException while resolving counts as outside.
   */
  private static boolean isInsideDir(String paramDir, String paramPath)
  {
    try
    {
      String base = new File(paramDir).getCanonicalPath();
      String target = new File(paramPath).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
    catch (IOException localIOException)
    {
      return false;
    }
  }
  
  /**
   * Builds the fixed pool of 3 threads on first use, so at most three downloads run at once and
   * later ones wait in its queue; releaseAll shuts it down and nulls it, and the next call builds
   * a new pool.
   */
  private ExecutorService getExecutor()
  {
    if (this.executor == null) {
      synchronized (ExecutorService.class)
      {
        if (this.executor == null) {
          this.executor = Executors.newFixedThreadPool(3);
        }
      }
    }
    return this.executor;
  }
  
  /**
   * No info or no task gives 0; a started task gives the last value stored through setProgress.
   */
  public final synchronized int getProgress(ExpInfo paramExpInfo)
  {
    int i;
    if (paramExpInfo == null)
    {
      i = 0;
    }
    else
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if (localDownloadTask == null) {
        i = 0;
      } else if (!localDownloadTask.isStarted()) {
        // a task that is no longer started counts as finished
        i = 100;
      } else if (localDownloadTask.isStarted()) {
        i = localDownloadTask.getProgress();
      } else {
        i = 0;
      }
    }
    return i;
  }
  
  /**
   * Only a started task takes the value; after stopDownload the entry is gone, so later calls are
   * ignored.
   */
  public final synchronized void setProgress(ExpInfo paramExpInfo, int paramInt)
  {
    if (paramExpInfo != null)
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if ((localDownloadTask != null) && (localDownloadTask.isStarted()) && (localDownloadTask.isStarted())) {
        localDownloadTask.setProgress(paramInt);
      }
    }
  }
  
  /**
   * Reflects only the flag set by cancelDownload; false when no task exists.
   */
  public final synchronized boolean isCancelled(ExpInfo paramExpInfo)
  {
    boolean bool;
    if (paramExpInfo == null)
    {
      bool = false;
    }
    else
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      bool = localDownloadTask == null ? false : localDownloadTask.isCancelled();
    }
    return bool;
  }
  
  /**
   * Only sets the flag: the task keeps running and stays in the map. stopDownload is the call that
   * halts it.
   */
  public final synchronized void cancelDownload(ExpInfo paramExpInfo)
  {
    if (paramExpInfo != null)
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if (localDownloadTask != null) {
        localDownloadTask.cancel();
      }
    }
  }
  
  public final synchronized void addHandler(Handler paramHandler, ExpInfo paramExpInfo)
  {
    if (paramExpInfo != null)
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if (localDownloadTask != null) {
        localDownloadTask.addHandler(paramHandler);
      }
    }
  }
  
  /**
   * True only for a task in the map whose started flag is set; startDownload sets the flag, and
   * stopDownload and releaseAll clear it.
   */
  public final synchronized boolean isDownloading(ExpInfo paramExpInfo)
  {
    boolean bool;
    if (paramExpInfo == null)
    {
      bool = false;
    }
    else
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if (localDownloadTask == null) {
        bool = false;
      } else if (localDownloadTask.isStarted()) {
        bool = localDownloadTask.isStarted();
      } else {
        bool = false;
      }
    }
    return bool;
  }
  
  /**
   * Removing the entry last lets a later startDownload for the same package create a new task.
   */
  public final synchronized void stopDownload(ExpInfo paramExpInfo)
  {
    if (paramExpInfo != null)
    {
      DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(paramExpInfo.expPkgId);
      if (localDownloadTask != null)
      {
        localDownloadTask.setProgress(0);
        localDownloadTask.stopTask();
        localDownloadTask.setStarted(false);
        this.tasks.remove(paramExpInfo.expPkgId);
      }
    }
  }
  
  /**
   * Drops the entry without stopping the task, so a running download goes on and its handlers
   * still get the final message, but the manager no longer reports on it.
   */
  public final synchronized void removeTask(ExpInfo paramExpInfo)
  {
    if ((paramExpInfo != null) && ((DownloadTask)this.tasks.get(paramExpInfo.expPkgId) != null)) {
      this.tasks.remove(paramExpInfo.expPkgId);
    }
  }
  
  public final synchronized boolean hasTasks()
  {
    if ((this.tasks != null) && (this.tasks.size() > 0))
    {
      Iterator<String> localIterator = this.tasks.keySet().iterator();
      while (localIterator.hasNext()) {
        if (this.tasks.get(localIterator.next()) != null) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * With an empty map nothing happens, and the executor and singleton are kept. Otherwise every
   * task is stopped, the pool is shut down with interrupts, the map is cleared and sInstance is
   * nulled.
   */
  public final synchronized void releaseAll()
  {
    if ((this.tasks != null) && (this.tasks.size() > 0))
    {
      Iterator localIterator = this.tasks.keySet().iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        DownloadTask localDownloadTask = (DownloadTask)this.tasks.get(str);
        if ((localDownloadTask != null) && (localDownloadTask != null))
        {
          localDownloadTask.setProgress(0);
          localDownloadTask.stopTask();
          localDownloadTask.setStarted(false);
        }
      }
      if (this.executor != null)
      {
        this.executor.shutdownNow();
        this.executor = null;
      }
      this.tasks.clear();
      sInstance = null;
    }
  }
  
  public final ExpOnLineListAdapter getListAdapter()
  {
    return this.listAdapter;
  }
  
  public final void setListAdapter(ExpOnLineListAdapter paramExpOnLineListAdapter)
  {
    this.listAdapter = paramExpOnLineListAdapter;
  }
  
  public final void setFlowViewAdapter(ExpOnlineFlowViewAdapter paramExpOnlineFlowViewAdapter)
  {
    this.flowViewAdapter = paramExpOnlineFlowViewAdapter;
  }
  
  /**
   * One zip download to savePath; call runs on a pool thread, and the other methods are reached
   * through the manager under its lock.
   */
  final class DownloadTask
    implements Callable
  {
    private boolean cancelled = false;
    private Context context;
    Future<String> future = null;
    private HttpDownloader downloader;
    private List<Handler> handlers = new ArrayList();
    private int progress = 0;
    private String savePath;
    private boolean started = false;
    private String url;
    
    public DownloadTask(Context paramContext, Handler paramHandler, String paramString1, String paramString2)
    {
      this.context = paramContext;
      this.url = paramString1;
      // Appends "?version=" and the soft version number; e.g. a zipUrl ending "p.zip" with version
      // 123 becomes "p.zip?version=123".
      this.url = (this.url + "?version=" + SettingsManager.getInstance().getSoftVersionNo());
      this.savePath = paramString2;
      this.handlers.add(paramHandler);
    }
    
    /**
     * Passes the handler list to HttpDownloader. Unless the downloader was cancelled, each handler
     * then gets one empty message: 1 when the result is 1, -3 when it is -3, and 2 for any other
     * result. The url is returned as the future's value.
     */
    public final Object call()
      throws Exception
    {
      int m = -3;
      this.downloader = HttpDownloader.newInstance(this.context);
      int j = this.downloader.downloadFileToHandlers(this.url, this.savePath, this.handlers);
      if (!this.downloader.isCancelled())
      {
        if (j == 1) {
          m = 1;
        } else if (j != -3) {
          m = 2;
        }
        if (this.handlers.size() != 0) {
          for (Handler localHandler : this.handlers) {
            localHandler.sendEmptyMessage(m);
          }
        }
      }
      return this.url;
    }
    
    public final boolean isCancelled()
    {
      return this.cancelled;
    }
    
    public final void cancel()
    {
      this.cancelled = true;
    }
    
    public final int getProgress()
    {
      return this.progress;
    }
    
    public final void setProgress(int paramInt)
    {
      this.progress = paramInt;
    }
    
    public final boolean isStarted()
    {
      return this.started;
    }
    
    public final void setFuture(Future<String> paramFuture)
    {
      this.future = paramFuture;
    }
    
    public final void setStarted(boolean paramBoolean)
    {
      this.started = paramBoolean;
    }
    
    public final void addHandler(Handler paramHandler)
    {
      this.handlers.add(paramHandler);
    }
    
    /**
     * downloader stays null until call() has started on a pool thread, hence the check;
     * future.cancel(true) removes a queued task or interrupts a running one.
     */
    public final void stopTask()
    {
      this.progress = 0;
      if (this.downloader != null) {
        this.downloader.cancel();
      }
      this.future.cancel(true);
    }
  }
}
