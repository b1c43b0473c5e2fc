/*
 * Runs category-dictionary downloads on a shared three-thread pool and tracks each one in a map
 * keyed by dictionary id until a success, cancel or failure message removes it. Each download task
 * reports back through the handler field, which turns numeric message codes into status changes on
 * the LexiconNode, calls on DownloadedDictManager, file cleanup and listener callbacks. The id map
 * is the duplicate guard. Together with the stored dictionaries, it is also the count checked
 * against a resource-defined category limit. The same pool also rebuilds the combined cell
 * dictionary binary without a given category.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.server.CellDictUtil;
import com.tencent.qqpinyin.settings.LexiconManager;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.MessageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DictDownloadManager {
    private static DictDownloadManager instance = null;
    private Context context = null;
    private ExecutorService executor = null;
    private HashMap<String, DownloadTask> tasks = null;
    private DownloadedDictManager dictStore = null;
    private List<DictDownloadListener> listeners = null;
    private DictUpdater updater = null;

    /**
     * Read once from resources in the constructor and compared against by canStartDownload.
     */
    private int maxCateNum = 0;
    private final int maxConcurrent = 3;

    private DictDownloadManager(Context context) {
        this.context = context;
        tasks = new HashMap<String, DownloadTask>();
        listeners = new ArrayList<DictDownloadListener>();
        // Downloads and BuildCellTask share these three threads, so further submissions wait in
        // the pool's queue.
        executor = Executors.newFixedThreadPool(maxConcurrent);
        dictStore = DownloadedDictManager.getInstance(context);
        updater = LocalDictUpdater.getInstance(context);

        maxCateNum = context.getResources().getInteger(R.integer.default_cate_max_num);
    }

    /**
     * The first call builds the manager with its context, so dictStore, updater and maxCateNum
     * come from that context; a later non-null context replaces only the stored context field.
     */
    public static DictDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DictDownloadManager(context);
        } else {
            if (context != null) {
                instance.context = context;
            }
        }
        return instance;
    }

    /**
     * A listener already present is not added again, so each registered one gets every callback
     * once.
     */
    public final void addListener(DictDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(DictDownloadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * @param dictInfo
     */
    public final void startDownload(LexiconNode dictInfo) {
        String taskId = dictInfo.file.dictId;
        // A second call for an id still in tasks does nothing until the handler removes that
        // entry.
        if (!tasks.containsKey(taskId)) {

            String fileName = dictInfo.file.catName + ".scel";

            //判断文件curPath是否存在
            String curPath = DeviceInfoReporter.getScelCellPath();

            File file = new File(curPath);
            if (!file.exists()) {
                // mkdir creates only the last element of the path.
                file.mkdir();
            }

            String url = dictInfo.file.url;
            String filePath = curPath + fileName;

            // The path is stored on the node before the download starts, so the handler's success
            // update and its cancel or failure cleanup can find the file.
            dictInfo.file.localPath = filePath;

            DownloadTask task = new DownloadTask();
            DictDownloadTask th = new DictDownloadTask(taskId, context, handler, url, filePath, task, updater);
            // State 1 makes a later success update an existing database record instead of saving a
            // new one, and keeps this task out of the canStartDownload count.
            task.state = 1;
            task.dictInfo = dictInfo;
            task.downloader = th;
            task.filePath = filePath;
            tasks.put(taskId, task);

            // submit returns at once; progress and the outcome arrive later as handler messages.
            executor.submit(th);
        }
    }

    /**
     * Works like startDownload but only runs when canStartDownload allows it, leaves state at 0 so
     * the task counts toward the limit, and records the node as pending before submitting.
     */
    public final void startDownloadIfAllowed(LexiconNode dictInfo) {
        String taskId = dictInfo.file.dictId;

        if (!tasks.containsKey(taskId)
                && canStartDownload()) {

            String catName = dictInfo.file.catName;
            String fileName = catName + ".scel";

            //判断文件curPath是否存在
            String curPath = DeviceInfoReporter.getScelCellPath();

            File file = new File(curPath);
            if (!file.exists()) {
                file.mkdir();
            }

            String url = dictInfo.file.url;
            String filePath = curPath + fileName;

            dictInfo.file.localPath = filePath;

            DownloadTask task = new DownloadTask();
            DictDownloadTask th = new DictDownloadTask(taskId, context, handler, url, filePath, task, updater);
            task.dictInfo = dictInfo;
            task.downloader = th;
            task.filePath = filePath;
            tasks.put(taskId, task);

            dictStore.addPending(dictInfo);
            executor.submit(th);
        }
    }

    /**
     * This only asks the downloader to stop; the entry stays in tasks until the handler removes
     * it, and an unknown id is ignored.
     */
    public final void cancelDownload(LexiconNode dictInfo) {
        String taskId = dictInfo.file.dictId;
        if (tasks.containsKey(taskId)) {
            DownloadTask task = tasks.get(taskId);
            task.downloader.cancel();
        }
    }

    /**
     * Entries are not removed here; the handler removes each one when its result message arrives.
     */
    public final void cancelAll() {
        Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, DownloadTask> m = iterator.next();
            DownloadTask task = m.getValue();
            task.downloader.cancel();
        }
    }

    /**
     * Counts state-0 tasks plus stored dictionaries, e.g. 2 such tasks and 7 stored give 9, which
     * is below a limit of 10, so it returns true.
     */
    public final boolean canStartDownload() {

        int num = 0;
        Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, DownloadTask> m = iterator.next();
            DownloadTask task = m.getValue();
            if(task.state == 0) {
                num++;
            }
        }

        num += dictStore.getAllDicts().size();
        // The comparison is strict: 2 pending plus 8 stored against a limit of 10 gives false.
        return num < maxCateNum ? true:false;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first
     * constructs the manager and handles messages there one at a time.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Every message carries the dictionary id under "taskid" in its data bundle, and that
            // id selects the DownloadTask.
            String taskId = bundle.getString("taskid");
            DownloadTask task = tasks.get(taskId);

            // Code 5 is success: status 2, progress 100.
            if (msg.what == 5) {
                task.dictInfo.file.status = 2;
                task.dictInfo.file.progress = 100;

                if (task.state == 1) {
                    // The stored lexicon is looked up by file.id, and only its localPath is
                    // replaced with the new file's path before updating.
                    LexiconNode old = LexiconManager.getInstance()
                            .findLexicon(task.dictInfo.file.id);
                    if (old != null) {
                        old.file.localPath = task.dictInfo.file.localPath;
                        dictStore.updateInDb(old);
                    } else {
                        dictStore.updateInDb(task.dictInfo);
                    }
                } else {
                    dictStore.saveToDb(task.dictInfo);
                }

                // The finished task leaves tasks as it joins the stored set through addToAll, so
                // the canStartDownload count stays the same.
                tasks.remove(taskId);
                dictStore.removeQueued(task.dictInfo);
                dictStore.addToAll(task.dictInfo);

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).handleDictDownloadSuccess(taskId);
                }
            } else if (msg.what == 0) {
                // no action
            } else if (msg.what == 1) {
                // Code 1 is the start of a download: status 1, and the node moves from pending to
                // installed.
                task.dictInfo.file.status = 1;

                dictStore.addInstalled(task.dictInfo);
                dictStore.removePending(task.dictInfo);

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).handleDictDownloadStart(taskId);
                }
            } else if (msg.what == 2) {
                long total = bundle.getLong("totalsize");
                long current = bundle.getLong("downloadsize");

                // A total of 0 or less is skipped, which avoids dividing by zero. Multiplying
                // first keeps integer precision: 512 of 2048 bytes gives 512*100/2048 = 25.
                if (total > 0) {
                    long percent = current * 100 / total;
                    task.dictInfo.file.progress = (int) percent;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).handleDictDownloadProgress(taskId, total, current);
                    }
                }
            } else if (msg.what == 3) {
                // Code 3 is cancellation; the id is freed and any partly written file removed.
                task.dictInfo.file.status = 0;

                tasks.remove(taskId);
                dictStore.removeInstalled(task.dictInfo);
                File f = new File(task.dictInfo.file.localPath);
                // Only a regular file is deleted, so a directory at that path is left alone.
                if (f.exists() && !f.isDirectory()) {
                    f.delete();
                }

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).handleDictDownloadCancel(taskId);
                }
            } else if (msg.what == 4) {
                // Code 4 moves the node from installed to queued but keeps the task in tasks, so
                // the id stays blocked and a later message can still find it.
                task.dictInfo.file.status = 0;

                dictStore.removeInstalled(task.dictInfo);
                dictStore.addQueued(task.dictInfo);

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).handleDictAnalysisStart(taskId);
                }
            } else {
                // Every other code is a failure; the raw code is passed on to the listeners.
                task.dictInfo.file.status = 0;

                tasks.remove(taskId);
                dictStore.removeQueued(task.dictInfo);
                dictStore.removeInstalled(task.dictInfo);
                File f = new File(task.dictInfo.file.localPath);
                if (f.exists() && !f.isDirectory()) {
                    f.delete();
                }

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).handleDictDownloadFail(taskId, msg.what);
                }
            }
        }
    };

    /**
     * The same instance is also handed to the DictDownloadTask constructor, so the handler and the
     * downloader share it.
     */
    public final class DownloadTask {
        public LexiconNode dictInfo;
        public DictDownloadTask downloader;
        public String filePath;
        // 1 when started via startDownload(), 0 otherwise
        public int state = 0;
    }

    /**
     * Queued on the download pool, so it can wait behind up to three running downloads; the
     * handler gets what only when the build does not return -1.
     */
    public void buildCellDict(Context context, Handler handler, int what, String catName) {
        BuildCellTask task = new BuildCellTask(context, handler, what, catName);
        executor.submit(task);
    }

    public final class BuildCellTask extends MessageTask {

        private String catName;
        private int what;
        public BuildCellTask(Context context, Handler handler, int what, String catName) {
            super(context, handler);
            this.what = what;
            this.catName = catName;
        }


        @Override
        public void run() {
            // This 4096-byte buffer is passed to buildCellBin together with the file list.
            byte[] header = new byte[4096];
            String binName = catName + ".scel";
            // The category's own .scel file is deleted before the rebuild.
            File file = new File(DeviceInfoReporter.getScelCellPath() + binName);
            if (file.exists()) {
                file.delete();
            }

            //Notice: 获取当前未被删除的所有scel词库
            ArrayList<String> list = new ArrayList<String>();
            SettingsManager.getInstance().getCellInstalled();
            String cellName = SettingsManager.getInstance().getCellInstalled();
            // Skips this category's entry so the rebuilt bin excludes it; installed names
            // without a .scel file are skipped too.
            if (cellName != null && !cellName.equals("")) {
                // With "a;b;c" installed, catName "b", a.scel present and c.scel absent, the list
                // ends up as ["a.scel"].
                String[] names = cellName.split(";");
                for (String name : names) {
                    if (name.equals(catName)) {
                        continue;
                    }
                    File f = new File(DeviceInfoReporter.getScelCellPath() + name + ".scel");
                    if (f.exists()) {
                        list.add(name + ".scel");
                    }
                }
            }

            int ret = CellDictUtil.buildCellBin(QQPYInputMethodApplication.getContext(), list, header);

            // On -1 no message is sent, so the caller hears nothing back.
            if(ret != -1) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = what;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
