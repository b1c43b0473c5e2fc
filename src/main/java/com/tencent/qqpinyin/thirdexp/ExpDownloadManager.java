/*
 * Tracks expression-pack zip downloads keyed by expPkgId, with one DownloadTask per id, and runs
 * them on a lazily built pool of three threads. startDownload checks the target path, records the
 * task in the map and submits it. The other synchronized methods read or change that task's flags
 * by id, and cancelDownload or cancelAll stop the work and drop it from the map. Each DownloadTask
 * downloads through the network client and posts a result code to every Handler registered for it,
 * whether given at start or added later through addHandler. The two adapter fields are only stored
 * and returned here.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 表情下载管理
 */
public class ExpDownloadManager {
	
	/**
	 * Created lazily in getInstance; cancelAll sets it back to null, so the next getInstance
	 * builds a fresh manager with an empty map.
	 */
	private static ExpDownloadManager instance;

	/**
	 * Keyed by expPkgId. A key stays present from startDownload until cancelDownload, removeTask
	 * or cancelAll, and while it is present a second startDownload for the same id does nothing.
	 */
	private Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private ExpOnlineFlowViewAdapter flowAdapter;
	private ExpOnLineListAdapter listAdapter;
	
	private ExecutorService executor;

	private ExpDownloadManager() {

	}

	public static ExpDownloadManager getInstance() {
		if (instance == null) {
			synchronized (ExpDownloadManager.class) {
				if (instance == null) {
					instance = new ExpDownloadManager();
				}
			}
		}
		return instance;
	}


	/**
	 * 开始下载
	 * @param expinfo
	 */
	public synchronized void startDownload(Context context,ExpInfo expinfo,Handler handler) {
		if(expinfo == null) {
			return;
		}
		String name = expinfo.expPkgId+".zip";
		String saveDir= ( StorageUtil.getStorageRoot() +
		        context.getResources().getString(R.string.sdcard_exp_path) + "/");
		// Canonical paths resolve any ".." in the id, so a zip path that would land outside
		// saveDir is refused and nothing is queued.
		if(!isInsideDir(new File(saveDir), new File(saveDir + name))) {
			return;
		}
		if(tasks.get(expinfo.expPkgId) == null ) {
			DownloadTask task = new DownloadTask(context, handler, expinfo.zipUrl, saveDir+name);
			tasks.put(expinfo.expPkgId, task);
			Future<String> future = getExecutor().submit(task);
			// The finished flag is set right after submission and cleared only by the cancel
			// paths, so in the methods below true means the task is registered and not cancelled,
			// not that the download has completed.
			task.setFinished(true);
			task.setFuture(future);
		}
	}
	
