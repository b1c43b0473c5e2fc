/*
 * Runs font downloads and installs for the online font list and tracks at most one download per
 * font file name in downloadTasks. startDownload builds timestamped paths under the font storage
 * folder, rejects any that resolve outside it, creates a Handler that reacts to status codes, and
 * starts a FontDownloadTask on its own thread. The handler takes progress (3), download success
 * (1, which unzips and calls installFont with this same handler), failures (2, -1, -3) and install
 * success (255). It updates the row's views and reports to the caller's handler with -4 on failure
 * and -5 plus the row position on install. A map entry lives from start until install success or
 * cancelDownload, and isDownloading, isTaskReady and hasReadyTask all read that map.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 字体下载管理类，负责字体下载，下载进度处理，下载中断等
 */
public class FontDownloadManager {

    /**
     * 管理实例
     */
    private static FontDownloadManager instance;


    /**
     * 下载任务集合
     */
    private Map<String, FontDownloadHandle> downloadTasks = new HashMap<String, FontDownloadHandle>();
    /**
     * When true, the install-success branch sends neither the data-change broadcast nor the -5
     * message to the caller.
     */
    private boolean suppressBroadcast = false;

    /**
     * get实例化
     */
    public static FontDownloadManager getInstance() {
        if (instance == null) {
            instance = new FontDownloadManager();
        }
        return instance;
    }


    private FontDownloadManager() {
    }


