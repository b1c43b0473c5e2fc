/*
 * Loads font preview bitmaps by URL through three tiers: a shared in-memory map of soft
 * references, PNG files on external storage under PATH, and finally an HTTP download on a
 * two-thread pool. loadDrawable returns a bitmap at once on a memory or disk hit. Otherwise it
 * returns null and later passes the result, or null on failure, to an ImageCallback through a
 * Handler on the calling thread. A successful download fills both the map and the disk file, so
 * later calls hit an earlier tier. clearImageMap and clearImageCache empty the map and the disk
 * folder separately.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FontImageLoader extends BaseTask {
    public final static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tencent/QQInput/Font/imageCache//";

    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, and a
     * cleared entry counts as a miss. The map is synchronized because pool threads write to it
     * while callers read it.
     */
    private static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public static ExecutorService pool = Executors.newFixedThreadPool(2);

    public FontImageLoader(Context context, Handler handler) {
        super(context, handler);
    }

    public static void clearImageCache() {
        QFile.removeAllFilesFromFolder(PATH, true);
    }

    public static void clearImageMap() {
        imageCache.clear();
        System.gc();
    }

    public static Bitmap getPicByPath(String homeName, String imageUrl) {
        String path;
        path = imageUrl.substring(0, imageUrl.lastIndexOf("/"));
        path = imageUrl.substring(path.lastIndexOf("/"));
        path = path.replaceAll("/", "_");
        String localFileName = path;
        String fileName = homeName + localFileName;
        File fInput = new File(fileName);
        if (!fInput.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(fileName);
    }

    public static Bitmap loadDrawable(final String imageUrl,
            final ImageCallback callback) {

        SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
        if (softReference != null) {
            Bitmap drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }

        // 从本地存储区域进行查找
        if (QSDCard.exist()) {
            Bitmap b = getPicByPath(PATH, imageUrl);
            if (b != null) {
                imageCache.put(imageUrl, new SoftReference<Bitmap>(b));
                return b;
            }

        }

        // new Handler() binds to the calling thread's Looper, so loadDrawable must run on a thread
        // that has one; the callback then runs on that thread too.
        final Handler imageHandler = new Handler() {
            public final void handleMessage(Message message) {
                callback.imageLoaded((Bitmap) message.obj, imageUrl);
            }
        };
        pool.execute(new Runnable() {
            public final void run() {
                Bitmap bitmap = loadImageFromUrl(imageUrl);
                imageHandler.sendMessage(imageHandler.obtainMessage(0, bitmap));
            }
        });
        return null;
    }

    protected static Bitmap loadImageFromUrl(String imgUrl) {
        Bitmap picBitmap = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(imgUrl);
            conn = (HttpURLConnection) u.openConnection();
            // 设置其连接超时时间为10秒
            conn.setConnectTimeout(10000);
            conn.connect();

            InputStream input = conn.getInputStream();
            picBitmap = BitmapFactory.decodeStream(input);
            input.close();
            conn.disconnect();

            if (null != picBitmap) {
                imageCache.put(imgUrl, new SoftReference<Bitmap>(picBitmap));
                savePic(picBitmap, imgUrl);
            }
        } catch (Exception e) {
            picBitmap = null;
        }
        return picBitmap;
    }

    public static void savePic(Bitmap bitmap, String imgUrl) {

        if (bitmap != null && imgUrl != null && !"".equals(imgUrl)) {
            if (QSDCard.exist()) {
                savePicToSdcard(bitmap, imgUrl);
            }
        }
    }

    private static void savePicToSdcard(Bitmap bitmap, String imgUrl) {

        String path;
        // Uses the same name derivation as getPicByPath, so later lookups find the saved file.
        path = imgUrl.substring(0, imgUrl.lastIndexOf("/"));
        path = imgUrl.substring(path.lastIndexOf("/"));
        path = path.replaceAll("/", "_");
        String localFileName = path;
        String fileName = PATH + localFileName;
        File fInput = new File(fileName);
        // An existing file is kept as it is; write errors are ignored, and the image then stays
        // only in memory.
        if (fInput.exists()) {
            return;
        }
        try {
            fInput.getParentFile().mkdirs();
            fInput.createNewFile();
            FileOutputStream fOs = new FileOutputStream(fInput);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOs);
            fOs.close();
        } catch (Exception e) {

        }

    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

}