	/**
	 * Compares canonical paths with a trailing separator, so a sibling folder sharing the prefix
	 * does not pass. Example: base /sd/exp and file /sd/exp2/a.zip give a target that does not
	 * start with "/sd/exp/", so the result is false; an id of "../a" resolves to /sd/a.zip and
	 * also fails. An error while resolving either path counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds the fixed pool of three threads on first use; after cancelAll shuts it down and nulls
	 * it, the next call creates a new pool.
	 */
	public ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ExecutorService.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(3);
				}
			}
		}
		return executor;
	}
	
	/**
	 * 下载进度
	 * @param expinfo
	 * @return 0:无下载任务 100:任务未在进行 其它:任务进度
	 */
	public synchronized int getProgress(ExpInfo expinfo) {
		// Because the flag is set true at submission, a registered task returns the progress value
		// stored through setProgress, and an unknown or null id gives 0.
		if(expinfo == null) {
			return 0;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return 0;
		}
		else {
			if(task.isFinished() == false) {
				return 100;
			}
			else {
				if(task.isFinished()){
					return task.getProgress();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Stores a progress value on the registered task for this id; when there is no task the value
	 * is dropped, so progress reported before startDownload or after a cancel is lost.
	 */
	public synchronized void setProgress(ExpInfo expinfo,int progress) {
		if(expinfo == null) {
			return ;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return ;
		}
		else {
			if(task.isFinished() == false) {
				return ;
			}
			else {
				if(task.isFinished()){
					task.setProgress(progress);
				}
			}
		}
	}
	
	/**
	 * Answers from the task's paused flag as set by setPaused, not from anything on disk; an id
	 * with no task gives false.
	 */
	public synchronized boolean isDownloaded(ExpInfo expinfo) {
		if(expinfo == null) {
			return false;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return false;
		}
		else {
			return task.isPaused();
		}
	}
	
	public synchronized void setPaused(ExpInfo expinfo,boolean paused) {
		if(expinfo == null) {
			return;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return;
		}
		else {
			task.setPaused(paused);
		}
	}
	
	/**
	 * Lets another screen receive the task's final result message too; handlers are kept in a
	 * list, so adding the same handler twice makes it get each message twice.
	 */
	public synchronized void addHandler(Handler handler,ExpInfo expinfo) {
		if(expinfo == null) {
			return;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return;
		} 
		task.addHandler(handler);
	}
	
	/**
	 * True while the id has a registered, uncancelled task, since the finished flag stays true
	 * from submission until a cancel path clears it.
	 */
	public synchronized boolean isRunning(ExpInfo expinfo) {
		if(expinfo == null) {
			return false;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task == null ) {
			return false;
		} else {
			if(task.isFinished()){
				return task.isFinished();
			}
		}
		return false;
	}
	
	// 必须取消请求
	public synchronized void cancelDownload(ExpInfo expinfo) {
		if(expinfo == null) {
			return ;
		}
		
		DownloadTask task = tasks.get(expinfo.expPkgId);
		
		if(task != null) {
			task.setProgress(0);
			task.cancel();
			task.setFinished(false);
		
			tasks.remove(expinfo.expPkgId);
		}
	}
	
	/**
	 * Drops the entry without cancelling it, so a running download keeps going and still messages
	 * its handlers, while getProgress and isRunning answer as if no task existed.
	 */
	public synchronized void removeTask(ExpInfo expinfo) {
		if(expinfo == null) {
			return ;
		}
		DownloadTask task = tasks.get(expinfo.expPkgId);
		if(task != null) {
			tasks.remove(expinfo.expPkgId);
		}
	}

	public synchronized boolean hasTasks() {
		if(tasks != null && tasks.size() > 0) {
		    for(String key:tasks.keySet()) {
		        DownloadTask task = tasks.get(key);
		        if(task != null) return true;
		    }		    
		}
		return false;
	}
	
	/**
	 * Acts only when at least one task is registered: each task is then cancelled, the pool is
	 * interrupted through shutdownNow and discarded, the map is cleared and the singleton is
	 * reset. With an empty map nothing is touched, not even the executor.
	 */
	public synchronized void cancelAll() {
	    if(tasks != null && tasks.size() > 0) {
            for(String key:tasks.keySet()) {
                DownloadTask task = tasks.get(key);
       
                if(task != null){
                    if(task != null) {
                        task.setProgress(0);
                        task.cancel();
                        task.setFinished(false);
                    }
                }
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            tasks.clear();
            instance = null;
        }
	}
	
	/**
	 * Callable run by the pool; it holds the per-download state that the manager reads and writes,
	 * and cancel reaches both the HTTP client and the Future.
	 */
	class DownloadTask implements Callable{
		private Context context;
		private String url;
		private String savePath;
		private boolean paused = false;
		private List<Handler> handlers = new ArrayList<Handler>();
		private int progress = 0;
		private boolean finished = false;
		Future<String> future = null;
		private com.tencent.qqpinyin.network.HttpClientConfigurer client;
		public DownloadTask(Context context,Handler handler,String url,String savePath) {
			this.context = context;
			this.url = url;
			
			// The app version is appended as a query string to every download URL.
			this.url = this.url +  "?version=" + SettingsManager.getInstance().getVersion();
			
			this.savePath = savePath;
			this.handlers.add(handler);
		}
		
		public boolean isPaused() {
			return this.paused;
		}
		
		public void setPaused(boolean paused) {
			this.paused = paused;
		}
		
		public int getProgress() {
			return this.progress;
		}
		
		public void setProgress(int progress) {
			this.progress = progress;
		}
		
		public boolean isFinished() {
			return this.finished;
		}
		
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
		
		public void setFuture(Future<String> future) {
			this.future = future;
		}
		
		public void addHandler(Handler handler) {
			this.handlers.add(handler);
		}
		
		public void cancelRequest() {
			if(client != null) {
				client.cancel();
			}
		}
		
		/**
		 * Relies on setFuture having run, which startDownload does right after submit;
		 * cancel(true) also interrupts the pool thread.
		 */
		public void cancel() {
			this.progress = 0;
			cancelRequest();
			this.future.cancel(true);
		}
		
		/**
		 * A new client is created on each run and kept in the field so that cancelRequest can stop
		 * it; the save path is the zip path chosen in startDownload.
		 */
		public String download() throws Exception {
		    client = com.tencent.qqpinyin.network.HttpClientConfigurer.create(context);
			int result = client.download(this.url, this.savePath, handlers);
			
			// A cancelled client sends no message, so handlers hear nothing after a cancel.
			// Example of the mapping below: a result of 0 is reported as 2.
			if(!client.isCancelled()) {
				// 结果 1 和 -3 原样通知，其余结果按 2 通知
				int msg = 1;
				if(result != 1) {
				    msg = -3;
				    if(result != -3) {
				        msg = 2;
				    }
				}
				if(handlers.size() != 0) {
					for(Handler handler:handlers) {
						handler.sendEmptyMessage(msg);
					}
				}
			}
			
			return this.url;
		}

	    @Override
	    public Object call() throws Exception {
	        return download();
	    }
	}
	
	public ExpOnLineListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ExpOnLineListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }
    
    public void setFlowAdapter(ExpOnlineFlowViewAdapter flowAdapter) {
        this.flowAdapter = flowAdapter;
    }
}
