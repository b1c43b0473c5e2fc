/*
 * Downloads remote files into subfolders of a base directory on a fixed pool of two threads and
 * looks up local copies of them. Each file is stored as baseDir + subPath + "/" + the last URL
 * segment, the same rule downloadFile writes with and getLocalPath reads with. The pool is created
 * with the object and shut down by shutdown or release. getExecutor rebuilds it on the next call,
 * so downloads can start again after a release.
 */
package com.tencent.qqpinyin.easter2;

import com.tencent.qqpinyin.easter.EasterImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文言蛋资源下载
 */
public class ResourceDownloader {

    /**
     * The only constructor always overwrites this default.
     */
    private String baseDir = EasterImageLoader.sdcardTempPath;
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    public ResourceDownloader(String dir) {
        baseDir = dir;
    }

    public void release() {
        shutdown();
        System.gc();
    }

    /**
     * 线程池也可以被release掉，这里使用lazy的方式
     * @return 线程池
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 异步下载素材
     *
     * @param url URL地址
     * @param subPath 本地子路径
     */
    public void downloadAsync(final String url, final String subPath) {
        // Null arguments are ignored without any report; after a shutdown, getExecutor recreates
        // the pool here.
        if (subPath == null || url == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadFile(url, subPath);
            }
        };
        getExecutor().execute(runnable);
    }

    /**
     * 通过IO方式下载文件到指定位置
     * @param url 资源路径
     * @param subPath 下载到的路径
     */
    private void downloadFile(String url, String subPath) {
        String filename = getFileName(url);
        // subPath is appended to baseDir with no separator, so baseDir needs a trailing one. For
        // example, baseDir "/sdcard/egg/", subPath "a" and a URL ending in "/img/x.png" give
        // "/sdcard/egg/a/x.png".
        String saveFilePath = baseDir + subPath + "/" + filename;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File tmpFile = null;
        boolean created = false;
        boolean failed = false;
        try {
            URL urlObj = new URL(url);
            tmpFile = new File(saveFilePath);
            // Refuses to write outside baseDir, for instance when subPath or the file name
            // contains ".."; the method then returns without downloading.
            if (!isInsideBaseDir(tmpFile)) {
                return;
            }
            if (!tmpFile.exists()) {
                tmpFile.getParentFile().mkdirs();
                created = tmpFile.createNewFile();
            }
            HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            bis.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file is deleted only after an IOException, and only if this call created it or
            // opened an output stream on it.
            if (failed && (created || bos != null)) {
                tmpFile.delete();
            }
        }
    }

    /**
     * 判断文件是否位于下载根目录之下
     * @param file 目标文件
     * @return 位于根目录下返回true
     */
    private boolean isInsideBaseDir(File file) throws IOException {
        // Both paths are canonicalized, which resolves ".." and symbolic links. The base gets a
        // trailing separator so that a sibling such as /data/egg2 does not pass as inside
        // /data/egg.
        String base = new File(String.valueOf(baseDir)).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 获取本地的资源路径
     * @param url 本地路径
     * @param subPath 相对路径
     * @return 返回本地最终路径
     */
    public String getLocalPath(String url, String subPath) {
        if (url == null) {
            return null;
        }
        String filename = getFileName(url);
        String saveFilePath = null;
        if (subPath != null) {
            saveFilePath = baseDir + subPath + "/" + filename;
        }
        // Returns a path only when the file already exists; a partly written download also counts,
        // because downloads write straight to this path.
        boolean exists = saveFilePath != null && new File(saveFilePath).exists();
        return exists ? saveFilePath : null;
    }

    /**
     * 根据url获取文件名
     * @param url 文件路径
     * @return 文件名
     */
    public String getFileName(String url) {
        if (url != null) {
            // Keeps everything after the last slash, query string included; a URL without a slash
            // is returned whole, and one ending in a slash gives an empty name.
            url = url.substring(url.lastIndexOf("/") + 1, url.length());
            return url + "";
        }
        return url;
    }

}