    /**
     * Only one task per item.fileName is started. While a task for that name is registered, a
     * second call builds the handler but starts nothing. item.filePath serves as the download URL
     * here and is replaced by the local file path after a successful install.
     */
    public synchronized void startDownload(final Context context, final int position, final FontItem item,
                                           final FontOnLineAdapter.ViewHolder holder, final Handler handler) {

        // The millisecond prefix makes each attempt's names unique. With prefix "123_" and
        // fileName "kai", the zip is root/123_kai.zip, it unpacks into root/123_kai/, the expected
        // file is root/123_kai/123_kai.ttf and the installed font is root/123_kai/123_kai_ttf.ttf.
        long datefordvn = System.currentTimeMillis();
        final String dateidentity = String.valueOf(datefordvn) + "_";//时间戳

        final String filename = dateidentity + item.fileName + ".zip";

        final String rootfile = StorageUtil.getStorageRoot()
                + context.getResources().getString(R.string.sdcard_font_path) + "/";


        final String unzipfile = dateidentity + item.fileName + "/";

        final String filepath = rootfile + unzipfile + dateidentity + item.fileName + ".ttf";

        final String unzipttf_name = rootfile + unzipfile + dateidentity + item.fileName + "_ttf.ttf";

        // If fileName holds segments such as "../", a canonical path leaves the font folder;
        // startDownload then returns without starting a task or sending any message.
        if (!isInsideFolder(rootfile, rootfile + filename)
                || !isInsideFolder(rootfile, rootfile + dateidentity + item.fileName)
                || !isInsideFolder(rootfile, filepath)
                || !isInsideFolder(rootfile, unzipttf_name)) {
            return;
        }

        // Built with no Looper argument, so it binds to the calling thread's Looper. startDownload
        // must run on a thread that has one, and all the code below, including unzipping, runs on
        // that thread.
        Handler downloadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Code 1: the archive was saved to rootfile + filename.
                if (msg.what == 1) {

                    holder.downloadButton.setEnabled(false);
                    holder.downloadButton.setBackgroundResource(R.drawable.font_online_finish);
                    holder.sizeTextView.setText(FontManager.formatSizeMb(item.size));
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    FontManager.getInstance().deleteFontDirs(item);
                    holder.installingIconView.setVisibility(View.VISIBLE);
                    // Marking the handle finished makes isTaskReady and hasReadyTask report true
                    // while installation runs; the entry stays in the map until code 255 or a
                    // cancel.
                    FontDownloadHandle dhandle = downloadTasks.get(item.fileName);
                    if (dhandle != null) {
                        dhandle.setFinished(true);
                    }

                    // The archive unpacks into root plus prefix plus fileName, with the prefix
                    // passed along. installFont receives this handler, which is how code 255 can
                    // reach the branch below.
                    try {
                        // 解压
                        ZipUtil.unzipEntries(rootfile + filename, rootfile
                                        + dateidentity + item.fileName
                                , dateidentity);

                        // 安装
                        FontManager.getInstance().installFont(filepath, unzipttf_name, this);

                    } catch (Exception e) {
                        e.printStackTrace();

                        // On an unzip or install error the zip is removed, the task is dropped,
                        // the caller gets -4, and the row goes back to its downloadable state.
                        if (FileUtils.existsNonEmpty(rootfile + filename)) {
                            FileUtils.deleteFile(rootfile + filename);
                        }
                        cancelDownload(context, item, holder);
                        handler.obtainMessage(-4).sendToTarget();

                        holder.downloadButton.setBackgroundResource(
                                R.drawable.font_online_button_free);
                        holder.downloadButton.setEnabled(true);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.installingIconView.setVisibility(View.INVISIBLE);
                        FontManager.getInstance().deleteFontFiles(item);

                        return;
                    }
                } else if (msg.what == 255) {//字体安装成功

                    holder.downloadButton.setBackgroundResource(R.drawable.font_online_finish);
                    holder.installingIconView.setVisibility(View.INVISIBLE);
                    // Removing the entry frees this fileName, so a later startDownload for it will
                    // start a new task.
                    FontDownloadManager.this.downloadTasks.remove(item.fileName);

                    // Only the intermediate .ttf and the zip are deleted; the _ttf.ttf file stays
                    // as the installed font.
                    if (FileUtils.existsNonEmpty(filepath)) {
                        FileUtils.deleteFile(filepath);
                    }
                    if (FileUtils.existsNonEmpty(rootfile + filename)) {
                        FileUtils.deleteFile(rootfile + filename);
                    }

                    // filePath now points at the installed local file, not the download URL.
                    item.filePath = unzipttf_name;
                    // dirPath is the folder plus the prefix, e.g. root/123_kai/123_, so it is a
                    // path prefix and does not end in a separator.
                    item.dirPath = rootfile + unzipfile + dateidentity;

                    FontManager.getInstance().containsItem(item);
                    if(!suppressBroadcast) {
                        // The broadcast is sent from a TaskExecutor thread with action
                        // font_data_change and the file name as the fontfilename extra.
                        TaskExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("com.tencent.qqpinyin.font_data_change");
                                intent.putExtra("fontfilename", item.fileName);
                                context.sendBroadcast(intent);
                            }
                        });
                        // arg1 carries the list position so the caller can refresh that row.
                        handler.obtainMessage(-5, position, 0).sendToTarget();
                    }

                } else if (msg.what == 2) {

                    // Code 2, any download result other than 1 or -3: cancelDownload removes the
                    // entry, and its 150 ms sleep runs on this handler's thread.
                    cancelDownload(context, item, holder);

                    handler.obtainMessage(-4).sendToTarget();
                    holder.sizeTextView.setText(FontManager.formatSizeMb(item.size));
                    holder.downloadButton.setBackgroundResource(R.drawable.font_online_button_free);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.installingIconView.setVisibility(View.INVISIBLE);
                    if (FileUtils.existsNonEmpty(rootfile + filename)) {
                        FileUtils.deleteFile(rootfile + filename);
                    }

                } else if (msg.what == -1) {

                    cancelDownload(context, item, holder);

                    handler.obtainMessage(-4).sendToTarget();
                    holder.sizeTextView.setText(FontManager.formatSizeMb(item.size));
                    holder.downloadButton.setBackgroundResource(R.drawable.font_online_button_free);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.installingIconView.setVisibility(View.INVISIBLE);

                    if (FileUtils.existsNonEmpty(rootfile + filename)) {
                        FileUtils.deleteFile(rootfile + filename);
                    }

                } else if (msg.what == -3) {

                    // Unlike codes 2 and -1, code -3 neither cancels nor sends -4, so the entry
                    // stays registered and isDownloading still returns true for this item.
                    holder.sizeTextView.setText(FontManager.formatSizeMb(item.size));
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.installingIconView.setVisibility(View.INVISIBLE);
                    if (FileUtils.existsNonEmpty(rootfile + filename)) {
                        FileUtils.deleteFile(rootfile + filename);
                    }

                } else if (msg.what == 3) {

                    holder.progressBar.setVisibility(View.VISIBLE);
                    // finishPercent is a fraction from 0 to 1. For 0.42 the bar shows 42, the text
                    // shows 42% of item.size over the full size, and only the first part is
                    // coloured.
                    double percent = msg.getData().getDouble("finishPercent");
                    holder.progressBar.setProgress((int) (percent * 100));
                    String percentText = FontManager.formatSizeMb(percent * item.size);
                    holder.sizeTextView.setText(percentText + "/" + FontManager.formatSizeMb(item.size));

                    SpannableStringBuilder style = new SpannableStringBuilder(
                            percentText + "/" + FontManager.formatSizeMb(item.size));
                    style.setSpan(new ForegroundColorSpan(Color.rgb(71, 154, 225)), 0, percentText.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.sizeTextView.setText(style);

                }
            }

        };
        // A handle is created and started only when none is registered; because it is put before
        // start, isDownloading is true as soon as this method returns.
        FontDownloadHandle handle = downloadTasks.get(item.fileName);
        if (handle == null) {
            FontDownloadTask task = new FontDownloadTask(context, downloadHandler, item.filePath, rootfile + filename);
            handle = new FontDownloadHandle(task);
            downloadTasks.put(item.fileName, handle);
            handle.start();
        }
    }


    /**
     * Canonical paths resolve "." and ".." first, and appending the separator stops a sibling such
     * as root "/a/fonts" matching "/a/fonts2/x". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * @return 当前任务是否正在执行
     */
    public synchronized boolean isDownloading(FontItem item) {
        // True from startDownload until install success or cancelDownload removes the entry.
        return downloadTasks.get(item.fileName) != null;
    }


    /**
     * @return 查询某item相应的任务是否已经下载完成
     */
    public synchronized boolean isTaskReady(FontItem item) {
        // The flag is set when code 1 arrives and is not cleared while the entry exists.
        FontDownloadHandle handle = downloadTasks.get(item.fileName);
        if (handle == null) {
            return false;
        }
        return downloadTasks.get(item.fileName).isFinished();
    }


    /**
     * @return 当前管理器内部是否存在已完成或尚未安装完成的任务
     */
    public synchronized boolean hasReadyTask() {
        // True if any registered download has reached code 1, even if installation is still
        // running.
        if (downloadTasks != null && downloadTasks.size() > 0) {
            Iterator<String> itor = downloadTasks.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                FontDownloadHandle h = downloadTasks.get(key);
                if (h == null) {
                    continue;
                }
                if (h.isFinished()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     *  清理字体下载过程中产生的垃圾文件
     */
    public synchronized boolean cleanupTasks() {
        // Deletes the font files for every registered name but leaves the map entries in place;
        // the result is false on both paths.
        if (downloadTasks != null && downloadTasks.size() > 0) {
            Iterator<String> itor = downloadTasks.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                FontDownloadHandle h = downloadTasks.get(key);
                if (h == null) {
                    continue;
                }
                FontManager.getInstance().deleteFontFilesByName(key);
            }
            return false;
        }
        return false;
    }


    /**
     * 取消下载
     */
    public synchronized void cancelDownload(Context context, FontItem item, FontOnLineAdapter.ViewHolder holder) {
        // Stops the network transfer and interrupts the thread, then sleeps 150 ms before dropping
        // the entry. Nothing happens when no task is registered for the name.
        FontDownloadHandle handle = downloadTasks.get(item.fileName);
        if (handle != null) {
            handle.cancel();
            //等待取消任务完成
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadTasks.remove(item.fileName);

        }

    }


    /**
     * Runs on the handle's thread: it adds the user's sgid to the URL, downloads to savePath and
     * sends one final code to the handler unless the download was cancelled.
     */
    class FontDownloadTask extends BaseTask {

        private String url;
        private String savePath;
        private HttpClientConfigurer configurer;

        public FontDownloadTask(Context context, Handler handler, String url,
                                String savePath) {
            super(context, handler);
            this.url = url;
            this.savePath = savePath;
        }

        @Override
        public void run() {

            User user = UserManager.getInstance().getCurrentUser();
            String sgid = "";
            if (null != user) {
                sgid = user.getSgid();
            }
            // "&" is appended, so url must already carry a query string. With no current user,
            // sgid is empty and the URL ends in "&sgid=".
            url += "&sgid=" + (sgid == null ? sgid : URLEncoder.encode(sgid));

            configurer = HttpClientConfigurer.create(context);
            finished = false;
            int ret = configurer.download(url, savePath, handler);
            // After a cancel no final code is sent, so the handler never sees 1, 2 or -3 for a
            // cancelled task.
            if (configurer.isCancelled()) {
                return;
            }

            int code;

            // Download result 1 maps to 1 and -3 to -3; everything else becomes 2, for example 0
            // gives 2.
            if (ret == 1) {
                code = 1;
            } else {
                if (ret == -3) {
                    code = -3;
                } else {
                    code = 2;
                }
            }

            if (handler != null) {
                handler.sendEmptyMessage(code);
            }
            finished = true;
        }

        public void cancelDownloader() {
            if (configurer != null) {
                configurer.cancel();
            }
        }

    }

    /**
     * Pairs a task with its thread; the finished flag here records that code 1 arrived, which is
     * separate from the task's own finished field.
     */
    class FontDownloadHandle {

        private FontDownloadTask task;
        private Thread thread;
        private boolean finished = false;

        public FontDownloadHandle(FontDownloadTask task) {
            this.task = task;
            thread = new Thread(task);
            thread.setName("FontDownLoadTask");
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void start() {
            if (this.task != null && thread != null) {
                thread.start();
            }
        }

        /**
         * Clearing task and thread makes a second cancel, or a later start, do nothing.
         */
        public void cancel() {
            if (task != null && thread != null) {
                task.cancelDownloader();
                thread.interrupt();
                task = null;
                thread = null;
            }
        }
    }

}
