/*
 * Coordinates downloads of category dictionary files and the bookkeeping that follows each one.
 * startDownload and startUpgrade build a save path under the cell dictionary directory, register a
 * DictDownloadEntry keyed by server id in downloadTasks, and submit a DictDownloadTask to
 * TaskExecutor. The task reports back through the shared handler, whose message codes move the
 * node between the pending, downloading, analyzing and installed lists of DownloadedDictStore and
 * notify each registered listener. An entry stays in downloadTasks until success, cancel or
 * failure, so a second start for the same server id is ignored until then. CellDictBuildTask
 * separately rebuilds a combined cell binary from the installed .scel files.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.CellDictUtil;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;

public class CateDictManager {

	private Context context = null;
	/**
	 * Active downloads keyed by server id. Entries are added by startDownload and startUpgrade and
	 * removed only by the handler on success, cancel or failure.
	 */
	private HashMap<String, DictDownloadEntry> downloadTasks = null;
	private List<DictDownloadListener> listeners = null;
	private DictImporter analyzer = null;
	/**
	 * Loaded from a resource in the constructor; canStartDownload compares it against downloads in
	 * progress plus installed dictionaries.
	 */
	private int maxDownloads = 0;

	private DownloadedDictStore dictStore = null;

	/**
	 * Every message carries the server id under "taskid", which is used to look up the entry
	 * registered before the task was submitted; what 0 is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String serverId = bundle.getString("taskid");
			DictDownloadEntry entry = downloadTasks.get(serverId);
			if (msg.what == 2) { // 下载进度
				long max = bundle.getLong("totalsize");
				long current = bundle.getLong("downloadsize");
				if (max > 0) {
					// Multiplying by 100 before dividing keeps integer precision: current 512 of
					// max 2048 gives 51200 / 2048 = 25. The max > 0 guard avoids dividing by zero
					// when the size is unknown.
					entry.dict.file.downloadProgress = (int) (100 * current / max);
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).handleDictDownloadProgress(serverId,
								max,
								current);
					}
				}
			} else if (msg.what == 1) { // 开始下载
				entry.dict.file.downloadState = 1; // 下载中
				// Moves the node from the pending list to the downloading list.
				dictStore.addDownloading(entry.dict);
				dictStore.removePending(entry.dict);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleDictDownloadStart(serverId);
				}
			} else if (msg.what == 5) { // 下载成功
				entry.dict.file.downloadState = 2;
				entry.dict.file.downloadProgress = 100;
				// For an upgrade, the node LexiconManager already holds keeps its data and only
				// takes the new save path. When no such node exists, the downloaded node is
				// written instead.
				if (entry.state == DictDownloadEntry.DICT_STATE_UPGRADE) {
					LexiconNode old = LexiconManager
							.getInstance().findLexicon(entry.dict.file.id);
					if (old != null) {
						old.file.dictFileSavePath = entry.dict.file.dictFileSavePath;
						dictStore.updateDb(old);
					} else {
						dictStore.updateDb(entry.dict);
					}
				} else {
					// insertDb returns false and writes nothing when a row with this server id
					// already exists.
					dictStore.insertDb(entry.dict);
				}
				// Removing the entry frees the server id for a new start and stops it counting in
				// countActiveDownloads.
				downloadTasks.remove(serverId);
				dictStore.removeAnalyzing(entry.dict);
				dictStore.addDict(entry.dict);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleDictDownloadSuccess(serverId);
				}
			} else if (msg.what == 3) { // 取消下载
				entry.dict.file.downloadState = 0; // 下载初始状态
				downloadTasks.remove(serverId);
				dictStore.removeDownloading(entry.dict);
				// Cancel and failure both delete whatever was written to the save path.
				deleteFile(entry.dict.file.dictFileSavePath);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleDictDownloadCancel(serverId);
				}
			} else if (msg.what == 4) { // 开始解析
				// While analyzing, the state is reset and the node moves from the downloading list
				// to the analyzing list.
				entry.dict.file.downloadState = 0; // 下载初始状态
				dictStore.removeDownloading(entry.dict);
				dictStore.addAnalyzing(entry.dict);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleDictAnalysisStart(serverId);
				}
			} else if (msg.what != 0) { // 其余均为失败
				entry.dict.file.downloadState = 0; // 下载初始状态
				downloadTasks.remove(serverId);
				dictStore.removeAnalyzing(entry.dict);
				dictStore.removeDownloading(entry.dict);
				deleteFile(entry.dict.file.dictFileSavePath);
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleDictDownloadFail(serverId, msg.what);
				}
			}
		}
	};
	
	private final int poolSize = 3;
	
	/**
	 * Links a node to its task and save path. The state tells a fresh download from an upgrade,
	 * which changes how countActiveDownloads counts it and how success is stored.
	 */
	public class DictDownloadEntry {
		/**
		 * 初始下载状态
		 */
		public static final int DICT_STATE_INIT = 0;
		/**
		 * 升级状态
		 */
		public static final int DICT_STATE_UPGRADE = 1;

		public LexiconNode dict = null;
		public DictDownloadTask task = null;

		public int state = DICT_STATE_INIT;
		public String savePath = null;
	}

	private static volatile CateDictManager instance = null;

	private CateDictManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// component.
		this.context = context.getApplicationContext();
		downloadTasks = new HashMap<String, CateDictManager.DictDownloadEntry>();
		listeners = new ArrayList<DictDownloadListener>();
		dictStore = DownloadedDictStore.getInstance(this.context);
		analyzer = SettingsDictImporter.getInstance(this.context);

		maxDownloads = this.context.getResources().getInteger(
				R.integer.default_cate_max_num);
	}

	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is used; later
	 * arguments are ignored.
	 */
	public static CateDictManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CateDictManager.class) {
				if (instance == null) {
					instance = new CateDictManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 添加监听器
	 */
	public void addListener(DictDownloadListener listener) {
		// A listener that is already registered is not added twice, so it is notified once per
		// event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 移出监听器
	 */
	public void removeListener(DictDownloadListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * 清空所有监听器
	 */
	public void clearListeners() {
		listeners.clear();
	}

	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
	}

	/**
	 * Both paths are canonicalized, which resolves "..", "." and symlinks before comparing.
	 * Appending the separator stops "/x/cell" from matching "/x/cellar/a". Example: dir "/x/cell/"
	 * with name "../a" gives "/x/cell/../a.scel", which becomes "/x/a.scel" and returns false. An
	 * IOException also counts as outside.
	 */
	private static boolean isInDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 启动升级下载任务
	 * 
	 * @param node 要升级的词库
	 */
	public void startUpgrade(LexiconNode node) {
		// Unlike startDownload, there is no capacity check and no pending record. The entry is
		// marked DICT_STATE_UPGRADE, so countActiveDownloads does not count it.
		String serverId = node.file.serverId;
		if (downloadTasks.containsKey(serverId)) {
			return;
		}
		String filepath = node.file.name + ".scel";
		String dictFileDir = ReportParamBuilder
				.getScelCellDir();
		File dictDirFile = new File(dictFileDir);
		if (!dictDirFile.exists()) {
			// mkdir creates only the last directory level; parent directories must already exist.
			dictDirFile.mkdir();
		}
		String scelFilePath = dictFileDir + filepath;
		// A name that resolves outside the directory makes the call return silently, with no entry
		// and no listener event.
		if (!isInDir(dictFileDir, scelFilePath)) {
			return;
		}
		String downloadUrl = node.file.fileUrl;
		// The save path is set on the node before the task runs, because the handler's success,
		// cancel and failure branches read it from there.
		node.file.dictFileSavePath = scelFilePath;

		DictDownloadEntry entry = new DictDownloadEntry();
		DictDownloadTask task = new DictDownloadTask(serverId, context, handler,
				downloadUrl, scelFilePath, entry, analyzer);
		entry.state = DictDownloadEntry.DICT_STATE_UPGRADE;
		entry.dict = node;
		entry.task = task;
		entry.savePath = scelFilePath;
		
		// The entry is registered before submitting, so the handler can find it for the task's
		// first message.
		downloadTasks.put(serverId, entry);
		TaskExecutor.submit(task);
	}
	
	/**
	 * 启动下载任务
	 * 
	 * @param node 要下载的词库
	 */
	public void startDownload(LexiconNode node) {
		String serverId = node.file.serverId;
		if (downloadTasks.containsKey(serverId)) {
			return;
		}

		if (!canStartDownload()) {
			return;
		}

		String filepath = node.file.name + ".scel";
		String dictFileDir = ReportParamBuilder
				.getScelCellDir();
		File dictDirFile = new File(dictFileDir);
		if (!dictDirFile.exists()) {
			dictDirFile.mkdir();
		}
		String scelFilePath = dictFileDir + filepath;
		if (!isInDir(dictFileDir, scelFilePath)) {
			return;
		}
		String downloadUrl = node.file.fileUrl;
		node.file.dictFileSavePath = scelFilePath;

		DictDownloadEntry entry = new DictDownloadEntry();
		DictDownloadTask task = new DictDownloadTask(serverId, context, handler,
				downloadUrl, scelFilePath, entry, analyzer);
		entry.dict = node;
		entry.task = task;
		entry.savePath = scelFilePath;
		
		downloadTasks.put(serverId, entry);
		// The node stays pending until the handler's start message (what 1) moves it to
		// downloading.
		dictStore.addPending(node); // 记录为未下载
		TaskExecutor.submit(task);
	}

	/**
	 * 取消下载
	 * 
	 * @param node 要取消下载的词库
	 */
	public void cancelDownload(LexiconNode node) {
		String serverId = node.file.serverId;
		if (!downloadTasks.containsKey(serverId)) {
			return;
		}
		DictDownloadEntry entry = downloadTasks.get(serverId);
		// This only asks the task to stop. The entry and file are cleaned up later, when the
		// handler gets the cancel or failure message.
		entry.task.cancel();
	}
	
	public void cancelAllDownloads() {
		for (Map.Entry<String, DictDownloadEntry> entry : downloadTasks.entrySet()) {
			entry.getValue().task.cancel();
		}
	}

	/**
	 * 是否可以开启新的下载
	 */
	public boolean canStartDownload() {
		return (countActiveDownloads() < maxDownloads);
	}

	/**
	 * 统计下载中的任务及已安装的词库数
	 */
	public int countActiveDownloads() {
		int curDownloads = 0;
		for (Map.Entry<String, DictDownloadEntry> entry : downloadTasks.entrySet()) {
			if (entry.getValue().state == DictDownloadEntry.DICT_STATE_INIT) {
				curDownloads++;
			}
		}
		return curDownloads + dictStore.getDicts().size(); // 计上已安装的
	}
	
	/**
	 * The caller's handler receives a message with the given what only if the build does not
	 * return -1.
	 */
	public void buildCellDict(Context context, Handler handler, int what, String bundle) {
		TaskExecutor.submit(new CellDictBuildTask(context, handler, what, bundle));
	}
	
	public class CellDictBuildTask extends BaseTask {
		
		private int what;
		private String dictName;
		
		public CellDictBuildTask(Context context, Handler handler, int what, String dictName) {
			super(context, handler);
			this.what = what;
			this.dictName = dictName;
		}

		@Override
		public void run() {
			byte buffer[] = new byte[4096];
			String destFileName = dictName + ".scel";
			
			String cellDictDir = ReportParamBuilder.getScelCellDir();
			File destFile = new File(cellDictDir + destFileName);
			// An existing output file is deleted before rebuilding, but only when its path lies
			// inside the cell directory.
			if (destFile.exists() && isInDir(cellDictDir, destFile.getPath())) {
				destFile.delete();
			}
			
			ArrayList<String> paths = new ArrayList<String>();
			String enabledNames = SettingsManager.getInstance().getCellInstalled();
			// Names are stored as "a;b;c;". With dictName "b" the entry "b" is skipped, so the dict
			// being built is left out.
			if (enabledNames != null && !enabledNames.equals("")) {
				String[] names = enabledNames.split(";");
				for (String name : names) {
					if (name.equals(dictName)) {
						continue;
					}
					// Only names whose .scel file exists are passed, and they are passed as names
					// relative to the cell directory.
					File scelFile = new File(ReportParamBuilder.getScelCellDir() + name + ".scel");
					if (scelFile.exists()) {
						paths.add(name + ".scel");
					}
				}
			}
			// When the result is -1, no message is sent, so the caller gets no signal that the
			// build failed.
			int ret = CellDictUtil.buildCellBin(QQPYInputMethodApplication.getApplictionContext(), paths, buffer);
			if (ret != -1) {
				if (handler != null) {
					Message message = new Message();
					message.what = what;
					handler.sendMessage(message);
				}
			}
		}
		
	}
}
